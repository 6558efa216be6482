/*
 * Describes one library shelf for XML exchange under the root element libraryShelf: identity and
 * parent, customer details, the default circ type, patron type and role ids with their
 * descriptions, guest credentials, label texts, preferences and a set of active service
 * subscriptions. Most getters carry @XmlElement with an explicit name; the parent shelf name, the
 * three description fields and the five ud labels do not. The subscription helpers read and write
 * the same activeServiceSubscriptions set that the bean accessors expose, so a set handed to the
 * setter is the one later add and contains calls work on.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.util.subscription.SubscriptionType;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The root name matches the libraryShelf element used for each item in LibraryShelfCollectionVO,
 * so a shelf has the same element name whether sent alone or inside that list.
 */
@XmlRootElement(name="libraryShelf")
public class LibraryShelfVO extends BaseVO {
   private static final long serialVersionUID = 1L;
   /**
    * Boxed Long, so it is null when no parent id has been set or the element is absent.
    */
   private Long parentLibraryShelfId;
      private String parentShelfName;
   
      private String customerNumber;
   private String name;
   private Long lanvalixShelfSiteId;
   private String lanvalixShelfSiteName;
   /**
    * Exposed through getIsProvider and setIsProvider, so the property and the element are both
    * named isProvider.
    */
   private boolean isProvider;
   private boolean rerouteToPicker;
   private boolean districtManagerCustomer;
   private Set<Integer> activeServiceSubscriptions;
   private Boolean externalAuthenticationTested;
   private String guestUserName;
   private String guestUserPassword;
   /**
    * Capitalised as divisionID here, while LibraryShelfIdentificationVO uses the element
    * DivisionId; the two XML forms do not share names.
    */
   private Integer divisionID;
   private String customerFullName;
   private boolean requireLogin;
   private Long defaultCircTypeID;
      private String defaultCircTypeDescription;
   private Long defaultPatronTypeID;
      private String defaultPatronTypeDescription;
   private Long defaultRoleID;
      private String defaultRoleName;
   private String findawayAccountID;

   private String ud1Label;
   private String ud2Label;
   private String ud3Label;
   private String ud4Label;
   private String ud5Label;
   
   /**
    * Nested preference collection written as the preferences child; JAXB leaves the element out
    * when it is null.
    */
   private PreferenceCollectionVO preferences;
   
   /**
    * Whether to show or hide the title open popup. 
    */
   private boolean disableTitleOpenPopup;

   /**
    * Whether the subscribers of this library shelf will automatically sync titles
    */
   private boolean autoPushToSubscribers;
   
   private DestinySyncVO destinySync;

   public LibraryShelfVO() {
      // Created here so that isServiceSubscriptionActive and the add methods work on a new object
      // without a null check; as a HashSet it keeps one entry per id and has no fixed order.
      activeServiceSubscriptions = new HashSet<Integer>();
      // Null marks that no test result has been recorded, separate from an explicit true or false.
      externalAuthenticationTested = null;
   }

   @XmlElement(name="guestUserName")
   public String getGuestUserName() {
      return guestUserName;
   }
   public void setGuestUserName(String guestUserName) {
      this.guestUserName = guestUserName;
   }
   @XmlElement(name="guestUserPassword")
   public String getGuestUserPassword() {
      return guestUserPassword;
   }
   public void setGuestUserPassword(String guestUserPassword) {
      this.guestUserPassword = guestUserPassword;
   }

   @XmlElement(name="parentLibraryShelfId")
   public Long getParentLibraryShelfId() {
      return parentLibraryShelfId;
   }
   public void setParentLibraryShelfId(Long parentLibraryShelfId) {
      this.parentLibraryShelfId = parentLibraryShelfId;
   }
   @XmlElement(name="customerNumber")
   public String getCustomerNumber() {
      return customerNumber;
   }
   public void setCustomerNumber(String customerNumber) {
      this.customerNumber = customerNumber;
   }
   @XmlElement(name="name")
   public String getName() {
      return name;
   }
   public void setName(String name) {
      this.name = name;
   }
   @XmlElement(name="lanvalixShelfSiteId")
   public Long getLanvalixShelfSiteId() {
      return lanvalixShelfSiteId;
   }
   public void setLanvalixShelfSiteId(Long lanvalixShelfSiteId) {
      this.lanvalixShelfSiteId = lanvalixShelfSiteId;
   }
   @XmlElement(name="isProvider")
   public boolean getIsProvider() {
      return isProvider;
   }
   public void setIsProvider(boolean isProvider) {
      this.isProvider = isProvider;
   }
   /**
    * @return the rerouteToPicker
    */
   @XmlElement(name="rerouteToPicker")
   public boolean isRerouteToPicker() {
      return rerouteToPicker;
   }
   /**
    * @param rerouteToPicker the rerouteToPicker to set
    */
   public void setRerouteToPicker(boolean rerouteToPicker) {
      this.rerouteToPicker = rerouteToPicker;
   }

