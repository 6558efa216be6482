package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.data.AutoUpdateScheduleInterface;
import com.lanvalix.fsc.destiny.entity.data.AwardGroupVO;
import com.lanvalix.fsc.destiny.entity.data.AwardNameVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;

import java.io.Serializable;
import java.security.PublicKey;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * Value object for the district-wide configuration. Every property is abstract, so a concrete
 * subclass holds the state, and getInstance() obtains one. Because the class is Serializable, each
 * value a subclass keeps in a non-transient field must also be serializable. That includes the
 * PublicKey from getAspenKey, which qualifies because java.security.Key extends Serializable.
 */
public abstract class  ConfigDistrictVO implements com.lanvalix.fsc.destiny.util.ejb3.EntityVO, AutoUpdateScheduleInterface, java.io.Serializable {

	/**
	 * Fixed so that serialized instances stay readable. Changing it makes previously serialized
	 * forms fail to deserialize with InvalidClassException. Subclasses carry their own
	 * serialization identity as well.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Both methods work from a ConfigDistrict entity and declare BaseException in their throws
	 * clause. How fields move between the entity and this VO is left entirely to the subclass.
	 */
	abstract public void initialize( ConfigDistrict that ) throws com.lanvalix.fsc.destiny.util.BaseException;
	abstract public void merge( ConfigDistrict that ) throws com.lanvalix.fsc.destiny.util.BaseException;
	
	
	
	/**
	 * Factory for this abstract type: EJBHelper.getVO picks the concrete subclass. If the object
	 * it returns for this class is not a ConfigDistrictVO, the cast throws ClassCastException.
	 * Whatever getVO supplies for this class must therefore extend it.
	 */
	public static ConfigDistrictVO getInstance(){
		return (ConfigDistrictVO) EJBHelper.getVO( ConfigDistrictVO.class );
	}
	
    
	@Override
	public Serializable getPK(){
		// Gives EntityVO callers the same district ID that getPrimaryKey() returns. Long is
		// Serializable, so no conversion is needed.
		return getPrimaryKey();
	}
	
	/**
	 * The primary key of this VO is the district ID.
	 * @return the district ID
	 */
	@SuppressWarnings("boxing")
	public Long getPrimaryKey() {
		// Returns getDistrictID() as it is. A district whose ID has not been set gives a null key
		// rather than an exception, because nothing is unboxed on this path. getPK() relies on
		// this method, so the two keys always agree.
		return getDistrictID();
	}
	
	/**
	 * The admin user name and password are separate plain String properties. This class applies no
	 * hashing, validation or masking to either of them.
	 */
	abstract public java.lang.String getAdminPassword();	
	abstract public void setAdminPassword(String adminPassword);
	
	abstract public java.sql.Timestamp getLoginLocked();	
	abstract public void setLoginLocked(java.sql.Timestamp loginLocked);
	
	abstract public java.sql.Timestamp getPasswordUpdated();	
	abstract public void setPasswordUpdated(java.sql.Timestamp passwordUpdated);
	
	abstract public java.lang.String getAdminUserName();	
	abstract public void setAdminUserName(String adminUserName);
	
	abstract public boolean isAllowAOLSearch();	
	abstract public void setAllowAOLSearch(boolean allowAOLSearch);
	
	abstract public boolean isViewDigitalResourcesAgreement();	
	abstract public void setViewDigitalResourcesAgreement(boolean viewDigitalResourcesAgreement);
	
	abstract public boolean isAllowSIF();	
	abstract public void setAllowSIF(boolean allowSIF);
	
	abstract public boolean isAllowSitesToMakeTransferRequests();	
	abstract public void setAllowSitesToMakeTransferRequests(boolean allowSitesToMakeTransferRequests);
	
	abstract public java.lang.String getCustomerNumber();	
	abstract public void setCustomerNumber(String customerNumber);
	
	abstract public java.lang.String getDistrictName();	
	abstract public void setDistrictName(String districtName);
	
	/**
	 * Only a getter is declared and there is no setter, so the subclass must produce the sort key
	 * itself. Code that changes the district name cannot set this value directly.
	 */
	abstract public String getDistrictNameSortKey();	
	
	@Override
	abstract public java.lang.String getEmailDefaultReplyAddress();	
	abstract public void setEmailDefaultReplyAddress(String emailDefaultReplyAddress);
	
	@Override
	abstract public java.lang.String getEmailDefaultReplyName();	
	abstract public void setEmailDefaultReplyName(String emailDefaultReplyName);
	
	/**
	 * Six independent flags, one per subject heading source. Setting one does not affect the
	 * others.
	 */
	abstract public boolean isIgnoreSubjectHeadingsCanadian();	
	abstract public void setIgnoreSubjectHeadingsCanadian(boolean ignoreSubjectHeadingsCanadian);
	
	abstract public boolean isIgnoreSubjectHeadingsLCAC();	
	abstract public void setIgnoreSubjectHeadingsLCAC(boolean ignoreSubjectHeadingsLCAC);
	
	abstract public boolean isIgnoreSubjectHeadingsLOC();	
	abstract public void setIgnoreSubjectHeadingsLOC(boolean ignoreSubjectHeadingsLOC);
	
	abstract public boolean isIgnoreSubjectHeadingsLocal();	
	abstract public void setIgnoreSubjectHeadingsLocal(boolean ignoreSubjectHeadingsLocal);
	
	abstract public boolean isIgnoreSubjectHeadingsOther();	
	abstract public void setIgnoreSubjectHeadingsOther(boolean ignoreSubjectHeadingsOther);
	
