package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.MessageHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;

import java.rmi.RemoteException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.FinderException;

import org.apache.log4j.Logger;

/**
 * A patron specification class. All specifications relevant to a patron are
 * stored in this class.
 */
public final class PatronSpecs {
	private static Logger logger = Logger.getLogger(PatronSpecs.class);
	
	public static final int PATRON_PICTURE_SAVE_WIDTH = 320;
	public static final int PATRON_PICTURE_SAVE_HEIGHT = 420;
	public static final int BIG_PICTURE_HEIGHT = 140;
	public static final int SMALL_PICTURE_HEIGHT = 80;
	public static final int MINI_PICTURE_WIDTH = 50;

    /**
     * Gender constants.
     */
    public static final String GENDER_MALE = "M";

    public static final String GENDER_FEMALE = "F";
    
    public static final String GENDER_UNKNOWN = "U";

    /*
     * Attribute field length constants
     *
     */
    /**
     * Gender
     */
    public static final int LENGTH_GENDER = 1;

    /**
     * Social Security Number
     */
    public static final int LENGTH_SSN = 9;

    /**
     * Last name
     */
    public static final int LENGTH_LASTNAME = 42;

    /**
     * First name
     */
    public static final int LENGTH_FIRSTNAME = 42;

    /**
     * Middle name or initial
     */
    public static final int LENGTH_MIDDLENAME = 42;

    /**
     * lastname, firstname and middlename
     */
    public static final int LENGTH_LASTFIRSTMIDDLENAME = 129;

    /**
     * The name of the custodian of the patron and their role within the
     * district.
     */
    public static final int LENGTH_CUSTODIAN = LENGTH_LASTFIRSTMIDDLENAME + " (Dept. Head)".length();

    /**
     * Length of login
     */
    public static final int LENGTH_LOGINID = 50;

    /**
     * Length of user-defined ID
     */
    public static final int LENGTH_DISTRICT_ID = 40;

    /**
     * Length of primary e-mail.
     */
    public static final int LENGTH_EMAILADDRESS1 = 200;

    /**
     * Length of secondary e-mail.
     */
    public static final int LENGTH_EMAILADDRESS2 = 200;

    /**
     * Length of password
     */
    public static final int LENGTH_PASSWORD = 50;

    /**
     * Length of patron picture file name.
     */
    public static final int LENGTH_PICTURENAME = 300;

    /**
     * Length of internal nickname value
     */
    public static final int LENGTH_NICKNAME = 30;

    /**
     * Sortable Nickname
     */
    public static final int LENGTH_SORTABLENICKNAME = 90;

    public static final int LENGTH_SORTABLEFIRSTNAME = 256;

    public static final int LENGTH_SORTABLEMIDDLENAME = 256;

    /**
     * Sortable last name allows 126, three times LENGTH_LASTNAME (42). Sortable first and middle
     * names allow 256.
     */
    public static final int LENGTH_SORTABLELASTNAME = 126;
    
    /**
     * Some defaults for the "Manage Reading Paths" field.
     */
    /**
     * Patron has not chosen to use this feature.
     */
    public static final Long MANAGE_READING_PATHS_UNKNOWN = null;

    /**
     * Patron has rejected the Reading Paths feature.
     */
    public static final Long MANAGE_READING_PATHS_FALSE = 0L;

    /**
     * Patron has chosen to use the Reading Paths feature.
     */
    public static final Long MANAGE_READING_PATHS_TRUE = 1L;

  /**
   * A custodian ID of 0, not null, is the value for no custodian.
   */
  public static final Long CUSTODIAN_ID_UNDEFINED = 0L;


  /**
   * When this system property is set, getDistrictIDPrompt returns its value instead of the
   * localized prompt.
   */
  public static final String PROPERTY_DISTRICT_ID_PROMPT = "ALTERNATE_DISTRICT_ID_PROMPT";

    /**
     * Private constructor so that this class cannot be instantiated.
     */
    private PatronSpecs() {
    }

    /*
     * Creation and finding.
     */

    /**
     * Create wrapper method.
     *
     * @param siteID ID of the site to create in
     * @param barcode barcode of the new patron
     * @return the created patron
     */
    public static Patron createInstance(Long siteID, String barcode)
            throws BaseException {
        return Patron.create(siteID, barcode);
    }

