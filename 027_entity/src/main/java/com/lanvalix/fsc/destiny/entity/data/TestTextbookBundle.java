/*
 * Builds bundle variants of TestTextbook wrappers for tests, each constructed with the bundle flag
 * set. The createArray overloads differ only in how titles are chosen. They keep the inherited
 * title, replace it with given strings, prefix it with a keyword plus a letter or a zero-padded
 * index so titles sort in a known order, or substitute random titles that share a keyword.
 * getCurrentMemberBibID maps the wrapper's state bib ID to a BibMaster record.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestTextbook;

public class TestTextbookBundle extends TestTextbook implements ITestWrapper {
    /**
     * Reports the bundle as a district object.
     */
    public boolean isDistrictObject() {
        return true;
    }   
    public TestTextbookBundle() {
        this.setBundle(true); //always true if it is a bundle
    }
    public static TestTextbookBundle[] createArray(int numberOfItems) {
        TestTextbookBundle[] books = new TestTextbookBundle[numberOfItems];
        for (int i = 0; i < books.length; i++) {
            books[i] = new TestTextbookBundle();
        }
        return books;
    }

    public static TestTextbookBundle[] createArray(int numberOfItems, int createOption, String commonTitleKeyword) throws BaseException {
        final int DEFAULT = 0;
        final int TITLE_ORDER = 1;
        final int TITLE_ORDER_REVERSE = 2;
        final int RANDOM_ORDER = 3;
        // Both letters change on every pass: firstLetter counts up from A and lastLetter counts
        // down from Z.
        char firstLetter = 'A'; // for create options 1 and 2
        char lastLetter = 'Z';
        // A keyword that StringHelper.isEmpty accepts adds nothing; any other keyword is followed
        // by one space before the rest of the title.
        commonTitleKeyword = StringHelper.isEmpty(commonTitleKeyword) ? "" : commonTitleKeyword + " ";
        TestTextbookBundle[] bcs = new TestTextbookBundle[numberOfItems];
        // Any option other than DEFAULT is capped at 26 items, so the letter chosen for index i
        // stays within A to Z.
        if (createOption != DEFAULT && numberOfItems > 26) {
            throw new BaseException("Can not alpha order more than 26 items");
        }
        for (int i = 0; i < bcs.length; i++) {
            bcs[i] = new TestTextbookBundle();
            switch (createOption) {
                case TITLE_ORDER:
                    // Prefixes the title the constructor gave. For example, keyword "Math" at i =
                    // 2 gives "Math C" followed by that title.
                    bcs[i].title = commonTitleKeyword + firstLetter + bcs[i].title;
                    break;
                case TITLE_ORDER_REVERSE:
                    // Mirrors TITLE_ORDER from the other end: with keyword "Math", i = 2 gives
                    // "Math X" followed by the title, so titles sort in reverse index order.
                    bcs[i].title = commonTitleKeyword + lastLetter + bcs[i].title;
                    break;
                case RANDOM_ORDER:
                    //title becomes a zero-padded sequence number followed by random characters
                    String sIndex = StringHelper.rightJustify(String.valueOf(i), 3, '0');
                    bcs[i].title = commonTitleKeyword + sIndex + " " + RandomHelper.getChars(6);
                    break;
                case DEFAULT:
                // An unrecognised option behaves like DEFAULT and only adds the keyword prefix.
                default:
                    bcs[i].title = commonTitleKeyword + bcs[i].title;
                    break;
            }
            // Both letters advance regardless of option, so the letter always matches the index.
            lastLetter--;
            firstLetter++; // might not even be used
        }
        return bcs;
    }
    
    /**
     * Varargs: setTitle replaces the constructor's title completely, one title per element in
     * order.
     */
    public static TestTextbookBundle[] createArray(String... titles) {
        TestTextbookBundle[] books = createArray(titles.length);
        for (int i = 0; i < books.length; i++) {
            books[i].setTitle(titles[i]);
        }
        return books;
    }

    public static TestTextbookBundle[] createArray(int numberOfItems, String commonTitleKeyword) {
        TestTextbookBundle[] books = new TestTextbookBundle[numberOfItems];
        for (int i = 0; i < books.length; i++) {
            books[i] = new TestTextbookBundle();
            // The keyword plus one space is handed to RandomHelper.getTitle, which builds each
            // title.
            books[i].title = RandomHelper.getTitle(commonTitleKeyword + " ");
        }
        return books;
    }


    public Long getCurrentMemberBibID() throws Exception {
        // Resolves through the state bib ID, so the wrapper must carry one for the finder to
        // match.
        return BibMaster.findByStateBibID (getStateBibID ()).getBibID();
    }
}