   @XmlElement(name="destinySync")
   public DestinySyncVO getDestinySync() {
	   return destinySync;
   }
   public void setDestinySyncVO(DestinySyncVO destinySync) {
	   this.destinySync = destinySync;
   }

   /**
    * Returns the field itself rather than a copy, so changes made through it affect this object.
    */
   @XmlElement(name="activeServiceSubscriptions")
   public Set<Integer> getActiveServiceSubscriptions() {
      return activeServiceSubscriptions;
   }
   /**
    * Stores the given set as is; after a null here, the subscription helpers throw
    * NullPointerException on their next use of the set.
    */
   public void setActiveServiceSubscriptions(Set<Integer> activeServiceSubscriptions) {
      this.activeServiceSubscriptions = activeServiceSubscriptions;
   }

   /**
    * Returns false for a null type; otherwise boxes the intValue() of the service id as an Integer
    * so it compares equal to the stored Integer entries, e.g. a type whose service id is 12
    * matches a set holding 12.
    */
   public boolean isServiceSubscriptionActive(SubscriptionType type) {
      if (type == null) { return false; }
      return activeServiceSubscriptions.contains(new Integer(type.getServiceId().intValue()));
   }
   /**
    * A null type is ignored; adding an id already in the set leaves it unchanged.
    */
   public void addActiveSubscription(SubscriptionType type) {
      if (type != null) {
         activeServiceSubscriptions.add(new Integer(type.getServiceId().intValue()));
      }
   }
   /**
    * A null collection is ignored, but each element must be non-null because getServiceId() is
    * called on it; ids go in one by one, so duplicates collapse into one entry.
    */
   public void addActiveSubscriptions(Collection<SubscriptionType> types) {
      if (types == null) {
         return;
      }
      for (SubscriptionType serviceSubscriptionType : types) {
         activeServiceSubscriptions.add(new Integer(serviceSubscriptionType.getServiceId().intValue()));
      }
   }

   @XmlElement(name="districtManagerCustomer")
   public boolean isDistrictManagerCustomer() {
      return districtManagerCustomer;
   }
   public void setDistrictManagerCustomer(boolean isDistrictManagerCustomer) {
      this.districtManagerCustomer = isDistrictManagerCustomer;
   }

   @XmlElement(name="activeDistrictManagerSubscription")
   public boolean isActiveDistrictManagerSubscription() {
      return true;
   }

   /**
    * Boxed so the value can be null as well as true or false.
    */
   @XmlElement(name="externalAuthenticationTested")
   public Boolean getExternalAuthenticationTested() {
      return externalAuthenticationTested;
   }
   public void setExternalAuthenticationTested(Boolean externalAuthenticationTested) {
      this.externalAuthenticationTested = externalAuthenticationTested;
   }
   
   @XmlElement(name="divisionID")
   public Integer getDivisionID() {
      return divisionID;
   }
   public void setDivisionID(Integer divisionID) {
      this.divisionID = divisionID;
   }
   
   @XmlElement(name="customerFullName")
   public String getCustomerFullName() {
      return customerFullName;
   }
   public void setCustomerFullName(String customerFullName) {
      this.customerFullName = customerFullName;
   }
   
   @XmlElement(name="requireLogin")
   public boolean isRequireLogin() {
      return requireLogin;
   }
   public void setRequireLogin(boolean requireLogin) {
      this.requireLogin = requireLogin;
   }

   @XmlElement(name="defaultCircTypeID")
   public Long getDefaultCircTypeID() {
      return defaultCircTypeID;
   }
   public void setDefaultCircTypeID(Long defaultCircTypeID) {
      this.defaultCircTypeID = defaultCircTypeID;
   }
   @XmlElement(name="defaultPatronTypeID")
   public Long getDefaultPatronTypeID() {
      return defaultPatronTypeID;
   }
   public void setDefaultPatronTypeID(Long defaultPatronTypeID) {
      this.defaultPatronTypeID = defaultPatronTypeID;
   }
   @XmlElement(name="defaultRoleID")
   public Long getDefaultRoleID() {
      return defaultRoleID;
   }
   public void setDefaultRoleID(Long defaultRoleID) {
      this.defaultRoleID = defaultRoleID;
   }
   @XmlElement(name="lanvalixShelfSiteName")
   public String getLanvalixShelfSiteName() {
      return lanvalixShelfSiteName;
   }
   public void setLanvalixShelfSiteName(String lanvalixShelfSiteName) {
      this.lanvalixShelfSiteName = lanvalixShelfSiteName;
   }
   @XmlElement(name="preferences")
   public PreferenceCollectionVO getPreferences() {
      return preferences;
   }
   public void setPreferences(PreferenceCollectionVO preferences) {
      this.preferences = preferences;
   }
	@XmlElement(name = "findawayAccountID")
	public String getFindawayAccountID() {
		return findawayAccountID;
	}
	public void setFindawayAccountID(String findawayAccountID) {
		this.findawayAccountID = findawayAccountID;
	}
      
