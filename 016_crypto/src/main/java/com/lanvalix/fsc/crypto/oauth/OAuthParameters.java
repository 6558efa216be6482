package com.lanvalix.fsc.crypto.oauth;

/**
 * The OAuth protocol parameters of one request or launch, with the two custom_lanvalix values that
 * loose signature matching reads.
 */
public class OAuthParameters {

    private String oauthConsumerKey;
    private String oauthNonce;
    private String oauthSignature;
    private String oauthSignatureMethod;
    private String oauthTimestamp;
    private String oauthVersion;
    private String oauthCallback;
    private String customLanvalixSignedURI;
    private String[] customLanvalixSignedParameters;

    public String getOauthConsumerKey() {
        return oauthConsumerKey;
    }

    public void setOauthConsumerKey(String oauthConsumerKey) {
        this.oauthConsumerKey = oauthConsumerKey;
    }

    public String getOauthNonce() {
        return oauthNonce;
    }

    public void setOauthNonce(String oauthNonce) {
        this.oauthNonce = oauthNonce;
    }

    public String getOauthSignature() {
        return oauthSignature;
    }

    public void setOauthSignature(String oauthSignature) {
        this.oauthSignature = oauthSignature;
    }

    public String getOauthSignatureMethod() {
        return oauthSignatureMethod;
    }

    public void setOauthSignatureMethod(String oauthSignatureMethod) {
        this.oauthSignatureMethod = oauthSignatureMethod;
    }

    public String getOauthTimestamp() {
        return oauthTimestamp;
    }

    public void setOauthTimestamp(String oauthTimestamp) {
        this.oauthTimestamp = oauthTimestamp;
    }

    public String getOauthVersion() {
        return oauthVersion;
    }

    public void setOauthVersion(String oauthVersion) {
        this.oauthVersion = oauthVersion;
    }

    public String getOauthCallback() {
        return oauthCallback;
    }

    public void setOauthCallback(String oauthCallback) {
        this.oauthCallback = oauthCallback;
    }

    public String getCustomLanvalixSignedURI() {
        return customLanvalixSignedURI;
    }

    public void setCustomLanvalixSignedURI(String customLanvalixSignedURI) {
        this.customLanvalixSignedURI = customLanvalixSignedURI;
    }

    public String[] getCustomLanvalixSignedParameters() {
        return customLanvalixSignedParameters;
    }

    public void setCustomLanvalixSignedParameters(String[] customLanvalixSignedParameters) {
        this.customLanvalixSignedParameters = customLanvalixSignedParameters;
    }
}
