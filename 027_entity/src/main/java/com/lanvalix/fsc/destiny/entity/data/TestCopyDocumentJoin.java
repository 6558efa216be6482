/*
 * Builds a test wrapper for a copy-document join: a value object with random 15-character document
 * and file names, and optionally a JPEG test image and/or test asset document. add() saves any
 * attached image or document that has no image file yet. It then copies that file into the
 * copy-document folder, points the record's file name at the relative path, and creates the
 * entity. remove() deletes the entity by doc ID, the copied server file and the image wrapper.
 * reloadFromEntity() looks the entity up by doc ID.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.CopyDocumentJoin;
import com.lanvalix.fsc.destiny.entity.ejb3.CopyDocumentJoinVO;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestAssetDocument;
import com.lanvalix.fsc.destiny.util.TestImageJpg;
import com.lanvalix.fsc.destiny.util.URLHelper;

import java.sql.Connection;

/**
 * @see CopyDocumentJoin
 */
public abstract class TestCopyDocumentJoin extends CopyDocumentJoinVO implements ITestWrapper
{
   /**
    * Optional JPEG test image whose file add() copies into the copy-document folder; remove() also
    * removes this wrapper.
    */
   protected TestImageJpg                  image                            = null;
   /**
    * Optional test asset document whose file, when present, sets the record's document file name
    * in add().
    */
   protected TestAssetDocument             assetDoc                         = null;
   /**
    * Absolute path of the last file add() copied to the server, which remove() deletes; it stays
    * null when add() copied nothing.
    */
   protected String pathToServerImageFileWeCreated = null;

   public TestAssetDocument getDocument()
   {
      return assetDoc;
   }
   
   /**
    * Builds an unsaved wrapper for the copy with a new asset document of the given type. Like
    * every getInstance overload it uses random 15-character document and file names and turns on
    * both the MyInfo view and file-resource flags.
    */
   public static TestCopyDocumentJoin getInstance(Long copyID, int assetDocumentType) throws BaseException
   {
      TestCopyDocumentJoin vo = (TestCopyDocumentJoin) EJBHelper.getVO(TestCopyDocumentJoin.class);
      vo.setCopyID(copyID);
      vo.assetDoc = new TestAssetDocument(assetDocumentType);
      vo.setDocName(RandomHelper.getChars(15));
      vo.setDocFileName(RandomHelper.getChars(15));
      vo.setAllowMyInfoView(true);
      vo.setFileResource(true);      
      return vo;
   }

   /**
    * Uses the caller's document as given, so several wrappers can share one; a null doc leaves
    * add() with no document file to copy.
    */
   public static TestCopyDocumentJoin getInstance(Long copyID, TestAssetDocument doc)
   {
      TestCopyDocumentJoin vo = (TestCopyDocumentJoin) EJBHelper.getVO(TestCopyDocumentJoin.class);
      vo.setCopyID(copyID);
      vo.assetDoc = doc;
      vo.setDocName(RandomHelper.getChars(15));
      vo.setDocFileName(RandomHelper.getChars(15));
      vo.setAllowMyInfoView(true);
      vo.setFileResource(true);      
      return vo;
   }
   
   /**
    * Besides the image, this also creates an asset document of type 1, so add() copies both files.
    */
   public static TestCopyDocumentJoin getInstance(Long copyID, TestImageJpg image) throws BaseException
   {
      TestCopyDocumentJoin vo = (TestCopyDocumentJoin) EJBHelper.getVO(TestCopyDocumentJoin.class);
      vo.setCopyID(copyID);
      vo.image = image;
      vo.assetDoc = new TestAssetDocument(1);      
      vo.setDocName(RandomHelper.getChars(15));
      vo.setDocFileName(RandomHelper.getChars(15));
      vo.setAllowMyInfoView(true);
      vo.setFileResource(true);      
      return vo;
   }

   /**
    * With no image or document, add() copies nothing and keeps the random file name.
    */
   public static TestCopyDocumentJoin getInstance(Long copyID)
   {
      TestCopyDocumentJoin vo = (TestCopyDocumentJoin) EJBHelper.getVO(TestCopyDocumentJoin.class);
      vo.setCopyID(copyID);
      vo.setDocName(RandomHelper.getChars(15));
      vo.setDocFileName(RandomHelper.getChars(15));
      vo.setAllowMyInfoView(true);
      vo.setFileResource(true);      
      return vo;
   }

   /**
    * Leaves the copy ID unset for the caller to fill in.
    */
   public static TestCopyDocumentJoin getInstance()
   {
      TestCopyDocumentJoin vo = (TestCopyDocumentJoin) EJBHelper.getVO(TestCopyDocumentJoin.class);
      vo.setDocName(RandomHelper.getChars(15));
      vo.setDocFileName(RandomHelper.getChars(15));
      vo.setAllowMyInfoView(true);
      vo.setFileResource(true);      
      return vo;
   }

   public TestImageJpg getImage()
   {
      return image;
   }

