/*
 * Holds size limits, status labels and static helpers around SystemDate. The helpers resolve a
 * system date by explicit ID, by a patron's site default, by a site's ConfigSite default or by an
 * asset join row for the site, and return it as a value object, turning FinderException into
 * BaseException. getStatusDescription classifies a period as Future, Current, Past or null from
 * the current time, and isStatusCurrent builds on that result.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.MessageHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.BaseException;

import java.sql.Timestamp;

import javax.ejb.FinderException;

public final class SystemDateSpecs
{
    
    
    
    /**
     * SystemDate cuts descriptions to 50 characters and builds sort keys of at most 150 from them.
     */
    public static final int MAX_SIZE_SYSTEM_DATE_SORT_KEY = 150;
    public static final int MAX_SIZE_SYSTEM_DATE_DESCRIPTION = 50;
    
    public static final int LIMITER_ALL_TEXTBOOK_LOAN_PERIODS = 0;
    public static final  int LIMITER_CURRENT_TEXTBOOK_LOAN_PERIODS = 1;
    public static final  int LIMITER_CURRENT_AND_FUTURE_TEXTBOOK_LOAN_PERIODS = 2;
    public static final String UNLIMITED_DESCRIPTION = "Unlimited";
    public static final String DEFAULT_DESCRIPTION_FOR_UPLOAD = "Added During Upload ";    
    public static final String STATUS_TEXTBOOK_LOAN_PERIOD_CURRENT = "Current";            
    public static final String STATUS_TEXTBOOK_LOAN_PERIOD_PAST = "Past";
    public static final String STATUS_TEXTBOOK_LOAN_PERIOD_FUTURE = "Future";
    
    
    /**
     * Private constructor; only the static members are used.
     */
    private SystemDateSpecs() { }

    // static helper methods
    public static SystemDateVO getSystemDateValue(Long patronID, Long systemDateID) throws BaseException
    {
        // error is reassigned before each lookup, so the BaseException message names the step that
        // failed.
        String error =  "Error finding system date for patron:" + patronID + "systemDateID: " + systemDateID;
        try
        {
            // With no explicit ID, the patron's site default is used: SitePatron supplies the
            // site, and that site's ConfigSite supplies the default system date ID.
            if (systemDateID == null)
            {
                SitePatron sp = SitePatron.findByPatronID(patronID);
                
                Long patronSiteID = sp.getSiteID();
                error = "Error finding config site:" +  patronSiteID;
                systemDateID = ConfigSite.findByPrimaryKey(patronSiteID).getDefaultSystemDateID();
            }
            error = "Error finding system date:" +  systemDateID;
            return SystemDate.findByPrimaryKey(systemDateID).getVO();
        }
        catch (FinderException fex)
        {
            throw new BaseException(error, fex);
        }        
    }

    /**
     * Picks the school year containing now, given statMonth as the month a year starts: if the
     * current month is earlier, the year began in the previous calendar year. For example, with
     * statMonth 8 in year Y, current month 3 gives Y-1 and Y, while current month 8 or 9 gives Y
     * and Y+1.
     */
    public static String getSystemDateDescription(int statMonth)
    {
        Timestamp now = TimestampHelper.getNow();
        int currentMonth = TimestampHelper.getMonth(now);
        int currentYear = TimestampHelper.getYear(now);
        int statYear = (currentMonth < statMonth) ? (currentYear - 1) : currentYear;
        return MessageHelper.formatMessage("SystemDateSpecs_SchoolYear01", new Object[]{String.valueOf(statYear), String.valueOf(statYear + 1)});
    }
    
    public static SystemDateVO getSystemDateValue(Long siteID) throws BaseException
    {
        String error = "Error finding site:" + siteID;
        try
        {
            Long systemDateID =  ConfigSite.findByPrimaryKey(siteID).getDefaultSystemDateID();
            error = "Error finding system date:" +  systemDateID;
            return SystemDate.findByPrimaryKey(systemDateID).getVO();
        }
        catch (FinderException fex)
        {
            throw new BaseException(error, fex);   
        }        
    }
    
    public static SystemDateVO getDefaultAssetSystemDateValue(Long siteID) throws BaseException
    {
        String error = "Error finding site:" + siteID;
        try
        {      
            // The join row is found by the site ID together with a fixed second key part of 1.
            AssetSystemDateJoinPK key = new AssetSystemDateJoinPK(siteID, new Long(1));
            AssetSystemDateJoin asdj = AssetSystemDateJoin.findByPrimaryKey(key);
            Long systemDateID =  asdj.getSystemDateID();
            error = "Error finding system date:" +  systemDateID;            
            return SystemDate.findByPrimaryKey(systemDateID).getVO();
        }
        catch (FinderException fex)
        { 
            throw new BaseException(error, fex);
        }
    }

    /**
     * Loads the entity by ID and delegates to the value-object overload; a missing ID becomes a
     * BaseException naming that ID.
     */
    public static String getStatusDescription(Long systemDateID) throws BaseException
    {
        String result = null;
        try {
            result = getStatusDescription(SystemDate.findByPrimaryKey(systemDateID).getVO());
        }
        catch (FinderException ex) {
            throw new BaseException("Cannot locate system date for ID " + systemDateID, ex);
        }
        return result;
    }
    

    /**
     * Returns null when no branch applies: when now equals the check-out start or the end time
     * exactly, for a type other than 4 with no start date, or for type 4 with an end date but no
     * start date.
     */
    public static String getStatusDescription(SystemDateVO sdv)
    {        
        String result = null;       
        
        final Timestamp now = TimestampHelper.getNow();
        final int collectionType = sdv.getCollectionType();
        
        final Timestamp startDate = sdv.getStartDate();
        final Timestamp endDate = sdv.getEndDate();
        final Timestamp dueDate = sdv.getDueDate();
        
        if(startDate != null) {        
            // for collection type 4 use the start date, otherwise 
            // use the number of check out starts days to set the check out starts date
            Timestamp checkoutStartsDate = (collectionType == 4) ?  
                    startDate : TimestampHelper.addDays(startDate, -1 * (sdv.getCheckOutStartDays()));
            // For example, a start on day D with 30 check-out start days reads Future before D-30,
            // Current from then until the end date, and Past after it.
            if (now.before(checkoutStartsDate)) {
                result = SystemDateSpecs.STATUS_TEXTBOOK_LOAN_PERIOD_FUTURE;
            } 
            else if (now.after(checkoutStartsDate) && (endDate == null || now.before(endDate))) {
                result = SystemDateSpecs.STATUS_TEXTBOOK_LOAN_PERIOD_CURRENT;
            } 
            else if (endDate != null && now.after(endDate)) {
                result = SystemDateSpecs.STATUS_TEXTBOOK_LOAN_PERIOD_PAST;
            }
            
        }
        else if(collectionType == 4){
            // if no start date, end date and due date value, then "current"  
            if (startDate == null && endDate == null && dueDate == null) {
                result = SystemDateSpecs.STATUS_TEXTBOOK_LOAN_PERIOD_CURRENT;
            }
            else if (startDate == null && endDate == null && dueDate != null) {
                // if there is a due date, use that
                if(now.before(dueDate)){
                    result = SystemDateSpecs.STATUS_TEXTBOOK_LOAN_PERIOD_CURRENT; 
                }
                else {
                    result = SystemDateSpecs.STATUS_TEXTBOOK_LOAN_PERIOD_PAST;
                }
            }
        }
 
        return result;
    }


    
    public static boolean isStatusCurrent(SystemDateVO sdv)
    {       
        // A null status compares false, and the comparison ignores case.
        return SystemDateSpecs.STATUS_TEXTBOOK_LOAN_PERIOD_CURRENT.equalsIgnoreCase(getStatusDescription(sdv));
            
    }

}
