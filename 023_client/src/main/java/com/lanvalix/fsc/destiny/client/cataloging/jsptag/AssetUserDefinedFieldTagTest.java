/*
 * Tests AssetUserDefinedFieldTag, which renders one user-defined asset field as table-row markup.
 * Each test fills an AssetTemplateFormFieldValue, hands it to a render helper and checks the
 * result. doTagValidation and its two variants run the tag's start/end lifecycle on a mock page
 * context, wrap the output in a small HTML page and parse it with HttpUnit. buildControl returns
 * the raw markup for exact string checks. Every helper reads the static setup, assigned in
 * suite(), to get the site whose admin session store goes into the mock session, and tests that
 * add database rows bracket them with setup.trackAdds and setup.removeAdds.
 */
package com.lanvalix.fsc.destiny.client.cataloging.jsptag;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.client.common.servlet.DestinyMockPageContext;
import com.lanvalix.fsc.destiny.entity.data.TestAsset;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestAssetItem;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplate;
import com.lanvalix.fsc.destiny.entity.data.TestBibComponent;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookInstructionalClassification;
import com.lanvalix.fsc.destiny.entity.ejb3.TextbookInstructionalClassification;
import com.lanvalix.fsc.destiny.session.cataloging.data.AssetTemplateFormFieldValue;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.lookup.LongStringLookup;
import com.lanvalix.fsc.destiny.util.lookup.LongStringLookupList;
import com.lanvalix.fsc.destiny.util.xml.AssetTemplateBaseSpecs;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.meterware.httpunit.TableCell;
import com.meterware.httpunit.WebResponse;
import com.meterware.httpunit.WebTable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * The static setup field ties every test instance to the single BaseTestSetup created in suite(),
 * so all tests share one site and one set of tracked additions.
 */
public final class AssetUserDefinedFieldTagTest extends DestinyTestCase
{

	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * Create the test case
	 * 
	 * @param testName
	 *             name of the test case
	 */
	public AssetUserDefinedFieldTagTest(String testName)
	{
		super(testName);
	}


	/**
	 * Null until suite() runs, and every render helper calls setup.getSiteID(), so a test run
	 * without going through suite() throws a NullPointerException on its first render.
	 */
	private static BaseTestSetup setup = null;

	/**
	 * Returns the shared static instance, not a per-test one.
	 */
	public BaseTestSetup getSetup()
	{
		return setup;
	}

	/**
	 * Only delegates: the tests keep no per-test fields, because each helper builds a fresh tag
	 * and page context on every call.
	 */
	@Override
	public void setUp() throws Exception
	{
		super.setUp();
	}

	@Override
	public void tearDown() throws Exception
	{
		super.tearDown();
	}

	public void testTextItem() throws Exception
	{
		WebResponse response = null;
		WebTable table;
		TableCell cell;

		// Data type 0 renders a plain text input, and the maximum length given here, 666, must
		// come through unchanged as the input's maxlength.
		AssetTemplateFormFieldValue reportRow = AssetTemplateFormFieldValue.getInstance();
		reportRow.setFieldName("FIELDNAME");
		reportRow.setDataType(0);
		reportRow.setAssetTemplateFieldID(new Long(3333L));
		reportRow.setValue("Dingo");
		reportRow.setMaxTextLength(666);

		response = doTagValidation(reportRow);

		table = HttpTestUtil.getTable(response, "Table");
		// With no importance set, the prompt cell at row 0, column 0 shows the field name exactly,
		// with no required-field marker.
		assertEquals("prompt", reportRow.getFieldName(), table.getCellAsText(0, 0));

		cell = table.getTableCell(0, 1);

		// The input's name is "UDFIELD_" followed by the template field ID, so ID 3333 gives
		// UDFIELD_3333, and the value Dingo must be prefilled.
		HttpTestUtil.validateCellContainsNamedInput(cell, "UDFIELD_3333", "text", "Dingo", null);

		HttpTestUtil.validateMaxLength(response, "UDFIELD_3333", 666);
	}

	public void testCurrencyItem() throws Exception
	{
		WebResponse response = null;
		WebTable table;
		TableCell cell;

		AssetTemplateFormFieldValue reportRow = AssetTemplateFormFieldValue.getInstance();
		reportRow.setFieldName("FIELDNAME");
		// No max length is set on the field object here, so the 16 asserted below is the limit the
		// tag itself applies for data type 3.
		reportRow.setDataType(3);
		reportRow.setAssetTemplateFieldID(new Long(3333L));
		reportRow.setValue("$50.00");

		response = doTagValidation(reportRow);

		table = HttpTestUtil.getTable(response, "Table");
		assertEquals("prompt", reportRow.getFieldName(), table.getCellAsText(0, 0));

		cell = table.getTableCell(0, 1);

		// The value is written back verbatim, with the currency sign and decimals, and is not
		// reformatted.
		HttpTestUtil.validateCellContainsNamedInput(cell, "UDFIELD_3333", "text", "$50.00", null);

		HttpTestUtil.validateMaxLength(response, "UDFIELD_3333", 16);
	}

