/*
 * Keeps the catalogue of job spec types, each an int constant named with the JOB_SPEC_TYPE prefix
 * and carrying a JobSpecSpecsType annotation. The annotation holds a message key for the display
 * name, a message key for the data type label, and a run URL template. Each static method finds
 * the annotation for a type number through AnnotationHelper reflection and returns one of its
 * attributes, usually turned into localized text by MessageHelper. getSQLJobTypeCase reads every
 * annotated constant at once and builds a SQL CASE fragment that turns the stored type number into
 * its localized name inside a query. There is no mutable state, so the methods can be called in
 * any order. A new type needs a constant with the prefix and the annotation to be found by these
 * lookups.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.MessageHelper;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.annotation.AnnotationHelper;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.Map;

import javax.ejb.CreateException;

/**
 * Final with a private constructor, so it serves only as a holder of constants and static lookups.
 */
public final class JobSpecSpecs {

    /**
     * {1} marks where a value is substituted into the template; here it forms part of the
     * parameter name run_{1}, unlike the other templates, which place it in a jobSpecID value.
     */
    public static final String RUN_URL_PATRON_CIRC_REPORT = "/backoffice/servlet/handlepatroncircreportform.do?run_{1}=true&currentPage=1&fromFavoriteReports=true";
    /**
     * Reused as the run URL by every custom report type, 2 through 21 and 34, not only by title
     * reports.
     */
    public static final String RUN_URL_TYPE_CUSTOM_REPORT_TITLE = "/backoffice/servlet/handlecrwsavereportform.do?runReport=true&jobSpecID={1}&fromFavoriteReports=true";





    /**
     * Local Circulation Reports > Patron Circulation Report
     * JobSpec Type INTEGER = 1
     * JobSpecSpecs.JOB_SPEC_TYPE_PATRON_CIRC_REPORT
     */
    @JobSpecSpecsType(nameKey = "JobSpecSpecs_PatronCirculationReport", typeKey = "", runURL = RUN_URL_PATRON_CIRC_REPORT)
    public static final int JOB_SPEC_TYPE_PATRON_CIRC_REPORT = 1;



    /**
     * JobSpec Type INTEGER = 2
     * JobSpecSpecs.JOB_SPEC_TYPE_CUSTOM_REPORT_TITLE
     */
    @JobSpecSpecsType(nameKey = "JobSpecSpecs_LibraryTitles", typeKey = "JobSpecSpecs_Titles",
            runURL = RUN_URL_TYPE_CUSTOM_REPORT_TITLE)
    public static final int JOB_SPEC_TYPE_CUSTOM_REPORT_TITLE = 2;



    /**
     * JobSpec Type INTEGER = 3
     * JobSpecSpecs.JOB_SPEC_TYPE_CUSTOM_REPORT_COPY
     */
    @JobSpecSpecsType(nameKey = "JobSpecSpecs_LibraryCopies", typeKey = "JobSpecSpecs_Copies",
            runURL = RUN_URL_TYPE_CUSTOM_REPORT_TITLE)
    public static final int JOB_SPEC_TYPE_CUSTOM_REPORT_COPY = 3;



    /**
     * JobSpec Type INTEGER = 4
     * JobSpecSpecs.JOB_SPEC_TYPE_CUSTOM_REPORT_MEDIA_TITLE
     */
    @JobSpecSpecsType(nameKey = "JobSpecSpecs_MediaTitles", typeKey = "JobSpecSpecs_Titles",
            runURL = RUN_URL_TYPE_CUSTOM_REPORT_TITLE)
    public static final int JOB_SPEC_TYPE_CUSTOM_REPORT_MEDIA_TITLE = 4;

    /**
     * JobSpec Type INTEGER = 5
     * JobSpecSpecs.JOB_SPEC_TYPE_CUSTOM_REPORT_MEDIA_COPY
     */
    @JobSpecSpecsType(nameKey = "JobSpecSpecs_MediaCopies", typeKey = "JobSpecSpecs_Copies",
            runURL = RUN_URL_TYPE_CUSTOM_REPORT_TITLE)
    public static final int JOB_SPEC_TYPE_CUSTOM_REPORT_MEDIA_COPY = 5;

