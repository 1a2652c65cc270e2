/*
 * Static helpers over a participant's table of pending WaitingOperation objects, keyed by the
 * object itself, and over its pool of reusable ones.
 */
package mcs.mpc;

import java.util.Enumeration;

public class WaitingList {
	public static void freeMe(WaitingOperation wo,MPCParticipant p) {
		Object o=p.waitingOperations.remove(wo);
		// Freeing an operation that is not in the table, such as one freed twice, throws.
		if (o==null) throw new RuntimeException("WL does not contain: "+wo);
	}
	
	public static WaitingOperation getFreeWaitingOperation(MPCParticipant p) {
		int sz=p.freeWaitingOperations.size();
		// Takes from the end of the pool and creates a new object only when the pool is empty.
		if (sz==0) return new WaitingOperation();
		WaitingOperation ret=(WaitingOperation)
		 p.freeWaitingOperations.remove(sz-1);
		return ret;
	}
	
	public static void addOperation(WaitingOperation wo,MPCParticipant p) {
		p.waitingOperations.put(wo,wo);
	}
	
	public static void dump(MPCParticipant p) {
		Enumeration e=p.waitingOperations.keys();
		if (!e.hasMoreElements()) System.out.println("Empty WL");
		int i=0;
		while (e.hasMoreElements()) {
			WaitingOperation wo=(WaitingOperation)e.nextElement();
			System.out.println("WL (RM=0) has ("+(i++)+"): "+wo+"\n\t res:"+wo.result);
		}
	}
	
	public static int size(MPCParticipant p) {return p.waitingOperations.size();}
	
}