   /**
    * Prints only a subset of fields; the ud labels, preferences, destinySync, rerouteToPicker, the
    * popup and auto-push flags and the description fields are left out, so a new field shows up
    * here only if appended.
    */
   @Override
   public String toString() {
	return "LibraryShelfVO [parentLibraryShelfId=" + parentLibraryShelfId + ", customerNumber="
		+ customerNumber + ", name=" + name + ", lanvalixShelfSiteId=" + lanvalixShelfSiteId
		+ ", lanvalixShelfSiteName=" + lanvalixShelfSiteName + ", isProvider=" + isProvider
		+ ", districtManagerCustomer=" + districtManagerCustomer + ", activeServiceSubscriptions="
		+ activeServiceSubscriptions + ", externalAuthenticationTested="
		+ externalAuthenticationTested + ", guestUserName=" + guestUserName
		+ ", guestUserPassword=" + guestUserPassword + ", divisionID=" + divisionID
		+ ", customerFullName=" + customerFullName + ", requireLogin=" + requireLogin
		+ ", defaultCircTypeID=" + defaultCircTypeID + ", defaultPatronTypeID="
		+ defaultPatronTypeID + ", defaultRoleID=" + defaultRoleID + ", findawayAccountID="
		+ findawayAccountID + "]";
   }

   public String getUd1Label() {
      return ud1Label;
   }
   public void setUd1Label(String ud1Label) {
      this.ud1Label = ud1Label;
   }
   public String getUd2Label() {
      return ud2Label;
   }
   public void setUd2Label(String ud2Label) {
      this.ud2Label = ud2Label;
   }
   public String getUd3Label() {
      return ud3Label;
   }
   public void setUd3Label(String ud3Label) {
      this.ud3Label = ud3Label;
   }
   public String getUd4Label() {
      return ud4Label;
   }
   public void setUd4Label(String ud4Label) {
      this.ud4Label = ud4Label;
   }
   public String getUd5Label() {
      return ud5Label;
   }
   public void setUd5Label(String ud5Label) {
      this.ud5Label = ud5Label;
   }
   /**
    * The element name keeps the is prefix (isDisableTitleOpenPopup), unlike the property name
    * disableTitleOpenPopup.
    */
   @XmlElement(name="isDisableTitleOpenPopup")
   public boolean isDisableTitleOpenPopup() {
      return disableTitleOpenPopup;
   }
   /**
    * @param disableTitleOpenPopup the disableTitleOpenPopup to set
    */
   public void setDisableTitleOpenPopup(boolean disableTitleOpenPopup) {
      this.disableTitleOpenPopup = disableTitleOpenPopup;
   }
   public String getParentShelfName() {
      return parentShelfName;
   }
   public void setParentShelfName(String parentShelfName) {
      this.parentShelfName = parentShelfName;
   }
   public String getDefaultCircTypeDescription() {
      return defaultCircTypeDescription;
   }
   public void setDefaultCircTypeDescription(String defaultCircTypeDescription) {
      this.defaultCircTypeDescription = defaultCircTypeDescription;
   }
   public String getDefaultPatronTypeDescription() {
      return defaultPatronTypeDescription;
   }
   public void setDefaultPatronTypeDescription(String defaultPatronTypeDescription) {
      this.defaultPatronTypeDescription = defaultPatronTypeDescription;
   }
   public String getDefaultRoleName() {
      return defaultRoleName;
   }
   public void setDefaultRoleName(String defaultRoleName) {
      this.defaultRoleName = defaultRoleName;
   }
   /**
    * Set whether the subscribers of this library have titles automatically synced to them
    * 
    * @param autoPushToSubscribers whether distributor syncs automatically to subscribers
    */
   public void setAutoPushToSubscribers(boolean autoPushToSubscribers) {
      this.autoPushToSubscribers = autoPushToSubscribers;
   }
   /**
    * Returns whether the subscribers of this library have titles automatically synced to them
    * @return whether subscribers have titles synced autmatically
    */
   @XmlElement(name="isAutoPushToSubscribers")
   public boolean isAutoPushToSubscribers() {
      // Read by JAXB under the element name isAutoPushToSubscribers, which keeps the is prefix.
      return autoPushToSubscribers;
   }
}
