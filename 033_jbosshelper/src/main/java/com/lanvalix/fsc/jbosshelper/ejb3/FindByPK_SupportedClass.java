package com.lanvalix.fsc.jbosshelper.ejb3;

// Marker for classes supported by findByPK.
public interface FindByPK_SupportedClass {
}
