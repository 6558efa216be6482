/*
 * Sets up the district configuration record for tests and puts it back afterwards. add() saves a
 * copy of the current record in prevDistrict, points the thread's LocaleHelper at this object's
 * locale and fine currency code, and writes this object's values to the entity. remove() writes
 * the saved copy back and points the LocaleHelper at its locale and currency again.
 * reloadFromEntity and restoreToEntity copy values between this object and the entity in either
 * direction. The static helpers change single settings directly, through the entity or through raw
 * SQL on a given connection, and remove() does not undo them.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigDistrict;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigDistrictVO;
import com.lanvalix.fsc.destiny.entity.ejb3.CurrencyUnitSpecs;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.ejb.UtilFacadeSpecs;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;
import com.lanvalix.fsc.destiny.util.marc.UnwantedSubjectHeadingsValue;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import junit.framework.Assert;

/**
 * Abstract, so instances come from EJBHelper.getVO through the getInstance factories rather than
 * from a constructor.
 */
public abstract class TestConfigDistrict extends ConfigDistrictVO implements ITestWrapper, EntityVO,
                                                                             Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Copy of the entity's values taken by add; remove does nothing while it is null. It is never
     * cleared, so a second add on the same instance fails its assertion.
     */
    private TestConfigDistrict prevDistrict;

    /**
     * Starts from US English defaults. Clearing the fine currency unit ID makes add derive it from
     * the locale's default currency code.
     */
    public static TestConfigDistrict getInstance() {
        TestConfigDistrict tcd = (TestConfigDistrict) EJBHelper.getVO(TestConfigDistrict.class);
        // by default, use US English
        tcd.setShortDateFormat("M/d/yyyy");
        // This string is passed unchanged to LocaleHelper.setCurrentLocale in add.
        tcd.setDestinyLocale("en,US, ");
        tcd.setFineCurrencyUnitID(null);
        return tcd;
    }

    /**
     * Same as getInstance() but with the caller's locale; the short date format is still M/d/yyyy
     * whatever the locale.
     */
    public static TestConfigDistrict getInstance(String locale) {
        TestConfigDistrict tcd = (TestConfigDistrict) EJBHelper.getVO(TestConfigDistrict.class);
        tcd.setDestinyLocale(locale);
        tcd.setShortDateFormat("M/d/yyyy");
        tcd.setFineCurrencyUnitID(null);
        return tcd;
    }

    /**
     * Used by remove so the thread's LocaleHelper matches the district record that was just
     * restored.
     */
    private static void synchronizeLocaleHelper(String locale,
                                                String fineCurrencyCharacterCode) {
        LocaleHelper lh = UserContext.getMyContextLocaleHelper();
        lh.setCurrentLocale(locale);
        lh.setFineCurrencyCharacterCode(fineCurrencyCharacterCode);
    }

    @Override
    public void add(Long siteID, Connection conn) throws Exception {
        // Guards against a second add, which would overwrite the saved copy with already-changed
        // values.
        Assert.assertNull("Add already called on TestDistrict", prevDistrict);
        // The copy is taken before anything changes, so remove can restore the record as it was.
        prevDistrict = getCurrentDistrict();
        String fineCurrencyCharacterCode = null;
        LocaleHelper lh = UserContext.getMyContextLocaleHelper();
        // The locale must be set first because the else branch reads the region's default currency
        // code from this helper.
        lh.setCurrentLocale(getDestinyLocale());
        if (getFineCurrencyUnitID() != null) {
            // grab the character code from the current unit id
            fineCurrencyCharacterCode = CurrencyUnitSpecs.getCharacterCode(getFineCurrencyUnitID());
        } else {
            // must go with the default character code for the locale
            fineCurrencyCharacterCode = lh.getRegionFormatCurrencyCharacterCode();

            // now grab the correct unit id for this currency character code
            setFineCurrencyUnitID(CurrencyUnitSpecs.getCurrencyUnitIDForCharacterCode(fineCurrencyCharacterCode));
        }
        // Either branch leaves the helper's code and the unit ID that is about to be saved in
        // agreement. For example, with a null unit ID and a locale whose default code is X, the
        // unit ID becomes the ID for X.
        lh.setFineCurrencyCharacterCode(fineCurrencyCharacterCode);

        // Writes this object's values, including any unit ID filled in above, into the single
        // district entity.
        ConfigDistrict cd = ConfigDistrict.find();
        cd.setConfigDistrictVO(this);
        cd = EJBHelper.update(cd);
    }

    @Override
    public void remove() {
        // Exceptions are printed, not thrown, so a failed restore does not abort the rest of test
        // cleanup.
        try {
            if (prevDistrict != null) {
                ConfigDistrict cd = ConfigDistrict.find();
                cd.setConfigDistrictVO(prevDistrict);
                cd = EJBHelper.update(cd);

                // Synchronize the locale helper to the same local and currency
                // character code
                String fineCurrencyCharacterCode = CurrencyUnitSpecs.getCharacterCode(prevDistrict.getFineCurrencyUnitID());
                // Uses the currency code of the restored unit ID, not the region default, so the
                // helper matches the saved record.
                synchronizeLocaleHelper(prevDistrict.getDestinyLocale(),
                                        fineCurrencyCharacterCode);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Overwrites this object's fields with the values the entity holds now.
     */
    public void reloadFromEntity() throws Exception {
        ConfigDistrict cd = ConfigDistrict.find();
        EntityHelper.copyPropertiesForTestingOnly(this, cd.getConfigDistrictVO());
    }

    public void restoreToEntity() throws Exception {
        // Invalidated first so that find returns the record as stored rather than a cached copy,
        // before this object's values overwrite it.
        EJBHelper.invalidateEntityCache(ConfigDistrict.class);
        ConfigDistrict cd = ConfigDistrict.find();
        cd.setConfigDistrictVO(this);
        cd = EJBHelper.update(cd);
    }

    @Override
    public String getCleanupName() {
        return "ConfigDistrict";
    }

    /**
     * A US-English instance whose fields are then loaded from the entity; add uses it as the saved
     * copy.
     */
    public static TestConfigDistrict getCurrentDistrict() throws Exception {
        TestConfigDistrict cd = getInstance();
        cd.reloadFromEntity();
        return cd;
    }

    @Override
    public boolean isDistrictObject() {
        return true;
    }

    /**
     * Reads straight from the entity, independent of any TestConfigDistrict instance.
     */
    public static boolean isPreventDuplicateBarcodesHelper() throws Exception {
        ConfigDistrict cd = ConfigDistrict.find();
        return cd.isPreventDuplicateBarcodes();
    }

    /**
     * Writes straight to the entity; remove does not undo this.
     */
    public static void setPreventDuplicateBarcodesHelper(boolean value) throws Exception {
        ConfigDistrict cd = ConfigDistrict.find();
        cd.setPreventDuplicateBarcodes(value);
        cd = EJBHelper.update(cd);
    }

    /**
     * Fluent setters return this so a test can chain them before calling add.
     */
    protected TestConfigDistrict andSetLanvalixShelf(boolean onShelf) {
        setOnLanvalixShelf(onShelf);
        return this;
    }

    /**
     * Sets both the on-shelf and the integrated-shelf flags to the same value.
     */
    public TestConfigDistrict andSetOnIntegratedLanvalixShelf(boolean onShelf) {
        setOnLanvalixShelf(onShelf);
        setIntegratedShelf(onShelf);
        return this;
    }

    protected TestConfigDistrict andIntegrateLanvalixShelf(boolean onShelf) {
        setIntegratedShelf(onShelf);
        return this;
    }

    public TestConfigDistrict andSetLanvalixShelfID(String shelfID) {
        setLanvalixShelfID(shelfID);
        return this;
    }

    /**
     * Updates both revision numbers on the entity at once; remove does not restore them.
     */
    public static void setLocalReadingProgramMasterQuizRevisions(Integer arVersion,
                                                                 Integer rcVersion) throws Exception {
        ConfigDistrict cd = ConfigDistrict.find();
        cd.setAcceleratedReaderRevisionNumber(arVersion);
        cd.setReadingCountsRevisionNumber(rcVersion);
        cd = EJBHelper.update(cd);
    }

    public static void setLocalFountasRevisions(Integer fountasVersion) throws Exception {
        ConfigDistrict cd = ConfigDistrict.find();
        cd.setFountasRevisionNumber(fountasVersion);
        cd = EJBHelper.update(cd);
    }

    /**
     * Reads the six ignore flags with plain SQL and uses only the first row returned. No row, or
     * any SQLException, becomes a BaseException carrying the SQL text.
     */
    public static UnwantedSubjectHeadingsValue getUnwantedSubjectHeadings(Connection conn) throws BaseException {
        UnwantedSubjectHeadingsValue unwanted = new UnwantedSubjectHeadingsValue();
        Statement stmt = null;
        ResultSet rs = null;
        String sql = " SELECT " + "IgnoreSubjectHeadingsSears" + ", "
                + "IgnoreSubjectHeadingsLOC" + ", "
                + "IgnoreSubjectHeadingsLCAC" + ",  "
                + "IgnoreSubjectHeadingsCanadian" + ", "
                + "IgnoreSubjectHeadingsLocal" + ", "
                + "IgnoreSubjectHeadingsOther" + "  FROM ConfigDistrict";
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);

            if (!rs.next()) {
                throw new BaseException("Couldn't find a configdistrict record");
            }
            unwanted.sears = rs.getBoolean("IgnoreSubjectHeadingsSears");
            unwanted.canadian = rs.getBoolean("IgnoreSubjectHeadingsCanadian");
            unwanted.lc = rs.getBoolean("IgnoreSubjectHeadingsLOC");
            unwanted.lcac = rs.getBoolean("IgnoreSubjectHeadingsLCAC");
            unwanted.local = rs.getBoolean("IgnoreSubjectHeadingsLocal");
            unwanted.other = rs.getBoolean("IgnoreSubjectHeadingsOther");
        } catch (SQLException sex) {
            throw new BaseException("Error executing SQL " + sql, sex);
        } finally {
            // Closes the result set and statement in every case, including after the no-row
            // exception.
            DbUtilCommon.closeNoThrow(rs, stmt, null);
        }
        return unwanted;
    }

    /**
     * Writes each flag as 1 or 0; for example, sears true and lc false give
     * "IgnoreSubjectHeadingsSears = 1, IgnoreSubjectHeadingsLOC = 0". The UPDATE has no WHERE
     * clause, so it applies to every ConfigDistrict row.
     */
    public static void setUnwantedSubjectHeadings(Connection conn,
                                                  UnwantedSubjectHeadingsValue vo) throws BaseException {
        Statement stmt = null;
        StringBuffer sql = new StringBuffer(256);
        sql.append("UPDATE ConfigDistrict Set ");
        sql.append("IgnoreSubjectHeadingsSears");
        sql.append(" = ");
        sql.append(vo.sears ? 1 : 0);
        sql.append(", ");
        sql.append("IgnoreSubjectHeadingsLOC");
        sql.append(" = ");
        sql.append(vo.lc ? 1 : 0);
        sql.append(", ").append("IgnoreSubjectHeadingsLCAC");
        sql.append(" = ");
        sql.append(vo.lcac ? 1 : 0);
        sql.append(", ").append("IgnoreSubjectHeadingsCanadian");
        sql.append(" = ");
        sql.append(vo.canadian ? 1 : 0);
        sql.append(", ").append("IgnoreSubjectHeadingsLocal");
        sql.append(" = ");
        sql.append(vo.local ? 1 : 0);
        sql.append(", ").append("IgnoreSubjectHeadingsOther");
        sql.append(" = ");
        sql.append(vo.other ? 1 : 0);

        try {
            stmt = conn.createStatement();
            stmt.executeUpdate(sql.toString());
            // make sure the next reader of this record gets what's in the db
            EJBHelper.invalidateEntityCache(ConfigDistrict.class);
        } catch (SQLException sex) {
            throw new BaseException("Error executing SQL " + sql.toString(), sex);
        } finally {
            DbUtilCommon.closeNoThrow(stmt);
        }
    }

    /**
     * Applies the flag to each member in order; the first failure propagates and skips the members
     * after it.
     */
    public static void setAllowZ3950Searches(TestConsortiumMember[] members,
                                             boolean isAllowed) throws BaseException {
        for (int i = 0; i < members.length; i++) {
            setAllowZ3950Searches(members[i], isAllowed);
        }
    }

    /**
     * Switches the thread's context name to the member's consortium context, so
     * ConfigDistrict.find targets that member's record. The flag is then saved to the entity, the
     * thread's district context and the remote property; any failure is wrapped in a BaseException
     * naming the member.
     */
    public static void setAllowZ3950Searches(TestConsortiumMember member,
                                             boolean isAllowed) throws BaseException {
        String origCtx = UserContext.getMyContextName();
        try {
            UserContext.setMyContextName(member.getConsortiumContextName());
            ConfigDistrict cd = ConfigDistrict.find();
            cd.setAllowZ3950Search(isAllowed);
            cd = EJBHelper.update(cd);
            // Forces the update out now instead of leaving it pending.
            EJBHelper.forceWrite(cd);
            // also set the user-context
            UserContext.getMyThreadUserContext().getDistrictContext().setProperty("districtUserAllowZ3950Search",
                                                                                  isAllowed);

            UtilFacadeSpecs.getInstance().setRemoteProperty("districtUserAllowZ3950Search",
                                                            String.valueOf(isAllowed));
        } catch (Exception ex) {
            throw new BaseException("Unable to set the allowZ3950Search flag for member: "
                                            + member, ex);
        } finally {
            // Restores the original context name even after a failure, so later calls on this
            // thread are not left in the member's context.
            UserContext.setMyContextName(origCtx);
        }
    }

    /**
     * The same three updates as the per-member version, but against whatever context the thread is
     * in now.
     */
    public static void setAllowZ3950SearchesForCurrentContext(boolean isAllowed) throws BaseException {
        try {
            ConfigDistrict cd = ConfigDistrict.find();
            cd.setAllowZ3950Search(isAllowed);
            cd = EJBHelper.update(cd);
            EJBHelper.forceWrite(cd);

            // also set the user-context
            UserContext.getMyThreadUserContext().getDistrictContext().setProperty("districtUserAllowZ3950Search",
                                                                                  isAllowed);
            UtilFacadeSpecs.getInstance().setRemoteProperty("districtUserAllowZ3950Search",
                                                            String.valueOf(isAllowed));
        } catch (Exception ex) {
            throw new BaseException("Unable to set the allowZ3950Search flag.", ex);
        }
    }

}
