package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.MessageHelper;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag526;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.ejb.FinderException;

/**
 * Constants and helpers for the QuizData table.
 */
public final class QuizDataSpecs {

    /** Cannot be instantiated */
    private QuizDataSpecs() {
    }

    /**
     * AR QuizData string for use in htmlDisplay columns of various QuizDataView objects.
     */
    public static final String HTMLDISPLAY_SERVICE_TYPE_ACCELERATED_READER = "Accelerated Reader&reg;";

    /**
     * RC QuizData string for use in htmlDisplay columns of various QuizDataView objects.
     */
    public static final String HTMLDISPLAY_SERVICE_TYPE_READING_COUNTS = "Reading Counts!&reg;";

    // PDF display strings carry the registered sign as a character.
    public static final String PDF_DISPLAY_SERVICE_TYPE_ACCELERATED_READER = "Accelerated Reader" + (char) 174;
    public static final String PDF_DISPLAY_SERVICE_TYPE_READING_COUNTS = "Reading Counts!" + (char) 174;

    /** Quiz source denoting a Find-A-Book quiz */
    public static final int QUIZ_SOURCE_FIND_A_BOOK = 0;

    /** Quiz source denoting a locally added quiz */
    public static final int QUIZ_SOURCE_USER_DEFINED = 1;

    // Key of the setting that limits title/author quiz matching.
    public static final String LIMIT_TITLEAUTHOR_QUIZ_MATCHING = "LIMIT_TITLEAUTHOR_QUIZ_MATCHING";

    //
    // The reading programs that are available
    //

    /** no reading program enabled.*/
    public static final int READING_PROGRAM_NONE = 0;

    /** Accelerated Reader */
    public static final int READING_PROGRAM_AR = 1;

    /** Reading Counts */
    public static final int READING_PROGRAM_RC = 2;    
    
    /** Value denoting all available reading programs. */
    public static final int READING_PROGRAM_ALL = READING_PROGRAM_AR + READING_PROGRAM_RC;
            
    /** 
     * Convert service type constants to human readable strings.  
     * @param serviceType the service type, one of the class constants 
     * @return a string representation, English only.
     */
    public static String serviceTypeToString(long serviceType)
    {
        // Only 1 and 2 have names. NONE (0), ALL (3) and any other value give "Unknown Service
        // Type".
        switch((int)serviceType)
        {
        case QuizDataSpecs.READING_PROGRAM_AR:
            return HTMLDISPLAY_SERVICE_TYPE_ACCELERATED_READER;
        case QuizDataSpecs.READING_PROGRAM_RC:
            return QuizDataSpecs.HTMLDISPLAY_SERVICE_TYPE_READING_COUNTS;
        default:
            return "Unknown Service Type";
        }
    }

    /** Service Type descriptions for the CRW reports
     *  @param serviceType the service type, one of the class constants
     *  @return An internationalized string representation of the servicetype.
     */
    public static String getServiceTypeForCRWReports( Long serviceType )
    {
        // The message key is the prefix plus the number. For example, 1 gives
        // "QuizDataSpecs_ServiceType1", and a null argument gives "QuizDataSpecs_ServiceTypenull".
        return MessageHelper.formatMessage( "QuizDataSpecs_ServiceType" + serviceType );
    }

    /**
     * Convert service type constants to human readable PDF strings.
     * @param serviceType the service type, one of the class constants 
     * @return a string representation, English only.
     */
    public static String serviceTypeToPDFString(long serviceType) {
        // Same mapping as serviceTypeToString, but it returns the PDF strings.
        switch ((int) serviceType) {
        case QuizDataSpecs.READING_PROGRAM_AR:
            return PDF_DISPLAY_SERVICE_TYPE_ACCELERATED_READER;
        case QuizDataSpecs.READING_PROGRAM_RC:
            return PDF_DISPLAY_SERVICE_TYPE_READING_COUNTS;
        default:
            return "Unknown Service Type";
        }
    }

    /**
     * Populate a quiz DVO for a BibSubfieldTag526. Values are copied from the 
     * passed in tag to the DVO for later selecting, matching, and processing.
     * 
     * @param tag BibSubfieldTag526 to copy from.
     * @param siteID site that the tag belongs to.
     * @return QuizDataHeadingsVO prepared for selecting/matching/creation.
     */
    public static QuizDataHeadingsVO makeQuizFor526Tag(BibSubfieldTag526 tag, Long siteID) {

        QuizDataHeadingsVO value = QuizDataHeadingsVO.getInstance();
        Long work = null;

        // Copy Point Value if not null.            
        work = tag.getPointValue();
        if (work != null) {
            value.setPoints(work);
        }

        // Copy Reading Level if not null.            
        work = tag.getReadingLevel();
        if (work != null) {
            value.setReadingLevel(work);
        }

        // Interest level is copied even when null. Unlike points and reading level, it has no -1
        // default to keep.
        value.setInterestLevel(tag.getInterestLevel());
        value.setServiceType(tag.identifyReadingProgramType());
        value.setSiteID(siteID);
        // Quizzes built from a 526 tag are always marked local, which is what is526TagDuplicate
        // searches for.
        value.setLocalQuiz(true);

        // Set quiz number if not null.            
        String quizNumber = tag.getSubfieldData('z');
        if (quizNumber != null) {
            value.setQuizNumber(quizNumber);
        }

        return value;
    }

