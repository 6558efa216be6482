package com.lanvalix.fsc.common.sif;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.UUID;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * A SIF message with attributes, plus static builders that fill the
 * SIFInfra resource templates to produce SIF message XML.
 */
public class Message {
	//Error Categories
	public static final int CATEGORY_UNKNOWN=0; 				// (0) Unknown
	public static final int CATEGORY_XML_VALIDATION=1; 	// (1) XML Validation SIF_ErrorDesc
	public static final int CATEGORY_ENCRYPTION=2; 			// (2) Encryption
	public static final int CATEGORY_AUTHENTICATION=3; 	// (3) Authentication
	public static final int CATEGORY_ACCESS=4; 					// (4) Access SIF_ErrorDesc
	public static final int CATEGORY_REGISTRATION=5; 		// (5) Registration SIF_ErrorDesc
	public static final int CATEGORY_PROVISION=6; 			// (6) Provision SIF_ErrorDesc
	public static final int CATEGORY_SUBSCRIPTION=7; 		// (7) Subscription SIF_ErrorDesc
	public static final int CATEGORY_REQUEST_RESPONSE=8; 	// (8) Request/Response
	public static final int CATEGORY_EVENT_REPORTING=9; 		// (9) Event Reporting
	public static final int CATEGORY_TRANSPORT=10; 				// (10) Transport SIF_ErrorDesc
	public static final int CATEGORY_SYSTEM=11; 				// (11) System SIF_ErrorDesc
	
	//Individual Error Codes
	//Category: XML Validation
	public static final int ERROR_UNKNOWN=0;						// (0) Unknown
	/**
	 * Code values repeat across categories (2 is ERROR_XML_NOT_WELLFORMED here and
	 * ERROR_SIGNATURE_ERROR under Encryption), so a code only has meaning together with its
	 * category number.
	 */
	public static final int ERROR_GENERIC=1; 					// (1) Generic -  A SIF_ErrorDesc has occurred that is not classified by any of the other error types. Refer to extended attribute for further information.
	public static final int ERROR_XML_NOT_WELLFORMED=2; 	// (2) The XML document received was not well formed and does not conform to the rules for XML.
	public static final int ERROR_XML_VALIDATION=3; 		// (3) An XML document received did not conform to the DTD or Schema specified
	public static final int ERROR_XML_INVALID_VALUE=4; 		// (4) The value of the attribute could not be parsed or was outside of the valid range
	public static final int ERROR_XML_NO_MSG_TYPE=5; 		// (5) A message type could not be found from the msgtype attribute of the SIF_Message
	public static final int ERROR_XML_MISSING_ELEMENT=6; 	// (6) A required element was not specified
	public static final int ERROR_XML_MISSING_ATTRIB=7; 		// (7) A required attribute was not specified
	//Category: Encryption
	public static final int ERROR_SIGNATURE_ERROR=2;			// (2) Signature error
	public static final int ERROR_MISSING_CERTIFICATE=3; 	// (3) The authentication certificate was not specified
	public static final int ERROR_INVALID_CERTIFICATE=4; 	// (4) The authentication certificate is not valid
	public static final int ERROR_CERTIFICATE_NOT_TRUSTED=5;	// (5) The certificate received is not trusted
	public static final int ERROR_CERTIFICATE_EXPIRED=6; 	// (6) The certificate received has expired
	public static final int ERROR_INVALID_SIGNATURE=7; 		// (7) The signature on the message is invalid.
	public static final int ERROR_INVALID_ENCRYPTION_TYPE=8;// (8) Invalid encryption type.
	public static final int ERROR_MISSING_PUBLIC_KEY=9; 		// (9) Source or destination public keys missing.
	public static final int ERROR_MISSING_PRIVATE_KEY=10;	// (10) Source or destination private keys missing.
	//Category: Authentication
	public static final int ERROR_NO_PERMISSION_TO_REGISTER=2; 	// (2) No permission to register
	public static final int ERROR_NO_PERMISSION_TO_PROVIDE=3; 	// (3) No permission to provide
	public static final int ERROR_NO_PERMISSION_TO_SUBSCRIBE=4; // (4) No permission to subscribe
	public static final int ERROR_NO_PERMISSION_TO_REQUEST=5; 	// (5) No permission to request
	public static final int ERROR_NO_PERMISSION_TO_RESPOND=6; 	// (6) No permission to respond
	public static final int ERROR_NO_PERMISSION_TO_REPORT=7; 	// (7) No permission to report events
	public static final int ERROR_NO_PERMISSION_TO_ADMIN=8; 		// (8) No permission to administer
	//Category: Access
	public static final int ERROR_SOURCEID_INVALID=2; 						// (2) The source ID is invalid
	public static final int ERROR_TRANSPORT_UNSUPPORTED=3; 				// (3) The level of transport is unsupported
	public static final int ERROR_AUTH_LEVEL_UNSUPPORTED=4; 				// (4) The level of authentication is unsupported
	public static final int ERROR_ENCRYPT_LEVEL_UNSUPPORTED=5;			// (5) The level of encryption is unsupported
	public static final int ERROR_MAXBUFFERSIZE_TOO_SMALL=6; 				// (6) The maximum buffer size is too small
	public static final int ERROR_ENCRYPTION_REQUIRED=7; 					// (7) Encryption is required by the server
	public static final int ERROR_AUTHENTICATION_REQUIRED=8; 			// (8) Authentication is required by the server
	public static final int ERROR_AGENT_USING_PUSH_MODE=9; 				// (9) The agent uses Push mode while the Zone only supports Pull
	//Category: Registration
	public static final int ERROR_SOURCEID_UNREGISTERED=2; 		// (2) The SourceId of the agent wishing to unregister is not already registered
	//Category: Provision
	public static final int ERROR_INVALID_OBJECT=3; 				// (3) An unknown object was provisioned for
	public static final int ERROR_HAS_PROVIDER=4; 					// (4) There is already an agent providing
	public static final int ERROR_NOT_PROVIDING=5;					// (5) This agent is not providing
	//Category: Subscription
	public static final int ERROR_NOT_SUBSCRIBING=4; 				// (4) This agent is not subscribing
	//Category: Request/Response
	public static final int ERROR_NO_PROVIDER=4;						// (4) No agent provides the required data
	public static final int ERROR_PROVIDER_UNAVAILABLE=5;		// (5) The agent(s) that provide the requested data are not available at this time
	public static final int ERROR_REQUEST_CANCELED=6;				// (6) The request has been canceled
	//Category: Event Reporting
	public static final int ERROR_INVALID_EVENT=3; 					// (3) An unknown event was detected
	//Category: Transport
	public static final int ERROR_PROTOCOL_NOT_SUPPORTED=2; 		// (2) An agent requested an unsupported protocol
	public static final int ERROR_SECURE_CHANNEL_UNAVAILABLE=3;// (3) An agent connected using standard SOAP while the Zone requires secure SOAP
	public static final int ERROR_UNABLE_TO_CONNECT=4; 			// (4) An agent was unable to make a connection to the return URL specified by the Zone
	
