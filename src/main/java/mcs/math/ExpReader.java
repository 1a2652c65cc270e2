/*
 * A recursive-descent parser that turns prefix text such as plus(x,times(y,2)) into ExpNode trees.
 * All methods share the cursor pos into expr. getString reads a token up to the next '(', ',' or
 * ')'. getOperator steps past '(' and has getParameters collect the children up to the matching
 * ')', recursing for nested calls. setExpr must come before expressionTree.
 */
package mcs.math;

import java.io.IOException;
import java.util.Vector;

/**
 * Constructs an ExpNode structure from a text which represent a function
 */
public class ExpReader
{

    private int pos = 0;
    private String expr;

    public void setExpr(String expr)
    {
        this.expr = expr;
        pos = 0;
    }

    public static ExpNode parse(String expr) // one-time use of parser.
    {
        ExpReader reader = new ExpReader();
        reader.setExpr(expr);
        return reader.expressionTree();
    }

    public ExpNode expressionTree() throws ParseError
    {
        String args = getString();

        // A bare name leaves pos at the end of the text and becomes a leaf; any other next
        // character must be '('.
        if (this.expr.length() > pos)
        {
            char cr = this.expr.charAt(pos);
            if (cr == '(')// then it's an operator, getting operator
            {
                return getOperator(args);
            }
            else
            {
                throw new ParseError(this,"98: Invalid expression." + args + " :"+cr+":");
            }
        }
        else // value length is over, we have only variable.
        {
            return new ExpNode(args);
        }
    }


    Vector getParameters() throws ParseError
    {
        Vector ret = new Vector();
        // Set when the last child came from a nested operator, so the ',' or ')' after it adds no
        // extra leaf. For example, in f(g(a),b), the ',' after g(a) adds nothing, and b is added
        // at ')'.
        boolean return_from_operator = false;

        //Check if the whole value is an operator or there are multiple parameters.
        char cr = this.expr.charAt(pos);
        // Rejects a list that starts with a delimiter, as in f(,a) or f((a)).
        if(cr==',' || cr=='(')
        {
            throw new ParseError(this,"Wrongly placed character "+cr+" at position "+pos+" ...");
        }

        do {
            String chunk = getString();
            // Reaching the end of the text before a ')' means the call was never closed.
            if (pos>=this.expr.length()) throw new ParseError(this,"Incomplete Expression");
            cr = this.expr.charAt(pos);

            if (cr=='(') // operator found.
            {
                ret.addElement(getOperator(chunk));
                return_from_operator = true;
            }
            else if (cr==',')
            {
                if(return_from_operator) return_from_operator = false;
                	else ret.addElement(new ExpNode(chunk));
            }
            else if (cr==')') // return.
            {
                if(!return_from_operator) ret.addElement(new ExpNode(chunk));
                return ret;
            }
            try
            { incrementPos(); }
            catch (IOException ioe)
            { throw new ParseError(this,"134: Incomplete Expression");}
        } while (true);
    }

    ExpNode getOperator(String opName) throws ParseError
    {
        try
        {
            incrementPos();
        }
        catch (IOException ioe)
        { throw new ParseError(this,"148: Incomplete Expression");}
        Vector params = getParameters();
        return new ExpNode(opName,params);
    }


    String getString() throws ParseError
    {
        // pos points at the beginning of the operand.
        int init = pos;
        while (this.expr.charAt(pos)!='('&&this.expr.charAt(pos)!=','&&this.expr.charAt(pos)!=')')
        {// until there is an operator or a value delimiter, read.
            try
            { incrementPos(); }
            catch (IOException ioe)
            { break; }
        }
        // Whitespace around the token is dropped, so "f( a , b )" yields the leaves a and b.
        return this.expr.substring(init, pos).trim();
    }

    void incrementPos() throws IOException
    {
        // Stepping onto the end advances pos to the text length and then throws, which tells
        // callers the text is used up; getString treats this as the end of a token.
        if (this.expr.length()==pos+1)
        {
            pos++;
            throw new IOException(); //catchable
        }
        else
            pos++;
    }




    /**
     * Unchecked, so parse and expressionTree callers need not declare it; it keeps a reference to
     * the failing reader.
     */
    static class ParseError extends RuntimeException
    {
        private final ExpReader r;

        ParseError(ExpReader r, String message)
        {
            super(message);
            this.r = r;
        }
    }



}
