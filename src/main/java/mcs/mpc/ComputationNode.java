package mcs.mpc;

import java.util.Vector;

import mcs.crypto.SS;
import mcs.crypto.ScalarI;
import mcs.math.Associations;
import mcs.math.ExpNode;

/**
 * Class definition for a Computation Node.
 * <p>Every computation node can determine a sub-expression towards which to head
 * to in order to evaluate its result. 
 */
public abstract class ComputationNode extends mcs.math.ExpNode {
    public ComputationResult result;
    public MPCParticipant mParticipant;
    
    /**
     * Number of parameters known by this computation node.
     */
    int knownParameters=0;
    
    /**
     * Increments the number of known parameters.
     */
    public void incKnownParameters() {
        knownParameters++;
        if (knownParameters==2) {
        }
    }
    /**
     * The reference for the complete MPC computation
     */
    public MPComputation MPC;
    
    /**
     * Specific for each operation, another operation should be carried out. 
     * @return true if there are children to be visited, false otherwise
     */
    abstract boolean hasNextChild();
    
    /**
     * If @hasNextChild() returned true and the node contains the next child
     * this node should be visited 
     */
    abstract ComputationNode getNextChild();
    
    /**
     * When a child returns its results this should be saved through this method.
     * <p>If the node has all its required parameters then the result of the operation
     * is built here.
     */
    abstract void setCrtParam(ComputationResult newParam);
    
    /**
     * The participant must be non-null, because the computation reference is taken from it.
     */
    ComputationNode(ExpNode e, MPCParticipant pos) {
        super(e);
        this.mParticipant=pos;
        MPC=this.mParticipant.MPC;
    }
    
    ComputationResult getResult() {
        return result;
    }
    
