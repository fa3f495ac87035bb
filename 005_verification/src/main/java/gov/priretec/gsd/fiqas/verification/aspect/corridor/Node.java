package gov.priretec.gsd.fiqas.verification.aspect.corridor;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a data structure for building and validating graphs of
 * {@link Fna Fnas}.
 *
 */
public class Node {

	/**
	 * getName, addToNext, equals and toString all read fna, so it must not be null.
	 */
	Fna fna;
	String basicName;
	String basicIdent;
	String tranName;
	String tranIdent;

	List<Node> nexts = new ArrayList<Node>();

	/**
	 * Instantiates a Node.
	 * 
	 * @param fna
	 *            a Fna.
	 */
	public Node(Fna fna) {
		this.fna = fna;
	}

	/**
	 * Sets name Basic name and basic identifier.
	 * 
	 * @param basicName
	 *            the Basic name.
	 * @param basicIdent
	 *            the basic identifier.
	 */
	public void setStartBasic(String basicName, String basicIdent) {
		this.basicName = basicName;
		this.basicIdent = basicIdent;
	}

	/**
	 * Sets name Transition name and transition identifier.
	 * 
	 * @param tranName
	 *            the Transition name.
	 * @param tranIdent
	 *            the transition identifier.
	 */
	public void setStartTransition(String tranName, String tranIdent) {
		this.tranName = tranName;
		this.tranIdent = tranIdent;
	}

	/**
	 * Returns a name.
	 * 
	 * @return a name.
	 */
	public String getName() {
		return this.fna.getIdentifier();
	}

	/**
	 * Returns true if this node is a basic start or a transition start.
	 * 
	 * @return true if isStartBasic() || isStartTransition().
	 */
	public boolean isStart() {
		return isStartBasic() || isStartTransition();
	}

	/**
	 * Returns true if basicName || basicIdent NOT null.
	 * 
	 * @return true if basicName || basicIdent NOT null.
	 */
	public boolean isStartBasic() {
		// The single | evaluates both sides; the result is the same as with ||.
		return basicName != null | basicIdent != null;
	}

	/**
	 * Returns true if tranName || tranIdent NOT null.
	 * 
	 * @return true if tranName || tranIdent NOT null.
	 */
	public boolean isStartTransition() {
		return tranName != null || tranIdent != null;
	}

	/**
	 * Adds a node to next if it is not already in next.
	 * 
	 * @param node
	 *            a node.
	 */
	public void addToNext(Node node) {

		// Duplicates are judged by Fna identifier, not by reference, so only the first node added
		// for a given fix is kept.
		String name = node.getName();

		boolean alreadyInNexts = false;
		for (Node n : nexts) {
			if (name.equals(n.getName())) {
				alreadyInNexts = true;
				break;
			}
		}

		if (!alreadyInNexts) {
			this.nexts.add(node);
		}
	}

	/**
	 * Returns true if this node equals a node.
	 * 
	 * @param n
	 *            a node.
	 * @return true if this node equals a node.
	 */
	public boolean equals(Node n) {
		return getName().equals(n.getName());
	}

	/**
	 * Returns a string representation.
	 * 
	 * @return a string representation.
	 */
	@Override
	public String toString() {

		String str = getName();

		if (nexts.size() > 0) {
			str = str + "-> [" + nexts.get(0).fna.getIdentifier();

			for (int i = 1; i < nexts.size(); i++) {
				str = str + ", " + nexts.get(i).fna.getIdentifier();
			}

			str = str + "]";
		}

		return str;
	}
}
