package mcs.apps;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import mcs.crypto.SecretI;
import mcs.mpc.MPCParticipant;
import mcs.mpc.MPComputation;
import mcs.mpc.MixnetWCSP;
import mcs.mpc.Participant;
import mcs.mpc.ParticipantI;
import mcs.utils.GetOpt;

/**
 * Runs all participants of a computation in one process: each ParticipantI is stepped in turn
 * and the messages they send each other are handed on between the steps.
 */
public class NetSimulator extends GetOpt
{
	/**
	 * The messages not handed on yet, in order: {to, type, from, content, fromIndex}.
	 */
	static ArrayList queue = new ArrayList();
	/**
	 * The participants stepped at least once: their solvers have set their keys.
	 */
	static Vector stepped = new Vector();
	/**
	 * The MPCParticipant of each ParticipantI.
	 */
	static Hashtable parents = new Hashtable();
	static MPComputation computation;

	/**
	 * The content is queued as a copy, as the network hands on what the sender wrote.
	 */
	public static void send(ParticipantI to, String type, String from, Object content, int fromIndex)
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(content);
			out.close();
			content = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		}
		catch (Exception e)
		{
			throw new RuntimeException("" + e);
		}
		if (content instanceof MixnetWCSP)
		{ // as the net managers do with a mixnet problem they receive
			((MixnetWCSP)content).mParticipant = (MPCParticipant)parents.get(to);
			((MixnetWCSP)content).MPC = computation;
		}
		queue.add(new Object[] {to, type, from, content, new Integer(fromIndex)});
	}

	/**
	 * Hands on the queued messages; one that its participant can't take yet stays queued.
	 */
	static void deliver()
	{
		for (int i = 0; i < queue.size();)
		{
			Object[] m = (Object[])queue.get(i);
			ParticipantI to = (ParticipantI)m[0];
			if (stepped.contains(to)
					&& to.send((String)m[1], (String)m[2], m[3], ((Integer)m[4]).intValue()))
				queue.remove(i);
			else
				i++;
		}
	}

	public static void main(String[] args) throws IOException
	{
		computation = new MPComputation("Simulation");
		char option;
		while ((option = getopt(args, "A:de:mo:wx")) != '\uffff')
		{
			switch (option)
			{
				case 'A':
					computation.algFile = optarg;
					SMC.loadAlgFile(computation);
					break;
				case 'd':
					MPComputation.debug = true; break;
				case 'e':
					computation.ac = optarg; break;
				case 'm':
					computation.printMessages = true; break;
				case 'o':
					computation.OPERATIONS = Integer.parseInt(optarg); break;
				case 'w':
					computation.mDisWCSP = false; break;
				case 'x':
					SecretI.encryption = false; break;
				default:
					System.err.println("Use: java mcs.apps.NetSimulator [-w] [-x] [-d] [-m] "
							+ "[-o parOps] [-A algFile] [-e exp] publicsFile secretsFile1 ... secretsFileN");
					return;
			}
		}
		String publics = args[optind];
		int n = args.length - optind - 1;
		Participant[] peers = new Participant[n];
		ParticipantI[] participants = new ParticipantI[n];
		for (int i = 1; i <= n; i++)
		{
			MPCParticipant it = new MPCParticipant(computation, i);
			participants[i - 1] = new ParticipantI(it, i, peers, args[optind + i], publics);
			peers[i - 1] = participants[i - 1];
			parents.put(participants[i - 1], it);
		}
		boolean finished;
		do
		{
			finished = true;
			for (int i = 0; i < n; i++)
			{
				if (participants[i].finished) continue;
				finished = false;
				participants[i].step();
				stepped.add(participants[i]);
				deliver();
			}
		} while (!finished);
	}
}
