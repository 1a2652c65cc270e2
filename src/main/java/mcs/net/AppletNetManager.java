/*
 * Connects one participant of a multiparty computation to a relay server and carries all its
 * messages over that one socket. The constructor opens the socket, writes the handshake, then
 * starts a receiver thread (run) and a Queue thread that share the queue list: run and local sends
 * fill it, and Queue drains it into the receiver set by setReceiver. Messages for another
 * participant are written after that participant's index, and messages for oneself never touch the
 * network.
 */
package mcs.net;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;

import mcs.csp.IMPCReceiver;
import mcs.mpc.MPCParticipant;
import mcs.mpc.MPComputation;
import mcs.mpc.Message;
import mcs.mpc.MixnetWCSP;

public class AppletNetManager implements NetManager, Runnable{
	MPComputation MPC;
	MPCParticipant mParticipant;
	ObjectOutputStream os;
	public Socket toServer;
	Thread th,qu;
	/**
	 * the receiver that is waiting for a message
	 */
	public IMPCReceiver dcsp = null;
	ArrayList queue = new ArrayList();
	int index;
	Queue q;
	boolean gata = false; 
	
	public void opreste(){
		// Queue's flag is set before its interrupt so that when its wait ends it sees gata;
		// closing the socket makes the receiver's blocked readObject fail.
		q.gata = true;
		qu.interrupt();
		gata = true;
		th.interrupt();
		System.out.println("Stopping NetManager");
		try{
			this.toServer.close();
		}
		catch (Exception e){}
	}
	
	public AppletNetManager(MPCParticipant participant, String nmName, int port){
		mParticipant = participant;
		MPC = mParticipant.MPC;
		index = mParticipant.index;
		try{
			toServer = new Socket(nmName,port);
			os = new ObjectOutputStream(toServer.getOutputStream());
			// The handshake is the computation name, then the participant count, then this
			// participant's index, in that order.
			os.writeObject(MPC.name);
			os.writeInt(MPC.n_o_p);
			os.writeInt(index);
		}
		catch (Exception e){
			e.printStackTrace();
			throw new RuntimeException(""+e);
		}
		mParticipant.nm = this;

		th = new Thread(this, "Receiver "+index+":");
        th.setDaemon(true); 
        th.start();		
        
        q = new Queue(this);
        qu = new Thread(q);
        qu.setDaemon(true);
        qu.start();
	}
	public void setReceiver(IMPCReceiver dcsp){
		this.dcsp = dcsp;
	}
	public synchronized void run(){
		try{
			ObjectInputStream is = new P2PNetManager.MessageInputStream(toServer.getInputStream());
			while (true){
				
				// gata is tested both before and after the blocking read, so a stop requested
				// during the read drops that message instead of queuing it.
				if (gata){
					System.out.println(""+mParticipant.index+" ANM exits");
					toServer.close();
					return;
				}
				Message msg = (Message) is.readObject();
				if (gata){
					System.out.println(""+mParticipant.index+" ANM exits");
					toServer.close();
					return;
				}				
				// The clock becomes at least one past the sender's: local 5 with msg.LC 7 gives 8,
				// while msg.LC 3 leaves 5.
				if(msg.LC+1>mParticipant.LC){
					mParticipant.LC = msg.LC + 1;
				}
					// pID is 1-based, so sender 1 maps to participants[0].
					msg.p = MPC.participants[msg.pID - 1]; 

					if (msg.share instanceof MixnetWCSP){ // setez in share un MPCp...
						((MixnetWCSP)msg.share).mParticipant = mParticipant;
						((MixnetWCSP)msg.share).MPC = MPC;
					}
					
				if (MPComputation.debug){
					System.out.println("Receiver "+index+" got:"+msg);
				}
				// notify wakes the Queue thread if it is waiting because the queue was empty.
				synchronized(queue){
					queue.add(msg);
					queue.notify();
				}
			}
		}
		catch(Exception e){
			// A failure after a stop, such as the read aborted by the closed socket, ends the
			// thread quietly; any other failure is rethrown.
			if(gata){
				System.out.println(""+mParticipant.index+" ANM exits with exception");
				return;
			}
			e.printStackTrace();
			throw new RuntimeException(""+e);
		}
	}
	public boolean init(int nmId, String nmName, int port){
		return true;
	}

	public void send(int index, Object share){
		try{
			if (MPComputation.debug){
				System.out.println("Sending from:"+this.index+" to:"+index+" msg:"+share);
			}
			// remote participant: send it through the server
			if (this.index != index){
				// The 1-based destination index goes ahead of the message, which is stamped with
				// the current clock before it is written.
				os.writeInt(index);
				((Message)share).LC = mParticipant.LC;
				os.writeObject(share);
				mParticipant.TM += MPC.n_o_p;
			}
			//	Otherwise add it to my own queue
			else{
				// Self-addressed messages get no clock stamp and are not counted in TM.
				synchronized(queue){
					queue.add(share);
					queue.notify();				
				}			
			}
		}
		catch (Exception e){
			e.printStackTrace();
			throw new RuntimeException(""+e);
		}
	}

	public MPCParticipant getParticipant(){
		return mParticipant;
	}
	public ArrayList getQueue(){
		return queue;
	}
	public IMPCReceiver getReceiver(){
		return dcsp;
	}
}
