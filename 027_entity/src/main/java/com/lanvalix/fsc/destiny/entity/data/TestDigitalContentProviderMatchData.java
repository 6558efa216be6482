/*
 * Test wrapper for one match-data rule made of a bib type, a MARC tag number, a subfield code and
 * detection text. The factories fill it with bib type 5, tag 506 and subfield 'a'. add creates the
 * entity from this wrapper, so the owning provider's ID must already be set on it, which
 * TestDigitalContentProvider.add does. createMatchTag turns the same fields into a SubfieldTag
 * with blank indicators.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.DigitalContentProviderMatchData;
import com.lanvalix.fsc.destiny.entity.ejb3.DigitalContentProviderMatchDataVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;

import java.sql.Connection;

public abstract class TestDigitalContentProviderMatchData implements ITestWrapper, DigitalContentProviderMatchDataVO  {

    public TestDigitalContentProviderMatchData() {
    }
    
    public static TestDigitalContentProviderMatchData getInstance() {
        
        TestDigitalContentProviderMatchData matchData = (TestDigitalContentProviderMatchData)EJBHelper.getVO(TestDigitalContentProviderMatchData.class);
        matchData.setBibType(5);
        matchData.setTagNumber(506);
        matchData.setSubfield('a');
        // A random word, so that separate instances usually carry different detection text.
        matchData.setDetectionData(RandomHelper.getFunnyWord());
        
        return matchData;
    }
    
    /**
     * Sets the same bib type, tag and subfield that getInstance already set; only the detection
     * text changes, to fixed Safari text.
     */
    public static TestDigitalContentProviderMatchData createSafariMontage() {
        
        TestDigitalContentProviderMatchData provider = getInstance();
        provider.setBibType(5);
        provider.setTagNumber(506);
        provider.setSubfield('a');
        provider.setDetectionData("SAFARI Montage");

        return provider;
    }
    
    @Override
    public void add(Long siteID, Connection conn) throws Exception {
        
        DigitalContentProviderMatchData matchData = DigitalContentProviderMatchData.create(this);
        
        EntityHelper.copyPropertiesForTestingOnly(this, matchData.getDigitalContentProviderMatchDataVO());
        
    }
    
    @Override
    public void remove() {
        
        // Failures are ignored, for example a rule that was never added and has no ID.
        try {
            DigitalContentProviderMatchData.remove(getDigitalContentProviderMatchDataID());
        }
        catch(Exception e) {}
        
    }
    
    public void reloadFromEntity() throws Exception {
        
        DigitalContentProviderMatchData matchData = DigitalContentProviderMatchData.findByPrimaryKey(getDigitalContentProviderMatchDataID());
        
        EntityHelper.copyPropertiesForTestingOnly(this, matchData.getDigitalContentProviderMatchDataVO());
    }

    public SubfieldTag createMatchTag()throws Exception {
        BibMarc marc = new BibMarc();
        // Both indicators are blank spaces. For example, a default rule gives tag 506, subfield
        // 'a' and the random detection word as the subfield data.
        return marc.createSubfieldTag(getTagNumber(), ' ', ' ', 
                getSubfield(), getDetectionData());
    }
    
    @Override
    public String getCleanupName() {
        return "DigitalContentProviderMatchData";
    }

    @Override
    public boolean isDistrictObject() {
        return true;
    }
    
}
