package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.DestinySystemProperties;
import com.lanvalix.fsc.destiny.util.EJB3FinderException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibSubType;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarc;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;
import com.lanvalix.fsc.jbosshelper.ejb3.DirtyOverridable;
import com.lanvalix.fsc.jbosshelper.ejb3.MergeTransients;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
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
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Cache(usage = CacheConcurrencyStrategy.TRANSACTIONAL)
@EntityCache(type = CacheType.LARGE)
@GenericGenerator(name = "HibernateSequenceCache",
        strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
        parameters = { @Parameter(name = "seqName", value = "sBibID") })
@NamedQueries({
        @NamedQuery(name="BibMaster.findByStateBibID",
	        query ="FROM BibTextbook WHERE stateBibID = :stateBibID"),
        @NamedQuery(name="BibMaster.findBySortableTitleAndMaterial",
	        query =" FROM BibMaster " +
		       " WHERE collectionType = :collectionType AND titleSortKey = :titleSortKey" +
			   " AND bibType = :bibType"),
        @NamedQuery(name="BibMaster.findAll",
	        query =" FROM BibMaster"),
        @NamedQuery(name="BibMaster.findWPEItemsPriorToUpdatedTime",
        query = " FROM BibMaster WHERE collectionType = :collectionType " +
                " AND dateUpdated < :dateUpdated")
})
public class BibMaster extends ConsortiumEntity implements MergeTransients<BibMaster>, DirtyOverridable {
	
	private static DestinyLogger logger = new DestinyLogger("bibmaster", BibMaster.class);
	
	private static final String[] SKIP_COLUMNS = { "MarcData" };
	
	@Id
	@GeneratedValue(generator = "HibernateSequenceCache")
	public Long bibID;	

	public static final BibMaster findByPrimaryKey(final Long bibID)
	throws FinderException{
		return EJBHelper.findByPK(BibMaster.class, bibID);
	}
	
	/**
	 * Find next <code>BibMaster</code> for import for Alliance Miss (Lexile)
	 * fit the following criteria:
	 * <ul>
	 * <li>collection type = library (library or media for a site) and BibLibrary.reconMiss = 1</li>
	 * <li>Next id record of the collection of records for a single site</li>
	 * </ul>
	 * @param siteID
	 * @param lastBibID
	 * @return
	 * @throws FinderException
	 */
	public static final BibMaster findNextRecordForAllianceMiss(Long siteID, Long lastBibID) throws FinderException {	    

	    QueryBuffer sql = new QueryBuffer();
	    sql.append("SELECT top 1 bm.bibID from BibLibraryView bm");

	    String sqlExtra = " AND bm.collectionType = 0";
        if (siteID != null && !siteID.equals(0L)) {
            sql.append(" JOIN SiteBib sb ON sb.bibID = bm.bibID AND sb.siteID = " + siteID); 
            sqlExtra = " AND bm.collectionType IN (0, 2)";
        }

	    sql.append(" JOIN BibLibrary bl on bl.bibID = bm.bibID\n");
	    sql.append(" WHERE bl.reconMiss = 1");
        sql.append(sqlExtra);
	    sql.append(" AND bl.Temporary = 0");
	    // skip Lanvalix eBooks and shelf bibs
	    sql.append(" AND bm.LanvalixEBook = 0 AND bm.ShelfBib = 0 AND bm.ResoldShelfBib = 0");
	    if (lastBibID != null) {
	        sql.append(" AND bm.bibID < " + lastBibID);
	    }
	    // walk backwards by BibID, continuing below lastBibID
	    sql.append(" ORDER BY bm.bibID DESC");

        if (logger.isQueryEnabled()) {
            logger.logQuery("findNextRecordForAllianceMiss", sql.toString());
        }
        
        Connection conn=null;
        try {
            conn = new PooledConnection();
            long bibID = DbUtil.getQueryCount(conn, sql.toString());
            return findByPrimaryKey(bibID);
            
        } catch (BaseException ex) {
            throw new EJB3FinderException("Problem looking up BibMaster for siteID: " + siteID
                    + ", lastBibID: " + lastBibID, ex);
        } catch (java.sql.SQLException ex) {
            throw new EJB3FinderException("Problem looking up BibMaster for siteID: " + siteID
                    + ", lastBibID: " + lastBibID, ex);
        } finally {
            DbUtil.closeNoThrow(conn);
        }	    
	}
	
