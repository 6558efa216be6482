/*
 * Test fixture that leaves a "copy removed" audit record in the database for a randomly filled
 * copy. The constructors fill random bibliographic, copy and weeding data. add(siteID, conn)
 * creates a real bib and copy, either regular or textbook, and keeps the sort keys the persistence
 * layer derives. If weededBy is set it also creates a patron, and if a location name is set it
 * finds or creates that location. It then writes the audit record with status string and fine
 * amounts, and deletes the copy, bib and patron so that only the audit survives. remove() deletes
 * that audit by the ID kept in add, and compareTo orders fixtures by weeded time, title sort key
 * and sortable barcode.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.commons.marc.stdnum.ISSN;
import com.lanvalix.fsc.commons.marc.stdnum.LCCN;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumber;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.Audit;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.entity.ejb3.CurrencyUnitSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.Location;
import com.lanvalix.fsc.destiny.entity.ejb3.PatronVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;

import java.sql.Connection;
import java.sql.Timestamp;

import javax.ejb.FinderException;

/**
 * Implements the raw Comparable interface, so compareTo takes an Object and casts it, and
 * ITestWrapper, so a test harness can add and remove it.
 */
public class TestCopyRemoved implements ITestWrapper, Comparable {

    private Long copyRemovedID;

    private Long siteID;

    private Long bibID;

    private Long userID;

    private Long copyID;

    private int weededType;

    private int weededModifier;

    private Timestamp weededTime;

    private String weededBy;

    private String title;

    private String titleSortKey;

    private String author;

    private String authorSortKey;

    private String displayableStandardNumber;

    private String sortableStandardNumber;

    private Integer publicationYear;

    private String callNumber;

    private String sortableCallNumber;

    private String callNumberPrefix;

    private java.math.BigDecimal deweyNumber;

    private String copyBarcode;

    private String sortableCopyBarcode;

    private CurrencyValue priceCurrencyValue;

    private int textbookCondition;

    private String location;

    private Timestamp acquired;

    private long status;

    private Timestamp dateLost;

    private Timestamp dateDue;

    private CurrencyValue fineAmountCurrencyValue;

    private CurrencyValue fineAmountPaidCurrencyValue;

    private CurrencyValue fineAmountWaivedCurrencyValue;

    private String patronName;

    private String patronTypeDescription;

    private String patronBarcode;

    private String sortablePatronBarcode;

    private int collectionType;

    /**
     * Set to 50 random characters in commonInitialize and written onto the audit record in add.
     */
    private String statusString; // cache since copy will be deleted

    private Long patronID;

    /**
     * Null until add runs; add sets it to the created audit's ID, and remove deletes the record
     * with this ID.
     */
    private Long auditID = null;

    /**
     * The lccn, isbn and issn fields are filled only by setDisplayableStandardNumber and handed to
     * the bib builder in add; the textbook branch passes only isbn.
     */
    private String lccn = null;

    private String isbn = null;

    private String issn = null;

    /**
     * Uses collection type 0, which add handles with the regular bib-and-copy path.
     */
    public TestCopyRemoved() throws Exception {
        commonInitialize(0);
    }

    /**
     * Runs commonInitialize first, so the given weeded type and modifier replace its defaults of 2
     * and 0.
     */
    public TestCopyRemoved(int collectionType, int weededType, int weededModifier) throws Exception {
        commonInitialize(collectionType);
        setWeededType(weededType);
        setWeededModifier(weededModifier);
    }

    public TestCopyRemoved(int collectionType) throws Exception {
        commonInitialize(collectionType);
    }

    /**
     * Ties on weeded time fall through to title sort key and then sortable copy barcode. Those two
     * are filled only by add, so compare fixtures whose times can tie only after adding them.
     */
    @Override
    public int compareTo(Object o) {
        TestCopyRemoved tcr = (TestCopyRemoved)o;
        int result = getWeededTime().compareTo(tcr.getWeededTime());
        if (result == 0) {
            result = getTitleSortKey().compareTo(tcr.getTitleSortKey());
            if (result == 0) {
                result = getSortableCopyBarcode().compareTo(tcr.getSortableCopyBarcode());
            }
        }
        return result;        
    }