	abstract public boolean isIgnoreSubjectHeadingsSears();	
	abstract public void setIgnoreSubjectHeadingsSears(boolean ignoreSubjectHeadingsSears);
	
	abstract public boolean isLicenseAgreementRead();	
	abstract public void setLicenseAgreementRead(boolean licenseAgreementRead);
	
	abstract public boolean isLimitChangeSitesSiteType();	
	abstract public void setLimitChangeSitesSiteType(boolean limitChangeSitesSiteType);
	
	abstract public boolean isLimitExtractSite();	
	abstract public void setLimitExtractSite(boolean limitExtractSite);
	
	abstract public boolean isLimitCollectionStats();	
	abstract public void setLimitCollectionStats(boolean limitCollectionStats);
	
	abstract public boolean isLimitDeleteCircType();	
	abstract public void setLimitDeleteCircType(boolean limitDeleteCircType);
	
	abstract public boolean isLimitCustomReports();	
	abstract public void setLimitCustomReports(boolean limitCustomReports);
	
	abstract public boolean isLimitDeleteSite();	
	abstract public void setLimitDeleteSite(boolean limitDeleteSite);
	
	abstract public boolean isLimitAccessLevelsControl();	
	abstract public void setLimitAccessLevelsControl(boolean limitAccessLevelsControl);
	
	/**
	 * The job limit window is held as two separate Timestamps, this end time and
	 * getLimitJobStartTime further down. Nothing in this class keeps the end after the start or
	 * checks that both are set.
	 */
	abstract public java.sql.Timestamp getLimitJobEndTime();	
	abstract public void setLimitJobEndTime(java.sql.Timestamp limitJobEndTime);
	
	abstract public java.sql.Timestamp getLastPostedPushNoticesInfo();	
	abstract public void setLastPostedPushNoticesInfo(java.sql.Timestamp lastPostedPushNoticesInfo);
	
	abstract public java.sql.Timestamp getLastPostedPushNoticesNews();	
	abstract public void setLastPostedPushNoticesNews(java.sql.Timestamp lastPostedPushNoticesNews);
	
	abstract public java.sql.Timestamp getDestinyAdminInfoAccessDate();	
	abstract public void setDestinyAdminInfoAccessDate(java.sql.Timestamp destinyAdminInfoAccessDate);
	
	abstract public java.sql.Timestamp getDestinyAdminNewsAccessDate();	
	abstract public void setDestinyAdminNewsAccessDate(java.sql.Timestamp destinyAdminNewsAccessDate);
	
	abstract public java.sql.Timestamp getPerfDataUploadDate();	
	abstract public void setPerfDataUploadDate(java.sql.Timestamp perfDataUploadDate);
	
	abstract public boolean isPerfDataUploadEnabled();	
	abstract public void setPerfDataUploadEnabled(boolean perfDataUploadEnabled);
	
	
	/**
	 * Seven independent flags, one per weekday, listed alphabetically rather than in calendar
	 * order. None implies another, so a limit covering several days needs each one set separately.
	 */
	abstract public boolean isLimitJobsOnFriday();	
	abstract public void setLimitJobsOnFriday(boolean limitJobsOnFriday);
	
	abstract public boolean isLimitJobsOnMonday();	
	abstract public void setLimitJobsOnMonday(boolean limitJobsOnMonday);
	
	abstract public boolean isLimitJobsOnSaturday();	
	abstract public void setLimitJobsOnSaturday(boolean limitJobsOnSaturday);
	
	abstract public boolean isLimitJobsOnSunday();	
	abstract public void setLimitJobsOnSunday(boolean limitJobsOnSunday);
	
	abstract public boolean isLimitJobsOnThursday();	
	abstract public void setLimitJobsOnThursday(boolean limitJobsOnThursday);
	
	abstract public boolean isLimitJobsOnTuesday();	
	abstract public void setLimitJobsOnTuesday(boolean limitJobsOnTuesday);
	
	abstract public boolean isLimitJobsOnWednesday();	
	abstract public void setLimitJobsOnWednesday(boolean limitJobsOnWednesday);
	
	abstract public java.sql.Timestamp getLimitJobStartTime();	
	abstract public void setLimitJobStartTime(java.sql.Timestamp limitJobStartTime);
	
	abstract public boolean isLimitModifyHidden();	
	abstract public void setLimitModifyHidden(boolean limitModifyHidden);
	
	abstract public boolean isLimitPatronStats();	
	abstract public void setLimitPatronStats(boolean limitPatronStats);
	
	abstract public java.lang.String getMarcOrganizationCode();	
	abstract public void setMarcOrganizationCode(String marcOrganizationCode);

	/**
	 * Like the e-mail reply getters, the SMTP getters are required by an implemented interface.
	 * getSmtpPort returns a primitive int, so it can never be null. A subclass must supply some
	 * number even when no port is configured.
	 */
	@Override
	abstract public java.lang.String getSmtpPassword();	
	abstract public void setSmtpPassword(String smtpPassword);
	
	@Override
	abstract public int getSmtpPort();	
	abstract public void setSmtpPort(int smtpPort);
	
	@Override
	abstract public java.lang.String getSmtpServer();	
	abstract public void setSmtpServer(String smtpServer);
	
	@Override
	abstract public java.lang.String getSmtpUsername();	
	abstract public void setSmtpUsername(String smtpUsername);
	
	/**
	 * Both months are plain ints with no range check here. Any limit to valid month numbers has to
	 * be enforced by the subclass or its callers.
	 */
	abstract public int getStatMonth();	
	abstract public void setStatMonth(int statMonth);
	
	abstract public int getFiscalMonth();	
	abstract public void setFiscalMonth(int fiscalMonth);
	
