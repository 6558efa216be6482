package com.lanvalix.fsc.destiny.session.cataloging.data;

import com.lanvalix.fsc.destiny.entity.ejb3.BibReviewVO;
import com.lanvalix.fsc.destiny.entity.ejb3.QuizDataVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.BibReviewValueList;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The details of one title as the catalog (OPAC) shows them at a site: its title and statement of responsibility, its
 * copies at this site ("local") and at the district's other sites ("offsite"), its cover, e-book shelf links, reviews,
 * quizzes, awards and the patron's hold.
 */
public class TitleDetailsVopacValue implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String mainTitle;
    private String responsibility;
    private String callNumber;
    private boolean temporary;
    private Integer shelfNumber;
    private int availability;
    private long availableLocal;
    private long totalLocal;
    private long availableOffsite;
    private long totalOffsite;
    private long lostLocal;
    private String imageFilename;
    private String multiTitlePeekISBN;
    private boolean shelfBib;
    private Long shelfKtsid;
    private boolean resoldShelfBib;
    private String resoldShelfID;
    private int totalHoldableCopies;
    private List<String> displayableSummaryList = new ArrayList<String>();
    private AdditionalInfo additionalInfo = new AdditionalInfo();
    private QuizInfo quizInfo = new QuizInfo();
    private List<AwardVO> awardInfo = new ArrayList<AwardVO>();
    private BibReviewValueList reviewInfo;
    private BibReviewVO reviewForPatron;
    private Long holdID;
    private String holdDatePlaced;
    private String holdDateExpires;
    private String holdDetail;
    private boolean canPlaceHold;
    private boolean inUsersBooklist;

    /** availability: no copy the patron may see */
    public static final int AVAILABILITY_NONE = 0;
    /** availability: a copy is on the shelf at this site */
    public static final int AVAILABILITY_AVAILABLE = 1;
    /** availability: every copy at this site is out */
    public static final int AVAILABILITY_ALL_OUT = 2;
    /** availability: a copy is on the shelf at another site only */
    public static final int AVAILABILITY_OFFSITE = 3;
    /** availability: an e-book, always there */
    public static final int AVAILABILITY_ONLINE = 5;

    /** The title details' "additional information": its MARC fields as the page shows them. */
    public static class AdditionalInfo implements Serializable
    {
        private static final long serialVersionUID = 1L;

        private String titlesBy;
        private String published;
        private String edition;
        private String format;
        private List<String> displayableLCCNList = new ArrayList<String>();
        private List<String> displayableISBNList = new ArrayList<String>();
        private List<String> displayableISSNList = new ArrayList<String>();
        private List<String> targetAudienceTag = new ArrayList<String>();
        private List<String> series = new ArrayList<String>();
        private List<String> fountasAndPinnell = new ArrayList<String>();
        private List<String> fountasAndPinnellService = new ArrayList<String>();
        private List<String> lexile = new ArrayList<String>();
        private List<String[]> publicationList = new ArrayList<String[]>();
        private List<String[]> terms33XTagList = new ArrayList<String[]>();
        private List<ElectronicResourceInfo> electronicResources = new ArrayList<ElectronicResourceInfo>();

            /** One 856 link of the title. */
        public static class ElectronicResourceInfo implements Serializable
        {
            private static final long serialVersionUID = 1L;

            private String url;
            private String urlDescription;

            public ElectronicResourceInfo(String url, String urlDescription)
            {
                this.url = url;
                this.urlDescription = urlDescription;
            }

            public String getUrl()
            {
                return url;
            }

            public void setUrl(String url)
            {
                this.url = url;
            }

            public String getUrlDescription()
            {
                return urlDescription;
            }

            public void setUrlDescription(String urlDescription)
            {
                this.urlDescription = urlDescription;
            }
        }

        public String getTitlesBy()
        {
            return titlesBy;
        }

        public void setTitlesBy(String titlesBy)
        {
            this.titlesBy = titlesBy;
        }

        public String getPublished()
        {
            return published;
        }

        public void setPublished(String published)
        {
            this.published = published;
        }

        public String getEdition()
        {
            return edition;
        }

        public void setEdition(String edition)
        {
            this.edition = edition;
        }

        public String getFormat()
        {
            return format;
        }

        public void setFormat(String format)
        {
            this.format = format;
        }

        public List<String> getDisplayableLCCNList()
        {
            return displayableLCCNList;
        }

        public void setDisplayableLCCNList(List<String> displayableLCCNList)
        {
            this.displayableLCCNList = displayableLCCNList;
        }

        public List<String> getDisplayableISBNList()
        {
            return displayableISBNList;
        }

        public void setDisplayableISBNList(List<String> displayableISBNList)
        {
            this.displayableISBNList = displayableISBNList;
        }

        public List<String> getDisplayableISSNList()
        {
            return displayableISSNList;
        }

        public void setDisplayableISSNList(List<String> displayableISSNList)
        {
            this.displayableISSNList = displayableISSNList;
        }

        public List<String> getTargetAudienceTag()
        {
            return targetAudienceTag;
        }

        public void setTargetAudienceTag(List<String> targetAudienceTag)
        {
            this.targetAudienceTag = targetAudienceTag;
        }

        public List<String> getSeries()
        {
            return series;
        }

        public void setSeries(List<String> series)
        {
            this.series = series;
        }

        public List<String> getFountasAndPinnell()
        {
            return fountasAndPinnell;
        }

        public void setFountasAndPinnell(List<String> fountasAndPinnell)
        {
            this.fountasAndPinnell = fountasAndPinnell;
        }

        public List<String> getFountasAndPinnellService()
        {
            return fountasAndPinnellService;
        }

        public void setFountasAndPinnellService(List<String> fountasAndPinnellService)
        {
            this.fountasAndPinnellService = fountasAndPinnellService;
        }

        public List<String> getLexile()
        {
            return lexile;
        }

        public void setLexile(List<String> lexile)
        {
            this.lexile = lexile;
        }

        public List<String[]> getPublicationList()
        {
            return publicationList;
        }

        public void setPublicationList(List<String[]> publicationList)
        {
            this.publicationList = publicationList;
        }

        public List<String[]> getTerms33XTagList()
        {
            return terms33XTagList;
        }

        public void setTerms33XTagList(List<String[]> terms33XTagList)
        {
            this.terms33XTagList = terms33XTagList;
        }

        public List<ElectronicResourceInfo> getElectronicResources()
        {
            return electronicResources;
        }

        public void setElectronicResources(List<ElectronicResourceInfo> electronicResources)
        {
            this.electronicResources = electronicResources;
        }
    }

    /** The reading program quizzes of the title. */
    public static class QuizInfo implements Serializable
    {
        private static final long serialVersionUID = 1L;

        private List<QuizDataVO> acceleratedReader = new ArrayList<QuizDataVO>();
        private List<QuizDataVO> readingCounts = new ArrayList<QuizDataVO>();

        public List<QuizDataVO> getAcceleratedReader()
        {
            return acceleratedReader;
        }

        public void setAcceleratedReader(List<QuizDataVO> acceleratedReader)
        {
            this.acceleratedReader = acceleratedReader;
        }

        public List<QuizDataVO> getReadingCounts()
        {
            return readingCounts;
        }

        public void setReadingCounts(List<QuizDataVO> readingCounts)
        {
            this.readingCounts = readingCounts;
        }
    }

    public String getMainTitle()
    {
        return mainTitle;
    }

    public void setMainTitle(String mainTitle)
    {
        this.mainTitle = mainTitle;
    }

    public String getResponsibility()
    {
        return responsibility;
    }

    public void setResponsibility(String responsibility)
    {
        this.responsibility = responsibility;
    }

    public String getCallNumber()
    {
        return callNumber;
    }

    public void setCallNumber(String callNumber)
    {
        this.callNumber = callNumber;
    }

    public boolean isTemporary()
    {
        return temporary;
    }

    public void setTemporary(boolean temporary)
    {
        this.temporary = temporary;
    }

    public Integer getShelfNumber()
    {
        return shelfNumber;
    }

    public void setShelfNumber(Integer shelfNumber)
    {
        this.shelfNumber = shelfNumber;
    }

    public int getAvailability()
    {
        return availability;
    }

    public void setAvailability(int availability)
    {
        this.availability = availability;
    }

    public long getAvailableLocal()
    {
        return availableLocal;
    }

    public void setAvailableLocal(long availableLocal)
    {
        this.availableLocal = availableLocal;
    }

    public long getTotalLocal()
    {
        return totalLocal;
    }

    public void setTotalLocal(long totalLocal)
    {
        this.totalLocal = totalLocal;
    }

    public long getAvailableOffsite()
    {
        return availableOffsite;
    }

    public void setAvailableOffsite(long availableOffsite)
    {
        this.availableOffsite = availableOffsite;
    }

    public long getTotalOffsite()
    {
        return totalOffsite;
    }

    public void setTotalOffsite(long totalOffsite)
    {
        this.totalOffsite = totalOffsite;
    }

    public long getLostLocal()
    {
        return lostLocal;
    }

    public void setLostLocal(long lostLocal)
    {
        this.lostLocal = lostLocal;
    }

    public String getImageFilename()
    {
        return imageFilename;
    }

    public void setImageFilename(String imageFilename)
    {
        this.imageFilename = imageFilename;
    }

    public String getMultiTitlePeekISBN()
    {
        return multiTitlePeekISBN;
    }

    public void setMultiTitlePeekISBN(String multiTitlePeekISBN)
    {
        this.multiTitlePeekISBN = multiTitlePeekISBN;
    }

    public boolean isShelfBib()
    {
        return shelfBib;
    }

    public void setShelfBib(boolean shelfBib)
    {
        this.shelfBib = shelfBib;
    }

    public Long getShelfKtsid()
    {
        return shelfKtsid;
    }

    public void setShelfKtsid(Long shelfKtsid)
    {
        this.shelfKtsid = shelfKtsid;
    }

    public boolean isResoldShelfBib()
    {
        return resoldShelfBib;
    }

    public void setResoldShelfBib(boolean resoldShelfBib)
    {
        this.resoldShelfBib = resoldShelfBib;
    }

    public String getResoldShelfID()
    {
        return resoldShelfID;
    }

    public void setResoldShelfID(String resoldShelfID)
    {
        this.resoldShelfID = resoldShelfID;
    }

    public int getTotalHoldableCopies()
    {
        return totalHoldableCopies;
    }

    public void setTotalHoldableCopies(int totalHoldableCopies)
    {
        this.totalHoldableCopies = totalHoldableCopies;
    }

    public List<String> getDisplayableSummaryList()
    {
        return displayableSummaryList;
    }

    public void setDisplayableSummaryList(List<String> displayableSummaryList)
    {
        this.displayableSummaryList = displayableSummaryList;
    }

    public AdditionalInfo getAdditionalInfo()
    {
        return additionalInfo;
    }

    public void setAdditionalInfo(AdditionalInfo additionalInfo)
    {
        this.additionalInfo = additionalInfo;
    }

    public QuizInfo getQuizInfo()
    {
        return quizInfo;
    }

    public void setQuizInfo(QuizInfo quizInfo)
    {
        this.quizInfo = quizInfo;
    }

    public List<AwardVO> getAwardInfo()
    {
        return awardInfo;
    }

    public void setAwardInfo(List<AwardVO> awardInfo)
    {
        this.awardInfo = awardInfo;
    }

    public BibReviewValueList getReviewInfo()
    {
        return reviewInfo;
    }

    public void setReviewInfo(BibReviewValueList reviewInfo)
    {
        this.reviewInfo = reviewInfo;
    }

    public BibReviewVO getReviewForPatron()
    {
        return reviewForPatron;
    }

    public void setReviewForPatron(BibReviewVO reviewForPatron)
    {
        this.reviewForPatron = reviewForPatron;
    }

    public Long getHoldID()
    {
        return holdID;
    }

    public void setHoldID(Long holdID)
    {
        this.holdID = holdID;
    }

    public String getHoldDatePlaced()
    {
        return holdDatePlaced;
    }

    public void setHoldDatePlaced(String holdDatePlaced)
    {
        this.holdDatePlaced = holdDatePlaced;
    }

    public String getHoldDateExpires()
    {
        return holdDateExpires;
    }

    public void setHoldDateExpires(String holdDateExpires)
    {
        this.holdDateExpires = holdDateExpires;
    }

    public String getHoldDetail()
    {
        return holdDetail;
    }

    public void setHoldDetail(String holdDetail)
    {
        this.holdDetail = holdDetail;
    }

    public boolean isCanPlaceHold()
    {
        return canPlaceHold;
    }

    public void setCanPlaceHold(boolean canPlaceHold)
    {
        this.canPlaceHold = canPlaceHold;
    }

    public boolean isInUsersBooklist()
    {
        return inUsersBooklist;
    }

    public void setInUsersBooklist(boolean inUsersBooklist)
    {
        this.inUsersBooklist = inUsersBooklist;
    }
}