    /**
     * Finder method.
     *
     * @param patronID ID of the patron to find
     * @return the found patron
     * @throws FinderException No patron found by that ID
     */
    public static Patron findInstance(Long patronID) throws FinderException {
        // Unlike lookupPatron, a missing patron raises FinderException, and a null ID is passed on
        // to the finder.
        return (Patron) EJBHelper.findByPK(Patron.class, patronID);	
    }

    /**
     * Generates a default patron VO.
     *
     * @param siteID the site ID to pull default from
     * @return the patron value object with a patron type set
     */
    public static PatronVO getDefaultPatronVO(Long siteID)
            throws BaseException {
        PatronVO vo = getPatronVOWithDefaultRoleAndPatronType(siteID);
				// This differs from getPatronVOWithDefaultRoleAndPatronType only in setting the
				// gender to unknown ("U").
				vo.setGender(PatronSpecs.GENDER_UNKNOWN);
        return vo;
    }

    /**
     * Generates a patron VO with a default role and patron type.
     *
     * @param siteID the site ID to pull default from
     * @return the patron value object with a patron type set
     */
    public static PatronVO getPatronVOWithDefaultRoleAndPatronType(Long siteID)
            throws BaseException {
        PatronVO vo = (PatronVO) EJBHelper.getVO(PatronVO.class);
        SitePatronVO sp = SitePatron.getBlankVO();
        sp.setSiteID(siteID);
        try {
            // A site with no ConfigSite fails with BaseException. Otherwise the VO holds one site
            // patron for that site: preferred, status 0, and the site's default patron type and
            // role.
            ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
            sp.setPatronTypeID(cs.getDefaultPatronTypeID());
            sp.setRoleID(cs.getDefaultRoleID());
            sp.setStatus(SitePatronSpecs.STATUS_ACTIVE);
            sp.setPreferredSite(true);
            List<SitePatronVO> sitePatrons = new ArrayList<SitePatronVO>();
            sitePatrons.add(sp);
            vo.setSitePatronVOs(sitePatrons);
        }
        catch (FinderException fex) {
            throw new BaseException("Error finding configSite for site:" + siteID, fex);
        }
        return vo;
    }

    /**
     * Gets the String representation of a setting for whether or not the
     * patron's password is configured.
     *
     * @param value patron setting
     * @return String representation of the setting
     */
    public static String getPasswordConfiguredAsString(Long value) {
        // The value is appended to the message key: 1 gives "PatronSpecs_PasswordConfigured1", and
        // null gives "PatronSpecs_PasswordConfigurednull". Each value shown needs its own key.
        return MessageHelper.formatMessage(
            "PatronSpecs_PasswordConfigured" + value);
    }

    /**
     * Gets the String representation of a setting for whether or not the
     * patron has an acceptable use policy on file.
     *
     * @param value patron setting
     * @return String representation of the setting
     */
    public static String getAcceptableUseOnFileAsString(Long value) {
        return MessageHelper.formatMessage(
            "PatronSpecs_AcceptableUseOnFile" + value);
    }

    /**
     * Gets the String representation of a setting for whether or not the
     * patron is a teacher.
     *
     * @param value patron setting
     * @return String representation of the setting
     */
    public static String getCurrentlyTeacherAsString(Long value) {
        // Same key scheme, with the value appended to "PatronSpecs_IsTeacher".
        return MessageHelper.formatMessage("PatronSpecs_IsTeacher" + value);
    }

    /**
     * Gets the String representation of a patron's gender.
     *
     * @param gender the gender
     * @return String representation of the gender
     */
    public static String getGenderAsString(String gender) {
        // Gender "M" looks up "PatronSpecs_GenderM"; "F" and "U" work the same way.
        return MessageHelper.formatMessage("PatronSpecs_Gender" + gender);
    }

    /**
     * Gets the String representation of a patron's status.
     *
     * @param status the patron's status
     * @return String representation of the status
     */
    public static String getStatusAsString(Long status) {
        // Status 0 looks up "PatronSpecs_Status0".
        return MessageHelper.formatMessage("PatronSpecs_Status" + status);
    }

    /**
     * Returns null both for a null ID and for an ID with no patron, so callers cannot tell the two
     * apart.
     */
    public static Patron lookupPatron(Long patronID) {
        Patron patron = null;
        if (patronID != null) {
            try {
            	patron = (Patron) EJBHelper.findByPK(Patron.class, patronID);
            }
            catch (FinderException ex) {
                // return null
            }
        }
        return patron;
    }

