/*
 * Static helpers that forward arithmetic to the Secret operand, swapping order when a scalar comes
 * first, plus a generator of random values below the shared modulus.
 */
package mcs.crypto;

import java.math.BigInteger;
import java.util.Random;

public class SecretS {
    public SecretS()
    {
    }
    
    public static Secret sum(Secret a,Secret b)
        {
        return a.add(b);
        }

    public static Secret subtract(Secret a,Secret b)
        {
        return a.subtract(b);
        }

    public static Secret multiply(Secret a,Secret b)
        {
        return a.multiply(b);
        }
 
    public static Secret multiply(Secret a,Scalar b)
        {
        return a.multiply(b);
        }

    public static Secret multiply(Scalar a,Secret b)
        {
        return b.multiply(a);
        }

    public static Secret divide(Secret a,Scalar b)
        {
        return a.divide(b);
        }
    
    public static Secret random(Random rnd,Secret a)
        {
        // Reads the static SecretI modulus through the instance, so a must be a SecretI.
        BigInteger modulus=((SecretI)a).modulus;
        
        // draw as many random bits as the modulus is long, then reduce
        BigInteger i=new BigInteger(modulus.bitLength(),rnd);
        
        // Draws at or above the modulus fold back down, keeping the result in [0, modulus).
        BigInteger b=i.mod(modulus);
        
        // Passing the modulus re-sets SecretI.modulus to the same value.
        return new SecretI(b,modulus);
        }

    }
