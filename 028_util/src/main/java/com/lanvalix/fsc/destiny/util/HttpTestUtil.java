package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.meterware.httpunit.SubmitButton;
import com.meterware.httpunit.TableCell;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebForm;
import com.meterware.httpunit.WebLink;
import com.meterware.httpunit.WebResponse;
import com.meterware.httpunit.WebTable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * HttpUnit helpers for tests of the server's web pages: where the server is (the Tomcat base URI),
 * the pages' main form, links, table cells and message box, and the checks that tests make on them.
 * A failed check fails the test with an AssertionFailedError.
 */
public final class HttpTestUtil {
    /** The base URI of the server, as a transient object of the user context or a system property. */
    public static final String PROPERTY_TOMCAT_BASE_URI = "tomcat.base.uri";
    /** The server's HTTP port. */
    public static final String PROPERTY_TOMCAT_PORT = "TOMCAT_PORT";
    /** The form that every page carries beside its own. */
    private static final String PRODUCT_VIEW_TYPE_FORM = "common_servlet_ProductViewTypeForm";
    private static final String DEFAULT_PAGE_TITLE = "Destiny Application";
    private static final String REMOVE_BLOCK_START = "//RemoveBlockStart";
    private static final String REMOVE_BLOCK_END = "//RemoveBlockEnd";

    private HttpTestUtil() {
    }

    private static void assertNotNull(String name, Object value) {
        Assert.assertNotNull(name + " must NOT be null", value);
    }

    // Where the server is
    /////////////////////////

    public static String getDestinyHttpPortRaw() {
        return System.getProperty(PROPERTY_TOMCAT_PORT, "80");
    }

    /** @return the server's URI on this machine, with its port */
    public static String getDestinyHttpPort() {
        return "http://" + getLocalHostNoProtocol();
    }

    public static String getLocalHostNoProtocol() {
        String port = getDestinyHttpPortRaw();
        return "80".equals(port) ? "localhost" : "localhost:" + port;
    }

    public static String getLocalHost() {
        return getDestinyHttpPort();
    }

    public static String getLocalHostWithHttpsProtocol() {
        return "https://" + getLocalHostNoProtocol();
    }

    public static String getTomcatURI() {
        String uri = (String) UserContext.getMyTransientObject(PROPERTY_TOMCAT_BASE_URI);
        if (uri == null) {
            uri = System.getProperty(PROPERTY_TOMCAT_BASE_URI);
        }
        return uri != null ? uri : getDestinyHttpPort();
    }

    public static Boolean isTomcatURISecure() {
        return Boolean.valueOf(getTomcatURI().toLowerCase().startsWith("https://"));
    }

    /** @return the server's root, with the district's context in consortium mode */
    public static String getDistrictTomcatURI() {
        String uri = getTomcatURI() + "/";
        if (ContextManager.getContextManager().isInConsortiumMode()) {
            uri = addParam(uri, "context", UserContext.getMyContextName());
        }
        return uri;
    }

    public static String getBaseURI() {
        String uri = getTomcatURI() + "/common/welcome.jsp";
        String contextName = getMemberContextName();
        return contextName != null ? addParam(uri, "context", contextName) : uri;
    }

    public static String getHomePageURI(Long siteID) {
        return getHomePageURI(siteID, getMemberContextName());
    }

    public static String getHomePageURI(Long siteID, String contextName) {
        assertNotNull("siteID", siteID);
        String uri = getTomcatURI() + "/common/welcome.jsp?site=" + siteID;
        return contextName != null && contextName.length() > 0 ? addParam(uri, "context", contextName) : uri;
    }

    /** @return the name of the thread's consortium member context, or null outside of one */
    private static String getMemberContextName() {
        UserContext context = UserContext.getMyThreadUserContext();
        DistrictContext district = context != null ? context.getDistrictContext() : null;
        return district != null && district.getMemberID() != null ? district.getContextName() : null;
    }

    private static String addParam(String uri, String name, String value) {
        return uri + (uri.indexOf('?') < 0 ? "?" : "&") + name + "=" + value;
    }

