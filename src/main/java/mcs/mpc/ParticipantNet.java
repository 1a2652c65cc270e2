/*
 * Represents a peer reached over the network. Its public key is a Paillier key built from the
 * given modulus and generator, and it is registered with the network manager nm under its host and
 * port. receive encrypts outgoing shares, WCSP objects and share arrays for this peer and sends
 * them as a Message carrying the local index. send is unsupported and always throws.
 */
package mcs.mpc;

import java.math.BigInteger;

import mcs.crypto.PKC;
import mcs.crypto.PaillierPKC;
import mcs.crypto.SS;
import mcs.crypto.SSI;
import mcs.crypto.SSoSI;
import mcs.csp.WCSP;

/*
 * A participant that is another computer
 */
public class ParticipantNet implements Participant {
	int index;
	String host;
	int port;
	PKC pk;
	PKC sk;

	MPCParticipant mParticipant;
	MPComputation MPC;
	
	public ParticipantNet(MPCParticipant parent, int nr, String h, int p, BigInteger mod, BigInteger gen) {
    	mParticipant = parent;
    	MPC = mParticipant.MPC;
		index = nr;
		host = h;
		port = p;
		pk = new PaillierPKC( mod, gen );
		mParticipant.nm.init(index, host, port);
	}

		
	public PKC getPK() {
		return pk;
	}
	
	public PKC getSK() {
		// When this entry is the local participant, the local secret key is returned instead of
		// the sk field.
		if (getIndex() == mParticipant.index)
			return mParticipant.getSK();
		else
			return sk;
	}
	
	public int getIndex() {
		return index;
	}
	
	private PKC getLocalSK() {
		return mParticipant.getSK();
	}

	public void receive(String type, String from, Object content) {
		PKC pkey = null;
		// Mixnet messages are encrypted with the local secret key. All other types use the key
		// that mParticipant holds for the target index.
		if (type.equals("MIXNET") || type.equals("UNMIXNET"))
			pkey = getLocalSK();
		else
			pkey = mParticipant.getKey( index );
		if(MPComputation.debug)
			System.out.print("Sending to:"+index+" "+type+" "+from+" "+content);
		if(content instanceof SSoSI) {
			// Each SSoSI sent is counted in nMult.
			mParticipant.nMult++;
			((SSoSI)content).encrypt( pkey );
		}
		if(content instanceof SSI) {
			// An SSI is copied before encryption, so the caller's share is left unchanged. SSoSI,
			// WCSP and array elements are not copied first, and null array elements are skipped.
			content = new SSI((SSI)content);
			((SSI)content).encrypt( pkey );
		}
		if(content instanceof WCSP) {
			((WCSP)content).encrypt( pkey );
		}
		if(content instanceof SS[]) {
			SS[] in = (SS[])content;
			for(int i = 0; i < in.length; i++) {
				if(MPComputation.debug)
					System.out.println("u->["+i+"]=" + in[i]);
				if(in[i] != null) 
					in[i].encrypt(pkey);
				if(MPComputation.debug)
					System.out.println("e->["+i+"]=" + in[i]);
			}
		}
		if(MPComputation.debug)
			System.out.println(" encrypted: " + content );
		mParticipant.nm.send(index, new Message(this, type, from, content, mParticipant.index));
	}

	public boolean send(String type, String from, Object content, int from_nr) {
		// This should not do anything
		throw new RuntimeException("This does not do anything");
	}
	
    public String toString() {
    	return "P" + index;
    }
}