    /**
     * JobSpec Type INTEGER = 6
     * JobSpecSpecs.JOB_SPEC_TYPE_CUSTOM_REPORT_PATRON_GENERAL_INFO
     */
    @JobSpecSpecsType(nameKey = "JobSpecSpecs_PatronGeneralInformation", typeKey = "JobSpecSpecs_GeneralInformation",
            runURL = RUN_URL_TYPE_CUSTOM_REPORT_TITLE)
    public static final int JOB_SPEC_TYPE_CUSTOM_REPORT_PATRON_GENERAL_INFO = 6;

    /**
     * JobSpec Type INTEGER = 7
     * JobSpecSpecs.JOB_SPEC_TYPE_CUSTOM_REPORT_PATRON_TRANSACTION_SUMMARY
     */
    @JobSpecSpecsType(nameKey = "JobSpecSpecs_PatronTransactionSummary", typeKey = "JobSpecSpecs_TransactionSummary",
            runURL = RUN_URL_TYPE_CUSTOM_REPORT_TITLE)
    public static final int JOB_SPEC_TYPE_CUSTOM_REPORT_PATRON_TRANSACTION_SUMMARY = 7;

    /**
     * JobSpec Type INTEGER = 8
     * JobSpecSpecs.JOB_SPEC_TYPE_CUSTOM_REPORT_PATRON_CURRENT_CHECKOUTS
     */
    @JobSpecSpecsType(nameKey = "JobSpecSpecs_PatronCurrentCheckouts", typeKey = "JobSpecSpecs_CurrentCheckouts",
            runURL = RUN_URL_TYPE_CUSTOM_REPORT_TITLE)
    public static final int JOB_SPEC_TYPE_CUSTOM_REPORT_PATRON_CURRENT_CHECKOUTS = 8;

    /**
     * JobSpec Type INTEGER = 9
     * JobSpecSpecs.JOB_SPEC_TYPE_CUSTOM_REPORT_PATRON_CURRENT_FINES
     */
    @JobSpecSpecsType(nameKey = "JobSpecSpecs_PatronCurrentFinesrefunds", typeKey = "JobSpecSpecs_CurrentFinesrefunds",
            runURL = RUN_URL_TYPE_CUSTOM_REPORT_TITLE)
    public static final int JOB_SPEC_TYPE_CUSTOM_REPORT_PATRON_CURRENT_FINES = 9;

    /**
     * JobSpec Type INTEGER = 10
     * JobSpecSpecs.JOB_SPEC_TYPE_CUSTOM_REPORT_PATRON_CURRENT_HOLDS
     */
    @JobSpecSpecsType(nameKey = "JobSpecSpecs_PatronCurrentHoldsbookings", typeKey = "JobSpecSpecs_CurrentHoldsbookings",
            runURL = RUN_URL_TYPE_CUSTOM_REPORT_TITLE)
    public static final int JOB_SPEC_TYPE_CUSTOM_REPORT_PATRON_CURRENT_HOLDS = 10;

    /**
     * JobSpec Type INTEGER = 11
     * JobSpecSpecs.JOB_SPEC_TYPE_CUSTOM_REPORT_TEXTBOOK_TITLE
     */
    @JobSpecSpecsType(nameKey = "JobSpecSpecs_TextbookTitles", typeKey = "JobSpecSpecs_Titles",
            runURL = RUN_URL_TYPE_CUSTOM_REPORT_TITLE)
    public static final int JOB_SPEC_TYPE_CUSTOM_REPORT_TEXTBOOK_TITLE = 11;

    /**
     * JobSpec Type INTEGER = 12
     * JobSpecSpecs.JOB_SPEC_TYPE_CUSTOM_REPORT_TEXTBOOK_COPY
     */
    @JobSpecSpecsType(nameKey = "JobSpecSpecs_TextbookCopies", typeKey = "JobSpecSpecs_Copies",
            runURL = RUN_URL_TYPE_CUSTOM_REPORT_TITLE)
    public static final int JOB_SPEC_TYPE_CUSTOM_REPORT_TEXTBOOK_COPY = 12;

    /**
     * JobSpec Type INTEGER = 13
     * JobSpecSpecs.JOB_SPEC_TYPE_CUSTOM_REPORT_GENERAL_STATISTICS
     */
    @JobSpecSpecsType(nameKey = "JobSpecSpecs_GeneralStatistics", typeKey = "JobSpecSpecs_Statistics",
            runURL = RUN_URL_TYPE_CUSTOM_REPORT_TITLE)
    public static final int JOB_SPEC_TYPE_CUSTOM_REPORT_GENERAL_STATISTICS = 13;

