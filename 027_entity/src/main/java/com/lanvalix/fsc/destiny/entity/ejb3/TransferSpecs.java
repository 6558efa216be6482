package com.lanvalix.fsc.destiny.entity.ejb3;

/**
 * Shared limits and code values for transfers and their receiving screens.
 */
public class TransferSpecs {

  /** Maximum length of the original barcode for a transfer. */
  public static final int MAX_ORIGINAL_COPY_BARCODE_LENGTH = 50;

  /** Value of the Transfer.TransferType field for an exchange transfer */
  public static final int TRANSFER_TYPE_TRANSFER = 0;

  /** Value of the Transfer.TransferType field for an order */
  public static final int TRANSFER_TYPE_ORDER = 1;

  /** Value of the Transfer.TransferType field for a return */
  public static final int TRANSFER_TYPE_RETURN = 2;

  /** Maximum number of characters allowed in the PO number */
  public static final int MAX_LENGTH_PO_NUMBER = 80;

  /**
   * The sortable PO number may be up to 255 characters, longer than the 80 allowed for the PO
   * number itself.
   */
  public static final int MAX_LENGTH_SORTABLE_PO_NUMBER = 255;

  /**
   * Display labels shown instead of a single title or resource name.
   */
  public static final String ASSORTED_TITLES_DISPLAYABLE = "-- Assorted Titles --";
  public static final String ASSORTED_ASSETS_DISPLAYABLE = "-- Assorted Resources --";

  /** ID use to represent the selection of Receive without barcode for the Title or Resource dropdown */
  public static final Long OPTION_RECEIVE_WITHOUT_BARCODE = new Long(-1);

  /** ID use to identify when a new title or asset needs to be added during the receiving processing. */
  public static final Long OPTION_RECEIVE_WITH_BARCODE = new Long(0);

  /** ID used to keep the current bibID value */
  public static final Long RETAIN_CURRENT = new Long(-1);

  /**
   * District transfer direction codes. They are a separate set from TRANSFER_TYPE_*, and both sets
   * start at 0, so a bare int does not say which set it belongs to.
   */
  public static final int DISTRICT_TRANSFER_LOCAL = 0;
  public static final int DISTRICT_TRANSFER_INCOMING = 1;
  public static final int DISTRICT_TRANSFER_OUTGOING = 2;

  public static final int MAX_LENGTH_NOTE_TEXT = 500;
  public static final int MAX_LENGTH_USER_NAME = 50;
}
