package mcs.mpc;

import java.math.BigInteger;

import mcs.crypto.SS;
import mcs.crypto.SSI;
import mcs.crypto.SSS;
import mcs.crypto.Scalar;
import mcs.crypto.ScalarI;
import mcs.crypto.ScalarS;
import mcs.crypto.SecretI;
import mcs.crypto.SecretS;
import mcs.math.Associations;
import mcs.math.ExpNode;

/* ***
   Number of child of Scalar Computation: constant or varible.
   Parameters: 2 parameters: the node itself (that the parent promissed)
                             the first child of this node
   Other context to Walk:    WaitingOperation list. 
                             Here we can have vars inside which could be:
                               - known: will build the resulting SS, be it a real SS, or a simplification (Scalar)
                               - unknown: will build an WaitingOperation with the fact it can build and result in SS
*/
public class ScCN extends ComputationNode {
  // the actual parameters these can be unknown.
  public ComputationResult[] actualParameters;
  Associations assoc;
  // number of parameters of this ComputationNode that have been expanded (converted to a ComputationNode)
  int expandedParams=0;
  // number of parameters of this ComputationNode that have been evaluated (their result is known)
  int evaluatedParameters=0;
  boolean zero=false;

  /**
   * Only the first two parameters are ever expanded; any further ones are accepted but ignored.
   */
  ScCN(MPCParticipant mPC,ExpNode en,Associations asoc) {
    super(en,mPC);
    assoc=asoc;
    if (en.params()==null || en.params().size()<2)
        throw new RuntimeException("At "+en.op()+" bad number of parameters instead of 2: "+en.params());
    actualParameters=new ComputationResult[2];
    result=new ComputationResult(); // unknown
    return;
  }
  
  // STAGE 1: expanding children

  // is there any child (to be) expanded
  boolean hasNextChild() {
    // Once a zero first operand has settled the result, the second operand is never built.
    return (expandedParams<2) && !zero;
  }

  // expand next child
  ComputationNode getNextChild() {
     return buildCN(mParticipant,(ExpNode)params().elementAt(expandedParams++),assoc);
  }
  
   // STAGE 2: waiting for known values
   /**
    * waiting for current paramaters to be resolved
    */
   boolean knownParameter(int i) {
     return actualParameters[i]!=null && actualParameters[i].present;
   }
   void setDependentWOfromChld(WaitingOperation wo,int i) {
     if (actualParameters[i]==null) throw new RuntimeException("Null CR");
     actualParameters[i].waitingOperations.add(wo);
   }
   String getChldName(int i) {
     if (actualParameters[i]!=null)
        return actualParameters[i].name;
     else return null;
   }
   
  // STAGE3: getting and process the results (both on creation and on notification)
  
  // evaluation of the current sub-computation
  void setCrtParam(ComputationResult th) {
    // parameter is evaluated
    actualParameters[evaluatedParameters++]=th;
    
    // expandedParams==1 means this is the first operand; zero times or divided by anything is
    // zero, so the result is final without the second operand.
    if (th.present) {
      knownParameters++;
      // a zero first operand of a multiplication or division makes the result zero
      if ((op().equals("X") || op().equals("/"))
           && expandedParams==1
           && (th.result instanceof Scalar) && ((ScalarI)th.result).getBigInt().compareTo(BigInteger.ZERO)==0) {
        zero=true;
        this.result.present=true;
        this.result.result=th.cloneResult();
        return;
      }
    } else th.waitingCN=this;
    // else prepare for waiting the computation
    if (knownParameters>=2)
      buildResult();
    else {    if (expandedParams>2) throw new RuntimeException("MUL: expandedParams="+expandedParams);
	    if (expandedParams==2) {
	      // The waiting operation holds only shares, so known scalar operands are wrapped as SSI
	      // below. It gets a fresh operation name.
	      WaitingOperation wo2=WaitingList.getFreeWaitingOperation(mParticipant).init(mParticipant,this);
	      result.name=""+mParticipant.getIncOpName();
	      // set the parameters, by taking the values that are known already
	      if (!knownParameter(0)) {
	        String cnn=getChldName(0);
	        if (cnn==null) throw new RuntimeException("Null cn1:"+this+" ie:"+actualParameters[0]);
	        wo2.setParName(cnn,0);
	        // The child's result notifies this waiting operation once it becomes known.
	        setDependentWOfromChld(wo2,0); // add this operation to the waiting operation list on this Result
	      } else {
            if (actualParameters[0].result instanceof SS) wo2.parameter[0]=(SS)actualParameters[0].result;
            else wo2.parameter[0]=new SSI((ScalarI)actualParameters[0].result);
          }
	      if (!knownParameter(1)) {
	        if (getChldName(1)==null) throw new RuntimeException("Null cn2:"+this);
	        wo2.setParName(getChldName(1),1);
	        setDependentWOfromChld(wo2,1); // add this operation to the waiting operation list on this Result
	      } else {
            if (actualParameters[1].result instanceof SS) wo2.parameter[1]=(SS)actualParameters[1].result;
            else wo2.parameter[1]=new SSI((ScalarI)actualParameters[1].result);
          }
	      wo2.n=2;
	      // n is the operand count and cnt how many are already in hand; the operation fires when
	      // cnt reaches n.
	      wo2.cnt=knownParameters;
	      // Shares this node's result object, so completion fills it in place.
	      wo2.result=this.result;  
        }
    }
  }
  