	//Acknowledgement Status Codes
	public static final int STATUS_SUCCESS=0; 						// (0) Success: The SIF_Message has been processed and no additional acknowledgements will be sent.
	public static final int STATUS_IMMEDIATE_ACK=1; 					// (1) Immediate Acknowledgement: The server will be sending additional messages of type Intermediate and Final
	public static final int STATUS_INTERMEDIATE_ACK=2; 				// (2) Intermediate Acknowledgement: The SIF_Message contains intermediate status messages concerning this event. The server will be sending an additional message of type Completion
	public static final int STATUS_FINAL_ACK=3; 						// (3) Final Acknowledgement: This acknowledgement provides the final status of the event; no more acknowledgements relating to this event will follow.
	public static final int STATUS_ALREADY_REGISTERED=4; 			// (4) The SourceId is already registered with the receiver
	public static final int STATUS_ALREADY_SUBSCRIBED=5; 			// (5) The SourceId is already subscribed to the object
	public static final int STATUS_ALREADY_PROVIDING=6; 				// (6) The SourceId is already providing the object
	public static final int STATUS_DUPLICATE_MSGID=7; 				// (7) The message identifier specified by the agent is a duplicate
	public static final int STATUS_RECEIVER_SLEEPING=8; 				// (8) The receiver is currently in the "sleep" state
	public static final int STATUS_NO_MESSAGES=9; 						// (9) The receiver has no messages to be delivered (used for Pull mode agents)
	//Control Function Types
	public static final String SYSMSG_GETMESSAGE="GetMessage"; // Get the next message in the queue (Pull mode agents)
	public static final String SYSMSG_PING="Ping"; 						// Tests whether the agent or Zone is still responsive.
	public static final String SYSMSG_SLEEP="Sleep"; 					// The agent is going to be unavailable
	public static final String SYSMSG_WAKEUP="Wakeup"; 				// The agent is now available to receive messages
	// Agent message delivery modes
	public static final String MODE_PULL="Pull";
	public static final String MODE_PUSH="Push";
	
