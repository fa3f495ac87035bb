/*
 * Holds a corridor as an array of polylines, the shortest segment connecting its first two parts,
 * and a weight. Every constructor funnels into the one taking parts, connection and weight. Those
 * not given a connection compute it with Polyline.shortestConnection between the two halves, and
 * those without a weight use 1.0. mapCorridorParts yields a shifted corridor with the same weight.
 */
package gov.priretec.gsd.fiqas.verification.aspect;

import gov.priretec.gsd.fiqas.math.coord.cartesian.LineSegment;
import gov.priretec.gsd.fiqas.math.coord.cartesian.Polyline;

import java.util.List;

public class RegionCorridor {
	public final Polyline[] corridorParts;
	public final LineSegment shortestConnection;
	public final double weight;

	/**
	 * Creates a corridor sharing the parts and shortest connection of the
	 * given corridor, but with a new weight.
	 */
	public RegionCorridor(RegionCorridor regionCorridor, double weight) {
		this(regionCorridor.corridorParts, regionCorridor.shortestConnection,
				weight);
	}

	public RegionCorridor(LineSegment corridorHalf1,
			LineSegment corridorHalf2, double weight) {
		this(new Polyline(corridorHalf1), new Polyline(corridorHalf2), weight);
	}

	public RegionCorridor(LineSegment[] corridorHalfs) {
		this(corridorHalfs, 1.0);
	}

	/**
	 * Only the first two segments are used, and each becomes a one-segment polyline.
	 */
	public RegionCorridor(LineSegment[] corridorHalfs,
			double weight) {
		this(corridorHalfs[0], corridorHalfs[1], weight);
	}

	public RegionCorridor(List<double[]> corridorHalf1,
			List<double[]> corridorHalf2) {
		this(corridorHalf1, corridorHalf2, 1.0);
	}

	public RegionCorridor(List<double[]> corridorHalf1,
			List<double[]> corridorHalf2, double weight) {
		this(new Polyline(corridorHalf1), new Polyline(corridorHalf2), weight);
	}

	public RegionCorridor(Polyline corridorHalf1, Polyline corridorHalf2) {
		this(corridorHalf1, corridorHalf2, 1.0);
	}

	public RegionCorridor(Polyline corridorHalf1,
			Polyline corridorHalf2, double weight) {
		this(new Polyline[] { corridorHalf1, corridorHalf2 }, corridorHalf1
				.shortestConnection(corridorHalf2), weight);
	}

	public RegionCorridor(Polyline[] corridorHalfs) {
		this(corridorHalfs, 1.0);
	}

	/**
	 * Requires at least two parts; the connection is measured between parts 0 and 1 only, though
	 * all parts are stored.
	 */
	public RegionCorridor(Polyline[] corridorHalfs,
			double weight) {
		this(corridorHalfs, corridorHalfs[0].shortestConnection(corridorHalfs[1]),
				weight);
	}

	public RegionCorridor(Polyline[] corridorHalfs,
			LineSegment shortestConnection, double weight) {
		this.corridorParts = corridorHalfs;
		this.shortestConnection = shortestConnection;
		this.weight = weight;
	}

	/**
	 * Subtracts the offsets from every vertex and from both connection endpoints, e.g. a vertex
	 * (10, 5) with offsets (3, 2) becomes (7, 3). The arrays returned by getVertices, getFirst and
	 * getSecond are modified before being wrapped in new objects.
	 */
	public RegionCorridor mapCorridorParts(int xOffset, int yOffset) {
		int len = corridorParts.length;
		Polyline[] mappedCorridors = new Polyline[len];

		for (int i = len - 1; i >= 0; --i) {
			double[][] vertices = corridorParts[i].getVertices();
			for (int j = vertices.length - 1; j >= 0; --j) {
				double[] vertex = vertices[j];
				vertex[0] -= xOffset;
				vertex[1] -= yOffset;
			}
			mappedCorridors[i] = new Polyline(vertices, true);
		}

		double[] pnt1 = shortestConnection.getFirst();
		double[] pnt2 = shortestConnection.getSecond();

		pnt1[0] -= xOffset;
		pnt1[1] -= yOffset;
		pnt2[0] -= xOffset;
		pnt2[1] -= yOffset;

		return new RegionCorridor(mappedCorridors, new LineSegment(pnt1, pnt2, true), weight);
	}

	/**
	 * Equals the length of the stored shortest connection, so it reflects whatever segment the
	 * constructor received.
	 */
	public double getMinDistance() {
		return shortestConnection.getLength();
	}
}
