/*
 * Resolves a dap-print folder under java.io.tmpdir and an output subfolder within it.
 */
package com.lanvalix.fsc.dap.util;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class PrintUtils {

	public static File getPrintRootDir() {
		 return new File(System.getProperty("java.io.tmpdir"), "dap-print");
	}

	public static File getPrintOutputDir() {
		File outputDir = new File(getPrintRootDir(), "output");
		try {
			// Creates missing parent folders and succeeds if the folder already exists; an
			// IOException becomes a BaseException.
			FileUtils.forceMkdir(outputDir);
		} catch (IOException e) {
			throw new BaseException(e);
		}
		return outputDir;
	}
}
