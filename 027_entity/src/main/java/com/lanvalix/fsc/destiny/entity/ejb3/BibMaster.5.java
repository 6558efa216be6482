package com.lanvalix.fsc.destiny.entity.ejb3;
import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
import com.lanvalix.fsc.commons.util.Hex;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.ConcurrencyException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.DestinySystemProperties;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.MarcHelper;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.xml.AssetTemplateHierarchyBase;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;
import com.lanvalix.fsc.jbosshelper.ejb3.DirtyOverridable;
import com.lanvalix.fsc.jbosshelper.ejb3.MergeTransients;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@NamedQueries({
        @NamedQuery(
                name = "BibMaster.findByStateBibID",
                query = "FROM BibTextbook WHERE stateBibID = :stateBibID"),

        @NamedQuery(
                name = "BibMaster.findBySortableTitleAndMaterial",
                query = " FROM BibMaster  WHERE collectionType = :collectionType AND titleSortKey = :titleSortKey AND bibType = :bibType"),
        @NamedQuery(
                name = "BibMaster.findAll",
                query = " FROM BibMaster"),
        @NamedQuery(
                name = "BibMaster.findWPEItemsPriorToUpdatedTime",
                query = " FROM BibMaster WHERE collectionType = :collectionType  AND dateUpdated < :dateUpdated")})
@Cache(usage = CacheConcurrencyStrategy.TRANSACTIONAL)
@EntityCache(type = CacheType.LARGE)
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(
        name = "HibernateSequenceCache",
        strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
        parameters = @Parameter(name = "seqName", value = "sBibID"))

