/*
 * Draws random proportion vectors from a multinomial distribution with a Metropolis-style chain,
 * and computes the exact probability of a count vector. A sampler holds the trial count and the
 * per-category probabilities. The first call to random() builds one binomial per category, starts
 * the chain at the rounded expected counts and runs fifty discarded steps; later calls continue
 * the same chain. Each step proposes counts from independent binomial draws rescaled to total n,
 * then accepts them by the ratio of their multinomial probability to the current one.
 * Probabilities are held as SmallNumber values, a coefficient with a power-of-ten exponent, so
 * very small values can still be divided.
 */
package gov.priretec.gsd.fiqas.math.distribution;

import java.util.Arrays;
import java.util.Random;

import org.apache.commons.math.MathException;
import org.apache.commons.math.distribution.BinomialDistribution;
import org.apache.commons.math.distribution.BinomialDistributionImpl;

public class Multinomial {

  /**
   * Number of chain steps run and thrown away on the first call to random(), before any result is
   * returned.
   */
  private static final int BURNOFF = 50;
  private final long n;
  private final double[] probs;
  /**
   * Current chain state as counts per category, null until random() is first called; probPrev
   * holds its probability and bino the per-category binomials, all three set on that first call.
   */
  private int[] prev = null;
  private SmallNumber probPrev;
  private BinomialDistribution[] bino = null;


  /**
   * Demo: builds a sampler from four counts, prints their proportions, prints 2000 samples from
   * random() and the elapsed milliseconds, then ends the JVM.
   */
  public static void main(String[] args) {
    long[] counts = {1827, 39607, 853, 237038};
    Multinomial multi = new Multinomial(counts);
    for (double d : multi.probs) {
      System.out.print(d + " ");
    }
    System.out.println("\n");

    long start = System.currentTimeMillis();
    int num = 2000;
    for (int i = 0; i < num; i++) {
      double[] p = multi.random();
      for (double d : p) {
        System.out.print(d + " ");
      }
      System.out.println();
    }
    long stop = System.currentTimeMillis();
    System.out.println(stop - start);
    System.exit(0);

    System.out.println("\n\n");
    double[] p = new double[4];
    counts[1] += counts[0];
    counts[2] += counts[1];
    counts[3] += counts[2];
    Random rand = new Random();
    start = System.currentTimeMillis();
    for (int i = 0; i < num; i++) {
      Arrays.fill(p, 0d);
      for (int j = 0; j < multi.n; j++) {
        int r = rand.nextInt((int) counts[3]);
        for (int k = 0; k < 4; k++) {
          if (r < counts[k]) {
            p[k] += 1;
            break;
          }
        }
      }
      for (int j = 0; j < 4; j++) {
        p[j] /= multi.n;
      }
      for (double d : p) {
        System.out.print(d + " ");
      }
      System.out.println();
    }
    stop = System.currentTimeMillis();
    System.out.println(stop - start);
  }

  /**
   * Takes n as the number of trials and a copy of p as the category probabilities, so later writes
   * to the caller's array do not reach this object.
   */
  public Multinomial(final int n, final double[] p) {
    this.n = n;
    this.probs = Arrays.copyOf(p, p.length);
  }

  /**
   * Takes the trial count as the sum of the counts and each probability as that count's share,
   * e.g. counts {1, 3} give n = 4 and probs {0.25, 0.75}.
   */
  public Multinomial(final long... counts) {
    long n = 0;
    for (long l : counts) {
      n += l;
    }
    double[] p = new double[counts.length];
    for (int i = 0; i < counts.length; i++) {
      p[i] = (double) counts[i] / n;
    }
    this.n = n;
    this.probs = Arrays.copyOf(p, p.length);
  }

  public long getNumberOfTrials() {
    return this.n;
  }

  public double[] getProbabilityOfSuccess() {
    return this.probs;
  }

  /**
   * Returns the probability of the given sample; returns 0 if the sum of all entries is not equal to n.
   * @param x sample
   * @return the probability of this sample.
   */
  public SmallNumber probability(final int[] x) {
    // For example, with n = 10 the counts {3, 3, 3} sum to 9 and get probability zero.
    int n = 0;
    for (int t : x) {
      n += t;
    }
    if (n != this.n) {
      return new SmallNumber(0, 0);
    }
    return getPartialCoefficients(x);
  }

