/*
 * Holds a finite constraint problem: variable names, domain sizes indexed like the names, and
 * weighted constraints kept sorted by owner, then index. An instance is built from a GENERIC_V1
 * file, as an empty shell copying another's variables, or empty. Custom serialization writes and
 * reads the fields in one fixed order. addConstraint inserts while keeping the sort order, and
 * addWCSP merges another problem by mapping its variable names onto this one's IDs. encrypt and
 * decrypt hand every constraint to the key in place.
 */
package mcs.csp;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.math.BigInteger;

import mcs.crypto.PKC;
import mcs.crypto.SecretI;
import mcs.utils.Utils;

/**
 * This class represents the structure of a finite constraint problem
 * formulated as a Weighted Constraint Satisfaction Problem (WCSP).<p>
 * It keeps the variables, their domain sizes and the list of weighted
 * constraints, ordered by owner and index.<p>
 * 
 * This class can also be serialised using default Java serialisation.<p>
 * 
 * @see WConstraint
 */
public class WCSP implements Serializable {
	  /**
	   * When true, readVar2 and addConstraint print tracing lines to standard output.
	   */
	  public static boolean debug = false;
	  /** the maxium number of values of any variable: max{domains} */
	  public int iMaxDomain;
	  /** a copy of the domains indexed by variable index */
	  public int[] domains;
	  /**
	   * Variable names; a variable's ID is its position here and in domains.
	   */
	  public String[] variables;
	  /** the constraints, ordered by owner and index */
	  public WConstraint[] constraints;

	  /**
	   * Encrypts every constraint in place and returns this object for chaining.
	   */
	  public WCSP encrypt(PKC pki) {
		    for (int c=0; c < constraints.length; c++)
		      constraints[c].encrypt(pki);
		    return this;
		  }

		  public WCSP decrypt(PKC pki) {
		    for (int c=0; c < constraints.length; c++)
		      constraints[c].decrypt(pki);
		    return this;
		  }

		  private void writeObject(ObjectOutputStream out) throws IOException {
		    pwriteObject(out);
		  }
		  /**
		   * Writes iMaxDomain, the variable count, name/domain pairs, the constraint count, then
		   * each constraint. The count comes from domains but the loop runs over variables, so
		   * both arrays must be the same length for preadObject to read the stream back.
		   */
		  public void pwriteObject(ObjectOutputStream out) throws IOException {
			out.writeInt(iMaxDomain);
			out.writeInt(domains.length);
			for( int i=0; i < variables.length; ++i) {
			  out.writeObject(variables[i]);
			  out.writeInt(domains[i]);
			}
			out.writeInt(constraints.length);
			for(int i=0; i < constraints.length; ++i ) {
			  out.writeObject(constraints[i]);
			}
		  }
		  private void readObject(ObjectInputStream in) throws IOException, java.lang.ClassNotFoundException {
		    preadObject(in);
		  }

		  /**
		   * Reads fields in exactly the order pwriteObject writes them, rebuilding fresh arrays of
		   * the stored lengths.
		   */
		  public void preadObject(ObjectInputStream in) throws IOException, java.lang.ClassNotFoundException {
			  int i=0,j=0,k=0;
			  iMaxDomain = in.readInt();
			  j = in.readInt();
			  domains = new int[j];
			  variables = new String[j];
			  for(k=0; k < j; ++k) {
				  variables[k] = (String) in.readObject();
				  domains[k] = in.readInt();
			  }
			  k = in.readInt();
			  constraints = new WConstraint[k];
			  for(i=0; i < k; ++i ) {
				  constraints[i] = (WConstraint) in.readObject();
			  }
		  }

		  public String toString() {
		    String s = "";
		    for (int i=0; i < constraints.length; i++) {
		      s += i+":\n"+constraints[i];
		    }
		    return s;
		  }
		  
		  /**
		   * A zero-length constraint array lets toString and addConstraint work before anything is
		   * added.
		   */
		  public WCSP() {
		    this.constraints = new WConstraint[0];
		  }

		  /** creates an empty shell for a share of this CSP */
		  public WCSP(WCSP csp) {
		    this.iMaxDomain = csp.iMaxDomain;
		    this.domains = (int[]) csp.domains.clone();
		    this.variables = (String[]) csp.variables.clone();
		    this.constraints = new WConstraint[0];
		  }

		  public WCSP(String fName, int owner) {
		    load(fName,owner);
		  }

		  /**
		   * Reads a variable count and name/domain pairs, and sets iMaxDomain to the largest
		   * domain. max is the number of tuples, the product of all domain sizes: domains 3, 4 and
		   * 5 give 60. BigInteger keeps that product from overflowing. Existing variable names are
		   * kept if already set. It prints a warning when SecretI.modulus is below that count and
		   * a note when there is no modulus.
		   */
		  void readVar2(Object in) {
		    int vNr = Utils.getInt(in);
		    BigInteger max = BigInteger.ONE;
		    if (debug) System.out.println("vNr="+vNr);
		    int _d = 0;
		    String[] _variables = new String[vNr];
		    domains = new int[vNr];
		    for (int i=0 ; i< vNr; i++) {
		      _variables[i] = Utils.getString(in);
		      domains[i] = Utils.getInt(in);
		      max = max.multiply(new BigInteger(domains[i]+""));
		      if (debug)
		        System.out.println("var:"+_variables[i]+" dom:"+domains[i]);
		      if (_d < domains[i])
		        _d = domains[i];
		    }
		    if (iMaxDomain != _d) {
		      if (debug)
		        System.out.println(iMaxDomain+"..d != _d.."+_d);
		      iMaxDomain = _d;
		    }
		    if (variables == null)
		    variables = _variables;

		    if (SecretI.modulus != null &&
		        SecretI.modulus.compareTo(max) < 0) {
		      System.err.println("Chosen modulus: "+SecretI.modulus+
		                         " <= NbTuples="+max);
		    }
		    if (SecretI.modulus == null) {
		      System.out.println("Should provide a modulus >= NbTuples="+max);
		    }
		  }

