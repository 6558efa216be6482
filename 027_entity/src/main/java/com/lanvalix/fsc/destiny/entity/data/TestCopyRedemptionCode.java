/*
 * Test wrapper for a redemption code tied to a bib and a copy. Factories take the IDs directly or
 * from test bib, copy and item objects, and use a random 10-character ASCII code when none is
 * given. The array builders make one code per item, all under the same bib ID. add() creates the
 * entity, while remove() and reloadFromEntity() both look it up by redemption code ID, so that ID
 * must be set on this object before they run.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.CopyRedemptionCode;
import com.lanvalix.fsc.destiny.entity.ejb3.CopyRedemptionCodeVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestBib;
import com.lanvalix.fsc.destiny.util.ITestBibAndCopy;
import com.lanvalix.fsc.destiny.util.ITestCopy;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;

import javax.ejb.FinderException;

import junit.framework.Assert;

public abstract class TestCopyRedemptionCode extends CopyRedemptionCodeVO implements ITestWrapper
{
   boolean createdSiteBib = false;

   /**
    * The overloads without a code delegate to the matching form that takes one, passing a random
    * 10-character ASCII string.
    */
   public static TestCopyRedemptionCode getInstance(Long bibID, Long copyID)
    {
	   return getInstance(bibID,copyID,RandomHelper.getASCII7String(10));
    }
   
   public static TestCopyRedemptionCode getInstance(ITestBib bib, ITestCopy copy)
   {
		return getInstance(bib,copy,RandomHelper.getASCII7String(10));
   }
	   
   public static TestCopyRedemptionCode getInstance(ITestBibAndCopy bibAndCopy)
   {
		return getInstance(bibAndCopy,RandomHelper.getASCII7String(10));
   }
	   
   public static TestCopyRedemptionCode getInstance(Long bibID, Long copyID, String redemptionCode)
   {
	   TestCopyRedemptionCode info = (TestCopyRedemptionCode) EJBHelper.getVO(TestCopyRedemptionCode.class);
	   info.setBibID(bibID);	   
	   info.setCopyID(copyID);
	   info.setRedemptionCode(redemptionCode);
	   return info;
   }
   
   /**
    * The IDs are read at call time, so the bib and copy must already hold them.
    */
   public static TestCopyRedemptionCode getInstance(ITestBib bib, ITestCopy copy, String redemptionCode)
   {
	   TestCopyRedemptionCode info = (TestCopyRedemptionCode) EJBHelper.getVO(TestCopyRedemptionCode.class);
	   info.setBibID(bib.getBibID());	   
	   info.setCopyID(copy.getCopyID());
	   info.setRedemptionCode(redemptionCode);
	   return info;
   }
   
   public static TestCopyRedemptionCode getInstance(ITestBibAndCopy bibAndCopy, String redemptionCode)
   {
	   TestCopyRedemptionCode info = (TestCopyRedemptionCode) EJBHelper.getVO(TestCopyRedemptionCode.class);
	   info.setBibID(bibAndCopy.getBibID());	   
	   info.setCopyID(bibAndCopy.getCopyID());
	   info.setRedemptionCode(redemptionCode);
	   return info;
   }
   
   /**
    * Makes one wrapper per item, each with its own random code; an empty items array gives an
    * empty result.
    */
   public static TestCopyRedemptionCode[] createArray(ITestBib bib, TestAssetItem[] items)
   {
	   TestCopyRedemptionCode[] array = new TestCopyRedemptionCode[items.length];
	   for (int i = 0; i < array.length; i++)
	   {
		   array[i] = TestCopyRedemptionCode.getInstance(bib.getBibID(),items[i].getCopyID());
	   }
	   return array;
   }
   
   public static TestCopyRedemptionCode[] createArray(ITestBib bib, TestAssetItem[] items, String[] redemptionCodes)
   {
	   // Fails with a JUnit assertion error before any wrapper is built when the counts differ;
	   // for example, 3 items with 2 codes fails.
	   Assert.assertEquals("Number of redemption codes must match # of copies",items.length,redemptionCodes.length);
	   TestCopyRedemptionCode[] array = new TestCopyRedemptionCode[items.length];
	   for (int i = 0; i < array.length; i++)
	   {
		   array[i] = TestCopyRedemptionCode.getInstance(bib.getBibID(),items[i].getCopyID(),redemptionCodes[i]);
	   }
	   return array;
   }
   
   /**
    * Reads the items directly from the bib's items field, one wrapper per item.
    */
   public static TestCopyRedemptionCode[] createArray(TestAssetAndItems bib)
   {
	   TestCopyRedemptionCode[] array = new TestCopyRedemptionCode[bib.items.length];
	   for (int i = 0; i < array.length; i++)
	   {
		   array[i] = TestCopyRedemptionCode.getInstance(bib.getBibID(),bib.items[i].getCopyID());
	   }
	   return array;
   }
   
   
   public static TestCopyRedemptionCode[] createArray(TestAssetAndItems bib, String[] redemptionCodes)
   {
	   Assert.assertEquals("Number of redemption codes must match # of copies",bib.items.length,redemptionCodes.length);
	   TestCopyRedemptionCode[] array = new TestCopyRedemptionCode[bib.items.length];
	   for (int i = 0; i < array.length; i++)
	   {
		   array[i] = TestCopyRedemptionCode.getInstance(bib.getBibID(),bib.items[i].getCopyID(),redemptionCodes[i]);
	   }
	   return array;
   }
   
   public void add(Long siteID, Connection conn) throws Exception
   {           
 	  // The entity is created from this wrapper's own values, then EntityHelper copies properties
 	  // between this wrapper and the new entity's value object.
 	  CopyRedemptionCode info = CopyRedemptionCode.create(this);
	  EntityHelper.copyPropertiesForTestingOnly(this,info.getVO());
   }
   
   public void remove()
   {
       try
       {
          // Delete failures, such as a row that is already gone, are ignored.
          EJBHelper.delete(CopyRedemptionCode.class,getRedemptionCodeID());
       }
       catch (Exception ex)
       {
      
       }
   }
   
   public void reloadFromEntity() throws Exception
   {
      try
      {
    	  // Copies each field except the ID back one at a time. If no row is found, the
    	  // FinderException is ignored and this wrapper keeps its current values; other exceptions
    	  // propagate.
    	  CopyRedemptionCodeVO crc = (CopyRedemptionCodeVO) EJBHelper.findByPrimaryKey(CopyRedemptionCodeVO.class,this.getRedemptionCodeID());
    	  this.setBibID(crc.getBibID());
    	  this.setCopyID(crc.getCopyID());
    	  this.setCreatedDate(crc.getCreatedDate());
    	  this.setDueDate(crc.getDueDate());
          this.setExpiresDate(crc.getExpiresDate());
          this.setRedemptionCode(crc.getRedemptionCode());
          this.setReusable(crc.isReusable());
          this.setType(crc.getType());
          this.setUrl(crc.getUrl());
      }
      catch (FinderException ex)
      {
      
      }
   }
   
   public String getCleanupName()
   {
      return "CopyRedemptionCode";
   }
   
   public boolean isDistrictObject()
   {
	   return false;
   }

}