    /**
     * The random bib and copy IDs are overwritten by add with the IDs of the records it creates.
     */
    private void commonInitialize(int collectionType) throws Exception {
        setBibID(new Long(RandomHelper.getInteger()));
        setCopyID(new Long(RandomHelper.getInteger()));
        setUserID(new Long(RandomHelper.getInteger()));
        setAcquired(TimestampHelper.gimmeAWeekAgo());
        setWeededBy(RandomHelper.getUsername());
        setWeededType(2);
        setWeededModifier(0);
        setWeededTime(TimestampHelper.getNow());
        setTitle(RandomHelper.getTitle());
        setAuthor(RandomHelper.getAuthor());
        setCopyBarcode(RandomHelper.getBarcode(14));
        setCollectionType(collectionType);
        // Type 1 gets textbook condition 3 and no call number; the textbook branch of add sends
        // the condition and never reads callNumber.
        if (collectionType != 1) {
            setCallNumber(RandomHelper.getCallNumber());
        } else {
            setTextbookCondition(3);
        }
        setStatusString(RandomHelper.getChars(50));
        // Price is a random whole amount from 1 to 9999 in the default region's currency code.
        setPriceCurrencyValue(new CurrencyValue(new Long(RandomHelper.getInteger(1, 9999)), CurrencyUnitSpecs.defaultRegionFormatCurrencyCharacterCode()));
        setPublicationYear(new Integer(RandomHelper.getInteger(1900, 2004)));
        setAcquired(TimestampHelper.gimmeAWeekAgo());
    }

    /**
     * Every element uses collection type 0; num 0 gives an empty array and a negative num throws
     * NegativeArraySizeException.
     */
    public static TestCopyRemoved[] createArray(int num) throws Exception {
        TestCopyRemoved[] result = new TestCopyRemoved[num];
        for (int index=0; index <num; index++) {
            result[index] = new TestCopyRemoved();
        }
        return result;
    }

