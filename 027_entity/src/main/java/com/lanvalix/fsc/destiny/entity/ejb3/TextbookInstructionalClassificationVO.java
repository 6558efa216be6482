package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

/**
 * Value-object counterpart of the entity. initialize copies entity to VO, and merge copies VO to
 * entity; create depends on merge. Instances are obtained through EJBHelper.getVO, since this
 * class is abstract.
 */
public abstract  class TextbookInstructionalClassificationVO
                                   implements EntityVO, Serializable {
    /**
     * Keep this value unchanged while serialized forms must stay readable. Change it only when a
     * change breaks that compatibility.
     */
    private static final long serialVersionUID = 1L;
	// Simple attributes

    /**
     * <p>
     * Initializes the properties of this value object to reflect those of the specified entity.
     *
     * @param entity The entity whose values to retrieve
     */
    public abstract void initialize(TextbookInstructionalClassification entity);

    /**
     * <p>
     * Updates the entity to reflect the contents of this value object's properties.
     *
     * @param entity The entity whose values to update
     */
    public abstract void merge(TextbookInstructionalClassification entity);

    /**
     * <p>
     * Sets the `Name` column of the `TextbookInstructionalClassification` database table.
     *
     * @param name The value for the `Name` column.
     */
    public abstract void setName(String name);

    /**
     * <p>
     * Gets the value for the `Name` column of the `TextbookInstructionalClassification` database table.
     *
     * @return The value for the `Name` column.
     */
    public abstract String getName();

    /**
     * <p>
     * Sets the `NameSortKey` column of the `TextbookInstructionalClassification` database table.
     *
     * @param nameSortKey The value for the `NameSortKey` column.
     */
    public abstract void setNameSortKey(String nameSortKey);

    /**
     * <p>
     * Gets the value for the `NameSortKey` column of the `TextbookInstructionalClassification` database table.
     *
     * @return The value for the `NameSortKey` column.
     */
    public abstract String getNameSortKey();

    /**
     * <p>
     * Sets the `StateClassificationID` column of the `TextbookInstructionalClassification` database table.
     *
     * @param stateClassificationID The value for the `StateClassificationID` column.
     */
    public abstract void setStateClassificationID(Long stateClassificationID);

    /**
     * <p>
     * Gets the value for the `StateClassificationID` column of the `TextbookInstructionalClassification` database
     * table.
     *
     * @return The value for the `StateClassificationID` column.
     */
    public abstract Long getStateClassificationID();

    /**
     * <p>
     * Sets the `TextbookInstructionalClassificationID` column of the `TextbookInstructionalClassification` database
     * table.
     *
     * @param textbookInstructionalClassificationID The value for the `TextbookInstructionalClassificationID` column.
     */
    public abstract void setTextbookInstructionalClassificationID(Long textbookInstructionalClassificationID);

    /**
     * <p>
     * Gets the value for the `TextbookInstructionalClassificationID` column of the
     * `TextbookInstructionalClassification` database table.
     *
     * @return The value for the `TextbookInstructionalClassificationID` column.
     */
    public abstract Long getTextbookInstructionalClassificationID();

    /**
     * <p>
     * Sets the `ClassificationType` column of the `TextbookInstructionalClassification` database table.
     *
     * @param classificationType The value for the `ClassificationType` column.
     */
    public abstract void setClassificationType(int classificationType);

    /**
     * <p>
     * Gets the value for the `ClassificationType` column of the `TextbookInstructionalClassification` database table.
     *
     * @return The value for the `ClassificationType` column.
     */
    public abstract int getClassificationType();
    /**
     * There is no setter. On the entity this value is derived from name and classification type,
     * not stored.
     */
    public abstract String getDisplayName();
}
