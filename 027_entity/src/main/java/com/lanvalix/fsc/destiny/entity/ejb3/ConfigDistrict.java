package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.EncryptionHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;
import com.lanvalix.fsc.jbosshelper.ejb3.MergeTransients;

import java.io.Serializable;
import java.security.PublicKey;
import java.sql.Timestamp;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.PostUpdate;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * Basic District information entity, mapped to the ConfigDistrict table.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Cache(usage = CacheConcurrencyStrategy.TRANSACTIONAL)
@EntityCache(type = CacheType.SMALL)
@Table(name = "ConfigDistrict")
public class ConfigDistrict extends ConsortiumEntity implements MergeTransients<ConfigDistrict>
{

    /**
     * Constructor
     */
    public ConfigDistrict()
    {
    }

    /**
     * factory method to create and persist an instance of the entity bean.
     * 
     * @return an instance of this class
     */
    public static ConfigDistrict create() throws CreateException
    {
        // The new instance already carries PRIMARY_KEY as its id, so create targets the single
        // district row.
        ConfigDistrict cd = new ConfigDistrict();
        try
        {
            return EJBHelper.create(cd);
        } catch (BaseException ex)
        {
            // CreateException here takes only a message, so the stack trace of the cause is
            // flattened into the text to keep it.
            throw new CreateException("Unable to create ConfigDistrict: "
                    + StringHelper.stackTraceToString(ex));
        }
    }

    public Serializable getPK()
    {
        // Returns the constant rather than the field. Since the id never changes from PRIMARY_KEY,
        // both always agree.
        return PRIMARY_KEY;
    }

    /**
     * primary key for database records.
     */
    public Long getPrimaryKey()
    {
        // Same constant as getPK. find() also looks the row up by it.
        return PRIMARY_KEY;
    }

    /**
     * gets the Administration password for the district.
     * 
     * @return adminpassword admin password
     */
    public String getAdminPassword()
    {
        return adminPassword;
    }

    /**
     * sets the Administration password for the district and records the time
     * of the change when it differs from the current one.
     * 
     * @param adminPassword
     */
    public void setAdminPassword(String adminPassword)
    {
        // Truncate the input.
        String newAdminPassword = truncate(adminPassword, 52);

        // Compares the truncated value with the stored one. Setting an equal password, or one
        // whose first 52 characters match, leaves passwordUpdated unchanged.
        if (!newAdminPassword.equals(this.adminPassword))
            passwordUpdated = getNow();

        this.adminPassword = newAdminPassword;
    }
    
    public Timestamp getLoginLocked()
    {
        return loginLocked;
    }
    
    public void setLoginLocked(Timestamp loginLocked)
    {
        this.loginLocked = loginLocked;
    }

    public Timestamp getPasswordUpdated()
    {
        return passwordUpdated;
    }
    
    public void setPasswordUpdated(Timestamp passwordUpdated)
    {
        this.passwordUpdated = passwordUpdated;
    }

    /**
     * retrieve the district administration user name
     * 
     * @return district administration user name
     */
    public String getAdminUserName()
    {
        return adminUserName;
    }

    /**
     * establish the district administration user name
     * 
     * @param adminUserName
     */
    public void setAdminUserName(String adminUserName)
    {
        // Values longer than 20 characters are cut, not rejected. Null is kept as null.
        this.adminUserName = truncate(adminUserName, 20);
    }

    /**
     * determine if AOL search is allowed
     * 
     * @return boolean indicating if AOL search is allowed
     */
    public boolean isAllowAOLSearch()
    {
        return allowAOLSearch;
    }

    /**
     * establish if AOL search is allowed
     * 
     * @param allowAOLSearch
     */
    public void setAllowAOLSearch(boolean allowAOLSearch)
    {
        this.allowAOLSearch = allowAOLSearch;
    }

    public boolean isViewDigitalResourcesAgreement()
    {
        return viewDigitalResourcesAgreement;
    }

    public void setViewDigitalResourcesAgreement(boolean viewDigitalResourcesAgreement)
    {
        this.viewDigitalResourcesAgreement = viewDigitalResourcesAgreement;
    }

    public boolean isAllowSIF()
    {
        return allowSIF;
    }

    public void setAllowSIF(boolean allowSIF)
    {
        this.allowSIF = allowSIF;
    }
    
    /**
     * @return whether sites may make transfer requests
     */
    public boolean isAllowSitesToMakeTransferRequests()
    {
        return allowSitesToMakeTransferRequests;
    }
    
    /**
     * sets whether sites may make transfer requests
     * @param allowSitesToMakeTransferRequests
     */
    public void setAllowSitesToMakeTransferRequests(boolean allowSitesToMakeTransferRequests)
    {
        this.allowSitesToMakeTransferRequests = allowSitesToMakeTransferRequests;
    }

    public String getCustomerNumber()
    {
        return customerNumber;
    }

    public void setCustomerNumber(String customerNumber)
    {
        // Cut to 10 characters. Null is kept.
        this.customerNumber = truncate(customerNumber, 10);
    }

    /**
     * returns the name indicating the specific district or consortium clients.
     * 
     * @return The district name
     */
    public String getDistrictName()
    {
        return districtName;
    }

    /**
     * sets the district name (up to 240 characters) and its sort key, and marks
     * the name as modified when it differs from the current district context.
     * 
     * @param districtName
     */
    public void setDistrictName(String districtName)
    {
        // Anything past 240 characters is dropped before storing.
        this.districtName = truncate(districtName, 240);
        // The sort key is built from the already truncated name, so it always matches what is
        // stored. It is capped at 720 characters.
        setDistrictNameSortKey(StringHelper.makeSortKey(this.districtName, 720));

        DistrictContext myContext = ContextManager.getContextManager().getDistrictContext(
                UserContext.getMyContextName());
        // Compares the argument as passed, not the truncated value stored above, against the name
        // held by the current district context. The flag is only ever raised here and is lowered
        // in postUpdate.
        if (!(districtName.equals(myContext.getDistrictName())))
            setDistrictNameModified(true);

    }

    public String getDistrictNameSortKey()
    {
        return districtNameSortKey;
    }

    /**
     * Private so the sort key can only change together with the name in setDistrictName.
     */
    private void setDistrictNameSortKey(String districtNameSortKey)
    {
        this.districtNameSortKey = districtNameSortKey;
    }

    public String getEmailDefaultReplyAddress()
    {
        return emailDefaultReplyAddress;
    }

    public void setEmailDefaultReplyAddress(String emailDefaultReplyAddress)
    {
        // Cut to 200 characters. Null is kept.
        this.emailDefaultReplyAddress = truncate(emailDefaultReplyAddress, 200);
    }

    public String getEmailDefaultReplyName()
    {
        return emailDefaultReplyName;
    }

    public void setEmailDefaultReplyName(String emailDefaultReplyName)
    {
        // Cut to 128 characters. Null is kept.
        this.emailDefaultReplyName = truncate(emailDefaultReplyName, 128);
    }

    /**
     * @return value indicating that Canadian subject headings are ignored.
     */
    public boolean isIgnoreSubjectHeadingsCanadian()
    {
        return ignoreSubjectHeadingsCanadian;
    }

    public void setIgnoreSubjectHeadingsCanadian(boolean ignoreSubjectHeadingsCanadian)
    {
        this.ignoreSubjectHeadingsCanadian = ignoreSubjectHeadingsCanadian;
    }

    /**
     * @return value indicating that LCAC subject headings are ignored.
     */
    public boolean isIgnoreSubjectHeadingsLCAC()
    {
        return ignoreSubjectHeadingsLCAC;
    }

    public void setIgnoreSubjectHeadingsLCAC(boolean ignoreSubjectHeadingsLCAC)
    {
        this.ignoreSubjectHeadingsLCAC = ignoreSubjectHeadingsLCAC;
    }

    /**
     * @return value indicating that LOC subject headings are ignored.
     */
    public boolean isIgnoreSubjectHeadingsLOC()
    {
        return ignoreSubjectHeadingsLOC;
    }

    public void setIgnoreSubjectHeadingsLOC(boolean ignoreSubjectHeadingsLOC)
    {
        this.ignoreSubjectHeadingsLOC = ignoreSubjectHeadingsLOC;
    }

    /**
     * @return value indicating that Local subject headings are ignored.
     */
    public boolean isIgnoreSubjectHeadingsLocal()
    {
        return ignoreSubjectHeadingsLocal;
    }

    public void setIgnoreSubjectHeadingsLocal(boolean ignoreSubjectHeadingsLocal)
    {
        this.ignoreSubjectHeadingsLocal = ignoreSubjectHeadingsLocal;
    }

    /**
     * @return value indicating that Other subject headings are ignored.
     */
    public boolean isIgnoreSubjectHeadingsOther()
    {
        return ignoreSubjectHeadingsOther;
    }

    public void setIgnoreSubjectHeadingsOther(boolean ignoreSubjectHeadingsOther)
    {
        this.ignoreSubjectHeadingsOther = ignoreSubjectHeadingsOther;
    }

    /**
     * @return value indicating that Sears subject headings are ignored.
     */
    public boolean isIgnoreSubjectHeadingsSears()
    {
        return ignoreSubjectHeadingsSears;
    }

