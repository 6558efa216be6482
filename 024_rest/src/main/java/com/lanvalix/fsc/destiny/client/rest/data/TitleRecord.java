/*
 * Builds an XML-bound title entry, either from a keyword search hit or from a checked-out copy.
 * The search constructor hands off to populateFromSearchRecord. That method copies the record's
 * fields, works out the due-date text and overdue flag, and picks an electronic resource URL. It
 * then swaps in a placeholder GUID and a KTS id for shelf and resold shelf eBooks, and finally
 * chooses the cover image and provider icon. The copy constructor fills a smaller set of checkout
 * fields and points the cover at the passthrough servlet. The rest of the class is getters and
 * setters that JAXB reads when marshalling.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.datetime.TimestampHelper;
import com.lanvalix.fsc.destiny.client.common.JSPHelper;
import com.lanvalix.fsc.destiny.client.common.PassThroughServlet;
import com.lanvalix.fsc.destiny.client.common.TitlePeekManager;
import com.lanvalix.fsc.destiny.client.rest.CatalogViewService;
import com.lanvalix.fsc.destiny.entity.ejb3.QuizDataVO;
import com.lanvalix.fsc.destiny.session.cataloging.data.KeywordSearchRecord;
import com.lanvalix.fsc.destiny.session.circulation.data.CopyInfoBean;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.URLHelper;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Most string getters pass their field through StringHelper.convertNullToBlank. getMyRating,
 * getDueDate, getDcpiRecordGUID, getSiteShortName, getSiteName, getDcpiProviderName,
 * getLanvalixDesignation, getKtsID, getCopyBarcode and getResoldShelfID return the raw field and
 * can yield null.
 */
@XmlRootElement
public class TitleRecord {

    /**
     * Stored in dcpiRecordGuid for Lanvalix Shelf and resold shelf eBooks in place of the record's
     * own GUID, which is then not kept on this object.
     */
    public static final String LANVALIX_EBOOK_BOGUS_GUID = "bogus";
    /**
     * Put in front of the resold shelf id to form ktsId for resold shelf eBooks; for example,
     * resold id 55 gives FOL55.
     */
    public static final String LANVALIX_RESOLD_PREFIX = "FOL";

    private String title = null;
    private Long id = null;
    private Long copyId = null;
    /**
     * Only the no-arg constructor sets this to an empty list. The search constructor replaces it
     * with converted quizzes, and the copy constructor leaves it null.
     */
    private Collection<QuizRecord> quizzes = null;

    private String extent;
    private String pubYear;
    private String summary;
    /**
     * These start blank, but populateFromSearchRecord overwrites them with whatever the record
     * returns, null included; their getters hide a null.
     */
    private String fountasAndPinnell = "";
    private String lexile = "";

    /**
     * The offsite, local and lost counts are filled only by the search path; the copy constructor
     * leaves them at zero.
     */
    private long totalOffsite;
    private long availableOffsite;
    private long totalLocal;
    private long lostLocal;
    private long availableLocal;

    /**
     * Holds locale-formatted text, not a timestamp. When there is no due date, the copy
     * constructor writes Unlimited, while the search path leaves this null.
     */
    private String dueDate;
    /**
     * True only when the current time is strictly after the due date, so a due date equal to now
     * is not yet overdue.
     */
    private boolean overDue;
    private boolean renewable;

    private String myRating;
    private boolean myRatingApproved;
    private boolean reviewPending;
    private String reviewAverage;
    private int reviewCount;

    private String electronicResourceDisplayable;
    private String electronicResourceUrl;
    /**
     * True only when electronicResourceUrl holds the relative DCPI redirect built for a digital
     * media record.
     */
    private boolean electronicResourceIsRelative = false;

    private String isbn;
    private int status;
    private int materialType;
    private String callNumber;
    private String author;

    /**
     * digitalRecord, canViewTitleDetails and reviewPending are not set by any constructor here, so
     * they stay false unless a setter is called.
     */
    private boolean digitalRecord;
    private boolean canViewTitleDetails;

    /**
     * Boxed, so it is null until set; the copy constructor never sets it.
     */
    private Boolean isInUsersBooklist;

    private String contentImageLink;
    private String providerIconLink;
    private String titleDetailsLink;
    /**
     * populateFromSearchRecord first copies the record's GUID here; the shelf and resold branches
     * then overwrite it with the placeholder.
     */
    private String dcpiRecordGuid;
    /**
     * In both constructors this is set to true together with the placeholder GUID.
     */
    private boolean followettShelfEBook;
    private boolean temporary;