	/**
	 * Shared by every caller. It forms the resource keys, so "1" selects "V1_MESSAGE", "V1_ACK"
	 * and so on.
	 */
	private static String SIF_VER="1";
	
	/**
	 * Loaded once when the class is initialised. If the bundle is missing, the class fails to
	 * initialise.
	 */
	static ResourceBundle rb=ResourceBundle.getBundle("com.lanvalix.fsc.common.sif.SIFInfra");
	
    static byte session=0;
    static byte[] shiftmask={0,8,16,24,32,40,48,56};
    static Random rnd=new Random(System.currentTimeMillis());
	
    /**
     * Hashtable rejects null keys and values. That is why setAttribute skips a null value, which
     * leaves any earlier entry for that key in place.
     */
    protected Hashtable attributes=new Hashtable();
    protected byte[] message=null;

    //Constructor(s)
    public Message() {}
    public Message(byte[] message) { setMessage(message); }

    //Bean Accessors
    public Object getAttribute(String key) {
        return(attributes.get(key));
    }

    /**
     * Returns the stored array itself, so changes made by the caller show through.
     */
    public byte[] getMessage() {
        return(message);
    }

    public String getProperty(String key) {
        // Casts the stored value, so an attribute that is not a String throws ClassCastException.
        return((String)attributes.get(key));
    }

    public String getProperty(String key, String defaultStr) {
        String str=getProperty(key);

        // The default applies only when the key is absent, not when the stored value is an empty
        // string.
        if (str == null)
            str=defaultStr;

        return(str);
    }

    /**
     * msg must not be null, because msg.length would throw NullPointerException.
     */
    public void setMessage(byte[] msg) {
    	message=new byte[msg.length];
    	System.arraycopy(msg, 0, message, 0, msg.length);
        message=msg;
    }

    public void setAttribute(Object key, Object value) {
        // A null value is ignored rather than clearing the key. A null key makes Hashtable.put
        // throw NullPointerException.
        if (value != null)
            attributes.put(key, value);
    }

    @Override
    public String toString() {
    	String shortMsgText="";
    	if (message!=null) {
	        // Decodes with the platform default charset and keeps at most the first 80 characters.
	        shortMsgText=new String(message);
	        shortMsgText=shortMsgText.substring(0, Math.min(80, shortMsgText.length()));
    	}
        return(super.toString() + " - " + shortMsgText);
    }

    //Static Message Build Functions
    /**
    * Format and return a SIF Acknowledgement message indicating an error occurred
    * The orgSrcId is the SourceId of the agent that received the original SIF_Message
    * The orgMsgId is the MsgId of the SIF_Message to which this is a response
    */
    public static String buildAck_Error(String header, String orgSrcId, String orgMsgId, int category, int code, String desc) {
    	// A null extendedDesc produces an error without the extended element.
    	return(buildAck_Error(header, orgSrcId, orgMsgId, category, code, desc, null));
    }

