/*
 * Keeps a growable list of ints in a primitive array and exposes it as a List<Integer>. The
 * elements live in data[0, last); slots past last are spare capacity. Additions call makeRoom,
 * which grows the array by growRule steps through resize. Inserts and removals call shift, which
 * moves the tail and updates last. nullValue marks "no value": it is returned for bad indexes,
 * fills opened gaps and never counts as found. Both iterator classes read the outer data and last
 * fields directly, so they see later changes to the list.
 */
package gov.priretec.gsd.fiqas.util.datastruct;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class IntArray implements List<Integer> {
	/**
	 * Fraction of the current capacity added on each growth step in makeRoom; 0.5 turns 10 slots
	 * into 15.
	 */
	private double growRule = 0.5D;
	private static final int defaultSize = 10;
	/**
	 * Sentinel value: getPrimitive returns it for an index outside [0, size), shift writes it into
	 * opened gaps, and contains, indexOf and lastIndexOf never report it as present.
	 */
	private final int nullValue;
	private int[] data;
	/**
	 * Count of live elements and the next free slot; values in data from this index on are
	 * leftovers and not part of the list.
	 */
	private int last = 0;

	public IntArray() {
		this(defaultSize, Integer.MIN_VALUE);
	}

	public IntArray(int initSize) {
		this(initSize, Integer.MIN_VALUE);
	}

	public IntArray(int initSize, int nullValue) {
		this.nullValue = nullValue;
		if (initSize > 0) {
			data = new int[initSize];
		} else {
			data = new int[0];
		}
	}

	public IntArray(int[] array) {
		this(array, Integer.MIN_VALUE);
	}

	/**
	 * Copies the array so later writes to the caller's array do not reach this list; capacity
	 * starts equal to its length.
	 */
	public IntArray(int[] array, int nullValue) {
		this(0, nullValue);
		data = Arrays.copyOf(array, array.length);
		last = array.length;
	}

	public boolean addPrimitive(int e) {
		makeRoom(1);
		data[last++] = e;
		return true;
	}

	@Override
	public boolean add(Integer e) {
		return addPrimitive(e);
	}

	/**
	 * shift opens a one-slot gap at index, moving later elements up and growing capacity if
	 * needed; the new value then overwrites the nullValue placed in the gap.
	 */
	public void add(int index, int element) {
		shift(index, 1);
		data[index] = element;
	}

	@Override
	public void add(int index, Integer element) {
		add(index, element.intValue());
	}

	public boolean addAll(int[] array) {
		int length = array.length;
		makeRoom(length);
		for (int i = 0; i < length; i++) {
			data[last++] = array[i];
		}
		return true;
	}

	public boolean addAll(Integer[] array) {
		int length = array.length;
		makeRoom(length);
		for (int i = 0; i < length; i++) {
			data[last++] = array[i];
		}
		return true;
	}

	@Override
	public boolean addAll(Collection<? extends Integer> c) {
		Integer[] array = c.toArray(new Integer[c.size()]);
		return addAll(array);
	}

	public boolean addAll(int index, int[] array) {
		int length = array.length;
		shift(index, length);
		for (int i = 0; i < length; i++) {
			data[index++] = array[i];
		}
		return true;
	}

	public boolean addAll(int index, Integer[] array) {
		int length = array.length;
		shift(index, length);
		for (int i = 0; i < length; i++) {
			data[index++] = array[i];
		}
		return true;
	}

	@Override
	public boolean addAll(int index, Collection<? extends Integer> c) {
		Integer[] array = c.toArray(new Integer[c.size()]);
		return addAll(index, array);
	}

	@Override
	public void clear() {
		last = 0;
	}

	@Override
	public boolean contains(Object o) {
		// Only exact Integer instances can match; values of any other class give false.
		if (o.getClass() == Integer.class) {
			int value = ((Integer) o).intValue();
			if (value == nullValue)
				return false;
			for (int i = 0; i < last; i++)
				if (data[i] == value)
					return true;
		}
		return false;
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean containsAll(Collection<?> c) {
		Collection<Object> objC = (Collection<Object>) c;
		Iterator<Object> it = objC.iterator();
		while (it.hasNext())
			if (!contains(it.next()))
				return false;
		return true;
	}

	/**
	 * An index outside [0, size) returns nullValue instead of throwing, just as get returns null.
	 */
	public int getPrimitive(int index) {
		if ((index >= 0) && (index < last))
			return data[index];
		return nullValue;
	}

	@Override
	public Integer get(int index) {
		if ((index >= 0) && (index < last))
			return Integer.valueOf(data[index]);
		return null;
	}

	public int[] getElements() {
		return Arrays.copyOf(data, last);
	}

	/**
	 * Returns the live internal array, not a copy; it may be longer than size(), and writes
	 * through it change the list.
	 */
	public int[] getBackingData() {
		return data;
	}

	public int indexOf(int e) {
		if (e == nullValue)
			return -1;
		for (int i = 0; i < last; i++)
			if (data[i] == e)
				return i;
		return -1;
	}

	public int indexOf(Integer e) {
		return indexOf(e.intValue());
	}

	@Override
	public int indexOf(Object o) {
		if ((o != null) && (o.getClass() == Integer.class))
			return indexOf((Integer) o);
		return -1;
	}

	@Override
	public boolean isEmpty() {
		if (last == 0) {
			return true;
		}
		return false;
	}

	@Override
	public Iterator<Integer> iterator() {
		return new IntArrayIterator(this);
	}

	@Override
	public int lastIndexOf(Object o) {
		if ((o != null) && (o.getClass() == Integer.class)) {
			Integer value = (Integer) o;
			if (value == nullValue)
				return -1;
			for (int i = last - 1; i >= 0; i--)
				if (data[i] == value.intValue())
					return i;
		}
		return -1;
	}

	@Override
	public ListIterator<Integer> listIterator() {
		return new IntArrayListIterator(this);
	}

	@Override
	public ListIterator<Integer> listIterator(int index) {
		return new IntArrayListIterator(this, index);
	}

	/**
	 * Removes only the first occurrence, found by indexOf, so a value equal to nullValue is never
	 * removed.
	 */
	public boolean removePrimitive(int e) {
		int index = indexOf(e);
		if (index >= 0) {
			remove(index);
			return true;
		}
		return false;
	}

	@Override
	public boolean remove(Object o) {
		int index = indexOf(o);
		if (index >= 0) {
			remove(index);
			return true;
		}
		return false;
	}

	@Override
	public Integer remove(int index) {
		// The value is read before shift overwrites its slot with the following element.
		Integer e = data[index];
		shift(index, -1);
		return e;
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean removeAll(Collection<?> c) {
		boolean ans = false;
		Collection<Object> objC = (Collection<Object>) c;
		Iterator<Object> it = objC.iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			int index;
			// indexOf searches again from the start after each removal, so every occurrence of obj
			// is removed, not just the first.
			while ((index = indexOf(obj)) >= 0) {
				remove(index);
				ans = true;
			}
		}
		return ans;
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean retainAll(Collection<?> c) {
		boolean ans = false;
		// The locals last and data shadow the fields until the final two assignments. Kept values
		// are packed into a new array sized to the current count. Values equal to nullValue are
		// always dropped. Returns true when at least one value was dropped.
		int last = 0;
		int[] data = new int[this.last];
		Collection<Object> objC = (Collection<Object>) c;
		for (int i = 0; i < this.last; i++) {
			if (this.data[i] != nullValue && objC.contains(Integer.valueOf(this.data[i])))
				data[last++] = this.data[i];
			else
				ans = true;
		}
		this.data = data;
		this.last = last;
		return ans;
	}

	public int setPrimitive(int index, int element) {
		int prevE = data[index];
		data[index] = element;
		return prevE;
	}

	@Override
	public Integer set(int index, Integer element) {
		return setPrimitive(index, element);
	}

	@Override
	public int size() {
		return last;
	}

	@Override
	public List<Integer> subList(int fromIndex, int toIndex) {
		// Builds an independent IntArray from a copy of the range, so changes to either list are
		// not seen by the other.
		return new IntArray(Arrays.copyOfRange(data, fromIndex, toIndex), nullValue);
	}

	@Override
	public Object[] toArray() {
		if (last > 0) {
			Integer[] array = new Integer[last];
			for (int i = 0; i < last; i++)
				array[i] = data[i];
			return array;
		}
		return new Integer[0];
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T[] toArray(T[] a) {
		if (last > 0) {
			// Arrays.copyOf makes a new array of exactly size() elements even when a is larger; a
			// itself is returned only when the list is empty.
			a = Arrays.copyOf(a, last);
			for (int i = 0; i < last; i++) {
				a[i] = (T) new Integer(this.data[i]);
			}
			return a;
		}
		return a;
	}

	/**
	 * amount is counted relative to last. A positive amount grows capacity to exactly last +
	 * amount when that exceeds it. A negative amount trims that many slots while the result still
	 * exceeds last.
	 */
	private void resize(int amount) {
		if (amount > 0) {
			int newLength = last + amount;
			if (newLength > data.length) {
				data = Arrays.copyOf(data, newLength);
			}
		} else if (amount < 0) {
			int newLength = data.length + amount;
			if (newLength > last) {
				data = Arrays.copyOf(data, newLength);
			}
		}
	}

	/**
	 * Capacity starts at max(1, length) and grows by ceil(length * growRule) until it fits.
	 * Example: length 10, last 10, amount 1 needs 11; 10 grows to 15, then resize(5) copies into
	 * 15 slots.
	 */
	private void makeRoom(int amount) {
		int neededLength = last + amount;
		if (neededLength > data.length) {
			int newLength;
			// grow by growRule until the needed length fits
			for (newLength = Math.max(1, data.length); newLength < neededLength; newLength += (int) Math
					.ceil(newLength * growRule))
				;
			resize(newLength - last);
		}
	}

	/**
	 * A positive amount moves elements from index on up by amount, working from the end so nothing
	 * is overwritten. Example: last 5, index 2, amount 2 moves slots 4..2 to 6..4, fills 2..3 with
	 * nullValue, and sets last to 7. A negative amount moves the tail down over the removed slots
	 * without shrinking the array.
	 */
	private void shift(int index, int amount) {
		if (amount > 0) {
			makeRoom(amount);
			int i = last - 1;
			int j = i + amount;
			while (i >= index) {
				data[j] = data[i];
				i--;
				j--;
			}
			Arrays.fill(data, index, index + amount, nullValue);
		} else if (amount < 0) {
			int i = index - amount;
			int j = index;
			while (i < last) {
				data[j] = data[i];
				i++;
				j++;
			}
		}
		last += amount;
	}

	/**
	 * idx is the index of the element last returned, starting at -1; next returns null past the
	 * end instead of throwing.
	 */
	public class IntArrayIterator implements Iterator<Integer> {
		private int idx = -1;
		private IntArray ia = null;

		private IntArrayIterator(IntArray ia) {
			this.ia = ia;
		}

		@Override
		public boolean hasNext() {
			return ((idx + 1) < ia.last);
		}

		@Override
		public Integer next() {
			if (hasNext())
				return ia.data[++idx];
			return null;
		}

		@Override
		public void remove() {
			// Removing shifts later elements down, so idx steps back and the next call returns the
			// element that slid into the removed slot.
			ia.remove(idx--);
		}
	}

	/**
	 * idx is the cursor, the index next() will return; lastIdx is the element most recently
	 * returned by next or previous, which set and remove act on.
	 */
	public class IntArrayListIterator implements ListIterator<Integer> {
		private int idx = 0;
		private int lastIdx = -1;
		private IntArray ia = null;

		private IntArrayListIterator(IntArray ia) {
			this(ia, 0);
		}

		private IntArrayListIterator(IntArray ia, int index) {
			this.idx = index;
			this.ia = ia;
		}

		@Override
		public void add(Integer e) {
			ia.add(idx++, e);
		}

		@Override
		public boolean hasNext() {
			return (idx < ia.last);
		}

		@Override
		public boolean hasPrevious() {
			return ((idx - 1) >= 0);
		}

		@Override
		public Integer next() {
			if (hasNext())
				return ia.data[lastIdx = idx++];
			return null;
		}

		@Override
		public int nextIndex() {
			return idx;
		}

		@Override
		public Integer previous() {
			if (hasPrevious())
				return ia.data[lastIdx = --idx];
			return null;
		}

		@Override
		public int previousIndex() {
			return (idx - 1);
		}

		@Override
		public void remove() {
			// The cursor moves to the removed slot, which now holds the element that followed it.
			ia.remove(lastIdx);
			idx = lastIdx;
		}

		@Override
		public void set(Integer e) {
			ia.set(lastIdx, e);
		}
	}
}