    private String siteShortName;
    private Integer shelfNumber;
    private String dcpiProviderName;
    /**
     * The copy constructor writes the fixed LanvalixShelf value for shelf eBooks, while the search
     * path copies the record's designation.
     */
    private String followettDesignation;

    private String siteName;

    /**
     * For shelf eBooks this is the decimal text of the shelf KTS id, or null when there is none.
     * For resold shelf eBooks it is LANVALIX_RESOLD_PREFIX plus the resold shelf id.
     */
    private String ktsId;

    private String copyBarcode;

    private String resoldShelfId;
    /**
     * Stays -1 until a resold shelf record sets it in populateFromSearchRecord.
     */
    private int resoldMaterialType = -1;

    public TitleRecord() {
        this.quizzes = new ArrayList<QuizRecord>();
    }

    /**
     * Leaves copyBarcode, siteName, siteShortName and titleDetailsLink null, because
     * populateFromSearchRecord never sets them.
     */
    public TitleRecord(KeywordSearchRecord record, SessionStoreProxy storeProxy, CatalogViewService catalogViewService) throws BaseException
    {
        populateFromSearchRecord(record, storeProxy, catalogViewService);
    }

    /**
     * storeProxy is used only for the site customer number in the passthrough image URL.
     */
    public TitleRecord(SessionStoreProxy storeProxy, CopyInfoBean copyInfo) throws BaseException
    {
        this.title = copyInfo.getCopyTitle();
        this.callNumber = copyInfo.getCopyCallNumber();
        this.id = copyInfo.getBibID();
        this.dcpiRecordGuid = copyInfo.getDcpiRecordGUID();
        this.titleDetailsLink = copyInfo.getLanvalixEBookTitleDetailsURL();
        this.copyBarcode = copyInfo.getCopyBarcode();
        // Lanvalix Shelf eBooks carry a placeholder GUID instead of a real DCPI record GUID
        if (copyInfo.isLanvalixShelfEbook()) {
            this.followettShelfEBook = true;
            this.followettDesignation = "LanvalixShelf";
            this.dcpiRecordGuid = TitleRecord.LANVALIX_EBOOK_BOGUS_GUID;
            this.ktsId = copyInfo.getShelfKtsid() != null ? String.valueOf(copyInfo.getShelfKtsid()) : null;
        }
        this.temporary = copyInfo.isCopyTemporary();
        this.copyId = copyInfo.getCopyID();
        this.author = copyInfo.getCopyAuthor();
        this.renewable = copyInfo.isRenewable_FilledOnlyByCopyIsRenewableFlagOnCopyInfoBeans();
        Timestamp dueDate = copyInfo.getCopyDueDate();

        if (dueDate != null) {
            // Formats the date with the locale helper of the current thread's user context.
            this.dueDate = UserContext.getMyContextLocaleHelper().formatDate(dueDate);
            this.overDue = TimestampHelper.getNow().after(dueDate);
        } else {
            this.dueDate = "Unlimited";
            this.overDue = false;
        }

        // The cover is the passthrough URL keyed by copy id; when the copy id is null, the iconID
        // parameter is left out.
        this.contentImageLink = buildPassthroughUrl(storeProxy.getSiteCustomerNumber(), copyInfo.getCopyID());

        this.siteShortName = copyInfo.getSiteShortName();
        this.siteName = copyInfo.getSiteName();
    }

    /**
     * Appends iconID (only when non-null), then customerNumber, then appID to /passthrough through
     * URLHelper.addHREFParam, so the parameter order is fixed.
     */
    private String buildPassthroughUrl(String customer, Long iconId) {
        String url = "/passthrough";
        if (iconId != null) {
            url = URLHelper.addHREFParam(url, "iconID", iconId);
        }
        url = URLHelper.addHREFParam(url, "customerNumber", customer);
        url = URLHelper.addHREFParam(url, "appID", 99);

        return url;
    }

