package mcs.mpc;

import java.math.BigInteger;
import java.util.ArrayList;

import mcs.crypto.SS;
import mcs.crypto.SSI;
import mcs.crypto.Scalar;
import mcs.crypto.ScalarI;

/**
 * The result of a computation node. If the results are not available, 
 * the field <b>waitingOperations</b> is a list at which the dependent
 * (i.e. parent) operations can be registered, and <b>waitingCN</b> has
 * the reference at the CN that should handle the response.
 * <p><b>waitingOperations</b> and <b>waitingCN</b> are two mutually exclusive
 * fields. If the parent CN has all its parameters, the child CN dispatches its 
 * actual values through <b>result</b> directly, otherwise it puts a waitingOperation
 * object in the waiting list. When the CN calculates all its values, then it will 
 * serve first <b>waitingCN</b> (if any) and then uses the <b>waitingOperations</b>
 * to advertise its results.  
 */
public class ComputationResult {
    public String name;
    
    public boolean present;
    public Object result;
    
    public ArrayList waitingOperations;
    public ComputationNode waitingCN;
    
    /**
     * A new result starts absent, with an empty list where dependent operations can register.
     */
    public ComputationResult() {
        waitingOperations=new ArrayList();
        present=false;
    }
    
    /**
     * Makes a result out of a integer scalar
     */
    public ComputationResult (int value) {
        waitingOperations=new ArrayList();
        present=true;
        result=new ScalarI(value);
    }
    
    /**
     * Clones a computation result if not dealing with a WO object
     */
    public Object cloneResult() {
        // A null result clones to null. An SS must be an SSI and a Scalar must be a ScalarI, or
        // the cast fails.
        if (result==null) return null;
        if (result instanceof SS) 
            return new SSI((SSI)result);
        else
            if (result instanceof Scalar) 
                return new ScalarI((ScalarI)result);
            else throw new RuntimeException("Unknown type for result: "+result);
    }
    
    /**
     * Copy the essentials elements of the given <B>result</B> into this object
     */
    public void set(ComputationResult result) {
        // This is a shallow copy: the waiting list is shared, so operations registered through
        // either object are seen by both.
        this.name=result.name;
        this.present=result.present;
        this.result = result.result;
        this.waitingOperations=result.waitingOperations;
        this.waitingCN=result.waitingCN;
    }
    
    /**
     * If present and a scalar, get scalar value
     */
    public int getIntScalar() {
        // Requires a ScalarI result; an absent or shared value throws.
        return ((ScalarI)result).getInt();
    }
    
    public BigInteger getBigIntScalar() {
        return ((ScalarI)result).getBigInt();
    }
        
    public String toString() {
        return "{CR "+result+" \""+name+"\" present="+present+" woSize:"+
            ((waitingOperations!=null)?waitingOperations.size():0)+" wCN="+waitingCN+"}";
    }
}
