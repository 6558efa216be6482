/*
 * Test wrapper for quiz data that builds quiz value objects with random or given fields, stores
 * them for a site and removes them again. A quiz takes one of three paths through add and remove:
 * link-only (matchMasterQuizNumber set), where the site is joined to an existing non-local master
 * quiz; non-local, stored through QuizDataHeadingsVO with its match fields and, depending on the
 * site's enterprise settings, a QuizSiteJoin row; or local, stored against a bib. The fields the
 * factories set before add decide the path, and remove relies on the quiz ID that add recorded.
 * Setter subclasses let the array factories adjust or measure each quiz as it is built.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.commons.marc.stdnum.LCCN;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumber;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.QuizData;
import com.lanvalix.fsc.destiny.entity.ejb3.QuizDataHeadingsVO;
import com.lanvalix.fsc.destiny.entity.ejb3.QuizDataSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.QuizDataVO;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.QuizPointValue;
import com.lanvalix.fsc.destiny.util.QuizReadingLevel;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopies;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestBibBase;
import com.lanvalix.fsc.destiny.util.marc.MarcHelper;
import com.lanvalix.fsc.jrsupport.Destiny;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class TestQuiz extends QuizDataVO implements ITestWrapper {

    /**
     * Holds mixed entries: the title/author key string from addTitleAuthor and StandardNumber
     * objects; add passes all of them to QuizDataHeadingsVO.addStandardNumbers, while buildXMLTag
     * writes out only the ISBN and LCCN ones.
     */
    Collection matchFields = new ArrayList();

    Long bibID = null;
    Long associatedMasterQuizID = null;
    /**
     * When non-null, add and remove only create or delete the site join to the master quiz with
     * this number.
     */
    String matchMasterQuizNumber = null;
    /**
     * add stores its argument here only when no site ID was set, and link-only remove uses this
     * value to find the join row.
     */
    Long siteID = null;
    boolean addMasterQuiz = false;

    /**
     * Ensures the title/author key is added to matchFields at most once, even though both
     * initialize and add call addTitleAuthor.
     */
    private boolean titleAuthorHasBeenSet = false;

    public static TestQuiz getInstance() {
        TestQuiz quiz = (TestQuiz)EJBHelper.getVO(TestQuiz.class);
        // Defaults to service type 1 with no standard numbers and no title/author key.
        return initialize(quiz,1,null,false,false);
    }

    public static TestQuiz getInstance(int readingProgramType) {
        TestQuiz quiz = (TestQuiz)EJBHelper.getVO(TestQuiz.class);
        return initialize(quiz,readingProgramType,null, false, false);
    }

    public static TestQuiz getInstance(int readingProgramType, StandardNumber standardNumberMatchField, boolean addAssociatedMasterQuiz) throws Exception {
        // Only service types 1 and 2 are accepted; any other value throws a plain Exception before
        // an instance is built.
        if ((readingProgramType != 1) && (readingProgramType != 2)) throw new Exception();
        List standardNumberList = new ArrayList();
        standardNumberList.add(standardNumberMatchField);
        TestQuiz quiz = (TestQuiz)EJBHelper.getVO(TestQuiz.class);
        return initialize(quiz,readingProgramType,standardNumberList,true,addAssociatedMasterQuiz);
    }

    private static TestQuiz initialize(TestQuiz quiz, int readingProgramType, Collection standardNumberMatchFields, boolean createTitleAuthorMatchHeading, boolean addAssociatedMasterQuiz ) {
        // The six random characters become the quiz number.
        String quizNumber = RandomHelper.getChars(6);
        quiz.setQuizNumber(quizNumber);
        quiz.addMasterQuiz = addAssociatedMasterQuiz;

        // Type 0 skips title, author, the local flag and the match fields, so those keep whatever
        // the fresh value object holds.
        if (readingProgramType != 0) {
            String title = RandomHelper.getTitle("RPS ");
            String author = RandomHelper.getAuthor();
            quiz.setTitle(title);
            quiz.setAuthor(author);
            quiz.setLocalQuiz(false);
            if (createTitleAuthorMatchHeading) {
                quiz.addTitleAuthor(title, author);
            }
            if (standardNumberMatchFields != null) {
                quiz.matchFields.addAll(standardNumberMatchFields);
            }
        }
        // Interest level is stored as a string, points and reading level as numbers, each drawn
        // from RandomHelper.getInteger.
        quiz.setInterestLevel(String.valueOf(RandomHelper.getInteger(2, 20)));

        quiz.setPoints(RandomHelper.getInteger(2, 30));
        quiz.setReadingLevel(RandomHelper.getInteger(2, 30));
        quiz.setServiceType(readingProgramType);

        return quiz;
    }

    public static TestQuiz[] createArray(int num, int readingProgram) {
        TestQuiz[] result = new TestQuiz[num];
        for (int index = 0; index < num; index++) {
            result[index] = getInstance(readingProgram);
        }
        return result;
    }

    public static TestQuiz createMatchOnMasterFileQuiz(String matchMasterFileQuiz, int readingProgram) {
        // The random fields from getInstance do not matter on this path: add only reads the
        // service type and the master quiz number, and takes the quiz ID from the master.
        TestQuiz result = getInstance();
        result.setServiceType(readingProgram);
        result.matchMasterQuizNumber = matchMasterFileQuiz;
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanvalix.fsc.destiny.util.ITestWrapper#add(java.lang.Long, java.sql.Connection)
     */
    public void add(Long siteID, Connection conn) throws Exception {

        // A site ID set before add is kept, and the argument is used only when none was set.
        if (getSiteID() == null) {
            setSiteID(siteID);
        }
        if (matchMasterQuizNumber != null) {
            // link the site to the existing master quiz
            QuizData masterQuiz = QuizData.findNonLocalQuizByServiceAndQuizNum(getServiceType(), matchMasterQuizNumber);

            // No new quiz entity is created here; the recorded master quiz ID is what remove uses
            // to find the join row.
            addQuizSiteJoin(conn, siteID, masterQuiz.getQuizID());
            setQuizID(masterQuiz.getQuizID());
        } else {
            QuizData qd = null;
            if (isLocalQuiz() == false) {
                // The heading value object is built from this quiz and given the site ID before
                // the match fields are attached.
                QuizDataHeadingsVO tmp = QuizDataHeadingsVO.getInstance(this);
                tmp.setSiteID(siteID);

                // addTitleAuthor adds nothing if the key was already added; a quiz after makeLocal
                // has null title and author and is stored locally anyway.
                if (getTitle() != null && getAuthor() != null) {
                    addTitleAuthor(getTitle(), getAuthor());
                }
                tmp.addStandardNumbers(matchFields);

                qd = QuizData.create(tmp);
                
                // service type 1 is Accelerated Reader, 2 is Reading Counts
                if(siteID != null && siteID.longValue() != 0) {
                    // A join row is added only when the site does not allow enterprise use of that
                    // service: for example, service type 1 with isAllowAREnterprise false gets a
                    // join, and with true it gets none; a null or zero site ID, or any other
                    // service type, adds no join.
                    ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
                    if(qd.getServiceType() == 1L) {
                        if (!cs.isAllowAREnterprise()) {
                            addQuizSiteJoin(conn, siteID, qd.getQuizID());
                        }
                    } else if(qd.getServiceType() == 2L) {
                        if (!cs.isAllowRCEnterprise()) {
                            addQuizSiteJoin(conn, siteID, qd.getQuizID());
                        }
                    }
                }
            } else {
                // A local quiz is created with the stored bib ID and the site argument.
                qd = QuizData.create(this, bibID, siteID);
            }
            // Both storing branches record the generated ID and then sync this object with the
            // entity's value object.
            setQuizID(qd.getQuizID());
            EntityHelper.copyPropertiesForTestingOnly(this, qd.getVO());
        }
    }

    /**
     * Shared by add's two branches that link a site to a quiz; QuizDataSpecs does the insert.
     */
    public static void addQuizSiteJoin(Connection conn, Long siteID, Long quizID) throws BaseException {
        QuizDataSpecs.addQuizSiteJoinForFABQuiz(conn, quizID, siteID);
    }

    private void removeQuizSiteJoin(Connection conn, Long siteID, Long quizID) throws SQLException {
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            // Site and quiz IDs are Long values concatenated straight into the statement; the
            // statement is closed in finally whether or not the delete succeeds.
            String sql = "DELETE QuizSiteJoin WHERE siteID = " + siteID + " AND quizID = " + quizID;
            stmt.executeUpdate(sql);
        } finally {
            DbUtil.closeNoThrow(stmt);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanvalix.fsc.destiny.util.ITestWrapper#remove()
     */
    public void remove() {
        // In link-only mode only the join row is deleted and the master quiz stays; a fresh
        // PooledConnection is opened for this and closed in finally, and any failure is swallowed.
        if (matchMasterQuizNumber != null) {
            // remove the site link to the master quiz
            Connection conn = null;
            try {
                conn = new PooledConnection();
                removeQuizSiteJoin(conn, siteID, getQuizID());
            } catch (Exception ex) {
            } finally {
                DbUtil.closeNoThrow(conn);
            }
        } else {
            // remove fab or local quiz
            try {
                // Removes the quiz itself, then any associated master quiz; if the first lookup
                // throws, the second is skipped and the exception is swallowed.
                QuizData qd = QuizData.findByPrimaryKey(getQuizID());
                EJBHelper.removeNoThrow(qd);

                if (associatedMasterQuizID != null) {
                    qd = QuizData.findByPrimaryKey(associatedMasterQuizID);
                    EJBHelper.removeNoThrow(qd);
                }
            } catch (Exception ex) {
            }
        }
    }

    public void reloadFromEntity() throws Exception {
        QuizData ct = QuizData.findByPrimaryKey(getQuizID());
        EntityHelper.copyPropertiesForTestingOnly(this, ct.getVO());
    }

    public String buildXMLTag() {
        StringBuffer xmlBuffer = new StringBuffer();

        // Reading level and points are wrapped so their getAsString forms, rather than the raw
        // numbers, go into the XML.
        QuizReadingLevel theReadingLevel = new QuizReadingLevel(getReadingLevel());
        QuizPointValue thePointValue = new QuizPointValue(getPoints());

        xmlBuffer.append("<Quiz ID=\"").append(getQuizNumber()).append("\">\n");
        xmlBuffer.append("<Title>").append(getTitle()).append("</Title>\n");
        xmlBuffer.append("<Author>").append(getAuthor()).append("</Author>\n");
        xmlBuffer.append("<InterestLevel>").append(getInterestLevel()).append("</InterestLevel>\n");
        xmlBuffer.append("<ReadingLevel>").append(theReadingLevel.getAsString()).append("</ReadingLevel>\n");
        xmlBuffer.append("<Points>").append(thePointValue.getAsString()).append("</Points>\n");

        Collection theMatchFields = getMatchFields();
        if (theMatchFields != null) {
            Iterator iter = theMatchFields.iterator();
            while (iter.hasNext()) {
                Object element = iter.next();
                // Only ISBN and LCCN entries are written; the title/author key and other standard
                // numbers are left out.
                if (element instanceof ISBN) {
                    xmlBuffer.append("<ISBN>").append(element.toString()).append("</ISBN>\n");
                } else if (element instanceof LCCN) {
                    xmlBuffer.append("<LCCN>").append(element.toString()).append("</LCCN>\n");
                }
            }
        }
        xmlBuffer.append("</Quiz>\n");

        return xmlBuffer.toString();
    }

    /**
     * This method allows you to lose the match fields and the marked as a local
     * quiz.
     */
    public void makeLocal() {
        // Takes effect only if called before add; with title and author null, add neither builds a
        // title/author key nor sends one. titleAuthorHasBeenSet is not reset, so a later
        // addTitleAuthor call adds nothing.
        matchFields.clear();
        setTitle(null);
        setAuthor(null);
        setLocalQuiz(true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanvalix.fsc.destiny.util.ITestWrapper#getCleanupName()
     */
    public String getCleanupName() {
        return "QuizData";
    }

    public void addTitleAuthor(String title, String author) {
        if (!titleAuthorHasBeenSet) {
            // The key comes from MarcHelper.buildQuizTitleAuthor; with getInstance(1, isbn,
            // false), initialize adds it and the call in add is then a no-op.
            String sortKey = MarcHelper.buildQuizTitleAuthor(title, author);
            matchFields.add(sortKey);
            titleAuthorHasBeenSet = true;
        }
    }

    public void addStandardNumber(StandardNumber sn) {
        matchFields.add(sn);
    }

    public Collection getMatchFields() {
        return matchFields;
    }

    public Long getBibID() {
        return bibID;
    }

    public void setBibID(Long bibID) {
        this.bibID = bibID;
    }
    
    public Long getAssociatedMasterQuizID() {
        return this.associatedMasterQuizID;
    }
    
    public void setAssociatedMasterQuizID(Long associatedMasterQuizID) {
        this.associatedMasterQuizID = associatedMasterQuizID;
    }

    public boolean isDistrictObject() {
        return false;
    }

    public static TestQuiz makeUserQuiz(long serviceType, String quizNumber, long points, long readingLevel,
            String interestLevel, String author, String title, Long bibID) throws Exception {
        // Starts from getInstance defaults, then overwrites the fields and marks the quiz local,
        // so add stores it with QuizData.create(this, bibID, siteID).
        TestQuiz quiz = TestQuiz.getInstance();
        quiz.setServiceType(serviceType);
        quiz.setQuizNumber(quizNumber);
        quiz.setPoints(points);
        quiz.setAuthor(author);
        quiz.setTitle(title);
        quiz.setInterestLevel(interestLevel);
        quiz.setReadingLevel(readingLevel);
        quiz.setLocalQuiz(true);
        quiz.bibID = bibID;

        return quiz;
    }

    public static TestQuiz makeUserQuiz(long serviceType, String quizNumber, long points, long readingLevel,
            String interestLevel, TestBib bib) throws Exception {

        return makeUserQuiz(serviceType, quizNumber, points, readingLevel, interestLevel, bib.author, bib.getTitle(), bib
                .getBibID());
    }

    public static TestQuiz makeUserQuiz(long serviceType, TestBib bib) throws Exception {
        // Random quiz number of six digits, points from three digits and reading level from two;
        // parsing drops leading zeros, so "007" becomes 7 points.
        return makeUserQuiz(serviceType, 
                            RandomHelper.getDigits(6), 
                            Long.parseLong(RandomHelper.getDigits(3)), 
                            Long.parseLong(RandomHelper.getDigits(2)), 
                            RandomHelper.getChars(6), 
                            bib.author, 
                            bib.getTitle(),                             
                            bib.getBibID());
    }
    
    public static TestQuiz makeFABQuiz(long serviceType, StandardNumber... standardNumbers) throws Exception {
        // Random fields like makeUserQuiz, but non-local, with the given standard numbers as match
        // fields.
        return makeFABQuiz(serviceType,
                        RandomHelper.getDigits(6), 
                        Long.parseLong(RandomHelper.getDigits(3)), 
                        Long.parseLong(RandomHelper.getDigits(2)), 
                        RandomHelper.getChars(6), 
                        RandomHelper.getAuthor(),
                        RandomHelper.getTitle(),
                        standardNumbers);
    }

    public static TestQuiz makeFABQuiz(long serviceType, TestBibBase bib) throws Exception {
        // No standard numbers come from the varargs here; an ISBN match field is added only when
        // the bib's ISBN is not empty, and the bib ID is recorded.
        TestQuiz quiz = makeFABQuiz(serviceType, RandomHelper.getDigits(6), Long.parseLong(RandomHelper.getDigits(3)),
                        Long.parseLong(RandomHelper.getDigits(2)), RandomHelper.getChars(6), // interestlevel
                        bib.author,    
                        bib.getTitle());
        
        quiz.setBibID(bib.getBibID());
        if (!StringHelper.isEmpty(bib.getIsbn())) {
            quiz.matchFields.add(new ISBN(bib.getIsbn()));
        }
        return quiz;
    }
    
    public static TestQuiz makeFABQuiz(long serviceType, String quizNumber, long points, long readingLevel,
                    String interestLevel, String author, String title, StandardNumber... standardNumbers) throws Exception {
        TestQuiz quiz = TestQuiz.getInstance();

        // An explicit null array is tolerated; each number is appended to matchFields, which
        // getInstance leaves empty.
        if (standardNumbers != null) {
            for (int i = 0; i < standardNumbers.length; i++) {
                quiz.matchFields.add(standardNumbers[i]);
            }
        }

        quiz.setServiceType(serviceType);
        quiz.setQuizNumber(quizNumber);
        quiz.setPoints(points);
        quiz.setAuthor(author);
        quiz.setTitle(title);
        quiz.setInterestLevel(interestLevel);
        quiz.setReadingLevel(readingLevel);
        quiz.setLocalQuiz(false);

        return quiz;

    }
    
    

    /**
     * Same as the TestBibBase variant but reads the author through getAuthor, takes quiz number,
     * points, reading level and interest level from the caller, and records no bib ID.
     */
    public static TestQuiz makeFABQuiz(long serviceType, String quizNumber, long points, long readingLevel,
            String interestLevel, TestBib bib) throws Exception {
        TestQuiz quiz = TestQuiz.getInstance();
        quiz.setServiceType(serviceType);
        quiz.setQuizNumber(quizNumber);
        quiz.setPoints(points);
        quiz.setAuthor(bib.getAuthor());
        quiz.setTitle(bib.getTitle());
        quiz.setInterestLevel(interestLevel);
        quiz.setReadingLevel(readingLevel);
        quiz.setLocalQuiz(false);
        
        if(!StringHelper.isEmpty(bib.getIsbn())){
            quiz.matchFields.add(new ISBN(bib.getIsbn()));
        }

        return quiz;
    }

    public static TestQuiz[] createFABQuizArrayFromBibs(int serviceType, Setter setter, TestBibAndCopy... bcs)
                    throws Exception {

        // One quiz per element, in order; the setter runs on each quiz right after it is built, so
        // a QuizMinMaxSetter sees every quiz, and a null setter leaves them unchanged.
        TestQuiz[] quizzes = new TestQuiz[bcs.length];
        for (int i = 0; i < bcs.length; i++) {
            quizzes[i] = TestQuiz.makeFABQuiz(serviceType, bcs[i].testBib);
            if (setter != null)
                setter.setStuff(quizzes[i]);
        }

        return quizzes;

    }

    public static TestQuiz[] createFABQuizArrayFromBibs(int serviceType, Setter setter, TestBibAndCopies... bcs)
                    throws Exception {

        // Same as above, taking each bib from the bib field of a TestBibAndCopies.
        TestQuiz[] quizzes = new TestQuiz[bcs.length];
        for (int i = 0; i < bcs.length; i++) {
            quizzes[i] = TestQuiz.makeFABQuiz(serviceType, bcs[i].bib);
            if (setter != null)
                setter.setStuff(quizzes[i]);
        }

        return quizzes;

    }

    public static TestQuiz[] createFABQuizArrayFromBibs(int serviceType, Setter setter, TestBibBase... bibs)
    throws Exception {
    
        // Same as above, taking the bibs directly.
        TestQuiz[] quizzes = new TestQuiz[bibs.length];
        for (int i = 0; i < bibs.length; i++) {
            quizzes[i] = TestQuiz.makeFABQuiz(serviceType, bibs[i]);
            if (setter != null)
            setter.setStuff(quizzes[i]);
        }
        
        return quizzes;
        
    }
    
    
    /**
     * Hook called by the array factories for each new quiz.
     */
    public static abstract class Setter {
        public abstract void setStuff(TestQuiz quiz);
    }

    public static class PointSetter extends Setter {
        private long points;

        public PointSetter(long allPointsGetSetToThis) {
            points = allPointsGetSetToThis;
        }

        public void setStuff(TestQuiz quiz) {
            quiz.setPoints(points);
        }
    }

    /**
     * Max starts at 0 and min at Long.MAX_VALUE, so the first quiz sets both; for points 12 then
     * 5, max ends at 12 and min at 5. With no quizzes, the mins stay Long.MAX_VALUE.
     */
    public static class QuizMinMaxSetter extends Setter {

        public long maxQuizPoints = 0;
        public long maxQuizReadingLevel = 0;
        public long minQuizPoints = Long.MAX_VALUE;
        public long minQuizReadingLevel = Long.MAX_VALUE;

        public void setStuff(TestQuiz quiz) {
            if (quiz.getPoints() > maxQuizPoints) {
                maxQuizPoints = quiz.getPoints();
            }
            if (quiz.getPoints() < minQuizPoints) {
                minQuizPoints = quiz.getPoints();
            }
            if (quiz.getReadingLevel() > maxQuizReadingLevel) {
                maxQuizReadingLevel = quiz.getReadingLevel();
            }
            if (quiz.getReadingLevel() < minQuizReadingLevel) {
                minQuizReadingLevel = quiz.getReadingLevel();
            }
        }
    }

    public Long getSiteID() {
        return siteID;
    }

    public void setSiteID(Long siteID) {
        this.siteID = siteID;
    }
    
    
    
    public String getPointsDisplayable() {
        // Points are turned into a display string by Destiny.convertQuizLongToDecimalString.
        return Destiny.convertQuizLongToDecimalString(getPoints());
    }
    
    public String getReadingLevelDisplayable() {
        return new QuizReadingLevel(getReadingLevel()).getAsString();
    }
    
    public String getVopacReadingLevelDisplayable() {
        // Joins the reading level string and the displayable points after a fixed Accelerated
        // Reader label, whatever the quiz's service type.
        return "Accelerated Reader\u00AE: " + new QuizReadingLevel(getReadingLevel()).getAsString() + " (" + getPointsDisplayable() + " pts.)";
    }

}
