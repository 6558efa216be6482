package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;

import junit.framework.Assert;

/**
 * Creates asset templates.
 * <ul>
 * <li>Preventive maintenance is supported with a yearly, monthly or daily unit.</li>
 * <li>Templates representing software contain the pipe symbol followed by the name of the template they are assigned to.</li>
 * <li>Kit definitions are marked with the pound symbol after the template name.</li>
 * </ul>
 */
public class TestAssetTemplateTree implements ITestWrapper {

    private String[] nodes = null;
    /**
     * Per instance, so get, size, getTemplates and remove see only the templates this tree's
     * add() created.
     */
    private TestAssetTemplate[] templates = null;

    // the default tree
    public static final String[] defaultTree = {
        "Computers",
            ">Desktops",
                ">>Macs",
                ">>Windows",
            ">Laptops",
                ">>Apple",
                ">>PC",
            ">Tablets",
                ">>Galaxy Tab",
                ">>Ipad",
        "Musical Equipment",
            ">Brass",
                ">>French Horn",
                ">>Trumpet",
            ">Guitars",
                ">>Acoustic",
                    ">>>Alvarez",
                    ">>>Hohner",
                    ">>>Taylor",
                ">>Electric",
                    ">>>B.C. Rich",
                    ">>>Fender",
                    ">>>Gibson",
            ">Percussion",
                ">>Snare Drum",
                ">>Tambourine",
        "Network Equipment",
            ">Bridge",
                ">>Bridge Network Adaptor",
                ">>Wireless Bridge",
            ">Routers",
                ">>Wifi Router",
                ">>Wireless",
            ">Switches",
                ">>Cisco",
                ">>IBM"
    };

    /**
     * Kit definition template indicator.
     */
    public static final String INDICATOR_KIT = "#";

    /**
     * Maintenance template indicator.
     */
    public static final String INDICATOR_MAINTENANCE = "@";

    /**
     * Software template indicator.
     */
    public static final String INDICATOR_SOFTWARE_ASSIGNED_TO = "|";

    private static final int META_DATA_TEMPLATE_NAME_S = 0;
    private static final int META_DATA_SOFTWARE_ASSIGNED_TO_TEMPLATE_NAME_I = 1;
    private static final int META_DATA_IS_MAINTENANCE_ENABLED_B = 2;
    private static final int META_DATA_MAINTENANCE_UNIT_I = 3;
    private static final int META_DATA_MAINTENANCE_VALUE_I = 4;
    private static final int META_DATA_MAINTENANCE_MESSAGE_S = 5;
    private static final int META_DATA_IS_KIT_B = 6;
    private static final int NUMBER_OF_META_DATA_ENTRIES = 7;

    /**
     * protected no arg constructor
     */
    protected TestAssetTemplateTree() {
        // does nothing
    }

    /**
     * Takes an optional array of node strings used to generate the tree. If no nodes are specified the default tree is used.
     * The format of each node should be, where > represents the depth:
     * <br>
     * ">>>NameOfNode[|assignedTo|@unit,value,message|#]" where unit is year, month or day
     * <br>
     * Examples:
     * <ul>
     * <li>">>Top"
     * <li>">>Top|Level1" (Top is assigned to Level1)
     * <li>">>Top@month,8,Regular check" (Top has preventive maintenance with unit month, value 8 and message "Regular check")
     * <li>">>Top#" (Top is a kit)
     * </ul>
     * @param theNodes tree data
     */
    public TestAssetTemplateTree(String... theNodes) {
        // A null array or a null first entry selects defaultTree; otherwise the caller's array is
        // kept as given.
        if ((theNodes != null) && (theNodes[0] != null)) {
            nodes = theNodes;
        } else {
            nodes = defaultTree;
        }
    }

    /**
     * Get the specified asset template by name.
     * @param name name
     * @return an instance of TestAssetTemplate
     */
    public TestAssetTemplate get(String name) {
        return findTemplateByName(templates, name);
    }

