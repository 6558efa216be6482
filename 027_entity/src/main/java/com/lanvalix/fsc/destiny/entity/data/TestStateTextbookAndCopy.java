package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BarcodeHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;

/** A test bib/copy class holding a state textbook Bib record and a Copy record.
 */
public class TestStateTextbookAndCopy extends TestTextbookBibAndCopy implements ITestWrapper
{
    public TestStateTextbookAndCopy()
    {
        super(new TestStateTextbook(), new TestStateCopyTextbook());
    }

    /** Create a TestStateTextbookAndCopy with a specified copy barcode.
     *
     * @param barcode   barcode of the TestStateCopyTextbook within this TestStateTextbookAndCopy
     */
    public TestStateTextbookAndCopy(String barcode)
    {
        // The barcode is set after the copy is constructed and replaces whatever the new copy was
        // given.
        super(new TestStateTextbook(), new TestStateCopyTextbook());
        testCopy.setBarcode(barcode);
    }
    
    /** Creates array of TestStateTextbookAndCopy, equivalent to calling {@link #createArray(int, int)} with
     * the default create option.
     * */
    public static TestStateTextbookAndCopy[] createArray(int numberOfItems) throws BaseException
    {
        // Option 0 leaves every title as generated and keeps the barcodes unsorted.
        return createArray(numberOfItems, 0);
    }
    
	/** Creates an array of this object and sets the titles individually.*/
    public static TestStateTextbookAndCopy[] createArray(String[] titles) throws BaseException
    {
		// Title i goes to item i. An empty titles array gives an empty result.
		TestStateTextbookAndCopy[] results = createArray(titles.length);
		for (int i = 0; i < results.length; i++)
		{
			results[i].setTitle(titles[i]);
		}
		return results;
    }
    
	/**
	 * Creates an array of TestStateTextbookAndCopy objects.
	 * @param numberOfItems   The number of TestStateTextbookAndCopy objects to create.
     * @param createOption   The create option to use to build the TestStateTextbookAndCopy items in the array.
	 */
    public static TestStateTextbookAndCopy[] createArray(int numberOfItems, int createOption) throws BaseException {
        char firstLetter = 'A';
        char lastLetter = 'Z';
        TestStateTextbookAndCopy[] bcs = new TestStateTextbookAndCopy[numberOfItems];
        // The 26-item cap applies to every non-zero option, including 4, 5, 256 and 101, although
        // only options 1 and 2 use letters.
        if (createOption != 0 && numberOfItems > 26) {
            throw new BaseException("Can not alpha order more than 26 items");
        }
        String[] barcodes = new String[bcs.length];

        for (int i = 0; i < bcs.length; i++) {
            bcs[i] = new TestStateTextbookAndCopy();
            // The random part is the total length minus the prefix length minus one; for example,
            // a total of 14 with a prefix of 5 gives 8.
            barcodes[i] = RandomHelper.getBarcodeCopyStateRepository(BarcodeHelper.getStateTextbookBarcodeSymbology(),
                    BarcodeHelper.getStateTextbookBarcodeTotalLength() - BarcodeHelper.getStateTextbookBarcodePrefixLength() - 1);
            // Option 1 adds an A-Z prefix, 2 a Z-A prefix, 3 an indexed title and author, 4 a
            // five-character ASCII7 title, 5 getPhrase(150) and 256 getPhrase(30). Any other value
            // keeps the generated title.
            switch (createOption) {
                case 1:
                    bcs[i].getTestBib().title = "" + firstLetter + bcs[i].getTestBib().title;
                    break;
                case 2:
                    bcs[i].getTestBib().title = "" + lastLetter + bcs[i].getTestBib().title;
                    break;
                case 3:
                    String sIndex = StringHelper.rightJustify(String.valueOf(i), 3, '0');
                    bcs[i].getTestBib().title = "Title " + sIndex + " " + RandomHelper.getChars(6);
                    bcs[i].getTestBib().author = "Author " + sIndex + " " + RandomHelper.getChars(6);
                    break;
                case 4:
                    bcs[i].getTestBib().title = RandomHelper.getASCII7String(5);
                    break;
                case 5:
                    bcs[i].getTestBib().title = RandomHelper.getPhrase(150);
                    break;
                case 256:
                    bcs[i].getTestBib().title = RandomHelper.getPhrase(30);
                    break;
            }
            lastLetter--;
            firstLetter++;
        }
        // Barcodes are assigned only after all items exist, so that option 101 can sort them
        // across items. Copy 0 then receives the first barcode in the order produced by
        // sortBarcodes.
        if (createOption == 101)
            RandomHelper.sortBarcodes(barcodes);
        for (int i = 0; i < bcs.length; i++) {
            bcs[i].setBarcode(barcodes[i]);
        }
        return bcs;
    }

    /** The strongly typed child TestStateTextbook of this bibID/copiesID class.*/
    public void setTestBib(TestStateTextbook testBib)
    {
        this.testBib = testBib;
    }
    
    @Override
    public TestStateTextbook getTestBib() 
    {
        // The cast holds only while testBib is a TestStateTextbook, as both constructors set it.
        return (TestStateTextbook)testBib;
    }
  
    /** The strongly typed child TestStateCopyTextbook of this bibID/copiesID class.*/
    public void setTestCopy(TestStateCopyTextbook testCopy)
    {
        this.testCopy = testCopy;
    }
    
    @Override
    public TestStateCopyTextbook getTestCopy() 
    {
        return (TestStateCopyTextbook)testCopy;
    }
    
	/**
	 * Determine whether this source is a district-level object.
	 * @return True if this instance is a District object.
	 */
    @Override
	public boolean isDistrictObject() {
        return true;
    }
    
    /** Creates a textbook and copy whose bib has an eBook URL. */
    public static TestStateTextbookAndCopy createETextbook() throws Exception
    {
        TestStateTextbookAndCopy bibCopy = new TestStateTextbookAndCopy();
        bibCopy.getTestBib().setLanvalixEBookURL_TextbookManagerOnly("http://library.example/shelf/servlet/Control/1?div=2&cust=1000000&ktsID=66");
        return bibCopy;
    }

    public static TestStateTextbookAndCopy getInstance()
    {
        return new TestStateTextbookAndCopy();
    }
}
