package com.lanvalix.fsc.common;

import java.io.Writer;

/**
 *
 * This class is responsible for outputting a properly 
 * formated csv file (comma delimited).
 *
 * @see com.lanvalix.fsc.commons.io.file.CSVWriter
 */
public final class CSVWriter extends com.lanvalix.fsc.commons.io.file.CSVWriter
{
    public CSVWriter(Writer output)
    {
        super(output);
    }
}
