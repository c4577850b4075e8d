/*
 * Splits a secret into n Shamir shares using a random polynomial of t coefficients, maps shares to
 * public values g^share mod p, and rebuilds the secret by Lagrange interpolation at zero.
 * Polynomial values are plain integers with no modular reduction, so interpolation keeps exact
 * fractions and divides only once at the end.
 */
package garrario;

import encoding.utils.RandomnessUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Random;

import threshold.elgamal.configuration.parameters.ThresholdElGamalPublicParameters;

public class ShamirGarraRio {

    private ThresholdElGamalPublicParameters tegpp;

    private Random randS;

    public ShamirGarraRio(ThresholdElGamalPublicParameters tegpp) {
        this.tegpp = tegpp;
        randS=RandomnessUtils.getRandomGenerator();
    }

    /**
     * t must be at least 1, since slot 0 holds the secret; every other coefficient is uniform
     * below 2 to the bit length of p.
     */
    public BigInteger[] generateShares(BigInteger secret) {
        BigInteger[] polynomial = new BigInteger[tegpp.getT()];
        polynomial[0] = secret;
        for (int i = 1; i < polynomial.length; i++) {
            polynomial[i] = new BigInteger(tegpp.getP().bitLength(), randS);
        }

        BigInteger[] evaluations = new BigInteger[tegpp.getN()];
        for (int i = 0; i < evaluations.length; i++) {
            // Share i is the value at x = i + 1, because x = 0 would give the secret itself.
            evaluations[i] = evaluatePolynomial(polynomial, i + 1);
        }
        return evaluations;
    }

    private BigInteger evaluatePolynomial(BigInteger[] coefficients, int i) {
        BigInteger evaluation = coefficients[0];
        BigInteger bigIntegerI = BigInteger.valueOf(i);
        for (int j = 1; j < coefficients.length; j++) {
            BigInteger exponent = bigIntegerI.pow(j);
            BigInteger term = coefficients[j].multiply(exponent);
            evaluation = evaluation.add(term);
        }
        return evaluation;
    }

    public BigInteger[] calculatePublicShares(BigInteger[] shamirShares) {
        BigInteger[] publicShares = new BigInteger[shamirShares.length];

        for (int i = 0; i < publicShares.length; i++) {
            publicShares[i] = tegpp.getG().modPow(shamirShares[i], tegpp.getP());
        }

        return publicShares;
    }

    /**
     * points[k] is {x, y}; the running sum a/b plus each term c/d becomes (ad + bc)/bd. Example:
     * shares of 5 + 3x at (1,8) and (2,11) give terms -16/-1 and -11/1, sum -5/-1, secret 5. Equal
     * x values make a zero denominator and the division throws; an empty array yields zero.
     */
    public BigInteger reconstructSecret(BigInteger[][] points) {
        BigDecimal[] sum = new BigDecimal[2];
        sum[0]=BigDecimal.ZERO;
        sum[1]=BigDecimal.ONE;
        for (int i = 0; i < points.length; i++) {
            BigDecimal[] lagrange = singleLagrange(points, i);
            sum[0] = sum[0].multiply(lagrange[1]).add(sum[1].multiply(lagrange[0]));
            sum[1] = sum[1].multiply(lagrange[1]);
        }
        BigInteger secret = sum[0].divide(sum[1], 0, RoundingMode.HALF_EVEN).toBigInteger();
        return secret;
    }

    /**
     * Returns {numerator, denominator} of y_i times the product over k not equal to i of (0 -
     * x_k)/(x_i - x_k), left unreduced.
     */
    public BigDecimal[] singleLagrange(BigInteger[][] points, int i) {
        BigDecimal[] multiplier = new BigDecimal[2];
        multiplier[0] = BigDecimal.ONE;
        multiplier[1] = BigDecimal.ONE;

        for (int k = 0; k < points.length; k++) {
            if ( k != i) {
                BigDecimal negatedPoint = BigDecimal.ZERO.subtract(new BigDecimal(points[k][0]));
                BigDecimal difference = new BigDecimal(points[i][0]).subtract(new BigDecimal(points[k][0]));
                multiplier[0] = multiplier[0].multiply(negatedPoint);
                multiplier[1] = multiplier[1].multiply(difference);
            }
        }
        multiplier[0] = multiplier[0].multiply(new BigDecimal(points[i][1]));
        return multiplier;
    }

}
