/*
 * Models one patron's standing at a single site for XML output: site identity, card and note
 * details, two flags, and three lists for checkouts, fines and holds. String getters trim on read
 * and return null when unset, while setters store values as given. Each list starts null and is
 * created by its add method on first use, or replaced wholesale by its setter. Readers of
 * getCheckouts, getFines and getHolds must therefore allow for null.
 */
package com.lanvalix.fsc.destiny.datatransfer.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "School")
public class PatronStatus_School {
    private String siteName;
    private String siteShortName;
    private String siteId;
    private String barcode;
    private String patronType;
    private String cardExpires;
    private String homeroom;
    private String status;
    private String note;
    private String noteUpdated;
    private String urgentNote;
    /**
     * Primitive flags default to false and, unlike the strings, are never null, so they always
     * have a value to write.
     */
    private boolean acceptableUsePolicyOnFile;
    private boolean teacher;
    /**
     * The three lists stay null until an add method or a setter supplies them, so an absent list
     * and an empty one are different states here.
     */
    private List<PatronStatus_Item> checkouts;
    private List<PatronStatus_Fine> fines;
    private List<PatronStatus_Hold> holds;

    @XmlElement(name = "SiteName")
    public String getSiteName() {
        return siteName == null ? null : siteName.trim();
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    @XmlElement(name = "SiteShortName")
    public String getSiteShortName() {
        return siteShortName == null ? null : siteShortName.trim();
    }

    public void setSiteShortName(String siteShortName) {
        this.siteShortName = siteShortName;
    }

    @XmlElement(name = "SiteId")
    public String getSiteId() {
        return siteId == null ? null : siteId.trim();
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    @XmlElement(name = "Barcode")
    public String getBarcode() {
        return barcode == null ? null : barcode.trim();
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    @XmlElement(name = "PatronType")
    public String getPatronType() {
        return patronType == null ? null : patronType.trim();
    }

    public void setPatronType(String patronType) {
        this.patronType = patronType;
    }

    @XmlElement(name = "CardExpires")
    public String getCardExpires() {
        return cardExpires == null ? null : cardExpires.trim();
    }

    public void setCardExpires(String cardExpires) {
        this.cardExpires = cardExpires;
    }

    @XmlElement(name = "Homeroom")
    public String getHomeroom() {
        return homeroom == null ? null : homeroom.trim();
    }

    public void setHomeroom(String homeroom) {
        this.homeroom = homeroom;
    }

    @XmlElement(name = "Status")
    public String getStatus() {
        return status == null ? null : status.trim();
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @XmlElement(name = "Note")
    public String getNote() {
        return note == null ? null : note.trim();
    }

    public void setNote(String note) {
        this.note = note;
    }

    @XmlElement(name = "NoteUpdated")
    public String getNoteUpdated() {
        return noteUpdated == null ? null : noteUpdated.trim();
    }

    public void setNoteUpdated(String noteUpdated) {
        this.noteUpdated = noteUpdated;
    }

    /**
     * Some XML names differ from the Java names, such as NoteUrgent for urgentNote, so the
     * annotations, not the field names, define the output.
     */
    @XmlElement(name = "NoteUrgent")
    public String getUrgentNote() {
        return urgentNote == null ? null : urgentNote.trim();
    }

    public void setUrgentNote(String urgentNote) {
        this.urgentNote = urgentNote;
    }

    @XmlElement(name= "Teacher")
    public boolean isTeacher() {
        return teacher;
    }

    public void setTeacher(boolean teacher) {
        this.teacher = teacher;
    }

    @XmlElement(name= "AcceptableUsePolicyOnFile")
    public boolean isAcceptableUsePolicyOnFile() {
        return acceptableUsePolicyOnFile;
    }

    public void setAcceptableUsePolicyOnFile(boolean acceptableUsePolicyOnFile) {
        this.acceptableUsePolicyOnFile = acceptableUsePolicyOnFile;
    }

    @XmlElementWrapper(name = "Checkouts")
    @XmlElement(name = "Checkout")
    public List<PatronStatus_Item> getCheckouts() {
        return checkouts;
    }

    /**
     * The first call creates the list, so a school with one checkout goes from null to a list of
     * size one. Null entries are not filtered out.
     */
    public void addCheckout(PatronStatus_Item checkout) {
        if (checkouts == null) {
            checkouts = new ArrayList<>();
        }
        checkouts.add(checkout);
    }

    /**
     * Replaces the reference, so a later addCheckout appends to the list passed in. Passing null
     * resets the field to its lazy state.
     */
    public void setCheckouts(List<PatronStatus_Item> checkouts) {
        this.checkouts = checkouts;
    }

    @XmlElementWrapper(name = "Fines")
    @XmlElement(name = "Fine")
    public List<PatronStatus_Fine> getFines() {
        return fines;
    }

    /**
     * Uses the same lazy creation as addCheckout, but keeps fines in their own list typed to
     * PatronStatus_Fine.
     */
    public void addFine(PatronStatus_Fine fine) {
        if (fines == null) {
            fines = new ArrayList<>();
        }
        fines.add(fine);
    }

    public void setFines(List<PatronStatus_Fine> fines) {
        this.fines = fines;
    }

    @XmlElementWrapper(name = "Holds")
    @XmlElement(name = "Hold")
    public List<PatronStatus_Hold> getHolds() {
        return holds;
    }

    /**
     * Uses the same lazy creation as addCheckout, for the holds list.
     */
    public void addHold(PatronStatus_Hold hold) {
        if (holds == null) {
            holds = new ArrayList<>();
        }
        holds.add(hold);
    }

    public void setHolds(List<PatronStatus_Hold> holds) {
        this.holds = holds;
    }
}
