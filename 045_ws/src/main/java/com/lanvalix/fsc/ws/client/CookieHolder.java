/*
 * Wraps a NewCookie with a name|domain key and an absolute expiry in milliseconds, so stored
 * cookies can be replaced by key and dropped once expired.
 */
package com.lanvalix.fsc.ws.client;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.NewCookie;

public final class CookieHolder {
	private String key = null;
	private long expires = Long.MAX_VALUE;
	private NewCookie newCookie = null;

	public CookieHolder(NewCookie newCookiee) {
      this.key = newCookiee.getName() + "|" + newCookiee.getDomain();           
      int maxAge = newCookiee.getMaxAge();
      // A maxAge of -1 keeps Long.MAX_VALUE, meaning no expiry; 0 expires now.
      if(maxAge != -1) {
         this.expires = System.currentTimeMillis() + (maxAge * 1000L); 
      }	
      this.newCookie = newCookiee;
	}
	
	
	public String getKey() {
		return this.key;
	}
	
	
	public Cookie getCookie() {
      return newCookie.toCookie();
	}
	
	
	public long getExpires() {
		return this.expires;
	}
}