    public void setIgnoreSubjectHeadingsSears(boolean ignoreSubjectHeadingsSears)
    {
        this.ignoreSubjectHeadingsSears = ignoreSubjectHeadingsSears;
    }

    /**
     * Used to tell the system that the license and agreement has been read.
     * 
     * @return value indicating the state of the read agreement.
     */
    public boolean isLicenseAgreementRead()
    {
        return licenseAgreementRead;
    }

    public void setLicenseAgreementRead(boolean licenseAgreement)
    {
        this.licenseAgreementRead = licenseAgreement;
    }

    /**
     * @return value indicating whether changing a site's type is limited.
     */
    public boolean isLimitChangeSitesSiteType()
    {
        return limitChangeSitesSiteType;
    }

    public void setLimitChangeSitesSiteType(boolean limitChangeSitesSiteType)
    {
        this.limitChangeSitesSiteType = limitChangeSitesSiteType;
    }

    /**
     * @return value indicating whether extracting a site is limited
     */
    public boolean isLimitExtractSite()
    {
        return limitExtractSite;
    }

    public void setLimitExtractSite(boolean extractSite)
    {
        this.limitExtractSite = extractSite;
    }

    /**
     * @return value indicating whether collection statistics are limited
     */
    public boolean isLimitCollectionStats()
    {
        return limitCollectionStats;
    }

    public void setLimitCollectionStats(boolean limitCollectionStats)
    {
        this.limitCollectionStats = limitCollectionStats;
    }

    /**
     * @return value indicating whether deleting a circulation type is limited
     */
    public boolean isLimitDeleteCircType()
    {
        return limitDeleteCircType;
    }

    public void setLimitDeleteCircType(boolean limitDeleteCircType)
    {
        this.limitDeleteCircType = limitDeleteCircType;
    }

    /**
     * @return value indicating whether custom report functionality is limited
     */

    public boolean isLimitCustomReports()
    {
        return limitCustomReports;
    }

    public void setLimitCustomReports(boolean limitCustomReports)
    {
        this.limitCustomReports = limitCustomReports;
    }

    /**
     * @return value indicating whether the delete site function is limited
     */
    public boolean isLimitDeleteSite()
    {
        return limitDeleteSite;
    }

    public void setLimitDeleteSite(boolean deleteSite)
    {
        this.limitDeleteSite = deleteSite;
    }

    public boolean isLimitAccessLevelsControl()
    {
        return limitAccessLevelsControl;
    }

    public void setLimitAccessLevelsControl(boolean limitJobs)
    {
        this.limitAccessLevelsControl = limitJobs;
    }

    public Timestamp getLimitJobEndTime()
    {
        return limitJobEndTime;        
    }

    public void setLimitJobEndTime(Timestamp limitJobEndTime)
    {
        this.limitJobEndTime = limitJobEndTime;
    }

    /**
     * Date push notices info was last posted
     */
    
    public Timestamp getLastPostedPushNoticesInfo()
    {
        return lastPostedPushNoticesInfo;
    }

    public void setLastPostedPushNoticesInfo(Timestamp lastPostedPushNoticesInfo)
    {
        this.lastPostedPushNoticesInfo = lastPostedPushNoticesInfo;
    }    

    /**
     * Date push notices news was last posted
     */
    
    public Timestamp getLastPostedPushNoticesNews()
    {
        return lastPostedPushNoticesNews;
    }

    public void setLastPostedPushNoticesNews(Timestamp lastPostedPushNoticesNews)
    {
        this.lastPostedPushNoticesNews = lastPostedPushNoticesNews;
    }
    
    /**
     * Date destiny admin info was last accessed
     */
    
    public Timestamp getDestinyAdminInfoAccessDate()
    {
        return destinyAdminInfoAccessDate;
    }

    public void setDestinyAdminInfoAccessDate(Timestamp destinyAdminInfoAccessDate)
    {
        this.destinyAdminInfoAccessDate = destinyAdminInfoAccessDate;
    }
    
    /**
     * Date destiny admin news was last accessed
     */
    
    public Timestamp getDestinyAdminNewsAccessDate()
    {
        return destinyAdminNewsAccessDate;
    }

    public void setDestinyAdminNewsAccessDate(Timestamp destinyAdminNewsAccessDate)
    {
        this.destinyAdminNewsAccessDate = destinyAdminNewsAccessDate;
    }    

    /**
     * Date of last performance data upload
     */

    
    public Timestamp getPerfDataUploadDate()
    {
        return perfDataUploadDate;
    }
   
    public void setPerfDataUploadDate(Timestamp perfDataUploadDate)
    {
        this.perfDataUploadDate = perfDataUploadDate;
    }
  
    /**
     * Configuration option to allow/disallow uploading performance data
     */
    
    public boolean isPerfDataUploadEnabled()
    {
      return perfDataUploadEnabled;
    }

    public void setPerfDataUploadEnabled(boolean perfDataEnabled)
    {
      perfDataUploadEnabled = perfDataEnabled;
    }
    
    /**
     * Friday job execution
     */

    public boolean isLimitJobsOnFriday()
    {
        return limitJobsOnFriday;
    }

    public void setLimitJobsOnFriday(boolean limitJobsOnFriday)
    {
        this.limitJobsOnFriday = limitJobsOnFriday;
    }

    /**
     * Monday job execution
     */
    
    public boolean isLimitJobsOnMonday()
    {
        return limitJobsOnMonday;
    }

    public void setLimitJobsOnMonday(boolean limitJobsOnMonday)
    {
        this.limitJobsOnMonday = limitJobsOnMonday;
    }

    /**
     * Saturday job execution
     */
    
    public boolean isLimitJobsOnSaturday()
    {
        return limitJobsOnSaturday;
    }

    public void setLimitJobsOnSaturday(boolean limitJobsOnSaturday)
    {
        this.limitJobsOnSaturday = limitJobsOnSaturday;
    }

    /**
     * Sunday job execution
     */
    
    public boolean isLimitJobsOnSunday()
    {
        return limitJobsOnSunday;
    }

    public void setLimitJobsOnSunday(boolean limitJobsOnSunday)
    {
        this.limitJobsOnSunday = limitJobsOnSunday;
    }

    /**
     * Thursday job execution
     */
    
    public boolean isLimitJobsOnThursday()
    {
        return limitJobsOnThursday;
    }

    public void setLimitJobsOnThursday(boolean limitJobsOnThursday)
    {
        this.limitJobsOnThursday = limitJobsOnThursday;
    }

    /**
     * Tuesday job execution
     */
    
    public boolean isLimitJobsOnTuesday()
    {
        return limitJobsOnTuesday;
    }

    public void setLimitJobsOnTuesday(boolean limitJobsOnTuesday)
    {
        this.limitJobsOnTuesday = limitJobsOnTuesday;
    }

    /**
     * Wednesday job execution     
     */

    public boolean isLimitJobsOnWednesday()
    {
        return limitJobsOnWednesday;
    }

    public void setLimitJobsOnWednesday(boolean limitJobsOnWednesday)
    {
        this.limitJobsOnWednesday = limitJobsOnWednesday;
    }

    public Timestamp getLimitJobStartTime()
    {
        return limitJobStartTime;
    }

    public void setLimitJobStartTime(Timestamp limitJobStartTime)
    {
        this.limitJobStartTime = limitJobStartTime;
    }

    /**
     * Modify hidden fields
     */
    
    public boolean isLimitModifyHidden()
    {
        return limitModifyHidden;
    }

    public void setLimitModifyHidden(boolean modifyHidden)
    {
        this.limitModifyHidden = modifyHidden;
    }

    /**
     * Patron stats
     */
    
    public boolean isLimitPatronStats()
    {
        return limitPatronStats;
    }

    public void setLimitPatronStats(boolean patronStats)
    {
        this.limitPatronStats = patronStats;
    }

    /**
     * retrieves the marc organization code.
     * @return marc organization code
     */
    public String getMarcOrganizationCode()
    {
        return marcOrganizationCode;
    }

    /**
     * establishes the marc organization code.
     * @param marcOrganizationCode
     */
    public void setMarcOrganizationCode(String marcOrganizationCode)
    {
        // Cut to 10 characters. Null is kept.
        this.marcOrganizationCode = truncate(marcOrganizationCode, 10);
    }

    /**
     * retrieves the smtp password for authentication to access the smtp server.
     * 
     * @return smtp password as a string.
     */
    public String getSmtpPassword()
    {
        return smtpPassword;
    }

    
    /**
     * establishes the smtp password for authentication in order to access the smtp server.
     * 
     * @param smtpPassword
     */
    public void setSmtpPassword(String smtpPassword)
    {
        // Cut to 150 characters. A longer password is stored shortened, not refused.
        this.smtpPassword = truncate(smtpPassword, 150);
    }
    /**
     * Retrieves the district's smtp port
     * 
     * @return port number for SMTP
     */
    public int getSmtpPort()
    {
        return smtpPort;
    }

