package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;
import java.util.HashSet;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * POJO class to store the parameters for pushing titles from the provider site to subscriber sites.
 */
@XmlRootElement(name = "DistrictPushTitlesClientParams")
public class DistrictPushTitlesClientParams implements Serializable {

   /**
    * @see java.io.Serializable
    */
   private static final long serialVersionUID = 1L;

   /** The provider site id that the ktsIds are currently residing in */
   private Long providerSiteId;

   /**
    *  Ids of titles to push to the subscriber sites
    */
   private HashSet<Long> ktsIdsToPush = new HashSet<Long>();

   /**
    * Ids of sites to push titles to
    */
   private HashSet<Long> sitesIdsToPushTo = new HashSet<Long>();

   /**
    * JAXB needs this no-arg constructor; both id sets start empty.
    */
   public DistrictPushTitlesClientParams() {}

   /**
    * @param providerSiteId => value for <code>providerSiteId</code>
    * @param ktsIdsToPush => value for <code>ktsIdsToPush</code>
    * @param sitesIdsToPushTo => value for <code>sitesIdsToPushTo</code>
    */
   public DistrictPushTitlesClientParams(Long providerSiteId, HashSet<Long> ktsIdsToPush, HashSet<Long> sitesIdsToPushTo) {
      // The sets are stored by reference, not copied. A null argument replaces the empty defaults
      // with null.
      this.providerSiteId = providerSiteId;
      this.ktsIdsToPush = ktsIdsToPush;
      this.sitesIdsToPushTo = sitesIdsToPushTo;
   }

   /**
    * @return the providerSiteID -- id of the provider site from where the titles need to be pushed to the subscriber site(s).
    **/
   @XmlElement(name = "providerSiteId")
   public Long getProviderSiteId() {
      return this.providerSiteId;
   }

   /**
    * @param providerSiteId:
    *        id of the provider site from where the titles need to be pushed to the subscriber site(s).
    */
   public void setProviderSiteId(Long providerSiteId) {
      this.providerSiteId = providerSiteId;
   }

   /**
    * @return the ktsIdsToPush
    */
   @XmlElement(name = "ktsIdsToPush")
   public HashSet<Long> getKtsIdsToPush() {
      // Returns the live set, so changes by the caller alter these parameters. As a HashSet,
      // duplicate ids collapse to one.
      return this.ktsIdsToPush;
   }

   /**
    * @param ktsIdsToPush the ktsIdsToPush to set
    */
   public void setKtsIdsToPush(HashSet<Long> ktsIdsToPush) {
      this.ktsIdsToPush = ktsIdsToPush;
   }

   /**
    * @return the siteIdsToPushTo
    */
   @XmlElement(name = "siteIdsToPushTo")
   public HashSet<Long> getSiteIdsToPushTo() {
      // The getter and setter names differ by one letter (Site vs Sites), so bean tools find no
      // matching setter for this getter. Renaming either one changes which property is bound.
      return this.sitesIdsToPushTo;
   }

   /**
    * @param sitesIdsToPushTo Ids of sites to push titles to
    */
   public void setSitesIdsToPushTo(HashSet<Long> sitesIdsToPushTo) {
      this.sitesIdsToPushTo = sitesIdsToPushTo;
   }
}