    /**
     * JobSpec Type INTEGER = 14
     * JobSpecSpecs.JOB_SPEC_TYPE_CUSTOM_REPORT_ASSET_NAMES
     */
    @JobSpecSpecsType(nameKey = "JobSpecSpecs_AssetNames", typeKey = "JobSpecSpecs_Names",
            runURL = RUN_URL_TYPE_CUSTOM_REPORT_TITLE)
    public static final int JOB_SPEC_TYPE_CUSTOM_REPORT_ASSET_NAMES = 14;

    /**
     * JobSpec Type INTEGER = 15
     * JobSpecSpecs.JOB_SPEC_TYPE_CUSTOM_REPORT_ASSET_ITEMS
     */
    @JobSpecSpecsType(nameKey = "JobSpecSpecs_AssetItems", typeKey = "JobSpecSpecs_Items",
            runURL = RUN_URL_TYPE_CUSTOM_REPORT_TITLE)
    public static final int JOB_SPEC_TYPE_CUSTOM_REPORT_ASSET_ITEMS = 15;

    /**
     * JobSpec Type INTEGER = 16
     * JobSpecSpecs.JOB_SPEC_TYPE_CUSTOM_REPORT_TEXTBOOK_CLASSES
     */
    @JobSpecSpecsType(nameKey = "JobSpecSpecs_TextbookClasses", typeKey = "JobSpecSpecs_Classes",
            runURL = RUN_URL_TYPE_CUSTOM_REPORT_TITLE)
    public static final int JOB_SPEC_TYPE_CUSTOM_REPORT_TEXTBOOK_CLASSES = 16;

    /**
     * JobSpec Type INTEGER = 17
     * JobSpecSpecs.JOB_SPEC_TYPE_CUSTOM_REPORT_LIBRARY_STATISTICS
     */
    @JobSpecSpecsType(nameKey = "JobSpecSpecs_LibraryStatistics", typeKey = "JobSpecSpecs_Statistics",
            runURL = RUN_URL_TYPE_CUSTOM_REPORT_TITLE)
    public static final int JOB_SPEC_TYPE_CUSTOM_REPORT_LIBRARY_STATISTICS = 17;

    /**
     * JobSpec Type INTEGER = 18
     * JobSpecSpecs.JOB_SPEC_TYPE_CUSTOM_REPORT_ASSET_STATISTICS
     */
    @JobSpecSpecsType(nameKey = "JobSpecSpecs_AssetStatistics", typeKey = "JobSpecSpecs_Statistics",
            runURL = RUN_URL_TYPE_CUSTOM_REPORT_TITLE)
    public static final int JOB_SPEC_TYPE_CUSTOM_REPORT_ASSET_STATISTICS = 18;

    /**
     * JobSpec Type INTEGER = 19
     * JobSpecSpecs.JOB_SPEC_TYPE_CUSTOM_REPORT_TEXTBOOK_STATISTICS
     */
    @JobSpecSpecsType(nameKey = "JobSpecSpecs_TextbookStatistics", typeKey = "JobSpecSpecs_Statistics",
            runURL = RUN_URL_TYPE_CUSTOM_REPORT_TITLE)
    public static final int JOB_SPEC_TYPE_CUSTOM_REPORT_TEXTBOOK_STATISTICS = 19;

   /**
     * JobSpec Type INTEGER = 20
     * JobSpecSpecs.JOB_SPEC_TYPE_CUSTOM_REPORT_MEDIA_STATISTICS
     */
    @JobSpecSpecsType(nameKey = "JobSpecSpecs_MediaStatistics", typeKey = "JobSpecSpecs_Statistics",
            runURL = RUN_URL_TYPE_CUSTOM_REPORT_TITLE)
    public static final int JOB_SPEC_TYPE_CUSTOM_REPORT_MEDIA_STATISTICS = 20;

    /**
     * JobSpec Type INTEGER = 21
     * JobSpecSpecs.JOB_SPEC_TYPE_CUSTOM_REPORT_LIBRARY_REVIEWS
     */
    @JobSpecSpecsType(nameKey = "JobSpecSpecs_LibraryReviews", typeKey = "JobSpecSpecs_Reviews",
            runURL = RUN_URL_TYPE_CUSTOM_REPORT_TITLE)
    public static final int JOB_SPEC_TYPE_CUSTOM_REPORT_LIBRARY_REVIEWS = 21;

