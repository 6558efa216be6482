package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.marc.AuthorityMarc;
import com.lanvalix.fsc.destiny.util.marc.AuthoritySubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.FixedTag;
import com.lanvalix.fsc.destiny.util.marc.TagNotFoundException;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PostPersist;
import javax.persistence.PostUpdate;

import org.hibernate.CallbackException;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * Authority record entity holding the authority MARC data and its heading keys.
 */

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(

name = "HibernateSequenceCache",

strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",

parameters = { 
        @Parameter(name = "seqName", value = "sAuthorityID") 
        })
@NamedQueries({
    // The finder passes a search key cut to 400 characters, the same length setSearchKey stores,
    // so long keys can still match.
    @NamedQuery(name="AuthorityMaster.findBySearchKeyAndTagNumber", query="FROM AuthorityMaster WHERE SearchKey = :searchKey AND TagNumber = :tagNumber"),
    @NamedQuery(name="AuthorityMaster.findAll", query="FROM AuthorityMaster")
})
public class AuthorityMaster extends ConsortiumEntity {
    /**
     * The class logger.
     */
    private static DestinyLogger logger = new DestinyLogger("AuthorityMaster", AuthorityMaster.class);

    /**
     * For serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Primary key
     */
    @Id
    @GeneratedValue(generator="HibernateSequenceCache")
    private Long authorityID;
    
    /**
     * tagNumber for search/display keys
     */
    private int tagNumber;
    
    /**
     * The key string used for searches on this authority master entity.
     */
    private String searchKey;
    
    /**
     * The display key.
     */
    private String displayKey;
    
    /**
     * The MARC data as a string
     */
    @Column(name = "MARCData")
    private String MARCDataInternal = null;

    /**
     * flag for whether this authority can be used as a main entry.
     */
    private boolean mainEntry;

    /**
     * flag for whether this authority can be used as a subject entry.
     */
    private boolean subjectEntry;
    
    /**
     * flag for whether this authority can be used as a series entry.
     */
    private boolean seriesEntry;
    
    /**
     * Get the primary key.
     */
     public Serializable getPK()
     {
         // Null until the sequence generator assigns an ID on persist.
         return authorityID;
     }
     

    /**
     * Determines whether this AuthorityMaster is equal to the given object
     * by comparing primary keys.
     * 
     * @return true if the primary keys are equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean retval = false;
        if (obj instanceof AuthorityMaster) {
            AuthorityMaster rhs = (AuthorityMaster) obj;
            // Equality rests only on the primary key, so two records with different MARC data but
            // the same ID are equal.
            retval = ObjectHelper.equals(this.getPK(), rhs.getPK());
        }
        return retval;
    }

    
    /**
     * hashCode
     */
    @Override
    public int hashCode() {
        // Consistent with equals; an unsaved entity hashes to 0, and its hash changes once the ID
        // is assigned, so don't keep unsaved entities in hash-based collections.
        return (authorityID != null) ? authorityID.hashCode() : 0;
    }

    /**
     * Replaces the 005 tag of the authority marc passed in with the current
     * system timestamp.
     * 
     * @param marc
     *            AuthorityMarc
     * @return AuthorityMarc
     */
    private static AuthorityMarc replace005Tag(
            AuthorityMarc marc) {

        // Eight date digits, six time digits and ".0", e.g. 8 + 6 + 2 = 16 characters when the
        // helpers return those lengths.
        String data = StringHelper.get8DigitDate() + StringHelper.getHHMMSS()
                + ".0";
        FixedTag ft = marc.createFixedTag(5, data);

        // The old 005 is removed first so the record ends with only the new stamp; a record with
        // no 005 is fine, so the exception is ignored.
        try {
            marc.deleteTag(5);
        } catch (TagNotFoundException ex) {
        }
        marc.addTag(ft);
        return marc;
    }


