/*
 * Compacts a participant's stored array in place so that its non-zero entries sit at the front,
 * records which positions were swapped as a new array, and yields the count of non-zero entries.
 * The node has one child, the length expression in parameter 1. Parameter 0 names the array, and
 * parameter 2 names the swap record, which is prepended to the participant's arrays. Evaluation is
 * single-shot: getNextChild hands out that child once, and setCrtParam does all the work when its
 * value arrives.
 */
package mcs.mpc;

import mcs.crypto.Scalar;
import mcs.math.Associations;
import mcs.math.ExpNode;

/**
 * Moves the non-zero elements of an array to its front and stores the
 * applied permutation as a new array.
 */

public class CondenseCN extends ComputationNode {
    Associations assoc;
    
    /**
     * Index of the parameter that holds the length expression; parameters 0 and 2 are read only as
     * names.
     */
    final int ALENGTH=1;
    boolean hasMore=true;
    
    
    CondenseCN(MPCParticipant crtParticipant, ExpNode expTree, Associations a) {
        super(expTree,crtParticipant);
        assoc=a;
        
        if (parameters.size()!=3) throw new RuntimeException("CONDENSE takes 3 parameters");        
    }
    
    /*
     * (non-Javadoc)
     * @see mcs.mpc.ComputationNode#hasNextChild()
     */
    boolean hasNextChild() {
        return hasMore;
    } 
    
    /*
     * (non-Javadoc)
     * @see mcs.mpc.ComputationNode#getNextChild()
     */
    ComputationNode getNextChild() {
        hasMore=false;
        return buildCN(mParticipant,(ExpNode)parameters.elementAt(ALENGTH),assoc);
    }
    
    /*
     * (non-Javadoc)
     * @see mcs.mpc.ComputationNode#setCrtParam(mcs.mpc.ComputationResult)
     */
    void setCrtParam(ComputationResult newParam) {
        if ( newParam.present ) {
            knownParameters++;
               
            String opName = ((ExpNode)parameters.elementAt(0)).op();
            String assocName = ((ExpNode)parameters.elementAt(2)).op();
            // Number of leading entries to condense; the stored array must hold at least this many
            // or the check below raises.
            int allocLength = newParam.getIntScalar();
                        
            Object[] condensed = new Object[allocLength];

            Object[] origMatrix = Associations.retrieveFirstStaticArray(opName,mParticipant.arrays);
            if (origMatrix==null) 
                throw new RuntimeException("No array "+opName);
            if (origMatrix.length < allocLength) {
                throw new RuntimeException("Short array "+opName+"["+origMatrix.length+"]"+
                    " instead of "+allocLength);
            }
            
            
            // mark zero values in the array as null
            for (int i=0; i<allocLength; i++) {
                // Only Scalar entries equal to zero are cleared, so entries of any other type
                // always count as non-zero.
                if ((origMatrix[i] instanceof Scalar) && (((Scalar)origMatrix[i]).intVal() == 0))
                    origMatrix[i] = null;
            }
            
            int length = allocLength;
            
            // check that each element null -> permute each element null
            for (int i=0; i<allocLength; i++) {
                // Each hole is filled from the highest remaining non-null entry, and both
                // positions record each other's index. For [0,4,0,9] with length 4: i=0 takes the
                // 9 from index 3 (condensed[0]=3, condensed[3]=0), i=1 keeps the 4
                // (condensed[1]=1), and i=2 finds no later entry and stops. That leaves
                // [9,4,null,null], a count of 2 and condensed [3,1,null,0].
                if (origMatrix[i]==null) {
                    // find last non-null element
                    allocLength--;
                    while ((allocLength>i)&&(origMatrix[allocLength]==null)) allocLength--;
                    
                    // No non-null entry is left beyond i, so allocLength now holds the number of
                    // non-null entries; if every entry was zero it drops to 0.
                    if (allocLength==i) break;                    
                    
                    if (MPComputation.debug) {
                        System.out.println("At "+allocLength+" has: "+ origMatrix[allocLength]);
                		System.out.println("Permuting: "+i+ " and "+allocLength);
                	}
                    condensed[i] = new Integer(allocLength);
                    condensed[allocLength] = new Integer(i);

                    origMatrix[i] = origMatrix[allocLength];
                    origMatrix[allocLength] = null;
                } else {
                    condensed[i] = new Integer(i);
                }
            }
            
            if (MPComputation.debug) {
                System.out.print("Permutation: ");
                for (int i=0;i<length;i++)
                    System.out.print(condensed[i]+", ");
                System.out.println(" of: "+allocLength);
            }
            // The node's value is the non-zero count as a public scalar; with no zeros it equals
            // the requested length.
            result = new ComputationResult(allocLength);
            if (MPComputation.debug) System.out.println("returning "+result);
            assoc.prependArray(assocName,condensed,mParticipant.arrays);
        } else {
            throw new RuntimeException("Length not present in "+((ExpNode)parameters.elementAt(ALENGTH)).op());
        }
    }
}
