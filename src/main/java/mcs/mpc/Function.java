package mcs.mpc;

import java.util.Vector;

import mcs.math.Associations;
import mcs.math.ExpNode;
import mcs.math.ExpReader;

/**
 * A function given as "declaration=body".
 */

public class Function {
    // internal expressions for a function
    ExpNode declaration;
    ExpNode body;
    
    // string to be parsed for complete data
    public Function(String func) {
        // Splits at the first '=', so the body may contain further '='. For "f(x)=x*x", the
        // declaration is f(x) and the body is x*x.
        int assign=func.indexOf("=");
        
        if (assign<0) throw new RuntimeException("Invalid expression: "+func);
        
        String decl=func.substring(0,assign);
        String body=func.substring(assign+1);
        ExpReader reader=new ExpReader();
        reader.setExpr(decl);
        declaration=reader.expressionTree();
        reader.setExpr(body);
        this.body=reader.expressionTree();
    }
    
    public String name() {
        return declaration.op();
    }
    
    /**
     * Not implemented; always returns null.
     */
    static ComputationResult evaluate(Associations a, Vector params) {
        return null;
    }
}
// end of class Function
