package com.lanvalix.fsc.destiny.entity.ejb3;

/********************************************************************
 *
 * This is a set of constants used to define constants for the
 * MyQuest suite of features.
 *
 ********************************************************************/

public class QuestMyQuestSpecs {

	/** The id for the Have Read shelf */
	public static final int SHELF_HAVE_READ = 0;
	/** The id for the Now Reading shelf */
	public static final int SHELF_NOW_READING = 1;
	/** The id for the Want To Read shelf */
	public static final int SHELF_WANT_TO_READ = 2;


	/** HaveRead shelf */
	public static final String KEY_HAVE_READ = "haveread";
	/** NowReading shelf */
	public static final String KEY_NOW_READING = "current";
	/** WantToRead shelf */
	public static final String KEY_WANT_TO_READ = "toread";

	/** Friends joins types of status definitions */
	public static final int FRIEND_STATUS_REQUESTED = 0;
	/**
	 * These values are stored in QuestFriendJoin.status. 0 (requested) is also what a join gets
	 * when created without a status.
	 */
	public static final int FRIEND_STATUS_APPROVED = 1;
	public static final int FRIEND_STATUS_DENIED = 2;

	/** Audit table types */
	public static final int AUDIT_TYPE_FRIEND_REQUEST = 1;
	/**
	 * Audit types are grouped by tens: 1–4 friends, 10–12 reviews, 20–22 shelves. A new type needs
	 * a code not already used.
	 */
	public static final int AUDIT_TYPE_FRIEND_ACCEPTED = 2;
	public static final int AUDIT_TYPE_FRIEND_REMOVED = 3;
	public static final int AUDIT_TYPE_FRIEND_DENIED = 4;

	public static final int AUDIT_TYPE_BIB_REVIEW_RATED = 10;
	public static final int AUDIT_TYPE_BIB_RECOMMENDATION = 11;
	public static final int AUDIT_TYPE_BIB_REVIEW_COMMENT = 12;

	public static final int AUDIT_TYPE_SHELF_ADD    = 20;
	public static final int AUDIT_TYPE_SHELF_REMOVE = 21;
	public static final int AUDIT_TYPE_SHELF_MOVE   = 22;

	/**
	 * Lies outside the grouped ranges; keep new codes distinct from it.
	 */
	public static final int AUDIT_TYPE_COMMENT      = 69;

	/** Paging types **/
	public static final int PAGING_TYPE_CONVERSATION = 0;
	/**
	 * Distinct values so paging for conversations and recommendations can be told apart.
	 */
	public static final int PAGING_TYPE_RECOMMENDATION = 1;

	/**
	 * One hide key per date group. The order matches TYPE_DATE_GROUP_TODAY through
	 * TYPE_DATE_GROUP_OLDER.
	 */
	public static final String KEY_MY_QUEST_UPDATES_HIDE_TODAY     = "keyMyQuestUpdatesHideToday";
	public static final String KEY_MY_QUEST_UPDATES_HIDE_YESTERDAY = "keyMyQuestUpdatesHideYesterday";
	public static final String KEY_MY_QUEST_UPDATES_HIDE_THIS_WEEK = "keyMyQuestUpdatesHideThisWeek";
	public static final String KEY_MY_QUEST_UPDATES_HIDE_LAST_WEEK = "keyMyQuestUpdatesHideLastWeek";
	public static final String KEY_MY_QUEST_UPDATES_HIDE_OLDER     = "keyMyQuestUpdatesHideOlder";

	/**
	 * Numbered from newest, 0 for today, to oldest, 4 for older.
	 */
	public static final int TYPE_DATE_GROUP_TODAY = 0;
	public static final int TYPE_DATE_GROUP_YESTERDAY = 1;
	public static final int TYPE_DATE_GROUP_THIS_WEEK = 2;
	public static final int TYPE_DATE_GROUP_LAST_WEEK = 3;
	public static final int TYPE_DATE_GROUP_OLDER = 4;


}
