/*
 * Groups a region's name, its grid coordinates, its corridors and a weight; the three-argument
 * constructor sets the weight to 1.0.
 */
package gov.priretec.gsd.fiqas.verification.aspect;

public class RegionDescription {
	String name;
	RegionCoords coords;
	RegionCorridor[] corridors;
	double weight;

	public RegionDescription(String name, RegionCoords coords,
			RegionCorridor[] corridors) {
		this(name, coords, corridors, 1.0);
	}

	public RegionDescription(String name, RegionCoords coords,
			RegionCorridor[] corridors, double weight) {
		this.name = name;
		this.coords = coords;
		this.corridors = corridors;
		this.weight = weight;
	}
}
