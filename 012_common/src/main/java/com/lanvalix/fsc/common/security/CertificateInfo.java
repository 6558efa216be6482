/*
 * Holds the descriptive fields of one key store certificate as plain strings, filled by
 * KeyStoreMaint.getCertificateData through its setters and read back through the getters or
 * toString. Values are kept as the text cut from the certificate's printed form, and nothing here
 * parses or validates them.
 */
package com.lanvalix.fsc.common.security;

/**
 * Container for Digital Certificate information
 */
public class CertificateInfo {
    protected String alias;
    protected String algorithm;
    protected String issuer;
    protected String subject;
    protected String validFrom;
    protected String validUntil;
    protected String version;

    public CertificateInfo() {
        clear();
    }

    /**
     * Resets every field to an empty string, so a new or reused object returns null only if a
     * setter was given null.
     */
    public void clear() {
        alias = "";
        version = "";
        validUntil = "";
        validFrom = "";
        subject = "";
        issuer = "";
        algorithm = "";
    }

    public String getAlias() {
        return alias;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getSubject() {
        return subject;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public String getValidUntil() {
        return validUntil;
    }

    public String getVersion() {
        return version;
    }

    public void setAlias(String value) {
        alias = value;
    }

    public void setAlgorithm(String value) {
        algorithm = value;
    }

    public void setIssuer(String value) {
        issuer = value;
    }

    public void setSubject(String value) {
        subject = value;
    }

    public void setValidFrom(String value) {
        validFrom = value;
    }

    public void setValidUntil(String value) {
        validUntil = value;
    }

    public void setVersion(String value) {
        version = value;
    }

    /**
     * Returns the string representation of this object
     * @return string representation of this object
     */
    public String toString() {
        // Puts each field on its own indented line under a heading and ends with a newline; 256 is
        // only the starting buffer size, and the buffer grows as needed.
        StringBuffer sb = new StringBuffer(256);

        sb.append("CertificateInfo");
        sb.append("\n  alias........ " + getAlias());
        sb.append("\n  algorithm.... " + getAlgorithm());
        sb.append("\n  issuer....... " + getIssuer());
        sb.append("\n  subject...... " + getSubject());
        sb.append("\n  validFrom.... " + getValidFrom());
        sb.append("\n  validUntil... " + getValidUntil());
        sb.append("\n  version...... " + getVersion() + "\n");
        return sb.toString();
    }
}
