/*
 * Persists a textbook subject, either local or tied to a state subject through stateSubjectID.
 * setName stores at most 50 characters and derives nameSortKey from the same text. The name
 * finders normalize their argument through the same function, so a lookup matches what setName
 * stored. Value objects move data in and out: getTextbookSubjectValue fills a VO from the entity,
 * and setTextbookSubjectValue merges a VO into it. create applies a VO and then persists. Before a
 * subject is deleted, a callback invalidates cached BibTextbook and BibAsset entities that point
 * at it.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.QueryParam;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PreRemove;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * Every list query orders by NameSortKey. Filtering on StateSubjectID IS NULL or IS NOT NULL
 * separates local subjects from state subjects.
 */
@NamedQueries({
        @NamedQuery(name = "TextbookSubject.findByAll", query = " FROM TextbookSubject ORDER BY NameSortKey "),
        @NamedQuery(name = "TextbookSubject.findByAllAndStateSubjectIDIsNull", query = " FROM TextbookSubject WHERE StateSubjectID IS NULL ORDER BY NameSortKey"),
        @NamedQuery(name = "TextbookSubject.findByAllStateSubjects", query = " FROM TextbookSubject WHERE StateSubjectID IS NOT NULL ORDER BY NameSortKey"),
        @NamedQuery(name = "TextbookSubject.findByNameAndStateSubjectIDIsNull", query = " FROM TextbookSubject WHERE NameSortKey = :nameSortKey AND StateSubjectID IS NULL"),
        @NamedQuery(name = "TextbookSubject.findByStateSubjectID", query = " FROM TextbookSubject WHERE StateSubjectID = :stateSubjectID"),
        @NamedQuery(name = "TextbookSubject.findByNameAndStateSubjectID", query = " FROM TextbookSubject WHERE NameSortKey = :nameSortKey AND StateSubjectID = :stateSubjectID") })
@Entity()
@org.hibernate.annotations.Entity()
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = { @Parameter(name = "seqName", value = "sTextbookSubjectID") })
public class TextbookSubject extends ConsortiumEntity {
    private static final DestinyLogger logger = new DestinyLogger("textbookSubject", TextbookSubject.class);

    @Id
    @GeneratedValue(generator = "HibernateSequenceCache")
    private Long textbookSubjectID;

    private String name;

    // Written by setName; the name queries compare against this column, not against name.
    private String nameSortKey;
    private Long stateSubjectID;

    // Properties

    public Long getTextbookSubjectID() {
        return textbookSubjectID;
    }

    public void setTextbookSubjectID(Long textbookSubjectID) {
        this.textbookSubjectID = textbookSubjectID;
    }

    public String getNameSortKey() {
        return nameSortKey;
    }

    public void setNameSortKey(String nameSortKey) {
        this.nameSortKey = nameSortKey;
    }

    public Long getStateSubjectID() {
        return stateSubjectID;
    }

    public void setStateSubjectID(Long stateSubjectID) {
        this.stateSubjectID = stateSubjectID;
    }

    public String getName() {
        return getName_internal();
    }

    public String getName_internal() {
        return this.name;
    }

    // Both the stored name and the sort key come from the first 50 characters. Two names that
    // differ only after character 50 therefore end up with the same sort key.
    public void setName(String name) {
        setName_internal(StringHelper.leftMost(name, 50));
        setNameSortKey(makeNameSortKey(name));
    }

    protected void setName_internal(String name) {
        this.name = name;
    }

    // Truncates to 50 before building a sort key of at most 255 characters, so the key always
    // reflects exactly the text setName keeps.
    private static String makeNameSortKey(String name) {
        String truncated = StringHelper.leftMost(name, 50);
        return StringHelper.makeSortKey(truncated,
                255);
    }

    public Serializable getPK() {
        return getTextbookSubjectID();
    }

    // Value Objects
    public TextbookSubjectVO getTextbookSubjectValue()
            throws BaseException {
        TextbookSubjectVO vo = (TextbookSubjectVO) EJBHelper.getVO(TextbookSubjectVO.class);
        vo.initialize(this);
        return vo;
    }

    public void setTextbookSubjectValue(TextbookSubjectVO vo) throws BaseException {
        if (vo != null) {
            // Keep the entity's ID when the VO has none, so the merge does not clear it.
            if (getTextbookSubjectID() != null && vo.getTextbookSubjectID() == null) {
                vo.setTextbookSubjectID(getTextbookSubjectID());
            }
            vo.merge(this);
        }
    }

