/*
 * Describes one product by name, optional qualifier, issue time and lead in minutes, from which
 * the valid time is derived as issue plus lead. Only the qualifier can change after construction.
 * There are two equality rules. The equals(ProductDescription) overload ignores case and compares
 * issue times as instants, while equals(Object) and hashCode need exact matches. Which of the two
 * runs depends on the argument's static type.
 */
package gov.priretec.gsd.fiqas.util.prdctDsrpt;

import gov.priretec.gsd.fiqas.util.time.DateTimeFactory;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalTime;

public class ProductDescription {
	
	public final String name;
	protected String qualifier = null;
	public final DateTime issueDt;
	public final int leadInMin;

	/**
	 * Placeholder with an empty name, issue time built from millisecond 0 and lead
	 * Integer.MIN_VALUE.
	 */
	public ProductDescription() { this("", DateTimeFactory.newInstance(0L), Integer.MIN_VALUE); }
	public ProductDescription(String name, String issueString, int leadInMin) {
		this(name, null, DateTimeFactory.newInstance(issueString), leadInMin);
	}
	public ProductDescription(String name, DateTime issueDt) {
		this(name, null, issueDt, 0);
	}
	public ProductDescription(String name, DateTime issueDt, int leadInMin) {
		this(name, null, issueDt, leadInMin);
	}
	public ProductDescription(String name, String qualifier, String issueString, int leadInMin) {
		this(name, qualifier, DateTimeFactory.newInstance(issueString), leadInMin);
	}
	public ProductDescription(String name, String qualifier, DateTime issueDt, int leadInMin) {
		this.name = name;
		this.qualifier = qualifier;
		this.issueDt = issueDt.plus(0);
		this.leadInMin = leadInMin;
	}
	public ProductDescription(ProductDescription pd) {
		this(pd.name, pd.qualifier, pd.issueDt, pd.leadInMin);
	}
	public ProductDescription(ProductDescription pd, String qualifier) {
		this(pd);
		this.qualifier = qualifier;
	}
	/**
	 * Loose match: null qualifiers match only each other, and isEqual compares instants, so one
	 * moment in two zones is equal here but not in equals(Object).
	 */
	public boolean equals(ProductDescription pd) {
		if (pd == this)
			return true;
		if (this.name.equalsIgnoreCase(pd.name) &&
				(qualifier == null ? pd.qualifier == null : qualifier.equalsIgnoreCase(pd.qualifier)) &&
				this.issueDt.isEqual(pd.issueDt) && this.leadInMin == pd.leadInMin)
			return true;
		else return false;
	}
	/**
	 * Builds a product issued deltaIssueInMinutes later but valid at the same time, under a new
	 * name and without a qualifier; lead 120 and delta 30 give issue plus 30 minutes and lead 90.
	 * A delta larger than the lead throws, and a negative delta moves the issue earlier and
	 * lengthens the lead.
	 */
	public ProductDescription forSameValidTimeDeltaIssue(String name, int deltaIssueInMinutes) {
		if (leadInMin - deltaIssueInMinutes < 0) 
			throw new IllegalArgumentException ("Cannot compute delta resulting in negative lead");
		DateTime	issueDt = this.issueDt.plus(deltaIssueInMinutes * 60000);
		return new ProductDescription(name, issueDt, leadInMin - deltaIssueInMinutes);
	}
	public String getName() {
		return name;
	}
	public String getQualifier() {
		return qualifier;
	}
	public DateTime getIssueDt() {
		return issueDt.plus(0);
	}
	public DateTime getValidDt() {
		return issueDt.plusMinutes(leadInMin);
	}
	public int getLeadInMin() {
		return leadInMin;
	}
	/**
	 * Splits the lead into whole hours and leftover minutes: 135 gives 2 and 15, and Java's
	 * truncating division makes -90 give -1 and -30.
	 */
	public int getLeadHour() {
		return leadInMin / 60;
	}
	public int getLeadMin() {
		return leadInMin % 60;
	}
	/**
	 * returns a new DateMidnight containing the date of the issue time for this product description
	 */
	public DateMidnight issueDate() {
		return issueDt.toDateMidnight();
	}
	/**
	 * Reads the issue instant's time of day in UTC whatever zone issueDt carries, unlike
	 * issueDate, which uses issueDt's own zone.
	 */
	public LocalTime issueAsLocalTime() {
		return new LocalTime(issueDt.getMillis(), DateTimeZone.UTC);
	}
	public Duration leadAsDuration() {
		return new Duration(leadInMin * 60000);
	}
	/**
	 * Returns the replaced qualifier; the qualifier feeds hashCode, so changing it on an instance
	 * already in a hash-based collection leaves it under its old hash.
	 */
	public String setQualifier(String qualifier) {
		String prev = this.qualifier;
		this.qualifier = qualifier;
		return prev;
	}
	public String toString() {
		return String.format("ProductDescripton(name: \"%s\"\n                  qualifier: \"%s\"\n                  issueDt: \"%s\"\n                  leadInMin: %d)\n",
				name, qualifier, DateTimeFactory.getDateTimeString(issueDt), leadInMin);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((issueDt == null) ? 0 : issueDt.hashCode());
		result = prime * result + leadInMin;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result
				+ ((qualifier == null) ? 0 : qualifier.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ProductDescription other = (ProductDescription) obj;
		if (issueDt == null) {
			if (other.issueDt != null)
				return false;
		} else if (!issueDt.equals(other.issueDt))
			return false;
		if (leadInMin != other.leadInMin)
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (qualifier == null) {
			if (other.qualifier != null)
				return false;
		} else if (!qualifier.equals(other.qualifier))
			return false;
		return true;
	}
}
