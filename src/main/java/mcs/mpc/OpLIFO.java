/*
 * A stack of computation nodes backed by a Vector with its top at index 0. Pops return the node's
 * result rather than the node, and pop or head on an empty stack throws.
 */
package mcs.mpc;

import java.util.Vector;

public class OpLIFO {
	Vector stack = new Vector();
	OpLIFO() { }
	ComputationNode head() {
		if(stack.size() < 1)
			throw new RuntimeException("take head of empty vector");
		return (ComputationNode)stack.elementAt( 0 );
	}
	int size() {
		return stack.size();
	}
	void push(ComputationNode ln) {
		stack.insertElementAt(ln, 0);
	}
	ComputationResult pop() {
		if(stack.size() < 1)
			throw new RuntimeException("pop from empty vector");
		return ((ComputationNode)stack.remove(0)).getResult();
	}
	/**
	 * Copies the popped node's result into the caller's existing object instead of returning it.
	 */
	void pop(ComputationResult cr) {
		if(stack.size() < 1)
			throw new RuntimeException("pop from empty vector");
		cr.set(((ComputationNode)stack.remove(0)).getResult());
	}
}
