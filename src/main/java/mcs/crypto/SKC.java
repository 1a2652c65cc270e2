package mcs.crypto;

/**
 * Interface for secret key cryptography.
 * 
 * @see PKC
 */
public interface SKC extends PKC {
}
