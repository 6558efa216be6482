package com.lanvalix.fsc.howk.provider.api;

import com.lanvalix.fsc.howk.provider.api.enums.SearchType;

import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * NON_NULL leaves a null searchType or queryString out of the JSON entirely, and unknown incoming
 * properties are dropped without error.
 */
@XmlRootElement
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
public class ProviderQueryVO {
	
	private SearchType searchType;
	private String queryString;

	/**
	 * Constructor
	 */
	public ProviderQueryVO() {
		super();
	}

	/**
	 * 
	 * @param searchType VO Argument
	 * @param queryString VO Argument
	 */
	public ProviderQueryVO(final SearchType searchType,
			final String queryString) {
		// Chains to the no-arg constructor so any setup added there also runs here.
		this();
		this.searchType = searchType;
		this.queryString = queryString;
	}

	/**
	 * 
	 * @param queryString VO Argument
	 */
	public ProviderQueryVO(final String queryString) {
		// searchType stays null, and a null type only equals another query whose type is also
		// null.
		this();
		this.queryString = queryString;
	}

	/**
	 * Get
	 * @return String
	 */
	public String getQueryString() {
		return this.queryString;
	}

	/**
	 * Set with the value passed in
	 * @param queryString String
	 */
	public void setQueryString(final String queryString) {
		this.queryString = queryString;
	}
	
	/**
	 * Compare.
	 */
	@Override
	public boolean equals(final Object other) {
		// hashCode uses the same fields as this method, so two queries that are equal here land in
		// the same hash bucket.
		boolean matches = false;
		
		if(other != null){
			if(other instanceof ProviderQueryVO){
				ProviderQueryVO otherPQVO = (ProviderQueryVO) other;
				
				// Enum constants are singletons, so == compares types exactly and two null types
				// count as the same.
				if(otherPQVO.searchType == this.searchType){
					// For this type any two query strings match, e.g. "abc" and null are equal
					// when both sides are EBOOKS_RIBBON_V2.
					if (SearchType.EBOOKS_RIBBON_V2.equals(otherPQVO.searchType)) {
						// ribbon token ignores query strings
						matches = true;
					} else {
						// Null-aware compare: two nulls match, and a null and a non-null never do.
						if(otherPQVO.queryString == null ? this.queryString == null : otherPQVO.queryString.equals(this.queryString)){
							matches = true;
						}
					}
				}
			}
		}
		
		return matches;
	}

	@Override
	public int hashCode() {
		int result = this.searchType == null ? 0 : this.searchType.hashCode();
		if (!SearchType.EBOOKS_RIBBON_V2.equals(this.searchType)) {
			result = 31 * result + (this.queryString == null ? 0 : this.queryString.hashCode());
		}
		return result;
	}

	@Override
	public String toString() {
		// Prints the enum name or null, so a null searchType never throws here.
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("queryString", getQueryString())
				.append("searchType", getSearchType() == null ? null : getSearchType().name())
				.toString();
	}

	public SearchType getSearchType() {
		return this.searchType;
	}

	public void setSearchType(final SearchType searchType) {
		this.searchType = searchType;
	}
}
