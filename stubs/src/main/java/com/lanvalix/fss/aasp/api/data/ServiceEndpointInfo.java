package com.lanvalix.fss.aasp.api.data;

import java.io.Serializable;

/**
 * Stand-in for the AASP client library, which no registry serves: a service endpoint registered with the
 * AASP server, named by the application that offers it.
 */
public class ServiceEndpointInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
