package mcs.crypto;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Random;

import mcs.mpc.MPComputation;

/**
 * Field secret share implementation. This structure is used to represent a point on a polynomial
 * for a given field in secret sharing schemes
 * 
 */
@SuppressWarnings("serial")
public class SSI implements SS {

	/**
	 * Secret share value.
	 */
	SecretI share;
	/**
	 * Index of node (e.g. x{index} in (x, f(x))
	 */
	SSIndex i;

	/**
	 * Number of secrets needed to reveal the current secret. Determined by the generating
	 * polynomial degree and the number of nodes in the network. The information is public.
	 * 
	 * @see Shamir
	 */
	int n_o_r;

	/**
	 * Writes i, share and n_o_r in this order; readObject must read the same order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(i);
		out.writeObject(share);
		out.writeInt(n_o_r);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		i = (SSIndex) in.readObject();
		share = (SecretI) in.readObject();
		n_o_r = in.readInt();
	}

	/**
	 * Changes this share's value in place and returns this, not a copy.
	 */
	public SS encrypt(PKC k) {
		share.encrypt(k);
		return this;
	}

	public SS decrypt(PKC k) {
		share.decrypt(k);
		return this;
	}

	/**
	 * Builds a field secret share.
	 * 
	 * @param share
	 *            Value of the share.
	 * @param index
	 *            Index of the share (index of node, in Shamir sense)
	 * @param n_o_r
	 *            Number of shares needed to reveal secret.
	 */
	public SSI(Secret share, SSIndex index, int n_o_r) {
		// Throws ClassCastException unless share is a SecretI.
		this.share = (SecretI) share;
		this.i = index;
		this.n_o_r = n_o_r;
	}

	/**
	 * Constructor used to create a share without index.
	 * 
	 * @param q
	 *            Field parameter.
	 */
	public SSI(ScalarI q) {
		n_o_r = q.getInt();
		share = new SecretI(n_o_r);
		// The index stays null until setIndex is called, while add, subtract and multiply call
		// i.equal.
		this.i = null;
	}

	/**
	 * Creates a share out of array of shares (interpolation is performed to get f(0)).
	 * 
	 * @param s1
	 *            Shares used for reconstruction.
	 */
	public SSI(SS[] s1) {
		// Reconstruct the new full share
		share = (SecretI) (new Shamir(s1).getSecret());
		// s1 must be non-empty with an SSI first element. Only that element's n_o_r is used.
		n_o_r = Shamir.maxNrOfRevealingShares(((SSI) s1[0]).n_o_r);

	}

	/**
	 * Creates s share out of array of multiplied shares (interpolation is performed to get f(0)).
	 * 
	 * @param s1
	 *            Shares used for reconstruction.
	 */
	public SSI(SSoSI[] s1) {
		// The template share must have a non-null SSIndexI index, since copy duplicates it.
		copy(new Shamir(s1).getSSecret());
	}

	/**
	 * Creates share as copy of another share.
	 * 
	 * @param sss
	 *            share to copy.
	 */
	public SSI(SSI sss) {
		copy(sss);
	}

	/**
	 * Copies an field share.
	 * 
	 * @param sss
	 *            Field share to copy.
	 */
	public void copy(SSI sss) {
		// Fresh share and index objects, so later changes to the result do not reach sss through
		// these fields. sss.i must be a non-null SSIndexI.
		this.share = new SecretI(sss.share);
		this.i = new SSIndexI((SSIndexI) sss.i);
		this.n_o_r = sss.n_o_r;
	}

	public String toString() {
		return "SSI:" + i + ":" + share + "[" + n_o_r + "]";
	}

