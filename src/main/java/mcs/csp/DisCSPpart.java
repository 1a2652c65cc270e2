/*
 * Runs one participant's side of a distributed weighted constraint problem that is solved by
 * secure multiparty computation over Shamir shares. A constructor loads the public setup:
 * participant records, each participant's output expressions and the modulus. Two of the three
 * constructors also load this participant's own subproblem, and all of them then size the result
 * buffers for this participant's outputs. solve() shares the local problem with all n
 * participants, waits in receive() for their shares, merges them and solves the merged problem
 * under MPC. It then evaluates every participant's outputs and sends each owner its result shares,
 * which receive() stores in the arrays and queues that those waits poll.
 */
package mcs.csp;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.StringTokenizer;

import mcs.crypto.SKC;
import mcs.crypto.SS;
import mcs.crypto.SSoSI;
import mcs.crypto.Secret;
import mcs.crypto.SecretI;
import mcs.crypto.Shamir;
import mcs.math.Associations;
import mcs.math.ExpNode;
import mcs.math.ExpReader;
import mcs.mpc.ComputationResult;
import mcs.mpc.Exp;
import mcs.mpc.IMPCSolver;
import mcs.mpc.MPCCSP;
import mcs.mpc.MPCParticipant;
import mcs.mpc.MPComputation;
import mcs.mpc.Participant;
import mcs.mpc.ParticipantNet;
import mcs.utils.Utils;

/**
 * Acts both as the local WCSP and as the message sink for its MPCParticipant. The participant
 * number is 1-based, so this participant's outputs and result slots sit at position index-1.
 */
public class DisCSPpart extends WCSP implements IMPCSolver,IMPCReceiver {
    MPCParticipant mParticipant;
    MPComputation MPC;

    public Participant participants[];
    /**
     * Output expressions per participant: outputs[i] holds the strings of participant i+1, which
     * retrieveOutputs parses and evaluates.
     */
    public String[][] outputs;
    /**
     * Counts the output shares stored by receive(); retrieveOutputs waits until it reaches n times
     * this participant's output count.
     */
    public int gotOutputs=0;
    /**
     * result[i][j] holds the computed value of output j of participant i+1.
     */
    ComputationResult result[][];
    /**
     * myResultShares[k][s] holds the share with Shamir index s+1 of this participant's k-th
     * output: one row per own output and one column per participant.
     */
    public SS [][] myResultShares ;
    Secret [] myResult;
    int n;

    /**
     * Holds decrypted WCSP shares that arrive under category SHARE until shareWCSP has collected n
     * of them.
     */
    ArrayList SHAREqueue=new ArrayList();

    MPCCSP mcsp;	//MPC codedWCSP-a

    /** Pariticipant's number=index is here to have running numbers*/
    int index;


    public DisCSPpart(MPCParticipant p, int index, String publics) {
        mParticipant=p;
        MPC=mParticipant.MPC;
        loadPublicsFromString( publics);
        // n was set while reading the PARTICIPANTS section; copying it keeps the computation's
        // count equal to it.
        MPC.n_o_p=n;
        this.index=index;
        result=new ComputationResult[n][];
        // Both arrays are sized from outputs, so the public data must contain an OUTPUTS section
        // with an entry for this index.
        myResult=new Secret[outputs[this.index-1].length];
        myResultShares=new SS[outputs[this.index-1].length][n];
    }
    public DisCSPpart(MPCParticipant p, int index, String problem, String publics) {
        mParticipant=p;
        MPC=mParticipant.MPC;
        loadPublicsFromFile( publics);
        load(problem,index);
        MPC.n_o_p=n;
        this.index=index;
        result=new ComputationResult[n][];
        myResult=new Secret[outputs[this.index-1].length];
        myResultShares=new SS[outputs[this.index-1].length][n];
    }

    private void loadPublicsFromString(String pub) {
        StringTokenizer st;
        String input;
        try {
            // Splitting on newline and carriage return makes each line one token, so the string
            // follows the same line layout as the file.
            st = new StringTokenizer(pub, "\n\r");
            input = Utils.getString(st);
            if(!input.equals("GENERIC_V2")) {
                throw new RuntimeException("Bad Public File (String) Type: \"" + input + "\"");
            }
            readGen2(st);
        }
        catch(Exception e) {
            throw new  RuntimeException("Exception:"+ e);
        }
    }

