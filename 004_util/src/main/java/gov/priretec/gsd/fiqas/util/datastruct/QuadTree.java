package gov.priretec.gsd.fiqas.util.datastruct;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This data structure holds data called leaves, that exist at the tree terminus
 * (i.e., the most 'deep' branch parts)
 * 
 * Each node has either no children or four direct children. A 'leaf node' is a
 * node with no children. All paths have a single root (the head/top of the
 * tree), thus, the depth of leaves within the hierarchy may differ.
 * 
 * Each node is indexed by two identifiers, (1) the absolute index, or the
 * linear index for a full tree, and (2) the path in the tree, a string of
 * four possible characters that describe the branches one needs to travel
 * down to get to the tree node (1=first child, 2=second child, 3=third child,
 * 4=fourth child)
 * 
 * 
 */
public class QuadTree<T> implements Iterable<T> {

	/**
	 * Holds every node, inner ones included, keyed by absolute index. Children of n sit at 4n+1 to
	 * 4n+4 and the parent at (n-1)/4.
	 */
	protected HashMap<Integer, Node> hashMap = new HashMap<Integer, Node>();
	/**
	 * Holds the absolute indices of the leaves only, kept in left-to-right tree order by split and
	 * join.
	 */
	protected List<Integer> leafList = new LinkedList<Integer>();
	protected int greatestDepth = 0;

	/**
	 * <p>
	 * Creates a tree holding a single head node. The nodes are stored in a hash
	 * map keyed by their absolute index.
	 * </p>
	 * 
	 * 
	 * @param t
	 *            - The data of the head node.
	 */
	public QuadTree(T t) {
		hashMap.put(0, new Node(t, 0));
		leafList.add(0);
	}// Quadtree(T)

	@Override
	public Iterator<T> iterator() {
		return dataIterator();
	}// iterator()

	/**
	 * Walks the hash map keys, so the order is HashMap order, not tree order, and inner nodes are
	 * included.
	 */
	public Iterator<T> dataIterator() {
		return new DataIterator(hashMap.keySet().iterator());
	}// dataIterator()

	public Iterator<String> pathIterator() {
		return new PathIterator(hashMap.keySet().iterator());
	}// pathIterator()

	public class DataIterator implements Iterator<T> {
		private DataIterator(Iterator<Integer> it) {
			this.it = it;
		}// DataIterator()

		private Iterator<Integer> it;

		@Override
		public boolean hasNext() {
			return it.hasNext();
		}// hasNext()