	abstract public void setPreventDuplicateBarcodes(boolean preventDuplicateBarcodes);
	abstract public boolean isPreventDuplicateBarcodes();
	
	/**
	 * Deprecated but still abstract, so every subclass must keep implementing the short date
	 * format pair. Callers of these methods get deprecation warnings.
	 */
	@Deprecated
	abstract public void setShortDateFormat(java.lang.String shortDateFormat);
	@Deprecated
	abstract public String getShortDateFormat();
	
	abstract public java.lang.String getDestinyLocale();	
	abstract public void setDestinyLocale(String destinyLocale);
	
	/**
	 * A boxed Long, so a district with no fine currency unit can hold null. Unboxing it without a
	 * check throws NullPointerException.
	 */
	abstract public java.lang.Long getFineCurrencyUnitID();	
	abstract public void setFineCurrencyUnitID(java.lang.Long fineCurrencyUnitID);
	
	/**
	 * The three revision numbers are boxed Integers and may be null, unlike the primitive int
	 * settings elsewhere in this class. Compare or unbox them only after a null check.
	 */
	abstract public void setFountasRevisionNumber(java.lang.Integer fountasRevisionNumber);	
	abstract public java.lang.Integer getFountasRevisionNumber();
	
	abstract public void setAcceleratedReaderRevisionNumber(java.lang.Integer acceleratedReaderRevisionNumber);	
	abstract public java.lang.Integer getAcceleratedReaderRevisionNumber();
	
	abstract public void setReadingCountsRevisionNumber(java.lang.Integer readingCountsRevisionNumber);	
	abstract public java.lang.Integer getReadingCountsRevisionNumber();
	
	abstract public boolean isAllowZ3950Search();	
	abstract public void setAllowZ3950Search(boolean allowZ3950Search);
	
	abstract public boolean isAllowAwardWinners();	
	abstract public void setAllowAwardWinners(boolean allowAwardWinners);
	
	abstract public boolean isDistrictIdRequired();	
	abstract public void setDistrictIdRequired(boolean districtIdRequired);
	
	abstract public boolean isClearPatronNoteOnTransfer();	
	abstract public void setClearPatronNoteOnTransfer(boolean clearPatronNoteOnTransfer);
	
	abstract public boolean isAllowTransferCheckedOutTextbooks();	
	abstract public void setAllowTransferCheckedOutTextbooks(boolean allowTransferCheckedOutTextbooks);
	
	/**
	 * @return the awardGroups
	 */
	abstract public List<AwardGroupVO> getAwardGroups();

	/**
	 * @param awardGroups the awardGroups to set
	 */
	abstract public void setAwardGroups(List<AwardGroupVO> awardGroups);

	/**
	 * a map of the award names (key is the AwardGroup ID)
	 * @return list of award names
	 */
	abstract public Map<Long, List<AwardNameVO>> getAwardNames();

	/**
	 * @param awardNames the awardNames to set
	 */
	abstract public void setAwardNames(Map<Long, List<AwardNameVO>> awardNames);
	

	/**
	 * Looks up the award names for one award group in the map from getAwardNames(), whose key is
	 * the award group ID. A group with no entry yields null, not an empty list, so callers must
	 * check before iterating. If getAwardNames() itself returns null, this throws
	 * NullPointerException. What a null ID returns depends on the map the subclass supplies.
	 */
	public java.util.List<AwardNameVO> gimmeAwardNames(java.lang.Long awardGroupId) {
		return this.getAwardNames().get( awardGroupId );
	}


	abstract public boolean isStateRepository();
	abstract public void setStateRepository(boolean stateRepository);

	abstract public boolean isAllowReceiveByBarcodeFile();
	abstract public void setAllowReceiveByBarcodeFile(boolean allowReceiveByBarcodeFile);
	
	abstract public boolean isAllowAssetTransferOnScan();
	abstract public void setAllowAssetTransferOnScan(boolean allowAssetTransferOnScan);

	/**
	 * @return the defaultRoleID
	 */
	abstract public Long getDefaultRoleID();


	/**
	 * @param defaultRoleID the defaultRoleID to set
	 */
	abstract public void setDefaultRoleID(Long defaultRoleID);


	/**
	 * @return the accessLevelMode
	 */

	abstract public int getAccessLevelMode();


	/**
	 * @param accessLevelMode the accessLevelMode to set
	 */

	abstract public void setAccessLevelMode(int accessLevelMode);

	/**
	 * getPrimaryKey() and getPK() both return this value, so it is the identity of the VO.
	 * Changing its type away from Long breaks both methods.
	 */
	abstract public Long getDistrictID();
	abstract public void setDistrictID(Long districtID);
	
	/**
	 * A primitive float, so the offset cannot be null and may hold fractional values. No range is
	 * enforced here.
	 */
	abstract public float getUtcOffset();
	abstract public void setUtcOffset(float utcOffset);

	abstract public String getMaintenanceMessage();
	
	abstract public void setMaintenanceMessage(String maintenanceMessage);

	abstract public String getMaintenanceDisplayName();
	
	abstract public void setMaintenanceDisplayName(String maintenanceDisplayName);

	abstract public String getMaintenanceFromEmail();
	
	abstract public void setMaintenanceFromEmail(String maintenanceFromEmail);

	/**
	 * Field DISTRICT_STATE_IDENTIFIER.
	 * 
	 */
	abstract public String getDistrictStateIdentifier();

	/**
	 * Set method for field DISTRICT_STATE_IDENTIFIER.
	 * 
	 */
	abstract public void setDistrictStateIdentifier(String districtStateIdentifier);

