package com.lanvalix.fsc.destiny.entity.ejb3;

public class AuditSpecs {
	/**
	 * Holds -1, which has every bit set, so a bitwise test such as (value & FLAG) != 0 matches
	 * every flag. Check for this value with == before doing any flag tests.
	 */
	public static final int TRANS_MODIFIER_NOT_YET_DEFINED = -1;
	public static final int TRANS_MODIFIER_UNDEFINED = 0;
	/**
	 * Each modifier from here on is its own bit, so several can be OR'd into one value. Bits
	 * 0x0020 through 0x0200 and 0x80000 have no constant here.
	 */
	public static final int TRANS_MODIFIER_INLIBRARY = 0x0001;
	public static final int TRANS_MODIFIER_RENEWAL = 0x0002;
	public static final int TRANS_MODIFIER_HOLD_REVIVED = 0x0004;
	public static final int TRANS_MODIFIER_HOLD_ASSIGNED = 0x0008;
	public static final int TRANS_MODIFIER_CHECKED_OUT_TO_TEACHER = 0x0010;
	/**
	 * A combined mask rather than a single bit: 0x0002 | 0x0010 = 0x0012. A renewal to a teacher
	 * is the renewal flag and the checked-out-to-teacher flag set together.
	 */
	public static final int TRANS_MODIFIER_RENEWAL_TO_TEACHER = (TRANS_MODIFIER_RENEWAL | TRANS_MODIFIER_CHECKED_OUT_TO_TEACHER);
	public static final int TRANS_MODIFIER_REDEMPTION_CODE_CHANGED = 0x0400;
	public static final int TRANS_MODIFIER_BARCODE_CHANGED = 0x0800;
	public static final int TRANS_MODIFIER_LOCATION_CHANGED = 0x1000;
	public static final int TRANS_MODIFIER_DEPARTMENT_CHANGED = 0x2000;
	public static final int TRANS_MODIFIER_CUSTODIAN_CHANGED = 0x4000;
	public static final int TRANS_MODIFIER_STATUS_CHANGED = 0x8000;
	public static final int TRANS_MODIFIER_CONDITION_CHANGED = 0x10000;
	public static final int TRANS_MODIFIER_REFUND = 0x20000;
	public static final int TRANS_MODIFIER_COPY_FOUND = 0x40000;
	public static final int TRANS_MODIFIER_LICENSE_TRANSFERABLE = 0x100000;
	public static final int TRANS_MODIFIER_LICENSE_NON_TRANSFERABLE = 0x200000;
	public static final int TRANS_MODIFIER_LICENSE_COUNT_CHANGED = 0x400000;
	public static final int TRANS_MODIFIER_LICENSE_COUNT_TO_UNLIMITED = 0x800000;
	public static final int TRANS_MODIFIER_LICENSE_COUNT_FROM_UNLIMITED = 0x1000000;
	public static final int TRANS_MODIFIER_BIB_CHANGED = 0x2000000;
	public static final int TRANS_MODIFIER_CONSUMABLE_ADJUSTED = 0x4000000;
	public static final int TRANS_MODIFIER_ADDED_BARCODED_FROM_UPDATE_FILE = 0x8000000;
	public static final int TRANS_MODIFIER_ADDED_UNBARCODED_FROM_UPDATE_FILE = 0x10000000;
	public static final int TRANS_MODIFIER_TEXTBOOK_REASSIGNED = 0x20000000;
	public static final int TRANS_MODIFIER_LANVALIX_EBOOK_READ_ONLINE = 0x40000000;
	/**
	 * 0x80000000 is the int sign bit, so this constant equals Integer.MIN_VALUE and any modifier
	 * that carries it is negative. Test flags with (value & FLAG) != 0 rather than comparing with
	 * > 0 or ordering modifiers numerically.
	 */
	public static final int TRANS_MODIFIER_DIGITAL_MATERIAL_ADJUSTED = 0x80000000;

	/**
	 * Negative, so it lies outside the 0..2 range of the other remove types.
	 */
	public static final int REMOVE_TYPE_DONT_WRITE_TEST_ONLY = -1;
	public static final int REMOVE_TYPE_WEEDED = 0;
	public static final int REMOVE_TYPE_TRANSFER = 1;
	public static final int REMOVE_TYPE_DELETED = 2;

