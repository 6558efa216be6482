/*
 * Builds an asset kit for tests from three parts: a TestAsset (the bib), a TestAssetItem (the
 * kit's own copy) and a list of component joins. add uses a kit template, creating one if none is
 * set, then adds the asset, points the item at the asset's bib ID and adds the item. remove works
 * in the reverse order: components, item, asset, and then any template that add created. The
 * constructors that take a template reject templates that are not kits. The ID and barcode
 * accessors forward to the asset or the item.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.ejb3.AssetTemplate;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.ITestBib;
import com.lanvalix.fsc.destiny.util.ITestBibAndCopy;
import com.lanvalix.fsc.destiny.util.ITestCopy;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.xml.AssetXML;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TestAssetKit implements ITestWrapper, ITestCopy, ITestBib, ITestBibAndCopy {
    
    public static final int CREATEOPTION_DEFAULT = 0;
    public static final int CREATEOPTION_DESCRIPTION_ASC = 1;
    public static final int CREATEOPTION_BARCODE_ASC = 2;
    public static final int CREATEOPTION_SHORT_TITLES = 3;
    public static final int CREATEOPTION_LONG_TITLES = 4;

    public TestAsset asset;
    
    /**
     * Created with the kit, so it has a random barcode before add; its bib ID is set only in add.
     */
    public TestAssetItem item = TestAssetItem.getInstance();
    
    /**
     * add does not insert these joins, so each component's own add must be called; remove and
     * reloadFromEntity still visit every entry.
     */
    public List<TestAssetKitComponent> components = new ArrayList<TestAssetKitComponent>();
    
    /**
     * When true, add saves the item with a null site ID.
     */
    public boolean inTransit;
    
    public boolean addTestAuditForCreate;
    
    /**
     * Set only when add creates the kit template, so remove deletes a template only when this kit
     * made it.
     */
    private TestAssetTemplate template;

    public TestAssetKit() throws Exception {
        super();
        this.asset = TestAsset.getInstance();
    }
    
    public TestAssetKit(Long kitTemplateID) throws Exception {
        super();
        AssetTemplate t = AssetTemplate.findByPrimaryKey(kitTemplateID);
        
        if (!t.isKit()) {
            throw new Exception("Cannot associate a TestAssetKit with a template that is not a kit");
        }
        
        this.asset = TestAsset.getInstance();
        asset.setAssetTemplateID(kitTemplateID);
    
    }
    
    public TestAssetKit(TestAssetTemplate kitTemplate) throws Exception {
        super();
        
        if (!kitTemplate.isKit()) {
            throw new Exception("Cannot associate a TestAssetKit with a template that is not a kit");
        }
        
        this.asset = TestAsset.getInstance();
        asset.setAssetTemplateID(kitTemplate.getAssetTemplateID());
    
    }
    
    public TestAssetKit(TestAssetTemplate kitTemplate, String name) throws Exception {
        super();
        
        if (!kitTemplate.isKit()) {
            throw new Exception("Cannot associate a TestAssetKit with a template that is not a kit");
        }
        
        this.asset = TestAsset.getInstance(name);
        asset.setAssetTemplateID(kitTemplate.getAssetTemplateID());
    
    }
    
    /**
     * Unlike the template-taking constructors above, the commonTerm constructors do not check
     * whether the template is a kit.
     */
    public TestAssetKit(String commonTerm) throws Exception {
        super();
        this.asset = TestAsset.getInstance(commonTerm);
    }
    
    public TestAssetKit(String commonTerm, TestAssetTemplate template) throws Exception {
        super();
        this.asset = TestAsset.getInstance(commonTerm);
        this.asset.setAssetTemplateID(template.getAssetTemplateID());
    }
    
    /**
     * The join reads both copy IDs when it is built, so the kit and the component should already
     * be added; the new join still has to be added to write its row.
     */
    public TestAssetKitComponent addComponent(TestAssetItem component) {
        TestAssetKitComponent c = new TestAssetKitComponent(item, component);
        components.add(c);
        return c;
    }

    @Override
    public Long getBibID() {
        return this.asset.getBibID();
    }
    
    /**
     * Returns the asset's bib ID, the same value as getBibID.
     */
    public Long getAssetID() {
        return this.asset.getBibID();
    }
    
    public Long getItemID() {
        return this.item.getCopyID();
    }

    @Override
    public Long getCopyID() {
        return this.item.getCopyID();
    }

    /**
     * Returns null when the asset's fields don't match its template; the exception is printed, not
     * rethrown.
     */
    public String getAssetName() throws BaseException {
        String result = null;
       
       try {
          result = this.asset.getAssetName();
       }
       catch (AssetXML.FieldNotFoundException ex) {
          // thrown when the template doesn't match the asset's fields
          ex.printStackTrace();
       }
       
       return result;
    }
    
    public String getBarcode() {
        return this.item.getCopyBarcode();
    }
    
    public void setBarcode(String barcode) {
        this.item.setCopyBarcode(barcode);
    }

    @Override
    public void add(Long siteID, Connection conn) throws Exception {
       if (asset.getAssetTemplateID() == null) {
          TestAssetTemplate kitTemplate = TestAssetTemplate.getInstance();
          kitTemplate.setKit(true);
          kitTemplate.add(siteID, conn);
          template = kitTemplate;
          asset.setAssetTemplateID(kitTemplate.getAssetTemplateID());
       }
       // The asset must be added first, because its bib ID is only assigned then and the item
       // needs it.
       asset.add(siteID, conn);
        
        this.item.setBibID(this.asset.getBibID());
        item.setAddTestAuditForCreate(addTestAuditForCreate);
        if (inTransit) {
            item.add(null, conn);
        }
        else {
            item.add(siteID, conn);
        }
        
    }

    @Override
    public void remove() {
        Iterator itr = this.components.iterator();
        while (itr.hasNext()) {
            TestAssetKitComponent c = (TestAssetKitComponent) itr.next();
            c.remove();
        }
        
        // The component joins are removed first, then the kit's copy, then the asset, then any
        // template add created.
        this.item.remove();
        this.asset.remove();
        if (this.template != null) {
           this.template.remove();
        }
    }

    public void reloadFromEntity() throws Exception {
        this.item.reloadFromEntity();
        this.asset.reloadFromEntity();
        if (this.template != null) {
           this.template.reloadFromEntity();
        }
        
        Iterator itr = this.components.iterator();
        while (itr.hasNext()) {
            TestAssetKitComponent c = (TestAssetKitComponent) itr.next();
            c.reloadFromEntity();
        }
    }
    
    
    /**
     * Assigns the kit to the software copy passed in as fromCopyID
     * 
     * @param conn
     * @param fromCopyID The copyID of the software title
     * @throws Exception
     */
    public void assignSoftware(Connection conn, Long fromCopyID) throws Exception {
        // Inserts one join row with the kit's copy as ToCopyID, so the kit must have been added
        // first.
        DbUtil.executeUpdate(conn, "INSERT INTO CopyAssignedToJoin (FromCopyID, ToCopyID) VALUES(" + fromCopyID + ", " + this.getCopyID() + ")");
    }

    @Override
    public String getCleanupName() {
        return "Asset and Kit";
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("TestAssetAndItem["); 
        buffer.append("asset = ").append(asset);
        buffer.append(" kit = ").append(item);
        
        Iterator itr = components.iterator();
        while (itr.hasNext()) {
            TestAssetKitComponent c = (TestAssetKitComponent) itr.next();
            buffer.append(" component = ").append(c);
        }
        buffer.append("]");
        return buffer.toString();
    }

    public boolean isAddTestAuditForCreate() {
        return this.addTestAuditForCreate;
    }

    public void setAddTestAuditForCreate(boolean addTestAuditForCreate) {
        this.addTestAuditForCreate = addTestAuditForCreate;
    }

    @Override
    public boolean isDistrictObject() {
        return false;
    }

}
