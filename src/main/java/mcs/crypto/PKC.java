package mcs.crypto;

import java.math.BigInteger;

/**
 * Interface for public key cryptography. In practice, all public key algorithms support encryption and decryption.
 * 
 * @see SKC
 */
public interface PKC {

   /**
    * Encrypt an arbitrary message with an arbitrary value r.
    * 
    * @param message
    *           to encrypt.
    * @param r
    *           an arbitrary random value.
    * @return the encrypted message.
    */
   public BigInteger encrypt(BigInteger message, BigInteger r);

   /**
    * Encrypt an arbitrary message.
    * 
    * @param message
    *           to encrypt.
    * @return the encrypted message.
    */
   public BigInteger encrypt(BigInteger message);

   /**
    * Decrypt an encrypted message.
    * 
    * @param message
    *           to decrypt.
    * @return the decrypted message.
    */
   public BigInteger decrypt(BigInteger message);

}
