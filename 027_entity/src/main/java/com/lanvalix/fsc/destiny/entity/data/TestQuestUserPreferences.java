/*
 * Test wrapper that sets a user's quest preferences and puts back whatever was stored before. add
 * snapshots an existing row into origVO or creates a new row when the lookup fails, then writes
 * this wrapper's flags through restoreToEntity. remove deletes the row when there was no snapshot,
 * or copies the snapshot onto this wrapper and writes it back.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.QuestUserPreferences;
import com.lanvalix.fsc.destiny.entity.ejb3.QuestUserPreferencesVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;

import junit.framework.Assert;

@SuppressWarnings("serial")
public abstract class TestQuestUserPreferences extends QuestUserPreferencesVO implements ITestWrapper {

    /**
     * The six show flags are set to true; the inbox default-view flag keeps its default and
     * restoreToEntity still writes it.
     */
    public static TestQuestUserPreferences getInstance(Long userID) throws Exception {
        TestQuestUserPreferences qup = (TestQuestUserPreferences) EJBHelper.getVO(TestQuestUserPreferences.class);
        qup.setUserID(userID);
        
        qup.setShowFriendsAddingReviews(true);
        qup.setShowFriendsRatingTitles(true);
        qup.setShowFriendsUpdatingShelves(true);
        qup.setShowMeAddingReviews(true);
        qup.setShowMeRatingTitles(true);
        qup.setShowMeUpdatingShelves(true);

        return qup;
    }

    // here we will keep track of what was in the database before this, and revert
    // to that
    public QuestUserPreferencesVO origVO = null;

    @Override
    public void add(Long siteID, Connection conn) throws Exception {
        Assert.assertNotNull("A userID must be specified", getUserID());
        try {
            // Any exception from the lookup is treated as no existing row, leaving origVO null so
            // remove deletes the row created here.
            origVO = QuestUserPreferences.findByPrimaryKey(getUserID()).getVO();
        } catch (Exception ex) {
            QuestUserPreferences.create(getUserID());
        }
        
        // Looks the row up again by user ID, so it works both for the found row and for the one
        // just created.
        this.restoreToEntity();
    }

    @Override
    public void remove() {
        if (origVO == null) {
            EJBHelper.deleteNoThrow(QuestUserPreferences.class, getUserID());
        } else {
            try {
                // The snapshot is copied onto this wrapper first, so after remove the wrapper
                // holds the original values; errors are ignored.
                EntityHelper.copyPropertiesForTestingOnly(this, origVO);
                this.restoreToEntity();
            } catch (Exception ex) {
                // on error, do nothing
            }
        }
    }

    public void reloadFromEntity() throws Exception {
        QuestUserPreferences p = QuestUserPreferences.findByPrimaryKey(getUserID());
        EntityHelper.copyPropertiesForTestingOnly(this, p.getVO());
    }
    
    /**
     * Copies all seven preference flags onto the stored entity and saves it; throws if no row
     * exists for the user ID.
     */
    public void restoreToEntity() throws Exception {
        QuestUserPreferences p = QuestUserPreferences.findByPrimaryKey(getUserID());
        
        p.setInboxIsDefaultView(this.isInboxIsDefaultView());
        p.setShowFriendsAddingReviews(this.isShowFriendsAddingReviews());
        p.setShowFriendsRatingTitles(this.isShowFriendsRatingTitles());
        p.setShowFriendsUpdatingShelves(this.isShowFriendsUpdatingShelves());
        p.setShowMeAddingReviews(this.isShowMeAddingReviews());
        p.setShowMeRatingTitles(this.isShowMeRatingTitles());
        p.setShowMeUpdatingShelves(this.isShowMeUpdatingShelves());

        p = EJBHelper.update(p);
        
    }

    @Override
    public String getCleanupName() {
        return "Quest User Preferences";
    }

    @Override
    public boolean isDistrictObject() {
        return false;
    }

}
