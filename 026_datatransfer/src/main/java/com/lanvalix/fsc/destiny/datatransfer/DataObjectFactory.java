package com.lanvalix.fsc.destiny.datatransfer;

import com.lanvalix.fsc.destiny.datatransfer.data.ClassSyncComplete;
import com.lanvalix.fsc.destiny.datatransfer.data.ClassSyncStart;
import com.lanvalix.fsc.destiny.datatransfer.data.Course;
import com.lanvalix.fsc.destiny.datatransfer.data.DataObject;
import com.lanvalix.fsc.destiny.datatransfer.data.Patron;
import com.lanvalix.fsc.destiny.datatransfer.data.PatronPicture;
import com.lanvalix.fsc.destiny.datatransfer.data.PatronSyncComplete;
import com.lanvalix.fsc.destiny.datatransfer.data.PatronSyncStart;
import com.lanvalix.fsc.destiny.datatransfer.data.Section;
import com.lanvalix.fsc.destiny.datatransfer.data.SectionEnrollment;
import com.lanvalix.fsc.destiny.datatransfer.enums.Action;

import java.util.TimeZone;
import java.util.UUID;

/**
 * This factory creates pre-built data objects used for transfer of data with Destiny.
 * Each returned data object, typically follows a pattern:
 *
 *  <li>Action - the supplied action (ADD for sync objects, null for blank objects)</li>
 *  <li>RefId - if not supplied, will generate an UPPERCASE UUID without dashes</li>
 *  <li>Schoolnum - will be null for objects that do not need or require it (Course, Patron)
 *
 */
public class DataObjectFactory {

    /**
     * This name is copied onto every object the factory creates, as its ClientName.
     */
    private String clientName;
    private TimeZone timezone;

    /**
     * Uses the JVM default time zone, read once when the factory is built.
     */
    public DataObjectFactory(String clientName) {
        this(clientName, TimeZone.getDefault());
    }

