package mcs.crypto;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

/**
 * This class implements Paillier cryptosystem - a public-key cryptosystem with additive homomorphic properties (that is,
 * with the product of two encrypted values being an encryption of the sum of the original values).
 * <p>
 * A key may be initialized with two prime numbers, {@code p} and {@code q} (from which modulus {@code n} and private
 * decryption key are derived), with {@code n} and {@code g} for encryption only, or with randomly generated primes of
 * a given bit length.
 * <p>
 * {@link #encrypt(BigInteger)} takes only a message to be encrypted and generates a random {@code r} value.
 * {@link #encrypt(BigInteger, BigInteger)} takes as an input not only the message {@code m} but also a value
 * {@code r}.
 * <p>
 * {@link #decrypt(BigInteger)} takes only one parameter - the value to be decrypted.
 */
public class PaillierPKC implements PKC {
	/**
	 * Shared by every instance for encryption; the (int, Random) constructor draws its primes from
	 * the generator passed to it.
	 */
	static private Random rnd = new SecureRandom();
	/**
	 * Stays null for keys built from n and g only, so decrypt and the getP, getQ and getG getters
	 * need a key built from primes.
	 */
	PaillierPKCSecret skey;
	PaillierPKCPublic key;

	public class PaillierPKCPublic {
		BigInteger n; // modulus
		BigInteger g; // selected base
		/**
		 * n squared, kept because encryption and decryption both work modulo n^2.
		 */
		BigInteger n2;
	}

	public class PaillierPKCSecret {
		BigInteger p;
		BigInteger q;
		BigInteger g;
		BigInteger n;
		/**
		 * lambda = lcm(p-1, q-1).
		 */
		BigInteger l;
		BigInteger n2;
		/**
		 * After construction this holds the inverse modulo n of L(g^lambda mod n^2), not L itself.
		 */
		BigInteger d;
	}

	static public boolean debug = false;

	/**
	 * A final false constant, so the verification in encrypt is never reached; when set true,
	 * setCheckSK must be called first.
	 */
	static public final boolean checks = false;
	/**
	 * Key used to verify encryptions when {@link #checks} is set.
	 */
	private static PKC check_sk;

	/**
	 * Set verification encryption.
	 * 
	 * @param pkc
	 *            to verify.
	 */
	public static void setCheckSK(PKC pkc) {
		PaillierPKC.check_sk = pkc;
	}

	public BigInteger getN2() {
		return key.n2;
	}

	public BigInteger getN() {
		return key.n;
	}

	/**
	 * Generates a random number less than {@code max}
	 * 
	 * @param max
	 *            the bound of a random number generated
	 * @return a random number in the [0..{@code max}) range
	 */
	public static BigInteger random(BigInteger max) {
		// Draws max.bitLength() bits, so r < 2*max and one subtraction brings it below max. For
		// example, max=10 draws 0..15, and 13 becomes 3.
		BigInteger r = new BigInteger(max.bitLength(), rnd);
		if (r.compareTo(max) >= 0) {
			r = r.subtract(max);
		}
		return r;
	}

	/**
	 * Increments {@code val}. If the value is greater or the same as {@code max}, it is first reduced by {@code max},
	 * such that it wraps around when {@code max} is achieved.
	 * 
	 * @param val
	 *            the value to begin with for incrementing
	 * @param max
	 *            the max value of an incremented value to return before wrap
	 * @return increment of {@code val}, wrapped around if {@code val} is not less than {@code max}.
	 */
	public static BigInteger increment(BigInteger val, BigInteger max) {
		BigInteger r = val;
		// Reduces by repeated subtraction, then adds one, so the result lies in [1, max]. For
		// example, with max=10: val=10 gives 1, and val=9 gives 10.
		while (r.compareTo(max) >= 0) {
			r = r.subtract(max);
		}
		return r.add(BigInteger.ONE);
	}

