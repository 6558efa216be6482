/*
 * Wraps a list of ShelfCheckoutsResult records and a list of message strings, with the same list
 * logic as the patron wrapper. equals matches the lists by size and membership regardless of
 * order, and the checkout list marshals as results elements.
 */
package com.lanvalix.fsc.shelfapi.data;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement 
public class ShelfCheckoutsResults implements Serializable {
	private List<ShelfCheckoutsResult> result;
	private List<String> messages;
	
	/**
	 * Writes each record's toString and then each message, one per line; null lists add nothing.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();

		if (result != null) {
			final Iterator<ShelfCheckoutsResult> itrscr = result.iterator();
			while (itrscr.hasNext()) {
				final ShelfCheckoutsResult scr = itrscr.next();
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
	

	/**
	 * Returns false for other types, and a null checkout list on either side matches only a null
	 * on the other. Otherwise the sizes must agree, and contains, which relies on
	 * ShelfCheckoutsResult.equals, must find each of the other's items here. Messages are checked
	 * the same way, and only after the checkouts match.
	 */
	@Override
	public boolean equals(Object other) {
		boolean retVal = true;
		if (!(other instanceof ShelfCheckoutsResults)) {
			return false;
		}

		if (((ShelfCheckoutsResults) other).result == null) {
			if (result != null)
				retVal = false;
		} else {
			if (result != null) {
				retVal = (result.size() == ((ShelfCheckoutsResults) other).result
						.size());
				final Iterator<ShelfCheckoutsResult> scr = ((ShelfCheckoutsResults) other).result
						.iterator();
				while (scr.hasNext() && retVal) {
					final ShelfCheckoutsResult next = scr.next();
					if (!result.contains(next)) {
						retVal = false;
					}
				}
			} else {
				retVal = false;
			}
		}
		if (retVal) {
			if (((ShelfCheckoutsResults) other).messages != null) {
				retVal = (messages != null && messages.size() == ((ShelfCheckoutsResults) other).messages
						.size());
				final Iterator<String> str = ((ShelfCheckoutsResults) other).messages
						.iterator();
				// The null check inside the loop is reached only when retVal is already false from
				// the size test; it ends the loop before contains would be called on null.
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

	/**
	 * Sum of the two lists' sizes; a null list adds 0.
	 */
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
	
	/**
	 * Each checkout is written as a results element and each message as a messages element.
	 */
	@XmlElement (name = "results")
	public List<ShelfCheckoutsResult> getResult() {
		return result;
	}

	public void setResult(List<ShelfCheckoutsResult> result) {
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
