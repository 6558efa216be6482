package com.lanvalix.fsc.destiny.entity.ejb3;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJB3FinderException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag856;
import com.lanvalix.fsc.destiny.util.marc.MarcHelper;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.Tag;
import com.lanvalix.fsc.destiny.util.xml.XMLData;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;
import com.lanvalix.fsc.jbosshelper.ejb3.DirtyOverridable;
import com.lanvalix.fsc.jbosshelper.ejb3.MergeTransients;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Transient;
import org.hibernate.HibernateException;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * Hibernate entity with dynamic updates, so an UPDATE writes only the changed columns. It uses a
 * transactional second-level cache, and IDs are drawn from the sBibID sequence.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@Cache(usage=CacheConcurrencyStrategy.TRANSACTIONAL)
@EntityCache(type=CacheType.LARGE)
@GenericGenerator(name="HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",  
      parameters = {@Parameter(name = "seqName", value = "sBibID")})
@NamedQueries({
    @NamedQuery(name="BibMaster.findByStateBibID", 
        query="FROM BibTextbook WHERE stateBibID = :stateBibID"),
    @NamedQuery(name="BibMaster.findBySortableTitleAndMaterial", 
        query=
          " FROM BibMaster " +
          " WHERE collectionType = :collectionType" +
          " AND titleSortKey = :titleSortKey" +
          " AND bibType = :bibType"),
    @NamedQuery(name="BibMaster.findAll", 
        query=
          " FROM BibMaster"),
    @NamedQuery(name="BibMaster.findWPEItemsPriorToUpdatedTime", 
        query=
          " FROM BibMaster WHERE collectionType = :collectionType" +
          "  AND dateUpdated < :dateUpdated")
})
public class BibMaster extends ConsortiumEntity implements MergeTransients<BibMaster>, DirtyOverridable
{
    private static DestinyLogger logger = new DestinyLogger("bibmaster", BibMaster.class);
    
    // Shared by every caller, so it must stay empty.
    public static final Collection<BibMaster> EMPTY_BIBMASTER_COLLECTION = new ArrayList<BibMaster>(0);
    // MarcData is left out of every native select list built in this class.
    private static final String[] SKIP_COLUMNS = new String[] {"MarcData"};
    
    @Id
    @GeneratedValue(generator="HibernateSequenceCache")
    public Long bibID;

    // Not persisted; updateDigitalResources reads it as the record's MARC data.
    @Transient
    XMLData xmlData;
    
    public int collectionType;
    
    public boolean shelfBib;
    public Long shelfKtsid;

