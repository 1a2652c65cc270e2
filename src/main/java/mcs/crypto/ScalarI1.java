/*
 * Plain int arithmetic with no modulus, each operation returning a new ScalarI1 except divide.
 * Inverse and factorial return this instance unchanged, and divide demands an exact quotient and
 * returns it as a modular ScalarI.
 */
package mcs.crypto;

public class ScalarI1 implements Scalar {
    int index;

    public ScalarI1(int index)
        {
        this.index=index;
        }
    
    public int getInt()
        {
        return index;
        }

    public int intVal()
        {
        return index;
        }

    public Scalar add (Scalar a)
        {
        ScalarI1 s = (ScalarI1) a;
        return new ScalarI1(index + s.index);
        }

    public Scalar subtract (Scalar a)
        {
        ScalarI1 s = (ScalarI1) a;
        return new ScalarI1(index - s.index);
        }

    public Scalar multiply (Scalar a)
        {
        ScalarI1 s = (ScalarI1) a;
        return new ScalarI1 (index * s.index);
        }

    public Scalar inverse()
        {
        return this;
        }

    public Scalar factorial()
        {
        return this;
        }

    public Scalar divide(Scalar a)
        {
        ScalarI1 s = (ScalarI1) a;
        int r = index / s.index;
        // Rejects inexact quotients: 7 / 2 gives r = 3, and 3·2 ≠ 7 throws; a zero divisor throws
        // ArithmeticException first.
        if(index != r*(s.index))throw new RuntimeException("not dividing correctly");
        return new ScalarI( r);
        }

    public String toString()
        {
        return ""+index;
        }

    }
