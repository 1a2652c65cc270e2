/*
 * Splits one party's named inputs into Shamir shares and renders them as text. Tables hold rows of
 * Secret cells, vectors hold Secret arrays, and values hold single Secrets. share() gives every
 * cell its own Shamir instance, all drawing on the caller's Random. Share number a of each cell
 * goes into the same name and position of the a-th returned Inputs, at array slot a-1.
 */
package mcs.csp;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import mcs.crypto.PKC;
import mcs.crypto.Secret;
import mcs.crypto.Shamir;

/**
 * Holds the named tables, vectors and values of a party's inputs,
 * either as secrets or as their Shamir shares.
 */
public class Inputs implements Serializable {
	/**
	 * Party index, copied unchanged into every share built by share().
	 */
	public int index;
	/**
	 * Each map goes from a name to data: tables to Object[][], vectors to Object[], and values to
	 * a single object, as the casts in share() and toString() expect.
	 */
	public Hashtable tables  = new Hashtable();
	public Hashtable vectors = new Hashtable();
	public Hashtable values  = new Hashtable();

	public Inputs(int index) {
		this.index=index;
	}

	/**
	 * Both return this object itself, so calls can be chained.
	 */
	public Inputs decrypt(PKC pki) { return this; }
	public Inputs encrypt(PKC pki) { return this; }
	// ---------------------------------------------------------
	// Share computation ---------------------------------------
	// ---------------------------------------------------------

	Inputs[] share(int nbShares, int threshold, Random rnd) {
		// One empty Inputs per share, each carrying this party's index.
		Inputs[] all = new Inputs[nbShares];
		for (int i=0; i < nbShares; i++) {
			all[i] = new Inputs(this.index);
		}
		Enumeration t = tables.keys();
		while( t.hasMoreElements() ) {
			String tName = (String) t.nextElement();
			Object[][] aTable = (Object[][]) tables.get(tName);
			// This local shadows the tables field from here on. The line above still reads the
			// field, so keep that order when editing. Rows may differ in length and keep their
			// own length.
			Object[][][] tables = new Object[nbShares][aTable.length][];
			for (int i=0; i < aTable.length; i++) {
				for (int a=0; a < nbShares; a++)
					tables[a][i] = new Object[aTable[i].length];
				for (int j=0; j < aTable[i].length; j++) {
					// Each cell must be a Secret, or the cast throws ClassCastException.
					Shamir sss = new Shamir(
							(Secret) aTable[i][j],
							nbShares,threshold,rnd);
					// Share numbers start at 1 but arrays at 0. With nbShares 3, shares 1, 2 and 3
					// land in slots 0, 1 and 2.
					for (int a=1; a <= nbShares; a++)
						tables[a-1][i][j] = sss.getShare(a);
				}
			}
			for (int a=1; a <= nbShares; a++)
				all[a-1].tables.put(tName,tables[a-1]);
		}
		Enumeration v = vectors.keys();
		while( v.hasMoreElements() ) {
			String vName = (String) v.nextElement();
			Object[] aVector = (Object[]) vectors.get(vName);
			// Shadows the vectors field exactly as the tables case does, so the field read on the
			// line above must stay before this declaration.
			Object [][] vectors = new Object[nbShares][aVector.length];
			for (int j=0; j < aVector.length; j++) {
				Shamir sss = new Shamir(
						(Secret) aVector[j],
						nbShares,threshold,rnd);
				for (int a=1; a <= nbShares; a++)
					vectors[a-1][j] = sss.getShare(a);
			}
			for (int a=1; a <= nbShares; a++)
				all[a-1].vectors.put(vName,vectors[a-1]);
		}
		Enumeration s = values.keys();
		while( s.hasMoreElements() ) {
			String sName = (String) s.nextElement();
			Object aValue =  values.get(sName);
			// Shadows the values field too: one slot per share, for a single secret.
			Object [] values = new Object[nbShares];
			Shamir sss = new Shamir( (Secret) aValue, nbShares, threshold,rnd);
			for (int a=1; a <= nbShares; a++)
				values[a-1] = sss.getShare(a);
			for (int a=1; a <= nbShares; a++)
				all[a-1].values.put(sName,values[a-1]);
		}
		return all;
	}

	/**
	 * Prints each table row as "[ a b]," and each entry on its own line. Entries come out in
	 * Hashtable enumeration order, not insertion order.
	 */
	public String toString() {
		String s = "MyIndex "+index+" \n";
		Enumeration t = tables.keys();
		while( t.hasMoreElements() ) {
			String tName = (String) t.nextElement();
			s += tName+"={";
			Object[][] aTable = (Object[][]) tables.get(tName);
			for (int i=0; i < aTable.length; i++) {
				s += "[";
				for (int j=0; j < aTable[i].length; j++) {
					s += " "+aTable[i][j];
				}
				s += "],";
			}
			s += "}\n";
		}
		Enumeration v = vectors.keys();
		while( v.hasMoreElements() ) {
			String vName = (String) v.nextElement();
			s += vName+"={";
			Object [] aVector = (Object[]) vectors.get(vName);
			for (int i=0; i < aVector.length; i++) {
				s += " "+aVector[i];
			}
			s += "}\n";
		}
		Enumeration sc = values.keys();
		while( sc.hasMoreElements() ) {
			String sName = (String) sc.nextElement();
			s += sName+"={";
			Object inp = values.get(sName);
			s += inp;
			s += "}\n";
		}
		return s;
	}
}