    private void loadPublicsFromFile(String src) {
        RandomAccessFile publicsFile;
        String input;

        try {
            File sourceFile = new File(src);
            if(!sourceFile.canRead()) {
                System.out.println("\nCannot read file " + src + " ...");
                throw new RuntimeException("Bad problem");
            }
            publicsFile = new RandomAccessFile(sourceFile, "r");
            input = Utils.getString(publicsFile);
            if(!input.equals("GENERIC_V2")) {
                throw new RuntimeException("Bad Public File Type: \"" + input + "\"");
            }
            readGen2(publicsFile);
            publicsFile.close();
        }
        catch(IOException e) {
            throw new  RuntimeException("Exception:"+ e);
        }
    }

    /**
     * For each of the n participants in order, reads a count followed by that many expressions. n
     * must already be known, so PARTICIPANTS has to precede OUTPUTS.
     */
    void readOut2(Object f) {
        outputs=new String[n][];
        for (int i=0;i<n;i++){
            int len=Utils.getInt(f);
            outputs[i]=new String[len];
            for (int j=0;j<len;j++)
                outputs[i][j]=Utils.getString(f);
        }
    }

    /**
     * Reads the participant count and then one record per participant: host, port and two big
     * integers. With allFixed the records are still consumed to keep the reader in step, but no
     * participants are built.
     */
    void readPar2(Object f,boolean allFixed) {

        n=Utils.getInt(f);
        if (!allFixed) {
            MPC.participants=participants=new Participant[n];
            // A count of 0 means none was given, so only a nonzero count that differs is an error.
            if (MPC.n_o_p!=0 && MPC.n_o_p!=n)
                throw new RuntimeException("Different NbOfParticipants: in_publics_file="+n+" parameter="+ MPC.n_o_p);
            // set before the ParticipantNet entries register their addresses with the NetManager
            MPC.n_o_p=n;
        }
        for (int i=0; i<n; i++) {
            String host = Utils.getString(f);
            int p = Utils.getInt(f);
            String x = Utils.getString(f);
            String y = Utils.getString(f);
            BigInteger X = new BigInteger(x);
            BigInteger Y = new BigInteger(y);
            if (!allFixed) {
                participants[i]=new ParticipantNet(mParticipant,i+1, host, p, X, Y);
                // Mixnet use is turned off as soon as any X is below the modulus times (n+1). With
                // n=3, each X must be at least 4 times the modulus. The check uses the modulus
                // SecretI holds at this moment, so a MODULUS section has to come earlier to count.
                if (X.compareTo(SecretI.modulus.multiply(new BigInteger(""+ (1+n))))<0)
                    MPC.allowMixnet=false;
            }
        }

        if (!allFixed) {
            MPC.participants=participants;
            MPC.n_o_p=MPC.participants.length;
        }
    }

    private void readGen2(Object f) {
        readGen2(f,false);
    }
    /**
     * Dispatches on section headers until an EOF token. A token that matches no header is skipped,
     * and each section reader consumes only its own entries.
     */
    private void readGen2(Object f,boolean allFixed) {
        String input;

        input=Utils.getString(f);
        while(!input.equals("EOF")) {

            if(input.equals("VARIABLES") ) {
                readVar2(f);
            }
            else if( input.equals("PARTICIPANTS")) {
                readPar2(f,allFixed);
            }
            else if( input.equals("OUTPUTS")) {
                readOut2(f);
            }
            else if( input.equals("MODULUS")) {
                SecretI.modulus=new BigInteger(Utils.getString(f));
            }
            input=Utils.getString(f);
            // A null or empty token also ends reading, so input without EOF simply stops the loop.
            if(input==null || input.equals("")) break;
            if(MPComputation.debug)System.out.println("Reading: "+input);
        }
    }