    public void add(Long siteID, Connection conn) throws Exception {
        setSiteID(siteID);

        // Types 0 and 2 share the regular bib builder, type 1 uses the textbook builder, and type
        // 4 or any other value throws before anything is written.
        switch (getCollectionType()) {
            case 0:
            case 2:
                final TestBibAndCopy obj = new TestBibAndCopy();
                obj.setAuthor(getAuthor());
                obj.setTitle(getTitle());
                obj.setCallNumber(getCallNumber());
                obj.setBarcode(getCopyBarcode());
                obj.setIsbn(isbn);
                obj.setLccn(lccn);
                obj.setIssn(issn);
                // The price is split into amount and currency code; with no price both go to the
                // builder as null.
                CurrencyValue priceCV = getPriceCurrencyValue();
                Long price = priceCV != null ? priceCV.getAmount() : null;
                String characterCode = priceCV != null ? priceCV.getCharacterCode() : null;
                obj.setPrice(price);
                obj.setPriceCurrencyCharacterCode(characterCode);
                obj.getTestCopy().setAcquired(getAcquired());
                // The year is sent as text, so 1987 becomes "1987"; a null year sends null.
                obj.setPubDate(getPublicationYear() == null ? null : getPublicationYear().toString());
                EntityTestSetup.add(obj, siteID, conn);
                // Replaces the random IDs with those of the created records, which the lookups
                // below depend on.
                setCopyID(obj.getCopyID());
                setBibID(obj.getBibID());
                break;
            case 1:
                final TestTextbookBibAndCopy obj1 = new TestTextbookBibAndCopy();
                obj1.setAuthor(getAuthor());
                obj1.setTitle(getTitle());
                obj1.setBarcode(getCopyBarcode());
                obj1.setIsbn(isbn);
                // Reuses the price variables declared in the first case, since all cases share one
                // switch scope.
                priceCV = getPriceCurrencyValue();
                price = priceCV != null ? priceCV.getAmount() : null;
                characterCode = priceCV != null ? priceCV.getCharacterCode() : null;
                obj1.setPrice(price);
                obj1.setPriceCurrencyCharacterCode(characterCode);
                obj1.getTestCopy().setAcquired(getAcquired());
                obj1.setCondition(getTextbookCondition());
                obj1.setPubDate(getPublicationYear() == null ? null : getPublicationYear().toString());
                EntityTestSetup.add(obj1, siteID, conn);
                setCopyID(obj1.getCopyID());
                setBibID(obj1.getBibID());
                break;
            case 4:
                throw new IllegalStateException("TestCopyRemoved cannot handle assets");
            default:
                throw new UnsupportedOperationException("Invalid collection type "+collectionType);
        }

        // Loads the stored copy to set due and lost dates and to keep the call number prefix,
        // Dewey number and sortable values on this object, because the copy is deleted at the end.
        Copy copy = Copy.findByPrimaryKey(getCopyID());
        copy.setDateDue(getDateDue());
        copy.setDateLost(getDateLost());
        setCallNumberPrefix(copy.getCallNumberPrefix());
        setDeweyNumber(copy.getDeweyNumber());
        setSortableCopyBarcode(copy.getSortableCopyBarcode());
        setSortableCallNumber(copy.getSortableCallNumber());

        // The bib's title and author sort keys are kept here because the bib is deleted at the
        // end, and compareTo needs the title key.
        BibMaster bm = BibMaster.findByPrimaryKey(getBibID());
        setTitleSortKey(bm.getTitleSortKey());
        setAuthorSortKey(bm.getAuthorSortKey());

        PatronVO patronVO = null;
        
        // A patron is created only when weededBy is non-null, with weededBy as its login name; its
        // user ID then goes into the audit.
        if (getWeededBy() != null) {
            TestPatron patron = null;
            patron = TestPatron.getInstance();
            patron.setLoginName(getWeededBy());
            EntityTestSetup.add(patron, siteID, conn);
            setPatronID( patron.getPatronID());
            setPatronBarcode(patron.getBarcode());
            setPatronName(patron.getLastFirstMiddleName());
            setPatronTypeDescription(patron.getPatronTypeDescription());

            // The sortable barcode comes from the patron's preferred-site record, which only the
            // loaded value object provides.
            patronVO = (PatronVO)EJBHelper.findByPK(PatronVO.class, patron.getPatronID());
            setSortablePatronBarcode(patronVO.getPreferredSitePatronVO().getPatronBarcodeSortable());
        }


        TestLocation testLocation = null;
        // An existing location with this name at the site is reused; otherwise one is created.
        // testLocation stays null in the first case, so the cleanup below targets only a location
        // made here.
        if (location != null) {
            try {
                Location loc = Location.findBySiteAndName(siteID, location);
                copy.setLocationID(loc.getLocationID());
            } catch (FinderException ex) {
                // Location does not exist, so create it
                testLocation = TestLocation.getInstance();
                testLocation.setName(location);
                EntityTestSetup.add(testLocation, siteID, conn);
                copy.setLocationID(testLocation.getLocationID());
            }
        }

        // The due date, lost date and location are persisted before the audit is created, and the
        // audit is built from the copy this update returns.
        copy = EJBHelper.update(copy);

        // With no weededBy there is no patron, so the audit gets a null user ID.
        Audit audit = Audit.createAuditCopyRemoved(copy, getWeededType(), getWeededModifier(), getWeededTime(), patronVO == null ? null : patronVO.getUserID());
        auditID = audit.getAuditID();

        // copyRemovedID and auditID hold the same value.
        setCopyRemovedID(audit.getAuditID());

        // The status string, lost date and fine amounts are set on the loaded audit values, not
        // taken from the copy.
        AuditCopyRemovedValue acr = AuditCopyRemovedValue.load(audit.getAuditID());
        acr.setStatusString(getStatusString());
        acr.setFinalDateLost(getDateLost());
        CurrencyValue fineAmountCV = getFineAmountCurrencyValue();
        CurrencyValue fineAmountPaidCV = getFineAmountPaidCurrencyValue();
        CurrencyValue fineAmountWaivedCV = getFineAmountWaivedCurrencyValue();
        // characterCode tracks the currency of the fine amounts seen so far. If the fine is in
        // currency X and the waived amount in Y, the waived check throws. A null code on either
        // side skips the check. Throwing here leaves the audit, copy and bib in the database
        // because the cleanup below is not reached.
        String characterCode = null;
        if (fineAmountCV != null) {
            acr.setFinalLostFineAmount(fineAmountCV.getAmount());
            characterCode = fineAmountCV.getCharacterCode();
        } else {
            acr.setFinalLostFineAmount(null);
        }
        if (fineAmountPaidCV != null) {
            acr.setFinalLostFineAmountPaid(fineAmountPaidCV.getAmount());
            if (characterCode != null && fineAmountPaidCV.getCharacterCode() != null && !characterCode.equals(fineAmountPaidCV.getCharacterCode())) {
                throw new Exception ("fine amount, paid and waived must have same currency unit");
            }
            // Takes the paid amount's code even when it is null, so the waived amount is then
            // compared with nothing rather than with the fine's code.
            characterCode = fineAmountPaidCV.getCharacterCode();
        } else {
            acr.setFinalLostFineAmountPaid(null);
        }
        if (fineAmountWaivedCV != null) {
            acr.setFinalLostFineAmountWaived(fineAmountWaivedCV.getAmount());
            if (characterCode != null && fineAmountWaivedCV.getCharacterCode() != null && !characterCode.equals(fineAmountWaivedCV.getCharacterCode())) {
                throw new Exception ("fine amount, paid and waived must have same currency unit");
            }
        } else {
            acr.setFinalLostFineAmountWaived(null);
        }
        // Persists the status string and fine fields set above.
        acr.update();

        // Deletes the location created above, then the patron with errors ignored. The copy and
        // bib come last, so the audit record outlives the data it describes.
        EntityTestSetup.remove(testLocation);
        if (patronVO != null) {
            EJBHelper.deleteNoThrow(patronVO);
        }
        copy.remove();
        bm.remove();
    }