	/**
	 * Finder for WPE
	 */
	public static final BibMaster findByWebPathHeadingID(final Long headingID)
	throws FinderException{
	    String query="SELECT bibID FROM WPEView WITH (NOLOCK) WHERE WebPathHeadingID = " + headingID;            
                   
        Connection conn=null;
        try{
                conn=new PooledConnection();
                long bibID = DbUtil.getQueryCount(conn, query.toString());
                return findByPrimaryKey(bibID);                        
        }catch(BaseException ex){
            throw new EJB3FinderException("Problem looking up BibMaster for headingID: " + headingID, ex);
        }catch(java.sql.SQLException ex){
            throw new EJB3FinderException("Problem looking up BibMaster for headingID: " + headingID, ex);
        }finally{
            DbUtil.closeNoThrow(conn);
        }		
	}

	/**
	 * Returns all records that are supplements of a textbook.
	 * See {@link #findSupplementsByParentBibIDForAssets}
	 * for finding supplements attached to assets
	 * @param parentBibID the parent bib's id
	 * @return all the bibs that satisfy the criteria
	 */
	public static final Collection<BibMaster> findSupplementsByParentBibID(Long parentBibID) {
		final String sql = "SELECT " 
	        + EJBHelper.getSelectColumnsString("BibMaster", "bm", SKIP_COLUMNS)
			+ " FROM BibMaster bm WITH (NOLOCK) WHERE bm.BibID IN "
	        + "     (SELECT BibID FROM BibTextbookView "
	        + "           WHERE parentBibID = " + parentBibID + ")";
		return EJBHelper.findAll(sql, BibMaster.class);
	}
	
	/**
	 * Return all the supplements belonging to an asset record.
	 * See {@link #findSupplementsByParentBibID} for
	 * returning all supplements belonging to a textbook record.
	 * @param parentBibID
	 * @return all supplements for the asset that is specified by bibID
	 */
	public static final Collection<BibMaster> findSupplementsByParentBibIDForAssets(final Long parentBibID) {
		final String sql = "SELECT " 
	        + EJBHelper.getSelectColumnsString("BibMaster", "bm", SKIP_COLUMNS)
			+ " FROM BibMaster bm WITH (NOLOCK) WHERE bm.BibID IN "
	        + "     (SELECT BibID FROM BibAssetView "
	        + "           WHERE parentBibID = " + parentBibID + ")";
		return EJBHelper.findAll(sql, BibMaster.class);
	}
		
	public static String buildQueryBodyForLexileUpdate(Long siteID) {
		StringBuffer sql = new StringBuffer();
		sql.append("from BibMaster bm");
		
		boolean isSiteSearch = siteID != null && !siteID.equals(0L);

		if(isSiteSearch) {
			sql.append(" JOIN SiteBib sb ON sb.bibID = bm.bibID AND sb.siteID = " + siteID); 
		}
		
		sql.append(" JOIN BibLibrary bl on bm.bibID = bl.bibID");
		
		sql.append(" WHERE bl.Temporary = 0 AND bm.collectionType = 0");
		sql.append(" AND bm.bibType in (2, 4)");
		
		return sql.toString();
	}
	
