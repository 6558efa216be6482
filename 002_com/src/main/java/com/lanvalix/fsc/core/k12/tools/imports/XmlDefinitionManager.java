package com.lanvalix.fsc.core.k12.tools.imports;

import com.lanvalix.fsc.core.k12.beans.Organization;
import com.lanvalix.fsc.core.k12.business.ModelProperty;
import com.lanvalix.fsc.core.k12.business.X2Broker;
import com.lanvalix.fsc.core.k12.business.dictionary.DataDictionary;
import com.lanvalix.fsc.core.k12.web.UserDataContainer;
import com.zennevo.utils.KeyValuePair;
import com.zennevo.utils.X2BaseException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jdom.Element;

/**
 * Manages an XML-based definition for mapping import data to school bean data.
 *
 *
 */
public class XmlDefinitionManager implements Serializable {
/**
* The <code>MODE_INSERT</code> constant signifies that an import should only be used to insert
* new records and not modify existing records. This is the default mode for imports.
* Used as a value of the "mode" attribute.
*/
    public static final String MODE_INSERT = "insert";

/**
 * The <code>MODE_UPDATE</code> constant signifies that an import should only be used to
 * update existing records and not insert new records. This may be used for "update only"
 * imports.
 * Used as a value of the "mode" attribute.
 */
    public static final String MODE_UPDATE = "update";

/**
 * The <code>MODE_BOTH</code> constant signifies that an import should be used to
 * either update existing records or insert new records.
 */
    public static final String MODE_BOTH   = "both";

    // Error constants
    public static final int ERROR_VALIDATION               = 100;
    /**
     * Codes are spaced by 100 (100, 200, 300) and must stay distinct, since errors are kept as
     * plain Integer values.
     */
    public static final int ERROR_UNRESOLVED_FOREIGN_KEY   = 200;
    public static final int ERROR_NO_ORGANIZATION_PATH     = 300;

    /**
     * Instantiates a new xml definition manager.
     */
    protected XmlDefinitionManager() {

    }

    /**
     * Convenience constructor.
     *
     * @param xmlBytes byte[]
     * @param importValues Map
     * @param deploymentData UserDataContainer
     * @param broker X2Broker
     * @param dictionary DataDictionary
     * @param locale Locale
     * @param rootOrganization Organization
     * @throws X2BaseException exception
     */
    public XmlDefinitionManager(byte[] xmlBytes,
                                Map<String, Object> importValues,
                                UserDataContainer deploymentData,
                                X2Broker broker,
                                DataDictionary dictionary,
                                Locale locale,
                                Organization rootOrganization)
            throws X2BaseException {
        // Only the Object constructor runs; no argument is read or kept, and initialize is not
        // called from here.
        super();

    }
    /**
     * Constructor. This constructor should be used when the definition is an XML element.
     *
     * @param definition XML import definition
     * @param importValues Map<String, Object>
     * @param deploymentData User data container
     * @param broker X2Broker
     * @param dictionary Data dictionary
     * @param locale Locale
     * @param rootOrganization Organization
     * @throws X2BaseException exception
     */
    public XmlDefinitionManager(Element definition,
                                Map<String, Object> importValues,
                                UserDataContainer deploymentData,
                                X2Broker broker,
                                DataDictionary dictionary,
                                Locale locale,
                                Organization rootOrganization)
            throws X2BaseException {
        // As with the byte-array constructor, no argument is kept and initialize is not called.
        super();
    }

    /**
     * Sets the broker.
     *
     * @param broker X2Broker
     */
    void setBroker(X2Broker broker) {
        // No-op.
    }
/**
 * Sets the dictionary.
 *
 * @param dictionary DataDictionary
 */
    void setDictionary(DataDictionary dictionary) {
        // No-op.
    }

    /**
     * Resolve a string value to something else based on referential key.
     *
     * @param sourceValue String
     * @param columnName String
     * @param property ModelProperty
     * @param importData Map
     * @param deploymentData UserDataContainer
     * @return Object
     * @throws X2BaseException exception
     */
    protected Object resolvePresetValue(String sourceValue,
                                        String columnName,
                                        ModelProperty property,
                                        Map<String, Object> importData,
                                        UserDataContainer deploymentData)
            throws X2BaseException {
        return null;
    }

    /**
     * Loads the XML data and creates the necessary object for this import based on the data.
     *
     * @param definitionElement XML import definition
     * @param importValues Map
     * @param deploymentData User data container
     * @param broker X2Broker
     * @param dictionary Data dictionary
     * @param locale Locale
     * @param rootOrganization Organization
     * @throws X2BaseException exception
     */
    protected void initialize(Element definitionElement,
                              Map<String, Object> importValues,
                              UserDataContainer deploymentData,
                              X2Broker broker,
                              DataDictionary dictionary,
                              Locale locale,
                              Organization rootOrganization)
            throws X2BaseException {
        // No-op.
    }

    /**
     * Returns true if the XML indicates the import should fail if more than one match exists.
     * Defaults to true if not defined.
     *
     * @return boolean
     */
    public boolean isAllowMultipleMatches() {
        // False for every definition, whatever the XML says.
        return false;
    }

    /**
     * Returns true if the XML indicates the import should force a save.
     * Defaults to false if not defined.
     *
     * @return boolean
     */
    public boolean isForce() {
        // False for every definition.
        return false;
    }

