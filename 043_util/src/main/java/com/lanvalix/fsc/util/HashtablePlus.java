/*
 * Stores every value put under a key in a Vector, with String keys folded to lower case so lookups
 * ignore case. put appends rather than replaces, get returns the first value as a string, and
 * getValues enumerates all of them. A side table maps each folded key to the spelling last given
 * to put, and keys enumerates those spellings.
 */
package com.lanvalix.fsc.util;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Hashtable with case-insensitive String keys that keeps every value put under a key.
 */
public class HashtablePlus extends Hashtable implements Cloneable, Serializable
{
  // lower-cased key -> key as originally given
  private Hashtable keys = new Hashtable();

  public HashtablePlus()
  {
    super();
  }
  
  public HashtablePlus(int initialCapacity)
  {
    super(initialCapacity);
  }
  
  public HashtablePlus(int initialCapacity, float loadFactor)
  {
    super(initialCapacity, loadFactor);
  }

  public synchronized void clear()
  {
    super.clear();
    keys.clear();
  }
  
  public synchronized Object clone()
  {
    // Hashtable.clone copies the keys field reference, so it is replaced by a copy. Each value
    // Vector is cloned too, so puts on the clone don't reach the original's lists, though the
    // stored values themselves are shared.
    HashtablePlus htp = (HashtablePlus)super.clone();
    htp.keys = (Hashtable)keys.clone();
    for (Iterator it = htp.entrySet().iterator(); it.hasNext(); )
    {
      Map.Entry entry = (Map.Entry)it.next();
      if (entry.getValue() instanceof Vector)
        entry.setValue(((Vector)entry.getValue()).clone());
    }
    return htp;
  }
  
  public synchronized boolean containsKey(Object key)
  {
    if (key instanceof String)
      key = ((String)key).toLowerCase();
    return super.containsKey(key);
  }

  public synchronized Object get(Object key)
  {
    if (key instanceof String)
      key = ((String)key).toLowerCase();

    Object obj = super.get(key);
    if (obj != null)
    {
      String str = null;
      if (obj instanceof Vector)
      {
        // put always adds an element when it creates a Vector, so index 0 exists. A non-String
        // first value comes back through String.valueOf.
        Object first = ((Vector)obj).elementAt(0);
        str = (first instanceof String) ? (String)first : String.valueOf(first);
      }
      else if (obj instanceof String)
        str = (String)obj;
      else
        str = obj.toString();
      return str;
    }
    else
      return null;
  }

  public synchronized Enumeration getValues(Object key)
  {
    if (key instanceof String)
      key = ((String)key).toLowerCase();
 
    Vector values = (Vector)super.get(key);
    return (values == null ? null : values.elements());
  }

  public synchronized Enumeration keys()
  {
    return keys.elements();
  }
  
  public synchronized Object put(Object key, Object value)
  {
    if (key instanceof String)
    {
      String str = ((String)key).toLowerCase();
      // The side table keeps the latest spelling: put of Name and then NAME stores both values
      // under name, and keys then yields NAME.
      keys.put(str, key);
      key = str;
    }
    else
      keys.put(key, key);

    Vector values = (Vector)super.get(key);
    if (values == null)
    {
      values = new Vector();
      super.put(key, values);
    }
    values.addElement(value);

    // Always null, since no earlier value is ever replaced.
    return null;
  }

  public synchronized Object remove(Object key)
  {
    if (key instanceof String)
      key = ((String)key).toLowerCase();

    keys.remove(key);
    // Drops every value stored under the key at once; the result is always null.
    super.remove(key);
    return null;
  }
}