	private static String buildRelaxedMatchQueryString(			
			int tagPriority,
			int materialType,
			String title,
			String titleNonFiling,
			String author,
			Integer pubYear,
			String lccnList,
			String isbnList,
			String issnList,
            Long ignoreBibID,
            int collectionType,
			boolean allianceLexileReconMode,
			String bibSubTypeName,
            boolean excludeTitleHeadingMatch,
            boolean singleHit,
			BibMarc marc) throws FinderException {		

		String headingsTable = "LibraryHeadings";
		int maxTitleChars = 150;
		int maxAuthorChars = 80;
		
		if (collectionType == 2) {
			headingsTable = "MediaHeadings";
			if (DestinySystemProperties.isInAWOLServerMode()) {
                maxTitleChars = 0;
                maxAuthorChars = 0;
			}
		}

		StringBuffer sqlStrBuf = new StringBuffer();
		sqlStrBuf.append("SELECT TOP " + (singleHit ? "1 " : "1000 ") + tagPriority + " AS TagPriority, b.BibID FROM BibMaster b ");
		sqlStrBuf.append("JOIN BibLibrary bl on bl.bibID = b.bibID\n");
		
		if(!allianceLexileReconMode){
			if (StringHelper.isEmpty(bibSubTypeName)){
				sqlStrBuf.append("   AND bl.BibSubTypeID IS NULL\n");
			}
			else{
				BibSubType bst = BibSubType.findByBibTypeAndName(materialType,bibSubTypeName);
				if(bst==null){
					sqlStrBuf.append("   AND bl.BibSubTypeID IS NULL\n");
				}else{
					sqlStrBuf.append("   AND bl.BibSubTypeID = ").append(bst.getBibSubTypeID()).append("\n");
				}
			}
		}
		try {
			DigitalContentProviderVO vo = DigitalContentProviderSpecs.getMatchingDigitalContentProvider(marc);
			if (vo == null) {
				sqlStrBuf.append("   AND bl.DigitalContentProviderID IS NULL\n");
			}
			else {
				sqlStrBuf.append("   AND bl.DigitalContentProviderID = ").append(vo.getDigitalContentProviderID()).append("\n");
			}
		}
		catch (BaseException bex) {
			throw new FinderException("Got a base exception trying to find the digital content provider for marc:\n" 
					+ StringHelper.stackTraceToString(bex));
		}
		
		sqlStrBuf.append(" WHERE bl.TEMPORARY = 0");
		sqlStrBuf.append(" AND BibType = " + materialType);
		sqlStrBuf.append(" AND b.collectionType = " + collectionType);
		sqlStrBuf.append(" AND b.ShelfBib = 0");
		sqlStrBuf.append(" AND b.ResoldShelfBib = 0");
		if (!excludeTitleHeadingMatch) {
		    sqlStrBuf.append(" AND ( b.TitleSortKey " + getLikeOrEqualsOperator(title, maxTitleChars));
		    if(titleNonFiling!=null){
		        sqlStrBuf.append(" OR b.TitleSortKey " + getLikeOrEqualsOperator(titleNonFiling, maxTitleChars));
		    }
		    sqlStrBuf.append(" ) ");
		}
		if(lccnList!=null)
		{
			sqlStrBuf.append(
				  " AND NOT EXISTS ("
				+ "  SELECT * FROM " + headingsTable + " bh1 " +  " WHERE BibID = b.BibID " 
				+ " AND (bh1.TagNumber = 10 AND bh1.SearchKey NOT IN " + lccnList +")"
				+ ")");
		}
		if(isbnList!=null)
		{
			sqlStrBuf.append(
				  " AND NOT EXISTS ("
				+ "  SELECT * FROM " + headingsTable + " bh1 " +  " WHERE BibID = b.BibID " 
				+ " AND (bh1.TagNumber = 20 AND bh1.SearchKey NOT IN " + isbnList + ")"
				+ ")");
		}
		if(issnList!=null)
		{
			sqlStrBuf.append(
				  " AND NOT EXISTS ("
				+"  SELECT * FROM " + headingsTable + " bh1 " + " WHERE BibID = b.BibID " 
				+ " AND (bh1.TagNumber = 22 AND bh1.SearchKey NOT IN " + issnList + ")"
				+ ")");
		}
		if(!StringHelper.isEmpty(author))
		{
			sqlStrBuf.append( " AND \n ( \n EXISTS ( SELECT * FROM ( \n"
					+ "SELECT TOP 1 searchKey FROM BibHeadings bh WHERE \n" 
					+ " bh.bibID = b.bibID AND \n bh.TagType="
					+ 2
					+ " AND  \n bh.TagNumber IN (100, 110, 111) \n ORDER BY bh.tagNumber\n" 
					+ ") as authorMatch WHERE authorMatch.SearchKey " + getLikeOrEqualsOperator(author, maxAuthorChars) + ")");

			// Outside Alliance Lexile mode, records without author tags
			// 100, 110, 111 also match
			if(!allianceLexileReconMode){
				sqlStrBuf.append(" OR NOT EXISTS ("
						+ "SELECT * FROM bibHeadings bh  \n"
						+ " WHERE bh.bibID=b.bibID AND \n bh.TagType="
						+ 2 + " AND  \n bh.TagNumber IN (100, 110, 111) ) \n");
			}

			sqlStrBuf.append(" )");
		}
		else if (StringHelper.isEmpty(author) && allianceLexileReconMode) {

			sqlStrBuf.append(" AND NOT EXISTS ");
			sqlStrBuf.append("(SELECT * FROM bibHeadings bh\r\n"
					+ " WHERE bh.bibID=b.bibID AND\r\n"
					+ " bh.TagType=" + 2 + "\r\n"
					+ " AND\r\n" + " bh.TagNumber IN (100, 110, 111) )\n");
		}

		if(pubYear!=null)
	{
			sqlStrBuf.append(" AND (PublicationYear = " + pubYear + " OR PublicationYear IS NULL) ");

	}
		if (ignoreBibID != null) {
		    sqlStrBuf.append(" AND b.BibID <> ");
		    sqlStrBuf.append(ignoreBibID);
		}
		
		return sqlStrBuf.toString();		
	}
	
