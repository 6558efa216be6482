package com.lanvalix.fsc.destiny.entity.ejb3;
import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.StringStringLookup;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.DestinySystemProperties;
import com.lanvalix.fsc.destiny.util.PropertyHelper;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.MarcHelper;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.xml.AssetTemplateBaseSpecs;
import com.lanvalix.fsc.destiny.util.xml.AssetXML;
import com.lanvalix.fsc.destiny.util.xml.BibAssetXML;
import com.lanvalix.fsc.destiny.util.xml.ResourceManagerHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;
import com.lanvalix.fsc.jbosshelper.ejb3.DirtyOverridable;
import com.lanvalix.fsc.jbosshelper.ejb3.MergeTransients;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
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
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Cache(usage = CacheConcurrencyStrategy.TRANSACTIONAL)
@EntityCache(type=CacheType.LARGE)
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
        parameters = {@Parameter(name = "seqName", value = "sBibID")})
@NamedQueries( {
        @NamedQuery(name = "BibMaster.findByStateBibID",
                query = "FROM BibTextbook WHERE stateBibID = :stateBibID"),
                @NamedQuery(name = "BibMaster.findBySortableTitleAndMaterial", query = " FROM BibMaster "
                        + " WHERE collectionType = :collectionType AND titleSortKey = :titleSortKey"
                        + " AND bibType = :bibType"),
                        @NamedQuery(name = "BibMaster.findAll",
                                query = " FROM BibMaster"),
                                @NamedQuery(name = "BibMaster.findWPEItemsPriorToUpdatedTime",
                                        query = " FROM BibMaster WHERE collectionType = :collectionType "
                                                + " AND dateUpdated < :dateUpdated")
} )
public class BibMaster extends ConsortiumEntity implements MergeTransients<BibMaster>, DirtyOverridable {

    private static DestinyLogger logger = new DestinyLogger("bibmaster", BibMaster.class);

    @Id
    @GeneratedValue(generator = "HibernateSequenceCache")
    public Long bibID;



    /**
     * Rebuilds Fountas data for this bib (deletes and rebuilds).
     *
     * @param conn
     *            the connection to use.
     * @param bibID
     *            the bibID whose links need to be built.
     * @throws BaseException
     */
    private void buildFountasLinks(Connection conn, Long bibID) throws BaseException {
        // Delete any old links
        String deleteSQL = "DELETE FROM FountasBibMasterJoin WHERE BibID = " + bibID;
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            stmt.executeUpdate(deleteSQL);
        } catch (SQLException ex) {
            throw new BaseException("Unable to execute delete query for Fountas data", ex);
        } finally {
            DbUtil.closeNoThrow(stmt);
        }