    /**
     * JobSpec Type INTEGER = 22
     * JobSpecSpecs.JOB_SPEC_TYPE_COLLECTION_STATS_REPORT
     */
    @JobSpecSpecsType(nameKey = "JobSpecSpecs_CollectionStatisticsHistorical", typeKey = "JobSpecSpecs_Statistics",
            runURL = "/backoffice/servlet/handlecollectionstatshistoricalform.do?action=Run&jobSpecID={1}&fromFavoriteReports=true")
    public static final int JOB_SPEC_TYPE_COLLECTION_STATS_REPORT = 22;

    /**
     * Local Circulation Reports > Bibliography
     * JobSpec Type INTEGER = 23
     * JobSpecSpecs.JOB_SPEC_TYPE_BIBLIOGRAPHY_REPORT
     */
    @JobSpecSpecsType(nameKey = "JobSpecSpecs_Bibliography", typeKey = "",
            runURL = "/backoffice/servlet/handlebibliographyform.do?action=Run&jobSpecID={1}&fromFavoriteReports=true")
    public static final int JOB_SPEC_TYPE_BIBLIOGRAPHY_REPORT = 23;

    /**
     * Local Circulation Reports > Library Title Copy List
     * JobSpec Type INTEGER = 24
     * JobSpecSpecs.JOB_SPEC_TYPE_LIBRARY_COPY_LIST_REPORT
     */
    @JobSpecSpecsType(nameKey = "JobSpecSpecs_LibraryTitleCopyList", typeKey = "JobSpecSpecs_Copies",
            runURL = "/backoffice/servlet/handlelibrarycopylistreportform.do?action=Run&jobSpecID={1}&fromFavoriteReports=true")
    public static final int JOB_SPEC_TYPE_LIBRARY_COPY_LIST_REPORT = 24;


    /**
     * Local Circulation Reports > Fine History
     * JobSpec Type INTEGER = 26
     * JobSpecSpecs.JOB_SPEC_TYPE_PATRON_FINE_HISTORY
     */
    @JobSpecSpecsType(nameKey = "JobSpecSpecs_FineHistory", typeKey = "JobSpecSpecs_Fines",
            runURL = "/backoffice/servlet/handlefinehistoryreportform.do?action=Run&jobSpecID={1}&fromFavoriteReports=true")
    public static final int JOB_SPEC_TYPE_PATRON_FINE_HISTORY = 26;

    /**
     * Textbook Reports > Textbook Title Copy List
     * JobSpec Type INTEGER = 25
     * JobSpecSpecs.JOB_SPEC_TYPE_TEXTBOOK_COPY_LIST_REPORT
     */
    @JobSpecSpecsType(nameKey = "JobSpecSpecs_TextbookTitleCopyList", typeKey = "JobSpecSpecs_Copies",
            runURL = "/backoffice/servlet/handletextbookcopylistreportform.do?action=Run&jobSpecID={1}&fromFavoriteReports=true")
    public static final int JOB_SPEC_TYPE_TEXTBOOK_COPY_LIST_REPORT = 25;


    /**
     * Local Circulation Reports > Class List
     * JobSpec Type INTEGER = 27
     * JobSpecSpecs.JOB_SPEC_TYPE_CLASS_LIST_REPORT
     */
    @JobSpecSpecsType(nameKey = "JobSpecSpecs_ClassList", typeKey = "JobSpecSpecs_ClassList",
            runURL = "/backoffice/servlet/handleclasslistreportform.do?action=Run&jobSpecID={1}&fromFavoriteReports=true")
    public static final int JOB_SPEC_TYPE_CLASS_LIST_REPORT = 27;

    /**
     * Local Circulation Reports > Media Title Copy List
     * JobSpec Type INTEGER = 28
     * JobSpecSpecs.JOB_SPEC_TYPE_MEDIA_COPY_LIST_REPORT
     */
    @JobSpecSpecsType(nameKey = "JobSpecSpecs_MediaTitleCopyList", typeKey = "JobSpecSpecs_Copies",
            runURL = "/backoffice/servlet/handlelibrarycopylistreportform.do?action=Run&jobSpecID={1}&fromFavoriteReports=true")
    public static final int JOB_SPEC_TYPE_MEDIA_COPY_LIST_REPORT = 28;

