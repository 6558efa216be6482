/*
 * Holds the outcome of reading one record from a site-user upload: the parsed data, a Status, a
 * warning flag, messages and missing field names. All members are public fields with no accessors
 * or checks, so userData and status stay null until a caller assigns them.
 */
package com.lanvalix.fsc.dap.client.data.fssadmin;

import java.util.ArrayList;
import java.util.List;

public class SiteUsersUploadContainer {

  public static final String RECORD_HEADER_IDENTIFIER = "Login ID";

  public enum Status {
    SUCCESS, EOF, BLANK_RECORD, TOO_FEW_FIELDS, TOO_MANY_FIELDS, MISSING_REQ_FIELD, DUPLICATE_BARCODE, INVALID_FORMAT, HEADER_ROW, CAN_NOT_DETERMINE_NEXT_BARCODE, SHARED_USER_PATRONTYPE_NOT_ALLOWED, READ_RECORD_STATUS_INVALID_ROLE
  }

  public SiteUsersUploadData userData = null;

  public Status status;

  public boolean warning;

  public List<String> messages = new ArrayList<>();

  public List<String> missingFields = new ArrayList<>();

  public String patronTypeCreated;

}