  /// BUILDING THE RESULT
  void buildResult() {
    // put the SS at position 0    
    boolean swapped=false;
    // Puts the share first so mixed cases only handle share-op-scalar; swapped records the change
    // for the non-commutative - and /.
    if ((actualParameters[1].result instanceof SS) && actualParameters[0].result instanceof Scalar) {
      ComputationResult crr=actualParameters[1];
      actualParameters[1]=actualParameters[0];
      actualParameters[0]=crr;
      swapped=true;
    }
    this.result.present=true;
    if (actualParameters[0].result instanceof Scalar) {
      if (op().equals("+")) 
        this.result.result=ScalarS.add(  (Scalar)(actualParameters[0].result), (Scalar)(actualParameters[1].result));
      else if (op().equals("-"))
        this.result.result=ScalarS.subtract(  (Scalar)(actualParameters[0].result), (Scalar)(actualParameters[1].result));
      else if (op().equals("X") )
        this.result.result=ScalarS.multiply(  (Scalar)(actualParameters[0].result), (Scalar)(actualParameters[1].result));
      else if (op().equals("/") )
        this.result.result=ScalarS.divide(  (Scalar)(actualParameters[0].result), (Scalar)(actualParameters[1].result));
      else if (op().equals("PROJ") )
        this.result.result=mParticipant.getMPCCSP().PROJ(  (Scalar)(actualParameters[0].result), (Scalar)(actualParameters[1].result));
      else if (Exp.bOP_COMB(op())) {
        // Inverse of a!·b!; for a=2 and b=3 this is the inverse of 12.
        this.result.result=new ScalarI((ScalarI)((Scalar)actualParameters[0].result).factorial().multiply(((Scalar)actualParameters[1].result).factorial()).inverse());
      } else if (Exp.bOP_CONS(op())) {
		  // delegate this operation to the CSP
		  MPCCSP sp=mParticipant.getMPCCSP();
		  if (sp==null) throw new RuntimeException("Null MPCCSP");
		  // The CSP returns either a share or a public value, stored as the value, or a whole
		  // ComputationResult that replaces this node's result. The early return leaves that
		  // result's name as the CSP set it.
		  Object rr= sp.c( (Scalar)actualParameters[0].result , (Scalar)actualParameters[1].result);
		  if (rr instanceof SS || rr instanceof Scalar)
			this.result.result=rr;
		  else if (rr instanceof ComputationResult) {
			if (MPC.debug) System.out.println("Replacing "+result+" with "+rr);
		    result=(ComputationResult)rr;
      	 	return;
		  }
      }
    } else if (actualParameters[1].result instanceof SS) {
       // Two shares are combined only by + and -.
       if (op().equals("+")) this.result.result=SSS.add((SS)actualParameters[0].result,(SS)actualParameters[1].result);
	   else if (op().equals("-")) this.result.result=SSS.subtract((SS)actualParameters[0].result,(SS)actualParameters[1].result);
    } else if (op().equals("+")) { // SS at position 0, scalar at position 1
       // Works on a clone so the operand's own share is not altered.
       this.result.result=actualParameters[0].cloneResult();
       ((SS)this.result.result).setSecret(SecretS.sum(((SS)this.result.result).toSecret(),new SecretI((ScalarI)actualParameters[1].result)));
    } else if (op().equals("-")) {
       this.result.result=actualParameters[0].cloneResult();
       // Swapped means the expression was scalar - share, so the share is subtracted from the
       // scalar.
       if (swapped)
         ((SS)this.result.result).setSecret(SecretS.subtract(new SecretI((ScalarI)actualParameters[1].result),((SS)actualParameters[0].result).toSecret()));
       else
         ((SS)this.result.result).setSecret(SecretS.subtract(((SS)actualParameters[0].result).toSecret(),new SecretI((ScalarI)actualParameters[1].result)));
    } else if (op().equals("X")) {
       this.result.result=SSS.multiply((SS)actualParameters[0].result,(Scalar)actualParameters[1].result);
    } else if (op().equals("/")) {
       // A scalar divided by a share is rejected.
       if (swapped) throw new RuntimeException("Division with secret share");
       this.result.result=SSS.divide((SS)actualParameters[0].result,(Scalar)actualParameters[1].result);
    }
    // Only share results get an operation name; scalar results stay unnamed.
    if ((!this.result.present || this.result.result instanceof SS))
      this.result.name=""+mParticipant.getIncOpName();
  }
}
