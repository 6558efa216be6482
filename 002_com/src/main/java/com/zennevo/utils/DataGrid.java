package com.zennevo.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of named column values, as tools gather them for export.
 */
public class DataGrid {

    private final List<Map<String, Object>> m_rows = new ArrayList<Map<String, Object>>();

    /**
     * Appends an empty row, which becomes the current row.
     */
    public void append() {
        m_rows.add(new HashMap<String, Object>());
    }

    /**
     * Sets a value of the current row.
     *
     * @param column String
     * @param value Object
     */
    public void set(String column, Object value) {
        m_rows.get(m_rows.size() - 1).put(column, value);
    }

    /**
     * Gets the rows, in the order they were appended.
     *
     * @return List
     */
    public List<Map<String, Object>> getRows() {
        return m_rows;
    }
}