    /**
     * Format and return a SIF Acknowledgement message indicating an error occurred
     * The orgSrcId is the SourceId of the agent that received the original SIF_Message
     * The orgMsgId is the MsgId of the SIF_Message to which this is a response
     * The extendedDesc provides additional information about the SIF_Error
     */
     public static String buildAck_Error(String header, String orgSrcId, String orgMsgId, int category, int code, String desc, String extendedDesc) {
 		// Each message is built by filling an inner template and then placing it into the
 		// envelope's %Payload%. A key absent from the bundle throws MissingResourceException.
 		String strMsg=rb.getString("V"+getSIF_VER()+"_MESSAGE");
 		String strAck=rb.getString("V"+getSIF_VER()+"_ACK");
 		// %Auth% is always emptied, so no authentication element is ever written.
 		strAck=StringHelper.replaceAll(strAck, "%Auth%", "");
 		strAck=StringHelper.replaceAll(strAck, "%Header%", header);
 		strAck=StringHelper.replaceAll(strAck, "%OrgSrcId%", orgSrcId);
 		strAck=StringHelper.replaceAll(strAck, "%OrgMsgId%", orgMsgId);
 		String strError=rb.getString("V"+getSIF_VER()+"_ACK_ERROR");
 		strError=StringHelper.replaceAll(strError, "%Category%", String.valueOf(category));
 		strError=StringHelper.replaceAll(strError, "%Code%", String.valueOf(code));
 		strError=StringHelper.replaceAll(strError, "%Desc%", desc);
 		// A null or empty extendedDesc drops the whole extended element, not just its text.
 		if (extendedDesc!=null && !extendedDesc.equals("")) {
 			String strExtended=rb.getString("V"+getSIF_VER()+"_ACK_ERROR_EXTENDED");
 			strExtended=StringHelper.replaceAll(strExtended, "%ExtendedDesc%", extendedDesc);
 			strError=StringHelper.replaceAll(strError, "%ExtendedDesc%", strExtended);
 		} else {
 			strError=StringHelper.replaceAll(strError, "%ExtendedDesc%", "");
 		}
 		// The ack template has both an %Error% and a %Status% slot. One is filled and the other is
 		// set to "" so no placeholder stays in the output.
 		strAck=StringHelper.replaceAll(strAck, "%Error%", strError);
 		strAck=StringHelper.replaceAll(strAck, "%Status%", "");
 		strMsg=StringHelper.replaceAll(strMsg, "%Payload%", strAck);
 		return(strMsg);
     }

	/**
	  * Format and return a SIF Acknowledgement message with a status
	  * The orgSrcId is the SourceId of the agent that received the original SIF_Message
	  * The orgMsgId is the MsgId of the SIF_Message to which this is a response
	  * The code is the status code
	  */
	public static String buildAck_Status(String header, String orgSrcId, String orgMsgId, int code) {
		// A null data produces a status without the data element.
		return(buildAck_Status(header, orgSrcId, orgMsgId, code, null));
	}

	/**
	  * Format and return a SIF Acknowledgement message with a status
	  * The orgSrcId is the SourceId of the agent that received the original SIF_Message
	  * The orgMsgId is the MsgId of the SIF_Message to which this is a response
	  * The code is the status code
	  * The data provides additional information about the SIF_Status
	  */
	  public static String buildAck_Status(String header, String orgSrcId, String orgMsgId, int code, String data) {
		String strMsg=rb.getString("V"+getSIF_VER()+"_MESSAGE");
		String strAck=rb.getString("V"+getSIF_VER()+"_ACK");
		strAck=StringHelper.replaceAll(strAck, "%Auth%", "");
		strAck=StringHelper.replaceAll(strAck, "%Header%", header);
		strAck=StringHelper.replaceAll(strAck, "%OrgSrcId%", orgSrcId);
		strAck=StringHelper.replaceAll(strAck, "%OrgMsgId%", orgMsgId);
		String strStatus=rb.getString("V"+getSIF_VER()+"_ACK_STATUS");
		strStatus=StringHelper.replaceAll(strStatus, "%Code%", String.valueOf(code));
		// A null or empty data drops the whole data element.
		if (data!=null && !data.equals("")) {
			String strData=rb.getString("V"+getSIF_VER()+"_ACK_STATUS_DATA");
			strData=StringHelper.replaceAll(strData, "%Data%", data);
			strStatus=StringHelper.replaceAll(strStatus, "%Data%", strData);
		} else {
			strStatus=StringHelper.replaceAll(strStatus, "%Data%", "");
		}
		// Mirrors buildAck_Error: %Status% is filled and %Error% is emptied.
		strAck=StringHelper.replaceAll(strAck, "%Status%", strStatus);
		strAck=StringHelper.replaceAll(strAck, "%Error%", "");
		strMsg=StringHelper.replaceAll(strMsg, "%Payload%", strAck);
		return(strMsg);
	}