    /**
     * allows the smtp port number to be set
     * 
     * @param smtpPort
     */
    public void setSmtpPort(int smtpPort)
    {
        this.smtpPort = smtpPort;
    }

  
    /**
     * retrieves the smtp server used for email
     * 
     * @return smtp server
     */
    public String getSmtpServer()
    {
        return smtpServer;
    }

    
    /**
     * establishes the smtp server
     * 
     * @param smtpServer
     */
    public void setSmtpServer(String smtpServer)
    {
        // Cut to 128 characters. Null is kept.
        this.smtpServer = truncate(smtpServer, 128);
    }

    
    /**
     * retrieves the user name used to login to the smtp server for authentication
     * 
     * @return user name used to login to the smtp server.
     */
    public String getSmtpUsername()
    {
        return smtpUsername;
    }

    
    /**
     * establishes the user name used to login to the smtp server for authentication.
     * 
     * @param smtpUsername
     */
    public void setSmtpUsername(String smtpUsername)
    {
        // Cut to 150 characters. Null is kept.
        this.smtpUsername = truncate(smtpUsername, 150);
    }

    /**
     * retrieves the district - specific month definition value which indicates which month statistics will be reset. 
     * 
     * @return An integer indicating the month.
     * 
     */
    public int getStatMonth()
    {
        return statMonth;
    }

    
    /**
     * establishes the month districtwide statistics will be reset each year.
     * 
     * @param statMonth
     */
    public void setStatMonth(int statMonth)
    {
        this.statMonth = statMonth;
    }
    
    
    /**
     * retrieves the district - specific month definition value which indicates which month fiscal statistics will be reset. 
     * 
     * @return An integer indicating the month.
     * 
     */
    public int getFiscalMonth()
    {
        return fiscalMonth;
    }
    
    /**
     * establishes the month fiscal statistics will be reset each year. 
     * @param fiscalMonth - an integer indicating the month.
     */
    public void setFiscalMonth(int fiscalMonth)
    {
        this.fiscalMonth = fiscalMonth;
    } 
    
    /**
     * retrieves a boolean value indicating whether duplicate barcodes are prevented
     * within the district
     * 
     * @return a boolean indicating if duplicate barcodes will be prevented
     */
    public boolean isPreventDuplicateBarcodes()
    {
        return preventDuplicateBarcodes;
    }
    
    /**
     * establishes whether duplicate barcodes are prevented within the district
     * @param preventDuplicateBarcodes - a boolean indicating if duplicate barcodes will be prevented
     */
    public void setPreventDuplicateBarcodes(boolean preventDuplicateBarcodes)
    {
        this.preventDuplicateBarcodes = preventDuplicateBarcodes;
    }    

    @Deprecated
    public void setShortDateFormat(String shortDateFormat)
    {
        // Cut to 25 characters. Null is kept.
        this.shortDateFormat = truncate(shortDateFormat, 25);
    }

    @Deprecated
    public String getShortDateFormat()
    {
        return shortDateFormat;
    }

    
    /**
     * retrieves the district - specific locale.
     * 
     * @return A string indicating the locale value.
     */
    public String getDestinyLocale()
    {
        return destinyLocale;
    }

    
    /**
     * establishes the district - specific locale.
     * @param destinyLocale - a string designating the Destiny locale
     */
    public void setDestinyLocale(String destinyLocale)
    {
        // Cut to 25 characters. Null is kept.
        this.destinyLocale = truncate(destinyLocale, 25);
    }    
    
    /**
     * Revision Number for AcceleratedReader
     * 
     */
    public void setAcceleratedReaderRevisionNumber(Integer acceleratedReaderRevisionNumber)
    {
        this.acceleratedReaderRevisionNumber = acceleratedReaderRevisionNumber;
    }     

    
    public Integer getAcceleratedReaderRevisionNumber()
    {
        return acceleratedReaderRevisionNumber;
    }
    
    /**
     * revision number for Fountas and Pinnell
     */
    public void setFountasRevisionNumber(Integer fountasRevisionNumber)
    {
        this.fountasRevisionNumber = fountasRevisionNumber;
    }
    
    public Integer getFountasRevisionNumber()
    {
        return fountasRevisionNumber;
    }      
    
    /**
     * Revision Number for Reading Counts
     * 
     */
    public void setReadingCountsRevisionNumber(Integer readingCountsRevisionNumber)
    {
        this.readingCountsRevisionNumber = readingCountsRevisionNumber;
    }    
    
    public Integer getReadingCountsRevisionNumber()
    {
        return readingCountsRevisionNumber;
    }    
    
    
    /**
     * retrieves whether the system will enable patron-initiated Z39.50 search
     * 
     * @return a boolean indicating if Z39.50 is enabled.
     */
    
    public boolean isAllowZ3950Search()
    {
        return allowZ3950Search;
    }
    
    /**
     * establishes whether the system will enable patron-initiated Z39.50 search
     * 
     * @param allowZ3950Search is a boolean indicating if Z39.50 is enabled.
     */

    public void setAllowZ3950Search(boolean allowZ3950Search)
    {
        this.allowZ3950Search = allowZ3950Search;
        // Raises the flag on every call, even when the value is unchanged, so the next update
        // always republishes the setting to the district context.
        setAllowZ3950SearchModified(true);
    }    
    
    /**
     * retrieves whether the system will allow the selection of Award Winners
     * 
     * @return a boolean indicating if Award Winners are allowed.
     */
    
    public boolean isAllowAwardWinners()
    {
        return allowAwardWinners;
    }
    
    /**
     * establishes whether the system will allow the selection of Award Winners
     * 
     * @param allowAwardWinners is a boolean indicating if Award Winners are allowed.
     */

    public void setAllowAwardWinners(boolean allowAwardWinners)
    {
        this.allowAwardWinners = allowAwardWinners;
    }
    
    /**
     * retrieves whether a districtID is required for import
     * 
     * @return a boolean indicating if a districtID is required for import
     */
    
    public boolean isDistrictIdRequired()
    {
        return districtIdRequired;
    }
    
    /**
     * establishes whether a districtID is required for import
     */

    public void setDistrictIdRequired(boolean districtIdRequired)
    {
        this.districtIdRequired = districtIdRequired;
    }

    public boolean isAllowTransferCheckedOutTextbooks()
    {
        return allowTransferCheckedOutTextbooks;
    }
    
    public void setAllowTransferCheckedOutTextbooks(boolean allowTransferCheckedOutTextbooks)
    {
        this.allowTransferCheckedOutTextbooks = allowTransferCheckedOutTextbooks;
    }
    
    /**
     * retrieves the flag to indicate whether this district acts as the state repository
     * 
     * @return a boolean indicating if this district acts as the state repository for other districts
     */
    
    public boolean isStateRepository()
    {
        return stateRepository;
    }
    
    /**
     * establishes the flag to indicate whether this district acts as the state repository
     * 
     * @param stateRepository is a boolean indicating if this district acts as the state repository for other districts
     */

    public void setStateRepository(boolean stateRepository)
    {
        this.stateRepository = stateRepository;
    }    
       
    /**
     * retrieves whether receiving by barcode file is allowed
     * @return a boolean indicating if receiving by barcode file is allowed
     */
   
    public boolean isAllowReceiveByBarcodeFile()
    {
        return allowReceiveByBarcodeFile;
    }
   
    /**
     * establishes whether receiving by barcode file is allowed
     * 
     * @param allowReceiveByBarcodeFile is a boolean indicating 
     *        if receiving by barcode file is allowed.
     */  
   public void setAllowReceiveByBarcodeFile(boolean allowReceiveByBarcodeFile)
   {
       this.allowReceiveByBarcodeFile = allowReceiveByBarcodeFile;
   }
   
   /**
     * retrieves the user specified access level role ID. When a user adds another user,
     * this role ID identifies the access level that the added user will be given.
     */
    public Long getDefaultRoleID()
    {
        return defaultRoleID;
    }

    
    /**
     * establishes the user specified access level role ID.
     * 
     * @param defaultRoleID is the ID of the access level the user
     *        will have
     */
    public void setDefaultRoleID(Long defaultRoleID)
    {
        this.defaultRoleID = defaultRoleID;
    }   

    
    /**
     * retrieves the user specified value indicating whether the system should include or exclude an access level for
     * users.
     */
    public int getAccessLevelMode()
    {
        return accessLevelMode;
    }

    
    /**
     * establishes the user specified value indicating whether the system should include or exclude an access level for
     * users.
     */
    public void setAccessLevelMode(int accessLevelMode)
    {
        this.accessLevelMode = accessLevelMode;
    }
        
    public Long getDistrictID()
    {
        return districtID;
    }

    /**
     * Private so the fixed primary key cannot be changed from outside.
     */
    private void setDistrictID(Long districtID)
    {
        this.districtID = districtID;
    }
    
    /**
     * retrieves the user specified offset to UTC which indicates the time zone offset.
     */
    public float getUtcOffset()
    {
        return utcOffset;
    }
    
    public void setUtcOffset(float offset)
    {
        this.utcOffset = offset;
    }
    
    /**
     * retrieves the message displayed to the user when maintenance mode is running
     */
     public String getMaintenanceMessage()
     {
         return maintenanceMessage;
     }
     
     public void setMaintenanceMessage(String msg)
     {
         // Cut to 1024 characters. Null is kept.
         this.maintenanceMessage = truncate(msg,1024);
     }
     
    /**
     * retrieves the display name for maintenance page
     */
     public String getMaintenanceDisplayName()
     {
         return maintenanceDisplayName;
     }
     
     public void setMaintenanceDisplayName(String name)
     {
         // Cut to 50 characters. Null is kept.
         this.maintenanceDisplayName = truncate(name,50);
     } 
     
