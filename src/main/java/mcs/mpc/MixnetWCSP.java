/*
 * Re-encodes the constraint tables of a weighted CSP for one participant during a mixnet pass. The
 * constructor copies the source problem, reuses its constraint objects and records the
 * participant's 1-based index. shuffle visits each constraint and reads each entry at positions
 * permuted through sourceMap. It adds an encrypted value from that participant's cookedVar column
 * to each non-null entry and installs the new table. Serialization writes that index ahead of the
 * parent's own state.
 */
package mcs.mpc;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import mcs.crypto.SS;
import mcs.csp.WCSP;
import mcs.csp.WConstraint;
import mcs.csp.WConstraint1;
import mcs.csp.WConstraint2;

public class MixnetWCSP extends WCSP {

    public MPComputation MPC;
    public MPCParticipant mParticipant;
    
    int participantID;
    
    public MixnetWCSP(MPCParticipant p, WCSP wcsp) {
	super(wcsp);
	mParticipant = p;
	MPC = mParticipant.MPC;
	participantID = mParticipant.getMyIntIndex();
	// The constraint objects are those of wcsp, so matrices replaced by shuffle are also seen
	// through the source problem.
	this.constraints = wcsp.constraints;
    }

    private void writeObject(ObjectOutputStream s)
            throws IOException {
	// The index is written before the parent's state, and readObject must read it back in the same
	// order.
	s.writeInt(participantID);
	pwriteObject(s);
    }

    private void readObject(ObjectInputStream s)
            throws IOException, ClassNotFoundException {
	participantID = s.readInt();
	preadObject(s);
    }

    public WConstraint[] getConstraints() {
	return constraints;
    }

    public int getOwnerID() {
	return participantID;
    }

    public int getAtomicPredicatesNr() {
	int s = 0;
	for(int cc = 0; cc < constraints.length; cc++) {
	    s += constraints[cc].getAtomicPredicatesNr();
	}
	return s;
    }

    /**
     * ctr advances once per non-null entry across all constraints, in constraint order and then
     * row-major. cookedVar therefore needs one row per such entry: a 2x3 table with one null entry
     * consumes five rows. id turns the 1-based index into the 0-based column and participant slot.
     */
    public void shuffle(int[][] sourceMap, SS[][] cookedVar) {
	int ctr = 0;
	int id = participantID - 1;
	for(int cc = 0; cc < this.constraints.length; cc++) {
	    int ar = constraints[cc].getArity();
	    switch(ar) {
	    case 1: {
		int dim0 = this.constraints[cc].getDim(0);
		Object[] encoded = new Object[dim0];
		for(int a = 0; a < dim0; a++) {
		    int[] t = new int[1];
		    // The new entry at position a is the old entry at sourceMap[var][a], so sourceMap
		    // permutes the variable's domain.
		    t[0] = sourceMap[this.constraints[cc].getVarID(0)][a];
		    Object o = this.constraints[cc].value(t); // the value
		    // Null entries stay null in the new table and do not consume a cookedVar row.
		    if( o != null) {
			if(!(o instanceof SS)) {
			    // A ComputationResult is unwrapped to its share, and any other type is rejected.
			    if(o instanceof ComputationResult)
				o = ((ComputationResult)o).result;
			    else
				throw new RuntimeException("Not SS/CR type for " + o);
			}
			SS ss1 = (SS)o;
			encoded[a] = ss1.addEncrypted(cookedVar[ctr][id], MPC.participants[id].getPK());
			ctr++;
		    }
		}
		((WConstraint1)this.constraints[cc]).setMatrix(encoded);

		break;
	    }
	    case 2: {
		int dim0 = this.constraints[cc].getDim(0);
		int dim1 = this.constraints[cc].getDim(1);
		Object[][] encoded = new Object[dim0][dim1];
		for(int a = 0; a < dim0; a++)
		    for(int b = 0; b < dim1; b++) {
			int[] t = new int[2];
			t[0] = sourceMap[this.constraints[cc].getVarID(0)][a];
			// Both coordinates are remapped independently, so rows and columns are permuted by
			// their own variables' maps.
			t[1] = sourceMap[this.constraints[cc].getVarID(1)][b];
			Object o = this.constraints[cc].value(t); // the value
			if( o != null) {
			    if(!(o instanceof SS)) {
				if(o instanceof ComputationResult)
				    o = ((ComputationResult)o).result;
				else
				    throw new RuntimeException("Not SS/CR type for " + o);
			    }
			    SS ss1 = (SS)o;
			    encoded[a][b] = ss1.addEncrypted(cookedVar[ctr][id], MPC.participants[id].getPK());
			    ctr++;
			}
		    }
		((WConstraint2)this.constraints[cc]).setMatrix(encoded);

		break;
	    }
	    default:
		// Only unary and binary constraints can be shuffled.
		throw new RuntimeException("Unsupported arity: " + ar);
	    }
	}
    }
}
