package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.ITestBib;
import com.lanvalix.fsc.destiny.util.ITestBibAndCopies;
import com.lanvalix.fsc.destiny.util.ITestBibInfo;
import com.lanvalix.fsc.destiny.util.ITestCopies;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopies;

import java.sql.Connection;
import java.util.Arrays;

import junit.framework.Assert;

/**
 * A test bib/copies class holding a state textbook Bib record and its Copy records.
 * Use the static factory methods to create instances.
*/
public class TestStateTextbookAndCopies extends TestTextbookBibAndCopies
	implements ITestWrapper, ITestBib, ITestCopies, ITestBibInfo, ITestBibAndCopies
{
	// The options for creating an array of these objects. Useful for when the array needs to be sorted for example.
    /** Objects are randomly added and no sort on titles is applied.*/
    public static final int CREATEOPTION_DEFAULT_ORDER = 0;
    /** Objects are added randomly but a letter (A-Z) is prefixed to the title.*/
   public static final int CREATEOPTION_IN_TITLE_ORDER = 1; 
    /** Objects are added randomly but a letter (Z-A) is prefixed to the title.*/
    public static final int CREATEOPTION_IN_TITLE_ORDER_DESC = 2;
    /** Objects are created in sequence by title/author index. Randomness is added to both fields.*/
    public static final int CREATEOPTION_SEQ_BY_TITLE_AUTHOR_INDEX = 3;
    /** Create option for call number order. */
    public static final int CREATEOPTION_IN_CALLNUMBER_ORDER = 4;
    /** Create option for barcode order. */
    public static final int CREATEOPTION_IN_BARCODE_ORDER = 4;

    /**
     * Every instance starts with a new state textbook bib and a one-copy array; the factories
     * below replace that array with their own copies.
     */
    public TestStateTextbookAndCopies()
	{
        bib = new TestStateTextbook();
        copies = TestStateCopyTextbook.createArray(1);
	}

	public static TestStateTextbookAndCopies create(int numberOfCopies) 
	{
		return create(numberOfCopies, 0);
	}

	/**
	 * The varargs count must equal numberOfCopies or the assertion fails. Barcode i goes to copy i
	 * after the copies are built with option 0, replacing the generated barcodes.
	 */
	public static TestStateTextbookAndCopies create(int numberOfCopies, String... barcodes) 
	{
		// Make sure the barcode array and numberOfCopies match.
		Assert.assertEquals("numberOfCOpies and barcode arrays size mismatch", numberOfCopies, barcodes.length);
		TestStateTextbookAndCopies tbc = create(numberOfCopies, 0);
		for (int i = 0; i < numberOfCopies; i++) 
		{
			tbc.copies[i].setBarcode(barcodes[i]);
		}
		return tbc;
	}

	public static TestStateTextbookAndCopies createUnbarcoded(int numberOfCopies) 
	{
		// The copies are generated normally and then every barcode is cleared to null.
		TestStateTextbookAndCopies tbc = create(numberOfCopies, 0);
		for (int i = 0; i < numberOfCopies; i++) 
		{
			tbc.copies[i].setBarcode(null);
		}
		return tbc;
	}
	
	/**
	 * Create a TestStateTextbookAndCopies.
	 * @param numberOfCopies - number of TestStateCopyTextbooks to create.
	 * @param copiesCreateOption - the create option passed on when creating the TestStateCopyTextbook array.
	 * @return TestStateTextbookAndCopies
	 */
	public static TestStateTextbookAndCopies create(int numberOfCopies, int copiesCreateOption) 
	{
		// The constructor's single copy is discarded here and replaced by numberOfCopies copies
		// built with the given option.
		TestStateTextbookAndCopies bcs = new TestStateTextbookAndCopies();
		// Initialize the array with real objects.
		bcs.copies = TestStateCopyTextbook.createArray(numberOfCopies, copiesCreateOption);
		return bcs;
	}

    /** Creates a single TestStateTextbookAndCopies with copies that have barcodes already sorted.
     * @param numberOfCopies
      */
    public static TestStateTextbookAndCopies createSorted(int numberOfCopies)
    {
        TestStateTextbookAndCopies bcs = new TestStateTextbookAndCopies();
        // Initialize the array with real objects.
        bcs.copies = TestStateCopyTextbook.createArray(numberOfCopies);
        // The generated barcodes are sorted and written back in order, so copy 0 gets the
        // smallest. Only barcodes move; the copies keep their other fields. Arrays.sort compares
        // Strings, so "10" sorts before "9".
        String[] barcodes = new String[numberOfCopies];
		for (int i = 0; i < barcodes.length; i++)
		{
			barcodes[i] = bcs.copies[i].getBarcode();
		}
		Arrays.sort(barcodes);
		for (int i = 0; i < barcodes.length; i++) 
		{
			bcs.copies[i].setBarcode(barcodes[i]);
		}
        return bcs;
    }

	/** Creates an array using the default create options for the items and their copies.*/
    public static TestStateTextbookAndCopies[] createArray(int numberOfItems, int[] numberOfCopies) throws BaseException
    {
		// Option 0 for both means no title change for the items and default creation for their
		// copies.
		return createArray(numberOfItems, 0, numberOfCopies, 0);
    }

	/**
	 * Creates an array of TestStateTextbookAndCopies objects. @see #create(int, int)
	 * @param numberOfItems   The number of TestStateTextbookAndCopies objects to create. The numberOfCopies array must be the same size.
	 * @param createOption   The create option to use to build the TestStateTextbookAndCopies items in the array.
	 * @param numberOfCopies   The array of the distribution of copies that the numberOfItems should have. So for example, the following would generate 4 TestStateTextbookAndCopies objects with 3, 2, 1, and 1 copies respectively:
	 * 			int[] copies = new int[] {3, 2, 1, 1}; TestStateTextbookAndCopies[] bibs = TestStateTextbookAndCopies.createArray(4, copies);
	 * @param copiesCreateOption - determines how the copies in the returned array will be created.
	 */
	public static TestStateTextbookAndCopies[] createArray(int numberOfItems, int createOption, int[] numberOfCopies, int copiesCreateOption) throws BaseException
	{
		// These letters move one step per item whatever the option. Item 0 gets 'A' or 'Z', and
		// item 25 gets 'Z' or 'A'.
		char firstLetter = 'A';
		char lastLetter = 'Z';
		Assert.assertEquals("Number of items must match the array size of the number of copies", numberOfItems, numberOfCopies.length);
		TestStateTextbookAndCopies[] bcs = new TestStateTextbookAndCopies[numberOfItems];
		// Every non-default option is capped at 26 items, including the index option, which uses
		// no letters.
		if (createOption != CREATEOPTION_DEFAULT_ORDER && numberOfItems > 26)
			throw new BaseException("Can not alpha order more than 26 items");
		for (int i = 0; i < bcs.length; i++)
		{
			bcs[i] = TestStateTextbookAndCopies.create(numberOfCopies[i], copiesCreateOption);
			// Options without a case here, including value 4, leave the generated title and author
			// unchanged.
			switch (createOption)
			{
				case CREATEOPTION_IN_TITLE_ORDER: 
                    bcs[i].bib.title = "" + firstLetter + bcs[i].bib.title;
					break;
				case CREATEOPTION_IN_TITLE_ORDER_DESC: 
                    bcs[i].bib.title = "" + lastLetter + bcs[i].bib.title;
					break;
				case CREATEOPTION_SEQ_BY_TITLE_AUTHOR_INDEX:
					// The index is zero-padded to three digits, so titles sort by index; for
					// example, i = 7 gives "Title 007 " followed by six random characters.
					String sIndex = StringHelper.rightJustify(String.valueOf(i), 3, '0');
					bcs[i].bib.title = "Title " + sIndex + " " + RandomHelper.getChars(6);
					bcs[i].bib.author = "Author " + sIndex + " " + RandomHelper.getChars(6);
					break;
			}
			lastLetter--;
			firstLetter++;
		}
		return bcs;
	}

	/**
	 * This wrapper does nothing here and writes no rows itself.
	 */
	@Override
	public void add(Long siteID, java.sql.Connection conn) throws Exception 
	{
		// Leave empty as it is a do nothing.
	}
	
	public void remove() 
	{
		// Leave empty as it is a do nothing.
	}

	public void reloadFromEntity() throws Exception 
	{
		// Leave empty as it is a do nothing.
	}

    /**
     * Get the cleanup entity name based on how this wrapper stores its data.
     * @return String
     */
	@Override
	public String getCleanupName()
	{
		return "Textbook State Bib And Copies";
	}

	public String toString() 
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("TestTextbookStateBibAndCopies[");
		buffer.append("\n bib = ").append(bib);
		// Arrays.asList cannot take a null array, so a null copies array is printed as "null".
		if (copies == null)
		{
			buffer.append("\n  copies = ").append("null");
		}
		else
		{
			buffer.append("\n  copies = ").append(Arrays.asList(copies).toString());
		}
		buffer.append("]\n");
		return buffer.toString();
	}

	public Long getBibID() {
		return bib.getBibID();
	}

	/**
	 * An index outside 0..getNumberOfCopies()-1 throws ArrayIndexOutOfBoundsException.
	 */
	public Long getCopyID(int index) {
		return copies[index].getCopyID();
	}

	public TestStateCopyTextbook getCopy(int index)
	{
		// The cast holds only while every element of copies is a TestStateCopyTextbook.
		return (TestStateCopyTextbook)copies[index];
	}

	public boolean isDistrictObject()
	{
		return true;
	}
	
	public String getTitle() {
		return bib.getTitle();
	}

	public String getAuthor() {
		return bib.getAuthor();
	}

	public int getNumberOfCopies() {
		return copies.length;
	}

	public TestStateTextbook getTestBib() 
	{
		return (TestStateTextbook)bib;
	}

	public TestStateCopyTextbook[] getTestCopies() {
		// An array cast checks the array's own runtime type, not its elements. It succeeds only if
		// copies was created as TestStateCopyTextbook[].
		return (TestStateCopyTextbook[])copies;
	}

}