    /**
     * Format and return a SIF Event message
     */
    public static String buildEvent(String header, String objectName, String action, String object) { 
		String strMsg=rb.getString("V"+getSIF_VER()+"_MESSAGE");
		String strEvt=rb.getString("V"+getSIF_VER()+"_EVENT");
		strEvt=StringHelper.replaceAll(strEvt, "%Auth%", "");
		strEvt=StringHelper.replaceAll(strEvt, "%Header%", header);
		strEvt=StringHelper.replaceAll(strEvt, "%ObjName%", objectName);
		strEvt=StringHelper.replaceAll(strEvt, "%Action%", action);
		strEvt=StringHelper.replaceAll(strEvt, "%Payload%", object);
		strMsg=StringHelper.replaceAll(strMsg, "%Payload%", strEvt);
		return(strMsg);
    }

    /**
     * Constructs a SIF_Header for a given SourceId
     */
    public static String buildHeader(String sourceId) {
    	// Without a destination or security levels, those header elements are omitted.
    	return(buildHeader(sourceId, null, null, null));
    }

    public static String buildHeader(String sourceId, String destinationId) {
    	return(buildHeader(sourceId, destinationId, null, null));
    }
    
    /**
     * Constructs a SIF_Header for a given SourceId
     */
    public static String buildHeader(String sourceId, String destinationId, String encryptionLevel, String authenticationLevel) {
    	String strDateTime=null;
    	String strDate=null;
    	String strTime=null;
    	String strZone=null;
    	String strXML=null;
    	TimeZone tz=TimeZone.getDefault();
    	// getRawOffset is in milliseconds and integer division truncates toward zero, so only
    	// whole hours survive: -18000000 gives -5, and a +5:30 zone (19800000) gives 5. The
    	// minutes are always written as 00.
    	int offset=tz.getRawOffset()/3600000;
    	// Adds exactly one hour whenever the current moment falls in daylight time, so -5 becomes
    	// -4 and the zone is written "UTC-04:00".
    	if (tz.inDaylightTime(new Date())) {
    		offset++;
    	}
    	if (offset<0) {
    		strZone="UTC-";
    	} else {
    		strZone="UTC+";
    	}
    	// Pads to two digits, so an offset of 5 becomes "05" and the result is "UTC+05:00".
    	if (Math.abs(offset)<10) {
    		strZone=strZone+"0";
    	}
    	strZone=strZone+String.valueOf(Math.abs(offset))+":00";
    	strDateTime=Message.getDateTime();
    	// Relies on the "yyyyMMdd HH:mm:ss zzz" layout of getDateTime: characters 0-7 are the
    	// date, 8 is the space, and 9-16 are HH:mm:ss. Changing that pattern breaks these offsets.
    	strDate=strDateTime.substring(0,8);
    	strTime=strDateTime.substring(9,17);
    	String strTimestamp=Message.getSifTimestamp();
    	strXML=rb.getString("V"+getSIF_VER()+"_HEADER");
    	strXML=StringHelper.replaceAll(strXML, "%UUID%", UUID.getUUID());
    	strXML=StringHelper.replaceAll(strXML, "%Date%", strDate);
    	strXML=StringHelper.replaceAll(strXML, "%TimeZone%", strZone);
    	strXML=StringHelper.replaceAll(strXML, "%Time%", strTime);
    	strXML=StringHelper.replaceAll(strXML, "%Timestamp%", strTimestamp);
    	// The security block is written only if at least one level is non-empty. Inside it, each
    	// level element is added only when its own value is non-empty.
    	if ((authenticationLevel!=null && !authenticationLevel.equals("")) || (encryptionLevel!=null && !encryptionLevel.equals(""))) {
    		String strSec=rb.getString("V"+getSIF_VER()+"_HEADER_SECURITY");
   			if (authenticationLevel!=null && !authenticationLevel.equals("")) {
   				String strAuth=rb.getString("V"+getSIF_VER()+"_HEADER_AUTHLVL");
   				strAuth=StringHelper.replaceAll(strAuth, "%AuthLvl%", authenticationLevel);
   				strSec=StringHelper.replaceAll(strSec, "%AuthLvl%", strAuth);
   			} else {
   				strSec=StringHelper.replaceAll(strSec, "%AuthLvl%", "");
   			}
   			if (encryptionLevel!=null && !encryptionLevel.equals("")) {
   				String strEnc=rb.getString("V"+getSIF_VER()+"_HEADER_ENCRYPTLVL");
   				strEnc=StringHelper.replaceAll(strEnc, "%EncryptLvl%", encryptionLevel);
   				strSec=StringHelper.replaceAll(strSec, "%EncryptLvl%", strEnc);
   			} else {
   				strSec=StringHelper.replaceAll(strSec, "%EncryptLvl%", "");
   			}
   			strXML=StringHelper.replaceAll(strXML, "%Security%", strSec);
    	} else {
   			strXML=StringHelper.replaceAll(strXML, "%Security%", "");
    	}
   		// When sourceId is null, the %SrcId% placeholder is left as-is in the returned header
   		// text.
   		if (sourceId!=null) {
   			strXML=StringHelper.replaceAll(strXML, "%SrcId%", sourceId);
   		}
   		// A null or empty destinationId drops the destination element completely.
   		if (destinationId!=null && !destinationId.equals("")) {
   	   		String strDest=rb.getString("V"+getSIF_VER()+"_HEADER_DESTINATIONID");
   	   		strDest=StringHelper.replaceAll(strDest, "%DestId%", destinationId);
   			strXML=StringHelper.replaceAll(strXML, "%DestId%", strDest);
   		} else {
   			strXML=StringHelper.replaceAll(strXML, "%DestId%", "");
   		}
    	return(strXML);
    }

