package com.lanvalix.fsc.destiny.entity.ejb3;

/**
 * <p>Implementation specifications for BibWishList.</p>
 */
public class BibWishListSpecs {


    /**
     * Upper bound for comments. BibWishList itself does not check it.
     */
    public static int MAX_LENGTH_COMMENTS = 1000;


}
