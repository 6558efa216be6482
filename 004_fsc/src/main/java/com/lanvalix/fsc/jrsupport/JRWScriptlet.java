/*
 * Runs BeanShell scripts at the JasperReports fill events, with each script supplied through a
 * report parameter. JasperReports calls beforeReportInit first. That call binds this scriptlet,
 * the parameter map and the variable map into one Interpreter, loads all ten scripts through
 * getScript, and runs the before-report script. Each later hook runs its script through evalScript
 * only if its parameter was present, so a report that omits a parameter skips that event. Because
 * one Interpreter serves every hook, variables a script defines stay visible to later scripts in
 * the same fill.
 */
package com.lanvalix.fsc.jrsupport;

import bsh.EvalError;
import bsh.Interpreter;

import com.lanvalix.fsc.util.FSC;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JRAbstractScriptlet;
import net.sf.jasperreports.engine.JRScriptletException;

/**
 * JasperReports' custom script evaluator.
 */
public class JRWScriptlet extends JRAbstractScriptlet {
	
	/** The Resources instance. */
	static ResourceBundle res = ResourceBundle.getBundle("com.lanvalix.fsc.jrsupport.Resources");

	/** The script engine. */
	protected Interpreter scriptEngine = new Interpreter();

	/** The before column init. */
	protected String beforeColumnInit = null;

	/** The after column init. */
	protected String afterColumnInit = null;

	/** The before detail eval. */
	protected String beforeDetailEval = null;

	/** The after detail eval. */
	protected String afterDetailEval = null;

	/** The before group init. */
	protected String beforeGroupInit = null;

	/** The after group init. */
	protected String afterGroupInit = null;

	/** The before page init. */
	protected String beforePageInit = null;

	/** The after page init. */
	protected String afterPageInit = null;

	/** The before report init. */
	protected String beforeReportInit = null;

	/** The after report init. */
	protected String afterReportInit = null;

	/**
	 * Instantiates a new jR WScriptlet.
	 */
	public JRWScriptlet() {
		super();
	}

	/**
	 * After the columns have been processed.
	 * 
	 * @throws JRScriptletException
	 *             the jR scriptlet exception
	 */
	public void afterColumnInit() throws JRScriptletException {
		// The field is null unless beforeReportInit found an AFTER_COLUMN_INIT parameter, and
		// every hook below uses this same guard, so a hook fired before beforeReportInit does
		// nothing.
		if (afterColumnInit != null) {
			evalScript(afterColumnInit);
		}
	}

	/**
	 * After a detail item has been read.
	 * 
	 * @throws JRScriptletException
	 *             the jR scriptlet exception
	 */
	public void afterDetailEval() throws JRScriptletException {
		if (afterDetailEval != null) {
			evalScript(afterDetailEval);
		}
	}

	/**
	 * After a group has been initialized.
	 * 
	 * @param groupName
	 *            the name of the group
	 * 
	 * @throws JRScriptletException
	 *             the jR scriptlet exception
	 */
	public void afterGroupInit(String groupName) throws JRScriptletException {
		if (afterGroupInit != null) {
			// The group name goes into the report variable GROUP only when a script will run, so
			// the script can tell which group fired; beforeGroupInit does the same.
			setVariableValue("GROUP", groupName);
			evalScript(afterGroupInit);
		}
	}

	/**
	 * After a page has been initialized.
	 * 
	 * @throws JRScriptletException
	 *             the jR scriptlet exception
	 */
	public void afterPageInit() throws JRScriptletException {
		if (afterPageInit != null) {
			evalScript(afterPageInit);
		}
	}

	/**
	 * After the report has been initialized, but before any data has been read.
	 * 
	 * @throws JRScriptletException
	 *             the jR scriptlet exception
	 */
	public void afterReportInit() throws JRScriptletException {
		if (afterReportInit != null) {
			evalScript(afterReportInit);
		}
	}

	/**
	 * Before the columns have been processed.
	 * 
	 * @throws JRScriptletException
	 *             the jR scriptlet exception
	 */
	public void beforeColumnInit() throws JRScriptletException {
		if (beforeColumnInit != null) {
			evalScript(beforeColumnInit);
		}
	}

	/**
	 * Before a detail item has been read.
	 * 
	 * @throws JRScriptletException
	 *             the jR scriptlet exception
	 */
	public void beforeDetailEval() throws JRScriptletException {
		if (beforeDetailEval != null) {
			evalScript(beforeDetailEval);
		}
	}

	/**
	 * Before a group has been initialized.
	 * 
	 * @param groupName
	 *            the group name
	 * 
	 * @throws JRScriptletException
	 *             the jR scriptlet exception
	 */
	public void beforeGroupInit(String groupName) throws JRScriptletException {
		if (beforeGroupInit != null) {
			setVariableValue("GROUP", groupName);
			evalScript(beforeGroupInit);
		}
	}