    /**
     * retrieves the email where replies are sent
     * for maintenance page
     */
     public String getMaintenanceFromEmail()
     {
         return maintenanceFromEmail;
     }
     
     public void setMaintenanceFromEmail(String email)
     {
         // Cut to 200 characters. Null is kept.
         this.maintenanceFromEmail = truncate(email,200);
     }
     
     /**
      * returns a string designating the state id of the district
      * @return a string that contains the state identifier
      */
     
    public String getDistrictStateIdentifier()
    {
        return districtStateIdentifier;
    }
    
    /**
     * sets a string designating the state id of the district
     * @param districtStateIdentifier a string that contains the state identifier
     */
    public void setDistrictStateIdentifier(String districtStateIdentifier)
    {
        // Cut to 50 characters. Null is kept.
        this.districtStateIdentifier = truncate(districtStateIdentifier, 50);
    }
    
    /**
     * Retrieves the staff patron type setting for the district
     * 
     * @return patron type ID
     */
    public Long getDefaultSIFStaffPatronTypeID()
    {
        return defaultSIFStaffPatronTypeID;
    }

    /**
     * allows the user to set the default Staff patron type id
     * 
     * @param sifPatronTypeID
     */
    public void setDefaultSIFStaffPatronTypeID(Long sifPatronTypeID)
    {
        this.defaultSIFStaffPatronTypeID = sifPatronTypeID;
    }
    
    /**
     * Retrieves the student patron type setting for the district
     * 
     * @return patron type ID
     */
    public Long getDefaultSIFStudentPatronTypeID()
    {
        return defaultSIFStudentPatronTypeID;
    }

    /**
     * allows the user to set the default student patron type id
     * 
     * @param sifPatronStudentTypeID
     */
    public void setDefaultSIFStudentPatronTypeID(Long sifPatronStudentTypeID)
    {
        this.defaultSIFStudentPatronTypeID = sifPatronStudentTypeID;
    }
    
    /**
     * Retrieves the default patron type for the district
     * 
     * @return patron type ID
     */
    public Long getDefaultPatronTypeID()
    {
        return defaultPatronTypeID;
    }

    /**
     * allows the user to set the default patron type id
     * 
     * @param patronTypeID
     */
    public void setDefaultPatronTypeID(Long patronTypeID)
    {
        this.defaultPatronTypeID = patronTypeID;
    }    

    /**
     * Retrieves the default circulation type for the district
     * 
     * @return circ type ID
     */
    public Long getDefaultCircTypeID()
    {
        return defaultCircTypeID;
    }

    /**
     * allows the user to set the default circ type id
     * 
     * @param circTypeID
     */
    public void setDefaultCircTypeID(Long circTypeID)
    {
        this.defaultCircTypeID = circTypeID;
    }    
   
    /**
     *  get date for last stats report 
     * 
     * @return date of last stats report
     */
    public Timestamp getLastStatsReportDate()
    {
        return lastStatsReportDate;
    }
    
    /**
     * set date of last stats report
     * 
     * @param lastReported
     */
    public void setLastStatsReportDate(Timestamp lastReported) 
    {
        this.lastStatsReportDate = lastReported;
    }
    
    /**
     * Upload stats
     */
    
    public boolean isUploadStats()
    {
        return uploadStats;
    }

    public void setUploadStats(boolean uploadStats)
    {
        this.uploadStats = uploadStats;
    }  
    
    /**
     * Read stats agreement
     */
    
    public boolean isReadStatsAgreement()
    {
        return readStatsAgreement;
    }

    public void setReadStatsAgreement(boolean readStatsAgreement)
    {
        this.readStatsAgreement = readStatsAgreement;
    } 
    
    /**
     * Sunday default open state
     */
    public boolean isDefaultDaysOpenSunday()
    {
        return defaultDaysOpenSunday;
    }

    public void setDefaultDaysOpenSunday(boolean defaultDaysOpenSunday)
    {
        this.defaultDaysOpenSunday = defaultDaysOpenSunday;
    }

    /**
     * Monday default open state
     */
    public boolean isDefaultDaysOpenMonday()
    {
        return defaultDaysOpenMonday;
    }

    public void setDefaultDaysOpenMonday(boolean defaultDaysOpenMonday)
    {
        this.defaultDaysOpenMonday = defaultDaysOpenMonday;
    }

    /**
     * Tuesday default open state
     */
    public boolean isDefaultDaysOpenTuesday()
    {
        return defaultDaysOpenTuesday;
    }

    public void setDefaultDaysOpenTuesday(boolean defaultDaysOpenTuesday)
    {
        this.defaultDaysOpenTuesday = defaultDaysOpenTuesday;
    }


    /**
     * Wednesday default open state
     */
    public boolean isDefaultDaysOpenWednesday()
    {
        return defaultDaysOpenWednesday;
    }

    public void setDefaultDaysOpenWednesday(boolean defaultDaysOpenWednesday)
    {
        this.defaultDaysOpenWednesday = defaultDaysOpenWednesday;
    }

    /**
     * Thursday default open state
     */
    public boolean isDefaultDaysOpenThursday()
    {
        return defaultDaysOpenThursday;
    }

    public void setDefaultDaysOpenThursday(boolean defaultDaysOpenThursday)
    {
        this.defaultDaysOpenThursday = defaultDaysOpenThursday;
    }


    /**
     * Friday default open state
     */
    public boolean isDefaultDaysOpenFriday()
    {
        return defaultDaysOpenFriday;
    }

    public void setDefaultDaysOpenFriday(boolean defaultDaysOpenFreday)
    {
        this.defaultDaysOpenFriday = defaultDaysOpenFreday;
    }


    /**
     * Saturday default open state
     */
    public boolean isDefaultDaysOpenSaturday()
    {
        return defaultDaysOpenSaturday;
    }

    public void setDefaultDaysOpenSaturday(boolean defaultDaysOpenSaturday)
    {
        this.defaultDaysOpenSaturday = defaultDaysOpenSaturday;
    }

    
    /**
     * set server administrator email address
     * 
     * @param emailaddress
     */
    public void setServerAdministratorEmailAddress(String emailaddress)
    {
        // Cut to 128 characters. Null is kept.
        this.serverAdministratorEmailAddress = truncate(emailaddress,128);      
    }
    
    /**
     * get server administrator email address
     * 
     * @return email
     */
    public String getServerAdministratorEmailAddress()
    {
        return serverAdministratorEmailAddress;
    }
    /**
     * check if auto update is enabled
     * 
     * @return True if enabled, false if not
     */
    public boolean isAutoUpdateEnabled()
    {
        return autoUpdateEnabled;
    }

    /**
     * set whether auto update is enabled
     */
    public void setAutoUpdateEnabled(boolean autoUpdateEnabled)
    {
        this.autoUpdateEnabled = autoUpdateEnabled;
    }

    /**
     * check if require strict password
     * 
     * @return True if enabled, false if not
     */
    public boolean isRequireStrictPassword()
    {
        return requireStrictPassword;
    }

    /**
     * set whether a strict password is required
     */
    public void setRequireStrictPassword(boolean requireStrictPassword)
    {
        this.requireStrictPassword = requireStrictPassword;
    }

    /**
     * gets the login lockout delay
     * 
     * @return time delay
     */
    public int getLoginLockoutDelay()
    {
        return this.loginLockoutDelay;
    }

    /**
     * sets the login lockout delay
     * 
     * @param delay
     */
    public void setLoginLockoutDelay(int delay)
    {
        this.loginLockoutDelay = delay;
    }
    
    /*
     * gets the product expiration prompt number of days
     */
    public int getExpireProductSupportPrompt()
    {
       return this.expireProductSupportPrompt;
    }
    
    /*
     * sets the product expiration prompt number of days
     */
    public void setExpireProductSupportPrompt(int expireProductSupportPrompt)
    {
       this.expireProductSupportPrompt = expireProductSupportPrompt;
    }


    /**
     * gets the number of login attempts allowed for user/password authentication
     * 
     * @return login attempts
     */
    public Long getLoginAttemptsAllowed()
    {
        return loginAttemptsAllowed;
    }

    /**
     * sets number of login attempts allowed for user/password authentication
     */
    public void setLoginAttemptsAllowed(Long loginAttempts)
    {
        this.loginAttemptsAllowed = loginAttempts;
    }
    
    /**
     * get the number of days before the password will expire
     */
    
    public Long getPasswordExpirationDays()
    {
        return passwordExpirationDays;
    }
    
    /**
     * sets the number of days before the password will expire
     * @param days
     */
    public void setPasswordExpirationDays(Long days) 
    {
        this.passwordExpirationDays = days;
    }

    /**
     * get the time for the automatic update
     *
     * @return auto update time
     */
    public Long getAutoUpdateScheduledTime()
    {
        return autoUpdateScheduledTime;
    }

    /**
     * set the time for the automatic update
     */
    public void setAutoUpdateScheduledTime(Long autoUpdateScheduledTime)
    {
        this.autoUpdateScheduledTime = autoUpdateScheduledTime;
    }

    /**
     * check if auto update should be done in the AM or PM
     *
     * @return True if in the PM, False if in the AM
     */
    public boolean isAutoUpdateScheduledAMPM()
    {
        return autoUpdateScheduledAMPM;
    }

