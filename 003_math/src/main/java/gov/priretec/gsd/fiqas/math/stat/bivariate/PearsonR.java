/*
 * Computes Pearson's r for pairs with optional weights. The single-pass increment keeps weighted
 * means plus sums of squares and cross-products, while test computes the same value in two passes.
 * main checks both against the unweighted r from the commons-math SimpleRegression.
 */
package gov.priretec.gsd.fiqas.math.stat.bivariate;

import org.apache.commons.math.stat.regression.SimpleRegression;

public class PearsonR {

  public static void main(String[] args) {
    SimpleRegression sr = new SimpleRegression();
    PearsonR r = new PearsonR();
    
    int size = 100;
     double[][] d = new double[size][];
     double[] w = new double[size];
    for (int i = 0; i < size; i++) {
      d[i] = new double[] { Math.random() * 10.0, Math.random() * 10.0 };
      w[i] = Math.random();
    }
    for (int i = 0; i < size; i++) {
      sr.addData(d[i][0], d[i][1]);
      r.increment(d[i][0], d[i][1], w[i]);
    }
    System.out.println(
        "Apache r (w/o weights):   " + sr.getR() + "\n" +
        "Single pass (w/ weights): " + r.getResult() + "\n" +
        "Multi pass (w/ weights):  " + r.test(d, w));
  }

  /**
   * Two-pass weighted r: weighted means first, then weighted central moments; dividing each moment
   * by sumW cancels in the ratio.
   */
  double test(double[][] pnts, double[] w) {
    int size = pnts.length;
    double sumW = 0;
    double meanX = 0;
    double meanY = 0;
    for (int i = 0; i < size; i++) {
      sumW += w[i];
      meanX += w[i]*pnts[i][0];
      meanY += w[i]*pnts[i][1];
    }
    meanX = meanX/sumW;
    meanY = meanY/sumW;
    
    double covXY = 0;
    double covXX = 0;
    double covYY = 0;
    for (int i = 0; i < size; i++) {
      covXY +=  w[i] * (pnts[i][0] - meanX) * (pnts[i][1] - meanY);
      covXX +=  w[i] * (pnts[i][0] - meanX) * (pnts[i][0] - meanX);
      covYY +=  w[i] * (pnts[i][1] - meanY) * (pnts[i][1] - meanY);
    }
    covXY /= sumW;
    covXX /= sumW;
    covYY /= sumW;
    
    double r = covXY / (Math.sqrt(covXX) * Math.sqrt(covYY));
    return r;
  }

  private double n = 0;
  private double mean_x;
  private double mean_y;
  private double sum_sq_x = 0;
  private double sum_sq_y = 0;
  private double sum_coproduct = 0;

  public void clear() {
    this.n = 0;
    this.sum_sq_x = 0;
    this.sum_sq_y = 0;
    this.sum_coproduct = 0;
  }

  public double getN() {
    return this.n;
  }

  public double getResult() {
    
    // The division by n cancels, so r equals sum_coproduct / sqrt(sum_sq_x * sum_sq_y); if every x
    // or every y is equal, that denominator is zero.
    double pop_sd_x = Math.sqrt(sum_sq_x / n);
    double pop_sd_y = Math.sqrt(sum_sq_y / n);
    double cov_x_y = sum_coproduct / n;
    
    double r = cov_x_y / (pop_sd_x * pop_sd_y);
    return r;
  }

  public void increment(double d1, double d2) { increment(d1, d2, 1.0); }

  // Weighted single-pass update of the running means and sums of squares.
  public void increment(double d1, double d2, double w) {
    double sweep;
    // The first point only seeds the means and total weight. With weight 0, n stays 0 and the next
    // point seeds again.
    if (this.n == 0) {
      this.mean_x = d1;
      this.mean_y = d2;
      this.n = w;
    } else {
      // n is updated inside this expression, so sweep is w * n_old / n_new. Example: (1,2) then
      // (3,6) at weight 1 gives sweep 0.5, deltas (2,4), sums 2, 8 and 4, and r = 4 / sqrt(16) =
      // 1.
      sweep = w*(this.n) / (this.n += w);
      double delta_x = d1 - this.mean_x;
      double delta_y = d2 - this.mean_y;
      this.sum_sq_x += delta_x * delta_x * sweep;
      this.sum_sq_y += delta_y * delta_y * sweep;
      this.sum_coproduct += delta_x * delta_y * sweep;
      this.mean_x += w*delta_x / this.n;
      this.mean_y += w*delta_y / this.n;
    }
  }

  public void incrementAll(double[] sample1, double[] sample2) {
    // sample2 is read at sample1's indices.
    for (int i = 0; i < sample1.length; i++) {
      increment(sample1[i], sample2[i]);
    }
  }
  
  public void incrementAll(double[] sample1, double[] sample2, int start, int length) {
    int i = 0;
    int idx = start;
    while (i < length) {
      increment(sample1[idx], sample2[idx]);
      i++;
      idx++;
    }
  }

  public double evaluate(double[] sample1, double[] sample2) {
    // Unlike Covariance, this resets and reuses this instance, discarding anything accumulated
    // before.
    clear();
    incrementAll(sample1, sample2);
    return getResult();
  }

  public double evaluate(double[] sample1, double[] sample2, int begin, int length) {
    clear();
    incrementAll(sample1, sample2, begin, length);
    return getResult();
  }

}
