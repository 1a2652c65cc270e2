/*
 * Arithmetic contract for serializable secret values that combine with other secrets, plain
 * scalars and share indices, and can be reduced by an explicit modulus.
 */
package mcs.crypto;

import java.io.Serializable;
import java.math.BigInteger;

public interface Secret extends Serializable 
    {
    public Secret add(Secret a);
    public Secret subtract(Secret a);
    public Secret multiply(Secret a);
    public Secret modulus(BigInteger a);
    public Secret multiply(Scalar x);
    public Secret divide(Scalar x);
    public Secret multiply(SSIndex a);
    public int intVal();
    public BigInteger getBI();
    
    }