	public static BigInteger lcm(BigInteger a, BigInteger b) {
		// Dividing before multiplying keeps the intermediate small. For example, lcm(4,6) =
		// (4/2)*6 = 12.
		return (a.divide(a.gcd(b))).multiply(b);
	}

	public PaillierPKC(BigInteger p, BigInteger q, BigInteger g) {
		// A g whose intValue is zero makes init generate one.
		init(p, q, g);
	}

	/**
	 * Initializes a public key with {@code n} and {@code g}.
	 * 
	 * @param n
	 *            the modulus
	 * @param g
	 *            the base
	 */
	public PaillierPKC(BigInteger n, BigInteger g) {
		// Encryption-only key: skey stays null.
		key = new PaillierPKCPublic();
		key.n = n;
		key.n2 = key.n.multiply(key.n);
		key.g = g;
	}

	/**
	 * Initializes a secret key with random prime factors {@code p} and {@code q}.
	 * 
	 * @param L
	 *            the bit length of the two primes
	 * @param rnd
	 *            the random bit generator used to produce the key.
	 */
	public PaillierPKC(int L, Random rnd) {

		// Bit lengths of 2 or less are raised to 3. The only 3-bit primes are 5 and 7, so the loop
		// below can still find a distinct q.
		if (L <= 2)
			L = 3;
		key = new PaillierPKCPublic();
		skey = new PaillierPKCSecret();

		// Certainty 100 means a composite is returned with probability below 2^-100.
		skey.p = new BigInteger(L, 100, rnd);
		// q is redrawn until it differs from p, so n is never a square of one prime.
		do {
			skey.q = new BigInteger(L, 100, rnd);
		} while (skey.q.compareTo(skey.p) == 0);

		skey.l = lcm(skey.p.subtract(BigInteger.ONE), skey.q.subtract(BigInteger.ONE));

		skey.n = skey.p.multiply(skey.q);
		skey.n2 = skey.n.multiply(skey.n);
		skey.g = generateG(skey.l, skey.n2, skey.n);
		// d = L(g^lambda mod n^2), inverted modulo n below
		skey.d = skey.g.modPow(skey.l, skey.n2).add(skey.n2).subtract(BigInteger.ONE).mod(skey.n2).divide(skey.n);

		key.n = skey.n;
		key.n2 = skey.n2;
		key.g = skey.g;
		// modInverse throws ArithmeticException if the value shares a factor with n. generateG
		// picks g so that it does not.
		skey.d = skey.d.modInverse(skey.n);
	}

	void init(BigInteger p, BigInteger q, BigInteger g) {
		key = new PaillierPKCPublic();
		skey = new PaillierPKCSecret();

		skey.p = p;
		skey.q = q;

		skey.l = lcm(skey.p.subtract(BigInteger.ONE), skey.q.subtract(BigInteger.ONE));

		skey.n = skey.p.multiply(skey.q);
		skey.n2 = skey.n.multiply(skey.n);
		// intValue keeps only the low 32 bits, so a g such as 2^32 also counts as absent and is
		// replaced.
		if (g.intValue() != 0) {
			skey.g = g;
			// d = L(g^lambda mod n^2), inverted modulo n below
			skey.d = skey.g.modPow(skey.l, skey.n2).add(skey.n2).subtract(BigInteger.ONE).mod(skey.n2).divide(skey.n);
		} else {
			skey.g = generateG(skey.l, skey.n2, skey.n);
			System.out.println("generated g is " + skey.g);
			// Description as above
			skey.d = skey.g.modPow(skey.l, skey.n2).add(skey.n2).subtract(BigInteger.ONE).mod(skey.n2).divide(skey.n);
		}

		key.n = skey.n;
		key.n2 = skey.n2;
		key.g = skey.g;
		// A caller-supplied g that makes L(g^lambda mod n^2) share a factor with n makes this
		// throw ArithmeticException.
		skey.d = skey.d.modInverse(skey.n);
	}

