/*
 * Contract for a statistic of four contingency counts, given singly or as an array, with an
 * evaluability check.
 */
package gov.priretec.gsd.fiqas.verification.stat.dichotomous;

public interface DichoStat {
	public double evaluate(double yy, double yn, double ny, double nn);
	public double evaluate(double[] yyYNnyNN);
	
	public boolean isEvaluable(double yy, double yn, double ny, double nn);
	public boolean isEvaluable(double[] yyYNnyNN);
	
	public String getName();
}
