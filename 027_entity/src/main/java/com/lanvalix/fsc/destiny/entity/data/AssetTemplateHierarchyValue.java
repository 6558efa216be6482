/*
 * Read-only view of one asset template as a node in a template hierarchy, backed by the
 * AssetTemplateVO given to the constructor. Most getters forward to that value. getAncestorValue
 * looks up the parent template by ID, and getInheritedCompositeTemplateIDs walks that parent
 * chain. getFieldValues builds AssetTemplateFieldWrapper objects for the template's fields and
 * stores the list in ThreadLocalCache keyed by template ID. A later call that finds the key
 * returns the stored list without querying. Lookup failures are logged and rethrown as
 * RuntimeException.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.destiny.entity.ejb3.AssetTemplate;
import com.lanvalix.fsc.destiny.entity.ejb3.AssetTemplateField;
import com.lanvalix.fsc.destiny.entity.ejb3.AssetTemplateVO;
import com.lanvalix.fsc.destiny.util.cache.ThreadLocalCache;
import com.lanvalix.fsc.destiny.util.xml.AssetTemplateHierarchyBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class AssetTemplateHierarchyValue
extends AssetTemplateHierarchyBase
implements Serializable
{
	private static final DestinyLogger logger = new DestinyLogger("assettemplate", AssetTemplateHierarchyValue.class);
	private static final long serialVersionUID = 1L;
	private AssetTemplateVO template = null;

	public AssetTemplateHierarchyValue( AssetTemplateVO template )
	{
		this.template = template;
	}

	/**
	 * Returns null for a template with no parent ID. Otherwise it fetches the parent AssetTemplate
	 * by primary key and returns that template's hierarchy value. Any exception is logged and
	 * rethrown as a RuntimeException that carries only the exception's text.
	 */
	public AssetTemplateHierarchyValue getAncestorValue()
	{
		AssetTemplateHierarchyValue parent = null;
		try
		{
            Long parentID = template.getParentID();
			if ( parentID != null )
			{
                AssetTemplate ancestorTemplate = AssetTemplate.findByPrimaryKey( parentID );
                parent = ancestorTemplate.getAssetTemplateHierarchyValue();
			}
			return parent;
		}
		catch (Exception ex)
		{
			logger.error("Failed getAncestorValue: " + ex);
            throw new RuntimeException("Failed getAncestorValue: " + ex);
        }
	}

	public List getFieldValues()
	{
		List fields = null;
		try
		{
			// The key is the template ID as a string, under the AssetTemplateField class;
			// String.valueOf turns a null ID into the key "null".
			String cacheKey = String.valueOf(template.getAssetTemplateID());	
            fields = (List)ThreadLocalCache.get(AssetTemplateField.class, cacheKey);
					
			if(fields == null)
			{
			if ( logger.isDebugEnabled() )
			{
					logger.debug("AssetTemplateHiarchy.fieldValues:" + cacheKey + " not found in cache");  
			}
				fields = new ArrayList();
				// Each entity's VO is wrapped, so callers receive AssetTemplateFieldInterface
				// objects instead of entities.
				Collection c = AssetTemplateField.findAllByAssetTemplateID_NoForceWrite(template.getAssetTemplateID());
				for ( Iterator iter = c.iterator(); iter.hasNext(); )
				{
					AssetTemplateField field = (AssetTemplateField) iter.next();
					fields.add(new AssetTemplateFieldWrapper( field.getAssetTemplateFieldValue() ) );
				}
						
                // Only a freshly built list is stored; a cache hit skips both the query and the
                // put.
                ThreadLocalCache.put(AssetTemplateField.class, cacheKey, fields);
			}
			else
			{
				if ( logger.isDebugEnabled() )
				{
					logger.debug("AssetTemplateHiarchy.fieldValues:" + cacheKey + " found in cache");  
				}				
			}		
			return fields;
		}
		catch (Exception ex)
		{
			logger.error("Failed getFieldValues: " + ex);
            throw new RuntimeException("Failed getFieldValues: " + ex);
        }
	}

	public Long getTemplateID()
	{
		return template.getAssetTemplateID();
	}

	public String getTemplateName()
	{
		return template.getName();
	}

	public Long getAssignedToAssetTemplateID()
	{
		return template.getAssignedToAssetTemplateID();
	}

	public Long getComposite1FieldID()
	{
		return template.getComposite1FieldID();
	}

	public Long getComposite2FieldID()
	{
		return template.getComposite2FieldID();
	}

	public Long getComposite3FieldID()
	{
		return template.getComposite3FieldID();
	}

	public Long getComposite4FieldID()
	{
		return template.getComposite4FieldID();
	}

	public boolean isKit()
	{
		return template.isKit();
	}

	public boolean isMaintenanceEnabled()
	{
		return template.isMaintenanceEnabled();
	}

	public Integer getMaintenanceNotificationWindow()
	{
		return template.getMaintenanceNotificationWindow();
	}

	public Integer getMaintenanceNotificationUnitOfMeasure()
	{
		return template.getMaintenanceNotificationUnitOfMeasure();
	}

	public String getMaintenanceNotificationDescription()
	{
		return template.getMaintenanceNotificationDescription();
	}
	
	/**
	 * Starts at this template and moves toward the root. It copies all four composite IDs from the
	 * first template whose composite1 ID is non-null, and composite2 to composite4 come from that
	 * same template even when they are null there. Example: the child has composite1 null and the
	 * parent has 5, 6, null, null, giving [5, 6, null, null]. If no template in the chain sets
	 * composite1, the array stays four nulls.
	 */
	public Long[] getInheritedCompositeTemplateIDs()
	{
	    Long[] compositeIDs = new Long[4];
	    AssetTemplateHierarchyValue templateHierarchy = this;
	    do
	    {
    	    if ( templateHierarchy.getComposite1FieldID() != null )
    	    {
    	        compositeIDs[0] = templateHierarchy.getComposite1FieldID();
                compositeIDs[1] = templateHierarchy.getComposite2FieldID();
                compositeIDs[2] = templateHierarchy.getComposite3FieldID();
                compositeIDs[3] = templateHierarchy.getComposite4FieldID();
                break;
            }
            // Each step does a primary-key lookup through getAncestorValue, and the loop ends once
            // a template has no parent.
            templateHierarchy = templateHierarchy.getAncestorValue();
	    } while (templateHierarchy != null);
	    
	    return compositeIDs;
	}

	public Integer getDepreciationConvention()
	{
		return template.getDepreciationConvention();
	}

	public Integer getDepreciableLife()
	{
		return template.getDepreciableLife();
	}

	public boolean isInheritDepreciation()
	{
		return template.isInheritDepreciation();
	}

	public boolean isTransferCheckedOutItems()
	{
		return template.isTransferCheckedOutItems();
	}

	public boolean isTextbookAsset()
	{
		return template.isTextbookAsset();
	}
	
}