	public static final BibMaster findByRelaxedMatchingRules(
			BibMarc marc,
            Long ignoreBibID,
            int collectionType)
	throws FinderException {
		Collection<BibMaster> col = BibMaster.findAllByRelaxedMatchingRules(marc,ignoreBibID,collectionType);
		return col.iterator().next();
	}

    public static final Collection<BibMaster> findAllByRelaxedMatchingRules(
            BibMarc marc,
            Long ignoreBibID,
            int collectionType)
    throws FinderException {
        
        Connection conn=null;
        Statement stmt=null;
        ResultSet rs=null;
        Long bibID=null;
        List<BibMaster> results = new ArrayList<BibMaster>();
                        
        String lccnList = DbUtil.buildStringArrayFromCol(marc.getSortableTags(10).iterator());
        String isbnList = DbUtil.buildStringArrayFromCol(marc.getSortableISBNs().iterator());
        String issnList = DbUtil.buildStringArrayFromCol(marc.getSortableTags(22).iterator());

        SubfieldTag titleTag = marc.getMainTitleTag();
        if (titleTag == null) {
            throw new FinderException("Title tag is required for duplicate checking");
        }
        String title = StringHelper.leftMost(titleTag.getSortable(), 150);
        titleTag.setSecondIndicator('0');
        String titleNonFiling = StringHelper.leftMost(titleTag.getSortable(), 150);
        if (titleNonFiling.equals(title)) {
            titleNonFiling = null;
        }
        SubfieldTag authorTag = marc.getMainAuthorTag();
        String author = null;
        if (authorTag != null) {
            author = StringHelper.leftMost(authorTag.getSortable(), 80);
        }
        Integer pubYear = marc.getPublishingYear();
        
        if(logger.isDebugEnabled()){
            logger.debug("lccnList is "+lccnList);
            logger.debug("isbnList is "+isbnList);
            logger.debug("issnList is "+issnList);
        }
        
        String sql = buildRelaxedMatchQueryString(
                245,
                marc.getMaterialType(),
                title,
                titleNonFiling,
                author,
                pubYear,
                lccnList,
                isbnList,
                issnList,
                ignoreBibID,
                collectionType,
                false,
                marc.getBibSubType(),
                false,
                false,
                marc);
        
        String sort = getSortByAuthorPubYear(author, pubYear);
        
        if (StringHelper.isEmpty(sort)) {
            sort = " ORDER BY b.BibID";
        } else {
            // the secondary sort will allow us to get "deterministic" results from calls to this method
            sort += ",b.BibID";
        }
        sql += sort;
                
        try{
            if(logger.isDebugEnabled()){
                logger.debug("Query for findByRelaxedMatchingRules is ->"+sql);
            }
            
            conn=new PooledConnection();
            
            stmt=conn.createStatement();
            rs=stmt.executeQuery(sql);
                        
            while(rs.next()){
                bibID = new Long(rs.getLong("BIBID"));
                BibMaster bm = EJBHelper.findByPK(BibMaster.class, bibID);
                results.add(bm);
            }           
        }catch(BaseException ex){
            throw new EJBException("Failure getting pooled connection (ignoreBibID: " + ignoreBibID + ")", ex);
        }catch(java.sql.SQLException e){
            throw new EJBException("Failure finding match with query =>" + sql + " (ignoreBibID: " + ignoreBibID + ")", e);
        }finally{
            DbUtilCommon.closeNoThrow(rs, stmt, conn);
        }
        
        if(results.size() == 0){
            throw new FinderException("No match exists (ignoreBibID: " + ignoreBibID + ")");            
        }
                
        return results;
    }

