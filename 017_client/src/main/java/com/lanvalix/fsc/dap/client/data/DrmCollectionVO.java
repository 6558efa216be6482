/*
 * The root element is drms, and each list entry is written as a repeated drm element. The list
 * starts out empty.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * XML collection wrapper for holding a list of DrmVO objects.
 */
@StripInvalidXml
@XmlRootElement(name = "drms")
public class DrmCollectionVO implements Serializable {
   private static final long serialVersionUID = -4010791705856382550L;

   private List<DrmVO> drmVOs = new ArrayList<DrmVO>();

   @XmlElement(name = "drm")
   public List<DrmVO> getDrmVOs() {
      return drmVOs;
   }

   /**
    * Keeps the caller's list itself. After passing null, toString prints drms=null.
    */
   public void setDrmVOs(List<DrmVO> drms) {
      this.drmVOs = drms;
   }

   @Override
   public String toString() {
      // Builds on the list's toString, which in turn uses each DrmVO's own toString.
      return "DrmCollectionVO [drms=" + drmVOs + "]";
   }
}
