/*
 * Static helpers that forward each operation to the first argument's own method, so the operands'
 * concrete types decide the arithmetic; getScalar always builds a modular ScalarI.
 */
package mcs.crypto;

public class ScalarS
    {
    public static Scalar getScalar(int index)
        {
        return new ScalarI(index);
        }

    public static Scalar inverse(Scalar a)
        {
        return a.inverse();
        }

    public static Scalar factorial(Scalar a)
        {
        return a.factorial();
        }

    public static Scalar add(Scalar a,Scalar b)
        {
        return a.add(b);
        }

    public static Scalar subtract(Scalar a,Scalar b)
        {
        return a.subtract(b);
        }

    public static Scalar multiply(Scalar a,Scalar b)
        {
        return a.multiply(b);
        }

    public static Scalar divide(Scalar a,Scalar b)
        {
        return a.divide(b);
        }

    }