   /**
     * The agent wishes to provide a list of objects to the Zone
	 */
	 public static String buildProvide(String header, String objects) {
		String strMsg=rb.getString("V"+getSIF_VER()+"_MESSAGE");
		String strPro=rb.getString("V"+getSIF_VER()+"_PROVIDE");
		strPro=StringHelper.replaceAll(strPro, "%Auth%", "");
		strPro=StringHelper.replaceAll(strPro, "%Header%", header);
		String strObjects="";
		// Objects are comma-separated. StringTokenizer skips empty tokens and does not trim, so
		// "A,,B" gives two objects and "A, B" gives " B" with a leading space. An empty string
		// yields no object elements, and a null string throws NullPointerException.
		StringTokenizer st=new StringTokenizer(objects, ",");
		while(st.hasMoreTokens()) {
			// The object template is read again for each token, so each object gets its own copy.
			String str=rb.getString("V"+getSIF_VER()+"_OBJECT");
			String strToken=st.nextToken();
			strObjects=strObjects+StringHelper.replaceAll(str, "%ObjName%", strToken);
		}
		strPro=StringHelper.replaceAll(strPro, "%Objects%", strObjects);
		strMsg=StringHelper.replaceAll(strMsg, "%Payload%", strPro);
		return(strMsg);
	 }

    /**
     * Register a client agent with the Zone
     */
    public static String buildRegister(String header, String name, 
    		int maxBufSize, String mode, String protocol, boolean isSecure, String url) {
		String strMsg=rb.getString("V"+getSIF_VER()+"_MESSAGE");
		String strReg=rb.getString("V"+getSIF_VER()+"_REGISTER");
		String strPro=rb.getString("V"+getSIF_VER()+"_REGISTER_PROTOCOL");
		strReg=StringHelper.replaceAll(strReg, "%Auth%", "");
		strReg=StringHelper.replaceAll(strReg, "%Header%", header);
		strReg=StringHelper.replaceAll(strReg, "%Name%", name);
		strReg=StringHelper.replaceAll(strReg, "%MaxSize%", String.valueOf(maxBufSize));
		strReg=StringHelper.replaceAll(strReg, "%Mode%", mode);
		// A null protocol omits the whole protocol block, so isSecure and url are then ignored.
		if (protocol!=null) {
			strPro=StringHelper.replaceAll(strPro, "%Protocol%", protocol);
			// The secure flag is written as "Yes" or "No".
			strPro=StringHelper.replaceAll(strPro, "%Secure%", ((isSecure)?"Yes":"No"));
			strPro=StringHelper.replaceAll(strPro, "%URL%", url);
			strReg=StringHelper.replaceAll(strReg, "%Protocol%", strPro);
		} else {
			strReg=StringHelper.replaceAll(strReg, "%Protocol%", "");
		}
		strMsg=StringHelper.replaceAll(strMsg, "%Payload%", strReg);
		return(strMsg);
    }