    /**
     * Textbook Reports > Textbook Statistics > Condition/Status Report
     * JobSpec Type INTEGER = 29
     * JobSpecSpecs.JOB_SPEC_TYPE_TEXTBOOK_CONDITION_AND_STATUS_REPORT
     */
    @JobSpecSpecsType(nameKey = "JobSpecSpecs_TextbookConditionstatus", typeKey = "JobSpecSpecs_Copies",
            runURL = "/backoffice/servlet/handledistricttextbookstatsform.do?action=Run&jobSpecID={1}&fromFavoriteReports=true")
    public static final int JOB_SPEC_TYPE_TEXTBOOK_CONDITION_AND_STATUS_REPORT = 29;

    /**
     * Textbook Reports > Adopted Textbook List
     * JobSpec Type INTEGER = 30
     * JobSpecSpecs.JOB_SPEC_TYPE_TEXTBOOK_ADOPTION_REPORT
     */
    @JobSpecSpecsType(nameKey = "JobSpecSpecs_TextbookAdoptions", typeKey = "JobSpecSpecs_Copies",
            runURL = "/backoffice/servlet/handletextbookadoptionreportform.do?action=Run&jobSpecID={1}&fromFavoriteReports=true")
    public static final int JOB_SPEC_TYPE_TEXTBOOK_ADOPTION_REPORT = 30;

    /**
     * Textbook Reports > Student to Textbook Ratio
     * JobSpec Type INTEGER = 31
     * JobSpecSpecs.JOB_SPEC_TYPE_TEXTBOOK_STUDENT_STATS_REPORT
     */
    @JobSpecSpecsType(nameKey = "JobSpecSpecs_StudentToTextbookStatistics", typeKey = "JobSpecSpecs_Copies",
            runURL = "/backoffice/servlet/handlestudenttotextbookstatsform.do?action=Run&jobSpecID={1}&fromFavoriteReports=true")
    public static final int JOB_SPEC_TYPE_TEXTBOOK_STUDENT_STATS_REPORT = 31;

    /**
     * Textbook Reports > Outstanding Textbook Obligations
     * JobSpec Type INTEGER = 32
     * JobSpecSpecs.JOB_SPEC_TYPE_OUTSTANDING_TEXTBOOK_OBLIGATIONS_REPORT
     */
    @JobSpecSpecsType(nameKey = "JobSpecSpecs_OutstandingTextbookObligations", typeKey = "JobSpecSpecs_Copies",
            runURL = "/backoffice/servlet/handleoutstandingtextbookobligationsform.do?action=Run&jobSpecID={1}&fromFavoriteReports=true")
    public static final int JOB_SPEC_TYPE_OUTSTANDING_TEXTBOOK_OBLIGATIONS_REPORT = 32;

    /**
     * Textbook Reports > Inventory Change Analysis
     * JobSpec Type INTEGER = 33
     * JobSpecSpecs.JOB_SPEC_TYPE_INVENTORY_CHANGE_ANALYSIS_REPORT
     */
    @JobSpecSpecsType(nameKey = "JobSpecSpecs_TextbookInventoryChangeAnalysis", typeKey = "JobSpecSpecs_Copies",
            runURL = "/backoffice/servlet/handletextbookinventorychangeanalysisreportform.do?action=Run&jobSpecID={1}&fromFavoriteReports=true")
    public static final int JOB_SPEC_TYPE_INVENTORY_CHANGE_ANALYSIS_REPORT = 33;

    /**
     * JobSpec Type INTEGER = 34
     * JobSpecSpecs.JOB_SPEC_TYPE_CUSTOM_REPORT_PATRON_COMMENTS
     */
    @JobSpecSpecsType(nameKey = "JobSpecSpecs_PatronRecommendationsMyQuestComments", typeKey = "JobSpecSpecs_RecommendationsMyQuestComments",
            runURL = RUN_URL_TYPE_CUSTOM_REPORT_TITLE)
    public static final int JOB_SPEC_TYPE_CUSTOM_REPORT_PATRON_COMMENTS = 34;


