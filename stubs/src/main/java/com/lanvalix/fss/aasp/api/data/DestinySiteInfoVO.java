package com.lanvalix.fss.aasp.api.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Stand-in for the AASP client library, which no registry serves: the list of an application's sites that
 * the application sends the AASP server.
 */
@XmlRootElement
public class DestinySiteInfoVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<DestinySiteInfoValue> destinySiteInfoList = new ArrayList<DestinySiteInfoValue>();

    public List<DestinySiteInfoValue> getDestinySiteInfoList() {
        return destinySiteInfoList;
    }

    public void setDestinySiteInfoList(List<DestinySiteInfoValue> destinySiteInfoList) {
        this.destinySiteInfoList = destinySiteInfoList;
    }
}