	/**
	 * Unlike the TRANS_MODIFIER bits, these are plain sequential codes. Only one applies at a
	 * time, so compare with == and never OR them together.
	 */
	public static final int REMOVE_MODIFIER_NONE = 0;
	public static final int REMOVE_MODIFIER_FROM_EDIT_COPY = 1;
	public static final int REMOVE_MODIFIER_FROM_EDIT_TITLE = 2;
	public static final int REMOVE_MODIFIER_FROM_DELETE_BY_BARCODE = 3;
	public static final int REMOVE_MODIFIER_FROM_BATCH_DELETE = 4;
	public static final int REMOVE_MODIFIER_FROM_DELETE_LOST_COPY = 5;
	public static final int REMOVE_MODIFIER_FROM_BIB_EXPORT = 6;
	public static final int REMOVE_MODIFIER_FROM_UPDATE_COPIES = 7;
	public static final int REMOVE_MODIFIER_FROM_TRANSFER = 8;
	public static final int REMOVE_MODIFIER_FROM_RECEIVE_COPY = 9;
	public static final int REMOVE_MODIFIER_FROM_GLOBAL_DELETE = 10;
	public static final int REMOVE_MODIFIER_FROM_INVENTORY = 11;
	public static final int REMOVE_MODIFIER_DELETED_FROM_STATE = 12;
	public static final int REMOVE_MODIFIER_RECEIVED_RECYCLED = 13;
	public static final int REMOVE_MODIFIER_RECEIVED_REBIND = 14;
	public static final int REMOVE_MODIFIER_RECEIVED_RETURNED_TO_PUBLISHER = 15;
	public static final int REMOVE_MODIFIER_CONSUMABLE_CHECKIN = 16;
	public static final int REMOVE_MODIFIER_EBOOK_CHECKIN = 17;
	public static final int REMOVE_MODIFIER_EBOOK_TRANSIENT = 18;

	/**
	 * Sequential codes starting at 1; no transaction type uses 0. Add new types after the highest
	 * value, because reusing a number would change the meaning of existing codes.
	 */
	public static final int TRANS_CHECKOUT = 1;
	public static final int TRANS_CHECKIN = 2;
	public static final int TRANS_DUE_DATE_CHANGED = 3;
	public static final int TRANS_HOLD_PLACED = 4;
	public static final int TRANS_COPY_TRANSFERRED = 5;
	public static final int TRANS_COPY_RECEIVED = 6;
	public static final int TRANS_COPY_ADDED = 7;
	public static final int TRANS_COPY_MODIFIED = 8;
	public static final int TRANS_COPY_REMOVED = 9;
	public static final int TRANS_INVENTORY_SCAN = 10;
	public static final int TRANS_FINE_CREATED = 11;
	public static final int TRANS_FINE_PAID = 12;
	public static final int TRANS_FINE_DELETED = 13;
	public static final int TRANS_FINE_WAIVED = 14;
	public static final int TRANS_NOTE_ADDED = 15;
	public static final int TRANS_LICENSE_ASSIGNED = 16;
	public static final int TRANS_LICENSE_REMOVED = 17;
	public static final int TRANS_LICENSE_ADDED = 18;
	public static final int TRANS_SITE_CONFIG_CHANGED = 19;
	public static final int TRANS_SITE_ACCESS_LEVELS_CHANGED = 20;
	public static final int TRANS_KIT_COMPONENT_ADDED = 21;
	public static final int TRANS_KIT_COMPONENT_REMOVED = 22;
	public static final int TRANS_COMPONENT_ASSIGNED_TO_KIT = 23;
	public static final int TRANS_COMPONENT_UNASSIGNED_FROM_KIT = 24;
	public static final int TRANS_UNBARCODED_COPY_ACCOUNTED_FOR = 25;
	public static final int TRANS_INVENTORY_UNBARCODED_CONSUMABLE_ADJUSTED = 26;
	public static final int TRANS_INVENTORY_UNBARCODED_COPY_MADE_LOST = 27;
	public static final int TRANS_INVENTORY_COPY_BILLED = 28;
	public static final int TRANS_INVENTORY_COPY_NO_LONGER_BILLED = 29;
	public static final int TRANS_DBUPGRADE_PERFORMED = 30;
	public static final int TRANS_COPY_FOUND = 31;
	public static final int TRANS_DCPI_CLICK_THROUGH = 32;
	public static final int TRANS_HELP_TICKET = 33;

