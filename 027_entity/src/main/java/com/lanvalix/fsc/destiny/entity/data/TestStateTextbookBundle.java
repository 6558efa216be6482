package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * State Textbook Bundle object: a state textbook that is flagged as a bundle.
 */
public class TestStateTextbookBundle extends TestStateTextbook implements ITestWrapper {
	/**
    * Indicates whether the entity is a district object.
    */
    @Override
    public boolean isDistrictObject() {
        return true;
    }

    private List<TestStateTextbookBundleJoin.BundleTargetAndCount> bundles = new ArrayList<TestStateTextbookBundleJoin.BundleTargetAndCount>();

    public TestStateTextbookBundle() { 
    	 // Every instance is flagged as a bundle when built.
    	 // TestStateTextbookBundleJoin.getInstance(TestStateTextbookAndCopies) asserts this flag.
    	 setBundle(true);
    }

    /**
     * Creates several TestStateTextbookBundle objects 
     * @param numberOfItems The number of TestStateTextbookBundle objects to create.
     */ 
    public static TestStateTextbookBundle[] createArray(int numberOfItems) {
        TestStateTextbookBundle[] books = new TestStateTextbookBundle[numberOfItems];
        for (int i = 0; i < books.length; i++) {
            books[i] = new TestStateTextbookBundle();
        }
        return books;
    }

    /**
     * Creates an array of bundle items.
     * @param numberOfItems The number of TestStateTextbookBundle objects to create.
     * @param createOption  The create option to use to build the TestStateTextbookBundle items in the array.
     * @param commonTitleKeyword  The keyword prefixed to every title; may be empty.
     */
    public static TestStateTextbookBundle[] createArray(int numberOfItems, int createOption, String commonTitleKeyword) throws BaseException {
        char firstLetter = 'A';
        char lastLetter = 'Z';
        // The keyword gets a trailing space only when it is non-empty; for example, "Math" with
        // option 1 gives "Math A" followed by the generated title. An empty keyword adds no
        // prefix.
        commonTitleKeyword = StringHelper.isEmpty(commonTitleKeyword) ? "" : commonTitleKeyword + " ";
        TestStateTextbookBundle[] bcs = new TestStateTextbookBundle[numberOfItems];
        // Every non-zero option is capped at 26 items, even option 3, which uses no letters.
        if (createOption != 0 && numberOfItems > 26)
            throw new BaseException("Can not alpha order more than 26 items");
        for (int i = 0; i < bcs.length; i++) {
            bcs[i] = new TestStateTextbookBundle();
            // Unlike the other factories, the default case still prefixes the keyword.
            switch (createOption) {
                case 1:
                    bcs[i].title = commonTitleKeyword + firstLetter + bcs[i].title;
                    break;
                case 2:
                    bcs[i].title = commonTitleKeyword + lastLetter + bcs[i].title;
                    break;
                case 3:
                    String sIndex = StringHelper.rightJustify(String.valueOf(i), 3, '0');
                    // Option 3 sets only the title, for example "007 " plus six random characters
                    // after the keyword; the author is left unchanged.
                    bcs[i].title = commonTitleKeyword + sIndex + " " + RandomHelper.getChars(6);
                    break;
                default:
                    bcs[i].title = commonTitleKeyword + bcs[i].title;
                    break;
            }
            lastLetter--;
            firstLetter++;
        }
        return bcs;
    }

    /**
     * Creates an array of bundle items with the given titles.
     */
    public static TestStateTextbookBundle[] createArray(String... titles) {
        // The generated titles are overwritten, so title i ends up on item i.
        TestStateTextbookBundle[] books = TestStateTextbookBundle.createArray(titles.length);
        for (int i = 0; i < books.length; i++) {
            books[i].setTitle(titles[i]);
        }
        return books;
    }

    /**
     * Creates an array of bundle items whose titles are generated from the common keyword.
     * @param numberOfItems The number of TestStateTextbookBundle objects to create.
     */
	public static TestStateTextbookBundle[] createArray(int numberOfItems, String commonTitleKeyword) {
        TestStateTextbookBundle[] books = new TestStateTextbookBundle[numberOfItems];
        for (int i = 0; i < books.length; i++) {
            books[i] = new TestStateTextbookBundle();
            // String concatenation turns a null keyword into the text "null ".
            books[i].title = RandomHelper.getTitle(commonTitleKeyword +" ");
        }
        return books;
    }
    
    /** Gets the member bib ID of the state bib ID*/
    @Override
	public Long getCurrentMemberBibID() throws Exception
	{
		// This resolves the member bib by its state bib ID and returns that member's bib ID.
		return BibMaster.findByStateBibID(getStateBibID()).getBibID();
	}
}
