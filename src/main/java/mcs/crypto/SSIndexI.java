package mcs.crypto;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * User supplied index to Shamir polynomial. Typically this is index to host or some other index.
 *
 */
@SuppressWarnings("serial")
public class SSIndexI implements SSIndex {

   /**
    * Index of this point. 
    */
   int index;
   
   
   /**
    * Only index is written, so readObject reads exactly one int.
    */
   private void writeObject(ObjectOutputStream out) throws IOException {
	   out.writeInt(index);
   }

   private void readObject(ObjectInputStream in)
		    throws IOException, ClassNotFoundException {
	   index = in.readInt();
   }
   
   /**
    * Creates an index point.
    *
    * @param index of point.
    */
   public SSIndexI(int index) {
      this.index = index;
   }
   
   public int getInt(){
	   return index;
   }

   /**
    * Clone this index to new object.
    *
    * @param newIndex clones old index value.
    */
   public SSIndexI(SSIndexI newIndex) {
      this.index = newIndex.index;
   }

   /**
    * Tests if indexes of two shares are same.
    *
    * @param right share
    * @return true if another is this index, false otherwise.
    */
   public boolean equal(SSIndex right) {
      // right must be an SSIndexI, else ClassCastException.
      return (this.index == ((SSIndexI) right).index); // Simple == comparison of indexes
   }

   public SSIndex add(SSIndex right){
	   SSIndexI arg = ((SSIndexI) right); 
	   // Plain int arithmetic, so large indexes wrap around on overflow as Java ints do.
	   return new SSIndexI(this.index+arg.index);
   }
   
   
   public SSIndex subtract(SSIndex right){
	   SSIndexI arg = ((SSIndexI) right); 
	   return new SSIndexI(this.index-arg.index);
   }
   
   public SSIndex multiply(SSIndex right){
	   SSIndexI arg = ((SSIndexI) right); 
	   return new SSIndexI(this.index*arg.index);
   }
   
   public SSIndex divide(SSIndex right){
	   SSIndexI arg = ((SSIndexI) right); 
	   // Only exact division is accepted. For example, 6/3 = 2 passes, while 7/3 gives 2, 2*3 !=
	   // 7, and it throws. A zero divisor throws ArithmeticException.
	   int r = this.index/arg.index ;
	   if(this.index != r*arg.index) throw new RuntimeException("not dividing correctly");
	   return new SSIndexI(r);
   }
   
   
   /**
    * For easy printing of index.
    *
    * @return index as a string.
    */
   public String toString() {
      return "" + index;
   }
}