    /**
     * Determine whether a 526 tag is already linked as a local quiz to the given bibID/site.
     * 
     * @param conn 
     * @param tag 526 tag for which to determine duplicate
     * @param bibID 
     * @param siteID
     * @return true if tag already exists, false otherwise.
     */
    public static boolean is526TagDuplicate(Connection conn, BibSubfieldTag526 tag, Long bibID, Long siteID) throws BaseException {

        boolean isDuplicate = false;
        // A null tag or bibID, or a tag lacking reading level or points, returns false without
        // querying.
        if (tag != null && bibID != null) {

            String sql = null;
            Long readingLevel = tag.getReadingLevel();
            Long pointValue = tag.getPointValue();
            if (readingLevel != null && pointValue != null) {

                sql = "SELECT count(*) FROM QuizBibBySiteView WHERE "
                        + "ReadingLevel = " + readingLevel.longValue()
                        + " AND Points = " + pointValue.longValue()
                        + " AND ServiceType = " + tag.identifyReadingProgramType()
                        + " AND LocalQuiz = 1"
                        + " AND BibID = " + bibID
                        + " AND siteID = " + siteID;

                // Interest level narrows the match only when the tag has one. A tag without it
                // matches any interest level.
                if (tag.getInterestLevel() != null) {
                    sql += " AND InterestLevel = N'" + QueryBuffer.makeSafeSQLString(tag.getInterestLevel()) + "'";
                }

                try {
                    // Any count above zero counts as a duplicate, so several matching rows still
                    // give true.
                    isDuplicate = (DbUtilCommon.getQueryCount(conn, sql) > 0);
                } catch (SQLException ex) {
                    throw new BaseException("Error determining duplicate 526. SQL:" + sql, ex);
                }
            }
        }
        return isDuplicate;

    }

    /**
     * Determine whether a service (non-local) AR or RC quiz matching the 526 tag exists for the site.
     * */
    public static boolean has526ServiceQuiz(Connection conn, BibSubfieldTag526 tag, Long siteID)throws BaseException
    {       
        boolean hasQuiz = false; 
        if(tag!=null)
        {
            String quizNumber = tag.getQuizNumber();

            // A null, empty or whitespace quiz number returns false without querying.
            if (!StringHelper.isEmptyOrWhitespace(quizNumber))
            {
                Long readingLevel = tag.getReadingLevel();
                Long pointValue = tag.getPointValue();
                StringBuilder sql = new StringBuilder();
                if (readingLevel != null && pointValue != null)
                {
                    int theServiceType = tag.identifyReadingProgramType();
                    // determine if the data needs to be included for accounts with Enterprises enabled 
                    boolean includeQuizSiteJoinClause = true;
                    try 
                    {
                        // Only AR and RC consult the site's enterprise settings. Other service
                        // types keep the join.
                        if ( theServiceType == QuizDataSpecs.READING_PROGRAM_AR )
                        {
                            ConfigSite cs = ConfigSite.findByPrimaryKey( siteID );
                            includeQuizSiteJoinClause = !cs.isAllowAREnterprise();
                        }
                        else if ( theServiceType == QuizDataSpecs.READING_PROGRAM_RC )
                        {
                            ConfigSite cs = ConfigSite.findByPrimaryKey( siteID );
                            includeQuizSiteJoinClause = !cs.isAllowRCEnterprise();
                        }
                    }
                    catch (FinderException ex) {}  //ignore, leave as always include
                    
                    sql.append("SELECT count(*) FROM QuizData qd\n");
                    if (includeQuizSiteJoinClause)
                    {
                        sql.append("JOIN QuizSiteJoin qj ON qd.quizID = qj.quizid AND qj.siteid = ").append( siteID )
                           .append( '\n' );
                    }
                    // Unlike the local check, this one also matches on quiz number and requires
                    // LocalQuiz = 0.
                    sql.append("WHERE QuizNumber = N'").append(QueryBuffer.makeSafeSQLString(quizNumber))
                       .append("'").append( " AND ReadingLevel = ").append(readingLevel.longValue())
                       .append(" AND Points = ").append(pointValue.longValue()).append( " AND ServiceType = " )
                       .append( theServiceType ).append(" AND LocalQuiz = 0");                        
                    
                    // As in is526TagDuplicate, interest level is compared only when the tag
                    // supplies one.
                    if (tag.getInterestLevel() != null) 
                    {
                        sql.append( " AND InterestLevel = N'" )
                           .append( QueryBuffer.makeSafeSQLString( tag.getInterestLevel() ) ).append( "'" );
                    }

                    try 
                    {  
                        hasQuiz = ( DbUtilCommon.getQueryCount( conn, sql.toString() ) > 0 );
                    } 
                    catch (SQLException ex) 
                    {  
                        throw new BaseException( "Error determining duplicate 526. SQL:" + sql, ex );  
                    }
                }
            }
        }
        return hasQuiz;
    }

    /**
     * Adds a quiz site join row for a FAB quiz and a site
     * 
     * @param conn the db connection 
     * @param quizID the quiz ID
     * @param siteID the site ID
     * @throws BaseException
     */
    public static void addQuizSiteJoinForFABQuiz(Connection conn, Long quizID, Long siteID) throws BaseException {
        Statement stmt = null;
        String sql = null;
        try{  
            stmt = conn.createStatement();
            // NOT EXISTS makes the insert idempotent: repeated calls for the same quiz and site
            // leave a single row.
            sql = "INSERT INTO QuizSiteJoin (quizID, SiteID) "
                    + " SELECT " + quizID + ", " + siteID + " WHERE NOT EXISTS " 
                    + "(SELECT 1 FROM QuizSiteJoin"
                    + "                   WHERE QuizID = " + quizID
                    + "                   AND SiteID = " + siteID + ")";

            stmt.executeUpdate(sql);
        } catch (SQLException ex) {  
            // If createStatement fails, sql is still null and the message ends in "null".
            throw new BaseException("Error inserting quiz site join: " + sql, ex);
        } finally {
            // The statement is closed whether or not the insert succeeded. The connection belongs
            // to the caller and stays open.
            DbUtil.closeNoThrow(stmt);
        }
    }

}