	/**
	 * Before a page has been initialized.
	 * 
	 * @throws JRScriptletException
	 *             the jR scriptlet exception
	 */
	public void beforePageInit() throws JRScriptletException {
		if (beforePageInit != null) {
			evalScript(beforePageInit);
		}
	}

	/**
	 * Before the report has been initialized. Sets up the script engine and
	 * loads the scripts from the report parameters.
	 * 
	 * @throws JRScriptletException
	 *             the jR scriptlet exception
	 */
	public void beforeReportInit() throws JRScriptletException {
		try {
			// These are the names scripts use: SCRIPTLET for this object, and SCRIPTLET_PARMS and
			// SCRIPTLET_VARS for the parameter and variable maps inherited from
			// JRAbstractScriptlet.
			scriptEngine.set("SCRIPTLET", this);
			scriptEngine.set("SCRIPTLET_PARMS", parametersMap);
			scriptEngine.set("SCRIPTLET_VARS", variablesMap);
		} catch (EvalError ee) {
			throw new JRScriptletException(
					res.getString("ERR_SCRIPTLET_PARMS"), ee);
		}
		/*
		 * Load the scripts from the report parameters.
		 */
		beforeColumnInit = getScript("BEFORE_COLUMN_INIT");
		afterColumnInit = getScript("AFTER_COLUMN_INIT");
		beforeDetailEval = getScript("BEFORE_DETAIL_EVAL");
		afterDetailEval = getScript("AFTER_DETAIL_EVAL");
		beforeGroupInit = getScript("BEFORE_GROUP_INIT");
		afterGroupInit = getScript("AFTER_GROUP_INIT");
		beforePageInit = getScript("BEFORE_PAGE_INIT");
		afterPageInit = getScript("AFTER_PAGE_INIT");
		beforeReportInit = getScript("BEFORE_REPORT_INIT");
		afterReportInit = getScript("AFTER_REPORT_INIT");
		// Every script must be loaded before any hook can run it, which is why loading happens
		// here; the before-report script is the first to execute because its own event is the one
		// that loads them.
		if (beforeReportInit != null) {
			evalScript(beforeReportInit);
		}
	}

	/**
	 * Evaluates the script with the BeanShell interpreter.
	 * 
	 * @param script
	 *            the script to evaluate
	 * 
	 * @throws JRScriptletException
	 *             the jR scriptlet exception
	 */
	private void evalScript(String script) throws JRScriptletException {
		// Every hook goes through here. A BeanShell EvalError becomes a JRScriptletException whose
		// message is the ERR_SCRIPTLET_EVAL text, " : " and the interpreter's detail, which stops
		// the fill.
		try {
			scriptEngine.eval(script);
		} catch (EvalError ee) {
			throw new JRScriptletException(res.getString("ERR_SCRIPTLET_EVAL")
					+ " : " + ee.getMessage(), ee);
		}
	}

	/**
	 * Gets the script. The value should be either: a URL, file or the actual
	 * script
	 * 
	 * @param name
	 *            the name of the script
	 * 
	 * @return the script to eval
	 * 
	 * @throws JRScriptletException
	 *             the jR scriptlet exception
	 */
	private String getScript(String name) throws JRScriptletException {
		String str;

		try {
			// A missing parameter makes getParameterValue throw, and that is turned into null so
			// the matching hook is skipped; a parameter that is present must hold a String.
			String strName = (String) getParameterValue(name);
			str = strName;
		} catch (JRScriptletException jse) {
			str = null;
		}

		// Any value containing .bsh anywhere is taken as a script location rather than script
		// text; every other value is returned as the script itself.
		if (str != null && str.indexOf(".bsh") != -1) {
			InputStream is = null;

			try {
				str = str.replace('\\', '/');

				/*
				 * Open a stream based on where the script is defined.
				 */
				if (str.indexOf("://") == -1) {
					is = new FileInputStream(str);
				} else {
					URL url = new URL(str);

					is = url.openStream();
				}

				// FSC.read closes the stream itself, and the bytes are decoded with the platform
				// default charset.
				str = new String(FSC.read(is));
			} catch (IOException ioe) {
				// A malformed URL or unreadable file ends the fill, with the slash-normalised
				// location appended to the ERR_SCRIPTLET_IO text.
				throw new JRScriptletException(res
						.getString("ERR_SCRIPTLET_IO")
						+ str, ioe);
			} finally {
				// If opening failed, is is still null, which FSC.close ignores; any error from
				// closing again after FSC.read is discarded.
				FSC.close(is);
			}
		}
		return str;
	}
}
