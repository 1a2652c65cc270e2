/*
 * Builds a full mesh of socket connections among the n_o_p participants and carries messages over
 * it. init is called once per participant address; the call for this participant's own address
 * opens a listening socket and starts run, which accepts the peers with lower indices, and the
 * call that completes the address list connects out to every peer with a higher index. Each link
 * gets a P2PServer reader thread that updates the clock and adds incoming messages to the shared
 * queue, which Queue drains into the receiver. send blocks until every peer is connected.
 */
package mcs.net;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import mcs.csp.IMPCReceiver;
import mcs.mpc.MPCParticipant;
import mcs.mpc.MPComputation;
import mcs.mpc.Message;
import mcs.mpc.MixnetWCSP;

public class P2PNetManager implements NetManager,Runnable{
	MPComputation MPC;
	MPCParticipant mParticipant;
	public IMPCReceiver receiver = null;
	int index;

	int n_o_p;
	/**
	 * Starts at 1 to count this participant, so it reaches n_o_p once all n_o_p-1 peer links
	 * exist; with n_o_p 4 and index 2, accepting 1 and connecting to 3 and 4 gives 1+1+2 = 4.
	 */
	int connectionsStarted = 1;

	/**
	 * Indexed by participant index minus one; this participant's own slot is filled only in hosts
	 * and ports.
	 */
	Socket[] connections;
	String[] hosts;
	int[] ports;
	ObjectInputStream[] is;
	ObjectOutputStream[] os;
	P2PServer[] servers;
	int addressesKnown = 0;
	ServerSocket myServer;
	Thread th,qu;
	Thread[] threads;
	Queue q;
	ArrayList queue = new ArrayList();
	boolean gata;
	public void opreste(){
		// Stops Queue first, then the accept thread, then each peer reader, whose socket is shut
		// down both ways; any exception during this is ignored.
		q.gata = true;
		qu.interrupt();
		gata = true;
		if (th!=null) th.interrupt();
		if (MPComputation.debug){
			System.out.println("Stopping NetManager");
		}
		try{
			for (int i=0;i<n_o_p;i++){
				if (i!=index){
					if (servers[i]!=null){
						servers[i].gata = true;
						if (threads[i]!=null)	threads[i].interrupt();
						connections[i].shutdownInput();
						connections[i].shutdownOutput();
					}
				}
			}
		}
		catch (Exception e){}
	} 
	public P2PNetManager(MPCParticipant participant){
		mParticipant = participant;
		MPC = mParticipant.MPC;
		index = mParticipant.index;
		
		q = new Queue(this);
        qu = new Thread(q);
        qu.setDaemon(true);
        qu.start();
        // Sizes every per-participant array from MPC.n_o_p.
        initNOP();
	}
	
	void initNOP(){
		n_o_p = MPC.n_o_p;
		connections = new Socket[n_o_p];
		ports = new int[n_o_p];
		hosts = new String[n_o_p];
		os = new ObjectOutputStream[n_o_p];
		is = new ObjectInputStream[n_o_p];
		servers = new P2PServer[n_o_p];
		threads = new Thread[n_o_p];	
	}
	public void setReceiver(IMPCReceiver receiver){
		this.receiver = receiver;
	}
	/**
	 * Hook for setting up this user's private key; does nothing yet.
	 */
	void setSk(int nmId){
		
	}
	/**
	 * Hook for obtaining the private key for a user; does nothing yet.
	 */	
	void getSK(int nmId){
		
	}
	/**
	 * Hook for verifying the identity of user nmId; currently accepts everyone.
	 */
	boolean verifyIdentity(int nmId){
		return true;
	}
	/**
	 * Hook for proving this user's identity to user nmId; currently always succeeds.
	 */
	boolean proveIdentity(int nmId){
		return true;
	}
	