	/**
	 * When Destiny is blocking a patron from checking out an X number of items and the maximum X number of
	 * item checkout is exceeded
	 */
	public static final int TRANS_BLOCK_MAX_CHECKOUTS = 34;
	/**
	 * When Destiny is blocking a patron from renewing an X number of items and the maximum X number of item
	 * renewals is exceeded
	 */
	public static final int TRANS_BLOCK_MAX_RENEWALS = 35;
	/**
	 * When Destiny is blocking a patron from checking out any items.
	 */
	public static final int TRANS_BLOCK_FINE_BALANCE = 36;
	/**
	 * When Destiny is blocking a patron from checking out any items
	 */
	public static final int TRANS_BLOCK_EXPIRED_CARD = 37;
	/**
	 * When Destiny is blocking a patron from checking out any items.
	 */
	public static final int TRANS_BLOCK_RESTRICTED_PATRON = 38;
	/**
	 * When Destiny is blocking a patron from checking out a stolen item.
	 */
	public static final int TRANS_BLOCK_STEAL = 39;
	/**
	 * When Destiny is blocking a patron from requesting a hold on a stolen item.
	 */
	public static final int TRANS_BLOCK_HOLD_STEAL = 40;
	/**
	 * When Destiny is blocking a patron from checking out a non-circulating item.
	 */
	public static final int TRANS_BLOCK_NON_CIRC_ITEM = 41;
	/**
	 * When Destiny is blocking a patron from checking out a material that the patron currently has overdue.
	 */
	public static final int TRANS_BLOCK_OVERDUE_ITEM = 42;
	/**
	 * When Destiny is blocking a patron from checking out an hourly circulation material if the library is closed.
	 */
	public static final int TRANS_BLOCK_HOURLY_CHECKOUT_LIBRARY_CLOSED = 43;
	/**
	 * When Destiny is blocking a patron from checking out an hourly circulation material if the library has passed its closed time.
	 */
	public static final int TRANS_BLOCK_HOURLY_CHECKOUT_LIBRARY_PASSED_CLOSED_TIME = 44;
	/**
	 * When Destiny is blocking a patron from checking out a fixed duration circulation material that has no due date
	 */
	public static final int TRANS_BLOCK_FIXED_NO_FIXED_DUE_DATE = 45;
	/**
	 * When Destiny is blocking a patron from checking out an X number of items of a specific material type and the maximum X number of item
	 * checkout for that material type is exceeded
	 */
	public static final int TRANS_BLOCK_MAX_CHECKOUTS_CIRC_TYPE = 46;

	/**
	 * These groups all reuse 0 and 1, so the number alone does not say which group it came from.
	 * Only the field that holds it does.
	 */
	public static final int TRANS_PERFORMED_BY_ADMIN = 0;
	public static final int TRANS_PERFORMED_BY_PATRON = 1;

	public static final int TRANS_SOURCE_LOCAL_PATRON = 0;
	public static final int TRANS_SOURCE_VISITING_PATRON = 1;

	public static final int TRANS_SOURCE_LOCAL_LOCATION = 0;
	public static final int TRANS_SOURCE_VISITING_LOCATION = 1;

	public static final int TRANS_SOURCE_LOCAL_DEPARTMENT = 0;
	public static final int TRANS_SOURCE_VISITING_DEPARTMENT = 1;

	/**
	 * The sortable call number may be up to 240 long, more than the 90 allowed for the call number
	 * itself. The two prefix forms share the same limit of 30.
	 */
	public static final int MAX_LENGTH_CALLNUM_SORTABLE = 240;
	public static final int MAX_LENGTH_CALLNUM = 90;
	public static final int MAX_LENGTH_CALLNUM_PREFIX_SORTABLE = 30;
	public static final int MAX_LENGTH_CALLNUM_PREFIX = 30;

	public static final int MODE_LIBRARYMATERIAL = 0;
	public static final int MODE_TEXTBOOK = 1;
}
