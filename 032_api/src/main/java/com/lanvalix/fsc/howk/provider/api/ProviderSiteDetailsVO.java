package com.lanvalix.fsc.howk.provider.api;

import com.lanvalix.fsc.cache.api.Cacheable;
import com.lanvalix.fsc.howk.provider.api.enums.UDMaterialType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Simple ValueObject (POJO) holding the site details of a content instance.
 *
 */
@JsonIgnoreProperties(value={"cacheId"},ignoreUnknown=true)
public class ProviderSiteDetailsVO implements Cacheable,Serializable {

	// Instances go into a cache through Cacheable. Changing this ID makes older serialized copies
	// unreadable.
	private static final long serialVersionUID = 1L;

	private String documentID;

	// The reading-program, Fountas and Lexile lists start empty so the add methods work on a new
	// object. A constructor or setter can still replace them with null.
	private List<ProviderReadingProgramVO> acceleratedReader = new ArrayList<ProviderReadingProgramVO>();
	
	private List<ProviderReadingProgramVO> readingCounts = new ArrayList<ProviderReadingProgramVO>();
	
	// subjects and siteNames have no default and stay null until assigned.
	private List<String> subjects;
	
	private String locationID;

	private String copyLocation;
	
	private String ktsId;
	
	private String flrId;

	private UDMaterialType materialType;

	private List<String> siteNames;

	private String acquisitionDate_v2;
	
	private List<String> fountasInfo_v3 = new ArrayList<String>();

	private List<LexileInfoVO_v3> lexileInfo_v3 = new ArrayList<LexileInfoVO_v3>();
	
	private Long cacheVersion_v5;
	
	private boolean unmodified_v5;
	
	private String bestCallNumber;

	/**
	 * Constructor
	 */
	public ProviderSiteDetailsVO() {
	}

	/**
	 * Copy Constructor
	 * @param psvo to copy from
	 */
	public ProviderSiteDetailsVO(final ProviderSiteDetailsVO psvo) {
		// Lists are shared with the source rather than copied, so adding to a list through either
		// object shows in both.
		this.documentID = psvo.documentID;		
		this.bestCallNumber = psvo.bestCallNumber;
		this.acceleratedReader = psvo.acceleratedReader;
		this.readingCounts = psvo.readingCounts;
		this.subjects = psvo.subjects;
		this.locationID = psvo.locationID;
		this.copyLocation = psvo.copyLocation;
		this.ktsId = psvo.ktsId;
		this.flrId = psvo.flrId;
		this.materialType = psvo.materialType;
		this.siteNames = psvo.siteNames;
		this.acquisitionDate_v2 = psvo.acquisitionDate_v2;
		this.lexileInfo_v3 = psvo.lexileInfo_v3;
		this.fountasInfo_v3 = psvo.fountasInfo_v3;
		this.cacheVersion_v5 = psvo.cacheVersion_v5;
		this.unmodified_v5 = psvo.unmodified_v5;
	}	
	
	/**
	 * Constructor
	 * @param documentID VO Argument
	 * @param bestCallNumber VO Argument
	 * @param acceleratedReader VO Argument
	 * @param readingCounts VO Argument
	 * @param subjects VO Argument
	 * @param visibleAtSite VO Argument
	 * @param locationID VO Argument
	 * @param copyLocation VO Argument
	 * @param ktsId VO Argument
	 * @param flrId VO Argument
	 * @param marc856Tags VO Argument
	 * @param materialType VO Argument
	 * @param siteName VO Argument
	 * @param siteGUID VO Argument
	 */
	public ProviderSiteDetailsVO(final String documentID,
			final String bestCallNumber,
			final List<ProviderReadingProgramVO> acceleratedReader,
			final List<ProviderReadingProgramVO> readingCounts,
			final List<String> subjects,
			final boolean visibleAtSite,
			final String locationID,
			final String copyLocation,
			final String ktsId,
			final String flrId,
			List<Provider856Link> marc856Tags,
			final UDMaterialType materialType,
			final List<String> siteName,
			final String siteGUID) {
		// fountasInfo_v3 and lexileInfo_v3 keep their empty defaults here. acquisitionDate_v2,
		// cacheVersion_v5 and unmodified_v5 keep Java defaults (null, null, false).
		super();
		this.documentID = documentID;
		this.bestCallNumber = bestCallNumber;
		this.acceleratedReader = acceleratedReader;
		this.readingCounts = readingCounts;
		this.subjects = subjects;
		this.locationID = locationID;
		this.copyLocation = copyLocation;
		this.ktsId = ktsId;
		this.flrId = flrId;
		this.materialType = materialType;
		this.siteNames = siteName;
	}

