/*
 * Minimized view of one book held by a user, bound to XML as a book element through its getters.
 * It covers metadata, ownership, reading position, note and highlight counts, bookmarks, copy and
 * print permissions, download limits, expiry, audiobook position and loan ids. Equality, hash code
 * and ordering all use ktsId alone. Two instances with the same ktsId are therefore equal, and
 * they collapse to one entry in sets even when their other fields differ. The copy constructor
 * carries over only part of the state: it rebuilds the permission and bookmark objects but shares
 * the metadata object.
 */
package com.lanvalix.fsc.dap.client.data.minimized;

import com.lanvalix.fsc.dap.client.StripInvalidXml;
import com.lanvalix.fsc.dap.client.data.BookMarkVO;
import com.lanvalix.fsc.dap.client.data.BookMetaDataForDapVO;
import com.lanvalix.fsc.dap.client.data.CopyPermissionVO;
import com.lanvalix.fsc.dap.client.data.FindawayBookMetadataVO;
import com.lanvalix.fsc.dap.client.data.PrintPermissionVO;
import com.lanvalix.fsc.evault.client.data.BookMetaDataVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "book")
public class BookVO implements Comparable<BookVO>, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Sole identity key: equals, hashCode and compareTo read nothing else, so changing it on an
     * object already held in a hash set or a sorted collection strands that entry.
     */
    protected Long ktsId;
    protected BookMetaDataForDapVO bookMetaData;
    protected String ownershipType;
    protected Integer lastOpenPage;
    protected Integer lastOpenStartIndex;
    protected String lastAccessDate;
    protected int personalNoteCount;
    protected int personalHighlightCount;
    /**
     * Starts empty so the copy constructor can append to it; after setBookMarks(null) the getter
     * returns null.
     */
    protected List<BookMarkVO> bookMarks = new ArrayList<BookMarkVO>();
    protected CopyPermissionVO copyPermission;
    protected PrintPermissionVO printPermission;
    /**
     * Integer rather than int, so a null leaves the element out of the XML instead of writing 0.
     */
    protected Integer remainingDownloads;
    protected Integer allowedDownloads;
    protected String expirationDate;
    protected boolean expired;
    protected boolean isAudiobook;
    protected FindawayBookMetadataVO findawayBookMetadata;
    protected int pagesPrintedInCurrentSessionCount;
    protected String reservationId;
    protected String licenseId;
    protected String audioBookId;
    /**
     * The only date held as java.util.Date, which JAXB writes as xs:dateTime; lastAccessDate and
     * expirationDate are plain strings and are passed through as given.
     */
    protected Date dueDate;
    protected Integer audiobookLastAccessedChapter;
    protected Long audiobookLastAccessedTime;
    /**
     * A Boolean, so it can be null, in which case it is omitted from the XML, unlike the primitive
     * isCamTitle, which is always written.
     */
    protected Boolean isLimitedUseTitlePreview;
    protected boolean isCamTitle;
    protected String findawayAccountId;

    public BookVO() {
        
    }
    
    /**
     * Copies ktsId, ownership type, last open page, last access date, note and highlight counts,
     * expiration date and the expired flag. It also copies the metadata, the permissions and the
     * bookmarks. Every other field keeps its default: lastOpenStartIndex, the download counts, the
     * audiobook fields, the loan ids and dueDate. A null source yields an empty BookVO whose ktsId
     * is null, and such an object cannot be passed to compareTo.
     */
    public BookVO(BookVO vo) {
        this();
        if (vo != null) {
            this.setKtsId(vo.getKtsId());
            this.setOwnershipType(vo.getOwnershipType());
            this.setLastOpenPage(vo.getLastOpenPage());
            this.setLastAccessDate(vo.getLastAccessDate());
            this.setPersonalNoteCount(vo.getPersonalNoteCount());
            this.setPersonalHighlightCount(vo.getPersonalHighlightCount());
            this.setExpirationDate(vo.getExpirationDate());
            this.setExpired(vo.isExpired());
            
            // getBookMetaData's static type selects the BookMetaDataForDapVO overload, so the same
            // metadata object is shared with the source rather than rebuilt.
            if (vo.getBookMetaData() != null) {
                this.setBookMetaData(vo.getBookMetaData());
            }
            
            // A fresh CopyPermissionVO is filled property by property so that edits to this copy
            // do not reach the source. Only the eight properties set here are carried over.
            CopyPermissionVO origVO2 = vo.getCopyPermission();
            if (origVO2 != null) {
                CopyPermissionVO newVO2 = new CopyPermissionVO();
                newVO2.setAllowed(origVO2.isAllowed());
                newVO2.setAlwaysAllow(origVO2.isAlwaysAllow());
                newVO2.setCharactersAllowed(origVO2.getCharactersAllowed());
                newVO2.setCharactersRemaining(origVO2.getCharactersRemaining());
                newVO2.setCharactersRemainingAfter(origVO2.getCharactersRemainingAfter());
                newVO2.setNeverAllow(origVO2.isNeverAllow());
                newVO2.setPercentRemaining(origVO2.getPercentRemaining());
                newVO2.setPercentRemainingAfter(origVO2.getPercentRemainingAfter());
                this.setCopyPermission(newVO2);
            }
            
            // Same approach as for copy permission: a new PrintPermissionVO with its eight
            // properties copied, so the page counts here and in the source can change
            // independently.
            PrintPermissionVO origPpVO = vo.getPrintPermission();
            if (origPpVO != null) {
                PrintPermissionVO newPpVO = new PrintPermissionVO();
                newPpVO.setAllowed(origPpVO.isAllowed());
                newPpVO.setAlwaysAllow(origPpVO.isAlwaysAllow());
                newPpVO.setPagesAllowed(origPpVO.getPagesAllowed());
                newPpVO.setPagesRemaining(origPpVO.getPagesRemaining());
                newPpVO.setPagesRemainingAfter(origPpVO.getPagesRemainingAfter());
                newPpVO.setNeverAllow(origPpVO.isNeverAllow());
                newPpVO.setPercentRemaining(origPpVO.getPercentRemaining());
                newPpVO.setPercentRemainingAfter(origPpVO.getPercentRemainingAfter());
                this.setPrintPermission(newPpVO);
            }
            
            // Each bookmark is rebuilt from nine properties and appended to this object's
            // initially empty list. A null source list leaves the list empty, but a null element
            // inside it would throw NullPointerException.
            if (vo.getBookMarks() != null) {
                for(BookMarkVO bvo : vo.getBookMarks()) {
                    BookMarkVO nbvo = new BookMarkVO();
                    nbvo.setKtsId(bvo.getKtsId());
                    nbvo.setDateCreated(bvo.getDateCreated());
                    nbvo.setDateUpdated(bvo.getDateUpdated());
                    nbvo.setId(bvo.getId());
                    nbvo.setPageNumber(bvo.getPageNumber());
                    nbvo.setTitle(bvo.getTitle());
                    nbvo.setUserId(bvo.getUserId());
                    nbvo.setStartIndex(bvo.getStartIndex());
                    nbvo.setStartOffset(bvo.getStartOffset());
                    this.getBookMarks().add(nbvo);
                }
            }
        }
    }

    /**
     * Orders by ktsId in Long's natural order: for example, ktsId 5 sorts before 12. A null ktsId
     * on either side throws NullPointerException. For non-null ids the result agrees with equals.
     */
    @Override
    public int compareTo(BookVO o) {
        return this.getKtsId().compareTo(o.getKtsId());
    }

    /**
     * Yields 31 * 1 + ktsId.hashCode(), or 31 when ktsId is null. For example, ktsId 7 gives 31 +
     * 7 = 38, because Long.hashCode of a small non-negative value is the value itself. This
     * matches equals, which also compares only ktsId.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((ktsId == null) ? 0 : ktsId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // instanceof also admits subclasses, so a subclass instance with the same ktsId compares
        // equal to a plain BookVO.
        if (!(obj instanceof BookVO))
            return false;
        BookVO other = (BookVO) obj;
        // Two books that both lack a ktsId count as equal, and hashCode gives both of them 31.
        if (ktsId == null) {
            if (other.ktsId != null)
                return false;
        } else if (!ktsId.equals(other.ktsId))
            return false;
        return true;
    }

    @XmlElement(name="ktsId")
    public Long getKtsId() {
        return ktsId;
    }

    public void setKtsId(Long ktsId) {
        this.ktsId = ktsId;
    }

    @XmlElement(name="bookMetaData")
    public BookMetaDataForDapVO getBookMetaData() {
        return bookMetaData;
    }

    public void setBookMetaData(BookMetaDataForDapVO bookMetaData) {
        this.bookMetaData = bookMetaData;
    }
    
    /**
     * Converts the evault metadata by wrapping it in a new BookMetaDataForDapVO instead of storing
     * it directly.
     */
    public void setBookMetaData(BookMetaDataVO bookMetaData) {
        this.bookMetaData = new BookMetaDataForDapVO(bookMetaData);
    }
    
    @XmlElement(name="lastOpenPage")
    public Integer getLastOpenPage() {
        return lastOpenPage;
    }

    public void setLastOpenPage(Integer lastOpenPage) {
        this.lastOpenPage = lastOpenPage;
    }

    @XmlElement(name="lastOpenStartIndex")
    public Integer getLastOpenStartIndex() {
        return lastOpenStartIndex;
    }

    public void setLastOpenStartIndex(Integer lastOpenStartIndex) {
        this.lastOpenStartIndex = lastOpenStartIndex;
    }
    
    @XmlElement(name="lastAccessDate")
    public String getLastAccessDate() {
        return lastAccessDate;
    }

    public void setLastAccessDate(String lastAccessDate) {
        this.lastAccessDate = lastAccessDate;
    }

    @XmlElement(name="personalNoteCount")
    public int getPersonalNoteCount() {
        return personalNoteCount;
    }

    public void setPersonalNoteCount(int personalNoteCount) {
        this.personalNoteCount = personalNoteCount;
    }

    @XmlElement(name="personalHighlightCount")
    public int getPersonalHighlightCount() {
        return personalHighlightCount;
    }

    public void setPersonalHighlightCount(int personalHighlightCount) {
        this.personalHighlightCount = personalHighlightCount;
    }

    /**
     * Bookmarks are written as bookMark elements inside a single bookMarks wrapper.
     */
    @XmlElementWrapper(name="bookMarks")
    @XmlElement(name="bookMark")
    public List<BookMarkVO> getBookMarks() {
        return bookMarks;
    }

    public void setBookMarks(List<BookMarkVO> bookMarks) {
        this.bookMarks = bookMarks;
    }

    @XmlElement(name="copyPermission")
    public CopyPermissionVO getCopyPermission() {
        return copyPermission;
    }

    public void setCopyPermission(CopyPermissionVO copyDrm) {
        this.copyPermission = copyDrm;
    }

    @XmlElement(name="printPermission")
    public PrintPermissionVO getPrintPermission() {
        return printPermission;
    }

    public void setPrintPermission(PrintPermissionVO printDrm) {
        this.printPermission = printDrm;
    }

    @XmlElement(name="remainingDownloads")
    public Integer getRemainingDownloads() {
        return remainingDownloads;
    }

    public void setRemainingDownloads(Integer remainingDownloads) {
        this.remainingDownloads = remainingDownloads;
    }

    @XmlElement(name="allowedDownloads")
    public Integer getAllowedDownloads() {
        return allowedDownloads;
    }

    public void setAllowedDownloads(Integer allowedDownloads) {
        this.allowedDownloads = allowedDownloads;
    }

    @XmlElement(name="expirationDate")
    public String getExpirationDate() {
        return expirationDate;
    }
    
    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    @XmlElement(name="expired")
    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    @XmlElement(name="ownershipType")
    public String getOwnershipType() {
        return ownershipType;
    }

    public void setOwnershipType(String ownershipType) {
        this.ownershipType = ownershipType;
    }
    
    /**
     * The XML element is named isAudiobook, while the bean property pair is
     * isAudiobook/setAudiobook; the copy constructor does not carry this flag over.
     */
    @XmlElement(name="isAudiobook")
    public boolean isAudiobook() {
        return isAudiobook;
    }
    
    public void setAudiobook(boolean isAudiobook) {
        this.isAudiobook = isAudiobook;
    }
    
    @XmlElement(name="findawayBookMetadata")
    public FindawayBookMetadataVO getFindawayBookMetadata() {
        return findawayBookMetadata;
    }
    
    public void setFindawayBookMetadata(FindawayBookMetadataVO findawayBookMetadata) {
        this.findawayBookMetadata = findawayBookMetadata;
    }
    
    /**
     * With no name given, JAXB uses the bean property name, pagesPrintedInCurrentSessionCount, as
     * the element name.
     */
    @XmlElement
    public int getPagesPrintedInCurrentSessionCount() {
        return pagesPrintedInCurrentSessionCount;
    }
    
    public void setPagesPrintedInCurrentSessionCount(int pagesPrintedInCurrentSessionCount) {
        this.pagesPrintedInCurrentSessionCount = pagesPrintedInCurrentSessionCount;
    }
    
    @XmlElement(name="reservationId")
    public String getReservationId() {
        return reservationId;
    }

    public void setReservationId(String reservationId) {
        this.reservationId = reservationId;
    }
    
    @XmlElement(name="licenseId")
    public String getLicenseId() {
        return licenseId;
    }

    public void setLicenseId(String licenseId) {
        this.licenseId = licenseId;
    }
    
    @XmlElement(name="audioBookId")
    public String getAudioBookId() {
        return audioBookId;
    }

    public void setAudioBookId(String audioBookId) {
        this.audioBookId = audioBookId;
    }
    
    @XmlElement(name="dueDate")
    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }
    
    @XmlElement(name="audiobookLastAccessedChapter")
    public Integer getAudiobookLastAccessedChapter() {
        return audiobookLastAccessedChapter;
    }

    public void setAudiobookLastAccessedChapter(Integer audiobookLastAccessedChapter) {
        this.audiobookLastAccessedChapter = audiobookLastAccessedChapter;
    }
    
    @XmlElement(name="audiobookLastAccessedTime")
    public Long getAudiobookLastAccessedTime() {
        return audiobookLastAccessedTime;
    }

    public void setAudiobookLastAccessedTime(Long audiobookLastAccessedTime) {
        this.audiobookLastAccessedTime = audiobookLastAccessedTime;
    }
    
    /**
     * The getter uses the get prefix because the value is a Boolean object; a null return means
     * the flag was never set.
     */
    @XmlElement(name="isLimitedUseTitlePreview")
    public Boolean getIsLimitedUseTitlePreview() {
        return isLimitedUseTitlePreview;
    }

    public void setIsLimitedUseTitlePreview(Boolean isLimitedUseTitlePreview) {
        this.isLimitedUseTitlePreview = isLimitedUseTitlePreview;
    }

    @XmlElement(name="isCamTitle")
    public boolean isCamTitle() {
        return isCamTitle;
    }

    public void setCamTitle(boolean isCamTitle) {
        this.isCamTitle = isCamTitle;
    }
    
    /**
     * Unlike the other getters it has no XmlElement annotation, and the copy constructor leaves
     * this value null.
     */
    public String getFindawayAccountId() {
        return findawayAccountId;
    }
    
    public void setFindawayAccountId(String findawayAccountId) {
        this.findawayAccountId = findawayAccountId;
    }
}