    /**
     * set whether auto update should be done in AM or PM
     */
    public void setAutoUpdateScheduledAMPM(boolean autoUpdateScheduledAMPM)
    {
        this.autoUpdateScheduledAMPM = autoUpdateScheduledAMPM;
    }

    /**
     * check if Sunday is an auto update day
     *
     * @return True or False
     */
    public boolean isAutoUpdateScheduledSunday()
    {
        return autoUpdateScheduledSunday;
    }

    /**
     * set whether Sunday is an auto update day
     */
    public void setAutoUpdateScheduledSunday(boolean autoUpdateScheduledSunday)
    {
        this.autoUpdateScheduledSunday = autoUpdateScheduledSunday;
    }

    /**
     * check if Monday is an auto update day
     *
     * @return True or False
     */
    public boolean isAutoUpdateScheduledMonday()
    {
        return autoUpdateScheduledMonday;
    }

    /**
     * set whether Monday is an auto update day
     */
    public void setAutoUpdateScheduledMonday(boolean autoUpdateScheduledMonday)
    {
        this.autoUpdateScheduledMonday = autoUpdateScheduledMonday;
    }

    /**
     * check if Tuesday is an auto update day
     *
     * @return True or False
     */
    public boolean isAutoUpdateScheduledTuesday()
    {
        return autoUpdateScheduledTuesday;
    }

    /**
     * set whether Tuesday is an auto update day
     */
    public void setAutoUpdateScheduledTuesday(boolean autoUpdateScheduledTuesday)
    {
        this.autoUpdateScheduledTuesday = autoUpdateScheduledTuesday;
    }

    /**
     * check if Wednesday is an auto update day
     *
     * @return True or False
     */
    public boolean isAutoUpdateScheduledWednesday()
    {
        return autoUpdateScheduledWednesday;
    }

    /**
     * set whether Wednesday is an auto update day
     */
    public void setAutoUpdateScheduledWednesday(boolean autoUpdateScheduledWednesday)
    {
        this.autoUpdateScheduledWednesday = autoUpdateScheduledWednesday;
    }


    /**
     * check if Thursday is an auto update day
     *
     * @return True or False
     */
    public boolean isAutoUpdateScheduledThursday()
    {
        return autoUpdateScheduledThursday;
    }

    /**
     * set whether Thursday is an auto update day
     */
    public void setAutoUpdateScheduledThursday(boolean autoUpdateScheduledThursday)
    {
        this.autoUpdateScheduledThursday = autoUpdateScheduledThursday;
    }


    /**
     * check if Friday is an auto update day
     *
     * @return True or False
     */
    public boolean isAutoUpdateScheduledFriday()
    {
        return autoUpdateScheduledFriday;
    }

    /**
     * set whether Friday is an auto update day
     */
    public void setAutoUpdateScheduledFriday(boolean autoUpdateScheduledFriday)
    {
        this.autoUpdateScheduledFriday = autoUpdateScheduledFriday;
    }


    /**
     * check if Saturday is an auto update day
     *
     * @return True or False
     */
    public boolean isAutoUpdateScheduledSaturday()
    {
        return autoUpdateScheduledSaturday;
    }

    /**
     * set whether Saturday is an auto update day
     */
    public void setAutoUpdateScheduledSaturday(boolean autoUpdateScheduledSaturday)
    {
        this.autoUpdateScheduledSaturday = autoUpdateScheduledSaturday;
    }
    
    /**
     * @return Current state RMA number
     */
    public String getStateCurrentRMANumber()
    {
        return stateCurrentRMANumber;
    }

    public void setStateCurrentRMANumber(String stateCurrentRMANumber)
    {
        // Cut to 15 characters. Null is kept.
        this.stateCurrentRMANumber = truncate(stateCurrentRMANumber, 15);
    }
    
    /**
     * @return Current state order number
     */
    public String getStateCurrentOrderNumber()
    {
        return stateCurrentOrderNumber;
    }

    public void setStateCurrentOrderNumber(String stateCurrentOrderNumber)
    {
        // Cut to 15 characters. Null is kept.
        this.stateCurrentOrderNumber = truncate(stateCurrentOrderNumber, 15);
    }
    
    /**
     * factory method to get an instance of the entity bean.
     * 
     * @return an instance of this class
     * @throws FinderException
     *             when the bean does not exist
     */
    public static ConfigDistrict find() throws FinderException
    {
        // There is only one district row, so no key argument is needed. A FinderException means
        // that row does not exist.
        return (ConfigDistrict) EJBHelper.findByPK(ConfigDistrict.class, PRIMARY_KEY);
    }

    
    /**
     * Get the ConfigDistrictVO for this ConfigDistrict instance.
     * 
     * @return
     */
    public ConfigDistrictVO getConfigDistrictVO() throws BaseException
    {
        // Builds a fresh value object and fills it from this entity's current state.
        ConfigDistrictVO vo = ConfigDistrictVO.getInstance();
        vo.initialize(this);
        return vo;
    }


    /**
     * Set the ConfigDistrictVO for this ConfigDistrict instance.
     * 
     * @param vo
     * @throws com.lanvalix.fsc.destiny.util.BaseException
     */
    public void setConfigDistrictVO(ConfigDistrictVO vo) throws BaseException
    {
        // A null value object is ignored and leaves the entity unchanged.
        if (vo != null)
        {
            // The value object writes its values into this entity. Setters that truncate or raise
            // modified flags still apply.
            vo.merge(this);
        }
    }

    /**
     * Truncate a String to a given length.
     * 
     * @param sourceString
     *            The String to truncate
     * @param count
     *            The desired length for the sourceString.
     * @return The truncated String
     */
    private static String truncate(String sourceString, int count)
    {
        // Null passes through unchanged, and strings at or under count are returned as they are.
        // For example, "abcdef" with count 4 becomes "abcd". The length is counted in UTF-16
        // chars, so a cut can fall between the two halves of a surrogate pair.
        if (sourceString != null && sourceString.length() > count)
        {
            sourceString = sourceString.substring(0, count);
        }
        return sourceString;
    }
    
    /**
     * returns the AR or RC revision number based on the passed in type
     * @param type - the integer type id, 1 for AR
     * @return returns the revision number
     */
    public Integer getRPSRevisionNumber(int type) 
    {
        // Only type 1 selects Accelerated Reader. Every other value, including unknown ones, falls
        // through to Reading Counts.
        return(type == 1) ? getAcceleratedReaderRevisionNumber() : getReadingCountsRevisionNumber();
    }
    
    
    /**
     * gets the default district system date
     * @return
     */
    public Long getDefaultDistrictSystemDateID()
    {
        return defaultDistrictSystemDateID;
    }
    
    /**
     * sets the default district system date
     * @param defaultDistrictSystemDateID
     */
    public void setDefaultDistrictSystemDateID(Long defaultDistrictSystemDateID)
    {
        this.defaultDistrictSystemDateID = defaultDistrictSystemDateID;
    }

    /**
     * retrieves whether the Z39.50 search setting was modified since the last update
     * 
     * @return a boolean indicating if the Z39.50 search setting was modified.
     */
    
    public boolean isAllowZ3950SearchModified()
    {
        return allowZ3950SearchModified;
    }
    
    /**
     * establishes whether the Z39.50 search setting was modified since the last update
     * 
     * @param allowZ3950SearchModified is a boolean indicating if the Z39.50 search setting was modified.
     */

    private void setAllowZ3950SearchModified(boolean allowZ3950SearchModified)
    {
        // Only raised by setAllowZ3950Search and lowered by postUpdate. Callers see it but cannot
        // set it.
        this.allowZ3950SearchModified = allowZ3950SearchModified;
    }   
    

    /**
     * retrieves whether the district name was modified since the last update
     * 
     * @return a boolean indicating if the district name was modified
     */
    
    public boolean isDistrictNameModified()
    {
        return districtNameModified;
    }
    
    /**
     * establishes whether the district name was modified since the last update
     * 
     * @param districtNameModified is a boolean indicating if the district name was modified
     */

    private void setDistrictNameModified(boolean districtNameModified)
    {
        // Only raised by setDistrictName and lowered by postUpdate.
        this.districtNameModified = districtNameModified;
    }    
    
    /**
     * Runs after the row update is flushed and pushes changed settings into the shared district
     * context. Each modified flag is cleared before the context is touched, so a later update with
     * no new change does not push again. The district name is copied into the context only in
     * consortium mode. The Z39.50 setting is pushed in every mode.
     */
    @PostUpdate
    
    private void postUpdate()
    {
        DistrictContext myContext = null;
        
        if (isDistrictNameModified()) 
        {
            setDistrictNameModified(false);
            
            if (ContextManager.getContextManager().isInConsortiumMode())
            {
                myContext = ContextManager.getContextManager().getDistrictContext(
                        UserContext.getMyContextName());
                myContext.setDistrictName(getDistrictName());
            }
        }
        
        if (isAllowZ3950SearchModified())
        {
            setAllowZ3950SearchModified(false);
            
            // Reuses the context fetched for the name change when there was one. Otherwise it
            // looks the context up here, since the name branch may have been skipped or may have
            // run outside consortium mode.
            if (myContext == null)
            {
                myContext = ContextManager.getContextManager().getDistrictContext(
                        UserContext.getMyContextName());
            }
            // Other code reads the value through this property key, so the key string must stay in
            // step with those readers.
            myContext.setProperty("districtUserAllowZ3950Search", isAllowZ3950Search());
        }
    }

