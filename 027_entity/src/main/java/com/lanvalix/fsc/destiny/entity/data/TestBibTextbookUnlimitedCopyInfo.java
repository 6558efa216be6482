/*
 * Wraps per-site unlimited copy information for a textbook bib, keyed by bib ID and site ID, so
 * tests can store, reload, write back and delete it. All three factories set only the composite
 * key and leave the other fields to the caller. add() creates the entity, makes sure the matching
 * site bib exists and reindexes the bib's keywords. remove() deletes the row and also deletes the
 * site bib, but only if add() had to create it.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.KeywordUtil;
import com.lanvalix.fsc.destiny.entity.ejb3.BibTextbookUnlimitedCopyInfo;
import com.lanvalix.fsc.destiny.entity.ejb3.BibTextbookUnlimitedCopyInfoPK;
import com.lanvalix.fsc.destiny.entity.ejb3.BibTextbookUnlimitedCopyInfoVO;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteBib;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestBib;
import com.lanvalix.fsc.destiny.util.ITestSite;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;

import javax.ejb.FinderException;

/**
 * Test wrapper for unlimited copy information about a textbook.
 */
@SuppressWarnings("serial")
public abstract class TestBibTextbookUnlimitedCopyInfo extends BibTextbookUnlimitedCopyInfoVO implements ITestWrapper {

    /**
     * Set by add() when it creates the site bib itself, so remove() deletes only a site bib that
     * this wrapper created.
     */
    boolean createdSiteBib = false;

	public static TestBibTextbookUnlimitedCopyInfo getInstance(Long bibID, Long siteID){
		TestBibTextbookUnlimitedCopyInfo tbtuci = (TestBibTextbookUnlimitedCopyInfo) EJBHelper.getVO(TestBibTextbookUnlimitedCopyInfo.class);
		tbtuci.setBibTextbookUnlimitedCopyInfoPK(new BibTextbookUnlimitedCopyInfoPK(bibID, siteID));
		return tbtuci;
	}
	
	public static TestBibTextbookUnlimitedCopyInfo getInstance(ITestBib bib, ITestSite site){
		TestBibTextbookUnlimitedCopyInfo tbtuci = (TestBibTextbookUnlimitedCopyInfo) EJBHelper.getVO(TestBibTextbookUnlimitedCopyInfo.class);
		tbtuci.setBibTextbookUnlimitedCopyInfoPK(new BibTextbookUnlimitedCopyInfoPK(bib.getBibID(), site.getSiteID()));
		return tbtuci;
	}

	public static TestBibTextbookUnlimitedCopyInfo getInstance(ITestBib bib, Long siteID){
		TestBibTextbookUnlimitedCopyInfo tbtuci = (TestBibTextbookUnlimitedCopyInfo) EJBHelper.getVO(TestBibTextbookUnlimitedCopyInfo.class);
		tbtuci.setBibTextbookUnlimitedCopyInfoPK(new BibTextbookUnlimitedCopyInfoPK(bib.getBibID(), siteID));
		return tbtuci;
	}

	// From ITestWrapper
	@Override
	public void add(Long siteID, Connection conn) throws Exception {
	    
	    BibTextbookUnlimitedCopyInfo btuci = BibTextbookUnlimitedCopyInfo.create(this);
        EntityHelper.copyPropertiesForTestingOnly(this, btuci.getBibTextbookUnlimitedCopyInfoVO());
        // The key is taken from the created entity after the property copy, so it matches the
        // stored row.
        setBibTextbookUnlimitedCopyInfoPK((BibTextbookUnlimitedCopyInfoPK)btuci.getPK());
        // An existing site bib is reused and left in place; a FinderException means none exists,
        // so one is created and flagged for removal later.
        try {
	        SiteBib.findByNewPrimaryKey(getSiteID(), getBibID());
	    } catch(FinderException ex) {
	        SiteBib.create(getSiteID(), getBibID());
	        createdSiteBib = true;
	    }
        // Indexing runs last, after both the copy info and the site bib are stored.
        KeywordUtil.indexMarc(getBibID());
	}

	// From TestWrapper
	@Override
	public void remove() {
	    // Every failure is swallowed; if the copy info lookup fails, the site bib removal below is
	    // skipped as well.
	    try {
    	    BibTextbookUnlimitedCopyInfo btuci = BibTextbookUnlimitedCopyInfo.findByPrimaryKey(getBibTextbookUnlimitedCopyInfoPK());
            EJBHelper.removeNoThrow(btuci);
            if (createdSiteBib) {
                try {
                    SiteBib sb = SiteBib.findByNewPrimaryKey(getSiteID(), getBibID());
                    EJBHelper.removeNoThrow(sb);

                } catch (FinderException ex) {
                }
            }
        } catch(Exception ex) {}
	}

	// From TestWrapper
	public void reloadFromEntity() throws Exception {
	    // Pulls the stored values into this object, the reverse of restoreToEntity().
	    BibTextbookUnlimitedCopyInfo btuci = BibTextbookUnlimitedCopyInfo.findByPrimaryKey(getBibTextbookUnlimitedCopyInfoPK());
	    EntityHelper.copyPropertiesForTestingOnly(this, btuci.getBibTextbookUnlimitedCopyInfoVO());
	}
	
    // Updates the entity with the test object's values
    public void restoreToEntity() throws Exception {
        
        // Writes this object's current values onto the stored entity and saves it, so changes made
        // in a test reach the database.
        BibTextbookUnlimitedCopyInfo btuci = BibTextbookUnlimitedCopyInfo.findByPrimaryKey(getBibTextbookUnlimitedCopyInfoPK());
        btuci.setBibTextbookUnlimitedCopyInfoValue(this);

        EJBHelper.update(btuci);
    }


	// From TestWrapper
	@Override
	public String getCleanupName() {
		return "BibTextbookUnlimitedCopyInfo";
	}

	@Override
	public boolean isDistrictObject() {
		return false;
	}

}
