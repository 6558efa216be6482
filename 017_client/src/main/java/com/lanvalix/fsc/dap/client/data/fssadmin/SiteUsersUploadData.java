/*
 * Extends the user request type with generateMessage. That method builds a one-line patron
 * description from the inherited names and from the first site user's barcode and type. An empty
 * site user list makes get(0) throw.
 */
package com.lanvalix.fsc.dap.client.data.fssadmin;

import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.dap.client.data.SiteUserRequestVO;
import com.lanvalix.fsc.dap.client.data.UserRequestVO;

public class SiteUsersUploadData extends UserRequestVO {

  private static final long serialVersionUID = 1L;

  public SiteUsersUploadData() {
    super();
  }

  public String generateMessage() {

    StringBuffer detailPatronMessage = new StringBuffer();

    // Note for uploading of users there is only one site user object
    SiteUserRequestVO siteUser = getSiteUsers().get(0);
    String typeDesc = null;

    // typeDesc stays null unless the patron type and its description are both set.
    if ((siteUser.getPatronType() != null) && (siteUser.getPatronType().getDescription() != null)) {
      typeDesc = siteUser.getPatronType().getDescription();
    }

    // full name
    detailPatronMessage.append(getLastName());

    if (!StringHelper.isEmpty(getFirstName())) {
      detailPatronMessage.append(", ").append(getFirstName());
    }
    if (!StringHelper.isEmpty(getMiddleName())) {
      detailPatronMessage.append(" ").append(getMiddleName());
    }

    // (identifier -- type)
    detailPatronMessage.append(" (");
    String requiredID = siteUser.getPatronBarcode();
    if (!StringHelper.isEmpty(requiredID)) {
      detailPatronMessage.append("Patron Identifier: ").append(requiredID);
    }

    // Example: last name Smith, first name Ann, barcode 123 and type Teacher give "Smith, Ann
    // (Patron Identifier: 123 -- Type: Teacher)". With no barcode the result is "Smith, Ann (Type:
    // Teacher)", and with neither barcode nor type it is "Smith, Ann ()".
    if (typeDesc != null) {

      if (!StringHelper.isEmpty(requiredID)) {
        detailPatronMessage.append(" -- ");
      }
      detailPatronMessage.append("Type: ");
    } else {
      // Ensure last character isn't null
      typeDesc = "";
    }
    detailPatronMessage.append(typeDesc);
    detailPatronMessage.append(")");

    return detailPatronMessage.toString();
  }
}