    public void mergeMyTransients(ConfigDistrict persistentEntity)
    {
        persistentEntity.setAllowZ3950SearchModified(isAllowZ3950SearchModified());
        persistentEntity.setDistrictNameModified(isDistrictNameModified());
    }

    /**
     * retrieves whether patron note will be cleared during transfer.
     * 
     * @return a boolean indicating whether patron note will be cleared during transfer.
     */
    
    public boolean isClearPatronNoteOnTransfer()
    {
        return clearPatronNoteOnTransfer;
    }
    
    /**
     * establishes whether patron note will be cleared during transfer.
     * 
     * @param clearPatronNoteOnTransfer is a boolean indicating whether patron note will be cleared during transfer.
     */

    public void setClearPatronNoteOnTransfer(boolean clearPatronNoteOnTransfer)
    {
        this.clearPatronNoteOnTransfer = clearPatronNoteOnTransfer;
    }  
    
    /**
     * retrieve the logoFileName
     * @return logoFileName
     */
    public String getLogoFileName()
    {
        return logoFileName;
    }

    /**
     * set the logoFileName
     * @param logoFileName
     */
    public void setLogoFileName(String logoFileName)
    {
        // Cut to 100 characters. Null is kept.
        this.logoFileName = truncate(logoFileName, 100);
    }
    
    /**
     * retrieve the welcomeLogoFileName
     * @return welcomeLogoFileName
     */
    public String getWelcomeLogoFileName()
    {
        return welcomeLogoFileName;
    }

    /**
     * set the welcomeLogoFileName
     * @param welcomeLogoFileName
     */
    public void setWelcomeLogoFileName(String welcomeLogoFileName)
    {
        // Cut to 100 characters. Null is kept.
        this.welcomeLogoFileName = truncate(welcomeLogoFileName, 100);
    }

    /**
     * retrieves destiny admin contact name
     * @return destinyAdminContactName
     */
    public String getDestinyAdminContactName()
    {
        return destinyAdminContactName;
    }

    /**
     * set destiny admin contact name
     */
    public void setDestinyAdminContactName(String destinyAdminContactName)
    {
        // Stored as given, with no length cut, unlike most string setters here.
        this.destinyAdminContactName = destinyAdminContactName;
    }

    /**
     * retrieves destiny admin phone number
     * @return district admin phone number
     */
    public String getDestinyAdminPhoneNumber()
    {        
        return destinyAdminPhoneNumber;
    }

    /**
     * set destiny admin phone number
     */
    public void setDestinyAdminPhoneNumber(String destinyAdminPhoneNumber)
    {
        this.destinyAdminPhoneNumber = destinyAdminPhoneNumber;
    }

    /**
     * retrieves destiny admin email
     * @return district admin email
     */
    public String getDestinyAdminEmail()
    {
        return destinyAdminEmail;
    }

    /**
     * set destiny admin email
     */
    public void setDestinyAdminEmail(String destinyAdminEmail)
    {
        this.destinyAdminEmail = destinyAdminEmail;
    }

    /**
     * retrieves the textbook UDF field name
     * @return field name
     */
    public String getTextbookUDFFieldName()
    {
        return textbookUDFFieldName;
    }
    
    /**
     * Set textbook UDF field name
     */
    public void setTextbookUDFFieldName(String textbookUDF)
    {
      this.textbookUDFFieldName = textbookUDF;
    }

    /**
     * Returns the maximum number of ebook checkouts
     * @return max number of ebook checkouts
     */
    public int getEbookMaxCheckouts()
    {
      return ebookMaxCheckouts;
    }
    
    /**
     * Sets the maximum number of ebook checkouts
     * @param i - the max number
     */
    public void setEbookMaxCheckouts(int i)
    {
      ebookMaxCheckouts = i;
    }
    
    /**
     * Returns the period of time new ebook checkouts are good for
     * @return the amount of time
     */
    public int getEbookLoanPeriod()
    {
      return ebookLoanPeriod;
    }
    
    /**
     * Sets the period of time new ebook checkouts are good for
     * @param i the amount of time
     */
    public void setEbookLoanPeriod(int i)
    {
      this.ebookLoanPeriod = i;
    }
    
    /**
     * Returns the period type for ebook loan
     * @return the period type
     */
    public int getEbookPeriodType()
    {
      return ebookPeriodType;
    }
    
    /**
     * Sets the period type used for ebook loan
     * @param i the period type
     */
    public void setEbookPeriodType(int i)
    {
      ebookPeriodType = i;
    }
    
    public boolean isAllowDistrictFinePayment()
    {
        return allowDistrictFinePayment;
    }
    
    public void setAllowDistrictFinePayment(boolean allowDistrictFinePayment)
    {
        this.allowDistrictFinePayment = allowDistrictFinePayment;
    }
    /**
     * Gets the date and time digital content providers were last updated.
     * @return date and time in timestamp
     */
    public Timestamp getDigitalContentProvidersLastUpdated()
    {
      return digitalContentProvidersLastUpdated;
    }   
    
    /**
     * Sets the date and time digital content providers were last updated.
     * @param date
     */
    public void setDigitalContentProvidersLastUpdated(Timestamp date)
    {
      this.digitalContentProvidersLastUpdated=date;
    }
    
    /**
     * gets the transport value.
     */
    public int getTransport()
    {
       return transport;
    }
    
    /**
     * sets the transport value.
     */
    public void setTransport(int transport)
    {
       this.transport = transport;
    }
    
    public Long getFineCurrencyUnitID() {
        return fineCurrencyUnitID;
    }
    
    public void setFineCurrencyUnitID(Long id) {
        // A null id is ignored and the previous currency unit is kept. This setter can therefore
        // never clear the value.
        if (id != null)
           this.fineCurrencyUnitID = id;
    }

    public boolean isOnLanvalixShelf() 
    {
        return onLanvalixShelf;
    }
    
    public void setOnLanvalixShelf(boolean onLanvalixShelf) 
    {
        this.onLanvalixShelf = onLanvalixShelf;
    }
    
    public String getLanvalixShelfID()
   {
       return lanvalixShelfID;
   }

   public void setLanvalixShelfID(String lanvalixShelfID)
   {
       // Stored as given, with no length cut.
       this.lanvalixShelfID = lanvalixShelfID;
   }
   
   public String getLanvalixShelfDCPIMemberGUID() 
   {
       return lanvalixShelfDCPIMemberGUID;
   }
   
   public void setLanvalixShelfDCPIMemberGUID(String followShelfDCPIMemberID) 
   {
       this.lanvalixShelfDCPIMemberGUID = followShelfDCPIMemberID;
   }
   
   public String getLanvalixShelfSiteName() 
   {
       return lanvalixShelfSiteName;
   }
   
   public void setLanvalixShelfSiteName(String lanvalixShelfSiteName) 
   {
         this.lanvalixShelfSiteName = lanvalixShelfSiteName;
   }
   
   public String getAspenGUID() {
       return aspenGUID;
   }
   
   public void setAspenGUID(String aspenGUID) {
       this.aspenGUID = aspenGUID;
   }
   
   public String getAspenAccessToken() {
       return aspenAccessToken;
   }
   
   public void setAspenAccessToken(String aspenAccessToken) {
       this.aspenAccessToken = aspenAccessToken;
   }
   
   public PublicKey getAspenKey() {
       return AspenKey;
   }
   
   public void setAspenKey(PublicKey aspenKey) {
       this.AspenKey = aspenKey;
   }
   
   public Long getDistrictWarehouseSiteID() 
   {
       return districtWarehouseSiteID;
   }
   
   public void setDistrictWarehouseSiteID(Long districtWarehouseSiteID)
   {
       this.districtWarehouseSiteID = districtWarehouseSiteID;
   }
   
   public String getBCConfiguration() {
       return bcConfiguration;
   }
   
   public void setBCConfiguration(String configuration) {
       this.bcConfiguration = configuration;
   }
   
   public String getBCParticipants() {
       return bcParticipants;
   }
   
   public void setBCParticipants(String participants) {
       this.bcParticipants = participants;
   }
   
    public Integer getLexileRevisionNumber() 
    {
        return lexileRevisionNumber;
    }
    
    public void setLexileRevisionNumber(Integer revision) {
       this.lexileRevisionNumber = revision;
    }
   
    public String getTitlewaveLogin()
    {
        // The column holds the encrypted form. This returns the decrypted value, using the same
        // property name the setter used to encrypt it.
        return EncryptionHelper.decryptTitlewaveField("username.titlewave.encrypted", titlewaveLogin);
    }

    public void setTitlewaveLogin(String titlewaveLogin)
    {
        // Stores only the encrypted form. The getter must pass the same property name to decrypt
        // it.
        this.titlewaveLogin = EncryptionHelper.encryptTitlewaveField("username.titlewave.encrypted", titlewaveLogin);
    }

    public String getTitlewavePassword()
    {
        // Decrypts with the password property name. It must match the one used in
        // setTitlewavePassword.
        return EncryptionHelper.decryptTitlewaveField("password.titlewave.encrypted", titlewavePassword);
    }