	/**
	 * If the first field share is encrypted, encrypts a copy of the second operand with the given scheme
	 * and additively hom. adds the two values (e.g. shares)
	 */
	public SS addEncrypted(SS op2, PKC k) {

		//if we're not encrypted, use standard add
		if (! share.encrypted()) return add(op2);
		// Check if share are of same type and from same polynom
		if ((n_o_r != op2.getNrOfRevealingShares()) || (!i.equal(op2.getIndex()))) {
			throw new RuntimeException("Adding SS with different n_o_r:" + this + "+" + op2);
		}

		if (MPComputation.debug)
			System.out.println("Add:" + this + "+" + op2);
		// k must be a PaillierPKC, else ClassCastException.
		PaillierPKC p = (PaillierPKC) k;
		SSI op3 = new SSI(this);

		SecretI share2 = new SecretI(((SSI) op2).share);
		
		
		share2.encrypt(p);
		// The copy is encrypted, so the caller's op2 is left as it was. Multiplying two
		// ciphertexts modulo n^2 adds their plaintexts.
		op3.share = (SecretI) op3.share.multiply(share2).modulus(p.getN2());

		return op3;
	}

	/**
	 * Field add of two shares.
	 * 
	 * @param op2
	 * @return this + op2
	 */
	public SS add(SS op2) {

		// Check if share are of same type and from same polynom
		if ((n_o_r != op2.getNrOfRevealingShares()) || (!i.equal(op2.getIndex()))) {
			throw new RuntimeException("Adding SS with different n_o_r:" + this + "+" + op2);
		}

		// Encrypted shares must be added through addEncrypted.
		if (share.encrypted()) throw new RuntimeException ("Should move this to addEnc");
		
		SSI op3 = new SSI(this);
		op3.share = (SecretI) op3.share.add(((SSI) op2).share);

		return op3;
	}

	/**
	 * Field subtract of two shares.
	 * 
	 * @param op2
	 * @return this - op2
	 */
	public SS subtract(SS op2) {

		// Check if share are of same type and from same polynom
		if ((n_o_r !=(op2.getNrOfRevealingShares())) || (!i.equal(op2.getIndex())))
			throw new RuntimeException("Subtracting SS with different n_o_r:" + this + "+" + op2);
		SSI op3 = new SSI(this);
		// Unlike add, this makes no check that the share is encrypted.
		op3.share = (SecretI) op3.share.subtract(((SSI) op2).share);
		return op3;
	}

	/**
	 * Field multiply of this share with s1, plus s2. The result is then reshared so that
	 * multiplication may continue.
	 * 
	 * @param s1
	 * @param s2
	 * @param deg
	 * @param n_o_s
	 * @param rand
	 * @return shares of this * s1 + s2
	 */
	public SS[] multiply(SS s1, SS s2, int deg, int n_o_s, Random rand) {
		SS sum = multiply(s1).add(s2);
		// The sum is reshared with degree deg among n_o_s parties, so its n_o_r is brought back
		// down before further multiplication.
		return (new Shamir((SSI) sum, deg, n_o_s, rand)).getSSoShares();
	}

	/**
	 * Multiplies the shares. Assumption is that the shares are with same index.
	 * 
	 * @param op2
	 * @return this * op2
	 */
	public SS multiply(SS op2) {
		// Both points must lie at the same x for their product to be a point on the product
		// polynomial.
		if (!i.equal(op2.getIndex()))
			throw new RuntimeException("Mult SS with different index:" + this + "+" + op2);
		SSI op3 = new SSI(this);
		// For example, two shares each needing 3 give one needing 3+3-1 = 5.
		op3.share = (SecretI) op3.share.multiply(((SSI) op2).share);

		// Degree of new polynomial is sum of all
		// polynomial that were multiplied
		op3.n_o_r = n_o_r + op2.getNrOfRevealingShares() - 1;

		return op3;
	}

	public SS multiply(SSIndex op2) {
		SSI op3 = new SSI(this);
		op3.share = (SecretI) op3.share.multiply(op2);
		return op3;
	}

	public SS multiply(Scalar op2) {
		SSI op3 = new SSI(this);
		op3.share = (SecretI) op3.share.multiply(op2);
		return op3;
	}
	
	public SS divide(Scalar op2) {
		SSI op3 = new SSI(this);
		// Unlike multiply, the result of divide is not assigned; op3.share itself is what gets
		// returned.
		op3.share.divide(op2);
		return op3;
	}

	public Secret toSecret() {

		// Returns the held object, so changes to it affect this share.
		return share;
	}

	public void setSecret(Secret s) {
		share = (SecretI) s;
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
