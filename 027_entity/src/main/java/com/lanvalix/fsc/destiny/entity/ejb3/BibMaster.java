package com.lanvalix.fsc.destiny.entity.ejb3;
import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
import com.lanvalix.fsc.destiny.entity.UniversalDiscoveryMcFeelyVersionHelper;
import com.lanvalix.fsc.destiny.entity.ejb.MarcKeyword;
import com.lanvalix.fsc.destiny.entity.ejb.MarcKeywordBean;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarc;
import com.lanvalix.fsc.destiny.util.xml.BibAssetXML;
import com.lanvalix.fsc.destiny.util.xml.XMLData;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;
import com.lanvalix.fsc.jbosshelper.ejb3.DirtyOverridable;
import com.lanvalix.fsc.jbosshelper.ejb3.MergeTransients;

import java.io.BufferedReader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PostLoad;
import javax.persistence.PostPersist;
import javax.persistence.PostRemove;
import javax.persistence.PostUpdate;
import javax.persistence.PrePersist;
import javax.persistence.PreRemove;
import javax.persistence.PreUpdate;
import javax.persistence.Transient;

import org.apache.log4j.Logger;
import org.hibernate.CallbackException;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * Bib row shared by library, textbook and asset records; ids come from the sBibID sequence, and
 * dynamicUpdate sends only changed columns. The transient flags track one change cycle and are
 * reset after every persist, load, update and remove.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Cache(usage = CacheConcurrencyStrategy.TRANSACTIONAL)
@EntityCache(type=CacheType.LARGE)
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
parameters = {
		@Parameter(name = "seqName", value = "sBibID")
	})
@NamedQueries({	@NamedQuery(name = "BibMaster.findByStateBibID", query = "FROM BibTextbook WHERE stateBibID = :stateBibID"),
	@NamedQuery(name = "BibMaster.findBySortableTitleAndMaterial", query = " FROM BibMaster " +
			" WHERE collectionType = :collectionType AND titleSortKey = :titleSortKey AND bibType = :bibType"),
	@NamedQuery(name = "BibMaster.findAll", query = " FROM BibMaster"),
	@NamedQuery(name = "BibMaster.findWPEItemsPriorToUpdatedTime", query = " FROM BibMaster" +
			" WHERE collectionType = :collectionType " +
			" AND dateUpdated < :dateUpdated")
})
public class BibMaster extends ConsortiumEntity implements MergeTransients<BibMaster>, DirtyOverridable {
	private static final long serialVersionUID = 1L;
	
	private static DestinyLogger logger = new DestinyLogger("bibmaster", BibMaster.class);
	private static Logger perfCat = Logger.getLogger("com.lanvalix.fsc.destiny.VIRTUAL.performance.import.marc.bibmaster");
	
	// One instance is shared by every caller, so adding to it would change what all of them see.
	public final static Collection<BibMaster> EMPTY_BIBMASTER_COLLECTION = new ArrayList<BibMaster>(0);
		
	private final static int BIB_ID_INSERT = 1;
	private final static int SEARCH_KEY_INSERT = 2;
	private final static int DISPLAY_KEY_INSERT = 3;
	private final static int TAG_NUM_INSERT = 4;
	private final static int TAG_TYPE_INSERT = 5;
	private final static int SITE_ID = 6;
	
	private final static int BIB_ID_CHECK = 7;
	private final static int SEARCH_KEY_CHECK = 8;
	private final static int TAG_NUMBER_CHECK = 9;
	private final static int SITE_ID_CHECK = 10;
	private final static int TAG_TYPE_CHECK = 11;
	
	// Get the serialized version of an empty marc record in a static context.
	private static String SERIALIZED_BIB_MARC_EMPTY;
	private static String SERIALIZED_TEXTBOOK_MARC_EMPTY;

	private static final String[] SKIP_COLUMNS = { "MarcData" };
	
	@Id 
	@GeneratedValue(generator = "HibernateSequenceCache")
	public Long bibID;
	@Transient
	XMLData xmlData;
	