	public void testDateItem() throws Exception
	{
		WebResponse response = null;
		WebTable table;
		TableCell cell;

		AssetTemplateFormFieldValue reportRow = AssetTemplateFormFieldValue.getInstance();
		reportRow.setFieldName("FIELDNAME");
		// Data type 2 lays out its control differently from the other text types: the input and a
		// calendar control sit in a nested table with id ASSETTAG_DATE_TABLE inside the control
		// cell.
		reportRow.setDataType(2);
		reportRow.setAssetTemplateFieldID(new Long(3333L));
		reportRow.setValue("12/12/2010");

		response = doTagValidation(reportRow);

		table = HttpTestUtil.getTable(response, "Table");
		assertEquals("prompt", reportRow.getFieldName(), table.getCellAsText(0, 0));

		// Switches to the nested table, so cell (0, 0) below is the date input and cell (0, 1) is
		// the calendar control, not the outer prompt and control cells.
		table = HttpTestUtil.getTable(response, "ASSETTAG_DATE_TABLE");

		cell = table.getTableCell(0, 0);

		HttpTestUtil.validateCellContainsNamedInput(cell, "UDFIELD_3333", "text", "12/12/2010", null);

		// Like the 16 and 15 asserted for other types, this 12 comes from the tag, since no max
		// length was set on the field object.
		HttpTestUtil.validateMaxLength(response, "UDFIELD_3333", 12);

		cell = table.getTableCell(0, 1);

		// The calendar control is named CALENDAR_ plus the same field ID; only its presence is
		// checked, not its type or value.
		HttpTestUtil.validateCellContainsNamedInput(cell, "CALENDAR_3333", null, null, null);

		// The button's alt text is "Change " plus the field name, so renaming the field changes
		// what this lookup must find.
		assertNotNull("Missing date button", HttpTestUtil.cellGetButtonNameWithAltName(cell, "Change FIELDNAME"));
	}

	public void testRequiredItem() throws Exception
	{
		WebResponse response = null;
		WebTable table;
		TableCell cell;

		AssetTemplateFormFieldValue reportRow = AssetTemplateFormFieldValue.getInstance();
		reportRow.setFieldName("FIELDNAME");
		reportRow.setDataType(0);
		// Importance 1 marks the field as required: the prompt gains a "* " prefix, giving "*
		// FIELDNAME", while the input renders as it does for an ordinary text field.
		reportRow.setImportance(1);
		reportRow.setAssetTemplateFieldID(new Long(4444L));
		reportRow.setValue("Dingo");
		reportRow.setMaxTextLength(999);

		response = doTagValidation(reportRow);

		table = HttpTestUtil.getTable(response, "Table");
		assertEquals("prompt", "* " + reportRow.getFieldName(), table.getCellAsText(0, 0));

		cell = table.getTableCell(0, 1);

		HttpTestUtil.validateMaxLength(response, "UDFIELD_4444", 999);
		HttpTestUtil.validateCellContainsNamedInput(cell, "UDFIELD_4444", "text", "Dingo", null);
	}

	public void testYesNoItem() throws Exception
	{
		WebResponse response = null;
		WebTable table;
		TableCell cell;

		AssetTemplateFormFieldValue reportRow = AssetTemplateFormFieldValue.getInstance();
		reportRow.setFieldName("FIELDNAME");
		// Data type 7 renders a checkbox whose submitted value is "on" in both renders below; the
		// stored value only decides whether the box is checked.
		reportRow.setDataType(7);
		reportRow.setAssetTemplateFieldID(new Long(3333L));
		reportRow.setValue("Yes");

		response = doTagValidation(reportRow);

		table = HttpTestUtil.getTable(response, "Table");
		assertEquals("prompt", reportRow.getFieldName(), table.getCellAsText(0, 0));

		cell = table.getTableCell(0, 1);

		// "Yes" must render the box checked, which the Boolean.TRUE argument asserts.
		HttpTestUtil.validateCellContainsNamedInput(cell, "UDFIELD_3333", "checkbox", "on", Boolean.TRUE);

		// The same field object is reused with only its value changed; doTagValidation builds a
		// new tag and page context, so nothing from the first render carries over.
		reportRow.setValue("No");

		response = doTagValidation(reportRow);

		table = HttpTestUtil.getTable(response, "Table");
		assertEquals("prompt", reportRow.getFieldName(), table.getCellAsText(0, 0));

		cell = table.getTableCell(0, 1);

		// "No" must render the same checkbox unchecked.
		HttpTestUtil.validateCellContainsNamedInput(cell, "UDFIELD_3333", "checkbox", "on", Boolean.FALSE);
	}

	public void testMemoItem() throws Exception
	{
		WebResponse response = null;
		WebTable table;

		AssetTemplateFormFieldValue reportRow = AssetTemplateFormFieldValue.getInstance();
		reportRow.setFieldName("FIELDNAME");
		// Data type 4 renders a textarea instead of an input, so the control is checked through
		// validateTextArea on the whole response, with the expected sizes 3 and 30, rather than
		// through the control cell.
		reportRow.setDataType(4);
		reportRow.setAssetTemplateFieldID(new Long(3333L));
		reportRow.setValue("Four score and seven years ago...");

		response = doTagValidation(reportRow);

		table = HttpTestUtil.getTable(response, "Table");
		assertEquals("prompt", reportRow.getFieldName(), table.getCellAsText(0, 0));

		HttpTestUtil.validateTextArea(response, "UDFIELD_3333", "Four score and seven years ago...", 3, 30);
	}

	public void testNumberItem() throws Exception
	{
		WebResponse response = null;
		WebTable table;
		TableCell cell;

		AssetTemplateFormFieldValue reportRow = AssetTemplateFormFieldValue.getInstance();
		reportRow.setFieldName("FIELDNAME");
		// Data type 1 is also a text input: the numeric value goes through as the string "13", and
		// the tag applies a max length of 15.
		reportRow.setDataType(1);
		reportRow.setAssetTemplateFieldID(new Long(3333L));
		reportRow.setValue("13");

		response = doTagValidation(reportRow);

		table = HttpTestUtil.getTable(response, "Table");
		assertEquals("prompt", reportRow.getFieldName(), table.getCellAsText(0, 0));

		cell = table.getTableCell(0, 1);

		HttpTestUtil.validateCellContainsNamedInput(cell, "UDFIELD_3333", "text", "13", null);

		HttpTestUtil.validateMaxLength(response, "UDFIELD_3333", 15);
	}

