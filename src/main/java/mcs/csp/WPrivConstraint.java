package mcs.csp;

/**
 * This structure contains:
 *           -> the variables ID which occur in the Constraint
 *           -> the definition of the weights
 *           -> the name of the constraint
 *
 * Actually, two versions of creating the constraint are allowed:
 * - with a single formula applied to all of the elements. Ex: X1+X2
 *   this is indicated with the definition attribute of the class.
 * - with an array of defs where: definitions[0] is applied to x1x2x3...xN (in this order),
 *    definitions[1] to x1x2x3...x(n+1) and so on.
 *
 *
 * The method getConstraint(domains, index) returns an empty constraint
 * over the same variables.
 *
 * CHECK: tuples and getTuplePc input might be int instead of long
 */
public class WPrivConstraint
{
    public String name;  // just for debugging purposes.
    public int varIDs[];
    public String definition;   // this is a single expression (N-Ops)
    public String definitions[];  // this is an array (1-Ops).

    public String toString() { return name; }

    //Possible Tuples x1..xN
    long tuples(int domains[])
    {
        // Number of value combinations, as the product of domain sizes: domains 3 and 4 give 12.
        // No variables gives 1.
        long d=1;
        for (int i=0; i < this.varIDs.length; i++)
            d = d*domains[this.varIDs[i]];
        return d;
    }

    /**
     * Mixed-radix decode with the last variable least significant. With domains 3 and 4, tupleNr 7
     * gives {1,3}, since 7%4=3, (7-3)/4=1, and 1%3=1.
     */
    int[] getTuplepc(long tupleNr, int domains[])
    {
        long ret = tupleNr;
        int tFormat[] = new int[this.varIDs.length];
        for (int i=tFormat.length-1; i >= 0; i--) {
            tFormat[i] = (int)ret % domains[this.varIDs[i]];
            ret = (ret - tFormat[i]) / domains[this.varIDs[i]];
        }
        return tFormat;
    }

    String getWeightOfTuple(long tuple)
    {
        // A single definition takes precedence over the per-tuple array.
        if (definition!=null) return definition;
        return definitions[(int)tuple];
    }

   WConstraint getConstraint(int domains[], int index)
   {
       WConstraint wc = null;
       // Only arity 1 and 2 are supported. The owner is always set to 0.
       switch (this.varIDs.length)
       {
           case 1: wc = new WConstraint1(this.varIDs, domains, 0 /*ow*/, index);
                   break;
           case 2: wc = new WConstraint2(varIDs, domains, 0 /*ow*/, index);
                   break;
           default:
               throw new RuntimeException("Arity not supported: " + varIDs.length);
       }
       return wc;
   }



}
