package com.lanvalix.fsc.destiny.bcconnector.data;

import com.lanvalix.fsc.destiny.bcconnector.enums.Action;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.codec.binary.Base64;

@XmlRootElement
public class DataObject implements Serializable {
	private static final long	serialVersionUID	= 1L;
	private String 				schoolNum;
	private Action 				action;
	private String 				clientName;
	/**
	 * Stamped with the construction time as a Timestamp; setCreated may replace it with any Date.
	 */
	private Date 				created = new Timestamp((new Date()).getTime());
	private String 				timezone;
	private Long				id;

	/**
	 * @return the action associated with this data object
	 */
	public Action getAction() {
		return action;
	}

	/**
	 * @param action the action to set
	 */
	public void setAction(Action action) {
		this.action = action;
	}

	/**
	 * @return the clientName
	 */
	public String getClientName() {
		return clientName;
	}

	/**
	 * @param clientName the clientName to set
	 */
	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	/**
	 * @return the created
	 */
	public Date getCreated() {
		return created;
	}

	/**
	 * @param created the created to set
	 */
	public void setCreated(Date created) {
		this.created = created;
	}

	/**
	 * @return the timezone
	 */
	public String getTimezone() {
		return timezone;
	}

	/**
	 * @param timezone the timezone to set
	 */
	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	/**
	 * @return the client db id
	 */
	public Long getId() {
		return id;
	}

	/**
	 * @param id the client db id to set
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * @return String the school number
	 */
	public String getSchoolNum() {
		// An unset school number comes back as the string "null", which isNullOrEmpty treats as
		// empty.
		return schoolNum == null ? "null" : schoolNum; //$NON-NLS-1$
	}

	/**
	 * @param schoolNum the school number to set
	 */
	public void setSchoolNum(String schoolNum) {
		this.schoolNum = schoolNum;
	}

	
	/**
	 * @return Object[][] the fields to set during transfer
	 */
    @SuppressWarnings("static-method")
	public Object[][] getTransferFields() {
		// Subclasses override this; the base class has no transfer fields and returns an empty
		// array.
		return new Object[0][0];  // No fields defined here.
	}
    
	/**
	 * Validation check to be fired on any subclasses at the start of add() method. If any
	 * validation fails it should throw an IllegalStateException.
	 */
	@SuppressWarnings("static-method")
	public void validate()  throws IllegalStateException {
		// No checks in the base class; subclasses throw IllegalStateException when a field is
		// invalid.
		return;
	}

	/**
	 * Check whether a field is null, blank or the string "null"
	 * @param fieldToTest
	 * @return true if the field is null or empty
	 */
	protected boolean isNullOrEmpty(Object fieldToTest) {
		// Works through toString, so any object whose text is blank or whitespace counts as empty.
		// Only an object equal to the string "null" matches the last test.
		if ( (fieldToTest == null) || (fieldToTest.toString().trim().length() == 0) || (fieldToTest.equals("null")) ) {
			return true;
		}
		return false;
	}
	/**
	 * Test for null or empty and append field to msg buffer if null or empty
	 * @param msgs StringBuilder
	 * @param field String
	 * @param fieldToTest Object
	 */
	protected void testForNullOrEmpty(StringBuilder msgs, String field, Object fieldToTest) {
		if (isNullOrEmpty(fieldToTest)) {
			// append messages 
			if(msgs.length() > 0) {
				msgs.append(", ");
			}
			msgs.append(field).append(" cannot be null or empty");
		}
	}

	/**
	 * Convert the int array into an base64 encoded array using Java serialization mechanism.
	 * @param array The integer array
	 * @return String the marshaled int array or null if error
	 */
	public static String marshalIntArray(int[] array) {
		// Any IOException yields null instead of throwing. The result is the Base64 text of the
		// array's Java serialization and is read back by unmarshalIntArray.
		String base64 = null;
		try {
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        ObjectOutputStream oos = new ObjectOutputStream(baos);
	        oos.writeObject(array);
	        oos.close();	
			base64 = new String(Base64.encodeBase64(baos.toByteArray()), "utf-8");;
		} catch (IOException ioe) {
			base64 = null;
		}
		return base64;
	}

	/**
	 * Convert the base64 encoded array into an int array using Java serialization mechanism.
	 * @param base64 The marshaled int array
	 * @return int[] the unmarshaled intArray or null if error
	 */
	public static int[] unmarshalIntArray(String base64) {
		int[] intArray = new int[0];
		
		// base64 must not be null; calling getBytes on null throws NullPointerException.
		byte[] b64Data = Base64.decodeBase64(base64.getBytes());
		ByteArrayInputStream bais = new ByteArrayInputStream(b64Data);
		
	    try {
			// resolveClass accepts only the int[] class name. Any other class in the stream raises
			// InvalidClassException, which is caught below as an IOException and yields null.
			ObjectInputStream ois = new ObjectInputStream(bais) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!int[].class.getName().equals(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "Unexpected class in int array stream");
					}
					return super.resolveClass(desc);
				}
			};
			intArray = (int[]) ois.readObject();
	    } catch (IOException ioe) {
			intArray = null;
		} catch (ClassNotFoundException cnfe) {
			intArray = null;
		}
	    
		return intArray;
	}
}
