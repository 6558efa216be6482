package com.lanvalix.fsc.destiny.entity.ejb3;
import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.StringStringLookup;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.commons.marc.stdnum.ISSN;
import com.lanvalix.fsc.commons.marc.stdnum.LCCN;
import com.lanvalix.fsc.commons.util.Hex;
import com.lanvalix.fsc.destiny.entity.UniversalDiscoveryMcFeelyVersionHelper;
import com.lanvalix.fsc.destiny.entity.ejb.MarcKeyword;
import com.lanvalix.fsc.destiny.entity.ejb.MarcKeywordBean;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.ConcurrencyException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.DestinySystemProperties;
import com.lanvalix.fsc.destiny.util.EJB3FinderException;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.FieldInvalidException;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.PropertyHelper;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibSubType;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag856;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.FixedTag;
import com.lanvalix.fsc.destiny.util.marc.MarcHelper;
import com.lanvalix.fsc.destiny.util.marc.RDAEntryElement;
import com.lanvalix.fsc.destiny.util.marc.RDASpecsManager;
import com.lanvalix.fsc.destiny.util.marc.RDASpecsParser;
import com.lanvalix.fsc.destiny.util.marc.RDATagElement;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.Tag;
import com.lanvalix.fsc.destiny.util.marc.TagNotFoundException;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarc;
import com.lanvalix.fsc.destiny.util.xml.AssetTemplateBaseSpecs;
import com.lanvalix.fsc.destiny.util.xml.AssetTemplateHierarchyBase;
import com.lanvalix.fsc.destiny.util.xml.AssetXML;
import com.lanvalix.fsc.destiny.util.xml.BibAssetXML;
import com.lanvalix.fsc.destiny.util.xml.ResourceManagerHelper;
import com.lanvalix.fsc.destiny.util.xml.ResourceManagerTextbookContainer;
import com.lanvalix.fsc.destiny.util.xml.XMLData;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;
import com.lanvalix.fsc.jbosshelper.ejb3.DirtyOverridable;
import com.lanvalix.fsc.jbosshelper.ejb3.MergeTransients;
import org.apache.log4j.Logger;
import org.hibernate.CallbackException;
import org.hibernate.HibernateException;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.NoSuchEntityException;
import javax.ejb.RemoveException;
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