    /**
     * Builds the relative redirect URL for a digital media record; site and context are always
     * added. A non-blank recordGUID takes priority over bibID, so at most one identifier is added,
     * and none when both are missing.
     */
    private String buildDcpiRedirectUrl(Long site, String recordGUID, Long bibID) {
        String url = "/cataloging/servlet/presentdcpiredirectform.do";

        url = URLHelper.addHREFParam(url, "site", site);
        url = URLHelper.addHREFParam(url, "context", UserContext.getMyContextName());

        if (!StringHelper.isEmptyOrWhitespace(recordGUID)) {
            url = URLHelper.addHREFParam(url, "recordGUID", recordGUID);

        } else if (bibID != null) {
            url = URLHelper.addHREFParam(url, "bibID", bibID);
        }
        // client and clientVersion come from transient objects on the thread's user context and
        // are added only when non-empty. A value of another type there would fail the String cast
        // with ClassCastException.
        String client = (String) UserContext.getMyThreadUserContext()
            .getTransientObject("client");
        if (!StringHelper.isEmpty(client)) {
            url = URLHelper.addHREFParam(url, "client", client);
        }
        String clientVersion = (String) UserContext.getMyThreadUserContext()
            .getTransientObject("clientVersion");
        if (!StringHelper.isEmpty(clientVersion)) {
            url = URLHelper.addHREFParam(url, "clientVersion", clientVersion);
        }
        return url;
    }

