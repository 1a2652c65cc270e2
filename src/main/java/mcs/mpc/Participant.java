/*
 * A peer in the computation: its index, its keys, and two entry points for passing messages toward
 * it.
 */
package mcs.mpc;

import mcs.crypto.PKC;

public interface Participant {
	public void receive(String type, String from, Object content);
	public boolean send(String type, String from, Object content, int from_nr);
	public int getIndex();
	public PKC getPK();
	public PKC getSK();
    public String toString();
}