	public void testDropdownList_WithLeftover() throws Exception
	{
		WebResponse response = null;
		WebTable table;

		AssetTemplateFormFieldValue reportRow = AssetTemplateFormFieldValue.getInstance();
		reportRow.setFieldName("FIELDNAME");
		// Data type 13 builds a select from the string options, and here the stored value COMPAQ
		// is not among the allowed values DELL and HP.
		reportRow.setDataType(13);
		reportRow.setAssetTemplateFieldID(new Long(3333L));
		reportRow.setValue("COMPAQ");
		List allowedValues = new ArrayList();
		allowedValues.add("DELL");
		allowedValues.add("HP");

		// The same list object serves as both the allowed values and the string options, so a
		// change to one is a change to the other.
		reportRow.setAllowedValues(allowedValues);
		reportRow.setStringOptions(allowedValues);

		response = doTagValidation(reportRow);

		table = HttpTestUtil.getTable(response, "Table");
		assertEquals("prompt", reportRow.getFieldName(), table.getCellAsText(0, 0));

		// A stored value outside the options is kept as its own first entry, ahead of the
		// undefined entry: COMPAQ, then -- Undefined --, then DELL and HP in list order, with
		// COMPAQ selected.
		HttpTestUtil.validateDropDown(HttpTestUtil.getForm(response, "form"), "UDFIELD_3333", new String[]
		{ "COMPAQ", "-- Undefined --", "DELL", "HP" }, "COMPAQ");
		// Option values mirror the labels, except for the undefined entry, whose value is the
		// empty string.
		HttpTestUtil.validateDropDownValues(HttpTestUtil.getForm(response, "form"), "UDFIELD_3333", new String[]
		{ "COMPAQ", "", "DELL", "HP" }, "COMPAQ");
	}

	public void testDropdownList_WithoutLeftover() throws Exception
	{
		WebResponse response = null;
		WebTable table;

		AssetTemplateFormFieldValue reportRow = AssetTemplateFormFieldValue.getInstance();
		reportRow.setFieldName("FIELDNAME");
		reportRow.setDataType(13);
		reportRow.setAssetTemplateFieldID(new Long(3333L));
		// Here the stored value HP is one of the options, so no extra leading entry is added.
		reportRow.setValue("HP");
		List allowedValues = new ArrayList();
		allowedValues.add("DELL");
		allowedValues.add("HP");

		reportRow.setAllowedValues(allowedValues);
		reportRow.setStringOptions(allowedValues);

		response = doTagValidation(reportRow);

		table = HttpTestUtil.getTable(response, "Table");
		assertEquals("prompt", reportRow.getFieldName(), table.getCellAsText(0, 0));

		// The list starts directly with -- Undefined --, whose value is empty, and HP is selected
		// in place, giving three entries instead of four.
		HttpTestUtil.validateDropDown(HttpTestUtil.getForm(response, "form"), "UDFIELD_3333", new String[]
		{ "-- Undefined --", "DELL", "HP" }, "HP");
		HttpTestUtil.validateDropDownValues(HttpTestUtil.getForm(response, "form"), "UDFIELD_3333", new String[]
		{ "", "DELL", "HP" }, "HP");
	}

	/**
	 * Renders the field through the full tag lifecycle and returns it as a parsed HttpUnit page. A
	 * new tag and DestinyMockPageContext are created on every call, so output from earlier renders
	 * never builds up. The mock session holds the site admin session store under the key
	 * sessionStoreProxyKey.
	 */
	public WebResponse doTagValidation(AssetTemplateFormFieldValue fieldObject) throws Exception
	{
		AssetUserDefinedFieldTag myTag = new AssetUserDefinedFieldTag();
		DestinyMockPageContext context = new DestinyMockPageContext();

		// setup must already hold a site, and since it is static it is set only by suite().
		SessionStoreProxy store = BaseTestSetup.getSiteAdminSessionStore(setup.getSiteID());
		context.getSession().setAttribute("sessionStoreProxyKey", store);

		File file;

		int action;

		myTag.setPageContext(context);
		myTag.setFieldObject(fieldObject);

		// doStartTag must return 1, the value of JSP's Tag.EVAL_BODY_INCLUDE, and doEndTag must
		// return 6, Tag.EVAL_PAGE; any other return code fails the test before any markup is
		// checked.
		action = myTag.doStartTag();
		assertEquals("EVAL_BODY_INCLUDE", 1, action);

		String result = context.getOutput();

		action = myTag.doEndTag();
		assertEquals("EVAL_PAGE", 6, action);

		// Output is read again after doEndTag, and this later read is the one that gets checked
		// and wrapped.
		result = context.getOutput();
		assertNotNull(result);

		// The tag's markup goes inside a table with id Table in a form named form, because the
		// tests look up exactly these two names; row 0 of Table is then the field's own row.
		String response = "<html><head><title>blah</title></head><body><form name=\"form\"><table id=\"Table\">" + result + "</table>"
				+ "</form>" + "</body></html>";

		// HttpTestUtil loads the page from a file path, so the string is first written to a
		// temporary UTF-8 file.
		file = FileHelper.createTempFileFromString(response, "UTF-8");

		return HttpTestUtil.getWebResponseFromFile(file.getPath());

	}

	/**
	 * Same lifecycle as doTagValidation, but it also passes the unlimited-digital flag and turns
	 * edit mode on before rendering; testUnlimitedDoesNotShowAllItemFields depends on both
	 * settings.
	 */
	public WebResponse doTagValidationWithUnlimitedDigital(AssetTemplateFormFieldValue fieldObject, boolean unlimitedDigital) throws Exception
	{
		AssetUserDefinedFieldTag myTag = new AssetUserDefinedFieldTag();
		DestinyMockPageContext context = new DestinyMockPageContext();

		SessionStoreProxy store = BaseTestSetup.getSiteAdminSessionStore(setup.getSiteID());
		context.getSession().setAttribute("sessionStoreProxyKey", store);

		File file;

		int action;

		myTag.setPageContext(context);
		myTag.setFieldObject(fieldObject);

		// These setters must run before doStartTag, because the tag writes its output during the
		// start and end calls.
		myTag.setUnlimitedDigital(unlimitedDigital);
		myTag.setEditMode(true);

		action = myTag.doStartTag();
		assertEquals("EVAL_BODY_INCLUDE", 1, action);

		String result = context.getOutput();

		action = myTag.doEndTag();
		assertEquals("EVAL_PAGE", 6, action);

		result = context.getOutput();
		assertNotNull(result);

		String response = "<html><head><title>blah</title></head><body><form name=\"form\"><table id=\"Table\">" + result + "</table>"
				+ "</form>" + "</body></html>";

		file = FileHelper.createTempFileFromString(response, "UTF-8");

		return HttpTestUtil.getWebResponseFromFile(file.getPath());
	}

