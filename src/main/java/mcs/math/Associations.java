/*
 * Maps names to objects through an ordered Vector of name/value pairs in which one name may occur
 * many times. First-lookups scan from the front and last-lookups from the back, so prepending a
 * name hides older entries without removing them. The static helpers treat stored values as Object
 * arrays and add grow-or-overwrite behaviour on top of that. Every insertion first passes
 * testString, which rejects names that Exp.bOP_SYSTEM flags as system symbols.
 */
package mcs.math;

import java.util.Vector;

import mcs.mpc.Exp;

public class Associations
{
    /**
     * When true, array additions and updates are traced on standard output.
     */
    public static boolean debug = false;

    class Association
    {
        Association(String nm, Object obj)
        {
            this.variableName = nm;
            this.value = obj;
        }
        String variableName;
        Object value;
    }

    /**
     * Never returns false: a rejected name throws instead.
     */
    public static boolean testString(String name)
    {
        if(Exp.bOP_SYSTEM(name) == true)
        {
            throw new RuntimeException("Trying to redefine system symbol: "+name);
        }
        return true;
    }


    public static void prependArray( String name, Object[] array, Associations arrays )
    {
        testString(name);
        if (arrays==null)
        {
            throw new RuntimeException("Empty arrays container;");
        }
        // Only the front-most entry for the name is checked. If it is absent or shorter, the given
        // array is itself prepended and the old one stays hidden behind it. Otherwise the elements
        // are copied in place; for example, an existing length of 5 and an incoming length of 3
        // overwrite indices 0 to 2 and keep 3 and 4.
        Object preExist[] = (Object[])arrays.retrieveFirstAssociation(name);
        if(preExist == null)
        {
            arrays.prependAssociation(name, array);
        }
        else
        {
            if(preExist.length < array.length)
            {
                arrays.prependAssociation(name, array);
            }
            else
            {
                for(int i=0; i < array.length; i++)
                    preExist[i] = array[i];
            }
        }

        if(debug) System.out.println("\n=\n=\n=\nADDED "+name);

    }


    public static void addStaticArrayElement(String name, int length, int pos, Object elem, Associations arrays )
    {
        testString(name);
        if(arrays==null)
        {
            throw new RuntimeException("Empty arrays container;");
        }
        // A missing or shorter array is replaced by a new array of the given length holding the
        // old elements, and that array is prepended. A longer existing array is kept as it is, so
        // pos must fit the array actually used.
        Object verify[] = (Object[])arrays.retrieveFirstAssociation(name);
        if(verify == null)
        {
            verify = new Object[length];
            arrays.prependAssociation(name, verify);
        }
        else if( verify.length < length)
        {
            Object[] narray = new Object[length];
            for(int j=0; j < verify.length; j++) narray[j] = verify[j];
            verify = narray;
            arrays.prependAssociation(name, verify);
            if(debug) System.out.println("\n=\n=\n=\nADDED "+name);
        }
        if(debug) System.out.println("\n=\n=\n=\nUpdate "+name+" pos:"+pos+" size="+length+"  elem:"+elem);

        verify[pos] = elem;
    }



    public static Object[] retrieveFirstStaticArray(String name, Associations arrays )
    {
        // Returns null for a null container, where the other helpers throw.
        if (arrays==null)
        {
            return null;
        }
        else
            return (Object[])arrays.retrieveFirstAssociation(name);
    }




    public static Object retrieveFirstStaticArrayElement( String name , int pos, Associations arrays )
    {
        // The name must already exist. On an index past the end, the whole array is dumped to
        // standard error before throwing.
        Object[] ar = (Object[]) arrays.retrieveFirstAssociation(name);
        if(pos>=ar.length)
        {
            for(int i=0;i<ar.length;i++)
            {
                System.err.println(name+" at: "+i+" "+ar[i]);
            }
            throw new RuntimeException(name+"'s array bound:"+pos+">="+ar.length);
        }
        return ar[pos];
    }




    /**
     * Holds Association elements; index 0 is the front searched by retrieveFirstAssociation.
     */
    Vector associations;


    // CONSTRUCTOR

    public Associations()
    {
        associations = new Vector();
    }

    // METHODS

    public Associations replicate()
    {
        Associations ret = new Associations();
        // Copies only the Vector, so both instances share the same Association objects and arrays.
        // Arrays changed in place are seen by both, but later additions to one are not seen by the
        // other.
        ret.associations = (Vector)associations.clone();
        return ret;
    }

    public void appendAssociation(String name, Object obj)
    {
        testString(name);
        associations.addElement(new Association(name,obj));
    }


    public void prependAssociation(String name, Object obj)
    {
        testString(name);
        associations.insertElementAt(new Association(name,obj),0);
    }

    public Object retrieveLastAssociation(String name)
    {
        Association ass;
        for (int i=associations.size()-1; i >= 0; i--)
        {
            ass = (Association)associations.elementAt(i);
            // Names must match exactly, with case.
            if (ass.variableName.compareTo(name) == 0)
                return ass.value;
        }
        return null;
    }

    public Object retrieveFirstAssociation(String name)
    {
        Association ass;
        int end = associations.size();
        for (int i=0; i < end; i++)
        {
            ass = (Association)associations.elementAt(i);
            if (ass.variableName.compareTo(name) == 0)
                return ass.value;
        }
        return null;
    }


}
