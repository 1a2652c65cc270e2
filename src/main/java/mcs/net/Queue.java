/*
 * Delivers queued messages to the net manager's receiver on a daemon thread, taking turns with the
 * protocol through the mParticipant.main monitor. It waits while inMonitor is false, delivers
 * messages, then notifies main and waits again to hand control back; opreste ends it by setting
 * gata and interrupting it.
 */
package mcs.net;

import mcs.mpc.MPCParticipant;
import mcs.mpc.MPComputation;
import mcs.mpc.Message;

class Queue implements Runnable{
	MPComputation MPC;
	MPCParticipant mParticipant;
	NetManager netManager;
	boolean gata=false;
	public Queue (NetManager netManager){
		mParticipant = netManager.getParticipant();
		MPC = mParticipant.MPC;
		this.netManager = netManager;
	}

	public void run(){
		try{
			synchronized(mParticipant.main){			// wait for the protocol to release
				do{
					if (gata){
						return;
					}
					if (!mParticipant.inMonitor)	mParticipant.main.wait();
					if (gata){
						return;
					}
					Object toProcess = null;
					if (netManager.getReceiver() != null && mParticipant.inMonitor){
						synchronized (netManager.getQueue()){
							// Only the sz messages present now are tried; if the queue was empty
							// it waits for an add, but sz stays 0, so new messages are tried on
							// the next pass.
							int sz = netManager.getQueue().size();
							if (sz == 0){
								netManager.getQueue().wait();
							}
							if (gata){
								return;
							}
							for (int q=0; q < sz; q++) {
								toProcess = netManager.getQueue().remove(0);
								Message msg = (Message) toProcess;						
								if (MPComputation.debug){
									System.out.println("QUEUE Trying on:"+msg);
								}
								// A message the receiver refuses goes to the back of the queue and
								// is retried on a later pass, after the others.
								if (! netManager.getReceiver().receive(msg.stage,msg.kind,msg.share, msg.sender)){
									netManager.getQueue().add(toProcess); // add it back to the queue
								}								
								else{
									if (MPComputation.debug){
										System.out.println("QUEUE Done:"+msg);
									}
								}
							}
						}
					}
					if (gata){
						return;
					}
					if (mParticipant.inMonitor){
						mParticipant.main.notify();
						mParticipant.main.wait();
					}
				}while (!gata);
			}
		}
		catch (InterruptedException e){
			if (MPComputation.debug){
				System.out.println("Queue "+this+" exits");
			}
			return;
		}
	}
}