  /**
   * Returns an array with probabilities of event associated with probs of the same index.
   * ASSERTION:  Many assumptions, but for now the sum of the probabilities fed must equal 1.
   */
  public double[] random() {
    double[] ans = null;
    try {
      if (prev == null) {
        bino = new BinomialDistribution[probs.length];
        int idx = 0;
        for (double p : probs) {
          bino[idx++] = new BinomialDistributionImpl((int) n, p);
        }
        prev = new int[probs.length];
        idx = 0;
        for (double p : probs) {
          // Starts at the rounded expected count, e.g. n = 10 and p = 0.25 give (int)(2.5 + 0.5) =
          // 3; the rounded counts need not sum to n.
          prev[idx++] = (int) (n * p + 0.5);
        }
        probPrev = probability(prev);

        for (int i = 0; i < BURNOFF; i++) {
          prev = getNext();
        }
      }
      int[] next;
      while ((next = getNext()).equals(prev)) ;
      prev = next;
      // Converts counts to proportions of n; if the binomials throw a MathException, this is
      // skipped and null is returned.
      ans = new double[prev.length];
      int idx = 0;
      for (int i : prev) {
        double p = i;
        ans[idx++] = p / n;
      }
    } catch (MathException e) {
    }
    return ans;
  }


  /**
   * Proposes a count vector: each category gets an independent draw from its binomial by inverting
   * its CDF at a uniform value, with any negative result clamped to zero, and the draws are then
   * scaled to total n.
   */
  private int[] getXPrime() throws MathException {
    int[] xPrime = new int[probs.length];
    double temp = 0; // sum of the binomial draws
    for (int i = 0; i < xPrime.length; i++) {
      double rand = Math.random();
      xPrime[i] = Math.max(0, bino[i].inverseCumulativeProbability(rand));
      temp += (double) xPrime[i];
    }
    // distribution will not have correct sum, so we normalize such that sum is equal to n
    temp = n / temp;
    // however, we want an integer, not a double
    for (int i = 0; i < xPrime.length; i++) {
      // Rounding can leave the total off n, e.g. draws {3, 3, 3} with n = 10 scale by 10/9 to
      // about 3.83 each, round back to 3 each and sum to 9; probability() then gives zero, so
      // getNext rejects the proposal.
      xPrime[i] = (int) (xPrime[i] * temp + 0.5);
    }
    return xPrime;
  }

  /**
   * One Metropolis step: compares the ratio p(x')/p(prev) with a uniform value. On acceptance,
   * probPrev is updated and the new array is returned; otherwise the current state is returned
   * unchanged.
   */
  private int[] getNext() throws MathException {
    int[] xPrime = getXPrime();
    SmallNumber probXPrime = probability(xPrime);
    double a = probXPrime.divide(probPrev);
    double alpha = Math.random();
    if (alpha < a) {
      probPrev = probXPrime;
      return xPrime;
    } else { // previous value is used (weighting)
      return prev;
    }
  }