    public static WebResponse gimmeFrontPage(WebConversation wc) throws Exception {
        assertNotNull("wc", wc);
        return wc.getResponse(getTomcatURI() + "/common/welcome.jsp");
    }

    public static WebResponse gimmeFrontPageConsortium(WebConversation wc) throws Exception {
        assertNotNull("wc", wc);
        return wc.getResponse(getBaseURI());
    }

    public static WebResponse gimmeMiniFrontPage(WebConversation wc) throws Exception {
        assertNotNull("wc", wc);
        return wc.getResponse(getDistrictTomcatURI());
    }

    /** Opens the server's JMX console as the given user (basic authentication). */
    public static WebResponse loginToJMXConsole(String userName, String password) throws Exception {
        assertNotNull("userName", userName);
        assertNotNull("password", password);
        WebConversation wc = new WebConversation();
        wc.setAuthorization(userName, password);
        return wc.getResponse(getTomcatURI() + "/jmx-console/");
    }

    /** Reloads the page and checks that it is a finished page of the server. */
    public static WebResponse refresh(WebConversation wc, WebResponse response) throws Exception {
        assertNotNull("wc", wc);
        assertNotNull("response", response);
        WebResponse result = wc.getResponse(response.getURL().toString());
        validatePage(result);
        return result;
    }

    private static void validatePage(WebResponse response) throws Exception {
        String text = response.getText();
        Assert.assertFalse("Should NOT have found '<%' within the response", text.indexOf("<%") >= 0);
        Assert.assertFalse("Should NOT have found system errors within the response",
                           text.indexOf("The system has encountered an error") >= 0);
        String title = response.getTitle();
        Assert.assertFalse("Page title was not set, it was set as the default page title of '" + DEFAULT_PAGE_TITLE + "'",
                           title == null || title.trim().length() == 0 || DEFAULT_PAGE_TITLE.equals(title.trim()));
    }

    public static WebResponse getWebResponseFromFile(String path) throws Exception {
        return new WebConversation().getResponse(new File(path).toURI().toURL().toString());
    }