    /**
     * Create method
     * 
     * @throws CreateException
     *             if the marc data is missing or invalid, or the entity cannot be created
     */
    public static AuthorityMaster create(String authorityMarcData)
            throws CreateException {
        AuthorityMaster authority = new AuthorityMaster();
        AuthorityMarc authorityMarc = null;
        
        // we need a marc object to make sure we can do substitutions
        if (authorityMarcData == null) {
            // Null data is rejected before parsing because the later steps need a parsed
            // AuthorityMarc.
            throw new CreateException(
                    "Caught exception in create: marc data cannot be null");
        }
        else {
            try {
                authorityMarc = new AuthorityMarc(authorityMarcData);
            }
            catch (BaseException ex) {
                throw new CreateException("Caught exception in create: " + StringHelper.stackTraceToString(ex));
            }
        }      
        
        // Do not allow authority records without 008
        FixedTag ft = (FixedTag) authorityMarc.getTag(8);
        // A record without an 008 tag is refused before anything is written.
        if (ft == null) {
            throw new CreateException("AuthorityMaster must contain a 008 tag");
        }
        
        try {
            // Populating stamps the 005 and derives the keys and flags; persisting then fires
            // postAction, which writes the heading rows.
            authority = populateAuthorityMaster(authority, authorityMarc);
            authority = EJBHelper.create(authority);
            return authority;
        } catch (Exception ex) {
            throw new CreateException("Caught exception in create: " + StringHelper.stackTraceToString(ex));
        }
    }

    /**
     * Populates the authority master object provided from the authority marc. It
     * modifies the authority marc to have a current stamp in the 005 tag.
     * 
     * @param authority
     * @param authorityMarc
     * @return AuthorityMaster
     */
    private static AuthorityMaster populateAuthorityMaster(
            AuthorityMaster authority, AuthorityMarc authorityMarc) {
        // This changes the caller's AuthorityMarc in place, so the passed object also gets the new
        // 005.
        authorityMarc = replace005Tag(authorityMarc);
        // Stored after the 005 replacement, so the saved string carries the new stamp.
        authority.setMARCDataInternal(authorityMarc.toString());
        authority.setMainEntry(authorityMarc.isMainEntryCrossReference());
        authority.setSubjectEntry(authorityMarc.isSubjectEntryCrossReference());
        authority.setSeriesEntry(authorityMarc.isSeriesEntryCrossReference());
        AuthoritySubfieldTag tag = authorityMarc.getAuthorizedTag();
        authority.setTagNumber(tag.getTagNumber());
        List headings = null;
        
        headings = tag.getHeadingSortKey();
        // Only the first sort heading is used; when there is none the key is not set, so an
        // existing entity keeps its previous search key.
        if ((headings != null) && (headings.size() > 0)) {
            authority.setSearchKey((String) headings.get(0));
        }
        
        headings = tag.getHeadingDisplayable();
        // Same rule for the display key: first heading only, and the previous value stays when
        // there is none.
        if ((headings != null) && (headings.size() > 0)) {
            authority.setDisplayKey((String) headings.get(0));
        }
        
        return authority;
    }
    
   
    /**
     * Post persist and post update actions
     */
    @PostPersist
    @PostUpdate
    private void postAction() {
        // Runs after every insert or update and rebuilds headings from the stored MARC string on
        // its own pooled connection.
        Connection conn = null;
        try {
            conn = new PooledConnection();
            rebuildAuthorityHeadings(conn, new AuthorityMarc(MARCDataInternal), authorityID);
        } catch (BaseException ex) {
            // Throwing here makes the persist or update fail rather than leave headings out of
            // step.
            throw new CallbackException("Caught an exception rebuilding authority headings for id: " + 
                    authorityID, ex);
        } finally {
            DbUtil.closeNoThrow(conn);
        }
    }

    public void remove() throws RemoveException {
        EJBHelper.delete(this);
    }