    /**
     * Errors are printed, not thrown; before add the ID is null.
     */
    public void remove() {
        try {
            EntityTestSetup.removeAuditRecord(auditID);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Always throws; this fixture cannot be rebuilt from stored data.
     */
    public void reloadFromEntity() throws Exception {
        throw new UnsupportedOperationException("Not implemented.");
    }

    /**
     * Name under which the harness cleans up records of this kind.
     */
    public String getCleanupName() { return "AuditCopyRemoved"; }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public void setCopyBarcode(String barcode) {
        this.copyBarcode = barcode;
    }

    /**
     * Expects a five-character label followed by the number. The label is trimmed and looked up in
     * "ISBN:ISSN:LCCN:", which yields 0, 5 or 10 for the three known labels and -1 otherwise. For
     * example, "LCCN:" plus a number gives index 10 and sets lccn. Input shorter than five
     * characters throws StringIndexOutOfBoundsException. Null changes nothing.
     * sortableStandardNumber is not set here.
     */
    public void setDisplayableStandardNumber(String newDisplayableStandardNumber) {
        if (newDisplayableStandardNumber != null) {
            // get the standard number
            String label = newDisplayableStandardNumber.substring(0, 5).trim();
            StandardNumber number = null;
            switch ("ISBN:ISSN:LCCN:".indexOf(label)) {
                case 0:
                    number = new ISBN(newDisplayableStandardNumber.substring(5));
                    isbn = number.getDisplayable();
                    displayableStandardNumber = "ISBN: " + isbn;
                    break;
                case 5:
                    number = new ISSN(newDisplayableStandardNumber.substring(5));
                    issn = number.getDisplayable();
                    displayableStandardNumber = "ISSN: " + issn;
                    // The fields are assigned before this check, so a textbook fixture keeps the
                    // ISSN even though the call throws. The collection type must be set first,
                    // which every constructor does.
                    if (getCollectionType() == 1) { throw new IllegalStateException("Textbooks do not have ISSN numbers"); }
                    break;
                case 10:
                    number = new LCCN(newDisplayableStandardNumber.substring(5));
                    lccn = number.getDisplayable();
                    displayableStandardNumber = "LCCN: " + lccn;
                    if (getCollectionType() == 1) { throw new IllegalStateException("Textbooks do not have LCCN numbers"); }
                    break;
                default:
                    throw new IllegalStateException("Standard number must begin with ISBN:, ISSN:, or LCCN:");
            }
            // Validity is checked only after the fields are assigned, so an invalid number is
            // still stored when this throws.
            if (number == null || number.getErrNo() != 0) {
                throw new IllegalStateException("Standard number "+newDisplayableStandardNumber+" is invalid.");
            }
        }
    }

    public java.sql.Timestamp getAcquired() {
        return acquired;
    }

    public void setAcquired(java.sql.Timestamp acquired) {
        this.acquired = acquired;
    }

    public java.lang.String getAuthorSortKey() {
        return authorSortKey;
    }

    public void setAuthorSortKey(java.lang.String authorSortKey) {
        this.authorSortKey = authorSortKey;
    }

    public java.lang.Long getBibID() {
        return bibID;
    }

    public void setBibID(java.lang.Long bibID) {
        this.bibID = bibID;
    }

    public java.lang.String getCallNumberPrefix() {
        return callNumberPrefix;
    }

    public void setCallNumberPrefix(java.lang.String callNumberPrefix) {
        this.callNumberPrefix = callNumberPrefix;
    }

    public int getCollectionType() {
        return collectionType;
    }

    public void setCollectionType(int collectionType) {
        this.collectionType = collectionType;
    }

    public java.lang.Long getCopyID() {
        return copyID;
    }

    public void setCopyID(java.lang.Long copyID) {
        this.copyID = copyID;
    }

    public java.lang.Long getCopyRemovedID() {
        return copyRemovedID;
    }

    public void setCopyRemovedID(java.lang.Long copyRemovedID) {
        this.copyRemovedID = copyRemovedID;
    }

    public java.sql.Timestamp getDateDue() {
        return dateDue;
    }

    /**
     * add writes the due date onto the copy before creating the audit.
     */
    public void setDateDue(java.sql.Timestamp dateDue) {
        this.dateDue = dateDue;
    }

    public java.sql.Timestamp getDateLost() {
        return dateLost;
    }

    /**
     * add writes the lost date onto the copy and also stores it as the audit's final lost date.
     */
    public void setDateLost(java.sql.Timestamp dateLost) {
        this.dateLost = dateLost;
    }

    public java.math.BigDecimal getDeweyNumber() {
        return deweyNumber;
    }

    public void setDeweyNumber(java.math.BigDecimal deweyNumber) {
        this.deweyNumber = deweyNumber;
    }

    /**
     * The fine, paid and waived values must share a currency code where both codes are non-null,
     * or add throws.
     */
    public com.lanvalix.fsc.common.CurrencyValue getFineAmountCurrencyValue() {
        return fineAmountCurrencyValue;
    }

    public void setFineAmountCurrencyValue(com.lanvalix.fsc.common.CurrencyValue fineAmountCurrencyValue) {
        this.fineAmountCurrencyValue = fineAmountCurrencyValue;
    }

    public com.lanvalix.fsc.common.CurrencyValue getFineAmountPaidCurrencyValue() {
        return fineAmountPaidCurrencyValue;
    }

    public void setFineAmountPaidCurrencyValue(com.lanvalix.fsc.common.CurrencyValue fineAmountPaidCurrencyValue) {
        this.fineAmountPaidCurrencyValue = fineAmountPaidCurrencyValue;
    }

    public com.lanvalix.fsc.common.CurrencyValue getFineAmountWaivedCurrencyValue() {
        return fineAmountWaivedCurrencyValue;
    }

    public void setFineAmountWaivedCurrencyValue(com.lanvalix.fsc.common.CurrencyValue fineAmountWaivedCurrencyValue) {
        this.fineAmountWaivedCurrencyValue = fineAmountWaivedCurrencyValue;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Name of the location to find or create for the copy in add; null leaves the copy's location
     * unchanged.
     */
    public void setLocation(String location) {
        this.location = location;
    }

    public java.lang.String getPatronBarcode() {
        return patronBarcode;
    }

    public void setPatronBarcode(java.lang.String patronBarcode) {
        this.patronBarcode = patronBarcode;
    }

    public java.lang.String getPatronName() {
        return patronName;
    }

    public void setPatronName(java.lang.String patronName) {
        this.patronName = patronName;
    }

    public java.lang.String getPatronTypeDescription() {
        return patronTypeDescription;
    }

    public void setPatronTypeDescription(java.lang.String patronTypeDescription) {
        this.patronTypeDescription = patronTypeDescription;
    }

    public CurrencyValue getPriceCurrencyValue() {
        return priceCurrencyValue;
    }

    public void setPriceCurrencyValue(CurrencyValue priceCurrencyValue) {
        this.priceCurrencyValue = priceCurrencyValue;
    }

    public java.lang.Integer getPublicationYear() {
        return publicationYear;
    }

    public void setPublicationYear(java.lang.Integer publicationYear) {
        this.publicationYear = publicationYear;
    }

    public java.lang.Long getSiteID() {
        return siteID;
    }

    public void setSiteID(java.lang.Long siteID) {
        this.siteID = siteID;
    }

    public String getSortableCallNumber() {
        return sortableCallNumber;
    }

    public void setSortableCallNumber(String sortableCallNumber) {
        this.sortableCallNumber = sortableCallNumber;
    }

    public String getSortableCopyBarcode() {
        return sortableCopyBarcode;
    }

    public void setSortableCopyBarcode(String sortableCopyBarcode) {
        this.sortableCopyBarcode = sortableCopyBarcode;
    }

    public java.lang.String getSortablePatronBarcode() {
        return sortablePatronBarcode;
    }

    public void setSortablePatronBarcode(java.lang.String sortablePatronBarcode) {
        this.sortablePatronBarcode = sortablePatronBarcode;
    }

    public String getSortableStandardNumber() {
        return sortableStandardNumber;
    }

    public void setSortableStandardNumber(String sortableStandardNumber) {
        this.sortableStandardNumber = sortableStandardNumber;
    }

    public long getStatus() {
        return status;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public String getStatusString() {
        return statusString;
    }

    public void setStatusString(String statusString) {
        this.statusString = statusString;
    }

    public int getTextbookCondition() {
        return textbookCondition;
    }

    public void setTextbookCondition(int textbookCondition) {
        this.textbookCondition = textbookCondition;
    }

    public String getTitleSortKey() {
        return titleSortKey;
    }

    public void setTitleSortKey(String titleSortKey) {
        this.titleSortKey = titleSortKey;
    }

    public java.lang.Long getUserID() {
        return userID;
    }

    public void setUserID(java.lang.Long userID) {
        this.userID = userID;
    }

    public java.lang.String getWeededBy() {
        return weededBy;
    }

    /**
     * A non-null value makes add create a patron with this login name; null makes add skip the
     * patron and give the audit no user ID.
     */
    public void setWeededBy(java.lang.String wearedBy) {
        this.weededBy = wearedBy;
    }

    public int getWeededModifier() {
        return weededModifier;
    }

    public void setWeededModifier(int weededModifier) {
        this.weededModifier = weededModifier;
    }

    public java.sql.Timestamp getWeededTime() {
        return weededTime;
    }

    public void setWeededTime(java.sql.Timestamp weededTime) {
        this.weededTime = weededTime;
    }

    public int getWeededType() {
        return weededType;
    }

    public void setWeededType(int weededType) {
        this.weededType = weededType;
    }

    /**
     * Records are tied to the site passed to add, not to the district.
     */
    @Override
    public boolean isDistrictObject() {
        return false;
    }

    public String getAuthor() {
        return author;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public String getCopyBarcode() {
        return copyBarcode;
    }

    public String getDisplayableStandardNumber() {
        return displayableStandardNumber;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Set by add from the created patron; it stays null when weededBy is null.
     */
    public Long getPatronID() {
        return patronID;
    }

    public void setPatronID(Long patronID) {
        this.patronID = patronID;
    }
}