   /**
    * Saves the join record. When there is an attached image or document, its file is copied first
    * and the random file name is replaced by the relative document path. Then the entity is
    * created through EJBHelper, and EntityHelper copies properties between the created value
    * object and this wrapper.
    */
   public void add(Long siteID, Connection conn) throws Exception
   {
      if (image != null)
      {
         // add reference image first.
         if (image.getImageFile() == null)
         {
            // Saving the image is what makes its image file available; without a file, the
            // getImageFile() calls below would have nothing to name.
            image.add(siteID,conn);
         }
         // copy the file into the document folder and point the join record at it
         String path = URLHelper.getRelativeDocumentPath() + "/"
               + image.getImageFile().getName();
         // For a file named pic.jpg, the record stores the relative document path plus /pic.jpg,
         // while the copy goes to the absolute copy-document path plus /pic.jpg.
         pathToServerImageFileWeCreated = URLHelper.getAbsoluteCopyDocumentPath() + "/"
               + image.getImageFile().getName();
         FileHelper.copyFile(image.getImageFileName(), pathToServerImageFileWeCreated);
         setDocFileName(path);
      }
      // This block runs after the image block. When both are set, as with the image overload of
      // getInstance, the asset document's path replaces the image's, both in the file name and in
      // the path remove() deletes.
      if (assetDoc!= null)
      {
         // add reference image first.
         if (assetDoc.getImageFile() == null)
         {
            assetDoc.add(siteID,conn);
         }
         // copy the file into the document folder and point the join record at it
         String path = URLHelper.getRelativeDocumentPath() + "/"
               + assetDoc.getImageFile().getName();
         pathToServerImageFileWeCreated = URLHelper.getAbsoluteCopyDocumentPath() + "/"
               + assetDoc.getImageFile().getName();               
         FileHelper.copyFile(assetDoc.getImageFileName(), pathToServerImageFileWeCreated);
         setDocFileName(path);
      }
      CopyDocumentJoinVO vo = (CopyDocumentJoinVO) EJBHelper.create(this);
      EntityHelper.copyPropertiesForTestingOnly(this, vo);
   }

   /**
    * Cleans up in this order: the join entity found by doc ID, the copied server file, then the
    * image wrapper. A failed lookup is swallowed and leaves cdj null for removeNoThrow, so the
    * file and image steps still run.
    */
   public void remove()
   {
      CopyDocumentJoin cdj = null;
      try
      {
         cdj = CopyDocumentJoin.findByPrimaryKey(getDocID());
      }
      catch (Exception ex)
      {

      }
      finally
      {
         EJBHelper.removeNoThrow(cdj);
      }
      FileHelper.deleteNoThrow(pathToServerImageFileWeCreated);
      if (image != null)
      {
         image.remove();
      }
   }
   
   /**
    * Unlike remove(), a failed lookup by doc ID is not caught here and reaches the caller.
    */
   public void reloadFromEntity() throws Exception
   {
      CopyDocumentJoin copyDocJoin = CopyDocumentJoin.findByPrimaryKey(getDocID());
      EntityHelper.copyPropertiesForTestingOnly(this, copyDocJoin.getVO());
   }
   
   public String getCleanupName()
   {
      return "CopyDocumentationJoin";
   }

   /**
    * Builds unsaved wrappers with no copy ID, image or document. Zero gives an empty array, and a
    * negative count throws NegativeArraySizeException.
    */
   public static TestCopyDocumentJoin[] createArray(int numberOfItems)
   {
      TestCopyDocumentJoin[] fs = new TestCopyDocumentJoin[numberOfItems];
      for (int i = 0; i < fs.length; i++)
      {
         fs[i] = TestCopyDocumentJoin.getInstance();
      }
      return fs;
   }
   
   /**
    * Each wrapper gets its own new JPEG test image plus the type-1 asset document that getInstance
    * adds; the local images array only holds them during the loop.
    */
   public static TestCopyDocumentJoin[] createArrayWithImages(int numberOfItems
                                                             ,Long copyID
                                                             )
      throws Exception
   {
      TestCopyDocumentJoin[] fs = new TestCopyDocumentJoin[numberOfItems];
      TestImageJpg[] images = new TestImageJpg[numberOfItems];
      for (int i = 0; i < fs.length; i++)
      {
         images[i] = new TestImageJpg();
         fs[i] = TestCopyDocumentJoin.getInstance(copyID,images[i]);
      }
      return fs;
   }

   /**
    * Each wrapper gets its own new asset document of the given type and no image.
    */
   public static TestCopyDocumentJoin[] createArrayWithImages(int numberOfItems
                                                             ,Long copyID
                                                             ,int whichDoc
                                                             )
      throws BaseException
   {
      TestCopyDocumentJoin[] fs = new TestCopyDocumentJoin[numberOfItems];
      TestAssetDocument[] images = new TestAssetDocument[numberOfItems];
      for (int i = 0; i < fs.length; i++)
      {
         images[i] = new TestAssetDocument(whichDoc);
         fs[i] = TestCopyDocumentJoin.getInstance(copyID,images[i]);
      }
      return fs;
   }
   

   /**
    * Each wrapper gets its own asset document of type 1, the same type the image overload of
    * getInstance uses, and no image.
    */
   public static TestCopyDocumentJoin[] createArrayWithJpgImages(int numberOfItems
                                                               ,Long copyID
                                                               )
      throws BaseException
   {
      TestCopyDocumentJoin[] fs = new TestCopyDocumentJoin[numberOfItems];
      TestAssetDocument[] images = new TestAssetDocument[numberOfItems];
      for (int i = 0; i < fs.length; i++)
      {
         images[i] = new TestAssetDocument(1);
         fs[i] = TestCopyDocumentJoin.getInstance(copyID,images[i]);
      }
      return fs;
   }
   

   
   /**
    * Reported as not a district-level object.
    */
   public boolean isDistrictObject()
   {
      return false;
   }
   
   
   
}
