/*
 * Subclass of the commons NameParserConfig with no behavior of its own; each constructor forwards
 * its arguments unchanged and in the same order to the superclass, all eight of them in the
 * second.
 */
package com.lanvalix.fsc.common;

public class NameParserConfig extends com.lanvalix.fsc.commons.string.NameParserConfig
{
	public NameParserConfig()
	{
		super();
	}

	public NameParserConfig(int maxFirstNameLength,
							int maxLastNameLength,
							int maxMiddleNameLength,
							int maxMiddleInitialLength,
							int maxNamePrefixLength,
							int maxNameSuffixLength,
	                        int punctuationStripOptions,
	                        String middleInitialSeparator)
	{
		super(maxFirstNameLength,
			  maxLastNameLength,
			  maxMiddleNameLength,
			  maxMiddleInitialLength,
			  maxNamePrefixLength,
			  maxNameSuffixLength,
			  punctuationStripOptions,
		      middleInitialSeparator);
	}
}
