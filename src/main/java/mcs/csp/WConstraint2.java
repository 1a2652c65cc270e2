/*
 * A binary weighted constraint that stores one cell for every pair of values of its two variables
 * in a 2-D matrix. The matrix is indexed as [value of variables[0]][value of variables[1]]. The
 * constructors fill cells with SecretI or ScalarI objects or leave them null; setValue and
 * setMatrix can store any object. encrypt and decrypt walk the cells and transform each in place
 * with the given PKC. writeObject and readObject use one fixed field order, so both must change
 * together. owner, index and variables come from WConstraint.
 */
package mcs.csp;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;

import mcs.crypto.PKC;
import mcs.crypto.SS;
import mcs.crypto.ScalarI;
import mcs.crypto.SecretI;
import mcs.utils.Utils;

public class WConstraint2 extends WConstraint
{
    /**
     * Rows match the domain of the first variable and columns the domain of the second; cells may
     * be null.
     */
    Object matrix[][];

    @Override
    public int getArity()
    {
        return 2;
    }

    @Override
    public void encrypt(PKC pkc){
        // Null cells are skipped; every non-null cell must be an SS, or the cast throws
        // ClassCastException.
        for (int i=0;i<matrix.length;i++)
            for (int j=0;j<matrix[i].length;j++)
                if (matrix[i][j] != null)
                    ((SS)matrix[i][j]).encrypt(pkc);
    }

    @Override
    public void decrypt(PKC pkc){
        for (int i=0;i<matrix.length;i++)
            for (int j=0;j<matrix[i].length;j++)
                if (matrix[i][j] != null)
                    ((SS)matrix[i][j]).decrypt(pkc);
    }


    
    
    
     ////////////////////////////////////////////////
    //
    // serialization and deserialization.
    //
    ////////////////////////////////////////////////

    
    private void writeObject(ObjectOutputStream out) throws IOException {
        // Write order is owner, index, variable count, variable ids, row count, column count, then
        // the cells row by row. readObject expects exactly this order.
        out.writeInt(owner);
        out.writeInt(index);
        out.writeInt(variables.length);
        for(int i=0;i< variables.length;i++) out.writeInt(variables[i]);
        out.writeInt(matrix.length);
        // Only the first row's length is written as the column count, so all rows must share that
        // length and the matrix must have at least one row.
        out.writeInt(matrix[0].length);
        for(int i=0;i< matrix.length;i++)
           for(int j=0;j< matrix[i].length;j++)
               out.writeObject(matrix[i][j]);
    }

    private void readObject(ObjectInputStream in) throws IOException,  ClassNotFoundException {
        int i,j;
        owner = in.readInt();
        index = in.readInt();
        variables = new int[in.readInt()];
        for(i=0;i< variables.length;i++) variables[i]= in.readInt();
        int aa = in.readInt();
        int bb = in.readInt();
        // The matrix is rebuilt as an aa by bb rectangle and filled in the row-major order it was
        // written in.
        matrix = new Object[aa][bb];
        for(i=0;i<aa;i++)
            for(j=0;j<bb;j++)
                matrix[i][j] = in.readObject();
    }

    public int getAtomicPredicatesNr()
    {
        // Counts every cell, null or not; for example, domains of 3 and 4 give 12.
        return matrix.length * matrix[0].length;
    }

    public int getDim(int d)
    {
        // 0 selects the row count; any other value selects the column count.
        if (d==0) return matrix.length;
        return matrix[0].length;
    }

    public Object value(int tupleF[])
    {
        // tupleF[0] picks the row and tupleF[1] picks the column; any further entries are ignored.
        return matrix[tupleF[0]][tupleF[1]];
    }


    //////////////////////////////////
    //
    // constructors and overrides
    //
    //////////////////////////////////

    @Override
    public String toString() {
        String r="";
        for (int i=0;i<matrix.length;i++)
            {
                for (int j=0;j<matrix[i].length;j++)
                    r+= " " + matrix[i][j];
                r+="\n";
            }

        return r + " ow " + owner + " in " + index + "\n";
    }

    public void setValue(int tupleF[], Object value)
    {
        matrix[tupleF[0]][tupleF[1]] = value;
    }

    public void setMatrix(Object m[][])
    {
        matrix = m;
    }

    public WConstraint2(int var[], int dim[], int ow, int idx)
    {
        variables = (int[]) var.clone();
        // dim is indexed by variable id. For example, var={2,5} with dim[2]=3 and dim[5]=4 gives a
        // 3x4 matrix of nulls.
        matrix = new Object[dim[var[0]]][dim[var[1]]];
        this.owner = ow;
        this.index = idx;
    }

    public WConstraint2(int var[], int dim, int ow, int idx)
    {
        variables = (int[]) var.clone();
        // Builds a square dim by dim matrix, whatever the variable ids are.
        matrix = new Object[dim][dim];
        this.owner = ow;
        this.index = idx;
    }

    public WConstraint2(int var[], int values[][], int ow, int idx, boolean impl)
    {
        variables = (int[]) var.clone();
        // The shape comes from values; impl chooses whether each entry is wrapped as SecretI or
        // ScalarI.
        matrix = new Object[values.length][values[0].length];
        for (int i=0;i<values.length;i++)
                        for (int j=0;j<values[0].length;j++)
                         {
                            if (impl)
                                matrix[i][j] = new SecretI(values[i][j]);
                            else
                                matrix[i][j] = new ScalarI(values[i][j]);

                         }
        this.owner = ow;
        this.index = idx;
    }

    WConstraint2(Object in, String vars[], int dim[], int ow, int index)
    {
        // Reads two variable names from in, maps them to ids through getVarID against vars, then
        // reads rows*cols integers in row-major order.
        variables = new int[2]; // arity = 2
        for (int i=0; i < variables.length; i++)
        {
            String vname = Utils.getString(in);
            variables[i] = getVarID(vname, vars);
        }
        matrix = new Object[dim[variables[0]]][dim[variables[1]]];
        for (int i = 0; i < dim[variables[0]]; i++)
            for (int j = 0; j < dim[variables[1]]; j++)
                matrix[i][j] = new SecretI(new BigInteger(Utils.getInt(in)+""), null);

        this.owner = ow;
        this.index = index;
    }


}
