/*
 * Stands in for product license counts served by a license mock server, not for a database row.
 * Callers build an instance through the chaining andSet methods, starting from all five counts at
 * zero. add records the district's current customer number, writes a fixed customer number onto
 * the ConfigDistrict entity, then sends the five counts to the mock server through a
 * UtilTestFacade looked up from EJBFactory. remove sends zeros back, and reloadFromEntity always
 * throws because nothing is stored to reload.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.ejb3.ConfigDistrict;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacade;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacadeBean;

import java.sql.Connection;

/**
 * ITestWrapper implementation for product license counts served by the license mock server.
 * This class is unusual since the product license objects do not exist in the database.
 */
public final class TestProductLicenseCount implements ITestWrapper {

    /**
     * Each count starts at 0, so an instance with no andSet calls asks the mock server for no
     * licenses of any kind.
     */
    private int libraryCount = 0;

    private int textbookCount = 0;

    private int mediaCount = 0;

    private int assetCount = 0;

    private int resourceCount = 0;

    /**
     * Filled in by add from the ConfigDistrict just before its customer number is overwritten;
     * stays null until add runs.
     */
    private String originalDistrictCustomerNumber = null;
    

    /**
     * Same result as getInstance: a fresh instance with every count at 0, the name only stating
     * intent at the call site.
     */
    public static TestProductLicenseCount getNoLicensesInstance () {
        return new TestProductLicenseCount();
    }

    public static TestProductLicenseCount getInstance () {
        return new TestProductLicenseCount();
    }

    /**
     * Private, so instances come only from the two factory methods.
     */
    private TestProductLicenseCount () { }

    /**
     * Returns this so calls chain, e.g. getInstance().andSetLibraryCount(5).andSetMediaCount(2)
     * leaves textbook, asset and resource at 0.
     */
    public TestProductLicenseCount andSetLibraryCount(int libraryCount) {
        setLibraryCount(libraryCount);
        return this;
    }

    public TestProductLicenseCount andSetTextbookCount(int textbookCount) {
        setTextbookCount(textbookCount);
        return this;
    }

    public TestProductLicenseCount andSetMediaCount(int mediaCount) {
        setMediaCount(mediaCount);
        return this;
    }

    public TestProductLicenseCount andSetAssetCount(int assetCount) {
        setAssetCount(assetCount);
        return this;
    }

    public TestProductLicenseCount andSetResourceCount(int resourceCount) {
        setResourceCount(resourceCount);
        return this;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("TestProductLicenseCount[");
        buffer.append(" libraryCount = ").append(getLibraryCount());
        buffer.append(" textbookCount = ").append(getTextbookCount());
        buffer.append(" mediaCount = ").append(getMediaCount());
        buffer.append(" assetCount = ").append(getAssetCount());
        buffer.append(" resourceCount = ").append(getResourceCount());
        buffer.append("]");
        return buffer.toString();
    }

    @Override
    public void add(Long siteID, Connection conn) throws Exception {

        ConfigDistrict cd = ConfigDistrict.find();
        setOriginalDistrictCustomerNumber(cd.getCustomerNumber());
        // A fixed customer number replaces the district's own, which was saved on the previous
        // line.
        cd.setCustomerNumber("0011111");
        cd = (ConfigDistrict) EJBHelper.update(cd);

        UtilTestFacade facade = (UtilTestFacade)
                EJBFactory.lookup(UtilTestFacadeBean.class);
        // Counts go positionally in the order library, textbook, media, asset, resource.
        facade.setTestingDefaultValuesForLicenseMockServer(
                getLibraryCount(),
                getTextbookCount(),
                getMediaCount(),
                getAssetCount(),
                getResourceCount());

    }

    /**
     * Any exception is printed and swallowed so cleanup never throws; on success the mock server
     * is left with 0 for all five counts.
     */
    @Override
    public void remove() {
        try {
            ConfigDistrict cd = ConfigDistrict.find();
            cd.setCustomerNumber("0011111");
            cd = (ConfigDistrict) EJBHelper.update(cd);

            UtilTestFacade facade = (UtilTestFacade)
                    EJBFactory.lookup(UtilTestFacadeBean.class);
            facade.setTestingDefaultValuesForLicenseMockServer(0, 0, 0, 0, 0);
       } catch (Exception ex) {
            ex.printStackTrace();
       }
    }

    /**
     * Always throws, since there is no entity to read these counts back from.
     */
    public void reloadFromEntity() throws Exception {
        throw new Exception("reloadFromEntity should not be used " +
            "(product license objects have no presense in the database)");
    }

    @Override
    public String getCleanupName() {
        return "ProductLicense";
    }

    @Override
    public boolean isDistrictObject() {
        return true;
    }

    public int getLibraryCount() {
        return libraryCount;
    }

    /**
     * The setters are protected, so code outside this package changes counts only through the
     * chaining andSet methods.
     */
    protected void setLibraryCount(int libraryCount) {
        this.libraryCount = libraryCount;
    }

    public int getTextbookCount() {
        return textbookCount;
    }

    protected void setTextbookCount(int textbookCount) {
        this.textbookCount = textbookCount;
    }

    public int getMediaCount() {
        return mediaCount;
    }

    protected void setMediaCount(int mediaCount) {
        this.mediaCount = mediaCount;
    }

    public int getAssetCount() {
        return assetCount;
    }

    protected void setAssetCount(int assetCount) {
        this.assetCount = assetCount;
    }

    public int getResourceCount() {
        return resourceCount;
    }

    protected void setResourceCount(int resourceCount) {
        this.resourceCount = resourceCount;
    }

    public String getOriginalDistrictCustomerNumber() {
        return originalDistrictCustomerNumber;
    }

    protected void setOriginalDistrictCustomerNumber(
            String originalDistrictCustomerNumber) {
        this.originalDistrictCustomerNumber = originalDistrictCustomerNumber;
    }
    
}