    // Keeps the DigitalResource rows in step with the 856 tags of this record's MARC data. Stale
    // rows are deleted and pruned from the working collection first, so the create/update pass
    // below can only match rows whose tag still exists.
    private void updateDigitalResources()
    {
        // xmlData must hold a BibMarc here, or this cast throws ClassCastException.
        BibMarc bibMarc = (BibMarc)xmlData;
        Collection<DigitalResource> cDigitalResources = DigitalResource.findByBibID_NoForceWrite(getBibID());
        
        //remove any digital resources that have since been deleted
        Iterator<DigitalResource> drItr = cDigitalResources.iterator();
        while(drItr.hasNext())
        {
            DigitalResource dr = drItr.next();
            Tag tag = bibMarc.getTagByID((int)dr.getTagID()); //tagID's are expected to be ints in the database
            // A row goes when its tag no longer exists or is no longer an 856 tag; an 856 tag that
            // stopped being a digital resource is caught just below.
            boolean removeDR = tag == null || tag.getTagNumber() != 856;
            
            if(!removeDR && tag instanceof BibSubfieldTag856) 
                removeDR = !((BibSubfieldTag856)tag).isDigitalResource();
            
            if(removeDR) 
            {
                try
                {
                    dr.removeViaSQL(bibMarc);
                }  
                catch(RemoveException rex)
                {
                    logger.error("Could not remove digital resource tag -- bibID:" + getBibID() + " tagID:" + dr.getTagID(),rex);
                }
                // Drops the row through the iterator, which avoids a
                // ConcurrentModificationException. This keeps findDigitalResourceByTagID from
                // matching a row that was just deleted, even when its SQL delete failed and was
                // only logged.
                drItr.remove();   //remove dig res from collection used to update existing dig rescs
            }
        }
        
        //create/update any digital resources we have added
        for(SubfieldTag tag : bibMarc.getAllTags(856))
        {
            // Only BibSubfieldTag856 instances are synced. For collection types other than 1, tags
            // with a Lanvalix ebook domain and/or ktsid are skipped.
            if((tag instanceof BibSubfieldTag856) &&
                     ( (collectionType == 1) || (!MarcHelper.hasLanvalixEbookDomainAndOrKtsid(tag))))
            {
                BibSubfieldTag856 tag856 = (BibSubfieldTag856)tag;
                DigitalResourceVO dv = DigitalResourceVO.getInstance();
                String fileName = null;
                String description = null;
                
                // A digital resource is named by its file name; any other 856 tag uses its
                // subfield u.
                fileName = tag856.isDigitalResource() ? tag856.getFileName() : tag856.getSubfieldData('u'); 
                description = getDescriptionFrom856Tag(tag856, fileName);
        
                dv.setDescription(StringHelper.leftMost(description, 256)); //we store 256 characters max
                
                if(tag856.getSubfield('x') != null)
                {
                    String tagData = null;
                    
                    try
                    {
                        tagData = tag856.getSubfield('x').getData();
                        // An expiration date that cannot be parsed is stored as null and only
                        // logged, so it never blocks the save.
                        dv.setExpDate(BibSubfieldTag856.parse856ExpirationDate(tagData));
                    }
                    catch(ParseException pex)
                    {
                        dv.setExpDate(null);
                        logger.warn("Suspicious expiration date! (tag856.getdata()) " + tagData);
                    }
                }
                else
                {
                    dv.setExpDate(null);
                }
                
                dv.setFileName(StringHelper.leftMost(fileName, 1000));  //we store 1000 characters max
                
                //get the userID from the bibMarc
                if(tag856.getUserID() != null)
                    dv.setUserID(tag856.getUserID());
                
                // Match on tagID; a null result means this tag has no row yet and one is created.
                DigitalResource dr = findDigitalResourceByTagID(tag856.getTagID(), cDigitalResources);
                
                try
                {
                    if(dr != null)
                    {
                        // A null isIsFileResource counts as false, so the stored file is kept. The
                        // old file is deleted only when the name changed on a file resource.
                        if(!dr.getFileName().equals(tag856.getFileName()) && (dr.isIsFileResource() != null && dr.isIsFileResource()))
                        {
                            // at this time (before dr is updated) - the dr's filename is the old file's name
                            //  tag856's filename is the new one
                            DigitalResourceSpecs.removeDigitalResourceFile(dr.getFileName());
                        }
                        
                        // Existing rows keep their own file-resource and My Info flags rather than
                        // taking them from the tag.
                        dv.setIsFileResource(dr.isIsFileResource());
                        dv.setAllowMyInfoView(dr.isAllowMyInfoView());
                        // make the change.
                        dr.setDigitalResourceValue(dv);
                        dr = dr.updateViaSQL();
                    }
                    else
                    {
                        dv.setBibID(getBibID());
                        dv.setTagID(tag856.getTagID());
                        // Only new rows take the file-resource flag from the tag.
                        dv.setIsFileResource(tag856.isDigitalResource());
                        
                        DigitalResource.createViaSQL(dv);
                    }
                }
                catch(CreateException cex)
                {
                    // Checked failures are rethrown unchecked, so a failed create or update aborts
                    // the whole sync instead of being logged and skipped.
                    throw new HibernateException("Failed to create digital resource.",cex);
                }
                catch(com.lanvalix.fsc.destiny.util.BaseException cex)
                {
                    throw new HibernateException("Failed to create digital resource.",cex);
                }
            }
        }
    }
    
    // Linear scan that returns the first row with the given tagID, or null when none matches.
    private DigitalResource findDigitalResourceByTagID(long tagID, Collection<DigitalResource> digitalResources)
    {
        DigitalResource result = null;
        
        for(DigitalResource dr : digitalResources)
        {
            if(dr.getTagID() == tagID)
            {
                result = dr;
                break;
            }
        }
        
        return result;
    }
    
    public static final Collection<BibMaster> findBySectionID(Long sectionID)
    {
        final String sql = " SELECT " +EJBHelper.getSelectColumnsString("BibMaster", "bm", SKIP_COLUMNS) + " \r\n" 
            + " FROM BibMaster bm \r\n" 
            + " JOIN TextbookClassSectionBibMasterJoinView tbcs ON bm.bibID = tbcs.bibID \r\n"
            + " WHERE tbcs.textbookClassSectionID = " +sectionID + "\r\n"
            + " AND CollectionType = " + 1 + " \r\n"
            + " ORDER BY bm.bibID";
        
        return EJBHelper.findAll(sql, BibMaster.class);
    }
    