    /**
     * Builds a set of headings for the specified authority record.
     * @param conn
     * @param marc
     * @param theAuthorityID
     * @throws BaseException
     */
    public void rebuildAuthorityHeadings(Connection conn,
            AuthorityMarc marc, Long theAuthorityID) throws BaseException {
        PreparedStatement statement = null;
        // Each value is passed to getTracingTags and stored as SEARCHTYPE; the order decides which
        // type's rows are inserted first.
        int[] recTypes = new int[] { 2, 4, 3 };

        try {
            // Delete old headings
            try {
                // All previous headings for this ID are removed so the rows reflect only the
                // current MARC data.
                statement = conn.prepareStatement("DELETE FROM AUTHORITYHEADINGS " + 
                            "WHERE AUTHORITYID = ?");
                statement.setLong(1, theAuthorityID);
                statement.executeUpdate();
            } finally {
                // Closed before the variable is reused for the insert statement.
                DbUtilCommon.closeNoThrow(statement);
            }

            // INSERT ... WHERE NOT EXISTS skips a row already present for the same ID, search key,
            // tag and search type instead of failing; executeUpdate then returns 0.
            statement = conn.prepareStatement("INSERT INTO AUTHORITYHEADINGS "
                              + "(" 
                              + "AUTHORITYID, TAGNUMBER, SEARCHKEY, DISPLAYKEY, "
                              + "SPECIALRELATIONSHIP, SEARCHTYPE) " 
                              + " SELECT ?, ?, ?, ?, ?, ? " 
                              + "WHERE NOT EXISTS (SELECT * FROM AUTHORITYHEADINGS "
                              + " WHERE AUTHORITYID=? AND SEARCHKEY=? AND TAGNUMBER=? AND SEARCHTYPE=?)");
            
            // One prepared statement is reused for every heading of every type.
            for (int i = 0; i < recTypes.length; i++) {
                List headingTagList =  marc.getTracingTags(recTypes[i]);
                Iterator itr = headingTagList.iterator();
                
                while (itr.hasNext()) {
                    AuthoritySubfieldTag item = (AuthoritySubfieldTag) itr.next();
                    List headings = null;
                    String sortKey = "";
                    headings = item.getHeadingSortKey();
                    
                    if ((headings != null) && (headings.size() > 0)) {
                        sortKey = (String) headings.get(0);
                    }
                    
                    String displayKey = "";
                    headings = item.getHeadingDisplayable();
                    
                    if ((headings != null) && (headings.size() > 0)) {
                        displayKey = (String) headings.get(0);
                    }
                    
                    // The truncated key is used both for the row and for the duplicate check, so
                    // keys that differ only after 400 characters count as duplicates.
                    String localSortKey = StringHelper.truncate(sortKey, 400, false);
                    
                    // A tag is skipped when either key is empty; the test uses the untruncated
                    // values.
                    if (StringHelper.isEmpty(sortKey) || StringHelper.isEmpty(displayKey)) {
                        continue;
                    }
                    
                    statement.setLong(1, theAuthorityID);
                    statement.setInt(2, item.getTagNumber());
                    statement.setString(3, localSortKey);
                    statement.setString(4, StringHelper.truncate(displayKey, 400, false));
                    statement.setString(5, item.getSpecialRelationship());
                    statement.setInt(6, recTypes[i]);
                    // Parameters 7 to 10 repeat the ID, search key, tag number and search type for
                    // the NOT EXISTS subquery.
                    statement.setLong(7, theAuthorityID);
                    statement.setString(8, localSortKey);
                    statement.setInt(9, item.getTagNumber());
                    statement.setInt(10, recTypes[i]);
                    int count = statement.executeUpdate();
                    // A count of 0 means a duplicate was skipped; it is logged at debug level and
                    // does not stop the rebuild.
                    if (count != 1) {
                        logger.debug("Added authority record but could not add heading due to duplicate tag data. "+
                                     "AuthID="+theAuthorityID + " count=" + count + " sortKey="+sortKey);
                    }
                }
            }
        } catch (SQLException ex) {
            // SQL failures are wrapped with the authority ID; the statement is closed in finally
            // either way.
            throw new BaseException("Failed building headings for authority record " + "(authorityID: "
                    + theAuthorityID + ")", ex);
        } finally {
            DbUtilCommon.closeNoThrow(statement);
        }
    }

    public static AuthorityMaster findByPrimaryKey(Long key) throws FinderException {
        return (AuthorityMaster) EJBHelper.findByPrimaryKey(AuthorityMaster.class, key);
    }

    public static AuthorityMaster findBySearchKeyAndTagNumber(String theSearchKey, int tagNumber) 
                    throws FinderException{
        HashMap<String, Object> vals = new HashMap<String, Object>(2);
        // Cut to 400 characters to match the length stored by setSearchKey.
        vals.put("searchKey", StringHelper.leftMost(theSearchKey, 400));
        vals.put("tagNumber", tagNumber);
        return (AuthorityMaster) EJBHelper.find("AuthorityMaster.findBySearchKeyAndTagNumber", vals);
    }

