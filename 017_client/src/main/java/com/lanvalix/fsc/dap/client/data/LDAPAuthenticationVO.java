/*
 * Carries LDAP connection settings for a library shelf, together with the inputs and results of a
 * test login, as XML under the root element LDAPAuthentication. The first group of fields holds
 * the connection details; the group prefixed test holds the values of a test run. Every getter
 * carries a bare @XmlElement, so JAXB names each child element after its property. The class only
 * stores values; nothing here connects to a server or runs the test.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="LDAPAuthentication")
public class LDAPAuthenticationVO extends BaseVO {
   private static final long serialVersionUID = 1L;

   /**
    * Connection settings: host name, port, the date of the last test, a dn string, a secured flag,
    * a public key and the id of the library shelf these settings belong to.
    */
   private String hostName;
   /**
    * Primitive, so a missing port element leaves 0 rather than null; secured likewise defaults to
    * false and libraryShelfId to 0.
    */
   private int port;
   /**
    * JAXB reads and writes java.util.Date as an xsd:dateTime value.
    */
   private Date dateTested;
   private String dn;
   private boolean secured;
   private String publicKey;
   private long libraryShelfId;

   /**
    * Test-run fields; all are reference types, so each stays null until set, and an absent element
    * on unmarshalling leaves it null.
    */
   private String testUsername;
   private String testPassword;
   /**
    * Boolean rather than boolean, so null can mark that no result was recorded, apart from true or
    * false.
    */
   private Boolean testPassed;
   private String testLdapSitename;
   private String testLdapShortsitename;
   private String testLdapPatrontype;
   private String testLdapAccesslevel;
   private String testLdapDistrictid;
   private String testLdapUd1;
   private String testLdapUd2;
   private String testLdapUd3;
   private String testLdapUd4;
   private String testLdapUd5;
   private String testLdapSifrefid;
   private String testUrl;

   /**
    * With no name given, the element name comes from the property, so getHostName maps to the
    * element hostName.
    */
   @XmlElement
   public String getHostName() {
      return hostName;
   }
   public void setHostName(String hostName) {
      this.hostName = hostName;
   }
   @XmlElement
   public int getPort() {
      return port;
   }
   public void setPort(int port) {
      this.port = port;
   }
   @XmlElement
   public Date getDateTested() {
      return dateTested;
   }
   public void setDateTested(Date dateTested) {
      this.dateTested = dateTested;
   }
   @XmlElement
   public String getDn() {
      return dn;
   }
   public void setDn(String dn) {
      this.dn = dn;
   }
   /**
    * The is-prefixed getter yields the property name secured, so the element is named secured.
    */
   @XmlElement
   public boolean isSecured() {
      return secured;
   }
   public void setSecured(boolean secured) {
      this.secured = secured;
   }
   @XmlElement
   public String getPublicKey() {
      return publicKey;
   }
   public void setPublicKey(String publicKey) {
      this.publicKey = publicKey;
   }
   /**
    * A long, so 0 is what an unset or absent shelf id reads as; it cannot be null.
    */
   @XmlElement
   public long getLibraryShelfId() {
      return libraryShelfId;
   }
   public void setLibraryShelfId(long libraryShelfId) {
      this.libraryShelfId = libraryShelfId;
   }
   @XmlElement
   public String getTestUsername() {
      return testUsername;
   }
   public void setTestUsername(String testUsername) {
      this.testUsername = testUsername;
   }
   @XmlElement
   public String getTestPassword() {
      return testPassword;
   }
   public void setTestPassword(String testPassword) {
      this.testPassword = testPassword;
   }
   @XmlElement
   public Boolean getTestPassed() {
      return testPassed;
   }
   public void setTestPassed(Boolean testPassed) {
      this.testPassed = testPassed;
   }
   @XmlElement
   public String getTestLdapSitename() {
      return testLdapSitename;
   }
   public void setTestLdapSitename(String testLdapSitename) {
      this.testLdapSitename = testLdapSitename;
   }
   @XmlElement
   public String getTestLdapShortsitename() {
      return testLdapShortsitename;
   }
   public void setTestLdapShortsitename(String testLdapShortsitename) {
      this.testLdapShortsitename = testLdapShortsitename;
   }
   @XmlElement
   public String getTestLdapPatrontype() {
      return testLdapPatrontype;
   }
   public void setTestLdapPatrontype(String testLdapPatrontype) {
      this.testLdapPatrontype = testLdapPatrontype;
   }
   @XmlElement
   public String getTestLdapAccesslevel() {
      return testLdapAccesslevel;
   }
   public void setTestLdapAccesslevel(String testLdapAccesslevel) {
      this.testLdapAccesslevel = testLdapAccesslevel;
   }
   @XmlElement
   public String getTestLdapDistrictid() {
      return testLdapDistrictid;
   }
   public void setTestLdapDistrictid(String testLdapDistrictid) {
      this.testLdapDistrictid = testLdapDistrictid;
   }
   @XmlElement
   public String getTestLdapUd1() {
      return testLdapUd1;
   }
   public void setTestLdapUd1(String testLdapUd1) {
      this.testLdapUd1 = testLdapUd1;
   }
   @XmlElement
   public String getTestLdapUd2() {
      return testLdapUd2;
   }
   public void setTestLdapUd2(String testLdapUd2) {
      this.testLdapUd2 = testLdapUd2;
   }
   @XmlElement
   public String getTestLdapUd3() {
      return testLdapUd3;
   }
   public void setTestLdapUd3(String testLdapUd3) {
      this.testLdapUd3 = testLdapUd3;
   }
   @XmlElement
   public String getTestLdapUd4() {
      return testLdapUd4;
   }
   public void setTestLdapUd4(String testLdapUd4) {
      this.testLdapUd4 = testLdapUd4;
   }
   @XmlElement
   public String getTestLdapUd5() {
      return testLdapUd5;
   }
   public void setTestLdapUd5(String testLdapUd5) {
      this.testLdapUd5 = testLdapUd5;
   }
   @XmlElement
   public String getTestLdapSifrefid() {
      return testLdapSifrefid;
   }
   public void setTestLdapSifrefid(String testLdapSifrefid) {
      this.testLdapSifrefid = testLdapSifrefid;
   }
   @XmlElement
   public String getTestUrl() {
      return testUrl;
   }
   public void setTestUrl(String testUrl) {
      this.testUrl = testUrl;
   }
}
