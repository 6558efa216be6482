/*
 * Wraps CircResponseVO entries as an XML root element named Circulations, each written as a
 * Circulation element. The list starts empty, and addCircResponseVO appends to whichever list is
 * current.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "Circulations")
public class CircCollectionVO implements Serializable
{

   private static final long serialVersionUID = 1L;
   private List<CircResponseVO> circResponseVOs = new ArrayList<CircResponseVO>();

   @XmlElement(name = "Circulation")
   public List<CircResponseVO> getCircResponseVOs()
   {
      return circResponseVOs;
   }

   /**
    * Keeps the caller's list itself; a null list makes later addCircResponseVO calls throw.
    */
   public void setCircResponseVOs(List<CircResponseVO> circResponseVOs)
   {
      this.circResponseVOs = circResponseVOs;
   }

   public void addCircResponseVO(CircResponseVO circResponseVO)
   {
      this.circResponseVOs.add(circResponseVO);
   }
}
