/*
 * Builds lexile test records that carry a code, a level and a list of standard numbers (ISBNs and
 * LCCNs among them) used to match them to bibs, and stores them through the LexileData entity.
 * Each factory gets an instance from EJBHelper.getVO and either fills a random code and level
 * through initialize or takes the caller's values. Standard numbers collect in matchFields, which
 * add hands to LexileDataHeadingsVO when it creates the entity. Afterward add reindexes every bib
 * joined to the new lexile and copies the stored values back, so remove, reloadFromEntity and
 * buildXMLTag can use the generated ID.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.commons.marc.stdnum.LCCN;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumber;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.KeywordUtil;
import com.lanvalix.fsc.destiny.entity.ejb3.LexileData;
import com.lanvalix.fsc.destiny.entity.ejb3.LexileDataHeadingsVO;
import com.lanvalix.fsc.destiny.entity.ejb3.LexileDataVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopyBase;
import com.lanvalix.fsc.destiny.util.TestBibBase;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A Test lexile object which wraps Entity VO objects.
 */
public abstract class TestLexile extends LexileDataVO implements ITestWrapper {

    /**
     * Every factory and both add-number methods append here, and add reads it only when it creates
     * the entity, so numbers added after add appear in buildXMLTag but not in the stored record.
     */
    Collection<StandardNumber> matchFields = new ArrayList<StandardNumber>();
    /**
     * Only getBibID and setBibID touch this field; add never sets it.
     */
    Long bibID = null;

    public static TestLexile getInstance() {
        TestLexile lexile =
                (TestLexile) EJBHelper.getVO(TestLexile.class);
        return initialize(lexile, null);
    }

    public static TestLexile getInstance(Collection<StandardNumber> standardNumberList) throws Exception {
        TestLexile lexile =
                (TestLexile) EJBHelper.getVO(TestLexile.class);
        return initialize(lexile, standardNumberList);
    }

    /**
     * Unlike the overloads that call initialize, this one sets the given code and level without
     * random defaults; a null list leaves matchFields empty.
     */
    public static TestLexile getInstance(Collection<StandardNumber> standardNumberList, String lexileCode, int lexileLevel) throws Exception {
        TestLexile lexile =
                (TestLexile) EJBHelper.getVO(TestLexile.class);
        lexile.setLexileCode(lexileCode);
        lexile.setLexileLevel(lexileLevel);

        if (standardNumberList != null) {
            lexile.matchFields.addAll(standardNumberList);
        }

        return lexile;
    }

    /**
     * The number is wrapped in a one-element list that is never null, so a null argument ends up
     * as a null element in matchFields.
     */
    public static TestLexile getInstance(StandardNumber standardNumberMatchField) throws Exception {
        List standardNumberList = new ArrayList();
        standardNumberList.add(standardNumberMatchField);
        TestLexile lexile =
                (TestLexile) EJBHelper.getVO(TestLexile.class);
        return initialize(lexile, standardNumberList);
    }

    /**
     * A null number is skipped here, so matchFields stays empty.
     */
    public static TestLexile getInstance(StandardNumber standardNumberMatchField, String lexileCode, int lexileLevel) throws Exception {
        TestLexile lexile =
                (TestLexile) EJBHelper.getVO(TestLexile.class);

        if (standardNumberMatchField != null) {
            lexile.matchFields.add(standardNumberMatchField);
        }

        lexile.setLexileCode(lexileCode);
        lexile.setLexileLevel(lexileLevel);

        return lexile;
    }

    private static TestLexile initialize(TestLexile lexile, Collection<StandardNumber> standardNumberMatchFields) {
        lexile.setLexileCode(RandomHelper.getStateCode());
        // The random level comes from RandomHelper.getInteger with bounds 100 and 1700.
        lexile.setLexileLevel(RandomHelper.getInteger(100, 1700));
        if (standardNumberMatchFields != null) {
            lexile.matchFields.addAll(standardNumberMatchFields);
        }

        return lexile;
    }

    /**
     * Returns this so calls can chain, e.g.
     * getInstance().andAddStandardNumber(isbn).andAddStandardNumber(lccn); null arguments are
     * ignored.
     */
    public TestLexile andAddStandardNumber(StandardNumber standardNumberMatchField) {
        if (standardNumberMatchField != null) {
            matchFields.add(standardNumberMatchField);
        }
        return this;
    }

