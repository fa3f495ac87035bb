/*
 * Accumulates the covariance of (x, y) pairs in one pass, updating running means and a
 * cross-product sum as each pair arrives. getResult can be read at any point, and evaluate works
 * on a fresh instance, so this one's state is untouched.
 */
package gov.priretec.gsd.fiqas.math.stat.bivariate;

public class Covariance {
  private double deltaX = 0;
  private double deltaY = 0;
  private double meanX  = 0;
  private double meanY  = 0;
  private double n      = 0;
  private double covarianceNumerator = 0;
  private boolean unbiased = true;

  public Covariance() { this (true); }

  public Covariance(boolean unbiased) { this.unbiased = unbiased; }

  public double evaluate(double[][] values) {
    Covariance co = new Covariance(unbiased);
    co.incrementAll(values);
    return co.getResult();
  }

  public double evaluate(double[][] values, int begin, int length) {
    Covariance co = new Covariance(unbiased);
    co.incrementAll(values, begin, length);
    return co.getResult();
  }

  public void increment(double[] xy) { increment(xy[0], xy[1]); }
  
  public void increment(double x, double y) {
      n++;
      deltaX = x - meanX;
      deltaY = y - meanY;
      meanX += deltaX/n;
      meanY += deltaY/n;
      // Deltas use the old means. Example: (1,2) adds 0 because (n-1)/n is 0, then (3,6) gives
      // deltas 2 and 4 and adds 0.5*8 = 4, so the unbiased result is 4/1 = 4.
      covarianceNumerator += ((n-1.0)/n)*deltaX*deltaY;
  }
  
  public void incrementAll(double[][] values) {
    for (double[] pair: values) increment(pair);
  }
  
  public void incrementAll(double[][] values, int start, int length) {
    int i = 0;
    int idx = start;
    while (i < length) {
      increment(values[idx]);
      i++;
      idx++;
    }
  }
  
  public double getResult() {
    // With one pair the unbiased result is 0/0, which is NaN.
    if (unbiased) return covarianceNumerator/(n-1.0);
      else return covarianceNumerator/n;
  }

  public long getN() { return (long) n; }
  
  /**
   * The unbiased flag is kept, so the accumulator restarts in the same mode.
   */
  public void clear() {
      deltaX = 0;
      deltaY = 0;
      meanX = 0;
      meanY = 0;
      n = 0;
      covarianceNumerator = 0;
  }

}