	/**
	 * Field defaultSIFStaffPatronType.
	 * 
	 */
	abstract public Long getDefaultSIFStaffPatronTypeID();

	/**
	 * Set method for field defaultSIFStaffPatronType.
	 * 
	 */
	abstract public void setDefaultSIFStaffPatronTypeID(Long defaultSIFStaffPatronTypeID);

	/**
	 * Field defaultSIFStudentPatronType.
	 * 
	 */
	abstract public Long getDefaultSIFStudentPatronTypeID();

	/**
	 * Set method for field defaultSIFStudentPatronType.
	 * 
	 */
	abstract public void setDefaultSIFStudentPatronTypeID(Long defaultSIFStudentPatronTypeID);

	/**
	 * Field defaultPatronTypeID.
	 * 
	 */
	abstract public Long getDefaultPatronTypeID();

	/**
	 * Set method for field defaultPatronTypeID
	 * 
	 */
	abstract public void setDefaultPatronTypeID(Long defaultPatronTypeID);

	/**
	 * Field defaultCircTypeID.
	 * 
	 */
	abstract public Long getDefaultCircTypeID();

	/**
	 * Set method for field defaultCircTypeID.
	 * 
	 */
	abstract public void setDefaultCircTypeID(Long defaultCircTypeID);

	/**
	 * Field lastStatsReportDate.
	 * 
	 */
	abstract public Timestamp getLastStatsReportDate();

	/**
	 * Set method for field lastStatsReportDate.
	 * 
	 */
	abstract public void setLastStatsReportDate(Timestamp lastStatsReportDate);

	/**
	 * Field uploadStats.
	 * 
	 */
	abstract public boolean isUploadStats();

	/**
	 * Set method for field uploadStats.
	 * 
	 */
	abstract public void setUploadStats(boolean uploadStats);

	/**
	 * Field readStatsAgreement.
	 * 
	 */
	abstract public boolean isReadStatsAgreement();

	/**
	 * Set method for field readStatsAgreement.
	 * 
	 */
	abstract public void setReadStatsAgreement(boolean readStatsAgreement);

	/**
	 * Field defaultDaysOpenSunday.
	 * 
	 */
	abstract public boolean isDefaultDaysOpenSunday();

	/**
	 * Set method for field defaultDaysOpenSunday.
	 * 
	 */
	abstract public void setDefaultDaysOpenSunday(boolean defaultDaysOpenSunday);

	/**
	 * Field defaultDaysOpenMonday.
	 * 
	 */
	abstract public boolean isDefaultDaysOpenMonday();

	/**
	 * Set method for field defaultDaysOpenMonday.
	 * 
	 */
	abstract public void setDefaultDaysOpenMonday(boolean defaultDaysOpenMonday);

	/**
	 * Field defaultDaysOpenTuesday.
	 * 
	 */
	abstract public boolean isDefaultDaysOpenTuesday();

	/**
	 * Set method for field defaultDaysOpenTuesday.
	 * 
	 */
	abstract public void setDefaultDaysOpenTuesday(boolean defaultDaysOpenTuesday);

	/**
	 * Field defaultDaysOpenWednesday.
	 * 
	 */
	abstract public boolean isDefaultDaysOpenWednesday();

	/**
	 * Set method for field defaultDaysOpenWednesday.
	 * 
	 */
	abstract public void setDefaultDaysOpenWednesday(boolean defaultDaysOpenWednesday);

	/**
	 * Field defaultDaysOpenThursday.
	 * 
	 */
	abstract public boolean isDefaultDaysOpenThursday();

	/**
	 * Set method for field defaultDaysOpenThursday.
	 * 
	 */
	abstract public void setDefaultDaysOpenThursday(boolean defaultDaysOpenThursday);

	/**
	 * Field defaultDaysOpenFriday.
	 * 
	 */
	abstract public boolean isDefaultDaysOpenFriday();

	/**
	 * Set method for field defaultDaysOpenFriday.
	 * 
	 */
	abstract public void setDefaultDaysOpenFriday(boolean defaultDaysOpenFriday);

	/**
	 * Field defaultDaysOpenSaturday.
	 * 
	 */
	abstract public boolean isDefaultDaysOpenSaturday();

	/**
	 * Set method for field defaultDaysOpenSaturday.
	 * 
	 */
	abstract public void setDefaultDaysOpenSaturday(boolean defaultDaysOpenSaturday);

	/**
	 * Field serverAdministratorEmailAddress.
	 * 
	 */
	@Override
	abstract public String getServerAdministratorEmailAddress();

	/**
	 * Set method for field serverAdministratorEmailAddress.
	 * 
	 */
	abstract public void setServerAdministratorEmailAddress(String serverAdministratorEmailAddress);

	/**
	 * Field autoUpdateEnabled.
	 * 
	 */
	@Override
	abstract public boolean isAutoUpdateEnabled();

	/**
	 * Set method for field autoUpdateEnabled.
	 * 
	 */
	abstract public void setAutoUpdateEnabled(boolean autoUpdateEnabled);

	/**
	 * Field requireStrictPassword.
	 * 
	 */
	abstract public boolean isRequireStrictPassword();

	/**
	 * Set method for field requireStrictPassword.
	 * 
	 */
	abstract public void setRequireStrictPassword(boolean requireStrictPassword);

	/**
	 * Field loginLockoutDelay.
	 * 
	 */
	abstract public int getLoginLockoutDelay();

	/**
	 * Set method for field loginLockoutDelay.
	 * 
	 */
	abstract public void setLoginLockoutDelay(int loginLockoutDelay);

