/*
 * Describes one ISBN lookup result: the ISBN, an app primary key, two further IDs, flags for
 * available copies and for not found at the provider, plus a cache version and an unmodified flag.
 * As a Cacheable it takes its cache ID from the ISBN. For JSON, unknown properties are ignored and
 * null fields are omitted.
 */
package com.lanvalix.fsc.howk.provider.api;

import com.lanvalix.fsc.cache.api.Cacheable;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
@XmlRootElement
public class UDIsbnSearchResultVO_v11 implements Cacheable, Serializable {
    
	private String isbn;
	private String appPrimaryKey;
	private String ktsId;
	private String flrId;
	private boolean hasAvailCopies;
	private boolean notFoundAtProvider;
	/**
	 * Null until set, so NON_NULL leaves it out of the JSON; the primitive boolean fields are
	 * always written.
	 */
	private Long cacheVersion;
	private boolean unmodified;
	
	
	/**
	 * Leaves cacheVersion null and unmodified false; those two fields are only set through their
	 * setters.
	 */
	public UDIsbnSearchResultVO_v11(String isbn, String appPrimaryKey,
            String ktsId, String flrId, boolean hasAvailCopies, boolean notFoundAtProvider) {
        this.isbn = isbn;
        this.appPrimaryKey = appPrimaryKey;
        this.ktsId = ktsId;
        this.flrId = flrId;
        this.hasAvailCopies = hasAvailCopies;
        this.notFoundAtProvider = notFoundAtProvider;
	}

	public boolean isNotFoundAtProvider() {
	    return notFoundAtProvider;
	}

        public void setNotFoundAtProvider(boolean notFoundAtProvider) {
            this.notFoundAtProvider = notFoundAtProvider;
        }

        public Long getCacheVersion() {
            return cacheVersion;
        }
    
        public void setCacheVersion(Long cacheVersion) {
            this.cacheVersion = cacheVersion;
        }
    
        public boolean isUnmodified() {
            return unmodified;
        }

        public void setUnmodified(boolean unmodified) {
            this.unmodified = unmodified;
        }

        /**
         * No-arg constructor used by Jackson and JAXB, which leaves every field at its default.
         */
        public UDIsbnSearchResultVO_v11() {
	}

	public String getAppPrimaryKey() {
		return appPrimaryKey;
	}

	public void setAppPrimaryKey(String appPrimaryKey) {
		this.appPrimaryKey = appPrimaryKey;
	}

	public String getKtsId() {
		return ktsId;
	}

	public void setKtsId(String ktsId) {
		this.ktsId = ktsId;
	}

	public String getFlrId() {
		return flrId;
	}

	public void setFlrId(String flrId) {
		this.flrId = flrId;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public boolean isHasAvailCopies() {
		return hasAvailCopies;
	}

	public void setHasAvailCopies(boolean hasAvailCopies) {
		this.hasAvailCopies = hasAvailCopies;
	}

	/**
	 * Two results with the same ISBN share a cache ID, and a null isbn yields a null ID.
	 */
	@Override
	public String getCacheId() {
		return isbn;
	}

}