    /**
     * Find a textbook record for importing based on matching rules.
     * @param marc the marc to use to find a match
     * @param ignoreBibID if not null, ignore this bib ID and make sure it's not returned
     * @param findByStrictRules if true then an ISBN match in TextbookHeadings is required.
     * If false we do a softer check using the titlePeekISBN in the bibTextbook record.
     * @param parentID if not null, this is the parentID of the required Master bib
     * @param supplementStatus the required value of the bib's SupplementStatus field
     * @param nonBundlesOnlyTRUE_bundlesOnlyFALSE True if Should find Non Bundle match, or False if should find a Bundle match.
     *
     * @throws FinderException if no match is found or on error
     */
    public static final BibMaster findByTextbookMatchingRules(TextbookMarc marc,
            Long ignoreBibID, boolean findByStrictRules, Long parentID,
            int supplementStatus, boolean nonBundlesOnlyTRUE_bundlesOnlyFALSE)
            throws FinderException {
        BibMaster bibMaster = null;
        boolean runQuery = true;

        boolean isStateRepository = UserContext.getMyThreadUserContext()
                .getDistrictContext().isStateRepository();
        List isbnTagList = marc.getAllTags(20);
        String title = getLikeOrEqualsOperator(marc.getMainTitleTag()
                .getSortable(), 150);

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT TOP 1 btv.bibID FROM BibTextbookView btv\n");
        if (findByStrictRules) {
            sql.append(" JOIN TextbookHeadings tbh on tbh.bibid = btv.bibid \n");
        }
        sql.append(" WHERE btv.bibType = ").append(marc.getMaterialType()).append("\n");
        sql.append(" AND titleSortKey ").append(title).append("\n");
        sql.append(" AND SupplementStatus = ").append(supplementStatus);
        sql.append("\n AND btv.bundle = ").append(nonBundlesOnlyTRUE_bundlesOnlyFALSE ? "0"
                : "1");

        if (!isStateRepository) {
            sql.append("\n AND stateBibID IS NULL");
        }

        if (parentID != null) {
            sql.append("\n AND ParentBibID = ").append(parentID);
        } else {
            sql.append("\n AND ParentBibID is null");
        }

        if (ignoreBibID != null) {
            sql.append("\n AND btv.bibID <> ").append(ignoreBibID);
        }

        // to find by strict rules we must have the TextbookHeadings matching ISBN
        if (findByStrictRules) {
            if ((isbnTagList != null) && (isbnTagList.size() > 0)) {
                String headingsSQL = buildSQLForTextbookHeadings(isbnTagList);
                if (headingsSQL != null) {
                    sql.append(" AND ").append(headingsSQL);
                } else {
                    runQuery = false;
                }
            } else {
                runQuery = false;
            }
            // to find by soft rules:
            // we must have tbh where titlePeekISBN = null or isbn is in the
            // TextbookHeadings
        } else {
            if ((isbnTagList != null) && (isbnTagList.size() > 0)) {
                String headingsSQL = buildSQLForTextbookHeadings(isbnTagList);
                if (headingsSQL != null) {
                    sql.append("\n AND ").append("( TitlePeekISBN is null OR TitlePeekISBN = ''");
                    sql.append(" OR EXISTS (SELECT 1 FROM TextbookHeadings tbh ");
                    sql.append(" WHERE tbh.bibID = btv.bibID AND ").append(
                            headingsSQL);
                    sql.append(")");
                    sql.append(")");
                }
            }
        }

        if (runQuery) {
            Connection conn = null;
            try {
                conn = new PooledConnection();
                long newBibID = DbUtil.getQueryCount(conn, sql.toString());
                bibMaster = findByPrimaryKey(newBibID);
            } catch (BaseException ex) {
                throw new EJB3FinderException("Problem looking up BibMaster",
                        ex);
            } catch (java.sql.SQLException ex) {
                throw new EJB3FinderException("Problem looking up BibMaster",
                        ex);
            } finally {
                DbUtil.closeNoThrow(conn);
            }
        }

        if (bibMaster == null)
            throw new FinderException(
                    "Bib not found in findByTextbookMatchingRules");

        return bibMaster;
    }

}