    /**
     * Used when the participant table already exists. The problem comes from the superclass
     * constructor, and the publics are read with allFixed so that their records do not replace
     * par.
     */
    public  DisCSPpart(MPCParticipant p, int index, Participant [] par, String problem, String publics) {
        super(problem,index);
        mParticipant=p;
        MPC=mParticipant.MPC;
        try{
            RandomAccessFile publicsFile = new RandomAccessFile(publics, "r");
            readGen2(publicsFile,true);
            publicsFile.close();
        }
        catch (IOException ex) {
            throw new RuntimeException("Ex:"+ex);
        }

        participants=par;
        // readPar2 and readOut2 sized outputs by the count in the file, so that count must match
        // par.length or later loops over n go out of range.
        n=participants.length;
        MPC.n_o_p=participants.length;
        MPC.participants=participants;
        this.index=index;
        result=new ComputationResult[n][];
        myResult=new Secret[outputs[this.index-1].length];
        myResultShares=new SS[outputs[this.index-1].length][n];
    }



    /** Solves this subproblem of whole distributed CSP */
    public ComputationResult[ ] solve() {
        mParticipant.setKeys(new SKC[0]);
        mcsp=shareWCSP();               //ja (najbrze kao i drugi) dijelim subproblem
        if (mcsp==null) return null;    //ako nije dobijen subproblem - pravi problem
        Associations opened=mcsp.solve(new Associations());    //solve and return the coded result
        return retrieveOutputs(opened); //get the outputs
    }

    /** hocete li rezultate */
    ComputationResult[] retrieveOutputs(Associations opend) {
        int i,j;
        int size=n;
        for(i=0; i<size; i++) {
            result[i]=new ComputationResult[outputs[i].length];
            for(j=0; j<outputs[i].length; j++) {
                ExpNode node=ExpReader.parse(outputs[i][j]);
                result[i][j]=Exp.evaluate(mParticipant,node,opend);
            }
        }
        // Runs the queued computations after all expressions are set up and before any share is
        // read, so the sending loop sees finished results.
        mParticipant.doComputations();
        for(i=0; i<size; i++) {
            for(j=0; j<outputs[i].length;j++) {
                // The output position j travels as the command, and the owner's receive() uses it
                // as the row in myResultShares.
                if (result[i][j].result instanceof SS) MPC.participants[i].receive("OUTPUTS",""+j,result[i][j].result);
            }
        }
        while(gotOutputs<n*outputs[index-1].length) mParticipant.yield();
        //uzimamo iz 2D niza i rekonstruiramo
        ComputationResult [] rez=new ComputationResult[outputs[index-1].length];
        Shamir sh;
        for (i=0;i<rez.length;i++) {
            // Rebuilds output i from its collected shares by Shamir reconstruction.
            sh=new Shamir(myResultShares[i]);
            myResult[i]=sh.getSecret();
            System.out.println("Result "+outputs[index-1][i]+" = " + myResult[i]);
            rez[i]=new ComputationResult();
            rez[i].result=myResult[i].getBI();
            rez[i].name=outputs[index-1][i];
            rez[i].present=true;
        }

        System.out.println("Total messages: " + mParticipant.TM);
        System.out.println("Logic clocks: " + mParticipant.LC);
        System.out.println("Total multiplications: " + mParticipant.nMult/MPC.n_o_p);
        return rez;


    }

