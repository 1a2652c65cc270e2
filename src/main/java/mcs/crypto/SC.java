/*
 * Encrypts by multiplying a message by a fixed BigInteger key and decrypts by dividing by it; the
 * two-argument encrypt always throws.
 */
package mcs.crypto;

import java.math.BigInteger;

public class SC implements SKC {

   BigInteger key;

   public String toString() {
      return "" + key;
   }

   public SC(BigInteger key) {
      this.key = key;
   }

   public BigInteger encrypt(BigInteger message, BigInteger r) {
      throw new RuntimeException("Not Supported");
   }

   public BigInteger encrypt(BigInteger message) {
      return message.multiply(key);
   }
   public BigInteger decrypt(BigInteger message) {
      // Truncating division inverts encrypt exactly, e.g. 3 times key 5 gives 15, and 15 divided
      // by 5 gives 3.
      return message.divide(key);
   }
}
