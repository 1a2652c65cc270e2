/*
 * Splits a weighted CSP into nbShares WCSPs that keep its variables and domains but hold Shamir
 * shares in place of constraint values. For each constraint it builds one empty copy per share,
 * with the same variables, owner and index. It then visits every tuple of that constraint and
 * shares the tuple's Secret value, placing share k in the copy for share k-1 at that tuple. The
 * copies are then added to their shares in owner/index order. Only unary and binary constraints
 * are handled.
 */
package mcs.csp;

import java.util.Random;

import mcs.crypto.Secret;
import mcs.crypto.Shamir;

/**
 * Implements Shamir's Secret Sharing Scheme applied to
 * a weighted CSP.
 */
public class ShamirWCSP {
	  /**
	   * The WCSP being shared; its constraint values must be Secrets.
	   */
	  WCSP secret;
	  /**
	   * Filled completely by the constructor: slot k holds the WCSP for Shamir share k+1.
	   */
	  WCSP[]  shares;
	  Random  rnd;
	  
	public ShamirWCSP(WCSP secret, int nbShares, int threshold, Random rnd) {
		this.rnd = rnd;
		this.secret = secret;
		// Each slot starts as a shell copy with no constraints.
		this.shares = new WCSP[nbShares];		
		
		// create all shares
		for (int i=0; i < nbShares; i++)
			this.shares[i] = new WCSP(this.secret);
		 
		// create all constraint shares
		for (int c=0; c < this.secret.constraints.length; c++) {
          WConstraint cst = this.secret.constraints[c];
		  WConstraint[] cstShares = new WConstraint[nbShares];
		  int [] domains = this.secret.domains;

		  // 1. create all constraint shares
          for (int s=0; s < nbShares; s++) {
            // Allocates an empty value table sized from the domains of the constraint's variables.
            cstShares[s] = WConstraint.load(cst.variables,domains,cst.owner,cst.index);
          }
          
          // 2. enumerate all tuples and create+allocate Shamir shares
          int[] vars = cst.variables;
          // Cloned so that writing tuple values never alters cst.variables; the contents are
          // overwritten before each use.
          int[] assig = (int[]) vars.clone();
          switch( assig.length ) {
          case 1: for (int v=0; v < domains[vars[0]]; v++) {
          			assig[0] = v;
                    Secret cleartext = (Secret) cst.value(assig);
                    Shamir sss = new Shamir(cleartext,nbShares,threshold,this.rnd);
                    for (int share=1; share <= nbShares; share++)
                      cstShares[share-1].setValue(assig,sss.getShare(share));
                  }
                  break;
          // Tuples are visited in row-major order. For domains of 2 and 3 that gives (0,0), (0,1),
          // (0,2), (1,0), (1,1), (1,2): six values, each shared on its own.
          case 2: for (int v=0; v < domains[vars[0]]; v++) {
                    assig[0] = v;
                    for (int w=0; w < domains[vars[1]]; w++) {
                      assig[1] = w;
                    
                      Secret cleartext = (Secret) cst.value(assig);
                      Shamir sss = new Shamir(cleartext,nbShares,threshold,this.rnd);
                      for (int share=1; share <= nbShares; share++)
                          cstShares[share-1].setValue(assig,sss.getShare(share));
                     }
                  }
                  break;
          // Any arity other than 1 or 2 stops the whole split with a RuntimeException.
          default: throw new RuntimeException("Unsupported arity: "+assig.length);
          }
          
          // 3. add computed constraint shares to all shared WCSPs
          for (int a=0; a < nbShares; a++) {
        	// addConstraint keeps each share's list sorted by owner, then index.
        	this.shares[a].addConstraint(cstShares[a]);
          }
		}
    }

	public WCSP[] getShares() { return shares; }
}