    /**
     * Get the asset template by an index.
     * @param index the index in the nodes list
     * @return an instance of TestAssetTemplate
     */
    public TestAssetTemplate get(int index) {
        return templates[index];
    }

    /**
     * Get the specified asset template ID by name.
     * @param name name
     * @return the asset template ID, or null if not found
     */
    public Long getID(String name) {
        TestAssetTemplate theTemplate = get(name);
        // Returns null when no template has that name; nothing is thrown.
        return (theTemplate != null) ? theTemplate.getAssetTemplateID() : null;
    }

    /**
     * Get the asset template ID by an index.
     * @param index the index in the nodes list
     * @return the asset template ID
     */
    public Long getID(int index) {
        TestAssetTemplate theTemplate = get(index);
        // An index outside the array throws ArrayIndexOutOfBoundsException rather than returning
        // null.
        return (theTemplate != null) ? theTemplate.getAssetTemplateID() : null;
    }

    /**
     * add
     * @param siteID site ID
     * @param conn connection
     * @throws Exception Exception
     */
    @Override
    public void add(Long siteID, java.sql.Connection conn) throws Exception {
        // nodes can only be null when the protected constructor was used.
        if ((nodes != null) && (nodes.length != 0)) {
            templates = createAssetTemplateTree(conn, nodes);
        } else {
            throw new BaseException("Requires a non-null non-empty list of asset template names");
        }
    }

    /**
     * remove
     */
    @Override
    public void remove() {
        // Removal is best-effort: the first exception stops the loop and is swallowed, so later
        // templates stay in place.
        try { destroyAssetTemplateTree(templates); } catch (Exception ex) {
            ; // do nothing
        }
    }

    /**
     * reloadFromEntity
     * @throws Exception Exception
     */
    public void reloadFromEntity() throws Exception {
        ; // empty
    }

    /**
     * restoreToEntity
     * @throws Exception Exception
     */
    public void restoreToEntity() throws Exception {
        ; // empty
    }

    /**
     * getCleanupName
     * @return name
     */
    @Override
    public String getCleanupName() {
        return "AssetTemplateTree";
    }