	/**
	 * Same lifecycle as doTagValidation, but it also gives the tag a bib ID, so the dropdown tests
	 * can make the options depend on rows tied to that bib.
	 */
	public WebResponse doTagValidationWithBibID(AssetTemplateFormFieldValue fieldObject, Long bibID) throws Exception
	{
		AssetUserDefinedFieldTag myTag = new AssetUserDefinedFieldTag();
		DestinyMockPageContext context = new DestinyMockPageContext();

		SessionStoreProxy store = BaseTestSetup.getSiteAdminSessionStore(setup.getSiteID());
		context.getSession().setAttribute("sessionStoreProxyKey", store);

		File file;

		int action;

		myTag.setPageContext(context);
		myTag.setFieldObject(fieldObject);

		// Every caller in these tests passes the bib ID of an asset it has just added.
		myTag.setBibID(bibID);

		action = myTag.doStartTag();
		assertEquals("EVAL_BODY_INCLUDE", 1, action);

		String result = context.getOutput();

		action = myTag.doEndTag();
		assertEquals("EVAL_PAGE", 6, action);

		result = context.getOutput();
		assertNotNull(result);

		String response = "<html><head><title>blah</title></head><body><form name=\"form\"><table id=\"Table\">" + result + "</table>"
				+ "</form>" + "</body></html>";

		file = FileHelper.createTempFileFromString(response, "UTF-8");

		return HttpTestUtil.getWebResponseFromFile(file.getPath());

	}

	/**
	 * Renders with asset item type 0, the one type under which
	 * testHandleDepreciationConventionValues shows every field it checks.
	 */
	public String buildControl(AssetTemplateFormFieldValue fieldObject) throws Exception
	{
		return buildControl(fieldObject, 0);
	}

	/**
	 * Returns the raw markup instead of a parsed page, for tests that check exact strings or an
	 * empty result. The asset item type is set before doStartTag, so it can suppress the whole
	 * row.
	 */
	public String buildControl(AssetTemplateFormFieldValue fieldObject, int assetItemType) throws Exception
	{
		AssetUserDefinedFieldTag myTag = new AssetUserDefinedFieldTag();
		DestinyMockPageContext context = new DestinyMockPageContext();

		SessionStoreProxy store = BaseTestSetup.getSiteAdminSessionStore(setup.getSiteID());
		context.getSession().setAttribute("sessionStoreProxyKey", store);

		int action;

		myTag.setPageContext(context);
		myTag.setFieldObject(fieldObject);
		myTag.setAssetItemType(assetItemType);

		action = myTag.doStartTag();
		assertEquals("EVAL_BODY_INCLUDE", 1, action);

		String result = context.getOutput();

		action = myTag.doEndTag();
		assertEquals("EVAL_PAGE", 6, action);

		result = context.getOutput();
		assertNotNull(result);

		// An empty string here means the tag wrote nothing for this field, and callers compare
		// against "" to assert a hidden row.
		return result;
	}

	public void testBuildSelectOptions_handlesNull() throws Exception
	{
		AssetTemplateFormFieldValue reportRow = AssetTemplateFormFieldValue.getInstance();
		reportRow.setFieldName("FIELDNAME");
		// Data type 12 builds a select from LongStringLookup options, which are keyed by Long.
		reportRow.setDataType(12);
		reportRow.setAssetTemplateFieldID(new Long(3333L));
		reportRow.setValue("1");

		LongStringLookupList list = new LongStringLookupList();
		list.add(new LongStringLookup(new Long(1), "One"));
		// An option with a null key renders with value=""; it sits between two numbered entries to
		// show that list order is kept.
		list.add(new LongStringLookup(null, "Null"));
		list.add(new LongStringLookup(new Long(2), "Two"));

		reportRow.setOptions(list);

		String response = null;

		response = buildControl(reportRow);

		// The expected text includes the tag's exact line breaks and indentation, a CRLF plus 13
		// spaces, so any change to the tag's whitespace fails this check. The value "1" selects
		// the option keyed 1.
		assertTrue("has options", response
				.contains("<option value=\"1\" selected=\"selected\">One</option>\r\n             <option value=\"\">Null</option>\r\n             <option value=\"2\">Two</option>"));

		// With a null value, the null-keyed option is selected instead, so a null value is matched
		// to the null key.
		reportRow.setValue(null);

		response = buildControl(reportRow);

		assertTrue("has options", response
				.contains("<option value=\"1\">One</option>\r\n             <option value=\"\" selected=\"selected\">Null</option>\r\n             <option value=\"2\">Two</option>"));
	}

