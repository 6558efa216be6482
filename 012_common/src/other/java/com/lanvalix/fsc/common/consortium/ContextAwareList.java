/*
 * Implements java.util.List by forwarding every call to the list stored for the caller's district
 * context in a private ContextAwareObject delegate. The delegate's default is null, so its
 * validateType is overridden as empty. Its cloneDefaultValueIfNeeded creates a fresh ArrayList the
 * first time a context reads, and that list then stays stored for the context. Each method
 * resolves the context anew through getContextValue, so threads in the same context share one list
 * and threads in different contexts see different lists.
 */
package com.lanvalix.fsc.common.consortium;

/**
 * Provides a <code>List</code> interface for an object that is unique per context.
 * <P>
 * Only one instance of this object is allowed for each context. This allows two threads that are in the same context to see the same object. If two threads are in different contexts then they will see different objects.
 */

public class ContextAwareList<VALUE> implements java.util.List<VALUE>
{
    //
    // Members
    //
    final ContextAwareListDelegate delegate;


    //
    // Constructors
    //
    public ContextAwareList()
    {
        delegate = new ContextAwareListDelegate();
    }

    /**
     * With allowsNullContext false, every method throws ContextRequiredException whenever the
     * resolved district context is null.
     */
    public ContextAwareList(boolean allowsNullContext)
    {
        delegate = new ContextAwareListDelegate(allowsNullContext);
    }


    //
    // Methods
    //
    public int size()                                    {return delegate.getContextValue().size();}
    public boolean isEmpty()                             {return delegate.getContextValue().isEmpty();}
    public boolean contains(Object o)                    {return delegate.getContextValue().contains(o);}
    /**
     * Iterators, list iterators and subList views stay bound to the list of the context current at
     * the call, even if used later from another context.
     */
    public java.util.Iterator<VALUE> iterator()          {return delegate.getContextValue().iterator();}
    public Object[] toArray()                            {return delegate.getContextValue().toArray();}
    public <T> T[] toArray(T[] a)                        {return delegate.getContextValue().toArray(a);}
    /**
     * Mutations change the stored list in place. No write back through the delegate is needed,
     * because getContextValue returns the stored object itself.
     */
    public boolean add(VALUE o)                          {return delegate.getContextValue().add(o);}
    public boolean remove(Object o)                      {return delegate.getContextValue().remove(o);}
    public boolean containsAll(java.util.Collection<?> c){return delegate.getContextValue().containsAll(c);}
    public boolean addAll(java.util.Collection<? extends VALUE> c) {return delegate.getContextValue().addAll(c);}
    public boolean addAll(int index, java.util.Collection<? extends VALUE> c) {return delegate.getContextValue().addAll(index, c);}
    public boolean removeAll(java.util.Collection<?> c){return delegate.getContextValue().removeAll(c);}

    public boolean retainAll(java.util.Collection<?> c){return delegate.getContextValue().retainAll(c);}
    public void clear()                                {delegate.getContextValue().clear();}
    public VALUE get(int index)                    {return delegate.getContextValue().get(index);}
    public VALUE set(int index, VALUE element) {return delegate.getContextValue().set(index, element);}
    public void add(int index, VALUE element)      {delegate.getContextValue().add(index, element);}
    public VALUE remove(int index)                 {return delegate.getContextValue().remove(index);}
    public int indexOf(Object o)                         {return delegate.getContextValue().indexOf(o);}
    public int lastIndexOf(Object o)                     {return delegate.getContextValue().lastIndexOf(o);}
    public java.util.ListIterator<VALUE> listIterator()  {return delegate.getContextValue().listIterator();}
    public java.util.ListIterator<VALUE> listIterator(int index) {return delegate.getContextValue().listIterator(index);}
    public java.util.List<VALUE> subList(int fromIndex, int toIndex) {return delegate.getContextValue().subList(fromIndex, toIndex);}


    //
    // Inner classes
    //
    private class ContextAwareListDelegate extends com.lanvalix.fsc.common.consortium.ContextAwareObject<java.util.List<VALUE>>
    {
        /**
         * Uses DEFAULT_ALLOWS_NULL_CONTEXT, so a null district context shares one list under the
         * fixed null key.
         */
        public ContextAwareListDelegate()
        {
            super(null);
        }

        public ContextAwareListDelegate(boolean allowsNullContext)
        {
            super(null, allowsNullContext);
        }

        /**
         * Empty because the null default would fail the base type check.
         */
        protected void validateType(Object value) {}
        /**
         * Called by getContextValue only when a context has no list stored, so each context starts
         * with its own empty ArrayList rather than a shared default object.
         */
        protected java.util.List<VALUE> cloneDefaultValueIfNeeded()
        {
            return new java.util.ArrayList<VALUE>();
        }
    }
}
