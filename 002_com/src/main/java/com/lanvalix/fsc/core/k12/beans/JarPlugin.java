package com.lanvalix.fsc.core.k12.beans;

/**
 * A jar plug-in stored by the host.
 */
public class JarPlugin extends X2BaseBean {
}
