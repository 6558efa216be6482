/*
 * Test wrapper for the MARC template stored per material type. getInstance sets the material type
 * and loads the current template, falling back to the bib type's XML template when none is stored.
 * restoreToEntity writes the wrapper's MARC data back, either updating the existing template or
 * creating one.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.ejb3.MarcTemplate;
import com.lanvalix.fsc.destiny.entity.ejb3.MarcTemplateVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibType;

import java.sql.Connection;

import javax.ejb.FinderException;

public abstract class TestMarcTemplate extends MarcTemplateVO implements ITestWrapper {

	public static TestMarcTemplate getInstance(int materialType) throws Exception {
		TestMarcTemplate mt = (TestMarcTemplate)EJBHelper.getVO(TestMarcTemplate.class);
		mt.setMaterialType(new Long(materialType));
		mt.reloadFromEntity();

		return(mt);
	}

	/**
	 * The site ID and connection are not used; the template is keyed only by its material type.
	 */
	public void add(Long siteID, Connection conn) throws Exception {
		MarcTemplate.create(getMaterialType(), getMarcData());
	}

	public void remove() {
		try {
			// Any failure is ignored, including having no template for this material type.
			MarcTemplate.findByMaterialType(getMaterialType()).remove();
		}
		catch (Exception ex) {
			// swallow
		}
	}

	public void reloadFromEntity() throws Exception {
		try {
			setMarcData(MarcTemplate.findByMaterialType(getMaterialType()).getMarcData());
		}
		catch (FinderException fex) {
			// entity doesn't exist, make sure it is initialized to the default value
			setMarcData(new BibMarc(BibType.getBibTypeXMLTemplate(getMaterialType().intValue())));
		}
	}

	public void restoreToEntity() throws Exception {
		try {
			MarcTemplate mt = MarcTemplate.findByMaterialType(getMaterialType());
			mt.setMarcData(getMarcData());
			mt = EJBHelper.update(mt);
		}
		catch (FinderException fex) {
			// No template is stored yet, so one is created from the wrapper's data.
			MarcTemplate.create(getMaterialType(), getMarcData());
		}
	}

	public String getCleanupName() {
		return "MarcTemplate";
	}

	public boolean isDistrictObject() {
		return true;
	}

}
