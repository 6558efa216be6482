/*
 * Adapts an AssetTemplateFieldVO to AssetTemplateFieldInterface by forwarding each getter to the
 * wrapped value. The value is supplied once in the constructor and can be read back with
 * getAssetTemplateFieldValue. equals and hashCode both derive from the wrapped value. Two wrappers
 * around equal values therefore compare equal, and a wrapper also compares equal to a bare VO that
 * equals its value.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.destiny.entity.ejb3.AssetTemplateFieldVO;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.xml.AssetTemplateFieldInterface;

import java.io.Serializable;
import java.util.List;

public class  AssetTemplateFieldWrapper implements AssetTemplateFieldInterface, Serializable
{
	private static final long serialVersionUID = 1L;
	private static final DestinyLogger logger = new DestinyLogger("customlists", AssetTemplateFieldWrapper.class);
	/**
	 * Must be non-null for the getters and equals, because each one dereferences it directly.
	 */
	private AssetTemplateFieldVO field = null;
	
	public AssetTemplateFieldWrapper( AssetTemplateFieldVO field )
	{
		this.field = field;
	}
		
	public Long getAssetTemplateFieldID()
	{
		return field.getAssetTemplateFieldID();
	}
	
	public String getFieldName()
	{
		return field.getFieldName();
	}	

	public int getTemplateType()
	{
		return field.getTemplateType();
	}
	
	public int getFieldType()
	{
		return field.getFieldType();
	}
	
	public int getDataType()
	{
		return field.getDataType();
	}
	
	public int getImportance()
	{
		return field.getImportance();
	}
	
	public List getAllowedValues()
	{
		return field.getAllowedValues();
	}

	 public AssetTemplateFieldVO getAssetTemplateFieldValue()
	 {
         return field;
	 }
	 
	 public boolean equals( Object obj )
	 {
         if ( obj != null )
         {
            if ( obj instanceof AssetTemplateFieldVO )
            {
                return field.equals( obj );
            }
            else
            {
			return field.equals( ((AssetTemplateFieldWrapper) obj).field );
            }
        }
        else
        {
            return false;
         }
	 }
	 
    public int hashCode()
    {
        // Hash comes from the wrapped value alone, keeping it consistent with equals.
        return ObjectHelper.getHashCode( field );
    }

	@Override
	public int getMaxTextLength()
	{
		return field.getMaxTextLength();
	}

}
