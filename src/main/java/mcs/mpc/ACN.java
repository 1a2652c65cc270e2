/*
 * Evaluates an array access that has one index expression, built as this node's only child. When
 * the index result arrives, it looks up that element in the participant's arrays and makes the
 * element this node's result.
 */
package mcs.mpc;

import mcs.crypto.ScalarI;
import mcs.math.Associations;
import mcs.math.ExpNode;

//Array Call ControlNode
class ACN extends ComputationNode {
	public ComputationResult[] actualParameters;
	Associations assoc;
	/**
	 * Cleared by getNextChild, so the index child is built only once.
	 */
	boolean hasMore = true;

	ACN(MPCParticipant p, ExpNode operationName, Associations as) {
		super(operationName, p);
		assoc = as;
		if (parameters.size() > 1) {
			throw new RuntimeException("Array has more than 1 parameters");
		}
		actualParameters = new ComputationResult[1];
		result = new ComputationResult();
	}

	boolean hasNextChild() {
		return hasMore;
	}

	ComputationNode getNextChild() {
		hasMore = false;
		return buildCN(mParticipant, ((ExpNode) parameters.elementAt(0)), assoc);
	}

	void setCrtParam(ComputationResult r) {
		if (!r.present) {
			r.waitingCN = this;
			// A pending index is a secret one, which cannot select an element.
			throw new RuntimeException("Secret array index in " + op());
		}
		int index = ((ScalarI) r.result).getInt();

		Object elem = Associations.retrieveFirstStaticArrayElement(op(), index, mParticipant.arrays);
		// An element that is not found falls back to a result built from 0.
		if (elem == null) {
			elem = new ComputationResult(0);
		}

		if (elem instanceof ComputationResult) {

			if (MPC.debug)
				System.out.println("Got CR: " + elem);
			// The stored result object is shared, not copied, and may still be pending.
			result = (ComputationResult) elem;

			if (result.present == true) {
				return;
			}
			
		} else {
			if (MPC.debug)
				System.out.println("Got value: " + elem);
			// A raw value is stored in the node's own result and marked present.
			result.result = elem;
			result.present = true;
		}

		

	}

}
