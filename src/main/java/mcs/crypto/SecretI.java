/*
 * Holds a secret as a BigInteger that a PKC may replace with its encryption, plus a static modulus
 * shared by all instances. Arithmetic works on a copy that keeps the encrypted flag and reduces by
 * the shared modulus; only secret-times-secret skips that reduction while this value is encrypted,
 * leaving modulus(a) to reduce by a chosen modulus. Serialization writes just the number's bytes
 * and the flag.
 */
package mcs.crypto;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;

public class SecretI implements Secret {
/**
 * Writes the two's-complement bytes first, then the flag; readObject must read them back in this
 * order.
 */
private void writeObject(ObjectOutputStream out) throws IOException 
    {
    out.writeObject(secret.toByteArray());
    out.writeBoolean(encrypted);
    }

private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException 
    {                
    byte[] tal=(byte[]) in.readObject();
    secret=new BigInteger(tal);
    encrypted=in.readBoolean();
    }



    public BigInteger getBI()
        {
        return secret;
        }
    
    public int intVal()
        {
        return secret.intValue();
        }


    /**
     * Global switch: while false, encrypt leaves every secret in clear.
     */
    public static boolean encryption=true;
    
    private BigInteger secret;
    private boolean encrypted=false;
    static public BigInteger modulus;

    /**
     * The flag check keeps a secret from being encrypted twice.
     */
    public void encrypt(PKC pkc)
        {
        if(encryption && !encrypted)
            {
            secret=pkc.encrypt(secret);
            encrypted=true;
            }
        }

    public boolean encrypted()
        {
        return encrypted;
        }
    /**
     * The flag is cleared even when nothing was decrypted.
     */
    public void decrypt(PKC pkc)
        {
        if(encrypted)
            {
            secret=pkc.decrypt(secret);
            }
        encrypted=false;
        }

    /**
     * A non-null modulus overwrites the static one, changing it for every SecretI and for ScalarIs
     * built afterwards.
     */
    public SecretI(BigInteger other,BigInteger modulus)
        {
        secret = other;
        if(modulus!=null)SecretI.modulus=modulus;
        }

    /**
     * This and the following constructors leave the static modulus alone and start unencrypted.
     */
    public SecretI(ScalarI1 other)
        {
        secret = new BigInteger(""+other.getInt());
        }

    public SecretI(ScalarI other)
        {
        secret = BigInteger.ZERO.add(other.value);
        }

    public SecretI(int a)
        {
        secret = new BigInteger(""+a);
        }

    public SecretI(SecretI other)
        {
        secret = BigInteger.ZERO.add(other.secret);
        // Copying the flag lets results of arithmetic stay marked as encrypted.
        encrypted = other.encrypted;
        }

    public String toString()
        {
        // Prints the residue, so an unreduced or encrypted value shows its value modulo the shared
        // modulus.
        return ""+secret.mod(modulus) + "/" + modulus;
        }

    public Secret add(Secret a)
        {
        SecretI s = (SecretI) a;
        SecretI r = new SecretI(this);
        r.secret = r.secret.add(s.secret).mod(modulus);
        return r;
        }

    public Secret subtract(Secret a)
        {
        SecretI s = (SecretI) a;
        SecretI r = new SecretI(this);
        r.secret = r.secret.subtract(s.secret).mod(modulus);
        return r;
        }

    public Secret multiply(Secret a)
        {
        SecretI s = (SecretI) a;
        SecretI r = new SecretI(this);
        if(!encrypted)
            {
            r.secret = r.secret.multiply(s.secret).mod(modulus);
            }
        else r.secret = r.secret.multiply(s.secret);
        return r;
        }

    public Secret modulus(BigInteger a)
        {
        SecretI r = new SecretI(this);
        // Only encrypted values may be reduced by a caller-chosen modulus; plaintext throws.
        if(!encrypted)throw new RuntimeException("??");
        r.secret = r.secret.mod(a);
        return r;
        }

    /**
     * This overload is picked only when the argument's static type is ScalarI1; a Scalar-typed
     * argument goes to multiply(Scalar), which casts to ScalarI.
     */
    public Secret multiply(ScalarI1 a)
        {
        SecretI r = new SecretI(this);
        r.secret = r.secret.multiply(getBI(a.index)).mod(modulus);
        return r;
        }

    public Secret multiply(Scalar a)
        {
        ScalarI s = (ScalarI) a;
        SecretI r = new SecretI(this);
        r.secret = r.secret.multiply(s.value).mod(modulus);
        return r;
        }

    public Secret divide(ScalarI1 a)
        {
        SecretI r = new SecretI(this);
        // Truncating integer division, unlike divide(Scalar): 7 / 2 gives 3 before reduction.
        r.secret = r.secret.divide(getBI(a.index)).mod(modulus);
        return r;
        }

    public Secret divide(Scalar a)
        {
        ScalarI s = (ScalarI) a;
        SecretI r = new SecretI(this);
        // Multiplies by the divisor's modular inverse; a divisor sharing a factor with the modulus
        // throws ArithmeticException.
        r.secret = r.secret.multiply(s.value.modInverse(modulus)).mod(modulus);
        return r;
        }

    public Secret multiply(SSIndex a)
        {
        // The argument must be an SSIndexI; its int index becomes the multiplier.
        SSIndexI s=(SSIndexI) a;
        SecretI result = new SecretI(this);
        BigInteger b = getBI(s.index);
        result.secret = result.secret.multiply(b);
        result.secret = result.secret.mod(modulus);
        return result;
        }


    static public BigInteger getBI(int a)
        {
        return new BigInteger(""+a+"");
        }



    }
