/*
 * Bundles the criteria for one top-titles lookup into a serializable value object: site,
 * timeframe, bib types, hidden-item visibility, a circulating flag, a call-number range,
 * include-in-library-use, and optional reading-program ranges (reading and point levels, Lexile,
 * Fountas Pinnell). The six constructors differ only in which criteria they accept. Any field a
 * constructor skips keeps its field initializer or Java's zero default. equals, hashCode and
 * toString each walk the same ordered field list, so a field added to the key must be added to all
 * three. Setters let callers change any field after construction.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.marc.BibType;
import com.lanvalix.fsc.destiny.util.marc.BibTypeList;

import java.io.Serializable;

public class TopTitlesPK implements Serializable {

    private static final long serialVersionUID = 1L;
    static final boolean CANNOT_SEE_HIDDEN = false;
    static final boolean CAN_SEE_HIDDEN = true;
    /**
     * Nullable. hashCode and toString write a null siteID as an empty string rather than "null",
     * while equals leaves the null case to ObjectHelper.
     */
    Long siteID = null;
    int timeframeUnits;
    int timeframeID;
    BibTypeList bibTypes;
    boolean canSeeHidden;
    /**
     * Defaults to true, and the two shortest constructors also set it to true explicitly, so only
     * the longer constructors or the setter can make it false.
     */
    boolean topCirculating = true;
    String startingCallNumber;
    String endingCallNumber;
    /**
     * Every constructor resets this to false, so only setRespectConfigSiteSetting can turn it on,
     * yet it still takes part in equality and hashing.
     */
    boolean respectConfigSiteSetting = false;
    boolean includeInLibraryUse = true;

    /**
     * Reading-program criteria: each constructor fills only its own group and leaves the rest at
     * their defaults. For example, the Lexile constructor leaves readingLevelFrom/To and
     * pointLevelFrom/To at 0 and fountasPinnellFrom/To at "-1", while the level constructor leaves
     * lexileFrom/To at "1" and "1000".
     */
    private int readingProgramType;
    private int readingLevelFrom;
    private int readingLevelTo;
    private int pointLevelFrom;
    private int pointLevelTo;
    private String fountasPinnellFrom = "-1";
    private String fountasPinnellTo = "-1";
    private String lexileCode = ReadingProgramSpecs.LEXILE_CODE_DEFAULT;
    private String lexileFrom = "1";
    private String lexileTo = "1000";
    /**
     * Set only by the last constructor or its setter; every other constructor leaves it false.
     */
    private boolean useFountasService;

    /**
     * Takes an already built BibTypeList as is. The call-number range starts null and the
     * reading-program fields keep their defaults.
     */
    public TopTitlesPK(Long siteID, int timeframeUnits, int timeframeID, BibTypeList bibTypes, boolean canSeeHidden, boolean includeInLibraryUse) {
        this.siteID = siteID;
        this.timeframeUnits = timeframeUnits;
        this.timeframeID = timeframeID;
        this.bibTypes = bibTypes;

        this.canSeeHidden = canSeeHidden;

        this.topCirculating = true;
        this.startingCallNumber = null;
        this.endingCallNumber = null;

        this.respectConfigSiteSetting = false;

        this.includeInLibraryUse = includeInLibraryUse;
    }

    /**
     * Wraps the single int bibType in a one-element BibTypeList via BibType.Type.get; otherwise it
     * matches the list-taking constructor.
     */
    public TopTitlesPK(Long siteID, int timeframeUnits, int timeframeID, int bibType, boolean canSeeHidden, boolean includeInLibraryUse) {
        this.siteID = siteID;
        this.timeframeUnits = timeframeUnits;
        this.timeframeID = timeframeID;
        this.bibTypes = BibTypeList.getInstance(new BibType.Type[]{BibType.Type.get(bibType)});

        this.canSeeHidden = canSeeHidden;

        this.topCirculating = true;
        this.startingCallNumber = null;
        this.endingCallNumber = null;

        this.respectConfigSiteSetting = false;

        this.includeInLibraryUse = includeInLibraryUse;
    }

    /**
     * Adds the circulating flag and the call-number bounds. A null bound is stored as given and
     * appears as "null" in hashCode and toString, because StringBuffer.append writes null strings
     * that way.
     */
    public TopTitlesPK(Long siteID, int timeframeUnits, int timeframeID, int bibType, boolean canSeeHidden, boolean topCirculating, String startingCallNumber, String endingCallNumber, boolean includeInLibraryUse) {
        this.siteID = siteID;
        this.timeframeUnits = timeframeUnits;
        this.timeframeID = timeframeID;
        this.bibTypes = BibTypeList.getInstance(new BibType.Type[]{BibType.Type.get(bibType)});

        this.canSeeHidden = canSeeHidden;

        this.topCirculating = topCirculating;
        this.startingCallNumber = startingCallNumber;
        this.endingCallNumber = endingCallNumber;

        this.respectConfigSiteSetting = false;

        this.includeInLibraryUse = includeInLibraryUse;
    }

    /**
     * Fills the reading-level and point-level ranges for the given reading program type, while the
     * Lexile and Fountas Pinnell fields keep their defaults.
     */
    public TopTitlesPK(Long siteID, int timeframeUnits, int timeframeID, int bibType, boolean canSeeHidden, boolean topCirculating, String startingCallNumber, String endingCallNumber, int readingType, int readingLevelFrom, int readingLevelTo, int pointLevelFrom, int pointLevelTo, boolean includeInLibraryUse) {
        this.siteID = siteID;
        this.timeframeUnits = timeframeUnits;
        this.timeframeID = timeframeID;
        this.bibTypes = BibTypeList.getInstance(new BibType.Type[]{BibType.Type.get(bibType)});

        this.canSeeHidden = canSeeHidden;

        this.topCirculating = topCirculating;
        this.startingCallNumber = startingCallNumber;
        this.endingCallNumber = endingCallNumber;

        this.readingProgramType = readingType;
        this.readingLevelFrom = readingLevelFrom;
        this.readingLevelTo = readingLevelTo;
        this.pointLevelFrom = pointLevelFrom;
        this.pointLevelTo = pointLevelTo;

        this.respectConfigSiteSetting = false;

        this.includeInLibraryUse = includeInLibraryUse;
    }

    /**
     * Fills the Lexile code and bounds as strings, stored without parsing or range checks, so
     * "0800" and "800" count as different keys.
     */
    public TopTitlesPK(Long siteID, int timeframeUnits, int timeframeID, int bibType, boolean canSeeHidden, boolean topCirculating, String startingCallNumber, String endingCallNumber, int readingProgramType, String lexileCode, String lexileFrom, String lexileTo, boolean includeInLibraryUse) {
        this.siteID = siteID;
        this.timeframeUnits = timeframeUnits;
        this.timeframeID = timeframeID;
        this.bibTypes = BibTypeList.getInstance(new BibType.Type[]{BibType.Type.get(bibType)});

        this.canSeeHidden = canSeeHidden;

        this.topCirculating = topCirculating;
        this.startingCallNumber = startingCallNumber;
        this.endingCallNumber = endingCallNumber;

        this.readingProgramType = readingProgramType;
        this.lexileCode = lexileCode;
        this.lexileFrom = lexileFrom;
        this.lexileTo = lexileTo;

        this.respectConfigSiteSetting = false;

        this.includeInLibraryUse = includeInLibraryUse;
    }

    /**
     * Fills the Fountas Pinnell bounds and the service flag. Here includeInLibraryUse comes before
     * useFountasService, whereas in every other constructor it is the last parameter, so two
     * adjacent booleans are easy to swap.
     */
    public TopTitlesPK(Long siteID, int timeframeUnits, int timeframeID, int bibType, boolean canSeeHidden, boolean topCirculating, String startingCallNumber, String endingCallNumber, int readingProgramType, String fountasPinnellFrom, String fountasPinnellTo, boolean includeInLibraryUse, boolean useFountasService) {
        this.siteID = siteID;
        this.timeframeUnits = timeframeUnits;
        this.timeframeID = timeframeID;
        this.bibTypes = BibTypeList.getInstance(new BibType.Type[]{BibType.Type.get(bibType)});

        this.canSeeHidden = canSeeHidden;

        this.topCirculating = topCirculating;
        this.startingCallNumber = startingCallNumber;
        this.endingCallNumber = endingCallNumber;

        this.readingProgramType = readingProgramType;
        this.fountasPinnellFrom = fountasPinnellFrom;
        this.fountasPinnellTo = fountasPinnellTo;

        this.respectConfigSiteSetting = false;

        this.includeInLibraryUse = includeInLibraryUse;

        this.useFountasService = useFountasService;
    }

    /**
     * Builds one string from every field, in equals order and with no separators, then hashes it.
     * Without separators, siteID 1 with timeframeUnits 23 and siteID 12 with timeframeUnits 3 both
     * start "123", which only causes a collision, not a wrong equals. Any setter call changes this
     * value, so a key must not be mutated while it is held in a hash-based collection.
     */
    public int hashCode() {
        StringBuffer hash = new StringBuffer(this.siteID != null ? this.siteID.toString() : "");
        hash.append(this.timeframeUnits);
        hash.append(this.timeframeID);
        hash.append(this.bibTypes);
        hash.append(this.canSeeHidden);
        hash.append(this.topCirculating);
        hash.append(this.startingCallNumber);
        hash.append(this.endingCallNumber);

        hash.append(this.readingProgramType);
        hash.append(this.readingLevelFrom);
        hash.append(this.readingLevelTo);
        hash.append(this.pointLevelFrom);
        hash.append(this.pointLevelTo);
        hash.append(this.lexileCode);
        hash.append(this.lexileFrom);
        hash.append(this.lexileTo);
        hash.append(this.fountasPinnellFrom);
        hash.append(this.fountasPinnellTo);

        hash.append(this.respectConfigSiteSetting);

        hash.append(this.includeInLibraryUse);

        return hash.toString().hashCode();
    }

    /**
     * Uses the same fields and order as hashCode but separates them with spaces; a null siteID
     * yields an empty first token, so the result then begins with a space.
     */
    public String toString() {
        StringBuffer string = new StringBuffer(this.siteID != null ? this.siteID.toString() : "");
        string.append(" ").append(this.timeframeUnits);
        string.append(" ").append(this.timeframeID);
        string.append(" ").append(this.bibTypes);
        string.append(" ").append(this.canSeeHidden);
        string.append(" ").append(this.topCirculating);
        string.append(" ").append(this.startingCallNumber);
        string.append(" ").append(this.endingCallNumber);

        string.append(" ").append(this.readingProgramType);
        string.append(" ").append(this.readingLevelFrom);
        string.append(" ").append(this.readingLevelTo);
        string.append(" ").append(this.pointLevelFrom);
        string.append(" ").append(this.pointLevelTo);
        string.append(" ").append(this.lexileCode);
        string.append(" ").append(this.lexileFrom);
        string.append(" ").append(this.lexileTo);
        string.append(" ").append(this.fountasPinnellFrom);
        string.append(" ").append(this.fountasPinnellTo);

        string.append(" ").append(this.respectConfigSiteSetting);

        string.append(" ").append(this.includeInLibraryUse);

        return string.toString();
    }

    public boolean equals(Object obj) {
        // Comparing getClass means a subclass instance never equals a plain TopTitlesPK, and null
        // or any other type falls through to false.
        if (obj != null && getClass().equals(obj.getClass())) {
            TopTitlesPK compared = (TopTitlesPK) obj;
            // Compares every field that hashCode appends, object fields through
            // ObjectHelper.equals and primitives with ==.
            return ObjectHelper.equals(this.siteID, compared.siteID) &&
                    this.timeframeUnits == compared.timeframeUnits &&
                    this.timeframeID == compared.timeframeID &&
                    ObjectHelper.equals(this.bibTypes, compared.bibTypes) &&
                    this.canSeeHidden == compared.canSeeHidden &&
                    this.topCirculating == compared.topCirculating &&
                    ObjectHelper.equals(this.startingCallNumber, compared.startingCallNumber) &&
                    ObjectHelper.equals(this.endingCallNumber, compared.endingCallNumber)
                    && this.readingProgramType == compared.readingProgramType
                    && this.readingLevelFrom == compared.readingLevelFrom
                    && this.readingLevelTo == compared.readingLevelTo
                    && this.pointLevelFrom == compared.pointLevelFrom
                    && this.pointLevelTo == compared.pointLevelTo
                    && ObjectHelper.equals(this.lexileCode, compared.lexileCode)
                    && ObjectHelper.equals(this.lexileFrom, compared.lexileFrom)
                    && ObjectHelper.equals(this.lexileTo, compared.lexileTo)
                    && ObjectHelper.equals(this.fountasPinnellFrom, compared.fountasPinnellFrom)
                    && ObjectHelper.equals(this.fountasPinnellTo, compared.fountasPinnellTo)

                    && this.respectConfigSiteSetting == compared.respectConfigSiteSetting

                    && this.includeInLibraryUse == compared.includeInLibraryUse;
        }

        return false;
    }

    /**
     * Replaces the whole list. The int-taking constructors always produce a one-element list, but
     * this setter accepts any list.
     */
    public BibTypeList getBibTypes() {
        return bibTypes;
    }

    public void setBibTypes(BibTypeList bibTypes) {
        this.bibTypes = bibTypes;
    }

    public Long getSiteID() {
        return siteID;
    }

    public void setSiteID(Long siteID) {
        this.siteID = siteID;
    }

    public int getTimeframeID() {
        return timeframeID;
    }

    public void setTimeframeID(int timeframeID) {
        this.timeframeID = timeframeID;
    }

    public int getTimeframeUnits() {
        return timeframeUnits;
    }

    public void setTimeframeUnits(int timeframeUnits) {
        this.timeframeUnits = timeframeUnits;
    }

    public boolean isCanSeeHidden() {
        return canSeeHidden;
    }

    public void setCanSeeHidden(boolean canSeeHidden) {
        this.canSeeHidden = canSeeHidden;
    }

    public boolean isTopCirculating() {
        return topCirculating;
    }

    public void setTopCirculating(boolean topCirculating) {
        this.topCirculating = topCirculating;
    }

    public String getStartingCallNumber() {
        return startingCallNumber;
    }

    public void setStartingCallNumber(String startingCallNumber) {
        this.startingCallNumber = startingCallNumber;
    }

    public String getEndingCallNumber() {
        return endingCallNumber;
    }

    public void setEndingCallNumber(String endingCallNumber) {
        this.endingCallNumber = endingCallNumber;
    }

    public int getReadingLevelFrom() {
        return readingLevelFrom;
    }

    public void setReadingLevelFrom(int readingLevelFrom) {
        this.readingLevelFrom = readingLevelFrom;
    }

    public int getReadingLevelTo() {
        return readingLevelTo;
    }

    public void setReadingLevelTo(int readingLevelTo) {
        this.readingLevelTo = readingLevelTo;
    }

    public int getPointLevelFrom() {
        return pointLevelFrom;
    }

    public void setPointLevelFrom(int pointLevelFrom) {
        this.pointLevelFrom = pointLevelFrom;
    }

    public int getPointLevelTo() {
        return pointLevelTo;
    }

    public void setPointLevelTo(int pointLevelTo) {
        this.pointLevelTo = pointLevelTo;
    }

    public String getFountasPinnellFrom() {
        return fountasPinnellFrom;
    }

    public void setFountasPinnellFrom(String fountasPinnellFrom) {
        this.fountasPinnellFrom = fountasPinnellFrom;
    }

    public String getFountasPinnellTo() {
        return fountasPinnellTo;
    }

    public void setFountasPinnellTo(String fountasPinnellTo) {
        this.fountasPinnellTo = fountasPinnellTo;
    }


    public int getReadingProgramType() {
        return readingProgramType;
    }

    public void setReadingProgramType(int readinProgramType) {
        this.readingProgramType = readinProgramType;
    }

    public String getLexileCode() {
        return lexileCode;
    }

    public void setLexileCode(String lexileCode) {
        this.lexileCode = lexileCode;
    }

    public String getLexileFrom() {
        return lexileFrom;
    }

    public void setLexileFrom(String lexileFrom) {
        this.lexileFrom = lexileFrom;
    }

    public String getLexileTo() {
        return lexileTo;
    }

    public void setLexileTo(String lexileTo) {
        this.lexileTo = lexileTo;
    }


    public boolean isRespectConfigSiteSetting() {
        return respectConfigSiteSetting;
    }

    public void setRespectConfigSiteSetting(boolean respectConfigSiteSetting) {
        this.respectConfigSiteSetting = respectConfigSiteSetting;
    }

    public boolean isIncludeInLibraryUse() {
        return includeInLibraryUse;
    }

    public void setIncludeInLibraryUse(boolean includeInLibraryUse) {
        this.includeInLibraryUse = includeInLibraryUse;
    }

    public boolean isUseFountasService() {
        return useFountasService;
    }

    public void setUseFountasService(boolean useFountasService) {
        this.useFountasService = useFountasService;
    }

}
