/*
 * Declares arithmetic on plain numbers: add, subtract, multiply, divide, factorial, inverse and
 * conversion to int.
 */
package mcs.crypto;

public interface Scalar {
    public Scalar add(Scalar a);
    public Scalar subtract(Scalar a);
    public Scalar multiply(Scalar a);
    public Scalar divide(Scalar a);
    public Scalar factorial();
    public Scalar inverse();
    public int intVal();

}