    public void setTitlewavePassword(String titlewavePassword)
    {
        // Stores only the encrypted form, keyed by the password property name.
        this.titlewavePassword = EncryptionHelper.encryptTitlewaveField("password.titlewave.encrypted", titlewavePassword);
    }

    /**
     * District config setting to enable/disable asset transfer on scan.
     * @return
     */
    public boolean isAllowAssetTransferOnScan() {
        return allowAssetTransferOnScan;
    }
    
    public void setAllowAssetTransferOnScan(boolean allowAssetTransferOnScan) {
        this.allowAssetTransferOnScan = allowAssetTransferOnScan;
    }
    
    /**
     * @return integratedShelf  Configuration setting to turn on or off the integrated shelf feature.
     */
    public boolean isIntegratedShelf() {
        return integratedShelf;
    }
    
    /**
     *  Set the integrated shelf configuration setting.
     * 
     * @param integratedShelf
     */
    public void setIntegratedShelf(boolean integratedShelf) {
        this.integratedShelf = integratedShelf;
    }
    
    /**
     * @return descriptiveCatForm  Configuration setting for the descriptiveCatForm of Resource.
     */
    public int getDescriptiveCatForm() {
        return descriptiveCatForm;
    }
    
    public void setDescriptiveCatForm(int descriptiveCatForm) {
        this.descriptiveCatForm = descriptiveCatForm;
    }

    public String getGuid() {
        return guid;
    }

    public int getServiceUpdateLexileInterval()
    {
        return serviceUpdateLexileInterval;
    }
    
    public void setServiceUpdateLexileInterval(int lexileUpdateInterval)
    {
        this.serviceUpdateLexileInterval = lexileUpdateInterval;
    }
    
    public int getServiceUpdateFPInterval()
    {
        return serviceUpdateFPInterval;
    }
    
    public void setServiceUpdateFPInterval(int fpUpdateInterval)
    {
        this.serviceUpdateFPInterval = fpUpdateInterval;
    }
    
    public boolean isUseEnhancedDistrictHomepage() {
        return useEnhancedDistrictHomepage;
    }
    
    public void setUseEnhancedDistrictHomepage(boolean useEnhancedDistrictHomepage) {
        this.useEnhancedDistrictHomepage = useEnhancedDistrictHomepage;
    }

    public String getAlternateSiteTypePrompt() {
        return alternateSiteTypePrompt;
    }
    
    public void setAlternateSiteTypePrompt(String alternateSiteTypePrompt) {
        this.alternateSiteTypePrompt = alternateSiteTypePrompt;
    }

    public String getAaspID() 
    {
        return aaspID;
    }
    
    public void setAaspID(String aaspID) 
    {
        this.aaspID = aaspID;
    }
    
    public String getAaspSecrets() 
    {
        return aaspSecrets;
    }
    
    public void setAaspSecrets(String aaspSecrets) 
    {
        this.aaspSecrets = aaspSecrets;
    }

    public String getDestinyHostName() {
        return destinyHostName;
    }
    
    public void setDestinyHostName(String destinyHostName) {
        this.destinyHostName = destinyHostName;
    }
    
    public int getDestinyPort() {
        return destinyPort;
    }
    
    public void setDestinyPort(int destinyPort) {
        this.destinyPort = destinyPort;
    }

    public int getAaspServiceFlag() 
    {
        return aaspServiceFlag;
    }
     
    public void setAaspServiceFlag(int aaspServiceFlag) 
    {
       this.aaspServiceFlag = aaspServiceFlag;
    }
    
    public boolean isDestinySecureProtocol() {
        return destinySecureProtocol;
    }
    
    public void setDestinySecureProtocol(boolean destinySecureProtocol) {
        this.destinySecureProtocol = destinySecureProtocol;
    }
    
    /**
     * Gets whether or not to hide the reminder about registering
     * for the Aspen integration.
     */
    public boolean isAaspHideReminder() 
    {
       return aaspHideReminder;
    }
    
    /**
     * allows the reminder to be turned off for the Aspen integration
     * @param aaspHideReminder
     */
    public void setAaspHideReminder(boolean aaspHideReminder) 
    {
        this.aaspHideReminder = aaspHideReminder;
    }    
    
    public boolean isResourceManagerEnabled() {
        return resourceManagerEnabled;
    }

    public void setResourceManagerEnabled(boolean resourceManagerEnabled) {
        this.resourceManagerEnabled = resourceManagerEnabled;
    }
    
    public boolean isAllowEasyBibExport() {
        return allowEasyBibExport;
    }
    
    public void setAllowEasyBibExport(boolean allowEasyBibExport) {
        this.allowEasyBibExport = allowEasyBibExport;
    }
    public boolean isOverdriveIntegrationEnabled() {
        return overdriveIntegrationEnabled;
    }

    public void setOverdriveIntegrationEnabled(boolean overdriveIntegrationEnabled) {
        this.overdriveIntegrationEnabled = overdriveIntegrationEnabled;
    }

    public boolean isMackinIntegrationEnabled() {
        return mackinIntegrationEnabled;
    }

    public void setMackinIntegrationEnabled(boolean mackinIntegrationEnabled) {
        this.mackinIntegrationEnabled = mackinIntegrationEnabled;
    }

    public boolean isBakerAndTaylorIntegrationEnabled() {
        return bakerAndTaylorIntegrationEnabled;
    }

    public void setBakerAndTaylorIntegrationEnabled(boolean bakerAndTaylorIntegrationEnabled) {
        this.bakerAndTaylorIntegrationEnabled = bakerAndTaylorIntegrationEnabled;
    }

    public String getOverdriveLibraryID() {
        return overdriveLibraryID;
    }

    public void setOverdriveLibraryID(String overdriveLibraryID) {
        this.overdriveLibraryID = overdriveLibraryID;
    }

    public String getOverdriveWebsiteID() {
        return overdriveWebsiteID;
    }

    public void setOverdriveWebsiteID(String overdriveWebsiteID) {
        this.overdriveWebsiteID = overdriveWebsiteID;
    }

    public String getOverdriveAuthenticationName() {
        return overdriveAuthenticationName;
    }

    public void setOverdriveAuthenticationName(String overdriveAuthenticationName) {
        this.overdriveAuthenticationName = overdriveAuthenticationName;
    }
    
    
    public boolean isResourceManagerConversionRunning()
    {
        return resourceManagerConversionRunning;
    }

    public void setResourceManagerConversionRunning(boolean resourceManagerConversionRunning)
    {
        this.resourceManagerConversionRunning = resourceManagerConversionRunning;
    }

    
    public boolean isPreventDuplicateResourceBarcodes() 
    {
        return preventDuplicateResourceBarcodes;
    }
    
    public void setPreventDuplicateResourceBarcodes(boolean preventDuplicateResourceBarcodes) 
    {
        this.preventDuplicateResourceBarcodes = preventDuplicateResourceBarcodes;
    }

    public Integer getRetainPatronLibraryCheckoutHistory() {
        return retainPatronLibraryCheckoutHistory;
    }

    public void setRetainPatronLibraryCheckoutHistory(Integer retainPatronLibraryCheckoutHistory) {
        this.retainPatronLibraryCheckoutHistory = retainPatronLibraryCheckoutHistory;
    }    
    /**
     * The code used to override checkout blocks.
     */
    public String getCheckoutBlockOverrideCode()
    {
        return checkoutBlockOverrideCode;
    }
    
    public void setCheckoutBlockOverrideCode(String block)
    {
        // Stored as given, with no length cut.
        this.checkoutBlockOverrideCode = block;
    }

    public Timestamp getDatePatronLibraryHistoryLastPurged()
    {
        return datePatronLibraryHistoryLastPurged;
    }

    public void setDatePatronLibraryHistoryLastPurged(Timestamp datePatronLibraryHistoryLastPurged)
    {
        this.datePatronLibraryHistoryLastPurged = datePatronLibraryHistoryLastPurged;
    }

    public boolean isPatronLibraryHistoryPurgeStatus()
    {
        return patronLibraryHistoryPurgeStatus;
    }

    public void setPatronLibraryHistoryPurgeStatus(boolean patronLibraryHistoryPurgeStatus)
    {
        this.patronLibraryHistoryPurgeStatus = patronLibraryHistoryPurgeStatus;
    }
    
    public boolean isOerEnabled()
    {
        return oerEnabled;
    }
    
    public void setOerEnabled(boolean oerEnabled)
    {
        this.oerEnabled = oerEnabled;
    }

    public int getBakerAndTaylorSISField() {
        return bakerAndTaylorSISField;
    }

    public void setBakerAndTaylorSISField(int bakerAndTaylorSISField) {
        this.bakerAndTaylorSISField = bakerAndTaylorSISField;
    }
    
    public String getExternalRosterAppID() {
        return externalRosterAppID;
    }

    public void setExternalRosterAppID(String externalRosterAppID) {
        this.externalRosterAppID = externalRosterAppID;
    }
    
    public boolean isDestinyAnalyticsEnabled() {
    	return destinyAnalyticsEnabled;
    }
    
    public void setDestinyAnalyticsEnabled(boolean destinyAnalyticsEnabled) {
    	this.destinyAnalyticsEnabled = destinyAnalyticsEnabled;
    }
    
