package com.lanvalix.fss.aasp.api.data;

import com.lanvalix.fss.aasp.api.enums.InstanceType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Stand-in for the AASP client library, which no registry serves: an application's registration with the
 * AASP server (its ID, password, the secret that signs and encrypts what the two exchange, and the template and
 * kind of installation it registered as).
 */
@XmlRootElement
public class RegistrationInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appId;
    private String appName;
    private String appPassword;
    private String signingSecret;
    private String serviceEndpointUrl;
    private String template;
    private InstanceType instanceType;
    private boolean serviceEndpointVerified;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppPassword() {
        return appPassword;
    }

    public void setAppPassword(String appPassword) {
        this.appPassword = appPassword;
    }

    public String getSigningSecret() {
        return signingSecret;
    }

    public void setSigningSecret(String signingSecret) {
        this.signingSecret = signingSecret;
    }

    public String getServiceEndpointUrl() {
        return serviceEndpointUrl;
    }

    public void setServiceEndpointUrl(String serviceEndpointUrl) {
        this.serviceEndpointUrl = serviceEndpointUrl;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public InstanceType getInstanceType() {
        return instanceType;
    }

    public void setInstanceType(InstanceType instanceType) {
        this.instanceType = instanceType;
    }

    public boolean isServiceEndpointVerified() {
        return serviceEndpointVerified;
    }

    public void setServiceEndpointVerified(boolean serviceEndpointVerified) {
        this.serviceEndpointVerified = serviceEndpointVerified;
    }
}
