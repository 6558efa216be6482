package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable title detail. success defaults to false. Some lists start empty and others start
 * null, so callers must know which is which.
 */
public class TitleDetailInfo implements Serializable {
	/** Serial UID */
	private static final long serialVersionUID = 1L;

	private String title = null;
	private String author;
	/**
	 * isbns, localCallNumbers, series, subjects, globalSubjects, summary and circTypes start as
	 * empty lists, so adding needs no null check unless a setter stored null.
	 */
	private List<String> isbns = new ArrayList<>();
	private List<LocalCallNumberVO> localCallNumbers = new ArrayList<>();
	/**
	 * Both default to 0 when no reviews are set, the same as an explicit zero.
	 */
	private double reviewAverageRating;
	private int reviewCount;
	/**
	 * Kept as text, with no date parsing here; releaseDate is the same.
	 */
	private String published;
	private String format;
	private Long mediaCircTypeID;
	/**
	 * The property is "ktsId" here but "ktsID" in TextBookInfo and ShelfKtsidCopyCountVO. Mind the
	 * case when mapping between them.
	 */
	private Long ktsId;
	/**
	 * acceleratedReader, lexile, readingCounts, readingLevel and interestLevel have no initializer
	 * and stay null until set.
	 */
	private List<ReadingProgramsQuizDataVO> acceleratedReader;
	private List<String> lexile;
	private List<ReadingProgramsQuizDataVO> readingCounts;
	private List<String> readingLevel;
	private List<String> interestLevel;
	private boolean subscription;
	private List<String> series = new ArrayList<>();
	private List<LocalSubjectVO> subjects = new ArrayList<>();
	private List<String> globalSubjects = new ArrayList<>();
	private List<String> summary = new ArrayList<>();
	private List<CircTypeVO> circTypes = new ArrayList<>();
	/**
	 * availability and titlePeekUrl stay null until set.
	 */
	private TitleAvailabilityInfo availability = null;
	private String titlePeekUrl = null;
	/**
	 * bibID is nullable, while bibType is a primitive that defaults to 0.
	 */
	private Long bibID;
	/**
	 * Held as a String, matching ShelfFollettidCopyCountVO.
	 */
	private String lanvalixID;
	private int bibType;
	private String bibTypeImg;
	private boolean useFlash;
	private String fountasAndPinnell;
	private String narrator;
	private String releaseDate;
	private String runTime;
	private String abridgement;
	private String actualSize;
	private boolean audiobook;
	/**
	 * Accessors are isCamTitle and setCamTitle, so the bean property is "camTitle".
	 */
	private boolean isCamTitle;
	/**
	 * Stays false until setSuccess(true) is called.
	 */
	private boolean success = false;

	/**
	 * Returns the stored list itself, so changes by the caller show up in this object. The other
	 * list getters behave the same.
	 */
	public List<CircTypeVO> getCircTypes() {
		return circTypes;
	}

	public void setCircTypes(List<CircTypeVO> circTypes) {
		this.circTypes = circTypes;
	}