public class BibMaster
        extends ConsortiumEntity
        implements MergeTransients<BibMaster>, DirtyOverridable {

    private static DestinyLogger logger = new DestinyLogger("bibmaster", BibMaster.class);

    @Id
    @GeneratedValue(generator = "HibernateSequenceCache")
    public Long bibID;

    public java.sql.Timestamp created;

    public int collectionType;

    /* <h3> This is a method required for a one-off Lexile alliance recon with AWOL</h3> */
    public static final BibMaster findByTitleAndAuthorOnlyForLexileAllianceReconOnly(BibMarc marc, Long ignoreBibID,
            int collectionType)
                    throws BaseException, javax.ejb.FinderException {
        if (!DestinySystemProperties.isInAWOLServerMode()) {
            throw new BaseException("Must be in AWOL mode to search by Title/Author for Lexile only");
        }
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        BibMaster bibMaster = null;
        SubfieldTag titleTag = marc.getMainTitleTag();
        if (titleTag == null) {
            throw new FinderException("Title tag is required for duplicate checking");
        }
        int maxTitleChars = 150;
        int maxAuthorChars = 80;
        if (DestinySystemProperties.isInAWOLServerMode() && collectionType == 2) {
            maxTitleChars = 32;
            maxAuthorChars = 20;
        }
        String title = StringHelper.leftMost(titleTag.getSortable(), maxTitleChars);
        /* In order to deal with differences between Destiny and AWOL set the non-filing
         * indicator to 0 and rerun the comparison */
        titleTag.setSecondIndicator('0');
        String titleNonFiling = StringHelper.leftMost(titleTag.getSortable(), maxTitleChars);
        if (titleNonFiling.equals(title)) {
            titleNonFiling = null;
        }

        // If non-filing indicator is null and we are in AWOL server getSortable()
        // never removes leading articles, so remove article manually and rerun the comparison
        if (DestinySystemProperties.isInAWOLServerMode() && titleNonFiling == null) {
            titleNonFiling = MarcHelper.removeLeadingArticle(title);
            if (titleNonFiling.equals(title)) {
                titleNonFiling = null;
            }
        }

        SubfieldTag authorTag = marc.getMainAuthorTag();
        String author = null;
        if (authorTag != null) {
            author = StringHelper.leftMost(authorTag.getSortable(), maxAuthorChars);
        }
        if (title != null) {
            // Run Search one to find a match to use exactly the same matching rules
            // that AWOL would use if this was being processed in standalone mode.
            String masterQuery = "";
            masterQuery = buildRelaxedMatchQueryString(10, marc.getMaterialType(),
                    title, titleNonFiling, author, null, null, null,
                    null, ignoreBibID, collectionType, true, marc.getBibSubType(), false, true, marc);
            masterQuery = "SELECT BibID FROM (" + masterQuery + ") AS Temp " + "ORDER BY TagPriority";
            try {
                if (logger.isDebugEnabled()) {
                    logger.debug("Query for findByStrictMatchingRules is ->" + masterQuery);
                }
                conn = new PooledConnection();
                stmt = conn.createStatement();
                rs = stmt.executeQuery(masterQuery);
                if (rs.next()) {
                    Long bibID = new Long(rs.getLong("BIBID"));
                    bibMaster = EJBHelper.findByPK(BibMaster.class, bibID);
                }
            } catch (BaseException ex) {
                throw new EJBException("Failure getting pooled connection", ex);
            } catch (SQLException e) {
                throw new EJBException("Failure finding match with query =>" + masterQuery, e);
            } finally {
                DbUtilCommon.closeNoThrow(rs, stmt, conn);
            }
        }
        if (bibMaster == null) {
            throw new javax.ejb.FinderException("No match exists");
        }
        return (bibMaster);
    }

    /* <h3> This is a method required for a one-off Lexile alliance recon with AWOL</h3> */
    public static final BibMaster findByStdNumberOnlyForLexileAllianceReconOnly(BibMarc marc)
            throws BaseException, javax.ejb.FinderException {
        if (!DestinySystemProperties.isInAWOLServerMode()) {
            throw new BaseException("Must be in AWOL mode to search by standard number for lexile only");
        }

        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        BibMaster bibMaster = null;
        String lccnList = DbUtil.buildStringArrayFromCol(
                marc.getSortableTags(10).iterator());
        String isbnList = DbUtil.buildStringArrayFromCol(marc.getSortableISBNs().iterator());
        String issnList = DbUtil.buildStringArrayFromCol(
                marc.getSortableTags(22).iterator());

        if (logger.isDebugEnabled()) {
            logger.debug("lccnList is " + lccnList);
            logger.debug("isbnList is " + isbnList);
            logger.debug("issnList is " + issnList);
        }

        if (lccnList != null || isbnList != null || issnList != null) {
            boolean orRequired = false;
            String masterQuery = "SELECT top 1 b.BibID\r\n"
                    + "FROM BibMaster b\r\n"
                    + "JOIN MediaHeadings bh ON bh.BibID = b.BibID\r\n"
                    + "WHERE BibType = 2 \r\n"
                    + "AND b.collectionType = 2\r\n"
                    + "AND (";
            if (lccnList != null) {
                masterQuery += "(bh.SearchKey IN " + lccnList + " AND bh.TagNumber = "
                        + 10 + " )\r\n";
                orRequired = true;
            }
            if (isbnList != null) {
                if (orRequired) {
                    masterQuery += " OR ";
                }
                masterQuery += "(bh.SearchKey IN " + isbnList + " AND bh.TagNumber = "
                        + 20 + " )\r\n";
                orRequired = true;
            }
            if (issnList != null) {
                if (orRequired) {
                    masterQuery += " OR ";
                }
                masterQuery += "(bh.SearchKey IN " + issnList + " AND bh.TagNumber ="
                        + 22 + " )\r\n";
            }

            masterQuery += " ) ORDER BY bh.TagNumber";
            try {
                if (logger.isDebugEnabled()) {
                    logger.debug("Query for findByStrictMatchingRules is ->" + masterQuery);
                }
                conn = new PooledConnection();
                stmt = conn.createStatement();
                rs = stmt.executeQuery(masterQuery);
                if (rs.next()) {
                    Long bibID = new Long(rs.getLong("BIBID"));
                    bibMaster = EJBHelper.findByPK(BibMaster.class, bibID);
                }
            } catch (BaseException ex) {
                throw new EJBException("Failure getting pooled connection", ex);
            } catch (SQLException e) {
                throw new EJBException("Failure finding match with query =>" + masterQuery, e);
            } finally {
                DbUtilCommon.closeNoThrow(rs);
                DbUtilCommon.closeNoThrow(stmt);
                DbUtilCommon.closeNoThrow(conn);
            }
        }
        if (bibMaster == null) {
            throw new javax.ejb.FinderException("No match exists");
        }
        return (bibMaster);
    }

    private final static String getLikeOrEqualsOperator(String value, int maxLength) {
        String result;
        String literal = value.replace("'", "''");
        if (value.length() >= maxLength) {
            result = " LIKE N'" + literal + "%' ";
        } else {
            result = " = N'" + literal + "' ";
        }
        return result;
    }

    private final static String getSortByAuthorPubYear(String author, Integer pubYear) {
        String sortBy = "";
        if (!StringHelper.isEmpty(author) || pubYear != null) {
            sortBy = " ORDER BY ";
            if (!StringHelper.isEmpty(author)) {
                sortBy += " CircCatAdmin.isEmptyString(AuthorSortKey) ";
            }
            if (pubYear != null) {
                if (!StringHelper.isEmpty(author)) {
                    sortBy += ",";
                }
                sortBy += "CircCatAdmin.isEmptyInt(PublicationYear)";
            }
        }
        return sortBy;
    }

    public java.sql.Timestamp getCreated() {
        if (created != null) {
            return new Timestamp(created.getTime());
        }
        return (created);
    }

    public static Integer stringToInteger(String str) {
        Integer result = null;
        if (str != null) {
            try {
                result = Integer.valueOf(str);
            } catch (NumberFormatException ex) {
                // ignore this exception.
            }
        }
        return result;
    }

    @SuppressWarnings("null")
    private AssetTemplateHierarchyBase getAssetTemplate() throws BaseException {
        AssetTemplateHierarchyBase result = null;
        if (getCollectionType() != 4) {
            throw new BaseException("Bibs that are not of type asset cannot have an asset template");
        }
        try {
            AssetTemplate template = AssetTemplate.findByPrimaryKey(getBibAsset().getTemplateID());
            result = template.getAssetTemplateHierarchyValue();
        } catch (Exception ex) {
            logger.error("Failed to get asset template for bib " + bibID, ex);
            throw new BaseException("Failed to get asset template for bib " + bibID, ex);
        }
        return result;
    }

    /*
     * Delete all user defined quizzes for the given bib.
     */
    private static void deleteUserDefinedQuizzes(Connection conn, Long theBibID) throws BaseException {
        Statement stmt = null;
        String sql = "DELETE FROM QuizData WHERE LocalQuiz = 1 AND QuizID IN ("
                + "    SELECT QuizID FROM QuizBibMasterJoin WHERE BibID = " + theBibID
                + ")";
        try {
            stmt = conn.createStatement();
            stmt.executeUpdate(sql);
        } catch (SQLException ex) {
            throw new BaseException("SQL Exception deleting User Defined Quizzes (bibID: " + theBibID + ")", ex);
        } finally {
            DbUtilCommon.closeNoThrow(stmt);
        }
    }

    static void buildReadingProgramQuizLinks(Connection conn, Long theBibID) throws BaseException {
        Statement stmt = null;
        final String SQL = "{CALL ProcessQuizLinkForBib(" + theBibID + ")}";
        try {
            stmt = conn.createStatement();
            stmt.execute(SQL);
        } catch (SQLException ex) {
            throw new BaseException("Error processing quiz links SQL: " + SQL + " for bibID:" + theBibID, ex);
        } finally {
            DbUtilCommon.closeNoThrow(stmt);
        }
    }

    private static void deleteHeadings(Connection conn, Long theBibID) throws SQLException {
        Statement stmt = null;
        try {
            if (UserContext.isTestPropertyPresent("PROPERTY_THROW_DEADLOCK_TEST_ONL")) {
                // if this property is set, we fake a deadlock on the first attempt,
                // remove the property and let it continue as normal on the next run
                UserContext.removeTestProperty("PROPERTY_THROW_DEADLOCK_TEST_ONL");
                // construct a fake SQLException
                throw new SQLException("This is a fake SQL Exception designed to test DEADLOCK", null, 1205);
            }
            stmt = conn.createStatement();
            stmt.executeUpdate("DELETE FROM BIBHEADINGS WHERE BIBID = " + theBibID.longValue());
        } finally {
            DbUtilCommon.closeNoThrow(stmt);
        }
    }

    private static void deleteAssetHeadings(Connection conn, Long theBibID) throws BaseException {
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            try {
                stmt.executeUpdate("DELETE FROM ASSETHEADINGSTEXT WHERE BibID = " + theBibID.longValue() + " AND CopyID IS NULL");
            } catch (SQLException ex) {
                throw new BaseException("Failed to delete asset text headings (bibID " + theBibID + ")", ex);
            }
            try {
                stmt.executeUpdate("DELETE FROM ASSETHEADINGSNUMERIC WHERE BibID = " + theBibID.longValue() + " AND CopyID IS NULL");
            } catch (SQLException ex) {
                throw new BaseException("Failed to delete asset numeric headings (bibID " + theBibID + ")", ex);
            }
        } catch (SQLException ex) {
            throw new BaseException("Failed to create a sql statement", ex);
        } finally {
            DbUtilCommon.closeNoThrow(stmt);
        }
    }

    //TODO: use the array versions instead of having to populate lists every time.
    private static List getAuthorTags() {
        return intAsList(BibMarc.MARC_AUTHOR_TAGS);
    }

    private static List getTitleTags() {
        return intAsList(BibMarc.MARC_TITLE_TAGS);
    }

    private static List getSubjectTags() {
        return intAsList(BibMarc.MARC_SUBJECT_TAGS);
    }

    private static List getLanguageTags() {
        List allLangTags = intAsList(BibMarc.MARC_LANGUAGE_TAGS);
        allLangTags.add(0, Integer.valueOf(8));
        return allLangTags;
    }

    private static List getRDAMediaTags() {
        return intAsList(BibMarc.MARC_RDA_MEDIA_TAGS);
    }

    private static List getRDACarrierTag() {
        return intAsList(BibMarc.MARC_RDA_CARRIER_TAGS);
    }

    private static List getRDAContentTag() {
        return intAsList(BibMarc.MARC_RDA_CONTENT_TAGS);
    }

    private static List getSeriesTags() {
        return intAsList(BibMarc.MARC_SERIES_TAGS);
    }

    private static List intAsList(int[] array) {
        List list = new ArrayList();
        for (int pos = 0; pos < array.length; pos++) {
            list.add(new Integer(array[pos]));
        }
        return list;
    }

    public void rebuildMarcHeadingAndQuizLinks_TESTINGONLY() throws BaseException {
        Connection conn = null;
        try {
            conn = new PooledConnection();
            rebuildMarcHeadingAndQuizLinks(conn);
        } finally {
            DbUtil.closeNoThrow(conn);
        }
    }

    public void rebuildMarcHeadingAndQuizLinks(Connection conn) throws BaseException {
        if (!DestinySystemProperties.isAWOLInitalDataLoad()) {
            boolean libraryCollectionOnly = this.collectionType == 0;
            boolean success = false;
            int numTries = Integer.getInteger("PROPERTY_REBUILD_HEADINGS_DEADLOCK_RETRY", Integer.valueOf(3)) + 1;
            while (!success && numTries > 0) {
                try {
                    deleteHeadings(conn, bibID);
                    success = true;
                } catch (SQLException ex) {
                    --numTries;
                    if (ConcurrencyException.looksInAnyWayLikeDeadlockCaused(ex) && numTries > 0) {
                        StringBuilder warning = new StringBuilder();
                        warning.append("Deadlock occured during delete headings (bibID ").append(bibID).append(")");
                        warning.append(" Retries left: ").append(numTries);
                        logger.warn(warning.toString());
                    } else {
                        throw new BaseException("Failed to delete headings (bibID " + bibID + ")", ex);
                    }
                }
            }
            BibMarc currentMARC = retrieveMARCData();
            //Rebuild the headings table for this bib.
            buildHeadings(conn, currentMARC,
                    bibID,
                    this.collectionType,
                    getBibType());
            // rebuild reading program links
            if (libraryCollectionOnly) {
                buildReadingProgramQuizLinks(conn, bibID);
                buildFountasLinks(conn, bibID);
                buildLexileLinks(conn, bibID);
                buildCurriculumTagBibmasterJoin(conn, bibID, currentMARC);
            }
        }
    }

    private static void buildCurriculumTagBibmasterJoin(Connection conn, Long bibID, BibMarc currentMARC)
            throws BaseException {
        String bibIDStr = String.valueOf(bibID);

        // Remove any CurriculumTagBibmasterJoin table rows for this bib
        final String DELETE_SQL = "DELETE FROM CurriculumTagBibmasterJoin WHERE BibId = " + bibIDStr;
        Statement stmtDelete = null;
        try {
            stmtDelete = conn.createStatement();
            stmtDelete.executeUpdate(DELETE_SQL);
        } catch (SQLException ex) {
            throw new BaseException("Could not delete CurriculumTagBibmasterJoin table rows for BibID: " + bibIDStr
                    + ", SQL: " + DELETE_SQL, ex);
        } finally {
            DbUtilCommon.closeNoThrow(stmtDelete);
        }

        // !!! Only proceed if this bib has isbn(s)
        List<String> isbns = currentMARC.getSortableISBNs();
        if (isbns == null || isbns.isEmpty()) {
            return;
        }

        // Get all the curriculum tag ids that match the isbns for this bib
        String isbnsCommaSeparatedList = "'" + StringHelper.convertListToStringWithSeparator(isbns, "','") + "'";
        QueryBuffer selectQuery = new QueryBuffer();
        selectQuery.append("SELECT DISTINCT CurriculumTagId "
                + "FROM CurriculumTagHeading WHERE Isbn IN (");
        for (int i = 0; i < isbns.size(); i++) {
            if (i > 0) {
                selectQuery.append(", ");
            }
            selectQuery.addParameter(isbns.get(i));
        }
        selectQuery.append(")");
        final String SELECT_SQL = selectQuery.toString();
        PreparedStatement stmtSelect = null;
        ResultSet rs = null;
        try {
            stmtSelect = selectQuery.prepareStatement(conn);
            rs = stmtSelect.executeQuery();
            while (rs.next()) {
                String curriculumTagIdStr = String.valueOf(rs.getLong("CurriculumTagId"));
                final String INSERT_SQL = "INSERT INTO CurriculumTagBibmasterJoin (CurriculumTagId, BibId) "
                        + "VALUES (" + curriculumTagIdStr + ", " + bibIDStr + ")";
                Statement stmtInsert = null;
                try {
                    stmtInsert = conn.createStatement();
                    stmtInsert.executeUpdate(INSERT_SQL);
                } catch (SQLException ex) {
                    throw new BaseException(
                            "Could not write row in CurriculumTagBibmasterJoin table for CurriculumTagId: "
                            + curriculumTagIdStr + " and BibId: " + bibIDStr + ", SQL: " + INSERT_SQL, ex);
                } finally {
                    DbUtilCommon.closeNoThrow(stmtInsert);
                }
            }
        } catch (SQLException ex) {
            throw new BaseException("Could not get CurriculumTagIds from CurriculumTagHeading table for Isbns: "
                    + isbnsCommaSeparatedList + ", SQL: " + SELECT_SQL, ex);
        } finally {
            DbUtilCommon.closeNoThrow(rs, stmtSelect, null);
        }
    }

    public static String sha1StringForBytes(byte[] bytes) {
        String result = null;
        if (bytes != null) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                byte[] resultBytes = md.digest(bytes);
                if (resultBytes != null) {
                    result = Hex.toHexString(resultBytes).toLowerCase();
                }
            } catch (NoSuchAlgorithmException ex) {
                result = null;
            }
        }
        return result;
    }

    public static String universalDiscoveryDocumentIDForBibMARC(Connection conn, BibMarc bibMarc, Long bibID) throws BaseException {
        String sha1String = null;
        char savedEncoding = bibMarc.getCharacterCodingScheme();
        try {
            bibMarc.setCharacterCodingScheme('a');
            byte[] marc = bibMarc.getUniversalDiscoveryMarcBytes();
            sha1String = sha1StringForBytes(marc);
            QueryBuffer query = new QueryBuffer();
            query.append("SELECT COUNT(*) FROM BibMaster WHERE sha1 = ").addParameter(sha1String)
                    .append(" AND BibID <> ").addParameter(bibID);
            PreparedStatement stmt = null;
            ResultSet rs = null;
            try {
                stmt = query.prepareStatement(conn);
                rs = stmt.executeQuery();
                if (rs.next() && rs.getInt(1) > 0) {
                    sha1String = sha1StringForBytes(appendBibIDToMarcBytes(marc, bibID));
                }
            } catch (SQLException ex) {
                throw new BaseException("Error in UD duplicate record check: " + query.toString(), ex);
            } finally {
                DbUtil.closeNoThrow(rs, stmt, (Connection) null);
            }
        } finally {
            bibMarc.setCharacterCodingScheme(savedEncoding);
        }
        return sha1String;
    }

    /**
     * Appends the BibID Long value to the end of the marcBytes byte array, iff
     * it's been determined that this is a duplicate, so always assuming it
     * is appending to the "active" record bibID
     */
    public static byte[] appendBibIDToMarcBytes(byte[] marcBytes, Long bibID) throws BaseException {
        ByteArrayOutputStream marcStream = new ByteArrayOutputStream();
        try {
            marcStream.write(marcBytes);
            marcStream.write(String.valueOf(bibID).getBytes("UTF-8"));
        } catch (IOException ex) {
            throw new BaseException("Error building up byte array for UD duplicate record check", ex);
        }
        return marcStream.toByteArray();
    }


}
