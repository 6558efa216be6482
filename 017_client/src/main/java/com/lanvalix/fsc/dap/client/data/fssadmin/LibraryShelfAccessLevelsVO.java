/*
 * Adds four shelf settings to the inherited access levels: disabling the title open popup, using
 * guest OneSearch databases for guests, a duplicate user name flag, and a message. Each of the
 * four is marshalled as an XML attribute on the libraryShelfAccessLevelsVO root, not as a child
 * element.
 */
package com.lanvalix.fsc.dap.client.data.fssadmin;

import com.lanvalix.fsc.dap.client.StripInvalidXml;
import com.lanvalix.fsc.dap.client.data.internal.AccessLevelsVO;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="libraryShelfAccessLevelsVO")
public class LibraryShelfAccessLevelsVO extends AccessLevelsVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean disableTitleOpenPopup;
    private boolean guestUsesGuestOneSearchDatabases;
    private boolean duplicateUserName;
    /**
     * A null msg produces no attribute, while the three booleans are always written and read as
     * false when absent.
     */
    private String msg;

    public LibraryShelfAccessLevelsVO() {
    }

    /**
     * Attribute names come from the property names; for example, this one is
     * disableTitleOpenPopup.
     */
    @XmlAttribute
    public boolean isDisableTitleOpenPopup() {
        return disableTitleOpenPopup;
    }

    public void setDisableTitleOpenPopup(boolean disableTitleOpenPopup) {
        this.disableTitleOpenPopup = disableTitleOpenPopup;
    }

    @XmlAttribute
    public boolean isGuestUsesGuestOneSearchDatabases() {
        return guestUsesGuestOneSearchDatabases;
    }

    public void setGuestUsesGuestOneSearchDatabases(boolean guestUsesGuestOneSearchDatabases) {
        this.guestUsesGuestOneSearchDatabases = guestUsesGuestOneSearchDatabases;
    }

    @XmlAttribute
    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @XmlAttribute
    public boolean isDuplicateUserName() {
        return duplicateUserName;
    }

    public void setDuplicateUserName(boolean isDuplicateUserName) {
        duplicateUserName = isDuplicateUserName;
    }
}