		  /**
		   * File layout: the tag GENERIC_V1, a variable count, one domain size used for every
		   * variable, the names, a constraint count, then each constraint, loaded with its
		   * position as index. Any failure, including an unreadable file, is printed and ends the
		   * process with exit status 1.
		   */
		  public void load(String fName, int owner) {
		    try {
		      File file = new File(fName);
		      if (! file.canRead()) {
		        System.err.println("\nCannot read file "+fName+" ...");
		        throw new RuntimeException("Bad problem");
		      } 
		      RandomAccessFile in = new RandomAccessFile(file,"r");
		     
		      String cstMode = Utils.getString(in);
		      if (! cstMode.equals("GENERIC_V1") )
		        throw new RuntimeException("Bad WCSP File Type: \""+cstMode+"\"");

		      // START FOR GENERIC
		      int cNr = Utils.getInt(in);
		      int d = Utils.getInt(in);
		      domains = new int[cNr];
		      variables = new String[cNr];
		      for (int i=0 ; i< cNr; i++) {
		        variables[i] = Utils.getString(in);
		        domains[i] = d;
		      }    
		      // cNr is reused here for the constraint count.
		      cNr = Utils.getInt(in);
		      constraints = new WConstraint[cNr];
		      for (int i=0 ; i< cNr; i++) {
		        constraints[i] = WConstraint.load(in,variables,domains,owner,i);
		      }      
		      in.close();
		    } catch (Exception e) {
		      System.out.println(e);
		      System.exit(1);
		    }
		  }

		  /**
		   * Linear search by name; returns -1 when the name is absent.
		   */
		  int getVarID(String var) {
		    for (int i=0; i < variables.length; i++) {
		      if (variables[i].equals(var))
		        return i;
		    }
		    return -1;
		  }
		  
		  /**
		   * Appends the name, so its ID is the old length.
		   */
		  void addVariable(String name) {
		      String[] _variables = new String[variables.length+1];
		      for(int i=0; i < variables.length; i++)
		        _variables[i] = variables[i];
		      _variables[variables.length] = name;
		      variables = _variables;		    
		  }

		  /**
		   * Single-pass sorted insert into a new array one longer. Take existing keys (0,0),
		   * (0,2), (1,0) and add (0,1). Position 0 copies (0,0). At position 1, (0,1) is not
		   * greater than (0,2), so the new constraint goes there, and the rest follow. When keys
		   * are equal, the new constraint goes before the existing one. A null array counts as
		   * empty.
		   */
		  public void addConstraint(WConstraint cst) {
		    int oldPos = 0;
		    int oLen = 0;
		    boolean added = false;

		    if (constraints != null)
		      oLen = constraints.length;

		    WConstraint[] res = new WConstraint[oLen+1];
		    for (int pos=0; pos <= oLen; pos++) {
		    	
		      if (debug) 
		    	  System.out.println(pos+" Constraint: "+
		    		  oldPos+" of "+constraints);
		      // Copy the old entry while the new one is already placed, or while the new one's
		      // owner is higher, or its owner is equal and its index higher.
		      if ( oldPos < oLen &&
		          (added  ||
		           (cst.owner > constraints[oldPos].owner) ||
		           ((cst.owner == constraints[oldPos].owner) &&
		            (cst.index > constraints[oldPos].index))) ) {
		        res[pos] = constraints[oldPos];
		        if (debug) System.out.println("Added:"+constraints[oldPos]+" at "+pos+
		                 " ow:"+constraints[oldPos].owner+
		                 " in:"+constraints[oldPos].index);
		        oldPos++;
		      } else {    
		        if (debug) System.out.println("Added w:"+cst+" at "+pos+
		                 " ow:"+cst.owner+
		                 " in:"+cst.index);
		        res[pos] = cst;
		        added = true;
		      }
		    }
		    constraints = res;
		  }

		/**
		 * Returns quietly on a null problem or null constraints. All names are checked before any
		 * constraint is added, so an unknown name leaves this problem unchanged. Each merged
		 * constraint's own variables array is rewritten to this problem's IDs, which changes
		 * aCST's constraints too. For example, if aCST lists [y, x] and this lists [x, y], ID 0
		 * becomes 1.
		 */
		public void addWCSP(WCSP aCST) {
		    if (aCST == null) return;
		    if (aCST.constraints == null) return;
		    
		    // verify variable name correctness
		    for( int i=0; i < aCST.variables.length; ++i ) {
		      if( getVarID(aCST.variables[i]) == -1)
		          throw new RuntimeException("Unknown var: "+aCST.variables[i]);
			}
		  	    
		    for (int c=0; c < aCST.constraints.length; c++) {
		      WConstraint cst = aCST.constraints[c];
		      int vars[] = cst.variables;
		      // Translate the variable names to the correct ID
		      for (int v=vars.length -1 ; v >= 0; v--)
		    	  vars[v] = getVarID(aCST.variables[vars[v]]);
		      addConstraint(cst);
		    }
		  }

}
