package com.lanvalix.fsc.common.consortium;

/**
 * Provides a <code>Set</code> interface for an object that is unique per context.
 * <P>
 * Only one instance of this object is allowed for each context. This allows two threads that are in the same context to see the same object. If two threads are in different contexts then they will see different objects.
 */

public class ContextAwareSet<VALUE> implements java.util.Set<VALUE>
{
    //
    // Members
    //
    final ContextAwareSetDelegate delegate;


    //
    // Constructors
    //
    public ContextAwareSet()
    {
        // The default constructor lets threads with no district context share one set under the
        // null-context key.
        delegate = new ContextAwareSetDelegate();
    }

    public ContextAwareSet(boolean allowsNullContext)
    {
        delegate = new ContextAwareSetDelegate(allowsNullContext);
    }


    //
    // Methods
    //
    public int size()                                    {return delegate.getContextValue().size();}
    /**
     * Each call looks up the calling thread's context, so threads in one context share a HashSet
     * and different contexts hold separate ones.
     */
    public boolean isEmpty()                             {return delegate.getContextValue().isEmpty();}
    public boolean contains(Object o)                    {return delegate.getContextValue().contains(o);}
    /**
     * The iterator belongs to the set of the context current when it was created.
     */
    public java.util.Iterator<VALUE> iterator()          {return delegate.getContextValue().iterator();}
    public Object[] toArray()                            {return delegate.getContextValue().toArray();}
    public <T> T[] toArray(T[] a)                        {return delegate.getContextValue().toArray(a);}
    public boolean add(VALUE o)                          {return delegate.getContextValue().add(o);}
    public boolean remove(Object o)                      {return delegate.getContextValue().remove(o);}
    public boolean containsAll(java.util.Collection<?> c){return delegate.getContextValue().containsAll(c);}
    public boolean addAll(java.util.Collection<? extends VALUE> c) {return delegate.getContextValue().addAll(c);}
    public boolean retainAll(java.util.Collection<?> c){return delegate.getContextValue().retainAll(c);}
    public boolean removeAll(java.util.Collection<?> c){return delegate.getContextValue().removeAll(c);}
    public void clear()                                {delegate.getContextValue().clear();}

    //
    // Inner classes
    //
    private class ContextAwareSetDelegate extends com.lanvalix.fsc.common.consortium.ContextAwareObject<java.util.Set<VALUE>>
    {
        public ContextAwareSetDelegate()
        {
            // The null default gets past the type check through the empty validateType override.
            super(null);
        }

        public ContextAwareSetDelegate(boolean allowsNullContext)
        {
            super(null, allowsNullContext);
        }

        protected void validateType(Object value) {}
        /**
         * Each context receives its own new empty HashSet on first use.
         */
        protected java.util.Set<VALUE> cloneDefaultValueIfNeeded()
        {
            return new java.util.HashSet<VALUE>();
        }
    }
}
