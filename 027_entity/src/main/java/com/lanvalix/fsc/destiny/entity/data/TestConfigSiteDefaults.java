/*
 * Sets up the single site-defaults record for tests and puts it back afterwards. getInstance
 * starts each instance as a copy of the current record, so a test changes only the fields it sets.
 * add() saves the entity's original value object with clean dirty flags, then writes this object
 * and forces the write. remove() passes the saved object to EJBHelper.update and clears it, so the
 * same instance can go through add and remove again. createWithDifferentDataInAllFields builds an
 * instance whose fields are set away from their usual values.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSiteDefaults;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSiteDefaultsVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.vopac.DestinyQuestThemes;

import java.sql.Connection;

import junit.framework.Assert;

public abstract class TestConfigSiteDefaults extends ConfigSiteDefaultsVO implements ITestWrapper {

    /**
     * Original values saved by add; remove uses it and then resets it to null.
     */
    private ConfigSiteDefaultsVO originalConfigSiteDefaultsVO;

    public static TestConfigSiteDefaults getInstance() {
        TestConfigSiteDefaults tcsd = (TestConfigSiteDefaults) EJBHelper.getVO(TestConfigSiteDefaults.class);
        // load the current values from the entity
        try {
            // A failed load is ignored, leaving the instance with whatever values getVO produced.
            tcsd.reloadFromEntity();
        } catch (Exception ex) {
            // ignore
        }
        return tcsd;
    }

    @Override
    public void add(Long siteID, Connection conn) throws Exception {
        // Prevents a second add from replacing the saved original with values that were already
        // changed.
        Assert.assertNull("Add already called on TestConfigSiteDefaults", originalConfigSiteDefaultsVO);

        ConfigSiteDefaults csd = ConfigSiteDefaults.findByPrimaryKey();
        originalConfigSiteDefaultsVO = csd.getConfigSiteDefaultsValue();
        // clean the saved values before they get put back in remove()
        originalConfigSiteDefaultsVO.resetDirtyFlags(true);

        // Writes this object's values into the entity, then updates it through EJBHelper.
        csd.setConfigSiteDefaultsValue(this);
        csd = EJBHelper.update(csd);
        // write the changes out now
        EJBHelper.forceWrite(csd);
    }

    @Override
    public void remove() {
        try {
            if (originalConfigSiteDefaultsVO != null) {
                // Passes the saved value object itself to EJBHelper.update, not the entity as add
                // does.
                EJBHelper.update(originalConfigSiteDefaultsVO);
                // Cleared so a repeated remove does nothing and add can be called again.
                originalConfigSiteDefaultsVO = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void reloadFromEntity() throws Exception {
        ConfigSiteDefaults csd = ConfigSiteDefaults.findByPrimaryKey();
        EntityHelper.copyPropertiesForTestingOnly(this, csd.getConfigSiteDefaultsValue());
    }

    public void restoreToEntity() throws Exception {
        // Copies this object's values onto the found entity; no EJBHelper.update or forceWrite is
        // called in this method.
        ConfigSiteDefaults csd = ConfigSiteDefaults.findByPrimaryKey();
        csd.setConfigSiteDefaultsValue(this);
    }

    @Override
    public String getCleanupName() {
        return "Site Defaults";
    }

    /**
     * Starts from the current values through getInstance, then overwrites the listed fields with
     * fixed values; fields not listed keep the loaded values. The caller still needs add to write
     * them.
     */
    public static TestConfigSiteDefaults createWithDifferentDataInAllFields()
        throws Exception {
        TestConfigSiteDefaults result = TestConfigSiteDefaults.getInstance();

        result.setUseAcceleratedReader(true);
        result.setUseReadingCounts(true);
        result.setUseLexile(true);
        result.setDisplayReviewNameOption(1);
        result.setVisualSearchDisplay(1);

        result.setDetailExploreOrder(5);
        result.setDetailExploreAlwaysShow(true);
        result.setDetailQuizInfoOrder(3);
        result.setDetailQuizInfoAlwaysShow(true);
        result.setDetailPublicationInfoOrder(4);
        result.setDetailPublicationInfoAlwaysShow(false);
        result.setDetailAdditionalInfoOrder(2);
        result.setDetailAdditionalInfoAlwaysShow(true);
        result.setDetailAwardsOrder(1);
        result.setDetailAwardsAlwaysShow(true);

        result.setAllowSpanish(true);
        result.setAllowFrench(true);
        result.setDefaultLanguage(1);
        result.setInventoryCheckShelfOrder(1);
        result.setInventoryDifferencesInDewey(10);
        result.setCleanupTitleOnCopyDelete(false);
        result.setSkipLeadingArticlesInSearchTerms(false);
        result.setDefaultSearchSortOrder(3);
        result.setAllowDistrictCircs(true);
        result.setAllowDistrictTextbookCircs(true);
        result.setAllowDistrictAssetCircs(true);
        result.setAllowOtherSitesToAssignMyLicenses(true);
        result.setAutoCalculateFines(false);

        result.setRequireWaiveLibraryFineNote(true);
        result.setRequireWaiveTextbookFineNote(true);
        result.setRequireWaiveAssetFineNote(true);

        result.setReserveLeadTime(5);
        result.setDeleteExpiredHoldsDays(3);
        result.setDeleteExpiredHolds(false);
        result.setDefaultILLdeliveryMethod(1);

        result.setLibrarySymbologyCode(3);
        result.setLibrarySymbologyTotalLength(12);
        result.setTextbookSymbologyCode(3);
        result.setTextbookSymbologyTotalLength(13);
        result.setAssetSymbologyCode(3);
        result.setAssetSymbologyTotalLength(11);
        result.setPatronSymbologyCode(3);
        result.setPatronSymbologyTotalLength(10);
        result.setLocationSymbologyCode(3);
        result.setLocationSymbologyTotalLength(8);

        result.setDisplayPatronPictures(0);
        result.setDefaultUserDefinedLabel(true);
        result.setShowUserField1(true);
        result.setShowUserField2(true);
        result.setShowUserField3(true);
        result.setShowUserField4(true);
        result.setShowUserField5(true);
        result.setUserField1Prompt("Prompt 1");
        result.setUserField2Prompt("Prompt 2");
        result.setUserField3Prompt("Prompt 3");
        result.setUserField4Prompt("Prompt 4");
        result.setUserField5Prompt("Prompt 5");

        // Stores the theme's CSS folder name, not the enum constant.
        result.setDefaultQuestTheme(DestinyQuestThemes.THEME_OCEAN.getCssFolder());
        result.setIncludeNewArrivalsInQuest(false);
        result.setTextbookMaxCheckouts(97);
        result.setTextbookBlockOnFinesOrOverdues(true);
        result.setOverdueToLostEnable(true);
        result.setOverdueToLostDays(96);
        result.setTextbookAutoDemoteCopyCondition(true);
        result.setTextbookCircsForNew(2);
        result.setTextbookCircsForGood(4);
        result.setTextbookCircsForFair(6);
        result.setTextbookCircsForPoor(8);

        result.setEBookGuestPassword("test");

        return result;
    }

    /**
     * getInstance already loads the values once; this second load propagates any exception that
     * getInstance ignored.
     */
    public static TestConfigSiteDefaults getCurrentSiteDefaults() throws Exception {
        TestConfigSiteDefaults csd = getInstance();
        csd.reloadFromEntity();
        return csd;
    }

    @Override
    public boolean isDistrictObject() {
        return true;
    }

}
