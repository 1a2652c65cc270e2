/*
 * Scatters a short array of values into a longer target array through a permutation, all held as
 * static arrays of the participant. The parameters are the values array name, the short length,
 * the permutation array name, the target array name and the long length. Only the two lengths are
 * evaluated as children, and both must be public. The result is the public value 0.
 */
package mcs.mpc;

import mcs.math.Associations;
import mcs.math.ExpNode;

/* ***
   UNCONDENSE
 */
public class UnCondenseCN extends ComputationNode {
  Associations assoc;
  final int ALENGTH=1;
  int shortSize=0;
  int largeSize=0;
  int crtParam=1;

  UnCondenseCN(MPCParticipant m,ExpNode en,Associations asc) {
    super(en,m);
    assoc=asc;
	if (parameters.size()!=5) throw new RuntimeException("UNCONDENSE takes 5 parameters");
  }

  boolean hasNextChild() {
    return crtParam<parameters.size();
  }

  ComputationNode getNextChild() {
    return buildCN(mParticipant,(ExpNode)parameters.elementAt(crtParam),assoc);
  }
 
  void setCrtParam(ComputationResult rr) {
        if (rr.present) knownParameters++;
		else throw new RuntimeException("Length not present in "+((ExpNode)parameters.elementAt(ALENGTH)).op());
        if (crtParam==ALENGTH) {
		  shortSize=rr.getIntScalar();
          // Skips the two name parameters at positions 2 and 3, so the next child is the long
          // length at position 4; after it, crtParam reaches 5 and hasNextChild stops.
          crtParam+=3;
          return;
        }
		crtParam++;
		String valuesString=((ExpNode)parameters.elementAt(0)).op();
		String targetString=((ExpNode)parameters.elementAt(3)).op();
		String permutationString=((ExpNode)parameters.elementAt(2)).op();
		int keySize=shortSize;
		largeSize=rr.getIntScalar();
		Object[] p=Associations.retrieveFirstStaticArray(permutationString,mParticipant.arrays);
		if (p==null) throw new RuntimeException("No permutation "+permutationString);
		if (p.length<largeSize) throw new RuntimeException("Size "+permutationString+" < "+largeSize);
		Object[] v=Associations.retrieveFirstStaticArray(valuesString,mParticipant.arrays);
		if (v==null) throw new RuntimeException("No array "+valuesString);
		if (v.length<shortSize) throw new RuntimeException("Size "+valuesString+" < "+shortSize);
		Object[] r=Associations.retrieveFirstStaticArray(targetString,mParticipant.arrays);
		// A missing or too short target is replaced by a fresh array of largeSize, prepended under
		// the target name.
		if (r==null || r.length<largeSize) {
		  r=new Object[largeSize]; 
		  assoc.prependArray(targetString,r,mParticipant.arrays);
		}
		for(int fk=0;fk<keySize;fk++) {
		  int pos=(Integer)p[fk];
	          if (pos>largeSize) throw new RuntimeException("Pos "+((Object)(fk))+"="+pos+" < "+largeSize);
		  // With shortSize 3 and p = [0,4,2]: r[0]=v[0], then r[4]=v[1] with r[1] cleared, then
		  // r[2]=v[2]; any position below shortSize must map to itself.
		  if (pos>=keySize) {
		    r[pos]=v[fk];
		    r[fk]=null;
		  } else {
		    if (pos!=fk) throw new RuntimeException("UNCONDENSE error: "+pos+" != "+fk);
		    r[fk]=v[fk];
		  } 
		}
		this.result=new ComputationResult(0);
        if (MPComputation.debug) System.out.println("returning "+this.result);
        return;
  }
}
