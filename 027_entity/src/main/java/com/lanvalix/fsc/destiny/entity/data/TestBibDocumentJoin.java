/*
 * Builds test bib-document join records, optionally backed by a test image or asset document, and
 * writes them to the database and removes them again. Each factory fills a value object with a bib
 * ID, random 15-character document and file names, and both flags set to true. add() then copies
 * any attached file into the server's document folder, points the file name at that copy, creates
 * the entity and copies the stored values back. remove() relies on add() having run: it deletes
 * the row by the document ID that add() copied back, then the file copy whose path add() recorded,
 * then the test image.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.BibDocumentJoin;
import com.lanvalix.fsc.destiny.entity.ejb3.BibDocumentJoinVO;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestAssetDocument;
import com.lanvalix.fsc.destiny.util.TestImageJpg;
import com.lanvalix.fsc.destiny.util.URLHelper;

import java.sql.Connection;

@SuppressWarnings("serial")
public abstract class TestBibDocumentJoin extends BibDocumentJoinVO implements ITestWrapper {

	/**
	 * Optional source files; add() copies whichever is set into the document folder, and remove()
	 * removes only the image through its own wrapper.
	 */
	protected TestImageJpg image = null;
	protected TestAssetDocument assetDoc = null;
	/**
	 * Absolute path of the file that add() copied to the server, kept so remove() can delete it;
	 * it stays null until add() copies a file.
	 */
	protected String pathToServerImageFileWeCreated = null;

	public TestAssetDocument getDocument() {
		return assetDoc;
	}

	/**
	 * whichDoc is passed straight to TestAssetDocument to choose the document that add() later
	 * copies.
	 */
	public static TestBibDocumentJoin getInstance(Long bibMasterID, int whichDoc) throws BaseException {

		TestBibDocumentJoin vo = (TestBibDocumentJoin) EJBHelper.getVO(TestBibDocumentJoin.class);
		
		vo.setBibID(bibMasterID);
		vo.assetDoc  = new TestAssetDocument(whichDoc);
		vo.setDocName(RandomHelper.getChars(15));
		vo.setDocFileName(RandomHelper.getChars(15));
		vo.setAllowMyInfoView(true);
		vo.setFileResource(true);
		
		return vo;
	}
	
	public static TestBibDocumentJoin getInstance(Long bibMasterID, TestAssetDocument doc) {

		TestBibDocumentJoin vo = (TestBibDocumentJoin) EJBHelper.getVO(TestBibDocumentJoin.class);
		
		vo.setBibID(bibMasterID);
		vo.assetDoc  = doc;
		vo.setDocName(RandomHelper.getChars(15));
		vo.setDocFileName(RandomHelper.getChars(15));
		vo.setAllowMyInfoView(true);
		vo.setFileResource(true);
		
		return vo;
	}

	/**
	 * Also attaches a new TestAssetDocument(1), so add() runs both copy branches for objects made
	 * here.
	 */
	public static TestBibDocumentJoin getInstance(Long bibMasterID, TestImageJpg image) throws BaseException {

		TestBibDocumentJoin vo = (TestBibDocumentJoin) EJBHelper.getVO(TestBibDocumentJoin.class);
		
		vo.setBibID(bibMasterID);
		vo.image = image;
		vo.assetDoc  = new TestAssetDocument(1);
		vo.setDocName(RandomHelper.getChars(15));
		vo.setDocFileName(RandomHelper.getChars(15));
		vo.setAllowMyInfoView(true);
		vo.setFileResource(true);
		
		return vo;
	}
	
	/**
	 * No document or image is attached, so add() only creates the row.
	 */
	public static TestBibDocumentJoin getInstance(Long bibMasterID) {

		TestBibDocumentJoin vo = (TestBibDocumentJoin) EJBHelper.getVO(TestBibDocumentJoin.class);
		
		vo.setBibID(bibMasterID);
		vo.setDocName(RandomHelper.getChars(15));
		vo.setDocFileName(RandomHelper.getChars(15));
		vo.setAllowMyInfoView(true);
		vo.setFileResource(true);
		
		return vo;
	}
	
	/**
	 * Leaves the bib ID unset for the caller to fill in.
	 */
	public static TestBibDocumentJoin getInstance() {

		TestBibDocumentJoin vo = (TestBibDocumentJoin) EJBHelper.getVO(TestBibDocumentJoin.class);
		
		vo.setDocName(RandomHelper.getChars(15));
		vo.setDocFileName(RandomHelper.getChars(15));
		vo.setAllowMyInfoView(true);
		vo.setFileResource(true);
		
		return vo;
	}
	
	public TestImageJpg getImage() {
		return image;
	}

	/**
	 * @see com.lanvalix.fsc.destiny.util.ITestWrapper#add(java.lang.Long, java.sql.Connection)
	 */
	@Override
	public void add(Long siteID, Connection conn) throws Exception {
		
		// If we have an image,
		if (image != null) {
			
			// The wrapped image is added first when it has no file yet, because both paths below
			// are built from its file name.
			if (image.getImageFile() == null) {
				image.add(siteID, conn);
			}
			
			// The stored file name is the relative folder plus "/" plus the image's file name,
			// while the copy goes to the absolute folder under that same name.
			String path = URLHelper.getRelativeDocumentPath() + "/" + image.getImageFile().getName();
			
			pathToServerImageFileWeCreated = URLHelper.getAbsoluteCopyDocumentPath() + "/" + image.getImageFile().getName();
			FileHelper.copyFile(image.getImageFileName(), pathToServerImageFileWeCreated);
			setDocFileName(path);
		}
		
		// If we have a document,
		if (assetDoc != null) {
				
			// When both an image and a document are set, this branch runs second, so its path and
			// file name replace those set by the image branch.
			if (assetDoc.getImageFile() == null)
				assetDoc.add(siteID, conn);
			
			String path = URLHelper.getRelativeDocumentPath() + "/" + assetDoc.getImageFile().getName();
			pathToServerImageFileWeCreated = URLHelper.getAbsoluteCopyDocumentPath() + "/" + assetDoc.getImageFile().getName();
			FileHelper.copyFile(assetDoc.getImageFileName(), pathToServerImageFileWeCreated);
			setDocFileName(path);
		}

		// The value object returned by create is copied back so this wrapper gets the generated
		// document ID that remove() and reloadFromEntity() look up.
		BibDocumentJoinVO vo = (BibDocumentJoinVO) EJBHelper.create(this);
		
		// Copy the values from the actual created object into our own object
		EntityHelper.copyPropertiesForTestingOnly(this, vo);
	}

	/**
	 * @see com.lanvalix.fsc.destiny.util.ITestWrapper#remove()
	 */
	@Override
	public void remove() {
		
		BibDocumentJoin cdj = null;
		
		// A failed lookup is swallowed and the remove in finally still runs, so cleanup goes on to
		// the file and the image even when the row is gone.
		try {
			cdj = BibDocumentJoin.findByPrimaryKey(this.getDocID());
		} catch (Exception foe){
			// Ignore..not in database
		} finally {
			EJBHelper.removeNoThrow(cdj);
		}

		FileHelper.deleteNoThrow(this.pathToServerImageFileWeCreated);
		
		// Only the image wrapper is removed here; the asset document wrapper is not.
		if (this.image != null)
			this.image.remove();
	}

	/**
	 * @see com.lanvalix.fsc.destiny.util.ITestWrapper#reloadFromEntity()
	 */
	public void reloadFromEntity() throws Exception {
		// Overwrites this object's fields with the stored row, so any local changes made since
		// add() are lost.
		BibDocumentJoin bibDocJoin = BibDocumentJoin.findByPrimaryKey(this.getDocID());
		EntityHelper.copyPropertiesForTestingOnly(this, bibDocJoin.getVO());
	}
	
	/**
	 * @see com.lanvalix.fsc.destiny.util.ITestWrapper#getCleanupName()
	 */
	@Override
	public String getCleanupName() {
		return "BibDocumentationJoin";
	}

	public static TestBibDocumentJoin[] createArray(int numberOfItems) {
		
		TestBibDocumentJoin[] fs = new TestBibDocumentJoin[numberOfItems];
		
		for (int i = 0; i < fs.length; i++) {
			fs[i] = getInstance();
		}
		
		return fs;
	}

	/**
	 * Each join gets its own new test image and, through getInstance, a TestAssetDocument(1) as
	 * well.
	 */
	public static TestBibDocumentJoin[] createArrayWithImages(int numberOfItems, Long bibMasterID) throws Exception {

		TestBibDocumentJoin[] fs = new TestBibDocumentJoin[numberOfItems];
		TestImageJpg[] images = new TestImageJpg[numberOfItems];
		
		for (int i = 0; i < fs.length; i++) {
			images[i] = new TestImageJpg();
			fs[i] = getInstance(bibMasterID, images[i]);
		}
		
		return fs;
		
	}
	
	/**
	 * Each join gets its own TestAssetDocument built from whichDoc, and no image is attached.
	 */
	public static TestBibDocumentJoin[] createArrayWithImages(int numberOfItems, Long bibMasterID, int whichDoc) throws BaseException {

		TestBibDocumentJoin[] fs = new TestBibDocumentJoin[numberOfItems];
		TestAssetDocument[] images = new TestAssetDocument[numberOfItems];
		
		for (int i = 0; i < fs.length; i++) {
			images[i] = new TestAssetDocument(whichDoc);
			fs[i] = getInstance(bibMasterID, images[i]);
		}
		
		return fs;
		
	}
	
	/**
	 * Same as the whichDoc variant, with the document kind fixed at 1.
	 */
	public static TestBibDocumentJoin[] createArrayWithJpgImages(int numberOfItems, Long bibMasterID) throws BaseException {

		TestBibDocumentJoin[] fs = new TestBibDocumentJoin[numberOfItems];
		TestAssetDocument[] images = new TestAssetDocument[numberOfItems];
		
		for (int i = 0; i < fs.length; i++) {
			images[i] = new TestAssetDocument(1);
			fs[i] = getInstance(bibMasterID, images[i]);
		}
		
		return fs;
		
	}

	@Override
	public boolean isDistrictObject() {
		return false;
	}
}