	/**
	 * Constructor
	 * @param documentID VO Argument
	 * @param bestCallNumber VO Argument
	 * @param acceleratedReader VO Argument
	 * @param readingCounts VO Argument
	 * @param subjects VO Argument
	 * @param visibleAtSite VO Argument
	 * @param locationID VO Argument
	 * @param copyLocation VO Argument
	 * @param ktsId VO Argument
	 * @param flrId VO Argument
	 * @param marc856Tags VO Argument
	 * @param materialType VO Argument
	 * @param siteName VO Argument
	 * @param siteGUID VO Argument
	 * @param acquisitionDate_v2 VO Argument			
	 */
	public ProviderSiteDetailsVO(final String documentID,
			final String bestCallNumber,
			final List<ProviderReadingProgramVO> acceleratedReader,
			final List<ProviderReadingProgramVO> readingCounts,
			final List<String> subjects,
			final boolean visibleAtSite,
			final String locationID,
			final String copyLocation,
			final String ktsId,
			final String flrId,
			final List<Provider856Link> marc856Tags,
			final UDMaterialType materialType,
			final List<String> siteName,
			final String siteGUID,
			final String acquisitionDate_v2) {
		// Each longer constructor delegates to the one before and then sets only the fields that
		// version added.
		this(documentID, bestCallNumber, acceleratedReader, readingCounts,
				subjects, visibleAtSite, locationID, copyLocation, ktsId, flrId, marc856Tags, materialType, siteName, siteGUID);
		this.acquisitionDate_v2 = acquisitionDate_v2;
	}
	
	/**
	 * Constructor
	 * @param documentID VO Argument
	 * @param bestCallNumber VO Argument
	 * @param acceleratedReader VO Argument
	 * @param readingCounts VO Argument
	 * @param subjects VO Argument
	 * @param visibleAtSite VO Argument
	 * @param locationID VO Argument
	 * @param copyLocation VO Argument
	 * @param ktsId VO Argument
	 * @param flrId VO Argument
	 * @param materialType VO Argument
	 * @param siteName VO Argument
	 * @param siteGUID VO Argument
	 * @param acquisitionDate_v2 VO Argument
	 * @param serviceLexileList_v3 VO Argument			
	 */
	public ProviderSiteDetailsVO(final String documentID,
			final String bestCallNumber,
			final List<ProviderReadingProgramVO> acceleratedReader,
			final List<ProviderReadingProgramVO> readingCounts,
			final List<String> subjects,
			final boolean visibleAtSite,
			final String locationID,
			final String copyLocation,
			final String ktsId,
			final String flrId,
			List<Provider856Link> marc856Tags,
			final UDMaterialType materialType,
			final List<String> siteName,
			final String siteGUID,
			final String acquisitionDate_v2,
			final List<LexileInfoVO_v3> serviceLexileList_v3) {
		// A null list passed here replaces the empty default, and addLexileInfo_v3 then throws
		// NullPointerException.
		this(documentID, bestCallNumber, acceleratedReader, readingCounts,
				subjects, visibleAtSite, locationID, copyLocation, ktsId, flrId, marc856Tags, materialType,
				siteName, siteGUID, acquisitionDate_v2);
		this.lexileInfo_v3 = serviceLexileList_v3;
	}
	
