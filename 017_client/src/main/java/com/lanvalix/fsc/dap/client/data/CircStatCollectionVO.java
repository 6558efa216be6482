/*
 * Wraps a list of CircStatVO as the CircStats XML element, with each entry written as a repeated
 * CircStat child. The list starts empty, and addCircStatVO appends to whichever list
 * setCircStatVOs last stored.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "CircStats")
public class CircStatCollectionVO implements Serializable {

   private static final long serialVersionUID = 1L;

   private List<CircStatVO> circStatVOs = new ArrayList<CircStatVO>();

   @XmlElement(name = "CircStat")
   public List<CircStatVO> getCircStatVOs() {
      return circStatVOs;
   }

   public void setCircStatVOs(List<CircStatVO> circStatVOs) {
      this.circStatVOs = circStatVOs;
   }

   /**
    * Throws NullPointerException if setCircStatVOs(null) was called earlier.
    */
   public void addCircStatVO(CircStatVO circStatVO) {
      this.circStatVOs.add(circStatVO);
   }

}
