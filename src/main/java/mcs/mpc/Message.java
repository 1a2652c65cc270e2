/*
 * A network message carrying a share between participants, using custom serialization.
 */
package mcs.mpc;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Message
    implements Serializable {

  public int pID, sender, LC;
  public Participant p;
  public String stage;
  public String kind;
  public Object share;
  
  public Message(Participant p, String stage, String kind, Object share,
                 int sender) {
    this.p = p;
    this.stage = stage;
    this.kind = kind;
    this.share = share;
    this.sender = sender;
  }

  public String toString() {
    return "" + "to:" + p + " stage:" + stage +
        " kind:" + kind + " payload:" + share;
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    // The recipient is written as an index, taken from p when it is set and from pID otherwise;
    // readObject fills only pID, so p is null after reading.
    if (p == null)
      out.writeInt(pID);
    else
      out.writeInt(p.getIndex());
    // Writes and reads must keep the same order: recipient, sender, stage, kind, share, then LC.
    out.writeInt(sender);
    out.writeObject(stage);
    out.writeObject(kind);
    out.writeObject(share);
    out.writeInt(LC);
  }

  private void readObject(ObjectInputStream in) throws IOException,
      ClassNotFoundException {
    pID = in.readInt();
    sender = in.readInt();
    stage = (String) in.readObject();
    kind = (String) in.readObject();
    share = in.readObject();
    LC = in.readInt();
  }
}
