package com.lanvalix.fsc.destiny.session.cataloging.data;

import com.lanvalix.fsc.destiny.entity.ejb3.QuizDataVO;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One title of a catalog hit list (a keyword search, a list, a shelf): the bib and what the site knows of its copies,
 * reviews, cover and e-book links.
 */
public class KeywordSearchRecord implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Long recID;
    private String title;
    private int bibType;
    private Long copyID;
    private String author;
    private String callNumber;
    private String extent;
    private String pubYear;
    private String summary;
    private String fountasPinnell;
    private String displayableLexile;
    private long totalOffsite;
    private long availableOffsite;
    private long totalLocal;
    private long lostLocal;
    private long availableLocal;
    private boolean temporary;
    private boolean inUsersBookList;
    private Double reviewAverage;
    private Integer reviewCount;
    private Integer myRating;
    private boolean myRatingApproved;
    private boolean renewable;
    private Integer shelfNumber;
    private java.sql.Timestamp dueDate;
    private String electronicResource;
    private String electronicResourceDisplayable;
    private boolean digitalMediaRecord;
    private String dcpiRecordGUID;
    private String titlePeekISBN;
    private String multiTitlePeekISBN;
    private String lanvalixDesignation;
    private Long shelfKtsid;
    private String resoldShelfID;
    private int resoldMaterialType;
    private int elementaryAvailabilityCode;
    private List<QuizDataVO> quizList = new ArrayList<QuizDataVO>();
    private String bibImageFilename;
    private String lanvalixEBookTitleDetailsURL;
    private String digitalMediaRecordIconPathMedium;
    private String digitalMediaIconPathSmall;
    private String digitalMediaProviderName;

    public KeywordSearchRecord()
    {}

    public KeywordSearchRecord(Long recID, String title, int bibType)
    {
        this.recID = recID;
        this.title = title;
        this.bibType = bibType;
    }

    /** @return a bib of the e-book shelf */
    public boolean isShelfBib()
    {
        return shelfKtsid != null;
    }

    /** @return a bib resold through the e-book shelf */
    public boolean isResoldShelfBib()
    {
        return resoldShelfID != null && resoldShelfID.trim().length() > 0;
    }

    /** @return the title peek ISBN as the ISBN is shown (hyphens kept) */
    public String getDisplayableTitlePeekISBN()
    {
        return titlePeekISBN;
    }

    public Long getRecID()
    {
        return recID;
    }

    public void setRecID(Long recID)
    {
        this.recID = recID;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public int getBibType()
    {
        return bibType;
    }

    public void setBibType(int bibType)
    {
        this.bibType = bibType;
    }

    public Long getCopyID()
    {
        return copyID;
    }

    public void setCopyID(Long copyID)
    {
        this.copyID = copyID;
    }

    public String getAuthor()
    {
        return author;
    }

    public void setAuthor(String author)
    {
        this.author = author;
    }

    public String getCallNumber()
    {
        return callNumber;
    }

    public void setCallNumber(String callNumber)
    {
        this.callNumber = callNumber;
    }

    public String getExtent()
    {
        return extent;
    }

    public void setExtent(String extent)
    {
        this.extent = extent;
    }

    public String getPubYear()
    {
        return pubYear;
    }

    public void setPubYear(String pubYear)
    {
        this.pubYear = pubYear;
    }

    public String getSummary()
    {
        return summary;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }

    public String getFountasPinnell()
    {
        return fountasPinnell;
    }

    public void setFountasPinnell(String fountasPinnell)
    {
        this.fountasPinnell = fountasPinnell;
    }

    public String getDisplayableLexile()
    {
        return displayableLexile;
    }

    public void setDisplayableLexile(String displayableLexile)
    {
        this.displayableLexile = displayableLexile;
    }

    public long getTotalOffsite()
    {
        return totalOffsite;
    }

    public void setTotalOffsite(long totalOffsite)
    {
        this.totalOffsite = totalOffsite;
    }

    public long getAvailableOffsite()
    {
        return availableOffsite;
    }

    public void setAvailableOffsite(long availableOffsite)
    {
        this.availableOffsite = availableOffsite;
    }

    public long getTotalLocal()
    {
        return totalLocal;
    }

    public void setTotalLocal(long totalLocal)
    {
        this.totalLocal = totalLocal;
    }

    public long getLostLocal()
    {
        return lostLocal;
    }

    public void setLostLocal(long lostLocal)
    {
        this.lostLocal = lostLocal;
    }

    public long getAvailableLocal()
    {
        return availableLocal;
    }

    public void setAvailableLocal(long availableLocal)
    {
        this.availableLocal = availableLocal;
    }

    public boolean isTemporary()
    {
        return temporary;
    }

    public void setTemporary(boolean temporary)
    {
        this.temporary = temporary;
    }

    public boolean isInUsersBookList()
    {
        return inUsersBookList;
    }

    public void setInUsersBookList(boolean inUsersBookList)
    {
        this.inUsersBookList = inUsersBookList;
    }

    public Double getReviewAverage()
    {
        return reviewAverage;
    }

    public void setReviewAverage(Double reviewAverage)
    {
        this.reviewAverage = reviewAverage;
    }

    public Integer getReviewCount()
    {
        return reviewCount;
    }

    public void setReviewCount(Integer reviewCount)
    {
        this.reviewCount = reviewCount;
    }

    public Integer getMyRating()
    {
        return myRating;
    }

    public void setMyRating(Integer myRating)
    {
        this.myRating = myRating;
    }

    public boolean isMyRatingApproved()
    {
        return myRatingApproved;
    }

    public void setMyRatingApproved(boolean myRatingApproved)
    {
        this.myRatingApproved = myRatingApproved;
    }

    public boolean isRenewable()
    {
        return renewable;
    }

    public void setRenewable(boolean renewable)
    {
        this.renewable = renewable;
    }

    public Integer getShelfNumber()
    {
        return shelfNumber;
    }

    public void setShelfNumber(Integer shelfNumber)
    {
        this.shelfNumber = shelfNumber;
    }

    public java.sql.Timestamp getDueDate()
    {
        return dueDate;
    }

    public void setDueDate(java.sql.Timestamp dueDate)
    {
        this.dueDate = dueDate;
    }

    public String getElectronicResource()
    {
        return electronicResource;
    }

    public void setElectronicResource(String electronicResource)
    {
        this.electronicResource = electronicResource;
    }

    public String getElectronicResourceDisplayable()
    {
        return electronicResourceDisplayable;
    }

    public void setElectronicResourceDisplayable(String electronicResourceDisplayable)
    {
        this.electronicResourceDisplayable = electronicResourceDisplayable;
    }

    public boolean isDigitalMediaRecord()
    {
        return digitalMediaRecord;
    }

    public void setDigitalMediaRecord(boolean digitalMediaRecord)
    {
        this.digitalMediaRecord = digitalMediaRecord;
    }

    public String getDcpiRecordGUID()
    {
        return dcpiRecordGUID;
    }

    public void setDcpiRecordGUID(String dcpiRecordGUID)
    {
        this.dcpiRecordGUID = dcpiRecordGUID;
    }

    public String getTitlePeekISBN()
    {
        return titlePeekISBN;
    }

    public void setTitlePeekISBN(String titlePeekISBN)
    {
        this.titlePeekISBN = titlePeekISBN;
    }

    public String getMultiTitlePeekISBN()
    {
        return multiTitlePeekISBN;
    }

    public void setMultiTitlePeekISBN(String multiTitlePeekISBN)
    {
        this.multiTitlePeekISBN = multiTitlePeekISBN;
    }

    public String getLanvalixDesignation()
    {
        return lanvalixDesignation;
    }

    public void setLanvalixDesignation(String lanvalixDesignation)
    {
        this.lanvalixDesignation = lanvalixDesignation;
    }

    public Long getShelfKtsid()
    {
        return shelfKtsid;
    }

    public void setShelfKtsid(Long shelfKtsid)
    {
        this.shelfKtsid = shelfKtsid;
    }

    public String getResoldShelfID()
    {
        return resoldShelfID;
    }

    public void setResoldShelfID(String resoldShelfID)
    {
        this.resoldShelfID = resoldShelfID;
    }

    public int getResoldMaterialType()
    {
        return resoldMaterialType;
    }

    public void setResoldMaterialType(int resoldMaterialType)
    {
        this.resoldMaterialType = resoldMaterialType;
    }

    public int getElementaryAvailabilityCode()
    {
        return elementaryAvailabilityCode;
    }

    public void setElementaryAvailabilityCode(int elementaryAvailabilityCode)
    {
        this.elementaryAvailabilityCode = elementaryAvailabilityCode;
    }

    public List<QuizDataVO> getQuizList()
    {
        return quizList;
    }

    public void setQuizList(List<QuizDataVO> quizList)
    {
        this.quizList = quizList;
    }

    public String getBibImageFilename()
    {
        return bibImageFilename;
    }

    public void setBibImageFilename(String bibImageFilename)
    {
        this.bibImageFilename = bibImageFilename;
    }

    public String getLanvalixEBookTitleDetailsURL()
    {
        return lanvalixEBookTitleDetailsURL;
    }

    public void setLanvalixEBookTitleDetailsURL(String lanvalixEBookTitleDetailsURL)
    {
        this.lanvalixEBookTitleDetailsURL = lanvalixEBookTitleDetailsURL;
    }

    public String getDigitalMediaRecordIconPathMedium()
    {
        return digitalMediaRecordIconPathMedium;
    }

    public void setDigitalMediaRecordIconPathMedium(String digitalMediaRecordIconPathMedium)
    {
        this.digitalMediaRecordIconPathMedium = digitalMediaRecordIconPathMedium;
    }

    public String getDigitalMediaIconPathSmall()
    {
        return digitalMediaIconPathSmall;
    }

    public void setDigitalMediaIconPathSmall(String digitalMediaIconPathSmall)
    {
        this.digitalMediaIconPathSmall = digitalMediaIconPathSmall;
    }

    public String getDigitalMediaProviderName()
    {
        return digitalMediaProviderName;
    }

    public void setDigitalMediaProviderName(String digitalMediaProviderName)
    {
        this.digitalMediaProviderName = digitalMediaProviderName;
    }
}
