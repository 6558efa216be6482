/*
 * Records a document attached to a copy: a display name with a derived sort key, a stored file
 * name and two flags. Each row is keyed by an ID drawn from a sequence-backed generator. create
 * builds and persists a row, the static finders query by key, by copy or by document name through
 * EJBHelper, and getVO wraps an entity in a CopyDocumentJoinVO. postRemove deletes the document's
 * file under the district resources path; it is registered as the @PostRemove callback and is also
 * called directly by removeViaSQL.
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
 * dynamicUpdate lets Hibernate write only the changed columns. The generator declared here is the
 * one DocID uses, with sCopyDocumentJoinID as its sequence.
 */
@Entity
@org.hibernate.annotations.Entity (dynamicUpdate=true)
@GenericGenerator(name="HibernateSequenceCache", strategy="com.lanvalix.fsc.destiny.util.HibernateSequenceCache", 
        parameters = { @Parameter(name="seqName", value="sCopyDocumentJoinID") })
public class CopyDocumentJoin extends ConsortiumEntity {
    
    private static final long serialVersionUID = 1L;
    private static final DestinyLogger logger = new DestinyLogger("CopyDocumentJoin", CopyDocumentJoin.class);
    
    // Filled by the generator when the entity is persisted, so it is null on a new instance until
    // EJBHelper.create runs.
    @Id
    @GeneratedValue(generator="HibernateSequenceCache")
    private Long DocID;
    private Long CopyID;
    private String DocName;
    // Normally derived by setDocName from the shortened name rather than set on its own.
    private String DocNameSortKey;
    private String DocFileName;
    private boolean fileResource;
    private boolean allowMyInfoView;

    public Serializable getPK() {
        return DocID;
    }
       
    // Sets every field before persisting, so the sort key is already computed from the name. Any
    // failure becomes a CreateException whose message lists every input and the cause's stack
    // trace text. The returned object is the one EJBHelper.create yields.
    public static CopyDocumentJoin create(Long copyID, String docName, String docPathAndFileName, boolean fileResource, boolean allowMyInfoView) throws CreateException {
        logger.logEnter("create");
        CopyDocumentJoin cdj = new CopyDocumentJoin();

        cdj.setCopyID(copyID);
        cdj.setDocName(docName);
        cdj.setDocFileName(docPathAndFileName);
        cdj.setFileResource(fileResource);
        cdj.setAllowMyInfoView(allowMyInfoView);
        
        try {
            cdj = EJBHelper.create(cdj);
        } catch (Exception ex) {
            throw new CreateException("CopyDocumentJoin Create() exception ( copyID: " + copyID + ", docName: " + docName + ", docFileName: " +
                    docPathAndFileName + ", fileResource: " + fileResource + ", allowMyInfoView: " + allowMyInfoView + ") -- " + StringHelper.stackTraceToString(ex));
        }
        
        logger.logExit("create");
        return cdj;
    }

    public Long getDocID() {
        return DocID;
    }

    public void setDocID(Long docID) {
        DocID = docID;
    }

    public Long getCopyID() {
        return CopyID;
    }

    public void setCopyID(Long copyID) {
        CopyID = copyID;
    }
   
    public String getDocName() {
        return DocName;
    }

    // The sort key is built from the already-limited name: a 40-character name first goes through
    // StringHelper.leftMost with 30, and only that result feeds makeSortKey.
    public void setDocName(String docName) {
        DocName = StringHelper.leftMost(docName, 30);
        DocNameSortKey = StringHelper.makeSortKey(DocName, 255);
    }
    
    public String getDocNameSortKey() {
        return DocNameSortKey;
    }
    
    public void setDocNameSortKey(String docNameSortKey) {
        DocNameSortKey = docNameSortKey;
    }

    public String getDocFileName() {
        return DocFileName;
    }
    
    public void setDocFileName(String docFileName) {
        DocFileName = docFileName;
    }

    public boolean isFileResource() {
        return fileResource;
    }

    public void setFileResource(boolean fileResource) {
        this.fileResource = fileResource;
    }