    /**
     * Step order matters here. setIsbn must run before the cover logic, because the default-cover
     * test reads getIsbn(). The shelf and resold branches must follow setDcpiRecordGUID, so that
     * their placeholder wins. The image, icon and provider tests below read
     * record.getDcpiRecordGUID(), not this object's field, so the placeholder does not change
     * them.
     */
    private void populateFromSearchRecord(KeywordSearchRecord record, SessionStoreProxy storeProxy, CatalogViewService catalogViewService) throws BaseException
    {
        setTitle(record.getTitle());
        setID(record.getRecID());
        setCopyid(record.getCopyID());

        setExtent(record.getExtent());
        setPubYear(record.getPubYear());
        setSummary(record.getSummary());
        setFountasAndPinnell(record.getFountasPinnell());
        setLexile(record.getDisplayableLexile());

        setTotalOffsite(record.getTotalOffsite());
        setAvailableOffsite(record.getAvailableOffsite());
        setTotalLocal(record.getTotalLocal());
        setLostLocal(record.getLostLocal());
        setAvailableLocal(record.getAvailableLocal());
        setTemporary(record.isTemporary());

        setIsInUsersBooklist(record.isInUsersBookList());

        // Null review data becomes blank text or zero; for example, a null review count gives 0
        // and a null rating gives a blank myRating.
        setReviewAverage(record.getReviewAverage() == null ? "" : record.getReviewAverage().toString());
        setReviewCount(record.getReviewCount() == null ? 0 : record.getReviewCount().intValue());
        setMyRating(record.getMyRating() == null ? "" : record.getMyRating().toString());
        setMyRatingApproved(record.isMyRatingApproved());
        setRenewable(record.isRenewable());
        setShelfNumber(record.getShelfNumber());

        // With no due date, dueDate stays null and overDue keeps its default of false, unlike the
        // copy constructor, which writes Unlimited.
        if (record.getDueDate() != null) {
            setOverDue(TimestampHelper.getNow().after(record.getDueDate()));
            setDueDate(UserContext.getMyContextLocaleHelper().formatDate(record.getDueDate()));
        }

        setElectronicResourceDisplayable(record.getElectronicResourceDisplayable());
        // Digital media records get the relative DCPI redirect, identified by GUID or else by
        // record id; other records keep the record's raw electronic resource value.
        if (record.isDigitalMediaRecord()) {
            setElectronicResourceURL(buildDcpiRedirectUrl(storeProxy.getSiteID(), record.getDcpiRecordGUID(),
                record.getRecID()));
            setElectronicResourceIsRelative(true);
        } else {
            setElectronicResourceURL(record.getElectronicResource());
        }

        setIsbn(record.getDisplayableTitlePeekISBN());
        setMaterialType(record.getBibType());
        setCallNumber(record.getCallNumber());
        setAuthor(record.getAuthor());

        setDcpiRecordGUID(record.getDcpiRecordGUID());
        setLanvalixDesignation(record.getLanvalixDesignation());

        // Shelf bibs drop the real GUID for the placeholder; a null shelf KTS id leaves ktsId
        // null.
        if (record.isShelfBib()) {
            setLanvalixShelfEBook(true);
            setDcpiRecordGUID(TitleRecord.LANVALIX_EBOOK_BOGUS_GUID);
            setKtsID(record.getShelfKtsid() != null ? String.valueOf(record.getShelfKtsid()) : null);

        }

        // Runs after the shelf branch, so a record that is both ends up with the resold ktsId and
        // resold fields.
        if (record.isResoldShelfBib()) {
            setLanvalixShelfEBook(true);
            setDcpiRecordGUID(TitleRecord.LANVALIX_EBOOK_BOGUS_GUID);
            setKtsID(TitleRecord.LANVALIX_RESOLD_PREFIX + record.getResoldShelfID());
            setResoldShelfID(record.getResoldShelfID());
            setResoldMaterialType(record.getResoldMaterialType());
        }

        // CatalogViewService turns the record's availability code into the numeric status.
        setStatus(catalogViewService.normalizedAvailability(record.getElementaryAvailabilityCode()));
        this.quizzes = toQuizRecords(record.getQuizList());

        // Set only when the record's own image file is used; that later blocks the default-cover
        // fallback.
        boolean foundCoverImage = false;
        // Without title peek permission no image is computed here, and only the branches below can
        // fill contentImageLink.
        if (storeProxy.allowTitlePeek()) {
            if (!StringHelper.isEmptyOrWhitespace(record.getBibImageFilename())) {
                this.contentImageLink = URLHelper.getLibraryPictureURL(record.getBibImageFilename());
                foundCoverImage = true;
            } else {
                TitlePeekManager titlePeekMgr = TitlePeekManager.getTitlePeekManager();
                // Records with a DCPI GUID look up their image by title peek ISBN; others pass the
                // whole record to the other getPathToImage overload.
                if (!StringHelper.isEmpty(record.getDcpiRecordGUID())) {
                    this.contentImageLink = titlePeekMgr.getPathToImage(storeProxy,
                        record.getTitlePeekISBN(), storeProxy.getSiteCustomerNumber(),
                        4, 7);
                } else {
                    this.contentImageLink = titlePeekMgr.getPathToImage(record,
                        storeProxy.getSiteCustomerNumber(), 4,
                        4, storeProxy);
                }
            }
        }

        // Records that are not digital media and either lack a DCPI GUID or have a Lanvalix eBook
        // details URL get the default cover. This happens when no image link was produced or
        // isISBNOneByte holds for the displayed ISBN.
        if (!record.isDigitalMediaRecord()
            && (StringHelper.isEmptyOrWhitespace(record.getDcpiRecordGUID()) || !StringHelper.isEmptyOrWhitespace(record.getLanvalixEBookTitleDetailsURL()))) {

            // Fall back to the default cover when no usable cover image was found
            if (!foundCoverImage
                && (StringHelper.isEmpty(this.contentImageLink) || TitlePeekManager.getTitlePeekManager().isISBNOneByte(
                    getIsbn()))) {
                this.contentImageLink = "/images/template/cognite_default_cover_large.png";
            }
        } else {
            // Reached for digital media records and for records that have a GUID but no eBook
            // details URL. A non-blank GUID replaces any title peek link with the medium icon or
            // the DCPI default image. A digital record without a GUID keeps whatever link was
            // found above.
            if (!StringHelper.isEmptyOrWhitespace(record.getDcpiRecordGUID())) {
                if (!StringHelper.isEmpty(record.getDigitalMediaRecordIconPathMedium())) {
                    this.contentImageLink = JSPHelper.getPassthroughImageURL(record.getDigitalMediaRecordIconPathMedium());
                } else {
                    this.contentImageLink = PassThroughServlet.getDCPIDefaultImagePath();
                }
            }
        }

        // The provider icon is set only when a small icon path exists. GUID records route it
        // through the passthrough image URL; others point into /imagestore/digitalProviders with
        // the context name as a query parameter.
        if (!StringHelper.isEmpty(record.getDigitalMediaIconPathSmall())) {
            if (!StringHelper.isEmptyOrWhitespace(record.getDcpiRecordGUID())) {
                this.providerIconLink = JSPHelper.getPassthroughImageURL(record.getDigitalMediaIconPathSmall());
            } else {
                this.providerIconLink = "/imagestore/digitalProviders/" + record.getDigitalMediaIconPathSmall()
                    + "?context=" + UserContext.getMyContextName();
            }
        }
        // dcpiProviderName stays null unless the record has a non-blank GUID and a non-empty
        // provider name.
        if (!StringHelper.isEmptyOrWhitespace(record.getDcpiRecordGUID())) {
            if (!StringHelper.isEmpty(record.getDigitalMediaProviderName())) {
                this.dcpiProviderName = record.getDigitalMediaProviderName();
            }
        }
    }

