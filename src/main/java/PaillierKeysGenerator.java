/*
 * Builds a Swing applet that generates a new Paillier key pair from a typed key size and shows the
 * results as decimal text. init stacks the input fields, the button and the output areas
 * vertically, then registers the applet as the button's listener. actionPerformed validates the
 * size, constructs a PaillierPKC with a fresh SecureRandom, and copies p, q, n and g into the text
 * areas. It also writes "n#g" as the public key to copy.
 */
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.SecureRandom;

import javax.swing.BoxLayout;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import mcs.crypto.PaillierPKC;

// TO DO: make it possible to specify a different seed from applet.

public class PaillierKeysGenerator extends JApplet implements ActionListener 
{
	JLabel mStatusText = new JLabel("Enter the size of the keys to be generated, and press the button");
	JTextArea mSK = new JTextArea();
	JTextArea mP = new JTextArea();
	JTextArea mQ = new JTextArea();
	JTextArea mG = new JTextArea();
	JTextArea mN = new JTextArea();
	JTextArea mPK = new JTextArea();
	JTextField mKeySize = new JTextField();
	JTextField mSeed = new JTextField();
	JScrollPane mS_PK = new JScrollPane(mPK);
	JScrollPane mS_SK = new JScrollPane(mSK);
	JScrollPane mS_P = new JScrollPane(mP);
	JScrollPane mS_Q = new JScrollPane(mQ);
	JScrollPane mS_G = new JScrollPane(mG);
	JScrollPane mS_N = new JScrollPane(mN);
	JButton mSubmit = new JButton("Generate New Paillier Key");
	
	public void init()
	{
		// Wrapping lets long numbers break across lines inside their scroll panes instead of
		// running off to the right.
		mP.setLineWrap(true);
		mQ.setLineWrap(true);
		mPK.setLineWrap(true);
		mN.setLineWrap(true);
		mG.setLineWrap(true);
		// Capping each field at 300x20 stops the vertical BoxLayout from stretching the
		// single-line inputs to fill spare height.
		mKeySize.setPreferredSize(new Dimension(300,20));
		mKeySize.setMaximumSize(new Dimension(300,20));
		mSeed.setPreferredSize(new Dimension(300,20));
		mSeed.setMaximumSize(new Dimension(300,20));
		Container contentPane = getContentPane();
		// Y_AXIS stacks components top to bottom in the order they are added below, so the add
		// calls fix the on-screen order.
		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
		contentPane.add(new JLabel("Key size:"));
		contentPane.add(mKeySize);
		contentPane.add(new JLabel("Optional: Type here a random string (seed for random numbers):"));
		contentPane.add(mSeed);
		contentPane.add(mSubmit);
		contentPane.add(new JLabel("Secrets Key Factors"));
		contentPane.add(new JLabel("TO BE SAVED: p"));
		contentPane.add(mS_P);
		contentPane.add(new JLabel("q"));
		contentPane.add(mS_Q);
		contentPane.add(new JLabel("TO BE SAVED: Public Key in the DisCSP applet format (n#g)"));		
		contentPane.add(mS_PK);		
		contentPane.add(new JLabel("Public Key Data"));
		contentPane.add(new JLabel("n"));
		contentPane.add(mS_N);
		contentPane.add(new JLabel("g"));
		contentPane.add(mS_G);
		contentPane.add(mStatusText);
		mSubmit.addActionListener(this);
	}

	public void actionPerformed(ActionEvent e) 
	{
		// The guard ignores events from any other source that might share this listener.
		if (e.getSource() == mSubmit)
		{
			String sz = mKeySize.getText();
			String trimmed = sz.trim();
			int size;
			// parseInt rejects empty text, non-digits and values outside the int range; each case
			// shows a message and returns, leaving earlier output untouched.
			try 
			{ size = Integer.parseInt(trimmed);}
			catch (Exception exc)
			{
				mStatusText.setText("Not a valid number as key size");
				repaint(1);
				return;
			}
			// The range check applies to the halved value and uses integer division: entering 5
			// gives 2 (rejected), 6 gives 3 and 7 also gives 3 (accepted), and 4801 gives 2400
			// while 4802 gives 2401 (rejected).
			size /= 2;
			if ((size <= 2) || (size > 2400))
			{
				mStatusText.setText("Key size out of range: 3-2400");
				repaint(1);
				return;
			}
			String seed = mSeed.getText();
			seed = sz.trim();
			// the seed is not used yet: a fresh SecureRandom is always taken
			seed.getBytes();
			SecureRandom rnd;
			{
				rnd = new SecureRandom();
			}
			// Key generation runs inside the event handler, and only half the entered size reaches
			// PaillierPKC.
			PaillierPKC kp = new PaillierPKC(size, rnd);
			repaint(1);
			mP.setText(""+kp.getP());
			mQ.setText(""+kp.getQ());
			mN.setText(""+kp.getN());
			mG.setText(""+kp.getG());
			// The public key is n and g joined by a single '#', with n first.
			mPK.setText(""+kp.getN()+"#"+kp.getG());
			mStatusText.setText("Done. You can Cut & Paste the Keys!");
			repaint(1);
			
		} // if (e.getSource() == mSubmit)
		
	} // public void actionPerformed(ActionEvent e) 

	
} // PaillierKeysGenerator
