/*
 * Defines the operator symbols of the expression language, recognizers that match each symbol and
 * its word alias, and the evaluator that runs an expression tree. evaluate walks the tree depth
 * first with an explicit stack instead of recursion. The node on top is asked for its next child
 * until it has none; it is then popped, and its result is passed to the node below through
 * setCrtParam. The factory buildCN in ComputationNode uses these recognizers to choose a node
 * class for each operator.
 */
package mcs.mpc;

import mcs.math.Associations;
import mcs.math.ExpNode;

/**
 * Class Exp defines all DMPC operations
 */
public class Exp {
    /* expressions of 2 params 
     */
    public static final String OP_PROD = "PROD";
    public static final String OP_SUM = "SUM";
    public static final String OP_PLUS = "+";
    public static final String OP_MINUS = "-";
    public static final String OP_MUL = "*";
    public static final String OP_SCALMUL = "X";
    public static final String OP_SCALDIV = "/";    
    /**
     * A control operation: the first parameter is used ONLY for testing != 0, the 
     * second or third is evaluated
     */
    private static final String OP_IF = "?";
    private static final String OP_SWITCH = "SWITCH";
    private static final String OP_SETLOCAL = "SETLOCAL";
    public static final String OP_PROJ = "PROJ";
    
    /* special expressions of 2 or 3 params
     */
    private static final String OP_CONS="c";
    private static final String OP_LET=":";
    private static final String OP_VEC="[]";
    private static final String OP_CONDENSE="@";
    private static final String OP_UNCONDENSE="!@";
    
    /* expressions of 1 param */
    public static final String OP_FACT="!";
    public static final String OP_PUBLIC="PUBLIC";
    /**
     * The inverse operation.
     */
    private static final String OP_INV="^";
    
    
    /* expressions of multiple parameters */
    /**
     * Generates the linear combination of the number of parameters given.
     */
    private static final String OP_COMB="&";
    
    private static final String OP_PERMUTE="P";
    private static final String OP_UNPERMUTE="U";
    
    private static final String OP_SEQUENCE=";";
    /**
     * If the operation is part of the DMPC system operations
     */
    public static boolean bOP_SYSTEM(String opName) {
        // Combines all 23 recognizers, so any symbol or word alias they accept counts as a system
        // operation; a null name matches none, since each test calls equals on a constant.
        return bOP_PROD(opName)||
                bOP_SUM(opName)||
                bOP_PLUS(opName)||
                bOP_MINUS(opName)||
                bOP_MUL(opName)||
                bOP_SCALMUL(opName)||
                bOP_SCALDIV(opName)||
                bOP_IF(opName)||
                bOP_SETLOCAL(opName)||
                bOP_PROJ(opName)||
                bOP_CONS(opName)||
                bOP_LET(opName)||
                bOP_VEC(opName)||
                bOP_CONDENSE(opName)||
                bOP_UNCONDENSE(opName)||
                bOP_FACT(opName)||
                bOP_PUBLIC(opName)||
                bOP_INV(opName)||
                bOP_COMB(opName)||
                bOP_PERMUTE(opName)||
                bOP_UNPERMUTE(opName)||
                bOP_SEQUENCE(opName)||
                bOP_SWITCH(opName);
    }
    
