/*
 * Unary constraint storing one value per value of its single variable, in matrix indexed by that
 * value. setValue and value read only the first entry of the assignment. The constructors build an
 * empty table sized from the domain, a table of SecretI or ScalarI built from a row of integers,
 * or a table read from a stream. encrypt and decrypt cast every entry to SS.
 */
package mcs.csp;

import java.math.BigInteger;

import mcs.crypto.PKC;
import mcs.crypto.SS;
import mcs.crypto.ScalarI;
import mcs.crypto.SecretI;
import mcs.utils.Utils;

/**
 * Describes a unary constraint as a vector of SS objects
 */
public class WConstraint1 extends WConstraint {
	  Object[]  matrix;

	  public int getArity() { return 1; }
	  /**
	   * Replaces the table as given, without checking its length against the domain.
	   */
	  public void setMatrix(Object[] mat){ this.matrix = mat; }

	  public int getAtomicPredicatesNr() {
	    return matrix.length;
	  }
	  /**
	   * The argument is ignored: a unary table has only one dimension.
	   */
	  public int getDim(int d) {
	    return matrix.length;
	  }
	 
	  public void encrypt(PKC pki) {
		  for(int i=0; i < matrix.length; ++i ) {
			  ((SS)(matrix[i])).encrypt(pki);
		  }
	  }

	  public void decrypt(PKC pki) {
		  for(int i=0; i < matrix.length; ++i ) {
			  ((SS)(matrix[i])).decrypt(pki);
		  }		 
	  }

	  /**
	   * Only assig[0] is used; the other entries are ignored.
	   */
	  public  void setValue(int[] assig, Object value){
	     matrix[assig[0]] = value;
	  }
	  public  Object value(int[] assig){
		return matrix[assig[0]];
	  }

	  /**
	   * Entries stay null until setValue fills them, as ShamirWCSP does for each share.
	   */
	  public WConstraint1(int[] loopVars, int[] domains, int owner, int index) {
	    variables = (int[]) loopVars.clone();
	    matrix = new Object[domains[loopVars[0]]];
	    this.owner = owner;
	    this.index = index;
	  }

	  
	  /**
	   * Size and values come from domains[0], not from the variable's ID. secretShare picks
	   * SecretI over ScalarI for each entry.
	   */
	  public WConstraint1(int[] loopVars, int[][] domains, int owner, int index, boolean secretShare) {
	    variables = (int[]) loopVars.clone();
	    matrix = new Object[domains[0].length];
	    for(int i=0; i < domains[0].length; i++) {
	    if (secretShare) {
	      matrix[i] = new SecretI(domains[0][i]);
	    } else {
	      matrix[i] = new ScalarI(domains[0][i]);
	  }}
	    this.owner = owner;
	    this.index = index;
	  }


	  /**
	   * Reads the variable name, then one integer per domain value as SecretI entries. An unknown
	   * name throws RuntimeException from getVarID.
	   */
	  WConstraint1(Object in, String[] variables, int[] domains, int owner, int index) {
	    final int arity = 1;
	    this.variables = new int[arity];
	    for(int i = 0; i < arity; i++) {
	      String var = Utils.getString(in);
	      this.variables[i] = getVarID(var,variables);
	    }

	    matrix = new Object[domains[this.variables[0]]];
	    for(int i = 0; i < domains[this.variables[0]] ; i++){
	      matrix[i] = new SecretI(new BigInteger(""+Utils.getInt(in)),null);
	    }
	    this.owner = owner;
	    this.index = index;
	  }
}
