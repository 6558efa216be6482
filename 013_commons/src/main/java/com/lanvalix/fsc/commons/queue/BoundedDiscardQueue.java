package com.lanvalix.fsc.commons.queue;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/**
 * This queue is intended for situations where it's just not worth keeping an entire queue and
 * automatically dropping the oldest elements is acceptable. Once the maximum size is exceeded,
 * the oldest elements are discarded.
 * 
 */
public class BoundedDiscardQueue implements Queue {

    /**
     * The head of this list is the oldest element, so trimming from the head drops the oldest
     * entries first. Only the adding methods, poll and clear synchronize on this queue; the
     * other methods call the list directly.
     */
    private final LinkedList wrappedQueue = new LinkedList();
    private final int maxSize;

    /**
     * Creates a bounded-discard queue
     * 
     * @param maxSize
     *            the maximum number of elements in the queue
     */
    public BoundedDiscardQueue(int maxSize) {
        // A negative size is clamped to 0. With 0, every add succeeds and reports true, but the
        // element is dropped at once, so the queue stays empty.
        this.maxSize = Math.max(0, maxSize);
    }

    @Override
    public synchronized boolean addAll(Collection c) {
        // The result reflects the list change before trimming. For example, with maxSize 3, two
        // held and four added, the result is true and the three newest remain.
        boolean result = wrappedQueue.addAll(c);
        resize();
        return result;
    }

    @Override
    public synchronized boolean add(Object o) {
        boolean result = wrappedQueue.add(o);
        resize();
        return result;
    }

    @Override
    public synchronized boolean offer(Object o) {
        boolean result = wrappedQueue.offer(o);
        resize();
        return result;
    }

    /**
     * Polls from the head until the size is within maxSize.
     */
    private void resize() {
        while (wrappedQueue.size() > maxSize) {
            wrappedQueue.poll();
        }
    }

    @Override
    public synchronized Object poll() {
        return wrappedQueue.poll();
    }

    @Override
    public Object remove() {
        return wrappedQueue.remove();
    }

    @Override
    public Object peek() {
        return wrappedQueue.peek();
    }

    @Override
    public Object element() {
        return wrappedQueue.element();
    }

    @Override
    public int size() {
        return wrappedQueue.size();
    }

    @Override
    public boolean isEmpty() {
        return wrappedQueue.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return wrappedQueue.contains(o);
    }

    @Override
    public Iterator iterator() {
        return wrappedQueue.iterator();
    }

    @Override
    public Object[] toArray() {
        return wrappedQueue.toArray();
    }

    @Override
    public Object[] toArray(Object[] a) {
        return wrappedQueue.toArray(a);
    }

    @Override
    public boolean remove(Object o) {
        return wrappedQueue.remove(o);
    }

    @Override
    public boolean containsAll(Collection c) {
        return wrappedQueue.containsAll(c);
    }

    @Override
    public boolean removeAll(Collection c) {
        return wrappedQueue.removeAll(c);
    }

    @Override
    public boolean retainAll(Collection c) {
        return wrappedQueue.retainAll(c);
    }

    @Override
    public synchronized void clear() {
        wrappedQueue.clear();
    }
}
