/*
 * An in-process participant whose own thread runs a solver, either DisCSPpart or DisWCSPSolver
 * depending on MPC.mDisWCSP. The thread and the driver calling step take turns through wait and
 * notify on th. run sleeps until the first step wakes it and then solves. step wakes the thread
 * and waits until it is woken again, returning whether any message arrived in between. Outgoing
 * messages go through NetSimulator, incoming ones go to the solver, and both key getters return
 * null.
 */
package mcs.mpc;

import java.util.ArrayList;

import mcs.apps.NetSimulator;
import mcs.crypto.PKC;
import mcs.crypto.SSIndex;
import mcs.crypto.SSIndexI;
import mcs.csp.DisCSPpart;
import mcs.csp.DisWCSPSolver;
import mcs.csp.DisWCSPpart;
import mcs.csp.IMPCReceiver;

/*
 * A participant that is solving a DisCSP with other participants
 */
public class ParticipantI implements Participant, Runnable {
	SSIndex myIndex;
	ArrayList messages = new ArrayList();
	MPCParticipant mParticipant;
	MPComputation MPC;
	IMPCSolver solver;
	DisWCSPpart dwcsp;

	Thread th;
	
	/**
	 * The flag is static, so it is shared by every instance. send sets it and step clears it
	 * before waking the thread, so a true return means some instance received a message during
	 * that step.
	 */
	public static boolean change;
	public boolean finished = false;
	
    public String toString() {
    	return "P" + myIndex;
    }

	public PKC getPK() {
		return null;
	}
	public PKC getSK() {
		return null;
	}
	
	public int getIndex() {
		return myIndex.getInt();
	}

    private boolean started=false;

    public ParticipantI(MPCParticipant parent, int nr, Participant[] peers, String vI, String oI) {
    	mParticipant = parent;
    	MPC = mParticipant.MPC;
    	myIndex = new SSIndexI(nr);
    	if(!MPC.mDisWCSP)
    		solver = new DisCSPpart(mParticipant, nr, peers, vI, oI);
    	else {
    		dwcsp = new DisWCSPpart(mParticipant, nr, peers, vI, oI, null);
    		solver = new DisWCSPSolver(dwcsp, MPC.rnd);
    	}
        th = new Thread(this, ""+nr);
        mParticipant.main = th;
        // The thread starts inside the constructor, so run and the first step may reach th in
        // either order; the started flag handles both.
        th.start();
    }

	public void receive(String type, String from, Object content) {
		NetSimulator.send(this, type, from, content, mParticipant.index);
	}
	
	public boolean send(String type, String from, Object content, int from_nr) {
		change = true;
		return ((IMPCReceiver)solver).receive(type, from, content, from_nr);
	}
	
    public synchronized void run() {
    	synchronized(th) { 	// we want this to be atomic so that we receive the lock in wait()
	        // Whichever of run and step arrives second wakes the first, and the first sets
	        // started.
	        if(started)
	            th.notify();
	        else
	            started = true;
			if(MPC.debug)
				System.out.println("" + myIndex + " goes to sleep");
			try {
				// An interrupted wait is ignored and the solver starts anyway.
				th.wait();
			} catch(Exception e) {
			}
			if(MPC.debug)
				System.out.println("" + myIndex + " is awake");
			// solve runs while this thread holds the lock on th, and each final value is printed
			// under this participant's index.
			ComputationResult[] values = solver.solve();
				for(int i = 0; i < values.length; i++)
					System.out.println("A"+mParticipant.index+": " + values[i].name + "==" + values[i]);
			finished = true;
			// Marks completion and wakes the driver that is waiting in step.
			th.notify();
			if(MPC.debug) System.out.println("Thread " + Thread.currentThread().getName() + " is Done");
    	}
    }

    public boolean step() {
    	synchronized(th) { 	// we want this to be atomic so that we receive the lock in wait()
    		if(!started) {
    			started = true;
    			try {
    				th.wait();
    			} catch(Exception e) {
    			}
    		}
    		// change is cleared before the thread is woken, so only messages received from here on
    		// make step return true.
    		change = false;
	    	th.notify();
	        if(MPC.debug) System.out.println("" + myIndex + " to be awaked");
			try {
				th.wait();
			} catch(Exception e) {
			}
			if(MPC.debug) System.out.println("main is awake");
			return change;
    	}
    }
}