    /**
     * Finds the asset BibMasters (collection type 4) joined to a class section.
     */
    public static final Collection<BibMaster> findAssetsBySectionID(Long sectionID)
    {
        final String sql = " SELECT " +EJBHelper.getSelectColumnsString("BibMaster", "bm", SKIP_COLUMNS) + " \r\n" 
        + " FROM BibMaster bm \r\n" 
        + " JOIN TextbookClassSectionBibMasterJoinView tbcs ON bm.bibID = tbcs.bibID \r\n"
        + " WHERE tbcs.textbookClassSectionID = " +sectionID + " \r\n"
        + " AND CollectionType = " + 4 + " \r\n"
        + " ORDER BY bm.bibID";
        
        return EJBHelper.findAll(sql, BibMaster.class);
    }
    
    public static final Collection<BibMaster> findBySha1(List<String> sha1s)
    {
        // A null or empty list returns the shared empty collection, since an empty IN list cannot
        // be queried. Callers must not add to the result.
        if(sha1s == null || sha1s.isEmpty())
        {
            return EMPTY_BIBMASTER_COLLECTION;
        }
        
        QueryBuffer query = new QueryBuffer(
                " SELECT ");
        query.append(EJBHelper.getSelectColumnsString("BibMaster", "bm", SKIP_COLUMNS)).append(" \r\n");
        query.append(" FROM BibMaster bm \r\n");
        query.append(" WHERE sha1 IN ");
        query.addParameterArray(sha1s.toArray());
        query.append("\r\n");
        
        final String sql = query.toString();
        
        return EJBHelper.findAll(sql, BibMaster.class);
    }
    
    public static final BibMaster findBySha1(String sha1) throws EJB3FinderException
    {
        QueryBuffer query = new QueryBuffer(
            " SELECT ");
        query.append(EJBHelper.getSelectColumnsString("BibMaster", "bm", SKIP_COLUMNS)).append("\r\n");
        query.append("FROM BibMaster bm \r\n WHERE sha1 = ");
        query.addParameter(sha1).append("\r\n");
        return EJBHelper.<BibMaster>find(query.toPreparedString(), BibMaster.class, sha1);
    } 
    
    public Serializable getPK() { return getBibID(); }
    
    public Long getBibID()                 { return bibID; }
    // Private because bibID is assigned by the HibernateSequenceCache generator.
    private void setBibID( Long bibID )    { this.bibID = bibID; }
    
    public boolean isShelfBib()
    {
        return shelfBib;
    }
    public void setShelfBib( boolean newShelfBib )
    {
        this.shelfBib = newShelfBib;
    }

    public Long getShelfKtsid()
    {
        return shelfKtsid;
    }
    public void setShelfKtsid( Long newShelfKtsid )
    {
        this.shelfKtsid = newShelfKtsid;
    }

    /************************************************************
     * BEGIN FINDER METHODS
     ***********************************************************/
    public static final Collection<BibMaster> findAll()
    {
    	// The LEFT JOIN with IS NULL keeps bibs that have no BibTextbook row, or a row with a null
    	// StateBibID.
    	final String sql = "SELECT " +EJBHelper.getSelectColumnsString("BibMaster", "bm", SKIP_COLUMNS) +
    			" FROM BibMaster bm \r\n" +
    			"LEFT JOIN BibTextbook bt ON bt.BibID = bm.bibID \r\n" +
    			"WHERE bt.StateBibID IS NULL";
    	return EJBHelper.findAll(sql, BibMaster.class);
    }
    
    public static final BibMaster findByStateBibID(Long stateBibID) throws FinderException
    {
        final String sql = "SELECT "+ EJBHelper.getSelectColumnsString("BibMaster", "bm", SKIP_COLUMNS) + " FROM BibMaster bm WHERE bm.BibID IN \r\n" +
    			"    (SELECT bt.BibID FROM BibTextbook bt WHERE bt.StateBibID = "+stateBibID+")";
    	return EJBHelper.find(sql, BibMaster.class);
    }
    
    // Same BibTextbook exclusion as findAll, narrowed to one collection type.
    public static final Collection<BibMaster> findByCollectionType(int collectionType)
    {
        final String sql = "SELECT "+EJBHelper.getSelectColumnsString("BibMaster", "bm", SKIP_COLUMNS)+"\r\n" +
                "FROM BibMaster bm\r\n" +
                "LEFT JOIN BibTextbook bt ON bt.BibID = bm.bibID\r\n" +
                "WHERE bm.CollectionType = "+collectionType+" AND bt.StateBibID IS NULL";
        return EJBHelper.findAll(sql, BibMaster.class);
    }
    