/**
 * dynamicUpdate makes Hibernate write only the columns it sees as changed, which is why
 * checkForDirtyOverride below can decide whether dateUpdated and modifiedBySync take part in an
 * update. New bibID values come from the HibernateSequenceCache generator using the sBibID
 * sequence. The named queries are run through EJBHelper.findAll with a map of parameter values, as
 * findBySortableTitleAndMaterial and findWPEItemsPriorToUpdatedTime do.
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
	// Debug timing category for postLoad; the elapsed time is only measured when debug logging is
	// on for this category.
	private static Logger perfCat = Logger.getLogger("com.lanvalix.fsc.destiny.VIRTUAL.performance.import.marc.bibmaster");
	
	// Returned by findBySha1 when no hashes are given. The same list instance is handed to every
	// such caller, so callers must treat it as read-only.
	public final static Collection<BibMaster> EMPTY_BIBMASTER_COLLECTION = new ArrayList<BibMaster>(0);
		
	// These eleven constants name the parameter positions of the BibHeadings insert built in
	// buildHeadings: positions 1 to 6 fill the inserted row, and 7 to 11 repeat bibID, search key,
	// tag number, site ID and tag type for the NOT EXISTS duplicate check.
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
	// Both serialized empty records are filled once by the static block below. If building one
	// throws, the field holds null, and getEmptySerializedXML and retrieveXmlData then pass that
	// null on as the empty record.
	private static String SERIALIZED_TEXTBOOK_MARC_EMPTY;

	// Every finder builds its column list with EJBHelper.getSelectColumnsString and this list, so
	// finder queries never load marcData. retrieveXmlData fetches that column with its own query
	// when the XML is first needed.
	private static final String[] SKIP_COLUMNS = { "MarcData" };
	
	// Primary key shared with the companion row; doCreateSubclass creates BibLibrary, BibTextbook
	// or BibAsset rows under this same ID, so it must be assigned before they are created.
	@Id 
	@GeneratedValue(generator = "HibernateSequenceCache")
	public Long bibID;
	// Cached parsed form of marcData. Null means not loaded yet. updateXmlData fills it with the
	// new data, and postLoad, postPersist and postRemove set it back to null so the next
	// retrieveXmlData reads the database.
	@Transient
	XMLData xmlData;
	
	public Timestamp created;
	// Set equal to created by prePersist, refreshed by preUpdate unless skipUpdateTimestamp is
	// set, and moved by forceModifyDateUpdated when XML changes.
	public Timestamp dateUpdated;
	// Material type taken from the MARC record in updateMARCData_private, or from asset field 35
	// for textbook-template assets; matching finders filter on it as bibType.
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
	// Sortable form of the first ISBN. A sortable value longer than 20 characters is stored as an
	// empty string instead.
	public String titlePeekISBN;
	// Comma-separated sortable ISBNs, at most 10, built in updateMARCData_private and
	// updateXmlData.
	public String multiTitlePeekISBN;
	// setWebPathHeadingID accepts a non-null value only when collectionType is 3, and
	// isWebPathExpressRecord tests this field for null.
	public Long webPathHeadingID;
	// setTextbookPublisherID accepts a change only for textbook and asset collection types; a
	// change sets textbookPublisherIDModified, so postUpdate re-reads Publisher and
	// PublisherSortKey from the row.
	public Long textbookPublisherID;
	// Chooses the companion entity and the code path almost everywhere: 0 and 2 use BibLibrary, 1
	// uses BibTextbook and TextbookMarc, 4 uses BibAsset and BibAssetXML, and 2 also uses
	// MediaHeadings in the matching finders.
	public int collectionType;
	public String imageCaption;
	public String imageFilename;
	public Integer publicationYear;
	// Set through setLanvalixEBook, which also raises lanvalixEBookModified;
	// updateMARCData_private derives it from the MARC and stores false when the district is on
	// Lanvalix Shelf.
	public boolean lanvalixEBook;
	public boolean shelfBib;
	// Set with shelfBib in updateMARCData_private when the MARC yields a shelf ktsid, and cleared
	// with shelfBib when the record no longer qualifies.
	public Long shelfKtsid;
	public boolean resoldShelfBib;
	public String resoldShelfID;
	public int resoldMaterialType;
	// Document ID computed by universalDiscoveryDocumentIDForBibMARC from the MARC bytes; cleared
	// to an empty string and recomputed on every MARC update.
	public String sha1;
	public String defaultCallNumber;
	// postPersist and postUpdate reset the field only in memory, while the SQL in
	// setXMLDataThroughSQL sets the column to 1; checkForDirtyOverride decides whether a change to
	// it counts for textbooks.
	private boolean modifiedBySync;	
	// udLanvalixEbook and udNonLanvalixEbook are only read back from the row in postUpdate after a
	// MARC or resold change; nothing in this class computes them.
	private boolean udLanvalixEbook;
	private boolean udNonLanvalixEbook;
	private boolean legacyTextbookCover;
	
	// The three companion caches are filled lazily by their getters, updated by updateBibSubClass
	// in postUpdate, and set back to null at the end of every callback.
	@Transient
	private BibLibrary bibLibrary;
	@Transient
	private BibTextbook bibTextbook;
	@Transient
	private BibAsset bibAsset;
	
	// When true, preUpdate leaves dateUpdated alone, updateMARCData_private skips the MARC
	// transaction date and forceModifyDateUpdated keeps the previous time.
	@Transient
	private boolean skipUpdateTimestamp;
	// Passed to BibMarc.build008Tag during a MARC update and cleared at the end of
	// updateMARCData_private.
	@Transient
	private boolean importRecord;
	// Raised by setters that change stored data; every callback clears it.
	@Transient
	private boolean recModified;
	// Drives most of postUpdate: the SQL write of the XML, the UD flag refresh, the Fine cache
	// invalidation and the heading rebuild. preUpdate also uses it to sync digital resources.
	@Transient
	private boolean marcModified;
	// When set, postUpdate invalidates the cached Copy entities of this bib.
	@Transient
	private boolean lanvalixEBookModified;
	// Raised by setResoldMaterialType on a real change; postUpdate then refreshes the UD ebook
	// flags as it does for a MARC change.
	@Transient
	private boolean resoldModified;
	// Tells postUpdate to reload Publisher and PublisherSortKey from the row for textbooks.
	@Transient
	private boolean textbookPublisherIDModified;
	// Set by forceModifyDateUpdated; while true, checkForDirtyOverride reports dateUpdated as
	// dirty, so an XML-only change still has a changed column.
	@Transient
	private boolean dateUpdatedNeedsToBeDirty;

	static {
		// Serialize an empty bibmarc object and keep a reference for later use.
    	// This lets us avoid marshalling it on each insert.
		try {
			// The argument to BibMarc and TextbookMarc is passed as the library expects; only the
			// serialized text is kept, never the objects.
			SERIALIZED_BIB_MARC_EMPTY = new BibMarc(2).toString();
		} catch (BaseException ex) {
			// The failure is logged rather than thrown, so the class still loads;
			// getEmptySerializedXML then yields null for that collection type.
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

	// Shortcut for a non-temporary record of collection type 0.
	public static final BibMaster createBibMaster() throws BaseException {
		return createBibMaster(false);
	}
	
	public static final BibMaster createBibMaster(boolean isTemporary) throws BaseException {
		return createBibMaster(isTemporary, 0);
	}
	
	// Order matters: EJBHelper.create persists the row first so bibID exists, then
	// doCreateSubclass creates the companion row under that ID. The returned instance is the one
	// from EJBHelper.create, not the local one passed in.
	public static final BibMaster createBibMaster(boolean temporary, int collectionType) throws BaseException {
		BibMaster bibMaster = new BibMaster(collectionType);
		bibMaster = EJBHelper.create(bibMaster);
		doCreateSubclass(bibMaster, temporary, collectionType);
		return bibMaster;
	}
	
	// The temporary flag comes from the VO's BibLibrary value when it has one; otherwise the
	// record is created as non-temporary.
	public static final BibMaster createBibMaster(BibMasterVO value) throws BaseException {
		BibMaster bibMaster = null;
		if (value.getBibLibraryValue() == null) {
			bibMaster = createBibMaster(false, value.getCollectionType());
		} else {
			bibMaster = createBibMaster(value.getBibLibraryValue().getTemporary(), value.getCollectionType());
		}
		return bibMaster;
	}

	// Public no-argument constructor for the persistence provider; new records go through
	// createBibMaster.
	public BibMaster(){
	}

	// Used only by createBibMaster so the collection type is known before the row is persisted.
	private BibMaster(int collectionType){
		setCollectionType(collectionType);
	}
	
	@PrePersist
	private void prePersist() throws BaseException {
		// getCreated returns a copy of created, so dateUpdated gets its own Timestamp holding the
		// same instant.
		this.created = getNow();	//defaults to current date & time
    	this.dateUpdated = getCreated();			//defaults to current date & time
	}
	
	@PostPersist
	private void postPersist() {
		try {
			// The cache is emptied before the write so the next retrieveXmlData reads back the
			// stored empty record.
			setXmlData(null);
			setXMLDataThroughSQL(getEmptySerializedXML());
		} catch (BaseException ex) {
			// A checked failure becomes a CallbackException, since lifecycle callbacks cannot
			// throw checked exceptions.
			throw new CallbackException("Unable to set XML data", ex);
		} finally {
			// Runs even after a failure, so a new record never starts with stale flags or
			// companion caches.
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
	
	// Picks the starting XML by collection type: the prebuilt textbook or bib MARC strings, or for
	// type 4 a fresh BibAssetXML built from the root asset template on each call. Any failure,
	// including a missing template, is wrapped in a BaseException.
	private String getEmptySerializedXML() throws BaseException{
		String serializedXML = null;
		try {
			switch (collectionType) {
				case 1:
					serializedXML = SERIALIZED_TEXTBOOK_MARC_EMPTY;
					break;
				case 4:
					AssetTemplate template = AssetTemplate.findRootNode();
					serializedXML = new BibAssetXML(template.getAssetTemplateHierarchyValue()).toString();
					break;
				default:
					serializedXML = SERIALIZED_BIB_MARC_EMPTY;		    	                    	
					break;
			}

			return serializedXML;
		} catch (Exception ex) {
			throw new BaseException("Failed to get an empty serialized xml record", ex);
		}
	}
	
	// Creates the companion row that matches the collection type and caches it on bibMaster. Type
	// 3 and any other value create nothing.
	private static final void doCreateSubclass(BibMaster bibMaster, boolean temporary, int collectionType) throws BaseException {
		switch (collectionType) {
		case 0:
		case 2:
			// The library companion is created, turned into a VO and merged back through
			// setBibLibraryValue, which leaves the updated BibLibrary in the cache.
			BibLibrary lib = BibLibrary.createBibLibrary(bibMaster.getBibID(), temporary);			
			BibLibraryVO libVO = (BibLibraryVO)EJBHelper.getVO(BibLibraryVO.class);
			libVO.initialize(lib);
			bibMaster.setBibLibraryValue(libVO);
			break;
		case 1:
			// Same VO round trip for textbooks, ending in setBibTextbookValue.
			BibTextbook txt = BibTextbook.create(bibMaster.getBibID());			
			BibTextbookVO txtVO = (BibTextbookVO)EJBHelper.getVO(BibTextbookVO.class);
			txtVO.initialize(txt);
			bibMaster.setBibTextbookValue(txtVO);
			break;
		case 4:
			// Assets also need their headings built right away, which needs a connection; it is
			// closed in the finally block whatever happens.
			Connection connection = null;
			try{
				connection = new PooledConnection();
    			BibAsset ast = BibAsset.create(bibMaster.getBibID());
    			// setBibAsset must come before rebuildAssetHeadings: that path reads the XML
    			// through getAssetTemplate, which needs getBibAsset to find the template ID.
    			bibMaster.setBibAsset(ast);
				bibMaster.rebuildAssetHeadings(connection);
			}finally{
				DbUtil.closeNoThrow(connection);
			}
			break;
		}
	}	
		
	
    // Writes marcData with a plain UPDATE, outside Hibernate's column mapping, and marks the row
    // modifiedBySync = 1 in the same statement. xmlData is streamed as characters with its length,
    // so it must not be null.
    private void setXMLDataThroughSQL(String xmlData) 
			throws BaseException {
		Connection conn = null;
    	try {
    		String sql = "UPDATE BibMaster SET marcData = ? , modifiedBySync = 1 WHERE bibID = ?";

    		conn = new PooledConnection();
    		
    		PreparedStatement updateStmt = conn.prepareStatement(sql);
    		updateStmt.setCharacterStream(1, new BufferedReader(new StringReader(xmlData)), xmlData.length());
    		updateStmt.setLong(2, getBibID());
    		updateStmt.executeUpdate();
    	} catch (SQLException ex) {
    		// The SQLException is wrapped with the bibID, so the caller's log shows which row
    		// failed.
    		throw new BaseException("Unable to update MARC data for bibID: " + getBibID(), ex);    		
    	} finally{
    		DbUtil.closeNoThrow(conn);
    	}
    }

	// After deletion the cached companion entity is invalidated, picking the class by collection
	// type, and the keyword index document for this bibID is deleted. Type 3 has no companion to
	// invalidate.
	@PostRemove
	private void postRemove() {
		try {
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
			// The keyword document is removed through the MarcKeyword session bean, looked up
			// through EJBFactory.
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
			if (collectionType == 0) {
				// Adds a PendingVopacSubject row for this bibID, as buildHeadings does after
				// rebuilding library headings.
				insertPendingVopacSubjectRecord(connection, bibID);
			}
			if (collectionType == 4) {
				removeBibDocuments();
			}
			// Delete the files attached to the bib's reviews.
    		@SuppressWarnings("unchecked")
			Collection<BibReview> c = BibReview.findByBibID(bibID);
			for (BibReview br : c) {
				if (!StringHelper.isEmpty(br.getFileName())) {
					DigitalResourceSpecs.removeDigitalResourceFile(br.getFileName());
				}
			}

			// Clear caches for associated entities.
			EJBHelper.invalidateEntityCache(connection, Fine.class, "SELECT FineID FROM Fine WHERE BibID = " + bibID);
			// Each invalidateEntityCache call removes from the entity cache the IDs that its query
			// returns, keeping cached children from pointing at a deleted bib.
			EJBHelper.invalidateEntityCache(connection, Hold.class, "SELECT HoldID FROM Hold WHERE BibID = " + bibID);	
			EJBHelper.invalidateEntityCache(connection, Copy.class, "SELECT copyID FROM Copy WHERE bibID = " + getBibID());
			EJBHelper.invalidateEntityCache(connection, TransferRequest.class, "SELECT TransferRequestID FROM TransferRequest WHERE BibID = " + bibID);
			EJBHelper.invalidateEntityCache(connection, TransferRequestNote.class, "SELECT TransferRequestNoteID FROM TransferRequestNote WHERE TransferRequestID IN " +
					" ( SELECT TransferRequestID FROM TransferRequest WHERE BibID = " + bibID + ")");
			// Double primary key, built by the primary key builder.
			EJBHelper.invalidateEntityCache(connection, TransferRequestSupplier.class, "SELECT TransferRequestID, siteID FROM TransferRequestSupplier WHERE TransferRequestID IN " +
					" ( SELECT TransferRequestID FROM TransferRequest WHERE BibID = " + bibID + ")",
					TransferRequestSpecs.transferRequestSupplier_primaryKeyBuilder);
			EJBHelper.invalidateEntityCache(connection, BibReview.class, "SELECT ReviewID FROM BibReview WHERE BibID = " + bibID);
			EJBHelper.invalidateEntityCache(connection, BibWishList.class, "SELECT BibWishListID FROM BibWishList WHERE BibID = " + bibID);

			// Each digital resource is removed through its own SQL removal with no MARC record
			// passed.
			Collection<DigitalResource> col = DigitalResource.findByBibID_NoForceWrite(getBibID());
			for (DigitalResource dr: col) {
				dr.removeViaSQL(null);
			}
			
			// Delete the bib's picture file.
			if(!StringHelper.isEmpty(imageFilename)) {
				// The picture base path depends on collection type; type 0 and 3 pictures are not
				// deleted here.
				if (collectionType == 4)
					FileHelper.deleteNoThrow(URLHelper.getAssetPictureBasePath() + imageFilename ); 
			    else if (collectionType == 1)
			    	FileHelper.deleteNoThrow(URLHelper.getTextbookPictureBasePath() + imageFilename ); 
			    else if (collectionType == 2) 
			    	FileHelper.deleteNoThrow(URLHelper.getMediaPictureBasePath() + imageFilename );
			}
		}catch(Exception e){
			// Any failure in the steps above surfaces with the bibID of the row being deleted.
			throw new CallbackException("Error deleting BibMaster with bibID: " + bibID, e);
		}finally{
			//Connection from PooledConnection
			DbUtilCommon.closeNoThrow(connection);
		}
	}
	
	@PostLoad
	private void postLoad() {
		long perfStartTime = 0;
		if (perfCat.isDebugEnabled()) {
			perfStartTime = System.currentTimeMillis();
		}
		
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
		// Digital resources are synced only when the MARC changed and the record is of type 0, 1
		// or 2; assets and type 3 skip it.
		if (marcModified &&
			(collectionType == 2 || collectionType == 0 || collectionType == 1)
		) {
			// Update the bib's digital resources.
			try {
				// updateDigitalResources casts xmlData to BibMarc, which marcModified guarantees
				// is loaded, since updateXmlData sets both.
				updateDigitalResources();
			} catch (Exception ex) {
				throw new CallbackException("Failed to update DigitalResource", ex);
			}
		}

		// Keeps dateUpdated fixed for updates made through updateXMLDataWithoutTimestamp.
		if (!skipUpdateTimestamp) {
			// Default processing is to set the dateUpdated field to the current timestamp.
			dateUpdated  = getNow();
		}
	}
	
	// Saves whichever companion entity is present, checking library, then textbook, then asset.
	// getBibLibrary and the other getters may load the row first, so this only saves the first
	// companion that applies to the collection type.
	private void updateBibSubClass() throws BaseException {
		// Mark no Hibernate flush in progress while the subclass is updated.
		Boolean origFlushInProgress = (Boolean) UserContext.getMyTransientObject("HIBERNATE_FLUSH_IN_PROGRESS");
		try {
			UserContext.putMyTransientObject("HIBERNATE_FLUSH_IN_PROGRESS", Boolean.FALSE);

			if (getBibLibrary() != null) {
				bibLibrary = EJBHelper.update(getBibLibrary());
			} else if (getBibTextbook() != null) {
				bibTextbook = EJBHelper.update(getBibTextbook());
			} else if (getBibAssetValue() != null) {
				bibAsset = EJBHelper.update(getBibAsset());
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
					// A null cache falls back to the empty record for the collection type, so
					// marcData is never written as null from here.
					XMLData xmlData = getXmlData();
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
					// The two UD flags are only read back from the row, then the UD browse
					// versions and the marc site info version for this sha1 are cleared. No row
					// found means nothing is cleared.
					String sqlQuery = "SELECT udNonLanvalixEbook, udLanvalixEbook FROM BibMaster bm WHERE bm.BibID = " + getBibID();
					stmtQuery = connection.createStatement();
					rs = stmtQuery.executeQuery(sqlQuery);
					if (rs.next()) {
						setUdNonLanvalixEbook(rs.getBoolean("udNonLanvalixEbook"));
						setUdLanvalixEbook(rs.getBoolean("udLanvalixEbook"));
						UniversalDiscoveryMcFeelyVersionHelper.clearAllUDBrowseVersions(this);
						UniversalDiscoveryMcFeelyVersionHelper.clearMarcSiteInfoVersion(getSha1());
					}					
				} catch (SQLException ex) {				
					// The SQLException is not chained here; only the bibID appears in the message.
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
				// Copy entities are cached by bibID query, so the whole set for this bib is
				// invalidated when the ebook flag changed.
				EJBHelper.invalidateEntityCache(connection, Copy.class, "SELECT copyID FROM Copy WHERE bibID = " + getBibID());
				EJBHelper.invalidateEntityCache(connection, Copy.class, "SELECT copyID FROM Copy WHERE bibID = " + getBibID());
			}
			
			// Clear fine lookaside cache and rebuild secondary index data.
			if (marcModified) {
				// A MARC change invalidates cached Fine entities for this bib and, for non-assets,
				// rebuilds headings and reading-program links.
				EJBHelper.invalidateEntityCache(connection, Fine.class, "SELECT FineID FROM Fine WHERE BibID = " + bibID);		
				if (collectionType != 4) {
					rebuildMarcHeadingAndQuizLinks(connection);
				}
			}
			// Asset headings are rebuilt on every update of a type 4 record, whether or not the
			// XML changed, because they come from BibAsset data as well.
			if (collectionType == 4) {
				rebuildAssetHeadings(connection);
			}
		} catch (BaseException ex) {
			// Any BaseException from the steps above becomes a CallbackException.
			throw new CallbackException("Unable to execute postUpdate", ex);
		} finally {
			//Connection from PooledConnection
			DbUtil.closeNoThrow(connection);
			
			// Need to null out all module level variables
			setRecModified(false);
			// importRecord is not reset here; updateMARCData_private clears it itself.
			skipUpdateTimestamp = false;
			marcModified = false;
			lanvalixEBookModified = false;
			textbookPublisherIDModified = false;
			resoldModified = false;
			bibLibrary = null;
			bibTextbook = null;
			bibAsset = null;
			setDateUpdatedNeedsToBeDirty(false);
			// Only textbook updates clear the in-memory modifiedBySync after an update.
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
		// The order $y, then $z, then the file name gives the description used by
		// updateDigitalResources.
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

    private void updateDigitalResources()
    {
        BibMarc bibMarc = (BibMarc)xmlData;
        // Loads the current DigitalResource rows of this bib; the first pass trims this list so
        // the second pass only sees rows that still match an 856 tag.
        Collection<DigitalResource> cDigitalResources = DigitalResource.findByBibID_NoForceWrite(getBibID());
        
        //remove any digital resources that have since been deleted
        Iterator<DigitalResource> drItr = cDigitalResources.iterator();
        while(drItr.hasNext())
        {
            DigitalResource dr = drItr.next();
            // Resources are linked to MARC tags by tag ID; a missing tag makes getTagByID return
            // null, which counts as removal.
            Tag tag = bibMarc.getTagByID((int)dr.getTagID()); //tagID's are expected to be ints in the database
            boolean removeDR = tag == null || tag.getTagNumber() != 856;
            
            if(!removeDR && tag instanceof BibSubfieldTag856) 
                removeDR = !((BibSubfieldTag856)tag).isDigitalResource();
            
            if(removeDR) 
            {
                try
                {
                    // A failed removal is only logged, and the resource is still dropped from the
                    // in-memory list below.
                    dr.removeViaSQL(bibMarc);
                }  
                catch(RemoveException rex)
                {
                    logger.error("Could not remove digital resource tag -- bibID:" + getBibID() + " tagID:" + dr.getTagID(),rex);
                }
                // Removing the entry from the working list keeps findDigitalResourceByTagID from
                // matching a resource that was just deleted.
                drItr.remove();   //remove dig res from collection used to update existing dig rescs
            }
        }
        
        //create/update any digital resources we have added
        for(SubfieldTag tag : bibMarc.<SubfieldTag>getAllTags(856))
        {
            // Only BibSubfieldTag856 instances are synced. For collection types other than 1, tags
            // with a Lanvalix ebook domain and/or ktsid are skipped.
            if((tag instanceof BibSubfieldTag856) &&
                     ( (collectionType == 1) || (!MarcHelper.hasLanvalixEbookDomainAndOrKtsid(tag))))
            {
                // Tags reach this point when they are BibSubfieldTag856 instances and either the
                // record is type 1 or the tag carries no Lanvalix ebook domain or ktsid.
                BibSubfieldTag856 tag856 = (BibSubfieldTag856)tag;
                DigitalResourceVO dv = DigitalResourceVO.getInstance();
                String fileName = null;
                String description = null;
                
                // A file resource stores its file name; other links store the $u URL as the file
                // name.
                fileName = tag856.isDigitalResource() ? tag856.getFileName() : tag856.getSubfieldData('u'); 
                description = getDescriptionFrom856Tag(tag856, fileName);
        
                dv.setDescription(StringHelper.leftMost(description, 256)); //we store 256 characters max
                
                // $x holds an expiration date; an unparseable value leaves the expiration null and
                // logs a warning with the raw text.
                if(tag856.getSubfield('x') != null)
                {
                    String tagData = null;
                    
                    try
                    {
                        tagData = tag856.getSubfield('x').getData();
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
                
                // Matches by tag ID among the resources that survived the first pass; null means
                // the tag is new.
                DigitalResource dr = findDigitalResourceByTagID(tag856.getTagID(), cDigitalResources);
                
                try
                {
                    if(dr != null)
                    {
                        // When the tag now names another file, the old file is deleted from
                        // storage before the row is updated, but only for resources that are
                        // files.
                        if(!dr.getFileName().equals(tag856.getFileName()) && (dr.isIsFileResource() != null && dr.isIsFileResource()))
                        {
                            // at this time (before dr is updated) - the dr's filename is the old file's name
                            //  tag856's filename is the new one
                            DigitalResourceSpecs.removeDigitalResourceFile(dr.getFileName());
                        }
                        
                        // isFileResource and allowMyInfoView are kept from the existing row, so an
                        // update never changes them.
                        dv.setIsFileResource(dr.isIsFileResource());
                        dv.setAllowMyInfoView(dr.isAllowMyInfoView());
                        // make the change.
                        dr.setDigitalResourceValue(dv);
                        dr = dr.updateViaSQL();
                    }
                    else
                    {
                        // New resources take bibID and tag ID from the tag, and isFileResource
                        // from whether the tag flags a digital resource.
                        dv.setBibID(getBibID());
                        dv.setTagID(tag856.getTagID());
                        dv.setIsFileResource(tag856.isDigitalResource());
                        
                        DigitalResource.createViaSQL(dv);
                    }
                }
                catch(CreateException cex)
                {
                    // These wraps turn checked exceptions into unchecked ones, since this runs
                    // from preUpdate.
                    throw new HibernateException("Failed to create digital resource.",cex);
                }
                catch(com.lanvalix.fsc.destiny.util.BaseException cex)
                {
                    throw new HibernateException("Failed to create digital resource.",cex);
                }
            }
        }
    }
    
    private DigitalResource findDigitalResourceByTagID(long tagID, Collection<DigitalResource> digitalResources)
    {
        // Linear scan returning the first resource with the tag ID, or null.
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
        // Textbook records (collection type 1) linked to one class section through
        // TextbookClassSectionBibMasterJoinView, in bibID order.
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
        // A null or empty list returns the shared empty collection instead of sending an empty IN
        // list to the database.
        if(sha1s == null || sha1s.isEmpty())
        {
            return EMPTY_BIBMASTER_COLLECTION;
        }
        
        // addParameterArray adds the hashes to the IN list as QueryBuffer parameters.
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
        // The sha1 is bound as a parameter of the prepared query, not placed in the SQL text.
        QueryBuffer query = new QueryBuffer(
            " SELECT ");
        query.append(EJBHelper.getSelectColumnsString("BibMaster", "bm", SKIP_COLUMNS)).append("\r\n");
        query.append("FROM BibMaster bm \r\n WHERE sha1 = ");
        query.addParameter(sha1).append("\r\n");
        return EJBHelper.<BibMaster>find(query.toPreparedString(), BibMaster.class, sha1);
    } 
    
    // Primary key for the consortium entity base class.
    public Serializable getPK() { return getBibID(); }
    
    public Long getBibID()                 { return bibID; }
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
    	// The LEFT JOIN keeps bibs with no BibTextbook row, and the IS NULL test drops only
    	// textbooks carrying a StateBibID. A library bib has no BibTextbook row, so StateBibID is
    	// null and it is kept.
    	final String sql = "SELECT " +EJBHelper.getSelectColumnsString("BibMaster", "bm", SKIP_COLUMNS) +
    			" FROM BibMaster bm \r\n" +
    			"LEFT JOIN BibTextbook bt ON bt.BibID = bm.bibID \r\n" +
    			"WHERE bt.StateBibID IS NULL";
    	return EJBHelper.findAll(sql, BibMaster.class);
    }
    
    public static final BibMaster findByStateBibID(Long stateBibID) throws FinderException
    {
        // Finds the BibMaster whose BibTextbook row carries this state bib ID.
        final String sql = "SELECT "+ EJBHelper.getSelectColumnsString("BibMaster", "bm", SKIP_COLUMNS) + " FROM BibMaster bm WHERE bm.BibID IN \r\n" +
    			"    (SELECT bt.BibID FROM BibTextbook bt WHERE bt.StateBibID = "+stateBibID+")";
    	return EJBHelper.find(sql, BibMaster.class);
    }
    
    public static final Collection<BibMaster> findByCollectionType(int collectionType)
    {
        // Same StateBibID exclusion as findAll, restricted to one collection type.
        final String sql = "SELECT "+EJBHelper.getSelectColumnsString("BibMaster", "bm", SKIP_COLUMNS)+"\r\n" +
                "FROM BibMaster bm\r\n" +
                "LEFT JOIN BibTextbook bt ON bt.BibID = bm.bibID\r\n" +
                "WHERE bm.CollectionType = "+collectionType+" AND bt.StateBibID IS NULL";
        return EJBHelper.findAll(sql, BibMaster.class);
    }
    
    public static final Collection<BibMaster> findAllBySystemControlNumber(String fullyQualifiedControlNumber)
    {
        // Matches collection type 0 bibs with any heading whose SearchKey equals the given control
        // number, whatever the tag number. The WHERE test on bh.SearchKey means bibs with no
        // headings never match despite the LEFT JOIN.
        QueryBuffer sql = new QueryBuffer("SELECT ");
        sql.append(EJBHelper.getSelectColumnsString("BibMaster", "bm", SKIP_COLUMNS)).append("\r\n");
        sql.append("FROM BibMaster bm\r\n");
        sql.append("LEFT JOIN BibHeadings bh ON bh.BibID = bm.bibID\r\n");
        sql.append("WHERE bm.CollectionType = " + 0 + " AND bh.SearchKey=").addParameter(fullyQualifiedControlNumber);
        return EJBHelper.findAll(sql.toPreparedString(), BibMaster.class, sql.getParameters());
    }
    

    public static final BibMaster findByLanvalixShelfKtsid(Long ktsid) throws FinderException
    {
        // The ktsid is placed in the SQL as an N-quoted literal.
        final String sql = "SELECT " +EJBHelper.getSelectColumnsString("BibMaster", "bm", SKIP_COLUMNS) +" FROM BibMaster bm WHERE bm.ShelfKtsid = N'"+ktsid+"'";

        return EJBHelper.find(sql, BibMaster.class);        
    }

    public static final BibMaster findByLanvalixResoldShelfID(String resoldShelfID) throws FinderException
    {
        // The resold shelf ID is bound as a parameter of the prepared query.
        QueryBuffer sql = new QueryBuffer("SELECT ");
        sql.append(EJBHelper.getSelectColumnsString("BibMaster", "bm", SKIP_COLUMNS));
        sql.append(" FROM BibMaster bm WHERE bm.ResoldShelfID = ").addParameter(resoldShelfID);

        return EJBHelper.find(sql.toPreparedString(), BibMaster.class, sql.getParameters());        
    }

    public static final Collection<BibMaster> findByDigitalContentProvider(Long providerID)
    {
    	// Finds bibs whose BibLibrary row names this digital content provider.
    	final String sql = "SELECT "+ EJBHelper.getSelectColumnsString("BibMaster", "bm", SKIP_COLUMNS) + " FROM BibMaster bm WHERE bm.BibID IN \r\n" +
    			"    (SELECT bl.BibID FROM BibLibrary bl WHERE bl.digitalContentProviderID = "+providerID+")";
        return EJBHelper.findAll(sql, BibMaster.class);
    }
    
    public static final Collection<BibMaster> findResourceByDefaultClassID(Long classID)
    {
        // Asset bibs set as defaults for a class, through BibAssetView and
        // TextbookClassBibDefaultJoinView.
        final String sql = "SELECT " +EJBHelper.getSelectColumnsString("BibMaster", "bm", SKIP_COLUMNS) +" FROM BibMaster bm WHERE bm.BibID IN \r\n" +
                "     (SELECT bm.bibID \r\n" +
                "      FROM BibAssetView bm \r\n" +
                "      JOIN TextbookClassBibDefaultJoinView tbcbdj ON bm.bibID = tbcbdj.bibID \r\n" +
                "      WHERE tbcbdj.TextbookClassID = "+classID+"     )\r\n";
        return EJBHelper.findAll(sql, BibMaster.class);
    }
    
    public static final Collection<BibMaster> findByDefaultClassID(Long classID)
    {
        // Same as findResourceByDefaultClassID but through BibTextbookView, so it returns
        // textbooks.
        final String sql = "SELECT " +EJBHelper.getSelectColumnsString("BibMaster", "bm", SKIP_COLUMNS) +" FROM BibMaster bm WHERE bm.BibID IN \r\n" +
        		"     (SELECT bm.bibID \r\n" +
        		"      FROM BibTextbookView bm \r\n" +
        		"      JOIN TextbookClassBibDefaultJoinView tbcbdj ON bm.bibID = tbcbdj.bibID \r\n" +
        		"      WHERE tbcbdj.TextbookClassID = "+classID+"     )\r\n";
        return EJBHelper.findAll(sql, BibMaster.class);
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
        // The material type is passed as the bibType parameter of the named query.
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
        // The title goes through removeLeadingArticle and makeSortKey with 150 characters, the
        // same steps updateXmlData uses to set titleSortKey for assets, so the equality can match.
        QueryBuffer sql = new QueryBuffer(" SELECT ");
        sql.append(EJBHelper.getSelectColumnsString("BibMaster", "bm", SKIP_COLUMNS)).append(" FROM BibMaster bm \r\n");
        sql.append(" JOIN BibAsset ba ON ba.BibID = bm.bibID \r\n");
        sql.append(" WHERE ba.templateID = " + templateID + "\r\n");
        sql.append(" AND bm.titleSortKey = ").addParameter(StringHelper.makeSortKey(MarcHelper.removeLeadingArticle(title),150));
        return EJBHelper.findAll(sql.toPreparedString(), BibMaster.class, sql.getParameters());
    }
    
    public static final Collection<BibMaster> findByTitleAndCollectionType(String title, int collectionType)
    {
        // -1 tells findByTitleAndMaterial to skip the bibType test.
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
        // The sort key is built here from the raw title, with a leading article removed and 150
        // characters kept, then matched exactly against titleSortKey.
        String titleSortKey = null;
        String bibTypeClause = "";
    
        //truncate and createSortKey
        titleSortKey = StringHelper.makeSortKey(MarcHelper.removeLeadingArticle(title),150);
        
        // Example: materialType 3 adds " AND bibType = 3"; materialType -1 adds nothing.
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
        // bibTypeClause stays empty in this method; the material filter is added after both
        // branches instead.
        String bibTypeClause = "";
        QueryBuffer sql = new QueryBuffer();
        
        // With a site, only bibs linked to that site through SiteBib match; without one, all bibs
        // of the collection type are searched.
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
        // Collection type 3 rows whose dateUpdated is earlier than the given time.
        vals.put( "collectionType", 3);
        vals.put( "dateUpdated", updatedTime );
        return EJBHelper.findAll("BibMaster.findWPEItemsPriorToUpdatedTime", vals);
    }
    
    /**
     * Finds the next BibMaster after <code>prevBibID</code>, in bibID order.
     */
    public static final BibMaster findNextRecord(Long prevBibID) throws FinderException
    {
    	// Walks every bib in bibID order: passing the last returned bibID gives the next one.
    	// Example: prevBibID 41 returns the smallest bibID above 41.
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
        
        // Example: siteID 5 with myListJobID null joins SiteBib for site 5; siteID 5 with
        // myListJobID 9 joins only MyListSnapshot for user 9.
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

        // Results ascend from lastBibID, so callers continue by passing the bibID they last
        // received.
        sql.append(" WHERE bm.bibID > " + lastBibID);
        if (briefOnly)
        {
            sql.append(" AND bl.isBrief = 1");
        }
        sql.append(" AND bm.CollectionType = " + collectionType);
        sql.append(" AND bl.Temporary = 0");
        
        // exclude ebooks and shelf records
        sql.append(" AND LanvalixEBook = 0 AND ShelfBib = 0 AND ResoldShelfBib = 0"); 
        // Bibs never reconciled (null lastReconDate) or reconciled before limitDate qualify.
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
            // getQueryCount reads the single bibID the TOP 1 query returns, which is then loaded
            // by primary key.
            long bibID = DbUtil.getQueryCount(conn, sql.toString());
            return findByPrimaryKey(bibID);         
            
        } catch (BaseException ex) {
            // Both failure kinds report every search argument, so a stalled recon run can be
            // traced.
            throw new EJB3FinderException("Problem looking up BibMaster for siteID: " + siteID + 
                    ", lastBibID: " + lastBibID + ", myListJobID: " + myListJobID + ", limitDate: "+
                    limitDate + ", briefOnly: " + briefOnly + ", collectionType: " + collectionType, ex);
        } catch (SQLException ex) {
            throw new EJB3FinderException("Problem looking up BibMaster for siteID: " + siteID + 
                    ", lastBibID: " + lastBibID + ", myListJobID: " + myListJobID + ", limitDate: "+
                    limitDate + ", briefOnly: " + briefOnly + ", collectionType: " + collectionType, ex);
        } finally {
            DbUtil.closeNoThrow(conn);
        }
    }	

	public static final BibMaster findByPrimaryKey(final Long bibID)
	throws FinderException{
		// Delegates to EJBHelper.findByPK, which goes through the entity cache configured for this
		// class.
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
	    // Unlike the recon finder this one walks backwards: ORDER BY bibID DESC with bibID <
	    // lastBibID. Example: lastBibID 500 returns the largest eligible bibID below 500; null
	    // starts from the highest bibID.
	    sql.append("SELECT top 1 bm.bibID from BibLibraryView bm");

	    // Without a site only type 0 qualifies; a site search widens this to types 0 and 2.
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
	    // Reads the bibID through WPEView with NOLOCK, so uncommitted rows can be seen, then loads
	    // the entity by key.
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
		// Textbook supplements are bibs whose BibTextbookView row names parentBibID.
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
		// Same as findSupplementsByParentBibID but through BibAssetView.
		final String sql = "SELECT " 
	        + EJBHelper.getSelectColumnsString("BibMaster", "bm", SKIP_COLUMNS)
			+ " FROM BibMaster bm WITH (NOLOCK) WHERE bm.BibID IN "
	        + "     (SELECT BibID FROM BibAssetView "
	        + "           WHERE parentBibID = " + parentBibID + ")";
		return EJBHelper.findAll(sql, BibMaster.class);
	}
		
	public static String buildQueryBodyForLexileUpdate(Long siteID) {
		// Returns only the FROM and WHERE part, starting with "from BibMaster bm", so the caller
		// adds its own SELECT list or COUNT. A siteID of null or 0 means all sites.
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
	
	// Builds one relaxed-match SELECT that yields TagPriority and BibID. A bib matches on
	// temporary = 0, material type, collection type, not a shelf bib, the title sort key (unless
	// excluded), no different standard number of each kind given, the author rule and publication
	// year. The caller adds ordering or wraps the text as a subquery.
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

		// Type 2 searches MediaHeadings; in AWOL mode both lengths become 0, which makes
		// getLikeOrEqualsOperator always produce a prefix LIKE, since every length is at least 0.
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
		// tagPriority is written as a literal column so callers can sort unions by it. Example:
		// tagPriority 245 and singleHit false give "SELECT TOP 1000 245 AS TagPriority, b.BibID
		// FROM BibMaster b".
		sqlStrBuf.append("SELECT TOP " + (singleHit ? "1 " : "1000 ") + tagPriority + " AS TagPriority, b.BibID FROM BibMaster b ");
		sqlStrBuf.append("JOIN BibLibrary bl on bl.bibID = b.bibID\n");
		
		// These lines are added before WHERE, so they become part of the BibLibrary join
		// condition. In Alliance Lexile mode no subtype test is added.
		if(!allianceLexileReconMode){
			if (StringHelper.isEmpty(bibSubTypeName)){
				sqlStrBuf.append("   AND bl.BibSubTypeID IS NULL\n");
			}
			else{
				// An unknown subtype name is treated like no subtype: only bibs without a
				// BibSubTypeID match.
				BibSubType bst = BibSubType.findByBibTypeAndName(materialType,bibSubTypeName);
				if(bst==null){
					sqlStrBuf.append("   AND bl.BibSubTypeID IS NULL\n");
				}else{
					sqlStrBuf.append("   AND bl.BibSubTypeID = ").append(bst.getBibSubTypeID()).append("\n");
				}
			}
		}
		try {
			// The digital content provider that fits the MARC record must match the bib's
			// provider, or both must be absent.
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
		    // Matches the filing title, or the title sorted with no non-filing characters when
		    // that form differs.
		    sqlStrBuf.append(" AND ( b.TitleSortKey " + getLikeOrEqualsOperator(title, maxTitleChars));
		    if(titleNonFiling!=null){
		        sqlStrBuf.append(" OR b.TitleSortKey " + getLikeOrEqualsOperator(titleNonFiling, maxTitleChars));
		    }
		    sqlStrBuf.append(" ) ");
		}
		if(lccnList!=null)
		{
			// Rejects a bib only if it carries an LCCN heading (tag 10) outside the record's list;
			// bibs with no LCCN pass. Example: list ('x'), bib has LCCN 'y', so it is rejected;
			// bib has none, so it passes.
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
		// The author test looks only at the first of tags 100, 110 or 111 by tag number, with the
		// same equality or prefix rule as titles.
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
				// Outside Lexile mode, bibs with no main author heading also match an authored
				// record.
				sqlStrBuf.append(" OR NOT EXISTS ("
						+ "SELECT * FROM bibHeadings bh  \n"
						+ " WHERE bh.bibID=b.bibID AND \n bh.TagType="
						+ 2 + " AND  \n bh.TagNumber IN (100, 110, 111) ) \n");
			}

			sqlStrBuf.append(" )");
		}
		else if (StringHelper.isEmpty(author) && allianceLexileReconMode) {

			// In Lexile mode an authorless record only matches bibs that also have no main author
			// heading.
			sqlStrBuf.append(" AND NOT EXISTS ");
			sqlStrBuf.append("(SELECT * FROM bibHeadings bh\r\n"
					+ " WHERE bh.bibID=b.bibID AND\r\n"
					+ " bh.TagType=" + 2 + "\r\n"
					+ " AND\r\n" + " bh.TagNumber IN (100, 110, 111) )\n");
		}

		if(pubYear!=null)
	{
			// A bib with no publication year passes the year test.
			sqlStrBuf.append(" AND (PublicationYear = " + pubYear + " OR PublicationYear IS NULL) ");

	}
		if (ignoreBibID != null) {
		    sqlStrBuf.append(" AND b.BibID <> ");
		    sqlStrBuf.append(ignoreBibID);
		}
		
		return sqlStrBuf.toString();		
	}
	
	// findAllByRelaxedMatchingRules throws FinderException when nothing matches, so the first
	// element always exists here.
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
                        
        // Each list is an SQL IN list built by DbUtil.buildStringArrayFromCol, or null when the
        // record has no such numbers, in which case no condition is added for it.
        String lccnList = DbUtil.buildStringArrayFromCol(marc.getSortableTags(10).iterator());
        String isbnList = DbUtil.buildStringArrayFromCol(marc.getSortableISBNs().iterator());
        String issnList = DbUtil.buildStringArrayFromCol(marc.getSortableTags(22).iterator());

        SubfieldTag titleTag = marc.getMainTitleTag();
        // Without a main title there is nothing to match on, so the search refuses to run.
        if (titleTag == null) {
            throw new FinderException("Title tag is required for duplicate checking");
        }
        String title = StringHelper.leftMost(titleTag.getSortable(), 150);
        // Setting the second indicator to 0 makes getSortable keep characters that the non-filing
        // count would skip, giving a second title form. This change stays on the title tag of the
        // record passed in.
        titleTag.setSecondIndicator('0');
        String titleNonFiling = StringHelper.leftMost(titleTag.getSortable(), 150);
        // Identical forms collapse to null so only one title test is generated.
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
        
        // Example: author "smith" and year 1999 give " ORDER BY
        // CircCatAdmin.isEmptyString(AuthorSortKey) ,CircCatAdmin.isEmptyInt(PublicationYear)",
        // then ",b.BibID" is added.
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
                        
            // Each row is loaded separately by primary key, in query order; up to 1000 rows can
            // come back.
            while(rs.next()){
                bibID = new Long(rs.getLong("BIBID"));
                BibMaster bm = EJBHelper.findByPK(BibMaster.class, bibID);
                results.add(bm);
            }           
        }catch(BaseException ex){
            // A BaseException here comes from the pooled connection, so it is reported as a
            // connection failure.
            throw new EJBException("Failure getting pooled connection (ignoreBibID: " + ignoreBibID + ")", ex);
        }catch(java.sql.SQLException e){
            throw new EJBException("Failure finding match with query =>" + sql + " (ignoreBibID: " + ignoreBibID + ")", e);
        }finally{
            DbUtilCommon.closeNoThrow(rs, stmt, conn);
        }
        
        // An empty result is a FinderException, which the single-result wrappers rely on.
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
        // Picks one textbook duplicate by material type, title, supplement status, bundle state
        // and parent. Strict mode requires a shared ISBN in TextbookHeadings; soft mode accepts
        // bibs with no titlePeekISBN or a shared ISBN. Strict mode with no usable ISBNs runs no
        // query and throws FinderException.
        boolean runQuery = true;

        // Outside the state repository, state-linked textbooks (with a StateBibID) are excluded
        // from matching.
        boolean isStateRepository = UserContext.getMyThreadUserContext()
                .getDistrictContext().isStateRepository();
        List isbnTagList = marc.getAllTags(20);
        // The title condition is built from the sortable main title without removing a leading
        // article, unlike the asset variant.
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
        // true looks only at non-bundles (bundle = 0), false only at bundles (bundle = 1).
        sql.append("\n AND btv.bundle = ").append(nonBundlesOnlyTRUE_bundlesOnlyFALSE ? "0"
                : "1");

        if (!isStateRepository) {
            sql.append("\n AND stateBibID IS NULL");
        }

        // A null parentID limits the search to top-level records, never supplements.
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
            // In soft mode, a record without ISBNs gets no ISBN condition at all, so the title and
            // the other tests alone decide.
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
                // getQueryCount reads the bibID from the TOP 1 query.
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

        // runQuery false leaves bibMaster null, which ends in this exception.
        if (bibMaster == null)
            throw new FinderException(
                    "Bib not found in findByTextbookMatchingRules");

        return bibMaster;
    } 
	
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

		// Strict rules need a shared ISBN; without ISBN tags, or without any usable ISBN, the
		// query is skipped and a FinderException follows.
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
		// Builds the ISBN condition for TextbookHeadings from the $a of each 020 tag in its
		// extended sortable form. Example: two tags yield " tbh.tagNumber = 20 AND tbh.searchkey
		// IN ( N'a', N'b') ". Returns null when nothing was added.
		boolean isbnsFound = false;
		String result = null;
		
		StringBuilder sb = new StringBuilder();
		sb.append(" tbh.tagNumber = ").append(20).append(" AND tbh.searchkey IN (");
		
		Iterator iter = isbnTagList.iterator();
		while (iter.hasNext()) {
			SubfieldTag isbnTag = (SubfieldTag)iter.next();
			ISBN isbn = new ISBN (isbnTag.getSubfieldData('a' ));
			if ( isbn != null ) {
				// Each sortable ISBN is escaped for an SQL string before being quoted as an N
				// literal.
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
		// Same as buildSQLForTextbookHeadings, but tests asset template field 33 in
		// AssetHeadingsText against SortableData.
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
		// Matches bibs whose titleSortKey equals the cleaned title and that either have a textbook
		// ISBN heading (type 1) or an asset field 33 value equal to the ISBN in its extended
		// sortable form.
		StringBuffer sql = new StringBuffer();
		
		//get the bibMaster items by joining with the headings and selecting the bibMasters
		sql.append(" SELECT ").append(EJBHelper.getSelectColumnsString("BibMaster",  "bm", SKIP_COLUMNS))
			.append(" FROM BibMaster bm \r\n")
			.append(" LEFT JOIN TextbookHeadings tbh ON bm.bibID = tbh.bibID \r\n")
			.append(" LEFT JOIN AssetHeadingsText aht ON bm.bibID = aht.bibID \r\n")
			//looking for the title match first
			.append(" WHERE titleSortKey = '").append(QueryBuffer.makeSafeSQLString(StringHelper.makeSortKey(MarcHelper.removeLeadingArticle(title), 150))).append("'")
			//attempt to get the item from the Textbook Headings (isbn) joined with the BibMaster
			.append(" AND ((tbh.tagNumber = ").append(20).append("\r\n")
			.append(" AND tbh.searchkey = '").append(QueryBuffer.makeSafeSQLString(new ISBN(isbn).getSortableExtended())).append("' \r\n")
			.append(" AND bm.collectionType = ").append(1).append(") \r\nOR \r\n")
			
			//attempt to get the item from the Asset Headings (isbn) joined with the BibMaster
			.append("(aht.assetTemplateFieldID = ").append(33)
			.append(" AND aht.SortableData IN (").append(" N'").append(QueryBuffer.makeSafeSQLString(new ISBN(isbn).getSortableExtended())).append("'").append("))) ");
			
		
		
		return EJBHelper.findAll(sql.toString(), BibMaster.class);
	}

	
	/**
	 * finds a Textbook item by looking for an exact match of the
	 * sortable isbn.
	 * @param isbn
	 * @return
	 */
	public static final Collection<BibMaster> findTextbookByISBN(final String isbn) {
		
		// ISBN-only match on textbook headings (tag 20) of collection type 1 bibs.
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
			// Looks up the text ID in both BibTextbook and BibAsset, so a match can be either a
			// textbook or an asset.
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
		// Each tag normalizes the search text with its own standard number class, so it matches
		// the SearchKey stored by buildHeadings. Any other tag is rejected.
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

		// Filters on the heading's CollectionType, not on the bib's.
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
		// Both AWOL finders refuse to run outside AWOL server mode.
		if (!DestinySystemProperties.isInAWOLServerMode()) {
			throw new BaseException("Must be in AWOL mode to search by AWOL control number");
		}
		
		final String normalizedSearchText = StringHelper.makeSortKey(controlNumber, 400);
		
		// Matches the tag 001 heading with tag type 0 that buildHeadings inserts in AWOL mode from
		// MarcHelper.getAwolLeader(marc, true).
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
		
		// Matches the tag 001 heading with tag type 13 that buildHeadings adds for RDA-conforming
		// records from MarcHelper.getAwolLeader(marc, false).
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
		// Works on a copy, so the caller's record keeps its tags. With 010, 020 and 022 removed
		// the standard-number lists come out null, and the relaxed query adds no standard-number
		// conditions.
		BibMarc localMarc = bibMarc.copyBibMarc();
		
		try {
			// A missing tag is not an error; each deletion is tried on its own so one absent tag
			// does not stop the rest.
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
		
		// findAllByRelaxedMatchingRules throws when there is no match, so next() always has an
		// element.
		Collection<BibMaster> col = findAllByRelaxedMatchingRules(localMarc, ignoreBibID, collectionType);
		return col.iterator().next();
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
		// findAllByStrictMatchingRules throws FinderException when empty, so the first element
		// always exists.
		Collection<BibMaster> results = findAllByStrictMatchingRules(marc, ignoreBibID, collectionType, excludeAuthorMatching);
		return results.iterator().next();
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

		// AWOL media matching uses 32 title and 20 author characters; when a value reaches that
		// length the match becomes a prefix LIKE.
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
		// With author matching excluded, author stays null, so no author test or author sort is
		// added.
		if (!excludeAuthorMatching) {
			final SubfieldTag authorTag = marc.getMainAuthorTag();
			if (authorTag != null) {
				author = StringHelper.leftMost(authorTag.getSortable(), maxAuthorChars);
			}
		}
		
		Integer pubYear = marc.getPublishingYear();

		// The same ORDER BY is placed inside each subquery; it is allowed there because each inner
		// SELECT uses TOP.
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
				// LCCN branch: TagPriority 10, requires a heading with tag 10 whose key is one of
				// the record's LCCNs.
				masterQuery += ("SELECT TagPriority, BibID FROM (");
				// The builder is given null number lists, so it adds no NOT EXISTS tests itself;
				// each branch adds its own below.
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
				// ISBN branch: TagPriority 20, requires a shared ISBN, and rejects bibs that carry
				// an LCCN outside the record's list.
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
				// ISSN branch: TagPriority 22, requires a shared ISSN and no differing LCCN or
				// ISBN.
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
				// UNION keeps one row per (TagPriority, BibID) pair, so a bib found by two
				// branches appears twice. Example: bib 7 matched by LCCN and ISBN gives rows (10,
				// 7) and (20, 7); the set keeps it once, at its LCCN place.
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

    /* <h3> This is a method required for a one-off Lexile alliance recon with AWOL</h3> */
    public static final BibMaster findByTitleAndAuthorOnlyForLexileAllianceReconOnly(BibMarc marc, Long ignoreBibID,
            int collectionType)
                    throws BaseException, javax.ejb.FinderException {
        // Runs only in AWOL mode. Calls the relaxed builder in Lexile mode with singleHit, so the
        // query is TOP 1, has no subtype filter, and uses no year or standard-number tests.
        if (!DestinySystemProperties.isInAWOLServerMode()) {
            throw new BaseException("Must be in AWOL mode to search by Title/Author for Lexile only");
        }
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        BibMaster bibMaster = null;
        SubfieldTag titleTag = marc.getMainTitleTag();
        if (titleTag == null) {
            throw new FinderException("Title tag is required for duplicate checking");
        }
        int maxTitleChars = 150;
        int maxAuthorChars = 80;
        // Media records use 32 title and 20 author characters here, as in the strict finder.
        if (DestinySystemProperties.isInAWOLServerMode() && collectionType == 2) {
            maxTitleChars = 32;
            maxAuthorChars = 20;
        }
        String title = StringHelper.leftMost(titleTag.getSortable(), maxTitleChars);
        /* In order to deal with differences between Destiny and AWOL set the non-filing
         * indicator to 0 and rerun the comparison */
        titleTag.setSecondIndicator('0');
        String titleNonFiling = StringHelper.leftMost(titleTag.getSortable(), maxTitleChars);
        if (titleNonFiling.equals(title)) {
            titleNonFiling = null;
        }

        // If non-filing indicator is null and we are in AWOL server getSortable()
        // never removes leading articles, so remove article manually and rerun the comparison
        if (DestinySystemProperties.isInAWOLServerMode() && titleNonFiling == null) {
            titleNonFiling = MarcHelper.removeLeadingArticle(title);
            if (titleNonFiling.equals(title)) {
                titleNonFiling = null;
            }
        }

        SubfieldTag authorTag = marc.getMainAuthorTag();
        String author = null;
        if (authorTag != null) {
            author = StringHelper.leftMost(authorTag.getSortable(), maxAuthorChars);
        }
        if (title != null) {
            // Run Search one to find a match to use exactly the same matching rules
            // that AWOL would use if this was being processed in standalone mode.
            String masterQuery = "";
            // The TagPriority of 10 only fills the column that the outer ORDER BY expects.
            masterQuery = buildRelaxedMatchQueryString(10, marc.getMaterialType(),
                    title, titleNonFiling, author, null, null, null,
                    null, ignoreBibID, collectionType, true, marc.getBibSubType(), false, true, marc);
            masterQuery = "SELECT BibID FROM (" + masterQuery + ") AS Temp " + "ORDER BY TagPriority";
            try {
                if (logger.isDebugEnabled()) {
                    logger.debug("Query for findByStrictMatchingRules is ->" + masterQuery);
                }
                conn = new PooledConnection();
                stmt = conn.createStatement();
                rs = stmt.executeQuery(masterQuery);
                // Only the first row is used; no row leaves bibMaster null and ends in
                // FinderException.
                if (rs.next()) {
                    Long bibID = new Long(rs.getLong("BIBID"));
                    bibMaster = EJBHelper.findByPK(BibMaster.class, bibID);
                }
            } catch (BaseException ex) {
                throw new EJBException("Failure getting pooled connection", ex);
            } catch (SQLException e) {
                throw new EJBException("Failure finding match with query =>" + masterQuery, e);
            } finally {
                DbUtilCommon.closeNoThrow(rs, stmt, conn);
            }
        }
        if (bibMaster == null) {
            throw new javax.ejb.FinderException("No match exists");
        }
        return (bibMaster);
    }

    /* <h3> This is a method required for a one-off Lexile alliance recon with AWOL</h3> */
    public static final BibMaster findByStdNumberOnlyForLexileAllianceReconOnly(BibMarc marc)
            throws BaseException, javax.ejb.FinderException {
        // Runs only in AWOL mode. Finds one media bib (BibType 2, collection type 2) whose
        // MediaHeadings carry any of the record's LCCNs, ISBNs or ISSNs.
        if (!DestinySystemProperties.isInAWOLServerMode()) {
            throw new BaseException("Must be in AWOL mode to search by standard number for lexile only");
        }

        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        BibMaster bibMaster = null;
        String lccnList = DbUtil.buildStringArrayFromCol(
                marc.getSortableTags(10).iterator());
        String isbnList = DbUtil.buildStringArrayFromCol(marc.getSortableISBNs().iterator());
        String issnList = DbUtil.buildStringArrayFromCol(
                marc.getSortableTags(22).iterator());

        if (logger.isDebugEnabled()) {
            logger.debug("lccnList is " + lccnList);
            logger.debug("isbnList is " + isbnList);
            logger.debug("issnList is " + issnList);
        }

        if (lccnList != null || isbnList != null || issnList != null) {
            boolean orRequired = false;
            String masterQuery = "SELECT top 1 b.BibID\r\n"
                    + "FROM BibMaster b\r\n"
                    + "JOIN MediaHeadings bh ON bh.BibID = b.BibID\r\n"
                    + "WHERE BibType = 2 \r\n"
                    + "AND b.collectionType = 2\r\n"
                    + "AND (";
            // orRequired makes each group after the first start with OR. Example: only ISBN and
            // ISSN lists give "(... = 20 ) OR (... =22 )".
            if (lccnList != null) {
                masterQuery += "(bh.SearchKey IN " + lccnList + " AND bh.TagNumber = "
                        + 10 + " )\r\n";
                orRequired = true;
            }
            if (isbnList != null) {
                if (orRequired) {
                    masterQuery += " OR ";
                }
                masterQuery += "(bh.SearchKey IN " + isbnList + " AND bh.TagNumber = "
                        + 20 + " )\r\n";
                orRequired = true;
            }
            if (issnList != null) {
                if (orRequired) {
                    masterQuery += " OR ";
                }
                masterQuery += "(bh.SearchKey IN " + issnList + " AND bh.TagNumber ="
                        + 22 + " )\r\n";
            }

            // ORDER BY TagNumber makes an LCCN match (10) win over ISBN (20), which wins over ISSN
            // (22).
            masterQuery += " ) ORDER BY bh.TagNumber";
            try {
                if (logger.isDebugEnabled()) {
                    logger.debug("Query for findByStrictMatchingRules is ->" + masterQuery);
                }
                conn = new PooledConnection();
                stmt = conn.createStatement();
                rs = stmt.executeQuery(masterQuery);
                if (rs.next()) {
                    Long bibID = new Long(rs.getLong("BIBID"));
                    bibMaster = EJBHelper.findByPK(BibMaster.class, bibID);
                }
            } catch (BaseException ex) {
                throw new EJBException("Failure getting pooled connection", ex);
            } catch (SQLException e) {
                throw new EJBException("Failure finding match with query =>" + masterQuery, e);
            } finally {
                DbUtilCommon.closeNoThrow(rs);
                DbUtilCommon.closeNoThrow(stmt);
                DbUtilCommon.closeNoThrow(conn);
            }
        }
        if (bibMaster == null) {
            throw new javax.ejb.FinderException("No match exists");
        }
        return (bibMaster);
    }

    // Doubles single quotes, then chooses equality or prefix match. A value that reached maxLength
    // may have been cut off, so it is matched as a prefix. Example: "o'hara" with limit 150 gives
    // " = N'o''hara' "; a 150-character value gives " LIKE N'<value>%' ".
    private final static String getLikeOrEqualsOperator(String value, int maxLength) {
        String result;
        String literal = value.replace("'", "''");
        if (value.length() >= maxLength) {
            result = " LIKE N'" + literal + "%' ";
        } else {
            result = " = N'" + literal + "' ";
        }
        return result;
    }

    // Builds an ORDER BY over the database functions for empty author or empty year, only for the
    // parts given. Example: author null and year 2001 gives " ORDER BY
    // CircCatAdmin.isEmptyInt(PublicationYear)"; both null gives "", which callers replace with
    // ORDER BY b.BibID.
    private final static String getSortByAuthorPubYear(String author, Integer pubYear) {
        String sortBy = "";
        if (!StringHelper.isEmpty(author) || pubYear != null) {
            sortBy = " ORDER BY ";
            if (!StringHelper.isEmpty(author)) {
                sortBy += " CircCatAdmin.isEmptyString(AuthorSortKey) ";
            }
            if (pubYear != null) {
                if (!StringHelper.isEmpty(author)) {
                    sortBy += ",";
                }
                sortBy += "CircCatAdmin.isEmptyInt(PublicationYear)";
            }
        }
        return sortBy;
    }

    public java.sql.Timestamp getCreated() {
        // Returns a copy, since Timestamp is mutable, so callers cannot change the stored creation
        // time; null stays null.
        if (created != null) {
            return new Timestamp(created.getTime());
        }
        return (created);
    }

    // Returns null for null or any text Integer.valueOf rejects, such as "12a".
    public static Integer stringToInteger(String str) {
        Integer result = null;
        if (str != null) {
            try {
                result = Integer.valueOf(str);
            } catch (NumberFormatException ex) {
                // ignore this exception.
            }
        }
        return result;
    }

    @SuppressWarnings("null")
    private AssetTemplateHierarchyBase getAssetTemplate() throws BaseException {
        AssetTemplateHierarchyBase result = null;
        // Only asset records have a template; the template ID comes from the BibAsset row, so that
        // row must exist.
        if (getCollectionType() != BibMasterSpecs.COLLECTION_TYPE_ASSET) {
            throw new BaseException("Bibs that are not of type asset cannot have an asset template");
        }
        try {
            AssetTemplate template = AssetTemplate.findByPrimaryKey(getBibAsset().getTemplateID());
            result = template.getAssetTemplateHierarchyValue();
        } catch (Exception ex) {
            logger.error("Failed to get asset template for bib " + bibID, ex);
            throw new BaseException("Failed to get asset template for bib " + bibID, ex);
        }
        return result;
    }

    /*
     * Delete all user defined quizzes for the given bib.
     */
    private static void deleteUserDefinedQuizzes(Connection conn, Long theBibID) throws BaseException {
        // Deletes only local quizzes (LocalQuiz = 1) linked to this bib through QuizBibMasterJoin.
        Statement stmt = null;
        String sql = "DELETE FROM QuizData WHERE LocalQuiz = 1 AND QuizID IN ("
                + "    SELECT QuizID FROM QuizBibMasterJoin WHERE BibID = " + theBibID
                + ")";
        try {
            stmt = conn.createStatement();
            stmt.executeUpdate(sql);
        } catch (SQLException ex) {
            throw new BaseException("SQL Exception deleting User Defined Quizzes (bibID: " + theBibID + ")", ex);
        } finally {
            DbUtilCommon.closeNoThrow(stmt);
        }
    }

    static void buildReadingProgramQuizLinks(Connection conn, Long theBibID) throws BaseException {
        Statement stmt = null;
        // Quiz links are rebuilt by the ProcessQuizLinkForBib stored procedure, called for this
        // bibID.
        final String SQL = "{CALL ProcessQuizLinkForBib(" + theBibID + ")}";
        try {
            stmt = conn.createStatement();
            stmt.execute(SQL);
        } catch (SQLException ex) {
            throw new BaseException("Error processing quiz links SQL: " + SQL + " for bibID:" + theBibID, ex);
        } finally {
            DbUtilCommon.closeNoThrow(stmt);
        }
    }

    private static void deleteHeadings(Connection conn, Long theBibID) throws SQLException {
        Statement stmt = null;
        try {
            // The test property makes the first call throw an SQLException with the deadlock error
            // code and removes itself, so the retry loop in rebuildMarcHeadingAndQuizLinks can be
            // exercised; the next call runs normally.
            if (UserContext.isTestPropertyPresent("PROPERTY_THROW_DEADLOCK_TEST_ONL")) {
                // if this property is set, we fake a deadlock on the first attempt,
                // remove the property and let it continue as normal on the next run
                UserContext.removeTestProperty("PROPERTY_THROW_DEADLOCK_TEST_ONL");
                // construct a fake SQLException
                throw new SQLException("This is a fake SQL Exception designed to test DEADLOCK", null, BaseException.SQL_DEADLOCK_ERROR_CODE);
            }
            stmt = conn.createStatement();
            // SQLException is thrown unwrapped so the caller can see whether it was a deadlock.
            stmt.executeUpdate("DELETE FROM BIBHEADINGS WHERE BIBID = " + theBibID.longValue());
        } finally {
            DbUtilCommon.closeNoThrow(stmt);
        }
    }

    private static void deleteAssetHeadings(Connection conn, Long theBibID) throws BaseException {
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            try {
                // Only bib-level headings are deleted (CopyID IS NULL); copy-level rows stay.
                stmt.executeUpdate("DELETE FROM ASSETHEADINGSTEXT WHERE BibID = " + theBibID.longValue() + " AND CopyID IS NULL");
            } catch (SQLException ex) {
                throw new BaseException("Failed to delete asset text headings (bibID " + theBibID + ")", ex);
            }
            try {
                stmt.executeUpdate("DELETE FROM ASSETHEADINGSNUMERIC WHERE BibID = " + theBibID.longValue() + " AND CopyID IS NULL");
            } catch (SQLException ex) {
                throw new BaseException("Failed to delete asset numeric headings (bibID " + theBibID + ")", ex);
            }
        } catch (SQLException ex) {
            throw new BaseException("Failed to create a sql statement", ex);
        } finally {
            DbUtilCommon.closeNoThrow(stmt);
        }
    }

    //TODO: use the array versions instead of having to populate lists every time.
    private static List getAuthorTags() {
        // Each getter copies a BibMarc tag array into a new list, so callers may change the list
        // freely.
        return intAsList(BibMarc.MARC_AUTHOR_TAGS);
    }

    private static List getTitleTags() {
        return intAsList(BibMarc.MARC_TITLE_TAGS);
    }

    private static List getSubjectTags() {
        return intAsList(BibMarc.MARC_SUBJECT_TAGS);
    }

    private static List getLanguageTags() {
        List allLangTags = intAsList(BibMarc.MARC_LANGUAGE_TAGS);
        // 008 is put first so insert008LanguageHeading records its language key before the 041
        // codes are checked against the same set.
        allLangTags.add(0, Integer.valueOf(8));
        return allLangTags;
    }

    private static List getRDAMediaTags() {
        return intAsList(BibMarc.MARC_RDA_MEDIA_TAGS);
    }

    private static List getRDACarrierTag() {
        return intAsList(BibMarc.MARC_RDA_CARRIER_TAGS);
    }

    private static List getRDAContentTag() {
        return intAsList(BibMarc.MARC_RDA_CONTENT_TAGS);
    }

    private static List getSeriesTags() {
        return intAsList(BibMarc.MARC_SERIES_TAGS);
    }

    private static List intAsList(int[] array) {
        List list = new ArrayList();
        for (int pos = 0; pos < array.length; pos++) {
            list.add(new Integer(array[pos]));
        }
        return list;
    }

    // Opens and closes its own connection around rebuildMarcHeadingAndQuizLinks.
    public void rebuildMarcHeadingAndQuizLinks_TESTINGONLY() throws BaseException {
        Connection conn = null;
        try {
            conn = new PooledConnection();
            rebuildMarcHeadingAndQuizLinks(conn);
        } finally {
            DbUtil.closeNoThrow(conn);
        }
    }

    public void rebuildMarcHeadingAndQuizLinks(Connection conn) throws BaseException {
        // Nothing is rebuilt during the AWOL initial data load.
        if (!DestinySystemProperties.isAWOLInitalDataLoad()) {
            boolean libraryCollectionOnly = this.collectionType == 0;
            boolean success = false;
            // The system property sets the number of retries, default 3, plus the first attempt.
            // Example: default gives 4; three deadlocks log "Retries left" 3, 2 and 1, and a
            // fourth failure throws.
            int numTries = Integer.getInteger("PROPERTY_REBUILD_HEADINGS_DEADLOCK_RETRY", Integer.valueOf(3)) + 1;
            while (!success && numTries > 0) {
                try {
                    deleteHeadings(conn, bibID);
                    success = true;
                } catch (SQLException ex) {
                    --numTries;
                    // Only deadlock-like failures are retried; any other SQLException fails at
                    // once.
                    if (ConcurrencyException.looksInAnyWayLikeDeadlockCaused(ex) && numTries > 0) {
                        StringBuilder warning = new StringBuilder();
                        warning.append("Deadlock occured during delete headings (bibID ").append(bibID).append(")");
                        warning.append(" Retries left: ").append(numTries);
                        logger.warn(warning.toString());
                    } else {
                        throw new BaseException("Failed to delete headings (bibID " + bibID + ")", ex);
                    }
                }
            }
            // Reads through the xmlData cache, so during postUpdate this is the MARC just written.
            BibMarc currentMARC = retrieveMARCData();
            //Rebuild the headings table for this bib.
            buildHeadings(conn, currentMARC,
                    bibID,
                    this.collectionType,
                    getBibType());
            // rebuild reading program links
            if (libraryCollectionOnly) {
                buildReadingProgramQuizLinks(conn, bibID);
                buildFountasLinks(conn, bibID);
                buildLexileLinks(conn, bibID);
                buildCurriculumTagBibmasterJoin(conn, bibID, currentMARC);
            }
        }
    }

    private static void buildCurriculumTagBibmasterJoin(Connection conn, Long bibID, BibMarc currentMARC)
            throws BaseException {
        // Clears this bib's curriculum links, then links every distinct curriculum tag whose ISBN
        // is one of the record's sortable ISBNs.
        String bibIDStr = String.valueOf(bibID);

        // Remove any CurriculumTagBibmasterJoin table rows for this bib
        final String DELETE_SQL = "DELETE FROM CurriculumTagBibmasterJoin WHERE BibId = " + bibIDStr;
        Statement stmtDelete = null;
        try {
            stmtDelete = conn.createStatement();
            stmtDelete.executeUpdate(DELETE_SQL);
        } catch (SQLException ex) {
            throw new BaseException("Could not delete CurriculumTagBibmasterJoin table rows for BibID: " + bibIDStr
                    + ", SQL: " + DELETE_SQL, ex);
        } finally {
            DbUtilCommon.closeNoThrow(stmtDelete);
        }

        // !!! Only proceed if this bib has isbn(s)
        List<String> isbns = currentMARC.getSortableISBNs();
        // With no ISBNs the method stops after the delete, leaving the bib without curriculum
        // links.
        if (isbns == null || isbns.isEmpty()) {
            return;
        }

        // Get all the curriculum tag ids that match the isbns for this bib
        String isbnsCommaSeparatedList = "'" + StringHelper.convertListToStringWithSeparator(isbns, "','") + "'";
        QueryBuffer selectQuery = new QueryBuffer();
        selectQuery.append("SELECT DISTINCT CurriculumTagId "
                + "FROM CurriculumTagHeading WHERE Isbn IN (");
        for (int i = 0; i < isbns.size(); i++) {
            if (i > 0) {
                selectQuery.append(", ");
            }
            selectQuery.addParameter(isbns.get(i));
        }
        selectQuery.append(")");
        final String SELECT_SQL = selectQuery.toString();
        PreparedStatement stmtSelect = null;
        ResultSet rs = null;
        try {
            stmtSelect = selectQuery.prepareStatement(conn);
            rs = stmtSelect.executeQuery();
            while (rs.next()) {
                String curriculumTagIdStr = String.valueOf(rs.getLong("CurriculumTagId"));
                final String INSERT_SQL = "INSERT INTO CurriculumTagBibmasterJoin (CurriculumTagId, BibId) "
                        + "VALUES (" + curriculumTagIdStr + ", " + bibIDStr + ")";
                Statement stmtInsert = null;
                try {
                    stmtInsert = conn.createStatement();
                    stmtInsert.executeUpdate(INSERT_SQL);
                } catch (SQLException ex) {
                    throw new BaseException(
                            "Could not write row in CurriculumTagBibmasterJoin table for CurriculumTagId: "
                            + curriculumTagIdStr + " and BibId: " + bibIDStr + ", SQL: " + INSERT_SQL, ex);
                } finally {
                    DbUtilCommon.closeNoThrow(stmtInsert);
                }
            }
        } catch (SQLException ex) {
            throw new BaseException("Could not get CurriculumTagIds from CurriculumTagHeading table for Isbns: "
                    + isbnsCommaSeparatedList + ", SQL: " + SELECT_SQL, ex);
        } finally {
            DbUtilCommon.closeNoThrow(rs, stmtSelect, null);
        }
    }

    public static String sha1StringForBytes(byte[] bytes) {
        // Returns the SHA-1 digest as 40 lowercase hex characters, or null for null input or when
        // SHA-1 is not available.
        String result = null;
        if (bytes != null) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                byte[] resultBytes = md.digest(bytes);
                if (resultBytes != null) {
                    result = Hex.toHexString(resultBytes).toLowerCase();
                }
            } catch (NoSuchAlgorithmException ex) {
                result = null;
            }
        }
        return result;
    }

    public static String universalDiscoveryDocumentIDForBibMARC(Connection conn, BibMarc bibMarc, Long bibID) throws BaseException {
        // Hashes the MARC bytes in a fixed coding scheme 'a'. When another bib already has that
        // hash, the bibID is appended to the bytes and hashed again so this bib gets its own ID.
        // The record's coding scheme is put back in the finally block.
        String sha1String = null;
        char savedEncoding = bibMarc.getCharacterCodingScheme();
        try {
            bibMarc.setCharacterCodingScheme('a');
            byte[] marc = bibMarc.getUniversalDiscoveryMarcBytes();
            sha1String = sha1StringForBytes(marc);
            QueryBuffer query = new QueryBuffer();
            query.append("SELECT COUNT(*) FROM BibMaster WHERE sha1 = ").addParameter(sha1String)
                    .append(" AND BibID <> ").addParameter(bibID);
            PreparedStatement stmt = null;
            ResultSet rs = null;
            try {
                stmt = query.prepareStatement(conn);
                rs = stmt.executeQuery();
                // COUNT(*) above 0 means another bib holds this hash. Example: bib 123 whose MARC
                // matches bib 88 gets the hash of the MARC bytes followed by "123".
                if (rs.next() && rs.getInt(1) > 0) {
                    sha1String = sha1StringForBytes(appendBibIDToMarcBytes(marc, bibID));
                }
            } catch (SQLException ex) {
                throw new BaseException("Error in UD duplicate record check: " + query.toString(), ex);
            } finally {
                DbUtil.closeNoThrow(rs, stmt, (Connection) null);
            }
        } finally {
            bibMarc.setCharacterCodingScheme(savedEncoding);
        }
        return sha1String;
    }

    /**
     * Appends the BibID Long value to the end of the marcBytes byte array, iff
     * it's been determined that this is a duplicate, so always assuming it
     * is appending to the "active" record bibID
     */
    public static byte[] appendBibIDToMarcBytes(byte[] marcBytes, Long bibID) throws BaseException {
        // Example: bibID 123 appends the UTF-8 bytes of "123" after the MARC bytes.
        ByteArrayOutputStream marcStream = new ByteArrayOutputStream();
        try {
            marcStream.write(marcBytes);
            marcStream.write(String.valueOf(bibID).getBytes("UTF-8"));
        } catch (IOException ex) {
            throw new BaseException("Error building up byte array for UD duplicate record check", ex);
        }
        return marcStream.toByteArray();
    }



    /**
     * Rebuilds Fountas data for this bib (deletes and rebuilds).
     *
     * @param conn
     *            the connection to use.
     * @param bibID
     *            the bibID whose links need to be built.
     * @throws BaseException
     */
    private void buildFountasLinks(Connection conn, Long bibID) throws BaseException {
        // Delete any old links
        String deleteSQL = "DELETE FROM FountasBibMasterJoin WHERE BibID = " + bibID;
        // Rebuild order: old FountasBibMasterJoin rows are deleted, then BibHeadings is matched
        // against FountasHeadings.
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            stmt.executeUpdate(deleteSQL);
        } catch (SQLException ex) {
            throw new BaseException("Unable to execute delete query for Fountas data", ex);
        } finally {
            DbUtil.closeNoThrow(stmt);
        }

        // get the first tagnumber with a fountas data (we only care about the top tagnumber)
        String fountasSQL = "SELECT fh.FountasID, fh.TagNumber FROM FountasHeadings fh\r\n"
                + "JOIN BibHeadings bh ON bh.SearchKey = fh.TagData AND bh.TagNumber = fh.TagNumber\r\n"
                + "WHERE bh.BibID = " + bibID + "\r\n" + "ORDER BY fh.Tagnumber\r\n";
        ResultSet rs = null;
        // Only IDs from the lowest matching tag number are kept, and duplicates are skipped.
        // Example: rows (F1, 20), (F2, 20), (F3, 521) insert F1 and F2 with tag 20. firstTagnum
        // stays 0 when nothing matches, which skips the insert.
        int firstTagnum = 0;
        List<Long> fountasIDs = new ArrayList<Long>();
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(fountasSQL);
            while (rs.next()) {
                Long fountasID = new Long(rs.getLong("FountasID"));
                int tagNumber = rs.getInt("TagNumber");

                // if this is the first record set the firstTagnum to we only insert fountas data
                // with the given tagnumber (don't add fountas IDS when multiple TagNUmbers apply)
                if (firstTagnum != 0 && firstTagnum != tagNumber) {
                    break;
                }

                firstTagnum = tagNumber;
                if (!fountasIDs.contains(fountasID)) {
                    fountasIDs.add(fountasID);
                }
            }

        } catch (SQLException ex) {
            throw new BaseException("Unable to execute find query for Fountas data", ex);
        } finally {
            DbUtil.closeNoThrow(rs, stmt, null);
        }

        // Only insert if there is data, otherwise we already deleted the stuff above and we are
        // done.
        if (firstTagnum > 0) {
            // Build new join table entries
            Iterator<Long> fountasIter = fountasIDs.iterator();
            // All kept IDs go into one batch with the same tag number.
            String insertQuery = "INSERT INTO FountasBibMasterJoin (FountasID, BibID, TagNumber) VALUES(?, ?, ?)";
            PreparedStatement insertStmt = null;
            try {
                insertStmt = conn.prepareStatement(insertQuery);

                while (fountasIter.hasNext()) {
                    insertStmt.setLong(1, fountasIter.next());
                    insertStmt.setLong(2, bibID);
                    insertStmt.setInt(3, firstTagnum);

                    insertStmt.addBatch();
                }

                insertStmt.executeBatch();

            } catch (SQLException ex) {
                throw new BaseException("Unable to execute update query for Fountas/Bib data", ex);
            } finally {
                DbUtil.closeNoThrow(insertStmt);
            }
        }
    }

    /**
     * Rebuilds Lexile data for this bib (deletes and rebuilds).
     *
     * @param conn
     *            the connection to use.
     * @param bibID
     *            the bibID whose links need to be built.
     * @throws BaseException
     */
    private void buildLexileLinks(Connection conn, Long bibID) throws BaseException {
        // Delete any old links
        String deleteSQL = "DELETE FROM LexileBibMasterJoin WHERE BibID = " + bibID;
        // Same steps as buildFountasLinks, using LexileHeadings and LexileBibMasterJoin.
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            stmt.executeUpdate(deleteSQL);
        } catch (SQLException ex) {
            throw new BaseException("Unable to execute delete query for Lexile data", ex);
        } finally {
            DbUtil.closeNoThrow(stmt);
        }

        // get the first tagnumber with a lexile data (we only care about the top tagnumber)
        String lexileSQL = "SELECT lh.LexileID, lh.TagNumber FROM LexileHeadings lh\r\n"
                + "JOIN BibHeadings bh ON bh.SearchKey = lh.TagData AND bh.TagNumber = lh.TagNumber\r\n"
                + "WHERE bh.BibID = " + bibID + "\r\n" + "ORDER BY lh.Tagnumber\r\n";
        ResultSet rs = null;
        // Example: rows (L1, 10), (L1, 10), (L2, 20) insert only L1 with tag 10.
        int firstTagnum = 0;
        List<Long> lexileIDs = new ArrayList<Long>();
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(lexileSQL);
            while (rs.next()) {
                Long lexileID = new Long(rs.getLong("LexileID"));
                int tagNumber = rs.getInt("TagNumber");

                // if this is the first record set the firstTagnum to we only insert lexile data
                // with the given tagnumber (don't add lexile IDS when multiple TagNUmbers apply)
                if (firstTagnum != 0 && firstTagnum != tagNumber) {
                    break;
                }

                firstTagnum = tagNumber;
                if (!lexileIDs.contains(lexileID)) {
                    lexileIDs.add(lexileID);
                }
            }

        } catch (SQLException ex) {
            throw new BaseException("Unable to execute find query for Lexile data", ex);
        } finally {
            DbUtil.closeNoThrow(rs, stmt, null);
        }

        // Only insert if there is data, otherwise we already deleted the stuff above and we are
        // done.
        if (firstTagnum > 0) {
            // Build new join table entries
            Iterator<Long> lexileIter = lexileIDs.iterator();
            String insertQuery = "INSERT INTO LexileBibMasterJoin (LexileID, BibID, TagNumber) VALUES(?, ?, ?)";
            PreparedStatement insertStmt = null;
            try {
                insertStmt = conn.prepareStatement(insertQuery);

                while (lexileIter.hasNext()) {
                    insertStmt.setLong(1, lexileIter.next());
                    insertStmt.setLong(2, bibID);
                    insertStmt.setInt(3, firstTagnum);

                    insertStmt.addBatch();
                }

                insertStmt.executeBatch();

            } catch (SQLException ex) {
                throw new BaseException("Unable to execute update query for Lexile/Bib data", ex);
            } finally {
                DbUtil.closeNoThrow(insertStmt);
            }
        }
    }

    /**
     * Deletes the asset headings and inserts them again based on the bib asset data that now exists in the database.
     * This does not alter dateUpdated.
     * @throws BaseException 
     */
    public void rebuildAssetHeadings(Connection conn) throws BaseException {
        // before rebuilding heading we must delete all the old ones
        deleteAssetHeadings(conn, bibID);

        // Asset headings come from the current XML, read or taken from cache by retrieveXmlData;
        // the delete above comes first because the inserts skip rows that already exist.
        BibAssetXML xmlData = (BibAssetXML) retrieveXmlData();

        buildAssetHeadings(conn, xmlData, bibID);
    }


    /**
     * Builds Asset heading of bib object. The connection needs to be transactional, so that any errors can result in a valid rollback.
     * <em>This does not set dateUpdated, and does not set any transients</em>.
     *
     * @param conn
     *            the connection to use.
     * @param xmlData
     *            the XML data to extract headings.
     */
    private void buildAssetHeadings(Connection conn, BibAssetXML xmlData, Long theBibID) throws BaseException {

        // Fills three batches from the asset fields: ISBN rows, text rows and numeric rows. Each
        // insert uses WHERE NOT EXISTS, so only the first text or numeric value per field is kept,
        // and ISBN rows are unique per sortable value. Batches run only when something was added.
        PreparedStatement insertStmtText = null;
        boolean needsExecuteText = false;
        PreparedStatement insertStmtNumeric = null;
        boolean needsExecuteNumeric = false;
        PreparedStatement insertStmtIsbn = null;
        boolean needsExecuteIsbn = false;
        ArrayList fields = (ArrayList) xmlData.getAllFields();
        Iterator fieldIter = fields.iterator();
        String insertQueryIsbn = "INSERT INTO ASSETHEADINGSTEXT (BIBID, CopyID, AssetTemplateFieldID, Data, SortableData ) "
                + "SELECT ?,?,?,?,? WHERE NOT EXISTS (SELECT * FROM ASSETHEADINGSTEXT "
                + " WHERE BIBID=? AND AssetTemplateFieldID=? AND SortableData=?)";

        String insertQueryText = "INSERT INTO ASSETHEADINGSTEXT (BIBID, CopyID, AssetTemplateFieldID, Data, SortableData ) "
                + "SELECT ?,?,?,?,? WHERE NOT EXISTS (SELECT * FROM ASSETHEADINGSTEXT "
                + " WHERE BIBID=? AND AssetTemplateFieldID=? )";

        String insertQueryNumeric = "INSERT INTO ASSETHEADINGSNUMERIC (BIBID, CopyID, AssetTemplateFieldID, Data ) SELECT ?,?,?,? "
                + "WHERE NOT EXISTS (SELECT * FROM ASSETHEADINGSNUMERIC "
                + " WHERE BIBID=? AND AssetTemplateFieldID=? )";
        try {
            insertStmtText = conn.prepareStatement(insertQueryText);
            insertStmtIsbn = conn.prepareStatement(insertQueryIsbn);
            insertStmtNumeric = conn.prepareStatement(insertQueryNumeric);
            while (fieldIter.hasNext()) {
                AssetXML.FieldItem field = (AssetXML.FieldItem) fieldIter.next();
                // Fields of data type 15 hold ISBNs; each extracted ISBN becomes its own row, with
                // the code as data and the description as sortable data, both cut to 150
                // characters.
                if (field.getDataType() == 15) {
                    List<StringStringLookup> isbns = ResourceManagerHelper.extractISBNs(field.getNormalizedData(), 0);
                    for (StringStringLookup isbn : isbns) {
                        insertStmtIsbn.setLong(1, theBibID);
                        insertStmtIsbn.setNull(2, java.sql.Types.INTEGER);
                        insertStmtIsbn.setLong(3, field.getAssetTemplateFieldID());
                        insertStmtIsbn.setString(4, StringHelper.leftMost(isbn.getStringCode(), 150));
                        insertStmtIsbn.setString(5, StringHelper.leftMost(isbn.getStringDesc(), 150));
                        insertStmtIsbn.setLong(6, theBibID);
                        insertStmtIsbn.setLong(7, field.getAssetTemplateFieldID());
                        insertStmtIsbn.setString(8, StringHelper.leftMost(isbn.getStringDesc(), 150));
                        insertStmtIsbn.addBatch();
                        needsExecuteIsbn = true;
                    }
                } else if ((field.getFieldType() == 0 || field.getFieldType() == 3)
                        && field.getTemplateType() == 0
                        && !StringHelper.isEmptyOrWhitespace(field.getNormalizedData())
                        && field.getAssetTemplateFieldID() != null) {
                    switch (field.getDataType())
                    {
                    // Text data types 0, 2, 7 and 13 store the value cut to 150 characters. The
                    // sortable form is the raw text for 2, "1" or "0" for 7, and a sort key
                    // otherwise. Example: type 7 with "yes" stores "1".
                    case 0:
                    case 2:
                    case 7:
                    case 13:
                        insertStmtText.setLong(1, theBibID);
                        insertStmtText.setNull(2, java.sql.Types.INTEGER);
                        insertStmtText.setLong(3, field.getAssetTemplateFieldID());
                        insertStmtText.setString(4, StringHelper.leftMost(field.getNormalizedData(), 150));
                        if (field.getDataType() == 2) {
                            insertStmtText.setString(5, StringHelper.leftMost(field.getNormalizedData(), 150));
                        } else if (field.getDataType() == 7) {
                            // boolean fields sort as "1" or "0"
                            if ("Yes".equalsIgnoreCase(field.getNormalizedData())) {
                                insertStmtText.setString(5, "1");
                            } else {
                                insertStmtText.setString(5, "0");
                            }
                        } else {
                            insertStmtText.setString(5, StringHelper.makeSortKey(field.getNormalizedData(), 150));
                        }
                        insertStmtText.setLong(6, theBibID);
                        insertStmtText.setLong(7, field.getAssetTemplateFieldID());
                        insertStmtText.addBatch();
                        needsExecuteText = true;
                        break;
                    // Types 1, 3 and 16 must parse as a long; a value like "12.5" is logged and
                    // skipped.
                    case 1:
                    case 3:
                    case 16:
                        try {
                            long number = Long.parseLong(field.getNormalizedData());
                            insertStmtNumeric.setLong(1, theBibID);
                            insertStmtNumeric.setNull(2, java.sql.Types.INTEGER);
                            insertStmtNumeric.setLong(3, field.getAssetTemplateFieldID());
                            insertStmtNumeric.setLong(4, number);
                            insertStmtNumeric.setLong(5, theBibID);
                            insertStmtNumeric.setLong(6, field.getAssetTemplateFieldID());
                            insertStmtNumeric.addBatch();
                            needsExecuteNumeric = true;
                        } catch (NumberFormatException ex) {
                            logger.warn("Unable to convert string: " + field.getNormalizedData()
                                    + " to numeric for ASSETHEADINGNUMERIC insert. ", ex);
                        }
                        break;
                    default:
                        // Unhandled types only produce debug messages, using the displayable name
                        // when the type is within the known range.
                        if (logger.isDebugEnabled()) {
                            if (field.getDataType() >= 0
                                    && field.getDataType() < AssetTemplateBaseSpecs.FIELD_DATA_TYPE_DISPLAYABLE.length) {
                                logger.debug("Looking at unimplemented field with " + field.getFieldName()
                                        + " name and data " + field.getNormalizedData() + " for type "
                                        + AssetTemplateBaseSpecs.FIELD_DATA_TYPE_DISPLAYABLE[field.getDataType()]);
                            } else {
                                logger.debug("Looking at unimplemented field with " + field.getFieldName()
                                        + " name and data " + field.getNormalizedData()
                                        + " for unknown type with id " + field.getDataType());
                            }
                        }
                    }
                } else if (logger.isDebugEnabled()) {
                    logger.debug("We will skip field with " + field.getFieldName());
                }
            }
            if (needsExecuteNumeric) {
                insertStmtNumeric.executeBatch();
            }
            if (needsExecuteText) {
                insertStmtText.executeBatch();
            }
            if (needsExecuteIsbn) {
                insertStmtIsbn.executeBatch();
            }
        } catch (SQLException ex) {
            // Logs the SQL error code before wrapping, since the BaseException message has only
            // the bibID.
            logger.error(
                    "Failed to build asset headings for (bibID: " + theBibID + ") with error code: "
                            + ex.getErrorCode(), ex);
            throw new BaseException("Failed to build headings for (bibID: " + theBibID + ")", ex);
        } finally {
            DbUtilCommon.closeNoThrow(insertStmtNumeric);
            DbUtilCommon.closeNoThrow(insertStmtText);
            DbUtilCommon.closeNoThrow(insertStmtIsbn);
        }
    }

    /**
     * Builds MARC-derived headings for the given bib ID.
     *
     * @param conn
     *            database connection to use.
     * @param marc
     *            the marc that must correspond to the bib ID.
     * @param theBibID
     *            the bibID.
     * @param collectionType
     *            the collection type.
     * @param bibType
     *            the bib type.
     * @throws BaseException
     */
    private static void buildHeadings(Connection conn, BibMarc marc, Long theBibID, int collectionType, int bibType) throws BaseException {
        // Builds every MARC heading of a bib in one prepared INSERT ... WHERE NOT EXISTS batch,
        // run once at the end. All records get 035, configured control numbers, 020 and optionally
        // 534. Non-textbooks also get LCCN, ISSN, author, title, series, subject, RDA, language,
        // 245 $c, quiz and AWOL headings. The helpers share the statement, so parameters one
        // helper does not set keep the value the previous helper left.
        PreparedStatement insertStmt = null;
        boolean limitTitleAuthorQuizMatching = true;
        try {
            // The property defaults to true. Only an explicit false turns the limit off, and a
            // failed read keeps the limit on.
            Boolean property = PropertyHelper.getSystemPropertyAsBoolean("LIMIT_TITLEAUTHOR_QUIZ_MATCHING", Boolean.TRUE);
            if (property != null && !property.booleanValue()) {
                limitTitleAuthorQuizMatching = false;
            }
        }
        catch (BaseException ex) {
            logger.error("Cannot retrieve system property for LIMIT_TITLEAUTHOR_QUIZ_MATCHING");
        }
        // Example: with the limit on, bibType 2 gets a title and author quiz heading unless a 4xx
        // series tag is present; with the limit off every non-textbook gets one.
        boolean titleAuthorHeading = (!limitTitleAuthorQuizMatching || bibType == 2 || bibType == 4);
        try {
            String insertQuery = new StringBuilder()
            .append("INSERT INTO BIBHEADINGS (COLLECTIONTYPE, BIBID, SEARCHKEY, DisplayKey, TAGNUMBER, TAGTYPE, SiteID ) SELECT  ")
            .append(collectionType)
            .append(",?,?,?,?,?,? WHERE NOT EXISTS (SELECT * FROM BIBHEADINGS ")
            .append(" WHERE BIBID=? AND SEARCHKEY=? AND TAGNUMBER=? AND SITEID=? AND TAGTYPE=? )")
            .toString();
            insertStmt = conn.prepareStatement(insertQuery);
            // insert system control headings
            insertAllSystemControlNumbers(insertStmt, marc, theBibID);
            insertConfiguredSystemControlNumbers(insertStmt, marc, theBibID);

            // add standard numbers (020)
            insertStandardNumberRepeatableHeading(insertStmt, marc, 20, theBibID);

            // add 534 standard numbers unless disabled by a system property
            if (System.getProperty("DISABLE_INDEX_ISBN_IN_534_SUBZ") == null) {
                // Setting the DISABLE_INDEX_ISBN_IN_534_SUBZ system property to any value skips
                // the 534 ISBN headings.
                insertStandardNumberRepeatableHeading(insertStmt, marc, 534, theBibID);
            }
            // Textbooks stop after the control and ISBN headings.
            if (collectionType != 1) {
                // add standard numbers (010/022)
                insertStandardNumberRepeatableHeading(insertStmt, marc, 10, theBibID);
                insertStandardNumberRepeatableHeading(insertStmt, marc, 22, theBibID);

                // Keep track if any author tags were added, so you can index the 245 subfield c
                // if not
                boolean gotAuthorTags = false;

                // main author tags
                Iterator itr = getAuthorTags().iterator();
                while (itr.hasNext()) {
                    Integer tagNumber = (Integer) itr.next();
                    insertVopacAuthorHeading(insertStmt, marc, tagNumber, theBibID);
                    // The OR keeps gotAuthorTags true once any author tag produced a heading.
                    gotAuthorTags |= insertRepeatableHeading(insertStmt, marc, tagNumber, theBibID, false);
                }

                // main title tags
                itr = getTitleTags().iterator();
                while (itr.hasNext()) {
                    insertRepeatableHeading(insertStmt, marc, (Integer) itr.next(), theBibID, false);
                }

                // main series tags
                itr = getSeriesTags().iterator();
                while (itr.hasNext()) {
                    int tagNumber = (Integer) itr.next();
                    boolean tagExists = insertRepeatableHeading(insertStmt, marc, tagNumber, theBibID, false);
                    // Any series heading from a tag in 400 to 499 turns off the quiz heading while
                    // the limit is on.
                    if (tagExists && (tagNumber >= 400 && tagNumber <= 499) && limitTitleAuthorQuizMatching) {
                        titleAuthorHeading = false;
                    }
                }

                // subject tags
                itr = getSubjectTags().iterator();
                while (itr.hasNext()) {
                    // Subject headings carry a site ID only for collection type 0, through the
                    // includeSiteID argument.
                    insertRepeatableHeading(insertStmt, marc, (Integer) itr.next(), theBibID, collectionType == 0);
                }

                // RDA tags
                itr = getRDAMediaTags().iterator();
                while (itr.hasNext()) {
                    insertRepeatableHeadingforRDATags(insertStmt, marc, (Integer) itr.next(), theBibID, collectionType == 0);
                }

                // RDA tags
                itr = getRDAContentTag().iterator();
                while (itr.hasNext()) {
                    insertRepeatableHeadingforRDATags(insertStmt, marc, (Integer) itr.next(), theBibID, collectionType == 0);
                }

                // RDA tags
                itr = getRDACarrierTag().iterator();
                while (itr.hasNext()) {
                    insertRepeatableHeadingforRDATags(insertStmt, marc, (Integer) itr.next(), theBibID, collectionType == 0);
                }

                // language tags
                HashSet<String> languageKeys = new HashSet<String>();
                itr = getLanguageTags().iterator();
                while (itr.hasNext()) {
                    int languageTag = (Integer) itr.next();
                    if (languageTag == 8) {
                        // 008 is much different than the rest
                        insert008LanguageHeading(insertStmt, marc, theBibID, languageKeys);
                    } else {
                        insertRepeatableHeadingfor41(insertStmt, marc, languageTag, theBibID, collectionType == 0, languageKeys);
                    }
                }

                // Index the 245 subfield c if there were no author headings
                if (!gotAuthorTags) {
                    // Without any author heading the 245 $c statement is indexed under tag 245
                    // with tag type 2 and no site.
                    SubfieldTag tag = (SubfieldTag) marc.getTag(245);
                    if (tag != null) {
                        Subfield sub = tag.getSubfield('c');
                        if (sub != null && !StringHelper.isEmpty(sub.getData())) {
                            insertStmt.setLong(1, theBibID);
                            insertStmt.setInt(4, 245);
                            insertStmt.setInt(5, 2);
                            insertStmt.setLong(6, 0);

                            insertStmt.setLong(7, theBibID);
                            insertStmt.setInt(9, 245);
                            insertStmt.setLong(11, 2);
                            String sortable = StringHelper.makeSortKey(sub.getData(), 400);
                            insertStmt.setString(2, sortable);
                            insertStmt.setString(3, StringHelper.leftMost(sub.getData(), 400));
                            insertStmt.setString(8, sortable);
                            insertStmt.setLong(10, 0);
                            insertStmt.addBatch();
                        }
                    }
                }

                // Create the title and author quiz heading
                if (titleAuthorHeading) {
                    insertQuizHeading(insertStmt, marc, theBibID);
                }

                // In AWOL mode the AWOL leader data is indexed under tag 1 with tag type 0; for
                // RDA records a second form goes under tag type 13. The two AWOL control number
                // finders search for these.
                if (DestinySystemProperties.isInAWOLServerMode()) {
                    String tagData = MarcHelper.getAwolLeader(marc, true);
                    if (!StringHelper.isEmpty(tagData)) {
                        insertStmt.setLong(1, theBibID);
                        insertStmt.setInt(4, 1);
                        insertStmt.setInt(5, 0);
                        insertStmt.setLong(6, 0);

                        insertStmt.setLong(7, theBibID);
                        insertStmt.setInt(9, 1);
                        insertStmt.setLong(11, 0);
                        String sortable = StringHelper.makeSortKey(tagData, 400);
                        insertStmt.setString(2, sortable);
                        insertStmt.setString(3, StringHelper.leftMost(tagData, 400));
                        insertStmt.setString(8, sortable);
                        insertStmt.setLong(10, 0);
                        insertStmt.addBatch();
                    }

                    if (marc.doesConformToRda()) {
                        String aacr2tagData = MarcHelper.getAwolLeader(marc, false);
                        if (!StringHelper.isEmpty(aacr2tagData)) {
                            insertStmt.setLong(1, theBibID);
                            insertStmt.setInt(4, 1);
                            insertStmt.setInt(5, 13);
                            insertStmt.setLong(6, 0);

                            insertStmt.setLong(7, theBibID);
                            insertStmt.setInt(9, 1);
                            insertStmt.setLong(11, 13);
                            String sortable = StringHelper.makeSortKey(aacr2tagData, 400);
                            insertStmt.setString(2, sortable);
                            insertStmt.setString(3, StringHelper.leftMost(aacr2tagData, 400));
                            insertStmt.setString(8, sortable);
                            insertStmt.setLong(10, 0);
                            insertStmt.addBatch();
                        }
                    }
                }
            }

            // One batch holds all headings; any SQLException is logged with its error code and
            // rethrown.
            insertStmt.executeBatch();
            // Library records are queued in PendingVopacSubject after each rebuild.
            if (collectionType == 0) {
                insertPendingVopacSubjectRecord(conn, theBibID);
            }
        } catch (SQLException ex) {
            logger.error(
                    "Failed to build headings for (bibID: " + theBibID + ") with error code: " + ex.getErrorCode(),
                    ex);
            throw new BaseException("Failed to build headings for (bibID: " + theBibID + ")", ex);
        } finally {
            DbUtilCommon.closeNoThrow(insertStmt);
        }
    }

    public static void insertPendingVopacSubjectRecord(Connection conn, Long bibID)
        throws BaseException
    {
    	// Plain INSERT of this bibID, with no check for an existing row.
    	String insertSQL = "INSERT INTO PendingVopacSubject (BibID) VALUES (" + bibID + ")";
    	try {
    		DbUtil.executeUpdate(conn, insertSQL);
    		return;
    	}
    	catch (SQLException sex) {
    		throw new BaseException("Could not insert into PendingVopacSubject, sql=" + insertSQL, sex);
    	}
    }
    
    private static void insertQuizHeading(PreparedStatement preparedStatement, BibMarc marc, Long theBibID) throws SQLException
    {
        preparedStatement.setLong(1, theBibID.longValue());
        preparedStatement.setInt(4, 2000); // special TAGNUM for quiz
        preparedStatement.setInt(5, 5);
        preparedStatement.setLong(6, 0);
        preparedStatement.setLong(7, theBibID.longValue());
        preparedStatement.setInt(9, 2000); // special TAGNUM for quiz
        preparedStatement.setInt(11, 5);

        String sortable = MarcHelper.buildQuizTitleAuthor(marc);
        preparedStatement.setString(2, sortable);
        preparedStatement.setString(3, StringHelper.leftMost(sortable,
            400));
        preparedStatement.setString(8, sortable);
        preparedStatement.setLong(10, 0);
        preparedStatement.addBatch();
    }
    
    // Takes the language code from 008 positions 35 to 37. It adds a heading only when
    // BibLanguageSpecs knows the code, and records the sort key so the 041 codes do not repeat it.
    private static void insert008LanguageHeading(PreparedStatement preparedStatement, BibMarc marc, Long theBibID, Set<String> languageKeys) throws SQLException
    {
        preparedStatement.setLong(1, theBibID.longValue());
        preparedStatement.setInt(4, 8);
        preparedStatement.setInt(5, 6);
        preparedStatement.setLong(6, 0);
        preparedStatement.setLong(7, theBibID.longValue());
        preparedStatement.setInt(9, 8);
        preparedStatement.setInt(11, 6);

        
        FixedTag fixedTag = (FixedTag) marc.getTag(8);
        StringBuffer buffer = new StringBuffer(fixedTag.getTagData());
        // language code at positions 35-37 of the 008 field
        String languageCode = buffer.substring(35, 38);
        if (!StringHelper.isEmpty(languageCode))
        {
	    	String languageDesc = BibLanguageSpecs.getLanguageDescription(languageCode);
	        if (!StringHelper.isEmpty(languageDesc))
	        {
		        String sortedKey = StringHelper.makeSortKey(languageCode, 400);
		        preparedStatement.setString(2, sortedKey);
		        
		        preparedStatement.setString(3, StringHelper.leftMost(languageDesc, 400));
		        preparedStatement.setString(8, sortedKey);
		        preparedStatement.setLong(10, 0);
		        preparedStatement.addBatch();
		        languageKeys.add(sortedKey);
	        }
        }
    }
    
    private static boolean insertAllSystemControlNumbers(PreparedStatement preparedStatement, BibMarc marc, Long theBibID) throws SQLException
    {
        boolean foundTag = false;

        preparedStatement.setLong(1, theBibID.longValue());
        preparedStatement.setInt(4, 35);
        preparedStatement.setInt(5, MarcHelper.getTagType(35));
        preparedStatement.setLong(6, 0);
        preparedStatement.setLong(7, theBibID.longValue());
        preparedStatement.setInt(9, 35);
        preparedStatement.setInt(11, MarcHelper.getTagType(35));

        List tags = marc.getAllTags(35);

        Iterator tagIt = tags.iterator();
        while (tagIt.hasNext())
        {
            SubfieldTag theTag = (SubfieldTag) tagIt.next();
            if (theTag != null)
            {
                Subfield sub = theTag.getSubfield('a');
                if (sub != null)
                {
                    String subData = sub.getData();
                    
                    if (!StringHelper.isEmptyOrWhitespace(subData))
    	            {
    	                preparedStatement.setString(2, StringHelper.leftMost(subData, 400));
    	                preparedStatement.setString(3, StringHelper.leftMost(subData, 400));
    	                preparedStatement.setString(8, StringHelper.leftMost(subData, 400));
    	                preparedStatement.setLong(10, 0);
    	                preparedStatement.addBatch();
    	                foundTag = true;
    	            }
                }
            }
        }
        
        return foundTag;
    }
    
    private static boolean insertConfiguredSystemControlNumbers(PreparedStatement preparedStatement, BibMarc marc, Long theBibID) throws SQLException
    {
        boolean foundTag = false;

        preparedStatement.setLong(1, theBibID.longValue());
        preparedStatement.setInt(4, 35);
        preparedStatement.setInt(5, MarcHelper.getTagType(35));
        preparedStatement.setLong(6, 0);
        preparedStatement.setLong(7, theBibID.longValue());
        preparedStatement.setInt(9, 35);
        preparedStatement.setInt(11, MarcHelper.getTagType(35));

        List<String> ctrlNumbers = MarcHelper.getConfiguredSystemControlData(marc, true);
        Iterator<String> ctrlIter = ctrlNumbers.iterator();
        while (ctrlIter.hasNext())
        {
            String ctrlNum = ctrlIter.next();
            if (!StringHelper.isEmpty(ctrlNum))
            {
                preparedStatement.setString(2, StringHelper.leftMost(ctrlNum, 400));
                preparedStatement.setString(3, StringHelper.leftMost(ctrlNum, 400));
                preparedStatement.setString(8, StringHelper.leftMost(ctrlNum, 400));
                preparedStatement.setLong(10, 0);
                preparedStatement.addBatch();
                foundTag = true;
            }
        }
        
        return foundTag;
    }
    
    private static boolean insertStandardNumberRepeatableHeading(PreparedStatement preparedStatement, BibMarc marc, int tagnum, Long theBibID) throws SQLException
    {
        boolean foundTag = false;

        preparedStatement.setLong(1, theBibID.longValue());
        preparedStatement.setInt(4, tagnum);
        preparedStatement.setInt(5, MarcHelper.getTagType(tagnum));
        preparedStatement.setLong(6, 0);
        preparedStatement.setLong(7, theBibID.longValue());
        preparedStatement.setInt(9, tagnum);
        preparedStatement.setInt(11, MarcHelper.getTagType(tagnum));

        List tags = marc.getAllTags(tagnum);

        String tagValue = null;
        String tagDisplay = null;

        Iterator tagIt = tags.iterator();
        List<StringStringLookup> tagValueDisplayPairList = 
            new ArrayList<StringStringLookup>();
        while (tagIt.hasNext())
        {
            Tag theTag = (Tag) tagIt.next();
            if (theTag != null)
            {
                if (tagnum ==20)
                {
                    tagValue = theTag.getSortable();
                    tagValue = new ISBN(tagValue).getSortableExtended();
                    BibSubfieldTag bst = (BibSubfieldTag)theTag;
                    if (bst.getSubfield('a') != null)
                    {
                    	tagDisplay = new ISBN(bst.getSubfieldData('a')).getDisplayable();
                    }
                    else
                    {
                    	tagDisplay = new ISBN(theTag.getSortable()).getDisplayable();
                    }
                    if (tagValue != null)
                        tagValueDisplayPairList.add(new StringStringLookup(tagValue, 
                        	tagDisplay));
                }
                else if (tagnum == 534)
                {
                    BibSubfieldTag bst = (BibSubfieldTag)theTag;
                    List<Subfield> subfieldZs = bst.getSubfields('z');
                    if (subfieldZs != null)
                    {
                        for (Subfield subfield : subfieldZs)
                        {
                            ISBN theISBN = new ISBN(subfield.getData());
                            String theSortableISBN = theISBN.getSortableExtended();
                            if (theSortableISBN != null)
                                tagValueDisplayPairList.add(new StringStringLookup(
                                    theSortableISBN, theISBN.getDisplayable()));
                        }
                    }
                }
                else
                {
                    tagValue = theTag.getSortable();
                    tagDisplay = theTag.getDisplayable();
                    if (tagValue != null)
                        tagValueDisplayPairList.add(new StringStringLookup(tagValue, 
                            tagDisplay));
                }
            }
        }
        
        for (StringStringLookup tagValueDisplayPair : tagValueDisplayPairList)
        {
            preparedStatement.setString(2, StringHelper.leftMost(tagValueDisplayPair.
                getStringCode(), 400));
            preparedStatement.setString(3, StringHelper.leftMost(tagValueDisplayPair.
                getStringDesc(), 400));
            preparedStatement.setString(8, StringHelper.leftMost(tagValueDisplayPair.
                getStringCode(), 400));
            preparedStatement.setLong(10, 0);
            preparedStatement.addBatch();
            foundTag = true;
        }
                
        return foundTag;
    }
    
    private static boolean insertRepeatableHeadingforRDATags(PreparedStatement preparedStatement, BibMarc marc, int tagnum, Long theBibID, boolean includeSiteID) throws SQLException
    {
        boolean foundTag = false;

        preparedStatement.setLong(1, theBibID.longValue());
        preparedStatement.setInt(4, tagnum);
        preparedStatement.setInt(5, MarcHelper.getTagType(tagnum));

        preparedStatement.setLong(7, theBibID.longValue());
        preparedStatement.setInt(9, tagnum);
        preparedStatement.setInt(11, MarcHelper.getTagType(tagnum));

        // Site ID 0 is set for the row, while the site check parameter (10) is left as earlier
        // helpers set it.
        preparedStatement.setLong(6, 0);

        try
        {
            Set<RDAEntryElement> elemSetRDATag = new HashSet<RDAEntryElement>();
        	RDASpecsParser parser = RDASpecsManager.getRdaSpecsParser();
        	
        	RDATagElement tagElem = parser.findByTagnumber(tagnum);
        	
        	Iterator tagIter = marc.getAllTags(tagnum).iterator();
        	while(tagIter.hasNext())
        	{
        		SubfieldTag tag = (SubfieldTag)tagIter.next();
        		Iterator subIter = tag.getSubfields().iterator();
                while (subIter.hasNext()) 
                {
                    Subfield sub = (Subfield) subIter.next();
                    RDAEntryElement elem = null;
                    if(sub.getCode() == 'a')
                    	elem = tagElem.findByDescription(sub.getData());
                    else if (sub.getCode() == 'b')
                    	elem = tagElem.findByCode(sub.getData());
                    if(elem != null)
                    	elemSetRDATag.add(elem);
                }
        	}
        	
        	String newHeading = null;
        	String sortValue = null;
            Iterator entryIter = elemSetRDATag.iterator();
                
            while(entryIter.hasNext())
            {
            	RDAEntryElement entry = (RDAEntryElement)entryIter.next();
            	
            	newHeading = entry.getCode();
            	sortValue = StringHelper.makeSortKey(newHeading, 400);
            	if (!StringHelper.isEmpty(sortValue))
                {
	                preparedStatement.setString(2, sortValue);
	                preparedStatement.setString(3, newHeading);
	                preparedStatement.setString(8, sortValue);
	                preparedStatement.addBatch();
	                foundTag = true;
                }
            	
              	newHeading = entry.getDesc();
            	sortValue = StringHelper.makeSortKey(newHeading, 400);
            	if (!StringHelper.isEmpty(sortValue))
                {
	                preparedStatement.setString(2, sortValue);
	                preparedStatement.setString(3, newHeading);
	                preparedStatement.setString(8, sortValue);
	                preparedStatement.addBatch();
	                foundTag = true;
                }
            	
            }
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }

        return foundTag;
    }
    
    private static boolean insertRepeatableHeadingfor41(PreparedStatement preparedStatement, BibMarc marc, int tagnum, Long theBibID, boolean includeSiteID, HashSet languageKeys) throws SQLException
    {
        boolean foundTag = false;

        preparedStatement.setLong(1, theBibID.longValue());
        preparedStatement.setInt(4, tagnum);
        preparedStatement.setInt(5, MarcHelper.getTagType(tagnum));

        preparedStatement.setLong(7, theBibID.longValue());
        preparedStatement.setInt(9, tagnum);
        preparedStatement.setInt(11, MarcHelper.getTagType(tagnum));

        List tags = marc.getAllTags(tagnum);
        Iterator tagIt = tags.iterator();
        while (tagIt.hasNext())
        {
            SubfieldTag theTag = (SubfieldTag) tagIt.next();
            if (theTag != null)
            {
                // With includeSiteID, a tag tied to a site keeps that site ID only when the site
                // is a library site and not a media site; an unknown site leaves 0.
                long headingSiteID = 0;
                if (includeSiteID)
                {
                    if (theTag instanceof BibSubfieldTag && ((BibSubfieldTag)theTag).getSiteSpecificSiteID() != null)
                    {
                        Long siteSpecificID = ((BibSubfieldTag)theTag).getSiteSpecificSiteID();
                        try
                        {
                            ConfigSite cs = ConfigSite.findByPrimaryKey(siteSpecificID);
                            if (cs.isLibrarySite() && !cs.isMediaSite())
                        	{
                            	headingSiteID = siteSpecificID.longValue();
                        	}
                        }
                        catch (FinderException ex)
                        {
                            // site not found: the heading keeps no site ID
                        }
                    }
                }
                preparedStatement.setLong(6, headingSiteID);

                if ( theTag.getSecondIndicator()==' ')
                {
                    List<Subfield> listOfsubfields = (List)theTag.getSubfields('a');
                    Iterator subIter = listOfsubfields.iterator();
                    while (subIter.hasNext())
                    {
                      
                        Subfield field = (Subfield) subIter.next();
                        String data = field.getData();
                        String[]languageCodes=data.split(" ");
                        for(int i=0; i<languageCodes.length;i++)
                        {
                    	     String languageDesc = BibLanguageSpecs.getLanguageDescription(languageCodes[i]);
                             String sortValue;
                             String displayValue;
                             if (!StringHelper.isEmpty(languageDesc))
                             {
                                 sortValue = (StringHelper.makeSortKey (languageCodes[i],400));
                                 displayValue = StringHelper.leftMost(languageDesc, 400);
                                 if (!StringHelper.isEmpty(sortValue) && (!(languageKeys.contains(sortValue))))
                                 {
		                             preparedStatement.setString(2, sortValue);
		                             preparedStatement.setString(3, displayValue);
		                             preparedStatement.setString(8, sortValue);
		                             preparedStatement.setLong(10, headingSiteID);
		                             preparedStatement.addBatch();
		                             foundTag = true;
		                             languageKeys.add(sortValue);
                                 }
                             }
	                    }
                	}
                } 
            }
        }
        
        return foundTag;
    }

    private static boolean insertRepeatableHeading(PreparedStatement preparedStatement, BibMarc marc, int tagnum, Long theBibID, boolean includeSiteID) throws SQLException
    {
        boolean foundTag = false;

        preparedStatement.setLong(1, theBibID.longValue());
        preparedStatement.setInt(4, tagnum);
        preparedStatement.setInt(5, MarcHelper.getTagType(tagnum));

        preparedStatement.setLong(7, theBibID.longValue());
        preparedStatement.setInt(9, tagnum);
        preparedStatement.setInt(11, MarcHelper.getTagType(tagnum));

        List tags = marc.getAllTags(tagnum);

        List tagSortKeyList = null; 
        List tagDisplayList = null; 
        Iterator tagIt = tags.iterator();
        while (tagIt.hasNext())
        {
            SubfieldTag theTag = (SubfieldTag) tagIt.next();
            if (theTag != null)
            {
                long headingSiteID = 0;
                // Same site rule as the 041 helper: only a library-only site ID is kept, otherwise
                // 0.
                if (includeSiteID)
                {
                    if (theTag instanceof BibSubfieldTag && ((BibSubfieldTag)theTag).getSiteSpecificSiteID() != null)
                    {
                        Long siteSpecificID = ((BibSubfieldTag)theTag).getSiteSpecificSiteID();
                        try
                        {
                            ConfigSite cs = ConfigSite.findByPrimaryKey(siteSpecificID);
                            if (cs.isLibrarySite() && !cs.isMediaSite())
                        	{
                            	headingSiteID = siteSpecificID.longValue();
                        	}
                        }
                        catch (FinderException ex)
                        {
                            // site not found: the heading keeps no site ID
                        }
                    }
                }
                preparedStatement.setLong(6, headingSiteID);

                tagSortKeyList = theTag.getHeadingSortKey();
                tagDisplayList = theTag.getHeadingDisplayable();
                Iterator itrSortKey = tagSortKeyList.iterator();
                Iterator itrDisplay = tagDisplayList.iterator();
                
                String tagSortKey = null; 
                String tagDisplay = null; 
                while (itrSortKey.hasNext())
                {
                    tagSortKey = (String)itrSortKey.next();
                    tagDisplay = (String)itrDisplay.next();
                    if ( !StringHelper.isEmpty(tagSortKey) && !StringHelper.isEmpty(tagDisplay) )
                    {
	                    preparedStatement.setString(2, StringHelper.leftMost(tagSortKey, 400));
	                    preparedStatement.setString(3, StringHelper.leftMost(tagDisplay, 400));
	                    preparedStatement.setString(8, StringHelper.leftMost(tagSortKey, 400));
	                    preparedStatement.setLong(10, headingSiteID);
	                    preparedStatement.addBatch();
	                    foundTag = true;
                    }
                }
            }
        }
        
        return foundTag;
    }
    
    private static boolean insertVopacAuthorHeading(PreparedStatement preparedStatement, BibMarc marc, int tagnum, Long theBibID) throws SQLException
    {
        boolean foundTag = false;

        preparedStatement.setLong(1, theBibID.longValue());
        preparedStatement.setInt(4, tagnum);
        preparedStatement.setInt(5, 7);

        preparedStatement.setLong(7, theBibID.longValue());
        preparedStatement.setInt(9, tagnum);
        preparedStatement.setInt(11, 7);

        List tags = marc.getAllTags(tagnum);

        Iterator tagIt = tags.iterator();
        while (tagIt.hasNext()) 
        {
            SubfieldTag theTag = (SubfieldTag) tagIt.next();

            if (theTag != null) 
            {    
                String subfieldA = theTag.getSubfieldData('a');
                if (!StringHelper.isEmpty(subfieldA))
                {
                    String tagSortKey =  theTag.buildSortable("a","");
                    String tagDisplay =  theTag.buildDisplayable("a",""); 
                    if ( !StringHelper.isEmpty(tagSortKey) && !StringHelper.isEmpty(tagDisplay) )
                    {
	                    preparedStatement.setString(2, StringHelper.leftMost(tagSortKey, 400));
	                    preparedStatement.setString(3, StringHelper.leftMost(tagDisplay, 400));
	                    preparedStatement.setString(8, StringHelper.leftMost(tagSortKey, 400));
	                    preparedStatement.setLong(10, 0);
	                    preparedStatement.addBatch();
	                    foundTag = true;
                    }
                }
            }
        }
        
        return foundTag;
    }

    public Timestamp getDateUpdated()
    {
        if(dateUpdated != null)
        {
            return new Timestamp(dateUpdated.getTime());
        }
        return dateUpdated;
    }

    private void setDateUpdated(Timestamp ts)
    {
        this.dateUpdated = ts;
    }

    // Lets tests set dateUpdated directly without raising any transient flag.
    public void TESTONLY_setDateUpdated(Timestamp ts)
    {
        setDateUpdated(ts);
    }

    public int getBibType()
    {
        return bibType;
    }

    private void setBibType(int bibType)
    {
        this.bibType = bibType;
    }

    public String getTitle()
    {
        return title;
    }

    private void setTitle(String title)
    {
        this.title = title;
    }

    public String getTitleSortKey()
    {
        return titleSortKey;
    }

    private void setTitleSortKey(String titleSortKey)
    {
        this.titleSortKey = titleSortKey;
    }

    public String getTitlePeekISBN()
    {
        return titlePeekISBN;
    }

    private void setTitlePeekISBN(String isbn)
    {
        this.titlePeekISBN = isbn;
    }

    public String getMultiTitlePeekISBN()
    {
        return multiTitlePeekISBN;
    }

    private void setMultiTitlePeekISBN(String commaSepSortableIsbns)
    {
        this.multiTitlePeekISBN = commaSepSortableIsbns;
    }

    public String getAuthor()
    {
        return author;
    }

    private void setAuthor(String author)
    {
        this.author = author;
    }

    public String getAuthorSortKey()
    {
        return authorSortKey;
    }

    private void setAuthorSortKey(String authorSortKey)
    {
        this.authorSortKey = authorSortKey;
    }

    private void setRecModified(boolean newFlag)
    {
        recModified = newFlag;
    }

    private boolean isRecModified()
    {
        return recModified;
    }

    public Integer getPublicationYear()
    {
        return publicationYear;
    }

    private void setPublicationYear(Integer publicationYear)
    {
        this.publicationYear = publicationYear;
    }

    public String getEdition()
    {
        return edition;
    }

    private void setEdition(String edition)
    {
        this.edition = edition;
    }

    public String getEditionSortKey()
    {
        return editionSortKey;
    }

    private void setEditionSortKey(String editionSortKey)
    {
        this.editionSortKey = editionSortKey;
    }

    public String getPublisher()
    {
        return publisher;
    }

    private void setPublisher(String newPublisher)
    {
        publisher = newPublisher;
    }


    public String getPublisherSortKey()
    {
        return publisherSortKey;
    }   /* getPublisherSortKey() */

    private void setPublisherSortKey(String newPublisherSortKey)
    {
        publisherSortKey = newPublisherSortKey;
    }   /* setPublisherSortKey() */

    public String getLanguage()
    {
        return language;
    } /*getLanguage()*/

    private void setLanguage(String newLanguage)
    {
        language = newLanguage;
    } /*setLanguage()*/

    public int getCollectionType()
    {
        return collectionType;
    } /* getCollectionType() */

    private void setCollectionType(int newCollectionType)
    {
        collectionType = newCollectionType;
    } /* setCollectionType() */

    public String getDisplayableISBNOrISSN()
    {
        return displayableISBNOrISSN;
    } /* getDisplayableISBNOrISSN() */

    private void setDisplayableISBNOrISSN(String newDisplayableISBNOrISSN)
    {
        displayableISBNOrISSN = newDisplayableISBNOrISSN;
    } /* setDisplayableISBNOrISSN() */

    public String getElectronicResource()
    {
        return electronicResource;
    }

    private void setElectronicResource(String electronicResource)
    {
        // An empty value is stored as null; longer values keep their first 2048 characters.
        if (StringHelper.isEmpty(electronicResource))
        {
            this.electronicResource = null;
        }
        else
        {
            this.electronicResource = StringHelper.leftMost(electronicResource, 2048);
        }
    }

    public String getElectronicResourceDisplayable()
    {
        return electronicResourceDisplayable;
    }

    private void setElectronicResourceDisplayable(String electronicResourceDisplayable)
    {
        // An empty value is stored as null; longer values keep their first 50 characters.
        if (StringHelper.isEmpty(electronicResourceDisplayable))
        {
            this.electronicResourceDisplayable = null;
        }
        else
        {
            this.electronicResourceDisplayable = StringHelper.leftMost(electronicResourceDisplayable, 50);
        }
    }

    /** Only web path express records (collection type 3) may have a web path heading id. */
    public void setWebPathHeadingID(Long newWebPathHeadingID)
    {
        // Only a real change is applied and marked as modified; setting null is allowed for any
        // collection type.
        if (!ObjectHelper.equals(webPathHeadingID, newWebPathHeadingID))
        {
            if (newWebPathHeadingID != null && collectionType != 3)
            {
                throw new IllegalArgumentException(
                    "WebPathHeadingID is only valid for bibmasters with a collectionType of " +
                    " BibMasterSpecs.COLLECTION_TYPE_WPE");
            }

            webPathHeadingID = newWebPathHeadingID;
            setRecModified(true);
        }
    }   /* setWebPathHeadingID() */

    public Long getWebPathHeadingID()
    {
        return webPathHeadingID;
    }   /* getWebPathHeadingID() */

    public Long getTextbookPublisherID()
    {
        return textbookPublisherID;
    }

    public boolean isLanvalixEBook()
    {
        return lanvalixEBook;
    } /* isLanvalixEBook() */

    public void setLanvalixEBook(boolean lanvalixEBook)
    {
        // The modified flags are raised only on an actual change, so postUpdate invalidates the
        // Copy cache only then.
        if (this.lanvalixEBook != lanvalixEBook)
        {
            this.lanvalixEBook = lanvalixEBook;
            setRecModified(true);
            lanvalixEBookModified = true;
        }
    } /* setLanvalixEBook() */

    public boolean isWebPathExpressRecord()
    {
        // A record counts as web path express exactly when it has a web path heading ID.
        return (webPathHeadingID != null);
    }

    /** @see #displayableStandardNumber */
    public String getDisplayableStandardNumber()
    {
        return displayableStandardNumber;
    }

    /** @see #displayableStandardNumber */
    private void setDisplayableStandardNumber(String newDisplayableStandardNumber)
    {
        displayableStandardNumber = newDisplayableStandardNumber;
    }

    /**
     * Sets the textbook publisher; only allowed for textbooks (1) and assets (4).
     * @throws BaseException
     */
    public void setTextbookPublisherID(Long newTextbookPublisherID) throws BaseException
    {
        // An unchanged value returns without checks, even for other collection types.
        if (!ObjectHelper.equals(getTextbookPublisherID(), newTextbookPublisherID))
        {

            if (getCollectionType() == BibMasterSpecs.COLLECTION_TYPE_TEXTBOOK || getCollectionType() == BibMasterSpecs.COLLECTION_TYPE_ASSET)
            {
                this.textbookPublisherID = newTextbookPublisherID;
                setRecModified(true);
                setTextbookPublisherIDModified(true);

            }
            else
            {
                throw new BaseException("Cannot set textbookPublisherID unless material is a textbook or asset");
            }
        }
    }

    public BibMasterVO getBibMasterValue() throws BaseException
    {
        // Builds a fresh VO from this entity's current state.
        BibMasterVO vo = (BibMasterVO) EJBHelper.getVO(BibMasterVO.class);
        vo.initialize(this);

        return vo;
    }

    public BibMasterVOWithXMLData getBibMasterValueWithXMLData()
            throws BaseException
    {
        BibMasterVOWithXMLData vo = (BibMasterVOWithXMLData)
                EJBHelper.getVO(BibMasterVOWithXMLData.class);
        vo.initialize(this);

        return vo;
    }

    public void setBibMasterValue(BibMasterVO bmVO) throws BaseException
    {
        // Copies the VO's values into this entity through the VO's merge.
        bmVO.merge(this);
    }

    public void setBibLibrary(BibLibrary newLibrary) throws BaseException
    {
        // The cached companion is replaced by the instance EJBHelper.update returns.
        bibLibrary = newLibrary;
        bibLibrary = EJBHelper.update(bibLibrary);
    }

    public BibLibrary getBibLibrary() throws BaseException
    {
        // Loads the library companion on first use, only for types 0 and 2; other types get null,
        // and a missing row throws.
        if (bibLibrary == null)
        {
            if ((collectionType == 0 ||
                    collectionType == 2))
            {
                try
                {
                    bibLibrary = BibLibrary.findByPrimaryKey(getBibID());
                }
                catch (FinderException ex)
                {
                    throw new BaseException("Could not find BibLibrary row " +
                                            getBibID(), ex);
                }
            }
        }

        return bibLibrary;
    } /*getBibLibrary*/

    public void setBibAsset(BibAsset newAsset) throws BaseException
    {
        bibAsset = newAsset;
        bibAsset = EJBHelper.update(bibAsset);
    }

    public BibAsset getBibAsset() throws BaseException
    {
        if (bibAsset == null)
        {
            // Needs a bibID, so a new unsaved instance gets null.
            if ((getBibID() != null) && collectionType == 4)
            {
                try
                {
                    bibAsset = BibAsset.findByPrimaryKey(getBibID());
                }
                catch (FinderException ex)
                {
                    throw new BaseException("Could not find BibAsset row " +
                                            getBibID(), ex);
                }
            }
        }

        return bibAsset;
    } /*getBibAsset*/


    public void setBibTextbook(BibTextbook newBibTextbook) throws BaseException
    {
        bibTextbook = newBibTextbook;
        bibTextbook = EJBHelper.update(bibTextbook);
    }

    public BibTextbook getBibTextbook() throws BaseException
    {
        // Lazy load for collection type 1; a missing row throws.
        if (bibTextbook == null)
        {
            if (collectionType == 1)
            {
                try
                {
                    bibTextbook = BibTextbook.findByPrimaryKey(getBibID());
                }
                catch (FinderException ex)
                {
                    throw new BaseException("Could not find BibTextbook row " +
                                            getBibID(), ex);
                }
            }
        }
        return bibTextbook;
    } /*getBibTextbook*/

    public BibLibraryVO getBibLibraryValue() throws BaseException
    {
        // Returns null when the bib has no library companion.
        BibLibraryVO vo = null;

        BibLibrary bean = getBibLibrary();

        if (bean != null)
        {
            vo = (BibLibraryVO) EJBHelper.getVO(BibLibraryVO.class);
            vo.initialize(bean);
        }

        return vo;
    } /*getBibLibraryValue*/

    public void setBibLibraryValue(BibLibraryVO vo) throws BaseException
    {
        // A null VO changes nothing; otherwise the VO is merged into the cached or loaded
        // companion, or a new one, and saved.
        if (vo != null)
        {
            bibLibrary = getBibLibrary();

            if (bibLibrary == null)
            {
                bibLibrary = new BibLibrary();
            }

            vo.merge(bibLibrary);
            bibLibrary = EJBHelper.update(bibLibrary);
        }
    } /*setBibLibraryValue*/


    public BibAssetVO getBibAssetValue() throws BaseException
    {
        BibAssetVO vo = null;

        BibAsset bean = getBibAsset();

        if (bean != null)
        {
            vo = (BibAssetVO) EJBHelper.getVO(BibAssetVO.class);
            vo.initialize(bean);
        }

        return vo;
    } /*getBibAssetValue*/

    public void setBibAssetValue(BibAssetVO vo) throws BaseException
    {
        // A new BibAsset gets this bibID before the VO is merged into it.
        if (vo != null)
        {
            bibAsset = getBibAsset();

            if (bibAsset == null)
            {
                bibAsset = new BibAsset();
                bibAsset.setBibID(getBibID());
            }

            vo.merge(bibAsset);
            bibAsset = EJBHelper.update(bibAsset);
        }
    } /*setBibAssetValue*/

    public void convertTextbookToAsset(BibAssetVO bavo) throws BaseException
    {
        // Converts a textbook into an asset in place; a null VO or any other collection type does
        // nothing. The textbook MARC is read before the type changes, because retrieveMARCData
        // builds TextbookMarc only for type 1.
        if ((collectionType == 1) && (bavo != null))
        {
            TextbookMarc textbookMarc = (TextbookMarc) retrieveMARCData();

            // the record is now an asset
            setCollectionType(BibMasterSpecs.COLLECTION_TYPE_ASSET);

            // the RMTContainer on conversion is always this:
            ResourceManagerTextbookContainer rmtContainer = new ResourceManagerTextbookContainer(
                bavo.getTextbookSubjectID(),
                bavo.getBudgetCategoryID(),
                getTextbookPublisherID(),
                bavo.getVendorID(),
                bavo.getTextbookInstructionalClassificationID(),
                bavo.getCourseID(),
                bavo.getBinLocation());

            // The asset XML is made from the textbook MARC plus the classification values gathered
            // in rmtContainer.
            BibAssetXML bxml = ResourceManagerHelper.convertTextbookMarcToAssetXml(textbookMarc, rmtContainer);
            setXmlData(bxml);
            // The BibAsset row must exist before updateXmlData, whose asset path updates
            // getBibAsset.
            BibAsset ast = BibAsset.createForConversion(bavo);
            setBibAsset(ast);
            bavo.merge(ast);
            ast = EJBHelper.update(ast);
            // Runs the type 4 path of updateXmlData: title, asset fields and modified flags.
            updateXmlData(bxml);

            // The textbook row is deleted without throwing, and the cache is cleared so
            // getBibTextbook does not return it.
            EJBHelper.deleteNoThrow(BibTextbook.class, getBibID());
            bibTextbook = null;
        }

    }

    public BibTextbookVO getBibTextbookValue() throws BaseException
    {
        BibTextbookVO vo = null;

        BibTextbook bean = getBibTextbook();

        if (bean != null)
        {
            vo = (BibTextbookVO) EJBHelper.getVO(BibTextbookVO.class);
            vo.initialize(bean);
        }

        return vo;
    } /*getBibTextbookValue*/

    public void setBibTextbookValue(BibTextbookVO vo)
    throws BaseException
    {
        if (vo != null)
        {
            // Same pattern as setBibLibraryValue; a new BibTextbook is built with this bibID.
            bibTextbook = getBibTextbook();

            if(bibTextbook == null)
            {
                bibTextbook = new BibTextbook(getBibID());
            }

            vo.merge(bibTextbook);
            bibTextbook = EJBHelper.update(bibTextbook);
        }
    } /*setBibTextbookValue*/
    
    
    public String getImageCaption()
    {
        return imageCaption;
    } /* getImageCaption() */

    /** The caption is cut off at 40 characters. */
    public void setImageCaption(String imageCaption)
    {
        // Marks the record modified even when the caption is unchanged; non-null captions keep 40
        // characters.
        setRecModified(true);

        if (imageCaption != null)
        {
            this.imageCaption = StringHelper.leftMost(imageCaption, 40);
        }
        else
        {
            this.imageCaption = imageCaption;
        }
    } /* setImageCaption() */

    public String getImageFilename()
    {
        return imageFilename;
    } /* getImageFilename() */

    /** The filename is cut off at 40 characters. */
    public void setImageFilename(String imageFilename)
    {
        // Marks the record modified on every call; non-null names keep 40 characters.
        setRecModified(true);

        if (imageFilename != null)
        {
            this.imageFilename = StringHelper.leftMost(imageFilename, 40);
        }
        else
        {
            this.imageFilename = imageFilename;
        }
    } /* setImageFilename() */


    public boolean isModifiedBySync()
    {
        return modifiedBySync;
    }

    public void setModifiedBySync(boolean syncType)
    {
        this.modifiedBySync = syncType;
    }     
    /* setModifiedBySync() */

    // This is only to be used for testing the hash being populate from a file.
    public void TESTONLY_setLanguageCodeWithFile(String fileLoc)
    {
        // Test hook that loads language codes from a file into BibLanguageSpecs.
        BibLanguageSpecs.TEST_ONLY_Load_fileIntoHash(fileLoc);
    }

    public void remove() throws RemoveException
    {
        // Deleting through EJBHelper runs the preRemove and postRemove callbacks above.
        EJBHelper.delete(this);
    } /*remove*/

    private boolean isSkipUpdateTimestamp()
    {
        return skipUpdateTimestamp;
    }

    private void setSkipUpdateTimestamp(boolean skipUpdateTimestamp)
    {
        this.skipUpdateTimestamp = skipUpdateTimestamp;
    }

    private boolean isImportRecord()
    {
        return importRecord;
    }

    private void setImportRecord(boolean importRecord)
    {
        this.importRecord = importRecord;
    }

    private boolean isMarcModified()
    {
        return marcModified;
    }

    private void setMarcModified(boolean marcModified)
    {
        this.marcModified = marcModified;
    }

    private boolean isLanvalixEBookModified()
    {
        return lanvalixEBookModified;
    }

    private void setLanvalixEBookModified(boolean lanvalixEBookModified)
    {
        this.lanvalixEBookModified = lanvalixEBookModified;
    }

    private boolean isResoldModified()
    {
        return resoldModified;
    }

    private void setResoldModified(boolean resoldModified)
    {
        this.resoldModified = resoldModified;
    }

    private boolean isTextbookPublisherIDModified() {
		return textbookPublisherIDModified;
	}

	private void setTextbookPublisherIDModified(boolean textbookPublisherIDModified) {
		this.textbookPublisherIDModified = textbookPublisherIDModified;
	}

	/**
     * Updates the MARC data with the skip-update-timestamp flag set.
     */
    public void updateMARCDataWithoutTimestamp(BibMarc newMARCData) throws BaseException
    {
        // Same as updateXMLDataWithoutTimestamp, for MARC records.
        updateXMLDataWithoutTimestamp(newMARCData);
    }

    public void updateXMLDataWithoutTimestamp(XMLData newXMLData) throws BaseException
    {
        // The flag must be set before updateXmlData, since the MARC path skips the transaction
        // date and forceModifyDateUpdated keeps the previous time when it is set.
        setSkipUpdateTimestamp(true);
        updateXmlData(newXMLData);

        try{
            // For a textbook with a state bib ID, both this record and its BibTextbook are flagged
            // as modified by sync.
            if(getCollectionType() == BibMasterSpecs.COLLECTION_TYPE_TEXTBOOK )
            {
                BibTextbook bt = BibTextbook.findByPrimaryKey(getBibID());
                if(bt.getStateBibID()!= null)
                {
                    bt.setModifiedBySync(true);
                    setModifiedBySync(true);
                }
            }
        } catch (FinderException ex) {
            throw new BaseException("Failed to set modifiedBySyncFlag on State Textbook bibID:"+ getBibID(),ex );
        }

    }

    /**
     * Updates the MARC xml data and synchronizes the library lexile fields.
     *
     * @param newMARCData
     */
    public void updateMARCDataForLexileUpdate(BibMarc newMARCData) throws BaseException
    {
        updateMARCData(newMARCData);

        // postUpdate writes the MARC, and rebuilds headings and lexile links, only while this is set.
        setMarcModified(true);

        //To synch up lexile
        BibLibrary lib = getBibLibrary();

        // Uses xmlData, which updateMARCData has just replaced with the processed copy, so the
        // library row gets the new Lexile data.
        lib.synchronizeWithBibMasterForLexiles((BibMarc) xmlData);

        lib = EJBHelper.update(lib);
        setBibLibrary(lib);
    }

    public void updateMARCDataForRecon(BibMarc newMARCData) throws BaseException
    {
        updateMARCDataForRecon(newMARCData, null);
    }
    
  /** 
    * Updates the MARC xml data and library marc fields.
    *
    * @param newMARCData
    */
    public void updateMARCDataForRecon(BibMarc newMARCData, Timestamp reconciliationProcessTimestamp) throws BaseException
    {
        // Syncs the library row with the processed MARC, passing the recon timestamp, which may be
        // null.
        updateMARCData(newMARCData);   
        
        // calls BibLibrary's synchronizeWithBibMasterForRecon()
        getBibLibrary().synchronizeWithBibMasterForRecon((BibMarc) xmlData,reconciliationProcessTimestamp,getCollectionType());
           
    }
    
    public void updateMARCData(BibMarc newMARCData, boolean isImportRecord) throws BaseException
    {
        // build008Tag reads this flag during the update that follows; updateMARCData_private
        // resets it.
        setImportRecord(isImportRecord);
        updateMARCData(newMARCData);
    }

    public void updateMARCData(BibMarc newMARCData) throws BaseException
    {
        // Always goes through updateXmlData, so the same flags and timestamp handling apply.
        updateXmlData(newMARCData);
    }   /* updateMARCData() */

    /** @return the MARC data */
    public BibMarc retrieveMARCData() throws BaseException
    {
        // Casts the result, so callers must only use this on records that are not assets.
        return (BibMarc) retrieveXmlData();
    }   /* retrieveMARCData() */

    /** @param newXMLData the xml data to set */
    private void setXmlData(XMLData newXMLData)
    {
        xmlData = newXMLData;
    }

    /** @return the xml data */
    private XMLData getXmlData()
    {
        return xmlData;
    }

    /** update the data in xml form */
    public void updateXmlData(XMLData newXMLData) throws BaseException
    {
        if(getCollectionType() != BibMasterSpecs.COLLECTION_TYPE_ASSET)
        {
                    updateMARCData_private((BibMarc) newXMLData);
        }
        else
        {
            BibAssetXML bibAssetXML = (BibAssetXML) newXMLData;

                    // Stores a fresh BibAssetXML parsed from the given data, so later changes to
                    // the caller's object do not reach the cache.
                    setXmlData(new BibAssetXML(bibAssetXML.getAssetTemplateHierarchy(), bibAssetXML.toString()));

                    String theTitle = bibAssetXML.getAssetName();
                    // A null asset name leaves the current title and sort key as they are.
                    if(theTitle != null)
                    {
                        setTitle(theTitle);
                        setTitleSortKey(StringHelper.makeSortKey(MarcHelper.removeLeadingArticle(
                                    getTitle()), 150));
                    }

                    populateBibAssetFieldsForResources(bibAssetXML);

                    BibMasterSession bms = (BibMasterSession)EJBFactory.lookup(BibMasterSessionBean.class);
                    // Textbook templates carry extra fields, and these drive bibType, publisher,
                    // author, edition, year and the ISBN summary columns.
                    if (bms.isTemplateForTextbooks(bibAssetXML.getAssetTemplateHierarchy().getTemplateID()))
                    {
                        populateBibAssetFieldsForTextbook(bibAssetXML);
                        if(!StringHelper.isEmpty(bibAssetXML.getDataValue(new Long(35L))))
                        {
                            setBibType(java.lang.Integer.parseInt(bibAssetXML.
                                                    getDataValue(new Long(35L))));
                        }
                        if(!StringHelper.isEmpty(bibAssetXML.getDataValue(new Long(39L))))
                        {
                            try
                            {
                              // Field 39 holds a publisher ID; an unknown ID is logged and clears
                              // the three publisher columns.
                              Publisher p = Publisher.findByPrimaryKey(new Long(bibAssetXML.getDataValue(new Long(39L))));     
                              setTextbookPublisherID(p.getPublisherID());
                              setPublisher(p.getName());
                              setPublisherSortKey(StringHelper.makeSortKey(getPublisher(), 150));
                            }
                            catch(FinderException ex)
                            {
                               logger.warn("Publisher not found -- set to null: " + bibAssetXML.getDataValue(new Long(39L))); 
                               setTextbookPublisherID(null);
                               setPublisher(null);
                               setPublisherSortKey(null);
                            }
                        }
                        else
                        {
                            setTextbookPublisherID(null);
                            setPublisher(null);
                            setPublisherSortKey(null);
                        }
                        setAuthor(bibAssetXML.getDataValue(new Long(30L)));
                        setAuthorSortKey(StringHelper.makeSortKey(getAuthor(),
                                150));
                        setEdition(bibAssetXML.getDataValue(new Long(31L)));
                        setEditionSortKey(StringHelper.makeSortKey(getEdition(),
                                150));
                        if(!StringHelper.isEmpty(bibAssetXML.getDataValue(new Long(32L))))
                        {
                            String pubYear = bibAssetXML.getDataValue(new Long(32L));
                            // The year is parsed with MarcHelper.patternPublicationYear; an empty
                            // field stores null.
                            setPublicationYear(MarcHelper.parseYear(pubYear,MarcHelper.patternPublicationYear));
                        }
                        else
                        {
                            setPublicationYear(null);
                        }

                        // The ISBN summary columns are cleared first so an asset without field 33
                        // keeps none of its previous ISBNs.
                        setTitlePeekISBN(null);
                        setMultiTitlePeekISBN(null);
                        setDisplayableISBNOrISSN(null);
                        setDisplayableStandardNumber(null);
                        AssetXML.FieldItem fi = bibAssetXML.getFieldItem(new Long(33L));
                        if(fi != null)
                        {
                            // extract the ISBN, convert to
                            // safe string, and store as peek
                            String isbnData = fi.getData();
                            java.util.List<StringStringLookup> isbns = ResourceManagerHelper.extractISBNs(isbnData, 0);

                            // populate the sortable isbn list for broad cast matching - limit is 10 isbns
                            StringBuilder multiIsbns = new StringBuilder();
                            int counted = 0;
                            // Reads at most 10 usable ISBNs. Example: sortable forms "a", a
                            // 25-character value and "c" give titlePeekISBN "a" and
                            // multiTitlePeekISBN "a,c", since the long value becomes "" and is
                            // skipped.
                            for(int i = 0; counted < 10 && i < isbns.size(); i++)
                            {
                                String tempTitlePeekISBN = new com.lanvalix.fsc.commons.marc.stdnum.ISBN(isbns.get(i).getStringCode()).getSortable();
                                String displayableISBN = isbns.get(i).getStringCode();

                                if (tempTitlePeekISBN != null)
                                {
                                    if((tempTitlePeekISBN.length() > 20))
                                    {
                                        tempTitlePeekISBN = "";
                                    }

                                    // Only the first ISBN sets titlePeekISBN and the displayable
                                    // columns, which read "ISBN: " plus the code, cut to 150
                                    // characters.
                                    if(i == 0)                                                                          // the first one in the list will be the one displayed
                                    {
                                        setTitlePeekISBN(tempTitlePeekISBN);

                                        if (!StringHelper.isEmpty(displayableISBN))
                                        {
                                            String truncatedISBN = StringHelper.leftMost("ISBN: " + displayableISBN, 150);

                                            setDisplayableStandardNumber(truncatedISBN);
                                            setDisplayableISBNOrISSN(truncatedISBN);
                                        }
                                    }

                                    if(!StringHelper.isEmptyOrWhitespace(tempTitlePeekISBN))
                                    {
                                        multiIsbns.append((counted > 0 ? "," : "") + tempTitlePeekISBN);
                                        ++counted;
                                    }
                                }
                            }

                            if(multiIsbns.length() > 0)
                            {
                                setMultiTitlePeekISBN(multiIsbns.toString());
                            }
                        }
                    }

                 }

        // These flags make preUpdate and postUpdate write the XML and rebuild derived data.
        setMarcModified(true);
        setRecModified(true);
        forceModifyDateUpdated();
    }

    private void populateBibAssetFieldsForResources(BibAssetXML bibAssetXML) throws BaseException {

        // Copies field 51 (bin location) and field 34 (classification ID) into BibAsset, setting
        // null for missing or empty fields. Also copies the replacement price with its currency
        // unit, then saves the row.
        BibAsset ba = getBibAsset();

        try {
            if (!StringHelper.isEmpty(bibAssetXML.getDataValue(new Long(51L)))) {
                ba.setBinLocation(bibAssetXML.getDataValue(new Long(51L)));
            } else {
                ba.setBinLocation(null);
            }
        } catch (AssetXML.FieldNotFoundException ex) {
            ba.setBinLocation(null);
        }

        try {
            if(!StringHelper.isEmpty(bibAssetXML.getDataValue(new Long(34L)))) {
                ba.setTextbookInstructionalClassificationID(new Long(bibAssetXML.getDataValue(new Long(34L))));
            }
            else {
                ba.setTextbookInstructionalClassificationID(null);
            }
        } catch (AssetXML.FieldNotFoundException ex) {
            ba.setTextbookInstructionalClassificationID(null);
        }

        CurrencyValue repPrice = retrieveReplacementPriceFromXML(bibAssetXML);
        // A price without an amount clears both price and currency; an unknown currency code
        // throws.
        if (repPrice != null && repPrice.getAmount() != null) {
            ba.setReplacementPrice(repPrice.getAmount());
            try {
                CurrencyUnit cu = CurrencyUnit.findByCharacterCode(repPrice.getCharacterCode());
                ba.setCurrencyUnitID(cu.getCurrencyUnitID());
            } catch (javax.ejb.FinderException ex) {
                throw new BaseException("Could not find currencyUnit for code: \"" + repPrice.getCharacterCode() + "\"");
            }
        } else {
            ba.setCurrencyUnitID(null);
            ba.setReplacementPrice(null);
        }
        EJBHelper.update(ba);
    }

    private void populateBibAssetFieldsForTextbook(BibAssetXML bibAssetXML)
            throws BaseException, AssetXML.FieldNotFoundException {

        // Copies the textbook template fields into BibAsset: empty fields become null and an
        // unknown vendor ID is logged and cleared. Unlike populateBibAssetFieldsForResources, a
        // missing field here throws AssetXML.FieldNotFoundException.
        BibAsset ba = getBibAsset();

        if (!StringHelper.isEmpty(bibAssetXML.getDataValue(new Long(41L)))) {
            try {
                Vendor v = Vendor.findByPrimaryKey(new Long(bibAssetXML.getDataValue(new Long(41L))));
                ba.setVendorID(v.getVendorID());
                ba.setVendor(v.getName());
            } catch (javax.ejb.FinderException ex) {
                logger.warn("Vendor not found -- set to null: " + bibAssetXML.getDataValue(new Long(41L)));
                ba.setVendorID(null);
                ba.setVendor(null);
            }
        } else {
            ba.setVendorID(null);
            ba.setVendor(null);
        }

        if (!StringHelper.isEmpty(bibAssetXML.getDataValue(new Long(28L)))) {
            ba.setTextbookSubjectID(new Long(bibAssetXML.getDataValue(new Long(28L))));
        } else {
            ba.setTextbookSubjectID(null);
        }

        if (!StringHelper.isEmpty(bibAssetXML.getDataValue(new Long(36L)))) {
            ba.setBudgetCategoryID(new Long(bibAssetXML.getDataValue(new Long(36L))));
        } else {
            ba.setBudgetCategoryID(null);
        }

        if (!StringHelper.isEmpty(bibAssetXML.getDataValue(new Long(46L)))) {
            ba.setAdoptionEnd(new Integer(bibAssetXML.getDataValue(new Long(46L))));
        } else {
            ba.setAdoptionEnd(null);
        }
        if (!StringHelper.isEmpty(bibAssetXML.getDataValue(new Long(45L)))) {
            ba.setAdoptionDistrict(new Integer(bibAssetXML.getDataValue(new Long(45L))));
        } else {
            ba.setAdoptionDistrict(null);
        }
        if (!StringHelper.isEmpty(bibAssetXML.getDataValue(new Long(47L)))) {
            ba.setAdoptionState(new Integer(bibAssetXML.getDataValue(new Long(47L))));
        } else {
            ba.setAdoptionState(null);
        }

        if (!StringHelper.isEmpty(bibAssetXML.getDataValue(new Long(48L)))) {
            ba.setGradeFrom(bibAssetXML.getDataValue(new Long(48L)));
            ba.setGradeFromSortable(BibMasterSpecs.makeSortableGradeLevel(bibAssetXML.getDataValue(new Long(48L))));
        } else {
            ba.setGradeFrom(null);
            ba.setGradeFromSortable(null);
        }

        if (!StringHelper.isEmpty(bibAssetXML.getDataValue(new Long(49L)))) {
            ba.setGradeTo(bibAssetXML.getDataValue(new Long(49L)));
            ba.setGradeToSortable(BibMasterSpecs.makeSortableGradeLevel(bibAssetXML.getDataValue(new Long(49L))));
        } else {
            ba.setGradeTo(null);
            ba.setGradeToSortable(null);
        }

        if (!StringHelper.isEmpty(bibAssetXML.getDataValue(new Long(38L)))) {
            ba.setAdditionalInfo(bibAssetXML.getDataValue(new Long(38L)));
        } else {
            ba.setAdditionalInfo(null);
        }

        if (!StringHelper.isEmpty(bibAssetXML.getDataValue(new Long(37L)))) {
            ba.setCourseID(bibAssetXML.getDataValue(new Long(37L)));
        } else {
            ba.setCourseID(null);
        }

        if (!StringHelper.isEmpty(bibAssetXML.getDataValue(new Long(44L)))) {
            String textID = bibAssetXML.getDataValue(new Long(44L));
            // The text ID keeps its first 30 characters, while note and catalog numbers keep 1000.
            textID = StringHelper.leftMost(textID, 30);
            ba.setTextID(textID);
        } else {
            ba.setTextID(null);
        }

        if (!StringHelper.isEmpty(bibAssetXML.getDataValue(new Long(43L)))) {
            ba.setTextbookNote(StringHelper.truncate(bibAssetXML.getDataValue(new Long(43L)), 1000, false));
        } else {
            ba.setTextbookNote(null);
        }

        if (!StringHelper.isEmpty(bibAssetXML.getDataValue(new Long(40L)))) {
            ba.setPublisherCatalogNumber(StringHelper.truncate(bibAssetXML.getDataValue(new Long(40L)), 1000, false));
        } else {
            ba.setPublisherCatalogNumber(null);
        }

        if (!StringHelper.isEmpty(bibAssetXML.getDataValue(new Long(42L)))) {
            ba.setVendorCatalogNumber(StringHelper.truncate(bibAssetXML.getDataValue(new Long(42L)), 1000, false));
        } else {
            ba.setVendorCatalogNumber(null);
        }

        EJBHelper.update(ba);
    }

    private CurrencyValue retrieveReplacementPriceFromXML(BibAssetXML xml) {
        // Finds the field by the name "Replacement Price" and parses it as currency with 2 decimal
        // places in the user's locale. A missing field, blank text or unparseable text gives null.
        CurrencyValue result = null;
        Long repPriceID = xml.lookupFieldID("Replacement Price");
        if (repPriceID != null) {
            AssetXML.FieldItem fld = xml.getFieldItem(repPriceID);
            if (fld != null) {
                LocaleHelper lh = UserContext.getMyContextLocaleHelper();
                if (!StringHelper.isEmptyOrWhitespace(fld.getData())) {
                    try {
                        result = lh.parseCurrency(fld.getData(), 2);
                    } catch (ParseException ex) {
                        // ignore fields that are not valid number
                    }
                }
            }
        }
        return result;

    }

    // Loads marcData on first use, into the xmlData cache, then returns a copy enriched for
    // display. Non-assets get a 001 with the bibID when missing, textbook lookup names and digital
    // resource details on 856 tags; assets get BibAsset values written into their fields. Callers
    // must save changes to the result through updateXmlData.
    public XMLData retrieveXmlData() throws BaseException {
        XMLData result = null;
        if (getXmlData() == null) {
            PreparedStatement statement = null;
            Connection connection = null;
            ResultSet resultSet = null;
            String serializedMarc = null;
            try {
                connection = new PooledConnection();
                statement = connection.prepareStatement("SELECT marcData FROM BibMaster WITH (NOLOCK) WHERE bibID = ?");
                statement.setLong(1, bibID);
                resultSet = statement.executeQuery();
                // A missing row throws NoSuchEntityException.
                if (!resultSet.next()) {
                    throw new NoSuchEntityException("Row does not exist (bibID: " + bibID + ")");
                }
                // get marc data
                serializedMarc = DbUtilCommon.getNTextFromResultSet(resultSet, "MarcData");
                // re-create BibMarc object
                switch (getCollectionType()) {
                    case 1:
                        // An empty column falls back to the prebuilt empty textbook record; type 4
                        // has no such fallback.
                        if (StringHelper.isEmpty(serializedMarc)) {
                            serializedMarc = SERIALIZED_TEXTBOOK_MARC_EMPTY;
                        }
                        setXmlData(new TextbookMarc(serializedMarc));
                        break;

                    case 4:
                        // retrieve asset template
                        AssetTemplateHierarchyBase template = getAssetTemplate();
                        // re-create the BibAssetXML
                        setXmlData(new BibAssetXML(template, serializedMarc));
                        break;

                    default:
                        if (StringHelper.isEmpty(serializedMarc)) {
                            serializedMarc = SERIALIZED_BIB_MARC_EMPTY;
                        }
                        setXmlData(new BibMarc(serializedMarc));
                        break;
                }
            } catch (BaseException ex) {
                // BaseException and EJBException pass through unchanged; any other failure is
                // wrapped with the bibID.
                throw ex;
            } catch (EJBException ejbex) {
                throw ejbex;
            } catch (Exception e) {
                throw new EJBException("Error executing SQL SELECT MARCDATA FROM BIBMASTER WHERE BIBID = ? (bibID: " + bibID + ")", e);
            } finally {
                DbUtilCommon.closeNoThrow(resultSet, statement, connection);
            }
        }

        if (this.getCollectionType() != BibMasterSpecs.COLLECTION_TYPE_ASSET) {
            // updateMARCData_private removes 001 outside AWOL mode, so it is put back here holding
            // the bibID. This adds the tag to the cached xmlData itself.
            if (((BibMarc) this.getXmlData()).getAllTags(1).size() == 0) {
                ((BibMarc) this.getXmlData()).addTag(((BibMarc) this.getXmlData()).createFixedTag(1, this.getBibID().toString()));
            }

            if (this.getCollectionType() == BibMasterSpecs.COLLECTION_TYPE_TEXTBOOK) {
                // The textbook result is a new TextbookMarc parsed from the cache, so the display
                // names below do not enter the cache.
                result = new TextbookMarc(this.xmlData.toString());
                //get the vendor name and populate the TextbookMarc object.
                try {
                    // Each display lookup is tried separately; a failure is logged and the rest
                    // still run.
                    String vendor = this.getBibTextbook().getVendor();
                    if (vendor != null) {
                        ((TextbookMarc) result).setVendorName(vendor);
                    } else {
                        ((TextbookMarc) result).setVendorName("");
                    }
                } catch (Exception ex) {
                    logger.error("Failed to get vendor for " + this.bibID, ex);
                }

                //get the budget category and populate the TextbookMarc object.
                try {
                    Long budgetCategoryID = this.getBibTextbook().getBudgetCategoryID();
                    if (budgetCategoryID != null) {
                        ((TextbookMarc) result).setBudgetCategoryDescription(
                                TextbookBudgetCategory.findByPrimaryKey(budgetCategoryID).getNameSortKey());
                    }
                } catch (Exception ex) {
                    logger.error("Failed to get Budget Category Description for bibID:" + bibID, ex);
                }

                //If we are running with state repository, get the program and populate the TextbookMarc object
                //with the program name and the publisher name joined.

                UserContext userContext = UserContext.getMyThreadUserContext();
                DistrictContext myContext = userContext.getDistrictContext();
                // When a state repository is in use, the thread switches to the state repository
                // context for the state program lookup and is switched back in the finally block
                // even on failure.
                if (ContextManager.isRunningWithStateRepository()) {
                    try {
                        //Switch to the state repository context while looking up the state program
                        if (!myContext.isStateRepository()) {
                            userContext.setDistrictContext(ContextManager.getCurrentStateRepositoryContext());
                        }
                        Long stateProgramID = getBibTextbook().getStateProgramID();
                        if (stateProgramID != null) {
                            StateProgram sp = StateProgram.findByPrimaryKey(stateProgramID);
                            String publisher = Publisher.findByPrimaryKey(sp.getPublisherID()).getName();
                            String program = sp.getName();
                            ((TextbookMarc) result).setStateProgram(program + " - " + publisher);
                        }
                    } catch (Exception ex) {
                        logger.error("Failed to get State Program Description for bibID:" + bibID, ex);
                    } finally {
                        userContext.setDistrictContext(myContext);
                    }
                }

                //get the Textbook Instructional Classification and populate the TextbookMarc object.
                try {
                    Long classificationID = this.getBibTextbook().getTextbookInstructionalClassificationID();
                    if (classificationID != null) {
                        ((TextbookMarc) result).setInstructionalClassificationDescription(
                                TextbookInstructionalClassification.findByPrimaryKey(classificationID).getName());
                    }
                } catch (Exception ex) {
                    logger.error("Failed to get Textbook Instructional Classification Description for bibID:" + bibID, ex);
                }

                //get the SUBJECT name and populate the TextbookMarc object
                 try {
                    Long subjectID = this.getBibTextbook().getTextbookSubjectID();
                    if (subjectID != null) {
                        ((TextbookMarc) result).setSubjectDescription(
                                TextbookSubject.findByPrimaryKey(subjectID).getNameSortKey());
                    }
                } catch (Exception ex) {
                    logger.error("Failed to get Textbook Subject Description for bibID:" + bibID, ex);
                }
                if (publisher != null) {
                    // get the publisher
                    ((TextbookMarc) result).setPublisherName(this.getPublisher());
                } else // textbook MARc will return empty publisher
                {
                    ((TextbookMarc) result).setPublisherName("");
                }
            }

            // Non-textbooks also get a copy, so the digital resource details below never change
            // the cache.
            BibMarc tempData = (this.getCollectionType() == BibMasterSpecs.COLLECTION_TYPE_TEXTBOOK) ? (BibMarc) result
                    : new BibMarc(this.getXmlData().toString());

            Collection drCol = DigitalResource.findByBibID_NoForceWrite(this.getBibID());
            if (drCol.size() > 0) {
                Iterator itr = drCol.iterator();
                while (itr.hasNext()) {
                    DigitalResource dr = (DigitalResource) itr.next();
                    // Each digital resource is matched to its 856 tag by tag ID, and its file
                    // flag, user ID and file name are copied onto the tag.
                    Tag drTag = tempData.getTagByID((int) dr.getTagID());

                    if (drTag != null && drTag.getTagNumber() == 856) {
                        BibSubfieldTag856 tag856 = (BibSubfieldTag856) drTag;
                        tag856.setDigitalResource(dr.isIsFileResource());
                        tag856.setUserID(dr.getUserID());
                        tag856.setFileName(dr.getFileName());
                        tempData.updateTag(drTag.getTagID(), tag856);
                    }
                }
            }
            
            result = tempData;
        } else {
            BibAssetXML bibAssetXML = (BibAssetXML) this.getXmlData();
            // The asset result is a copy reparsed from the cache, with BibAsset values filled in.
            result = new BibAssetXML(bibAssetXML.getAssetTemplateHierarchy(), bibAssetXML.toString());
            result = populateBibAssetXMLForResources((BibAssetXML) result);
            if (BibMasterSpecs.isTemplateForTextbooks(bibAssetXML.getAssetTemplateHierarchy().getTemplateID())) {
                result = populateBibAssetXMLForTextbook((BibAssetXML) result);
            }
        }
        return result;
    }

    private BibAssetXML populateBibAssetXMLForResources(BibAssetXML data) throws BaseException {

        // Writes BibAsset's classification ID into field 34; a field missing from the template or
        // a rejected value is skipped.
        BibAsset ba = getBibAsset();

        try {
            data.setDataValue(new Long(34L),
                    ObjectHelper.makeStringFromObject(ba.getTextbookInstructionalClassificationID()), false);
        } catch (AssetXML.FieldNotFoundException ex) {
            // field not in the template: skip
        } catch (FieldInvalidException ex) {
            // value rejected by the field: skip
        }

        return data;
    }

    private BibAssetXML populateBibAssetXMLForTextbook(BibAssetXML data) throws BaseException {

        // Writes the subject, vendor, publisher and budget category IDs into fields 28, 41, 39 and
        // 36, skipping any field the template lacks or rejects.
        BibAsset ba = getBibAsset();

        try {
            data.setDataValue(new Long(28L),
                    ObjectHelper.makeStringFromObject(ba.getTextbookSubjectID()), false);
        } catch (AssetXML.FieldNotFoundException ex) {
            // field not in the template: skip
        } catch (FieldInvalidException ex) {
            // value rejected by the field: skip
        }

        try {
            data.setDataValue(new Long(41L),
                    ObjectHelper.makeStringFromObject(ba.getVendorID()), false);
        } catch (AssetXML.FieldNotFoundException ex) {
            // field not in the template: skip
        } catch (FieldInvalidException ex) {
            // value rejected by the field: skip
        }

        try {
            data.setDataValue(new Long(39L),
                    ObjectHelper.makeStringFromObject(getTextbookPublisherID()), false);
        } catch (AssetXML.FieldNotFoundException ex) {
            // field not in the template: skip
        } catch (FieldInvalidException ex) {
            // value rejected by the field: skip
        }

        try {
            data.setDataValue(new Long(36L),
                    ObjectHelper.makeStringFromObject(ba.getBudgetCategoryID()), false);
        } catch (AssetXML.FieldNotFoundException ex) {
            // field not in the template: skip
        } catch (FieldInvalidException ex) {
            // value rejected by the field: skip
        }

        return data;
    }	

	// Processes a new MARC record for types other than assets: caches a cleaned copy, refreshes
	// shelf and ebook flags, rebuilds every summary column, recomputes sha1 and syncs the library
	// or textbook companion. It leaves recModified set and importRecord cleared.
	private void updateMARCData_private(BibMarc newMARCData)
		throws BaseException {

		// collection type 1 holds textbooks
		if (getCollectionType() == BibMasterSpecs.COLLECTION_TYPE_TEXTBOOK) {
			// A textbook record only accepts TextbookMarc, since later steps cast the cache to it.
			if (!(newMARCData instanceof TextbookMarc)) {
				throw new BaseException("Can not set a BibMarc when textbook is set on BibMaster.");
			}
		}

		// The caller's record is copied, so the steps below change only the cached copy.
		BibMarc copyOfMarcData = newMARCData.copyBibMarc();
		copyOfMarcData.updateBibSubTypeForAudiobooks();
		setXmlData(copyOfMarcData);

		BibMarc bibMarc = (BibMarc) getXmlData();
		// The UD marc site info version for the previous sha1 is cleared before a new sha1 is
		// computed.
		if (this.getSha1() != null) {
			UniversalDiscoveryMcFeelyVersionHelper.clearMarcSiteInfoVersion(this.sha1);
		}

        if ( !DestinySystemProperties.isInAWOLServerMode()){
            // 001 is removed outside AWOL mode; retrieveXmlData adds it back with the bibID.
            bibMarc.deleteTag(1);
        }

		if (!isSkipUpdateTimestamp()) {
			// The transaction date uses the current time unless skipUpdateTimestamp is set.
			bibMarc.buildTransactionDate(this.getNow());
		}
		bibMarc.build008Tag(isImportRecord());

		bibMarc.squish();
		if (bibMarc.getTag(852) != null) {
			bibMarc.deleteTag(852);
		}

		// Example: MARC marks an ebook and the district is on Lanvalix Shelf, so false is stored;
		// MARC marks none, so false is stored without asking the district.
		boolean localLanvalixEbook = bibMarc.isLanvalixEBook();
		// The Lanvalix ebook flag is stored as false whenever the district is on Lanvalix Shelf,
		// even if the MARC marks the record as a Lanvalix ebook.
		if (localLanvalixEbook) {
			try {
				localLanvalixEbook = !ConfigDistrict.find().isOnLanvalixShelf();
			} catch (FinderException ex) {
				throw new BaseException("Unable to retrieve Lanvalix Shelf flag from district", ex);
			}
		}
		setLanvalixEBook(localLanvalixEbook);

		try {
			boolean integrated = ConfigDistrict.find().isIntegratedShelf();
	
			// Material types 4 and 16 of collection type 0 in an integrated district can become
			// shelf bibs; a ktsid found in the MARC sets both shelf fields and adds a note tag.
			// Any other record loses both shelf fields.
			if ((bibMarc.getMaterialType() == 4 
					|| bibMarc.getMaterialType() == 16) 
					&& integrated 
					&& this.collectionType == 0) { 
			
				if (!isShelfBib() || getShelfKtsid() == null) {
					Long ktsid = MarcHelper.findLanvalixShelfKtsid(bibMarc);
					if (ktsid != null) {
						setShelfKtsid(ktsid);
						setShelfBib(true);
						bibMarc = MarcHelper.addLanvalixShelfNoteTag(bibMarc);
					}
				}
			
				//always remove lanvalix shelf tags
				MarcHelper.removeAllLanvalixShelfTags(bibMarc);
			} else {
				if (isShelfBib() || getShelfKtsid() != null) {
					setShelfBib(false);
					setShelfKtsid(null);
				}
			}

		} catch (FinderException ex) {
			throw new BaseException("Unable to retrieve Lanvalix Shelf flag from district", ex);
		}


		// Every summary column is emptied first so values missing from the new MARC do not survive
		// from the previous record.
		setTitle("");
		this.setTitleSortKey("");
		this.setLanguage("");
		this.setDisplayableISBNOrISSN("");
		this.setDisplayableStandardNumber("");
		this.setEdition("");
		this.setEditionSortKey("");
		this.setElectronicResource("");
		this.setTitlePeekISBN("");
		this.setMultiTitlePeekISBN("");
		this.setSha1("");
		
		if (getCollectionType() == BibMasterSpecs.COLLECTION_TYPE_TEXTBOOK) {

			TextbookMarc castedMarc = (TextbookMarc) getXmlData();
			
			boolean stateRepository = UserContext.getMyThreadUserContext().getDistrictContext().isStateRepository(); 
			boolean stateTextbookAtDistrict = false;
			
			// District-side copies of state textbooks keep their publisher ID; others look it up
			// by the MARC publisher name, and any failure stores null.
			if (!stateRepository) {
				BibTextbook btb = this.getBibTextbook();
				 stateTextbookAtDistrict = btb.getStateBibID() != null;
				 
			}

			if (!stateTextbookAtDistrict) {
				String publisherName = castedMarc.getPublisher();
				if (StringHelper.isEmpty(publisherName)) {
					setTextbookPublisherID(null);		
				} else {
					try {
						Publisher publisher = Publisher.findByNameInDistrict(publisherName);
						setTextbookPublisherID(publisher.getPublisherID());
					} catch (Exception ex) {
						setTextbookPublisherID(null);
					}
				}
			}
		}

		// Publisher keeps 150 characters, and its sort key is made from that cut value.
		if (StringHelper.isEmpty(bibMarc.getPublisher())) {
			setPublisher(null);
			setPublisherSortKey(null);
		} else {
			setPublisher(StringHelper.leftMost(bibMarc.getPublisher(), 150));
			setPublisherSortKey(StringHelper.makeSortKey(this.getPublisher(), 150));
		}

		SubfieldTag titleTag = bibMarc.getMainTitleTag();
		this.setBibType(bibMarc.getMaterialType());
		SubfieldTag editionTag;
		SubfieldTag electronicTag;
		SubfieldTag isbnTag;
		// MARC tags: 250 edition, 856 electronic location, 020 ISBN, 008 fixed-length data
		editionTag = (SubfieldTag)(bibMarc.getTag(250));
		electronicTag = (SubfieldTag)(bibMarc.getTag(856));
		isbnTag = (SubfieldTag)(bibMarc.getTag(20));
		FixedTag tag008 = (FixedTag) bibMarc.getTag(8);
		setPublicationYear(bibMarc.getPublishingYear());

		setAuthor(StringHelper.leftMost (bibMarc.getAuthor(), 150));
		setAuthorSortKey(StringHelper.leftMost (bibMarc.getAuthorSortKey(), 150));
		// Only types 0 and 2 store a default call number.
		if (this.getCollectionType() == BibMasterSpecs.COLLECTION_TYPE_LIBRARY || this.getCollectionType() == BibMasterSpecs.COLLECTION_TYPE_MEDIA) {
			this.setDefaultCallNumber(bibMarc.getDefaultSpineLabelCallNumber());
		}

		if (titleTag != null) {
			// Title and title sort key are set only when there is a main title tag, otherwise they
			// stay "".
			setTitle(StringHelper.leftMost (titleTag.getDisplayable(2, true), 150));
			setTitleSortKey(StringHelper.leftMost (titleTag.getSortable(), 150));
		}
		Subfield editionSubfield;
		if( editionTag != null ) {
			editionSubfield = editionTag.getSubfield('a');
			if( editionSubfield != null) {
				this.setEdition(StringHelper.leftMost(editionSubfield.getData(), 150));
				this.setEditionSortKey(StringHelper.makeSortKey(this.edition, 150));
			}
		}
		// Language comes from 008 positions 35 to 37 when 008 exists.
		if (tag008 != null) {
			setLanguage(tag008.getSubString(35, 3));
		}

		updateElectronicResourceData(electronicTag);

		// Takes up to 10 ISBNs from the 020 tags. Only the first tag sets titlePeekISBN, and tags
		// with no sortable value are skipped. Example: sortables null, "a", "b" set no peek and
		// give "a,b".
		if (isbnTag != null) {
			List<SubfieldTag> isbns = bibMarc.getAllTags(20);
			StringBuilder multiIsbns = new StringBuilder();
			int counted = 0;
			for (int i = 0; counted < 10 && i < isbns.size(); i++) {
				String tempTitlePeekISBN = isbns.get(i).getSortable();

				if (tempTitlePeekISBN == null) {
					continue;
				} else if (tempTitlePeekISBN.length() > 20) {
					tempTitlePeekISBN = "";
				}

				// i is equal to 0 'coz we want the first sortable ISBN
				if (i == 0) {
					setTitlePeekISBN(tempTitlePeekISBN);
				}

				if (!StringHelper.isEmptyOrWhitespace(tempTitlePeekISBN)) {
					multiIsbns.append(counted > 0 ? "," : "")
							.append(tempTitlePeekISBN);
					counted++;
				}
			}
			if (multiIsbns.length() > 0) {
				setMultiTitlePeekISBN(multiIsbns.toString());
			}
		}

		Connection conn = null;
		try {
			conn = new PooledConnection();
			// Computed after all MARC changes above, since the hash covers the final record.
			String sha1 = BibMaster.universalDiscoveryDocumentIDForBibMARC(conn, bibMarc, bibID);
			this.setSha1(sha1);
		} finally {

			DbUtil.closeNoThrow(conn);
		}

		setDisplayableISBNOrISSN(MarcHelper.getDisplayableISBNOrISSN(bibMarc));
		if (this.getDisplayableISBNOrISSN() != null) {
			this.setDisplayableISBNOrISSN(StringHelper.leftMost(this.getDisplayableISBNOrISSN(), 150));
		}

		setDisplayableStandardNumber(MarcHelper.getDisplayablePreferredStandardNumber(bibMarc));
		if (this.getDisplayableStandardNumber() != null) {
			this.setDisplayableStandardNumber(StringHelper.leftMost(this.getDisplayableStandardNumber(), 150));
		}

		// The companion row is synced from the processed MARC through the session bean and kept in
		// the cache.
		if (getCollectionType() == BibMasterSpecs.COLLECTION_TYPE_LIBRARY || getCollectionType() == BibMasterSpecs.COLLECTION_TYPE_MEDIA) { //data in the Library section of the BibMarc have changed update the BibLibrary object.
			BibMasterSession bms = (BibMasterSession) EJBFactory.lookup(BibMasterSessionBean.class);
			setBibLibrary(bms.synchronizeBibLibraryWithBibmaster(this.getBibID(), bibMarc, getCollectionType()));
		} else if (getCollectionType() == BibMasterSpecs.COLLECTION_TYPE_TEXTBOOK) { //update the bibTextbook object 
			BibMasterSession bms = (BibMasterSession) EJBFactory.lookup(BibMasterSessionBean.class);
			setBibTextbook(bms.synchronizeBibTextbookWithBibmaster(getBibID(), (TextbookMarc)bibMarc));
		}

        setRecModified(true);
        setImportRecord(false);
	}

	// $u sets the electronic resource, and $y, or $z when $y is absent, sets its displayable text.
	// A null tag changes nothing.
	public void updateElectronicResourceData(SubfieldTag electronicTag) {
		if (electronicTag != null) {
			Subfield subU = electronicTag.getSubfield('u');
			Subfield subY = electronicTag.getSubfield('y');
			Subfield subZ = electronicTag.getSubfield('z');

			if (subU != null) {
				this.setElectronicResource(subU.getData());
			}

			if (subY != null) {
				this.setElectronicResourceDisplayable(subY.getData());
			} else if (subZ != null) {
				this.setElectronicResourceDisplayable(subZ.getData());
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(" bibID: " + bibID + ", ");
		sb.append(" xmlData: " + xmlData + ", ");
		sb.append(" created: " + created + ", ");
		sb.append(" dateUpdated: " + dateUpdated + ", ");
		sb.append(" bibType: " + bibType + ", ");
		sb.append(" title: " + title + ", ");
		sb.append(" titleSortKey: " + titleSortKey + ", ");
		sb.append(" author: " + author + ", ");
		sb.append(" authorSortKey: " + authorSortKey + ", ");
		sb.append(" edition: " + edition + ", ");
		sb.append(" editionSortKey: " + editionSortKey + ", ");
		sb.append(" publisher: " + publisher + ", ");
		sb.append(" publisherSortKey: " + publisherSortKey + ", ");
		sb.append(" language: " + language + ", ");
		sb.append(" displayableStandardNumber: " + displayableStandardNumber + ", ");
		sb.append(" displayableISBNOrISSN: " + displayableISBNOrISSN + ", ");
		sb.append(" electronicResource: " + electronicResource + ", ");
		sb.append(" electronicResourceDisplayable: " + electronicResourceDisplayable + ", ");
		sb.append(" titlePeekISBN: " + titlePeekISBN + ", ");
		sb.append("Long webPathHeadingID: " + webPathHeadingID + ", ");
		sb.append("Long textbookPublisherID: " + textbookPublisherID + ", ");
		sb.append(" collectionType: " + collectionType + ", ");
		sb.append(" imageCaption: " + imageCaption + ", ");
		sb.append(" imageFilename: " + imageFilename + ", ");
    	sb.append(" publicationYear: " + publicationYear + ", ");
    	sb.append("lanvalixEBook: " + lanvalixEBook + ", ");
    	sb.append("modifiedBySync: " + modifiedBySync + ", ");
    	sb.append("BibLibrary bibLibrary: " + bibLibrary + ", ");
    	sb.append("BibTextbook bibTextbook: " + bibTextbook + ", ");
    	sb.append("BibAsset bibAsset: " + bibAsset + ", ");
    	sb.append("skipUpdateTimestamp: " + skipUpdateTimestamp + ", ");
    	sb.append("importRecord: " + importRecord + ", ");
    	sb.append("recModified: " + recModified + ", ");
    	sb.append("marcModified: " + marcModified + ", ");
    	sb.append("lanvalixEBookModified: " + lanvalixEBookModified + ", ");
    	sb.append("textbookPublisherIDModified: " + textbookPublisherIDModified + ", ");
		return sb.toString();
	}


	public static BibMasterVO getVO(Long bibID)
			throws javax.ejb.FinderException {
		// Loads the VO by primary key through EJBHelper.
		return (BibMasterVO)EJBHelper.findByPK(BibMasterVO.class, bibID);
	}


	public static BibMasterVO getBlankVO() {
		return (BibMasterVO)EJBHelper.getVO(BibMasterVO.class);
	}

	public static BibMasterVO getVO(BibMaster bibMaster)
			throws BaseException {

		// Builds a VO from the given entity's current state.
		BibMasterVO vo = getBlankVO();

		vo.initialize(bibMaster);

		return vo;
	}


	public BibMasterVO getVO()
			throws BaseException {
		return getVO(this);
	}
	
	// Marks dateUpdated as dirty and gives it a new Timestamp. The current time is used unless
	// skipUpdateTimestamp is set, in which case the previous time is kept. dateUpdated must
	// already be set, which prePersist does for every saved row.
	private void forceModifyDateUpdated() {
		setDateUpdatedNeedsToBeDirty(true);
		long prevDateUpdated = this.dateUpdated.getTime();
		long currentDateUpdated = this.skipUpdateTimestamp ? prevDateUpdated : System.currentTimeMillis() ;
		this.dateUpdated = new Timestamp(currentDateUpdated);
	}

	public Boolean checkForDirtyOverride(String propertyName) {
		// Returns the dirty state to report for one property, or null for properties it has no
		// rule for. For textbooks, modifiedBySync reports the stored flag in a district and always
		// dirty in the state repository; dateUpdated is reported dirty while
		// forceModifyDateUpdated's flag is set.
		Boolean isDirty = null;
		if (getCollectionType() == BibMasterSpecs.COLLECTION_TYPE_TEXTBOOK) {
			if ("modifiedBySync".equals(propertyName)) {
				if (!UserContext.isMyContextStateRepository()) {
					//reflect what the modifiedBySync setting was from the db, they cannot change it in the district
					isDirty = this.isModifiedBySync();
				} else {
					//always dirty, they are setting it
					isDirty = Boolean.TRUE;
				}	
			}
		}
		
		//puts an update trigger on dateUpdated
		if ("dateUpdated".equals(propertyName)) {
			if (isDateUpdatedNeedsToBeDirty()) {
				isDirty = Boolean.TRUE;
			}
		}
		
		return isDirty;
	}
	
	// a change to modifiedBySync alone does not count as dirty for textbooks
	public int[] checkForDirtyOverride(String[] propertyNames,	int[] dirtyIndexes) {
		// Example: for a textbook where the only dirty index points at "modifiedBySync", an empty
		// array is returned; with two or more dirty properties the indexes are returned unchanged.
		if (dirtyIndexes != null && dirtyIndexes.length == 1 && 1 == getCollectionType()) {
			if ("modifiedBySync".equals(propertyNames[dirtyIndexes[0]])){
				dirtyIndexes = new int[0];				
			} 
		}
		return dirtyIndexes;
	}

	@Override
	public void mergeMyTransients(BibMaster persistentEntity) {
		// Copies xmlData and every change flag onto the given instance so its callbacks act on
		// this change; the companion caches are not copied.
		persistentEntity.setXmlData(this.getXmlData());
		persistentEntity.setMarcModified(this.isMarcModified());
		persistentEntity.setRecModified(this.isRecModified());
		persistentEntity.setSkipUpdateTimestamp(this.isSkipUpdateTimestamp());
		persistentEntity.setImportRecord(this.isImportRecord());
		persistentEntity.setLanvalixEBookModified(this.isLanvalixEBookModified());
		persistentEntity.setResoldModified(isResoldModified());
		persistentEntity.setTextbookPublisherIDModified(isTextbookPublisherIDModified());
		persistentEntity.setDateUpdatedNeedsToBeDirty(isDateUpdatedNeedsToBeDirty());
	}
	
	// Deletes each BibDocumentJoin row of this bib; a failure is only logged, so the bib removal
	// continues.
	private void removeBibDocuments() {
		try {
			Collection<BibDocumentJoin> docs = BibDocumentJoin.findByBibID(getBibID());
			for (BibDocumentJoin doc : docs) {
				doc.removeViaSQL();
			}			
		} catch (BaseException ex) {
			logger.error("Error removing bib document join-->", ex);
		}	
		
	}

	private boolean isDateUpdatedNeedsToBeDirty() {
		return dateUpdatedNeedsToBeDirty;
	}

	private void setDateUpdatedNeedsToBeDirty(boolean dateUpdatedNeedsToBeDirty) {
		this.dateUpdatedNeedsToBeDirty = dateUpdatedNeedsToBeDirty;
	}

	public boolean isResoldShelfBib() {
		return resoldShelfBib;
	}

	public void setResoldShelfBib(boolean resoldShelfBib) {
		this.resoldShelfBib = resoldShelfBib;
	}

	public String getResoldShelfID() {
		return resoldShelfID;
	}

	// Empty or null values are stored as given; others keep 24 characters.
	public void setResoldShelfID(String resoldShelfID) {
		if (StringHelper.isEmpty(resoldShelfID)) {
			this.resoldShelfID = resoldShelfID;
		} else {
			this.resoldShelfID = StringHelper.leftMost(resoldShelfID, 24); 
		}
	}

	public int getResoldMaterialType() {
		return resoldMaterialType;
	}

	public void setResoldMaterialType(int resoldMaterialType) {
		// Only a real change raises resoldModified, which makes postUpdate refresh the UD ebook
		// flags.
		if (this.resoldMaterialType != resoldMaterialType) {
			setResoldModified(true);
		}
			
		this.resoldMaterialType = resoldMaterialType;
	}

	public String getSha1() {
		return sha1;
	}

	public void setSha1(String sha1) {
		this.sha1 = sha1;
	}
	
	public String getDefaultCallNumber() {
		return defaultCallNumber;
	}

	// Empty or null values are stored as given; others keep 120 characters.
	public void setDefaultCallNumber(String defaultCallNumber) {
		if (StringHelper.isEmpty(defaultCallNumber)) {
			this.defaultCallNumber = defaultCallNumber;
		} else {
			this.defaultCallNumber = StringHelper.leftMost(defaultCallNumber, 120);
		}
	}

	public boolean isUdLanvalixEbook() {
		return udLanvalixEbook;
	}

	public void setUdLanvalixEbook(boolean udLanvalixEbook) {
		this.udLanvalixEbook = udLanvalixEbook;
	}

	public boolean isUdNonLanvalixEbook() {
		return udNonLanvalixEbook;
	}

	public void setUdNonLanvalixEbook(boolean udNonLanvalixEbook) {
		this.udNonLanvalixEbook = udNonLanvalixEbook;
	}

	public boolean isLegacyTextbookCover() {
		return legacyTextbookCover;
	}

	public void setLegacyTextbookCover(boolean legacyTextbookCover) {
		this.legacyTextbookCover = legacyTextbookCover;
	}
}
