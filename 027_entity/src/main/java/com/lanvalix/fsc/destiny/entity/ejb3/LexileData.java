/*
 * Persists a Lexile reading measure, made of a level and an optional code, and links it to catalog
 * records. Creation first runs populateLexileData, which derives the displayable and sortable
 * strings. It then persists the bean with EJBHelper.create and runs postCreateLexileDataBean,
 * which turns the standard numbers carried by a LexileDataHeadingsVO into LexileHeadings rows and
 * into LexileBibMasterJoin rows for each BibID matched in LibraryHeadings. updateLexileData
 * repeats these steps after deleting the old headings and joins, so the links follow the latest
 * match fields. Instances compare and hash by lexileID, and findByBibID reads back the measures
 * linked to one bib.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.commons.marc.stdnum.LCCN;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumber;
import com.lanvalix.fsc.destiny.entity.UniversalDiscoveryMcFeelyVersionHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * IDs come from the sLexileID sequence through HibernateSequenceCache, and dynamicUpdate makes
 * Hibernate write only changed columns on update.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = @Parameter(name = "seqName", value = "sLexileID"))
public class LexileData extends ConsortiumEntity
{
    //  logger
    private static DestinyLogger logger = new DestinyLogger("LexileData", LexileData.class);

    private static final long serialVersionUID = 1L;

    //  persistable fields
    @Id
    @GeneratedValue(generator = "HibernateSequenceCache")
    private Long lexileID;
    /**
     * Optional code that is placed before the level in displayable and after it in sortable; the
     * setter cuts it to 10 characters.
     */
    private String lexileCode;
    private int lexileLevel;
    /**
     * Derived in populateLexileData, e.g. "HL 850", and cut to 15 characters by its setter.
     */
    private String displayable;
    /**
     * Derived in populateLexileData so a plain string sort follows level order, e.g. "0850HL"; cut
     * to 15 characters by its setter.
     */
    private String sortable;

    public Serializable getPK()
    {
        return this.lexileID;
    }

    /**
     * Copies the VO into a new bean and then persists it; any failure from EJBHelper.create is
     * rethrown as CreateException carrying the full stack trace text.
     */
    private static LexileData createLexileDataBean(LexileDataVO vo) throws CreateException
    {
        LexileData qd = new LexileData();
        qd = populateLexileData(qd, vo);

        try
        {
            qd = EJBHelper.create(qd);

            return qd;
        }
        catch (Exception ex)
        {
            throw new CreateException("Caught exception in createLexileDataBean: " + StringHelper.stackTraceToString(ex));
        }
    }
    
    /**
     * The bean is persisted first because the heading and join rows need its generated lexileID.
     */
    public static LexileData create(LexileDataHeadingsVO ldhv) throws CreateException
    {
        LexileData ld = createLexileDataBean(ldhv);
        return postCreateLexileDataBean(ld, ldhv);
    }

    /**
     * Works in three passes on one pooled connection: it batch-inserts a LexileHeadings row for
     * each valid standard number, gathers matching BibIDs per tag from LibraryHeadings, and
     * inserts one join row per bib. A null match field collection skips all database work and
     * returns ld unchanged; any exception is wrapped in an EJBException naming the last SQL built.
     */
    private static LexileData postCreateLexileDataBean(LexileData ld, LexileDataHeadingsVO ldhv)
    {
        Connection conn = null;
        Long lexileID = ld.getLexileID();

        Collection matchFields = ldhv.getMatchFields();
        QueryBuffer sql = new QueryBuffer();
        HashMap map = new HashMap();
        if (matchFields != null)
        {
            try
            {
                conn = new PooledConnection();
                PreparedStatement stmt = null;
                try
                {
                    // Parameters 1-3 are the row values and 4-6 repeat them for the NOT EXISTS
                    // check, so a heading already stored for this lexile, tag and data is not
                    // inserted again.
                    sql.append("INSERT INTO LexileHeadings SELECT DISTINCT ?, ?, ? WHERE NOT EXISTS (SELECT * FROM LexileHeadings WHERE lexileID=? AND TagNumber=? AND TagData=?)");

                    stmt = conn.prepareStatement(sql.toString());

                    for (Iterator itr = matchFields.iterator(); itr.hasNext();)
                    {
                        String matchData = null;
                        String errMsg = null;
                        long matchTag = 0;
                        Object matchField = itr.next();
                        String matchDisplayable = null;

                        // Only StandardNumber entries can yield match data; any other object
                        // leaves matchData null and ends in the debug log below.
                        if (matchField instanceof StandardNumber)
                        {
                            // standard number
                            StandardNumber stdNum = (StandardNumber) matchField; 
                            matchData = stdNum.getSortableExtended();
                            // A null sortable form means the number could not be parsed; the
                            // message names ISBN or LCCN when the subtype is known, e.g. "Invalid
                            // ISBN (abc)".
                            if (matchData == null)
                            {
                                String className = "Standard Number";
                                if (stdNum instanceof ISBN)
                                {
                                    className = "ISBN";
                                }
                                else if (stdNum instanceof LCCN)
                                {
                                    className = "LCCN";
                                }
    
                                errMsg = "Invalid " + className + " (" + stdNum.getRaw() + ")";
                            }
    
                            matchTag = stdNum.getTagNumber();
                            matchDisplayable = stdNum.getDisplayable();
                        }

                        // Both a non-null key and a positive tag are needed; otherwise the entry
                        // is only logged at debug level and never linked.
                        if (matchData != null && matchTag > 0)
                        {
                            stmt.setLong(1, lexileID.longValue());
                            stmt.setLong(2, matchTag);
                            stmt.setString(3, matchData);
                            stmt.setLong(4, lexileID.longValue());
                            stmt.setLong(5, matchTag);
                            stmt.setString(6, matchData);
                            stmt.addBatch();

                            // Groups search keys by tag so the lookup below runs one query per
                            // tag; e.g. two ISBNs with tag 20 end up as a two-element list under
                            // key 20.
                            ArrayList mapList = (ArrayList) map.get(new Long(matchTag));
                            if (mapList == null)
                            {
                                // new list
                                mapList = new ArrayList();
                                mapList.add(matchData);

                                map.put(new Long(matchTag), mapList);
                            }
                            else
                            {
                                // add to list
                                mapList.add(matchData);
                            }
                        }
                        else
                        {
                            if (errMsg == null)
                            {
                                errMsg = "Invalid match data (" + matchDisplayable + ")";
                            }
                            logger.debug(errMsg);
                        }
                    }
                    // Runs even when every entry was rejected, in which case the batch is empty.
                    stmt.executeBatch();
                }
                finally
                {
                    DbUtil.closeNoThrow(stmt);
                }

                // Maps each matched BibID to the tag it will be joined under.
                HashMap bibs = new HashMap();

                for (Iterator iter = map.keySet().iterator(); iter.hasNext();)
                {
                    Long tagNumber = (Long) iter.next();
                    ArrayList searchValues = (ArrayList) map.get(tagNumber);

                    Statement libHeadStmt = null;
                    ResultSet rs = null;
                    try
                    {
                        sql.clear();
                        // Produces SELECT BibID FROM LibraryHeadings WHERE TagNumber = tag AND
                        // SearchKey IN the grouped keys.
                        sql.append("SELECT BibID ").append("  FROM LibraryHeadings bh").append("  WHERE ").appendLimiter("TagNumber", "=", tagNumber);
                        sql.makeWhereInClauseWithStrings(true, "SearchKey", searchValues);

                        libHeadStmt = conn.createStatement();
                        rs = libHeadStmt.executeQuery(sql.toString());
                        while (rs.next())
                        {

                            Long lhBibID = new Long(rs.getLong("BibID"));
                            Long mapTag = (Long) bibs.get(lhBibID);
                            // When a bib matches under several tags the smallest tag number wins:
                            // bib 7 found under tag 20 and then tag 10 is kept with 10, and a
                            // later tag 30 would not replace it, whatever order the tags come in.
                            if (mapTag == null || mapTag > tagNumber)
                            {
                                bibs.put(lhBibID, tagNumber);
                            }
                        }
                    }
                    finally
                    {
                        DbUtil.closeNoThrow(rs, libHeadStmt, null);
                    }
                }
                // With no matched bibs no join rows are written and no Discovery version is
                // cleared.
                if (bibs.size() > 0)
                {
                    // lexileID is written into the SQL text, so only BibID and TagNumber are bound
                    // for each row.
                    String joinSQL = "INSERT INTO LexileBibMasterJoin (LexileID, BibID, TagNumber) VALUES " + "(" + lexileID + ",?,?) ";

                    PreparedStatement joinStmt = null;
                    try
                    {
                        joinStmt = conn.prepareStatement(joinSQL);

                        for (Iterator bibIter = bibs.keySet().iterator(); bibIter.hasNext();)
                        {
                            Long lhBibID = (Long) bibIter.next();
                            Long mapTag = (Long) bibs.get(lhBibID);
                            joinStmt.setLong(1, lhBibID.longValue());
                            joinStmt.setLong(2, mapTag.longValue());
                            // Unlike the heading insert this has no existence check, which is why
                            // updateLexileData deletes the old joins before calling here.
                            joinStmt.executeUpdate();
                            
                            // clear Discovery marcSiteInfo version for changed bib
                            try
                            {
                                // Each newly joined bib has its Discovery marcSiteInfo version
                                // cleared through its sha1; a missing BibMaster is logged and
                                // skipped rather than stopping the remaining joins.
                                BibMaster bm = BibMaster.findByPrimaryKey(lhBibID);
                                UniversalDiscoveryMcFeelyVersionHelper.clearMarcSiteInfoVersion(bm.sha1);
                            }
                            catch (FinderException fe)
                            {
                                logger.error("Could not find bibmaster for bibID: " + lhBibID + " for Destiny Discover cache version");
                            }
                        }
                    }
                    finally
                    {
                        DbUtil.closeNoThrow(joinStmt);
                    }
                }
            }
            catch (Exception ex)
            {
                throw new EJBException("Error executing " + sql, ex);
            }
            finally
            {
                DbUtilCommon.closeNoThrow(conn);
            }
        }
        return ld;
    }

    /**
     * The VO's ID is copied only when the bean has none, so an existing bean's key is never
     * overwritten.
     */
    private static LexileData populateLexileData(LexileData ld, LexileDataVO vo)
    {
        if (ld.getLexileID() == null && vo.getLexileID() != null)
        {
            ld.setLexileID(vo.getLexileID());
        }

        // Lexiles are stored with a level (a number) and a code.
        // To sort by level number in a String field, the sortable value
        // prefixes the number with 0s and suffixes the code to the number.

        ld.setLexileLevel(vo.getLexileLevel());
        ld.setLexileCode(vo.getLexileCode());

        // Left-pads the level to four digits, appends the code and trims: level 850 with code "HL"
        // gives "0850HL", level 0 with "BR" gives "0000BR", and a null code with 850 gives "0850".
        ld.setSortable(StringHelper.trimEnds(StringHelper.rightMost("0000" + vo.getLexileLevel(), 4) + (vo.getLexileCode() == null ? "" : vo.getLexileCode())));
        // Code first, then a space and the level unless the level is 0: "HL" and 850 give "HL
        // 850", "BR" and 0 give "BR", and a null code with 850 gives "850" after trimming.
        ld.setDisplayable(StringHelper.trimEnds((vo.getLexileCode() == null ? "" : vo.getLexileCode()) + (vo.getLexileLevel() == 0 ? "" : " " + vo.getLexileLevel())));

        return ld;
    }

    /**
     * Updates the LexileData bean from the value object and rebuilds its headings and bib joins.
     */
    public static LexileData updateLexileData(LexileData qd, LexileDataHeadingsVO lexileDataValue) throws BaseException
    {
        Connection conn = null;
        Statement stmt = null;
        String sql = null;
        // Field values are refreshed and pushed through EJBHelper.forceWrite before any child rows
        // change.
        qd = populateLexileData(qd, lexileDataValue);
        EJBHelper.forceWrite(qd);
        try
        {
            conn = new PooledConnection();
            stmt = conn.createStatement();
            // clean out the headings and join
            sql = "DELETE LexileHeadings WHERE LexileID = " + qd.getLexileID();
            stmt.executeUpdate(sql);
            sql = "DELETE LexileBibMasterJoin WHERE LexileID = " + qd.getLexileID();
            stmt.executeUpdate(sql);

            // postCreateLexileDataBean opens its own pooled connection, and its failures arrive as
            // EJBException, which the SQLException handler below does not catch.
            qd = postCreateLexileDataBean(qd, lexileDataValue);
            qd = EJBHelper.update(qd);
        }
        catch (SQLException ex)
        {
            // sql is still null here if the failure came before the first delete.
            throw new BaseException("Error cleaning Lexile data for update, sql: " + sql);
        }
        finally
        {
            DbUtil.closeNoThrow(null, stmt, conn);
        }
        return qd;
    }

    public void remove() throws RemoveException
    {
        EJBHelper.delete(this);
    }

    public static LexileData findByPrimaryKey(Long key) throws FinderException
    {
        return (LexileData) EJBHelper.findByPrimaryKey(LexileData.class, key);
    }
    

    /**
     * Reads through LexileBibMasterJoin; DISTINCT returns each linked measure once, ordered by
     * code and then level.
     */
    public static Collection<LexileData> findByBibID(Long bibID)
    {
        final String QUERY = " SELECT DISTINCT " + 
                EJBHelper.getSelectColumnsString("LexileData", "ld") +
                " FROM LexileBibMasterJoin lbmj JOIN LexileData ld ON lbmj.lexileID = ld.lexileID" +
                " WHERE lbmj.BibID = " + bibID +
                " ORDER BY ld.LexileCode, ld.LexileLevel";
        
        return (Collection<LexileData>) EJBHelper.findAll(QUERY, LexileData.class);
    }

    public boolean equals(Object obj)
    {
        boolean retval = false;
        if (obj instanceof LexileData)
        {
            LexileData rhs = (LexileData) obj;
            // Equality rests only on the primary key, so two beans with the same lexileID are
            // equal whatever their other fields hold.
            retval = ObjectHelper.equals(this.getPK(), rhs.getPK());
        }
        return retval;
    }

    public int hashCode()
    {
        // Consistent with equals; beans without an ID all hash to 0.
        return lexileID != null ? lexileID.hashCode() : 0;
    }

    public static LexileDataVO getBlankVO()
    {
        return (LexileDataVO) EJBHelper.getVO(LexileDataVO.class);
    }

    public static LexileDataVO getVO(LexileData pn)
    {
        // Builds a fresh VO through EJBHelper and fills it from the bean.
        LexileDataVO vo = getBlankVO();
        vo.initialize(pn);
        return vo;
    }

    public LexileDataVO getVO()
    {
        return getVO(this);
    }
    
    //  persistable field accessors/mutators
    public Long getLexileID()
    {
        return lexileID;
    }
    public void setLexileID(Long lexileID)
    {
        this.lexileID = lexileID;
    }
    public String getLexileCode()
    {
        return lexileCode;
    }
    public void setLexileCode(String lexileCode)
    {
        // A null code stays null; any other code is cut to 10 characters.
        this.lexileCode = (lexileCode != null) ? StringHelper.leftMost(lexileCode, 10) : lexileCode;
    }
    public int getLexileLevel()
    {
        return lexileLevel;
    }
    public void setLexileLevel(int lexileLevel)
    {
        this.lexileLevel = lexileLevel;
    }
    public String getDisplayable()
    {
        return displayable;
    }
    public void setDisplayable(String displayable)
    {
        // Cut to 15 characters, which bounds the derived string whatever the code and level.
        this.displayable = StringHelper.leftMost(displayable, 15);
    }
    public String getSortable()
    {
        return sortable;
    }
    public void setSortable(String sortable)
    {
        this.sortable = StringHelper.leftMost(sortable, 15);
    }
}
