/*
 * Test fixture for digital content provider rows. The static factories build a provider with a
 * random name and icon names of five random characters plus ".gif", marked custom, and by default
 * holding one match-data entry. add creates the entity, keeps its database ID, optionally writes
 * placeholder icon files, and then adds every match-data entry under the new provider ID. remove
 * works backwards: it removes the match data, detaches bibs, deletes the provider and removes its
 * icons. The single-valued bib type, tag, subfield and detection accessors act only on the first
 * match-data entry.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.DigitalContentProvider;
import com.lanvalix.fsc.destiny.entity.ejb3.DigitalContentProviderMatchData;
import com.lanvalix.fsc.destiny.entity.ejb3.DigitalContentProviderVO;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.dcpi.data.DigitalProviderClientVO;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * With the default list, a provider built without match data throws IndexOutOfBoundsException from
 * any of the first-entry accessors until an entry is added.
 */
public abstract class TestDigitalContentProvider implements ITestWrapper, DigitalContentProviderVO {
    
    private boolean createImageFiles = true;
    private boolean createTemplates = true;
    private List<TestDigitalContentProviderMatchData> matchDatas = new ArrayList<TestDigitalContentProviderMatchData>();
    /**
     * Stays null until add runs; getDigitalProviderClientVO checks it to refuse providers that are
     * not yet in the database.
     */
    private Long dbProviderID = null;
    
    /**
     * Creates a custom provider with one default TestDigitalContentProviderMatchData.
     */
    public static TestDigitalContentProvider getInstance() {
        return getInstanceInternal(true);
    }

    /**
     * Sets custom to true here; getInstance(custom, ...) overwrites it afterwards, so callers of
     * the no-argument getInstance always get a custom provider.
     */
    private static TestDigitalContentProvider getInstanceInternal(boolean withDefaultMatchData) {
        
        TestDigitalContentProvider provider = (TestDigitalContentProvider) EJBHelper.getVO(TestDigitalContentProvider.class);
        provider.setName(RandomHelper.getFunnyWord());
        provider.setIconPathSmall(RandomHelper.getASCII7String(5) + ".gif");
        provider.setIconPathLarge(RandomHelper.getASCII7String(5) + ".gif");
        if (withDefaultMatchData) {
            TestDigitalContentProviderMatchData md = TestDigitalContentProviderMatchData.getInstance();
            provider.addMatchdata(md);
        }
        provider.setCustom(true);
        
        return provider;
    }
    
    /**
     * Builds the client view from this wrapper's name, description and URL, but uses fixed icon
     * file names rather than this provider's icon paths.
     */
    public DigitalProviderClientVO getDigitalProviderClientVO() throws BaseException {
        
        DigitalProviderClientVO vo = new DigitalProviderClientVO();
        
        vo.setDescription(getDescription());
        vo.setIconPathSmall("somesmallnondcpiimage.jpg");
        vo.setIconPathLarge("somelargenondcpiimage.jpg");
        // The check comes after the description and icons are set, so a provider that was never
        // added fails here with BaseException and no VO is returned.
        if (dbProviderID == null) {
            throw new BaseException("Cannot get DigitalProviderClientVO until after this provider has been added to database");
        }
        vo.setId(dbProviderID.toString());
        vo.setName(getName());
        // The sort key is made from the display name, passing 300 to StringHelper.makeSortKey.
        vo.setNameSortKey(StringHelper.makeSortKey(getName(), 300));
        // Maps the custom flag to a provider type: custom gives 0, any other provider gives 2.
        vo.setProviderType(isCustom() ? 0 : 2);
        vo.setUrl(getUrl());
        
        return vo;
    }
    
    public void setBibType( int bibType ) {
        matchDatas.get(0).setBibType( bibType );
    }

    public int getBibType() {
        return matchDatas.get(0).getBibType();
    }

    public void setTagNumber( int n ) {
        matchDatas.get(0).setTagNumber(n);
    }

    public int getTagNumber() {
        return matchDatas.get(0).getTagNumber();
    }

    public void setSubfield( char n ) {
        matchDatas.get(0).setSubfield(n);
    }

    public char getSubfield() {
        return matchDatas.get(0).getSubfield();
    }

    public void setDetectionData( String n ) {
        matchDatas.get(0).setDetectionData(n);
    }

    public String getDetectionData() {
        return matchDatas.get(0).getDetectionData();
    }

    public Long getDigitalContentProviderMatchDataID() {
        return matchDatas.get(0).getDigitalContentProviderMatchDataID();
    }

