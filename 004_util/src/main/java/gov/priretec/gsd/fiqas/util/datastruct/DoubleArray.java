/*
 * Stores doubles in a growable primitive array and exposes them through List<Double>, with
 * primitive variants of the main calls that avoid boxing. Only data[0..last) is live; makeRoom
 * grows the array in steps of half its length, and shift opens or closes gaps for indexed inserts
 * and removals. A configurable nullValue, defaulting to -Double.MAX_VALUE, fills opened gaps and
 * is returned for out-of-range primitive reads, and searches never match it. The two inner
 * iterators read the owner's data and last directly, so they see its changes.
 */
package gov.priretec.gsd.fiqas.util.datastruct;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class DoubleArray implements List<Double> {

   private static final int defaultSize = 10;
   /**
    * Sentinel value: contains, indexOf and lastIndexOf report not-found for it, and shift fills
    * opened gaps with it.
    */
   private final double nullValue;
   /**
    * Fraction of the current length that makeRoom adds on each growth step.
    */
   private double growRule = 0.5;
   /**
    * Count of live elements; slots at and beyond it in data are spare capacity.
    */
   private int last = 0;
   private double[] data;

   public DoubleArray() {
      this(defaultSize, -Double.MAX_VALUE);
   }

   public DoubleArray(int initSize) {
      this(initSize, -Double.MAX_VALUE);
   }

   public DoubleArray(int initSize, double nullValue) {
      this.nullValue = nullValue;
      // A zero or negative size gives an empty array, which the first add grows to length 1.
      if (initSize > 0)
         data = new double[initSize];
      else
         data = new double[0];
   }

   public DoubleArray(double[] array) {
      this(array, -Double.MAX_VALUE);
   }

   public DoubleArray(double[] array, double nullValue) {
      this(0, nullValue);
      // Copies the array, so later changes to the passed array do not affect this list.
      data = Arrays.copyOf(array, array.length);
      last = array.length;
   }

   public boolean addPrimitive(double e) {
      makeRoom(1);
      data[last++] = e;
      return true;
   }

   @Override
   public boolean add(Double e) {
      // Unboxing a null element throws NullPointerException.
      return addPrimitive((double) e);
   }

   public void addPrimitive(int index, double element) {
      // shift makes room, moves the tail right and raises last; index is not checked against
      // 0..last.
      shift(index, 1);
      data[index] = element;
   }

   @Override
   public void add(int index, Double element) {
      addPrimitive(index, (double) element);
   }

   public boolean addAll(double[] array) {
      int length = array.length;
      makeRoom(length);
      for (int i = 0; i < length; i++)
         data[last++] = array[i];
      return true;
   }

   public boolean addAll(Double[] array) {
      int length = array.length;
      makeRoom(length);
      for (int i = 0; i < length; i++)
         data[last++] = (double) array[i];
      return true;
   }

   @Override
   public boolean addAll(Collection<? extends Double> c) {
      // Goes through a Double[] so the collection is traversed once and the boxed overload does
      // the copy.
      Double[] array = c.toArray(new Double[c.size()]);
      return addAll(array);
   }

   public boolean addAll(int index, double[] array) {
      int length = array.length;
      shift(index, length);
      for (int i = 0; i < length; i++)
         data[index++] = array[i];
      return true;
   }

   public boolean addAll(int index, Double[] array) {
      int length = array.length;
      shift(index, length);
      for (int i = 0; i < length; i++)
         data[index++] = (double) array[i];
      return true;
   }

   @Override
   public boolean addAll(int index, Collection<? extends Double> c) {
      Double[] array = c.toArray(new Double[c.size()]);
      return addAll(index, array);
   }

   @Override
   public void clear() {
      // Only resets the count; old values stay in the backing array until overwritten.
      last = 0;
   }

   @Override
   public boolean contains(Object o) {
      if (o instanceof Number) {
         double value = ((Number) o).doubleValue();
         // nullValue is treated as absent, so it is never reported as contained even when stored.
         if (value == nullValue)
            return false;
         for (int i = 0; i < last; i++)
            if (data[i] == value)
               return true;
      }
      return false;
   }

   @Override
   public boolean containsAll(Collection<?> c) {
      Collection<Object> objC = (Collection<Object>) c;
      Iterator<Object> it = objC.iterator();
      while (it.hasNext())
         if (!contains(it.next()))
            return false;
      return true;
   }

   public double getPrimitive(int index) {
      // Negative indices count from the end: with last 5, index -1 reads data[4]. Anything still
      // out of range returns nullValue rather than throwing, whereas get(int) has no wraparound
      // and returns null.
      if (index < 0)
         index += last;
      if ((index >= 0) && (index < last))
         return data[index];
      else
         return nullValue;
   }

   @Override
   public Double get(int index) {
      if ((index >= 0) && (index < last))
         return data[index];
      else
         return null;
   }

   public double[] getElements() {
      // Returns a trimmed copy of the live elements; getBackingData returns the array itself,
      // spare capacity included.
      return Arrays.copyOf(data, last);
   }

   public double[] getBackingData() {
      return data;
   }

   public int indexOf(double e) {
      if (e == nullValue)
         return -1;
      for (int i = 0; i < last; i++)
         if (data[i] == e)
            return i;
      return -1;
   }

   public int indexOf(Integer e) {
      // Unboxes and widens to double, so it searches the same way as indexOf(double).
      return indexOf((int) e);
   }

   @Override
   public int indexOf(Object o) {
      if (o instanceof Number)
         return indexOf(((Number) o).doubleValue());
      return -1;
   }

   @Override
   public boolean isEmpty() {
      if (last == 0)
         return true;
      return false;
   }

   @Override
   public Iterator<Double> iterator() {
      return new DoubleArrayIterator(this);
   }

   @Override
   public int lastIndexOf(Object o) {
      if (o instanceof Number) {
         double value = ((Number) o).doubleValue();
         if (value == nullValue)
            return -1;
         for (int i = last - 1; i >= 0; i--)
            if (data[i] == value)
               return i;
      }
      return -1;
   }

   @Override
   public ListIterator<Double> listIterator() {
      return new DoubleArrayListIterator(this);
   }

   @Override
   public ListIterator<Double> listIterator(int index) {
      return new DoubleArrayListIterator(this, index);
   }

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
   public Double remove(int index) {
      // Reads the value before shifting, because shift overwrites data[index]; shift(index + 1,
      // -1) moves each later element one slot left and lowers last by one.
      Double e = data[index];
      shift(index + 1, -1);
      return e;
   }

   @Override
   public boolean removeAll(Collection<?> c) {
      boolean ans = false;
      Collection<Object> objC = (Collection<Object>) c;
      int index;
      Iterator<Object> it = objC.iterator();
      while (it.hasNext()) {
         Object obj = it.next();
         // Repeats the search so that every occurrence of each value is removed, not just the
         // first.
         while ((index = indexOf(obj)) >= 0) {
            remove(index);
            ans = true;
         }
      }
      return ans;
   }

   @Override
   public boolean retainAll(Collection<?> c) {
      // This local last shadows the field and serves as the write position. Kept values are
      // compacted to the front in their original order, e.g. [1, 2, 3] retaining {3, 1} gives [1,
      // 3] and returns true.
      int last = 0;
      for (int i = 0; i < this.last; i++) {
         double value = this.data[i];
         if (value != nullValue && containsValue(c, value))
            this.data[last++] = value;
      }
      boolean ans = last != this.last;
      this.last = last;
      return ans;
   }

   private static boolean containsValue(Collection<?> c, double value) {
      for (Object obj : c)
         if (obj instanceof Number && ((Number) obj).doubleValue() == value)
            return true;
      return false;
   }

   /**
    * The index is not checked against size, so a write within capacity but at or beyond last
    * changes a spare slot that stays outside the list.
    */
   public double setPrimitive(int index, double element) {
      double prevE = data[index];
      data[index] = element;
      return prevE;
   }

   @Override
   public Double set(int index, Double element) {
      return setPrimitive(index, element);
   }

   @Override
   public int size() {
      return last;
   }

   @Override
   public List<Double> subList(int fromIndex, int toIndex) {
      // Copies the range into an independent list, so writes to it do not reach this one.
      return new DoubleArray(Arrays.copyOfRange(data, fromIndex, toIndex), nullValue);
   }

   @Override
   public Object[] toArray() {
      if (last > 0) {
         Double[] array = new Double[last];
         for (int i = 0; i < last; i++)
            array[i] = data[i];
         return array;
      } else
         return new Double[0];
   }

   @Override
   public <T> T[] toArray(T[] a) {
      if (last > 0) {
         // Arrays.copyOf gives an array of a's runtime type sized exactly to last, so a itself is
         // not filled even when it is larger. When the list is empty, a is returned unchanged.
         a = Arrays.copyOf(a, last);
         for (int i = 0; i < last; i++)
            a[i] = (T) new Double(data[i]);
         return a;
      } else
         return a;
   }

   /**
    * A positive amount ensures capacity for last + amount. A negative amount shrinks the array by
    * that many slots, but never to last or below.
    */
   private void resize(int amount) {
      if (amount > 0) {
         int newLength = last + amount;
         if (newLength > data.length)
            data = Arrays.copyOf(data, newLength);
      } else if (amount < 0) {
         int newLength = data.length + amount;
         if (newLength > last)
            data = Arrays.copyOf(data, newLength);
      }
   }

   private void makeRoom(int amount) {
      int newLength;
      int neededLength = last + amount;
      // With length 10 full and one more needed, the new length is 10 + ceil(5) = 15. From an
      // empty array growth starts at 1, then goes 2, 3, 5, 8.
      if (neededLength > data.length) {
         // grow the backing array by growRule steps until it is large enough
         newLength = Math.max(1, data.length);
         while (newLength < neededLength) {
            newLength += (int) Math.ceil(newLength * growRule);
         }
         // resize adds newLength - last to last, giving newLength, so the array ends at exactly
         // the computed length.
         resize(newLength - last);
      }
   }

   private void shift(int index, int amount) {
      if (amount > 0) {
         makeRoom(amount);
         // Copies from the end backward so that no element is overwritten before it moves.
         // Inserting 2 at index 1 in [a, b, c] moves c to 4 and b to 3, then fills slots 1 and 2
         // with nullValue.
         for (int i = last - 1, j = i + amount; i >= index; i--, j--) {
            data[j] = data[i];
         }
         Arrays.fill(data, index, index + amount, nullValue);
      } else if (amount < 0) {
         // When removing, index is the first kept element after the gap, and copying forward moves
         // each element amount slots left.
         for (int i = index, j = index + amount; i < last; i++, j++) {
            data[j] = data[i];
         }
      }
      last += amount;
   }

   public class DoubleArrayIterator implements Iterator<Double> {

      /**
       * Index of the element last returned; it starts at -1 so that the first next reads data[0].
       */
      private int idx = -1;
      private DoubleArray da = null;

      private DoubleArrayIterator(DoubleArray ia) {
         da = ia;
      }

      @Override
      public boolean hasNext() {
         return (idx + 1) < da.last;
      }

      @Override
      public Double next() {
         // Past the end it returns null rather than throwing NoSuchElementException.
         if (hasNext())
            return da.data[++idx];
         else
            return null;
      }

      @Override
      public void remove() {
         // Decrements idx so that the element moved into the removed slot is the one the next call
         // to next returns.
         da.remove(idx--);
      }
   }

   public class DoubleArrayListIterator implements ListIterator<Double> {

      private int idx = 0;
      /**
       * Index of the element last returned by next or previous, which remove and set act on; it is
       * -1 until one of them is called.
       */
      private int lastIdx = -1;
      private DoubleArray da = null;

      private DoubleArrayListIterator(DoubleArray ia) {
         this(ia, 0);
      }

      private DoubleArrayListIterator(DoubleArray ia, int index) {
         this.idx = index;
         da = ia;
      }

      @Override
      public void add(Double e) {
         // Inserts before the cursor and steps past the new element, so next returns the same
         // element it would have returned before.
         da.add(idx++, e);
      }

      @Override
      public boolean hasNext() {
         return idx < da.last;
      }

      @Override
      public boolean hasPrevious() {
         return (idx - 1) >= 0;
      }

      @Override
      public Double next() {
         if (hasNext())
            return da.data[lastIdx = idx++];
         else
            return null;
      }

      @Override
      public int nextIndex() {
         return idx;
      }

      @Override
      public Double previous() {
         if (hasPrevious())
            return da.data[lastIdx = --idx];
         else
            return null;
      }

      @Override
      public int previousIndex() {
         return idx - 1;
      }

      @Override
      public void remove() {
         da.remove(lastIdx);
         // Puts the cursor at the removed slot, which now holds the following element, whether the
         // last move was next or previous.
         idx = lastIdx;
      }

      @Override
      public void set(Double e) {
         da.set(lastIdx, e);
      }
   }
}
