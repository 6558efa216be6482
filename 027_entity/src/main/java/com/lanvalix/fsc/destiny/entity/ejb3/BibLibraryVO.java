/*
 * Declares the contract for a serializable value object tied to a BibLibrary entity. Callers pass
 * a BibLibrary to initialize or merge, read catalogue values such as lexile, extent, reading and
 * interest grade levels, and read or set the temporary, reconciliation and bib ID state.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * Any implementation must also satisfy EntityVO and be Serializable.
 */
public interface BibLibraryVO extends EntityVO, Serializable {

    public void initialize(BibLibrary bl);
    
    public void merge(BibLibrary bl);
    
    public boolean getIsBrief();

    public boolean getTemporary();
    
    public void setTemporary(boolean b);

    public String getDisplayableLCCN();
    
    public String getLexileDisplayable();
    
    public String getLexileSortable();

    public Timestamp getLastReconDate();

    public boolean isReconMiss();

    public void setReconMiss(boolean reconMiss);

    public String getPublisher260a();

    public String getExtent();

    public String getExtentSortKey();
    
    public Timestamp getLastFountasAndPinnellUpdate();

    public String getFountasAndPinnell();
    
    public Integer getFountasAndPinnellSortable();

    public Long getBibSubTypeID();

    public String getDisplayableSummary();

    public Long getExtentQuantity();

    public Long getExtentUnit();

    public BigDecimal getReadingGradeLevel();

    public Long getBibID();
    
    public void setBibID(Long bibID);

    public String getInterestGradeLevelDisplayable();

    /**
     * The interest grade level range comes as two int bounds, from and to, separately from its
     * displayable string.
     */
    public int getInterestGradeLevelFromSortable();

    public int getInterestGradeLevelToSortable();

    public boolean isTemporaryModified();
    
    public boolean isDirty();
    
    public void setDigitalContentProviderID(Long contentProviderID);

    public Long getDigitalContentProviderID();
    
    public int getDescriptiveCatForm();

	/**
	 * The declared return type is the interface, so callers need not know which class implements
	 * the copy.
	 */
	public BibLibraryVO copyThisVO();
}