    public static Collection<AuthorityMaster> findAll() {
        return EJBHelper.findAll("AuthorityMaster.findAll", (HashMap)null);
    }


    /**
     * Returns a VO filled with default properties.
     * 
     * @return AuthorityMasterVO
     */
    public static AuthorityMasterVO getBlankVO() {
        return (AuthorityMasterVO) EJBHelper.getVO(AuthorityMasterVO.class);
    }

    /**
     * This creates and initializes a VO from the given entity. It is called by
     * value object assembler.
     * 
     * @param pn
     * @return AuthorityMasterVO
     */
    public static AuthorityMasterVO getVO(AuthorityMaster pn) {
        AuthorityMasterVO vo = AuthorityMaster.getBlankVO();
        vo.initialize(pn);
        return vo;
    }

    /**
     * This creates and initializes a VO from this object. It used for the
     * getValueObject method in the entity.
     * 
     * @return AuthorityMasterVO
     */
    public AuthorityMasterVO getVO() {
        return AuthorityMaster.getVO(this);
    }

    /**
     * @return the primary key for this authority master.
     */
    public Long getAuthorityID() {
        return authorityID;
    }

    /**
     * @param authorityID The primary key for this authority master.
     */
    public void setAuthorityID(Long authorityID) {
        this.authorityID = authorityID;
    }


    /**
     * @return the tag number for the heading to this authority record.
     */
    public int getTagNumber() {
        return tagNumber;
    }
    
    
    /**
     * @param tagNumber the tag number for the heading to this authority record.
     */
    public void setTagNumber(int tagNumber) {
        this.tagNumber = tagNumber;
    }
    
    
    /**
     * @return String
     */
    public String getSearchKey() {
        return searchKey;
    }


    /**
     * @param searchKey
     */
    public void setSearchKey(String searchKey) {
        // Keys longer than 400 characters are truncated before storage.
        this.searchKey = StringHelper.truncate(searchKey, 400, false);
    }


    /**
     * @return String
     */
    public String getDisplayKey() {
        return displayKey;
    }


    /**
     * @param displayKey
     */
    public void setDisplayKey(String displayKey) {
        this.displayKey = StringHelper.truncate(displayKey, 400, false);
    }


    /**
     * @return the MARC data for this AuthorityMaster's AuthorityMarc object.
     */
    private String getMARCDataInternal() {
        return MARCDataInternal;
    }


    /**
     * @param data The marc data to set as a string.
     */
    private void setMARCDataInternal(String data) {
        MARCDataInternal = data;
    }


    /**
     * @return the MARC data for this AuthorityMaster's AuthorityMarc object.
     * @throws BaseException 
     */
    public AuthorityMarc getMARCData() throws BaseException {
        // A new AuthorityMarc is parsed on every call, so changes to it affect the entity only
        // after passing it to setMARCData.
        return new AuthorityMarc(getMARCDataInternal());
    }


    /**
     * @param newAuthorityMarcData The authority marc data wrapped in an AuthorityMarc object.
     * @throws BaseException 
     */
    public void setMARCData(AuthorityMarc newAuthorityMarcData) throws BaseException {
        // The passed object is modified here, since its 005 is replaced; the update then fires
        // postAction, which rebuilds the headings.
        populateAuthorityMaster(this, newAuthorityMarcData);
        EJBHelper.update(this);
    }


    /**
     * @return true if this is a main entry cross reference.
     */
    public boolean isMainEntry() {
        return mainEntry;
    }


    /**
     * @param mainEntry - set to true if this is a main entry cross reference.
     */
    public void setMainEntry(boolean mainEntry) {
        this.mainEntry = mainEntry;
    }
    
    /**
     * @return true if this is a subject entry cross reference.
     */
    public boolean isSubjectEntry() {
        return subjectEntry;
    }


    /**
     * @param subjectEntry - set to true if this is a subject entry cross reference.
     */
    public void setSubjectEntry(boolean subjectEntry) {
        this.subjectEntry = subjectEntry;
    }
    
    
    /**
     * @return true if this is a series entry cross reference.
     */
    public boolean isSeriesEntry() {
        return seriesEntry;
    }


    /**
     * @param seriesEntry  - set to true if this is a series entry cross reference.
     */
    public void setSeriesEntry(boolean seriesEntry) {
        this.seriesEntry = seriesEntry;
    }

}
