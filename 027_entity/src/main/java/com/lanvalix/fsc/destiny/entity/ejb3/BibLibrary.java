/*
 * Holds a persistent, per-library record keyed by bibID, which caches display and sort values
 * taken from a BibMarc record. synchronizeWithBibMaster is the main path: it resets and refills
 * publisher, extent, summary, subtype and cataloging form, then calls the lexile, Fountas and
 * Pinnell, interest grade, reading grade, series and digital-provider helpers, and finally clears
 * the recon state. The transient temporaryModified flag is raised when temporary changes and is
 * carried across merges by mergeMyTransients. The pre-update callback consumes that flag by
 * invalidating cached Copy entities for this bib. Title suggestions come either from a thread
 * user-context override or from a database search.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
import com.lanvalix.fsc.destiny.entity.vopac.VopacSearchHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ExtentVO;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibSubType;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag521;
import com.lanvalix.fsc.destiny.util.marc.MarcHelper;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;
import com.lanvalix.fsc.jbosshelper.ejb3.MergeTransients;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.ejb.FinderException;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.PostLoad;
import javax.persistence.PreRemove;
import javax.persistence.PreUpdate;
import javax.persistence.Transient;

import org.hibernate.CallbackException;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * Dynamic update makes Hibernate write only the changed columns, and the entity sits in a
 * transactional second-level cache.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Cache(usage = CacheConcurrencyStrategy.TRANSACTIONAL)
@EntityCache(type = CacheType.LARGE)
public class BibLibrary extends ConsortiumEntity implements Serializable,
	MergeTransients<BibLibrary> {

    private static final long serialVersionUID = 1L;
    private static final DestinyLogger logger = new DestinyLogger("BibLibrary", BibLibrary.class);

    @Id
    private Long bibID;
    private boolean isBrief;
    private boolean temporary;
    private String displayableLCCN;
    /**
     * The lexile fields start as empty strings and are always set back to "" by
     * synchronizeWithBibMasterForLexiles when no well-formed tag exists.
     */
    private String lexileDisplayable = "";
    private String lexileSortable = "";
    private Timestamp lastReconDate;
    private boolean reconMiss;
    private String publisher260a;
    private String extent;
    private String extentSortKey;
    private Timestamp lastFountasAndPinnellUpdate;
    private String fountasAndPinnell = "";
    private Integer fountasAndPinnellSortable;
    private Long bibSubTypeID;
    private String displayableSummary;
    private Long extentQuantity;
    private Long extentUnit;

    /**
     * Starts at zero, but synchronizeWithBibMasterForReadingGradeLevel sets it to null when the
     * record has no reading grade tag.
     */
    private BigDecimal readingGradeLevel = BigDecimal.ZERO;

    private String interestGradeLevelDisplayable = "";
    private int interestGradeLevelFromSortable;
    /**
     * Both interest grade bounds are 0 when the record has no well-formed interest grade tag.
     */
    private int interestGradeLevelToSortable;

    private Long digitalContentProviderID;
    private String seriesDisplayable;

    /**
     * Set to 1 when the MARC record conforms to RDA and to 0 otherwise, during
     * synchronizeWithBibMaster.
     */
    private int descriptiveCatForm;

    /**
     * Not persisted; it lives only in memory between a change to temporary and the next pre-update
     * callback.
     */
    @Transient
    private boolean temporaryModified;

    /**
     * JPA needs a no-argument constructor to build instances when loading rows.
     */
    public BibLibrary() {
    }

    /**
     * Builds an unpersisted instance. Because temporary defaults to false, passing true raises
     * temporaryModified, while passing false leaves it unset.
     */
    public BibLibrary(Long bibID, boolean temporary) {
	logger.logEnter("create");
	setBibID(bibID);
	setTemporary(temporary);
	logger.logExit("create");
    }

    /**
     * Returns the instance produced by EJBHelper.create, so callers should keep that returned
     * object rather than build their own.
     */
    public static BibLibrary createBibLibrary(Long bibID, boolean temporary) throws BaseException {
	logger.logEnter("create");
	BibLibrary bibLib = doCreate(bibID, temporary);
	logger.logExit("create");
	return bibLib;
    }

    private static final BibLibrary doCreate(Long bibID, boolean temporary) throws BaseException {
	logger.logEnter("create");
	BibLibrary bibLib = new BibLibrary();
	bibLib.setBibID(bibID);
	bibLib.setTemporary(temporary);
	// The local reference is replaced with the result of create, and that result is what gets
	// returned.
	bibLib = EJBHelper.create(bibLib);
	logger.logExit("create");
	return bibLib;
    }

    @Override
    public Serializable getPK() {
	return getBibID();
    }

    public Long getBibID() {
	return bibID;
    }

    public void setBibID(Long bibID) {
	this.bibID = bibID;
    }

    public boolean getIsBrief() {
	return isBrief;
    }

    private void setIsBrief(boolean isBrief) {
	this.isBrief = isBrief;
    }

    public boolean getTemporary() {
	return temporary;
    }

    /**
     * Raises the modified flag only on a real change. For example, false to true sets it, while
     * true to true does nothing, so no extra cache invalidation runs in preUpdate.
     */
    public void setTemporary(boolean temporary) {
	if (getTemporary() != temporary) {
	    this.temporary = temporary;
	    setTemporaryModified(true);
	}
    }

    public String getDisplayableLCCN() {
	return displayableLCCN;
    }

    private void setDisplayableLCCN(String displayableLCCN) {
	this.displayableLCCN = displayableLCCN;
    }

    public String getLexileDisplayable() {
	return lexileDisplayable;
    }

    private void setLexileDisplayable(String lexileDisplayable) {
	this.lexileDisplayable = lexileDisplayable;
    }

    public String getLexileSortable() {
	return lexileSortable;
    }

    private void setLexileSortable(String lexileSortable) {
	this.lexileSortable = lexileSortable;
    }

    public Timestamp getLastReconDate() {
	return lastReconDate;
    }

    public void setLastReconDate(Timestamp lastReconDate) {
	this.lastReconDate = lastReconDate;
    }

    public boolean isReconMiss() {
	return reconMiss;
    }

    public void setReconMiss(boolean reconMiss) {
	this.reconMiss = reconMiss;
    }

    public String getPublisher260a() {
	return publisher260a;
    }

    private void setPublisher260a(String publisher260a) {
	this.publisher260a = publisher260a;
    }

    public String getExtent() {
	return extent;
    }

    private void setExtent(String extent) {
	this.extent = extent;
    }

    public String getExtentSortKey() {
	return extentSortKey;
    }

    private void setExtentSortKey(String extentSortKey) {
	this.extentSortKey = extentSortKey;
    }

    public Timestamp getLastFountasAndPinnellUpdate() {
	return lastFountasAndPinnellUpdate;
    }

    private void setLastFountasAndPinnellUpdate(Timestamp lastFountasAndPinnellUpdate) {
	this.lastFountasAndPinnellUpdate = lastFountasAndPinnellUpdate;
    }

    public String getFountasAndPinnell() {
	return fountasAndPinnell;
    }

    private void setFountasAndPinnell(String fountasAndPinnell) {
	this.fountasAndPinnell = fountasAndPinnell;
    }

    public Integer getFountasAndPinnellSortable() {
	return fountasAndPinnellSortable;
    }

    private void setFountasAndPinnellSortable(Integer fountasAndPinnellSortable) {
	this.fountasAndPinnellSortable = fountasAndPinnellSortable;
    }

    public Long getBibSubTypeID() {
	return bibSubTypeID;
    }

    private void setBibSubTypeID(Long bibSubTypeID) {
	this.bibSubTypeID = bibSubTypeID;
    }

    /**
     * Public entry to the private subtype setter, for callers outside the MARC sync path.
     */
    public void resetBibSubTypeID(Long bibSubTypeID) {
	setBibSubTypeID(bibSubTypeID);
    }

    public String getDisplayableSummary() {
	return displayableSummary;
    }

    private void setDisplayableSummary(String displayableSummary) {
	this.displayableSummary = displayableSummary;
    }

    public Long getExtentQuantity() {
	return extentQuantity;
    }

    private void setExtentQuantity(Long extentQuantity) {
	this.extentQuantity = extentQuantity;
    }

    public Long getExtentUnit() {
	return extentUnit;
    }

    private void setExtentUnit(Long extentUnit) {
	this.extentUnit = extentUnit;
    }

    public BigDecimal getReadingGradeLevel() {
	return readingGradeLevel;
    }

    private void setReadingGradeLevel(BigDecimal readingGradeLevel) {
	this.readingGradeLevel = readingGradeLevel;
    }

    public String getInterestGradeLevelDisplayable() {
	return interestGradeLevelDisplayable;
    }

    private void setInterestGradeLevelDisplayable(String interestGradeLevelDisplayable) {
	this.interestGradeLevelDisplayable = interestGradeLevelDisplayable;
    }

    public int getInterestGradeLevelFromSortable() {
	return interestGradeLevelFromSortable;
    }

    private void setInterestGradeLevelFromSortable(int interestGradeLevelFromSortable) {
	this.interestGradeLevelFromSortable = interestGradeLevelFromSortable;
    }

    public int getInterestGradeLevelToSortable() {
	return interestGradeLevelToSortable;
    }

    private void setInterestGradeLevelToSortable(int interestGradeLevelToSortable) {
	this.interestGradeLevelToSortable = interestGradeLevelToSortable;
    }

    public boolean isTemporaryModified() {
	return temporaryModified;
    }

    private void setTemporaryModified(boolean temporaryModified) {
	this.temporaryModified = temporaryModified;
    }

    public Long getDigitalContentProviderID() {
	return digitalContentProviderID;
    }

    public void setDigitalContentProviderID(Long digitalContentProviderID) {
	this.digitalContentProviderID = digitalContentProviderID;
    }

    public String getSeriesDisplayable() {
	return seriesDisplayable;
    }

    public void setSeriesDisplayable(String seriesDisplayable) {
	// Stores at most 150 characters, the same limit that the series sync applies directly to the
	// field.
	this.seriesDisplayable = StringHelper.truncate(seriesDisplayable, 150, false);
    }

    @SuppressWarnings({"unchecked", "unchecked"})
    public Collection getTitleSuggestions(Long siteID, int numSuggestions) {
	Collection result = new ArrayList();
	UserContext uc = UserContext.getMyThreadUserContext();
	String csl = (String) uc.getObject("TITLE_SUGGESTIONS");
	if (csl != null) {
	    String[] tokens = csl.split(",");
	    for (String tok : tokens) {
		if (!StringHelper.isEmpty(tok)) {
		    // A non-numeric token throws NumberFormatException here, and nothing catches it.
		    result.add(new Long(tok));
		}
	    }
	} else {
	    Connection conn = null;
	    try {
		conn = new PooledConnection();
		// On BaseException the error is logged and the empty list created above is returned.
		result = VopacSearchHelper.getBacoForBibID(conn, getBibID(), siteID, numSuggestions);
	    } catch (BaseException be) {
		logger.error("Error getting title suggestions", be);
	    } finally {
		// The pooled connection is closed in every outcome, including when creating it failed and
		// conn is still null.
		DbUtil.closeNoThrow(conn);
	    }
	}
	return result;
    }

    void synchronizeWithBibMasterForRecon(BibMarc marc, Timestamp lastReconDate, int collectionType) throws BaseException {
	// This order matters: synchronizeWithBibMaster nulls lastReconDate at its end, so setting the
	// date first would erase it.
	synchronizeWithBibMaster(marc, collectionType);
	setLastReconDate(lastReconDate);
    }

    void synchronizeWithBibMaster(BibMarc marc, int collectionType) {
	setIsBrief(marc.isBrief(collectionType));
	setDisplayableLCCN(MarcHelper.getDisplayableLCCN(marc));
	// Reset first so a record without a publisher clears any stale value; the 264 loop also
	// depends on this field starting empty.
	setPublisher260a("");

	if (marc.doesConformToRda()) {
	    // search 264 tags for publisher
	    Iterator iter = marc.getAllTags(264).iterator();
	    // Stops at the first 264 tag whose second indicator is '1' and which has a subfield a.
	    // That value is cut to 150 characters.
	    while (iter.hasNext() && StringHelper.isEmpty(getPublisher260a())) {
		SubfieldTag pubTag = (SubfieldTag) iter.next();
		if (pubTag != null && pubTag.getSecondIndicator() == '1') {
		    Subfield publisherSubfield = pubTag.getSubfield('a');
		    if (publisherSubfield != null) {
			setPublisher260a(StringHelper.leftMost(publisherSubfield.getData(), 150));
		    }
		}
	    }

	} else {
	    // non-RDA records take the publisher from the 260 tag
	    SubfieldTag publisherTag = (SubfieldTag) marc.getTag(260);
	    // Only the first 260 tag is consulted.
	    if (publisherTag != null) {
		Subfield publisherSubfield = publisherTag.getSubfield('a');
		if (publisherSubfield != null) {
		    setPublisher260a(StringHelper.leftMost(publisherSubfield.getData(), 150));
		}
	    }
	}

	// Cleared so that a record with no 300 tags leaves no stale extent behind.
	setExtent("");
	setExtentSortKey("");

	List<String> extentCandidates = new ArrayList<String>();
	List<SubfieldTag> extentTags = marc.getAllTags(300);
	if (extentTags != null) {
	    for (SubfieldTag subfieldTag : extentTags) {
		List<Subfield> extentSubfields = subfieldTag.getSubfields('a');
		if (extentSubfields != null) {
		    for (Subfield subfield : extentSubfields) {
			if (subfield != null) {
			    String data = subfield.getData().trim();
			    // Drops one trailing MARC punctuation mark, so "32 p. ;" becomes "32 p.".
			    if (data.endsWith(";") || data.endsWith(":")) {
				data = data.substring(0, data.length() - 1).trim();
			    }
			    extentCandidates.add(data);
			}
		    }
		}
	    }
	}
	if (extentCandidates != null && !extentCandidates.isEmpty()) {

	    // Defaults to the first candidate, which is replaced by the first candidate whose parsed
	    // unit is UNIT_MINUTE. For example, ["1 videodisc", "90 min."] would pick "90 min." if it
	    // parses to minutes.
	    String extentLocal = extentCandidates.get(0);
	    try {
		// MARC field 300 may contain multiple instances & subfield 'a' entries.
		// Ultimatley there is no way to parse them to determine the actual Extent of the item. In order to display
		// something meaningful the following order of preference is given.
		// 1. Use the first field/subfield to set the extent for display purposes. From that use the information contained
		//    within the field/subfield to attempt to find an extent entry that contains Minutes. Use that as the actual
		//    value for the extent. This also sets the sorting key.
		ExtentVO vo = MarcHelper.parseExtentInfo(extentLocal);
		for (String candidate : extentCandidates) {
		    ExtentVO tmpVO = MarcHelper.parseExtentInfo(candidate);
		    if (tmpVO.getUnit() == ExtentVO.UNIT_MINUTE) {
			// Extent is in minutes so we can use that as the extent.
			extentLocal = candidate;
			vo = tmpVO;
			break;
		    }
		}
		setExtent(StringHelper.leftMost(extentLocal, 150));
		setExtentSortKey(StringHelper.makeSortKey(extentLocal, 150));
		// With no recognised unit the quantity is stored as null, so quantity and unit are either
		// both set or both null.
		if (vo.getUnit() == null) {
		    setExtentQuantity(null);
		} else {
		    setExtentQuantity(new Long(vo.getQuantity()));
		}
		setExtentUnit(vo.getUnit());
	    } catch (NumberFormatException ex) {
		logger.error("Unable to format extent infomation for " + extentLocal + " in MARC record");
	    }
	}

	// Only the first 520 tag's subfield a is used, shortened at a word boundary to about 125
	// characters with ellipses.
	SubfieldTag summaryTag = (SubfieldTag) marc.getTag(520);
	setDisplayableSummary("");
	if (summaryTag != null) {
	    Subfield summarySubfield = summaryTag.getSubfield('a');
	    if (summarySubfield != null) {
		setDisplayableSummary(StringHelper.truncateToWordAddingEllipses(summarySubfield.getData(), 125));
	    }
	}

	String bibSubType = marc.getBibSubType();
        
	Long bibSubTypeID = null;
	// Any exception during the lookup is treated as "no subtype", so bibSubTypeID ends up null.
	try {
	    if (!StringHelper.isEmpty(bibSubType)) {
		BibSubType bst = BibSubType.findByBibTypeAndName(marc.getMaterialType(), bibSubType);
		if (bst != null) {
		    bibSubTypeID = bst.getBibSubTypeIDAsLong();
		}
	    }
	}catch(Exception ex){
	    //not found
	}

	setBibSubTypeID(bibSubTypeID);
        
        if(marc.doesConformToRda()){
            setDescriptiveCatForm(1);
        }else {
            setDescriptiveCatForm(0);
        }

	// Each helper overwrites its own fields from this record. Passing null as lastUpdate leaves
	// the Fountas and Pinnell timestamp unchanged.
	synchronizeWithBibMasterForLexiles(marc);
	synchronizeWithBibMasterForFountasPinnell(marc, null);
	synchronizeWithBibMasterForInterestGradeLevel(marc);
	synchronizeWithBibMasterForReadingGradeLevel(marc);
	synchronizeWithBibMasterForSeriesDisplayable(marc);
	linkDigitalContentProvider(marc);

	// Direct field writes clear the recon state; the recon variant then sets the date again.
	lastReconDate = null;
	reconMiss = false;
    }

    @PreRemove
    @PostLoad
    private void preLoadPostRemove() {
	temporaryModified = false;
    }

    @PreUpdate
    @SuppressWarnings({"unchecked", "unchecked"})
    private void preUpdate() {
	// Runs only when temporary actually changed since the flag was last cleared, and then
	// invalidates cached Copy entities that have this bibID.
	if (temporaryModified) {
	    Connection conn = null;
	    try {
		conn = new PooledConnection();
		EJBHelper.invalidateEntityCache(conn, Copy.class, ("SELECT copyID FROM Copy WHERE bibID = " + getBibID()));
	    } catch (BaseException ex) {
		// Wraps the failure in Hibernate's CallbackException, so the error comes out of the update
		// callback instead of being swallowed.
		throw new CallbackException("Failed to invalidate copy entity cache on bibID: " + getBibID(), ex);
	    } finally {
		DbUtil.closeNoThrow(conn);
		// The flag is cleared even when invalidation failed, so the next update will not retry it.
		temporaryModified = false;
	    }
	}
    }

    void synchronizeWithBibMasterForLexiles(BibMarc marc) {
	// The displayable and sortable lexile values are always set together, or both reset to "".
	BibSubfieldTag521 lexileTag = marc.getWellFormedLexileTag();
	if (lexileTag != null) {
	    setLexileDisplayable(lexileTag.getLexileDisplayable());
	    setLexileSortable(lexileTag.getLexileSortable());
	} else {
	    setLexileDisplayable("");
	    setLexileSortable("");
	}
    }

    @SuppressWarnings({"unchecked", "unchecked"})
    void synchronizeWithBibMasterForSeriesDisplayable(BibMarc marc) {

	List<SubfieldTag> seriesDisplayTag490 = marc.getAllTags(490);
	Iterator iter490 = seriesDisplayTag490.iterator();
	SubfieldTag subField490;
	// Writes the field directly rather than through the setter, starting from null so that a
	// record without series tags clears the old value.
	seriesDisplayable = null;
	while (iter490.hasNext()) {
	    subField490 = (SubfieldTag) iter490.next();
	    if (subField490.getSubfield('a') != null) {
		seriesDisplayable = subField490.getSubfield('a').getData();
	    }
	    if (subField490.getSubfield('v') != null) {
		if (!StringHelper.isEmptyOrWhitespace(seriesDisplayable)) {
		    seriesDisplayable = seriesDisplayable + " " + subField490.getSubfield('v').getData();
		} else {
		    seriesDisplayable = subField490.getSubfield('v').getData();
		}
	    }
	    if (!StringHelper.isEmptyOrWhitespace(seriesDisplayable)) {
		break;
	    }
	}
	// The 440 tags are consulted only when no 490 tag produced non-blank text.
	if (StringHelper.isEmptyOrWhitespace(seriesDisplayable)) {
	    List<SubfieldTag> seriesDisplayTag440 = marc.getAllTags(440);
	    Iterator iter440 = seriesDisplayTag440.iterator();
	    SubfieldTag subField440;
	    while (iter440.hasNext()) {
		subField440 = (SubfieldTag) iter440.next();
		if (subField440.getSubfield('a') != null) {
		    seriesDisplayable = subField440.getSubfield('a').getData();
		}
		if (subField440.getSubfield('v') != null) {
		    if (!StringHelper.isEmptyOrWhitespace(seriesDisplayable)) {
			seriesDisplayable = seriesDisplayable + " " + subField440.getSubfield('v').getData();
		    } else {
			seriesDisplayable = subField440.getSubfield('v').getData();
		    }
		}
		if (!StringHelper.isEmptyOrWhitespace(seriesDisplayable)) {
		    break;
		}
	    }
	}
	// Truncation to 150 characters is applied here because the setter is bypassed.
	if (!StringHelper.isEmpty(seriesDisplayable)) {
	    seriesDisplayable = StringHelper.truncate(seriesDisplayable, 150, false);
	}
    }

    void synchronizeWithBibMasterForInterestGradeLevel(BibMarc marc) {
	// Only the first well-formed tag is used; with none, the text becomes "" and both bounds
	// become 0.
	List<BibSubfieldTag521> interestGradeLevelTags = marc.getWellFormedInterestGradeLevelTagList();
	if (interestGradeLevelTags.size() > 0) {
	    BibSubfieldTag521 interestGradeLevelTag = interestGradeLevelTags.get(0);
	    setInterestGradeLevelDisplayable(interestGradeLevelTag.getInterestGradeLevelDisplayable());
	    int temp = interestGradeLevelTag.getInterestGradeLevelFromSortable().intValue();
	    setInterestGradeLevelFromSortable(temp);
	    temp = interestGradeLevelTag.getInterestGradeLevelToSortable().intValue();
	    setInterestGradeLevelToSortable(temp);
	} else {
	    setInterestGradeLevelDisplayable("");
	    setInterestGradeLevelFromSortable(0);
	    setInterestGradeLevelToSortable(0);
	}
    }

    void synchronizeWithBibMasterForReadingGradeLevel(BibMarc marc) {
	List<BibSubfieldTag521> readingGradeLevelTags = marc.getWellFormedReadingGradeLevelTagList();
	if (readingGradeLevelTags.size() > 0) {
	    BibSubfieldTag521 readingGradeLevelTag = readingGradeLevelTags.get(0);
	    // Only the first well-formed tag is used. With none, the value becomes null rather than
	    // zero.
	    setReadingGradeLevel(new BigDecimal(readingGradeLevelTag.getReadingGradeLevel()));
	} else {
	    setReadingGradeLevel(null);
	}
    }

    void linkDigitalContentProvider(BibMarc marc) {
	// A BaseException is logged and not rethrown, so a linking failure never stops the rest of the
	// sync.
	try {
	    DigitalContentProviderSpecs.linkProviderToTitle(this, marc);
	} catch (BaseException ex) {
	    logger.error("Failed to link digital content provider with bib " + getBibID());
	}
    }

    void synchronizeWithBibMasterForFountasPinnell(BibMarc marc, Timestamp lastUpdate) {
	BibSubfieldTag521 tag = marc.getWellFormedFountasAndPinnellTag();
	if (tag != null) {
	    setFountasAndPinnell(tag.getFountasAndPinnell());
	    setFountasAndPinnellSortable(tag.getFountasAndPinnellSortable());
	} else {
	    setFountasAndPinnell("");
	    setFountasAndPinnellSortable(null);
	}
	// The update timestamp is written only when a non-null value is given; the full sync passes
	// null.
	if (lastUpdate != null) {
	    setLastFountasAndPinnellUpdate(lastUpdate);
	}
    }

    public BibMaster getBibMaster() throws FinderException {
		// Loads the master record that shares this entity's bibID.
		return BibMaster.findByPrimaryKey(this.getBibID());
    }

    public static final BibLibrary findByPrimaryKey(Long bibID) throws FinderException {
		// Throws FinderException when no row matches, per the declared signature.
		return (BibLibrary) EJBHelper.findByPK(BibLibrary.class, bibID);
    }

    public BibLibraryVO getVO() {
		// Gets a VO instance from EJBHelper and fills it from this entity's current state.
		BibLibraryVO vo = (BibLibraryVO) EJBHelper.getVO(com.lanvalix.fsc.destiny.entity.ejb3.BibLibraryVO.class);
		vo.initialize(this);
		return vo;
    }

    @Override
    public void mergeMyTransients(BibLibrary persistentEntity) {
	// JPA merge does not copy @Transient fields, so the pending flag is copied across by hand;
	// otherwise preUpdate on the managed copy would skip invalidation.
	persistentEntity.setTemporaryModified(this.isTemporaryModified());
    }

    public int getDescriptiveCatForm() {
        return descriptiveCatForm;
    }

    public void setDescriptiveCatForm(int descriptiveCatForm) {
        this.descriptiveCatForm = descriptiveCatForm;
    }
}
