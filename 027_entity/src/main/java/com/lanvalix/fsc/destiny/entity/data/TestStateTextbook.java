package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestTextbook;

/**
 * Test wrapper for a textbook flagged as a state textbook.
 */
public class TestStateTextbook extends TestTextbook implements ITestWrapper 
{
  /* (non-Javadoc)
   * @see com.lanvalix.fsc.destiny.util.ITestWrapper#isDistrictObject()
   */
  public boolean isDistrictObject() {
    return true;
  }
  
  /**
   * returns an instance of this class
   */
  public static TestStateTextbook getInstance(){
    return new TestStateTextbook();    
  }
  
  /**
   * constructor
   */
  public TestStateTextbook() {
    stateTextbook = true;
    // Each textbook gets a random six-character textbook ID.
    textbookID = RandomHelper.getChars(6);
  }

  /**
   * Generates An Array
   * @param numberOfItems
   * @return Array of TestStateTextbook
   */
  public static TestStateTextbook[] createArray(int numberOfItems)
  {
    TestStateTextbook[] books = new TestStateTextbook[numberOfItems];
    for (int i = 0; i < books.length; i++)
    {
      books[i] = new TestStateTextbook();
    }
    return books;
  }
  
  /**
   * Creates an array of StateTextbooks Ordered.
   * 
   * Any ordering option allows at most 26 items; more will error.
   * @param numberOfItems
   * @param createOption
   * @param commonTitleKeyword
   * @return
   * @throws BaseException
   */
  public static TestStateTextbook[] createArray(int numberOfItems, int createOption, String commonTitleKeyword) throws BaseException
  {
    final int ORDER_ALPHABETICALLY_ASC = 1;
    final int ORDER_ALPHABETICALLY_DESC = 2;
    final int ORDER_ALPHABETICALLY_INTEGER = 3;
    char firstLetter = 'A';
    char lastLetter = 'Z';
    
    // An empty keyword adds nothing; otherwise the keyword and a space are placed before each
    // title.
    commonTitleKeyword = StringHelper.isEmpty(commonTitleKeyword) ? "" : commonTitleKeyword+" ";
    TestStateTextbook[] bcs = new TestStateTextbook[numberOfItems];
    // Any nonzero option, even an unknown one, limits the array to 26 items, one per letter A to
    // Z.
    if (createOption != 0) {
      /* Throw exception if to many titles to order */
      if (numberOfItems > 26) {
        throw new BaseException("Can not alpha order more than 26 items");
      }
    }
    
    for (int i = 0; i < bcs.length; i++) {
      /* Create textbook */
      bcs[i] =  getInstance();      
      switch (createOption) {
        case (ORDER_ALPHABETICALLY_ASC) :
          // Ascending puts A, B, C and so on before the random title. Descending puts Z, Y, X and
          // so on.
          bcs[i].title = commonTitleKeyword+firstLetter+bcs[i].title;
          break;
        case(ORDER_ALPHABETICALLY_DESC) :
          bcs[i].title = commonTitleKeyword+lastLetter+bcs[i].title;
          break;
        case(ORDER_ALPHABETICALLY_INTEGER) :
          // Pads the index to three digits, so item 7 becomes "007", followed by six random
          // characters.
          String sIndex = StringHelper.rightJustify(String.valueOf(i), 3, '0');
          bcs[i].title = commonTitleKeyword+sIndex+" "+RandomHelper.getChars(6);
          break;
        default :
          // Option 0 or an unknown option only prepends the keyword.
          bcs[i].title = commonTitleKeyword+bcs[i].title;
      }
      /* Increase letter  */
      lastLetter--;
      // The letters advance for every item whatever the option, so item i always uses the i-th
      // letter from either end.
      firstLetter++;
    }
    return bcs;
  }
  
  /**
   * Creates an array based on list of titles 
   * @param titles - parameter
   * @return Array of TestStateTextbook Objects
   */
  public static TestStateTextbook[] createArray(String... titles)
  {
    // Each given title replaces the random one. No titles gives an empty array.
    TestStateTextbook[] books = createArray(titles.length);
    for (int i = 0; i < books.length; i++)
    {
      books[i].setTitle(titles[i]);
    }
    return books;
  }
  
  /**
   * Will set the title of the textbook with the commonTitleKeyword
   * prepended to the title
   * @param numberOfItems
   * @param commonTitleKeyword
   * @return
   */
  public static TestStateTextbook[] createArray(int numberOfItems, String commonTitleKeyword)
  {
    TestStateTextbook[] books = new TestStateTextbook[numberOfItems];
    for (int i = 0; i < books.length; i++)
    {
      books[i] = new TestStateTextbook();
      // Unlike the ordered overload, a null keyword is not treated as empty, so string
      // concatenation puts "null " before the title.
      books[i].title = RandomHelper.getTitle(commonTitleKeyword+" ");
    }
    return books;
  }
  
  public Long getCurrentMemberBibID() throws Exception {
	  // Finds the member-side bib that was created from this textbook's state bib ID.
	  return BibMaster.findByStateBibID(getStateBibID()).getBibID();
  }
    
  public static TestStateTextbook createETextbook() throws Exception {
	  TestStateTextbook bib = new TestStateTextbook();
	  // Only the eBook URL sets this textbook apart from a plain state textbook.
	  bib.setLanvalixEBookURL_TextbookManagerOnly("http://ebooks.example/shelf/servlet/Control/1?div=2&cust=0000000&ktsID=66"); 
	  return bib;
  }
  
}
