/*
 * Persists one MARC template per material type, with the material type as the whole primary key
 * and the record held as text in the MARCData column. Callers work with BibMarc objects: create
 * and setMarcData turn one into a string with toString, and getMarcData parses the stored string
 * back into a new BibMarc on every call. Creation, deletion and lookup all go through EJBHelper.
 * Value objects are built by getting a blank MarcTemplateVO from EJBHelper and initializing it
 * from the entity.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
public class MarcTemplate extends ConsortiumEntity 
{
    private static final long serialVersionUID = 1L;

    public Serializable getPK()
    {
        return getMaterialType();
    }
    public Long getPrimaryKey()
    {
        return getMaterialType();
    }
    /**
     * Two templates are equal when their material types match, and hashCode hashes that same
     * field, so equal templates hash alike.
     */
    public boolean equals(Object obj)
    {
        boolean retval = false;
        if (obj instanceof MarcTemplate)
        {
            MarcTemplate rhs = (MarcTemplate)obj;
            retval = ObjectHelper.equals(getPK(), rhs.getPK());
        }
        return retval;
    }
    public int hashCode()
    {
        return (materialType != null) ? materialType.hashCode() : 0;
    }
    /**
     * Sets the key and the serialized MARC text before EJBHelper.create persists the object.
     * Callers get the instance that create returns, not the local one. A BaseException becomes a
     * CreateException whose message carries the material type and the full stack trace text.
     */
    public static MarcTemplate create(Long materialType, BibMarc marcData) throws CreateException
    {
        MarcTemplate mt = new MarcTemplate();
        mt.setMaterialType(materialType);
        mt.setMARCDataInternal(marcData.toString());
        try
        {
            mt = EJBHelper.create(mt);
        }
        catch(BaseException ex)
        {            
            String error = "Unable to create MarcTemplate materialType="+materialType+
                ": "+StringHelper.stackTraceToString(ex);
            throw new CreateException(error);
        }
        return mt;
    }
    
    public void remove() throws RemoveException
    {
        EJBHelper.delete(this);
    }
    
    public static MarcTemplate findByPrimaryKey(Long key) throws FinderException
    {
        return (MarcTemplate)EJBHelper.findByPrimaryKey(MarcTemplate.class, key);
    }    
    /**
     * Material type is the primary key, so this is a plain key lookup.
     */
    public static MarcTemplate findByMaterialType(Long materialType) throws FinderException
    {
        return findByPrimaryKey(materialType);
    }
    public static MarcTemplateVO getBlankVO()
    {
        return (MarcTemplateVO)EJBHelper.getVO(MarcTemplateVO.class);
    }
    public static MarcTemplateVO getVO(MarcTemplate fs)
    {
        MarcTemplateVO vo = getBlankVO();
        vo.initialize(fs);
        return vo;
    }
    public MarcTemplateVO getVO()
    {
        return getVO(this);
    }
    
    @Id
    private Long materialType;
    @Column(name="MARCData")
    private String MARCDataInternal = null;
    
    public Long getMaterialType() 
    {
        return materialType;
    }
    public void setMaterialType(Long materialType) 
    {
        this.materialType = materialType;
    }
 
    private String getMARCDataInternal() 
    {
        return MARCDataInternal;
    }
    private void setMARCDataInternal(String dataInternal) 
    {
        MARCDataInternal = dataInternal;
    }
    public BibMarc getMarcData() throws BaseException 
    {
        return new BibMarc(getMARCDataInternal());
    }
    public void setMarcData(BibMarc marcData) 
    {
        setMARCDataInternal(marcData.toString());
    }    
}