    /**
     * Adds to the end of the list, so the first entry added stays the one the single-valued
     * accessors use.
     */
    public void addMatchdata(TestDigitalContentProviderMatchData md){
        matchDatas.add(md);
    }

    public TestDigitalContentProviderMatchData getMatchdataRecord(int rec){
        return matchDatas.get(rec);
    }

    /**
     * Always includes the default match-data entry; use the two-argument form to build a provider
     * without one.
     */
    public static TestDigitalContentProvider getInstance(boolean custom) {
        return getInstance(custom, true);
    }

    public static TestDigitalContentProvider getInstance(boolean custom, boolean withDefaultMatchData) {

        TestDigitalContentProvider provider = getInstanceInternal(withDefaultMatchData);
        provider.setCustom(custom);

        return provider;
    }

    /**
     * Starts with no match data so that the Safari entry becomes the only one, and therefore the
     * first. The icon paths sit in a "safari" subfolder, which createImageFiles handles by
     * creating parent directories.
     */
    public static TestDigitalContentProvider createSafariMontage() {

        TestDigitalContentProvider provider = getInstance(false, false);
        provider.setName("SAFARI Montage");
        provider.setCustom(false);
        provider.setIconPathSmall("safari/small.gif");
        provider.setIconPathLarge("safari/large.gif");
        TestDigitalContentProviderMatchData md = TestDigitalContentProviderMatchData.createSafariMontage();
        provider.addMatchdata(md);

        return provider;
    }

    /**
     * Uses only the first match-data entry, so with an empty list it throws instead of returning
     * null.
     */
    public SubfieldTag createMatchTag() throws Exception {
        return matchDatas.get(0).createMatchTag();
    }
    
	@Override
	public void add(Long siteID, Connection conn) throws Exception {
		
		// Passes this wrapper to DigitalContentProvider.create as the VO holding the field values.
		DigitalContentProvider provider = DigitalContentProvider.create(this);
		
		// Keeps the generated ID so that getDigitalProviderClientVO can run after add.
		dbProviderID = provider.getDigitalContentProviderID();
		
        // Hands this wrapper and the created entity's VO to
        // EntityHelper.copyPropertiesForTestingOnly; remove and reloadFromEntity later read
        // getDigitalContentProviderID from this wrapper.
        EntityHelper.copyPropertiesForTestingOnly(this, provider.getDigitalContentProviderVO());
        
        if (createImageFiles) {
            createImageFiles(getIconPathSmall(), getIconPathLarge());
        }
        
        Iterator<TestDigitalContentProviderMatchData> iter = matchDatas.iterator();
        
        while ( iter.hasNext() ) {
            
            TestDigitalContentProviderMatchData md = iter.next();
            
            // The provider row must exist first: each match-data entry gets the provider ID from
            // the created entity before its own add runs.
            md.setDigitalContentProviderID(provider.getDigitalContentProviderID());
            
            md.add(siteID, conn);
        }
        
	}
	
	/**
	 * Writes the text "SMALL" and "LARGE" as placeholder icons under the provider path. Names can
	 * hold subfolders, such as "safari/small.gif", so parent directories are created first. An
	 * IOException stops the method, so the large icon may not be written if the small one fails.
	 */
	public static void createImageFiles(String smallName, String largeName) throws IOException {
        File smallImg = new File(URLHelper.getDigitalContentProviderPath(), smallName);
        smallImg.getParentFile().mkdirs();
        FileHelper.write("SMALL", smallImg, "UTF-8", false);
        File largeImg = new File(URLHelper.getDigitalContentProviderPath(), largeName);
        largeImg.getParentFile().mkdirs();
        FileHelper.write("LARGE", largeImg, "UTF-8", false);
    }
	
	/**
	 * Skips null names and ignores every failure, and it does not check the result of File.delete,
	 * so a missing file is not reported.
	 */
	public static void removeImageFiles(String smallName, String largeName) {
        if (smallName != null) {
            try {
                File smallImg = new File(URLHelper.getDigitalContentProviderPath(), smallName);
                smallImg.delete();    
            }
            catch(Exception ex) {}
        }
        
        if (largeName != null) {
            try {
                File largeImg = new File(URLHelper.getDigitalContentProviderPath(), largeName);
                largeImg.delete();    
            }
            catch(Exception ex) {}
        }
        
    }
	