	/**
	 * Field expireProductSupportPrompt.
	 * 
	 */
	abstract public int getExpireProductSupportPrompt();

	/**
	 * Set method for field expireProductSupportPrompt.
	 * 
	 */
	abstract public void setExpireProductSupportPrompt(int expireProductSupportPrompt);

	/**
	 * Field loginAttemptsAllowed.
	 * 
	 */
	abstract public Long getLoginAttemptsAllowed();

	/**
	 * Set method for field loginAttemptsAllowed.
	 * 
	 */
	abstract public void setLoginAttemptsAllowed(Long loginAttemptsAllowed);

	/**
	 * Field passwordExpirationDays.
	 * 
	 */
	abstract public Long getPasswordExpirationDays();

	/**
	 * Set method for field passwordExpirationDays.
	 * 
	 */
	abstract public void setPasswordExpirationDays(Long passwordExpirationDays);

	/**
	 * Field autoUpdateScheduledTime.
	 * 
	 */
	@Override
	abstract public Long getAutoUpdateScheduledTime();

	/**
	 * Set method for field autoUpdateScheduledTime.
	 * 
	 */
	abstract public void setAutoUpdateScheduledTime(Long autoUpdateScheduledTime);

	/**
	 * Field autoUpdateScheduledAMPM.
	 * 
	 */
	@Override
	abstract public boolean isAutoUpdateScheduledAMPM();

	/**
	 * Set method for field autoUpdateScheduledAMPM.
	 * 
	 */
	abstract public void setAutoUpdateScheduledAMPM(boolean autoUpdateScheduledAMPM);

	/**
	 * Field autoUpdateScheduledSunday.
	 * 
	 */
	@Override
	abstract public boolean isAutoUpdateScheduledSunday();

	/**
	 * Set method for field autoUpdateScheduledSunday.
	 * 
	 */
	abstract public void setAutoUpdateScheduledSunday(boolean autoUpdateScheduledSunday);

	/**
	 * Field autoUpdateScheduledMonday.
	 * 
	 */
	@Override
	abstract public boolean isAutoUpdateScheduledMonday();

	/**
	 * Set method for field autoUpdateScheduledMonday.
	 * 
	 */
	abstract public void setAutoUpdateScheduledMonday(boolean autoUpdateScheduledMonday);

	/**
	 * Field autoUpdateScheduledTuesday.
	 * 
	 */
	@Override
	abstract public boolean isAutoUpdateScheduledTuesday();

	/**
	 * Set method for field autoUpdateScheduledTuesday.
	 * 
	 */
	abstract public void setAutoUpdateScheduledTuesday(boolean autoUpdateScheduledTuesday);

	/**
	 * Field autoUpdateScheduledWednesday.
	 * 
	 */
	@Override
	abstract public boolean isAutoUpdateScheduledWednesday();

	/**
	 * Set method for field autoUpdateScheduledWednesday.
	 * 
	 */
	abstract public void setAutoUpdateScheduledWednesday(boolean autoUpdateScheduledWednesday);

	/**
	 * Field autoUpdateScheduledThursday.
	 * 
	 */
	@Override
	abstract public boolean isAutoUpdateScheduledThursday();

	/**
	 * Set method for field autoUpdateScheduledThursday.
	 * 
	 */
	abstract public void setAutoUpdateScheduledThursday(boolean autoUpdateScheduledThursday);

	/**
	 * Field autoUpdateScheduledFriday.
	 * 
	 */
	@Override
	abstract public boolean isAutoUpdateScheduledFriday();

	/**
	 * Set method for field autoUpdateScheduledFriday.
	 * 
	 */
	abstract public void setAutoUpdateScheduledFriday(boolean autoUpdateScheduledFriday);

	/**
	 * Field autoUpdateScheduledSaturday.
	 * 
	 */
	@Override
	abstract public boolean isAutoUpdateScheduledSaturday();

	/**
	 * Set method for field autoUpdateScheduledSaturday.
	 * 
	 */
	abstract public void setAutoUpdateScheduledSaturday(boolean autoUpdateScheduledSaturday);

	/**
	 * Field stateCurrentRMANumber.
	 * 
	 */
	abstract public String getStateCurrentRMANumber();

	/**
	 * Set method for field stateCurrentRMANumber.
	 * 
	 */
	abstract public void setStateCurrentRMANumber(String stateCurrentRMANumber);

	/**
	 * Field stateCurrentOrderNumber.
	 * 
	 */
	abstract public String getStateCurrentOrderNumber();

	/**
	 * Set method for field stateCurrentOrderNumber.
	 * 
	 */
	abstract public void setStateCurrentOrderNumber(String stateCurrentOrderNumber);
	
	/**
	 * The subclass decides what sets or clears this flag; nothing in this class touches it.
	 */
	public abstract boolean isDirty();
	
	/**
	 * Declared to return this abstract type. How deep the copy goes, including the award group
	 * list and the award name map, is up to the subclass. Do not assume that changing a copy's
	 * collections leaves this VO unchanged.
	 */
	abstract public ConfigDistrictVO copyThisVO();

	/**
	 * Field defaultDistrictSystemDateID.
	 * 
	 */
	abstract public Long getDefaultDistrictSystemDateID();

	/**
	 * Set method for field defaultDistrictSystemDateID.
	 * 
	 */
	abstract public void setDefaultDistrictSystemDateID(Long defaultDistrictSystemDateID);
	
	/**
	 * Field logoFileName.
	 * Option to have file name for alternative logo on login page
	 */
	abstract public String getLogoFileName();

	/**
	 * Set method for field logoFileName.
	 * 
	 */
	abstract public void setLogoFileName(String logoFileName);
	
