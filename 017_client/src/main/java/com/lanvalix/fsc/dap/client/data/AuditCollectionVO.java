/*
 * Wraps a list of AuditVO entries as an XML root element named audits, each entry written as an
 * audit element. The list starts empty; addAuditVO appends to whatever list is current, including
 * one passed to setAuditVos.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "audits")
public class AuditCollectionVO implements Serializable
{
   private static final long serialVersionUID = -4010791705856382550L;
   private List<AuditVO> auditVos = new ArrayList<AuditVO>();

   @XmlElement(name = "audit")
   public List<AuditVO> getAuditVos()
   {
      return auditVos;
   }

   /**
    * Keeps the caller's list itself, so a later addAuditVO changes that list, and a null list
    * makes addAuditVO throw.
    */
   public void setAuditVos(List<AuditVO> auditVos)
   {
      this.auditVos = auditVos;
   }

   public void addAuditVO(AuditVO auditVO)
   {
      this.auditVos.add(auditVO);
   }
}
