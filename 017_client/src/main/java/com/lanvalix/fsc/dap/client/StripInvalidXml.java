package com.lanvalix.fsc.dap.client;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.xml.bind.Marshaller;

import org.jboss.resteasy.annotations.Decorator;

/**
 * Marks a JAXB class whose XML output drops the characters XML 1.0 does not allow (see InvalidXmlDecorator).
 */
@Target({ ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Decorator(processor = InvalidXmlDecorator.class, target = Marshaller.class)
public @interface StripInvalidXml
{
}
