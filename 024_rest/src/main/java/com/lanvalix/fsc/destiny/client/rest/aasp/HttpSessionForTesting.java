/*
 * Wraps a real HttpSession and overlays a private attribute map. Attribute reads check the map
 * first and fall back to the wrapped session, attribute writes go only to the map, and every other
 * method delegates directly. This lets tests replace session objects without changing the wrapped
 * session.
 */
package com.lanvalix.fsc.destiny.client.rest.aasp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

/**
 * Override HttpSession with your own data. This is used for test code where
 * you want to replace objects stored in the HttpSession.
 */
@SuppressWarnings("deprecation")
public class HttpSessionForTesting implements HttpSession
{
	private HttpSessionForTesting()
	{
	}
	public HttpSessionForTesting(HttpSession session)
	{
		this();
		this.session = session;
	}
	
	private Map<String, Object> attributes = new HashMap<String, Object>();
	private HttpSession session;
	public Object getAttribute(String name)
	{
		// A stored null counts as absent here, so setAttribute(name, null) does not hide the
		// wrapped session's value for that name.
		Object returnVal = this.attributes.get(name);
		if ( returnVal == null && this.session != null )
		{
			returnVal = this.session.getAttribute(name);
		}
		return returnVal;			
	}
	public Enumeration getAttributeNames()
	{
		List<String> attrNames = new ArrayList<String>(this.attributes.keySet());
		attrNames.addAll(Collections.list(this.session.getAttributeNames()));
		return Collections.enumeration(attrNames);
	}
	public long getCreationTime()
	{
		return session.getCreationTime();
	}
	public String getId()
	{
		return session.getId();
	}
	public long getLastAccessedTime()
	{
		return session.getLastAccessedTime();
	}
	public int getMaxInactiveInterval()
	{
		return session.getMaxInactiveInterval();
	}
	public ServletContext getServletContext()
	{
		return session.getServletContext();
	}
	public HttpSessionContext getSessionContext()
	{
		return session.getSessionContext();
	}
	/**
	 * The legacy value methods bypass the overlay, so a value set with setAttribute is not visible
	 * through getValue.
	 */
	public Object getValue(String name)
	{
		return session.getValue(name);
	}
	public String[] getValueNames()
	{
		return session.getValueNames();
	}
	public void invalidate()
	{
		session.invalidate();
	}
	public boolean isNew()
	{
		return session.isNew();
	}
	public void putValue(String name, Object value)
	{
		session.putValue(name, value);
	}
	public void removeAttribute(String name)
	{
		// Removing a name held in the overlay leaves the wrapped session untouched, so a wrapped
		// value for the same name becomes visible again; for example, wrapped "user"=A with
		// overlay "user"=B reads B, and after removal reads A.
		if ( this.attributes.remove(name) == null
			&& this.session != null )
		{
			this.session.removeAttribute(name);
		}
	}
	public void removeValue(String name)
	{
		session.removeValue(name);
	}
	public void setAttribute(String name, Object value)
	{
		this.attributes.put(name, value);
	}
	public void setMaxInactiveInterval(int maxInactiveInterval)
	{
		session.setMaxInactiveInterval(maxInactiveInterval);
	}
}
