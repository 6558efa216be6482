package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * How many copies of a title there are, and how many can be had now.
 */
@XmlRootElement
public class TitleAvailabilityInfo implements Serializable {
	private static final long serialVersionUID = 1L;
}
