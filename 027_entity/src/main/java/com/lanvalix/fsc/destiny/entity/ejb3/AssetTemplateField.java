/*
 * Persists the fields that belong to an asset template and looks them up by template, by name, or
 * by name within a template hierarchy. Each field stores a trimmed name capped at 30 characters,
 * together with a sort key that setFieldName derives from it, and name searches compare against
 * that key. The factory methods fill an instance through its setters and hand it to
 * EJBHelper.create. The finders delegate to EJBHelper with either the class's named queries or
 * hand-built SQL. Values move to and from an AssetTemplateFieldVO through initialize and merge,
 * and dropdown options are gathered from TemplateDropdownOption on request.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.data.TemplateDropdownOptionWrapper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3FinderException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@GenericGenerator(name = "HibernateSequenceCache", strategy="com.lanvalix.fsc.destiny.util.HibernateSequenceCache",  parameters = @Parameter(name="seqName", value="sAssetTemplateFieldID"))
@NamedQueries(
        {
            // Callers must pass the sort-key form of the name, which findByFieldName builds. The
            // second query lists rows with FieldType 1 ahead of all others and breaks ties by ID,
            // the same order the hand-built SQL further down uses.
            @NamedQuery(name = "AssetTemplateField.findByFieldName", query="FROM AssetTemplateField WHERE FieldNameSortKey = :fieldNameSortKey"),
            @NamedQuery(name = "AssetTemplateField.findAllByAssetTemplateID", query="FROM AssetTemplateField WHERE AssetTemplateID = :assetTemplateID ORDER BY (CASE FieldType WHEN 1 THEN 0 ELSE 1 END), AssetTemplateFieldID")
        })

public class AssetTemplateField extends ConsortiumEntity implements Serializable {
	
	//Logger
	private static DestinyLogger logger = new DestinyLogger("assettemplatefield", AssetTemplateField.class);
	
    // Drawn from the sAssetTemplateFieldID sequence through the HibernateSequenceCache generator
    // declared on the class; getPK returns it.
    @Id
    @GeneratedValue(generator = "HibernateSequenceCache")
    private Long assetTemplateFieldID;
	
	private Long assetTemplateID;
	
	private Long dropdownListID;
	
	private String fieldName;
	
	// Kept in step with fieldName by setFieldName; the findByFieldName named query matches on this
	// column, not on fieldName.
	private String fieldNameSortKey;
	
	private int templateType;
	
	private int fieldType;
	
	private int dataType;
	
	private int importance;
	
	private int maxTextLength;
	
	//Create
    public static AssetTemplateField create(
		Long assetTemplateID,
		Long assetFieldID,
        String fieldName,
		int templateType,
		int fieldType,
		int dataType,
		int importance
    ) throws CreateException {
		AssetTemplateField at = new AssetTemplateField();
        try {
			// Only a non-null assetFieldID is passed to setManuallyAssignedPrimaryKey before
			// persisting; with null, the ID is left to the generator.
			if (assetFieldID != null ) {
				at.setManuallyAssignedPrimaryKey(assetFieldID);
			}
            at.setAssetTemplateID(assetTemplateID);
            at.setFieldName(fieldName);
			at.setTemplateType(templateType);
			at.setFieldType(fieldType);
			at.setDataType(dataType);
			at.setImportance(importance);
            // Every field created here starts with a maximum text length of 50, whatever its data
            // type.
            at.setMaxTextLength(50);
			// The returned reference replaces the local one, so the caller gets whatever
			// EJBHelper.create hands back.
			at = EJBHelper.create(at);
        } catch (BaseException ex) {
            // A BaseException is logged and rethrown as a CreateException that carries the full
            // stack trace as text.
            logger.error("Error adding AssetTemplateField (assetTemplateFieldID: " + at.getAssetTemplateFieldID() + ")", ex);
            throw new CreateException("AssetTemplateField.ejbCreate() (assetTemplateFieldID: " + at.getAssetTemplateFieldID() + ") -- " + StringHelper.stackTraceToString(ex));
        }
        return at;
    }
	
    //Create
    public static AssetTemplateField create(
		Long assetTemplateID,
        String fieldName,
		int templateType,
		int fieldType,
		int dataType,
		int importance
    ) throws CreateException {
		// Same steps as the overload above, except that no primary key is assigned by hand.
		AssetTemplateField at = new AssetTemplateField();
        try {
            at.setAssetTemplateID(assetTemplateID);
            at.setFieldName(fieldName);
			at.setTemplateType(templateType);
			at.setFieldType(fieldType);
			at.setDataType(dataType);
			at.setImportance(importance);
            at.setMaxTextLength(50);
			at = EJBHelper.create(at);
        } catch (BaseException ex) {
            logger.error("Error adding AssetTemplateField (assetTemplateFieldID: " + at.getAssetTemplateFieldID() + ")", ex);
            throw new CreateException("AssetTemplateField.ejbCreate() (assetTemplateFieldID: " + at.getAssetTemplateFieldID() + ") -- " + StringHelper.stackTraceToString(ex));
        }
        return at;
    }
	
	public static Collection<AssetTemplateField> findByFieldName(String fieldName) {
		//make sure the search text is not longer than the column is allowed
		String searchString = StringHelper.leftMost(fieldName, 30);
		// Truncating to 30 characters and then building a 255-character sort key mirrors
		// setFieldName, so a search string yields the same key that was stored for an equal name.
		searchString = StringHelper.makeSortKey(searchString, 255);
        HashMap<String,Object> parms = new HashMap<String,Object>(1);
		parms.put("fieldNameSortKey", searchString);
        return EJBHelper.findAll("AssetTemplateField.findByFieldName", parms);
	}
	
	/********************************************************************************
	 * Checks the given asset template to see if it is a child/current/parent of 
	 * the asset template for the given 'assetTemplateFieldID'.  If it is, and if the 'assetTemplateFieldIDToExclude' 
	 * is not in the tree then it will return the asset template field that uses the given field name or throws an exception.
	 ********************************************************************************/
	public static AssetTemplateField findFirstFieldNameInTree(Long assetTemplateID, String fieldName, Long assetTemplateFieldIDToExclude, boolean checkChildNodesAsWell) throws FinderException {
		// Stays null until a candidate matches, and the loop condition ends the search at the
		// first match.
		Long assetTemplateFieldID = null;
		Collection<AssetTemplateField> fieldList = AssetTemplateField.findByFieldName(fieldName);
		Iterator<AssetTemplateField> iter = fieldList.iterator();
		while (iter.hasNext() && assetTemplateFieldID == null) {
			AssetTemplateField curField = iter.next();
			Long curFieldID = curField.getAssetTemplateFieldID();
			// Skips the excluded ID: with candidates 5 and 9 sharing a name and 5 excluded, only 9
			// is tested, and a nonzero count makes 9 the result.
			if (!curFieldID.equals(assetTemplateFieldIDToExclude)) {
				StringBuffer sql = new StringBuffer();
				// Builds a T-SQL batch that looks up the candidate's template and counts whether
				// that template appears among the IDs CircCatAdmin.GetAssetTemplateIDs returns for
				// the given template.
				sql.append("declare @assetTemplateFieldID int, @assetTemplateIDFromField int, @assetTemplateID int;\r\n")
					.append("set @assetTemplateID = ").append(assetTemplateID).append("\r\n")
					.append("set @assetTemplateFieldID = ").append(curFieldID).append("\r\n")
					.append("set @assetTemplateIDFromField = (SELECT AssetTemplateID FROM AssetTemplateField WHERE AssetTemplateFieldID = @assetTemplateFieldID)\r\n")
					.append("\r\n")
					.append("select count(*) from (")
					.append("SELECT AssetTemplateID FROM CircCatAdmin.GetAssetTemplateIDs(@assetTemplateID)\r\n")
					.append("    WHERE AssetTemplateID = @assetTemplateIDFromField\r\n");
				// Adds the reverse test: whether the given template appears among the IDs returned
				// for the candidate's template. Because of the UNION, a hit in either direction
				// gives a nonzero count.
				if (checkChildNodesAsWell) {
					sql.append("UNION\r\n")
					   .append("SELECT AssetTemplateID FROM CircCatAdmin.GetAssetTemplateIDs(@assetTemplateIDFromField)\r\n")
					   .append("    WHERE AssetTemplateID = @assetTemplateID");
				}
				sql.append(") x");
				try {
					// A count of zero, a null result or ObjectNotFoundException all leave the
					// candidate unmatched, and the loop moves on to the next one.
					Long tID = EJBHelper.finderHelperFirst(sql.toString(), null);
					if (tID != null && tID != 0) {
						assetTemplateFieldID = curFieldID;
					}
				} catch (ObjectNotFoundException oex) {}
			}
		}
		// Still null when no field has the name, every candidate was excluded, or none lies in the
		// tree.
		if (assetTemplateFieldID == null) {
			throw new FinderException("Field name '" + fieldName + "' not found in tree.");
		}
		// The match is reloaded by primary key rather than returned from the name search's list.
		return findByPrimaryKey(assetTemplateFieldID);
	}    

    public static AssetTemplateField findByPrimaryKey(Long pk) throws EJB3FinderException {
        return EJBHelper.findByPK(AssetTemplateField.class, pk);
    }

    // With selectOnlyPK true, only AssetTemplateFieldID is selected; otherwise EJBHelper supplies
    // the full column list for the alias. The template ID is bound as a parameter. For rows (3,
    // type 1), (7, type 2) and (4, type 2), the ORDER BY gives 3, 4, 7.
    private static QueryBuffer buildFindByAssetTemplateIDQuery(Long assetTemplateID, boolean selectOnlyPK) {
        QueryBuffer sql = new QueryBuffer();
        if ( selectOnlyPK == true ) {
            sql.append("SELECT AssetTemplateFieldID\r\n");
        } else {
            sql.append("SELECT ").append(EJBHelper.getSelectColumnsString("AssetTemplateField", "atf_findByAssetTemplateID")).append("\r\n");
        }
        sql.append("FROM AssetTemplateField atf_findByAssetTemplateID\r\n");
        sql.append("WHERE AssetTemplateID = ").addParameter(assetTemplateID).append("\r\n");
        sql.append("ORDER BY (CASE FieldType WHEN 1 THEN 0 ELSE 1 END), AssetTemplateFieldID");
        return sql;
    }

    // Uses the ID-only form of the query and hands it, with its bound parameters and the entity
    // class, to EJBHelper.findAll_NoForceWrite.
    public static Collection<AssetTemplateField> findAllByAssetTemplateID_NoForceWrite(Long assetTemplateID) throws BaseException {
        QueryBuffer sql = buildFindByAssetTemplateIDQuery(assetTemplateID, true);
        return EJBHelper.findAll_NoForceWrite(sql.toPreparedString(), AssetTemplateField.class, null, sql.getParameters());
    }

	// Same filter and ordering as the NoForceWrite variant, run through the named query instead.
	public static Collection<AssetTemplateField> findAllByAssetTemplateID(Long assetTemplateID) {
        HashMap<String, Object> parms = new HashMap<>(1);
		parms.put("assetTemplateID", assetTemplateID);
        return EJBHelper.findAll("AssetTemplateField.findAllByAssetTemplateID", parms);
	}
	
	public void remove() throws RemoveException {
		EJBHelper.delete(this);
	}
	
	// Returns null for every other data type. Otherwise it returns a new list, possibly empty,
	// holding one TemplateDropdownOptionWrapper per option of this field's dropdown list, in the
	// order the finder returns them.
	public List getAllowedValues() {
		List retval = null;
		// data type 13 is a dropdown list
		if(getDataType() == 13) {
			Collection col = TemplateDropdownOption.findByDropdownListID_NoForceWrite(getDropdownListID());
			retval = new ArrayList();
			for(Iterator iterator = col.iterator(); iterator.hasNext();) {
				TemplateDropdownOption element = (TemplateDropdownOption)iterator.next();
				retval.add(new TemplateDropdownOptionWrapper(element.getVO()));
			}
		}
		return retval;
	}

    // Gets a fresh VO instance from EJBHelper and lets the VO copy this entity's values into
    // itself.
    public AssetTemplateFieldVO getAssetTemplateFieldValue() {
        AssetTemplateFieldVO vo = (AssetTemplateFieldVO)EJBHelper.getVO(AssetTemplateFieldVO.class);
        vo.initialize(this);
        return vo;
    }

    // Copying runs from the VO into this entity: the VO's merge writes its values onto this
    // instance.
    public void setAssetTemplateFieldVO(AssetTemplateFieldVO value) {
        value.merge(this);
    }

    public Long getAssetTemplateID() {
        return this.assetTemplateID;
    }

    public void setAssetTemplateID(Long assetTemplateID) {
        this.assetTemplateID = assetTemplateID;
    }

    public Long getDropdownListID() {
        return this.dropdownListID;
    }

    public void setDropdownListID(Long dropdownListID) {
        this.dropdownListID = dropdownListID;
    }

    public String getFieldName() {
        return this.fieldName;
    }

    public void setFieldName(String fieldName) {
        // fieldName must not be null because it is trimmed first; it is then cut to 30 characters
        // and the sort key is rebuilt from the stored value, so '  Serial  ' is stored as
        // 'Serial'.
        this.fieldName = StringHelper.leftMost(fieldName.trim(),30);
        setFieldNameSortKey(StringHelper.makeSortKey(this.getFieldName(), 255));
    }

    public String getFieldNameSortKey() {
        return this.fieldNameSortKey;
    }

    // setFieldName overwrites whatever is set here, so the key follows the last name set.
    public void setFieldNameSortKey(String fieldNameSortKey) {
        this.fieldNameSortKey = fieldNameSortKey;
    }

    public int getTemplateType() {
        return this.templateType;
    }

    public void setTemplateType(int templateType) {
        this.templateType = templateType;
    }

    public int getFieldType() {
        return this.fieldType;
    }

    public void setFieldType(int fieldType) {
        this.fieldType = fieldType;
    }

    public int getDataType() {
        return this.dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getImportance() {
        return this.importance;
    }

    public void setImportance(int importance) {
        this.importance = importance;
    }

    public void setAssetTemplateFieldID(Long id) {
        this.assetTemplateFieldID = id;
    }

    public Long getAssetTemplateFieldID() {
        return this.assetTemplateFieldID;
    }

    // The field ID serves as the primary key for the ConsortiumEntity base.
    public Serializable getPK() {
        return getAssetTemplateFieldID();
    }

    public int getMaxTextLength() {
        return this.maxTextLength;
    }

    public void setMaxTextLength(int maxTextLength) {
        this.maxTextLength = maxTextLength;
    }	

}