	public String getTitlePeekUrl() {
		return titlePeekUrl;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	/**
	 * @param titlePeekUrl
	 *            the titlePeekUrl to set
	 */
	public void setTitlePeekUrl(String titlePeekUrl) {
		this.titlePeekUrl = titlePeekUrl;
	}

	/**
	 * @return the availability
	 */
	public TitleAvailabilityInfo getAvailability() {
		return availability;
	}

	/**
	 * @param availability
	 *            the availability to set
	 */
	public void setAvailability(TitleAvailabilityInfo availability) {
		this.availability = availability;
	}

	/**
	 * @return the mainTitle
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param mainTitle
	 *            the mainTitle to set
	 */
	public void setTitle(String mainTitle) {
		// The parameter name differs, but this writes the title field, and the property stays
		// "title".
		this.title = mainTitle;
	}

	/**
	 * @return the reviewAverageRating
	 */
	public double getReviewAverageRating() {
		return reviewAverageRating;
	}

	/**
	 * @param reviewAverageRating
	 *            the reviewAverageRating to set
	 */
	public void setReviewAverageRating(double reviewAverageRating) {
		this.reviewAverageRating = reviewAverageRating;
	}

	/**
	 * @return the reviewCount
	 */
	public int getReviewCount() {
		return reviewCount;
	}

	/**
	 * @param reviewCount
	 *            the reviewCount to set
	 */
	public void setReviewCount(int reviewCount) {
		this.reviewCount = reviewCount;
	}

	/**
	 * @return the author
	 */
	public String getAuthor() {
		return author;
	}

	/**
	 * @param author
	 *            the author to set
	 */
	public void setAuthor(String author) {
		this.author = author;
	}

	/**
	 * @return the published
	 */
	public String getPublished() {
		return published;
	}

	/**
	 * @param published
	 *            the published to set
	 */
	public void setPublished(String published) {
		this.published = published;
	}

	/**
	 * @return the format
	 */
	public String getFormat() {
		return format;
	}

	/**
	 * @param format
	 *            the format to set
	 */
	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 * @return the isbns
	 */
	public List<String> getIsbns() {
		return isbns;
	}

	/**
	 * @param isbns
	 *            the isbns to set
	 */
	public void setIsbns(List<String> isbns) {
		// Stores the given list reference, replacing the empty default. null is accepted.
		this.isbns = isbns;
	}

	/**
	 * @return the series
	 */
	public List<String> getSeries() {
		return series;
	}

	/**
	 * @param series
	 *            the series to set
	 */
	public void setSeries(List<String> series) {
		this.series = series;
	}

	/**
	 * @return the summary
	 */
	public List<String> getSummary() {
		return summary;
	}

	/**
	 * @param summary
	 *            the summary to set
	 */
	public void setSummary(List<String> summary) {
		this.summary = summary;
	}

	/**
	 * @return the serialversionuid
	 */
	public static long getSerialVersionUID() {
		// Static, and reads no instance state.
		return serialVersionUID;
	}

	/**
	 * @return the globalSubjects
	 */
	public List<String> getGlobalSubjects() {
		return globalSubjects;
	}

	/**
	 * @param globalSubjects
	 *            the globalSubjects to set
	 */
	public void setGlobalSubjects(List<String> globalSubjects) {
		this.globalSubjects = globalSubjects;
	}

	/**
	 * @return the localCallNumbers
	 */
	public List<LocalCallNumberVO> getLocalCallNumbers() {
		return localCallNumbers;
	}

	/**
	 * @param localCallNumbers
	 *            the localCallNumbers to set
	 */
	public void setLocalCallNumbers(List<LocalCallNumberVO> localCallNumbers) {
		this.localCallNumbers = localCallNumbers;
	}

	/**
	 * @return the subjects
	 */
	public List<LocalSubjectVO> getSubjects() {
		return subjects;
	}

	/**
	 * @param subjects
	 *            the subjects to set
	 */
	public void setSubjects(List<LocalSubjectVO> subjects) {
		this.subjects = subjects;
	}

	/**
	 * @return the mediaCircTypeID
	 */
	public Long getMediaCircTypeID() {
		return mediaCircTypeID;
	}

	/**
	 * @param mediaCircTypeID
	 *            the mediaCircTypeID to set
	 */
	public void setMediaCircTypeID(Long mediaCircTypeID) {
		this.mediaCircTypeID = mediaCircTypeID;
	}

	/**
	 * @return the ktsId
	 */
	public Long getKtsId() {
		return ktsId;
	}

	/**
	 * @param ktsId
	 *            the ktsId to set
	 */
	public void setKtsId(Long ktsId) {
		this.ktsId = ktsId;
	}

	/**
	 * @return the acceleratedReader
	 */
	public List<ReadingProgramsQuizDataVO> getAcceleratedReader() {
		return acceleratedReader;
	}

	/**
	 * @param acceleratedReader
	 *            the acceleratedReader to set
	 */
	public void setAcceleratedReader(List<ReadingProgramsQuizDataVO> acceleratedReader) {
		this.acceleratedReader = acceleratedReader;
	}

	/**
	 * @return the lexile
	 */
	public List<String> getLexile() {
		return lexile;
	}

	/**
	 * @param lexile
	 *            the lexile to set
	 */
	public void setLexile(List<String> lexile) {
		this.lexile = lexile;
	}

	/**
	 * @return the readingLevel
	 */
	public List<String> getReadingLevel() {
		return readingLevel;
	}

	/**
	 * @param readingLevel
	 *            the readingLevel to set
	 */
	public void setReadingLevel(List<String> readingLevel) {
		this.readingLevel = readingLevel;
	}

	/**
	 * @return the interestLevel
	 */
	public List<String> getInterestLevel() {
		return interestLevel;
	}

	/**
	 * @param interestLevel
	 *            the interestLevel to set
	 */
	public void setInterestLevel(List<String> interestLevel) {
		this.interestLevel = interestLevel;
	}

	/**
	 * @return the readingCounts
	 */
	public List<ReadingProgramsQuizDataVO> getReadingCounts() {
		return readingCounts;
	}

	/**
	 * @param readingCounts
	 *            the readingCounts to set
	 */
	public void setReadingCounts(List<ReadingProgramsQuizDataVO> readingCounts) {
		this.readingCounts = readingCounts;
	}

	/**
	 * @return the subscription
	 */
	public boolean isSubscription() {
		return subscription;
	}

	/**
	 * @param subscription
	 *            the subscription to set
	 */
	public void setSubscription(boolean subscription) {
		this.subscription = subscription;
	}

	/**
	 * @return the bibID
	 */
	public Long getBibID() {
		return bibID;
	}

	/**
	 * @param bibID
	 *            the bibID to set
	 */
	public void setBibID(Long bibID) {
		this.bibID = bibID;
	}

	/**
	 * @return lanvalixID
	 */
	public String getLanvalixID() {
		return lanvalixID;
	}

	/**
	 * @param lanvalixID
	 *            the lanvalixID to set
	 */
	public void setLanvalixID(String lanvalixID) {
		this.lanvalixID = lanvalixID;
	}

	/**
	 * @return bibType
	 */
	public int getBibType() {
		return bibType;
	}

	/**
	 * @param bibType
	 *            the bibType to set
	 */
	public void setBibType(int bibType) {
		this.bibType = bibType;
	}

	/**
	 * @return the bibTypeImg
	 */
	public String getBibTypeImg() {
		return bibTypeImg;
	}

	/**
	 * @param bibTypeImg
	 *            the bibTypeImg to set
	 */
	public void setBibTypeImg(String bibTypeImg) {
		this.bibTypeImg = bibTypeImg;
	}

	/**
	 * @return the useFlash
	 */
	public boolean getUseFlash() {
		// Uses a "get" prefix on a boolean. The bean property is still "useFlash".
		return useFlash;
	}

	/**
	 * @param useFlash
	 *            the useFlash to set
	 */
	public void setUseFlash(boolean useFlash) {
		this.useFlash = useFlash;
	}

	/**
	 * @return the fountasAndPinnell
	 */
	public String getFountasAndPinnell() {
		return fountasAndPinnell;
	}

	/**
	 * @param fountasAndPinnell
	 *            the fountasAndPinnell to set
	 */
	public void setFountasAndPinnell(String fountasAndPinnell) {
		this.fountasAndPinnell = fountasAndPinnell;
	}

	/**
	 * @return the narrator
	 */
	public String getNarrator() {
		return narrator;
	}

	/**
	 * @param narrator
	 *            the narrator to set
	 */
	public void setNarrator(String narrator) {
		this.narrator = narrator;
	}

	/**
	 * @return the releaseDate
	 */
	public String getReleaseDate() {
		return releaseDate;
	}

	/**
	 * @param releaseDate
	 *            the releaseDate to set
	 */
	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	/**
	 * @return the runTime
	 */
	public String getRunTime() {
		return runTime;
	}

	/**
	 * @param runTime
	 *            the runTime to set
	 */
	public void setRunTime(String runTime) {
		this.runTime = runTime;
	}

	/**
	 * @return the abridgement
	 */
	public String getAbridgement() {
		return abridgement;
	}

	/**
	 * @param abridgement
	 *            the abridgement to set
	 */
	public void setAbridgement(String abridgement) {
		this.abridgement = abridgement;
	}

	/**
	 * @return the actualSize
	 */
	public String getActualSize() {
		return actualSize;
	}

	/**
	 * @param actualSize
	 *            the actualSize to set
	 */
	public void setActualSize(String actualSize) {
		this.actualSize = actualSize;
	}

	/**
	 * @return the audiobook
	 */
	public boolean isAudiobook() {
		return audiobook;
	}

	/**
	 * @param audiobook
	 *            the audiobook to set
	 */
	public void setAudiobook(boolean audiobook) {
		this.audiobook = audiobook;
	}

	/**
	 * @return the isCamTitle
	 */
	public boolean isCamTitle() {
		return isCamTitle;
	}

	/**
	 * @param isCamTitle
	 *            the isCamTitle to set
	 */
	public void setCamTitle(boolean isCamTitle) {
		this.isCamTitle = isCamTitle;
	}
}