    public static final Collection<BibMaster> findAllBySystemControlNumber(String fullyQualifiedControlNumber)
    {
        QueryBuffer sql = new QueryBuffer("SELECT ");
        sql.append(EJBHelper.getSelectColumnsString("BibMaster", "bm", SKIP_COLUMNS)).append("\r\n");
        sql.append("FROM BibMaster bm\r\n");
        sql.append("LEFT JOIN BibHeadings bh ON bh.BibID = bm.bibID\r\n");
        // The SearchKey test in WHERE means only bibs with a matching BibHeadings row come back,
        // one result per matching heading row.
        sql.append("WHERE bm.CollectionType = " + 0 + " AND bh.SearchKey=").addParameter(fullyQualifiedControlNumber);
        return EJBHelper.findAll(sql.toPreparedString(), BibMaster.class, sql.getParameters());
    }
    

    public static final BibMaster findByLanvalixShelfKtsid(Long ktsid) throws FinderException
    {
        final String sql = "SELECT " +EJBHelper.getSelectColumnsString("BibMaster", "bm", SKIP_COLUMNS) +" FROM BibMaster bm WHERE bm.ShelfKtsid = N'"+ktsid+"'";

        return EJBHelper.find(sql, BibMaster.class);        
    }

    public static final BibMaster findByLanvalixResoldShelfID(String resoldShelfID) throws FinderException
    {
        QueryBuffer sql = new QueryBuffer("SELECT ");
        sql.append(EJBHelper.getSelectColumnsString("BibMaster", "bm", SKIP_COLUMNS));
        sql.append(" FROM BibMaster bm WHERE bm.ResoldShelfID = ").addParameter(resoldShelfID);

        return EJBHelper.find(sql.toPreparedString(), BibMaster.class, sql.getParameters());        
    }

    public static final Collection<BibMaster> findByDigitalContentProvider(Long providerID)
    {
    	final String sql = "SELECT "+ EJBHelper.getSelectColumnsString("BibMaster", "bm", SKIP_COLUMNS) + " FROM BibMaster bm WHERE bm.BibID IN \r\n" +
    			"    (SELECT bl.BibID FROM BibLibrary bl WHERE bl.digitalContentProviderID = "+providerID+")";
        return EJBHelper.findAll(sql, BibMaster.class);
    }
    
    public static final Collection<BibMaster> findResourceByDefaultClassID(Long classID)
    {
        final String sql = "SELECT " +EJBHelper.getSelectColumnsString("BibMaster", "bm", SKIP_COLUMNS) +" FROM BibMaster bm WHERE bm.BibID IN \r\n" +
                "     (SELECT bm.bibID \r\n" +
                "      FROM BibAssetView bm \r\n" +
                "      JOIN TextbookClassBibDefaultJoinView tbcbdj ON bm.bibID = tbcbdj.bibID \r\n" +
                "      WHERE tbcbdj.TextbookClassID = "+classID+"     )\r\n";
        Collection<BibMaster> result = EJBHelper.findAll(sql, BibMaster.class);
        return result;
    }
    
    public static final Collection<BibMaster> findByDefaultClassID(Long classID)
    {
        final String sql = "SELECT " +EJBHelper.getSelectColumnsString("BibMaster", "bm", SKIP_COLUMNS) +" FROM BibMaster bm WHERE bm.BibID IN \r\n" +
        		"     (SELECT bm.bibID \r\n" +
        		"      FROM BibTextbookView bm \r\n" +
        		"      JOIN TextbookClassBibDefaultJoinView tbcbdj ON bm.bibID = tbcbdj.bibID \r\n" +
        		"      WHERE tbcbdj.TextbookClassID = "+classID+"     )\r\n";
        Collection<BibMaster> result = EJBHelper.findAll(sql, BibMaster.class);
        return result;
    }
    
    /**
     * Finds all BibMasters matching <code>collectionType</code>,
     * <code>titleSortKey</code>, and <code>materialType</code> Note: because we
     * use a sorted key to compare, there can be multiple matches.
     * 
     * @param collectionType
     *            the collection type
     * @param titleSortKey
     *            The title sort key
     * @param materialType
     *            the material type
     */
    public static final Collection<BibMaster> findBySortableTitleAndMaterial(int collectionType, String titleSortKey, int materialType)
    {           
        // Keys must match the parameter names in the BibMaster.findBySortableTitleAndMaterial
        // named query.
        HashMap<String, Object> vals = new HashMap<String, Object>(3);
        vals.put( "collectionType", collectionType);
        vals.put( "titleSortKey", titleSortKey);
        vals.put( "bibType", materialType);
        return EJBHelper.findAll("BibMaster.findBySortableTitleAndMaterial", vals);
    }
    
