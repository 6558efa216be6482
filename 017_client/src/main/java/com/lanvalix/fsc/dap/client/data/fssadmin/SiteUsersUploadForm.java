/*
 * Receives a site-user upload as a RESTEasy multipart form. Each @FormParam field is filled from
 * the form part of the same name, and the csv part arrives as a raw octet-stream InputStream.
 */
package com.lanvalix.fsc.dap.client.data.fssadmin;

import java.io.InputStream;
import java.io.Serializable;

import javax.ws.rs.FormParam;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.providers.multipart.PartType;

public class SiteUsersUploadForm implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Wrapper types let IDs and flags stay null when a part is not sent, rather than taking 0 or
   * false.
   */
  @FormParam("siteUserId")
  private Long siteUserId;

  @FormParam("customerNumber")
  private String customerNumber;

  @FormParam("divisionId")
  private Integer divisionId;

  @FormParam("limitWarnings")
  private Boolean limitWarnings;

  @FormParam("fileName")
  private String fileName;

  /**
   * getCsv returns this same stream object, so reads made through one caller advance it for every
   * other.
   */
  @FormParam("csv")
  @PartType(value = MediaType.APPLICATION_OCTET_STREAM)
  private InputStream csv;

  public InputStream getCsv() {
    return csv;
  }

  public void setCsv(InputStream csv) {
    this.csv = csv;
  }

  public String getCustomerNumber() {
    return customerNumber;
  }

  public void setCustomerNumber(String customerNumber) {
    this.customerNumber = customerNumber;
  }

  public Integer getDivisionId() {
    return divisionId;
  }

  public void setDivisionId(Integer divisionId) {
    this.divisionId = divisionId;
  }

  public Long getSiteUserId() {
    return siteUserId;
  }

  public void setSiteUserId(Long siteUserId) {
    this.siteUserId = siteUserId;
  }

  public Boolean getLimitWarnings() {
    return limitWarnings;
  }

  public void setLimitWarnings(Boolean limitWarnings) {
    this.limitWarnings = limitWarnings;
  }

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

}
