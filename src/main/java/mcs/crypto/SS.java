package mcs.crypto;

import java.io.Serializable;
import java.util.Random;

/**
 * Interface for a secret share. Allows additively homomorphic single share operations over encrypted values and non-encrypted values.
 * 
 *
 */
public interface SS extends Serializable {

	/**
	 * Adds a share
	 * 
	 * @param a
	 *            value to add
	 * @return this+value
	 */
	public SS add(SS a);
	
	
	/**
	 * Adds encrypted shares (both are in form secretI=E(value))
	 * @param a value to add
	 * @param k public key used (needed to perform the multiplication of values in E)
	 * @return this+value
	 */
	public SS addEncrypted(SS a, PKC k);

	/**
	 * Subtracts a share.
	 * 
	 * @param a
	 *            value to subtract from this
	 * @return this-value
	 */
	public SS subtract(SS a);

	/**
	 * Multiplies this share with {@code s1}, adds {@code s2} and secret-shares the result.
	 * 
	 * @param s1
	 * @param s2
	 * @param q
	 * @param numberParties
	 *            parties
	 * @param rand
	 *            used for masking
	 * @return shares of the result
	 */
	public SS[] multiply(SS s1, SS s2, int q, int numberParties, Random rand);

	/**
	 * Multiplies this share with given index
	 * 
	 * @param a
	 * @return this*a
	 */
	public SS multiply(SSIndex a);

	/**
	 * Multiplies this share with given scalar
	 * 
	 * @param a
	 * @return this*a
	 */
	public SS multiply(Scalar a);

	/**
	 * Divides this share with a scalar.
	 * 
	 * @param a
	 * @return this/a
	 */
	public SS divide(Scalar a);

	/**
	 * Exports the actual secret of this share (the y-value of this point on the generating
	 * polynomial)
	 * 
	 * @return the secret of this share
	 */
	public abstract Secret toSecret();

	/**
	 * Sets the secret of the current share.
	 * 
	 * @param s
	 */
	public abstract void setSecret(Secret s);

	/**
	 * The SSI and SSoSI implementations change this share in place and return it rather than a new
	 * object.
	 */
	public SS encrypt(PKC sc);

	public SS decrypt(PKC sc);

	/**
	 * The x coordinate of the point. SSI add and subtract require equal indexes.
	 */
	public SSIndex getIndex();

	public void setIndex(SSIndex index);

	/**
	 * Points needed to reveal the secret, one more than the polynomial degree. Multiplying shares
	 * raises it.
	 */
	public int getNrOfRevealingShares();

	public void setNrOfRevealingShares(int n_o_r);

}
