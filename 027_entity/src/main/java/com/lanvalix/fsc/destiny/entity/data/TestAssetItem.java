/*
 * Builds asset-item copy records for tests. Each one is a copy value extended with a separate
 * asset value object and a map of template field values. getInstance gives it a random asset
 * barcode and no circ type. Callers set a bib ID and any fields, then call add. add creates the
 * Copy, writes the field values into the copy's asset XML using the bib's template, saves the
 * asset value, copies both stored values back into this object, and can also record create audits.
 * reloadFromEntity and restoreToEntity then move data from the stored entities into this object,
 * or from this object into them.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.AssetTemplate;
import com.lanvalix.fsc.destiny.entity.ejb3.BibAsset;
import com.lanvalix.fsc.destiny.entity.ejb3.BibAssetVO;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.entity.ejb3.CopyAsset;
import com.lanvalix.fsc.destiny.entity.ejb3.CopyAssetVO;
import com.lanvalix.fsc.destiny.entity.ejb3.CopyVO;
import com.lanvalix.fsc.destiny.entity.ejb3.Patron;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteDeptJoin;
import com.lanvalix.fsc.destiny.entity.ejb3.TextbookInstructionalClassification;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.util.Barcode;
import com.lanvalix.fsc.destiny.util.BarcodeHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestCopy;
import com.lanvalix.fsc.destiny.util.ITestPatron;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.xml.CopyAssetXML;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

public abstract class TestAssetItem extends CopyVO implements ITestWrapper, ITestCopy {

   /**
    * Holds the asset-specific columns. Most accessors below read and write through it, and add
    * replaces it with the value returned by EJBHelper.update.
    */
   public CopyAssetVO copyAssetValue = (CopyAssetVO)EJBHelper.getVO(CopyAssetVO.class);

   protected List fieldList = new ArrayList();

   /**
    * When true, add creates a TestAudit for the new copy and keeps it in createAudit, and remove
    * deletes that audit before the copy.
    */
   public boolean addTestAuditForCreate;

   /**
    * When true, add also creates a second TestAudit and keeps it in createAuditForLicense; remove
    * deletes only createAudit, so this audit stays after remove.
    */
   public boolean addTestAuditForCreateLicense;

   /**
    * Set only through setCondition; while it is null, add may give textbook assets a default
    * condition, and once set the explicit value already in copyAssetValue is kept.
    */
   private Integer condition;

   private TestAudit createAudit;

   private TestAudit createAuditForLicense;

   /**
    * Maps template field names to values; add applies them through setFieldsIntoXML, and each key
    * must be a field of the bib's template or the test fails.
    */
   private Map<String, String> userDefinedMap;

   public TestAssetItem() {
      super();
      userDefinedMap = new HashMap<String, String>();
   }

   private static final long serialVersionUID = 1L;

   /**
    * commonInit must run on every instance so it has a barcode and a null circ type, which add
    * requires.
    */
   public static TestAssetItem getInstance() {
      TestAssetItem tai = (TestAssetItem)EJBHelper.getVO(TestAssetItem.class);
      tai.commonInit();
      return tai;
   }

   protected void commonInit() {
      setCopyBarcode(RandomHelper.getBarcodeAsset());
      setCircTypeID(null);
   }

   public static TestAssetItem[] createArray(int length) {
      return createArray(length, false);
   }

   /**
    * Each element is a separate instance with its own random barcode and the same audit flag; a
    * length of 0 gives an empty array.
    */
   public static TestAssetItem[] createArray(int length, boolean addTestAuditForCreate) {
      TestAssetItem[] result = new TestAssetItem[length];
      for (int index = 0; index < length; index++) {
         result[index] = TestAssetItem.getInstance();
         result[index].setAddTestAuditForCreate(addTestAuditForCreate);
      }
      return result;
   }

   @Override
   public void add(Long siteID, Connection conn) throws Exception {
      Assert.assertNotNull("You need to have a bibID!", getBibID());
      if (getCallNumber() != null || getCallNumberPrefix() != null) {
         throw new BaseException("Test setup incorrect.  Asset items cannot have a callnumber");
      }

      if (getCircTypeID() != null) {
         throw new BaseException("Test setup incorrect.  Asset items cannot have assigned CircTypeIDs");
      }

      // The Copy is created first, so the new copyID can be set on this object and on the asset
      // value before either is saved.
      Copy c = Copy.create(siteID, getBibID(), getCopyBarcode(), getCircTypeID());
      setCopyID(c.getCopyID());

      setFieldsIntoXML();

      CopyAssetVO vo = this.getCopyAssetValue();
      vo.setCopyID(c.getCopyID());

      BibMaster bm = BibMaster.findByPrimaryKey(getBibID());
      BibAssetVO bavo = bm.getBibAssetValue();
      vo.setTextbookAsset(bavo.isTextbookAsset());

      // Default condition, for example: a textbook bib with no instructional classification gets
      // 3; one whose classification is named "Digital Material" keeps whatever copyAssetValue
      // held; non-textbooks and explicit setCondition calls are never changed.
      if (condition == null && bavo.isTextbookAsset()) {
         if (bavo.getTextbookInstructionalClassificationID() == null) {
            vo.setCondition(3);
         }
         else {
            TextbookInstructionalClassification tic = TextbookInstructionalClassification.findByPrimaryKey(bavo.getTextbookInstructionalClassificationID());
            if (!ObjectHelper.isObjectInArray(new String[] { "Digital Material", "Digital Material - Auto Circ" },
                     tic.getName())) {
                vo.setCondition(3);
            }
         }
      }
      
      // The value returned by update replaces copyAssetValue, so later accessors see what was
      // saved.
      vo = EJBHelper.update(vo);
      setCopyAssetValue(vo);

      // The entity is refreshed before this object's copy fields are written over it, and
      // forceWrite flushes it so the raw SQL below applies to the saved row.
      c = EJBHelper.refresh(c);
      c.setCopyValue(this);
      c = EJBHelper.update(c);
      EJBHelper.forceWrite(c);
      // A supplied created timestamp is written by direct SQL after the flush, and the Copy cache
      // entry is invalidated so later finds read the new value.
      if (getCreated() != null) {
         DbUtil.executeUpdate(conn, "UPDATE Copy SET created = " + TimestampHelper.makeLiteralForDatabase(getCreated()) + " WHERE copyID = " + c.getCopyID());
         EJBHelper.invalidateEntityCache(Copy.class, c.getPK());
      }
      // Copies the stored Copy and CopyAsset values back, so this object also holds the values the
      // entities filled in.
      EntityHelper.copyPropertiesForTestingOnly(this, c.getCopyValue());
      EntityHelper.copyPropertiesForTestingOnly(this.getCopyAssetValue(), CopyAsset.findByPrimaryKey(c.getCopyID()).getCopyAssetValue());

      TestBibHelper.attachSiteToBib(getBibID(), siteID);
      EJBHelper.invalidateEntityCache(CopyAsset.class, getCopyID());

      // Both audits take the acquired date as their created time when it is set, and otherwise the
      // copy's created time.
      if (addTestAuditForCreate) {
         createAudit = TestAudit.create(7);
         createAudit.setCopyStatus(new Long(getStatus()));
         createAudit.setCreated(getAcquired() == null ? getCreated() : getAcquired());
         createAudit.setCopyID(getCopyID());
         createAudit.add(siteID, conn);
      }

      if (addTestAuditForCreateLicense) {
         createAuditForLicense = TestAudit.create(18);
         createAuditForLicense.setCopyStatus(new Long(getStatus()));
         createAuditForLicense.setCreated(getAcquired() == null ? getCreated() : getAcquired());
         createAuditForLicense.setCopyID(getCopyID());
         createAuditForLicense.add(siteID, conn);
      }
   }

   /**
    * Writes the condition by SQL only, so copyAssetValue and condition keep their old values until
    * reloadFromEntity; all CopyAsset cache entries are invalidated afterwards.
    */
   public void updateCondition(Connection conn, int copyspecs_newcondition) throws Exception {
      DbUtil.executeUpdate(conn, "UPDATE CopyAsset SET Condition = " + copyspecs_newcondition + " WHERE copyID = " + getCopyID());
      EJBHelper.forceWrite();
      EJBHelper.invalidateEntityCache(CopyAsset.class);
   }

   @Override
   public void remove() {
      // Deletes the create audit before the copy it refers to.
      if (createAudit != null) {
         createAudit.remove();
      }
      EJBHelper.deleteNoThrow(Copy.class, getCopyID());
   }

   /**
    * Use carefully -- this leaves any associated audits around
    */
   public void removeCopyNotAudit() {
      EJBHelper.deleteNoThrow(Copy.class, getCopyID());
   }

   /**
    * Overwrites this object's copy and asset fields with the stored values, so add must have set
    * copyID first.
    */
   public void reloadFromEntity() throws Exception {
      Copy c = Copy.findByPrimaryKey(getCopyID());
      EntityHelper.copyPropertiesForTestingOnly(this, c.getCopyValue());

      CopyAsset ca = CopyAsset.findByPrimaryKey(this.getCopyID());
      EntityHelper.copyPropertiesForTestingOnly(this.getCopyAssetValue(), ca.getCopyAssetValue());
   }

   /**
    * Does the reverse of reloadFromEntity: this object's copy and asset values are written into
    * the entities and saved.
    */
   public void restoreToEntity() throws Exception {
      Copy c = Copy.findByPrimaryKey(getCopyID());
      c.setCopyValue(this);
      c = EJBHelper.update(c);

      CopyAsset ca = CopyAsset.findByPrimaryKey(this.getCopyID());
      ca.setCopyAssetValue(getCopyAssetValue());
      ca = EJBHelper.update(ca);
   }

   /**
    * The XML is built against the bib's current template; with an empty map no values are set, but
    * the copy's asset XML is still updated.
    */
   private void setFieldsIntoXML() throws Exception {
      AssetTemplateHierarchyValue currentTemplate = getCurrentTemplate();
      CopyAssetXML xml = new CopyAssetXML(currentTemplate, null);

      Iterator iterator = userDefinedMap.keySet().iterator();
      while (iterator.hasNext()) {
         String element = (String)iterator.next();
         Long fieldID = xml.lookupFieldID(element);
         if (fieldID != null) {
            xml.setDataValue(fieldID, userDefinedMap.get(element), true);
         }
         else {
            // A field name that isn't in the template stops the test here, before the XML is
            // saved.
            Assert.fail("Field ID doesn't exist for field (" + element + ") being added to TestAsset.");
         }
      }
      TestCopyHelper.updateCopyAssetXML(this, xml);
   }

   /**
    * Follows the bib's BibAsset to its template ID, then loads that AssetTemplate's hierarchy
    * value.
    */
   private AssetTemplateHierarchyValue getCurrentTemplate() throws Exception {
      BibAsset ba = BibAsset.findByPrimaryKey(getBibID());
      Long templateID = ba.getTemplateID();
      AssetTemplate assetTemplate = AssetTemplate.findByPrimaryKey(templateID);
      return assetTemplate.getAssetTemplateHierarchyValue();
   }

   @Override
   public String getCleanupName() {
      return "Asset item";
   }

   @Override
   public String toString() {
      StringBuilder buffer = new StringBuilder();
      buffer.append("TestAssetItem[");
      buffer.append(super.toString());
      buffer.append("]");
      return buffer.toString();
   }

   @Override
   public CopyAssetVO getCopyAssetValue() {
      return copyAssetValue;
   }

   @Override
   public void setCopyAssetValue(CopyAssetVO copyAssetValue) {
      this.copyAssetValue = copyAssetValue;
   }

   public Long getCustodian() {
      return copyAssetValue.getCustodian();
   }

   public void setCustodian(Long patronID) {
      copyAssetValue.setCustodian(patronID);
   }

   /**
    * Stores only the patron's ID, the same as the Long overload.
    */
   public void setCustodian(ITestPatron patron) {
      copyAssetValue.setCustodian(patron.getPatronID());
   }

   /**
    * A null location clears the location ID.
    */
   public void setLocation(TestLocation location) {
      setLocationID(location == null ? null : location.getLocationID());
   }

   public void setSiteDeptID(Long siteDeptID) {
      copyAssetValue.setSiteDeptID(siteDeptID);
   }

   public Long getSiteDeptID() {
      return copyAssetValue.getSiteDeptID();
   }

   public String getDistrictID() {
      return copyAssetValue.getDistrictID();
   }

   public void setDistrictID(String districtID) {
      copyAssetValue.setDistrictID(districtID);
   }

   public String getPurchaseOrder() {
      return copyAssetValue.getPurchaseOrderNumber();
   }

   public void setPurchaseOrder(String purchaseOrder) {
      copyAssetValue.setPurchaseOrderNumber(purchaseOrder);
   }

   /**
    * Values are held until add, and a later call with the same field name replaces the earlier
    * value; values set after add are not written.
    */
   public void setFieldValue(TestAssetTemplateField templateField, String data) {
      this.userDefinedMap.put(templateField.getFieldName(), data);
   }

   public void setFieldValue(String templateFieldName, String data) {
      this.userDefinedMap.put(templateFieldName, data);
   }

   /**
    * Returns the value held in the map, not the stored XML, or null if the field was never set.
    */
   public String getFieldValue(TestAssetTemplateField templateField) {
      return this.userDefinedMap.get(templateField.getFieldName());
   }

   public void setSerialNumber(String serialNumber) {
      copyAssetValue.setSerialNumber(serialNumber);
   }

   public String getSerialNumber() {
      return copyAssetValue.getSerialNumber();
   }

   public void setFundingSourceID(Long fundingSourceID) {
      copyAssetValue.setFundingSourceID(fundingSourceID);
   }

   public void setSalvageValue(Long salvageValue) {
      copyAssetValue.setSalvageValue(salvageValue);
   }

   public Long getSalvageValue() {
      return copyAssetValue.getSalvageValue();
   }

   @Override
   public void setCurrencyUnitID(Long currencyUnitID) {
      copyAssetValue.setCurrencyUnitID(currencyUnitID);
   }

   public Long getCurrencyUnitUD() {
      return copyAssetValue.getCurrencyUnitID();
   }

   public void setProjectedLife(Integer projectedLife) {
      copyAssetValue.setProjectedLife(projectedLife);
   }

   public Integer getProjectedLife() {
      return copyAssetValue.getProjectedLife();
   }

   public Long getFundingSourceID() {
      return copyAssetValue.getFundingSourceID();
   }

   public int getCondition() {
      return copyAssetValue.getCondition();
   }

   /**
    * Sets both the tracking field and the value object, so add skips its default-condition logic.
    */
   public void setCondition(int copySpecs_AssetItemCondition) {
      this.condition = copySpecs_AssetItemCondition;
      copyAssetValue.setCondition(copySpecs_AssetItemCondition);
   }

   public String getCopyBarcodeDisplayable() {
      return BarcodeHelper.getTruncatedBarcode(getCopyBarcode());
   }

   public void setLastMaintenanceNotificationDate(Timestamp ts) {
      copyAssetValue.setLastMaintenanceNotificationDate(ts);
   }

   public Timestamp getLastMaintenanceNotificationDate() {
      return copyAssetValue.getLastMaintenanceNotificationDate();
   }

   public Long getBudgetCategoryID() {
      return copyAssetValue.getBudgetCategoryID();
   }

   public void setBudgetCategoryID(Long budgetCategoryID) {
      copyAssetValue.setBudgetCategoryID(budgetCategoryID);
   }

   public boolean isAddTestAuditForCreate() {
      return addTestAuditForCreate;
   }

   public void setAddTestAuditForCreate(boolean addTestAuditForCreate) {
      this.addTestAuditForCreate = addTestAuditForCreate;
   }

   /**
    * Builds a barcode from the sortable form of the copy barcode, with spaces turned into '=' and
    * wrapped in '*'; for example, a sortable form of "AB 12" gives "*AB=12*".
    */
   public String machineBarcode() throws Exception {
      Barcode newBarcode = new Barcode(getCopyBarcode(), 4, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
      String result = null;
      result = newBarcode.getSortable();
      return "*" + result.replace(' ', '=') + "*";
   }

   @Override
   public boolean isDistrictObject() {
      return false;
   }

   /**
    * Returns null without a query when no location is set; otherwise it returns the Name column of
    * the first row, and the result set and statement are closed even if the query fails.
    */
   public String getLocationDescription(Connection conn) throws Exception {
      String result = null;
      if (getLocationID() != null) {
         Statement stmt = null;
         ResultSet rs = null;
         String SQL = "SELECT Name FROM Location WHERE LocationID = " + getLocationID();
         try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(SQL);
            rs.next();
            result = rs.getString("Name");
         }
         finally {
            DbUtilCommon.closeNoThrow(rs, stmt, null);
         }
      }
      return result;
   }

   /**
    * Tries the custodian first, then the head of the site department, then the site's principal;
    * the patron name gets " (Dept. Head)" or " (Principal)" after it, except for a direct
    * custodian.
    */
   public static String getAssetCustodianName(TestAssetItem item) throws Exception {
      Long custodianID = null;
      String custodianInfo = "";
      if (item.getCustodian() != null) {
         custodianID = item.getCustodian();
      }
      else if (item.getSiteDeptID() != null) {
         SiteDeptJoin join = SiteDeptJoin.findByPrimaryKey(item.getSiteDeptID());
         if (join.getDeptHeadID() != null) {
            custodianID = join.getDeptHeadID();
            custodianInfo = " (Dept. Head)";
         }
      }
      if (custodianID == null) {
         ConfigSite cs = ConfigSite.findByPrimaryKey(item.getSiteID());
         custodianID = cs.getPrincipalPatronID();
         custodianInfo = " (Principal)";
      }
      String custodianName = "";
      if (custodianID != null) {
         custodianName = ((Patron)EJBHelper.findByPK(Patron.class, custodianID)).getLastFirstMiddleName() + custodianInfo;
      }
      else {
         // Used only when no custodian, department head or principal ID was found.
         custodianName = "Principal";
      }
      return custodianName;
   }

   public boolean isAddTestAuditForCreateLicense() {
      return addTestAuditForCreateLicense;
   }

   public void setAddTestAuditForCreateLicense(boolean addTestAuditForCreateLicense) {
      this.addTestAuditForCreateLicense = addTestAuditForCreateLicense;
   }

   public TestAudit getCreateAuditForLicense() {
      return createAuditForLicense;
   }

   public void setCreateAuditForLicense(TestAudit createAuditForLicense) {
      this.createAuditForLicense = createAuditForLicense;
   }

}
