package gov.priretec.gsd.fiqas.verification.aspect.corridor;

/**
 * A fix, navaid or airport (FNA): a named point of the airspace, as read from
 * the FAA NASR (FADDS) files or the DACS airway files, or made as the crossing
 * of two airways.
 * <p>
 * Its name is its identifier. Two Fnas are equal when their identifiers are
 * equal, so that the copies an {@link Airway} keeps match the originals of a
 * fix map.
 */
public class Fna extends HasName {

	private final String ident;
	private final String desc;
	private final String type;
	private final double lat;
	private final double lon;

	/**
	 * Instantiates a Fna.
	 * 
	 * @param ident
	 *            the identifier, e.g. "BRIGS" or "ATL".
	 * @param desc
	 *            a description (facility or intersection text), may be null.
	 * @param type
	 *            the type (e.g. "VORTAC", "REP-PT"), may be null.
	 * @param lat
	 *            latitude in degrees, NaN when unknown.
	 * @param lon
	 *            longitude in degrees, NaN when unknown.
	 */
	public Fna(String ident, String desc, String type, double lat, double lon) {
		this.ident = ident;
		this.desc = desc;
		this.type = type;
		this.lat = lat;
		this.lon = lon;
	}

	/**
	 * Instantiates a Fna without description and type.
	 * 
	 * @param ident
	 *            the identifier.
	 * @param lat
	 *            latitude in degrees.
	 * @param lon
	 *            longitude in degrees.
	 */
	public Fna(String ident, double lat, double lon) {
		this(ident, null, null, lat, lon);
	}

	/**
	 * @return the identifier.
	 */
	public String getIdentifier() {
		return ident;
	}

	/**
	 * @return the identifier.
	 */
	@Override
	public String getName() {
		return ident;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	/**
	 * @return a new array {lat, lon}.
	 */
	public double[] getLatLon() {
		return new double[] { lat, lon };
	}

	/**
	 * @return a new Fna with the same identifier, description, type and
	 *         location.
	 */
	public Fna getCopy() {
		return new Fna(ident, desc, type, lat, lon);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Fna)) {
			return false;
		}
		Fna other = (Fna) obj;
		return ident == null ? other.ident == null : ident.equals(other.ident);
	}

	@Override
	public int hashCode() {
		return ident == null ? 0 : ident.hashCode();
	}

	@Override
	public String toString() {
		String string = String.format("%s (%.5f, %.5f)", ident, lat, lon);
		if (type != null && !type.isEmpty()) {
			string += " " + type;
		}
		if (desc != null && !desc.isEmpty()) {
			string += " " + desc;
		}
		return string;
	}
}
