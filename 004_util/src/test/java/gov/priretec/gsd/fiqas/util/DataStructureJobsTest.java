/*
 * Checks the small data structures: grids wrapping Java arrays, an int grid with a cell iterator,
 * a growable double array, intervals that change in place, and a quad tree with four children for
 * each node. Each test builds values by hand and checks sizes, contents and order.
 */
package gov.priretec.gsd.fiqas.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import gov.priretec.gsd.fiqas.util.datastruct.DoubleArray;
import gov.priretec.gsd.fiqas.util.datastruct.GridIterator;
import gov.priretec.gsd.fiqas.util.datastruct.IntGrid;
import gov.priretec.gsd.fiqas.util.datastruct.Interval;
import gov.priretec.gsd.fiqas.util.datastruct.QuadTree;
import gov.priretec.gsd.fiqas.util.grid.Grid;
import gov.priretec.gsd.fiqas.util.grid.GridImpl;

class DataStructureJobsTest {

	@Test
	void gridsWrapArrays() {
		// A 2 by 3 float array: rank 2, dimension 1 has 3 entries, 6 cells, and the float element
		// type is kept.
		Grid g = GridImpl.fromArray(new float[][] {{1, 2, 3}, {4, 5, 6}});
		assertEquals(2, g.rank());
		assertEquals(3, g.dimSize(1));
		assertEquals(6, g.size());
		assertEquals(float.class, g.type());
		// mapToDouble converts every cell, and asNDArray gives back the nested double array.
		assertArrayEquals(new double[][] {{1, 2, 3}, {4, 5, 6}}, (double[][]) g.mapToDouble().asNDArray());
		Grid line = new GridImpl(new int[] {1, 2, 3, 4});
		// Start 1 and length 2 on {1, 2, 3, 4} give {2, 3}.
		assertArrayEquals(new int[] {2, 3}, (int[]) line.getSubGrid(1, 2).as1DArray());
	}

	@Test
	void emptyArraysMakeEmptyGrids() {
		// An empty 2D array still gives rank 2, with size 0.
		Grid g = GridImpl.fromArray(new float[0][0]);
		assertEquals(2, g.rank());
		assertEquals(0, g.size());
	}

	@Test
	void intGridSamplesAndIterator() {
		// 3 by 2 cells, all starting at 0.
		IntGrid grid = new IntGrid(3, 2);
		grid.setSample(1, 1, 5);
		// 5 plus one increment is 6; the increment at (2, 0) brings that cell from 0 to 1, so the
		// grid sums to 7.
		grid.incrementSample(1, 1);
		grid.incrementSample(2, 0);
		assertEquals(6, grid.getSample(1, 1));
		int cells = 0;
		int sum = 0;
		// The iterator visits each of the 6 cells once; next() gives the position passed straight
		// to getSample.
		GridIterator it = grid.getIterator();
		while (it.hasNext()) {
			sum += grid.getSample(it.next());
			cells++;
		}
		assertEquals(6, cells);
		assertEquals(7, sum);
	}

	@Test
	void arraysAndIntervals() {
		DoubleArray array = new DoubleArray(new double[] {1.5, 2.5});
		array.add(3.5);
		assertEquals(3, array.size());
		assertEquals(2.5, array.getPrimitive(1));
		// remove returns the value taken out and the remaining elements shift down.
		assertEquals(1.5, array.remove(0));
		assertArrayEquals(new double[] {2.5, 3.5}, array.getElements());

		Interval.Double a = new Interval.Double(1.0, 3.0);
		// union changes a in place to [1, 5] and returns true.
		assertTrue(a.union(new Interval.Double(2.0, 5.0)));
		assertEquals(1, a.getStart());
		assertEquals(5, a.getEnd());
		// Intersecting [1, 5] with [4, 9] leaves [4, 5], so 6 lies outside.
		assertTrue(a.intersection(new Interval.Double(4.0, 9.0)));
		assertEquals(4, a.getStart());
		assertFalse(a.contains(6.0));
		// [0, 2] and [3, 4] share no point.
		assertFalse(new Interval.Int(0, 2).intersect(new Interval.Int(3, 4)));
	}

	@Test
	void quadTreeSplitsIntoFourChildren() {
		QuadTree<String> tree = new QuadTree<>("root");
		QuadTree<String>.Node head = tree.getHead();
		// Splitting the head gives it four children holding a to d, and the tree depth becomes 1.
		tree.split(head, "a", "b", "c", "d");
		assertFalse(head.isLeaf());
		assertEquals("a", tree.getNodeData(head.getFirstChild()));
		assertEquals("d", tree.getNodeData(tree.getFourthChild(head)));
		assertEquals(1, tree.getGreatestDepth());
		// the data of every node, by absolute index
		StringBuilder all = new StringBuilder();
		for (String s : tree) {
			all.append(s);
		}
		assertEquals("rootabcd", all.toString());
	}
}
