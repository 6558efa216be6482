/*
 * Abstract value object for a MARC template, keyed by its material type. Subclasses supply the
 * accessors, a deep-copy method and the initialize and merge methods that take a MarcTemplate
 * entity.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;

import java.io.Serializable;

public abstract class MarcTemplateVO implements EntityVO, Serializable
{
    
    private static final long serialVersionUID = 1L;

    // -- PK
	public Serializable getPK() {
		// The material type itself is the EntityVO key, so two templates with the same material
		// type share a key, and a null type gives a null key.
		return getMaterialType();
	}

	public abstract void initialize(MarcTemplate entity);
	
	public abstract void merge(MarcTemplate entity);
    
	public abstract MarcTemplateVO copyThisVO();
	
	public abstract Long getMaterialType();
    public abstract void setMaterialType(Long materialType);
    
	public abstract BibMarc getMarcData();
    public abstract void setMarcData(BibMarc b);


} // end of file