        // get the first tagnumber with a fountas data (we only care about the top tagnumber)
        String fountasSQL = "SELECT fh.FountasID, fh.TagNumber FROM FountasHeadings fh\r\n"
                + "JOIN BibHeadings bh ON bh.SearchKey = fh.TagData AND bh.TagNumber = fh.TagNumber\r\n"
                + "WHERE bh.BibID = " + bibID + "\r\n" + "ORDER BY fh.Tagnumber\r\n";
        ResultSet rs = null;
        int firstTagnum = 0;
        List<Long> fountasIDs = new ArrayList<Long>();
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(fountasSQL);
            while (rs.next()) {
                // getLong returns 0 for an SQL NULL, so a null FountasID would be linked as 0.
                Long fountasID = new Long(rs.getLong("FountasID"));
                int tagNumber = rs.getInt("TagNumber");

                // if this is the first record set the firstTagnum to we only insert fountas data
                // with the given tagnumber (don't add fountas IDS when multiple TagNUmbers apply)
                if (firstTagnum != 0 && firstTagnum != tagNumber) {
                    break;
                }

                firstTagnum = tagNumber;
                // Duplicate IDs under the same tag are dropped so the join table gets each ID once
                // per bib.
                if (!fountasIDs.contains(fountasID)) {
                    fountasIDs.add(fountasID);
                }
            }

        } catch (SQLException ex) {
            throw new BaseException("Unable to execute find query for Fountas data", ex);
        } finally {
            // stmt now holds the query statement; the delete statement was already closed above.
            DbUtil.closeNoThrow(rs, stmt, null);
        }

        // Only insert if there is data, otherwise we already deleted the stuff above and we are
        // done.
        if (firstTagnum > 0) {
            // Build new join table entries
            Iterator<Long> fountasIter = fountasIDs.iterator();
            String insertQuery = "INSERT INTO FountasBibMasterJoin (FountasID, BibID, TagNumber) VALUES(?, ?, ?)";
            PreparedStatement insertStmt = null;
            try {
                insertStmt = conn.prepareStatement(insertQuery);

                while (fountasIter.hasNext()) {
                    insertStmt.setLong(1, fountasIter.next());
                    insertStmt.setLong(2, bibID);
                    insertStmt.setInt(3, firstTagnum);

                    insertStmt.addBatch();
                }

                // All links go in one batch, each carrying the single tag number kept above.
                insertStmt.executeBatch();

            } catch (SQLException ex) {
                throw new BaseException("Unable to execute update query for Fountas/Bib data", ex);
            } finally {
                DbUtil.closeNoThrow(insertStmt);
            }
        }
    }

    /**
     * Rebuilds Lexile data for this bib (deletes and rebuilds).
     *
     * @param conn
     *            the connection to use.
     * @param bibID
     *            the bibID whose links need to be built.
     * @throws BaseException
     */
    private void buildLexileLinks(Connection conn, Long bibID) throws BaseException {
        // Delete any old links
        String deleteSQL = "DELETE FROM LexileBibMasterJoin WHERE BibID = " + bibID;
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            stmt.executeUpdate(deleteSQL);
        } catch (SQLException ex) {
            throw new BaseException("Unable to execute delete query for Lexile data", ex);
        } finally {
            DbUtil.closeNoThrow(stmt);
        }

        // get the first tagnumber with a lexile data (we only care about the top tagnumber)
        String lexileSQL = "SELECT lh.LexileID, lh.TagNumber FROM LexileHeadings lh\r\n"
                + "JOIN BibHeadings bh ON bh.SearchKey = lh.TagData AND bh.TagNumber = lh.TagNumber\r\n"
                + "WHERE bh.BibID = " + bibID + "\r\n" + "ORDER BY lh.Tagnumber\r\n";
        ResultSet rs = null;
        int firstTagnum = 0;
        List<Long> lexileIDs = new ArrayList<Long>();
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(lexileSQL);
            while (rs.next()) {
                Long lexileID = new Long(rs.getLong("LexileID"));
                int tagNumber = rs.getInt("TagNumber");

                // if this is the first record set the firstTagnum to we only insert lexile data
                // with the given tagnumber (don't add lexile IDS when multiple TagNUmbers apply)
                if (firstTagnum != 0 && firstTagnum != tagNumber) {
                    break;
                }

                firstTagnum = tagNumber;
                // Duplicate IDs under the same tag are dropped so the join table gets each ID once
                // per bib.
                if (!lexileIDs.contains(lexileID)) {
                    lexileIDs.add(lexileID);
                }
            }

        } catch (SQLException ex) {
            throw new BaseException("Unable to execute find query for Lexile data", ex);
        } finally {
            // stmt now holds the query statement; the delete statement was already closed above.
            DbUtil.closeNoThrow(rs, stmt, null);
        }

        // Only insert if there is data, otherwise we already deleted the stuff above and we are
        // done.
        if (firstTagnum > 0) {
            // Build new join table entries
            Iterator<Long> lexileIter = lexileIDs.iterator();
            String insertQuery = "INSERT INTO LexileBibMasterJoin (LexileID, BibID, TagNumber) VALUES(?, ?, ?)";
            PreparedStatement insertStmt = null;
            try {
                insertStmt = conn.prepareStatement(insertQuery);

                while (lexileIter.hasNext()) {
                    insertStmt.setLong(1, lexileIter.next());
                    insertStmt.setLong(2, bibID);
                    insertStmt.setInt(3, firstTagnum);

                    insertStmt.addBatch();
                }

                // All links go in one batch, each carrying the single tag number kept above.
                insertStmt.executeBatch();

            } catch (SQLException ex) {
                throw new BaseException("Unable to execute update query for Lexile/Bib data", ex);
            } finally {
                DbUtil.closeNoThrow(insertStmt);
            }
        }
    }

    /**
     * Deletes the asset headings and inserts them again based on the bib asset data that now exists in the database.
     * This does not alter dateUpdated.
     * @throws BaseException 
     */
    public void rebuildAssetHeadings(Connection conn) throws BaseException {
        // before rebuilding heading we must delete all the old ones
        deleteAssetHeadings(conn, bibID);

        BibAssetXML xmlData = (BibAssetXML) retrieveXmlData();

        buildAssetHeadings(conn, xmlData, bibID);
    }


    /**
     * Builds Asset heading of bib object. The connection needs to be transactional, so that any errors can result in a valid rollback.
     * <em>This does not set dateUpdated, and does not set any transients</em>.
     *
     * @param conn
     *            the connection to use.
     * @param xmlData
     *            the XML data to extract headings.
     */
    private void buildAssetHeadings(Connection conn, BibAssetXML xmlData, Long theBibID) throws BaseException {

        PreparedStatement insertStmtText = null;
        boolean needsExecuteText = false;
        PreparedStatement insertStmtNumeric = null;
        boolean needsExecuteNumeric = false;
        PreparedStatement insertStmtIsbn = null;
        boolean needsExecuteIsbn = false;
        // The cast requires getAllFields to return an ArrayList, or a ClassCastException is
        // thrown.
        ArrayList fields = (ArrayList) xmlData.getAllFields();
        Iterator fieldIter = fields.iterator();
        // Unlike the text and numeric queries, this NOT EXISTS also matches on SortableData, so
        // one ISBN field can yield several rows, one per distinct extracted value. A repeated
        // value for the same bib and field is skipped.
        String insertQueryIsbn = "INSERT INTO ASSETHEADINGSTEXT (BIBID, CopyID, AssetTemplateFieldID, Data, SortableData ) "
                + "SELECT ?,?,?,?,? WHERE NOT EXISTS (SELECT * FROM ASSETHEADINGSTEXT "
                + " WHERE BIBID=? AND AssetTemplateFieldID=? AND SortableData=?)";

        String insertQueryText = "INSERT INTO ASSETHEADINGSTEXT (BIBID, CopyID, AssetTemplateFieldID, Data, SortableData ) "
                + "SELECT ?,?,?,?,? WHERE NOT EXISTS (SELECT * FROM ASSETHEADINGSTEXT "
                + " WHERE BIBID=? AND AssetTemplateFieldID=? )";

        String insertQueryNumeric = "INSERT INTO ASSETHEADINGSNUMERIC (BIBID, CopyID, AssetTemplateFieldID, Data ) SELECT ?,?,?,? "
                + "WHERE NOT EXISTS (SELECT * FROM ASSETHEADINGSNUMERIC "
                + " WHERE BIBID=? AND AssetTemplateFieldID=? )";
        try {
            insertStmtText = conn.prepareStatement(insertQueryText);
            insertStmtIsbn = conn.prepareStatement(insertQueryIsbn);
            insertStmtNumeric = conn.prepareStatement(insertQueryNumeric);
            while (fieldIter.hasNext()) {
                AssetXML.FieldItem field = (AssetXML.FieldItem) fieldIter.next();
                // Data type 15 is handled before the field-type, template-type, empty-data and
                // null-ID checks that guard the other types, so those checks do not apply to it.
                if (field.getDataType() == 15) {
                    List<StringStringLookup> isbns = ResourceManagerHelper.extractISBNs(field.getNormalizedData(), 0);
                    for (StringStringLookup isbn : isbns) {
                        insertStmtIsbn.setLong(1, theBibID);
                        // CopyID is NULL because these headings belong to the bib, not to a copy.
                        insertStmtIsbn.setNull(2, java.sql.Types.INTEGER);
                        insertStmtIsbn.setLong(3, field.getAssetTemplateFieldID());
                        // Data gets the lookup's code and SortableData gets its description, each
                        // cut to 150 characters. Placeholder 8 must match 5 for the duplicate
                        // check to work.
                        insertStmtIsbn.setString(4, StringHelper.leftMost(isbn.getStringCode(), 150));
                        insertStmtIsbn.setString(5, StringHelper.leftMost(isbn.getStringDesc(), 150));
                        insertStmtIsbn.setLong(6, theBibID);
                        insertStmtIsbn.setLong(7, field.getAssetTemplateFieldID());
                        insertStmtIsbn.setString(8, StringHelper.leftMost(isbn.getStringDesc(), 150));
                        insertStmtIsbn.addBatch();
                        needsExecuteIsbn = true;
                    }
                } else if ((field.getFieldType() == 0 || field.getFieldType() == 3)
                        && field.getTemplateType() == 0
                        && !StringHelper.isEmptyOrWhitespace(field.getNormalizedData())
                        && field.getAssetTemplateFieldID() != null) {
                    switch (field.getDataType())
                    {
                    case 0:
                    case 2:
                    case 7:
                    case 13:
                        insertStmtText.setLong(1, theBibID);
                        insertStmtText.setNull(2, java.sql.Types.INTEGER);
                        insertStmtText.setLong(3, field.getAssetTemplateFieldID());
                        insertStmtText.setString(4, StringHelper.leftMost(field.getNormalizedData(), 150));
                        // Type 2 sorts on its truncated raw text, type 7 on "1" or "0", and types
                        // 0 and 13 on a generated sort key of at most 150 characters.
                        if (field.getDataType() == 2) {
                            insertStmtText.setString(5, StringHelper.leftMost(field.getNormalizedData(), 150));
                        } else if (field.getDataType() == 7) {
                            // boolean fields sort as "1" or "0"
                            if ("Yes".equalsIgnoreCase(field.getNormalizedData())) {
                                insertStmtText.setString(5, "1");
                            } else {
                                insertStmtText.setString(5, "0");
                            }
                        } else {
                            insertStmtText.setString(5, StringHelper.makeSortKey(field.getNormalizedData(), 150));
                        }
                        insertStmtText.setLong(6, theBibID);
                        insertStmtText.setLong(7, field.getAssetTemplateFieldID());
                        insertStmtText.addBatch();
                        needsExecuteText = true;
                        break;
                    case 1:
                    case 3:
                    case 16:
                        try {
                            // Values that are not whole numbers within long range, such as "12.5"
                            // or "", are logged and skipped. The rest of the build still runs.
                            long number = Long.parseLong(field.getNormalizedData());
                            insertStmtNumeric.setLong(1, theBibID);
                            insertStmtNumeric.setNull(2, java.sql.Types.INTEGER);
                            insertStmtNumeric.setLong(3, field.getAssetTemplateFieldID());
                            insertStmtNumeric.setLong(4, number);
                            insertStmtNumeric.setLong(5, theBibID);
                            insertStmtNumeric.setLong(6, field.getAssetTemplateFieldID());
                            insertStmtNumeric.addBatch();
                            needsExecuteNumeric = true;
                        } catch (NumberFormatException ex) {
                            logger.warn("Unable to convert string: " + field.getNormalizedData()
                                    + " to numeric for ASSETHEADINGNUMERIC insert. ", ex);
                        }
                        break;
                    default:
                        if (logger.isDebugEnabled()) {
                            // Bounds check keeps an unexpected data type from indexing past the
                            // displayable-name array.
                            if (field.getDataType() >= 0
                                    && field.getDataType() < AssetTemplateBaseSpecs.FIELD_DATA_TYPE_DISPLAYABLE.length) {
                                logger.debug("Looking at unimplemented field with " + field.getFieldName()
                                        + " name and data " + field.getNormalizedData() + " for type "
                                        + AssetTemplateBaseSpecs.FIELD_DATA_TYPE_DISPLAYABLE[field.getDataType()]);
                            } else {
                                logger.debug("Looking at unimplemented field with " + field.getFieldName()
                                        + " name and data " + field.getNormalizedData()
                                        + " for unknown type with id " + field.getDataType());
                            }
                        }
                    }
                } else if (logger.isDebugEnabled()) {
                    logger.debug("We will skip field with " + field.getFieldName());
                }
            }
            // Each batch runs only if something was queued, and statements are closed in the
            // finally block even when one batch fails.
            if (needsExecuteNumeric) {
                insertStmtNumeric.executeBatch();
            }
            if (needsExecuteText) {
                insertStmtText.executeBatch();
            }
            if (needsExecuteIsbn) {
                insertStmtIsbn.executeBatch();
            }
        } catch (SQLException ex) {
            logger.error(
                    "Failed to build asset headings for (bibID: " + theBibID + ") with error code: "
                            + ex.getErrorCode(), ex);
            // The SQL error is logged with its vendor code, then rethrown wrapped, so the caller's
            // transaction can roll back.
            throw new BaseException("Failed to build headings for (bibID: " + theBibID + ")", ex);
        } finally {
            DbUtilCommon.closeNoThrow(insertStmtNumeric);
            DbUtilCommon.closeNoThrow(insertStmtText);
            DbUtilCommon.closeNoThrow(insertStmtIsbn);
        }
    }

    /**
     * Builds MARC-derived headings for the given bib ID.
     *
     * @param conn
     *            database connection to use.
     * @param marc
     *            the marc that must correspond to the bib ID.
     * @param theBibID
     *            the bibID.
     * @param collectionType
     *            the collection type.
     * @param bibType
     *            the bib type.
     * @throws BaseException
     */
    private static void buildHeadings(Connection conn, BibMarc marc, Long theBibID, int collectionType, int bibType) throws BaseException {
        PreparedStatement insertStmt = null;
        // Limiting stays on unless the property reads false. A null value or a failed lookup both
        // leave it on, and the failure is only logged.
        boolean limitTitleAuthorQuizMatching = true;
        try {
            Boolean property = PropertyHelper.getSystemPropertyAsBoolean("LIMIT_TITLEAUTHOR_QUIZ_MATCHING", Boolean.TRUE);
            if (property != null && !property.booleanValue()) {
                limitTitleAuthorQuizMatching = false;
            }
        }
        catch (BaseException ex) {
            logger.error("Cannot retrieve system property for LIMIT_TITLEAUTHOR_QUIZ_MATCHING");
        }
        // The quiz heading is built for every bib when limiting is off, and otherwise only for bib
        // types 2 and 4. The series loop below can still turn it off.
        boolean titleAuthorHeading = (!limitTitleAuthorQuizMatching || bibType == 2 || bibType == 4);
        try {
            // Placeholders number from 1 at BIBID because collectionType is written into the SQL
            // as a literal. Values 1-6 fill the inserted row and 7-11 repeat BIBID, SEARCHKEY,
            // TAGNUMBER, SITEID and TAGTYPE for the NOT EXISTS check, so a row already present
            // with the same five values is skipped.
            String insertQuery = new StringBuilder()
            .append("INSERT INTO BIBHEADINGS (COLLECTIONTYPE, BIBID, SEARCHKEY, DisplayKey, TAGNUMBER, TAGTYPE, SiteID ) SELECT  ")
            .append(collectionType)
            .append(",?,?,?,?,?,? WHERE NOT EXISTS (SELECT * FROM BIBHEADINGS ")
            .append(" WHERE BIBID=? AND SEARCHKEY=? AND TAGNUMBER=? AND SITEID=? AND TAGTYPE=? )")
            .toString();
            insertStmt = conn.prepareStatement(insertQuery);
            // insert system control headings
            insertAllSystemControlNumbers(insertStmt, marc, theBibID);
            insertConfiguredSystemControlNumbers(insertStmt, marc, theBibID);

            // add standard numbers (020)
            insertStandardNumberRepeatableHeading(insertStmt, marc, 20, theBibID);

            // add 534 standard numbers unless disabled by a system property
            if (System.getProperty("DISABLE_INDEX_ISBN_IN_534_SUBZ") == null) {
                insertStandardNumberRepeatableHeading(insertStmt, marc, 534, theBibID);
            }
            // Collection type 1 gets only the system control and 020/534 standard-number headings;
            // everything below is skipped for it.
            if (collectionType != 1) {
                // add standard numbers (010/022)
                insertStandardNumberRepeatableHeading(insertStmt, marc, 10, theBibID);
                insertStandardNumberRepeatableHeading(insertStmt, marc, 22, theBibID);

                // Keep track if any author tags were added, so you can index the 245 subfield c
                // if not
                boolean gotAuthorTags = false;

                // main author tags
                Iterator itr = getAuthorTags().iterator();
                while (itr.hasNext()) {
                    Integer tagNumber = (Integer) itr.next();
                    insertVopacAuthorHeading(insertStmt, marc, tagNumber, theBibID);
                    // The result is OR-ed in, so one author tag that produces a heading is enough
                    // to suppress the 245 subfield c fallback below.
                    gotAuthorTags |= insertRepeatableHeading(insertStmt, marc, tagNumber, theBibID, false);
                }

                // main title tags
                itr = getTitleTags().iterator();
                while (itr.hasNext()) {
                    insertRepeatableHeading(insertStmt, marc, (Integer) itr.next(), theBibID, false);
                }

                // main series tags
                itr = getSeriesTags().iterator();
                while (itr.hasNext()) {
                    int tagNumber = (Integer) itr.next();
                    boolean tagExists = insertRepeatableHeading(insertStmt, marc, tagNumber, theBibID, false);
                    // A series tag in the 400-499 range that produced a heading cancels the quiz
                    // heading, but only while limiting is on. When limiting is off, the heading is
                    // always built.
                    if (tagExists && (tagNumber >= 400 && tagNumber <= 499) && limitTitleAuthorQuizMatching) {
                        titleAuthorHeading = false;
                    }
                }

                // subject tags
                itr = getSubjectTags().iterator();
                while (itr.hasNext()) {
                    insertRepeatableHeading(insertStmt, marc, (Integer) itr.next(), theBibID, collectionType == 0);
                }

                // RDA tags
                itr = getRDAMediaTags().iterator();
                while (itr.hasNext()) {
                    insertRepeatableHeadingforRDATags(insertStmt, marc, (Integer) itr.next(), theBibID, collectionType == 0);
                }

                // RDA tags
                itr = getRDAContentTag().iterator();
                while (itr.hasNext()) {
                    insertRepeatableHeadingforRDATags(insertStmt, marc, (Integer) itr.next(), theBibID, collectionType == 0);
                }

                // RDA tags
                itr = getRDACarrierTag().iterator();
                while (itr.hasNext()) {
                    insertRepeatableHeadingforRDATags(insertStmt, marc, (Integer) itr.next(), theBibID, collectionType == 0);
                }

                // language tags
                HashSet<String> languageKeys = new HashSet<String>();
                itr = getLanguageTags().iterator();
                while (itr.hasNext()) {
                    int languageTag = (Integer) itr.next();
                    if (languageTag == 8) {
                        // 008 is much different than the rest
                        insert008LanguageHeading(insertStmt, marc, theBibID, languageKeys);
                    } else {
                        insertRepeatableHeadingfor41(insertStmt, marc, languageTag, theBibID, collectionType == 0, languageKeys);
                    }
                }

                // Index the 245 subfield c if there were no author headings
                if (!gotAuthorTags) {
                    SubfieldTag tag = (SubfieldTag) marc.getTag(245);
                    if (tag != null) {
                        Subfield sub = tag.getSubfield('c');
                        if (sub != null && !StringHelper.isEmpty(sub.getData())) {
                            // Fallback author heading from 245 subfield c: tag 245, tag type 2,
                            // site 0. The sort key is computed once and used for both SEARCHKEY
                            // and its NOT EXISTS twin, so duplicates are recognised.
                            insertStmt.setLong(1, theBibID);
                            insertStmt.setInt(4, 245);
                            insertStmt.setInt(5, 2);
                            insertStmt.setLong(6, 0);

                            insertStmt.setLong(7, theBibID);
                            insertStmt.setInt(9, 245);
                            insertStmt.setLong(11, 2);
                            String sortable = StringHelper.makeSortKey(sub.getData(), 400);
                            insertStmt.setString(2, sortable);
                            insertStmt.setString(3, StringHelper.leftMost(sub.getData(), 400));
                            insertStmt.setString(8, sortable);
                            insertStmt.setLong(10, 0);
                            insertStmt.addBatch();
                        }
                    }
                }

                // Create the title and author quiz heading
                if (titleAuthorHeading) {
                    insertQuizHeading(insertStmt, marc, theBibID);
                }

                if (DestinySystemProperties.isInAWOLServerMode()) {
                    String tagData = MarcHelper.getAwolLeader(marc, true);
                    if (!StringHelper.isEmpty(tagData)) {
                        // Leader heading stored under tag number 1, tag type 0, site 0. The NOT
                        // EXISTS values repeat the same numbers.
                        insertStmt.setLong(1, theBibID);
                        insertStmt.setInt(4, 1);
                        insertStmt.setInt(5, 0);
                        insertStmt.setLong(6, 0);

                        insertStmt.setLong(7, theBibID);
                        insertStmt.setInt(9, 1);
                        insertStmt.setLong(11, 0);
                        String sortable = StringHelper.makeSortKey(tagData, 400);
                        insertStmt.setString(2, sortable);
                        insertStmt.setString(3, StringHelper.leftMost(tagData, 400));
                        insertStmt.setString(8, sortable);
                        insertStmt.setLong(10, 0);
                        insertStmt.addBatch();
                    }

                    // This second leader goes in under tag type 13 while the first uses type 0.
                    // Because TAGTYPE is part of the duplicate check, both rows can coexist even
                    // when their search keys match.
                    if (marc.doesConformToRda()) {
                        String aacr2tagData = MarcHelper.getAwolLeader(marc, false);
                        if (!StringHelper.isEmpty(aacr2tagData)) {
                            insertStmt.setLong(1, theBibID);
                            insertStmt.setInt(4, 1);
                            insertStmt.setInt(5, 13);
                            insertStmt.setLong(6, 0);

                            insertStmt.setLong(7, theBibID);
                            insertStmt.setInt(9, 1);
                            insertStmt.setLong(11, 13);
                            String sortable = StringHelper.makeSortKey(aacr2tagData, 400);
                            insertStmt.setString(2, sortable);
                            insertStmt.setString(3, StringHelper.leftMost(aacr2tagData, 400));
                            insertStmt.setString(8, sortable);
                            insertStmt.setLong(10, 0);
                            insertStmt.addBatch();
                        }
                    }
                }
            }

            // All headings are queued on one batch and sent once here. For collection type 0, the
            // pending subject record is written only after the batch succeeds.
            insertStmt.executeBatch();
            // Only collection type 0 queues a pending subject record.
            if (collectionType == 0) {
                insertPendingVopacSubjectRecord(conn, theBibID);
            }
        } catch (SQLException ex) {
            logger.error(
                    "Failed to build headings for (bibID: " + theBibID + ") with error code: " + ex.getErrorCode(),
                    ex);
            // The SQL error is logged with its vendor code, then rethrown wrapped, so the caller's
            // transaction can roll back.
            throw new BaseException("Failed to build headings for (bibID: " + theBibID + ")", ex);
        } finally {
            DbUtilCommon.closeNoThrow(insertStmt);
        }
    }
}