    /**
     * Same contract as lookupPatron, loading the value object by the patron's key.
     */
    public static PatronVO lookupPatronValue(Long patronID) {
        PatronVO vo = null;
        if(patronID != null) {
            try {
            	vo = (PatronVO)EJBHelper.findByPK(PatronVO.class, patronID);
            } catch(FinderException ex) {
                // return null
            }
        }
        return vo;
    }

    /**
     * Get formatted full name of patron.
     *
     * @param p the patron
     * @return the patron's full name formatted "first middle last"
     */
    public static String makeFullName(PatronVO p) throws RemoteException {
        // First "Ann", middle "B" and last "Lee" give "Ann B. Lee"; middle "Beth" gives "Ann Beth
        // Lee". An empty first or middle name is skipped along with its space.
        StringBuilder sb = new StringBuilder();
        if (!StringHelper.isEmpty(p.getFirstName())) {
            sb.append(p.getFirstName()).append(' ');
        }
        if (!StringHelper.isEmpty(p.getMiddleName())) {
            sb.append(p.getMiddleName());
            if (p.getMiddleName().length() == 1) {
                sb.append(". ");    // put a dot after the single character for
                // middle name
            }
            else {
                sb.append(' ');
            }
        }
        // The last name is always appended, and a null last name appends the text "null".
        sb.append(p.getLastName());
        return sb.toString();
    }


    /**
     * Handles retrospective audit data for a patron or user by calling the
     * "CreateAuditByPatronIDOrUSerID" stored procedure.
     * 
     * @param conn
     * @param patronID
     * @param userID
     */
    public static void processPendingAuditForPatron(Connection conn, Long patronID, Long userID) {
    	
		CallableStatement stmt = null;
			
		try {
			stmt = conn.prepareCall("{CALL CreateAuditByPatronIDOrUSerID(?, ?)}");
			
			stmt.setObject(1, patronID);
			stmt.setObject(2, userID);
			
			stmt.execute();
		} catch (SQLException ex) {
			// SQL failures are logged and swallowed, so the caller gets no signal that the audit
			// records were not created.
			logger.error("Failed to process pending audit records for patron with ID of " + patronID , ex);
			return;
		} finally {
			// The statement is closed on both paths. The connection belongs to the caller and
			// stays open.
			DbUtil.closeNoThrow(stmt);
		}
		
		return;
    }

	public static String getDistrictIDPrompt() {
		// The system property wins. The localized message is still formatted on every call,
		// because the default argument is evaluated first.
		return System.getProperty(PROPERTY_DISTRICT_ID_PROMPT,
				MessageHelper.formatMessage("PatronSpecs_DistrictID"));
	}
	
    /**
     * To get the last name field label text to display within the UI
     */
    public static String getDisplayName_LastName() {
		  return MessageHelper.formatMessage("PatronSpecs_LastName");
	  }

	  /**
	   * To get the first name field label text to display within the UI
	   */
	  public static String getDisplayName_FirstName() {
		  return MessageHelper.formatMessage("PatronSpecs_FirstName");
	  }
	  
	  /**
	   * To get the middle name field label text to display within the UI
	   */
	  public static String getDisplayName_MiddleName() {
		  return MessageHelper.formatMessage("PatronSpecs_MiddleName");
	  }
	  /**
	   * To get name user name label text to display within the UI
	   */
	  public static String getDisplayName_UserName() {
		  return MessageHelper.formatMessage("PatronSpecs_UserName");
	  }
	  /**
	   * To get the email address 1 label text to display within the UI
	   */
	  public static String getDisplayName_EmailAddress1() {
		  return MessageHelper.formatMessage("PatronSpecs_EmailAddress1");
	  }
	  /**
	   * To get the email address 2 label text to display within the UI
	   */
	  public static String getDisplayName_EmailAddress2() {
		  return MessageHelper.formatMessage("PatronSpecs_EmailAddress2");
	  }
	  /**
	   * To get the password label text to display within the UI
	   */
	  public static String getDisplayName_Password() {
		  return MessageHelper.formatMessage("PatronSpecs_Password");
	  }
	  /**
	   * To get the nick name field label text to display within the UI
	   */
	  public static String getDisplayName_Nickname() {
		  return MessageHelper.formatMessage("PatronSpecs_Nickname");
	  }
	  
}