    /**
     * JobSpec Type INTEGER = 35
     * JobSpecSpecs.JOB_SPEC_TYPE_PATRON_UPDATE_JOB
     */
    @JobSpecSpecsType(nameKey = "JobSpecSpecs_PatronUpdateJob", typeKey = "", runURL = "")
    public static final int JOB_SPEC_TYPE_PATRON_UPDATE_JOB = 35;

    /**
     * JobSpec Type INTEGER = 36
     * JobSpecSpecs.JOB_SPEC_TYPE_ASSET_IMPORT_JOB
     */
    @JobSpecSpecsType(nameKey = "JobSpecSpecs_AssetImportJob", typeKey = "", runURL = "")
    public static final int JOB_SPEC_TYPE_ASSET_IMPORT_JOB = 36;

    /**
     * Textbook Reports > Open Orders by Title
     * JobSpec Type INTEGER = 37
     * JobSpecSpecs.JOB_SPEC_TYPE_TEXTBOOK_OPEN_ORDERS_BY_TITLE_REPORT
     */
    @JobSpecSpecsType(nameKey = "JobSpecSpecs_TextbookOpenOrdersByTitle", typeKey = "JobSpecSpecs_Copies",
            runURL = "/backoffice/servlet/handletextbookopenordersbytitlereportform.do?action=Run&jobSpecID={1}&fromFavoriteReports=true")
    public static final int JOB_SPEC_TYPE_TEXTBOOK_OPEN_ORDERS_BY_TITLE_REPORT = 37;

    /**
     * Resources Reports > Student To Resource Statistics
     * JobSpec Type INTEGER = 38
     * JobSpecSpecs.JOB_SPEC_TYPE_RESOURCE_STUDENT_STATS_REPORT
     */
    @JobSpecSpecsType(
        nameKey = "JobSpecSpecs_StudentToResourceStatistics",
        typeKey = "JobSpecSpecs_Copies",
        runURL =
            "/backoffice/servlet/handlestudenttoresourcestatsform.do?action=Run&jobSpecID={1}&fromFavoriteReports=true")
    public static final int JOB_SPEC_TYPE_RESOURCE_STUDENT_STATS_REPORT = 38;

    /**
     * Resources Reports > Adopted Textbook List
     * JobSpec Type INTEGER = 39
     * JobSpecSpecs.JOB_SPEC_TYPE_TEXTBOOK_RESOURCE_ADOPTION_REPORT
     */
    @JobSpecSpecsType(
        nameKey = "JobSpecSpecs_TextbookAdoptions",
        typeKey = "JobSpecSpecs_Copies",
        runURL =
            "/backoffice/servlet/handletextbookresourceadoptionreportform.do?action=Run&jobSpecID={1}&fromFavoriteReports=true")
    public static final int JOB_SPEC_TYPE_TEXTBOOK_RESOURCE_ADOPTION_REPORT = 39;

    /**
     * JobSpec Type INTEGER = 40
     * JobSpecSpecs.JOB_SPEC_TYPE_TEXTBOOK_RESOURCE_CONDITION_AND_STATUS_REPORT
     */
    @JobSpecSpecsType(nameKey = "JobSpecSpecs_TextbookResourceConditionstatus", typeKey = "JobSpecSpecs_Copies",
            runURL = "/backoffice/servlet/handledistrictresourcestatusform.do?action=Run&jobSpecID={1}&fromFavoriteReports=true")
    public static final int JOB_SPEC_TYPE_TEXTBOOK_RESOURCE_CONDITION_AND_STATUS_REPORT = 40;

    /**
     * JobSpec Type INTEGER = 41
     * JobSpecSpecs.JOB_SPEC_TYPE_RESOURCE_OPEN_ORDERS_BY_TITLE_REPORT
     */
    @JobSpecSpecsType(nameKey = "JobSpecSpecs_ResourceOpenOrdersByTitle", typeKey = "JobSpecSpecs_Copies",
        runURL = "/backoffice/servlet/handleresourceopenordersbytitlereportform.do?action=Run&jobSpecID={1}&fromFavoriteReports=true")
    public static final int JOB_SPEC_TYPE_RESOURCE_OPEN_ORDERS_BY_TITLE_REPORT = 41;


    /**
     * Its name does not begin with JOB_SPEC_TYPE, so it stays out of the prefix-based type lookups
     * and is not a type number.
     */
    public static final String JOB_SPEC_ID = "JobSpecID";
    /**
     * Declared limits for the job name and its sort key; no method in this class checks a length
     * against them.
     */
    public static final int JOB_SPEC_JOBNAME_MAXSIZE = 128;
    public static final int JOB_SPEC_JOBNAMESORTKEY_MAXSIZE = 255;