    /**
     * Finds all BibMasters matching <code>templateID</code>, and <code>title</code>
     * @param title
     *            The title
     * @param templateID
     *            the asset template ID
     */
    public static final Collection<BibMaster> findByTitleAndAssetTemplateID(String title, Long templateID)
    {           
        QueryBuffer sql = new QueryBuffer(" SELECT ");
        sql.append(EJBHelper.getSelectColumnsString("BibMaster", "bm", SKIP_COLUMNS)).append(" FROM BibMaster bm \r\n");
        sql.append(" JOIN BibAsset ba ON ba.BibID = bm.bibID \r\n");
        sql.append(" WHERE ba.templateID = " + templateID + "\r\n");
        // The title goes through the same leading-article removal and 150-character sort key as in
        // findByTitleAndMaterial, so both look up the same key.
        sql.append(" AND bm.titleSortKey = ").addParameter(StringHelper.makeSortKey(MarcHelper.removeLeadingArticle(title),150));
        return EJBHelper.findAll(sql.toPreparedString(), BibMaster.class, sql.getParameters());
    }
    
    public static final Collection<BibMaster> findByTitleAndCollectionType(String title, int collectionType)
    {
        // A material type of -1 disables the bibType filter.
        return findByTitleAndMaterial(title, -1,collectionType);
    }
    
   /**
    * Finds BibMasters by title sort key and collection type, also matching
    * the material type unless it is -1.
    * 
    * @param title
    * @param materialType
    * @param collectionType
    * @return
    */
    public static final Collection<BibMaster> findByTitleAndMaterial(String title, int materialType, int collectionType)
    {       
        String titleSortKey = null;
        String bibTypeClause = "";
    
        //truncate and createSortKey
        titleSortKey = StringHelper.makeSortKey(MarcHelper.removeLeadingArticle(title),150);
        
        // With -1, the bibType condition is left out and any material type matches.
        if(materialType != -1) 
            bibTypeClause = " AND bibType = " + materialType;
        
        QueryBuffer sql = new QueryBuffer("SELECT ");
        sql.append(EJBHelper.getSelectColumnsString("BibMaster", "bm", SKIP_COLUMNS)).append(" FROM BibMaster bm ");
        sql.append("WHERE bm.titleSortKey = ").addParameter(titleSortKey).append(" " + bibTypeClause);
        sql.append(" AND bm.collectionType = " + collectionType);
        
        return EJBHelper.findAll(sql.toPreparedString(), BibMaster.class, sql.getParameters());
    }

    /**
     * Finds BibMasters by title and collection type, optionally restricted to
     * a site, also matching the material type unless it is -1 or the
     * collection type is 4.
     * 
     * @param title
     * @param materialType
     * @param collectionType
     * @return
     */
    public static final Collection<BibMaster> findByDisplayableTitleAndMaterial(String title, int materialType, int collectionType, Long siteID)
    {
        String bibTypeClause = "";
        QueryBuffer sql = new QueryBuffer();
        
        // With a siteID, only bibs linked to that site through SiteBib are returned.
        if ( siteID != null )
        {
            sql.append(" SELECT ").append( EJBHelper.getSelectColumnsString( "BibMaster", "bm", SKIP_COLUMNS ) )
                .append(" FROM BibMaster bm ")
                .append(" JOIN SiteBib s on s.BibID = bm.bibID \n")
                .append(" WHERE title = ").addParameter(StringHelper.truncate(title, 150, false))
                .append(bibTypeClause).append(" AND bm.collectionType = ").addParameter( new Integer(collectionType) )
                .append(" AND s.siteID = ").addParameter( siteID );
        }
        else
        {
            sql.append("SELECT ").append( EJBHelper.getSelectColumnsString( "BibMaster", "bm", SKIP_COLUMNS ) )
                .append(" FROM BibMaster bm ")
                .append("WHERE title = ").addParameter(StringHelper.truncate(title, 150, false))
                .append(bibTypeClause).append(" AND collectionType = ").addParameter(new Integer(collectionType));
        }
        
        // the materialType is ignored for collection type 4
        if ( collectionType != 4 && materialType != -1 )
        {
            sql.append(" AND bibType = ").addParameter( new Integer(materialType) );
        }
        
        return EJBHelper.findAll( sql.toPreparedString(), BibMaster.class, sql.getParameters() );

    }
    
