package com.lanvalix.fsc.core.k12.tools.imports;

import com.lanvalix.fsc.core.k12.business.ModelProperty;
import com.lanvalix.fsc.core.k12.web.UserDataContainer;
import com.zennevo.utils.X2BaseException;

import java.util.List;
import java.util.Map;

/**
 * Base class for XML-based imports.
 *
 *
 */
public class XmlDefinitionImport extends TextImportJavaSource {

    @Override
    protected int getFieldCount() {

        // Zero fields per record.
        return 0;
    }

    @Override
    protected int[] getFieldLengths() {

        // Null, so records are not split by fixed widths.
        return null;
    }

    /**
     * Creates a map which caches values for all direct and repeat fields,
     * except only the LAST one for each field position is stored.
     *
     * @param values List
     * @return Map
     */
    protected Map<ModelProperty, Object> buildDirectValuesMap(List values) {

        // Per the doc, a repeated field keeps only its last value: values "a" then "b" at one
        // position leave "b". The base returns null.
        return null;
    }

    @Override
    protected void importRecord(List record, int linenumber) throws Exception {

    }

    /**
     * initializeTransients() is where any implementation is added for you XML-based import class.
     * Add-on procedures can be added by overriding other methods than this one.
     */
    @Override
    protected void initializeTransients() {
        // No-op.
    }


    /**
     * Saves the extra state for the XML Import Job.
     *
     * @param userData UserDataContainer
     * @throws X2BaseException exception
     */
    @Override
    protected void saveState(UserDataContainer userData) throws X2BaseException {
        // No-op.
    }

    /**
     * Returns the XML manager.
     *
     * @return Xml definition manager
     */
    public XmlDefinitionManager getXmlManager() {

        // Null; callers must check before reading any import setting from it.
        return null;
    }
}
