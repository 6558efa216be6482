/*
 * Wraps a patron's checkout list and a list of message strings as the JAXB root element
 * patronMyInfo. Each list item is written as a repeated checkout or messages child element. Either
 * list may be null, and toString, equals and hashCode all allow for that. equals compares the
 * lists without regard to order and relies on MyCheckoutsResult.equals to match entries.
 */
package com.lanvalix.fsc.shelfapi.data;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class represents the patronMyInfo node of an XML document
 * that lists a patron's checkouts along with any messages.
 */

@XmlRootElement(name="patronMyInfo")
public class MyCheckoutsResults implements Serializable {
	private List<MyCheckoutsResult> result;
	private List<String> messages;

	public String toString() {
		// Writes each checkout's one-line form, then each message, each followed by a newline.
		// Empty or null lists give an empty string.
		StringBuilder sb = new StringBuilder();
		MyCheckoutsResult scr;
		if (this.result != null) {
			Iterator<MyCheckoutsResult> itrscr = result.iterator();
			while (itrscr.hasNext()) {
				scr = itrscr.next();
				sb.append(scr.toString()).append("\n");
			}
		}
		// Get messages 
		String str;
		if (this.messages != null) {
			Iterator<String> itrstr = messages.iterator();
			while (itrstr.hasNext()) {
				str = itrstr.next();
				sb.append(str).append("\n");
			}
		}
		return sb.toString();
	}

	@Override
	public boolean equals(Object other) {
		// Results are compared first: both null match and one null fails. Otherwise the sizes must
		// agree and each of the other's entries must be found in this list by contains, so order
		// does not matter. Messages are checked the same way, and only if the results matched.
		boolean retVal = true;
		if (!(other instanceof MyCheckoutsResults)) {
			return false;
		}

		// Verify that the result objects are the same
		if (null == ((MyCheckoutsResults)other).result) {
			if (null != this.result) {
				retVal = false;
			}
			else {
				retVal = true;
			}
		}
		else if (null != this.result) {
			if (this.result.size() ==
				((MyCheckoutsResults)other).result.size()) {
				retVal = true;

				Iterator<MyCheckoutsResult> scr = 
					((MyCheckoutsResults)other).result.iterator();
				MyCheckoutsResult next;
				while (scr.hasNext() && retVal) {
					next = scr.next();
					if (false == this.result.contains(next)) {
						retVal = false;
						break;
					}
				}
			}
			else {
				retVal = false;
			}
		}
		else {
			retVal = false;
		}

		// check to see if the messages objects are the same
		if (retVal) {
			if (null != ((MyCheckoutsResults)other).messages) {
				if (null != this.messages && this.messages.size() ==
					((MyCheckoutsResults)other).messages.size()) {
					retVal = true;
					Iterator<String> str =
						((MyCheckoutsResults)other).messages.iterator();
					String next;

					while (str.hasNext()) {
						if (null == this.messages) {
							retVal = false;
							break;
						}
						next = str.next();
						if (false == this.messages.contains(next)) {
							retVal = false;
							break;
						}
					}
				}
				else {
					retVal = false;
				}
			}
			else {
				if (null == this.messages) {
					retVal = true;
				}
				else {
					retVal = false;
				}
			}
		}

		return retVal;
	}

	@Override
	public int hashCode() {
		// Adds the two lists' sizes, and a null list adds 0.
		int result = 0;

		// For example, 2 messages and 3 checkouts give 2 + 31*3 = 95. Using only the sizes keeps
		// the hash consistent with the order-free equals, because equal objects always have lists
		// of equal size.
		if (null != this.messages) {
			result += this.messages.size();
		}

		if (null != this.result) {
			result += 31 * this.result.size();
		}

		return(result);
	}

	/**
	 * Each MyCheckoutsResult is written as its own checkout element directly inside patronMyInfo.
	 */
	@XmlElement(name="checkout")
	public List<MyCheckoutsResult> getResult() {
		return result;
	}

	public void setResult(List<MyCheckoutsResult> result) {
		this.result = result;
	}

	@XmlElement(name="messages")
	public List<String> getMessages() {
		return(messages);
	}

	public void setMessages(List<String> messages) {
		this.messages = messages;
	}
}
