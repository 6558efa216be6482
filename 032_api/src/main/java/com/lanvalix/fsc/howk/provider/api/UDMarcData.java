/*
 * Collects provider result objects together with a list of strings recorded as exceptions. It also
 * exposes the same result list through the CacheableCollection interface, so cached results can be
 * appended into it. The equals and hashCode methods are value-based over both lists.
 */
package com.lanvalix.fsc.howk.provider.api;

import com.lanvalix.fss.mongo.client.cache.CacheableCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Response from UD providers
 */
@JsonIgnoreProperties(value = "cacheableResults", ignoreUnknown = true)
public class UDMarcData implements CacheableCollection<ProviderResultVO> {

	/**
	 * Starts as an empty list, so the add methods work after the no-argument constructor.
	 * getCacheableResults returns this same list.
	 */
	private List<ProviderResultVO> providerResultVOs = new ArrayList<>();
	private List<String> exceptionList = new ArrayList<>();

	public UDMarcData() {
	}

	/**
	 * Stores the given lists as they are. If either is null, the matching add method throws
	 * NullPointerException.
	 */
	public UDMarcData(List<ProviderResultVO> providerResultVOs,
			List<String> exceptionList) {
		this.providerResultVOs = providerResultVOs;
		this.exceptionList = exceptionList;
	}
	
	public void addResult(ProviderResultVO result) {
		providerResultVOs.add(result);
	}
	
	public void addResults(Collection<ProviderResultVO> results) {
		providerResultVOs.addAll(results);
	}
	
	/**
	 * Appends the given string to exceptionList, whatever it holds. It does not touch the result
	 * list.
	 */
	public void addException(String documentId) {
		exceptionList.add(documentId);
	}

	public List<ProviderResultVO> getProviderResultVOs() {
		return this.providerResultVOs;
	}

	public void setProviderResultVOs(List<ProviderResultVO> providerResultVOs) {
		this.providerResultVOs = providerResultVOs;
	}

	public List<String> getExceptionList() {
		return exceptionList;
	}

	public void setExceptionList(List<String> exceptionList) {
		this.exceptionList = exceptionList;
	}

	public List<ProviderResultVO> getCacheableResults() {
		return providerResultVOs;
	}

	/**
	 * Appends into the same list as addResults, so cached and freshly added results end up mixed
	 * together in one list.
	 */
	public void addCachedResults(Collection<ProviderResultVO> cachedResults) {
		providerResultVOs.addAll(cachedResults);
	}

    /**
     * Two instances with empty lists hash alike: an empty ArrayList hashes to 1, so the result is
     * 31*1+1 = 32, then 31*32+1 = 993. Adding an element changes the hash, so do not change an
     * instance while it is a key in a hash-based collection.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((exceptionList == null) ? 0 : exceptionList.hashCode());
        result = prime
                * result
                + ((providerResultVOs == null) ? 0 : providerResultVOs
                        .hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Compares exact classes, so an instance never equals an instance of a subclass.
        if (getClass() != obj.getClass())
            return false;
        UDMarcData other = (UDMarcData) obj;
        if (exceptionList == null) {
            if (other.exceptionList != null)
                return false;
        } else if (!exceptionList.equals(other.exceptionList))
            return false;
        if (providerResultVOs == null) {
            if (other.providerResultVOs != null)
                return false;
        } else if (!providerResultVOs.equals(other.providerResultVOs))
            return false;
        return true;
    }	
}