	public void testHandleDepreciationConventionValues() throws Exception
	{
		// A single option keyed 1 is enough, because only whether the row appears is checked.
		LongStringLookupList list = new LongStringLookupList();
		list.add(new LongStringLookup(new Long(1), "One"));

		AssetTemplateFormFieldValue reportRow = AssetTemplateFormFieldValue.getInstance();
		reportRow.setFieldName("FIELDNAME");
		reportRow.setDataType(12);
		reportRow.setAssetTemplateFieldID(new Long(23L));
		reportRow.setValue("1");
		reportRow.setOptions(list);

		// The asset item type is the second argument, and each field ID below is rendered for
		// types 0, 2 and 1.
		String tagdata = buildControl(reportRow, 0);

		assertTrue("has row", tagdata.contains("FIELDNAME"));

		tagdata = buildControl(reportRow, 2);
		assertTrue("has row", tagdata.contains("FIELDNAME"));

		// Field 23 is shown for item types 0 and 2 and suppressed entirely for type 1, where the
		// tag's output is exactly empty.
		tagdata = buildControl(reportRow, 1);
		assertEquals("shouldn't have row", "", tagdata);

		// The same field object is reused, and its data type, field ID and value are all reset
		// before each group.
		reportRow.setDataType(3);
		reportRow.setAssetTemplateFieldID(new Long(21L));
		reportRow.setValue("1");

		tagdata = buildControl(reportRow, 0);
		assertTrue("has row", tagdata.contains("FIELDNAME"));

		// Field 21 is shown only for item type 0, and both type 2 and type 1 give empty output.
		tagdata = buildControl(reportRow, 2);
		assertEquals("shouldn't have row", "", tagdata);

		tagdata = buildControl(reportRow, 1);
		assertEquals("shouldn't have row", "", tagdata);

		reportRow.setDataType(3);
		reportRow.setAssetTemplateFieldID(new Long(22L));
		reportRow.setValue("1");

		tagdata = buildControl(reportRow, 0);
		assertTrue("has row", tagdata.contains("FIELDNAME"));

		// Field 22 follows the same pattern as field 23: shown for types 0 and 2, hidden for type
		// 1.
		tagdata = buildControl(reportRow, 2);
		assertTrue("has row", tagdata.contains("FIELDNAME"));

		tagdata = buildControl(reportRow, 1);
		assertEquals("shouldn't have row", "", tagdata);
	}

	/**
	 * Runs this class directly. DestinyConfigurator.configure is called before the runner, so its
	 * configuration is in place before any test executes.
	 */
	public static void main(String[] args)
	{
		DestinyConfigurator.configure();
		String[] testCaseName =
		{ AssetUserDefinedFieldTagTest.class.getName() };

		DestinyTestRunner.main(testCaseName);
	}

	public void testDropdownList_InstructionalClassification() throws Exception
	{
		try
		{
			// Paired with removeAdds in the finally block, which runs even when an assertion or
			// lookup fails, so rows added by the test are handed back for removal either way.
			setup.trackAdds();
			//generate all items from db for text
			AssetTemplateFormFieldValue reportRow = AssetTemplateFormFieldValue.getInstance();
			reportRow.setFieldName("Instructional Classification");
			// Data type 19 is the instructional classification dropdown for template field 34,
			// used here with template ID 1 and no bib.
			reportRow.setDataType(19);
			reportRow.setAssetTemplateFieldID(new Long(34L));
			reportRow.setAssetTemplateID(new Long(1));
			// The option IDs come from database lookups by classification name, but the labels can
			// differ from those names: the two digital entries carry a "(never barcode)" suffix.
			LongStringLookupList list = new LongStringLookupList();
			list.add(new LongStringLookup(null, "-- Undefined --"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName("Core")
					.getTextbookInstructionalClassificationID(), "Core"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName(
					"Digital Material").getTextbookInstructionalClassificationID(),
					"Digital Material (never barcode)"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName(
					"Digital Material - Auto Circ").getTextbookInstructionalClassificationID(),
					"Digital Material - Auto Circ (never barcode)"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName("Elective")
					.getTextbookInstructionalClassificationID(), "Elective"));
			list.add(new LongStringLookup(
					TextbookInstructionalClassification.findByName("Lab Manual").getTextbookInstructionalClassificationID(), "Lab Manual"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName("Novel")
					.getTextbookInstructionalClassificationID(), "Novel"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName("Reader")
					.getTextbookInstructionalClassificationID(), "Reader"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName("Study Guide")
					.getTextbookInstructionalClassificationID(), "Study Guide"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName("Workbook")
					.getTextbookInstructionalClassificationID(), "Workbook"));
			reportRow.setOptions(list);

			WebResponse response = doTagValidation(reportRow);
			// With no bib and template 1, all ten options come out in the order given and none is
			// selected, matching the null expected selection.
			HttpTestUtil.validateDropDown(HttpTestUtil.getForm(response, "form"), "UDFIELD_34", new String[]
			{ "-- Undefined --", "Core", "Digital Material (never barcode)", "Digital Material - Auto Circ (never barcode)", "Elective",
					"Lab Manual", "Novel", "Reader", "Study Guide", "Workbook", }, null);
			// The expected values are literal IDs, so this passes only when the seeded
			// classification rows have exactly these IDs; the order follows the list, not ID
			// order.
			HttpTestUtil.validateDropDownValues(HttpTestUtil.getForm(response, "form"), "UDFIELD_34", new String[]
			{ "", "1", "8", "9", "3", "7", "2", "5", "6", "4" }, null);
		}
		finally
		{
			setup.removeAdds();
		}
	}