   /**
     * An agent returns a single packet of the data it has been requested to provide
     */
	 public static String buildResponse(String header, String requestId, String packetData) {
		 // A single packet is numbered 1 and marked as having no more packets to follow.
		 return(buildResponse(header, requestId, packetData, 1, false));
	 }
	
	 /**
	   * An agent requests the data of an object
	  */
	public static String buildRequest(String header, int maxBufSize, String object) {
		return(buildRequest(header, maxBufSize, object, null, null));
	}


	/**
	  * An agent requests the data of an object, optionally restricted by a condition
	 */
	public static String buildRequest(String header, int maxBufSize, String object, String condition, String conditionValue) {
		String strMsg=rb.getString("V"+getSIF_VER()+"_MESSAGE");
		String strReq=rb.getString("V"+getSIF_VER()+"_REQUEST");
		strReq=StringHelper.replaceAll(strReq, "%Auth%", "");
		strReq=StringHelper.replaceAll(strReq, "%Header%", header);
		strReq=StringHelper.replaceAll(strReq, "%MaxBuf%", String.valueOf(maxBufSize));
		strReq=StringHelper.replaceAll(strReq, "%ObjName%", object);
		// The condition is written only when both values are non-null. Unlike the other optional
		// parts, empty strings still produce a condition element.
		if (condition!=null && conditionValue!=null) {
			String strCond=rb.getString("V"+getSIF_VER()+"_REQUEST_CONDITION");
			strCond=StringHelper.replaceAll(strCond, "%Condition%", condition);
			strCond=StringHelper.replaceAll(strCond, "%ConditionValue%", conditionValue);
			strReq=StringHelper.replaceAll(strReq, "%Conditions%", strCond);
		} else {
			strReq=StringHelper.replaceAll(strReq, "%Conditions%", "");
		}	
		strMsg=StringHelper.replaceAll(strMsg, "%Payload%", strReq);
		return(strMsg);
	}

	 /**
	   * An agent returns a packet of the data it has been requested to provide
	  */
	 public static String buildResponse(String header, String requestId, String packetData, int packetNumber, boolean morePackets) {
		 String strMsg=rb.getString("V"+getSIF_VER()+"_MESSAGE");
		 String strRes=rb.getString("V"+getSIF_VER()+"_RESPONSE");
		 strRes=StringHelper.replaceAll(strRes, "%Auth%", "");
		 strRes=StringHelper.replaceAll(strRes, "%Header%", header);
		 strRes=StringHelper.replaceAll(strRes, "%ReqId%", requestId);
		 // The packet number is written as given. %More% is "Yes" on every packet except the last.
		 strRes=StringHelper.replaceAll(strRes, "%Packet%", String.valueOf(packetNumber));
		 strRes=StringHelper.replaceAll(strRes, "%More%", ((morePackets)?"Yes":"No"));
		 strRes=StringHelper.replaceAll(strRes, "%Payload%", packetData);
		 strMsg=StringHelper.replaceAll(strMsg, "%Payload%", strRes);
		 return(strMsg);
	 }

   /**
     * The agent wishes to subscribe to a list of objects
	 */
	 public static String buildSubscribe(String header, String objects) {
		String strMsg=rb.getString("V"+getSIF_VER()+"_MESSAGE");
		String strSub=rb.getString("V"+getSIF_VER()+"_SUBSCRIBE");
		strSub=StringHelper.replaceAll(strSub, "%Auth%", "");
		strSub=StringHelper.replaceAll(strSub, "%Header%", header);
		String strObjects="";
		// Uses the same comma-splitting rules as buildProvide.
		StringTokenizer st=new StringTokenizer(objects, ",");
		while(st.hasMoreTokens()) {
			String str=rb.getString("V"+getSIF_VER()+"_OBJECT");
			String strToken=st.nextToken();
			strObjects=strObjects+StringHelper.replaceAll(str, "%ObjName%", strToken);
		}
		strSub=StringHelper.replaceAll(strSub, "%Objects%", strObjects);
		strMsg=StringHelper.replaceAll(strMsg, "%Payload%", strSub);
		return(strMsg);
	 }

