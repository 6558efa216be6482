package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.EJBHelper;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * <CODE>CircPolicySpecs</CODE> publishes specifications about the CircPolicy ejb
 */
public class CircPolicySpecs
{
    /** No instances allowed */
    private CircPolicySpecs()
    {
    }

	/**
	 * The maximum allowable default loan period 
	 */
	public static final long MAX_DEFAULT_LOAN_PERIOD = 999L;

	/**
	 * The maximum allowable default grace period 
	 */
	public static final long MAX_DEFAULT_GRACE_PERIOD = 999L;



	/**
	 * The maximum allowable default maxRenewal period 
	 */
	public static final long MAX_DEFAULT_MAX_RENEWALS = 999L;
	
	/**
	 * The maximum allowable default fine factor for a DisplayScale of zero decimal places
	 */
	public static final long MAX_DEFAULT_FINE_INCREMENT_ZERO_DECIMAL = 9999L;
	
	/**
	 * The maximum allowable default fine factor for a DisplayScale of two decimal places
	 */
	public static final long MAX_DEFAULT_FINE_INCREMENT_TWO_DECIMAL = 999L;
	
	/**
	 * The maximum allowable default fine factor for a DisplayScale of three decimal places
	 */
	public static final long MAX_DEFAULT_FINE_INCREMENT_THREE_DECIMAL = 9999L;

	/**
	 * The maximum allowable default max fine for a DisplayScale of zero decimal places
	 */
	public static final long MAX_DEFAULT_MAX_FINE_ZERO_DECIMAL = 999999L;
	
	/**
	 * The maximum allowable default max fine factor for a DisplayScale of two decimal places
	 */
	public static final long MAX_DEFAULT_MAX_FINE_TWO_DECIMAL = 99999999L;
	
	/**
	 * The maximum allowable default max fine factor for a DisplayScale of three decimal places
	 */
	public static final long MAX_DEFAULT_MAX_FINE_THREE_DECIMAL = 999999999L;

	/**
	 * The maximum allowable maxCheckouts for District Ebooks
	 */
	public static final long MAX_DEFAULT_MAX_CHECKOUTS_DISTRICT_EBOOKS = 999L;

	/**
	 * The maximum allowable number of days past an overdue due date considered by 
	 * the system before an item is marked as lost.
	 */
	public static final long MAX_OVERDUE_TO_LOST_DAYS = 999L;
	
	/**
	 * Period Type -- daily.
	 */
	public static final long PERIOD_TYPE_DAILY = 0L;
	
	/**
	 * Period Type -- hourly.
	 */
	public static final long PERIOD_TYPE_HOURLY = 1L;

	/**
	 * Period Type -- fixed.
	 */
	public static final long PERIOD_TYPE_FIXED = 2L;	

	/**
	 * Grace period -- no grace period.
	 */
	public static final long GRACE_PERIOD_NONE = 0L;
	
	/**
	 * Grace period -- same-day grace period.
	 */
	public static final long GRACE_PERIOD_SAME_DAY = 1L;
	

	/* EJB3 Support */
	
	/** Builds CircPolicy primary keys from result set rows */
    public static final EJBHelper.ResultSetToPrimaryKeyBuilder primaryKeyBuilder = new PrimaryKeyBuilder();
    
    /** The Builder */
	private static final class PrimaryKeyBuilder implements EJBHelper.ResultSetToPrimaryKeyBuilder {

		/**
		 * @see com.lanvalix.fsc.destiny.util.EJBHelper.ResultSetToPrimaryKeyBuilder#buildPrimaryKey(java.sql.ResultSet)
		 */
		public CircPolicyPK buildPrimaryKey(ResultSet rs)
		throws SQLException
		{
			// rs.getLong returns 0 for SQL NULL, so a null column produces an ID of 0, never null.
			Long circTypeID =new Long( rs.getLong("CircTypeID") );
			Long patronTypeID = new Long( rs.getLong("PatronTypeID"));
			return new CircPolicyPK(circTypeID, patronTypeID);
		}
		
		/**
         * @see com.lanvalix.fsc.destiny.util.EJBHelper.ResultSetToPrimaryKeyBuilder#getTableName() 
         */
        public String getTableName()
        {
            // Yields "CircPolicy", so renaming the class changes the table name this builder
            // reports.
            return CircPolicy.class.getSimpleName();
        }

		/**
		 * @see com.lanvalix.fsc.destiny.util.EJBHelper.ResultSetToPrimaryKeyBuilder#getPrimaryKeyColumnNamesCommaDelimited() 
		 */
		public String getPrimaryKeyColumnNamesCommaDelimited()
		{
			// These names must match the columns read in buildPrimaryKey.
			return "CircTypeID, PatronTypeID";
		}
	}
}
