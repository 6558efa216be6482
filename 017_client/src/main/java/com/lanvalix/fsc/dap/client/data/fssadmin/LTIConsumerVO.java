/*
 * Holds an LTI consumer's id, template family, template version and product version. With no field
 * or getter annotations, JAXB binds each getter and setter pair to an element named after the
 * property. Unmarshalling uses the no-argument constructor.
 */
package com.lanvalix.fsc.dap.client.data.fssadmin;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="ltiConsumer")
public class LTIConsumerVO implements Serializable {
  private static final long serialVersionUID = 1L;
  private String id;
  private String templateFamily;
  private String templateVersion;
  private String productVersion;

  public String getId() { return id; }
  public void setId(String id) { this.id = id; }

  public String getTemplateFamily() { return templateFamily; }
  public void setTemplateFamily(String templateFamily) { this.templateFamily = templateFamily; }

  public String getTemplateVersion() { return templateVersion; }
  public void setTemplateVersion(String templateVersion) { this.templateVersion = templateVersion; }

  public String getProductVersion() { return productVersion; }
  public void setProductVersion(String productVersion) { this.productVersion = productVersion; }

  public LTIConsumerVO() {
  }

  /**
   * Sets all four values at once; any value left null is omitted when written.
   */
  public LTIConsumerVO(String id, String templateFamily, String templateVersion, String productVersion) {
    this.id = id;
    this.templateFamily = templateFamily;
    this.templateVersion = templateVersion;
    this.productVersion = productVersion;
  }
}
