package com.lanvalix.fsc.jbosshelper.ejb3;

// Composite primary key.
public interface EJB3CompositePK { }
