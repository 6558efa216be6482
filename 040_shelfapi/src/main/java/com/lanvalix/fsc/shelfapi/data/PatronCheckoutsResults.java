/*
 * Wraps a list of checkout records and a list of message strings under a patronMyInfo root, with
 * each checkout written as a checkout element. equals compares both lists by size and membership
 * rather than by order, and hashCode uses only the two sizes, so objects that are equal always
 * hash alike.
 */
package com.lanvalix.fsc.shelfapi.data;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement (name = "patronMyInfo")
public class PatronCheckoutsResults implements Serializable {
	private List<PatronCheckoutsResult> result;
	private List<String> messages;

	// Writes each checkout's toString on its own line, then each message on its own line; a null
	// list adds nothing, so two null lists give an empty string.
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();

		if (result != null) {
			final Iterator<PatronCheckoutsResult> itrscr = result.iterator();
			while (itrscr.hasNext()) {
				final PatronCheckoutsResult scr = itrscr.next();
				sb.append(scr.toString()).append("\n");
			}
		}
		if (messages != null) {
			final Iterator<String> itrstr = messages.iterator();
			while (itrstr.hasNext()) {
				final String str = itrstr.next();
				sb.append(str).append("\n");
			}
		}

		return sb.toString();
	}

	// Checks the checkout lists first and looks at messages only when they match. The sizes must
	// agree and each item of the other list must be contained in this one, so order is ignored;
	// e.g. [A, B] equals [B, A].
	@Override
	public boolean equals(Object other) {
		boolean retVal = true;
		if (!(other instanceof PatronCheckoutsResults)) {
			return false;
		}

		if (((PatronCheckoutsResults) other).result == null) {
			if (result != null)
				retVal = false;
		} else {
			if (result != null) {
				retVal = (result.size() == ((PatronCheckoutsResults) other).result
						.size());
				final Iterator<PatronCheckoutsResult> scr = ((PatronCheckoutsResults) other).result
						.iterator();
				while (scr.hasNext() && retVal) {
					final PatronCheckoutsResult next = scr.next();
					if (!result.contains(next)) {
						retVal = false;
					}
				}
			} else {
				retVal = false;
			}
		}
		if (retVal) {
			// A non-null message list on the other side needs a non-null list here of the same
			// size holding each of its strings; a null one matches only null.
			if (((PatronCheckoutsResults) other).messages != null) {
				retVal = (messages != null && messages.size() == ((PatronCheckoutsResults) other).messages
						.size());
				final Iterator<String> str = ((PatronCheckoutsResults) other).messages
						.iterator();
				while (str.hasNext()) {
					if (messages == null) {
						retVal = false;
						break;
					} else {
						final String next = str.next();
						if (!messages.contains(next)) {
							retVal = false;
							break;
						}
					}
				}

			} else {
				if (messages != null)
					retVal = false;
			}
		}
		return retVal;
	}

	// Sum of the message count and 31 times the checkout count; e.g. 2 checkouts and 3 messages
	// give 31 * 2 + 3 = 65.
	@Override
	public int hashCode() {
		int result = 0;
		if (messages != null) {
			result += messages.size();
		}
		if (this.result != null) {
			result += 31 * this.result.size();
		}
		return result;
	}

	@XmlElement (name = "checkout")
	public List<PatronCheckoutsResult> getResult() {
		return result;
	}

	public void setResult(List<PatronCheckoutsResult> result) {
		this.result = result;
	}

	@XmlElement (name = "messages")
	public List<String> getMessages() {
		return messages;
	}

	public void setMessages(List<String> messages) {
		this.messages = messages;
	}

}
