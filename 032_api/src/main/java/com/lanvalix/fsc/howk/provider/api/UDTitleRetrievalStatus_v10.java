package com.lanvalix.fsc.howk.provider.api;

/**
 * Lists three outcomes of retrieving a title for a user.
 */
public enum UDTitleRetrievalStatus_v10 {

	SUCCESS, HIDDEN_FROM_USER, TITLE_NOT_FOUND;
}
