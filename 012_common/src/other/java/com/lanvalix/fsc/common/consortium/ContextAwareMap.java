package com.lanvalix.fsc.common.consortium;

/**
 * Provides a <code>Map</code> interface for an object that is unique per context.
 * <P>
 * Only one instance of this object is allowed for each context. This allows two threads that are in the same context to see the same object. If two threads are in different contexts then they will see different objects.
 */

public class ContextAwareMap<KEY, VALUE> implements java.util.Map<KEY, VALUE>
{
    //
    // Members
    //
    final ContextAwareMapDelegate delegate;


    //
    // Constructors
    //
    public ContextAwareMap()
    {
        // Null contexts are allowed by default, so callers without a district context share one
        // map.
        delegate = new ContextAwareMapDelegate();
    }

    public ContextAwareMap(boolean allowsNullContext)
    {
        delegate = new ContextAwareMapDelegate(allowsNullContext);
    }


    //
    // Methods
    //
    public int     size()                                     {return delegate.getContextValue().size();}
    /**
     * Each call resolves the calling thread's context, so threads in the same context share one
     * HashMap and other contexts see separate ones.
     */
    public boolean isEmpty()                                  {return delegate.getContextValue().isEmpty();}
    public boolean containsKey(Object key)                    {return delegate.getContextValue().containsKey(key);}
    public boolean containsValue(Object value)                {return delegate.getContextValue().containsValue(value);}
    public VALUE   get(Object key)                            {return delegate.getContextValue().get(key);}
    public VALUE   put(KEY key, VALUE value)                  {return delegate.getContextValue().put(key, value);}
    public VALUE   remove(Object key)                         {return delegate.getContextValue().remove(key);}
    public void    putAll(java.util.Map<? extends KEY, ? extends VALUE> t){delegate.getContextValue().putAll(t);}
    public void    clear()                                    {delegate.getContextValue().clear();}
    /**
     * Key, value and entry views stay tied to the map of the context current at the time of the
     * call.
     */
    public java.util.Set<KEY> keySet()                        {return delegate.getContextValue().keySet();}
    public java.util.Collection<VALUE> values()               {return delegate.getContextValue().values();}
    public java.util.Set<java.util.Map.Entry<KEY, VALUE>> entrySet() {return delegate.getContextValue().entrySet();}


    //
    // Inner classes
    //
    private class ContextAwareMapDelegate extends com.lanvalix.fsc.common.consortium.ContextAwareObject<java.util.Map<KEY, VALUE>>
    {
        public ContextAwareMapDelegate()
        {
            // validateType is overridden to do nothing because the null default would not pass the
            // allowed-type check.
            super(null);
        }

        public ContextAwareMapDelegate(boolean allowsNullContext)
        {
            super(null, allowsNullContext);
        }

        protected void validateType(Object value) {}
        /**
         * Called on first access per context, giving each context a new empty HashMap instead of a
         * shared default.
         */
        protected java.util.Map<KEY, VALUE> cloneDefaultValueIfNeeded()
        {
            return new java.util.HashMap<KEY, VALUE>();
        }
    }

}
