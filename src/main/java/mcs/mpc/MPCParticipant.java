/*
 * Holds one participant's runtime state for the secure computation: its keys, network manager,
 * queues, tables of waiting operations and running multiplications, and its named arrays.
 * Computation code runs on the main thread. It calls doSurplusComputations to drain work above a
 * threshold or under memory pressure, and doComputations to drain all of it. Both deliver
 * multiplications through RunningMultiplications and call yield, which hands control to whichever
 * thread waits on the main thread's monitor until that thread notifies it back.
 */
package mcs.mpc;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import mcs.crypto.PKC;
import mcs.crypto.SC;
import mcs.crypto.SKC;
import mcs.crypto.SS;
import mcs.crypto.SSIndex;
import mcs.crypto.SSIndexI;
import mcs.crypto.SSS;
import mcs.crypto.SecretI;
import mcs.crypto.Shamir;
import mcs.csp.DisWCSPpart;
import mcs.math.Associations;
import mcs.net.NetManager;

public class MPCParticipant {
  private PKC sk = null;
  private SKC[] mKeys;
  public MPComputation MPC;
  public int index;
  public Thread main;
  public NetManager nm;
  private MPCCSP mpccsp;
  public DisWCSPpart mProblem;
  public Object MixnetInv;
  private long value;
  public long computationStartMS;
  public long computationEndMS;
  public long mixnetStartMS;
  public long timeInMixnetMS;

  public int TM = 0;
  public int LC = 0;
  public int nMult = 0;

  public SKC getKey(int i) {
    // Keys are numbered from 1, so getKey(1) returns mKeys[0].
    return mKeys[i - 1];
  }

  public void setSK(PKC k) {
    sk = k;
  }

  public void setKeys(SKC[] k) {
    mKeys = new SKC[MPC.n_o_p];
    for (int i = 0; i < MPC.n_o_p; i++) {
      // Key i is an SC built from index+i+1, so participant 2 gets keys built from 3, 4 and so on.
      mKeys[i] = new SC(new BigInteger( (i + 1 + index) + ""));
    }
  }

  public ArrayList shufflingQ;
  public ArrayList shuffledQ;
  public ArrayList unshufflingQ;
  public ArrayList unshuffledQ;
  public ArrayList SSqueue = new ArrayList();
  public Hashtable waitingOperations = new Hashtable();
  public Vector freeWaitingOperations = new Vector();
  public Hashtable runningMultiplications = new Hashtable();
  public Vector freeRunningMultiplications = new Vector();

  public Associations arrays = new Associations();

  public MPCParticipant(MPComputation mpc, int index) {
    MPC = mpc;
    this.index = index;
  }

  //progress reporting
  public double progressValue = 0;
  public ProgressReporter progressReporter;

  public void reportProgress(String s) {
    // Each call adds 1 to the running total, while the other overload adds p.
    progressValue++;
    if (progressReporter != null)
      progressReporter.reportProgress("(TM=" + TM + ", LC=" + LC + ", M=" +
                                      nMult + ") " + s, progressValue);

  }

  public void reportProgress(String s, double p) {
    progressValue += p;
    if (progressReporter != null)
      progressReporter.reportProgress("(TM=" + TM + ", LC=" + LC + ", M=" +
                                      nMult + ") " + s, progressValue);
  }

  public PKC getSK() {
    return sk;
  }

  public void registerShuffling(ArrayList q) {
    shufflingQ = q;
  }

  public void registerShuffled(ArrayList q) {
    shuffledQ = q;
  }

  public void registerUnShuffling(ArrayList q) {
    unshufflingQ = q;
  }

  public void registerUnShuffled(ArrayList q) {
    unshuffledQ = q;
  }

  public long getIncOpName() {
    // Uses pre-increment, so the first name is 1 and each call returns a value one higher than the
    // last.
    return ++value;
  }

  public void doComputations() {
    // Loops until both tables are empty, delivering again after each yield before rechecking.
    while (waitingOperations.size() + runningMultiplications.size() > 0) {
      RunningMultiplications.deliver(this);
      if (waitingOperations.size() + runningMultiplications.size() > 0) {
        if (MPComputation.debug)
          WaitingList.dump(this);
        yield();
        RunningMultiplications.deliver(this);
      }
    }
  }

  public boolean memoryStop() {
    long memoryUsed = Runtime.getRuntime().totalMemory() -
        Runtime.getRuntime().freeMemory() - MPC.initialMemory;
    // Signals a stop once memory used since start exceeds half the headroom between the initial
    // free memory and the maximum heap.
    if (memoryUsed > (MPC.maxMemory - MPC.initialMemory) / 2)
      return true;
    return false;
  }

  public void doSurplusComputations() {
    int wls, rls;
    // Drains until the pending count falls below OPERATIONS and, while memory is short, until
    // nothing is pending at all.
    while ( ( (wls = waitingOperations.size()) +
             (rls = runningMultiplications.size())) >= MPC.OPERATIONS
           || (memoryStop() && (wls + rls) > 0)) {
      RunningMultiplications.deliver(this);
      if ( (wls = waitingOperations.size()) +
          (rls = runningMultiplications.size()) >= MPC.OPERATIONS ||
          (memoryStop() && ( (wls + rls) > 0))) {
        yield();
        if (MPComputation.debug)
          WaitingList.dump(this);
        RunningMultiplications.deliver(this);
      }
    }
  }

  public int getMyIntIndex() {
    return index;
  }

  public SSIndex getMyIndex() {
    return new SSIndexI(getMyIntIndex());
  }

  public SS getMulRandomizationShare(String name) {
    // Builds a sharing of zero at this participant's index, using the count
    // Shamir.maxNrOfRevealingSharesMul gives for n_o_p participants.
    return SSS.buildSS(new SecretI(0), getMyIndex(), Shamir.maxNrOfRevealingSharesMul(MPC.n_o_p));
  }

  public void registerMPCCSP(MPCCSP mpccsp) {
    this.mpccsp = mpccsp;
  }

  public MPCCSP getMPCCSP() {
    return mpccsp;
  }

  public boolean inMonitor = false;

  public void yield() {
    Thread ct = Thread.currentThread();
    // Only the main thread may yield, since it waits on its own Thread object.
    if (main != ct)
      throw new RuntimeException(main + " != " + ct);
    synchronized (ct) {
      inMonitor = true;
      // Notifies first so a thread waiting on this monitor can run, then waits until it is
      // notified back; inMonitor is true for the duration of the wait.
      ct.notify();
      if (MPComputation.debug)
        System.out.println(ct + " goes to sleep");
      try {
        ct.wait();
      }
      catch (Exception ex) {
      }
      if (MPComputation.debug)
        System.out.println(ct + " is awake");
      inMonitor = false;
    }
  }
}