    public boolean isAllowMyInfoView() {
        return allowMyInfoView;
    }

    public void setAllowMyInfoView(boolean allowMyInfoView) {
        this.allowMyInfoView = allowMyInfoView;
    }

    // Repeats setDocName's two steps, so a lookup key is derived the same way as the stored
    // DocNameSortKey.
    private static String makeNameSortKey(String name) {
        String truncated = StringHelper.leftMost(name, 30);
        return StringHelper.makeSortKey(truncated, 255);
    }
    
    // Deletes the file named by DocFileName under the district resources path once the row is
    // gone.
    @PostRemove
    private void postRemove() {
        FileHelper.deleteNoThrow(URLHelper.getDistrictResourcesPath() + getDocFileName());
    }

    public static CopyDocumentJoin findByPrimaryKey(Long docID)
            throws FinderException {
        return (CopyDocumentJoin) EJBHelper.findByPK(CopyDocumentJoin.class, docID);
    }
    
    public static Collection<CopyDocumentJoin> findByCopyID(Long copyID) {
        StringBuffer sqlBuffer = new StringBuffer();
        sqlBuffer.append("SELECT " + EJBHelper.getSelectColumnsString("CopyDocumentJoin", "cdj"))
            .append(" FROM CopyDocumentJoin cdj")
            .append(" WHERE CopyID = " + copyID);
        // Orders by the derived sort key, so callers get a copy's documents in sort-key order
        // rather than by raw name.
        sqlBuffer.append(" ORDER BY DocNameSortKey ASC");
        return EJBHelper.findAll(sqlBuffer.toString(), CopyDocumentJoin.class, new Object[] {});
    }
    
    // Matches on the derived sort key, not on DocName, so any name that yields the same key as the
    // stored one finds the row.
    public static CopyDocumentJoin findByDocName(Long copyID, String docName) throws FinderException {
        StringBuffer sqlBuffer = new StringBuffer();
        sqlBuffer.append("SELECT " + EJBHelper.getSelectColumnsString("CopyDocumentJoin", "cdj"))
            .append(" FROM CopyDocumentJoin cdj")
            .append(" WHERE cdj.CopyID = " + copyID);

        // quotes are doubled so the name stays a string literal
        String sortKey = makeNameSortKey(docName);
        if (sortKey != null) {
            sortKey = sortKey.replace("'", "''");
        }
        sqlBuffer.append(" AND cdj.DocNameSortKey = '" + sortKey + "'");
        return (CopyDocumentJoin) EJBHelper.find(sqlBuffer.toString(), CopyDocumentJoin.class, new Object[] {});
    }
    
    public static CopyDocumentJoinVO getBlankVO() {
        return (CopyDocumentJoinVO) EJBHelper.getVO(CopyDocumentJoinVO.class);
    }
    
    // Starts from the blank VO that EJBHelper provides and fills it from the given entity.
    public static CopyDocumentJoinVO getVO(CopyDocumentJoin copyNote) {
        CopyDocumentJoinVO vo = getBlankVO();
        vo.initialize(copyNote);
        return vo;
    }
    
    public CopyDocumentJoinVO getVO() {
        return getVO(this);
    }
    
    // Plain SQL bypasses the entity lifecycle, so postRemove is called here by hand to delete the
    // file. The cache entry is then invalidated so the deleted row is not served from the entity
    // cache. An SQLException becomes a BaseException, and the connection is released in finally on
    // both outcomes.
    public void removeViaSQL() throws BaseException {
        Connection conn = null;
        try {
            conn = new PooledConnection();
            DbUtil.executeUpdate(conn, "DELETE FROM CopyDocumentJoin WHERE docID = " + getDocID());
            postRemove();
            EJBHelper.invalidateEntityCache(CopyDocumentJoin.class, getDocID());
        }
        catch (SQLException ex) {
            throw new BaseException("Unable to delete CopyDocumentJoin for docID: " + getDocID());
        }
        finally {
            DbUtil.closeNoThrow(conn);
        }
    }
    
    public void remove() throws RemoveException {
        EJBHelper.delete(this);
    }
}
