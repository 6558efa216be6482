/*
 * Links a document or image file to a bibliographic record, keeping its display name, a sort key
 * derived from that name, the stored file name, and two flags. create fills a new instance through
 * the setters and persists it through EJBHelper; setDocName derives DocNameSortKey at the same
 * time it sets DocName. The finders build native SQL, by bibID ordered by sort key or by bibID
 * plus the sort key of a given name. Deleting a row also deletes its file under the district
 * resources path. remove does this through Hibernate and the @PostRemove callback, and
 * removeViaSQL does it by hand.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.PostRemove;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * @gen.vo
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@GenericGenerator(name="HibernateSequenceCache", 
        strategy="com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
        parameters={
        @Parameter(name="seqName", value="sBibDocumentJoinID")
    })
public class BibDocumentJoin extends ConsortiumEntity 
{
    private static final long serialVersionUID = 1L;
    // Used only by create, to log entering and leaving.
    private static final DestinyLogger logger = new DestinyLogger("BibDocumentJoin", BibDocumentJoin.class);

    // Assigned on persist by the HibernateSequenceCache generator, using the sBibDocumentJoinID
    // sequence.
    @Id
    @GeneratedValue(generator="HibernateSequenceCache")    
    private Long DocID;
    private Long BibID;
    private String DocName;
    // Written by setDocName along with DocName. findByBibID sorts on this column and findByDocName
    // matches on it, so it must be produced the way makeNameSortKey does it.
    private String DocNameSortKey;
    // Relative to URLHelper.getDistrictResourcesPath(). postRemove joins the two strings to find
    // the file to delete.
    private String DocFileName;
    private boolean fileResource;
    private boolean allowMyInfoView;

    public Serializable getPK() {
        return DocID;
    }
    
    /**
     * Constructs a new BibDocumentJoin object and add it to the database.
     *
     * @param bibID the id of the BibliographicVO object this document will be associated with
     * @param docName the name or caption for the document
     * @param docPathAndFileName the path and filename for the image or doc file
     * @throws CreateException
     */
    public static BibDocumentJoin create(Long bibID, String docName,                        
                               String docPathAndFileName, boolean fileResource,
                               boolean allowMyInfoView)
        throws CreateException 
    {
        logger.logEnter("create");
        
        // setDocName fills DocNameSortKey as well, so the new row is found by findByDocName
        // without a separate call.
        BibDocumentJoin cdj = new BibDocumentJoin();
        cdj.setBibID(bibID);
        cdj.setDocName(docName);        
        cdj.setDocFileName(docPathAndFileName);
        cdj.setFileResource(fileResource);
        cdj.setAllowMyInfoView(allowMyInfoView);
        
        try {
            // Any exception, not only a checked one, is rethrown as a CreateException. Its message
            // carries every argument and the stack trace as text, because the cause is not
            // chained.
            cdj = EJBHelper.create(cdj);
        } catch (Exception ex) {
            throw new CreateException("BibDocumentJoin Create() exception ( bibID: " + bibID + 
                        ", docName: " + docName + ", docFileName: " + docPathAndFileName + 
                        ", fileResource: " + fileResource + ", allowMyInfoView: " + allowMyInfoView + ")" + " -- " 
                        + StringHelper.stackTraceToString(ex) );
        }
        
        logger.logExit("create");
        return cdj;
    }

    public Long getDocID()
    {
        return DocID;
    }

    public void setDocID(Long docID)
    {
        DocID = docID;
    }

    public Long getBibID()
    {
        return BibID;
    }

    public void setBibID(Long bibID)
    {
        BibID = bibID;
    }

    public String getDocName()
    {
        return DocName;
    }

    public void setDocName(String docName)
    {
        // The name is cut with leftMost(…, 256) and the key is built from the cut value with 512.
        // This is the same pair of calls as makeNameSortKey, so a later findByDocName with the
        // same name produces the same key.
        DocName = StringHelper.leftMost(docName, 256);
        
        DocNameSortKey = StringHelper.makeSortKey(DocName, 512);
    }

    public String getDocNameSortKey()
    {
        return DocNameSortKey;
    }

    public void setDocNameSortKey(String docNameSortKey)
    {
        DocNameSortKey = docNameSortKey;
    }

    public String getDocFileName()
    {
        return DocFileName;
    }

    public void setDocFileName(String docFileName)
    {
        DocFileName = docFileName;
    }
    
    public boolean isFileResource() 
    {
        return fileResource;
    }

    public void setFileResource(boolean fileResource) 
    {
        this.fileResource = fileResource;
    }
    
    public boolean isAllowMyInfoView()
    {
        return allowMyInfoView;
    }

    public void setAllowMyInfoView( boolean allowMyInfoView )
    {
        this.allowMyInfoView = allowMyInfoView;
    }
 
    // findByDocName uses this, so it must stay in step with the two calls in setDocName.
    private static String makeNameSortKey(String name) 
    {
        String truncated = StringHelper.leftMost(name, 256);
        return StringHelper.makeSortKey(truncated, 512);
    }
    
    
    // JPA calls this after the entity is removed. It deletes the file at the resources path plus
    // DocFileName, and the NoThrow variant is used so the removal goes ahead whatever happens to
    // the file.
    @PostRemove
    private void postRemove() 
    {
        FileHelper.deleteNoThrow(URLHelper.getDistrictResourcesPath()
                                 + getDocFileName());
    }
    
    public static BibDocumentJoin findByPrimaryKey(Long docID)
        throws FinderException
    {
        return (BibDocumentJoin) EJBHelper.findByPK(BibDocumentJoin.class, docID);
    }
    /**
     * Find all documents associated with specified bibID.
     * 
     * @param bibID id of the BibliographicEJB object for which the documents 
     *          are to be returned.
     */
    @SuppressWarnings("unchecked")
    public static Collection<BibDocumentJoin> findByBibID(Long bibID) 
    {        
        StringBuffer sqlBuffer = new StringBuffer();
        // The select list comes from EJBHelper for alias bdj. bibID is appended into the text
        // directly rather than bound as a parameter.
        sqlBuffer.append("SELECT ").append(EJBHelper.getSelectColumnsString("BibDocumentJoin", "bdj"));
        sqlBuffer.append(" FROM BibDocumentJoin bdj\n");
        sqlBuffer.append(" WHERE bibID = ").append(bibID);
        sqlBuffer.append(" ORDER BY DocNameSortKey ASC");
        
        return EJBHelper.findAll(sqlBuffer.toString(), 
                            BibDocumentJoin.class);
    }
    
    public static BibDocumentJoin findByDocName(Long bibID, String docName)
        throws FinderException
    {
        // Deriving the key here instead of comparing on DocName means the lookup matches the key
        // setDocName stored, including when a long name was cut.
        String sortKey = makeNameSortKey(docName);
        StringBuffer sqlBuffer = new StringBuffer();
        sqlBuffer.append("SELECT ").append(EJBHelper.getSelectColumnsString("BibDocumentJoin", "bdj"));
        sqlBuffer.append(" FROM BibDocumentJoin bdj");
        sqlBuffer.append(" WHERE bdj.BibID = ").append(bibID);
        // Quotes are doubled so the sort key cannot end the SQL literal
        sqlBuffer.append(" AND bdj.DocNameSortKey = '" + (sortKey == null ? null : sortKey.replace("'", "''")) + "'");
        
        // Returns the single entity that EJBHelper.find maps from the built query.
        return (BibDocumentJoin) EJBHelper.find(sqlBuffer.toString(), BibDocumentJoin.class);
    }
            
    public static BibDocumentJoinVO getBlankVO() 
    {
        return (BibDocumentJoinVO) EJBHelper.getVO(BibDocumentJoinVO.class);
    }
    
    // Both getVO forms go through this method: a blank VO from EJBHelper, filled from the given
    // entity.
    public static BibDocumentJoinVO getVO(BibDocumentJoin bibDocVO) 
    {
       BibDocumentJoinVO vo = getBlankVO();
       vo.initialize(bibDocVO);
       return vo;
    }
    
    public BibDocumentJoinVO getVO() 
    {
       return getVO(this); 
    }
    
    public void remove() 
        throws RemoveException
    {        
        // Deletes through Hibernate, so the @PostRemove callback handles the file. Deleting the
        // row by other means skips that callback.
        EJBHelper.delete(this);
    }
    

    /**
    * Removes the row via SQL, bypassing Hibernate, then evicts this entity
    * from the level-one cache.
    */
    public void removeViaSQL()
        throws BaseException
    {
        Connection conn = null;
        
        try {
            // Closed in the finally block on every path, including when the DELETE fails.
            conn = new PooledConnection();
            DbUtil.executeUpdate(conn, "DELETE FROM BibDocumentJoin WHERE docID = " + getDocID());
            // Runs only after executeUpdate returns, so a failed DELETE throws SQLException and
            // leaves the file in place.
            postRemove(); // Runs the PostRemove file cleanup by hand.
            // Because the row was deleted outside Hibernate, the session's cached copy is dropped
            // so it is not read or flushed again.
            EJBHelper.evictFromLevelOneCache(this);
        } catch (SQLException ex) {
            throw new BaseException("Unable to delete BibDocumentJoin with docID: " + getDocID(), ex);
        } finally {
            DbUtil.closeNoThrow(conn);
        }
    }
}
