/*
 * Answers a version check as an XML root element named checkVersionResponse, adding an
 * AppVersionVO to the fields of BaseVO; update stays null until set.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "checkVersionResponse")
public class CheckVersionResponseVO extends BaseVO {
    private static final long serialVersionUID = 1L;

    private AppVersionVO update;

    public AppVersionVO getUpdate() {
        return update;
    }

    public void setUpdate(AppVersionVO update) {
        this.update = update;
    }

}
