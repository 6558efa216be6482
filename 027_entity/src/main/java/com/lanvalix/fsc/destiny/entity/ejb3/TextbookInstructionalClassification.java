/*
 * Persists an instructional classification for textbooks: a name with a normalized sort key, an
 * optional state classification ID, and an integer type that adds a display suffix. New rows are
 * built by merging a VO into a fresh entity and persisting it. A pre-remove callback clears cached
 * BibTextbook and BibAsset entities that reference the row. Finders assemble native SQL from
 * EJBHelper's column list, and each name lookup converts the name with makeNameSortKey and escapes
 * quotes, so it compares against the key setName stores. Several finders split rows by whether the
 * state classification ID is null.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Collection;

import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.PreRemove;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = @Parameter(name = "seqName", value = "sInstructionalClassificationID"))
public class TextbookInstructionalClassification extends ConsortiumEntity {
    private static final long serialVersionUID = 1L;
    private static final DestinyLogger logger = new DestinyLogger("textbookInstructionalClassification",
                TextbookInstructionalClassification.class);
    @Id
    @GeneratedValue(generator = "HibernateSequenceCache")
    private Long textbookInstructionalClassificationID;
    private String name;
    private String nameSortKey;
    private Long stateClassificationID;
    /**
     * Read by getDisplayName: 1 and 2 add a suffix, and any other value adds none.
     */
    private int classificationType;

    public Serializable getPK() {
        return getTextbookInstructionalClassificationID();
    }

    /**
     * Returns the same ID as getPK, typed as Long.
     */
    public Long getPrimaryKey() {
        return getTextbookInstructionalClassificationID();
    }

    /**
     * Copies the VO's values into a new entity with merge, persists it through EJBHelper.create
     * and returns the persisted instance, logging entry and exit. A BaseException from persisting
     * propagates, and the exit log is then skipped.
     */
    public static TextbookInstructionalClassification create(TextbookInstructionalClassificationVO vo)
                throws BaseException
    {
        final String startMethod = "create";
        logger.logEnter(startMethod);

        TextbookInstructionalClassification tic = new TextbookInstructionalClassification();
        vo.merge(tic);

        tic = EJBHelper.create(tic);

        logger.logExit(startMethod);
        return tic;
    }

    /**
     * Appends a suffix chosen by classification type: a type-1 entry named Math shows as "Math
     * (consumable)", type 2 as "Math (never barcode)", and any other type shows the bare name.
     */
    public String getDisplayName() {
        String suffix = "";

        switch (getClassificationType()) {
            case 1: // consumable
                suffix = " (consumable)";
                break;
            case 2: // never barcode
                suffix = " (never barcode)";
                break;
            default:
                break;
        }

        return getName() + suffix;
    }

    /**
     * Stores the first 50 characters and passes the full argument to makeNameSortKey. That method
     * truncates to the same 50 characters itself, so the key reflects the stored name.
     */
    public void setName(String name) {
        this.name = StringHelper.leftMost(name, 50);
        setNameSortKey(makeNameSortKey(name));
    }

    /**
     * Returns a sort key for a name.
     *
     * @param name
     * @return Returns a sort key for a name.
     */
    private static String makeNameSortKey(String name) {
        // Truncating to 50 characters before building the key mirrors setName, so finders given a
        // longer name produce the key that was stored for its first 50 characters; the key itself
        // is capped at 255.
        String truncated = StringHelper.leftMost(name, 50);
        return StringHelper.makeSortKey(truncated, 255);
    }

    // doubles single quotes so the value can sit inside a quoted SQL literal
    private static String escapeSqlLiteral(String value) {
        // Example: O'Brien becomes O''Brien, and null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    public Long getTextbookInstructionalClassificationID() {
        return textbookInstructionalClassificationID;
    }

    public void setTextbookInstructionalClassificationID(Long textbookInstructionalClassificationID) {
        this.textbookInstructionalClassificationID = textbookInstructionalClassificationID;
    }

    public String getNameSortKey() {
        return nameSortKey;
    }

    public void setNameSortKey(String nameSortKey) {
        this.nameSortKey = nameSortKey;
    }

    public Long getStateClassificationID() {
        return stateClassificationID;
    }

    public void setStateClassificationID(Long stateClassificationID) {
        this.stateClassificationID = stateClassificationID;
    }

    public int getClassificationType() {
        return this.classificationType;
    }

    public void setClassificationType(int classificationType) {
        this.classificationType = classificationType;
    }

    public String getName() {
        return name;
    }

    public static TextbookInstructionalClassificationVO getBlankVO() {
        return (TextbookInstructionalClassificationVO) EJBHelper.getVO(TextbookInstructionalClassificationVO.class);
    }

    public static TextbookInstructionalClassificationVO getVO(TextbookInstructionalClassification tic) {
        TextbookInstructionalClassificationVO vo = getBlankVO();
        vo.initialize(tic);
        return vo;
    }

    public TextbookInstructionalClassificationVO getVO() {
        return TextbookInstructionalClassification.getVO(this);
    }

    public void remove()
                throws RemoveException
    {
        EJBHelper.delete(this);
    }

    /**
     * Runs before the entity is deleted. Cached BibTextbook and BibAsset entities whose rows point
     * at this classification are invalidated, selected by the bibID queries, so they are not
     * served with the old reference. A BaseException is only logged and not rethrown, so a cache
     * failure does not block the removal. The connection is closed in finally.
     */
    @PreRemove
    private void preRemove() {
        Connection conn = null;
        try {
            conn = new PooledConnection();

            EJBHelper.invalidateEntityCache(conn, BibTextbook.class,
                        "SELECT bibID FROM BibTextbook WHERE textbookInstructionalClassificationID = "
                                    + getTextbookInstructionalClassificationID());
            EJBHelper.invalidateEntityCache(conn, BibAsset.class,
                        "SELECT bibID FROM BibAsset WHERE textbookInstructionalClassificationID = "
                                    + getTextbookInstructionalClassificationID());

        }
        catch (BaseException ex) {
            logger.error("Unable to invalidate BibTextbook or BibAsset cache with "
                        + "textbookInstructionalClassificationID of "
                        + getTextbookInstructionalClassificationID(), ex);
        }
        finally {
            DbUtil.closeNoThrow(conn);
        }
    }

    public static TextbookInstructionalClassification findByPrimaryKey(Long pk)
                throws FinderException
    {
        return (TextbookInstructionalClassification) EJBHelper.findByPK(TextbookInstructionalClassification.class, pk);
    }

    /**
     * With stateOnly true the filter becomes IS NOT NULL, returning rows tied to a state
     * classification; with false it becomes IS NULL. Both orders sort by the name sort key.
     */
    public static Collection<TextbookInstructionalClassification> findByAllEitherStateOrDistrictOnly(boolean stateOnly) {
        Collection<TextbookInstructionalClassification> coll = null;
        String sql = new StringBuilder()
                    .append("SELECT ")
                    .append(EJBHelper.getSelectColumnsString("TextbookInstructionalClassification", "tic"))
                    .append(" FROM TextbookInstructionalClassification tic")
                    .append(" WHERE tic.StateClassificationID IS ")
                    .append((stateOnly ? "NOT" : ""))
                    .append(" NULL")
                    .append(" ORDER BY tic.NameSortKey").toString();

        coll = EJBHelper.findAll(sql.toString(), TextbookInstructionalClassification.class);
        return coll;
    }

    /**
     * Lists the rows of one classification type, such as 1 for those getDisplayName marks
     * consumable, ordered by name sort key.
     */
    public static Collection<TextbookInstructionalClassification> findByAllByClassificationType(int classificationType) {
        Collection<TextbookInstructionalClassification> coll = null;
        String sql = new StringBuilder()
                    .append("SELECT ")
                    .append(EJBHelper.getSelectColumnsString("TextbookInstructionalClassification", "tic"))
                    .append(" FROM TextbookInstructionalClassification tic")
                    .append(" WHERE tic.ClassificationType = ").append(classificationType)
                    .append(" ORDER BY tic.NameSortKey").toString();

        coll = EJBHelper.findAll(sql.toString(), TextbookInstructionalClassification.class);
        return coll;
    }

    // use to figure out if it already exists
    public static TextbookInstructionalClassification findByNameAndStateClassificationIDIsNull(String name)
                throws FinderException {
        // Matches on the normalized key rather than the raw name, and only among rows without a
        // state classification ID; EJBHelper.find returns the single result.
        String normalized = makeNameSortKey(name);
        String sql = new StringBuilder()
                    .append("SELECT ")
                    .append(EJBHelper.getSelectColumnsString("TextbookInstructionalClassification", "tic"))
                    .append(" FROM TextbookInstructionalClassification tic")
                    .append(" WHERE tic.NameSortKey = '").append(escapeSqlLiteral(normalized))
                    .append("' AND tic.StateClassificationID IS NULL").toString();

        return (TextbookInstructionalClassification) EJBHelper.find(sql.toString(),
                    TextbookInstructionalClassification.class);
    }

    public static TextbookInstructionalClassification findByName(String name)
                throws FinderException {
        String normalized = makeNameSortKey(name);
        String sql = new StringBuilder()
                    .append("SELECT ")
                    .append(EJBHelper.getSelectColumnsString("TextbookInstructionalClassification", "tic"))
                    .append(" FROM TextbookInstructionalClassification tic")
                    .append(" WHERE tic.NameSortKey = '").append(escapeSqlLiteral(normalized))
                    .append("'").toString();
        // The state-classification filter is dropped only when the application runs with a state
        // repository and the current user context is that repository. In every other case, only
        // rows with a null state classification ID can match.
        if (!(ContextManager.isRunningWithStateRepository() && UserContext
                    .isMyContextStateRepository())) {
            sql += " AND tic.StateClassificationID IS NULL";
        }
        return (TextbookInstructionalClassification) EJBHelper.find(sql.toString(),
                    TextbookInstructionalClassification.class);
    }

    /**
     * Returns every row in name sort key order.
     */
    public static Collection<TextbookInstructionalClassification> findByAll() {
        String sql = new StringBuilder()
                    .append("SELECT ")
                    .append(EJBHelper.getSelectColumnsString("TextbookInstructionalClassification", "tic"))
                    .append(" FROM TextbookInstructionalClassification tic")
                    .append(" ORDER BY tic.NameSortKey").toString();

        return EJBHelper.findAll(sql, TextbookInstructionalClassification.class);
    }

    // finds the classification that belongs to a state classification ID
    public static TextbookInstructionalClassification findByStateClassificationID(Long stateClassificationID)
                throws FinderException {
        // The Long is appended as text, so an ID of 7 produces the condition
        // tic.StateClassificationID = 7.
        String sql = new StringBuilder()
                    .append("SELECT ")
                    .append(EJBHelper.getSelectColumnsString("TextbookInstructionalClassification", "tic"))
                    .append(" FROM TextbookInstructionalClassification tic")
                    .append(" WHERE tic.StateClassificationID = ").append(stateClassificationID)
                    .toString();

        return (TextbookInstructionalClassification) EJBHelper.find(sql.toString(),
                    TextbookInstructionalClassification.class);
    }

    public static TextbookInstructionalClassification findByNameAndStateClassificationID(String name,
                Long stateClassificationID)
                throws FinderException
    {
        String normalized = makeNameSortKey(name);
        String sql;
        // A null ID needs its own branch because SQL's = NULL matches no rows. The branch uses IS
        // NULL instead, building the same query as findByNameAndStateClassificationIDIsNull.
        if (stateClassificationID == null) {
            sql = new StringBuilder()
                        .append("SELECT ")
                        .append(EJBHelper.getSelectColumnsString("TextbookInstructionalClassification", "tic"))
                        .append(" FROM TextbookInstructionalClassification tic")
                        .append(" WHERE tic.NameSortKey = '").append(escapeSqlLiteral(normalized))
                        .append("' AND tic.StateClassificationID IS NULL").toString();
        }
        else {
            sql = new StringBuilder()
                        .append("SELECT ")
                        .append(EJBHelper.getSelectColumnsString("TextbookInstructionalClassification", "tic"))
                        .append(" FROM TextbookInstructionalClassification tic")
                        .append(" WHERE tic.NameSortKey = '").append(escapeSqlLiteral(normalized))
                        .append("' AND tic.StateClassificationID = ").append(stateClassificationID).toString();
        }

        return (TextbookInstructionalClassification) EJBHelper.find(sql,
                    TextbookInstructionalClassification.class);
    }
}
