package com.lanvalix.fsc.destiny.entity.ejb3;
import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.commons.marc.stdnum.ISSN;
import com.lanvalix.fsc.commons.marc.stdnum.LCCN;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.DestinySystemProperties;
import com.lanvalix.fsc.destiny.util.EJB3FinderException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.MarcHelper;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.TagNotFoundException;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarc;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;
import com.lanvalix.fsc.jbosshelper.ejb3.DirtyOverridable;
import com.lanvalix.fsc.jbosshelper.ejb3.MergeTransients;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@Cache(usage=CacheConcurrencyStrategy.TRANSACTIONAL)
@EntityCache(type=CacheType.LARGE)
@GenericGenerator(
  name = "HibernateSequenceCache",
  strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", 
  parameters = {
			@Parameter(name = "seqName", value = "sBibID")
		})

@NamedQueries({
	@NamedQuery(name = "BibMaster.findByStateBibID",
			query = "FROM BibTextbook WHERE stateBibID = :stateBibID"),
	@NamedQuery(name = "BibMaster.findBySortableTitleAndMaterial", 
			query = " FROM BibMaster " +
					" WHERE collectionType = :collectionType" +
					" AND titleSortKey = :titleSortKey" +
					" AND bibType = :bibType"), 
	@NamedQuery(name = "BibMaster.findAll", query = " FROM BibMaster"),
	@NamedQuery(name = "BibMaster.findWPEItemsPriorToUpdatedTime", 
			query = " FROM BibMaster WHERE collectionType = :collectionType " + 
			" AND dateUpdated < :dateUpdated")			
})
public class BibMaster extends ConsortiumEntity 
	implements MergeTransients<BibMaster>, DirtyOverridable {
	private static DestinyLogger logger = new DestinyLogger("bibmaster", BibMaster.class);
	private static final String [] SKIP_COLUMNS = { "MarcData" }; 
	
	public static final BibMaster findByTextbookMatchingRules_Asset(TextbookMarc marc, Long ignoreBibID, 
																boolean findByStrictRules, Long parentID, int supplementStatus) throws FinderException {
		BibMaster bibMaster = null;
		boolean runQuery = true;
		
		List isbnTagList = marc.getAllTags(20);
		
		String title = getLikeOrEqualsOperator(MarcHelper.removeLeadingArticle(marc.getMainTitleTag().getSortable()) , 150);		
			
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT TOP 1 bav.bibID FROM BibAssetView bav\n");
		if (findByStrictRules) {
			//join to AssetHeadingsText for the strict rules search
			sql.append(" JOIN AssetHeadingsText aht on aht.bibid = bav.bibid \n");
		}
		sql.append(" WHERE bav.bibType = ").append(marc.getMaterialType())
			.append("\n AND titleSortKey ").append(title)
			.append("\n AND SupplementStatus = ").append(supplementStatus);
		if ( parentID != null ) {
			sql.append("\n AND ParentBibID = ").append(parentID);
		}else{
			sql.append("\n AND ParentBibID is null");			
		}
		
		if ( ignoreBibID != null ) {
			sql.append("\n AND bav.bibID <> ").append(ignoreBibID );
		}

		String headingsSQL = null;

		if ( findByStrictRules ) {
			// if we are finding by the strict rules, then make the search 
			// condition more strict (the ISBNs must match)
			if (isbnTagList !=null && isbnTagList.size() > 0) {
				headingsSQL = buildSQLForAssetHeadings(isbnTagList);
				if (headingsSQL != null) {
					sql.append(" AND ").append(headingsSQL);
				}
				else {
					runQuery = false;
				}
			}
			else {
				runQuery = false;
			}
		}
		else if (isbnTagList !=null && isbnTagList.size() > 0) {
			headingsSQL = buildSQLForAssetHeadings(isbnTagList);

			if (headingsSQL != null) {
				sql.append("\n AND ( TitlePeekISBN is null OR TitlePeekISBN = ''");

				sql.append(" OR EXISTS (SELECT 1 FROM AssetHeadingsText aht ");
				sql.append(" WHERE aht.bibID = bav.bibID AND ");
				sql.append(headingsSQL);
				sql.append(")");

				sql.append(")");
			}
		}
		
		if (runQuery) {
			Connection conn = null;
			try {
				conn = new PooledConnection();
				long newBibID = DbUtil.getQueryCount(conn, sql.toString());
				bibMaster = BibMaster.findByPrimaryKey(new Long(newBibID));
			} catch (BaseException ex) {
				throw new EJB3FinderException("Problem looking up BibMaster", ex);
			} catch (SQLException ex) {
				throw new EJB3FinderException("Problem looking up BibMaster", ex);
			} finally {
				DbUtil.closeNoThrow(conn);
			}
		}
		if (bibMaster == null ) {
			throw new FinderException("Bib not found in findByTextbookMatchingRules");
		}

		return bibMaster;
	}
	
	private static final String buildSQLForTextbookHeadings(List isbnTagList) {
		boolean isbnsFound = false;
		String result = null;
		
		StringBuilder sb = new StringBuilder();
		sb.append(" tbh.tagNumber = ").append(20).append(" AND tbh.searchkey IN (");
		
		Iterator iter = isbnTagList.iterator();
		while (iter.hasNext()) {
			SubfieldTag isbnTag = (SubfieldTag)iter.next();
			ISBN isbn = new ISBN (isbnTag.getSubfieldData('a' ));
			if ( isbn != null ) {
				String sortableISBN = QueryBuffer.makeSafeSQLString(isbn.getSortableExtended());
				if ( isbnsFound ) {
					sb.append(",");
				}
				sb.append(" N'").append(sortableISBN).append("'");
				isbnsFound = true;
			}
		}
		if ( isbnsFound ) {
			sb.append(") "); 
			result = sb.toString();
		}
		return result;	
	}
	
	private static final String buildSQLForAssetHeadings(List isbnTagList) {
		boolean isbnsFound = false;
		String result = null;
		
		StringBuilder sb = new StringBuilder();
		sb.append(" aht.AssetTemplateFieldID = ").append(33).append(" AND aht.SortableData IN (");
		
		Iterator iter = isbnTagList.iterator();
		while (iter.hasNext()) {
			SubfieldTag isbnTag = (SubfieldTag)iter.next();
			ISBN isbn = new ISBN (isbnTag.getSubfieldData('a' ));
			if ( isbn != null ) {
				String sortableISBN = QueryBuffer.makeSafeSQLString(isbn.getSortableExtended());
				if ( isbnsFound ) {
					sb.append(",");
				}
				sb.append(" N'").append(sortableISBN).append("'");
				isbnsFound = true;
			}
		}
		if ( isbnsFound ) {
			sb.append(") "); 
			result = sb.toString();
		}
		return result;	
	}
	
	/**
	 * finds a Textbook item by looking for an exact match of the
	 * sortable title and isbn.
	 * @param title
	 * @param isbn
	 * @return
	 */
	public static final Collection<BibMaster> findTextbookByTitleAndISBN(final String title, final String isbn) {
		StringBuffer sql = new StringBuffer();
		
		//get the bibMaster items by joining with the headings and selecting the bibMasters
		sql.append(" SELECT ").append(EJBHelper.getSelectColumnsString("BibMaster",  "bm", SKIP_COLUMNS))
			.append(" FROM BibMaster bm \r\n")
			.append(" LEFT JOIN TextbookHeadings tbh ON bm.bibID = tbh.bibID \r\n")
			.append(" LEFT JOIN AssetHeadingsText aht ON bm.bibID = aht.bibID \r\n")
			//looking for the title match first
			.append(" WHERE titleSortKey = '").append(QueryBuffer.makeSafeSQLString(StringHelper.makeSortKey(MarcHelper.removeLeadingArticle(title), 150))).append("'")
			//attempt to get the item from the Textbook Headings (isbn) joined with the BibMaster
			.append(" AND (tbh.tagNumber = ").append(20).append("\r\n")
			.append(" AND tbh.searchkey = '").append(QueryBuffer.makeSafeSQLString(new ISBN(isbn).getSortableExtended())).append("' \r\n")
			.append(" AND bm.collectionType = ").append(1).append(") \r\nOR \r\n")
			
			//attempt to get the item from the Asset Headings (isbn) joined with the BibMaster
			.append("(aht.assetTemplateFieldID = ").append(33)
			.append(" AND aht.SortableData IN (").append(" N'").append(QueryBuffer.makeSafeSQLString(new ISBN(isbn).getSortableExtended())).append("'").append(")) ");
			
		
		
		return EJBHelper.findAll(sql.toString(), BibMaster.class);
	}

	
	/**
	 * finds a Textbook item by looking for an exact match of the
	 * sortable isbn.
	 * @param isbn
	 * @return
	 */
	public static final Collection<BibMaster> findTextbookByISBN(final String isbn) {
		
		String sql = new StringBuilder().append(" SELECT ").append(EJBHelper.getSelectColumnsString("BibMaster",  "bm", SKIP_COLUMNS))
			.append(" FROM BibMaster bm \r\n")
			.append(" JOIN TextbookHeadings tbh ON bm.bibID = tbh.bibID \r\n")
			.append(" WHERE tbh.tagNumber = ").append(20).append("\r\n")
			.append(" AND tbh.searchkey = N'").append(QueryBuffer.makeSafeSQLString(new ISBN(isbn).getSortableExtended())).append("'\r\n")
			.append(" AND bm.CollectionType = ").append(1).toString();
		
		return EJBHelper.findAll(sql, BibMaster.class);
	}

	
	/**
	 * Finds a bib by the Text Key, looking in both BibTextbook and BibAsset.
	 * @param textID
	 * @return
	 */
	public static final Collection<BibMaster> findTextbookByTextID(String textID) {
			String safeTextID = QueryBuffer.makeSafeSQLString(textID);
			String sql = new StringBuilder("SELECT ").append(EJBHelper.getSelectColumnsString("BibMaster",  "bm", SKIP_COLUMNS))
				.append(" FROM BibMaster bm WITH (NOLOCK) WHERE bm.BibID IN ")
				.append("(SELECT bibID FROM BibTextbook WHERE textID = N'").append(safeTextID).append("'\r\n")
				.append("UNION \r\n")
				.append("SELECT bibID FROM BibAsset WHERE textID = N'").append(safeTextID).append("'")
				.append(")").toString();

		return EJBHelper.findAll(sql, BibMaster.class);
	}

	/**
	 * finds any bibMasters by standard
	 * number (Tag 020, 022 or 010)
	 *
	 * @param tagNum
	 * @param searchText
	 * @param collectionType
	 * @return Collection of BibMaster
	 */
	public static final Collection<BibMaster> findByStandardNumber(int tagNum, String searchText, int collectionType)
			throws BaseException {
		final String normalizedSearchText;
		
		switch (tagNum) {
			case 10: // 010
				normalizedSearchText = new LCCN(searchText).getSortable();
				break;
			case 20: // 020
				normalizedSearchText = new ISBN(searchText).getSortableExtended();
				break;
			case 22: // 022
				normalizedSearchText = new ISSN(searchText).getSortable();
				break;
			default:
				throw new BaseException("Invalid standard number tag " + tagNum);
		}

		final String sql = new StringBuilder().append("SELECT ")
				.append( EJBHelper.getSelectColumnsString("BibMaster", "bm", SKIP_COLUMNS) )
				.append(" FROM BibMaster bm")
				.append(" JOIN BibHeadings bh ON bm.bibid = bh.bibid")
				.append(" WHERE bh.TagNumber=").append(tagNum)
				.append(" AND bh.SearchKey = N'").append(QueryBuffer.makeSafeSQLString(normalizedSearchText)).append("'")
				.append(" AND bh.CollectionType = ").append(collectionType)
				.toString();
		
				
		return EJBHelper.findAll(sql, BibMaster.class);
	}

	/**
	 * Find BibMaster with specified collectionType using the "alternate select number", 
	 * which is really just the AWOL control number from MARC tag 001.  Only valid
	 * for use with "AWOL" databases on the server.  Throws BaseException
	 * if the server is not in AWOL mode (as determined by call to 
	 * DestinySystemProperties.isInAWOLServerMode()).
	 *
	 * @param collectionType
	 * @param controlNumber
	 * @return BibMaster 
	 * @throws BaseException 
	 * @throws FinderException 
	 */
	public static final BibMaster findByAWOLControlNumber(int collectionType, String controlNumber)
			throws BaseException, FinderException {
		if (!DestinySystemProperties.isInAWOLServerMode()) {
			throw new BaseException("Must be in AWOL mode to search by AWOL control number");
		}
		
		final String normalizedSearchText = StringHelper.makeSortKey(controlNumber, 400);
		
		final String sql = new StringBuilder().append("SELECT ")
				.append( EJBHelper.getSelectColumnsString("BibMaster", "bm", SKIP_COLUMNS) )
				.append(" FROM BibMaster bm")
				.append(" JOIN BibHeadings bh ON bm.bibid = bh.bibid")
				.append(" WHERE bh.CollectionType = ").append(collectionType)
				.append(" AND bh.SearchKey = N'").append(QueryBuffer.makeSafeSQLString(normalizedSearchText)).append("'")
				.append(" AND bh.TagType = ").append(0)
				.append(" AND bh.TagNumber=").append(1)		// 001
				.toString();
		
		return EJBHelper.find(sql, BibMaster.class);
	}

	/**
	 * Find BibMaster with specified collectionType using the RDA/AACR2 variant of the
	 * AWOL control number (tag 001, heading type 13).  Only valid
	 * for use with "AWOL" databases on the server.  Throws BaseException
	 * if the server is not in AWOL mode (as determined by call to 
	 * DestinySystemProperties.isInAWOLServerMode()).
	 *
	 * @param collectionType
	 * @param controlNumber
	 * @return BibMaster 
	 * @throws BaseException 
	 * @throws FinderException 
	 */
	public static final BibMaster findByAWOL_RDA_AACR2_ControlNumber(int collectionType, String controlNumber)
			throws BaseException, FinderException {
		if (!DestinySystemProperties.isInAWOLServerMode()) {
			throw new BaseException("Must be in AWOL mode to search by AWOL control number");
		}
		
		final String normalizedSearchText = StringHelper.makeSortKey(controlNumber, 400);
		
		final String sql = new StringBuilder().append("SELECT ")
				.append( EJBHelper.getSelectColumnsString("BibMaster", "bm", SKIP_COLUMNS) )
				.append(" FROM BibMaster bm")
				.append(" JOIN BibHeadings bh ON bm.bibid = bh.bibid")
				.append(" WHERE bh.CollectionType = ").append(collectionType)
				.append(" AND bh.SearchKey = N'").append(QueryBuffer.makeSafeSQLString(normalizedSearchText)).append("'")
				.append(" AND bh.TagType = ").append(13)
				.append(" AND bh.TagNumber=").append(1)		// 001
				.toString();
		
		return EJBHelper.find(sql, BibMaster.class);
	}
	
	
	/**
	 * Finds an item by relaxed matching after removing the LCCN, ISBN, ISSN,
	 * 008 and 260 tags from a copy of the record.
	 * 
	 * @param bibMarc
	 * @param ignoreBibID
	 * @param collectionType
	 * @return
	 * @throws FinderException
	 * @throws BaseException
	 */
	public static final BibMaster findSuperRelaxedMatchingTitle(BibMarc bibMarc, Long ignoreBibID, int collectionType)
			throws FinderException, BaseException {
		BibMarc localMarc = bibMarc.copyBibMarc();
		
		try {
			localMarc.deleteTag(10);
		} catch (TagNotFoundException ex) {
			// no worries
		}
		
		try {
			localMarc.deleteTag(20);
		} catch (TagNotFoundException ex) {
			// no worries
		}

		try {
			localMarc.deleteTag(22);
		} catch (TagNotFoundException ex) {
			// no worries
		}

		try {
			localMarc.deleteTag(8);
		} catch (TagNotFoundException ex) {
			// no worries
		}
		
		try {
			localMarc.deleteTag(260);
		} catch (TagNotFoundException ex) {
			// no worries
		}
		
		Collection<BibMaster> col = findAllByRelaxedMatchingRules(localMarc, ignoreBibID, collectionType);
		return (BibMaster)col.iterator().next();
	}
	
	/**
	 * Performs matching using 'strict' rules and returns the first match
	 * found by findAllByStrictMatchingRules.
	 * 
	 * @param marc The MarcRecord used to construct the lookup criteria
	 * @param ignoreBibID A bibID to ignore in when searching
	 * @param collectionType The Destiny Collection type.
	 * @param excludeAuthorMatching true if do not want author search to factor in
	 * @return BibMaster 
	 * @throws FinderException
	 */
	public static final BibMaster findByStrictMatchingRules(final BibMarc marc, final Long ignoreBibID, 
			final int collectionType, final boolean excludeAuthorMatching)
			throws FinderException {
		Collection<BibMaster> results = findAllByStrictMatchingRules(marc, ignoreBibID, collectionType, excludeAuthorMatching);
		return (BibMaster) results.iterator().next();
	}
	
	/**
	 * Performs matching using 'strict' rules. Takes the MARC record, tells the 
	 * finder which bibID should be ignored and what collectionType we are to 
	 * search against.
	 * 
	 * A bib matches when it matches the record's title, material type and (unless
	 * excluded) author, and shares an LCCN, ISBN or ISSN with the record without
	 * carrying a different standard number of a higher-priority kind. Without any
	 * standard numbers in the record no match is found.
	 * 
	 * @param marc The MarcRecord used to construct the lookup criteria
	 * @param ignoreBibID A bibID to ignore in when searching
	 * @param collectionType The Destiny Collection type.
	 * @param excludeAuthorMatching true if do not want author search to factor in
	 * @return Collection<BibMaster> of BibMaster locating the matching items
	 * @throws FinderException
	 */
	public static final Collection<BibMaster> findAllByStrictMatchingRules(final BibMarc marc, 
			final Long ignoreBibID, final int collectionType, final boolean excludeAuthorMatching)
			throws FinderException {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		List<BibMaster> result = new ArrayList<BibMaster>();
		
		String lccnList = DbUtil.buildStringArrayFromCol(marc.getSortableTags(10).iterator());
		String isbnList = DbUtil.buildStringArrayFromCol(marc.getSortableISBNs().iterator());
		String issnList = DbUtil.buildStringArrayFromCol(marc.getSortableTags(22).iterator());

		final SubfieldTag titleTag = marc.getMainTitleTag();
		if (titleTag == null) {
			throw new FinderException("Title tag is required for duplicate checking");
		}

		int maxTitleChars = 150;
		int maxAuthorChars = 80;

		if (DestinySystemProperties.isInAWOLServerMode()
				&& (collectionType == 2)) {
			maxTitleChars = 32;
			maxAuthorChars = 20;
		}

		String title = StringHelper.leftMost(titleTag.getSortable(), maxTitleChars);        
		titleTag.setSecondIndicator('0');
		String titleNonFiling = StringHelper.leftMost(titleTag.getSortable(), maxTitleChars);

		// if not specifying a non-filing character then we find post leading-article unadjusted, so use null
		if (titleNonFiling.equals(title)) {
			titleNonFiling = null;
		}

		// if specifying a non-filing character and AWOL server mode, allow match post leading-article unadjusted
		if (DestinySystemProperties.isInAWOLServerMode() && (titleNonFiling == null)) {
			titleNonFiling = MarcHelper.removeLeadingArticle(title);
			if (titleNonFiling.equals(title)) {
				titleNonFiling = null;
			}
		}

		String author = null;
		if (!excludeAuthorMatching) {
			final SubfieldTag authorTag = marc.getMainAuthorTag();
			if (authorTag != null) {
				author = StringHelper.leftMost(authorTag.getSortable(), maxAuthorChars);
			}
		}
		
		Integer pubYear = marc.getPublishingYear();

		String sortBy = getSortByAuthorPubYear(author, pubYear);
		if (StringHelper.isEmpty(sortBy)) {
			sortBy = " ORDER BY b.BibID";
		} else {
			sortBy += ",b.BibID";
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("lccnList is " + lccnList);
			logger.debug("isbnList is " + isbnList);
			logger.debug("issnList is " + issnList);
		}
		
		String headingsTable = "LibraryHeadings";

		if (collectionType == 2) {
			headingsTable = "MediaHeadings";
		}

		// If there are any standard numbers, perform the compound query
		if (lccnList != null || isbnList != null || issnList != null) {
			String masterQuery = "";

			//build out a sub query for finding all bibIDs where our sortable LCCNs match
			if (lccnList != null) {
				masterQuery += ("SELECT TagPriority, BibID FROM (");
				masterQuery += buildRelaxedMatchQueryString(10, marc.getMaterialType(),
									  title, titleNonFiling, author, pubYear, null, null, null, ignoreBibID,
									  collectionType, false, marc.getBibSubType(), false, false, marc);
				masterQuery += " AND EXISTS ( SELECT * FROM " 
								+ headingsTable + " bh"
								+ " WHERE bh.BibID = b.BibID"
								+ " AND bh.TagNumber = 10 "
								+ " AND bh.SearchKey IN " + lccnList
								+ ")";
				masterQuery += sortBy;
				masterQuery += ") AS Temp ";
			}
			
			//append to the sub query for find all bibIDs where all of our sortable ISBNs match
			if (isbnList != null) {
				if (masterQuery.length() > 0) masterQuery += " UNION ";

				masterQuery += "SELECT TagPriority, BibID FROM (";
				masterQuery += buildRelaxedMatchQueryString(20, marc.getMaterialType(),
										  title, titleNonFiling, author, pubYear,  null, null, null,
										  ignoreBibID, collectionType, false, marc.getBibSubType(), false, false, marc);
				masterQuery += " AND EXISTS ( SELECT * FROM " 
								+ headingsTable + " bh"
								+ " WHERE bh.BibID = b.BibID"
								+ " AND bh.TagNumber = 20 "
								+ " AND bh.SearchKey IN " + isbnList
								+ ")";

				if (lccnList != null) {
					masterQuery += " AND NOT EXISTS ( "
								 + " SELECT * FROM " + headingsTable + " bh "
								 + " WHERE BibID = b.BibID "
								 + " AND bh.TagNumber = 10 "
								 + " AND bh.SearchKey NOT IN " + lccnList
								 + ")";
				}

				masterQuery += sortBy;
				masterQuery += ") AS Temp ";
			}

			// append to the sub query for find all bibIDs where all of our sortable ISSNs match
			if (issnList != null) {
				if (masterQuery.length() > 0) masterQuery += " UNION ";

				masterQuery += ("SELECT TagPriority, BibID FROM (");
				masterQuery += buildRelaxedMatchQueryString(22, marc.getMaterialType(),
										  title, titleNonFiling, author, pubYear,  null, null, null,
										  ignoreBibID, collectionType, false, marc.getBibSubType(), false, false, marc);
				masterQuery += " AND EXISTS ( SELECT * FROM " 
								+ headingsTable + " bh"
								+ " WHERE bh.BibID = b.BibID"
								+ " AND bh.TagNumber = 22 "
								+ " AND bh.SearchKey IN " + issnList
								+ ")";

				if (lccnList != null) {
					masterQuery += " AND NOT EXISTS ( "
								 + " SELECT * FROM " + headingsTable + " bh "
								 + " WHERE BibID = b.BibID "
								 + " AND bh.TagNumber = 10 "
								 + " AND bh.SearchKey NOT IN " + lccnList
								 + ")";
				}

				if (isbnList != null) {
					masterQuery += " AND NOT EXISTS ( "
								 + " SELECT * FROM " + headingsTable + " bh "
								 + " WHERE BibID = b.BibID "
								 + " AND bh.TagNumber = 20 "
								 + " AND bh.SearchKey NOT IN " + isbnList
								 + ")";
				}

				masterQuery += sortBy;
				masterQuery += ") AS Temp ";
			}

			// select all from compound query
			masterQuery = "SELECT BibID FROM (" + masterQuery + ") AS Temp " + "ORDER BY TagPriority";

			try {
				if (logger.isDebugEnabled()) logger.debug("Query for findByStrictMatchingRules is ->" + masterQuery);
				conn = new PooledConnection();
				stmt = conn.createStatement();

				// for each matching bibid, construct the returned BibMaster object
				rs = stmt.executeQuery(masterQuery);
				Set<Long> uniqueBibIDs = new HashSet<Long>();
				while (rs.next()) {
					Long theBibID = new Long(rs.getLong("BIBID"));
					//add any unique item
					if (!uniqueBibIDs.contains(theBibID)) {
						BibMaster bm =(BibMaster) EJBHelper.findByPK(BibMaster.class, theBibID);
						result.add(bm);
						uniqueBibIDs.add(theBibID);
					}
				}
			} catch (BaseException ex) {
				throw new EJBException("Failure getting pooled connection", ex);				
			} catch (SQLException e) {
				throw new EJBException("Failure finding match with query =>" + masterQuery, e);
			} finally {
				DbUtilCommon.closeNoThrow(rs, stmt, conn);
			}
		}

		//says we found no matches by strict rules
		if (result.size() == 0) {
			throw new FinderException("No match exists");
		}
		return result;
	}
	
}