    // The VO is merged before the entity is persisted. Any exception from either step becomes a
    // CreateException that keeps only the original message, not the exception itself.
    public static TextbookSubject create(TextbookSubjectVO textbookSubjectVO) throws CreateException {
        logger.logEnter("create");
        TextbookSubject ts = new TextbookSubject();

        try {
            ts.setTextbookSubjectValue(textbookSubjectVO);
            ts = EJBHelper.create(ts);
        } catch (Exception ex) {
            throw new CreateException("Failed to create TextbookSubject: " + ex.getMessage());
        }
        logger.logExit("create");
        return ts;
    }

    /**
     * Invalidates the cached BibTextbook and BibAsset entities that reference this subject before it is removed.
     * Database updates made outside this API to the bib_textbook or bib_asset tables are not caught here.
     * Failures are logged and not rethrown.
     */
    @PreRemove
    private void postRemove() {
        // Held outside the try so the finally block can close it on every path, including the
        // early return after a logged failure.
        Connection conn = null;
        try {
            conn = new PooledConnection();
            // Each query selects the bibIDs of rows that reference this subject, and those cached
            // entities are invalidated over the shared connection.
            EJBHelper.invalidateEntityCache(conn, BibTextbook.class, "SELECT bibID FROM BibTextbook WHERE textbookSubjectID = " + getTextbookSubjectID());
            EJBHelper.invalidateEntityCache(conn, BibAsset.class, "SELECT bibID FROM BibAsset WHERE textbookSubjectID = " + getTextbookSubjectID());
        } catch (BaseException bex) {
            // Swallow the exception since we don't have any way to handle it here
            logger.error("Unable to invalidate BibTextbook or BibAsset cache with textbookSubjectID of " + getTextbookSubjectID(), bex);
            // The finally block still runs after this return, so the connection is closed.
            return;
        } finally {
            DbUtilCommon.closeNoThrow(conn);
        }
    }

    public void remove() throws RemoveException {
        EJBHelper.delete(this);
    }

    public static TextbookSubject findByPrimaryKey(Long key) throws FinderException {
        return (TextbookSubject) EJBHelper.findByPK(TextbookSubject.class, key);
    }

    // The empty ArrayList is replaced by the query result; the empty QueryParam array means the
    // query takes no parameters.
    public static Collection<TextbookSubject> findByAll() {
        Collection<TextbookSubject> textbookSubjects = new ArrayList<TextbookSubject>();
        textbookSubjects = EJBHelper.findAll("TextbookSubject.findByAll", new QueryParam[0]);
        return textbookSubjects;
    }

    public static Collection<TextbookSubject> findByAllAndStateSubjectIDIsNull() {
        Collection<TextbookSubject> textbookSubjects = new ArrayList<TextbookSubject>();
        textbookSubjects = EJBHelper.findAll("TextbookSubject.findByAllAndStateSubjectIDIsNull", new QueryParam[0]);
        return textbookSubjects;
    }

    public static Collection<TextbookSubject> findByAllStateSubjects() {
        Collection<TextbookSubject> textbookSubjects = new ArrayList<TextbookSubject>();
        textbookSubjects = EJBHelper.findAll("TextbookSubject.findByAllStateSubjects", new QueryParam[0]);
        return textbookSubjects;
    }

    // The name is normalized to its sort key first, so "algebra" finds a row only if it produces
    // the same key as the stored name. This uses EJBHelper.find rather than findFirst.
    public static TextbookSubject findByNameAndStateSubjectIDIsNull(String name) throws FinderException {
        String normalized = makeNameSortKey(name);
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("nameSortKey", normalized);
        return (TextbookSubject) EJBHelper.find("TextbookSubject.findByNameAndStateSubjectIDIsNull", vals);
    }

    // If several subjects share the state subject ID, findFirst returns just one of them.
    public static TextbookSubject findByStateSubjectID(Long stateSubjectID) throws FinderException {
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("stateSubjectID", stateSubjectID);
        return (TextbookSubject) EJBHelper.findFirst("TextbookSubject.findByStateSubjectID", vals);
    }

    /**
     * Special method for import to find by Name and State Subject ID. A null stateSubjectID matches only subjects
     * without a state subject.
     */
    public static TextbookSubject findByNameAndStateSubjectID(String name, Long stateSubjectID) throws FinderException {
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("nameSortKey", makeNameSortKey(name));

        TextbookSubject ts = null;

        // Uses a separate IS NULL query because comparing a column to a null parameter with =
        // matches no rows in SQL.
        if (stateSubjectID == null) {
            ts = (TextbookSubject) EJBHelper.findFirst("TextbookSubject.findByNameAndStateSubjectIDIsNull", vals);
        } else {
            vals.put("stateSubjectID", stateSubjectID);
            ts = (TextbookSubject) EJBHelper.findFirst("TextbookSubject.findByNameAndStateSubjectID", vals);
        }

        return ts;
    }

    // Same value as getPK, typed as Long.
    public Long getPrimaryKey() {
        return getTextbookSubjectID();
    }

}
