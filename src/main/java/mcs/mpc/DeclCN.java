/*
 * Evaluates a call of a declared function. Each actual argument expression is evaluated in turn,
 * the results are bound to the formal parameter names in a private copy of the scope, and the
 * function body is then evaluated in that copy. The constructor receives the declaration, whose
 * parameters are the formal names, the argument expressions and the body. setCrtParam first fills
 * actualParameters in order and then treats the next incoming result as the body's value; a
 * pending argument or body is linked to waiting operations instead of values.
 */
package mcs.mpc;

import java.util.Vector;

import mcs.crypto.SS;
import mcs.math.Associations;
import mcs.math.ExpNode;

/**
 * Evaluates a call of a declared function.
 */

public class DeclCN extends ComputationNode {
    /**
     * Number of received parameters whose values are present.
     */
    int knownParameters=0;
    public ComputationResult[] actualParameters;
    boolean hasNextChildS=true;
    int expandedParameters=0;
    int evaluatedParameters=0;
    
    public Associations assoc;
    
    ExpNode body;
    Vector receivedParameters;
    
    DeclCN(MPCParticipant crtParticipant, ExpNode expTree, Associations a, Vector receivedParameters, ExpNode body) {
        super(expTree,crtParticipant);
        
        int formalParams = (this.parameters==null)?0:this.parameters.size();
        actualParameters = new ComputationResult[formalParams];
        
        int givenParams= receivedParameters.size();
        // Arity is checked up front; a call whose argument count differs from the number of formal
        // names raises.
        if (formalParams!=givenParams)
            throw new RuntimeException("more or less actual parameters than expected: "+op());
        
        this.receivedParameters=receivedParameters;
        
        // the parameters are added later to a copy of the associations
        assoc=a.replicate();
        
        // body is executed as it is!
        this.body=body;
    }
    
    /*
     * (non-Javadoc)
     * @see mcs.mpc.ComputationNode#hasNextChild()
     */
    boolean hasNextChild() {
        return hasNextChildS;
    }
    
    /*
     * (non-Javadoc)
     * @see mcs.mpc.ComputationNode#getNextChild()
     */
    ComputationNode getNextChild() {
        // Arguments are built against the copied scope before any formal name is bound in it, so
        // they see only the caller's bindings.
        if ((parameters!=null)&&(expandedParameters<parameters.size())) {
            
            return buildCN(mParticipant,(ExpNode)receivedParameters.elementAt(expandedParameters++),assoc);
        } else {
            hasNextChildS=false;
            
            // store corresp. params to assoc
            for (int i=0;i<actualParameters.length;i++) {
                // A present argument is bound to its raw value; a pending one is bound to its
                // ComputationResult, which buildCN turns into a node that waits on it.
                if (actualParameters[i].present)
                    assoc.prependAssociation(
                            ((ExpNode)parameters.elementAt(i)).op(),
                            actualParameters[i].result);
                else
                    assoc.prependAssociation(
                            ((ExpNode)parameters.elementAt(i)).op(),
                            actualParameters[i]);
            }
            return buildCN(mParticipant,body,assoc);
        }
    }
    
    /*
     * (non-Javadoc)
     * @see mcs.mpc.ComputationNode#setCrtParam(mcs.mpc.ComputationResult)
     */
    void setCrtParam(ComputationResult newParam) {
        if (newParam.present) {
            // Counts present values, so when a pending body result arrives this equals the number
            // of present arguments.
            knownParameters++;
        } else {
            // the parameter is a ComputationResult object!
            newParam.waitingCN=this;
        }
        
        // While arguments are still being collected, each result goes into the next slot.
        // hasNextChildS turns false once getNextChild has handed out the body, so the result after
        // that is the body's.
        if ((hasNextChildS) && (evaluatedParameters<parameters.size())) {
            actualParameters[evaluatedParameters++]=newParam;
        } else {
            if (newParam.present) {
                result=newParam;
                // A present shared value is given a fresh operation name from the participant.
                if (result.result instanceof SS)
                    result.name=""+mParticipant.getIncOpName();
            } else {
                // the results are virtual -> build one!
                result=new ComputationResult();
                // create waiting operation in queue
                result.name=""+mParticipant.getIncOpName();
                // A pending body result gets a new placeholder result under a fresh name. It also
                // gets a one-input waiting operation that is registered on the body's result and
                // holds the placeholder as its result.
                Vector newParams=new Vector(1);
                newParams.insertElementAt(this,0);
                WaitingOperation crtWO=WaitingList.getFreeWaitingOperation(mParticipant).init(
                        this.mParticipant , 
                        new ExpNode(op(),newParams));
                                
                crtWO.names[0]=newParam.name;
                newParam.waitingOperations.add(crtWO);
                crtWO.n=1;
                crtWO.cnt=knownParameters;
                crtWO.result=result;                
            }
        }
    }
}
