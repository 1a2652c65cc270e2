/*
 * Stand-in for the Hub server, written from its only caller, mcs.net.AppletNetManager; the real
 * Hub is not part of this project. It relays the messages of the participants of a computation:
 * a client first writes a String (the computation's name), an int n_o_p and an int index, then
 * pairs of an int (the destination's index) and a Message. Each Message goes, flushed, to the
 * client of the same name with that index; the messages for one that has not connected yet are
 * held until it does.
 *
 * Run with the project's classes on the classpath (to read Message):
 *   java -cp target/classes:target/lib/* stubs/Hub.java 2000
 */
import java.io.EOFException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;

public class Hub implements Runnable
{
	/** "name#index" to the client's stream */
	static Hashtable clients = new Hashtable();
	/** "name#index" to the messages held for a client not connected yet */
	static Hashtable held = new Hashtable();

	Socket socket;

	Hub(Socket socket)
	{
		this.socket = socket;
	}

	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 2000;
		ServerSocket server = new ServerSocket(port);
		System.out.println("Hub listening on port " + port);
		while (true)
			new Thread(new Hub(server.accept())).start();
	}

	static synchronized void deliver(String client, Object message) throws Exception
	{
		ObjectOutputStream os = (ObjectOutputStream)clients.get(client);
		if (os == null)
		{
			ArrayList l = (ArrayList)held.get(client);
			if (l == null) held.put(client, l = new ArrayList());
			l.add(message);
			return;
		}
		os.writeObject(message);
		os.flush();
	}

	static synchronized void connect(String client, ObjectOutputStream os) throws Exception
	{
		clients.put(client, os);
		ArrayList l = (ArrayList)held.remove(client);
		for (int i = 0; l != null && i < l.size(); i++)
			deliver(client, l.get(i));
	}

	public void run()
	{
		String client = null;
		ObjectOutputStream os = null;
		try
		{
			ObjectInputStream is = new ObjectInputStream(socket.getInputStream());
			String name = (String)is.readObject();
			int nop = is.readInt();
			int index = is.readInt();
			System.out.println("Participant " + index + " of " + nop + " joined \"" + name + "\"");
			client = name + "#" + index;
			connect(client, os = new ObjectOutputStream(socket.getOutputStream()));
			while (true)
			{
				int destination = is.readInt();
				deliver(name + "#" + destination, is.readObject());
			}
		}
		catch (EOFException e)
		{ // the client has left
		}
		catch (Exception e)
		{
			System.out.println("Hub: " + e);
		}
		synchronized (Hub.class)
		{ // a later computation of the same name starts anew
			if (client != null && clients.get(client) == os) clients.remove(client);
		}
	}
}
