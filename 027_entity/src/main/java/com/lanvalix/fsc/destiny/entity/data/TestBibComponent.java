package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.BibComponent;
import com.lanvalix.fsc.destiny.entity.ejb3.BibComponentVO;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestBib;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;

import java.sql.Connection;

import junit.framework.Assert;

/**
 * Abstract test wrapper for a bib component. Instances come from getInstance, which builds them
 * through EJBHelper.getVO rather than the deprecated constructor.
 */
public abstract class TestBibComponent implements BibComponentVO, ITestWrapper {

	@Deprecated // Use getInstance()
	public TestBibComponent() {
	}
	
	// Constructs and returns a random BibComponent object with data
	public static TestBibComponent getInstance(ITestBib bib) {
		return getInstance(bib.getBibID());
	}
	
	// Does NOT fill the BibComponent object with random data
	// Use add to create a BibComponent in the database
	public static TestBibComponent getInstance() {

		return (TestBibComponent) EJBHelper.getVO(TestBibComponent.class);
	}
	

	// Constructs and returns a random BibComponent object with data
	public static TestBibComponent getInstance(Long bibID) {
		
		TestBibComponent tbc = TestBibComponent.getInstance();
		tbc.setBibID(bibID);
		tbc.randomizeComponentData();
		
		return tbc;
	}
	
	private static final int COMPONENT_NAME_LENGTH = 30;
	
	private void randomizeComponentData() {
		
		// The name is 5 to COMPONENT_NAME_LENGTH characters long, so it never exceeds the field
		// size that createArray and setNameTruncatedToFieldSize cut to.
		setName(RandomHelper.getChars(RandomHelper.getInteger(5, COMPONENT_NAME_LENGTH)));
		setQuantity(RandomHelper.getInteger(1, 999));
		setReferenceID(RandomHelper.getChars(RandomHelper.getInteger(1, 30)));
	}
	
	// From ITestWrapper
	@Override
	public void add(Long siteID, Connection conn) throws Exception {

		BibMaster bib = BibMaster.findByPrimaryKey(getBibID());
		// Collection type 1 = textbook, 4 = asset; bib type 7 = kit
		Assert.assertTrue("Must be Textbook or Asset collection type", bib.getCollectionType() == 1 || bib.getCollectionType() == 4);
		// The kit rule applies only to textbook collections. Asset collections accept a component
		// on any bib type.
		if (bib.getCollectionType() == 1) {
			Assert.assertEquals("Cannot add a component to a non-kit", 7, bib.getBibType());
		}
		
		// The component is created from this wrapper's current values, and then initialize binds
		// the wrapper to the created entity.
		BibComponent bc = BibComponent.create(getBibID(), getName(), getQuantity(), getReferenceID());
		initialize(bc);
	}

	// From TestWrapper
	@Override
	public void remove() {

		// A component that was never added or is already gone makes the lookup fail, and remove
		// then does nothing.
		try {
			BibComponent bc = BibComponent.findByPrimaryKey(getBibComponentID());
			EJBHelper.removeNoThrow(bc);
		} catch (Exception foe) {
			// ignore..not in database
		}		
	}

	// From TestWrapper
	public void reloadFromEntity() throws Exception {
		
		// Intentionally left blank

	}

	// From TestWrapper
	@Override
	public String getCleanupName() {
		return "TestBibComponent";
	}

	@Override
	public boolean isDistrictObject() {
		return true;
	}
	
	/**
	 * Each component gets its own prefix ("Aa", then the incremented value) so names sort in array
	 * order. A count of zero gives an empty array.
	 */
	public static TestBibComponent[] createArray(int numberOfComponents, ITestBib bib) {
		
		String firstLetters = "Aa";
		TestBibComponent[] array = new TestBibComponent[numberOfComponents];
		
		for (int i = 0; i < array.length; i++) {
			array[i] = getInstance(bib);
			
			// Need to make sure that the alphabetical sort of components is correct!
			array[i].setName(StringHelper.leftMost(firstLetters.toString() + array[i].getName(), COMPONENT_NAME_LENGTH));
			
			// The prefix advances once per element, so no two components share one.
			firstLetters = UtilTestSetup.incrementString(firstLetters);
		}
		
		return array;
	}
	
	/**
	 * Builds one component per textbook, in the same order as the input, each with random data.
	 */
	public static TestBibComponent[] createArray(TestTextbookBibAndCopy[] bibCopy) {
		
		TestBibComponent[] array = new TestBibComponent[bibCopy.length];
		
		for (int i = 0; i < array.length; i++) {
			array[i] = getInstance(bibCopy[i].getBibID());
		}
		
		return array;
	}
	
	public void setNameTruncatedToFieldSize(String name){
		setName(StringHelper.truncate(name, COMPONENT_NAME_LENGTH, false));
	}

}
