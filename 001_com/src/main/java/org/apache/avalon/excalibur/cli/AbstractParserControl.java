package org.apache.avalon.excalibur.cli;

/**
 * Provides basic implementation for ParserControl interface where isFinished(int)
 * returns by default false.
 *
 * @see ParserControl
 */
public abstract class AbstractParserControl implements ParserControl {

	@Override
	public boolean isFinished(int lastOptionCode) {
		// Subclasses override this to end option parsing early.
		return false;
	}
}