    /**
     * Both arguments are required, so a null name or time zone fails here rather than on the first
     * create call. The setters do not repeat this check.
     */
    public DataObjectFactory(String clientName, TimeZone timezone) {
        if (clientName == null) {
            throw new IllegalArgumentException("Client name must be provided");
        }
        if (timezone == null) {
            throw new IllegalArgumentException("Client timezone must be provided");
        }
        this.clientName = clientName;
        this.timezone = timezone;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public TimeZone getTimezone() {
        return timezone;
    }

    public void setTimezone(TimeZone timezone) {
        this.timezone = timezone;
    }

    /**
     * Stamps the fields every transfer object shares and returns the same object, so callers can
     * cast it back to its own type. A null refId gets a fresh random one: the 36-character UUID
     * text loses its four dashes and becomes 32 uppercase hex characters. A supplied refId is used
     * as given, even if it is empty.
     */
    private DataObject createCommon(DataObject dobj, Action action, String refId, String schoolNum) {

        dobj.setClientName(getClientName());
        // The time zone must be non-null here, and only its ID string is stored on the object.
        dobj.setTimezone(getTimezone().getID());
        dobj.setAction(action);
        dobj.setRefId(refId == null ? UUID.randomUUID().toString().toUpperCase().replace("-", "") : refId);
        dobj.setSchoolNum(schoolNum);
        return dobj;
    }

    /** Create an blank Course object identifying the Catalog Data/SchoolCourseInfo to transfer */
    public Course createCourse() {
        return (Course) createCommon(new Course(), null, null, null);
    }

    /** Create a Course object with the supplied action, RefId and SchoolNum. */
    public Course createCourse(Action action, String refId, String schoolNum) {
        return (Course) createCommon(new Course(), action, refId, schoolNum);
    }

    /** Create a ClassSyncStart transfer object */
    public ClassSyncStart createClassSyncStart(String... schoolNums) {

        // The first school number also becomes the object's SchoolNum. A call with no arguments or
        // a null array leaves SchoolNum null.
        String schoolNum = (schoolNums == null || schoolNums.length == 0) ? null : schoolNums[0];
        return (ClassSyncStart) createCommon(new ClassSyncStart(schoolNums), Action.ADD, null, schoolNum);
    }

    /**
     * Creates the Class Sync Complete transfer object.
     *
     * @param classSyncStart - the class/course sync element the complete sync should match to
     */
    public ClassSyncComplete createClassSyncComplete(ClassSyncStart classSyncStart) {

        // classSyncStart must not be null. The complete object reuses the start's RefId and school
        // numbers so the two pair up, and it holds the same array, not a copy.
        String[] schoolNums = classSyncStart.getSchoolNums();
        String schoolNum = (schoolNums == null || schoolNums.length == 0) ? null : schoolNums[0];

        return (ClassSyncComplete) createCommon(new ClassSyncComplete(classSyncStart), Action.ADD,
                classSyncStart.getRefId(), schoolNum);
    }

    /**
     * Creates the Patron Sync Start transfer object. Associates it to one or more schools.
     *
     * @param schoolNums the schools to associate to the sync request
     */
    public PatronSyncStart createPatronSyncStart(String... schoolNums) {

        String schoolNum = (schoolNums == null || schoolNums.length == 0) ? null : schoolNums[0];
        return (PatronSyncStart) createCommon(new PatronSyncStart(schoolNums), Action.ADD, null, schoolNum);
    }

    /**
     * Creates the Patron Sync Complete transfer object, tying itself to a Patron Sync Start object.
     *
     * @param patronSyncStart - a Patron Sync Start object to associate the completion tag to
     */
    public PatronSyncComplete createPatronSyncComplete(PatronSyncStart patronSyncStart) {

        // This pairs the same way as the class sync. The start's RefId and first school number
        // carry over, and the school number array is shared with the start.
        String[] schoolNums = patronSyncStart.getSchoolNums();
        String schoolNum = (schoolNums == null || schoolNums.length == 0) ? null : schoolNums[0];
        return (PatronSyncComplete) createCommon(new PatronSyncComplete(patronSyncStart), Action.ADD,
                patronSyncStart.getRefId(), schoolNum);
    }

    /** Create a Patron Picture transer object */
    public PatronPicture createPatronPicture() {
        return (PatronPicture) createCommon(new PatronPicture(), null, null, null);
    }

    /** Create a Section object */
    public Section createSection() {
        return (Section) createCommon(new Section(), null, null, null);
    }

    /**
     * Create a Section object, referencing a parent Course and teacher (Patron), with a common supplied
     * RefId and SchoolNum.
     */
    public Section createSection(Action action, String refId, String schoolNum, Course course, Patron teacher) {
        return (Section) createCommon(new Section(course, teacher), action, refId, schoolNum);
    }

    /** Create a SectionEnrollment object */
    public SectionEnrollment createSectionEnrollment() {
        return (SectionEnrollment) createCommon(new SectionEnrollment(), null, null, null);
    }

    /**
     * Create a SectionEnrollment object, referencing a Section and Student (Patron), with a common supplied
     * RefId and SchoolNum.
     */
    public SectionEnrollment createSectionEnrollment(Action action, String refId, String schoolNum, Section section, Patron student) {
        return (SectionEnrollment) createCommon(new SectionEnrollment(section, student), action, refId, schoolNum);
    }

    /**  Create a transfer object for a Student */
    public Patron createStudent() {
        // false is used for students, while the teacher methods pass true.
        return (Patron) createCommon(new Patron(false), null, null, null);
    }

    /** Create a transfer object for a Student, using the common suppled RefId and SchoolNum */
    public Patron createStudent(Action action, String refId, String schoolNum) {
        return (Patron) createCommon(new Patron(false), action, refId, schoolNum);
    }

    /**  Create a transfer object for a Teacher */
    public Patron createTeacher() {
        return (Patron) createCommon(new Patron(true), null, null, null);
    }

    /** Create a transfer object for a Teacher, using the common suppled RefId and SchoolNum */
    public Patron createTeacher(Action action, String refId, String schoolNum) {
        return (Patron) createCommon(new Patron(true), action, refId, schoolNum);
    }
}
