/*
 * Exercises the template dropdown list and option entities against a database. Each test builds
 * TestTemplateDropdownList fixtures, persists them through the shared EntityTestSetup, and then
 * checks several things: table rows, finders, result ordering, duplicate handling, name truncation
 * and matching, and that option changes show up in asset template field values. The static setup
 * is created in suite() and wraps the suite, so it must exist before setUp runs. setUp and
 * tearDown empty the dropdown list tables around every test. Each test calls trackAdds before
 * adding fixtures and removeAdds in a finally block, so cleanup runs even when an assertion fails.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.AssetTemplateHierarchyValue;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplate;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplateField;
import com.lanvalix.fsc.destiny.entity.data.TestTemplateDropdownList;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.xml.AssetTemplateFieldInterface;
import com.lanvalix.fsc.destiny.util.xml.TemplateDropdownOptionInterface;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

public class TemplateDropdownDPOTest extends DestinyTestCase {
    
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "DISTRICT";
    /**
     * Shared by every test. It stays null until suite() assigns it, so running a test method
     * without going through suite() fails with a NullPointerException in setUp.
     */
    private static EntityTestSetup setup = null;
    
    public TemplateDropdownDPOTest(String _name) {
      super(_name);
    }
    
    public void setUp() throws Exception {
      super.setUp();
      // Clearing before each test lets tests such as testCreateDropDown assert that both dropdown
      // tables start at zero rows, whatever an earlier run left behind.
      setup.clearTemplateDropDownList(setup.getConnection());
    }
    
    public void tearDown() throws Exception {
      setup.clearTemplateDropDownList(setup.getConnection());
      super.tearDown();
    }

    public void testCreateDropDown() throws Exception {
      Connection conn = setup.getConnection();

      TestTemplateDropdownList list = TestTemplateDropdownList.getInstance();
      try {
        // Must come before the first add so those fixtures are recorded for removeAdds in the
        // finally block.
        setup.trackAdds();

        long count = DbUtil.getQueryCount(conn, "SELECT count(*) FROM TemplateDropdownList");
        assertEquals("DropdownLists in DB", 0, count);

        count = DbUtil.getQueryCount(conn, "SELECT count(*) FROM TemplateDropdownOption");
        assertEquals("DropdownOptions in DB", 0, count);

        list.setName("Manufacturer");
        list.addOption("Dell");
        list.addOption("Gateway");
        list.addOption("IBM");
        // One add persists the list and its three options. Afterwards the list table goes from 0
        // to 1 row and the option table from 0 to 3.
        setup.add(list);

        count = DbUtil.getQueryCount(conn, "SELECT count(*) FROM TemplateDropdownList");
        assertEquals("DropdownLists in DB", 1, count);

        count = DbUtil.getQueryCount(conn, "SELECT count(*) FROM TemplateDropdownOption");
        assertEquals("DropdownOptions in DB", 3, count);

        TemplateDropdownList tddList = TemplateDropdownList.findByPrimaryKey(list.getDropdownListID());
        assertEquals("List Name", "Manufacturer", tddList.getName());
        // The sort key is the upper-cased name, so "Manufacturer" is stored with "MANUFACTURER".
        assertEquals("List NameSortKey", "MANUFACTURER", tddList.getNameSortKey());

        // Options are looked up by the generated list ID, confirming that all three rows point at
        // this list.
        Collection col = TemplateDropdownOption.findByDropdownListID(list.getDropdownListID());
        assertEquals("Number of options", 3, col.size());

      } finally {
        setup.removeAdds();
      }
    }

    public void testOptionCanNotBeDuplicatedInSameDropdown() throws Exception {
      TestTemplateDropdownList list = TestTemplateDropdownList.getInstance();
      TestTemplateDropdownList anotherList = TestTemplateDropdownList.getInstance();
      try {
        setup.trackAdds();
        list.addOption("Dell");
        list.addOption("Gateway");
        // The second "Dell" at index 2 duplicates index 0 in the same list, and the add below is
        // expected to reject it with a duplicate-key CreateException.
        list.addOption("Dell");

        try {
          setup.add(list);
        } catch (CreateException ex) {
          assertTrue(DbUtil.isDuplicateException(ex));
        }
        // Removing the list and its option at index 2 leaves Dell and Gateway, so the re-add
        // succeeds.
        list.remove();
        list.removeOption(2);
        
        // now this should work
        setup.add(list);

        // and this should work too
        anotherList.addOption("Kool-Aid");
        anotherList.addOption("Coca-Cola");
        // "Gateway" also exists in the first list, yet this add succeeds, so uniqueness is per
        // list, not across lists.
        anotherList.addOption("Gateway");
        setup.add(anotherList);
        
      } finally {
        setup.removeAdds();
      }
    }

    public void testOptionsReturnedInNameOrder() throws Exception {
      TestTemplateDropdownList list = TestTemplateDropdownList.getInstance();
      try {
        setup.trackAdds();
        // Inserted in reverse order so that the finder's ordering, not insertion order, decides
        // the result.
        list.addOption("Zed");
        list.addOption("Ned");
        list.addOption("Alph");
        setup.add(list);

        Collection options = TemplateDropdownOption.findByDropdownListID(list.getDropdownListID());
        assertEquals("Size", 3, options.size());
        
        final String[] EXPECTED = { "Alph", "Ned", "Zed" }; 
        int index = 0;
        // Walks the options in finder order against EXPECTED, the alphabetical order Alph, Ned,
        // Zed, with index tracking the position.
        for (Iterator iter = options.iterator(); iter.hasNext();) {
          TemplateDropdownOption actual = (TemplateDropdownOption) iter.next();
          assertEquals("Option " + index, EXPECTED[index], actual.getOptionValue());
          index++;
        }
        
      } finally {
        setup.removeAdds();
      }
    }

    public void testFindAll() throws Exception {
      final TestTemplateDropdownList[] dropdownLists = TestTemplateDropdownList.createArray(3);

      try {
        setup.trackAdds();
        // Names are set out of order across the array, so findAll must sort by name to give Arrow,
        // Middleton, Zebra.
        dropdownLists[2].setName("Arrow");
        dropdownLists[1].setName("Zebra");
        dropdownLists[0].setName("Middleton");
        setup.add(dropdownLists);

        Collection<TemplateDropdownList> results = TemplateDropdownList.findAll();
        // Exactly 3, because setUp cleared the table and only these fixtures exist.
        assertEquals("Number of dropdowns returned", 3, results.size());

        final String[] EXPECTED = { "Arrow", "Middleton", "Zebra" };
        int i=0;
        for (TemplateDropdownList ddl : results) {
          assertEquals("Dropdown list name: ", EXPECTED[i], ddl.getName());
          i++;
        }

      } finally {
        setup.removeAdds();
      }
    }

    public void testFindByName() throws Exception {
      final TestTemplateDropdownList[] dropdownLists = TestTemplateDropdownList.createArray(3);

      try {
        setup.trackAdds();
        dropdownLists[2].setName("Arrow");
        dropdownLists[1].setName("Zebra");
        dropdownLists[0].setName("Middleton");
        setup.add(dropdownLists);

        try {
          // An unknown name must raise FinderException rather than return a result; reaching fail
          // means the finder returned something.
          TemplateDropdownList.findByName("asdf");
          fail("not there - we better not find it dude");
        } catch (FinderException ex) {
          // this is what we want
        }

        TemplateDropdownList result = TemplateDropdownList.findByName("Arrow");
        assertEquals("Arrow", result.getName());

        // punctuation in the search name is ignored
        result = TemplateDropdownList.findByName("Zebra,");
        assertEquals("Zebra", result.getName());

      } finally {
        setup.removeAdds();
      }
    }

    public void testTruncatedFindByName() throws Exception {
      final TestTemplateDropdownList dropdownList = TestTemplateDropdownList.getInstance();
      // Sixty characters in six runs of ten letters; TRUNC_NAME keeps the leftmost 50.
      final String LONG_NAME = "aaaaaaaaaabbbbbbbbbbccccccccccddddddddddeeeeeeeeeeffffffffff";
      final String TRUNC_NAME = StringHelper.leftMost(LONG_NAME, 50);

      try {
        setup.trackAdds();
        dropdownList.setName(LONG_NAME);
        setup.add(dropdownList);

        // The name comes back as TRUNC_NAME, so it is truncated on save, yet searching with the
        // full 60-character name still finds it.
        TemplateDropdownList result = TemplateDropdownList.findByName(LONG_NAME);
        assertEquals("should find by orig long name", TRUNC_NAME, result.getName());

        result = TemplateDropdownList.findByName(TRUNC_NAME);
        assertEquals("should also find by trunc name", TRUNC_NAME, result.getName());

      } finally {
        setup.removeAdds();
      }
    }
    
    public void testAddEditDeleteDropdownOptionFlushesTemplateCache() throws Exception {
      final TestAssetTemplate template = TestAssetTemplate.getInstance();
      final TestAssetTemplateField field = TestAssetTemplateField.getInstance();
      final TestTemplateDropdownList dropdown = TestTemplateDropdownList.getInstance();
      
      try {
        setup.trackAdds();
        setup.add(template);
        setup.add(dropdown);
        // The field links the template to the dropdown list. Both must be added first so their
        // generated IDs exist.
        field.setDropdownListID(dropdown.getDropdownListID());
        field.setAssetTemplateID(template.getAssetTemplateID());
        // dropdown list data type
        field.setDataType(13);
        setup.add(field);
        AssetTemplate at = AssetTemplate.findByPrimaryKey(template.getAssetTemplateID());
        AssetTemplateHierarchyValue value = at.getAssetTemplateHierarchyValue();
        
        // Looks up the field through the template hierarchy value. With no options yet, its
        // allowed values are an empty list, not null.
        AssetTemplateFieldInterface f = value.getFieldValueFromMeOrMyAncestors(field.getAssetTemplateFieldID());
        List list = f.getAllowedValues();
        assertNotNull(list);
        assertEquals(0,list.size());
        
        // add dropdown option to TDL
        TemplateDropdownOption option = TemplateDropdownOption.create(dropdown.getDropdownListID(), "BLAH");
        // The hierarchy value is fetched again after each change. One allowed value, BLAH, shows
        // that the template data reflects the newly created option.
        value = at.getAssetTemplateHierarchyValue();
        f = value.getFieldValueFromMeOrMyAncestors(field.getAssetTemplateFieldID());
        list = f.getAllowedValues();
        assertNotNull(list);
        assertEquals(1,list.size());
        TemplateDropdownOptionInterface row = (TemplateDropdownOptionInterface) list.get(0);
        assertEquals("BLAH",row.getOptionValue());

        // change value of dropdown option from "BLAH" to "BLARNEY"
        option.setOptionValue("BLARNEY");
        // update returns the persisted option, which is reassigned so the later remove acts on the
        // current instance.
        option = EJBHelper.update(option);
        value = at.getAssetTemplateHierarchyValue();
        f = value.getFieldValueFromMeOrMyAncestors(field.getAssetTemplateFieldID());
        list = f.getAllowedValues();
        assertNotNull(list);
        assertEquals(1,list.size());
        row = (TemplateDropdownOptionInterface) list.get(0);
        assertEquals("BLARNEY",row.getOptionValue());

        // delete dropdown option from TDL
        option.remove();
        value = at.getAssetTemplateHierarchyValue();
        f = value.getFieldValueFromMeOrMyAncestors(field.getAssetTemplateFieldID());
        list = f.getAllowedValues();
        assertNotNull(list);
        assertEquals(0,list.size());
        
      } finally {
        setup.removeAdds();
      }
    }

    public void testFindOptionByName() throws Exception {
      final TestTemplateDropdownList[] dropdownLists = TestTemplateDropdownList.createArray(2);

      try {
        setup.trackAdds();
        // Both lists get the same three values in the same order, so in each list getOption(1) is
        // Zebra and getOption(2) is Middleton.
        dropdownLists[0].addOption("Arrow");
        dropdownLists[0].addOption("Zebra");
        dropdownLists[0].addOption("Middleton");
        dropdownLists[1].addOption("Arrow");
        dropdownLists[1].addOption("Zebra");
        dropdownLists[1].addOption("Middleton");
        setup.add(dropdownLists);

        // everybody gets their own options... but share names
        try {
          TemplateDropdownOption.findByName(dropdownLists[0].getDropdownListID(), "blah");
          fail("should not find an option that doesn't exists");
        } catch (FinderException ex) {
          // this is what we want
        }

        // Lowercase "zebra" finds "Zebra", so option lookup ignores case. The list ID decides
        // which list's Zebra comes back.
        TemplateDropdownOption option = TemplateDropdownOption.findByName(dropdownLists[0].getDropdownListID(), "zebra");
        assertEquals("wrong option", dropdownLists[0].getOption(1).getDropdownOptionID(), option.getDropdownOptionID());

        option = TemplateDropdownOption.findByName(dropdownLists[1].getDropdownListID(), "zebra");
        assertEquals("wrong option", dropdownLists[1].getOption(1).getDropdownOptionID(), option.getDropdownOptionID());


        // The comma in "middle,ton" is ignored, so it matches Middleton at index 2.
        option = TemplateDropdownOption.findByName(dropdownLists[1].getDropdownListID(), "middle,ton");
        assertEquals("wrong option", dropdownLists[1].getOption(2).getDropdownOptionID(), option.getDropdownOptionID());

      } finally {
        setup.removeAdds();
      }
    }

    public void testTruncatedNameFindOptionByName() throws Exception {
      final TestTemplateDropdownList dropdownList = TestTemplateDropdownList.getInstance();
      final String LONG_NAME = "aaaaaaaaaabbbbbbbbbbccccccccccddddddddddeeeeeeeeeeffffffffff";
      final String TRUNC_NAME = StringHelper.leftMost(LONG_NAME, 50);

      try {
        setup.trackAdds();
        dropdownList.addOption(LONG_NAME);
        setup.add(dropdownList);

        // Lookup succeeds with the full 60-character value and with its leftmost 50 characters,
        // and both resolve to the single option at index 0.
        TemplateDropdownOption option = TemplateDropdownOption.findByName(dropdownList.getDropdownListID(), LONG_NAME);
        assertEquals("find by orig long name should work", 
                dropdownList.getOption(0).getDropdownOptionID(), option.getDropdownOptionID());

        option = TemplateDropdownOption.findByName(dropdownList.getDropdownListID(), TRUNC_NAME);
        assertEquals("find by truncated long name should also work", 
                dropdownList.getOption(0).getDropdownOptionID(), option.getDropdownOptionID());

      } finally {
        setup.removeAdds();
      }
    }

    public static void main(String[] args) throws Exception {
      String[] testCaseName = {TemplateDropdownDPOTest.class.getName()};
      // Runs this class on its own through DestinyTestRunner, by class name.
      DestinyTestRunner.main(testCaseName);
    }    

    public static Test suite() {
      String testType = System.getProperty("test_type");
      
      TestSuite newSuite = new TestSuite();
      // collect the test methods when test_type is set or the suite is still empty
      if (((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1))) {
          newSuite = getSpecificTestMethods(TemplateDropdownDPOTest.class);
      }

      // Wrapping the suite in EntityTestSetup also stores it in the static field that every test
      // and fixture call uses.
      setup = new EntityTestSetup(newSuite);
      return setup;
    }

}