	/**
	 * Field welcomeLogoFileName.
	 * Option to have file name for alternative logo on welcome page
	 */
	abstract public String getWelcomeLogoFileName();

	/**
	 * Set method for field welcomeLogoFileName.
	 * 
	 */
	abstract public void setWelcomeLogoFileName(String welcomeLogoFileName);
	
	/**
	 * Field FOR CONTACT INFO ATTRIBUTE
	 * @return destinyAdminContactName 
	 */
	abstract public String getDestinyAdminContactName();

	/**
	 * Set method for field FOR CONTACT INFO ATTRIBUTE
	 * @param destinyAdminContactName FOR CONTACT INFO ATTRIBUTE
	 */
	abstract public void setDestinyAdminContactName(String destinyAdminContactName);
	
	/**
	 * Field FOR CONTACT INFO ATTRIBUTE
	 * @return destinyAdminPhoneNumber 
	 */
	abstract public String getDestinyAdminPhoneNumber();

	/**
	 * Set method for field FOR CONTACT INFO ATTRIBUTE
	 * @param destinyAdminPhoneNumber FOR CONTACT INFO ATTRIBUTE
	 */
	abstract public void setDestinyAdminPhoneNumber(String destinyAdminPhoneNumber);
	
	/**
	 * Field FOR CONTACT INFO ATTRIBUTE
	 * @return destinyAdminEmail 
	 */
	abstract public String getDestinyAdminEmail();

	/**
	 * Set method for field FOR CONTACT INFO ATTRIBUTE
	 * @param destinyAdminEmail FOR CONTACT INFO ATTRIBUTE
	 */
	abstract public void setDestinyAdminEmail(String destinyAdminEmail);
	
	/**
	 * Field textbookUDFFieldName.
	 * 
	 */
	abstract public String getTextbookUDFFieldName();

	/**
	 * Set method for field textbookUDFFieldName.
	 * 
	 */
	abstract public void setTextbookUDFFieldName(String textbookUDFFieldName);

	/**
	 * Field ebookMaxCheckouts.
	 * 
	 */
	abstract public int getEbookMaxCheckouts();

	/**
	 * Set method for field ebookMaxCheckouts.
	 * 
	 */
	abstract public void setEbookMaxCheckouts(int ebookMaxCheckouts);

	/**
	 * Field ebookLoanPeriod.
	 * 
	 */
	abstract public int getEbookLoanPeriod();

	/**
	 * Set method for field ebookLoanPeriod.
	 * 
	 */
	abstract public void setEbookLoanPeriod(int ebookLoanPeriod);

	/**
	 * Field ebookPeriodType.
	 * 
	 */
	abstract public int getEbookPeriodType();

	/**
	 * Set method for field ebookPeriodType.
	 * 
	 */
	abstract public void setEbookPeriodType(int ebookPeriodType);

	/**
	 * Field allowDistrictFinePayment.
	 * 
	 */
	abstract public boolean isAllowDistrictFinePayment();

	/**
	 * Set method for field allowDistrictFinePayment.
	 * 
	 */
	abstract public void setAllowDistrictFinePayment(boolean allowDistrictFinePayment);
	
	/**
	 * Field digitalContentProvidersLastUpdated: 
	 * when the digital content providers were last updated.
	 * 
	 */
	abstract public Timestamp getDigitalContentProvidersLastUpdated();

	/**
	 * Set method for field digitalContentProvidersLastUpdated.
	 * 
	 */
	abstract public void setDigitalContentProvidersLastUpdated(Timestamp d);
	
	/**
	 * Field transport.
	 * 
	 */
	abstract public int getTransport();

	/**
	 * Set method for field transport.
	 * 
	 */
	abstract public void setTransport(int transport);
	
	/**
	 * Field onLanvalixShelf.
	 * 
	 */
	abstract public boolean isOnLanvalixShelf();

	/**
	 * Set method for field onLanvalixShelf.
	 * 
	 */
	abstract public void setOnLanvalixShelf(boolean onLanvalixShelf);
	
	/**
	 * Field lanvalixShelfID.
	 * 
	 */
	abstract public String getLanvalixShelfID();

	/**
	 * Set method for field lanvalixShelfID.
	 * 
	 */
	abstract public void setLanvalixShelfID(String lanvalixShelfID);
	
	/**
	 * Field OnLanvalixShelf DigitalCurrent Member ID.
	 * 
	 */
	abstract public String getLanvalixShelfDCPIMemberGUID();

	/**
	 * Set method for field OnLanvalixShelf DigitalCurrent Member ID.
	 * 
	 */
	abstract public void setLanvalixShelfDCPIMemberGUID(String GUID);
	
	/**
	 * Field OnLanvalixShelf site name for DigitalCurrent APP.
	 * 
	 */
	abstract public String getLanvalixShelfSiteName();

	/**
	 * Set method for field OnLanvalixShelf site name for DigitalCurrent APP.
	 * 
	 */
	abstract public void setLanvalixShelfSiteName(String siteName);
	
	/**
	 * Field OnLanvalixShelf digital current app site GUID.
	 * 
	 */
	abstract public String getAspenGUID();

	/**
	 * Set method for field OnLanvalixShelf digital current app site GUID.
	 * 
	 */
	abstract public void setAspenGUID(String siteName);
	
	/**
	 * Field OnLanvalixShelf DigitalCurrent Access Token.
	 * 
	 */
	abstract public String getAspenAccessToken();

	/**
	 * Set method for field OnLanvalixShelf DigitalCurrent Access Token.
	 * 
	 */
	abstract public void setAspenAccessToken(String aspenAccessToken);
	
