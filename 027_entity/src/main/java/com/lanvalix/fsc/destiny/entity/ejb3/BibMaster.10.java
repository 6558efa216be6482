package com.lanvalix.fsc.destiny.entity.ejb3;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
import com.lanvalix.fsc.destiny.entity.UniversalDiscoveryMcFeelyVersionHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.DestinySystemProperties;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.FixedTag;
import com.lanvalix.fsc.destiny.util.marc.MarcHelper;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarc;
import com.lanvalix.fsc.destiny.util.xml.XMLData;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;
import com.lanvalix.fsc.jbosshelper.ejb3.DirtyOverridable;
import com.lanvalix.fsc.jbosshelper.ejb3.MergeTransients;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import javax.ejb.FinderException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Transient;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * Persisted bib record whose IDs come from the sBibID sequence. With dynamicUpdate only changed
 * columns are written, which is why the checkForDirtyOverride hooks below can add or remove
 * properties from an update.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@Cache(usage=CacheConcurrencyStrategy.TRANSACTIONAL)
@EntityCache(type=CacheType.LARGE)

@GenericGenerator(name="HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters=@Parameter(name="seqName", value="sBibID") )


@NamedQueries({

	@NamedQuery(name="BibMaster.findByStateBibID",
			query = "FROM BibTextbook WHERE stateBibID = :stateBibID"),
			
	@NamedQuery(name = "BibMaster.findBySortableTitleAndMaterial",
			query = " FROM BibMaster "
			+ " WHERE collectionType = :collectionType"
			+ " AND titleSortKey = :titleSortKey"
			+ " AND bibType = :bibType"),
	@NamedQuery(name="BibMaster.findAll", 
			query=" FROM BibMaster"), 
	@NamedQuery(name="BibMaster.findWPEItemsPriorToUpdatedTime", 
			query=" FROM BibMaster WHERE collectionType = :collectionType  AND dateUpdated < :dateUpdated")
})

public class BibMaster extends ConsortiumEntity implements MergeTransients<BibMaster>, DirtyOverridable {
	
	private static DestinyLogger logger = new DestinyLogger("bibmaster", BibMaster.class);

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
	public Long webPathHeadingID;
	public Long textbookPublisherID;
	
	public int collectionType;
	public String imageCaption;
	public String imageFilename;
	public Integer publicationYear;
	public boolean lanvalixEBook;
	
	public boolean resoldShelfBib;
	public String resoldShelfID;
	public int resoldMaterialType;
	public String sha1;
	
	public String defaultCallNumber;
	
	/**
	 * Flag to indicate the BibMaster was last modified via the sync process.
	 */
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
	private boolean textbookPublisherIDModified;

	@Transient
	private boolean dateUpdatedNeedsToBeDirty;	

	// Rebuilds the stored MARC and every column derived from it. All edits go to the object from
	// copyBibMarc, stored as xmlData, not to newMARCData. Collection type 1 must be given a
	// TextbookMarc, or a BaseException is thrown before anything changes.
	private void updateMARCData_private(BibMarc newMARCData)
		throws BaseException {

		// collection type 1 holds textbooks
		if (getCollectionType() == 1) {
			if (!(newMARCData instanceof TextbookMarc)) {
				throw new BaseException("Can not set a BibMarc when textbook is set on BibMaster.");
			}
		}

		BibMarc copyOfMarcData = newMARCData.copyBibMarc();
		copyOfMarcData.updateBibSubTypeForAudiobooks();
		setXmlData(copyOfMarcData);

		BibMarc bibMarc = (BibMarc) getXmlData();
		// The old sha1 is cleared here because a new one is computed further down.
		if (this.getSha1() != null) {
			UniversalDiscoveryMcFeelyVersionHelper.clearMarcSiteInfoVersion(this.sha1);
		}

        // Tag 001 is kept only in AWOL server mode.
        if ( !DestinySystemProperties.isInAWOLServerMode()){
            bibMarc.deleteTag(1);
        }

		if (!isSkipUpdateTimestamp()) {
			bibMarc.buildTransactionDate(this.getNow());
		}
		// The import flag passed here is cleared at the end of this method, so only the first
		// rebuild after setImportRecord(true) treats the record as an import.
		bibMarc.build008Tag(isImportRecord());

		bibMarc.squish();
		if (bibMarc.getTag(852) != null) {
			bibMarc.deleteTag(852);
		}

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
	
			// Shelf linking needs material type 4 or 16, an integrated shelf and collection type
			// 0. Any other record loses its shelf flag and ktsid.
			if ((bibMarc.getMaterialType() == 4 
					|| bibMarc.getMaterialType() == 16) 
					&& integrated 
					&& this.collectionType == 0) { 
			
				// An existing link is kept. A missing ktsid leaves the flags as they were.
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


		// Derived fields are blanked first so a value missing from the new MARC does not leave a
		// stale one behind. The publisher is set to null instead, just below.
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
		
		if (getCollectionType() == 1) {

			TextbookMarc castedMarc = (TextbookMarc) getXmlData();
			
			boolean stateRepository = UserContext.getMyThreadUserContext().getDistrictContext().isStateRepository(); 
			boolean stateTextbookAtDistrict = false;
			
			// A district copy of a state textbook (stateBibID set) keeps its publisher ID; only
			// the state repository or local textbooks resolve it again.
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

		if (StringHelper.isEmpty(bibMarc.getPublisher())) {
			setPublisher(null);
			setPublisherSortKey(null);
		} else {
			// Display and sort columns are cut to 150 characters, so a 200-character publisher
			// keeps its first 150.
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
		if (this.getCollectionType() == 0 || this.getCollectionType() == 2) {
			this.setDefaultCallNumber(bibMarc.getDefaultSpineLabelCallNumber());
		}

		if (titleTag != null) {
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
		if (tag008 != null) {
			// The language code is read from 008 positions 35 to 37.
			setLanguage(tag008.getSubString(35, 3));
		}

		updateElectronicResourceData(electronicTag);

		// Up to 10 non-blank sortable ISBNs are joined with commas. One longer than 20 characters
		// becomes blank and is left out. Example: sortables "111", null, "222" give multi
		// "111,222" and titlePeekISBN "111".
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

		// The connection is closed in every case, even when computing the document ID throws.
		Connection conn = null;
		try {
			conn = new PooledConnection();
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

		// Collection types 0 and 2 sync BibLibrary and type 1 syncs BibTextbook. Other types sync
		// neither.
		if (getCollectionType() == 0 || getCollectionType() == 2) { //data in the Library section of the BibMarc have changed update the BibLibrary object.
			BibMasterSession bms = (BibMasterSession) EJBFactory.lookup(BibMasterSessionBean.class);
			setBibLibrary(bms.synchronizeBibLibraryWithBibmaster(this.getBibID(), bibMarc, getCollectionType()));
		} else if (getCollectionType() == 1) { //update the bibTextbook object 
			BibMasterSession bms = (BibMasterSession) EJBFactory.lookup(BibMasterSessionBean.class);
			setBibTextbook(bms.synchronizeBibTextbookWithBibmaster(getBibID(), (TextbookMarc)bibMarc));
		}

        setRecModified(true);
        setImportRecord(false);
	}

	// Takes the 856 tag. Subfield u sets the resource and y wins over z for its display text. A
	// missing subfield or null tag leaves the current values untouched.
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
		return (BibMasterVO)EJBHelper.findByPK(BibMasterVO.class, bibID);
	}


	public static BibMasterVO getBlankVO() {
		return (BibMasterVO)EJBHelper.getVO(BibMasterVO.class);
	}

	public static BibMasterVO getVO(BibMaster bibMaster)
			throws BaseException {

		BibMasterVO vo = getBlankVO();

		vo.initialize(bibMaster);

		return vo;
	}


	public BibMasterVO getVO()
			throws BaseException {
		return getVO(this);
	}
	
	// dateUpdated must be non-null. With skipUpdateTimestamp the time stays the same but the flag
	// still forces the column into the update.
	private void forceModifyDateUpdated() {
		setDateUpdatedNeedsToBeDirty(true);
		long prevDateUpdated = this.dateUpdated.getTime();
		long currentDateUpdated = this.skipUpdateTimestamp ? prevDateUpdated : System.currentTimeMillis() ;
		this.dateUpdated = new Timestamp(currentDateUpdated);
	}

	// Null means no override, leaving dirty checking to the default. For textbooks outside the
	// state repository, modifiedBySync counts as dirty only when its stored value is true.
	public Boolean checkForDirtyOverride(String propertyName) {
		Boolean isDirty = null;
		if (getCollectionType() == 1) {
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
		// An empty array means the entity is not updated, so a change limited to modifiedBySync is
		// never written on its own.
		if (dirtyIndexes != null && dirtyIndexes.length == 1 && 1 == getCollectionType()) {
			if ("modifiedBySync".equals(propertyNames[dirtyIndexes[0]])){
				dirtyIndexes = new int[0];				
			} 
		}
		return dirtyIndexes;
	}

	// Carries the transient change flags and xmlData over to the managed copy on merge. The
	// BibLibrary, BibTextbook and BibAsset references are not carried over.
	@Override
	public void mergeMyTransients(BibMaster persistentEntity) {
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
	
	private void removeBibDocuments() {
		// The first failure is logged and stops the loop, so later joins stay in place, and the
		// caller never sees the error.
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

	public void setResoldShelfID(String resoldShelfID) {
		// Null and empty values are stored unchanged. Anything else is cut to 24 characters.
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
		// The resold flag is raised only when the value actually changes, so setting the same type
		// again does not mark it modified.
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

	public void setDefaultCallNumber(String defaultCallNumber) {
		// Null and empty values are stored unchanged. Anything else is cut to 120 characters.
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