    /**
     * Sort choices numbered 0 to 3, a separate range from the type numbers; JOB_SPEC_SORT_BY_TYPE
     * does not begin with JOB_SPEC_TYPE, so it is not read as a type.
     */
    public static final int JOB_SPEC_SORT_BY_NAME = 0;
    public static final int JOB_SPEC_SORT_BY_TYPE = 1;
    public static final int JOB_SPEC_SORT_BY_CREATED_BY = 2;
    public static final int JOB_SPEC_SORT_BY_LAST_RUN = 3;

    /**
     * Blocks instantiation of the constant holder.
     */
    private JobSpecSpecs() {
    }


    /**
     * Returns a select-list expression; for alias "js" it yields "(CASE js.JobSpecType WHEN 1 THEN
     * N'<name of type 1>' … ELSE N'<unknown label>' END) AS JobSpecTypeDescription". The alias is
     * concatenated as given, so it must be the alias of the job spec table in the query that
     * embeds this fragment.
     */
    public static String getSQLJobTypeCase(String alias) {
        // Simple CASE form: each WHEN below compares the JobSpecType column of the aliased table
        // with one type number.
        QueryBuffer result = new QueryBuffer("    (CASE " + alias + ".JobSpecType \n");
        // Stays null if the reflection lookup throws, which drives the branch at the if below.
        Map jobSpecTypes = null;
        try {
            // The map is keyed by each constant's Integer value and holds its annotation, as the
            // casts in the loop below show; only static fields whose names start with
            // JOB_SPEC_TYPE are collected.
            jobSpecTypes = AnnotationHelper.getAnnotationsForStaticFieldWithPrefix(JobSpecSpecs.class, JobSpecSpecsType.class, "JOB_SPEC_TYPE");
        } catch (NoSuchFieldException ex) {
            // shouldn't be possible, but just in case....
        }

        // When the lookup failed, no WHEN or ELSE branch is written and the fragment goes straight
        // from the CASE opening to END.
        if (jobSpecTypes != null) {
            // WHEN branches come out in the map's iteration order; because every constant has a
            // distinct value, that order does not change which name a row gets.
            Iterator iter = jobSpecTypes.keySet().iterator();
            while (iter.hasNext()) {
                Integer jobSpecType = (Integer) iter.next();
                JobSpecSpecsType annotation = (JobSpecSpecsType) jobSpecTypes.get(jobSpecType);
                // The localized name is passed through makeSafeSQLString before it goes between
                // quotes, so a name containing a quote character cannot end the literal early.
                String displayable = QueryBuffer.makeSafeSQLString(MessageHelper.formatMessage(annotation.nameKey()));
                result.append("        WHEN " );
                result.append(jobSpecType.toString());
                // The N prefix makes a national-character literal, so names translated into
                // non-Latin scripts keep their characters.
                result.append(" THEN N'");
                result.append(displayable);
                result.append("'\n");
            }
            // Catches stored type numbers that have no constant, such as 99, and shows the
            // localized unknown label for them instead of NULL.
            result.append("        ELSE N'" + QueryBuffer.makeSafeSQLString(MessageHelper.formatMessage("JobSpecSpecs_Unknown")) + "' \n");
        }
        // No leading or trailing comma is written, so the caller places the fragment within the
        // select list.
        result.append("     END) AS JobSpecTypeDescription");
        return result.toString();
    }


    /**
     * Thin wrapper over JobSpec.create; the type number is not checked against the constants here,
     * and any CreateException from the entity layer reaches the caller unchanged.
     */
    public static JobSpec createInstance(Long siteID,
            int jobSpecType,
            Long JobID,
            Timestamp lastRunTime,
            String jobSpecParms,
            Long creatorUserID
    ) throws CreateException {
        // Every instance made this way gets the literal name "name", and the last two arguments of
        // create are always null.
        return JobSpec.create(siteID, jobSpecType, "name", JobID, lastRunTime, jobSpecParms, creatorUserID, null, null);
    }