	/**
	 * Derives n, n^2 and lambda from the primes p and q.
	 */
	public static BigInteger generateG(BigInteger p, BigInteger q) {
		BigInteger n = p.multiply(q);
		BigInteger n2 = n.multiply(n);
		return generateG(lcm(p.subtract(BigInteger.ONE), q.subtract(BigInteger.ONE)), n2, n);
	}

	/**
	 * Generates a valid {@code g}, such that L(g^lambda mod n^2) is invertible modulo {@code n}.
	 */
	public static BigInteger generateG(BigInteger lambda, BigInteger n2, BigInteger n) {
		BigInteger g = random(n);
		if (g.compareTo(BigInteger.ZERO) == 0)
			g.add(BigInteger.ONE);
		// g must be a unit modulo n.
		while (g.gcd(n).compareTo(BigInteger.ONE) != 0) {
			g = random(n);
		}
		if (debug) {
			BigInteger x = (g.modPow(lambda, n2).add(n2).subtract(BigInteger.ONE)).mod(n2).mod(n);
			if (x.compareTo(BigInteger.ZERO) != 0) {
				throw new RuntimeException("Paillier g=" + g + " n=" + n);
			}
		}
		// Adding n2 before subtracting one keeps the value non-negative when modPow returns 0. The
		// loop steps g forward, skipping non-units, until L(g^lambda mod n^2) is coprime to n.
		while ((g.modPow(lambda, n2).add(n2).subtract(BigInteger.ONE)).mod(n2).divide(n).gcd(n).compareTo(BigInteger.ONE) != 0) {
			g = increment(g, n);
			while (g.gcd(n).compareTo(BigInteger.ONE) != 0) {
				g = increment(g, n);
			}
			if (debug) {
				BigInteger x = (g.modPow(lambda, n2).add(n2).subtract(BigInteger.ONE)).mod(n2).mod(n);
				if (x.compareTo(BigInteger.ZERO) != 0) {
					throw new RuntimeException("Paillier g=" + g);
				}
			}
		}

		return g;

	}

	/**
	 * Encrypts message {@code m} using Paillier's E(g,r)(m)=g^m * r^n mod n^2 with random value {@code r}.
	 * 
	 * @param m
	 *            the message
	 * @return the encrypted value of the message
	 */
	public BigInteger encrypt(BigInteger m) {
		// r must be nonzero and coprime to n.
		BigInteger r = random(key.n);
		int cnt = 0;
		while (r.compareTo(BigInteger.ZERO) == 0 || r.gcd(key.n).compareTo(BigInteger.ONE) != 0) {
			// give up after too many tries and fall back to r = 1
			if (cnt++ > 2000) {
				// After 2001 rejected draws r falls back to 1, and the ciphertext becomes g^m mod
				// n^2 with no randomness.
				r = BigInteger.ONE;
				break;
			}
			r = random(key.n);
		}
		BigInteger cipher = encrypt(m, r);
		if (checks) {
			BigInteger c = check_sk.decrypt(cipher);
			if (c.compareTo(m) != 0)
				throw new RuntimeException("Paillier encryption of " + m + " decrypts to " + c);
		}
		return cipher;

	}

	/**
	 * Computes Paillier encryption of {@code m}, using specific {@code r}.
	 * 
	 * @param m
	 *            the message
	 * @param r
	 *            the selected random value
	 * @return the value of encryption for {@code m} using {@code r}
	 */
	public BigInteger encrypt(BigInteger m, BigInteger r) {

		PaillierPKCPublic key = this.key;
		// Only warns and still encrypts. intValue looks at the low 32 bits only.
		if (r.intValue() == 0) {
			System.err.println("r not provided...");
		}
		BigInteger gPowM = key.g.modPow(m, key.n2);
		// c = g^m * r^n mod n^2. The product of two such values is an encryption of the sum of
		// their messages.
		return gPowM.multiply(r.modPow(key.n, key.n2)).mod(key.n2);
	}

