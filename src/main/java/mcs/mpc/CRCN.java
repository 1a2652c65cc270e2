package mcs.mpc;

import mcs.math.ExpNode;

public class CRCN extends ComputationNode {
	// Trivial Computation Node - a real value with no child.
	CRCN(MPCParticipant mp, ComputationResult r) {
		super(new ExpNode("CRCN"), mp);
		result = r;
	}

	boolean hasNextChild() {
		return false;
	}

	/**
	 * Callers must check hasNextChild first; a leaf has no child to return or feed.
	 */
	ComputationNode getNextChild() {
		throw new RuntimeException("no Child of CRCN");
	}

	void setCrtParam(ComputationResult r) {
		throw new RuntimeException("no Child:Param of CRCN");
	}

}