	public Timestamp created;
	public Timestamp dateUpdated;
	public int bibType;
	public String title;
	public String titleSortKey;
	public String author;
	public String authorSortKey; 
	public String edition;
	public String editionSortKey;
	public String publisher;
	public String publisherSortKey;
	public String language;
	public String displayableStandardNumber;
	public String displayableISBNOrISSN;
	public String electronicResource;
	public String electronicResourceDisplayable;
	public String titlePeekISBN;
	public String multiTitlePeekISBN;
	public Long webPathHeadingID;
	public Long textbookPublisherID;
	public int collectionType;
	public String imageCaption;
	public String imageFilename;
	public Integer publicationYear;
	public boolean lanvalixEBook;
	public boolean shelfBib;
	public Long shelfKtsid;
	public boolean resoldShelfBib;
	public String resoldShelfID;
	public int resoldMaterialType;
	public String sha1;
	public String defaultCallNumber;
	private boolean modifiedBySync;	
	private boolean udLanvalixEbook;
	private boolean udNonLanvalixEbook;
	private boolean legacyTextbookCover;
	
	@Transient
	private BibLibrary bibLibrary;
	@Transient
	private BibTextbook bibTextbook;
	@Transient
	private BibAsset bibAsset;
	
	@Transient
	private boolean skipUpdateTimestamp;
	@Transient
	private boolean importRecord;
	@Transient
	private boolean recModified;
	@Transient
	private boolean marcModified;
	@Transient
	private boolean lanvalixEBookModified;
	@Transient
	private boolean resoldModified;
	@Transient
	private boolean textbookPublisherIDModified;
	@Transient
	private boolean dateUpdatedNeedsToBeDirty;

	static {
		// Serialize an empty bibmarc object and keep a reference for later use.
    	// This lets us avoid marshalling it on each insert.
		try {
			// The empty records are serialized once at class load. If that fails the field stays
			// null, and getEmptySerializedXML then returns null for that collection type.
			SERIALIZED_BIB_MARC_EMPTY = new BibMarc(2).toString();
		} catch (BaseException ex) {
			logger.error("Failed to statically initialize an empty bibmarc record", ex);
			SERIALIZED_BIB_MARC_EMPTY = null;
		}
		try {
			SERIALIZED_TEXTBOOK_MARC_EMPTY = new TextbookMarc(2).toString();
		} catch (BaseException ex) {
			logger.error("Failed to statically initialize an empty textbook record", ex);
			SERIALIZED_TEXTBOOK_MARC_EMPTY = null;
		}
	}

	public static final BibMaster createBibMaster() throws BaseException {
		return createBibMaster(false);
	}
	
	public static final BibMaster createBibMaster(boolean isTemporary) throws BaseException {
		return createBibMaster(isTemporary, 0);
	}
	
	public static final BibMaster createBibMaster(boolean temporary, int collectionType) throws BaseException {
		BibMaster bibMaster = new BibMaster(collectionType);
		// The bib must be persisted first, because the subclass row is created with the generated
		// bibID.
		bibMaster = (BibMaster)EJBHelper.create(bibMaster);
		doCreateSubclass(bibMaster, temporary, collectionType);
		return bibMaster;
	}
	
	public static final BibMaster createBibMaster(BibMasterVO value) throws BaseException {
		BibMaster bibMaster = null;
		// Without a library value the bib is created as not temporary.
		if (value.getBibLibraryValue() == null) {
			bibMaster = createBibMaster(false, value.getCollectionType());
		} else {
			bibMaster = createBibMaster(value.getBibLibraryValue().getTemporary(), value.getCollectionType());
		}
		return bibMaster;
	}

	public BibMaster(){
	}

	private BibMaster(int collectionType){
		setCollectionType(collectionType);
	}
	
	@PrePersist
	private void prePersist() throws BaseException {
		// dateUpdated copies created rather than reading the clock again, so a new row's two
		// timestamps are equal.
		this.created = getNow();	//defaults to current date & time
    	this.dateUpdated = getCreated();			//defaults to current date & time
	}
	
