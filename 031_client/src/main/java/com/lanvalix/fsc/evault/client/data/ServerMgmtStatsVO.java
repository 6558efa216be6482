/*
 * Carries three busy-thread counts, one each for HTTP, AJP and HTTPS, which JAXB marshals as child
 * elements of a ServerManagementStats root. The capital S in that root name differs from the
 * lower-case roots of the other classes here. No constructor is declared, so JAXB uses the
 * implicit default one.
 */
package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="ServerManagementStats")
public class ServerMgmtStatsVO implements Serializable
{

    private static final long serialVersionUID = 1L;

    /**
     * The counts are boxed Integer, so a count with no reading can stay null, and JAXB leaves a
     * null property's element out instead of writing 0.
     */
    private Integer currentHTTPThreadsBusy;
    private Integer currentAJPThreadsBusy;
    private Integer currentHTTPSThreadsBusy;

    @XmlElement(name="currentHTTPThreadsBusy")
    public Integer getCurrentHTTPThreadsBusy()
    {
        return currentHTTPThreadsBusy;
    }

    public void setCurrentHTTPThreadsBusy(Integer currentHTTPThreadsBusy)
    {
        this.currentHTTPThreadsBusy = currentHTTPThreadsBusy;
    }

    @XmlElement(name="currentAJPThreadsBusy")
    public Integer getCurrentAJPThreadsBusy()
    {
        return currentAJPThreadsBusy;
    }

    public void setCurrentAJPThreadsBusy(Integer currentAJPThreadsBusy)
    {
        this.currentAJPThreadsBusy = currentAJPThreadsBusy;
    }

    @XmlElement(name="currentHTTPSThreadsBusy")
    public Integer getCurrentHTTPSThreadsBusy()
    {
        return currentHTTPSThreadsBusy;
    }

    public void setCurrentHTTPSThreadsBusy(Integer currentHTTPSThreadsBusy)
    {
        this.currentHTTPSThreadsBusy = currentHTTPSThreadsBusy;
    }

}
