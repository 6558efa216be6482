/*
 * Holds a list of provider permission objects and a list of exception strings. It can be bound
 * from JSON, ignoring unknown properties, or used as a JAXB root element, and it can be
 * Java-serialized.
 */
package com.lanvalix.fsc.howk.provider.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Permissions response from UD providers
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@XmlRootElement
public class UDPermissions implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Starts empty. There are no add methods, so callers fill it through the getter's list or
     * replace it with the setter.
     */
    private List<ProviderPermissionsVO> providerPermissionsVOs = new ArrayList<ProviderPermissionsVO>();
    private List<String> exceptionList = new ArrayList<String>();

    public UDPermissions() {
    }

    /**
     * Stores the given lists as they are, including null.
     */
    public UDPermissions(
            List<ProviderPermissionsVO> providerPermissionsVOs,
            List<String> exceptionList) {
        this.providerPermissionsVOs = providerPermissionsVOs;
        this.exceptionList = exceptionList;
    }

    public List<ProviderPermissionsVO> getProviderPermissionsVOs() {
        return this.providerPermissionsVOs;
    }

    public void setProviderPermissionsVOs(
            List<ProviderPermissionsVO> providerPermissionsVOs) {
        this.providerPermissionsVOs = providerPermissionsVOs;
    }

    public List<String> getExceptionList() {
        return exceptionList;
    }

    public void setExceptionList(List<String> exceptionList) {
        this.exceptionList = exceptionList;
    }

}