	/**
	 * Constructor
	 * @param documentID VO Argument
	 * @param bestCallNumber VO Argument
	 * @param acceleratedReader VO Argument
	 * @param readingCounts VO Argument
	 * @param subjects VO Argument
	 * @param visibleAtSite VO Argument
	 * @param locationID VO Argument
	 * @param copyLocation VO Argument
	 * @param ktsId VO Argument
	 * @param flrId VO Argument
	 * @param materialType VO Argument
	 * @param siteName VO Argument
	 * @param siteGUID VO Argument
	 * @param acquisitionDate_v2 VO Argument
	 * @param serviceLexileList_v3 VO Argument
	 * @param cacheVersion_v5 VO Argument
	 * @param unmodified_v5 VO Argument			
	 */
	public ProviderSiteDetailsVO(final String documentID,
			final String bestCallNumber,
			final List<ProviderReadingProgramVO> acceleratedReader,
			final List<ProviderReadingProgramVO> readingCounts,
			final List<String> subjects,
			final boolean visibleAtSite,
			final String locationID,
			final String copyLocation,
			final String ktsId,
			final String flrId,
			List<Provider856Link> marc856Tags,
			final UDMaterialType materialType,
			final List<String> siteName,
			final String siteGUID,
			final String acquisitionDate_v2,
			final List<LexileInfoVO_v3> serviceLexileList_v3,
			final Long cacheVersion_v5,
			final boolean unmodified_v5) {
		// cacheVersion_v5 is a Long and may be null. unmodified_v5 defaults to false when not
		// given.
		this(documentID, bestCallNumber, acceleratedReader, readingCounts,
				subjects, visibleAtSite, locationID, copyLocation, ktsId, flrId, marc856Tags, materialType,
				siteName, siteGUID, acquisitionDate_v2, serviceLexileList_v3);
		this.cacheVersion_v5 = cacheVersion_v5;
		this.unmodified_v5 = unmodified_v5;
	}

	/**
	 * Get
	 * @return Text
	 */
	public String getDocumentID() {
		return this.documentID;
	}
	/**
	 * Set with the value passed in
	 * @param v String 
	 */
	public void setDocumentID(final String v) {
		this.documentID = v;
	}
		
	/**
	 * Get
	 * @return Text
	 */
	public String getBestCallNumber() {
		return this.bestCallNumber;
	}
	/**
	 * Set with the value passed in
	 * @param v String 
	 */
	public void setBestCallNumber(final String v) {
		this.bestCallNumber = v;
	}
	
	/**
	 * Get
	 * @return List of ReadingProgramVO
	 */
	public List<ProviderReadingProgramVO> getReadingCounts() {
		return this.readingCounts;
	}
	/**
	 * Set with the value passed in
	 * @param readingCounts List of ReadingProgramVO 
	 */
	public void setReadingCounts(final List<ProviderReadingProgramVO> readingCounts) {
		this.readingCounts = readingCounts;
	}
	
	/**
	 * Get
	 * @return List of ReadingProgramVO
	 */
	public List<ProviderReadingProgramVO> getAcceleratedReader() {
		return this.acceleratedReader;
	}
	/**
	 * Set with the value passed in
	 * @param acceleratedReader List of ReadingProgramVO 
	 */
	public void setAcceleratedReader(final List<ProviderReadingProgramVO> acceleratedReader) {
		this.acceleratedReader = acceleratedReader;
	}

	/**
	 * Get
	 * @return List of String
	 */
	public List<String> getSubjects() {
		return this.subjects;
	}
	/**
	 * Set with the value passed in
	 * @param subjects List of String
	 */
	public void setSubjects(final List<String> subjects) {
		this.subjects = subjects;
	}
	
	/**
	 * Get
	 * @return locationID
	 */
	public String getLocationID() {
		return this.locationID;
	}
	/**
	 * Set with the value passed in
	 * @param v String 
	 */
	public void setLocationID(final String v) {
		this.locationID = v;
	}
	
	/**
	 * Get
	 * @return copyLocation
	 */
	public String getCopyLocation() {
		return this.copyLocation;
	}
	/**
	 * Set with the value passed in
	 * @param v String 
	 */
	public void setCopyLocation(final String v) {
		this.copyLocation = v;
	}
		
	/**
	 * Get
	 * @return ktsId
	 */
	public String getKtsId() {
		return this.ktsId;
	}
	/**
	 * Set with the value passed in
	 * @param v String 
	 */
	public void setKtsId(final String v) {
		this.ktsId = v;
	}
	