	public void testUnlimitedDoesNotShowAllItemFields() throws Exception
	{
		try
		{
			setup.trackAdds();
			// Names are paired with field IDs and data types by index. The included IDs come from
			// AssetTemplateBaseSpecs.DEFAULT_TEMPLATE_ITEM_UNLIMITED_FIELD_IDS, so these names and
			// data types must follow that constant's order.
			String[] includedFieldNames =
			{ "Purchase Order", "Budget Category", "Purchase Price", "Status" };
			int[] includedFieldIDs = AssetTemplateBaseSpecs.DEFAULT_TEMPLATE_ITEM_UNLIMITED_FIELD_IDS;
			int[] includedDataTypes =
			{ 0, 18, 3, 8 };

			// Each of these fields must be hidden when unlimited digital is on.
			String[] notIncludedFieldNames =
			{ "Barcode", "Condition", "Home Location", "Date Acquired", "Custodian", "Department", "Funding Source",
					"District Identifier", "Serial Number", "Salvage Value", "Projected Life", "Item Categories" };
			int[] notIncludedFieldIDs =
			{ 2, 4, 6, 11, 7, 9, 23, 5, 18, 21, 22, 25 };
			int[] notIncludedDataTypes =
			{ 0, 9, 5, 2, 6, 10, 12, 0, 0, 3, 1, 1, 7, 14 };

			WebResponse response = null;

			AssetTemplateFormFieldValue reportRow = AssetTemplateFormFieldValue.getInstance();
			// Template ID 2 is set once and kept for every field; only the name, data type, field
			// ID and value change on each iteration.
			reportRow.setAssetTemplateID(new Long(2));

			// test that each non included field displays normally
			for (int i = 0; i < notIncludedFieldIDs.length; i++)
			{
				reportRow.setFieldName(notIncludedFieldNames[i]);
				reportRow.setDataType(notIncludedDataTypes[i]);
				reportRow.setAssetTemplateFieldID(new Long(notIncludedFieldIDs[i]));

				// Field ID 3 gets the value "0", and every other field renders with a null value.
				if (notIncludedFieldIDs[i] == 3)
				{
					reportRow.setValue("0");
				}
				else
				{
					reportRow.setValue(null);
				}

				// Each field is rendered twice, with unlimited digital off and then on. The check
				// is on the field name's text, which appears in the prompt cell whenever the row
				// is shown.
				response = doTagValidationWithUnlimitedDigital(reportRow, false);
				HttpTestUtil.validateResponseContains(response, notIncludedFieldNames[i]);
				response = doTagValidationWithUnlimitedDigital(reportRow, true);
				HttpTestUtil.validateResponseDoesNotContain(response, notIncludedFieldNames[i]);
			}

			// test that each included field displays in both cases
			for (int i = 0; i < includedFieldIDs.length; i++)
			{
				reportRow.setFieldName(includedFieldNames[i]);
				reportRow.setDataType(includedDataTypes[i]);
				reportRow.setAssetTemplateFieldID(new Long(includedFieldIDs[i]));

				if (includedFieldIDs[i] == 3)
				{
					reportRow.setValue("0");
				}
				else
				{
					reportRow.setValue(null);
				}

				// Fields in the unlimited set must show in both modes.
				response = doTagValidationWithUnlimitedDigital(reportRow, false);
				HttpTestUtil.validateResponseContains(response, includedFieldNames[i]);
				response = doTagValidationWithUnlimitedDigital(reportRow, true);
				HttpTestUtil.validateResponseContains(response, includedFieldNames[i]);
			}
		}
		finally
		{
			setup.removeAdds();
		}
	}

	public void testDropdownList_InstructionalClassification_SkipConsumableForUnsupportedStatuses() throws Exception
	{
		try
		{
			setup.trackAdds();
			// generate all items from db for text
			TestTextbookInstructionalClassification tic = TestTextbookInstructionalClassification.getInstance();
			tic.setName("AAA Consumable");
			tic.setConsumable(true);
			setup.add(tic);
			TestAssetAndItem asset = TestAssetAndItem.getInstance();
			asset.setBarcode(null);
			setup.add(asset);

			AssetTemplateFormFieldValue reportRow = AssetTemplateFormFieldValue.getInstance();
			reportRow.setFieldName("Instructional Classification");
			reportRow.setDataType(19);
			reportRow.setAssetTemplateFieldID(new Long(34L));
			reportRow.setAssetTemplateID(new Long(1));
			LongStringLookupList list = new LongStringLookupList();
			list.add(new LongStringLookup(null, "-- Undefined --"));
			// The new classification's ID exists only after setup.add, so this entry uses the
			// generated ID and the name set above.
			list.add(new LongStringLookup(tic.getTextbookInstructionalClassificationID(), tic.getName()));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName("Core")
					.getTextbookInstructionalClassificationID(), "Core"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName(
					"Digital Material").getTextbookInstructionalClassificationID(),
					"Digital Material (never barcode)"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName(
					"Digital Material - Auto Circ").getTextbookInstructionalClassificationID(),
					"Digital Material - Auto Circ (never barcode)"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName("Elective")
					.getTextbookInstructionalClassificationID(), "Elective"));
			list.add(new LongStringLookup(
					TextbookInstructionalClassification.findByName("Lab Manual").getTextbookInstructionalClassificationID(), "Lab Manual"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName("Novel")
					.getTextbookInstructionalClassificationID(), "Novel"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName("Reader")
					.getTextbookInstructionalClassificationID(), "Reader"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName("Study Guide")
					.getTextbookInstructionalClassificationID(), "Study Guide"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName("Workbook")
					.getTextbookInstructionalClassificationID(), "Workbook"));
			reportRow.setOptions(list);

			// Before any item with status 204 exists for the bib, the consumable entry is kept
			// second, right after -- Undefined --, and all eleven options render.
			WebResponse response = doTagValidationWithBibID(reportRow, asset.getBibID());
			HttpTestUtil.validateDropDown(HttpTestUtil.getForm(response, "form"), "UDFIELD_34", new String[]
			{ "-- Undefined --", tic.getName(), "Core", "Digital Material (never barcode)", "Digital Material - Auto Circ (never barcode)",
					"Elective", "Lab Manual", "Novel", "Reader", "Study Guide", "Workbook", }, null);
			// This expected value is built from the generated ID, unlike the fixed IDs of the
			// seeded rows.
			HttpTestUtil.validateDropDownValues(HttpTestUtil.getForm(response, "form"), "UDFIELD_34", new String[]
			{ "", "" + tic.getTextbookInstructionalClassificationID(), "1", "8", "9", "3", "7", "2", "5", "6", "4" }, null);

