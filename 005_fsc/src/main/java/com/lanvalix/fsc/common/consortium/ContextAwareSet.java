package com.lanvalix.fsc.common.consortium;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * <p>
 * Purpose: <p>
 *    For cases when a ContextAwareMap does not work, and the developer
 * requires a ContextAwareSet for district context map of sets of objects. 
 * </p>
 * <p>
 * Usage: You won't need to construct this object, just use it.
 * </p>
 * <p>
 * Gotchas: null district context may not be specified in the constructor.
 * </p>
 *
 * @param <VALUE> set content
 */
public class ContextAwareSet<VALUE> implements Set<VALUE>
{
  public ContextAwareSet ()
  {
    delegate = new ContextAwareSetDelegate();
  }

  public ContextAwareSet (boolean allowsNullContext)
  {
    delegate = new ContextAwareSetDelegate(allowsNullContext);
  }

  /**
   * Every Set method forwards to the set for the current thread's district context, so size,
   * contains and iteration see only elements added under that context.
   */
  final ContextAwareSetDelegate delegate;

  public int size()
  {
    return delegate.getContextValue().size();
  }

  public boolean isEmpty()
  {
    return delegate.getContextValue().isEmpty();
  }

  public boolean contains(Object o)
  {
    return delegate.getContextValue().contains(o);
  }

  public Iterator<VALUE> iterator()
  {
    // The iterator belongs to the set of the context current at this call; changing context later
    // does not change what it walks.
    return delegate.getContextValue().iterator();
  }

  public Object[] toArray()
  {
    return delegate.getContextValue().toArray();
  }

  public <T> T[] toArray(T[] a)
  {
    return delegate.getContextValue().toArray(a);
  }

  public boolean add(VALUE o)
  {
    return delegate.getContextValue().add(o);
  }

  public boolean remove(Object o)
  {
    return delegate.getContextValue().remove(o);
  }

  public boolean containsAll(Collection<?> collection)
  {
    return delegate.getContextValue().containsAll(collection);
  }

  public boolean addAll(Collection<? extends VALUE> collection)
  {
    return delegate.getContextValue().addAll(collection);
  }

  public boolean retainAll(Collection<?> collection)
  {
    return delegate.getContextValue().retainAll(collection);
  }

  public boolean removeAll(Collection<?> collection)
  {
    return delegate.getContextValue().removeAll(collection);
  }

  public void clear()
  {
    delegate.getContextValue().clear();
  }


  /*
   * <p>
   * Purpose: <p>
   *    this class should not be exposed to external code.  All methods should be wrappered
   *  by the ContextAwareSet elsewhere.
   * </p>
   */
  private class ContextAwareSetDelegate extends ContextAwareObject<Set<VALUE>>
  {
    public ContextAwareSetDelegate() {super(null);}
    public ContextAwareSetDelegate(boolean allowsNullContext) {super(null, allowsNullContext);}

    /**
     * Left empty so the mutable Set value type is accepted.
     */
    protected void validateType(Object value) {}

    /**
     * Each district context gets its own new HashSet instead of the null default, so contexts
     * never share elements.
     */
    protected Set<VALUE> cloneDefaultValueIfNeeded()
    {
      return new HashSet<VALUE>();
    }
  }
}