    /**
     * An agent sends a control function to the Zone
     */
	 public static String buildSystemControl(String header, String function) {
		String strMsg=rb.getString("V"+getSIF_VER()+"_MESSAGE");
		String strSys=rb.getString("V"+getSIF_VER()+"_SYSTEMCONTROL");
		strSys=StringHelper.replaceAll(strSys, "%Auth%", "");
		strSys=StringHelper.replaceAll(strSys, "%Header%", header);
		strSys=StringHelper.replaceAll(strSys, "%Function%", function);
		strMsg=StringHelper.replaceAll(strMsg, "%Payload%", strSys);
		return(strMsg);
	 }

	/**
	   * Agent is unprovisioning the listed objects from the Zone
	  */
	 public static String buildUnprovide(String header, String objects) {
		  String strMsg=rb.getString("V"+getSIF_VER()+"_MESSAGE");
		  String strUnP=rb.getString("V"+getSIF_VER()+"_UNPROVIDE");
		  strUnP=StringHelper.replaceAll(strUnP, "%Auth%", "");
		  strUnP=StringHelper.replaceAll(strUnP, "%Header%", header);
		  String strObjects="";
		  // Uses the same comma-splitting rules as buildProvide.
		  StringTokenizer st=new StringTokenizer(objects, ",");
		  while(st.hasMoreTokens()) {
			  String str=rb.getString("V"+getSIF_VER()+"_OBJECT");
			  String strToken=st.nextToken();
			  strObjects=strObjects+StringHelper.replaceAll(str, "%ObjName%", strToken);
		  }
		  strUnP=StringHelper.replaceAll(strUnP, "%Objects%", strObjects);
		  strMsg=StringHelper.replaceAll(strMsg, "%Payload%", strUnP);
		  return(strMsg);
	  }

    /**
     * Unregister a client agent from the Zone
     */
    public static String buildUnregister(String header) {
		String strMsg=rb.getString("V"+getSIF_VER()+"_MESSAGE");
		String strUnR=rb.getString("V"+getSIF_VER()+"_UNREGISTER");
		strUnR=StringHelper.replaceAll(strUnR, "%Auth%", "");
		strUnR=StringHelper.replaceAll(strUnR, "%Header%", header);
		strMsg=StringHelper.replaceAll(strMsg, "%Payload%", strUnR);
		return(strMsg);
    }

    /**
     * Agent is unsubscribing the listed objects from the Zone
     */
    public static String buildUnsubscribe(String header, String objects) {
		String strMsg=rb.getString("V"+getSIF_VER()+"_MESSAGE");
		String strUnS=rb.getString("V"+getSIF_VER()+"_UNSUBSCRIBE");
		strUnS=StringHelper.replaceAll(strUnS, "%Auth%", "");
		strUnS=StringHelper.replaceAll(strUnS, "%Header%", header);
		String strObjects="";
		// Uses the same comma-splitting rules as buildProvide.
		StringTokenizer st=new StringTokenizer(objects, ",");
		while(st.hasMoreTokens()) {
			String str=rb.getString("V"+getSIF_VER()+"_OBJECT");
			String strToken=st.nextToken();
			strObjects=strObjects+StringHelper.replaceAll(str, "%ObjName%", strToken);
		}
		strUnS=StringHelper.replaceAll(strUnS, "%Objects%", strObjects);
		strMsg=StringHelper.replaceAll(strMsg, "%Payload%", strUnS);
		return(strMsg);
    }
    
    public static String getDateTime() {
	 	// A new SimpleDateFormat is built on every call because instances are not thread-safe and
	 	// these methods are static.
	 	DateFormat tdFormat=new SimpleDateFormat("yyyyMMdd HH:mm:ss zzz");
	 	return(tdFormat.format(new Date()));
    }
    
    // ISO 8601 timestamp with a colon inserted into the zone offset (e.g. +01:00)
    public static String getSifTimestamp() {
	 	DateFormat tdFormat=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	 	StringBuffer sb=new StringBuffer(tdFormat.format(new Date()));
	 	// The 'Z' pattern writes the offset as "+0100". Inserting before the last two characters
	 	// turns "T10:15:30+0100" into "T10:15:30+01:00".
	 	sb.insert(sb.length()-2, ':');
	 	return(sb.toString());
    }

	public static String getSIF_VER() {
		return SIF_VER;
	}

	/**
	 * Changes the template set for every later build in the process. The new value must have a
	 * full set of keys in the bundle, or getString throws MissingResourceException.
	 */
	public static void setSIF_VER(String sif_ver) {
		SIF_VER = sif_ver;
	}

}
