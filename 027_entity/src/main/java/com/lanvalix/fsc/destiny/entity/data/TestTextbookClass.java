/*
 * Test wrapper for textbook classes, extending the class value object with an optional array of
 * section wrappers. Factories fill the class name and catalog designation, using a random
 * 10-character string for any null argument, and can attach sections built by
 * TestTextbookClassSection. add creates the class row, stores its generated ID, then stamps that
 * ID onto each section before adding it, so sections are saved after their class. remove deletes
 * the sections first and then the class. Other helpers link bibs to a class as defaults in
 * ClassesBibDefaultJoin with raw SQL. The bulk deletes run SQL and then invalidate the entity
 * caches, so cached beans do not outlive their rows.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.entity.ejb3.TextbookClasses;
import com.lanvalix.fsc.destiny.entity.ejb3.TextbookClassesVO;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestTextbook;

import java.sql.Connection;
import java.sql.Statement;
import java.util.HashSet;
import java.util.List;

import javax.ejb.FinderException;

public abstract class TestTextbookClass extends TextbookClassesVO implements ITestWrapper {

	public List permissions = null;
	/**
	 * A null value means no sections; add, remove and the assign methods skip section handling in
	 * that case.
	 */
	public TestTextbookClassSection[] sections = null;

    /**
     * These constants select which field createArray(int, int, int) prefixes with an ordering
     * letter.
     */
    public static final int CREATE_OPTION_DEFAULT = 0;
    public static final int CREATE_OPTION_CLASS_NAME_ORDER = 1;
    public static final int CREATE_OPTION_CATALOG_DESIGNATION_ORDER = 2;

    public static TestTextbookClass getInstance () {
		// Abstract class, so the instance comes from EJBHelper.getVO; initialize then fills random
		// names.
		TestTextbookClass tc = (TestTextbookClass) EJBHelper.getVO (TestTextbookClass.class);
		return initialize (tc, null, null);
	}

    public static TestTextbookClass getInstance (String className) {
        TestTextbookClass tc = (TestTextbookClass) EJBHelper.getVO (TestTextbookClass.class);
        return initialize (tc, className, null);
    }

    public static TestTextbookClass getInstance (String className, String catalogDesignation) {
        TestTextbookClass tc = (TestTextbookClass) EJBHelper.getVO (TestTextbookClass.class);
        return initialize (tc, className, catalogDesignation);
    }

	public static TestTextbookClass getInstance (int numberOfSections) throws Exception {
		TestTextbookClass tc = getInstance();
		tc.sections = TestTextbookClassSection.createArray(numberOfSections);
		return tc;
	}

	public static TestTextbookClass getInstance (String className, String catalogDesignation, int numberOfSections) throws Exception {
		TestTextbookClass tc = getInstance (className,catalogDesignation);
		if (catalogDesignation != null) {
            tc.setCatalogDesignation(catalogDesignation);
        }
        if (className != null) {
            tc.setClassName(className);
        }
		// The sections get random data and no class ID yet; add sets their class ID once the class
		// row exists.
		tc.sections = TestTextbookClassSection.createArray(numberOfSections);
		return tc;
	}

    public static TestTextbookClass getInstance(int numberOfSections, int createOption) throws Exception {
        TestTextbookClass tc = getInstance();
        // createOption is handed to the section factory, so it orders the sections, not this
        // class.
        tc.sections = TestTextbookClassSection.createArray(numberOfSections, createOption);
        return tc;
    }

    /**
     * Returns the same object it was given, so factories can return the call directly.
     */
    private static TestTextbookClass initialize(TestTextbookClass tc, String className, String catalogDesignation) {
        if (catalogDesignation != null) {
            tc.setCatalogDesignation(catalogDesignation);
        } else {
            tc.setCatalogDesignation(RandomHelper.getChars(10));
        }
        if (className != null) {
            tc.setClassName(className);
        } else {
            tc.setClassName(RandomHelper.getChars(10));
        }
        return tc;
    }

	public static TestTextbookClass[] createArray(int numberOfObjects) {
		TestTextbookClass[] result = new TestTextbookClass[numberOfObjects];
		for (int index = 0; index < numberOfObjects; index ++)
			result[index] = getInstance();
		return result;
	}

	public static TestTextbookClass[] createArray(int numberOfObjects, int sectionsPerClass) throws Exception {
		TestTextbookClass[] result = new TestTextbookClass[numberOfObjects];
		for (int index = 0; index < numberOfObjects; index ++)
			result[index] = getInstance (sectionsPerClass);
		return result;
	}

    /**
     * The letter prefix follows the index. With option 1, index 0 gets "A" plus its random class
     * name and index 3 gets "D". Option 2 does the same to the catalog designation. Any other
     * value leaves both names random, because the switch has no default branch.
     */
    public static TestTextbookClass[] createArray(int numberOfObjects, int sectionsPerClass, int createOption) throws Exception {
        char firstLetter = 'A'; // for create options 1 and 2
        TestTextbookClass[] result = new TestTextbookClass[numberOfObjects];
        if (createOption != CREATE_OPTION_DEFAULT && numberOfObjects > 26) {
            throw new BaseException("Can not alpha order more than 26 items");
        }
        for (int index = 0; index < numberOfObjects; index ++) {
            result[index] = getInstance(sectionsPerClass);
            switch (createOption) {
                case CREATE_OPTION_CLASS_NAME_ORDER:
                    result[index].setClassName(firstLetter + result[index].getClassName ());
                    break;
                case CREATE_OPTION_CATALOG_DESIGNATION_ORDER:
                    result[index].setCatalogDesignation(firstLetter + result[index].getCatalogDesignation ());
                    break;
                case CREATE_OPTION_DEFAULT:
                    break;
            }
            firstLetter ++; // might not even be used
        }
        return result;
    }

    /**
     * creates an array of textbookClasses to be used in searching
     * @param numberOfObjects create numberOfObjects classes
     * @param classNameCommonTerm search term to be prefixed to the class of each object. Ignored if null
     * @param classIDCommonTerm search term to be prefixed to the classID of each object. Ignored if null
     * @return TestTextbookClass[] of objects of length numberOfObjects
     */
    public static TestTextbookClass[] createArrayWithCommonSearchTerm(int numberOfObjects, String classNameCommonTerm, String classIDCommonTerm) {
        // Example: count 2 with classNameCommonTerm "Bio" and a null classIDCommonTerm gives class
        // names "Bio " plus a 10-character string plus "CN", and catalog designations of that
        // string plus "ID". The classID term goes into the catalog designation.
        TestTextbookClass[] result = new TestTextbookClass[numberOfObjects];
        String[] nonCommon = getStringArray(numberOfObjects, 10);
        for (int index = 0; index < numberOfObjects; index ++) {
            result[index] = getInstance (
                    (classNameCommonTerm!=null ? (classNameCommonTerm +" ") : "") + nonCommon[index]+"CN",
                    (classIDCommonTerm!=null ? (classIDCommonTerm +" ") : "") + nonCommon[index]+"ID");
        }
        return result;
    }
    /**
     * Keeps drawing random strings until the set holds count distinct values, because HashSet
     * drops duplicates. The returned order is arbitrary, and count 0 gives an empty array.
     */
    private static String[] getStringArray(int count, int length){
        HashSet set = new HashSet();
        while (set.size() < count){
            String s = RandomHelper.getChars(length);
            set.add(s);
        }
        return (String[]) set.toArray(new String[] {});
    }

	//Interface methods
	public void add (Long siteID,Connection conn) throws Exception {
	    // TextbookClasses.create takes this VO directly. The generated ID is copied back before
	    // the sections are added, since each section is given this class's ID.
	    TextbookClasses tc = TextbookClasses.create(this);
	    setTextbookClassID (tc.getTextbookClassID());
		if (sections != null) {
			for (int x = 0; x < sections.length; x++) {
				sections[x].setTextbookClassID(getTextbookClassID());
				// siteID and conn are passed through unchanged to each section's add.
				sections[x].add(siteID, conn);
			}
		}
	}
	
	/**
	 * Sections are removed before the class. Any exception ends the method silently, so a failure
	 * partway leaves later steps undone.
	 */
	public void remove () {
		try {
			if (sections != null) {
				for (int x = 0; x < sections.length; x++) {
					sections[x].remove();
				}
			}
		    TextbookClasses tc = TextbookClasses.findByPrimaryKey(getTextbookClassID());
			EJBHelper.removeNoThrow(tc);
		} catch (Exception ex) {
		}
	}

	public void reloadFromEntity () throws Exception {
	    TextbookClasses tc = TextbookClasses.findByPrimaryKey(getTextbookClassID());
	    // The one-argument initialize is inherited, not the static three-argument helper above,
	    // and it reloads this wrapper from the stored entity.
	    initialize(tc);
	}

	public void restoreToEntity () throws Exception {
	    TextbookClasses tc = TextbookClasses.findByPrimaryKey(getTextbookClassID());
	    // Writes this wrapper's current field values onto the stored class.
	    tc = TextbookClasses.update(tc, this);
	}

	public String getCleanupName () {
		return "TextbookClasses";
	}

	public boolean isDistrictObject() {
		// Unlike the budget category and bundle wrappers, this reports false.
		return false;
	}

    /**
     * Assigns a TestTextbook to this TestTextbookClass as a default textbook
     * @param conn
     * @param tb
     * @throws Exception
     */
    public void assignBibAsDefault (Connection conn, TestTextbook tb) throws Exception {
        // A state textbook's bib ID is replaced by the ID of the BibMaster record found from its
        // state bib ID; otherwise the textbook's own bib ID is used.
        Long bibID = tb.getBibID();
        if (tb.getStateBibID() != null) {
            bibID = BibMaster.findByStateBibID (tb.getStateBibID ()).getBibID ();
        }
        // The IDs are concatenated into the SQL text as numbers.
        String sql = "INSERT INTO ClassesBibDefaultJoin(BibID, TextbookClassID)\n"
            +" VALUES ("+bibID+", "+getTextbookClassID()+")\n";
        DbUtilCommon.executeUpdate(conn, sql);

        // if this textbook class has sections, assign the tb to each of them
        if (this.sections != null) {
        	for (int index = 0; index < this.sections.length; index ++) {
        		if (tb.getStateBibID() == null) {
                    sections[index].assignTextbook (conn, tb);
                } else {
        		    // A textbook with a state bib ID is cast to TestStateTextbook to pick that
        		    // assignTextbook overload; any other class throws ClassCastException here.
        		    sections[index].assignTextbook (conn, 
        		            (TestStateTextbook) tb);
                }
			}
        }
    }
    
    /**
     * Assigns a TestTextbook to this TestTextbookClass as a default textbook
     * @param conn
     * @param tb
     * @throws Exception
     */    

    public void assignTextbookAsDefault (Connection conn, TestTextbook tb) throws Exception {
        // Runs the same steps as assignBibAsDefault: resolve the bib ID, insert the default link,
        // then assign to every section.
        Long bibID = tb.getBibID();
        if (tb.getStateBibID() != null) {
            bibID = BibMaster.findByStateBibID (tb.getStateBibID ()).getBibID ();
        }
        String sql = "INSERT INTO ClassesBibDefaultJoin(BibID, TextbookClassID)\n"
            +" VALUES ("+bibID+", "+getTextbookClassID()+")\n";
        DbUtilCommon.executeUpdate(conn, sql);
        
        // if this textbook class has sections, assign the tb to each of them
        if (this.sections != null) {
        	for (int index = 0; index < this.sections.length; index ++) {
        		if (tb.getStateBibID() == null) {
                    sections[index].assignTextbook (conn, tb);
                } else {
        		    sections[index].assignTextbook (conn, 
        		            (TestStateTextbook) tb);
                }
			}
        }

    }
    

    /**
     * Assigns a TestAsset to this TestTextbookClass as a default resource
     * @param conn
     * @param ta
     * @throws Exception
     */
    public void assignResourceAsDefault (Connection conn, TestAsset ta) throws Exception {
        // An asset's own bib ID is used, with no state lookup.
        Long bibID = ta.getBibID();
        String sql = "INSERT INTO ClassesBibDefaultJoin(BibID, TextbookClassID)\n"
            +" VALUES ("+bibID+", "+getTextbookClassID()+")\n";
        DbUtilCommon.executeUpdate(conn, sql);

        // if this textbook class has sections, assign the asset to each of them
        if (this.sections != null) {
        	for (int index = 0; index < this.sections.length; index ++) {
                // Each section receives the asset through the assignTextbook overload that takes a
                // TestAsset.
                sections[index].assignTextbook (conn, ta);
			}
        }
    }

    /**
     * Used to get the appropriate textbookClassSectionID for a particular user
     * @param patronID
     * @param className
     * @return Long textbookClassSectionID
     * @throws Exception
     */
    public static Long getTextbookSectionID(Long patronID, String className) throws Exception{
        // patronID must be non-null, because toString is called on it while building the query.
        Long result = null;
        Connection conn = null;
        // escape quotes so the class name stays inside the SQL literal
        String safeClassName = className == null ? null : className.replace("'", "''");
        try {
            conn = DbUtil.getCircCatAdminConnectionForTesting();
            // The result is whatever DbUtilCommon.getQueryCount returns for this select, wrapped
            // in a Long.
            result = new Long (DbUtilCommon.getQueryCount(conn, "SELECT TextbookClassSectionID FROM TextbookClassSection tcs JOIN TextbookClasses tc ON tcs.textbookClassID = tc.textbookClassID\n"+
                                    "WHERE tcs.teacherPatronID = "+patronID.toString()+" AND tc.className =N'"+safeClassName+"'"));
        } finally {
            // The connection is closed in finally even if the query throws.
            DbUtil.closeNoThrow (conn);
        }
        return result;

    }

    
    /**
     * Used to get the default textbook class
     * @return ID of the default textbook class
     * @throws Exception
     */
    public static Long getDefaultTextbookClassID() throws Exception{
        // Returns the ID of the class that findDefaultClass locates; its exceptions propagate.
        TextbookClasses textClass = TextbookClasses.findDefaultClass();
        return textClass.getTextbookClassID();
    }
    /**
     * 
     * @param classID ID of the textbook class to remove.
     * @throws Exception
     */
    public static void removeTextbookClass(Long classID) throws Exception {
            // A null ID is a no-op, and a class that is already gone raises FinderException, which
            // is ignored.
            if (classID != null) {
                try {
                    TextbookClasses tbClass = TextbookClasses.findByPrimaryKey(classID);
                    EJBHelper.removeNoThrow(tbClass);
    			} catch (FinderException ex) {
    			}
            }    
    }
    
    public static void removeAllTextbookClassesFromDistrict () throws Exception {
        Statement stmt = null;
        Connection conn = null;
        
        try {
            conn = DbUtil.getCircCatAdminConnectionForTesting();
            stmt = conn.createStatement ();
            // Rows with DefaultClass other than 0 are kept, so the default class survives.
            stmt.executeUpdate ("DELETE FROM TextbookClasses WHERE DefaultClass = 0");
            // The delete bypasses the entity layer, so both the section and class caches are
            // invalidated.
            EJBHelper.invalidateEntityCache("com.lanvalix.fsc.destiny.entity.ejb3.TextbookClassSection");
            EJBHelper.invalidateEntityCache ("com.lanvalix.fsc.destiny.entity.ejb3.TextbookClasses");
        } finally {
            // The statement is closed before the connection, and both are closed even if the
            // delete fails.
            DbUtilCommon.closeNoThrow(stmt);
            DbUtilCommon.closeNoThrow(conn);
        }
    }
    
    /**
     * Runs the same delete and cache invalidation as removeAllTextbookClassesFromDistrict.
     */
    public static void removeAllTextbookClasses () throws Exception {
        Statement stmt = null;
        Connection conn = null;
        
        try {
            conn = DbUtil.getCircCatAdminConnectionForTesting();
            stmt = conn.createStatement ();
            stmt.executeUpdate ("DELETE FROM TextbookClasses WHERE DefaultClass = 0");
            EJBHelper.invalidateEntityCache("com.lanvalix.fsc.destiny.entity.ejb3.TextbookClassSection");
            EJBHelper.invalidateEntityCache ("com.lanvalix.fsc.destiny.entity.ejb3.TextbookClasses");
        } finally {
            DbUtilCommon.closeNoThrow(stmt);
            DbUtilCommon.closeNoThrow(conn);
        }
        
    }
    
    /**
     * Static form taking raw IDs: it opens its own admin connection and closes it in finally.
     */
    public static void assignTextbookAsDefault (Long bibID, Long classID) throws Exception {
    
        Connection conn = null;
        try {
            conn = DbUtil.getCircCatAdminConnectionForTesting();
            
            String sql = "INSERT INTO ClassesBibDefaultJoin(BibID, TextbookClassID)\n"
                +" VALUES ("+bibID+", "+classID+")\n";
            DbUtilCommon.executeUpdate(conn, sql);
        } finally {
            DbUtil.closeNoThrow(conn);
        }
    }
    
    /**
     * Sets the catalog designation sort key from the given catalog designation.
     * 
     * @param catalogDesignation
     * @return the unchanged catalogDesignation
     */
    public String preSetCatalogDesignation(String catalogDesignation) {
        // Derives the sort key with StringHelper.makeSortKey at length 100.
        this.setCatalogDesignationSortKey( StringHelper.makeSortKey( catalogDesignation, 100 ) );
        return catalogDesignation; //no changes to original catalogDesignation value
    }

}
