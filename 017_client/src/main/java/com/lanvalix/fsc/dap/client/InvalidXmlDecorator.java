package com.lanvalix.fsc.dap.client;

import java.lang.annotation.Annotation;

import javax.ws.rs.core.MediaType;
import javax.xml.bind.Marshaller;
import javax.xml.bind.PropertyException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.resteasy.annotations.DecorateTypes;
import org.jboss.resteasy.spi.interception.DecoratorProcessor;

@DecorateTypes({"text/*+xml", "application/*+xml"})
public class InvalidXmlDecorator implements DecoratorProcessor<Marshaller, StripInvalidXml>
{
   private static final Log LOGGER = LogFactory.getLog(InvalidXmlDecorator.class);

   @Override
   public Marshaller decorate(Marshaller target, StripInvalidXml annotation, Class type, Annotation[] annotations, MediaType mediaType)
   {
      try
      {
         // The property name is the one the JAXB reference implementation recognizes; a marshaller
         // that does not know it throws PropertyException instead of ignoring it.
         target.setProperty("com.sun.xml.bind.marshaller.CharacterEscapeHandler", new InvalidXmlHandler("UTF-8"));
      }
      catch (PropertyException ex)
      {
         // A failure is only logged and the marshaller is returned as it was, so output continues
         // without the custom escaping.
         LOGGER.error("Failed to set CharacterEscapeHandler on Marshaller", ex);
      }
      return target;
   }

}
