package com.lanvalix.fsc.core.k12.tools.exports;

import com.lanvalix.fsc.core.k12.beans.X2BaseBean;
import com.lanvalix.fsc.core.k12.web.UserDataContainer;
import com.zennevo.utils.DataGrid;
import com.zennevo.utils.X2BaseException;

import java.util.List;
import java.util.Map;

import org.apache.ojb.broker.query.QueryByCriteria;

/**
 * Base class for new XML-based export.
 *
 *
 */
public class XmlDefinitionExport extends ExportJavaSource {

    protected static final String COLUMN_PROPERTIES  = "columnProperties";
    /**
     * The key value is spelled differently from the constant name; readers must use this constant,
     * not a retyped literal.
     */
    protected static final String COLUMN_NAME        = "colummName";
    protected static final String COLUMN_USER_NAME   = "columnUserName";

    @Override
    protected DataGrid gatherData() throws Exception {

        // Null grid; afterGatherData and writeResults receive it as is, so overrides must check
        // for null.
        return null;
    }

    @Override
    protected String getComment() {

        return null;
    }

    @Override
    protected String getHeader() {

        return null;
    }

    /**
     * Override this method to get a value other than what is stored in a property. This can be used
     * to write a looked up value as opposed to a stored code (or anything else).
     *
     * @param bean X2BaseBean
     * @param property Object
     * @param export Map<String,Object>
     * @return String
     * @throws X2BaseException exception
     *
     */
    protected String getPropertyValue(X2BaseBean bean, Object property, Map<String, Object> export)
            throws X2BaseException {
        // Base value is null for every property; subclasses override to supply a looked-up value
        // in place of the stored code.
        return null;
    }

    @Override
    protected List getColumnNames() {

        // Null rather than an empty list of column names.
        return null;
    }

    @Override
    protected List getColumnUserNames() {

        return null;
    }

    /**
     * Returns the query.
     *
     * @return QueryByCriteria
     */
    protected QueryByCriteria getQuery() {

        // Null unless a subclass overrides it; setQuery keeps nothing.
        return null;
    }

    /**
     * Saves the extra state for the XML Export Job.
     *
     * @param userData UserDataContainer
     * @throws X2BaseException exception
     */
    @Override
    protected void saveState(UserDataContainer userData) throws X2BaseException {
        // No-op.
    }

    /**
     * Sets the query.
     *
     * @param query QueryByCriteria
     */
    protected void setQuery(QueryByCriteria query) {
        // No-op.
    }

}
