package app.core;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Growable list of objects of one element type, backed by an array of that type (so array() and
 * toArray() can be cast to the typed array). Positions added by resizing take the default value
 * (null unless setDefault was called). Also used as a stack (push/pop/peek).
 */
public class ObjectList<E> implements Iterable<E> {

	protected final Class elementType;
	protected Object[] data;
	protected int count;
	private Object defaultValue;

	public ObjectList(Class elementType) {
		this(elementType, 0);
	}

	/**
	 * The list starts with size elements, each null.
	 */
	public ObjectList(Class elementType, int size) {
		this.elementType = elementType != null ? elementType : Object.class;
		this.data = newArray(Math.max(size, 0));
		this.count = Math.max(size, 0);
	}

	/**
	 * The list starts with size elements, each set to fillValue, which is also the value that
	 * setSize gives to added positions.
	 */
	public ObjectList(Class elementType, int size, E fillValue) {
		this(elementType, size);
		this.defaultValue = fillValue;
		for (int i = 0; i < size; i++) {
			data[i] = fillValue;
		}
	}

	/** A list of the given items. */
	public ObjectList(Class elementType, Object[] items) {
		this(elementType, 0);
		addAll(items);
	}

	/** A copy of source's elements. */
	public ObjectList(Class elementType, ObjectList source) {
		this(elementType, 0);
		addAll(source);
	}

	public static ObjectList create(Class elementType) {
		return new ObjectList(elementType);
	}

	public static ObjectList of(Class elementType) {
		return new ObjectList(elementType);
	}

	public static ObjectList ofType(Class elementType) {
		return new ObjectList(elementType);
	}

	public static ObjectList newList(Class elementType) {
		return new ObjectList(elementType);
	}

	public static ObjectList fromArray(Object[] items) {
		ObjectList list = new ObjectList(items.getClass().getComponentType());
		list.addAll(items);
		return list;
	}

	private Object[] newArray(int length) {
		if (elementType.isPrimitive()) {
			return new Object[length];
		}
		return (Object[]) Array.newInstance(elementType, length);
	}

	public Class getElementType() {
		return elementType;
	}

	// ---- size and capacity

	public int size() {
		return count;
	}

	public int count() {
		return count;
	}

	public int length() {
		return count;
	}

	public int getCount() {
		return count;
	}

	public int getSize() {
		return count;
	}

	public int getLength() {
		return count;
	}

	public int itemCount() {
		return count;
	}

	public int stackSize() {
		return count;
	}

	public int capacity() {
		return data.length;
	}

	public boolean isEmpty() {
		return count == 0;
	}

	public int lastIndex() {
		return count - 1;
	}

	public void ensureCapacity(int minCapacity) {
		if (data.length < minCapacity) {
			int newSize = Math.max(minCapacity, data.length * 2);
			if (newSize < 10) {
				newSize = 10;
			}
			Object[] newData = newArray(newSize);
			System.arraycopy(data, 0, newData, 0, count);
			data = newData;
		}
	}

	public void reserve(int minCapacity) {
		ensureCapacity(minCapacity);
	}

	public void setCapacity(int minCapacity) {
		ensureCapacity(minCapacity);
	}

	/**
	 * Grows with the default value or shrinks (dropping the references past the new size).
	 */
	public void setSize(int size) {
		ensureCapacity(size);
		if (size > count) {
			for (int i = count; i < size; i++) {
				data[i] = defaultValue;
			}
		} else {
			for (int i = size; i < count; i++) {
				data[i] = null;
			}
		}
		count = size;
	}

	public void setLength(int size) {
		setSize(size);
	}

	public void resize(int size) {
		setSize(size);
	}

	public void truncate(int size) {
		if (size < count) {
			setSize(size);
		}
	}

	/**
	 * Grows the list to at least size elements.
	 */
	public void ensureSize(int size) {
		if (size > count) {
			setSize(size);
		}
	}

	/**
	 * Value taken by positions added through setSize.
	 */
	public void setDefault(Object value) {
		this.defaultValue = value;
	}

	/**
	 * Drops unused capacity.
	 */
	public void compact() {
		if (data.length > count) {
			Object[] newData = newArray(count);
			System.arraycopy(data, 0, newData, 0, count);
			data = newData;
		}
	}

	// ---- reading

	public E get(int index) {
		if (index >= count) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return (E) data[index];
	}

	public E elementAt(int index) {
		return get(index);
	}

	public E at(int index) {
		return get(index);
	}

	public E getAt(int index) {
		return get(index);
	}

	public E getItem(int index) {
		return get(index);
	}

	public E itemAt(int index) {
		return get(index);
	}

	public E item(int index) {
		return get(index);
	}

	public E valueAt(int index) {
		return get(index);
	}

	public E getValue(int index) {
		return get(index);
	}

	/** get with the index checked against size(). */
	public E getChecked(int index) {
		return get(index);
	}

	/** The element at index, or null when index is outside the list. */
	public E getOrNull(int index) {
		if (index < 0 || index >= count) {
			return null;
		}
		return (E) data[index];
	}

	public String getString(int index) {
		return (String) get(index);
	}

	public E peek(int index) {
		return get(index);
	}

	public E first() {
		return get(0);
	}

	public E last() {
		return get(count - 1);
	}

	public int indexOf(Object item) {
		for (int i = 0; i < count; i++) {
			if (item == null ? data[i] == null : item.equals(data[i])) {
				return i;
			}
		}
		return -1;
	}

