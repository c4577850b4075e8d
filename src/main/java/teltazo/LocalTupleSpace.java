/*
 * Stores string tuples in lists keyed by tuple length, so each operation scans only tuples of its
 * own length. get removes and read copies the first stored tuple that matches a pattern. Both
 * block on that list's monitor until a matching tuple exists, and put wakes every waiter after it
 * adds a tuple.
 */
package teltazo;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

public class LocalTupleSpace implements TupleSpace {

	private ConcurrentHashMap<Integer, LinkedList<String[]>> tupleMap = new ConcurrentHashMap<Integer, LinkedList<String[]>>();

	// Null entries in the pattern act as wildcards
	private int findPosition(LinkedList<String[]> list, String... text) {
		// The pattern and the tuple always have the same length, because each list holds one
		// length; returns the first match in insertion order, or -1.
		int position = 0;
		for (String[] tuple : list) {
			boolean match = true;
			// A null field in a stored tuple matches only a null pattern field.
			for (int index = 0; match && index < tuple.length; index++)
				if (text[index] != null
						&& !text[index].equals(tuple[index]))
					match = false;
			if (match)
				return position;
			position++;
		}
		return -1;
	}

	@Override
	public String[] get(String... text) {

		// putIfAbsent leaves one list per length even when threads race, so all callers
		// synchronize on the same list object.
		this.tupleMap.putIfAbsent(text.length, new LinkedList<String[]>());
		LinkedList<String[]> list = this.tupleMap.get(text.length);

		synchronized (list) {
			int position;

			// The pattern is checked again after every wake-up, because notifyAll wakes all
			// waiters and another get may already have taken the tuple; an interrupt is printed
			// and the wait resumes.
			while ((position = this.findPosition(list, text)) == -1) {
				try {
					list.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return list.remove(position);
		}
	}

	@Override
	public String[] read(String... text) {
		this.tupleMap.putIfAbsent(text.length, new LinkedList<String[]>());
		LinkedList<String[]> list = this.tupleMap.get(text.length);

		synchronized (list) {
			int position;

			while ((position = this.findPosition(list, text)) == -1) {
				try {
					list.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return list.get(position).clone();
		}
	}

	@Override
	public void put(String... tuple) {
		this.tupleMap.putIfAbsent(tuple.length, new LinkedList<String[]>());
		LinkedList<String[]> list = this.tupleMap.get(tuple.length);

		synchronized (list) {
			// The stored array is a clone, so later writes to the caller's array do not change the
			// space.
			list.add(tuple.clone());
			list.notifyAll();
		}
	}
}
