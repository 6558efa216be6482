/*
 * Generic holder for one list of results of type T, which can be bound from JSON, with a method to
 * append more results.
 */
package com.lanvalix.fsc.howk.provider.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Response from UD providers
 */
@JsonIgnoreProperties(value = "cacheableResults", ignoreUnknown = true)
public class UDProviderResponse<T> {

    private List<T> udIdListVOs = new ArrayList<>();

    public UDProviderResponse() {
    }
    
    public UDProviderResponse(List<T> udIdListVOs) {
        this.udIdListVOs = udIdListVOs;
    }
    
    /**
     * Appends to the current list. If the list was set to null through the setter or constructor,
     * this throws NullPointerException.
     */
    public void addResults(Collection<T> results) {
        udIdListVOs.addAll(results);
    }

    public List<T> getUdIdListVOs() {
        return udIdListVOs;
    }

    public void setUdIdListVOs(List<T> udIdListVOs) {
        this.udIdListVOs = udIdListVOs;
    }
    
}