	public void run(){
		try{
			if (MPComputation.debug){
				System.out.println("Start server");
			}
			// Participants 1..index-1 connect to this one, so index-1 connections are accepted;
			// participant 1 accepts none.
			for (int i=1;i<index;i++){
				if (MPComputation.debug){
					System.out.println("Waiting for "+i);
				}
				Socket s = myServer.accept();
				
				if (MPComputation.debug){
					System.out.print("Somebody... ");
				}
				// The input stream is built before the output stream, the reverse of the
				// connecting side, because ObjectInputStream's constructor blocks until it reads
				// the stream header that the peer writes when it builds its output stream.
				ObjectInputStream is = new MessageInputStream(s.getInputStream());
				ObjectOutputStream os = new ObjectOutputStream(s.getOutputStream());
				if (MPComputation.debug){
					System.out.println("... ");
				}
				// The connector sends its 1-based index and ii becomes its slot: participant 3
				// connecting to 4 sends 3, giving ii 2.
				int ii = is.readInt();
				ii--;
				if (MPComputation.debug){
					System.out.println("Got to know: "+ii);
				}

				// Only the participants before this one connect here.
				if (ii<0 || ii>=index-1){
					s.close();
					i--;
					continue;
				}
				// A second connection from the same participant ends the accept thread with an
				// exception.
				if (connections[ii]!=null){
					throw new RuntimeException("Initing twice: "+ii);
				}
				
				connections[ii] = s;
				this.is[ii] = is;
				this.os[ii] = os;
				
				if (! verifyIdentity(ii+1)){
					i--;
					continue;
				}
				if (! proveIdentity(ii+1)){
					i--;
					continue;
				}
				getSK(ii+1);
				
				servers[ii] = new P2PServer(this.is[ii],queue,mParticipant,ii+1);
				// Once gata is set, the thread returns before starting the reader.
				synchronized(servers[ii]){
					if (gata){
						return;
					}
					threads[ii] = new Thread(servers[ii],"Server"+(ii+1));
					threads[ii].setDaemon(true);
					threads[ii].start();
				}
				if (MPComputation.debug){
					System.out.println("Contacted: "+(ii+1)+" @"+hosts[ii]+":"+ports[ii]);
				}
				// send waits on this monitor, so whichever thread makes the last connection does
				// the notify.
				synchronized(this){
					connectionsStarted ++;
					if (connectionsStarted == n_o_p){
						notify();
					}
				}							
			}
			myServer.close();
		}
		catch (Exception e){
			e.printStackTrace();
			throw new RuntimeException(""+e);
		}
	}
	public boolean init(int nmId, String nmName, int port){
		// The participant count may change only before the first address is recorded; the arrays
		// are then rebuilt for the new count.
		if (n_o_p!=MPC.n_o_p){
			if (addressesKnown>0){
				throw new RuntimeException("n_o_p change");
			}
			initNOP();
		}
		if (MPComputation.debug){
			System.out.println("Learned: "+nmId+" @"+nmName+":"+port);
		}
		if (addressesKnown>=n_o_p){
			throw new RuntimeException("Too many addresses: nop="+n_o_p);
		}
		
		ports[nmId-1] = port;
		hosts[nmId-1] = nmName;
		// Only this participant's own address opens a listening socket, and only once.
		if (nmId == index){
			if (myServer!=null){
				throw new RuntimeException("Initing the server twice");
			}
			try{
				if (MPComputation.debug){
					System.out.println("Launching server on "+port);
				}
				myServer = new ServerSocket (port);
			}
			catch (Exception e){
				e.printStackTrace();
				throw new RuntimeException(""+e);
			}
			th = new Thread(this, "Receiver Server "+nmId+":");
	        th.setDaemon(true); 
	        th.start();		
			
		}
		addressesKnown ++;
		if (MPComputation.debug){
			System.out.println("addressesKnown= "+addressesKnown+" of "+n_o_p);
		}
		
		// once all addresses are known, connect to the participants after me
		if (addressesKnown == n_o_p){
			try{
				// i is the 0-based slot, so this covers participants index+1..n_o_p, and the last
				// participant connects to no one.
				for (int i=index;i<n_o_p;i++){
					if (MPComputation.debug){
						System.out.println("Contacting: "+(i+1)+" @"+hosts[i]+":"+ports[i]);
					}
					boolean connected = false;
					// Retries with no pause until the peer's listening socket exists; any failure
					// other than ConnectException ends init with an exception.
					do{
						try{
							connections[i] = new Socket (hosts[i], ports[i]);
							connected = true;
						}
						catch (ConnectException e){}
					}while (!connected);
					// Output stream first so its header reaches the acceptor's waiting
					// input-stream constructor; the index is then flushed so the acceptor's
					// readInt returns.
					os[i] = new ObjectOutputStream (connections[i].getOutputStream());
					is[i] = new MessageInputStream(connections[i].getInputStream());
					os[i].writeInt(this.index);
					os[i].flush();
					if (MPComputation.debug){
						System.out.println("Sent Him "+this.index);
					}
					if (! proveIdentity(i+1)){
						i--;
						continue;
					}
					if (! verifyIdentity(i+1)){
						i--;
						continue;
					}
					setSk(i+1);
					
					servers[i] = new P2PServer(is[i],queue,mParticipant,i+1);
					threads[i] = new Thread(servers[i],"Server"+i);
					threads[i].setDaemon(true);	
					threads[i].start();	
					if (MPComputation.debug){
						System.out.println("Contacted: "+(i+1)+" @"+hosts[i]+":"+ports[i]);
					}
					synchronized(this){
						connectionsStarted ++;
						if (connectionsStarted == n_o_p){
							notify();
						}
					}
				}
			}
			catch (Exception e){
				e.printStackTrace();
				throw new RuntimeException(""+e);
			}
		}
		return true;
	}