		@Override
		public T next() {
			return hashMap.get(it.next()).getData();
		}// next()

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}// remove()
	}// DataIterator

	public class PathIterator implements Iterator<String> {
		private PathIterator(Iterator<Integer> it) {
			this.it = it;
		}// PathIterator()

		private Iterator<Integer> it;

		@Override
		public boolean hasNext() {
			return it.hasNext();
		}// hasNext()

		@Override
		public String next() {
			return getNodePathString(it.next());
		}// next()

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}// remove()
	}// PathIterator

	/**
	 * This overloads equals rather than overriding equals(Object), so collections and hashCode do
	 * not use it. Data is compared in iteration order, and null matches null.
	 */
	public boolean equals(QuadTree<T> o) {
		if (super.equals(o))
			return true;
		Iterator<T> thisIt = iterator();
		Iterator<T> thatIt = o.iterator();
		while (thisIt.hasNext()) {
			if (!thatIt.hasNext())
				return false;
			T thisNext = thisIt.next();
			if (thisNext == null) {
				if (thatIt.next() != null)
					return false;
				continue;
			}
			if (!thisNext.equals(thatIt.next()))
				return false;
		}
		if (thatIt.hasNext())
			return false;
		return true;
	}// equals(QuadTree)

	public Node getHead() {
		return hashMap.get(0);
	}// getHead()

	public Node getFirstLeaf() {
		return hashMap.get(leafList.get(0));
	}// getFirstLeaf()

	public Node getPrevLeaf(Node n) {
		return n.getPrevLeaf();
	}// getPrevLeaf()

	public Node getNextLeaf(Node n) {
		return n.getNextLeaf();
	}// getNextLeaf()

	public T getNodeData(Node n) {
		return n.getData();
	}// getNodeData()

	public T getNodeData(int absIdx) {
		return getNodeData(getNode(absIdx));
	}// getNodeData()

	public T getNodeData(String path) {
		return getNodeData(getNode(path));
	}// getNodeData()

	public boolean isLeaf(Node n) {
		return n.isLeaf();
	}// isLeaf()

	public Node getNodeChild(Node n, int childIdx) {
		return n.getChild(childIdx);
	}// getNodeChild()

	public Node getFirstChild(Node n) {
		return n.getFirstChild();
	}// getFirstChild()

	public Node getSecondChild(Node n) {
		return n.getSecondChild();
	}// getSecondChild()

	public Node getThirdChild(Node n) {
		return n.getThirdChild();
	}// getThirdChild()

	public Node getFourthChild(Node n) {
		return n.getFourthChild();
	}// getFourthChild()

	public int getNodeAbsoluteIndex(Node n) {
		return n.getAbsoluteIndex();
	}// getNodeAbsoluteIndex(Node)

	/**
	 * Each character is read as a digit 1 to 4, e.g. "21" gives 2*4 + 1 = 9. The head's path "0"
	 * gives 0.
	 */
	public static int getNodeAbsoluteIndex(String path) {
		char[] cArray = path.toCharArray();
		int idx = 0;
		for (int i = 0; i < cArray.length; ++i)
			idx = (4 * idx) + Character.getNumericValue(cArray[i]);
		return idx;
	}// getNodeAbsoluteIndex(String)

	public String getNodePathString(Node n) {
		return getNodePathString(n.getAbsoluteIndex());
	}// getNodePathString(Node)

	/**
	 * Inverse of getNodeAbsoluteIndex, e.g. 9 gives parent 2 and digit 9-8=1, then 2 gives digit
	 * 2, so "21".
	 */
	public static String getNodePathString(int absIdx) {
		if (absIdx == 0)
			return "0";
		StringBuilder str = new StringBuilder();
		int idx = absIdx;
		int pIdx = (int) ((idx - 1) / 4.0);
		while (idx > 0) {
			str.insert(0, idx - (pIdx * 4));
			idx = pIdx;
			pIdx = (pIdx - 1) / 4;
		}// while(stilllooking)
		return str.toString();
	}// getNodePathString(int)

	public Node getNode(int absIdx) {
		return hashMap.get(absIdx);
	}// getNode()

	public Node getNode(String path) {
		return getNode(getNodeAbsoluteIndex(path));
	}// getNode()

	public void split(Node n, T... elts) {
		n.split(elts);
	}// split()

	public void join(Node n, T... elts) {
		n.join(elts);
	}// join()

	public void clearNodeData(Node n) {
		n.clearData();
	}// clearNodeData()

	public void setNodeData(Node n, T t) {
		n.setData(t);
	}// setNodeData()

	public int getNodeDepth(Node n) {
		return n.getDepth();
	}// getNodeDepth()

	public Node getNodePerant(Node n) {
		return n.getPerant();
	}// getNodePerant()

	public Type getClassOfInstance() {
		return getHead().getClass().getGenericSuperclass();
	}// getClassOfInstance()

	public int getLeastDepth() {
		int minDepth = greatestDepth;
		int depth;
		for (Integer i : leafList) {
			depth = getDepth(i);
			if (minDepth > depth)
				minDepth = depth;
		}// for(all leaves)
		return minDepth;
	}// getLeastDepth()

	public int getGreatestDepth() {
		return greatestDepth;
	}// getGreatestDepth()

	/**
	 * Node count of a full tree, e.g. depth 2 gives 1+4+16=21. Depth 15 is the largest result that
	 * fits in an int.
	 */
	public int getSizeGivenGreatestDepth() {
		int size = 1;
		int prev = 1;
		for (int i = 0; i < greatestDepth; ++i) {
			prev *= 4;
			size += prev;
		}// for(greaterDepth)
		return size;
	}// getSizeGivenGreatestDepth()

	public static int getSizeGivenDepth(int depth) {
		int size = 1;
		int prev = 1;
		for (int i = 0; i < depth; ++i) {
			prev *= 4;
			size += prev;
		}// for(greaterDepth)
		return size;
	}// getSizeGivenDepth(int)

	public class Node {
		Node(T elt, int absIdx) {
			this.elt = elt;
			this.absIdx = absIdx;
		}// Node()

		T elt = null;
		int absIdx = -1;

		public boolean isLeaf() {
			// Linear search of the linked list, as are getPrevLeaf and getNextLeaf.
			return leafList.contains(absIdx);
		}// isLeaf()

		public int getDepth() {
			return QuadTree.getDepth(absIdx);
		}// getDepth()

		public Node getPrevLeaf() {
			int idx = leafList.indexOf(absIdx);
			if (idx > 0)
				return hashMap.get(leafList.get(idx - 1));
			return null;
		}// getPrevLeaf()

		public Node getNextLeaf() {
			int idx = leafList.indexOf(absIdx);
			if (idx < leafList.size() - 1)
				return hashMap.get(leafList.get(idx + 1));
			return null;
		}// getNextLeaf()

		public Node getPerant() {
			// For the head, (0-1)/4 truncates to 0, so the head's parent is the head itself.
			return hashMap.get((absIdx - 1) / 4);
		}// getPerant()

		public Node getChild(int childIdx) {
			if (childIdx < 1 || childIdx > 4)
				return null;
			return hashMap.get((absIdx * 4) + childIdx);
		}// getChild()

		public Node getFirstChild() {
			return hashMap.get((absIdx * 4) + 1);
		}// getFirstChild()

		public Node getSecondChild() {
			return hashMap.get((absIdx * 4) + 2);
		}// getSecondChild()

		public Node getThirdChild() {
			return hashMap.get((absIdx * 4) + 3);
		}// getThirdChild()

		public Node getFourthChild() {
			return hashMap.get((absIdx * 4) + 4);
		}// getFourthChild()

		public int getAbsoluteIndex() {
			return absIdx;
		}// getAbsoluteIndex()

		public String getPathString() {
			return getNodePathString(absIdx);
		}// getPathString()

		public boolean isIthChild(int childIdx) {
			if (absIdx == 0)
				return false;
			// Gives the child position 1 to 4, e.g. 11 - 2*4 = 3.
			if ((absIdx - (((absIdx - 1) / 4) * 4)) == childIdx)
				return true;
			return false;
		}// isIthChild()

		/**
		 * Splitting only acts on leaves. The four elements are used only when exactly four are
		 * given, and otherwise the children hold null. The node keeps its data and stays in the
		 * map.
		 */
		public void split(T... elts) {
			if (isLeaf()) {
				int depth = getDepth() + 1;
				if (greatestDepth < depth)
					greatestDepth = depth;
				if (elts != null && elts.length == 4) {
					for (int i = 0, childAbsIdx = (absIdx * 4) + 1;
						i < 4; ++i, ++childAbsIdx)
					{
						hashMap.put(childAbsIdx, new Node(elts[i], childAbsIdx));
					}// for(4 children)
				} // if(elements given)
				else
					for (int i = 0, childAbsIdx = (absIdx * 4) + 1;
						i < 4; ++i, ++childAbsIdx)
					{
						hashMap.put(childAbsIdx, new Node(null, childAbsIdx));
					}// else(no elts)for(4 children)
				int leafIdx = leafList.indexOf(absIdx);
				if (leafIdx >= 0 || leafIdx < leafList.size()) {
					// remove(int) takes a list position here, not a value.
					leafList.remove(leafIdx);
					for (int i = 0, childAbsIdx = (absIdx * 4) +
							// Add in
							// reverse
							// order!
							4; i < 4; ++i, --childAbsIdx)
					{
						// Each child is inserted at the same position, so inserting 4, 3, 2, 1
						// leaves them in order 1 to 4 where the parent was.
						leafList.add(leafIdx, childAbsIdx);
					}// for(4 children)
				}// if(absIdx is in the set)
			}// if(leaf)
		}// Node.split()

		/**
		 * Needs four children and at least one element. elts[0] becomes this node's data.
		 */
		public void join(T... elts) {
			Node c1 = getFirstChild();
			if (c1.isLeaf() && getSecondChild().isLeaf() && getThirdChild().isLeaf() &&
				getFourthChild().isLeaf())
			{
				setData(elts[0]);
				// This relies on the four children being adjacent in leafList in order, as split
				// places them.
				int leafIdx = leafList.indexOf(c1.absIdx);
				for (int i = 0; i < 4; ++i)
					hashMap.remove(leafList.remove(leafIdx));
				leafList.add(leafIdx, absIdx);
			} // if(are leaves)
			else
				System.err.println("Trying to join non-leaf nodes QuadTree.join()");
			// Runs even when the join is refused, because removing leaves may lower the greatest
			// depth.
			determineNewMaxDepth();
		}// Node.join()

		public T getData() {
			return elt;
		}// Node.getData()

		public void setData(T t) {
			elt = t;
		}// setData()

		public void clearData() {
			elt = null;
		}// clearData()
	}// Node

	private void determineNewMaxDepth() {
		greatestDepth = 0;
		int depth;
		for (Integer i : leafList) {
			depth = getDepth(i);
			if (greatestDepth < depth)
				greatestDepth = depth;
		}// for()
	}// determineNewMaxDepth()

	/**
	 * Counts the steps up to the head, e.g. 11 to 2 to 0 gives depth 2.
	 */
	public static int getDepth(int absIdx) {
		int idx = absIdx;
		int depth = 0;
		while (idx > 0) {
			idx = (idx - 1) / 4;
			++depth;
		}
		return depth;
	}// getDepth()

}// QuadTree
