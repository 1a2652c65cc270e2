package mcs.mpc;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import mcs.crypto.SS;

/* ***
 *  A collection of running multiplications indexed by their result SS name
 */
public class RunningMultiplications {

	// remove rm from the list
	public static void freeMe(RunningMultiplication rm,MPCParticipant mpc) {
	  Hashtable runningMultiplications=mpc.runningMultiplications;
	  // Removing a name that was never registered, or was already freed, returns null; every entry
	  // is then dumped to stderr and the call throws.
	  if (runningMultiplications.remove(rm.getResult().name)==null) {
	    for(Enumeration e=runningMultiplications.keys();e.hasMoreElements();) {
	      Object key=e.nextElement();
	      RunningMultiplication value=(RunningMultiplication)runningMultiplications.get(key);
	      System.err.println(key+"--->"+value.getResult().name+"("+value.getName()+")");
	    }
	    throw new RuntimeException("RM does not contain: "+rm+" with name:"+rm.getResult().name);
	  }
	}
	
	// get a free running multiplication or a new one
	public static RunningMultiplication getFreeRunningMultiplication(MPCParticipant mpc) {
	  // Reuses the most recently freed object by popping the end of the free list, and builds a
	  // new one only when that list is empty.
	  int i=mpc.freeRunningMultiplications.size();
	  if (i==0) return new RunningMultiplication();
      return (RunningMultiplication)mpc.freeRunningMultiplications.remove(i-1);
    }
  
    // add a running multiplication for a given owner
    public static void addMultiplication(RunningMultiplication runningMultiplication,String name,MPCParticipant mpc) {
      // A second multiplication under the same name replaces the first. Hashtable rejects null
      // names and values.
      mpc.runningMultiplications.put(name,runningMultiplication);
    }
    
    // get size of running multiplications list
    public static int size(MPCParticipant mpc) {
      Hashtable runningMultiplications=mpc.runningMultiplications;
      // A participant without a table counts as having none running.
      if (runningMultiplications==null) return 0;
      return runningMultiplications.size();
    }
    
    // deliver all SS from SS wait list
	public static void deliver(MPCParticipant mpc) {
      MPComputation mpc_=mpc.MPC;
	  ArrayList waitingSS=mpc.SSqueue;
	  ArrayList newWaitingSS=new ArrayList();
	  if (MPComputation.debug)
	    System.out.println("Has to deliver:"+waitingSS.size());
	  // Entries whose multiplication is not yet registered are kept for a later call. Walking
	  // backwards stores the kept entries in reverse order.
	  for(int i=waitingSS.size()-1;i>=0;i--) {
	    // Each queue entry is a pair {result name, share}.
	    Object[] o=(Object[])waitingSS.get(i);
	    String name=(String)o[0];
	    SS ss=(SS)o[1];
	    RunningMultiplication rm=getMultiplication(name,mpc);
	    if (rm==null) {
	      if (MPComputation.debug) System.out.println("Leaving for later: "+name+" "+ss);
	      newWaitingSS.add(o);
	      continue;
	    } else
	      rm.setShare(ss,ss.getIndex());
	  }
	  // Delivered entries are dropped; only the unmatched ones stay queued.
	  mpc.SSqueue=newWaitingSS;
	}
	
    // get the multiplication
    public static RunningMultiplication getMultiplication(String owner,MPCParticipant mpc) {
      return (RunningMultiplication)mpc.runningMultiplications.get(owner);
    }
}
