/*
 * Holds the attribute type and value pairs and the term of a scan request as parallel arrays, and
 * checks that they describe a scan the server supports. The constructor fills the fields through
 * set, and validateRequest reads them, so set must first have run with a non-null request.
 */
package com.lanvalix.fsc.Z3950.server;

import com.lanvalix.fsc.Z3950.server.interfaces.QueryEngine;
import com.lanvalix.fsc.Z3950.server.util.DatabeanException;

import z3950.v3.AttributesPlusTerm;

public class ScanAttributes
{
	public int[] attrType = null;
	public int[] attrValue = null;
	public String query = null;
	
	public ScanAttributes(AttributesPlusTerm scanRequest)
	{
		set(scanRequest);
	}
	
	/**
	 * A null request leaves the fields unchanged. Otherwise index i of attrType and attrValue
	 * describes the same attribute, with the value read in numeric form, and query takes the
	 * general term.
	 */
	public void set(AttributesPlusTerm scanRequest)
	{
		if (scanRequest != null)
		{
			int count;
			
			count = scanRequest.s_attributes.value.length;
			this.attrType = new int[count];
			this.attrValue = new int[count];
			for (int i = 0; i<this.attrType.length; i++) 
			{
		   		this.attrType[i] = 
		   				scanRequest.s_attributes.value[i].s_attributeType.
		   				get();
		   		this.attrValue[i] = 
		   				scanRequest.s_attributes.value[i].s_attributeValue.
		   				c_numeric.get();
			}
			this.query = scanRequest.s_term.c_general.get();
		}
	}
		
	/**
	 * Only use attributes are checked, and other types pass. A second use attribute throws 1029
	 * even if both values are allowed. A single use attribute outside the five scannable values
	 * throws 232.
	 */
	public void validateRequest() throws DatabeanException
	{
		int i, useAttrCount = 0, useAttrType;
		
		for (i=0; i< this.attrType.length; i++)
		{
			// attribute type 1 is the use attribute; only one is allowed
			if (this.attrType[i] == QueryEngine.ATTR_USE)
			{
				useAttrCount++;
				if (useAttrCount > 1)
				{
					throw new DatabeanException(1029);
				}
				else
				{
					useAttrType = this.attrValue[i];
					// scannable use attributes: author, any, series, subject, title
					if (useAttrType != QueryEngine.SCAN_AUTHOR &&
						useAttrType != QueryEngine.SCAN_ANY &&
						useAttrType != QueryEngine.SCAN_SERIES &&
						useAttrType != QueryEngine.SCAN_SUBJECT &&
						useAttrType != QueryEngine.SCAN_TITLE)
					{
						throw new DatabeanException(232);
					}
				}
			}
		}
	}
}
