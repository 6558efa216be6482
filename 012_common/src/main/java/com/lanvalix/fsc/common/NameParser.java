package com.lanvalix.fsc.common;

import java.text.ParseException;

abstract public class NameParser extends com.lanvalix.fsc.commons.string.NameParser
{
	// This is a different method signature to allow only passing in the (String fullName) parameter
	// instead of requiring a null as the second parameter
	public static NameParser parse( String fullName) throws ParseException
	{
		return parse(fullName, null);
	}

	public static NameParser parse(String fullName, NameParserConfig config) throws ParseException
	{
		// The cast succeeds only when the base parse returns an instance of this subclass. Any
		// other type throws ClassCastException.
		return (NameParser)com.lanvalix.fsc.commons.string.NameParser.parse(fullName, config);
	}
}
