/*
 * Wraps a BigInteger and does arithmetic on it modulo one static modulus shared by every instance.
 * Three of the four constructors copy that modulus from SecretI.modulus, so SecretI's modulus must
 * be set before these values are built; the two-argument constructor instead sets ScalarI.modulus
 * when given a non-null one. Each operation copies this value, works on the copy and reduces the
 * result, leaving both operands unchanged.
 */
package mcs.crypto;

import java.math.BigInteger;

public class ScalarI implements Scalar {
    public int getInt()
        {
        return value.intValue();
        }
    
    public int intVal()
        {
        return value.intValue();
        }

    BigInteger value;
    /**
     * Static, so any constructor call changes the modulus seen by every existing ScalarI.
     */
    static public BigInteger modulus;

    public BigInteger getBigInt()
        {
        return value;
        }
    
    public ScalarI(BigInteger other,BigInteger modulus)
        {
        value = other;
        if(modulus!=null)ScalarI.modulus=modulus;
        }

    public ScalarI(BigInteger other)
        {
        value = other;
        modulus=SecretI.modulus;
        }

    public ScalarI(int other)
        {
        value = new BigInteger(""+other);
        modulus=SecretI.modulus;
        }

    public ScalarI(final ScalarI other)
        {
        value = BigInteger.ZERO.add(other.value);
        modulus=SecretI.modulus;
        }

    public SecretI toSecretI()
        {
        return new SecretI(value,modulus);
        }


    
    public String toString()
        {
        return ""+value + "/" + modulus;
        }

    public Scalar add(Scalar a)
        {
        ScalarI s = (ScalarI) a;
        ScalarI r = new ScalarI(this);
        r.value = r.value.add(s.value).mod(modulus);
        return r;
        }

    public Scalar subtract(Scalar a)
        {
        ScalarI s = (ScalarI) a;
        ScalarI r = new ScalarI(this);
        // mod keeps the result in [0, modulus): 2 − 5 with modulus 7 gives 4.
        r.value = r.value.subtract(s.value).mod(modulus);
        return r;
        }

    public Scalar multiply(Scalar a)
        {
        ScalarI s = (ScalarI) a;
        ScalarI r = new ScalarI(this);
        r.value = r.value.multiply(s.value).mod(modulus);
        return r;
        }

    /**
     * Multiplies 2 up to value, reducing at each step; value 4 with modulus 7 gives 2·3 = 6, then
     * 6·4 = 24 → 3, and values below 2 give 1.
     */
    public Scalar factorial()
        {
        ScalarI result = new ScalarI(1);
        ScalarI i = new ScalarI(2);
        while (value.compareTo(i.value) >= 0)
            {
            result.value = result.value.multiply(i.value).mod(modulus);
            i.value = i.value.add(BigInteger.ONE);
            }
        return result;
        }

    /**
     * modInverse throws ArithmeticException when value shares a factor with the modulus, zero
     * included.
     */
    public Scalar inverse()
        {
        return new ScalarI(value.modInverse(modulus));
        }

    /**
     * Multiplies by the modular inverse of the divisor: with modulus 7, 3 / 2 becomes 3·4 = 12 →
     * 5.
     */
    public Scalar divide(Scalar a)
        {
        ScalarI s = (ScalarI) a;
        ScalarI r = new ScalarI(this);
        r.value = r.value.multiply(s.value.modInverse(modulus)).mod(modulus);
        return r;
        }

    static public BigInteger getBI(int a)
        {
        return new BigInteger(""+a+"");
        }

    }
