/*
 * JAXB bean for a title's detail view: text fields, local and offsite copy counts, links, a
 * summary list, hold messages and five nested info records. Getters for the nested records and
 * lists never hand back a null field; when the field is null they build a fresh default object on
 * each call without storing it. Text getters pass their fields through
 * StringHelper.convertNullToBlank.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import com.lanvalix.fsc.commons.string.StringHelper;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="titleDetail")
public class TitleDetailRecord {
	
	private String title = null;
	private String responsibility = null;
	/**
	 * The summary list and the two hold lists start empty rather than null, so the null fallbacks
	 * in their getters only apply after a setter stores null.
	 */
	private List<String> summaryList = new ArrayList<String>();
	private String callNumber = null;
	private String status = null;
	
	/**
	 * Copy counts are independent longs defaulting to 0; nothing here enforces that available or
	 * lost counts stay within the totals.
	 */
	private long availableLocal;
	private long totalLocal;
	private long availableOffsite;
	private long lostLocal;
	private long totalOffsite;
	/**
	 * Boxed, so a title with no shelf assigned keeps null instead of 0.
	 */
	private Integer shelfNumber;
	private boolean inUsersBooklist;
	
	private String titleDetailsLink = null;
	private String contentImageLink = null;
	
	private boolean temporary;
	
	private HoldInfoRecord holdInfoRecord = null;
	private AdditionalInfoRecord additionalInfoRecord = null;
	private QuizInfoRecord quizInfoRecord = null;
	private AwardInfoRecord awardInfoRecord = null;
	private ReviewInfoRecord reviewInfoRecord = null;
	
	List<String> holdErrorList = new ArrayList<String>();
	List<String> holdMessageList = new ArrayList<String>();


	public TitleDetailRecord() {
		super();
	}
	
    /**
     * Factory that getAdditionalInfoRecord uses when no record is set; a subclass can override it
     * to supply a different default.
     */
    protected AdditionalInfoRecord constructAdditionalInfoRecord() {    
        return new AdditionalInfoRecord();
    }

	public String getCallNumber() {
		return StringHelper.convertNullToBlank(callNumber);
	}

	public void setCallNumber(String callNumber) {
		this.callNumber = callNumber;
	}


	public String getTitle() {
		return StringHelper.convertNullToBlank(title);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getResponsibility() {
		return StringHelper.convertNullToBlank(responsibility);
	}

	public void setResponsibility(String responsibility) {
		this.responsibility = responsibility;
	}

	@XmlElementWrapper(name="summaryList")
	@XmlElement(name="summary")
	public List<String> getSummaryList() {
	    // The empty list returned for a null field is not stored, so items added to it are lost;
	    // call setSummaryList to keep a list.
	    return summaryList == null ? new ArrayList<String>() : summaryList;
	}

	public void setSummaryList(List<String> summaryList) {
		this.summaryList = summaryList;
	}

	public AdditionalInfoRecord getAdditionalInfoRecord() {
	    // Builds a new default through constructAdditionalInfoRecord on each call while the field
	    // is null; edits to that object do not persist without setAdditionalInfoRecord.
	    return additionalInfoRecord == null ? constructAdditionalInfoRecord() : additionalInfoRecord;
	}
    
    public void setAdditionalInfoRecord(AdditionalInfoRecord additionalInfoRecord) {
        this.additionalInfoRecord = additionalInfoRecord;
    }

    public QuizInfoRecord getQuizInfoRecord() {
        // Returns a fresh QuizInfoRecord on each call while unset; the default is not stored, so
        // it must be set back to keep changes.
        return quizInfoRecord == null ? new QuizInfoRecord() : quizInfoRecord;
    }

    public void setQuizInfoRecord(QuizInfoRecord quizInfoRecord) {
        this.quizInfoRecord = quizInfoRecord;
    }

    public AwardInfoRecord getAwardInfoRecord() {
        return awardInfoRecord == null ? new AwardInfoRecord() : awardInfoRecord;
    }

    public void setAwardInfoRecord(AwardInfoRecord awardInfoRecord) {
        this.awardInfoRecord = awardInfoRecord;
    }

    public String getStatus() {
		return StringHelper.convertNullToBlank(status);
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public ReviewInfoRecord getReviewInfoRecord() {
		return reviewInfoRecord == null ? new ReviewInfoRecord() : reviewInfoRecord;
	}
	
	public void setReviewInfoRecord(ReviewInfoRecord reviewInfoRecord) {
		this.reviewInfoRecord = reviewInfoRecord;
	}

	public HoldInfoRecord getHoldInfoRecord() {
		// Same fallback as the other nested records: a new HoldInfoRecord each call while unset,
		// never cached in the field.
		return holdInfoRecord == null ? new HoldInfoRecord() : holdInfoRecord;
	}
	
	public void setHoldInfoRecord(HoldInfoRecord holdInfoRecord) {
		this.holdInfoRecord = holdInfoRecord;
	}

	public long getAvailableLocal() {
		return availableLocal;
	}
	
	public void setAvailableLocal(long availableLocal) {
		this.availableLocal = availableLocal;
	}
	
	public long getTotalLocal() {
		return totalLocal;
	}
	
	public void setTotalLocal(long totalLocal) {
		this.totalLocal = totalLocal;
	}

	public long getAvailableOffsite() {
		return availableOffsite;
	}

	public void setAvailableOffsite(long availableOffsite) {
		this.availableOffsite = availableOffsite;
	}

	public long getTotalOffsite() {
		return totalOffsite;
	}

	public void setTotalOffsite(long totalOffsite) {
		this.totalOffsite = totalOffsite;
	}

	public String getTitleDetailsLink() {
		return StringHelper.convertNullToBlank(titleDetailsLink);
	}

	public void setTitleDetailsLink(String titleDetailsLink) {
		this.titleDetailsLink = titleDetailsLink;
	}

	public String getContentImageLink() {
		return StringHelper.convertNullToBlank(contentImageLink);
	}

	public void setContentImageLink(String contentImageLink) {
		this.contentImageLink = contentImageLink;
	}

	/**
	 * May return null when no shelf has been set.
	 */
	public Integer getShelfNumber() {
		return shelfNumber;
	}

	public void setShelfNumber(Integer shelfNumber) {
		this.shelfNumber = shelfNumber;
	}

	public boolean isInUsersBooklist() {
		return inUsersBooklist;
	}

	public void setInUsersBooklist(boolean inUsersBooklist) {
		this.inUsersBooklist = inUsersBooklist;
	}

	public long getLostLocal() {
		return lostLocal;
	}

	public void setLostLocal(long lostLocal) {
		this.lostLocal = lostLocal;
	}

	public boolean isTemporary() {
		return temporary;
	}
	
	public void setTemporary(boolean temporary) {
		this.temporary = temporary;
	}

	@XmlElementWrapper(name="holdErrorList")
	@XmlElement(name="holdError")
	public List<String> getHoldErrorList() {
        // A null field yields a new empty list each call; messages added to that list are not
        // kept.
        return holdErrorList == null ? new ArrayList<String>(): holdErrorList;
	}

	public void setHoldErrorList(List<String> holdErrorList) {
		this.holdErrorList = holdErrorList;
	}

	@XmlElementWrapper(name="holdMessageList")
	@XmlElement(name="holdMessage")
	public List<String> getHoldMessageList() {
        // Same as the error list: the empty fallback is not stored back into holdMessageList.
        return holdMessageList == null ? new ArrayList<String>():holdMessageList;
	}

	public void setHoldMessageList(List<String> holdMessageList) {
		this.holdMessageList = holdMessageList;
	}
}
