package mcs.csp;

import java.io.Serializable;

import mcs.crypto.PKC;
import mcs.utils.Utils;

/**
 * A constraint can be represented in different ways, usually as constraint predicates of tuple
 * assignments, in a matrix of values indexed by assignment indices. This abstract class
 * can be derived by all possible implementations. Each constraint also has an owner
 * which is the party who defined the predicate as an input from a party located at the
 * owner location.
 */
public abstract class WConstraint implements Serializable { 
	  public int owner;
	  public int index;  // access index in input list
	  /**
	   * IDs index into the owning WCSP's variables and domains arrays.
	   */
	  protected int[] variables; // var IDs that appear in this constraint

	  public abstract int getAtomicPredicatesNr();
	  public abstract int getDim(int d);
	  public abstract int getArity();
	  public abstract void encrypt(PKC pki);
	  public abstract void decrypt(PKC pki);

	  public  abstract void setValue(int[] assig, Object value);
	  public  abstract Object value(int[] assig);

	  /**
	   * Checks vars[begin] through vars[end], both inclusive.
	   */
	  public boolean hasVarIDs(int[] vars, int begin, int end) {
	    for (int v = begin; v <= end; v++) {
	      if (hasVarID(vars[v]))
	        return true;
	    }
	    return false;
	  }

	  public boolean hasVarID(int var) {
	    for(int v=0; v < variables.length; v++) {
	      if (variables[v] == var)
	        return true;
	    }
	    return false;
	  }
	  public int getVarID(int j) { return variables[j]; }

	  /**
	   * Unlike WCSP.getVarID, this throws on a missing name instead of returning -1.
	   */
	  static int getVarID(String var, String[] varList) {
	     for (int i=0; i < varList.length; i++) {
	    	  if (varList[i].equals(var))
	            return i;
	     }
	     throw new RuntimeException("Unknown variable: "+var);
	  }
	  
	  /**
	   * Arity 1 builds a WConstraint1; every other value, 0 or 3 included, builds a WConstraint2.
	   * Each domains row lists the values of one variable.
	   */
	  public static WConstraint make(int loopVars[], int[][] domains,
	      int owner, int index, boolean secret, int arity) {
	    WConstraint cst;
	    switch (arity) {
	    case 1: cst = new WConstraint1(loopVars,domains,owner,index,secret);
	            break;
	    default:cst = new WConstraint2(loopVars,domains,owner,index,secret);
	  }
	  return cst; 
	}
	  
	  /**
	   * The arity is read from the stream first; only 1 and 2 are accepted.
	   */
	  static WConstraint load(Object in, String[] variables, int[] domains, int owner, int index) {
	    final int arity = Utils.getInt(in);
	    WConstraint cst;
	    switch (arity) {
	    case 1: cst = new WConstraint1(in,variables,domains,owner,index);
	            break;
	    case 2: cst = new WConstraint2(in,variables,domains,owner,index);
	            break;
	    default:throw new RuntimeException("Unsupported constraint arity: "+arity); 
	  }
	  return cst; 
	}
	  
	  /**
	   * Builds an empty constraint of arity vars.length, to be filled with setValue.
	   */
	  static WConstraint load(int vars[], int[] domains,
	      int owner, int index) {
	    WConstraint cst;
	    switch (vars.length) {
	    case 1: cst = new WConstraint1(vars,domains,owner,index);
	            break;
	    case 2: cst = new WConstraint2(vars,domains,owner,index);
	            break;
	    default:throw new RuntimeException("Unsupported constraint arity: "+vars.length); 
	  }
	  return cst; 
	}

	}