    public boolean isUploadTextbookCollectionForAnalysisOptOut() {
    	return uploadTextbookCollectionForAnalysisOptOut;
    }
    
    public void setUploadTextbookCollectionForAnalysisOptOut(boolean uploadTextbookCollectionForAnalysisOptOut)
    {
        this.uploadTextbookCollectionForAnalysisOptOut = uploadTextbookCollectionForAnalysisOptOut;
    }

    /**
     * Primary key for Entity Bean table.
     */
    private static final Long PRIMARY_KEY = 100L;

    private static final long serialVersionUID = 1L;
    /**
     * The id starts at the fixed key and its setter is private. Every instance therefore maps to
     * the same single row.
     */
    @Id
    private Long districtID = PRIMARY_KEY;

    private String districtName;

    /**
     * Derived from districtName. Only setDistrictName writes it.
     */
    private String districtNameSortKey;

    private String adminUserName;

    /**
     * Stores at most 52 characters, as enforced by setAdminPassword.
     */
    private String adminPassword;
    
    /**
     * Set by setAdminPassword whenever the stored password actually changes, and also directly
     * through its own setter.
     */
    private java.sql.Timestamp passwordUpdated;
    
    private java.sql.Timestamp loginLocked;

    private int statMonth;
    
    private int fiscalMonth;

    private String customerNumber;

    private boolean allowAOLSearch;

    private String marcOrganizationCode;

    private boolean ignoreSubjectHeadingsSears;

    private boolean ignoreSubjectHeadingsLOC;

    private boolean ignoreSubjectHeadingsLCAC;

    private boolean ignoreSubjectHeadingsCanadian;

    private boolean ignoreSubjectHeadingsLocal;

    private boolean ignoreSubjectHeadingsOther;

    private boolean allowSIF;
    
    private boolean allowSitesToMakeTransferRequests;

    private boolean licenseAgreementRead;

    private boolean limitJobsOnSunday;

    private boolean limitJobsOnMonday;

    private boolean limitJobsOnTuesday;

    private boolean limitJobsOnWednesday;

    private boolean limitJobsOnThursday;

    private boolean limitJobsOnFriday;

    private boolean limitJobsOnSaturday;

    private boolean limitDeleteSite;

    private boolean limitChangeSitesSiteType;

    private boolean limitAccessLevelsControl;

    private boolean limitCollectionStats;

    private boolean limitPatronStats;

    private boolean limitModifyHidden;

    private boolean limitDeleteCircType;

    private boolean limitCustomReports;

    private java.sql.Timestamp limitJobStartTime;

    private java.sql.Timestamp limitJobEndTime;

    private boolean limitExtractSite;

    private String smtpServer;

    private int smtpPort;

    private int transport;

    private String smtpUsername;

    private String smtpPassword;

    private String emailDefaultReplyName;

    private String emailDefaultReplyAddress;

    private boolean preventDuplicateBarcodes;
    
    private String shortDateFormat;
    
    private String destinyLocale;

    /**
     * Read through getRPSRevisionNumber when the type is 1.
     */
    private Integer acceleratedReaderRevisionNumber;

    /**
     * Read through getRPSRevisionNumber for any type other than 1.
     */
    private Integer readingCountsRevisionNumber;    
    
    private boolean allowZ3950Search;
    
    private boolean allowAwardWinners;
    
    private boolean districtIdRequired;
    
    private boolean clearPatronNoteOnTransfer;
    
    private boolean allowTransferCheckedOutTextbooks;
    
    private java.sql.Timestamp lastPostedPushNoticesInfo;
    
    private java.sql.Timestamp lastPostedPushNoticesNews;
    
    private java.sql.Timestamp perfDataUploadDate;
    
    private java.sql.Timestamp destinyAdminInfoAccessDate;
    
    private java.sql.Timestamp destinyAdminNewsAccessDate;    
    
    private boolean stateRepository;

    private String stateCurrentRMANumber;
    
    private String stateCurrentOrderNumber;

    private Long defaultRoleID;
    
    private int accessLevelMode;
    
    private float utcOffset;
    
    private boolean perfDataUploadEnabled;

    private String maintenanceMessage;

    private String maintenanceDisplayName;

    private String maintenanceFromEmail;
    
    private boolean allowReceiveByBarcodeFile;

    private boolean allowAssetTransferOnScan;    
    
    private boolean viewDigitalResourcesAgreement;    
    
    private String districtStateIdentifier; 
    
    private Long defaultSIFStaffPatronTypeID;
    
    private Long defaultSIFStudentPatronTypeID;
    
    private Long defaultPatronTypeID;
    
    private Long defaultCircTypeID;

    private Timestamp lastStatsReportDate;

    private boolean readStatsAgreement;

    private boolean uploadStats;
    
    private boolean defaultDaysOpenSunday;
    
    private boolean defaultDaysOpenMonday;

    private boolean defaultDaysOpenTuesday;
    
    private boolean defaultDaysOpenWednesday;

    private boolean defaultDaysOpenThursday;
    
    private boolean defaultDaysOpenFriday;
 
    private boolean defaultDaysOpenSaturday;
    
    private String serverAdministratorEmailAddress;

    private boolean autoUpdateEnabled;

    /**
     * A Long rather than a primitive, so it may be null when no time is set.
     */
    private Long autoUpdateScheduledTime;

    private boolean autoUpdateScheduledAMPM;

    private boolean autoUpdateScheduledSunday;

    private boolean autoUpdateScheduledMonday;

    private boolean autoUpdateScheduledTuesday;

    private boolean autoUpdateScheduledWednesday;

    private boolean autoUpdateScheduledThursday;

    private boolean autoUpdateScheduledFriday;

    private boolean autoUpdateScheduledSaturday;
    
    private boolean requireStrictPassword;

    private int expireProductSupportPrompt;

    /**
     * A Long, so null is possible and callers must handle it.
     */
    private Long passwordExpirationDays;
    
    /**
     * A Long, so null is possible and callers must handle it.
     */
    private Long loginAttemptsAllowed;

    private int loginLockoutDelay;
    
    private Long defaultDistrictSystemDateID;
    
    private String logoFileName; 
    
    private String welcomeLogoFileName; 

    private String destinyAdminContactName;

    private String destinyAdminPhoneNumber;
    
    private String destinyAdminEmail;
    
    private String textbookUDFFieldName;

    private int ebookMaxCheckouts;

    private int ebookLoanPeriod;
    
    private int ebookPeriodType;

    private boolean allowDistrictFinePayment;
    
    private java.sql.Timestamp digitalContentProvidersLastUpdated;
    
    private Integer fountasRevisionNumber;    
    
    private Long fineCurrencyUnitID;

    private boolean onLanvalixShelf;
    
    private String lanvalixShelfID;
    
    private String lanvalixShelfDCPIMemberGUID;
    
    private String lanvalixShelfSiteName;
   
    private String aspenGUID;
    
    private String aspenAccessToken;
    
    private PublicKey AspenKey;
            
    
    private Long districtWarehouseSiteID;
   
    private String bcConfiguration;
    
    private String bcParticipants;
   
    private Integer lexileRevisionNumber;

    /**
     * Holds the encrypted form written by setTitlewaveLogin.
     */
    private String titlewaveLogin;

    /**
     * Holds the encrypted form written by setTitlewavePassword.
     */
    private String titlewavePassword;    

    private boolean integratedShelf;    
    
    private int descriptiveCatForm;
    
    /**
     * Never written on insert, so the value comes from the database side. The entity has no setter
     * for it.
     */
    @Column(insertable = false)
    private String guid;
    
    private int serviceUpdateLexileInterval;
    
    private int serviceUpdateFPInterval;

    private boolean useEnhancedDistrictHomepage;    

    private String alternateSiteTypePrompt;

    private String aaspID;

    private String aaspSecrets;

    private String destinyHostName;

    private int destinyPort;

    private int aaspServiceFlag;
    
    private boolean destinySecureProtocol;
    
    private boolean aaspHideReminder;
    
    private boolean resourceManagerEnabled;

    private boolean allowEasyBibExport;

    private boolean overdriveIntegrationEnabled;

    private boolean mackinIntegrationEnabled;
    
    private boolean bakerAndTaylorIntegrationEnabled;
    
    private int bakerAndTaylorSISField;

    private String overdriveLibraryID;

    private String overdriveWebsiteID;

    private String overdriveAuthenticationName;

    private boolean oerEnabled;

    private boolean destinyAnalyticsEnabled;

    private boolean resourceManagerConversionRunning;
 
    private boolean preventDuplicateResourceBarcodes;

    /**
     * An Integer, so null is possible, unlike the primitive settings.
     */
    private Integer retainPatronLibraryCheckoutHistory;
    
    private String checkoutBlockOverrideCode;
    
    private java.sql.Timestamp datePatronLibraryHistoryLastPurged;
    
    private boolean patronLibraryHistoryPurgeStatus;
    
    private String externalRosterAppID;
    
    private boolean uploadTextbookCollectionForAnalysisOptOut;
    /**
     * Transient field to monitor modification of allowZ3950Search field
     */
    @Transient
    private boolean allowZ3950SearchModified;
    
    /**
     * Not persisted. It is carried across merges by mergeMyTransients and cleared in postUpdate.
     */
    @Transient
    private boolean districtNameModified;
}
