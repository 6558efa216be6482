/*
 * Builds LexileExpiredSiteJoin rows keyed by bib, site, level and code, and writes them with
 * direct SQL instead of through an entity. getInstance sets the bib, level and code, then derives
 * the displayable and sortable strings from them. add asserts the key fields, records the site,
 * inserts the row and reindexes the bib. remove deletes by the same four values, so it relies on
 * add having set the site first.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.KeywordUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.PooledConnection;

import java.sql.Connection;

import junit.framework.Assert;

public abstract class TestLexileExpiredSiteJoin extends LexileExpiredSiteJoinVO implements ITestWrapper {
    /**
     * Returns a non-null TestLexileExpiredSiteJoin.
     *
     * @param bibID - the bib the lexile applies to
     * @param lexileLevel - the lexile level
     * @param lexileCode - a nullable lexile code
     * @return A non-null TestLexileExpiredSiteJoin
     */
    public static TestLexileExpiredSiteJoin getInstance(Long bibID, Integer lexileLevel, String lexileCode) {
        TestLexileExpiredSiteJoin f = (TestLexileExpiredSiteJoin) EJBHelper.getVO(TestLexileExpiredSiteJoin.class);
        f.setBibID(bibID);
        f.setLexileLevel(lexileLevel);
        f.setLexileCode(lexileCode);
        // Both derived setters read the level and code, so they must run after those setters;
        // changing either value later leaves the derived strings stale.
        f.setDisplayable();
        f.setSortable();
        return f;
    }

    public void add(Long siteID, Connection conn) throws Exception {

        // The JUnit assertions fail the test before any SQL runs if a key field is null, even
        // though getInstance accepts a null code.
        Assert.assertNotNull("Bib ID can't be null!", getBibID());
        Assert.assertNotNull("lexile Level can't be null!", getLexileLevel());
        Assert.assertNotNull("lexile code can't be null!", getLexileCode());
        setSiteID(siteID);
        // Values are concatenated into the statement: code, displayable and sortable are quoted as
        // strings, while bib ID, site ID and level are not.
        DbUtilCommon.executeUpdate(conn, "INSERT INTO LexileExpiredSiteJoin (bibID, siteID, lexileLevel, lexileCode, displayable, sortable) values (" + this.getBibID() + ", " + siteID + ", " +
                this.getLexileLevel().toString() + ", '" + this.getLexileCode() + "', '" + this.getDisplayable() + "', '" + this.getSortable() + "')");
        KeywordUtil.indexMarc(this.getBibID());

    }

    public void remove() {
        PooledConnection conn = null;
        try {
            conn = new PooledConnection();
            DbUtilCommon.executeUpdate(conn, "Delete from LexileExpiredSiteJoin where bibID = " + this.getBibID() + " AND siteID = "
                                + this.getSiteID() + " AND lexileLevel = " + this.getLexileLevel().toString() + " AND lexileCode = '" +
                                this.getLexileCode() + "'");
        } catch (Exception ex) {
            // Unlike TestLexile.remove, a failure here fails the running test, and the finally
            // block still closes the connection.
            Assert.fail("Exception while removing lexileExpiredSiteJoin");
        } finally {
            DbUtilCommon.closeNoThrow(conn);
        }
    }

    public void reloadFromEntity() throws Exception {
    }

    /**
     * Sets the displayable value to the lexile code and level, separated by a space,
     * without leading or trailing space.
     */
    protected void setDisplayable()
    {
        // For example, code AD and level 850 give "AD 850", and a null code gives " 850", which is
        // trimmed to "850".
        setDisplayable(StringHelper.trimEnds((this.getLexileCode()==null?"":this.getLexileCode())+ " "+ this.getLexileLevel()));
    }

    // zero-padded 4-digit lexileLevel followed by the code
    protected void setSortable()
    {
        // For example, level 850 gives "0000850", whose rightmost four characters are "0850", and
        // code AD then yields "0850AD"; a null code yields "0850".
        setSortable(StringHelper.trimEnds(StringHelper.rightMost("0000" + getLexileLevel(), 4) + (this.getLexileCode() ==null?"":this.getLexileCode())));
    }
}
