/*
 * A node of an expression tree: an operator or leaf name plus an optional Vector of child
 * ExpNodes, where leaves hold null. toString writes the tree in prefix form, such as f(a,g(b,c)).
 */
package mcs.math;

import java.util.Vector;

public class ExpNode
{
    protected String opName;
    protected Vector parameters; // null if there are no parameters

    public ExpNode()
    {
    }

    /**
     * Shares the other node's parameter Vector, so a child change made through one node is seen by
     * both.
     */
    public void init(ExpNode other)
    {
        opName = other.opName;
        parameters = other.parameters;
    }

    public ExpNode(ExpNode other)
    {
        init(other);
    }

    public ExpNode(ExpNode other, boolean clone)
    {
        opName = other.opName;
        // Copies the Vector but not the child nodes; other must have non-null parameters.
        parameters = (Vector) other.parameters.clone();
    }

    public ExpNode (String opName)
    {
        this.opName = opName;
    }

    public ExpNode (String opName, Vector params)
    {
        this.opName = opName;
        this.parameters = params;
    }

    public String op()
    {
        return opName;
    }

    public Vector params()
    {
        return parameters;
    }

    public boolean setElementAt(ExpNode expNode, int i)
    {
        // Only replaces an existing child; an index at or past the end returns false and does not
        // grow the list.
        if( i >= parameters.size() ) return false;
        parameters.setElementAt(expNode,i);
        return true;
    }

    void printStackCommands()
    {
        // Post-order: all children print before their operator.
        if(parameters != null)
            for(int i=0; i<parameters.size(); i++)
            {
                ((ExpNode)parameters.elementAt(i)).printStackCommands();
            }
        System.out.println("  Operator "+opName);
    }


    public String toString()
    {
        String ret = opName;
        if(parameters != null)
        {
            ret = ret+"(";
            for(int i=0; i<parameters.size(); i++)
                ret = ret+((i==0)? "" : ",")+((ExpNode)parameters.elementAt(i));
            ret = ret + ")";
        }
        return ret;
    }
}