    /**
     * A factory create method to create an instance from the system class Exp.
     * If the operation is not a system operation, it is looked up in the arrays
     * of the participant and in the declarations block <b>associations</b>.
     */
    static ComputationNode buildCN(MPCParticipant crtPar, ExpNode enode, Associations associations) {
        // The order of these tests matters: system operators are matched before the
        // numeric-literal test, so "-" alone becomes a ScCN while "-5" falls through to an IntCN.
        if (enode.op().equals(mcs.mpc.Exp.OP_PROD)) {
            return new ProdCN(crtPar, enode, associations);
        } else if (enode.op().equals(mcs.mpc.Exp.OP_SUM)) {
            return new SumCN(crtPar, enode, associations);
        } else if (Exp.bOP_SETLOCAL(enode.op())) {
            return new SetLocalCN(crtPar, enode, associations);
        } else if (Exp.bOP_PERMUTE(enode.op())) {
            return new PermuteCN(crtPar, enode, associations);
        }  else if (Exp.bOP_UNPERMUTE(enode.op())) {
            return new UnpermuteCN(crtPar, enode, associations);
        } else if (Exp.bOP_CONDENSE(enode.op())) {
            return new CondenseCN(crtPar, enode, associations);
        } else if (Exp.bOP_UNCONDENSE(enode.op())) {
            return new UnCondenseCN(crtPar, enode, associations);
        } else if (Exp.bOP_LET(enode.op())) {
            return new LetCN(crtPar, enode, associations);
        } else if (Exp.bOP_VEC(enode.op())) {
            return new VecCN(crtPar, enode, associations);
        } else if (Exp.bOP_SEQUENCE(enode.op())) {
            return new SeqCN(crtPar,enode, associations);
        } else if (Exp.bOP_PUBLIC(enode.op())) {
            return new PublicCN(crtPar,enode,associations);
        } else if (enode.op().equals(mcs.mpc.Exp.OP_FACT)) {
            return new FactCN(crtPar,enode, associations);
        } else if (Exp.bOP_INV(enode.op())) {
            return new InvCN(crtPar,enode, associations);
        } else if ( (enode.op().equals(mcs.mpc.Exp.OP_PLUS))
            || (enode.op().equals(mcs.mpc.Exp.OP_MINUS))
            || (enode.op().equals(mcs.mpc.Exp.OP_SCALMUL))
            || (enode.op().equals(mcs.mpc.Exp.OP_SCALDIV))
            || (mcs.mpc.Exp.bOP_CONS(enode.op()))
            || (mcs.mpc.Exp.bOP_COMB(enode.op()))
            || (enode.op().equals(mcs.mpc.Exp.OP_PROJ)) ) {
            return new ScCN(crtPar,enode, associations);
        } else if (enode.op().equals(mcs.mpc.Exp.OP_MUL)) {
            return new MulCN(crtPar,enode, associations);
        }  else if ((Character.isDigit(enode.op().charAt(0)))
            || ( enode.op().charAt(0)=='-') ) {
            return new IntCN(crtPar,enode.op());
        } else if (mcs.mpc.Exp.bOP_IF(enode.op())) {
            return new IfCN(crtPar,enode,associations);
        } else if (mcs.mpc.Exp.bOP_SWITCH(enode.op())) {
            return new SwitchCN(crtPar, enode, associations);
            
        } else // check to see if the operation is in a matrix 
        if (associations.retrieveFirstStaticArray(enode.op(),crtPar.arrays)!=null) {
            crtPar.reportProgress("CN: do surplus computations 1" , 0);
            crtPar.doSurplusComputations();
            return new ACN(crtPar,enode,associations);
        } else {
            // check to see if the operation is hidden in the associations
            Object assoc = associations.retrieveFirstAssociation(enode.op());
            // A name found neither among the arrays nor in the associations is an error, not a
            // default value.
            if (assoc==null) 
                throw new RuntimeException("unknown variable: "+enode.op());
            if (assoc instanceof Function) {
                ExpNode decl = ((Function)assoc).declaration; 
                ExpNode body = ((Function)assoc).body;
                // A call with no parameter list counts as zero arguments. The call's own argument
                // expressions are copied here and handed to DeclCN, which checks them against the
                // declaration's formals.
                int noActualParam = (enode.params()==null)?0:enode.params().size();
                Vector formalParam=new Vector();
                for (int i=0;i<noActualParam;i++)                
                    formalParam.addElement(enode.params().elementAt(i));
                
                return new DeclCN(crtPar,decl,associations, formalParam, body);
            } else if (assoc instanceof ComputationResult) {
                crtPar.reportProgress("CN: do surplus computations 2: "+assoc+" RM="+RunningMultiplications.size(crtPar)+
                    " WL=" + WaitingList.size(crtPar), 0);
                crtPar.doSurplusComputations();
                return new CRCN(crtPar,(ComputationResult) assoc);
            } else if (assoc instanceof Integer) {

                return new IntCN(crtPar,(Integer)assoc);
            } else if (assoc instanceof ScalarI) {

                return new IntCN(crtPar,((ScalarI) assoc).getBigInt());
            } else if ((assoc instanceof Object[][])||(assoc instanceof Object[])) {

                return new MatrixCN(crtPar,enode, associations, assoc);
            } else {
                // Any other value is handed to SsCN; a type other than SS is only printed, not
                // rejected.
                if (!(assoc instanceof SS)) {
                    System.out.println(assoc+" has class "+assoc.getClass().getName());
                }
                return new SsCN(crtPar,assoc);
            }
        }
    }
    
    /**
     * Renders the op followed by its parameters, for example "+(a,b)", or the bare op when there
     * are no parameters.
     */
    public String toString() {
        String result;
        
        result=opName;
        
        if (parameters!=null) {
            result=result+"(";
            for (int i=0;i<parameters.size();i++) {
                result=result+(i==0?"":",")+((ExpNode)parameters.elementAt(i));
            }
            result=result+")";
            
        }
        return result;
    }
}
// end of CN
