package com.lanvalix.fsc.destiny.client.backoffice.jsptag;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.client.common.servlet.DestinyMockPageContext;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.AssetTemplateTreeValue;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.DefaultWebResponse;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.meterware.httpunit.HTMLElement;
import com.meterware.httpunit.TableCell;
import com.meterware.httpunit.WebResponse;
import com.meterware.httpunit.WebTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Renders AssetTypeSelectorTag into a mock page context and checks the HTML with HttpUnit. Each
 * AssetTemplateTreeValue is one path of up to five levels. Each rendered tree node is one row of
 * the single-column table "templateTreeTable", in depth-first order.
 */
public final class AssetTypeSelectorTagTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Ids shared by the single-tree tests. Some rows fill unused level slots with ZERO and some
     * with null, and the tests treat both as an empty level.
     */
    private static final Long ZERO = Long.valueOf(0);
    private static final Long ONE = Long.valueOf(1);
    private static final Long TWO = Long.valueOf(2);
    private static final Long THREE = Long.valueOf(3);
    private static final Long FOUR = Long.valueOf(4);
    private static final Long FIVE = Long.valueOf(5);
    
    public AssetTypeSelectorTagTest(String testName)
    {
        super(testName);
    }

    /**
     * Stays null until suite() runs. doTagValidation calls setup.getSiteID(), so tests must be run
     * through suite() or the BaseTestSetup wrapper.
     */
    private static BaseTestSetup setup = null;

    /**
     * Returns the shared wrapper built in suite(), or null if suite() has not run yet.
     */
    public BaseTestSetup getSetup()
    {
        return setup;
    }
    
    public void setUp() throws Exception
    {
        super.setUp();
    }

    public void tearDown() throws Exception
    {
        super.tearDown();
    }
    
    /**
     * With showAssignableTree false, a lone top-level node with no children still gets both Select
     * and Clear buttons. Compare the assignable-tree case in
     * testShowingAssignsOnly_UnrelatedItemsNoShowButtons.
     */
    public void testOneItemOneDeep() throws Exception
    {
        // one item, one deep
        AssetTemplateTreeValue reportRow = new AssetTemplateTreeValue(ONE,"Hardware", Boolean.TRUE,
                ZERO, null, null, null, //
                ZERO, null, null, null, //
                ZERO, null, null, null, //
                ZERO, null, null, null, Boolean.FALSE);
        List rows = new ArrayList();
        rows.add(reportRow);
        
        WebResponse response = doTagValidation(rows, false); 
        
        // make sure the buttons exist:
        validateSelectAllButtonExists(response, 0, ONE);        
        validateClearAllButtonExists(response, 0, ONE);
        
        // make sure the row has a name:
        validateName(response, 0, "Hardware");
                
        // check for checkbox:
        validateCheckboxExists(response, ONE);
    }
    
    /**
     * A single row yields two table rows. The level-2 leaf gets no Select or Clear buttons, while
     * its parent does.
     */
    public void testOneItemTwoDeep() throws Exception
    {
        // one item, two deep
        AssetTemplateTreeValue reportRow = new AssetTemplateTreeValue(ONE,"Hardware", Boolean.TRUE,
                TWO, "Computers", null, Boolean.TRUE, //
                null, null, null, null, //
                null, null, null, null, //
                null, null, null, null, Boolean.FALSE);
        List rows = new ArrayList();
        rows.add(reportRow);
        
        // validate the tree structure
        WebResponse response = doTagValidation(rows, false); 
        
        // make sure the buttons exist:
        validateSelectAllButtonExists(response, 0, ONE);        
        validateClearAllButtonExists(response, 0, ONE);
        
        // make sure the row has a name:
        validateName(response, 0, "Hardware");
        
        // check for checkbox:
        validateCheckboxExists(response, ONE);

        validateSelectAllButtonDoesNotExist(response, 1, TWO);
        validateClearAllButtonDoesNotExist(response, 1, TWO);
        
        // make sure the row 2 has a name:
        validateName(response, 1, "Computers");
        
        // check for checkbox:
        validateCheckboxExists(response, TWO);        
    }

    /**
     * The middle node has a child, so it keeps its buttons. Only the terminal level-3 node has
     * none.
     */
    public void testOneItemThreeDeep() throws Exception
    {
        // one item, three deep
        AssetTemplateTreeValue reportRow = new AssetTemplateTreeValue(ONE,"Hardware", Boolean.TRUE,
                TWO, "Computers", null, Boolean.TRUE, //
                THREE, "Dell", null, Boolean.TRUE, //
                null, null, null, null, //
                null, null, null, null, Boolean.FALSE);
        List rows = new ArrayList();
        rows.add(reportRow);
        
        // validate the tree structure
        WebResponse response = doTagValidation(rows, false); 
        
        // make sure the buttons exist:
        validateSelectAllButtonExists(response, 0, ONE);        
        validateClearAllButtonExists(response, 0, ONE);
        
        // make sure the row has a name:
        validateName(response, 0, "Hardware");
        
        // check for checkbox:
        validateCheckboxExists(response, ONE);

        // make sure the buttons exist:
        validateSelectAllButtonExists(response, 1, TWO);        
        validateClearAllButtonExists(response, 1, TWO);
        
        // make sure the row 2 has a name:
        validateName(response, 1, "Computers");
        
        // check for checkbox:
        validateCheckboxExists(response, TWO);
                        
        validateSelectAllButtonDoesNotExist(response, 2, THREE);
        validateClearAllButtonDoesNotExist(response, 2, THREE);
        
        // make sure the row has a name:
        validateName(response, 2, "Dell");
        
        // check for checkbox:
        validateCheckboxExists(response, THREE);
    }
    
    /**
     * Rows for each prefix of one path (Hardware; Hardware > Computers; Hardware > Computers >
     * Dell) merge into three table rows, not six. A shared prefix is rendered once.
     */
    public void testShowingAssignsOnly_FullFamilyTree() throws Exception
    {
        // three items, three deep
        List rows = new ArrayList();
        rows.add(new AssetTemplateTreeValue(ONE,"Hardware", Boolean.TRUE,
                ZERO, null, null, null, //
                ZERO, null, null, null, //
                ZERO, null, null, null, //
                ZERO, null, null, null, Boolean.FALSE));
        rows.add(new AssetTemplateTreeValue(ONE,"Hardware", Boolean.TRUE,
                TWO, "Computers", null, Boolean.TRUE, //
                ZERO, null, null, null, //
                ZERO, null, null, null, //
                ZERO, null, null, null, Boolean.FALSE));
        rows.add(new AssetTemplateTreeValue(ONE,"Hardware", Boolean.TRUE,
                TWO, "Computers", null, Boolean.TRUE, //
                THREE, "Dell", null, Boolean.TRUE, //
                ZERO, null, null, null, //
                ZERO, null, null, null, Boolean.FALSE));
        
        // validate the tree structure
        WebResponse response = doTagValidation(rows, true); 
        
        // make sure the buttons exist:
        validateSelectAllButtonExists(response, 0, ONE);        
        validateClearAllButtonExists(response, 0, ONE);
        
        // make sure the row has a name:
        validateName(response, 0, "Hardware");
        
        // check for checkbox:
        validateCheckboxExists(response, ONE);

        // make sure the buttons exist:
        validateSelectAllButtonExists(response, 1, TWO);        
        validateClearAllButtonExists(response, 1, TWO);
        
        // make sure the row 2 has a name:
        validateName(response, 1, "Computers");
        
        // check for checkbox:
        validateCheckboxExists(response, TWO);
                        
        validateSelectAllButtonDoesNotExist(response, 2, THREE);
        validateClearAllButtonDoesNotExist(response, 2, THREE);
        
        // make sure the row has a name:
        validateName(response, 2, "Dell");
        
        // check for checkbox:
        validateCheckboxExists(response, THREE);        
    }

    /**
     * Four input rows render as five table rows: Hardware, Computers, Dell, Gateway, Routers.
     * Routers, a level-2 leaf, sits after the level-3 children of Computers and gets no buttons.
     */
    public void testShowingAssignsOnly_TwoTerminalLeaves() throws Exception
    {
        // two items two deep deep two more at level 2
        List rows = new ArrayList();
        rows.add(new AssetTemplateTreeValue(ONE,"Hardware", Boolean.TRUE,
                TWO, "Computers", null, Boolean.TRUE, //
                ZERO, null, null, null, //
                ZERO, null, null, null, //
                ZERO, null, null, null, Boolean.FALSE));
        rows.add(new AssetTemplateTreeValue(ONE,"Hardware", Boolean.TRUE,
                TWO, "Computers", null, Boolean.TRUE, //
                THREE, "Dell", null, Boolean.TRUE, //
                ZERO, null, null, null, //
                ZERO, null, null, null, Boolean.FALSE));
        rows.add(new AssetTemplateTreeValue(ONE,"Hardware", Boolean.TRUE,
                TWO, "Computers", null, Boolean.TRUE, //
                FOUR, "Gateway", null, Boolean.TRUE, //
                ZERO, null, null, null, //
                ZERO, null, null, null, Boolean.FALSE));
        rows.add(new AssetTemplateTreeValue(ONE,"Hardware", Boolean.TRUE,
                FIVE, "Routers", null, Boolean.TRUE, //
                ZERO, null, null, null, //
                ZERO, null, null, null, //
                ZERO, null, null, null, Boolean.FALSE));
        
        // validate the tree structure
        WebResponse response = doTagValidation(rows, true); 
        
        // make sure the buttons exist:
        validateSelectAllButtonExists(response, 0, ONE);        
        validateClearAllButtonExists(response, 0, ONE);
        
        // make sure the row has a name:
        validateName(response, 0, "Hardware");
        
        // check for checkbox:
        validateCheckboxExists(response, ONE);

        // make sure the buttons exist:
        validateSelectAllButtonExists(response, 1, TWO);        
        validateClearAllButtonExists(response, 1, TWO);
        
        // make sure the row 2 has a name:
        validateName(response, 1, "Computers");
        
        // check for checkbox:
        validateCheckboxExists(response, TWO);
                        
        validateSelectAllButtonDoesNotExist(response, 2, THREE);
        validateClearAllButtonDoesNotExist(response, 2, THREE);
        
        // make sure the row 3 has a name:
        validateName(response, 2, "Dell");
        
        // check for checkbox:
        validateCheckboxExists(response, THREE);        

        validateSelectAllButtonDoesNotExist(response, 3, FOUR);
        validateClearAllButtonDoesNotExist(response, 3, FOUR);
        
        // make sure the row 4 has a name:
        validateName(response, 3, "Gateway");
        
        // check for checkbox:
        validateCheckboxExists(response, FOUR);
        
        validateSelectAllButtonDoesNotExist(response, 4, FIVE);
        validateClearAllButtonDoesNotExist(response, 4, FIVE);
        
        // make sure the row 5 has a name:
        validateName(response, 4, "Routers");
        
        // check for checkbox:
        validateCheckboxExists(response, FIVE);          
    }

    /**
     * Spacer counts run 0, 1, 2 for the Hardware branch, then drop back to 0 for the second root
     * Houseware and 1 for its child Routers.
     */
    public void testShowingAssignsOnly_TwoDifferentLevelOneTerminalLeaves() throws Exception
    {
        // two level-one items, with children at level 2 and 3
        List rows = new ArrayList();
        rows.add(new AssetTemplateTreeValue(ONE,"Hardware", Boolean.TRUE,
                TWO, "Computers", null, Boolean.TRUE, //
                ZERO, null, null, null, //
                ZERO, null, null, null, //
                ZERO, null, null, null, Boolean.FALSE));
        rows.add(new AssetTemplateTreeValue(ONE,"Hardware", Boolean.TRUE,
                TWO, "Computers", null, Boolean.TRUE, //
                THREE, "Dell", null, Boolean.TRUE, //
                ZERO, null, null, null, //
                ZERO, null, null, null, Boolean.FALSE));
        rows.add(new AssetTemplateTreeValue(FOUR,"Houseware", Boolean.TRUE,
                FIVE, "Routers", null, Boolean.TRUE, //
                ZERO, null, null, null, //
                ZERO, null, null, null, //
                ZERO, null, null, null, Boolean.FALSE));
        
        // validate the tree structure
        WebResponse response = doTagValidation(rows, true); 
        
        // make sure the buttons exist:
        validateSelectAllButtonExists(response, 0, ONE);        
        validateClearAllButtonExists(response, 0, ONE);
        
        // make sure the row has a name:
        validateName(response, 0, "Hardware");
        
        // check for checkbox:
        validateCheckboxExists(response, ONE);
        
        // check for indentation level:
        validateSpacerCount(response, 0, 0);

        // make sure the buttons exist:
        validateSelectAllButtonExists(response, 1, TWO);        
        validateClearAllButtonExists(response, 1, TWO);
        
        // make sure the row 2 has a name:
        validateName(response, 1, "Computers");
        
        // check for checkbox:
        validateCheckboxExists(response, TWO);
        
        // check for indentation level:
        validateSpacerCount(response, 1, 1);
        
        validateSelectAllButtonDoesNotExist(response, 2, THREE);
        validateClearAllButtonDoesNotExist(response, 2, THREE);
        
        // make sure the row 3 has a name:
        validateName(response, 2, "Dell");
        
        // check for checkbox:
        validateCheckboxExists(response, THREE);       
        
        // check for indentation level:
        validateSpacerCount(response, 2, 2);

        validateSelectAllButtonExists(response, 3, FOUR);
        validateClearAllButtonExists(response, 3, FOUR);
        
        // make sure the row 4 has a name:
        validateName(response, 3, "Houseware");
        
        // check for checkbox:
        validateCheckboxExists(response, FOUR);
        
        // check for indentation level:
        validateSpacerCount(response, 3, 0);        
        
        validateSelectAllButtonDoesNotExist(response, 4, FIVE);
        validateClearAllButtonDoesNotExist(response, 4, FIVE);
        
        // make sure the row 5 has a name:
        validateName(response, 4, "Routers");
        
        // check for checkbox:
        validateCheckboxExists(response, FIVE);
        
        // check for indentation level:
        validateSpacerCount(response, 4, 1);      
    }
    
    /**
     * The leaves keep input order, so Dell (id FOUR) renders before Gateway (id THREE). Checks at
     * each row must use the id that appears there, not ascending ids.
     */
    public void testShowingAssignsOnly_TreeRootedAtLevel2FillsInParentBranches() throws Exception
    {
        // three items, one is not at the root level
        List rows = new ArrayList();
        rows.add(new AssetTemplateTreeValue(ONE,"Hardware", Boolean.TRUE,
                TWO, "Computers", null, Boolean.TRUE, //
                ZERO, null, null, null, //
                ZERO, null, null, null, //
                ZERO, null, null, null, Boolean.FALSE));
        rows.add(new AssetTemplateTreeValue(ONE,"Hardware", Boolean.TRUE,
                TWO, "Computers", null, Boolean.TRUE, //
                FOUR, "Dell", null, Boolean.TRUE, //
                ZERO, null, null, null, //
                ZERO, null, null, null, Boolean.FALSE));
        rows.add(new AssetTemplateTreeValue(ONE,"Hardware", Boolean.TRUE,
                TWO, "Computers", null, Boolean.TRUE, //
                THREE, "Gateway", null, Boolean.TRUE, //
                ZERO, null, null, null, //
                ZERO, null, null, null, Boolean.FALSE));
        
        // validate the tree structure
        WebResponse response = doTagValidation(rows, true); 
        
        // make sure the buttons exist:
        validateSelectAllButtonExists(response, 0, ONE);        
        validateClearAllButtonExists(response, 0, ONE);
        
        // make sure the row has a name:
        validateName(response, 0, "Hardware");
        
        // check for checkbox:
        validateCheckboxExists(response, ONE);

        // make sure the buttons exist:
        validateSelectAllButtonExists(response, 1, TWO);        
        validateClearAllButtonExists(response, 1, TWO);
        
        // make sure the row 2 has a name:
        validateName(response, 1, "Computers");
        
        // check for checkbox:
        validateCheckboxExists(response, TWO);
        
        validateSelectAllButtonDoesNotExist(response, 2, FOUR);
        validateClearAllButtonDoesNotExist(response, 2, FOUR);        
        
        // make sure the row 3 has a name:
        validateName(response, 2, "Dell");
        
        // check for checkbox:
        validateCheckboxExists(response, FOUR);
        
        validateSelectAllButtonDoesNotExist(response, 3, THREE);
        validateClearAllButtonDoesNotExist(response, 3, THREE);        

        // make sure the row 4 has a name:
        validateName(response, 3, "Gateway");
        
        // check for checkbox:
        validateCheckboxExists(response, THREE);
    }

    /**
     * Hardware appears both alone and as the parent of Computers. It keeps its buttons because it
     * has a child, even though that child is terminal.
     */
    public void testShowingAssignsOnly_LastItemDoesNotShowButtons() throws Exception
    {
        // There should be buttons at top level even if the item at the next level down is terminal  
        
        // two items, two deep
        List rows = new ArrayList();
        rows.add(new AssetTemplateTreeValue(ONE,"Hardware", Boolean.TRUE,
                ZERO, null, null, null, //
                ZERO, null, null, null, //
                ZERO, null, null, null, //
                ZERO, null, null, null, Boolean.FALSE));
        rows.add(new AssetTemplateTreeValue(ONE,"Hardware", Boolean.TRUE,
                TWO, "Computers", null, Boolean.TRUE, //
                ZERO, null, null, null, //
                ZERO, null, null, null, //
                ZERO, null, null, null, Boolean.FALSE));
        
        // validate the tree structure
        WebResponse response = doTagValidation(rows, true); 
        
        // make sure the buttons exist:
        validateSelectAllButtonExists(response, 0, ONE);        
        validateClearAllButtonExists(response, 0, ONE);
        
        // make sure the row has a name:
        validateName(response, 0, "Hardware");
        
        // check for checkbox:
        validateCheckboxExists(response, ONE);

        // make sure the buttons do not exist:
        validateSelectAllButtonDoesNotExist(response, 1, TWO);        
        validateClearAllButtonDoesNotExist(response, 1, TWO);
        
        // make sure the row 2 has a name:
        validateName(response, 1, "Computers");
        
        // check for checkbox:
        validateCheckboxExists(response, TWO);
        
    }

    /**
     * In the assignable tree, two roots with no children get no Select or Clear buttons.
     * Checkboxes are still rendered for both.
     */
    public void testShowingAssignsOnly_UnrelatedItemsNoShowButtons() throws Exception
    {
        // There should be no buttons if none are related to the other
        
        // two unrelated items, one deep
        List rows = new ArrayList();
        rows.add(new AssetTemplateTreeValue(ONE,"Hardware", Boolean.TRUE,
                ZERO, null, null, null, //
                ZERO, null, null, null, //
                ZERO, null, null, null, //
                ZERO, null, null, null, Boolean.FALSE));
        rows.add(new AssetTemplateTreeValue(TWO,"Computers", Boolean.TRUE,
                ZERO, null, null, null, //
                ZERO, null, null, null, //
                ZERO, null, null, null, //
                ZERO, null, null, null, Boolean.FALSE));
        
        // validate the tree structure
        WebResponse response = doTagValidation(rows, true); 
        
        // make sure the buttons do not exist:
        validateSelectAllButtonDoesNotExist(response, 0, ONE);        
        validateClearAllButtonDoesNotExist(response, 0, ONE);
        
        // make sure the row has a name:
        validateName(response, 0, "Hardware");
        
        // check for checkbox:
        validateCheckboxExists(response, ONE);

        // make sure the buttons do not exist:
        validateSelectAllButtonDoesNotExist(response, 1, TWO);        
        validateClearAllButtonDoesNotExist(response, 1, TWO);
        
        // make sure the row 2 has a name:
        validateName(response, 1, "Computers");
        
        // check for checkbox:
        validateCheckboxExists(response, TWO);
        
    }
    
    /**
     * Indentation is measured by counting spacer images in the row's first cell. The tests expect
     * 0 for a level-1 node, 1 for level 2 and 2 for level 3.
     */
    public void validateSpacerCount(WebResponse response, int zeroBasedRow, int count) throws Exception
    {
        WebTable table = HttpTestUtil.getTable(response, "templateTreeTable");
        TableCell cell = table.getTableCell(zeroBasedRow, 0);
        List list = HttpTestUtil.getCellImages(cell);
        int spacerCount = 0;
        Iterator iter = list.iterator();
        while (iter.hasNext())
        {
            String element = (String) iter.next();
            // Only an exact match on this path counts, so other images in the cell are ignored.
            if ("/images/icons/general/spacer.gif".equals(element))
                spacerCount++;
        }
        
        assertEquals("Wrong spacer count", count, spacerCount);
    }
    
    /**
     * The input name is the prefix joined with the id's decimal text. For example, "SELECT_" and 1
     * give "SELECT_1". It must be an input of type "image" in column 0 of the given row.
     */
    public void validateButtonExists(WebResponse response, int zeroBasedRow, String buttonPrefix, Long buttonID) throws Exception
    {
        WebTable table = HttpTestUtil.getTable(response, "templateTreeTable");
        TableCell cell = table.getTableCell(zeroBasedRow, 0);
        HttpTestUtil.validateCellContainsNamedInput(cell, 
                buttonPrefix + buttonID, 
                "image",
                null, null);        
    }

    public void validateSelectAllButtonExists(WebResponse response, int zeroBasedRow, Long buttonID) throws Exception
    {
        validateButtonExists( response, zeroBasedRow, "SELECT_", buttonID);
    }
    
    public void validateClearAllButtonExists(WebResponse response, int zeroBasedRow, Long buttonID) throws Exception
    {
        validateButtonExists( response, zeroBasedRow, "CLEAR_", buttonID);
    }

    public void validateExpandButtonExists(WebResponse response, int zeroBasedRow, Long buttonID) throws Exception
    {
        validateButtonExists( response, zeroBasedRow, "EXPAND_", buttonID);
    }

    public void validateCollapseButtonExists(WebResponse response, int zeroBasedRow, Long buttonID) throws Exception
    {
        validateButtonExists( response, zeroBasedRow, "COLLAPSE_", buttonID);
    }

    /**
     * Passes when the named-input check throws AssertionFailedError, for any reason. Only the
     * first cell of the given row is searched.
     */
    public void validateButtonDoesNotExist(WebResponse response, int zeroBasedRow, String buttonPrefix, Long buttonID) throws Exception
    {
        WebTable table = HttpTestUtil.getTable(response, "templateTreeTable");
        TableCell cell = table.getTableCell(zeroBasedRow, 0);
        // The flag lets fail() be called outside the try. fail() throws AssertionFailedError,
        // which the catch below would otherwise swallow, so the test could never fail.
        boolean death = false;
        try
        {
            HttpTestUtil.validateCellContainsNamedInput(cell, 
                    buttonPrefix + buttonID, 
                    "image",
                    null, null);
            death = true;
        }
        catch (AssertionFailedError afe)
        { 
         // do nothing this is what I want!
        }
        // Reached only if the check above returned normally, meaning an image input named prefix +
        // id was found.
        if (death)
            this.fail("Button should not exist: " + buttonPrefix + buttonID);
    }

    public void validateCollapseButtonDoesNotExist(WebResponse response, int zeroBasedRow, Long buttonID) throws Exception
    {
        validateButtonDoesNotExist(response, zeroBasedRow, "COLLAPSE_", buttonID);
    }
    
    public void validateExpandButtonDoesNotExist(WebResponse response, int zeroBasedRow, Long buttonID) throws Exception
    {
        validateButtonDoesNotExist(response, zeroBasedRow, "EXPAND_", buttonID);
    }
    
    public void validateSelectAllButtonDoesNotExist(WebResponse response, int zeroBasedRow, Long buttonID) throws Exception
    {
        validateButtonDoesNotExist( response, zeroBasedRow, "SELECT_", buttonID);
    }

    public void validateClearAllButtonDoesNotExist(WebResponse response, int zeroBasedRow, Long buttonID) throws Exception
    {
        validateButtonDoesNotExist( response, zeroBasedRow, "CLEAR_", buttonID);
    }
    
    /**
     * The checkbox is looked up by name "TMPLT_" + id in the form named "form" anywhere in the
     * response, not in a particular row. That form name must match the wrapper built in
     * doTagValidation.
     */
    public void validateCheckboxExists(WebResponse response, Long buttonID) throws Exception
    {
        HttpTestUtil.validateCheckboxExists(response, "form", "TMPLT_" + buttonID);
    }

    /**
     * Exactly one element may carry the name. Its "disabled" attribute must be present with a
     * value that StringHelper.isEmpty does not treat as empty.
     */
    public void validateCheckboxIsDisabled(WebResponse response, Long buttonID) throws Exception
    {
        HTMLElement[] elements = response.getElementsWithName("TMPLT_" + buttonID);
        assertEquals("should have only one element", 1, elements.length);
        Assert.assertFalse("TMPLT_" + buttonID + " was not disabled!", StringHelper.isEmpty(elements[0].getAttribute("disabled")));
    }
    
    public void validateCheckboxDoesNotExist(WebResponse response, Long buttonID) throws Exception
    {
        HttpTestUtil.validateCheckboxDoesNotExist(response, "form", "TMPLT_" + buttonID);
    }
    
    /**
     * The whole trimmed text of the row's first cell must equal the name. Any other visible text
     * in that cell makes this check fail.
     */
    public void validateName(WebResponse response, int zeroBasedRow, String name) throws Exception
    {
        WebTable table = HttpTestUtil.getTable(response, "templateTreeTable");
        String cell = table.getCellAsText(zeroBasedRow, 0).trim();
        assertEquals("Bad name", name, cell);
    }
    
    /**
     * Defaults: nothing suppressed, an empty selection map, no link base, a non-collapsible tree
     * and no closed-id list.
     */
    public WebResponse doTagValidation(Collection rows, boolean showAssignableTree) throws Exception
    {
        return doTagValidation(rows, showAssignableTree, false, new HashMap(), null, false, null);
    }

    /**
     * Runs the tag once through start and end with the given settings. It returns the output
     * wrapped in a form so that HttpUnit can parse inputs and tables.
     */
    public WebResponse doTagValidation(Collection rows, 
            boolean showAssignableTree,
            boolean suppressCheckboxesButtons, 
            HashMap selectedAssets, 
            String linkBase,
            boolean showCollapsibleTree,
            List closedTemplateIDList) throws Exception
    {
        AssetTypeSelectorTag myTag = new AssetTypeSelectorTag();
        DestinyMockPageContext context = new DestinyMockPageContext();
        
        // put a SessionStoreProxy in the session for the unit test
        SessionStoreProxy store = BaseTestSetup.getSiteAdminSessionStore(setup.getSiteID());
        // The store goes into the session before the context is handed to the tag.
        context.getSession().setAttribute("sessionStoreProxyKey", store);

        myTag.setPageContext(context); 
        myTag.setShowAssignableTree(showAssignableTree);
        myTag.setAssetTree(rows);
        myTag.setSelectedAssets(selectedAssets);
        myTag.setLinkBase(linkBase);
        myTag.setSupressCheckboxesAndButtons(suppressCheckboxesButtons);
        myTag.setShowCollapsibleTree(showCollapsibleTree);
        myTag.setClosedTemplateIDList(closedTemplateIDList);
        
        int action = myTag.doStartTag();
        
        // 1 is the value of Tag.EVAL_BODY_INCLUDE in the JSP tag API.
        assertEquals("EVAL_BODY_INCLUDE", 1, action);
        String result = context.getOutput(); 

        // clean up 
        action = myTag.doEndTag();
        // 6 is the value of Tag.EVAL_PAGE in the JSP tag API.
        assertEquals("EVAL_PAGE", 6, action);
        // Only the output read after doEndTag is parsed and returned.
        result = context.getOutput(); 
        assertNotNull(result);
        
        // return a web response so that I can parse it            
        return new DefaultWebResponse ("<form name=\"form\" method=\"post\" action=\"do\">" + result + "</form>");    
    }
    
    /**
     * Passes a null selection map, once with checkboxes and buttons suppressed and once without.
     * The test only requires that neither run throws and that the end output is not null.
     */
    public void testNoSelectedAssetsDoesNotFail() throws Exception
    {
        AssetTemplateTreeValue reportRow = new AssetTemplateTreeValue(ONE,"Hardware", Boolean.TRUE,
                ZERO, null, null, null, //
                ZERO, null, null, null, //
                ZERO, null, null, null, //
                ZERO, null, null, null, Boolean.FALSE);
        
        List rows = new ArrayList();
        rows.add(reportRow);

        doTagValidation(rows, false, true, null, "dummylink", false, null);
        doTagValidation(rows, false, false, null, "dummylink", false, null);

    }
    
    /**
     * Collapsible mode with checkboxes and buttons suppressed. An empty closed list leaves every
     * branch open. The level-3 row passes null instead of Boolean.TRUE in its fourth slot.
     */
    public void testThreeLevelDeep_expandAll() throws Exception
    {
        // one item, three deep
        AssetTemplateTreeValue reportRow = new AssetTemplateTreeValue(ONE,"Hardware", Boolean.TRUE,
                TWO, "Computers", null, Boolean.TRUE, //
                THREE, "Dell", null, null, //
                null, null, null, null, //
                null, null, null, null, Boolean.FALSE);
        List rows = new ArrayList();
        rows.add(reportRow);
        
        // validate the tree structure
        WebResponse response = doTagValidation(rows, false, true, null, null, true, new ArrayList()); 
       
        // node 1 = 'Hardware' there should be no expand or collapse button
        validateCollapseButtonDoesNotExist(response, 0, ONE);
        validateExpandButtonDoesNotExist(response, 0, ONE);
        // no buttons either...
        validateSelectAllButtonDoesNotExist(response, 0, ONE);
        validateClearAllButtonDoesNotExist(response, 0, ONE);        
        // no check box either
        validateName(response, 0, "Hardware");
        validateCheckboxDoesNotExist(response, ONE);
        
        // node 2 = 'Computers' there should be a ** COLLAPSE ** button
        validateCollapseButtonExists(response, 1, TWO);
        validateExpandButtonDoesNotExist(response, 1, TWO);
        // no buttons either
        validateSelectAllButtonDoesNotExist(response, 1, TWO);
        validateClearAllButtonDoesNotExist(response, 1, TWO);
        // no check box either
        validateName(response, 1, "Computers");
        validateCheckboxDoesNotExist(response, TWO);

        // Note that node 3  = 'Dell' there should be no ** expand ** 
        // button; since it is a terminal node.
        validateCollapseButtonDoesNotExist(response, 2, THREE);
        validateExpandButtonDoesNotExist(response, 2, THREE);
        // no buttons either
        validateSelectAllButtonDoesNotExist(response, 2, THREE);
        validateClearAllButtonDoesNotExist(response, 2, THREE);        
        // no check box either
        validateName(response, 2, "Dell");
        validateCheckboxDoesNotExist(response, THREE);
    
    }
    
    /**
     * Six paths under one root, with two ids marked closed. Expected rows: Assets, Equipment,
     * Computer Equipment, Servers, Tablets, Network Equipment, Video Equipment, Projectors.
     */
    public void testMultipleLevels_CollapsibleHierarchy() throws Exception
    {
        Long asset = new Long(1);
        Long equipment = new Long(2);
        Long comp_equipment = new Long(3);
        Long network_equipment = new Long(4);
        Long video_equipment = new Long(5);
        Long server = new Long(6);
        Long tablets = new Long(7);
        Long accesspoints = new Long(8);
        Long backup = new Long(9);
        Long projector = new Long(10);
        Long digital_projector = new Long(11);
        Long overhead_projector = new Long(12);

        AssetTemplateTreeValue reportRow = new AssetTemplateTreeValue(asset,"Assets", Boolean.TRUE,
                equipment, "Equipment", null, Boolean.TRUE, //
                comp_equipment, "Computer Equipment", null, Boolean.TRUE, //
                server, "Servers", null, Boolean.TRUE, //
                null, null, null, null, Boolean.FALSE);
        
        AssetTemplateTreeValue reportRow2 = new AssetTemplateTreeValue(asset,"Assets", Boolean.TRUE,
                equipment, "Equipment", null, Boolean.TRUE, //
                comp_equipment, "Computer Equipment", null, Boolean.TRUE, //
                tablets, "Tablets", null, Boolean.TRUE, //
                null, null, null, null, Boolean.FALSE);
        
        AssetTemplateTreeValue reportRow3 = new AssetTemplateTreeValue(asset,"Assets", Boolean.TRUE,
                equipment, "Equipment", null, Boolean.TRUE, //
                network_equipment, "Network Equipment", null, Boolean.TRUE, //
                accesspoints, "Access Points", null, Boolean.TRUE, //
                null, null, null, null, Boolean.FALSE);
        
        AssetTemplateTreeValue reportRow4 = new AssetTemplateTreeValue(asset,"Assets", Boolean.TRUE,
                equipment, "Equipment", null, Boolean.TRUE, //
                network_equipment, "Network Equipment", null, Boolean.TRUE, //
                backup, "Backup", null, Boolean.TRUE, //
                null, null, null, null, Boolean.FALSE);
        
        AssetTemplateTreeValue reportRow5 = new AssetTemplateTreeValue(asset,"Assets", Boolean.TRUE,
                equipment, "Equipment", null, Boolean.TRUE, //
                video_equipment, "Video Equipment", null, Boolean.TRUE, //
                projector, "Projectors", null, Boolean.TRUE, //
                digital_projector, "Digital", null, Boolean.TRUE, Boolean.FALSE);
    
        AssetTemplateTreeValue reportRow6 = new AssetTemplateTreeValue(asset,"Assets", Boolean.TRUE,
                equipment, "Equipment", null, Boolean.TRUE, //
                video_equipment, "Video Equipment", null, Boolean.TRUE, //
                projector, "Projectors", null, Boolean.TRUE, //
                overhead_projector, "Overhead", null, Boolean.TRUE, Boolean.FALSE);
        
        List rows = new ArrayList();
        rows.add(reportRow);
        rows.add(reportRow2);
        rows.add(reportRow3);
        rows.add(reportRow4);
        rows.add(reportRow5);
        rows.add(reportRow6);
           
        // Nodes with these ids are rendered with an Expand button instead of Collapse.
        List closedIDs = new ArrayList();
        closedIDs.add(network_equipment);
        closedIDs.add(projector);
        
        // validate the tree structure
        WebResponse response = doTagValidation(rows, false, true, null, null, true, closedIDs); 

        // node 1 = 'Assets' there should be no expand or collapse button
        validateCollapseButtonDoesNotExist(response, 0, asset);
        validateExpandButtonDoesNotExist(response, 0, asset);
        // no buttons either...
        validateSelectAllButtonDoesNotExist(response, 0, asset);
        validateClearAllButtonDoesNotExist(response, 0, asset);        
        // no check box either
        validateName(response, 0, "Assets");
        validateCheckboxDoesNotExist(response, asset);
        
        // node 2 = 'Equipment' there should be a ** COLLAPSE ** button
        validateCollapseButtonExists(response, 1, equipment);
        validateExpandButtonDoesNotExist(response, 1, equipment);
        // no buttons either
        validateSelectAllButtonDoesNotExist(response, 1, equipment);
        validateClearAllButtonDoesNotExist(response, 1, equipment);
        // no check box either
        validateName(response, 1, "Equipment");
        validateCheckboxDoesNotExist(response, equipment);

        // node 3 = 'Computer Equipment' is open, so there should be a ** COLLAPSE ** button
        validateCollapseButtonExists(response, 2, comp_equipment);
        validateExpandButtonDoesNotExist(response, 2, comp_equipment);
        // no buttons either
        validateSelectAllButtonDoesNotExist(response, 2, comp_equipment);
        validateClearAllButtonDoesNotExist(response, 2, comp_equipment);        
        // no check box either
        validateName(response, 2, "Computer Equipment");
        validateCheckboxDoesNotExist(response, comp_equipment);
        
        validateCollapseButtonDoesNotExist(response, 3, server);
        validateExpandButtonDoesNotExist(response, 3, server);
        // no buttons either
        validateSelectAllButtonDoesNotExist(response, 3, server);
        validateClearAllButtonDoesNotExist(response, 3, server);        
        // no check box either
        validateName(response, 3, "Servers");
        validateCheckboxDoesNotExist(response, server);
  
        validateCollapseButtonDoesNotExist(response, 4, tablets);
        validateExpandButtonDoesNotExist(response, 4, tablets);
        // no buttons either
        validateSelectAllButtonDoesNotExist(response, 4, tablets);
        validateClearAllButtonDoesNotExist(response, 4, tablets);        
        // no check box either
        validateName(response, 4, "Tablets");
        validateCheckboxDoesNotExist(response, tablets);
        
        // this node is closed, so there should be an expand button
        validateCollapseButtonDoesNotExist(response, 5, network_equipment);
        validateExpandButtonExists(response, 5, network_equipment);
        // no buttons either
        validateSelectAllButtonDoesNotExist(response, 5, network_equipment);
        validateClearAllButtonDoesNotExist(response, 5, network_equipment);        
        // no check box either
        validateName(response, 5, "Network Equipment");
        validateCheckboxDoesNotExist(response, network_equipment);

        validateCollapseButtonExists(response, 6, video_equipment);
        validateExpandButtonDoesNotExist(response, 6, video_equipment);
        // no buttons either
        validateSelectAllButtonDoesNotExist(response, 6, video_equipment);
        validateClearAllButtonDoesNotExist(response, 6, video_equipment);        
        // no check box either
        validateName(response, 6, "Video Equipment");
        validateCheckboxDoesNotExist(response, video_equipment);

        // this node is closed, so there should be an expand button
        validateCollapseButtonDoesNotExist(response, 7, projector);
        validateExpandButtonExists(response, 7, projector);
        // no buttons either
        validateSelectAllButtonDoesNotExist(response, 7, projector);
        validateClearAllButtonDoesNotExist(response, 7, projector);        
        // no check box either
        validateName(response, 7, "Projectors");
        validateCheckboxDoesNotExist(response, projector);

    }
    
    /**
     * Like the test above, but closes Video Equipment instead of Projectors and adds a level-2
     * leaf, Furniture. Overhead passes null in its fourth slot.
     */
    public void testMultipleLevelsII_CollapsibleHierarchy() throws Exception
    {
        Long asset = new Long(1);
        Long equipment = new Long(2);
        Long comp_equipment = new Long(3);
        Long network_equipment = new Long(4);
        Long video_equipment = new Long(5);
        Long server = new Long(6);
        Long tablets = new Long(7);
        Long accesspoints = new Long(8);
        Long backup = new Long(9);
        Long projector = new Long(10);
        Long digital_projector = new Long(11);
        Long overhead_projector = new Long(12);
        Long furniture = new Long(13);

        AssetTemplateTreeValue reportRow = new AssetTemplateTreeValue(asset,"Assets", Boolean.TRUE,
                equipment, "Equipment", null, Boolean.TRUE, //
                comp_equipment, "Computer Equipment", null, Boolean.TRUE, //
                server, "Servers", null, Boolean.TRUE, //
                null, null, null, null, Boolean.FALSE);
        
        AssetTemplateTreeValue reportRow2 = new AssetTemplateTreeValue(asset,"Assets", Boolean.TRUE,
                equipment, "Equipment", null, Boolean.TRUE, //
                comp_equipment, "Computer Equipment", null, Boolean.TRUE, //
                tablets, "Tablets", null, Boolean.TRUE, //
                null, null, null, null, Boolean.FALSE);
        
        AssetTemplateTreeValue reportRow3 = new AssetTemplateTreeValue(asset,"Assets", Boolean.TRUE,
                equipment, "Equipment", null, Boolean.TRUE, //
                network_equipment, "Network Equipment", null, Boolean.TRUE, //
                accesspoints, "Access Points", null, Boolean.TRUE, //
                null, null, null, null, Boolean.FALSE);
        
        AssetTemplateTreeValue reportRow4 = new AssetTemplateTreeValue(asset,"Assets", Boolean.TRUE,
                equipment, "Equipment", null, Boolean.TRUE, //
                network_equipment, "Network Equipment", null, Boolean.TRUE, //
                backup, "Backup", null, Boolean.TRUE, //
                null, null, null, null, Boolean.FALSE);
        
        AssetTemplateTreeValue reportRow5 = new AssetTemplateTreeValue(asset,"Assets", Boolean.TRUE,
                equipment, "Equipment", null, Boolean.TRUE, //
                video_equipment, "Video Equipment", null, Boolean.TRUE, //
                projector, "Projectors", null, Boolean.TRUE, //
                digital_projector, "Digital", null, Boolean.TRUE, Boolean.FALSE);
    
        AssetTemplateTreeValue reportRow6 = new AssetTemplateTreeValue(asset,"Assets", Boolean.TRUE,
                equipment, "Equipment", null, Boolean.TRUE, //
                video_equipment, "Video Equipment", null, Boolean.TRUE, //
                projector, "Projectors", null, Boolean.TRUE, //
                overhead_projector, "Overhead", null, null, Boolean.FALSE);

        AssetTemplateTreeValue reportRow7 = new AssetTemplateTreeValue(asset,"Assets", Boolean.TRUE,
                furniture, "Furniture", null, Boolean.TRUE, //
                null, null, null, null, //
                null, null, null, null, //
                null, null, null, null, Boolean.FALSE);
    
        List rows = new ArrayList();
        rows.add(reportRow);
        rows.add(reportRow2);
        rows.add(reportRow3);
        rows.add(reportRow4);
        rows.add(reportRow5);
        rows.add(reportRow6);
        rows.add(reportRow7);
           
        List closedIDs = new ArrayList();
        closedIDs.add(network_equipment);
        closedIDs.add(video_equipment);
        
        // validate the tree structure
        WebResponse response = doTagValidation(rows, false, true, null, null, true, closedIDs); 

        // node 1 = 'Assets' there should NOT be an expand or collapse button
        validateCollapseButtonDoesNotExist(response, 0, asset);
        validateExpandButtonDoesNotExist(response, 0, asset);
        // no buttons either...
        validateSelectAllButtonDoesNotExist(response, 0, asset);
        validateClearAllButtonDoesNotExist(response, 0, asset);        
        // no check box either
        validateName(response, 0, "Assets");
        validateCheckboxDoesNotExist(response, asset);
        
        // node 2 = 'Equipment' there should be a ** COLLAPSE ** button
        validateCollapseButtonExists(response, 1, equipment);
        validateExpandButtonDoesNotExist(response, 1, equipment);
        // no buttons either
        validateSelectAllButtonDoesNotExist(response, 1, equipment);
        validateClearAllButtonDoesNotExist(response, 1, equipment);
        // no check box either
        validateName(response, 1, "Equipment");
        validateCheckboxDoesNotExist(response, equipment);

        // node 3 = 'Computer Equipment' is open, so there should be a ** COLLAPSE ** button
        validateCollapseButtonExists(response, 2, comp_equipment);
        validateExpandButtonDoesNotExist(response, 2, comp_equipment);
        // no buttons either
        validateSelectAllButtonDoesNotExist(response, 2, comp_equipment);
        validateClearAllButtonDoesNotExist(response, 2, comp_equipment);        
        // no check box either
        validateName(response, 2, "Computer Equipment");
        validateCheckboxDoesNotExist(response, comp_equipment);
        
        validateCollapseButtonDoesNotExist(response, 3, server);
        validateExpandButtonDoesNotExist(response, 3, server);
        // no buttons either
        validateSelectAllButtonDoesNotExist(response, 3, server);
        validateClearAllButtonDoesNotExist(response, 3, server);        
        // no check box either
        validateName(response, 3, "Servers");
        validateCheckboxDoesNotExist(response, server);
  
        validateCollapseButtonDoesNotExist(response, 4, tablets);
        validateExpandButtonDoesNotExist(response, 4, tablets);
        // no buttons either
        validateSelectAllButtonDoesNotExist(response, 4, tablets);
        validateClearAllButtonDoesNotExist(response, 4, tablets);        
        // no check box either
        validateName(response, 4, "Tablets");
        validateCheckboxDoesNotExist(response, tablets);
        
        // this node is closed, so there should be an expand button
        validateCollapseButtonDoesNotExist(response, 5, network_equipment);
        validateExpandButtonExists(response, 5, network_equipment);
        // no buttons either
        validateSelectAllButtonDoesNotExist(response, 5, network_equipment);
        validateClearAllButtonDoesNotExist(response, 5, network_equipment);        
        // no check box either
        validateName(response, 5, "Network Equipment");
        validateCheckboxDoesNotExist(response, network_equipment);

        validateCollapseButtonDoesNotExist(response, 6, video_equipment);
        validateExpandButtonExists(response, 6, video_equipment);
        // no buttons either
        validateSelectAllButtonDoesNotExist(response, 6, video_equipment);
        validateClearAllButtonDoesNotExist(response, 6, video_equipment);        
        // no check box either
        validateName(response, 6, "Video Equipment");
        validateCheckboxDoesNotExist(response, video_equipment);
        
        // furniture asset type
        validateCollapseButtonDoesNotExist(response, 7, furniture);
        validateExpandButtonDoesNotExist(response, 7, furniture);
        // no buttons either
        validateSelectAllButtonDoesNotExist(response, 7, furniture);
        validateClearAllButtonDoesNotExist(response, 7, furniture);        
        // no check box either
        validateName(response, 7, "Furniture");
        validateCheckboxDoesNotExist(response, furniture);
        
    }

    /**
     * Sets up logging before the runner is started with this class name.
     */
    public static void main(String[] args)
    {
        DestinyConfigurator.configure();
        String[] testCaseName = { AssetTypeSelectorTagTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        
        // The new suite is empty, so the test methods are always picked by getSpecificTestMethods.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
        {
            newSuite = getSpecificTestMethods(AssetTypeSelectorTagTest.class);
        }
        
        // setup is static
        setup = new BaseTestSetup(newSuite);
        
        return setup;
    }
    
}
