package mcs.mpc;

import java.math.BigInteger;
import java.util.Vector;

import mcs.crypto.SS;
import mcs.crypto.ScalarI;
import mcs.math.Associations;
import mcs.math.ExpNode;

/** 
  *  Implements the "sum" computation. 
  */
public class SumCN extends ComputationNode {
  // the first and the last index values.
  public ComputationResult[] actualParameters;
  Associations assoc;
  // number of parameters of this ComputationNode that have been expanded (converted to a ComputationNode)
  int expandedParameters=1;
  // number of parameters of this ComputationNode that have been evaluated (their result is known)
  int evaluatedParameters=0;
  boolean hasMore=true;

  SumCN(MPCParticipant participant,ExpNode en,Associations asoc) {
      super(en,participant);
      assoc=asoc;
      if (parameters.size()<4)
        throw new RuntimeException("Sum has less than 4 parameters");
      actualParameters=new ComputationResult[2];
  }
  // parameter 0 names the index, parameters 1 and 2 are the first and last index values,
  // parameter 3 is the summed term
  boolean hasNextChild() {
    return hasMore;
  }
  ComputationNode getNextChild() {
    if (expandedParameters<=2) {
      ExpNode en=(ExpNode)parameters.elementAt(expandedParameters++);
      return buildCN(mParticipant,en,assoc);
    } else { // unwrap the sum into an addition
      hasMore=false;
	  // Both bounds must be known scalars before the range can be split.
	  if (!(actualParameters[0].present && actualParameters[1].present))
	    throw new RuntimeException("SUM has nonscalar operations nb");
	  int index= actualParameters[0].getIntScalar();
      int length=actualParameters[1].getIntScalar();
	  // Term count reduced by the modulus: first 3, last 7 gives 5. last = first-1 gives 0, an
	  // empty sum.
	  int distance=(new BigInteger(""+(length-index+1))).mod(ScalarI.modulus).intValue();
	  switch (distance) {
	    case 0:
		  result=new ComputationResult(0);
		  return null;
	    case 1: {
		  // a single term: bind the index and evaluate the term
		  Associations assoc2=assoc.replicate();
		  // The index is bound in a copy, so the binding does not leak into the caller's
		  // associations. With one term the last bound equals the first.
		  assoc2.prependAssociation(((ExpNode)parameters.elementAt(0)).op(),actualParameters[1].result);
		  return buildCN(mParticipant,(ExpNode)parameters.elementAt(3),assoc2);
	    }
	    default: {
		  // split the range into two halves added together
          Vector subNodes=new Vector();
          // Copies of this node cover the two halves: for 3..7 (distance 5) these are 3..4 and
          // 5..7. Recursing this way builds a balanced addition tree.
          ExpNode ren=new ExpNode(this,true);
		  ren.setElementAt(new ExpNode(""+index),1);
		  ren.setElementAt(new ExpNode(""+(index+distance/2-1)),2);
          ExpNode ren2=new ExpNode(this,true);
		  ren2.setElementAt(new ExpNode(""+(index+distance/2)),1);
		  ren2.setElementAt(new ExpNode(""+length),2);
          subNodes.addElement(ren);
		  subNodes.addElement(ren2);
		  ExpNode ren3=new ExpNode("+",subNodes);
		  return buildCN(mParticipant,ren3,assoc);
	    }
	  }
    }
  }
  void setCrtParam(ComputationResult rr) {
    // load the two index values
    if (evaluatedParameters<2) {
 	  // The first two results reported are the first and last index values.
 	  actualParameters[evaluatedParameters++]=rr;
	  return;
	} else if (rr.present) { // the result of the summation has been computed
      result=rr;
      if (result.result instanceof SS) result.name=""+mParticipant.getIncOpName();
    } else { // wait for the summation to be computed
      // wait for the results to be collected, then collect
      result=new ComputationResult();
      // The unknown sum gets a fresh name, and a one-parameter waiting operation copies its value
      // into this result when it arrives.
      result.name=""+mParticipant.getIncOpName();
      // this operation has one parameter: the summation node. It waits on a SUM CN.
      // build a new waiting operation
      WaitingOperation wo2=WaitingList.getFreeWaitingOperation(mParticipant).init(mParticipant,this);        
      wo2.names[0]=rr.name;
      rr.waitingOperations.add(wo2); // add this operation to the waiting operation list on this Result
      wo2.n=1;
      wo2.cnt=knownParameters;
      wo2.result=result; // this operation will return to the result the value of the closure. If this is the case, we assume it will be a SS
    }
  }
}
