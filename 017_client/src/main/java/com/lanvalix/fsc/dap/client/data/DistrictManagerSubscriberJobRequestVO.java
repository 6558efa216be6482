/*
 * Adds nothing to BaseJobRequestVO except its own XML root name,
 * DistrictManagerSubscriberJobRequest. That name tells this job kind apart when marshalled.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "DistrictManagerSubscriberJobRequest")
public class DistrictManagerSubscriberJobRequestVO extends BaseJobRequestVO {
   private static final long serialVersionUID = 1L;
}