    /**
     * Parses the node meta data: name, optional assignedTo, optional maintenanceInfo, optional kit flag.
     * @param templateData template data
     * @throws Exception Exception
     * @return meta data
     */
    private static Object[] parseMetaData(String templateData) throws Exception {
        Object[] metaData = new Object[NUMBER_OF_META_DATA_ENTRIES];
        // Indicators are checked in a fixed order (software, then maintenance, then kit), and any
        // two together raise an exception.
        int softwarePos = templateData.indexOf(INDICATOR_SOFTWARE_ASSIGNED_TO);
        int maintPos = templateData.indexOf(INDICATOR_MAINTENANCE);
        int kitPos = templateData.indexOf(INDICATOR_KIT);
        if ((softwarePos == -1) && (maintPos == -1) && (kitPos == -1)) {
            // With no indicator the whole string is the name and all other slots stay null.
            metaData[0] = templateData;
        } else if (softwarePos != -1) {
            if (maintPos != -1) throw new Exception("Templates representing software cannot have preventive maintenance");
            if (kitPos != -1) throw new Exception("Templates representing software cannot be a kit");
            metaData[META_DATA_TEMPLATE_NAME_S] = templateData.substring(0, softwarePos);
            // Everything after the first pipe is the assigned-to name, e.g. "Top|Level1" gives
            // name "Top" and assigned-to "Level1".
            metaData[META_DATA_SOFTWARE_ASSIGNED_TO_TEMPLATE_NAME_I] = templateData.substring(softwarePos+1);
        } else if (maintPos != -1) {
            if (kitPos != -1) throw new Exception("Templates with preventive maintenance cannot be a kit");
            metaData[META_DATA_TEMPLATE_NAME_S] = templateData.substring(0, maintPos);
            metaData[META_DATA_IS_MAINTENANCE_ENABLED_B] = new Boolean(true);
            String maintData = templateData.substring(maintPos+1);
            // StringTokenizer skips empty fields and splits on every comma, so a message
            // containing a comma becomes a fourth token and is rejected. Missing trailing fields
            // stay null, e.g. "month,8" leaves the message null.
            StringTokenizer tokenizer = new StringTokenizer(maintData, ",");
            int tokenIndex = 0;
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                switch (tokenIndex) {
                    case 0: if (token.equalsIgnoreCase("year")) {
                                // Unit codes stored here are year=2, month=1, day=0;
                                // "@month,8,Regular check" gives unit 1, value 8 and message
                                // "Regular check".
                                metaData[META_DATA_MAINTENANCE_UNIT_I] = new Integer(2);
                            } else if (token.equalsIgnoreCase("month")) {
                                metaData[META_DATA_MAINTENANCE_UNIT_I] = new Integer(1);
                            } else if (token.equalsIgnoreCase("day")) {
                               metaData[META_DATA_MAINTENANCE_UNIT_I] = new Integer(0);
                            } else {
                                throw new Exception("Maintenance unit must be 'year', 'month' or 'day'");
                            }
                            break;
                    // A value that is not an integer throws NumberFormatException from the Integer
                    // constructor.
                    case 1: metaData[META_DATA_MAINTENANCE_VALUE_I] = new Integer(token); break;
                    case 2: metaData[META_DATA_MAINTENANCE_MESSAGE_S] = token; break;
                    default: throw new Exception("Too many maintenance info parameters given");
                }
                tokenIndex++;
            }
        } else if (kitPos != -1) {
            metaData[META_DATA_TEMPLATE_NAME_S] = templateData.substring(0, kitPos);
            metaData[META_DATA_IS_KIT_B] = new Boolean(true);
        }
        return metaData;
    }

    /**
     * Factory method.
     * @return the default asset template tree
     */
    public static TestAssetTemplateTree createDefaultAssetTemplateTree() {
        return new TestAssetTemplateTree((String[])null);
    }

    /**
     * Tree constructor.
     * @param conn connection
     * @param nodes tree data in a string array
     * @throws Exception Exception
     * @return templates
     */
    private static TestAssetTemplate[] createAssetTemplateTree(java.sql.Connection conn, String[] nodes) throws Exception {
        TestAssetTemplate[] result = new TestAssetTemplate[nodes.length];
        // 1. Use 'Assets' (ID 1) as the root
        // 2. Loop through the node list
        // 3. Create the nodes
        // 4. Each element in the list begins with zero or more 'greater than' symbols at index zero. The number of symbols represents depth
        // 5. The order of the nodes represents page order from top to bottom when viewing the node list
        // 6. Add each template using the connection
        int theLevel = 0;
        // The stack holds the chain of ancestor IDs, and its top is always the parent of the node
        // being created. It starts with ID 1, which matches ROOT_ASSETS_TEMPLATE.
        int thePreviousLevel = 0;
        Stack templateIDStack = new Stack();
        // add asset template ID 1 (Assets) to the stack as root
        templateIDStack.push(new Long(1));
        // transient variables
        String node = null;
        String templateData = null; // complex format: 'NameOfNode[|assignedTo|@maintInfo|#]'
        // the TestAssetTemplate list is created for every call
        for (int i=0; i<nodes.length; i++) {
            node = nodes[i];
            // determine the level
            theLevel = 0;
            for (int c=0; c<node.length(); c++) {
                if (node.charAt(c) == '>') {
                    theLevel++;
                } else {
                    break;
                }
            }
            // The first node never changes the stack, so it is always parented to the root
            // whatever its depth.
            if (i > 0) {
                // check levels
                if (theLevel > thePreviousLevel) {
                    // add parents
                    templateIDStack.push(result[i-1].getAssetTemplateID());
                } else if (theLevel < thePreviousLevel) {
                    // revert to earlier templateID
                    int theDelta = thePreviousLevel-theLevel;
                    // Going shallower pops one ID per level climbed, e.g. moving from ">>>Gibson"
                    // (3) to ">Percussion" (1) pops two.
                    for (int k=0; k<theDelta; k++) templateIDStack.pop();
                }
            }
            // create the asset template
            templateData = StringHelper.trimLeft(node, '>');
            Object[] metaData = parseMetaData(templateData);
            String templateName = (String)metaData[META_DATA_TEMPLATE_NAME_S];
            String assignedToTemplateName = (String)metaData[META_DATA_SOFTWARE_ASSIGNED_TO_TEMPLATE_NAME_I];
            Boolean maintenanceEnabled = (Boolean)metaData[META_DATA_IS_MAINTENANCE_ENABLED_B];
            Integer maintenanceUnit = (Integer)metaData[META_DATA_MAINTENANCE_UNIT_I];
            Integer maintenanceValue = (Integer)metaData[META_DATA_MAINTENANCE_VALUE_I];
            String maintenanceMessage = (String)metaData[META_DATA_MAINTENANCE_MESSAGE_S];
            Boolean representsKit = (Boolean)metaData[META_DATA_IS_KIT_B]; // null or true
            TestAssetTemplate theTemplate = TestAssetTemplate.getInstance(templateName);
            // The parent must be set before add() below, because add() persists the template with
            // this parent.
            theTemplate.setParentID((Long)templateIDStack.peek());
            // Only earlier, already created entries are searched, because later slots of result
            // are still null. The assigned-to template must come earlier in the list or be
            // "Assets", or null is passed.
            if (assignedToTemplateName != null) theTemplate.setAssignedToAssetTemplate(findTemplateByName(result, assignedToTemplateName));
            if (maintenanceEnabled != null) {
                theTemplate.setMaintenanceEnabled(true);
                theTemplate.setMaintenanceInfo(maintenanceMessage, maintenanceUnit, maintenanceValue);
            }
            if (representsKit != null) theTemplate.setKit(true);
            // The ID assigned here is what a deeper next node pushes as its parent, so each node
            // must be added before the next is processed.
            theTemplate.add(null, conn);
            result[i] = theTemplate;
            thePreviousLevel = theLevel; // reset the previous level
        }
        return result;
    }

    // used as root of every tree
    public static final TestAssetTemplate ROOT_ASSETS_TEMPLATE = TestAssetTemplate.getInstance("Assets", new Long(1));

    /**
     * Helper class method that finds a template in the specified tree.
     * @param list list to search
     * @param name name of template
     * @return asset template
     */
    private static TestAssetTemplate findTemplateByName(TestAssetTemplate[] list, String name) {
        // "Assets" always resolves to the shared root (ID 1), even though it is never in the list.
        if (name.equals("Assets")) return ROOT_ASSETS_TEMPLATE;
        for (int i=0; i<list.length; i++) {
            TestAssetTemplate template = list[i];
            if ((template != null) && template.getName().equals(name)) return list[i];
        }
        return null;
    }

    /**
     * Removes the given asset templates in reverse order.
     * @param assetTemplates asset templates
     * @throws Exception Exception
     */
    private static void destroyAssetTemplateTree(TestAssetTemplate[] assetTemplates) throws Exception {
        if (assetTemplates != null) {
           // Children always follow their parents in the array, so walking backwards removes every
           // child before its parent.
           for (int i = assetTemplates.length; i > 0; i--) {
               assetTemplates[i-1].remove();
            }
        }
    }

    /**
     * Get the number of templates in the group.
     * @return the number of templates
     */
    public int size() {
        return templates.length;
    }

    /**
     * Returns the templates array.
     * @return the templates
     */
    public TestAssetTemplate[] getTemplates() {
        return templates;
    }

    /**
     * Returns a list of IDs for every node in the hierarchy.
     * @return the list of asset template IDs
     */
    public List<Long> getAllAssetTemplateIDs() {
        List<Long> assetTemplateIDs = new ArrayList<Long>();

        for (int i = 0; i < templates.length; i++) {
            assetTemplateIDs.add(templates[i].getAssetTemplateID());
        }

        return assetTemplateIDs;
    }

    /**
     * isDistrictObject
     * @return true
     */
    @Override
    public boolean isDistrictObject() {
        return true;
    }

    /**
     * Returns a List of the asset template IDs of each of assetTemplate that is
     * to be removed as a result of removing the specified AssetTemplate.
     * @param nameOfAssetTemplate e.g. "Desktop"
     * @return list of IDs
     */
    public List<Long> getAssetTemplateIDsForThisAndAllItsChildren(String nameOfAssetTemplate) {
        // This local has the same value as the field.
        TestAssetTemplate[] templates = getTemplates();
        Long assetTemplateID = getID(nameOfAssetTemplate);

        Assert.assertNotNull("Asset template with name: " + nameOfAssetTemplate + " does not exist.", assetTemplateID);
        List<Long> assetTemplateIDs = new ArrayList<Long>();

        // stage 1 - find the specified asset template - search from root
        int i = 0;

        for (i = 0; i < templates.length; i++) {
            if (assetTemplateID.equals(templates[i].getAssetTemplateID())) {
                assetTemplateIDs.add(templates[i].getAssetTemplateID());

                // increment i pointer for stage 2
                i++;

                break;
            }
        }

        // stage 2 - collect the following nodes as long as their parent has already been collected
        for (; i < templates.length; i++) {
            // This relies on depth-first order, where all descendants form one contiguous run
            // after the node. The first entry whose parent was not collected (a sibling or a
            // shallower node) ends the run.
            if (assetTemplateIDs.contains(templates[i].getParentID())) {
                // get AssetTemplate
                assetTemplateIDs.add(templates[i].getAssetTemplateID());
            } else {
                break;
            }
        }

        return assetTemplateIDs;
    }

    /**
     * Returns the index of the specified name in the nodes list or throws an exception
     * if not found.
     * @param name search value
     * @throws Exception Exception
     * @return index
     */
    public int getIndex(String name) throws Exception {
        for (int i = 0; i < templates.length; i++) {
            if (templates[i].getName().equals(name))
                return i;
        }
        throw new Exception("AssetTemplate not found in tree, name=" + name);
    }

    /**
     * Returns the level to which the specified templateID belongs in the nodes array or throws an exception
     * if not found.
     * @param assetTemplateID search value
     * @throws Exception Exception
     * @return level
     */
    public int getAssetTemplateLevel(Long assetTemplateID) throws Exception {
        int index = 0;
        for (index = 0; index < templates.length; index++) {
            if (templates[index].getAssetTemplateID().equals(assetTemplateID)) {
                break;
            }
        }

        if (index >= templates.length) {
            throw new Exception("AssetTemplate not found in tree, AssetTemplateID=" + assetTemplateID);
        }

        // nodes and templates share indexes only when templates was built from this instance's
        // nodes.
        String s = nodes[index];

        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) != '>') {
                // returning i + 2 is to take into account the implicit Assets node 
                return i + 2;
            }
        }

        // Reached only when a node consists entirely of '>' characters.
        throw new Exception("Invalid node detected");
    }

    /**
     * isParent
     * @param assetTemplateID test candidate
     * @return true if this is a parent to another asset template, false otherwise
     */
    public boolean isParent(Long assetTemplateID) {
        if (assetTemplateID != null) {
            for (int i = 0; i < templates.length; i++) {
                // Top-level templates have parent ID 1, so the root ID returns true whenever the
                // tree is non-empty.
                if (assetTemplateID.equals(templates[i].getParentID())) {
                    return true;
                }
            }
        }

        return false;
    }
}
