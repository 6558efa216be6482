/*
 * Extends the bib master value object with an XML payload that is fetched when the object is
 * initialized and written back after a merge only if it is flagged dirty. preInitialize runs the
 * parent setup first, then asks the entity for its XML and stores it with false as the loaded
 * flag. The post-merge callback checks the dirty flag before pushing the XML to the entity. main
 * builds an instance through MagicVOBuilder with debugging forced on and copies it.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.xml.XMLData;
import com.lanvalix.fsc.jbosshelper.vo.MagicVOBuilder;
import com.lanvalix.fsc.jbosshelper.vo.annotation.PostMergeCallback;

import org.apache.log4j.BasicConfigurator;

public abstract class BibMasterVOWithXMLData extends BibMasterVO
{
	public abstract XMLData getXMLData();
	public abstract void setXMLData(XMLData value);
	protected abstract void setXMLData(XMLData value, boolean loaded);
	
	public abstract boolean isXMLDataDirty();
	public abstract void resetXMLDataDirty(boolean dirty);
	
	@Override
	protected BibMaster preInitialize(BibMaster bibMaster) throws BaseException
	{
		// The reassignment keeps whichever BibMaster the parent returns, and the XML lookup below
		// uses that same instance.
		bibMaster = super.preInitialize(bibMaster);
		XMLData xmlData = bibMaster.retrieveXmlData(); // call the CRUD method to look it up
		setXMLData(xmlData, false);
		return bibMaster;
	}
	
	@PostMergeCallback
	protected void postMerge(BibMaster bibMaster) throws BaseException
	{
		// When the flag is clear, no XML update reaches the entity on merge.
		if (isXMLDataDirty())
		{
			bibMaster.updateXmlData(getXMLData());
		}
	}
	
	public static void main(String args[])
	{
		BasicConfigurator.configure();
		MagicVOBuilder.forceDebug();
		BibMasterVOWithXMLData x = (BibMasterVOWithXMLData)MagicVOBuilder.buildVO(BibMasterVOWithXMLData.class);
		x.copyThisVO();
	}
	
	
}