  /**
   * Computes n!/(x1!...xk!) * p1^x1...pk^xk without forming any factorial, by interleaving factors
   * so the running product stays near 1. The first loop applies each p_i once per count and
   * multiplies in n, n-1, ... whenever the product falls below 1. Later loops divide out the count
   * factorials and stop n! at the last count. They then scale the product up by ten while counting
   * m, so the result is ans * 10^-m.
   */
  private SmallNumber getPartialCoefficients(final int[] x) {
    double ans = 1d;
    int nIdx = probs.length;
    int lastP = nIdx - 1;
    long[] remainders = new long[nIdx + 1];
    // This slot counts down the next factor of n! still to multiply in.
    remainders[nIdx] = n;  // seperate factorial(n) (must be last)
    for (int i = 0; i < x.length; i++) {
      remainders[i] = x[i];  // do numerator last because large numbers
    }
    int start = 0;
    while (start <= lastP) {
      if (ans < 1 && remainders[nIdx] > 0) {
        if (remainders[nIdx] == 0) {
          System.err.println("here1");
          return new SmallNumber(0, 0);
        }
        ans *= remainders[nIdx]--;
        continue;
      }
      if (remainders[start] == 0) {
        start++; // updating beggining idx
      }
      for (int i = start; i < nIdx; i++) {
        if (remainders[i] > 0) {
          ans *= probs[i];
          remainders[i] -= 1;
        }
      }
    }

    for (int i = 0; i < x.length; i++) {
      remainders[i] = x[i]; // assignments out of order, but length the same
    }
    Arrays.sort(remainders, 0, lastP); // sorting counts
    // If more of n! was applied than n!/xk! needs, divides out the surplus factors until the
    // counter and the last count meet.
    while (remainders[nIdx] < remainders[lastP]) {
      ans /= remainders[lastP]--;
    }
    // Skips counts of 0 or 1, whose factorials add nothing.
    for (start = 0; remainders[start] <= 1; start++) ;
    while (remainders[nIdx] > remainders[lastP]) {
      if (ans < 1) {
        ans *= remainders[nIdx]--;
      } else {
        if (remainders[start] <= 1) {
          ++start;
        }
        if (start == lastP) {
          while (remainders[nIdx] > remainders[lastP]) {
            ans *= remainders[nIdx]--;
          }
          break;
        }
        for (int i = start; i < lastP; i++) {
          ans /= remainders[i]--;
        }
      }
      if (ans == 0d) {
        throw new ArithmeticException("BAD zero at: " + remainders[nIdx]);
      }
      if (Double.isInfinite(ans)) {
        throw new ArithmeticException("BAD inf at: " + remainders[nIdx]);
      }
    }
    if (remainders[nIdx] > remainders[lastP]) {
      System.err.println("here2");
      System.exit(0);
    }

    int m = 0;

    // Final pass: divides out the remaining count factorials, multiplying by ten and incrementing
    // m whenever the product drops below 1.
    for (start = 0; remainders[start] == 0; start++) ;
    while (start < lastP) {
      if (ans < 1) {
        ans *= 10d;
        m++;
        continue;
      }
      if (remainders[start] <= 1) {
        start++;
      }
      for (int i = start; i < lastP; i++) {
        if (remainders[i] > 0) {
          ans /= remainders[i]--;
        }
      }
    }

    // For probs {0.5, 0.5} and x {1, 1}: the first loop gives 0.25, then 0.5 after multiplying by
    // 2 and 1. Dividing by 1! leaves 0.5, and the last loop lifts it to 5 with m = 1. The
    // SmallNumber constructor folds that back to 0.5, which equals 2!/(1!1!) * 0.25.
    return new SmallNumber(ans, m);
  }

  /**
   * Internal number object used to compare small probabilities using doubles without
   * risk of overflow or loss in precision.
   *
   */
  private class SmallNumber {

    /**
     * The value held is coef * 10^-base.
     */
    double coef;
    int base;

    SmallNumber(final double c, final int b) {
      this.coef = c;
      this.base = b;
      // Exponents up to 3 are folded into coef, leaving a plain double with base 0.
      shift(3);
    }

    boolean equals(final SmallNumber sm) {
      return equals(sm.coef, sm.base);
    }

    /**
     * Rescales c to this object's exponent before comparing, then treats coefficients within 1e-12
     * as equal.
     */
    boolean equals(double c, int b) {
      if (b != base) {
        c *= Math.pow(10, base - b);
        b = base;
      }
      if (Math.abs(c - coef) < 1.0E-12 && b == base) {
        return true;
      }
      return false;
    }

    /**
     * Returns this / sm as a plain double: the ratio of the coefficients times 10^(sm.base -
     * this.base).
     */
    double divide(final SmallNumber sm) {
      int dif = this.base - sm.base;
      double  c = this.coef / sm.coef;
      if (dif < 0) {
        c *= Math.pow(10, -dif);
      } else if (dif > 0) {
        c /= Math.pow(10, dif);
      }
      return c;
    }

    void shift(final int maxShift) {
      if (this.base <= maxShift) {
        this.coef /= Math.pow(10, this.base);
        this.base = 0;
      }
    }

    @Override
    public String toString() {
      if (Double.isInfinite(coef) || base == 0) {
        return Double.toString(coef);
      }
      return coef + "e-" + base;
    }

  }


}
