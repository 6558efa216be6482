package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;
import com.lanvalix.fsc.dap.client.data.BaseVO;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root element networkConfig.
 */
@StripInvalidXml
@XmlRootElement(name="networkConfig")
public class NetworkConfigVO extends BaseVO
{
	private static final long serialVersionUID = 1L;

	private String customerNumber;
	private Integer divisionID;
	private Long lanvalixShelfSiteId;

	//range is true if there is an ip and a mask like "255.255.255.0" defining a range of ips
	private boolean range;
	private Long ip;
	private Long mask;
	private String readableIp;
	private String readableMask;

	public NetworkConfigVO() {}
	
	@XmlElement
	public boolean isRange() {
		return range;
	}

	public void setRange(boolean range) {
		this.range = range;
	}

	@XmlElement
	public Long getIp() {
		return ip;
	}

	/**
	 * Also recomputes readableIp so the two stay in step. A null or out-of-range ip sets
	 * readableIp to null.
	 */
	public void setIp(Long ip) {
		this.ip = ip;
		this.readableIp = convertLongIpToReadableIp(ip);
	}

	@XmlElement
	public Long getMask() {
		return mask;
	}

	public void setMask(Long mask) {
		this.mask = mask;
		this.readableMask = convertLongIpToReadableIp(mask);
	}

	@XmlElement
	public String getReadableIp() {
		return readableIp;
	}

	/**
	 * Also reparses ip. If both ip and readableIp are present when unmarshalling, whichever setter
	 * runs last decides both values.
	 */
	public void setReadableIp(String readableIp) {
		this.readableIp = readableIp;
		this.ip = convertReadableIpToLongIp(readableIp);
	}

	@XmlElement
	public String getReadableMask() {
		return readableMask;
	}

	public void setReadableMask(String readableMask) {
		this.readableMask = readableMask;
		this.mask = convertReadableIpToLongIp(readableMask);
	}

	@XmlElement
	public String getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}

	@XmlElement
	public Integer getDivisionID() {
		return divisionID;
	}

	public void setDivisionID(Integer divisionID) {
		this.divisionID = divisionID;
	}

	@XmlElement
	public Long getLanvalixShelfSiteID() {
		return lanvalixShelfSiteId;
	}
		
	public void setLanvalixShelfSiteID(Long lanvalixShelfSiteId) {
		this.lanvalixShelfSiteId = lanvalixShelfSiteId;
	}

	/**
	 * Convert an IPv4 address formatted as a String (a.b.c.d) to a long.
	 * Each octet is placed into its byte of a 32-bit int, the first octet in the highest byte.
	 * The int is then widened to a long, so addresses from 128.0.0.0 up come out negative.
	 * 
	 * If the input is null or empty, has more than four octets or an octet above 255,
	 * this will return null.
	 */
	public static Long convertReadableIpToLongIp(String toConvert) {
		Long returnV = null;

		// Null or empty input returns null before any splitting.
		if(toConvert == null || toConvert.isEmpty()) {
			return returnV;
		}

		int workingValue = 0;

		// Splits on a literal dot. "1.2.3" gives three octets at shifts 24, 16 and 8, so the
		// result reads back as 1.2.3.0. An empty or non-numeric octet such as in "1..2" makes
		// Integer.valueOf throw NumberFormatException.
		String[] numberOctets = toConvert.split("\\.");
		for(int i = 1; i <= numberOctets.length; i++) {
			int numberValue = Integer.valueOf(numberOctets[i - 1]);
			//Bits above the low byte or a fifth octet make the value greater than 4
			if (((~0xFF & numberValue) | i) > 4) {
				return returnV;
			}

			//The shift distance is taken modulo 32, so this shifts by 24, 16, 8 and 0
			workingValue += numberValue * (1 << (-Byte.SIZE * i));
		}

		returnV = Long.valueOf(workingValue);

		return returnV;
	}

	/**
	 * Convert a long IPv4 address to a String formatted 4 set of numbers (aka octets)
	 * with period separators, taken from the low 32 bits of the value.
	 * 
	 * String Formatted: a.b.c.d
	 * 
	 * If the input is null or not within Integer.MIN_VALUE up to (but not including)
	 * 4294967296 then null will be returned.
	 */
	public static String convertLongIpToReadableIp(Long ip) {
		String returnV = null;

		if(ip == null || (ip < Integer.MIN_VALUE || ip >= 4294967296L)) {
			return returnV;
		}

		// >>> binds tighter than &, so this is (ip >>> 24) & 0xFF. The masks keep only the low 32
		// bits, which is why the sign-extended negative form works.
		String firstOctet = String.valueOf(ip >>> (Byte.SIZE * 4 - Byte.SIZE) & 0xFF);
		String secondOctet = String.valueOf(ip >>> (Byte.SIZE * 3 - Byte.SIZE) & 0xFF);
		String thirdOctet = String.valueOf(ip >>> (Byte.SIZE * 2 - Byte.SIZE) & 0xFF);
		String fourthOctet = String.valueOf(ip >>> (Byte.SIZE * 1 - Byte.SIZE) & 0xFF);

		// The left operand is a String, so the char '.' is appended as text, not added as a
		// number.
		returnV = firstOctet + '.' + secondOctet + '.' + thirdOctet + '.' + fourthOctet;

		return returnV;
	}
}
