package mcs.crypto;

/**
 * Static helpers for creating and combining indexes to Shamir polynomial.
 * 
 *
 */
public class SSIndexS {
   
   /**
    * Simple static function to get an index.
    *
    * @param index of share.
    * @return share index.
    */
   public static SSIndex getSSIndex(int index){
      // Always an SSIndexI, the type the index arithmetic casts to.
      return new SSIndexI(index);
   }

   /**
    * These helpers delegate to s1, so s1's type decides the operation.
    */
   public static SSIndex sum(SSIndex s1,SSIndex s2){
	      return s1.add(s2);
   }
   
   public static SSIndex subtract(SSIndex s1,SSIndex s2){
	      return s1.subtract(s2);
   }
   
   public static SSIndex multiply(SSIndex s1,SSIndex s2){
	      return s1.multiply(s2);
   }
   
   public static SSIndex divide(SSIndex s1,SSIndex s2){
	      return s1.divide(s2);
   }
}
