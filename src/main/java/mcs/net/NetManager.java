/*
 * Transport contract used by Queue and the protocol: init learns addresses, send delivers by
 * participant index, and the getters expose the shared queue and receiver.
 */
package mcs.net;

import java.util.ArrayList;

import mcs.csp.IMPCReceiver;
import mcs.mpc.MPCParticipant;

public interface NetManager {
	public void opreste();
    public boolean init(int index, String ip_addres, int port);
    public void send(int index, Object share);
    public void setReceiver(IMPCReceiver receiver);
    
    public MPCParticipant getParticipant();
	public ArrayList getQueue();
	public IMPCReceiver getReceiver();
}
