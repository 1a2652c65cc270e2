/*
 * Splits a secret into Shamir shares and rebuilds a secret from shares. Splitting passes the
 * secret and rnd to a Polynomial of degree threshold − 1 and evaluates it at indices 1 to
 * nrOfParticipants. Reconstruction uses only the first threshold shares. A template share, when
 * kept, supplies index and threshold for wrapping results back into shares of shares.
 */
package mcs.crypto;

import java.util.Random;

public class Shamir
    {
    SS[] shares;
    Secret secret;
    Polynomial polynomial;
    SS ssosiTemplate;
    int nrOfParticipants;
    int nrOfRevealingShares;
    Random rnd;

    /**
     * Integer division: 5 participants give 3, 4 give 2.
     */
    static public int maxNrOfRevealingShares(int n)
	{
	return (n+1)/2;
	}
    
    /**
     * For n ≥ 1, the largest odd number not above n: 6 gives 5, 7 gives 7.
     */
    static public int maxNrOfRevealingSharesMul(int n)
	{
	return ((n-1)/2)*2+1;
	}


    /**
     * Keeps sss as template so getSSecret and getSSoShares can copy its index and threshold.
     */
    public Shamir(SSI sss,int nrOfParticipants,int nrOfRevealingShares,Random rnd)
        {
	this.rnd = rnd;

	ssosiTemplate = sss;

        share(sss.share,nrOfParticipants,nrOfRevealingShares);
        }

    /**
     * Sets no template, so getSSecret and getSSoShares need one of the other constructors.
     */
    public Shamir(Secret secret,int nrOfParticipants,int nrOfRevealingShares,Random rnd)
        {
	this.rnd = rnd;

        share(secret,nrOfParticipants,nrOfRevealingShares);
        }

    private void share(Secret secret,int nrOfParticipants,int nrOfRevealingShares)
        {
        this.secret = secret;
        this.nrOfParticipants = nrOfParticipants;
        this.nrOfRevealingShares = nrOfRevealingShares;

        polynomial = new Polynomial(this.nrOfRevealingShares-1,rnd,this.secret);

        shares = new SS[nrOfParticipants];
        if(PaillierPKC.debug)System.out.print("Shamir:"+this.secret+" -> ");
        // Indices start at 1, keeping clear of zero where reconstruction evaluates; share i sits
        // in slot i − 1.
        for(int i=1;i<=nrOfParticipants;i++)
            {
            SSIndex index = SSIndexS.getSSIndex(i);
            shares[i-1] = polynomial.value(index);
            if(PaillierPKC.debug)System.out.print(""+index+":"+shares[i-1]+" ");
            }
        if(PaillierPKC.debug)System.out.println();
        }

    public Shamir(SS[] sss)
        {
        reconstruct(sss);
        }

    public Shamir(SSoSI[] sss)
        {
        SS[] sos = new SS[sss.length];
        for(int i=0;i<sss.length;i++)
            {
            // Rebuilds a plain share from sss[i].share.share with that element's i and n_o_r.
            sos[i] = new SSI(sss[i].share.share,sss[i].i,sss[i].n_o_r);
            }
        reconstruct(sos);
        this.ssosiTemplate = sss[0].share;
        }

    // Lagrange interpolation at zero over the first nrOfRevealingShares shares
    public void reconstruct(SS[] sss)
        {
        this.shares = sss;
        if(shares==null || shares.length == 0)throw new RuntimeException("no share available");

        // The threshold comes from the first share; fewer shares than that overruns the array.
        nrOfRevealingShares = shares[0].getNrOfRevealingShares();

        SSIndex index = shares[0].getIndex();

        Secret secret = null;

	SSIndex[] rshares=new SSIndex[nrOfRevealingShares];
	
        for(int i=0;i<nrOfRevealingShares;i++)
            rshares[i]=shares[i].getIndex();
        
	for(int i=1;i<nrOfRevealingShares;i++)
	    {
	    // index becomes the product of all threshold indices, the numerator of every Lagrange
	    // weight.
	    index = index.multiply(shares[i].getIndex());
	    }
        
        for(int i=0;i<nrOfRevealingShares;i++)
            {
            SSIndex difference = null;
            for(int j=0;j<i;j++)
                {
                if(difference==null) difference = rshares[j].subtract(rshares[i]);
                else difference=difference.multiply(rshares[j].subtract(rshares[i]));
                }
            for(int j=i+1;j<nrOfRevealingShares;j++)
                {
                if(difference==null) difference = rshares[j].subtract(rshares[i]);
                else difference = difference.multiply(rshares[j].subtract(rshares[i]));
                }
            
            // A threshold of 1 leaves difference null: the empty product, so l = 1.
            SSIndex l=SSIndexS.divide(index,difference==null?rshares[i]:difference.multiply(rshares[i]));

	    
            // Sums each share times its weight, giving the interpolated value.
            if(secret==null) secret = shares[i].toSecret().multiply(l);
            else secret = secret.add(shares[i].toSecret().multiply(l));
            
            }
        this.secret = secret;
        
        }

    /**
     * Participant numbers are 1-based.
     */
    public SS getShare(int i)
        {
        return shares[i-1];
        }

    public SS[] getShares()
        {
        return shares;
        }

    public Secret getSecret()
        {
        return secret;
        }

    public SSI getSSecret()
        {
        // Needs the template from a constructor that sets it.
        return new SSI(secret,ssosiTemplate.getIndex(),ssosiTemplate.getNrOfRevealingShares());
        }

    public SSoSI[] getSSoShares()
        {
        SSoSI[] ss = new SSoSI[shares.length];
        for(int i=0;i<ss.length;i++)
            {
            // Each share must be an SSI, as those from polynomial evaluation are expected to be.
            ss[i]=new SSoSI( (SSI) shares[i],ssosiTemplate.getIndex(),ssosiTemplate.getNrOfRevealingShares());
            }
        return ss;
        }

    }
