package oz.dm.util;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Doubly linked OZList, modelled on java.util.LinkedList and backed by one.
 */
public class OZLinkedList implements OZList {
		private final LinkedList list;

		public OZLinkedList() {
				list = new LinkedList();
		}

		public OZLinkedList(OZCollection c) {
				this();
				addAll(c);
		}

		private OZLinkedList(LinkedList list) {
				this.list = list;
		}

		public Object getFirst() { return list.getFirst(); }
		public Object getLast() { return list.getLast(); }
		public Object removeFirst() { return list.removeFirst(); }
		public Object removeLast() { return list.removeLast(); }
		public void addFirst(Object o) { list.addFirst(o); }
		public void addLast(Object o) { list.addLast(o); }

		public int size() { return list.size(); }
		public boolean isEmpty() { return list.isEmpty(); }
		public boolean contains(Object value) { return list.contains(value); }
		public Object[] toArray() { return list.toArray(); }
		public Object[] toArray(Object[] value) { return list.toArray(value); }
		public boolean add(Object value) { return list.add(value); }
		public boolean remove(Object value) { return list.remove(value); }

		public boolean containsAll(OZCollection value) {
				for (OZIterator it = value.iterator(); it.hasNext();) {
						if (!list.contains(it.next()))
								return false;
				}
				return true;
		}

		public boolean addAll(OZCollection value) {
				return addAll(list.size(), value);
		}

		public boolean addAll(int index, OZCollection value) {
				Object[] a = value.toArray();
				for (int i = 0; i < a.length; i++)
						list.add(index + i, a[i]);
				return a.length != 0;
		}

		public boolean removeAll(OZCollection value) {
				boolean modified = false;
				for (OZIterator it = iterator(); it.hasNext();) {
						if (value.contains(it.next())) {
								it.remove();
								modified = true;
						}
				}
				return modified;
		}

		public boolean retainAll(OZCollection value) {
				boolean modified = false;
				for (OZIterator it = iterator(); it.hasNext();) {
						if (!value.contains(it.next())) {
								it.remove();
								modified = true;
						}
				}
				return modified;
		}

		public void clear() { list.clear(); }

		public boolean equals(Object value) {
				if (value == this)
						return true;
				if (!(value instanceof OZList))
						return false;
				OZList other = (OZList) value;
				if (other.size() != size())
						return false;
				for (int i = 0; i < size(); i++) {
						Object a = get(i), b = other.get(i);
						if (a == null ? b != null : !a.equals(b))
								return false;
				}
				return true;
		}

		public int hashCode() { return list.hashCode(); }
		public Object get(int value) { return list.get(value); }
		public Object set(int index, Object value) { return list.set(index, value); }
		public void add(int index, Object value) { list.add(index, value); }
		public Object remove(int value) { return list.remove(value); }
		public int indexOf(Object value) { return list.indexOf(value); }
		public int lastIndexOf(Object value) { return list.lastIndexOf(value); }

		public OZIterator iterator() { return listIterator(0); }
		public OZListIterator listIterator() { return listIterator(0); }

		public OZListIterator listIterator(int index) {
				final ListIterator it = list.listIterator(index);
				return new OZListIterator() {
						public boolean hasNext() { return it.hasNext(); }
						public Object next() { return it.next(); }
						public boolean hasPrevious() { return it.hasPrevious(); }
						public Object previous() { return it.previous(); }
						public int nextIndex() { return it.nextIndex(); }
						public int previousIndex() { return it.previousIndex(); }
						public void remove() { it.remove(); }
						public void set(Object o) { it.set(o); }
						public void add(Object o) { it.add(o); }
				};
		}

		public OZList subList(int head, int end) {
				return new OZLinkedList(new LinkedList(list.subList(head, end)));
		}
}