    public static final Collection<BibMaster> findWPEItemsPriorToUpdatedTime(Timestamp updatedTime)
    {
        HashMap<String, Object> vals = new HashMap<String, Object>(2);
        // This finder is fixed to collection type 3.
        vals.put( "collectionType", 3);
        vals.put( "dateUpdated", updatedTime );
        return EJBHelper.findAll("BibMaster.findWPEItemsPriorToUpdatedTime", vals);
    }
    
    /**
     * Finds the next BibMaster after <code>prevBibID</code>, in bibID order.
     */
    public static final BibMaster findNextRecord(Long prevBibID) throws FinderException
    {
    	// TOP 1 together with ORDER BY bibID yields the smallest bibID greater than prevBibID.
    	String sql = " SELECT TOP 1 " +EJBHelper.getSelectColumnsString("BibMaster", "bm", SKIP_COLUMNS) + " FROM BibMaster bm"
    	            +" WHERE bibID >  " + prevBibID 
    	            +" ORDER BY bibID";
    	return (BibMaster)EJBHelper.find(sql, BibMaster.class);
    }

    
    public static final BibMaster findNextRecordForAllianceRecon(Long siteID, Long lastBibID,
            Long myListJobID, Timestamp limitDate, boolean briefOnly, int collectionType) throws FinderException
    {
        QueryBuffer sql = new QueryBuffer();
        sql.append("SELECT top 1 bm.bibID from BibLibraryView bm");
        
        // A MyList job takes precedence: when myListJobID is set, the site join is skipped even if
        // siteID is given. A siteID of 0 also means no site filter.
        boolean isSiteSearch = siteID != null && !siteID.equals(0L) && myListJobID == null;
        if( isSiteSearch ) 
        {
            sql.append(" JOIN SiteBib sb ON sb.bibID = bm.bibID AND sb.siteID = " + siteID);
        }
        
        if( myListJobID != null )
        {
            sql.append(" JOIN MyListSnapshot mls ON mls.bibID = bm.bibID AND mls.userID = " + myListJobID);
        }

        sql.append(" JOIN BibLibrary bl on bl.bibID = bm.bibID\n");

        // Callers walk the bibs one at a time by passing the previous result's bibID back as
        // lastBibID.
        sql.append(" WHERE bm.bibID > " + lastBibID);
        if (briefOnly)
        {
            sql.append(" AND bl.isBrief = 1");
        }
        sql.append(" AND bm.CollectionType = " + collectionType);
        sql.append(" AND bl.Temporary = 0");
        
        // exclude ebooks and shelf records
        sql.append(" AND LanvalixEBook = 0 AND ShelfBib = 0 AND ResoldShelfBib = 0"); 
        // limitDate only applies to site or all-bib searches; it is ignored for MyList jobs.
        if( myListJobID == null && limitDate != null )
        {
            sql.append(" AND (bl.lastReconDate is null OR bl.lastReconDate < " +
                    TimestampHelper.makeLiteralForDatabase(limitDate) + ")");
        }
        sql.append(" ORDER BY bm.bibID");
        
        if( logger.isQueryEnabled() ) {logger.logQuery("findNextRecordForAllianceRecon", sql.toString());}

        Connection conn = null;
        try
        {
            conn = new PooledConnection();
            // The single selected column is read as a long and taken as the bibID of the next
            // record.
            long bibID = DbUtil.getQueryCount(conn, sql.toString());
            return findByPrimaryKey(bibID);         
            
        } catch (BaseException ex) {
            throw new EJB3FinderException("Problem looking up BibMaster for siteID: " + siteID + 
                    ", lastBibID: " + lastBibID + ", myListJobID: " + myListJobID + ", limitDate: "+
                    limitDate + ", briefOnly: " + briefOnly + ", collectionType: " + collectionType, ex);
        } catch (SQLException ex) {
            throw new EJB3FinderException("Problem looking up BibMaster for siteID: " + siteID + 
                    ", lastBibID: " + lastBibID + ", myListJobID: " + myListJobID + ", limitDate: "+
                    limitDate + ", briefOnly: " + briefOnly + ", collectionType: " + collectionType, ex);
        } finally {
            // The pooled connection is released on every path, including the rethrown failures.
            DbUtil.closeNoThrow(conn);
        }
    }
}