			// Adding one item with status 204 to the same bib is the only change between the two
			// renders.
			TestAssetItem item = TestAssetItem.getInstance();
			item.setBibID(asset.getBibID());
			item.setStatus(204L);
			item.setCopyBarcode(null);
			setup.add(item);
			// The second render drops only the consumable entry; the other ten, including both
			// digital entries, remain in the same order.
			response = doTagValidationWithBibID(reportRow, asset.getBibID());
			HttpTestUtil.validateDropDown(HttpTestUtil.getForm(response, "form"), "UDFIELD_34", new String[]
			{ "-- Undefined --", "Core", "Digital Material (never barcode)", "Digital Material - Auto Circ (never barcode)", "Elective",
					"Lab Manual", "Novel", "Reader", "Study Guide", "Workbook", }, null);
			HttpTestUtil.validateDropDownValues(HttpTestUtil.getForm(response, "form"), "UDFIELD_34", new String[]
			{ "", "1", "8", "9", "3", "7", "2", "5", "6", "4" }, null);
		}
		finally
		{
			setup.removeAdds();
		}
	}

	public void testDropdownList_InstructionalClassification_BibWithComponents() throws Exception
	{
		try
		{
			setup.trackAdds();
			// generate all items from db for text
			AssetTemplateFormFieldValue reportRow = AssetTemplateFormFieldValue.getInstance();
			reportRow.setFieldName("Instructional Classification");
			reportRow.setDataType(19);
			reportRow.setAssetTemplateFieldID(new Long(34L));
			reportRow.setAssetTemplateID(new Long(1));

			TestAsset asset = TestAsset.getInstance();
			setup.add(asset);

			// Attaches one component to the asset's bib, and this is the only difference from the
			// plain instructional classification test.
			TestBibComponent comp = TestBibComponent.getInstance(asset);
			setup.add(comp);

			LongStringLookupList list = new LongStringLookupList();
			list.add(new LongStringLookup(null, "-- Undefined --"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName("Core")
					.getTextbookInstructionalClassificationID(), "Core"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName(
					"Digital Material").getTextbookInstructionalClassificationID(),
					"Digital Material (never barcode)"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName(
					"Digital Material - Auto Circ").getTextbookInstructionalClassificationID(),
					"Digital Material - Auto Circ (never barcode)"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName("Elective")
					.getTextbookInstructionalClassificationID(), "Elective"));
			list.add(new LongStringLookup(
					TextbookInstructionalClassification.findByName("Lab Manual").getTextbookInstructionalClassificationID(), "Lab Manual"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName("Novel")
					.getTextbookInstructionalClassificationID(), "Novel"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName("Reader")
					.getTextbookInstructionalClassificationID(), "Reader"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName("Study Guide")
					.getTextbookInstructionalClassificationID(), "Study Guide"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName("Workbook")
					.getTextbookInstructionalClassificationID(), "Workbook"));
			reportRow.setOptions(list);

			// With a component on the bib, both "(never barcode)" digital entries are removed,
			// leaving eight options, and the values skip 8 and 9 accordingly.
			WebResponse response = doTagValidationWithBibID(reportRow, asset.getBibID());
			HttpTestUtil.validateDropDown(HttpTestUtil.getForm(response, "form"), "UDFIELD_34", new String[]
			{ "-- Undefined --", "Core", "Elective", "Lab Manual", "Novel", "Reader", "Study Guide", "Workbook", }, null);
			HttpTestUtil.validateDropDownValues(HttpTestUtil.getForm(response, "form"), "UDFIELD_34", new String[]
			{ "", "1", "3", "7", "2", "5", "6", "4" }, null);
		}
		finally
		{
			setup.removeAdds();
		}
	}

	public void testDropdownList_InstructionalClassification_SoftwareTemplate() throws Exception
	{
		try
		{
			setup.trackAdds();
			// generate all items from db for text
			AssetTemplateFormFieldValue reportRow = AssetTemplateFormFieldValue.getInstance();
			reportRow.setFieldName("Instructional Classification");
			reportRow.setDataType(19);
			reportRow.setAssetTemplateFieldID(new Long(34L));

			// The template comes from getInstance(true) and is stored as software; its generated
			// ID becomes the field's template ID, and no bib is set.
			TestAssetTemplate software = TestAssetTemplate.getInstance(true);
			setup.add(software);

			reportRow.setAssetTemplateID(software.getAssetTemplateID());

			LongStringLookupList list = new LongStringLookupList();
			list.add(new LongStringLookup(null, "-- Undefined --"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName("Core")
					.getTextbookInstructionalClassificationID(), "Core"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName(
					"Digital Material").getTextbookInstructionalClassificationID(),
					"Digital Material (never barcode)"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName(
					"Digital Material - Auto Circ").getTextbookInstructionalClassificationID(),
					"Digital Material - Auto Circ (never barcode)"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName("Elective")
					.getTextbookInstructionalClassificationID(), "Elective"));
			list.add(new LongStringLookup(
					TextbookInstructionalClassification.findByName("Lab Manual").getTextbookInstructionalClassificationID(), "Lab Manual"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName("Novel")
					.getTextbookInstructionalClassificationID(), "Novel"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName("Reader")
					.getTextbookInstructionalClassificationID(), "Reader"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName("Study Guide")
					.getTextbookInstructionalClassificationID(), "Study Guide"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName("Workbook")
					.getTextbookInstructionalClassificationID(), "Workbook"));
			reportRow.setOptions(list);

			// The same eight-option result as in the component case is expected: the two digital
			// entries are dropped for this template.
			WebResponse response = doTagValidation(reportRow);
			HttpTestUtil.validateDropDown(HttpTestUtil.getForm(response, "form"), "UDFIELD_34", new String[]
			{ "-- Undefined --", "Core", "Elective", "Lab Manual", "Novel", "Reader", "Study Guide", "Workbook", }, null);
			HttpTestUtil.validateDropDownValues(HttpTestUtil.getForm(response, "form"), "UDFIELD_34", new String[]
			{ "", "1", "3", "7", "2", "5", "6", "4" }, null);
		}
		finally
		{
			setup.removeAdds();
		}
	}

	public void testDropdownList_InstructionalClassification_SoftwareTemplate_Child() throws Exception
	{
		try
		{
			setup.trackAdds();
			// generate all items from db for text
			AssetTemplateFormFieldValue reportRow = AssetTemplateFormFieldValue.getInstance();
			reportRow.setFieldName("Instructional Classification");
			reportRow.setDataType(19);
			reportRow.setAssetTemplateFieldID(new Long(34L));

			TestAssetTemplate software = TestAssetTemplate.getInstance(true);
			setup.add(software);

			// A second template of the same kind is made the child of the first through
			// setParentID, and the field uses the child's ID.
			TestAssetTemplate software_child = TestAssetTemplate.getInstance(true);
			software_child.setParentID(software.getAssetTemplateID());
			setup.add(software_child);

			reportRow.setAssetTemplateID(software_child.getAssetTemplateID());

			LongStringLookupList list = new LongStringLookupList();
			list.add(new LongStringLookup(null, "-- Undefined --"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName("Core")
					.getTextbookInstructionalClassificationID(), "Core"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName(
					"Digital Material").getTextbookInstructionalClassificationID(),
					"Digital Material (never barcode)"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName(
					"Digital Material - Auto Circ").getTextbookInstructionalClassificationID(),
					"Digital Material - Auto Circ (never barcode)"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName("Elective")
					.getTextbookInstructionalClassificationID(), "Elective"));
			list.add(new LongStringLookup(
					TextbookInstructionalClassification.findByName("Lab Manual").getTextbookInstructionalClassificationID(), "Lab Manual"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName("Novel")
					.getTextbookInstructionalClassificationID(), "Novel"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName("Reader")
					.getTextbookInstructionalClassificationID(), "Reader"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName("Study Guide")
					.getTextbookInstructionalClassificationID(), "Study Guide"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName("Workbook")
					.getTextbookInstructionalClassificationID(), "Workbook"));
			reportRow.setOptions(list);

			// The child template must filter the dropdown the same way its parent does, dropping
			// both digital entries.
			WebResponse response = doTagValidation(reportRow);
			HttpTestUtil.validateDropDown(HttpTestUtil.getForm(response, "form"), "UDFIELD_34", new String[]
			{ "-- Undefined --", "Core", "Elective", "Lab Manual", "Novel", "Reader", "Study Guide", "Workbook", }, null);
			HttpTestUtil.validateDropDownValues(HttpTestUtil.getForm(response, "form"), "UDFIELD_34", new String[]
			{ "", "1", "3", "7", "2", "5", "6", "4" }, null);
		}
		finally
		{
			setup.removeAdds();
		}
	}

	public void testDropdownList_InstructionalClassification_SkipNeverBarcodeForResourceContainers() throws Exception
	{
		try
		{
			setup.trackAdds();
			// generate all items from db for text
			TestTextbookInstructionalClassification tic = TestTextbookInstructionalClassification.getInstance();
			tic.setName("AAA never barcode");
			tic.setNeverBarcode(true);
			setup.add(tic);
			TestAsset asset = TestAsset.getInstance();
			asset.setResourceContainer(true);
			setup.add(asset);

			AssetTemplateFormFieldValue reportRow = AssetTemplateFormFieldValue.getInstance();
			reportRow.setFieldName("Instructional Classification");
			reportRow.setDataType(19);
			reportRow.setAssetTemplateFieldID(new Long(34L));
			reportRow.setAssetTemplateID(new Long(1));
			// The options passed in already leave out the two digital entries and the new
			// classification, so the list holds eight entries.
			LongStringLookupList list = new LongStringLookupList();
			list.add(new LongStringLookup(null, "-- Undefined --"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName("Core")
					.getTextbookInstructionalClassificationID(), "Core"));

			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName("Elective")
					.getTextbookInstructionalClassificationID(), "Elective"));
			list.add(new LongStringLookup(
					TextbookInstructionalClassification.findByName("Lab Manual").getTextbookInstructionalClassificationID(), "Lab Manual"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName("Novel")
					.getTextbookInstructionalClassificationID(), "Novel"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName("Reader")
					.getTextbookInstructionalClassificationID(), "Reader"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName("Study Guide")
					.getTextbookInstructionalClassificationID(), "Study Guide"));
			list.add(new LongStringLookup(TextbookInstructionalClassification.findByName("Workbook")
					.getTextbookInstructionalClassificationID(), "Workbook"));
			reportRow.setOptions(list);

			// For the resource-container bib, the rendered dropdown must match the supplied eight
			// entries exactly and in order, with none selected.
			WebResponse response = doTagValidationWithBibID(reportRow, asset.getBibID());
			HttpTestUtil.validateDropDown(HttpTestUtil.getForm(response, "form"), "UDFIELD_34", new String[]
			{ "-- Undefined --", "Core", "Elective", "Lab Manual", "Novel", "Reader", "Study Guide", "Workbook" }, null);
			HttpTestUtil.validateDropDownValues(HttpTestUtil.getForm(response, "form"), "UDFIELD_34", new String[]
			{ "", "1", "3", "7", "2", "5", "6", "4" }, null);
		}
		finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * Builds the suite for the JUnit runner and assigns the static setup. By default the suite
	 * holds only the never-barcode resource-container test. When the test_type system property is
	 * set, or the suite has no cases, it is replaced by what getSpecificTestMethods returns for
	 * this class.
	 */
	public static Test suite()
	{
		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();
		newSuite.addTest(new AssetUserDefinedFieldTagTest("testDropdownList_InstructionalClassification_SkipNeverBarcodeForResourceContainers"));
		// to run specific tests
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
			newSuite = getSpecificTestMethods(AssetUserDefinedFieldTagTest.class);
		// BaseTestSetup wraps the chosen suite and is returned in its place; storing it in the
		// static field is what gives every render helper its site ID.
		setup = new BaseTestSetup(newSuite);
		return setup;
	}
}
