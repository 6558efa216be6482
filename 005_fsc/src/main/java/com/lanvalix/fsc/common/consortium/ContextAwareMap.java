/*
 * Implements java.util.Map by forwarding each call to the map that a private ContextAwareObject
 * subclass returns from getContextValue(). One shared instance can therefore hold different
 * entries under each district context, as the map test checks. The map is looked up on every call,
 * so keySet, values and entrySet return views tied to the map of the context that was current when
 * they were called.
 */
package com.lanvalix.fsc.common.consortium;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Delegates all methods from Map to the context
 * sensitive map provided by the system.
 *
 */
public class ContextAwareMap<KEY, VALUE> implements Map<KEY,VALUE> {

	final ContextAwareMapDelegate delegate;
	/**
	 * Accepts any object in validateType and supplies a new empty HashMap each time a starting
	 * value is asked for.
	 */
	private class ContextAwareMapDelegate extends ContextAwareObject<Map<KEY,VALUE>> {
		

		public ContextAwareMapDelegate() {
			// Passes null to the superclass in place of a default map.
			super(null);
		}
		public ContextAwareMapDelegate(boolean allowsNullContext)
		{
			super(null,allowsNullContext);
		}

		@Override
		protected void validateType(Object obj) {
		}

		@Override
		protected Map<KEY, VALUE> cloneDefaultValueIfNeeded()
		{
			return new HashMap<KEY,VALUE>();
		}
	}
		
	
	public ContextAwareMap() {
		this.delegate = new ContextAwareMapDelegate();
	}	
	public ContextAwareMap(boolean allowsNullContext) {
		this.delegate = new ContextAwareMapDelegate(allowsNullContext);
	}
	
	public int size() {
		return delegate.getContextValue().size();
	}

	public boolean isEmpty() {
		return delegate.getContextValue().isEmpty();
	}

	public boolean containsKey(Object key) {
		return delegate.getContextValue().containsKey(key);
	}

	public boolean containsValue(Object value) {
		return delegate.getContextValue().containsValue(value);
	}

	public VALUE get(Object key) {
		return delegate.getContextValue().get(key);
	}

	public VALUE put(KEY key, VALUE value) {
		return delegate.getContextValue().put(key,value);
	}

	public VALUE remove(Object key) {
		return delegate.getContextValue().remove(key);
	}

	public void putAll(Map<? extends KEY, ? extends VALUE> t) {
		delegate.getContextValue().putAll(t);
	}

	public void clear() {
		delegate.getContextValue().clear();		
	}

	public Set<KEY> keySet() {
		return delegate.getContextValue().keySet();
	}

	public Collection<VALUE> values() {
		return delegate.getContextValue().values();
	}

	public Set<Map.Entry<KEY, VALUE>> entrySet() {
		return delegate.getContextValue().entrySet();
	}
	

	
}