	/**
	 * Get
	 * @return flrId
	 */
	public String getFlrId() {
		return this.flrId;
	}
	/**
	 * Set with the value passed in
	 * @param v String 
	 */
	public void setFlrId(final String v) {
		this.flrId = v;
	}

	/**
	 * Get
	 * @return UDMaterialType
	 */
	public UDMaterialType getMaterialType() {
		return this.materialType;
	}
	/**
	 * Set with the value passed in
	 * @param v UDMaterialType 
	 */
	public void setMaterialType(final UDMaterialType v) {
		this.materialType = v;
	}

	/**
	 * Get
	 * @return List of String
	 */
	public List<String> getSiteNames() {
		return this.siteNames;
	}
	/**
	 * Set with the value passed in
	 * @param siteNames List of String
	 */
	public void setSiteNames(final List<String> siteNames) {
		this.siteNames = siteNames;
	}
		
	// The cache key is the document ID, so changing documentID changes which entry this object
	// maps to. A null documentID gives a null key. cacheId is listed in JsonIgnoreProperties, so
	// it is never written and is skipped on input.
	@Override
	public String getCacheId() {
		return this.documentID;
	}
	
	/**
	 * Get
	 * @return acquisitionDate_v2
	 */
	public String getAcquisitionDate_v2() {
		return this.acquisitionDate_v2;
	}
	/**
	 * Set with the value passed in
	 * @param acquisitionDate_v2 String 
	 */
	public void setAcquisitionDate_v2(final String acquisitionDate_v2) {
		this.acquisitionDate_v2 = acquisitionDate_v2;
	}
	
	/**
	 * Get
	 * @return getFountasInfo_v3
	 */
	public List<String> getFountasInfo_v3() {
		return this.fountasInfo_v3;
	}
	/**
	 * Set with the value passed in
	 * @param fountasInfo_v3 List of String 
	 */
	public void setFountasInfo_v3(final List<String> fountasInfo_v3) {
		this.fountasInfo_v3 = fountasInfo_v3;
	}
	// Appends in argument order. Calling with no arguments adds nothing, and passing a null array
	// throws NullPointerException.
	public void addFountasInfo_v3(String... fountasInfo_v3) {
		// Fails if the list was set to null or to a fixed-size list such as one from
		// Arrays.asList.
		this.fountasInfo_v3.addAll(Arrays.asList(fountasInfo_v3));
	}
	
	
	/**
	 * Get
	 * @return List of LexileInfoVO_v3
	 */
	public List<LexileInfoVO_v3> getLexileInfo_v3() {
		return this.lexileInfo_v3;
	}
	/**
	 * Set with the value passed in
	 * @param lexileInfo_v3 List of LexileInfoVO_v3 
	 */
	public void setLexileInfo_v3(final List<LexileInfoVO_v3> lexileInfo_v3) {
		this.lexileInfo_v3 = lexileInfo_v3;
	}
	
	/**
	 * Add to lexileInfo_v3
	 * @param lexileInfo_v3 VO Argument
	 */
	public void addLexileInfo_v3(final LexileInfoVO_v3 lexileInfo_v3) {
		this.lexileInfo_v3.add(lexileInfo_v3);
	}
	
	/**
	 * Add to lexileInfo_v3
	 * @param lexileCode VO Argument
	 * @param lexileValue VO Argument
	 */
	public void addLexileInfo_v3(final String lexileCode, final String lexileValue) {
		// Wraps the two strings in a new entry. Duplicates are not checked, so the same code can
		// appear twice.
		this.lexileInfo_v3.add(new LexileInfoVO_v3(lexileCode, lexileValue));
	}
	
	/**
	 * Get
	 * @return cacheVersion_v5
	 */
	public Long getCacheVersion_v5() {
		return this.cacheVersion_v5;
	}
	/**
	 * Set with the value passed in
	 * @param v Long 
	 */
	public void setCacheVersion_v5(final Long v) {
		this.cacheVersion_v5 = v;
	}

	/**
	 * Get
	 * @return boolean
	 */
	public boolean isUnmodified_v5() {
		return this.unmodified_v5;
	}
	/**
	 * Set with the value passed in
	 * @param v boolean 
	 */
	public void setUnmodified_v5(final boolean v) {
		this.unmodified_v5 = v;
	}

}
