/*
 * Supplies the array overloads and a class-based name, leaving subclasses only the four-count
 * methods.
 */
package gov.priretec.gsd.fiqas.verification.stat.dichotomous;

abstract public class DichoStatAbstract implements DichoStat {
	@Override
	public double evaluate(double[] yyYNnyNN) {
		// Indices 0 to 3 map to yy, yn, ny, nn; a shorter array throws
		// ArrayIndexOutOfBoundsException.
		return evaluate(yyYNnyNN[0], yyYNnyNN[1], yyYNnyNN[2], yyYNnyNN[3]);
	}

	@Override
	public boolean isEvaluable(double[] yyYNnyNN) {
		return isEvaluable(yyYNnyNN[0], yyYNnyNN[1], yyYNnyNN[2], yyYNnyNN[3]);
	}
	
	@Override
	public String getName() {
		return getClass().getName();
	}
}