    /** Writes the page to a temporary file and returns it, to look at a page a test got. */
    public static File writeResponseToFile(WebResponse response) throws Exception {
        assertNotNull("response", response);
        File file = File.createTempFile("response", ".html");
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(response.getText().getBytes("UTF-8"));
        }
        finally {
            out.close();
        }
        return file;
    }

    /** Creates an empty file of the given name in the temporary folder. */
    public static File createTestFile(String fileName) throws IOException {
        assertNotNull("fileName", fileName);
        if (fileName.length() == 0 || fileName.indexOf('\0') >= 0) {
            throw new FileNotFoundException("Not a file name: '" + fileName + "'");
        }
        File file = new File(System.getProperty("java.io.tmpdir"), fileName);
        new FileOutputStream(file).close();
        return file;
    }

    // Forms
    /////////////////////////

    /** @return the name of the page's own form, or null */
    public static String getFormNameNoAssert(WebResponse response) {
        WebForm form = getFormNoAssert(response);
        return form != null ? form.getName() : null;
    }

    private static WebForm getFormNoAssert(WebResponse response) {
        if (response != null) {
            try {
                WebForm[] forms = response.getForms();
                for (int i = 0; i < forms.length; i++) {
                    if (!PRODUCT_VIEW_TYPE_FORM.equals(forms[i].getName())) {
                        return forms[i];
                    }
                }
            }
            catch (Exception ex) {
                // not a page with forms
            }
        }
        return null;
    }

    public static String getFormName(WebResponse response) {
        return getForm(response).getName();
    }

    public static WebForm getForm(WebResponse response) {
        assertNotNull("response", response);
        WebForm form = getFormNoAssert(response);
        Assert.assertNotNull("Could not find main form", form);
        return form;
    }

    public static WebForm getForm(WebResponse response, String formName) throws Exception {
        assertNotNull("response", response);
        assertNotNull("formName", formName);
        WebForm form = response.getFormWithName(formName);
        Assert.assertNotNull("Could not find form: " + formName, form);
        return form;
    }

    public static SubmitButton getButton(WebForm form, String buttonName) {
        assertNotNull("form", form);
        assertNotNull("buttonName", buttonName);
        SubmitButton button = form.getSubmitButton(buttonName);
        Assert.assertNotNull("Unable to find submit button: " + buttonName + " on form: " + form.getName(), button);
        return button;
    }

    public static WebResponse hitButton(WebResponse response, String formName, String buttonName) throws Exception {
        WebForm form = getForm(response, formName);
        return form.submit(getButton(form, buttonName));
    }

    public static WebResponse setFieldAndHitButton(WebResponse response, String formName, String fieldName,
                                                   String value, String buttonName) throws Exception {
        WebForm form = getForm(response, formName);
        form.setParameter(fieldName, value);
        return form.submit(getButton(form, buttonName));
    }

    public static boolean dropDownExists(WebForm form, String name) {
        assertNotNull("form", form);
        return isSelect(form, name);
    }

    private static boolean isSelect(WebForm form, String name) {
        NodeList selects = ((Element) form.getDOMSubtree()).getElementsByTagName("*");
        for (int i = 0; i < selects.getLength(); i++) {
            Element element = (Element) selects.item(i);
            if ("select".equalsIgnoreCase(element.getTagName()) && name.equals(element.getAttribute("name"))) {
                return true;
            }
        }
        return false;
    }

    public static void validateFormParameterExists(WebForm form, String param) {
        assertNotNull("form", form);
        assertNotNull("param", param);
        Assert.assertTrue("Could not find parameter: " + param, form.hasParameterNamed(param));
    }

    public static void validateFormParameterExists(WebResponse response, String formName, String param) throws Exception {
        assertNotNull("response", response);
        assertNotNull("formName", formName);
        validateFormParameterExists(getForm(response, formName), param);
    }

    public static void validateFormParameterDoesNotExist(WebForm form, String param) {
        assertNotNull("form", form);
        assertNotNull("param", param);
        Assert.assertFalse("Should not find parameter: " + param, form.hasParameterNamed(param));
    }

    public static void validateFormParameterDoesNotExist(WebResponse response, String formName, String param) throws Exception {
        assertNotNull("response", response);
        assertNotNull("formName", formName);
        validateFormParameterDoesNotExist(getForm(response, formName), param);
    }

    public static void validateFormParameterExistsAndIsHidden(WebResponse response, String formName, String paramName) throws Exception {
        assertNotNull("response", response);
        assertNotNull("formName", formName);
        assertNotNull("paramName", paramName);
        Assert.assertTrue("Parameter either did not exist or was not hidden -->" + paramName,
                          isHiddenParameter(getForm(response, formName), paramName));
    }

    public static void validateFormParameterExistsAndIsHidden(WebResponse response, String formName, String paramName,
                                                              String value) throws Exception {
        assertNotNull("response", response);
        assertNotNull("formName", formName);
        validateFormParameterExistsAndIsHidden(getForm(response, formName), paramName, value);
    }

    public static void validateFormParameterExistsAndIsHidden(WebForm form, String paramName, String value) {
        assertNotNull("form", form);
        assertNotNull("paramName", paramName);
        Assert.assertTrue("Parameter either did not exist or was not hidden -->" + paramName, isHiddenParameter(form, paramName));
        Assert.assertEquals("Value for hidden parameter -->" + paramName, value, form.getParameterValue(paramName));
    }

    public static void validateFormParameterExistsAndIsNotHidden(WebResponse response, String formName, String paramName) throws Exception {
        assertNotNull("response", response);
        assertNotNull("formName", formName);
        assertNotNull("paramName", paramName);
        WebForm form = getForm(response, formName);
        Assert.assertTrue("Parameter either did not exist or was hidden -->" + paramName,
                          form.hasParameterNamed(paramName) && !isHiddenParameter(form, paramName));
    }

    private static boolean isHiddenParameter(WebForm form, String paramName) {
        NodeList inputs = ((Element) form.getDOMSubtree()).getElementsByTagName("*");
        for (int i = 0; i < inputs.getLength(); i++) {
            Element element = (Element) inputs.item(i);
            if ("input".equalsIgnoreCase(element.getTagName()) && paramName.equals(element.getAttribute("name"))
                && "hidden".equalsIgnoreCase(element.getAttribute("type"))) {
                return true;
            }
        }
        return false;
    }

    public static void validateCheckboxExists(WebResponse response, String formName, String name) throws Exception {
        Assert.assertNotNull("Could not find checkbox: " + name, findControl(getForm(response, formName).getDOMSubtree(), "input", name, "checkbox", null, null));
    }

    public static void validateCheckboxDoesNotExist(WebResponse response, String formName, String name) throws Exception {
        Assert.assertNull("Should not find checkbox: " + name, findControl(getForm(response, formName).getDOMSubtree(), "input", name, "checkbox", null, null));
    }

    public static void validateCheckboxIsChecked(WebResponse response, String formName, String name) throws Exception {
        Assert.assertNotNull("Checkbox should be checked: " + name, findControl(getForm(response, formName).getDOMSubtree(), "input", name, "checkbox", null, Boolean.TRUE));
    }

    public static void validateCheckboxIsUnchecked(WebResponse response, String formName, String name) throws Exception {
        Assert.assertNotNull("Checkbox should not be checked: " + name, findControl(getForm(response, formName).getDOMSubtree(), "input", name, "checkbox", null, Boolean.FALSE));
    }

    /** Checks the drop-down's option texts, in order. */
    public static void validateDropDown(WebForm form, String name, String[] expectedOptions) {
        assertNotNull("form", form);
        Assert.assertTrue("Could not find drop-down: " + name, dropDownExists(form, name));
        assertArrayEquals("Options of " + name, expectedOptions, form.getOptions(name));
    }

    /** Checks the drop-down's option values, in order. */
    public static void validateDropDownValues(WebForm form, String name, String[] expectedValues) {
        assertNotNull("form", form);
        Assert.assertTrue("Could not find drop-down: " + name, dropDownExists(form, name));
        assertArrayEquals("Option values of " + name, expectedValues, form.getOptionValues(name));
    }

    private static void assertArrayEquals(String message, String[] expected, String[] actual) {
        Assert.assertEquals(message, java.util.Arrays.asList(expected).toString(), java.util.Arrays.asList(actual).toString());
    }

    public static void validateMaxLength(WebResponse response, String name, int maxLength) throws Exception {
        Element input = findControl(getForm(response).getDOMSubtree(), "input", name, null, null, null);
        Assert.assertNotNull("Could not find parameter: " + name, input);
        Assert.assertEquals("maxlength of " + name, String.valueOf(maxLength), input.getAttribute("maxlength"));
    }

    public static void validateTextArea(WebResponse response, String name, String value, int rows, int cols) throws Exception {
        Element area = findControl(getForm(response).getDOMSubtree(), "textarea", name, null, null, null);
        Assert.assertNotNull("Could not find text area: " + name, area);
        Assert.assertEquals("rows of " + name, String.valueOf(rows), area.getAttribute("rows"));
        Assert.assertEquals("cols of " + name, String.valueOf(cols), area.getAttribute("cols"));
        Assert.assertEquals("value of " + name, value, getForm(response).getParameterValue(name));
    }

    // Links
    /////////////////////////

    private static List<WebLink> linksWithExactText(WebResponse response, String text) throws Exception {
        List<WebLink> result = new ArrayList<WebLink>();
        WebLink[] links = response.getLinks();
        for (int i = 0; i < links.length; i++) {
            if (text.equals(links[i].asText().trim())) {
                result.add(links[i]);
            }
        }
        return result;
    }

    public static WebLink getLinkWithExactText(WebResponse response, String text) throws Exception {
        assertNotNull("response", response);
        assertNotNull("text", text);
        List<WebLink> links = linksWithExactText(response, text);
        Assert.assertEquals("Should only find one link when searching for an EXACT link with \"" + text + "\"", 1, links.size());
        return links.get(0);
    }

    /** @return the first link with exactly this text, or null */
    public static WebLink getLinkWithExactTextNoThrow(WebResponse response, String text) throws Exception {
        assertNotNull("response", response);
        assertNotNull("text", text);
        List<WebLink> links = linksWithExactText(response, text);
        return links.isEmpty() ? null : links.get(0);
    }

    public static WebLink getLinkWithIDNoThrow(WebResponse response, String id) throws Exception {
        assertNotNull("response", response);
        assertNotNull("id", id);
        return response.getLinkWithID(id);
    }

    public static void validateLinkWithExactTextExists(WebResponse response, String text) throws Exception {
        assertNotNull("response", response);
        assertNotNull("text", text);
        Assert.assertFalse("No link found", linksWithExactText(response, text).isEmpty());
    }

    public static void validateLinkWithExactTextDoesNotExist(WebResponse response, String text) throws Exception {
        assertNotNull("response", response);
        assertNotNull("text", text);
        Assert.assertEquals("Link found", 0, linksWithExactText(response, text).size());
    }

    public static void validateLinkWithIDExists(WebResponse response, String id) throws Exception {
        Assert.assertNotNull("could not find link with ID: " + id, getLinkWithIDNoThrow(response, id));
    }

    public static void validateLinkWithIDDoesNotExist(WebResponse response, String id) throws Exception {
        Assert.assertNull("Should not find link with ID: " + id, getLinkWithIDNoThrow(response, id));
    }

    public static void validateLoginImage(WebResponse response, boolean expected) throws Exception {
        validateLinkShown(response, "Login", expected);
    }

    public static void validateLogoutImage(WebResponse response, boolean expected) throws Exception {
        validateLinkShown(response, "Logout", expected);
    }

    private static void validateLinkShown(WebResponse response, String id, boolean expected) throws Exception {
        assertNotNull("response", response);
        Assert.assertEquals(id + " link should " + (expected ? "" : "NOT ") + "have appeared", expected,
                            response.getLinkWithID(id) != null);
    }

    public static WebResponse followLinkWithExactText(WebResponse response, String text) throws Exception {
        return getLinkWithExactText(response, text).click();
    }

    /** Follows the first link whose text holds the given text. */
    public static WebResponse followLinkWith(WebResponse response, String text) throws Exception {
        assertNotNull("response", response);
        assertNotNull("text", text);
        WebLink link = response.getLinkWith(text);
        Assert.assertNotNull("could not find link with text: " + text, link);
        return link.click();
    }

    public static WebResponse followLinkWithID(WebResponse response, String id) throws Exception {
        return followLinkWithID(response, id, false);
    }

    /** @param skipAsserts when true, the page the link leads to is not checked */
    public static WebResponse followLinkWithID(WebResponse response, String id, boolean skipAsserts) throws Exception {
        assertNotNull("response", response);
        assertNotNull("id", id);
        WebLink link = response.getLinkWithID(id);
        Assert.assertNotNull("could not find link with ID: " + id, link);
        return click(link, skipAsserts);
    }

    /** @return the page the link leads to, or null when the page has no such link */
    public static WebResponse followLinkWithIDNoAssert(WebResponse response, String id) throws Exception {
        assertNotNull("response", response);
        assertNotNull("id", id);
        WebLink link = response.getLinkWithID(id);
        return link != null ? link.click() : null;
    }

    public static WebResponse clickLinkWithID(WebResponse response, String id) throws Exception {
        return followLinkWithID(response, id, true);
    }

    public static WebResponse followLinkWithImageText(WebResponse response, String imageText) throws Exception {
        return followLinkWithImageText(response, imageText, false);
    }

    public static WebResponse followLinkWithImageText(WebResponse response, String imageText, boolean skipAsserts) throws Exception {
        assertNotNull("response", response);
        assertNotNull("imageText", imageText);
        WebLink link = response.getLinkWithImageText(imageText);
        Assert.assertNotNull("could not find link with image text: " + imageText, link);
        return click(link, skipAsserts);
    }

    public static WebResponse followLinkWithImageTextNoAssert(WebResponse response, String imageText) throws Exception {
        assertNotNull("response", response);
        assertNotNull("imageText", imageText);
        WebLink link = response.getLinkWithImageText(imageText);
        return link != null ? link.click() : null;
    }

    public static WebResponse followLinkWithImageText(TableCell cell, String imageText) throws Exception {
        assertNotNull("cell", cell);
        assertNotNull("imageText", imageText);
        return followCellLink(cell, CellLinkMatch.IMAGE_TEXT, imageText, "could not find link with image text: ");
    }

    public static WebResponse followLinkWithID(TableCell cell, String id) throws Exception {
        assertNotNull("cell", cell);
        assertNotNull("id", id);
        return followCellLink(cell, CellLinkMatch.ID, id, "could not find link with ID: ");
    }

    public static WebResponse followLinkWithIDStartingWith(TableCell cell, String idPrefix) throws Exception {
        assertNotNull("cell", cell);
        assertNotNull("idPrefix", idPrefix);
        return followCellLink(cell, CellLinkMatch.ID_PREFIX, idPrefix, "could not find link with ID starting with: ");
    }

    private enum CellLinkMatch { IMAGE_TEXT, ID, ID_PREFIX }

    private static WebResponse followCellLink(TableCell cell, CellLinkMatch match, String value, String failMessage) throws Exception {
        WebLink[] links = cell.getLinks();
        for (int i = 0; i < links.length; i++) {
            String candidate = match == CellLinkMatch.IMAGE_TEXT ? getImageText(links[i].getDOMSubtree()) : links[i].getID();
            if (candidate != null && (match == CellLinkMatch.ID_PREFIX ? candidate.startsWith(value) : candidate.equals(value))) {
                return links[i].click();
            }
        }
        Assert.fail(failMessage + value);
        return null;
    }

    private static String getImageText(Node node) {
        NodeList images = ((Element) node).getElementsByTagName("*");
        for (int i = 0; i < images.getLength(); i++) {
            Element image = (Element) images.item(i);
            if ("img".equalsIgnoreCase(image.getTagName())) {
                return image.getAttribute("alt");
            }
        }
        return null;
    }

    /** Follows the link whose text is a date and time within the given minutes of the timestamp. */
    public static WebResponse followLinkWithTimestampText(WebResponse response, Timestamp timestamp,
                                                          int boundaryLimitInMinutes) throws Exception {
        assertNotNull("response", response);
        assertNotNull("timestamp", timestamp);
        for (int minutes = 0; minutes <= boundaryLimitInMinutes; minutes++) {
            for (int sign = -1; sign <= 1; sign += 2) {
                Timestamp candidate = new Timestamp(timestamp.getTime() + sign * minutes * 60000L);
                WebLink link = getLinkWithExactTextNoThrow(response, timestampToLocalizedDateWithTimeString(candidate));
                if (link != null) {
                    return link.click();
                }
            }
        }
        Assert.fail("Could not find link with expected time " + timestampToLocalizedDateWithTimeString(timestamp) + " +/- "
                    + boundaryLimitInMinutes + " minutes.");
        return null;
    }

    private static WebResponse click(WebLink link, boolean skipAsserts) throws Exception {
        WebResponse result = link.click();
        if (!skipAsserts) {
            validatePage(result);
        }
        return result;
    }

    // Tables and cells
    /////////////////////////

    public static WebTable getTable(WebResponse response, String id) throws Exception {
        assertNotNull("response", response);
        assertNotNull("id", id);
        WebTable table = response.getTableWithID(id);
        Assert.assertNotNull("Could not find table with ID: " + id, table);
        return table;
    }

    public static void validateCellContainsText(TableCell cell, String text) {
        assertNotNull("cell", cell);
        assertNotNull("text", text);
        String cellText = cell.asText().trim();
        Assert.assertTrue("Cell didn't contain right data:\r\nCell was: " + cellText + "\r\nExpected: " + text,
                          cellText.indexOf(text) >= 0);
    }

    public static void validateCellDoesNotContainText(TableCell cell, String text) {
        assertNotNull("cell", cell);
        assertNotNull("text", text);
        String cellText = cell.asText().trim();
        Assert.assertFalse("Cell didn't contain right data:\r\nCell was: " + cellText + "\r\nExpected: " + text,
                           cellText.indexOf(text) >= 0);
    }

    public static boolean cellContainsLink(TableCell cell, String text) {
        assertNotNull("cell", cell);
        WebLink[] links = cell.getLinks();
        for (int i = 0; i < links.length; i++) {
            if (links[i].asText().trim().equals(text)) {
                return true;
            }
        }
        return false;
    }

    /** @return the name of the image button in the cell whose alt text is the given one, or null */
    public static String cellGetButtonNameWithAltName(TableCell cell, String altName) {
        assertNotNull("cell", cell);
        NodeList nodes = ((Element) cell.getDOM()).getElementsByTagName("*");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            if ("input".equalsIgnoreCase(element.getTagName()) && altName.equals(element.getAttribute("alt"))) {
                return element.getAttribute("name");
            }
        }
        return null;
    }

    /** @return the sources of the images in the cell */
    public static List<String> getCellImages(TableCell cell) {
        assertNotNull("cell", cell);
        List<String> result = new ArrayList<String>();
        NodeList nodes = ((Element) cell.getDOM()).getElementsByTagName("*");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            if ("img".equalsIgnoreCase(element.getTagName())) {
                result.add(element.getAttribute("src"));
            }
        }
        return result;
    }

    /**
     * @return the first element with this tag and name under the node whose type, value and checked
     *         state are the given ones (a null one is not checked), or null
     */
    private static Element findControl(Node node, String tag, String name, String type, String value, Boolean checked) {
        NodeList nodes = ((Element) node).getElementsByTagName("*");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            if (tag.equalsIgnoreCase(element.getTagName()) && name.equals(element.getAttribute("name"))
                && (type == null || type.equalsIgnoreCase(element.getAttribute("type")))
                && (value == null || value.equals(element.getAttribute("value")))
                && (checked == null || checked.booleanValue() == element.hasAttribute("checked"))) {
                return element;
            }
        }
        return null;
    }

    public static void validateCellContainsNamedControl(TableCell cell, String tag, String name, String type,
                                                        String value, Boolean checked) {
        assertNotNull("cell", cell);
        Assert.assertNotNull("HTML Control " + tag.toUpperCase() + " named '" + name + "' was not found in this table cell.\n",
                             findControl(cell.getDOM(), tag, name, type, value, checked));
    }

    public static void validateCellDoesNotContainNamedControl(TableCell cell, String tag, String name, String type,
                                                              String value, Boolean checked) {
        assertNotNull("cell", cell);
        Assert.assertNull("HTML Control " + tag.toUpperCase() + " named '" + name + "' was found in this table cell.\n",
                          findControl(cell.getDOM(), tag, name, type, value, checked));
    }

    public static void validateCellContainsNamedInput(TableCell cell, String name, String type, String value, Boolean checked) {
        validateCellContainsNamedControl(cell, "input", name, type, value, checked);
    }

    public static void validateCellDoesNotContainNamedInput(TableCell cell, String name, String type, String value, Boolean checked) {
        validateCellDoesNotContainNamedControl(cell, "input", name, type, value, checked);
    }

    /** An image button: an input of type image. */
    public static void validateCellContainsNamedButton(TableCell cell, String name, String value) {
        validateCellContainsNamedInput(cell, name, "image", value, null);
    }

    public static void validateCellDoesNotContainNamedButton(TableCell cell, String name, String value) {
        validateCellDoesNotContainNamedInput(cell, name, "image", value, null);
    }

    public static void validateNodeColorEquals(Node node, String color) {
        assertNotNull("node", node);
        Assert.assertEquals("color", color.toLowerCase(), ((Element) node).getAttribute("color").toLowerCase());
    }

    // Message box and page text
    /////////////////////////

    /** @return the message box's text: the second column of its first row */
    private static String getMessageBoxText(WebResponse response) throws Exception {
        WebTable table = getTable(response, "messageBox");
        int columns = table.getColumnCount();
        Assert.assertTrue("Trying to access column 1 for table row 0 that doesn't exist, # of row columns=" + columns, columns > 1);
        return table.getCellAsText(0, 1).trim();
    }

    public static void validateMessageBox(WebResponse response, String text) throws Exception {
        assertNotNull("response", response);
        Assert.assertEquals("message box", text, getMessageBoxText(response));
    }

    public static void validateMessageBoxContains(WebResponse response, String text, boolean expected) throws Exception {
        validateMessageBoxContains(response, expected, new String[] {text});
    }

    public static void validateMessageBoxContains(WebResponse response, boolean expected, String[] texts) throws Exception {
        assertNotNull("response", response);
        String message = getMessageBoxText(response);
        for (int i = 0; i < texts.length; i++) {
            Assert.assertEquals("message box " + (expected ? "should" : "should not") + " contain: " + texts[i]
                                + "\r\nMessage box was: " + message, expected, message.indexOf(texts[i]) >= 0);
        }
    }

    public static void validateNoMessageBox(WebResponse response) throws Exception {
        assertNotNull("response", response);
        Assert.assertNull("Should not find a message box", response.getTableWithID("messageBox"));
    }

    public static void validateFailureSoundExists(WebResponse response) throws Exception {
        assertNotNull("response", response);
        Assert.assertTrue("Should find the failure sound", response.getText().toLowerCase().indexOf("failure") >= 0);
    }

    public static void validateResponseContains(WebResponse response, String text) throws Exception {
        assertNotNull("response", response);
        Assert.assertTrue("Should find '" + text + "' within the response", response.getText().indexOf(text) >= 0);
    }

    public static void validateResponseDoesNotContain(WebResponse response, String text) throws Exception {
        assertNotNull("response", response);
        Assert.assertFalse("Should NOT find '" + text + "' within the response", response.getText().indexOf(text) >= 0);
    }

    /** @return true when both texts have the same lines, whatever line ends they use */
    public static boolean validateMultiLineStrings(String expected, String actual) throws IOException {
        if (expected == null || actual == null) {
            return expected == actual;
        }
        return lines(expected).equals(lines(actual));
    }

    private static List<String> lines(String text) throws IOException {
        List<String> result = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new StringReader(text));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            result.add(line);
        }
        return result;
    }

    /** @return the text without the blocks between //RemoveBlockStart and //RemoveBlockEnd */
    public static String removeMarkedBlock(String text) {
        StringBuilder result = new StringBuilder();
        int from = 0;
        while (true) {
            int start = text.indexOf(REMOVE_BLOCK_START, from);
            int end = start < 0 ? -1 : text.indexOf(REMOVE_BLOCK_END, start);
            if (end < 0) {
                result.append(text.substring(from));
                return result.toString();
            }
            result.append(text.substring(from, start));
            from = end + REMOVE_BLOCK_END.length();
        }
    }

    // Localized values as the pages show them
    /////////////////////////

    private static LocaleHelper localeHelper() {
        return UserContext.getMyContextLocaleHelper();
    }

    public static String timestampToLocalizedDateString(Timestamp timestamp) {
        return localeHelper().formatDate(timestamp);
    }

    public static String timestampToLocalizedDateWithTimeString(Timestamp timestamp) {
        return localeHelper().formatDateAndTime(timestamp);
    }

    public static String currencyToLocalizedString(CurrencyValue value) {
        return localeHelper().formatCurrency(value, LocaleHelper.CURRENCY_OPTION_DEFAULT);
    }

    /** @param amount in the minor unit of the fine currency */
    public static String currencyToLocalizedString(Long amount) {
        return currencyToLocalizedString(new CurrencyValue(amount, localeHelper().getFineCurrencyCharacterCode()));
    }

    public static String absoluteCurrencyToLocalizedString(CurrencyValue value) {
        return localeHelper().formatCurrency(value, LocaleHelper.CURRENCY_OPTION_ABSOLUTE_VALUE);
    }

    public static String localizedImagePathForRelativePath(String imageRelativePath) {
        return localeHelper().getLocalizedImagePath(imageRelativePath);
    }

    // The database a connection is on
    /////////////////////////

    public static String getDbNameFromConnection(Connection conn) throws SQLException {
        return conn.getCatalog();
    }

    /** @return the host (and port) of the connection's JDBC URL */
    public static String getDbAddressFromConnection(Connection conn) throws SQLException {
        String url = conn.getMetaData().getURL();
        int start = url.indexOf("//");
        if (start < 0) {
            return url;
        }
        start += 2;
        int end = start;
        while (end < url.length() && "/;?".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        return url.substring(start, end);
    }
}