	/**
	 * Field OnLanvalixShelf DigitalCurrent Public Key.
	 * 
	 */
	abstract public PublicKey getAspenKey();

	/**
	 * Set method for field OnLanvalixShelf DigitalCurrent Public Key.
	 * 
	 */
	abstract public void setAspenKey(PublicKey aspenKey);

	/**
	 * Field districtWarehouseSiteID.
	 * 
	 */
	abstract public Long getDistrictWarehouseSiteID();	
	
	/**
	 * Set method for field districtWarehouseSiteID.
	 * 
	 */
	abstract public void setDistrictWarehouseSiteID(java.lang.Long districtWarehouseSiteID);
	
	/**
	 * Field BCConnectorConfiguration.
	 * 
	 */
	abstract public String getBCConnectorConfiguration();	
	
	/**
	 * Set method for field BCConnectorConfiguration.
	 * 
	 */
	abstract public void setBCConnectorConfiguration(String bcConnectorConfiguration);
	
	/**
	 * Field BCConnectorParticipants.
	 * 
	 */
	abstract public String getBCConnectorParticipants();	
	
	/**
	 * Set method for field BCConnectorParticipants.
	 * 
	 */
	abstract public void setBCConnectorParticipants(String bcConnectorParticipants);

	/**
	 * Field LexileRevisionNumber.
	 * 
	 */
	abstract public Integer getLexileRevisionNumber();

	/**
	 * Set method for field LexileRevisionNumber.
	 * 
	 */
	abstract public void setLexileRevisionNumber(Integer lexileRevisionNumber);

	/**
	 * Field titlewaveLogin.
	 * 
	 */
	abstract public String getTitlewaveLogin();

	/**
	 * Set method for field titlewaveLogin.
	 * 
	 */
	abstract public void setTitlewaveLogin(String titlewaveLogin);

	/**
	 * Field titlewavePassword.
	 * 
	 */
	abstract public String getTitlewavePassword();

	/**
	 * Set method for field titlewavePassword.
	 * 
	 */
	abstract public void setTitlewavePassword(String titlewavePassword);

	/**
	 * Field integratedShelf.
	 * 
	 */
	abstract public boolean isIntegratedShelf();

	/**
	 * Set method for field integratedShelf.
	 * 
	 */
	abstract public void setIntegratedShelf(boolean integratedShelf);

	/**
	 * Field descriptiveCatForm.
	 * 
	 */
	abstract public int getDescriptiveCatForm();

	/**
	 * Set method for field descriptiveCatForm.
	 * 
	 */
	abstract public void setDescriptiveCatForm(int descriptiveCatForm);

	/**
	 * Field guid.
	 * 
	 */
	abstract public String getGuid();

	/**
	 * Set method for field guid.
	 * 
	 */
	abstract public void setGuid(String guid);
	
	/**
	 * Field serviceUpdateLexileInterval.
	 * 
	 */
	abstract public int getServiceUpdateLexileInterval();

	/**
	 * Set method for field serviceUpdateLexileInterval.
	 * 
	 */
	abstract public void setServiceUpdateLexileInterval(int serviceUpdateLexileInterval);
	
	/**
	 * Field serviceUpdateFPInterval, Fountas and Pinnell
	 * 
	 */
	abstract public int getServiceUpdateFPInterval();

	/**
	 * Set method for field serviceUpdateFPInterval, Fountas and Pinnell
	 * 
	 */
	abstract public void setServiceUpdateFPInterval(int serviceUpdateFPInterval);
	
	/**
	 * Field useEnhancedDistrictHomepage
	 *
	 */
	abstract public boolean isUseEnhancedDistrictHomepage();

	/**
	 * Set method for field useEnhancedDistrictHomepage
	 *
	 */
	abstract public void setUseEnhancedDistrictHomepage(boolean useEnhancedDistrictHomepage);
	
	 /**
	 * getAlternateSiteTypePrompt - get the text that the Admin user specified
	 * to display on site add and edit web pages.
	 * @return alternate Site Type prompt
	 */
	 abstract public java.lang.String getAlternateSiteTypePrompt();	
	 /**
	 * setAlternateSiteTypePrompt - set the text that Admin user specified to show on site add and edit
	 * web pages
	 * @param alternateSiteTypePrompt
	 */
	 abstract public void setAlternateSiteTypePrompt(java.lang.String alternateSiteTypePrompt);
	 
	 /**
	  * getAaspID - returns the appId used to join the destiny AASP
	  */
	 abstract public String getAaspID();
	 
	 /**
	  * setAaspID - sets the Id of the app as the AASP knows it
	  * @param aaspID
	  */
	 abstract public void setAaspID(String aaspID);
	 
	 /**
	  * getAaspSecrets - returns aasp secrets value.
	  */
	 abstract public String getAaspSecrets();
	 
	 /**
	  * setAaspSecrets - sets the aasp secrets value.
	  * @param secret
	  */
	 abstract public void setAaspSecrets(String secret);
	 
	 /**
	  * getDestinyHostName
	  */
	 abstract public String getDestinyHostName();
	 
	 abstract public void setDestinyHostName(String destinyHostName );
	 
	 /**
	  * getDestinyPort
	  */
	 abstract public int getDestinyPort();
	 
	 /**
	  * A primitive int, so the port cannot be null, and no range check is made here. It is stored
	  * apart from the host name and the secure-protocol flag, so all three must be set for a
	  * complete address.
	  */
	 abstract public void setDestinyPort( int port );
	 
	 /**
	  * getAaspServiceFlag 
	  */
	 abstract public int getAaspServiceFlag();
	 
