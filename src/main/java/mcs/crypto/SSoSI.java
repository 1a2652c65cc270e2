package mcs.crypto;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Random;

/**
 * Used for an intermediate step in between multiplication of two 
 * field shares.
 * 
 *
 */
@SuppressWarnings("serial")
public class SSoSI implements SS {

   /**
    * The wrapped field share. n_o_r below refers to the real secret, not to this intermediate.
    */
   SSI share;
   SSIndex i; // index of field share
   int n_o_r; // number of shares needed to reveal real secret z, not the multiplied ones.

   /**
    * Same order as readObject: i, share, n_o_r.
    */
   private void writeObject(ObjectOutputStream out) throws IOException {
 	  out.writeObject(i);
 	  out.writeObject(share);
 	  out.writeInt(n_o_r);
    }

    private void readObject(ObjectInputStream in)
 		    throws IOException, ClassNotFoundException {
 	   i = (SSIndex) in.readObject();
 	   share = (SSI) in.readObject();
 	   n_o_r = in.readInt();
    }

    public SS encrypt(PKC k){
 	   share.encrypt(k);
 	   return this;
    }

    public SS decrypt(PKC k){
 	   share.decrypt(k);
  	   return this;
    }
    
	/**
	 * External access method to create multi field share
	 *
	 * @param share Field share of multiplication.
	 * @param index Index of share.
	 * @param n_o_r Number of shares to reveal secret.
	 */
	public SSoSI(SS share, SSIndex index, int n_o_r) {
		// Throws ClassCastException unless share is an SSI.
		this.share = (SSI)share;
		this.i = index;
		this.n_o_r = n_o_r;
	}

	/**
	 * Copy constructor for a multi field share
	 * 
	 * @param msi share to copy
	 */
	public SSoSI(SSoSI msi) {
		this.share = new SSI( msi.share);
		// msi.i must be a non-null SSIndexI.
		this.i = new SSIndexI( (SSIndexI) msi.i);
		this.n_o_r = msi.n_o_r;
	}

	public String toString() {
		return "SSoSI:" + i + ":" + share + "[" + n_o_r + "]";
	}

	public SS add(SS op2) {

		// Check if shares need the same number of revealing shares
		if (n_o_r != op2.getNrOfRevealingShares())
			throw new RuntimeException("Adding SS with different n_o_r:" + this + "+" + op2);

		SSoSI op3 = new SSoSI(this);
		op3.share = (SSI)op3.share.add(((SSoSI) op2).share);
		return op3;
	}
	
	public SS addEncrypted(SS a,PKC k){
		// Homomorphic addition is not available for this intermediate type.
		throw new RuntimeException("Adding encrypted SSoSi not supported:" + this + "+" + a);
	}

	public SS subtract(SS op2) {

		// Check if shares need the same number of revealing shares
		if (n_o_r != op2.getNrOfRevealingShares())
			throw new RuntimeException("Adding SS with different n_o_r:" + this + "+" + op2);

		SSoSI op3 = new SSoSI(this);
		op3.share = (SSI)op3.share.subtract(((SSoSI) op2).share);
		return op3;
	}

	public SS [] multiply(SS op2, SS op3, int deg, int n_o_r,Random rand) {
		// An intermediate cannot be multiplied again; combine the shares with
		// SSS.buildMultipliedSS first.
		throw new RuntimeException("No mul of SSoSI");
	}

	public SS multiply(SS op2) {
		throw new RuntimeException("No mul of SSoSI");
	}

	public SS multiply(SSIndex op2) {
		SSoSI op3 = new SSoSI(this);
		op3.share = (SSI)op3.share.multiply(op2);
		return op3;
	}

	public SS multiply(Scalar op2) {
		SSoSI op3 = new SSoSI(this);
		op3.share = (SSI)op3.share.multiply(op2);
		return op3;
	}
	
	public SS divide(Scalar op2) {
		SSoSI op3 = new SSoSI(this);
		// Same as SSI.divide: op3.share is what gets returned.
		op3.share.divide(op2);
		return op3;
	}
	

	public Secret toSecret() {
		// Returns the inner secret object itself, not a copy.
		return share.share;
	}

	public void setSecret(Secret s) {
		// Always throws; the secret can be reached only through the wrapped share.
		throw new RuntimeException("Not implemented");
	}

	public SSIndex getIndex() {
		return i;
	}

	public void setIndex(SSIndex index) {
		this.i = index;
	}

	public int getNrOfRevealingShares() {
		return n_o_r;
	}

	public void setNrOfRevealingShares(int n_o_r) {
		this.n_o_r = n_o_r;

	}
}
