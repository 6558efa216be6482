/*
 * Implements java.util.List by forwarding every call to the list that a private ContextAwareObject
 * subclass returns from getContextValue(). Callers hold one object, but the data is kept per
 * district context, as the list test shows with two contexts holding separate contents. Each
 * method fetches the current list afresh, so the thread's district context at call time decides
 * which list is read or changed. Iterators, sub-lists and arrays come from the list fetched by
 * that call and keep pointing at it even if the context is switched later.
 */
package com.lanvalix.fsc.common.consortium;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Delegates all methods from List to the context
 * sensitive list provided by the system.<br>
 * <br>
 * Note: We do not allow the passing in of default values 
 * to a new ContextAwareList.
 *
 */
public class ContextAwareList<VALUE> implements List<VALUE> {

	/**
	 * Created once in the constructor and never replaced; every List method goes through its
	 * getContextValue().
	 */
	final ContextAwareListDelegate delegate;
	
	/**
	 * Accepts any object in validateType and supplies a new empty ArrayList each time a starting
	 * value is asked for, so contexts never share a starting list instance.
	 */
	private class ContextAwareListDelegate extends ContextAwareObject<List<VALUE>> {

		public ContextAwareListDelegate() {
			// Passes null to the superclass in place of a default value, matching the class rule
			// that no default values are taken.
			super(null);
		}

		public ContextAwareListDelegate(boolean allowsNullContext) {
			// Same as the no-argument form, but forwards the flag controlling whether a null
			// district context is allowed.
			super(null, allowsNullContext);
		}

		@Override
		protected void validateType(Object obj) {
		}
		
		@Override
		protected List<VALUE> cloneDefaultValueIfNeeded()
		{
			return new ArrayList<VALUE>();
		}
		
	}

	public ContextAwareList() {
		this.delegate = new ContextAwareListDelegate();
	}	
	
	public ContextAwareList(boolean allowsNullContext) {
		this.delegate = new ContextAwareListDelegate(allowsNullContext);
	}
	
	
	
	public int size() {
		return delegate.getContextValue().size();
	}
	public boolean isEmpty() {
		return delegate.getContextValue().isEmpty();
	}
	public boolean contains(Object o) {
		return delegate.getContextValue().contains(o);
	}
	public Iterator<VALUE> iterator() {
		return delegate.getContextValue().iterator();
	}
	public Object[] toArray() {
		return delegate.getContextValue().toArray();
	}
	public <T> T[] toArray(T[] a) {
		return delegate.getContextValue().toArray(a);
	}
	public boolean add(VALUE o) {
		return delegate.getContextValue().add(o);
	}
	public boolean remove(Object o) {
		return delegate.getContextValue().remove(o);
	}
	public boolean containsAll(Collection<?> c) {
		return delegate.getContextValue().containsAll(c);
	}
	public boolean addAll(Collection<? extends VALUE> c) {
		return delegate.getContextValue().addAll(c);
	}
	public boolean addAll(int index, Collection<? extends VALUE> c) {
		return delegate.getContextValue().addAll(index,c);
	}
	public boolean removeAll(Collection<?> c) {
		return delegate.getContextValue().removeAll(c);
	}
	public boolean retainAll(Collection<?> c) {
		return delegate.getContextValue().retainAll(c);
	}
	public void clear() {
		delegate.getContextValue().clear();		
	}
	public VALUE get(int index) {
		return delegate.getContextValue().get(index);
	}
	public VALUE set(int index, VALUE element) {
		return delegate.getContextValue().set(index,element);
	}
	public void add(int index, VALUE element) {
		delegate.getContextValue().add(index,element);		
	}
	public VALUE remove(int index) {
		return delegate.getContextValue().remove(index);
	}
	public int indexOf(Object o) {
		return delegate.getContextValue().indexOf(o);
	}
	public int lastIndexOf(Object o) {
		return delegate.getContextValue().lastIndexOf(o);
	}
	public ListIterator<VALUE> listIterator() {
		return delegate.getContextValue().listIterator();
	}
	public ListIterator<VALUE> listIterator(int index) {
		return delegate.getContextValue().listIterator(index);
	}
	public List<VALUE> subList(int fromIndex, int toIndex) {
		return delegate.getContextValue().subList(fromIndex, toIndex);
	}	
}
