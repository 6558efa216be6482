package com.lanvalix.fsc.destiny.session.circulation.data;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One copy as circulation shows it: the copy and its title, the site that holds it and, for a copy
 * that is checked out, its due date and whether the patron may renew it.
 */
public class CopyInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long copyID;
    private Long bibID;
    private String copyBarcode;
    private String copyTitle;
    private String copyAuthor;
    private String copyCallNumber;
    private int materialType;
    /** library (0), textbook (1) or asset (4) */
    private int collectionType;
    private boolean lanvalixEBook;
    /** the patron the copy is checked out to, null when it is in */
    private Long patronID;
    private Timestamp copyDueDate;
    private boolean copyTemporary;
    private String dcpiRecordGUID;
    private String lanvalixEBookTitleDetailsURL;
    private boolean lanvalixShelfEbook;
    private Long shelfKtsid;
    private String siteShortName;
    private String siteName;
    /** Set only by CircConversation.setCopyIsRenewableFlagOnCopyInfoBeans; false until then. */
    private boolean renewable;

    public Long getCopyID() {
        return copyID;
    }

    public void setCopyID(Long copyID) {
        this.copyID = copyID;
    }

    public Long getBibID() {
        return bibID;
    }

    public void setBibID(Long bibID) {
        this.bibID = bibID;
    }

    public String getCopyBarcode() {
        return copyBarcode;
    }

    public void setCopyBarcode(String copyBarcode) {
        this.copyBarcode = copyBarcode;
    }

    public String getCopyTitle() {
        return copyTitle;
    }

    public void setCopyTitle(String copyTitle) {
        this.copyTitle = copyTitle;
    }

    public String getCopyAuthor() {
        return copyAuthor;
    }

    public void setCopyAuthor(String copyAuthor) {
        this.copyAuthor = copyAuthor;
    }

    public String getCopyCallNumber() {
        return copyCallNumber;
    }

    public void setCopyCallNumber(String copyCallNumber) {
        this.copyCallNumber = copyCallNumber;
    }

    public int getMaterialType() {
        return materialType;
    }

    public void setMaterialType(int materialType) {
        this.materialType = materialType;
    }

    public int getCollectionType() {
        return collectionType;
    }

    public void setCollectionType(int collectionType) {
        this.collectionType = collectionType;
    }

    public boolean isLanvalixEBook() {
        return lanvalixEBook;
    }

    public void setLanvalixEBook(boolean lanvalixEBook) {
        this.lanvalixEBook = lanvalixEBook;
    }

    public Long getPatronID() {
        return patronID;
    }

    public void setPatronID(Long patronID) {
        this.patronID = patronID;
    }

    public Timestamp getCopyDueDate() {
        return copyDueDate;
    }

    public void setCopyDueDate(Timestamp copyDueDate) {
        this.copyDueDate = copyDueDate;
    }

    public boolean isCopyTemporary() {
        return copyTemporary;
    }

    public void setCopyTemporary(boolean copyTemporary) {
        this.copyTemporary = copyTemporary;
    }

    public String getDcpiRecordGUID() {
        return dcpiRecordGUID;
    }

    public void setDcpiRecordGUID(String dcpiRecordGUID) {
        this.dcpiRecordGUID = dcpiRecordGUID;
    }

    public String getLanvalixEBookTitleDetailsURL() {
        return lanvalixEBookTitleDetailsURL;
    }

    public void setLanvalixEBookTitleDetailsURL(String lanvalixEBookTitleDetailsURL) {
        this.lanvalixEBookTitleDetailsURL = lanvalixEBookTitleDetailsURL;
    }

    public boolean isLanvalixShelfEbook() {
        return lanvalixShelfEbook;
    }

    public void setLanvalixShelfEbook(boolean lanvalixShelfEbook) {
        this.lanvalixShelfEbook = lanvalixShelfEbook;
    }

    public Long getShelfKtsid() {
        return shelfKtsid;
    }

    public void setShelfKtsid(Long shelfKtsid) {
        this.shelfKtsid = shelfKtsid;
    }

    public String getSiteShortName() {
        return siteShortName;
    }

    public void setSiteShortName(String siteShortName) {
        this.siteShortName = siteShortName;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public boolean isRenewable_FilledOnlyByCopyIsRenewableFlagOnCopyInfoBeans() {
        return renewable;
    }

    public void setRenewable(boolean renewable) {
        this.renewable = renewable;
    }
}
