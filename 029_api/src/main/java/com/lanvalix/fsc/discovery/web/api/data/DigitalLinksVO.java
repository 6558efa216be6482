/*
 * Wraps a list of DigitalLinkVO entries that starts empty and grows through add.
 */
package com.lanvalix.fsc.discovery.web.api.data;

import java.util.ArrayList;
import java.util.List;

public class DigitalLinksVO {

   private List<DigitalLinkVO> links = new ArrayList<DigitalLinkVO>();

   public DigitalLinksVO() {
   }

   public List<DigitalLinkVO> getLinks() {
      return links;
   }

   /**
    * The given list is stored as is, so later add calls append to the caller's list.
    */
   public void setLinks(List<DigitalLinkVO> links) {
      this.links = links;
   }

   public void add(DigitalLinkVO vo) {
      links.add(vo);
   }

}
