package mcs.crypto;

import java.io.Serializable;

/**
 * Basic index of a share.
 * 
 *
 */
public interface SSIndex extends Serializable {

	/**
	 * Adds an index
	 * 
	 * @param a
	 *            value to add
	 * @return this+value
	 */
	public SSIndex add(SSIndex a);

	/**
	 * Subtracts an index
	 * 
	 * @param a
	 *            value to subtract from this
	 * @return this-value
	 */
	public SSIndex subtract(SSIndex a);

	/**
	 * Multiplies two indexes.
	 * 
	 * @param a
	 * @return this*a
	 */
	public SSIndex multiply(SSIndex a);

	/**
	 * Divides this index with another index
	 * 
	 * @param a
	 * @return this/a
	 */
	public SSIndex divide(SSIndex a);

	/**
	 * @return true if this==a, returns false otherwise
	 */
	public boolean equal(SSIndex a);

	/**
	 * The index as a plain int, for arithmetic outside this interface.
	 */
	int getInt();

}
