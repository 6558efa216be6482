/*
 * Test-fixture wrapper for digital resources (file or URL links attached to a bibliographic
 * record). A fixture is built with getInstance and then stored in one of two ways: add() creates
 * the entity row directly, while the static addDigitalResource paths write an 856 MARC tag on the
 * bib and then adjust the row found by bib ID and tag ID. Local files are copied into the
 * digital-resources folder so the stored link resolves. remove, reloadFromEntity and getPrimaryKey
 * all locate the row by the bib ID / tag ID pair held in this value object.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.entity.ejb3.DigitalResource;
import com.lanvalix.fsc.destiny.entity.ejb3.DigitalResourcePK;
import com.lanvalix.fsc.destiny.entity.ejb3.DigitalResourceVO;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.lookup.LongStringLookup;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag856;
import com.lanvalix.fsc.destiny.util.marc.Subfield;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

import junit.framework.Assert;

import org.apache.log4j.Logger;

public abstract class TestDigitalResource extends DigitalResourceVO implements ITestWrapper
{
	private static Logger logger = Logger.getLogger(TestDigitalResource.class);

	/**
	 * Full local path of the source file, kept only when getInstance received a non-URL name; the
	 * inherited file name then holds just its base name.
	 */
	private String localFile = null;

	public TestDigitalResource()
	{
		super();
	}

	public static TestDigitalResource getInstance(Long bibID, long tagID, String fileName, String description)
	
	{
		TestDigitalResource tdr = (TestDigitalResource)EJBHelper.getVO(TestDigitalResource.class);
		tdr.setBibID(bibID);
		tdr.setTagID(tagID);
		// For a local path such as "C:/tmp/a.pdf", localFile keeps the full path and the file name
		// becomes "a.pdf"; a URL is stored unchanged and localFile stays null.
		if (!URLHelper.isURL(fileName))
		{
			tdr.localFile = fileName;
			tdr.setFileName(new File(fileName).getName());
		}
		else
		{
			tdr.setFileName(fileName);
			
		}
		tdr.setDescription(description);
		return tdr;
	}

	/**
	 * Creates the tag through the MARC path, then reloads the resulting row to apply settings that
	 * path does not carry: allowMyInfoView defaults to true when unset, and the created date is
	 * kept only if given. The new tag ID is written back into res so a later remove() can find the
	 * row.
	 */
	public static int addDigitalResource(TestDigitalResource res) throws Exception
	{
		int tagID=addDigitalResource(res.getBibID(), res.getDescription(), null, res.getFileName(), res.localFile, res.isIsFileResource()).getLongID().intValue();
		DigitalResource addedDR=DigitalResource.findByBibIDAndTagID(res.getBibID(), tagID);
		addedDR.setAllowMyInfoView(res.isAllowMyInfoView()==null?true:res.isAllowMyInfoView());
		if(res.getCreatedDate()!=null)
		{
			addedDR.setCreatedDate(res.getCreatedDate());
		}
			
		// For a URL resource the row gets the original name and is marked as not a file resource.
		if(!res.isIsFileResource())
		{
			addedDR.setFileName(res.getFileName());
			addedDR.setIsFileResource(false);
		}
		
		
		
		addedDR= EJBHelper.update(addedDR);
		res.setTagID(addedDR.getTagID());
		res.setAllowMyInfoView(addedDR.isAllowMyInfoView());
		return tagID;
	}

	public static LongStringLookup addDigitalResource(
														Long bibID,
														String description,
														Timestamp expiration,
														String fileName_MayBeJunk,
														Boolean isFileResource) throws Exception
	{
		return addDigitalResource( bibID, description, expiration, fileName_MayBeJunk, null, isFileResource);
	}

	/**
	 * Builds the link, adds an 856 tag (indicators '4' and blank) to the bib's MARC data, saves
	 * the bib, and returns the new tag ID paired with the link.
	 */
	public static LongStringLookup addDigitalResource(
														Long bibID,
														String description,
														Timestamp expiration,
														String fileName_MayBeJunk,
														String localFile,
														Boolean isFileResource) throws Exception
	{

		Assert.assertNotNull(description);
		Assert.assertNotNull(bibID);
		Assert.assertNotNull(fileName_MayBeJunk);

		String port = System.getProperty("TOMCAT_PORT", "");
		if (port.length() > 0)
		{
			port = ":" + port;
		}

		String fileNameOrURL = fileName_MayBeJunk;
		String link = fileNameOrURL;
		// A null isFileResource counts as a file resource.
		boolean fileResource = true;
		if (isFileResource != null)
		{
			fileResource = isFileResource.booleanValue();
		}
		if (fileResource)
		{
			//file name
			link = "http://localhost" + port + "/digitalresource/";
	
			// In consortium mode the current context name is added as a path segment, e.g.
			// ".../digitalresource/ctx/a.pdf".
			if (ContextManager.getContextManager().isInConsortiumMode())
			{
				link += UserContext.getMyContextName() + "/";
			}
			File file = new File(fileName_MayBeJunk);
			// When the given name exists on disk, only its base name goes into the link and the
			// tag, and the file is copied under that name into the absolute digital-resources
			// path.
			if (file.exists())
			{
				link += file.getName();
				fileNameOrURL = file.getName();
				FileHelper.copyFile(
									fileName_MayBeJunk,
									URLHelper.getAbsoluteDigitalResourcesPath() + "/" + fileNameOrURL);
			}
			else
			{
				// Otherwise the fixture's localFile, if it exists, is copied into the
				// digital-resources path under the given name. If no file is found, the given name
				// is appended to the link as it is.
				if (!StringHelper.isEmpty(localFile))
				{
					if (new File(localFile).exists())
					{
						link += file.getName();
						fileNameOrURL = file.getName();
						String digitalResourcesPath = URLHelper.getDigitalResourcesPath();
						File filePath = new File(digitalResourcesPath);
						filePath.mkdirs();
						FileHelper.copyFile(localFile, digitalResourcesPath + "/" + fileName_MayBeJunk);
					}
					else
					{
						link += fileNameOrURL;
					}
				}
				else
				{
					link += fileNameOrURL;
				}
			}
		}

		BibMaster bm = BibMaster.findByPrimaryKey(bibID);

		BibMarc marc = bm.retrieveMARCData();
		// Subfield u holds the link, y the description, and x the expiration date when one is
		// supplied.
		BibSubfieldTag856 tag2 = (BibSubfieldTag856)marc.createSubfieldTag(856, '4', ' ');

		tag2.addSubfield(new Subfield('u', link));
		tag2.addSubfield(new Subfield('y', description));
		if (expiration != null)
		{
			tag2.addSubfield(new Subfield('x', BibSubfieldTag856.format856ExpirationDate(expiration)));
		}

		tag2.setFileName(fileNameOrURL);
		tag2.setDigitalResource(fileResource);
		// addTag returns the stored tag, which carries the tag ID returned to the caller.
		tag2 = marc.addTag(tag2);

		bm.updateMARCData(marc);
		bm = EJBHelper.update(bm);
		return new LongStringLookup(new Long(tag2.getTagID()), link);
	}

	/**
	 * Removes every DigitalResource row one by one through the entity layer. A failure on one row
	 * is logged and the loop continues.
	 */
	public static void removeAllDigitalResources(Connection conn) throws Exception
	{
		
		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = conn.createStatement();
			rs = stmt.executeQuery("SELECT BibID, tagID From DigitalResource");
			while (rs.next())
			{
				long bibID = rs.getLong("bibID");
				long tagID = rs.getLong("tagID");
				DigitalResourcePK pk = new DigitalResourcePK(new Long(bibID), tagID);
				try
				{
					DigitalResource.findByPrimaryKey(pk).remove();
				}
				catch (Exception ex)
				{
					logger.error("error removing -->bibID = " + bibID + " tagID = " + tagID, ex);
				}
			}
		}
		finally
		{
			DbUtil.closeNoThrow(rs, stmt, null);
		}
	}

	/**
	 * Creates the row straight from this value object, bypassing the MARC tag. The generated
	 * values are then copied back into this object, and the local file is copied in under the
	 * current file name.
	 */
	public void add(Long siteID, Connection conn) throws Exception
	{
		DigitalResource digitalResource = DigitalResource.create(this);
		EntityHelper.copyPropertiesForTestingOnly(this, digitalResource.getDigitalResourceValue());
		if (!StringHelper.isEmpty(localFile))
		{
			File file = new File(localFile);
			if (file.exists())
			{
				String digitalResourcesPath = URLHelper.getDigitalResourcesPath();
				File filePath = new File(digitalResourcesPath);
				filePath.mkdirs();
				FileHelper.copyFile(localFile, digitalResourcesPath + "\\" + getFileName());
			}
		}		
		
	}

	/**
	 * Silently returns when no row matches; removeNoThrow still runs in the finally block with td
	 * possibly null.
	 */
	public void remove()
	{
		DigitalResource td = null;
		try
		{
			DigitalResourcePK pk = new DigitalResourcePK(this.getBibID(),this.getTagID());
			td = DigitalResource.findByPrimaryKey(pk);
		}
		catch (Exception ex)
		{
			return;
		}
		finally
		{
			EJBHelper.removeNoThrow(td);
		}

	}

	public void reloadFromEntity() throws Exception
	{

		DigitalResourcePK pk = new DigitalResourcePK(this.getBibID(),this.getTagID());
		DigitalResource dr = DigitalResource.findByPrimaryKey(pk);

		EntityHelper.copyPropertiesForTestingOnly(this, dr.getDigitalResourceValue());
	}

	public DigitalResourcePK getPrimaryKey()
	{
		return new DigitalResourcePK(this.getBibID(),this.getTagID());
	}

	public String getCleanupName()
	{
		return "Digital Resource";
	}

	public static TestDigitalResource[] createArray(int numberOfItems, Long[]bibID, long[] tagID, String[]fileName, String[]description )
	{
		TestDigitalResource[] dr= new TestDigitalResource[numberOfItems];
		for(int i=0; i<numberOfItems; i++)
		{
			dr[i]=getInstance(bibID[i], tagID[i], fileName[i], description[i]);
		}
		return dr;
	}

	public boolean isDistrictObject()
	{
		return false;
	}

}