    /**
     * Maps a DCPI/Lanvalix status string to its numeric status.
     *
     * @param status String
     * @return status as int
     */
    public static int convertDCPILanvalixStatusToIntStatus(String status) {
        // Matches exactly and case-sensitively, so null and any other text, such as lowercase in,
        // give 0.
        int intStatus = 0;

        if ("IN".equals(status)) {
            intStatus = 1;
        } else if ("INUSE".equals(status)) {
            intStatus = 4;
        } else if ("OUT".equals(status)) {
            intStatus = 2;
        }

        return intStatus;
    }

    /**
     * Wraps each QuizDataVO in a QuizRecord, in list order, inside a fresh ArrayList. An empty
     * list gives an empty collection, and a null list throws NullPointerException at the loop.
     */
    private Collection<QuizRecord> toQuizRecords(List<QuizDataVO> results)
    {
        Collection<QuizRecord> quizzes = new ArrayList<QuizRecord>();
        for (QuizDataVO quiz : results)
        {
            quizzes.add(new QuizRecord(quiz));
        }
        return quizzes;
    }

    public String getTitle() {
        return StringHelper.convertNullToBlank(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getID() {
        return id;
    }

    public void setID(Long id) {
        this.id = id;
    }

    public String getAuthor() {
        return StringHelper.convertNullToBlank(this.author);
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCallNumber() {
        return StringHelper.convertNullToBlank(callNumber);
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public int getMaterialType() {
        return materialType;
    }

    public void setMaterialType(int materialType) {
        this.materialType = materialType;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The default-cover test in populateFromSearchRecord reads this, so it reflects the
     * displayable title peek ISBN set earlier in that method.
     */
    public String getIsbn() {
        return StringHelper.convertNullToBlank(isbn);
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public void setElectronicResourceURL(String resource) {
        this.electronicResourceUrl = resource;
    }

    public String getElectronicResourceURL() {
        return StringHelper.convertNullToBlank(this.electronicResourceUrl);
    }

    public String getElectronicResourceDisplayable() {
        return StringHelper.convertNullToBlank(electronicResourceDisplayable);
    }

    public void setElectronicResourceDisplayable(String electronicResourceDisplayable) {
        this.electronicResourceDisplayable = electronicResourceDisplayable;
    }

    public String getReviewAverage() {
        return StringHelper.convertNullToBlank(reviewAverage);
    }

    public void setReviewAverage(String reviewAverage) {
        this.reviewAverage = reviewAverage;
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

    public String getLexile() {
        return StringHelper.convertNullToBlank(lexile);
    }

    public void setLexile(String lexile) {
        this.lexile = lexile;
    }

    public String getFountasAndPinnell() {
        return StringHelper.convertNullToBlank(fountasAndPinnell);
    }

    public void setFountasAndPinnell(String fountasAndPinnell) {
        this.fountasAndPinnell = fountasAndPinnell;
    }

    public String getSummary() {
        return StringHelper.convertNullToBlank(summary);
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getPubYear() {
        return StringHelper.convertNullToBlank(pubYear);
    }

    public void setPubYear(String pubYear) {
        this.pubYear = pubYear;
    }

    public String getExtent() {
        return StringHelper.convertNullToBlank(extent);
    }

    public void setExtent(String extent) {
        this.extent = extent;
    }

    /**
     * JAXB writes a quizzes element with one quiz child for each entry.
     */
    @XmlElementWrapper(name = "quizzes")
    @XmlElement(name = "quiz")
    public Collection<QuizRecord> getQuizzes() {
        return quizzes;
    }

    public void setQuizzes(Collection<QuizRecord> quizzes) {
        this.quizzes = quizzes;
    }

    public boolean isDigitalRecord() {
        return digitalRecord;
    }

    public void setDigitalRecord(boolean digital) {
        this.digitalRecord = digital;
    }

    public boolean isCanViewTitleDetails() {
        return canViewTitleDetails;
    }

    public void setCanViewTitleDetails(boolean canViewTitleDetails) {
        this.canViewTitleDetails = canViewTitleDetails;
    }

    public boolean isElectronicResourceIsRelative() {
        return electronicResourceIsRelative;
    }

    public void setElectronicResourceIsRelative(boolean electronicResourceIsRelative) {
        this.electronicResourceIsRelative = electronicResourceIsRelative;
    }

    public String getContentImageLink() {
        return StringHelper.convertNullToBlank(contentImageLink);
    }

    public void setContentImageLink(String contentImageLink) {
        this.contentImageLink = contentImageLink;
    }

    public String getProviderIconLink() {
        return StringHelper.convertNullToBlank(providerIconLink);
    }

    public void setProviderIconLink(String providerIconLink) {
        this.providerIconLink = providerIconLink;
    }

    public String getTitleDetailsLink() {
        return StringHelper.convertNullToBlank(titleDetailsLink);
    }

    public void setTitleDetailsLink(String detailsURL) {
        this.titleDetailsLink = detailsURL;
    }

    public Long getCopyid() {
        return copyId;
    }

    public void setCopyid(Long copyid) {
        this.copyId = copyid;
    }

    /**
     * The search path turns a null rating into blank text, but this getter itself does no null
     * conversion.
     */
    public String getMyRating() {
        return myRating;
    }

    public void setMyRating(String myRating) {
        this.myRating = myRating;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public boolean isOverDue() {
        return overDue;
    }

    public void setOverDue(boolean overDue) {
        this.overDue = overDue;
    }


    public boolean isRenewable() {
        return renewable;
    }

    public void setRenewable(boolean renewable) {
        this.renewable = renewable;
    }

    public Boolean getIsInUsersBooklist() {
        return isInUsersBooklist;
    }

    public void setIsInUsersBooklist(Boolean isInUsersBooklist) {
        this.isInUsersBooklist = isInUsersBooklist;
    }

    public long getLostLocal() {
        return lostLocal;
    }

    public void setLostLocal(long lostLocal) {
        this.lostLocal = lostLocal;
    }

    /**
     * Holds the placeholder for shelf eBooks, so compare against LANVALIX_EBOOK_BOGUS_GUID before
     * treating it as a DCPI GUID.
     */
    public String getDcpiRecordGUID() {
        return this.dcpiRecordGuid;
    }

    public void setDcpiRecordGUID(String dcpiRecordGuid) {
        this.dcpiRecordGuid = dcpiRecordGuid;
    }

    public String getSiteShortName() {
        return this.siteShortName;
    }

    public void setSiteShortName(String siteShortName) {
        this.siteShortName = siteShortName;
    }

    public Integer getShelfNumber() {
        return shelfNumber;
    }

    public void setShelfNumber(Integer shelfNumber) {
        this.shelfNumber = shelfNumber;
    }

    public String getDcpiProviderName() {
        return this.dcpiProviderName;
    }

    public void setDcpiProviderName(String dcpiProviderName) {
        this.dcpiProviderName = dcpiProviderName;
    }

    public String getLanvalixDesignation() {
        return followettDesignation;
    }

    public void setLanvalixDesignation(String followettDesignation) {
        this.followettDesignation = followettDesignation;
    }

    public boolean isLanvalixShelfEBook() {
        return followettShelfEBook;
    }

    public void setLanvalixShelfEBook(boolean followettShelfEBook) {
        this.followettShelfEBook = followettShelfEBook;
    }

    public boolean isReviewPending() {
        return reviewPending;
    }

    public void setReviewPending(boolean reviewPending) {
        this.reviewPending = reviewPending;
    }

    public boolean isMyRatingApproved() {
        return myRatingApproved;
    }

    public void setMyRatingApproved(boolean myRatingApproved) {
        this.myRatingApproved = myRatingApproved;
    }

    public boolean isTemporary() {
        return temporary;
    }

    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    public String getSiteName() {
        return this.siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getKtsID() {
        return ktsId;
    }

    public void setKtsID(String ktsId) {
        this.ktsId = ktsId;
    }

    public String getCopyBarcode() {
        return this.copyBarcode;
    }

    public void setCopyBarcode(String copyBarcode) {
        this.copyBarcode = copyBarcode;
    }

    public String getResoldShelfID() {
        return resoldShelfId;
    }

    public void setResoldShelfID(String resoldShelfId) {
        this.resoldShelfId = resoldShelfId;
    }

    public int getResoldMaterialType() {
        return resoldMaterialType;
    }

    public void setResoldMaterialType(int resoldMaterialType) {
        this.resoldMaterialType = resoldMaterialType;
    }
}