    public static boolean bOP_PROD(String x) {
        return OP_PROD.equals(x);
    }
    public static boolean bOP_SUM(String x) {
        return OP_SUM.equals(x);
    }
    public static boolean bOP_PLUS(String x) {
        return OP_PLUS.equals(x);
    }
    public static boolean bOP_MINUS(String x) {
        return OP_MINUS.equals(x);
    }
    public static boolean bOP_MUL(String x) {
        return OP_MUL.equals(x);
    }
    public static boolean bOP_SCALMUL(String x) {
        return OP_SCALMUL.equals(x);
    }
    public static boolean bOP_SCALDIV(String x) {
        return OP_SCALDIV.equals(x);
    }
    /**
     * Several recognizers accept a word alias besides the symbol; here both "?" and "IF" match.
     */
    public static boolean bOP_IF(String x) {
        return OP_IF.equals(x)||"IF".equals(x);
    }
    public static boolean bOP_SWITCH(String x) {
        return OP_SWITCH.equals(x);
    }
    public static boolean bOP_SETLOCAL(String x) {
        return OP_SETLOCAL.equals(x);
    }
    public static boolean bOP_PROJ(String x) {
        return OP_PROJ.equals(x);    
    }
    public static boolean bOP_CONS(String x) {
        return OP_CONS.equals(x)||"CONSTRAINT".equals(x);
    }
    /**
     * Aliases follow the same pattern elsewhere, e.g. "FOR" for LET, "SHUFFLE" for PERMUTE and
     * "SEQUENCE" for ";".
     */
    public static boolean bOP_LET(String x) {
        return OP_LET.equals(x)||"FOR".equals(x);
    }
    public static boolean bOP_VEC(String x) {
        return OP_VEC.equals(x)||"ARRAY".equals(x);
    }
    public static boolean bOP_CONDENSE(String x) {
        return OP_CONDENSE.equals(x) || "CONDENSE".equals(x);
    }
    public static boolean bOP_UNCONDENSE(String x) {
        return OP_UNCONDENSE.equals(x) || "UNCONDENSE".equals(x);
    }
    public static boolean bOP_FACT(String x) {
        return OP_FACT.equals(x);
    }
    public static boolean bOP_PUBLIC(String x) {
        return OP_PUBLIC.equals(x);
    }
    public static boolean bOP_INV(String x) {
        return OP_INV.equals(x)||"INV".equals(x);
    }
    public static boolean bOP_COMB(String x) {
        return OP_COMB.equals(x)||"COMB".equals(x);
    }
    public static boolean bOP_PERMUTE(String x) {
        return OP_PERMUTE.equals(x)||"SHUFFLE".equals(x);
    }
    public static boolean bOP_UNPERMUTE(String x) {
        return OP_UNPERMUTE.equals(x)||"UNSHUFFLE".equals(x);
    }
    public static boolean bOP_SEQUENCE(String x) {
        return OP_SEQUENCE.equals(x)||"SEQUENCE".equals(x);
    } 
    
    /**
     * Evaluates the MPC expression given by <b>expr</b> in the scope of
     * '<b>associations</b>' 
     */
	public static ComputationResult evaluate(MPCParticipant crtParticipant, ExpNode expr,Associations associations) {
	    MPComputation MPC = crtParticipant.MPC;
		// Stack of nodes that still await values; the top is the node currently being expanded.
		OpLIFO lifo=new OpLIFO();
		ComputationResult crtResult;
		
		lifo.push(ComputationNode.buildCN(crtParticipant, expr, associations ) );

		// Example for ?(1,5,7): the IF node pushes the literal 1, which has no children and is
		// popped into the IF node as its test. The IF node then pushes 5 and receives it as its
		// own result. It now has no more children and is popped, which empties the stack, so that
		// result is returned.
		while (lifo.size()>0) {
		    ComputationNode crtOp=lifo.head();
		    
		    if (MPC.debug) System.out.println("Crt Operation:"+crtOp+".");

		    boolean hasNext=crtOp.hasNextChild();
		    ComputationNode newChild=null;
			if (hasNext) {
			    newChild=crtOp.getNextChild();
			    // A node that claims another child but returns null is treated as finished, so it
			    // is popped rather than pushing null.
			    if (newChild==null) hasNext=false;
			}
		    	
			if (hasNext)  {
				// push the new operation
				lifo.push(newChild);
			} else {
				// eval et pop crtOp
				crtResult=lifo.pop();

			    if (MPC.debug) System.out.println("Returning "+crtResult);

				// The root's result is returned as soon as the stack empties; otherwise the popped
				// result goes to its parent, which may store it, adopt it as its own result, or
				// use it to choose its next child, as IfCN does.
				if (lifo.size()==0) return crtResult;
				ComputationNode parent=lifo.head();
				parent.setCrtParam(crtResult);
			}
		}
		return null;
	}
}