    /**
     * Routes an incoming message by category; the category strings differ, so at most one branch
     * acts. Peer shares are decrypted with the key for sender from, and mixnet payloads with this
     * participant's own secret key. Returns false when the needed queue does not exist yet and
     * true otherwise, including for ignored OUTPUTS messages.
     */
    public boolean receive(String category,String command,Object o,int from) {
        boolean ret=true;
        SKC key=mParticipant.getKey(from);
        int i;


        if ("SHARE".equals(category)) {
            if(MPC.debug) System.out.print("Got:" + category+" "+command+" "+o);
            ((WCSP)o).decrypt(key);
            if(MPC.debug) System.out.println(" decrypted: " + o);
            SHAREqueue.add(o);
        }


        if ("COMPUTE".equals(category)) {
            // Queues a pair made of the command and the decrypted operand.
            Object [] info=new Object[2];
            info[0]=command;
            SSoSI op = (SSoSI)o;
            info[1]=op.decrypt(key);
            if(mParticipant.SSqueue==null)  ret= false;
            else mParticipant.SSqueue.add(info);
        }

        if ("MIXNET".equals(category)) {
            // SHUFFLING items are queued as received. Other items are decrypted first: WCSP
            // objects whole, and share arrays entry by entry with null entries skipped.
            if (command.equals("SHUFFLING")) {
                ArrayList l=mParticipant.shufflingQ;
                if(l==null) return false;
                if(MPC.debug) System.out.print("Got:"+category+" "+command+" "+o);
                l.add(o);
            }
            else {
                ArrayList l=mParticipant.shuffledQ;
                if(l==null) return false;
                if (o instanceof WCSP) {
                    if(MPC.debug) System.out.print("Got:"+category+" "+command+" "+o);
                    ((WCSP)o).decrypt(mParticipant.getSK());
                    if(MPC.debug) System.out.println(" decrypted: "+ o);
                    l.add(o);
                }
                if (o instanceof SS[]) {
                    SS [] shu=(SS[])o;
                    for (i=0;i<shu.length;i++) if (shu[i]!=null)
                            shu[i].decrypt(mParticipant.getSK());
                    l.add(o);
                }
            }
        }

        if ("UNMIXNET".equals(category)) {
            // UNSHUFFLING items are queued unchanged. Returning arrays have each non-null share
            // decrypted with the own secret key before queuing.
            if (command.equals("UNSHUFFLING")) {
                if(MPC.debug) System.out.println(o+" Received at: "+(index-1));
                ArrayList l=mParticipant.unshufflingQ;
                if(l==null) return false;
                l.add(o);
            }
            else {
                ArrayList l=mParticipant.unshuffledQ;
                if(l==null) return false;
                SS [] shu=(SS[])o;
                for (i=0;i<shu.length;i++) {
                    if(MPC.debug) System.out.println("e<-["+i+"]"+shu[i]);
                    if (shu[i]!=null) shu[i].decrypt(mParticipant.getSK());
                    if(MPC.debug)System.out.println("u<-["+i+"]"+shu[i]);
                }
                l.add(o);
            }
        }



        if ("OUTPUTS".equals(category)) {
            int cmdd;
            try {
                // The command carries the output position sent by retrieveOutputs; a non-numeric
                // or out-of-range position is ignored.
                cmdd=Integer.parseInt(command);
            }
            catch (NumberFormatException e) {
                return ret;
            }
            if (cmdd<0 || cmdd>=myResultShares.length) return ret;
            SS share=(SS)o;
            share.decrypt(key);
            // Shamir share indices start at 1, so share index 2 lands in column 1.
            int shareIndex=share.getIndex().getInt()-1;
            if (shareIndex<0 || shareIndex>=myResultShares[cmdd].length) return ret;
            myResultShares[cmdd][shareIndex]=share;
            gotOutputs++;
        }
        return ret ;
    }

    /**
     * Splits this local problem into n Shamir shares, using the threshold from
     * maxNrOfRevealingShares(n) and the computation's random source. Sends share i to participant
     * i+1, then blocks until n shares are queued.
     */
    MPCCSP shareWCSP() {
        int i;

        WCSP[] shares=new ShamirWCSP(this,n,Shamir.maxNrOfRevealingShares(n), MPC.rnd).getShares();

        for(i=0; i<n; i++) {
            participants[i].receive("SHARE", "SWCSP", shares[i]);
        }

        while(SHAREqueue.size()<n) {	//doslo
            mParticipant.yield();
        }

        // Merges the received shares into one WCSP built from this one, giving the shared whole
        // problem that MPCCSP solves.
        WCSP rez=new WCSP(this);    //da "rijesi izraze" koje sadrzi
        // Each share is removed as it is merged, so the queue is empty afterwards.
        for(i=0; i<n; i++) rez.addWCSP((WCSP)SHAREqueue.remove(0));
        MPCCSP mc=new MPCCSP(mParticipant,rez);
        // Passes on the 1-based participant number.
        mc.index=index;
        return mc;
    }



}