    /**
     * Returns true if the XML indicates that the first row should be skipped.
     * Defaults to false if not defined.
     *
     * @return boolean
     */
    public boolean isSkipFirstRow() {
        // False for every definition, so a header row is not skipped on this basis.
        return false;
    }

    /**
     * Returns true if the XML indicates that lookups should be strict, i.e. no partial lookups.
     * Defaults to false if not defined.
     *
     * @return boolean
     */
    public boolean isStrictLookup() {
        // False for every definition.
        return false;
    }

    /**
     * Gets the use escapes.
     *
     * @return the use escapes
     */
    public boolean isUseEscapes() {
        return false;
    }
    /**
     * Returns true if values have quotes surrounding them.
     * Defaults to false.
     *
     * @return boolean
     */
    public boolean isUseValueDelimiters() {
        // False for every definition.
        return false;
    }

    /**
     * Returns true if values have a wrapping echaracter surrounding them. If a value
     * wrapping character in in a value, it is quoted by doubling the character.
     *
     * @return boolean
     */
    public boolean isUseValueWrappers() {
        // Under the doubling rule, with wrapper ' the value O'Brien is written as 'O''Brien'.
        return false;
    }

    /**
    * Returns the escape character. Default is "\".
    *
    * @return char
    */
    public char getEscapeCharacter() {
        // The escape, delimiter and wrapper getters all return the same character; harmless only
        // while the matching use flags stay false.
        return '?';
    }

    /**
     * Returns the value delimiter. Default is '"'.
     *
     * @return char
     */
    public char getValueDelimiter() {
        return '?';
    }

    /**
    * Returns the value wrapper. Default is '\''.
    *
    * @return char
    */
    public char getValueWrapper() {
        return '?';
    }

    /**
     * Returns the organization to limit matching and inserting to.
     *
     * @return Organization
     */
    public Organization getOrganization() {
        // Null means no organization limit is available; check before reading its level or OID.
        return null;
    }

    /**
     * Returns the number of records inserted in the last call to <code>doImport()</code>.
     *
     * @return int
     */
    public int getInserted() {
        // Zero even after doImport, since doImport keeps no counts; the same holds for the other
        // counters.
        return 0;
    }

    /**
     * Returns the number of records matched in the last call to <code>doImport()</code>.
     *
     * @return int
     */
    public int getMatched() {
        return 0;
    }

    /**
     * Returns the organization level to limit matching and inserting to.
     *
     * @return int
     */
    public int getOrganizationLevel() {
        // Zero for every definition.
        return 0;
    }

    /**
     * Returns the number of records skipped in the last call to <code>doImport()</code>.
     *
     * @return int
     */
    public int getSkipped() {
        return 0;
    }

    /**
     * Returns the number of records updated in the last call to <code>doImport()</code>.
     *
     * @return int
     */
    public int getUpdated() {
        return 0;
    }

    // Public accessors to element arrays

    /**
     * Return an array of field lengths. Note that this will always return values for all fields.
     * For delimited records, the same length values used for Synergy-style attributes will be
     * provided (the maximum field length allowed).
     *
     * @return int[]
     */
    public int[] getFieldLengths() {
        // Null, so callers must check before indexing by field position.
        return null;
    }

    public Class getBeanClass() {
        // Null; callers must check before reflective use or querying by this class.
        return null;
    }

    public String getMode() {
        // Null, so compare as MODE_INSERT.equals(getMode()) and never getMode().equals(...), which
        // would throw NullPointerException.
        return null;
    }

    /**
     * Returns the formats of the fields.
     *
     * @return List
     */
    public List<String> getformats() {
        // Null rather than an empty list.
        return null;
    }

/**
 * Field descriptions.
 *
 * @return ArrayList
 */
    public ArrayList<ModelProperty> getDirectFields() {
        // Null rather than an empty list; check before iterating.
        return null;
    }

    /**
     * field CSV data
     *
     * @return ArrayList
     */
    public ArrayList<ModelProperty> getSourceFields() {
        // Null rather than an empty list; check before iterating.
        return null;
    }

    /**
     * Map relating repeated fields to their source fields.
     *
     * @return HashMap
     */
    public HashMap<ModelProperty, ModelProperty> getDirectFieldRepeats() {
        // Null rather than an empty map; check before lookups.
        return null;
    }

    /**
     * Errors.
     *
     * @return LinkedList
     */
    public LinkedList<Integer> getErrors() {
        // Null rather than an empty list, so an empty error list cannot be told apart from a
        // missing one without a null check.
        return null;
    }

    /**
     * Returns the created bean OIDs include in the import
     * @return List
     */
    public List<KeyValuePair<String, Class>> getAffectedBeanOids() {
        // Null rather than an empty list; check before iterating.
        return null;
    }

    /**
     * Map relating fields to enumerated values.
     *
     * @return Map
     */
    public Map<ModelProperty, Object> getPresetFields() {
        // Null rather than an empty map; check before lookups.
        return null;
    }

    /**
     * Import the specified Map of values.
     *
     * @param rowFields Map<ModelProperty, Object>
     */
    public void doImport(Map<ModelProperty, Object> rowFields) {
        // No-op.
    }
}
