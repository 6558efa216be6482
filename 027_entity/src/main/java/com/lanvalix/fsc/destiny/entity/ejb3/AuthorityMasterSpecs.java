package com.lanvalix.fsc.destiny.entity.ejb3;

/**
 * Size limits for AuthorityMaster keys.
 * <p>
 * MAX_SIZE_SEARCH_KEY is the maximum length of an AuthorityMaster search key.
 * <p>
 * MAX_SIZE_DISPLAY_KEY is the maximum length of an AuthorityMaster display key.
 */
public class AuthorityMasterSpecs {
    /**
     * AuthorityMaster enforces both limits by truncating keys, never by rejecting them.
     */
    public static final int MAX_SIZE_SEARCH_KEY = 400;
    public static final int MAX_SIZE_DISPLAY_KEY = 400;
}