	/**
	 * Decrypts an encrypted message {@code c} using formula D(c)=L(c^lambda mod n^2) * d mod n, where {@code d} is the
	 * decryption key and {@code L} is {@code (x-1)/n}.
	 * 
	 * @param c
	 *            the encryption of the message to decrypt
	 * @return decrypted message
	 */
	public BigInteger decrypt(BigInteger c) {
		PaillierPKCSecret skey = this.skey;
		BigInteger cl = c.modPow(skey.l, skey.n2);
		// L(x) = (x-1)/n, exact when x is 1 modulo n.
		BigInteger m = cl.subtract(BigInteger.ONE).divide(skey.n);
		// Multiplying by d cancels L(g^lambda mod n^2) and leaves m mod n.
		m = m.multiply(skey.d).mod(skey.n);
		return m;
	}

	/**
	 * @return {@code p}, the first of the two prime factors producing this secret key
	 */
	public BigInteger getP() {
		return skey.p;
	}

	/**
	 * @return {@code q}, the second of the two prime factors producing this secret key
	 */
	public BigInteger getQ() {
		return skey.q;
	}

	/**
	 * @return {@code g}, the base for this key
	 */
	public BigInteger getG() {
		return skey.g;
	}

	/**
	 * Provides a method to run a Paillier cryptosystem from a command line. Run it without any parameters to view
	 * argument options.
	 * 
	 * @param argv
	 *            arguments
	 * @throws java.io.IOException
	 */
	public static void main(String[] argv) throws IOException {
		if (argv.length < 1) {
			System.out.println("Usage for encryption: java PaillierPKC e <message> <random r> <n> <g>");
			System.out.println("Usage for decryption: java PaillierPKC d <encryptedMessage> <p> <q> <g>");
			System.out.println("Usage for key generation: java PaillierPKC k <size>");
			System.out.println("Usage for key generation: java PaillierPKC r <n> <p>");
			System.out.println("Usage for key generation: java PaillierPKC t <q> <p> <m>");
		} else {
			if (argv[0].equals("e")) {
				PaillierPKC paillierSK = new PaillierPKC(new BigInteger(argv[3]), new BigInteger(argv[4]));
				BigInteger encr = paillierSK.encrypt(new BigInteger(argv[1]), new BigInteger(argv[2]));
				System.out.println(encr);
			} else if (argv[0].equals("r")) {
				BigInteger n = new BigInteger(argv[1]);
				BigInteger p = new BigInteger(argv[2]);
				// Prints n/p, which is the other factor when p divides n.
				System.out.println("" + n.divide(p));
			} else if (argv[0].equals("t")) {
				BigInteger q = new BigInteger(argv[1]);
				BigInteger p = new BigInteger(argv[2]);
				// Reads a third argument m and compares it with q*p.
				BigInteger m = new BigInteger(argv[3]);
				System.out.println("" + (q.multiply(p)));
				if (m.compareTo(q.multiply(p)) != 0)
					System.out.println("Different");
				else
					System.out.println("Equal");

			} else if (argv[0].equals("d")) {
				PaillierPKC paillierSK = new PaillierPKC(new BigInteger(argv[2]), new BigInteger(argv[3]), new BigInteger(argv[4]));
				BigInteger encr = paillierSK.decrypt(new BigInteger(argv[1]));
				System.out.println(encr);
			} else if (argv[0].equals("k")) {
				Random rnd = new SecureRandom();
				// argv[1] is the bit length of each prime.
				PaillierPKC skey = new PaillierPKC(new Integer(argv[1]).intValue(), rnd);
				System.out.println("Generated P is" + skey.getP() + " and generated Q is " + skey.getQ());
				System.out.println("Generated G is" + skey.getG());
			} else {
				System.out.println("Usage for encryption: java PaillierPKC e <message> <random r> <n> <g>");
				System.out.println("Usage for decryption: java PaillierPKC d <encryptedMessage> <p> <q> <g>");
			}

		}
	}
}