	public boolean contains(Object item) {
		return indexOf(item) >= 0;
	}

	/**
	 * Sorts the keys of rows l..r, which the caller has put at the start of this list (positions 0
	 * to r - l), in the comparator's order when ascending is set (the ascending flag of a sort
	 * key), else in the reverse of it.
	 */
	public void sort(int l, int r, boolean ascending, Comparator2 comparator) {
		java.util.Arrays.sort(data, 0, r - l + 1, ascending ? comparator : java.util.Collections.reverseOrder(comparator));
	}

	/**
	 * The backing array (its length may exceed size()).
	 */
	public Object[] array() {
		return data;
	}

	public Object[] getArray() {
		return data;
	}

	/**
	 * A new array of the element type holding the size() elements.
	 */
	public Object[] toArray() {
		Object[] result = newArray(count);
		System.arraycopy(data, 0, result, 0, count);
		return result;
	}

	public Object[] asArray() {
		return toArray();
	}

	public Iterator<E> iterator() {
		return new Iterator<E>() {
			private int position;

			public boolean hasNext() {
				return position < count;
			}

			public E next() {
				if (position >= count) {
					throw new NoSuchElementException();
				}
				return (E) data[position++];
			}

			public void remove() {
				removeAt(--position);
			}
		};
	}

	// ---- writing

	public void add(E item) {
		ensureCapacity(count + 1);
		data[count++] = item;
	}

	public void append(E item) {
		add(item);
	}

	public void addElement(E item) {
		add(item);
	}

	public void addItem(E item) {
		add(item);
	}

	public void addLast(E item) {
		add(item);
	}

	public void push(E item) {
		add(item);
	}

	public void addAll(ObjectList list) {
		if (list == null) {
			return;
		}
		int n = list.count;
		ensureCapacity(count + n);
		for (int i = 0; i < n; i++) {
			data[count++] = list.data[i];
		}
	}

	public void addAll(Object[] items) {
		if (items == null) {
			return;
		}
		ensureCapacity(count + items.length);
		for (int i = 0; i < items.length; i++) {
			data[count++] = items[i];
		}
	}

	public void appendAll(ObjectList list) {
		addAll(list);
	}

	public void copyFrom(ObjectList list) {
		clear();
		addAll(list);
	}

	/**
	 * Stores item at index; the list grows to index + 1 when needed.
	 */
	public void set(int index, E item) {
		if (index >= count) {
			setSize(index + 1);
		}
		data[index] = item;
	}

	public void setAt(int index, E item) {
		set(index, item);
	}

	public void setItem(int index, E item) {
		set(index, item);
	}

	public void setElementAt(E item, int index) {
		set(index, item);
	}

	public void put(int index, E item) {
		set(index, item);
	}

	public void replace(int index, E item) {
		set(index, item);
	}

	/**
	 * Inserts count positions of value at start (the elements from start on move up), growing the
	 * list when needed.
	 */
	public void fill(int start, E value, int count) {
		if (start > this.count) {
			setSize(start);
		}
		ensureCapacity(this.count + count);
		System.arraycopy(data, start, data, start + count, this.count - start);
		for (int i = start; i < start + count; i++) {
			data[i] = value;
		}
		this.count += count;
	}

	public void setRange(int start, E value, int count) {
		fill(start, value, count);
	}

	public void insert(int index, E item) {
		ensureCapacity(count + 1);
		System.arraycopy(data, index, data, index + 1, count - index);
		data[index] = item;
		count++;
	}

	public void insertAt(int index, E item) {
		insert(index, item);
	}

	// ---- removing

	public E removeAt(int index) {
		if (index >= count) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		E old = (E) data[index];
		System.arraycopy(data, index + 1, data, index, count - index - 1);
		data[--count] = null;
		return old;
	}

	public E remove(int index) {
		return removeAt(index);
	}

	public E delete(int index) {
		return removeAt(index);
	}

	/**
	 * Removes length elements from start.
	 */
	public void remove(int start, int length) {
		if (length <= 0) {
			return;
		}
		System.arraycopy(data, start + length, data, start, count - start - length);
		for (int i = count - length; i < count; i++) {
			data[i] = null;
		}
		count -= length;
	}

	/**
	 * Removes the first element equal to item; false when there is none.
	 */
	public boolean remove(Object item) {
		int index = indexOf(item);
		if (index < 0) {
			return false;
		}
		removeAt(index);
		return true;
	}

	public E removeFirst() {
		return removeAt(0);
	}

	public E removeLast() {
		return removeAt(count - 1);
	}

	/**
	 * Removes and returns the last element.
	 */
	public E pop() {
		if (count == 0) {
			throw new java.util.EmptyStackException();
		}
		return removeAt(count - 1);
	}

	/**
	 * The last element, left in place.
	 */
	public E peek() {
		if (count == 0) {
			throw new java.util.EmptyStackException();
		}
		return (E) data[count - 1];
	}

	public void clear() {
		for (int i = 0; i < count; i++) {
			data[i] = null;
		}
		count = 0;
	}

	public void clearItems() {
		clear();
	}

	public void removeAll() {
		clear();
	}

	public void removeAllElements() {
		clear();
	}

	public void reset() {
		clear();
	}

	/**
	 * Empties the list and frees its storage.
	 */
	public void release() {
		clear();
		data = newArray(0);
	}

	public void dispose() {
		release();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(data[i]);
		}
		return sb.append(']').toString();
	}
}