    /**
     * Finds the constant whose value equals the argument and returns its nameKey resolved by
     * MessageHelper; for 23 that is the text for JobSpecSpecs_Bibliography. Types 30 and 39 share
     * one nameKey, so both return the same name. A number with no constant, such as 25's unused
     * neighbour 42, returns the localized undefined label rather than null.
     */
    public static String getReportTypeName(int jobSpecSpecs_JobSpecType) {
        String typeDisplayable = null;

        try {
            // A lookup by value, not by name, so constants declared out of numeric order (26
            // before 25) are still found.
            JobSpecSpecsType annotation = AnnotationHelper.getAnnotationForStaticFieldWithValue(JobSpecSpecs.class, JobSpecSpecsType.class, "JOB_SPEC_TYPE", jobSpecSpecs_JobSpecType);
            typeDisplayable = MessageHelper.formatMessage(annotation.nameKey());
        } catch (NoSuchFieldException ex) {
            // The fallback keeps the method from returning null for unknown numbers, so callers
            // can print the result directly.
            typeDisplayable = MessageHelper.formatMessage("JobSpecSpecs_Undefined");
        }

        return typeDisplayable;
    }



    /**
     * Returns the annotation's pushable attribute for the given type. None of the constants here
     * sets pushable, so each defined type returns that attribute's declared default; a number with
     * no constant returns false.
     */
    public static boolean isPushable(int jobSpecSpecs_JobSpecType) {
        // The variable name is shared with getReportTypeName, but here it holds the pushable flag,
        // not display text.
        boolean typeDisplayable = false;

        try {
            JobSpecSpecsType annotation = AnnotationHelper.getAnnotationForStaticFieldWithValue(JobSpecSpecs.class, JobSpecSpecsType.class, "JOB_SPEC_TYPE", jobSpecSpecs_JobSpecType);
            typeDisplayable = annotation.pushable();
        } catch (NoSuchFieldException ex) {
            typeDisplayable = false;
        }

        return typeDisplayable;
    }

    /**
     * Works like isPushable, reading scheduleable instead; no constant here sets it, so each known
     * type yields the attribute's default, and an unknown number yields false.
     */
    public static boolean isScheduleable(int jobSpecSpecs_JobSpecType) {
        boolean typeDisplayable = false;

        try {
            JobSpecSpecsType annotation = AnnotationHelper.getAnnotationForStaticFieldWithValue(JobSpecSpecs.class, JobSpecSpecsType.class, "JOB_SPEC_TYPE", jobSpecSpecs_JobSpecType);
            typeDisplayable = annotation.scheduleable();
        } catch (NoSuchFieldException ex) {
            typeDisplayable = false;
        }

        return typeDisplayable;
    }

    /**
     * Returns the raw template with {1} left in place; for 23 it returns the bibliography form URL
     * ending in jobSpecID={1}&fromFavoriteReports=true. Types 35 and 36 have runURL set to an
     * empty string and return it as is.
     */
    public static String getReportRunURL(int jobSpecSpecs_JobSpecType) {
        String reportRunURL = null;

        try {
            JobSpecSpecsType annotation = AnnotationHelper.getAnnotationForStaticFieldWithValue(JobSpecSpecs.class, JobSpecSpecsType.class, "JOB_SPEC_TYPE", jobSpecSpecs_JobSpecType);
            // No MessageHelper call here: the URL is not a message key and is returned exactly as
            // written in the annotation.
            reportRunURL = annotation.runURL();
        } catch (NoSuchFieldException ex) {
            // For an unknown type the result is localized undefined text, not a URL, so a caller
            // cannot tell by type alone whether it got a link.
            reportRunURL = MessageHelper.formatMessage("JobSpecSpecs_Undefined");
        }

        return reportRunURL;
    }

    /**
     * Despite the parameter name, the argument is a job spec type number; the method returns the
     * localized typeKey, so 3, 5 and 12 all give the text for JobSpecSpecs_Copies.
     */
    public static String getDisplayableDataType(int dataType) {
        String result = null;

        try {
            JobSpecSpecsType annotation = AnnotationHelper.getAnnotationForStaticFieldWithValue(JobSpecSpecs.class, JobSpecSpecsType.class, "JOB_SPEC_TYPE", dataType);
            result = MessageHelper.formatMessage(annotation.typeKey());
        } catch (NoSuchFieldException ex) {
            // Unknown numbers give an empty string here, unlike getReportTypeName and
            // getReportRunURL, which return the undefined label.
            result = "";
        }

        return result;
    }

}
