/*
 * Carries an Integer-to-Integer map under an fsRatingLimiter root. The map starts null and is
 * neither created nor checked here, so callers must set it before reading entries.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.HashMap;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "fsRatingLimiter")
public class FSRatingLimiterVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected HashMap<Integer, Integer> ratingMap = null;

	@XmlElement(name = "ratingMap")
	public HashMap<Integer, Integer> getRatingMap()
	{
		return ratingMap;
	}
	public void setRatingMap(HashMap<Integer, Integer> ratingMap)
	{
		this.ratingMap = ratingMap;
	}
}