	@Override
	public void remove() {
		
        // Match-data rows are removed before the provider row, and bibs are detached before the
        // provider is deleted.
        for (TestDigitalContentProviderMatchData data : matchDatas) {
            data.remove();
        }
        
        //disassociate any bibs that are associated with this provider
        dissassociateBibsFromProvider();
        
        // The provider delete and the icon cleanup share one try block, so if the delete throws,
        // the icon files are left in place and the error is only printed.
        try {
            DigitalContentProvider.remove(getDigitalContentProviderID());
            removeImageFiles(getIconPathSmall(), getIconPathLarge());
        }
        catch(Exception ex) {
            System.err.println("Error removing Provider\r\n" + ex);
        }
        
        
    }
    
    public void dissassociateBibsFromProvider() {
        // The ID is joined straight into the SQL text; if the ID is null the clause becomes "=
        // null", which in SQL matches no rows.
        String sql = "UPDATE BibLibrary SET DigitalContentProviderID = NULL WHERE DigitalContentProviderID = " + getDigitalContentProviderID();
        
        Connection conn = null;
        try {
            conn = new PooledConnection();
            DbUtil.executeUpdate(conn, sql);
        } catch (BaseException ex) {
            System.err.println("Error removing provider association to biblibrary\r\n" + ex);
        } catch (SQLException ex) {
            System.err.println("Error removing provider association to biblibrary\r\n" + ex);
        }
        finally {
            // Runs on every path, so the pooled connection is released even when the update fails.
            DbUtil.closeNoThrow(conn);
        }
    }
    
	/**
	 * Needs a prior add, because the lookup uses this wrapper's provider ID.
	 */
	public void reloadFromEntity() throws Exception {
	    DigitalContentProvider provider = DigitalContentProvider.findByPrimaryKey(getDigitalContentProviderID());
        EntityHelper.copyPropertiesForTestingOnly(this, provider.getDigitalContentProviderVO());
	}

    
    public void setCreateImageFiles(boolean createImageFiles)
    {
        this.createImageFiles = createImageFiles;
    }
    
    public boolean isCreateImageFiles()
    {
        return createImageFiles;
    }
    
    @Override
    public String getCleanupName() {
        return "DigitalContentProvider";
    }

    @Override
    public boolean isDistrictObject() {
        return true;
    }

    /**
     * Returns the live list, so changes a caller makes here are seen by add, remove and the
     * first-entry accessors.
     */
    public List<TestDigitalContentProviderMatchData> getMatchDatas() {
        return matchDatas;
    }

    public void setMatchDatas(List<TestDigitalContentProviderMatchData> matchDatas) {
        this.matchDatas = matchDatas;
    }
    
    public boolean isCreateTemplates() {
        return createTemplates;
    }

    public void setCreateTemplates(boolean createTemplates) {
        this.createTemplates = createTemplates;
    }
    
    /**
     * Match data is deleted before providers. Both entity caches are then cleared because these
     * raw SQL deletes bypass the entity layer, and cached entities could otherwise survive.
     */
    public static void removeAllDigitalContentProviders(Connection conn) throws Exception{
        EntityTestSetup.executeSimpleSQL(conn, "DELETE FROM DigitalContentProviderMatchData");
        EntityTestSetup.executeSimpleSQL(conn, "DELETE FROM DigitalContentProvider");
        EJBHelper.invalidateEntityCache(DigitalContentProviderMatchData.class);
        EJBHelper.invalidateEntityCache(DigitalContentProvider.class);
    }

    /**
     * Attempt to remove DCP record and related files.
     * @param digitalContentProviderID
     */
    public static void remove(Long digitalContentProviderID) {
        // Reads the icon paths before the delete, since they can't be looked up once the row is
        // gone. Any failure, including a missing ID, is swallowed, and in that case the files stay
        // on disk.
        try {
            DigitalContentProvider dcp = DigitalContentProvider.findByPrimaryKey(digitalContentProviderID);
            
            String small = dcp.getIconPathSmall();
            String large = dcp.getIconPathLarge();
            DigitalContentProvider.remove(digitalContentProviderID);
            
            removeImageFiles(small, large);
        }
        catch (Exception ex) {
        }
    }
    
    /**
     * Each element is built separately, so each gets its own random name and one default
     * match-data entry. A size of 0 gives an empty array, and a negative size throws
     * NegativeArraySizeException.
     */
    public static TestDigitalContentProvider[] createArray(int sizeOList, boolean custom) {
        
        TestDigitalContentProvider[] array = new TestDigitalContentProvider[sizeOList];
        
        for (int x=0; x<sizeOList; x++) {
            array[x] = getInstance(custom);
        }
        
        return array;
    }
}