	 /**
	  * setAaspServiceFlag
	  * @param serviceFlag
	  */
	 abstract public void setAaspServiceFlag( int serviceFlag );
	 
	 /**
	  * isDestinySecureProtocol
	  */
	 abstract public boolean isDestinySecureProtocol();
	 
	 /**
	  * Suppresses only the missing-Javadoc warning for this setter and has no runtime effect.
	  */
	 @SuppressWarnings("javadoc")
	 abstract public void setDestinySecureProtocol(boolean useSecureProtocol);
	 
	 /**
	  * isAaspHideReminder
	  */
	 abstract public boolean isAaspHideReminder();
	 
	 abstract public void setAaspHideReminder(boolean aaspHideReminder);
	 
	 abstract public boolean isResourceManagerEnabled();
	 abstract public void setResourceManagerEnabled( boolean isEnabled );
	 
	 abstract public boolean isAllowEasyBibExport();
	 abstract public void setAllowEasyBibExport(boolean allowEasyBibExport);
	 
	 abstract public boolean isOverdriveIntegrationEnabled();

	abstract public void setOverdriveIntegrationEnabled(boolean overdriveIntegrationEnabled);

	abstract public boolean isMackinIntegrationEnabled();

	abstract public void setMackinIntegrationEnabled(boolean mackinIntegrationEnabled);
	  
		
	abstract public boolean isBakerAndTaylorIntegrationEnabled();
	abstract public void setBakerAndTaylorIntegrationEnabled(boolean bakerAndTaylorIntegrationEnabled);
	/**
	 * Stored as an int code. Which SIS field each number selects is not defined in this class.
	 */
	abstract public int getBakerAndTaylorSISField( );
	abstract public void setBakerAndTaylorSISField( int btSisField);
	
	abstract public String getOverdriveLibraryID();

	abstract public void setOverdriveLibraryID(String overdriveLibraryID);

	abstract public String getOverdriveWebsiteID();

	abstract public void setOverdriveWebsiteID(String overdriveWebsiteID);

	abstract public String getOverdriveAuthenticationName();

	abstract public void setOverdriveAuthenticationName(String overdriveAuthenticationName);

	// true while the Resource Manager conversion is running
	abstract public boolean isResourceManagerConversionRunning();
	/**
	 * Pairs with isResourceManagerConversionRunning(). The flag only reflects what callers set, so
	 * it stays true until someone sets it back to false, including after a conversion that ends
	 * abnormally.
	 */
	abstract public void setResourceManagerConversionRunning( boolean value );

	/**
	 * isPreventDuplicateResourceBarcodes
	 */
	abstract public boolean isPreventDuplicateResourceBarcodes();
	/**
	 * setPreventDuplicateResourceBarcodes
	 * @param value
	 */
	abstract public void setPreventDuplicateResourceBarcodes(boolean value);
	
	/**
	 * getRetainPatronLibraryCheckoutHistory: gets the number of months to keep Patron Library Checkout History
	 * @return 0 (no history recorded) to # of months (specified by district).
	 */
	abstract public Integer getRetainPatronLibraryCheckoutHistory();
	/**
	 * setRetainPatronLibraryCheckoutHistory: sets the number of months to keep Patron Library Checkout History
	 * @param months: 0 (no history recorded) to # of months (specified by district).
	 */
	abstract public void setRetainPatronLibraryCheckoutHistory(Integer months);
	
	/**
	 * getCheckoutBlockOverrideCode: this override code is used in the Destiny application to obtain remote app access to checkout digital resources that are currently marked unavailable.
	 */
	abstract public String getCheckoutBlockOverrideCode();
	
	/**
	 * setCheckoutBlockOverrideCode: Sets the override code that is used in the Destiny application to obtain remote app access to checkout digital resources that are currently marked unavailable.
	 * @param code
	 */
	abstract public void setCheckoutBlockOverrideCode(String code);
	
	/**
	 * getDatePatronLibraryHistoryLastPurged: This is the date when the Patron Library History was last purged. (can be null).
	 */
	abstract public Timestamp getDatePatronLibraryHistoryLastPurged();
	/**
	 * setDatePatronLibraryHistoryLastPurged: This is the date when the Patron Library History was last purged. (can be null).
	 * @param timestamp
	 */
	abstract public void setDatePatronLibraryHistoryLastPurged(Timestamp timestamp);
	
	/**
	 * isPatronLibraryHistoryPurgeStatus: status flag of the Patron Library History purge.
	 */
	abstract public boolean isPatronLibraryHistoryPurgeStatus();
	/**
	 * The parameter name shows that true means the purge is running;
	 * isPatronLibraryHistoryPurgeStatus() reads the same flag back.
	 */
	abstract public void setPatronLibraryHistoryPurgeStatus(boolean isRunning);
	
	abstract public boolean isOerEnabled();
	abstract public void setOerEnabled(boolean value);
	
	abstract public String getExternalRosterAppID();
	abstract public void setExternalRosterAppID(String externalRosterAppID);
	
	/**
	 * isDestinyAnalyticsEnabled
	 * @return boolean 
	 */
	abstract public boolean isDestinyAnalyticsEnabled();
	abstract public void setDestinyAnalyticsEnabled(boolean destinyAnalyticsEnabled);
	
	abstract public boolean isUploadTextbookCollectionForAnalysisOptOut();
	/**
	 * Negative sense: true means the district has opted out of the upload. This is the reverse of
	 * the allow and enabled flags around it.
	 */
	abstract public void setUploadTextbookCollectionForAnalysisOptOut(boolean optOut);

}