	@PostPersist
	private void postPersist() {
		// The marc XML is written only after the insert, because the SQL update below needs the
		// row to exist.
		try {
			setXmlData(null);
			setXMLDataThroughSQL(getEmptySerializedXML());
		} catch (BaseException ex) {
			throw new CallbackException("Unable to set XML data", ex);
		} finally {
			// Flags are cleared even when the XML write fails, so no change state leaks into the
			// next flush.
			recModified = false;
			skipUpdateTimestamp = false;
			marcModified = false;
			lanvalixEBookModified = false;
			textbookPublisherIDModified = false;
			bibLibrary = null;
			bibTextbook = null;
			bibAsset = null;
			setModifiedBySync(false);
		}
	}
	
	private String getEmptySerializedXML() throws BaseException{
		String serializedXML = null;
		try {
			switch (collectionType) {
				case 1:
					serializedXML = SERIALIZED_TEXTBOOK_MARC_EMPTY;
					break;
				case 4:
					// Asset records build their empty XML from the root template on every call
					// rather than from a cached string.
					AssetTemplate template = AssetTemplate.findRootNode();
					serializedXML = new BibAssetXML(template.getAssetTemplateHierarchyValue()).toString();
					break;
				default:
					serializedXML = SERIALIZED_BIB_MARC_EMPTY;		    	                    	
					break;
			}

			return serializedXML;
		} catch (Exception ex) {
			// Any failure, including a failed template lookup, is reported as a BaseException.
			throw new BaseException("Failed to get an empty serialized xml record", ex);
		}
	}
	
	// Types 0 and 2 share the library subclass, 1 uses the textbook subclass and 4 the asset
	// subclass. Other types get no subclass row.
	private static final void doCreateSubclass(BibMaster bibMaster, boolean temporary, int collectionType) throws BaseException {
		switch (collectionType) {
		case 0:
		case 2:
			BibLibrary lib = BibLibrary.createBibLibrary(bibMaster.getBibID(), temporary);			
			BibLibraryVO libVO = (BibLibraryVO)EJBHelper.getVO(BibLibraryVO.class);
			libVO.initialize(lib);
			bibMaster.setBibLibraryValue(libVO);
			break;
		case 1:
			BibTextbook txt = BibTextbook.create(bibMaster.getBibID());			
			BibTextbookVO txtVO = (BibTextbookVO)EJBHelper.getVO(BibTextbookVO.class);
			txtVO.initialize(txt);
			bibMaster.setBibTextbookValue(txtVO);
			break;
		case 4:
			Connection connection = null;
			try{
				// This connection is opened only to rebuild the asset headings and is always
				// closed.
				connection = new PooledConnection();
    			BibAsset ast = BibAsset.create(bibMaster.getBibID());
    			bibMaster.setBibAsset(ast);
				bibMaster.rebuildAssetHeadings(connection);
			}finally{
				DbUtil.closeNoThrow(connection);
			}
			break;
		}
	}	
		
	
    // Writes marcData straight to the row and also sets modifiedBySync to 1 there. The text must
    // be non-null, since its length is read before the statement runs.
    private void setXMLDataThroughSQL(String xmlData) 
			throws BaseException {
		Connection conn = null;
    	try {
    		String sql = "UPDATE BibMaster SET marcData = ? , modifiedBySync = 1 WHERE bibID = ?";

    		conn = new PooledConnection();
    		
    		PreparedStatement updateStmt = conn.prepareStatement(sql);
    		// The stream length is the string's character count.
    		updateStmt.setCharacterStream(1, new BufferedReader(new StringReader(xmlData)), xmlData.length());
    		updateStmt.setLong(2, getBibID());
    		updateStmt.executeUpdate();
    	} catch (SQLException ex) {
    		throw new BaseException("Unable to update MARC data for bibID: " + getBibID(), ex);    		
    	} finally{
    		DbUtil.closeNoThrow(conn);
    	}
    }

