/*
 * Collects site detail results plus a list of exception strings, and exposes the results to a
 * cache layer through CacheableCollection. addResults and addCachedResults append to the same
 * list, so fresh and cached entries end up mixed together, and getCacheableResults returns that
 * live list, not a copy.
 */
package com.lanvalix.fsc.howk.provider.api;

import com.lanvalix.fss.mongo.client.cache.CacheableCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Leaves cacheableResults out of JSON, since that getter returns the same list as
 * providerSiteDetailsVOs and would write it twice.
 */
@JsonIgnoreProperties(value = "cacheableResults", ignoreUnknown = true)
public class UDSiteMarcInfo implements CacheableCollection<ProviderSiteDetailsVO> {

	/**
	 * Starting empty lets the add methods append at once after the no-argument constructor.
	 */
	private List<ProviderSiteDetailsVO> providerSiteDetailsVOs = new ArrayList<>();
	private List<String> exceptionList = new ArrayList<>();

	public UDSiteMarcInfo() {

	}

	/**
	 * The lists are kept as given; passing null makes a later addResults or addCachedResults throw
	 * NullPointerException.
	 */
	public UDSiteMarcInfo(List<ProviderSiteDetailsVO> providerSiteDetailsVOs, List<String> exceptionList) {
		this.providerSiteDetailsVOs = providerSiteDetailsVOs;
		this.exceptionList = exceptionList;
	}

	public void addResults(Collection<ProviderSiteDetailsVO> results) {
		this.providerSiteDetailsVOs.addAll(results);
	}

	public List<ProviderSiteDetailsVO> getProviderSiteDetailsVOs() {
		return providerSiteDetailsVOs;
	}

	public void setProviderSiteDetailsVOs(List<ProviderSiteDetailsVO> providerSiteDetailsVOs) {
		this.providerSiteDetailsVOs = providerSiteDetailsVOs;
	}

	public List<String> getExceptionList() {
		return exceptionList;
	}

	public void setExceptionList(List<String> exceptionList) {
		this.exceptionList = exceptionList;
	}

	@Override
	public List<ProviderSiteDetailsVO> getCacheableResults() {
		return providerSiteDetailsVOs;
	}

	@Override
	public void addCachedResults(Collection<ProviderSiteDetailsVO> cachedResults) {
		providerSiteDetailsVOs.addAll(cachedResults);
	}

}
