package mcs.crypto;

import java.util.Random;

/**
 * End access for creating and using secret shares. Has static methods for creating shares
 * and simple arithmetic on them.
 * 
 *
 */
public class SSS {
	
	/**
	 * End access point for creating a simple share.
	 * 
	 * @param share Value of the share.
	 * @param index Index of the share (typically index of node, in Shamir sense)
	 * @param n_o_r Number of shares needed to reveal secret.
	 */
	public static SS buildSS(Secret share, SSIndex index, int n_o_r) {
		// share must be a SecretI, since the SSI constructor casts it.
		return new SSI(share, index, n_o_r);
	}
	
	/**
	 * End access point for creating multiplied share.
	 * 
	 * @param shares
	 *            Array of shares.
	 */
	public static SS buildMultipliedSS(SSoSI[] shares) {
		// Interpolates the multiplied shares into one field share.
		return new SSI(shares);
	}

	/**
	 * Generates sum of two shares.
	 * 
	 * @param left share.
	 * @param right share.
	 * @return left + right
	 */
	public static SS add(SS left,SS right){
		return left.add(right);
	}
	
	/**
	 * Generates difference of two shares.
	 * 
	 * @param left share.
	 * @param right share.
	 * @return left - right
	 */
	public static SS subtract(SS left,SS right){
	      return left.subtract(right);
	   }
   
   public static SS [] multiply(SS val1, SS val2, SS val3, int degree, int n,Random rand){
	      // Returns shares of val1*val2 + val3, reshared with the given degree among n parties.
	      return val1.multiply(val2,val3,degree, n,rand);
   }
   
   
   public static SS multiply(SS left,Scalar right){
	   return left.multiply(right);
   }
   
   public static SS multiply(Scalar left,SS right){
	   // The scalar may stand on either side; both forms call the share's multiply.
	   return right.multiply(left);
   }
   
   public static SS divide(SS share,Scalar right){
	   return share.divide(right);
   }
}
