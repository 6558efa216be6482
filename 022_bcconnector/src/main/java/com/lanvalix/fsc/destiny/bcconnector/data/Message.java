package com.lanvalix.fsc.destiny.bcconnector.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A message for a patron, one of the payload types a connector result can carry.
 */
@XmlRootElement
public class Message implements Serializable {
    static final long serialVersionUID = 1L;
}
