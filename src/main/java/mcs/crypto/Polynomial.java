package mcs.crypto;

import java.util.Random;

/**
 * Polynomial with secret coefficients, used to create shares.
 * 
 */
class Polynomial {

	/**
	 * Coefficients.
	 */
	Secret[] coefficient;
	/**
	 * Degree.
	 */
	int degree;

	/**
	 * Constructor.
	 * 
	 * @param degree
	 *            of polynomial.
	 * @param rand
	 *            random generator.
	 * @param secret
	 *            for constant.
	 */
	Polynomial(int degree, Random rand, Secret secret) {

		// coefficient[0] is the secret, so the value at x=0 is the secret itself.
		coefficient = new Secret[degree + 1];
		coefficient[0] = secret;
		this.degree = degree;
		for (int i = 1; i <= this.degree; i++)
			coefficient[i] = SecretS.random(rand, secret);
	}

	/**
	 * Computes the polynomial value at the given point.
	 * 
	 * @param p
	 *            Point.
	 * @return value at given point.
	 */
	SS value(SSIndex p) {
		Secret val = coefficient[degree];
		// Horner's rule. For degree 2 this computes (c2*x + c1)*x + c0.
		for (int i = 1; i <= degree; i++) {
			val = val.multiply(p).add(coefficient[degree - i]);
		}

		// degree+1 points are needed to rebuild the polynomial.
		SS share = SSS.buildSS(val, p, degree + 1);

		return share;
	}

	public String toString() {
		String result = "" + coefficient[0];
		for (int i = 1; i <= degree; i++)
			result += "+" + coefficient[i] + "x^" + i;
		return result;
	}
}
