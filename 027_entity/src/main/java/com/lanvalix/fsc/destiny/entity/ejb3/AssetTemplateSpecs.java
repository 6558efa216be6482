package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.xml.AssetTemplateBaseSpecs;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * AssetTemplateSpecs is the access point for any logic that uses <code>AssetTemplateBaseSpecs</code>
 * <br/>
 *
 */
public class AssetTemplateSpecs extends AssetTemplateBaseSpecs {

    /**
     * This is the name of the root template (old asset data).
     */
    public static final String ROOT_TEMPLATE_NAME_OLD_ASSET = "Assets";

    /**
     * This is the name of the root template.
     */
    public static final String ROOT_TEMPLATE_NAME = "Resources";

    /**
     * This is the name of the textbook template.
     */
    public static final String TEXTBOOK_TEMPLATE_NAME = "Textbooks";

    /**
     * Maximum length of AssetTemplate name.
     */
    public static final int MAX_LENGTH_TEMPLATE_NAME = 40;

    /**
     * Maximum length of AssetTemplate name sort key.
     */
    public static final int MAX_LENGTH_TEMPLATE_NAME_SORTKEY = 255;

    /**
     * Maximum length of AssetTemplate field name.
     */
    public static final int MAX_LENGTH_FIELD_NAME = 30;

    /**
     * Maximum length of AssetTemplate field name sort key.
     */
    public static final int MAX_LENGTH_FIELD_NAME_SORTKEY = 255;

    /**
     * UOM = days.
     */
    public static final int MAINTENANCE_UNIT_OF_MEASURE_DAYS = 0;

    /**
     * UOM = months.
     */
    public static final int MAINTENANCE_UNIT_OF_MEASURE_MONTHS = 1;

    /**
     * UOM = years.
     */
    public static final int MAINTENANCE_UNIT_OF_MEASURE_YEARS = 2;

    /** Displayable name of days UOM */
    public static final String DISPLAYABLE_UOM_DAYS = "Days";

    /** Displayable name of months UOM */
    public static final String DISPLAYABLE_UOM_MONTHS = "Months";

    /** Displayable name of years UOM */
    public static final String DISPLAYABLE_UOM_YEARS = "Years";

    /** Characters not allowed in asset template names */
    public static final String INVALID_NAME_CHARACTERS = "<>|";

    /**
     * Maximum length of AssetTemplateGroup name.
     */
    public static final int MAX_LENGTH_GROUP_NAME = 60;

    /**
     * Name of the unlimited AssetTemplateGroup.
     */
    public static final String UNLIMITED_GROUP_NAME = "Unlimited";

    /**
     * Static class constructor.
     */
    private AssetTemplateSpecs() {
        // Private so the class is used only through its static constants and methods.
        super();
    }

    /**
     * Gets the displayable template name.
     * 
     * @param templateID ID
     * @return Displayable template name
     * @throws BaseException Exception
     */
    public static String getHierarchyNameString(final Long templateID) throws BaseException {

        String result = null;
        Connection conn = null;
        try {
            conn = new PooledConnection();
            // Asks the database function for the display string and reads back the single value.
            // The alias only names the result column. The ID goes into the query text as is, so a
            // null ID is sent as "(null)".
            result =
                DbUtil.getQueryString(conn, "SELECT CircCatAdmin.GetAssetTemplateDisplay(" + templateID
                    + ") AS BogusData");
        } catch (BaseException ex) {
            // Both failure kinds are rewrapped with the template ID so the caller can see which
            // lookup failed.
            throw new BaseException("Cannot locate template for ID " + templateID, ex);
        } catch (SQLException ex) {
            throw new BaseException("Cannot locate template for ID " + templateID, ex);
        } finally {
            // Runs on both success and failure, so the pooled connection is released on every
            // path.
            DbUtil.closeNoThrow(conn);
        }
        // Returns whatever value the query produced.
        return result;
    }
}
