/*
 * Checks the HTML text produced by HtmlHelper's static render methods and by trees of HtmlElement
 * objects. Those trees are built with createChildElement and then turned into text with render().
 * Every test compares the output with an exact expected string, so attribute order, quoting, the
 * CR-LF after each tag and text line, and indentation all have to match. Image sources are not
 * written out in the tests. Each test instead asks the user context's locale helper for the
 * localized path of the same image and splices it into the expected text. suite() wraps the
 * selected tests in a BaseTestSetup and keeps that wrapper in the static setup field.
 */
package com.lanvalix.fsc.destiny.client.common.html;

import com.lanvalix.fsc.common.StringStringLookup;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.ejb.LookupSpecs;
import com.lanvalix.fsc.destiny.util.lookup.LongStringLookup;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * HtmlHelperTest.
 */
public class HtmlHelperTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String UTIL_JAR_FILE = "util.jar";
    /**
     * Assigned each time suite() runs and null until then; it holds the same object that suite()
     * returns.
     */
    public static BaseTestSetup setup = null;

    /**
     * Creates this object.
     * 
     * @param name
     */
    public HtmlHelperTest(final String name) {
        super(name);
    }

    /**
     * setUp.
     * 
     * @throws Exception
     */
    protected void setUp() throws Exception {
        super.setUp();
    }

    /**
     * tearDown.
     * 
     * @throws Exception
     */
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Testing the ability to generate links.
     * 
     * @throws Exception
     */
    public void testRenderLink() throws Exception {
        // A link renders on one line with no trailing line break, and the extra attributes follow
        // href in the order the array gives them.
        String expResult = "<a href=\"http://www.yahoo.com\" target=\"_blank\">Test goes here</a>";
        String result = HtmlHelper.renderLink("http://www.yahoo.com", "Test goes here", new HtmlAttr[] {HtmlAttr.target("_blank")});
        assertEquals(expResult, result);
    }

    /**
     * testRenderLinkNoAttr.
     * 
     * @throws Exception
     */
    public void testRenderLinkNoAttr() throws Exception {
        // Without an attribute array, only href appears inside the anchor tag.
        String expResult = "<a href=\"http://www.yahoo.com\">Test goes here</a>";
        String result = HtmlHelper.renderLink("http://www.yahoo.com", "Test goes here");
        assertEquals(expResult, result);
    }

    /**
     * testRenderEmptyWithData.
     * 
     * @throws Exception
     */
    public void testRenderEmptyWithData() throws Exception {
        // An EMPTY element contributes no tag of its own: the expected text is just its two td
        // children rendered one after the other.
        HtmlElement empty = new HtmlElement(HtmlElementType.EMPTY);
        HtmlElement td = empty.createChildElement("td", new HtmlAttr[] {HtmlAttr.colspan("3")});
        td.createChildElement("img", new HtmlAttr[] {HtmlAttr.src("/rg/h.gif", true), HtmlAttr.width("50")});
        HtmlElement td2 = empty.createChildElement("td", new HtmlAttr[] {HtmlAttr.htmlclass("ColRow")});
        td2.setValue("Cool Data");

        // Only the prefix of the localized path is asserted, so any suffix after cachevers= is
        // accepted, as long as render() writes the same path into the img tag.
        String imageSource = UserContext.getMyContextLocaleHelper().getLocalizedImagePath("/rg/h.gif");
        assertTrue("image source path", imageSource.startsWith("/images/en/rg/h.gif?cachevers="));

        // The img has no children and no value, so it is expected as one self-closing line; a td
        // with a value puts the value on its own line between the open and close tags.
        String expected = new StringBuilder()
                .append("<td colspan=\"3\">\r\n")
                .append("<img src=\"").append(imageSource).append("\" width=\"50\"/>\r\n")
                .append("</td>\r\n")
                .append("<td class=\"ColRow\">\r\n")
                .append("Cool Data\r\n")
                .append("</td>\r\n")
                .toString();
        String result = empty.render();
        assertEquals(expected, result);

    }

    /**
     * testRenderCheckbox.
     * 
     * @throws Exception
     */
    public void testRenderCheckbox() throws Exception {
        // Passing true adds checked="checked" between the name and the extra attributes, and the
        // tag ends with a plain ">" with no slash and no line break.
        String expResult = "<input type=\"checkbox\" name=\"green\" checked=\"checked\" value=\"4\">";
        String result = HtmlHelper.renderCheckbox("green", true, new HtmlAttr[] {HtmlAttr.value("4")});
        assertEquals(expResult, result);
    }

    /**
     * testComplexTable.
     * 
     * @throws Exception
     */
    public void testComplexTable() throws Exception {
        // Attributes appear in the output in array order: width, border, cellpadding, cellspacing.
        HtmlElement table = new HtmlElement("table", new HtmlAttr[] {HtmlAttr.width("100%"), HtmlAttr.border("0"),
                HtmlAttr.cellpadding("0"), HtmlAttr.cellspacing("0")});
        HtmlElement tr = table.createChildElement("tr", new HtmlAttr[] {HtmlAttr.valign("top")});
        HtmlElement td = tr.createChildElement("td", new HtmlAttr[] {HtmlAttr.colspan("3")});
        td.createChildElement("img", new HtmlAttr[] {HtmlAttr.src("/rg/h.gif", true), HtmlAttr.width("50")});
        HtmlElement td2 = tr.createChildElement("td", new HtmlAttr[] {HtmlAttr.htmlclass("ColRow")});
        td2.setValue("Cool Data");

        String imageSource = UserContext.getMyContextLocaleHelper().getLocalizedImagePath("/rg/h.gif");
        assertTrue("image source path", imageSource.startsWith("/images/en/rg/h.gif?cachevers="));

        // This is the same tree as the previous test, nested in table and tr; with no rules set,
        // every line is expected to start at column zero.
        String expected = new StringBuilder()
                .append("<table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n")
                .append("<tr valign=\"top\">\r\n")
                .append("<td colspan=\"3\">\r\n")
                .append("<img src=\"").append(imageSource).append("\" width=\"50\"/>\r\n")
                .append("</td>\r\n")
                .append("<td class=\"ColRow\">\r\n")
                .append("Cool Data\r\n")
                .append("</td>\r\n")
                .append("</tr>\r\n")
                .append("</table>\r\n")
                .toString();
        String result = table.render();
        assertEquals(expected, result);

    }

    /**
     * testComplexTableWithIndention.
     * 
     * @throws Exception
     */
    public void testComplexTableWithIndention() throws Exception {
        // With these rules the expected text starts the table at three spaces and adds three per
        // nesting level: table 3, tr 6, td 9, and the img and the text value 12.
        HtmlRules rules = new HtmlRules(true, true, false, 3, 3);
        HtmlElement table = new HtmlElement("table", new HtmlAttr[] {HtmlAttr.width("100%"), HtmlAttr.border("0"),
                HtmlAttr.cellpadding("0"), HtmlAttr.cellspacing("0")});
        // Rules are set only on the root table, yet the expected text indents every descendant, so
        // the children created afterwards follow the root's rules.
        table.setRules(rules);
        HtmlElement tr = table.createChildElement("tr", new HtmlAttr[] {HtmlAttr.valign("top")});
        HtmlElement td = tr.createChildElement("td", new HtmlAttr[] {HtmlAttr.colspan("3")});
        td.createChildElement("img", new HtmlAttr[] {HtmlAttr.src("/rg/h.gif", true), HtmlAttr.width("50")});
        HtmlElement td2 = tr.createChildElement("td", new HtmlAttr[] {HtmlAttr.htmlclass("ColRow")});
        td2.setValue("Cool Data");

        String imageSource = UserContext.getMyContextLocaleHelper().getLocalizedImagePath("/rg/h.gif");
        assertTrue("image source path", imageSource.startsWith("/images/en/rg/h.gif?cachevers="));

        String expected = new StringBuilder()
                .append("   <table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n")
                .append("      <tr valign=\"top\">\r\n")
                .append("         <td colspan=\"3\">\r\n")
                .append("            <img src=\"").append(imageSource).append("\" width=\"50\"/>\r\n")
                .append("         </td>\r\n")
                .append("         <td class=\"ColRow\">\r\n")
                .append("            Cool Data\r\n")
                .append("         </td>\r\n")
                .append("      </tr>\r\n")
                .append("   </table>\r\n")
                .toString();
        String result = table.render();
        // The printout only helps to compare the text by eye; the assertion below decides the
        // result.
        System.out.println("\r\n" + result);
        assertEquals(expected, result);
    }

    /**
     * testComplexTableWithIndentionAndElementTypes.
     * 
     * @throws Exception
     */
    public void testComplexTableWithIndentionAndElementTypes() throws Exception {
        // The tree is built from HtmlElementType constants and never calls setRules. Even so, the
        // expected text has the same three-space-per-level indentation as the test above.
        HtmlElement table = new HtmlElement(HtmlElementType.TABLE, new HtmlAttr[] {HtmlAttr.width("100%"), HtmlAttr.border("0"),
                HtmlAttr.cellpadding("0"), HtmlAttr.cellspacing("0")});
        HtmlElement tr = table.createChildElement(HtmlElementType.TR, new HtmlAttr[] {HtmlAttr.valign("top")});
        HtmlElement td = tr.createChildElement(HtmlElementType.TD, new HtmlAttr[] {HtmlAttr.colspan("3")});
        td.createChildElement(HtmlElementType.IMG, new HtmlAttr[] {HtmlAttr.src("/rg/h.gif", true),
                HtmlAttr.width("50")});
        HtmlElement td2 = tr.createChildElement(HtmlElementType.TD, new HtmlAttr[] {HtmlAttr.htmlclass("ColRow")});
        td2.setValue("Cool Data");

        String imageSource = UserContext.getMyContextLocaleHelper().getLocalizedImagePath("/rg/h.gif");
        assertTrue("image source path", imageSource.startsWith("/images/en/rg/h.gif?cachevers="));

        String expected = new StringBuilder()
                .append("   <table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n")
                .append("      <tr valign=\"top\">\r\n")
                .append("         <td colspan=\"3\">\r\n")
                .append("            <img src=\"").append(imageSource).append("\" width=\"50\"/>\r\n")
                .append("         </td>\r\n")
                .append("         <td class=\"ColRow\">\r\n")
                .append("            Cool Data\r\n")
                .append("         </td>\r\n")
                .append("      </tr>\r\n")
                .append("   </table>\r\n")
                .toString();
        String result = table.render();
        System.out.println("\r\n" + result);
        assertEquals(expected, result);

    }

    /**
     * testTrBasic.
     * 
     * @throws Exception
     */
    public void testTrBasic() throws Exception {
        // The inner renderData result is passed as the outer element's content; it already ends in
        // CR-LF, and the expected text shows no blank line between the inner td close tag and the
        // outer tr close tag.
        String result = HtmlHelper.renderData("tr", HtmlHelper.renderData("td", "My Cool Text", new HtmlAttr[] {HtmlAttr.htmlclass("ColRow"), HtmlAttr.colspan("3")}),
                new HtmlAttr[] {HtmlAttr.valign("top")});
        assertEquals("<tr valign=\"top\">\r\n<td class=\"ColRow\" colspan=\"3\">\r\nMy Cool Text\r\n</td>\r\n</tr>\r\n", result);
    }

    /**
     * testTdBasic.
     * 
     * @throws Exception
     */
    public void testTdBasic() throws Exception {
        // Both attributes follow the tag name in array order, and the text sits on its own line.
        assertEquals("<td class=\"ColRow\" colspan=\"3\">\r\nMy Cool Text\r\n</td>\r\n", HtmlHelper.renderData("td", "My Cool Text", new HtmlAttr[] {
                HtmlAttr.htmlclass("ColRow"), HtmlAttr.colspan("3")}));
    }

    /**
     * testRenderDropdownLongs.
     * 
     * @throws Exception
     */
    public void testRenderDropdownLongs() throws Exception {
        // The id is copied from the name, and the extra attributes follow in array order. The
        // first entry lies outside any group. Each optgroup is closed before the next one opens,
        // and the last is closed before the select ends. Only value 54 is marked selected.
        String expected = "<select name=\"bobo\" id=\"bobo\" onchange=\"form.submit()\" class=\"ColRowBold\">\r\n" + "<option value=\"50\">Fred</option>\r\n"
                + "<optgroup label=\"Group 1\">\r\n" + "<option value=\"51\">Fred2</option>\r\n"
                + "<option value=\"52\">Fred3</option>\r\n" + "</optgroup>\r\n" + "<optgroup label=\"Group 2\">\r\n"
                + "<option value=\"54\" selected>Fred4</option>\r\n" + "<option value=\"55\">Fred5</option>\r\n" + "</optgroup>\r\n" + "</select>\r\n";

        List<LongStringLookup> lsl = new ArrayList<LongStringLookup>();
        lsl.add(new LongStringLookup(new Long(50), "Fred"));
        // An entry whose key is LookupSpecs.OPTGROUP_ID is rendered as a group header, with its
        // text as the label, not as an option.
        lsl.add(new LongStringLookup(LookupSpecs.OPTGROUP_ID, "Group 1"));
        lsl.add(new LongStringLookup(new Long(51), "Fred2"));
        lsl.add(new LongStringLookup(new Long(52), "Fred3"));
        lsl.add(new LongStringLookup(LookupSpecs.OPTGROUP_ID, "Group 2"));
        lsl.add(new LongStringLookup(new Long(54), "Fred4"));
        lsl.add(new LongStringLookup(new Long(55), "Fred5"));
        // The selected value 54 is passed as a Long to match the lookup keys; the fourth argument
        // is null.
        String result = HtmlHelper.renderDropdown("bobo", lsl, new Long(54), null, new HtmlAttr[] {HtmlAttr.onchange("form.submit()"),
                HtmlAttr.htmlclass("ColRowBold")});

        System.out.println(result);
        assertEquals(expected, result);
    }

    /**
     * testRenderDropdownStrings.
     * 
     * @throws Exception
     */
    public void testRenderDropdownStrings() throws Exception {
        String expected = "<select name=\"bobo\" id=\"bobo\" onchange=\"form.submit()\" class=\"ColRowBold\">\r\n" + "<option value=\"50\">Fred</option>\r\n"
                + "<optgroup label=\"Group 1\">\r\n" + "<option value=\"51\">Fred2</option>\r\n"
                + "<option value=\"52\">Fred3</option>\r\n" + "</optgroup>\r\n" + "<optgroup label=\"Group 2\">\r\n"
                + "<option value=\"54\" selected>Fred4</option>\r\n" + "<option value=\"55\">Fred5</option>\r\n" + "</optgroup>\r\n" + "</select>\r\n";

        List<StringStringLookup> lsl = new ArrayList<StringStringLookup>();
        lsl.add(new StringStringLookup("50", "Fred"));
        // With string lookups, the key "OPTGROUP" plays the group-header role, and the expected
        // output is identical to the Long version above.
        lsl.add(new StringStringLookup("OPTGROUP", "Group 1"));
        lsl.add(new StringStringLookup("51", "Fred2"));
        lsl.add(new StringStringLookup("52", "Fred3"));
        lsl.add(new StringStringLookup("OPTGROUP", "Group 2"));
        lsl.add(new StringStringLookup("54", "Fred4"));
        lsl.add(new StringStringLookup("55", "Fred5"));
        // The selected value is passed as the string "54" here, matching the string keys.
        String result = HtmlHelper.renderDropdown("bobo", lsl, "54", null, new HtmlAttr[] {HtmlAttr.onchange("form.submit()"), HtmlAttr.htmlclass("ColRowBold")});

        System.out.println(result);
        assertEquals(expected, result);
    }

    /**
     * The main program for the HtmlHelperTest class.
     * 
     * @param args The command line arguments
     */
    public static void main(final String[] args) {
        final String[] testCaseName = {HtmlHelperTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Standard suite() method.
     * 
     * @return Test or TestSuite
     */
    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        //Note:  use different tests based on the test type specified.
        if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1)) {
            newSuite = getSpecificTestMethods(HtmlHelperTest.class);
        }
        // The returned wrapper, not the bare suite, is what the runner receives, and it is also
        // kept in the static setup field.
        setup = new BaseTestSetup(newSuite);
        return (setup);
    }

} // HtmlHelperTest
