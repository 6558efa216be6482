package com.lanvalix.fsc.dap.client.data.fssadmin;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The catalog data of a title shown beside a pushed or hidden title.
 */
@XmlRootElement(name = "supplementalInfo")
public class SupplementalBookInfoVO extends com.lanvalix.fsc.dap.client.data.internal.DAPSupplementalBookInfoVO
{
}