    public static TestLexile makeLexile(int level, String code, StandardNumber... standardNumbers) throws Exception {
        // getInstance first fills a random code and level, which the next two lines overwrite;
        // elements of the array are added without a null check.
        TestLexile lexile = TestLexile.getInstance();
        lexile.setLexileCode(code);
        lexile.setLexileLevel(level);
        if (standardNumbers != null) {
            for (int i = 0; i < standardNumbers.length; i++) {
                lexile.matchFields.add(standardNumbers[i]);
            }
        }
        return lexile;
    }

    public static TestLexile[] createArray(TestBibBase... bibs) throws Exception {
        // result[i] matches bibs[i] by an ISBN built from that bib's ISBN string and gets a random
        // code and level.
        TestLexile[] result = new TestLexile[bibs.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = TestLexile.getInstance(new ISBN(bibs[i].getIsbn()));
        }
        return result;
    }

    public static TestLexile[] createArray(TestBibAndCopyBase... bibs) throws Exception {
        TestLexile[] result = new TestLexile[bibs.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = TestLexile.getInstance(new ISBN(bibs[i].getIsbn()));
        }
        return result;
    }

    public static TestLexile[] createArray(int num) {
        // Zero gives an empty array, and a negative count throws NegativeArraySizeException.
        TestLexile[] result = new TestLexile[num];
        for (int index = 0; index < num; index++) {
            result[index] = getInstance();
        }
        return result;
    }

    public void add(Long siteID, Connection conn) throws Exception {

        LexileData ld = null;
        // The headings VO is built from this object and then given the match numbers, so the
        // entity is created with both.
        LexileDataHeadingsVO tmp = LexileDataHeadingsVO.getInstance(this);
        tmp.addStandardNumbers(matchFields);
        // use a local vo to create the lexile with the list of matchfields
        ld = LexileData.create(tmp);

        // Bib IDs joined to the new lexile are read in ascending order, and each one is passed to
        // KeywordUtil.indexMarc.
        List<Long> bibIDs = DbUtilCommon.getQueryRowsAsListOfLongs(
                conn, "SELECT lbmj.BibID FROM LexileBibMasterJoin lbmj " +
                "WHERE lbmj.LexileID = " + ld.getLexileID() + " ORDER BY lbmj.BibID");
        for (Long bibID: bibIDs)
        {
               KeywordUtil.indexMarc(bibID);
        }

        // Copying the stored VO back fills in the generated lexile ID that remove and
        // reloadFromEntity look up.
        EntityHelper.copyPropertiesForTestingOnly(this, ld.getVO());
    }

    public void remove() {
        // remove never throws: a failed lookup or removal is dropped silently.
        try {
            LexileData ld = LexileData.findByPrimaryKey(this.getLexileID());
            EJBHelper.removeNoThrow(ld);
        } catch (Exception ex) {
            // consume exception
        }
    }

    public void reloadFromEntity() throws Exception {
        LexileData ct = LexileData.findByPrimaryKey(getLexileID());
        EntityHelper.copyPropertiesForTestingOnly(this, ct.getVO());
    }

    /**
     * Builds the XML tag for Lexile records
     */
    public String buildXMLTag() {
        // For example, ID 5, level 800, code AD and one ISBN give a Lexile element with ID
        // attribute 5 that holds LexileLevel 800, LexileCode AD and one ISBN element, each on its
        // own line.
        StringBuffer xmlBuffer = new StringBuffer();
        xmlBuffer.append("<Lexile ID=\"").append(this.getLexileID()).append("\">\n");
        xmlBuffer.append("<LexileLevel>").append(String.valueOf(this.getLexileLevel())).append("</LexileLevel>\n");
        xmlBuffer.append("<LexileCode>").append(this.getLexileCode()).append("</LexileCode>\n");
        Collection theMatchFields = this.getMatchFields();
        if (theMatchFields != null) {
            for(Iterator iter = theMatchFields.iterator(); iter.hasNext(); ) {
                Object element = iter.next();
                // Only ISBN and LCCN numbers get a tag; any other StandardNumber in the list is
                // left out.
                if (element instanceof ISBN) {
                    xmlBuffer.append("<ISBN>").append(element.toString()).append("</ISBN>\n");
                } else if (element instanceof LCCN) {
                    xmlBuffer.append("<LCCN>").append(element.toString()).append("</LCCN>\n");
                }
            }
        }
        xmlBuffer.append("</Lexile>\n");
        return xmlBuffer.toString();
    }

    public String getCleanupName() {
        return "LexileData";
    }

    public void addStandardNumber(StandardNumber sn) {
        // Unlike andAddStandardNumber, this also adds null and returns nothing.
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

    public boolean isDistrictObject() {
        return false;
    }
}