	public void send(int index, Object share){
		try{
			synchronized (this){
				// Every sender blocks here until the mesh is complete and is woken by the notify
				// in run or init.
				while (connectionsStarted<n_o_p){
					wait();
				}
			}
			if (MPComputation.debug || MPC.printMessages){
				System.out.println("Sending to: P"+index+" msg:"+share);
			}
			// remote participant: send it over its connection
			if (this.index != index){
				((Message)share).LC = mParticipant.LC;
				// index is 1-based; flushing sends the stamped message at once rather than leaving
				// it buffered.
				os[index-1].writeObject(share);
				os[index-1].flush();
				
				mParticipant.TM += MPC.n_o_p;
			}
			//	Otherwise add it to my own queue
			else{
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
		return receiver;
	}	
	
	/**
	 * Reads only the classes that messages carry: this project's, those of java.lang, java.math
	 * and java.util, and arrays of them.
	 */
	static class MessageInputStream extends ObjectInputStream{
		MessageInputStream(InputStream in) throws IOException{
			super(in);
		}
		protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException{
			String name = desc.getName();
			// Array names are unwrapped to their element class: for "[[Lmcs.mpc.Message;"
			// lastIndexOf gives 1, dims is 2, the character at 2 is L, and the name becomes
			// mcs.mpc.Message; "[I" has dims 1 and character I, so it resolves directly.
			int dims = name.lastIndexOf('[') + 1;
			if (dims > 0 && name.charAt(dims) == 'L'){
				name = name.substring(dims + 1, name.length() - 1);
			}
			else if (dims > 0){
				return super.resolveClass(desc); // an array of a primitive type
			}
			// Failing the prefix test makes readObject throw InvalidClassException, which the
			// reading thread rethrows.
			if (!(name.startsWith("mcs.") || name.startsWith("java.lang.") || name.startsWith("java.math.") || name.startsWith("java.util."))){
				throw new InvalidClassException(name, "not a message class");
			}
			return super.resolveClass(desc);
		}
	}

	/**
	 * Reader for one peer link; remote is that peer's 1-based index and is used only in log
	 * output.
	 */
	class P2PServer implements Runnable{
		
		ArrayList queue;
		ObjectInputStream is;
		MPCParticipant mParticipant;
		int remote;
		public boolean gata = false;
		
		P2PServer(ObjectInputStream is,ArrayList queue, MPCParticipant participant, int remote){
			this.is = is;
			this.queue = queue;
			this.mParticipant = participant; 
			this.remote = remote;
		}
		public void run(){
			try{
				while (true){
					
					
					if (gata){
						System.out.println(""+mParticipant.index+" PNM exits");
						is.close();
						return;
					}
					Message msg = (Message)is.readObject();
					// A stop noticed after the read drops the message without queuing it.
					if (gata){
						System.out.println(""+mParticipant.index+" PNM exits");
						return;
					}									
					// Several server threads update the clock, so the test and the set go together.
					synchronized(mParticipant){
						if(msg.LC+1>mParticipant.LC){
							mParticipant.LC = msg.LC + 1;
						}
					}
					msg.p = MPC.participants[msg.pID - 1]; 

					if (msg.share instanceof MixnetWCSP){ // setez in share un MPCp...
						((MixnetWCSP)msg.share).mParticipant = mParticipant;
						((MixnetWCSP)msg.share).MPC = MPC;
					}
					if (MPComputation.debug || MPC.printMessages){
						System.out.println("Receiving from: P"+remote+" msg:"+msg);
					}
					
					// notify wakes the Queue thread if it is waiting on an empty queue.
					synchronized(queue){
						queue.add(msg);
						queue.notify();
					}
				}
			}
			catch (Exception e){
				if (gata){
					System.out.println(""+mParticipant.index+" PNM exits with exception");
					return;
				}
				// End of stream means the peer closed its side, so this reader ends without error;
				// any other failure outside a stop is rethrown.
				if (e instanceof EOFException){ // un protocol m-a terminat
					return;
				}
				e.printStackTrace();
				throw new RuntimeException(""+e);
			}
		}
	}
}