	@PostRemove
	private void postRemove() {
		try {
			// If this invalidation fails, the exception is thrown before the keyword cleanup and
			// the flag reset below.
			switch (getCollectionType()) {
				case 0:
				case 2:
					EJBHelper.invalidateEntityCache(BibLibrary.class, getBibID());
					break;
				case 1:
					EJBHelper.invalidateEntityCache(BibTextbook.class, getBibID());
					break;
				case 4:
					EJBHelper.invalidateEntityCache(BibAsset.class, getBibID());
					break;
			}
		} catch (BaseException ex1) {
			throw new CallbackException("Error removing cache for bibid = " + getBibID() + ", CollectionType = " + getCollectionType(), ex1);
		}
		try {
			MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);			
			mk.deleteDocument(getBibID());
		} catch (Exception ex) {
			throw new CallbackException("Error deleting BibMaster with bibID: " + bibID, ex);
		} finally {
			// Need to null out all module level variables
			setRecModified(false);
			skipUpdateTimestamp = false;
			marcModified = false;
			lanvalixEBookModified = false;
			textbookPublisherIDModified = false;
			setDateUpdatedNeedsToBeDirty(false);
			xmlData = null;
			bibLibrary = null;
			bibTextbook = null;
			bibAsset = null;
		}
	}
	 
	@PreRemove
	private void preRemove(){
		Connection connection = null;
		try{
			connection = new PooledConnection();
			deleteUserDefinedQuizzes(connection, bibID);
			// Only collectionType 0 records a pending Vopac subject entry.
			if (collectionType == 0) {
				insertPendingVopacSubjectRecord(connection, bibID);
			}
			if (collectionType == 4) {
				removeBibDocuments();
			}
			// Delete the files attached to the bib's reviews.
    		@SuppressWarnings("unchecked")
			Collection<BibReview> c = BibReview.findByBibID(bibID);
			for (BibReview br : c) {
				// Reviews without a file name have no file to delete.
				if (!StringHelper.isEmpty(br.getFileName())) {
					DigitalResourceSpecs.removeDigitalResourceFile(br.getFileName());
				}
			}

			// Clear caches for associated entities.
			EJBHelper.invalidateEntityCache(connection, Fine.class, "SELECT FineID FROM Fine WHERE BibID = " + bibID);
			EJBHelper.invalidateEntityCache(connection, Hold.class, "SELECT HoldID FROM Hold WHERE BibID = " + bibID);	
			EJBHelper.invalidateEntityCache(connection, Copy.class, "SELECT copyID FROM Copy WHERE bibID = " + getBibID());
			EJBHelper.invalidateEntityCache(connection, TransferRequest.class, "SELECT TransferRequestID FROM TransferRequest WHERE BibID = " + bibID);
			// The note and supplier ids are found through TransferRequest, so these queries depend
			// on those requests still existing.
			EJBHelper.invalidateEntityCache(connection, TransferRequestNote.class, "SELECT TransferRequestNoteID FROM TransferRequestNote WHERE TransferRequestID IN " +
					" ( SELECT TransferRequestID FROM TransferRequest WHERE BibID = " + bibID + ")");
			// Double primary key, built by the primary key builder.
			EJBHelper.invalidateEntityCache(connection, TransferRequestSupplier.class, "SELECT TransferRequestID, siteID FROM TransferRequestSupplier WHERE TransferRequestID IN " +
					" ( SELECT TransferRequestID FROM TransferRequest WHERE BibID = " + bibID + ")",
					TransferRequestSpecs.transferRequestSupplier_primaryKeyBuilder);
			EJBHelper.invalidateEntityCache(connection, BibReview.class, "SELECT ReviewID FROM BibReview WHERE BibID = " + bibID);
			EJBHelper.invalidateEntityCache(connection, BibWishList.class, "SELECT BibWishListID FROM BibWishList WHERE BibID = " + bibID);

			Collection<DigitalResource> col = DigitalResource.findByBibID_NoForceWrite(getBibID());
			for (DigitalResource dr: col) {
				dr.removeViaSQL(null);
			}
			
			// Delete the bib's picture file.
			if(!StringHelper.isEmpty(imageFilename)) {
				// Only types 4, 1 and 2 delete a picture file here, each from its own base path.
				if (collectionType == 4)
					FileHelper.deleteNoThrow(URLHelper.getAssetPictureBasePath() + imageFilename ); 
			    else if (collectionType == 1)
			    	FileHelper.deleteNoThrow(URLHelper.getTextbookPictureBasePath() + imageFilename ); 
			    else if (collectionType == 2) 
			    	FileHelper.deleteNoThrow(URLHelper.getMediaPictureBasePath() + imageFilename );
			}
		}catch(Exception e){
			// Any failure aborts the remove.
			throw new CallbackException("Error deleting BibMaster with bibID: " + bibID, e);
		}finally{
			//Connection from PooledConnection
			DbUtilCommon.closeNoThrow(connection);
		}
	}
	
	@PostLoad
	private void postLoad() {
		// Timing is measured only when performance debug logging is on.
		long perfStartTime = 0;
		if (perfCat.isDebugEnabled()) {
			perfStartTime = System.currentTimeMillis();
		}
		
		// A loaded instance starts with no pending change flags and no cached subclass or XML.
		setRecModified(false);
		skipUpdateTimestamp = false;
		marcModified = false;
		lanvalixEBookModified = false;
		textbookPublisherIDModified = false;
		setDateUpdatedNeedsToBeDirty(false);
		xmlData = null;
		bibLibrary = null;
		bibTextbook = null;
		bibAsset = null;
		setModifiedBySync(false);
		
		if (perfCat.isDebugEnabled()) {
			perfCat.debug("BibMasterBean.ejbLoad... Total time: " + (System.currentTimeMillis() - perfStartTime) + "ms.");
		}
	}
	
	@PreUpdate
	private void preUpdate() {
		// Digital resources are updated only when the MARC changed, and never for asset records
		// (type 4).
		if (marcModified &&
			(collectionType == 2 || collectionType == 0 || collectionType == 1)
		) {
			// Update the bib's digital resources.
			try {
				updateDigitalResources();
			} catch (Exception ex) {
				throw new CallbackException("Failed to update DigitalResource", ex);
			}
		}

		// skipUpdateTimestamp lets one update keep the existing dateUpdated. It is cleared again
		// after the update.
		if (!skipUpdateTimestamp) {
			// Default processing is to set the dateUpdated field to the current timestamp.
			dateUpdated  = getNow();
		}
	}
	
	// Only the first non-null subclass is updated, checked in the order library, textbook, asset.
	private void updateBibSubClass() throws BaseException {
		// Mark no Hibernate flush in progress while the subclass is updated.
		Boolean origFlushInProgress = (Boolean) UserContext.getMyTransientObject("HIBERNATE_FLUSH_IN_PROGRESS");
		try {
			// The flush flag is forced to FALSE so the nested update is not treated as part of the
			// running flush. The saved value is restored even when it was null or the update
			// fails.
			UserContext.putMyTransientObject("HIBERNATE_FLUSH_IN_PROGRESS", Boolean.FALSE);

			if (getBibLibrary() != null) {
				bibLibrary = (BibLibrary)EJBHelper.update(getBibLibrary());
			} else if (getBibTextbook() != null) {
				bibTextbook = (BibTextbook)EJBHelper.update(getBibTextbook());
			} else if (getBibAssetValue() != null) {
				bibAsset = (BibAsset)EJBHelper.update(getBibAsset());
			}
		} finally {
			
			// Restore the original flush flag.
			UserContext.putMyTransientObject("HIBERNATE_FLUSH_IN_PROGRESS", origFlushInProgress);
		}
	}

	@PostUpdate
	private void postUpdate() {
		Connection connection = null;
		try {
			// Update bibLibrary, bibTextbook, or bibAsset.
			updateBibSubClass();
			connection = new PooledConnection();
			
			// Set XMLData directly through SQL if marcModified has been set.
			if (marcModified) {
				// Make a robust serialized XML string.
					String serializedXML = null;
					XMLData xmlData = getXmlData();
					// Missing XML is written as the empty record for this collection type, so
					// marcData is not cleared.
					if (xmlData == null ) {			
						serializedXML = getEmptySerializedXML();
					} else {		
						serializedXML = xmlData.toString();
					}
				// Set XML data through SQL.
				setXMLDataThroughSQL(serializedXML);
			}
			
			// get the updated udLanvalixEbook and udNonLanvalixEbook from the database
			// clear the UD browse and marc site info versions
			if (marcModified || resoldModified) {
				Statement stmtQuery = null;
				ResultSet rs = null;
				try {
					// These flags are read back from the row after the MARC write rather than
					// taken from this instance.
					String sqlQuery = "SELECT udNonLanvalixEbook, udLanvalixEbook FROM BibMaster bm WHERE bm.BibID = " + getBibID();
					stmtQuery = connection.createStatement();
					rs = stmtQuery.executeQuery(sqlQuery);
					// If the row is not found, the flags and UD versions are left unchanged.
					if (rs.next()) {
						setUdNonLanvalixEbook(rs.getBoolean("udNonLanvalixEbook"));
						setUdLanvalixEbook(rs.getBoolean("udLanvalixEbook"));
						UniversalDiscoveryMcFeelyVersionHelper.clearAllUDBrowseVersions(this);
						UniversalDiscoveryMcFeelyVersionHelper.clearMarcSiteInfoVersion(getSha1());
					}					
				} catch (SQLException ex) {				
					throw new BaseException("Unable to update UD ebook flags information for bibID: " + getBibID());    		
				} finally {	
					DbUtilCommon.closeNoThrow(rs, stmtQuery, null);
				}
			}
			
			// get the updated Publisher and PublisherSortKey from the database
			if (collectionType == 1 && textbookPublisherIDModified) {
				Statement stmtQuery = null;
				ResultSet rs = null;
				try {
					String sqlQuery = "SELECT Publisher, PublisherSortKey FROM BibMaster bm WHERE bm.BibID = " + getBibID();
					stmtQuery = connection.createStatement();
					rs = stmtQuery.executeQuery(sqlQuery);
					if (rs.next()) {
						setPublisher(rs.getString("PUBLISHER"));
						setPublisherSortKey(rs.getString("PUBLISHERSORTKEY"));
					}
				} catch (SQLException ex) {				
					throw new BaseException("Unable to update publisher information for bibID: " + getBibID());    		
				} finally {	
					DbUtilCommon.closeNoThrow(rs, stmtQuery, null);
				}
			}
			
			// Clear Copy cache if ebook status changed.
			if (lanvalixEBookModified) {
				EJBHelper.invalidateEntityCache(connection, Copy.class, "SELECT copyID FROM Copy WHERE bibID = " + getBibID());
				EJBHelper.invalidateEntityCache(connection, Copy.class, "SELECT copyID FROM Copy WHERE bibID = " + getBibID());
			}
			
			// Clear fine lookaside cache and rebuild secondary index data.
			if (marcModified) {
				EJBHelper.invalidateEntityCache(connection, Fine.class, "SELECT FineID FROM Fine WHERE BibID = " + bibID);		
				// Asset records skip the MARC heading rebuild. Instead, line 551 rebuilds their
				// asset headings on every update.
				if (collectionType != 4) {
					rebuildMarcHeadingAndQuizLinks(connection);
				}
			}
			if (collectionType == 4) {
				rebuildAssetHeadings(connection);
			}
		} catch (BaseException ex) {
			throw new CallbackException("Unable to execute postUpdate", ex);
		} finally {
			//Connection from PooledConnection
			DbUtil.closeNoThrow(connection);
			
			// Need to null out all module level variables
			setRecModified(false);
			skipUpdateTimestamp = false;
			marcModified = false;
			lanvalixEBookModified = false;
			textbookPublisherIDModified = false;
			resoldModified = false;
			bibLibrary = null;
			bibTextbook = null;
			bibAsset = null;
			setDateUpdatedNeedsToBeDirty(false);
			// Other collection types keep their in-memory modifiedBySync value.
			if (collectionType == 1) {
				// If this was a textbook update, then we also need to reset modifiedBySync.
				setModifiedBySync(false);
			}
		}
	}
	
	/*
	 * If the 856 contains a $y subfield, then this method will return the $y subfield.
	 * If the 856 does not contain a $y, but does contain a $z, then this method will return the $z subfield.
	 * Otherwise, this method will return the file name.
	 */
	private String getDescriptionFrom856Tag(SubfieldTag tag856, String fileName) {
		// Presence decides, not content: a $y with empty data still wins over $z and the file
		// name.
		Subfield subY = tag856.getSubfield('y');
		if (subY != null) {
			return subY.getData();
		}
		
		Subfield subZ = tag856.getSubfield('z');
		if (subZ != null) {
			return subZ.getData();
		}

		return fileName;
	}

}
