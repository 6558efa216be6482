/*
 * Declares the remote control surface that a test client drives over Java RMI. It reports
 * versions, starts and stops the ZIS and SIS, and stores test objects through the add and process
 * calls. It builds SIF XML for patrons, enrollments and staff assignments, and sends events,
 * requests and system-control messages that come back as byte arrays. Find methods read stored
 * objects back. Every method throws RemoteException because the interface extends Remote, so a
 * call can fail on the network as well as in the implementation, and objects and lists that cross
 * this boundary must be serializable.
 */
package com.lanvalix.fsc.sif.testing;

import com.lanvalix.fsc.sif.testing.testobjects.TestObjectBase;
import com.lanvalix.fsc.sif.testing.testobjects.TestSifEnrollment;
import com.lanvalix.fsc.sif.testing.testobjects.TestSifPatron;
import com.lanvalix.fsc.sif.testing.testobjects.TestSifRoomInfo;
import com.lanvalix.fsc.sif.testing.testobjects.TestSifSchoolCourseInfo;
import com.lanvalix.fsc.sif.testing.testobjects.TestSifSectionInfo;
import com.lanvalix.fsc.sif.testing.testobjects.TestSifStaffAssignment;
import com.lanvalix.fsc.sif.testing.testobjects.TestSifStudentSectionEnrollment;
import com.lanvalix.fsc.sif.testing.testobjects.TestSifTermInfo;
import com.lanvalix.fsc.sif.testing.testobjects.TestSisSchool;
import com.lanvalix.fsc.sif.testing.testobjects.TestSisStudentPicture;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface SifTestFramework extends Remote
	{
	   public final static String NAME = "SifTestFramework";
	   /**
	    * Differs from DEFAULT_DESTINY_AGENT_PORT (2000) and DEFAULT_ZIS_PORT (7080), so all three
	    * defaults can be bound on one host without clashing.
	    */
	   public final static int DEFAULT_RMI_PORT = 2100;
	   /**
	    * Versions are Strings, so compare them with equals, never ==; "2.0" and "2.0r1" are
	    * distinct values, not a prefix match, and setSifVersion and getSifVersion take and return
	    * the same String form.
	    */
	   public final static String SIF_VERSION_1_1 = "1.1";
	   public final static String SIF_VERSION_1_5R1 = "1.5r1";
	   public final static String SIF_VERSION_2_0 = "2.0";
	   public final static String SIF_VERSION_2_0R1 = "2.0r1";
	   public final static String SIF_VERSION_2_1 = "2.1";
	   /**
	    * The SYS_ codes 1 to 4 are ints of the same type as the controlFunction argument of
	    * sendSifSystemControl; the signature still accepts any other int, so the implementation
	    * decides what an unknown code does.
	    */
	   public final static int SYS_PING = 1;
	   public final static int SYS_SLEEP = 2;
	   public final static int SYS_WAKEUP = 3;
	   public final static int SYS_GETMSG = 4;
	   /**
	    * The action argument of each process method takes one of these; they hold the same values
	    * 1, 2 and 3 as TestObjectBase.ADD, EDIT and DELETE, so either set passes the same int.
	    */
	   public final static int ACTION_ADD = 1;
	   public final static int ACTION_CHANGE = 2;
	   public final static int ACTION_DELETE = 3;
	   /**
	    * Defaults for the three arguments of shutdownDestinyAgent; the host is the loopback
	    * address, so without overrides the call targets the machine of the process that uses them.
	    */
	   public final static String DEFAULT_DESTINY_AGENT_HOST = "127.0.0.1";
	   public final static int DEFAULT_DESTINY_AGENT_PORT = 2000;
	   public final static String DEFAULT_DESTINY_AGENT_RMI_NAME = "Destiny";
	   /**
	    * The two results shutdownDestinyAgent documents; 0 means success and 1 a connection error.
	    */
	   public final static int RESULT_SHUTDOWN_SUCCESS = 0;
	   public final static int RESULT_SHUTDOWN_CONNECTION_ERROR = 1;
	   /**
	    * ZIS defaults: loopback host, port 7080, and a zone written as a path that starts with a
	    * slash.
	    */
	   public final static String DEFAULT_ZIS_HOST = "127.0.0.1";
	   public final static int DEFAULT_ZIS_PORT = 7080;
	   public final static String DEFAULT_ZIS_ZONE = "/destiny";
	
	   /**
	    * Takes no arguments and returns nothing, so a caller learns of failure only through
	    * RemoteException.
	    */
	   void shutdownFramework() throws RemoteException; 
	
		/**
		 * Return the version of the ADK.
		 * 
		 */
		public String getAdkVersion() throws RemoteException;
		
		/**
		 * Return the version of the SIF Specification that is used for the test run.
		 * 
		 */
		public String getSifVersion() throws RemoteException;
		
		/**
		 * Return an array of the SIF Versions that this framework supports.
		 * 
		 */
		public String[] getSupportedSifVersions() throws RemoteException;
		
		/**
		 * set the version of the SIF Specification that is used for the test run.
		 *  
		 */
		public String setSifVersion(String sifVersion) throws RemoteException;
		
		/**
		 * shut down the Destiny agent at the given host, port and RMI name.
		 * Returns RESULT_SHUTDOWN_SUCCESS or RESULT_SHUTDOWN_CONNECTION_ERROR.
		 */
		public int shutdownDestinyAgent(String host, int port, String rmiName) throws RemoteException;
			
	       
	   /** 
	    * call methods on the SifSystemControl Object
	    */
	   public void restartZIS() throws RemoteException;
	   /**
	    * Shares the SifSystemControl note above restartZIS; a cold start is shutdownZIS and then
	    * startupZIS, made as two separate remote calls, and either of them can fail on its own.
	    */
	   public void shutdownZIS() throws RemoteException;
	   public void startupZIS() throws RemoteException;
	   	
	    /** 
	    * getSisVersion
	    */
	   public String getSisVersion() throws RemoteException;
	   
	   /** 
	    * call methods on the SifSystemControl Object
	    */
	   public void restartSIS() throws RemoteException;
	   /**
	    * Same pattern for the SIS: restart in one call, or shutdown and startup as two remote
	    * calls; getSisVersion above reports its version.
	    */
	   public void shutdownSIS() throws RemoteException;
	   public void startupSIS() throws RemoteException;
	   	
	   /**
	    * process the object
	    * ACTION_ADD, ACTION_CHANGE, ACTION_DELETE 
	    */
	   public void processEnrollment(TestSifEnrollment e, int action) throws RemoteException;
	   /**
	    * add the object.
	    */
	   public void addEnrollment(TestSifEnrollment e) throws RemoteException;
	   	   
	   /**
	    * process the object
	    * ACTION_ADD, ACTION_CHANGE, ACTION_DELETE 
	    */
	   public void processSectionInfo(TestSifSectionInfo si, int action) throws RemoteException;
	   /**
	    * add the object.
	    */
	   public void addSectionInfo(TestSifSectionInfo si) throws RemoteException;
	   	   
	   /**
	    * add the object.
	    */
	   public void addSchool(TestSisSchool s) throws RemoteException;
	   /**
	    * process the object
	    * ACTION_ADD, ACTION_CHANGE, ACTION_DELETE 
	    */
	   public void processSchool(TestSisSchool s, int action) throws RemoteException;
	   	   
	   /**
	    * process the object
	    * ACTION_ADD, ACTION_CHANGE, ACTION_DELETE 
	    */
	   public void processSchoolCourseInfo(TestSifSchoolCourseInfo sci, int action) throws RemoteException;
	   /**
	    * add the object.
	    */
	   public void addSchoolCourseInfo(TestSifSchoolCourseInfo sci) throws RemoteException;
	   	   
	   /**
	    * process the object
	    * ACTION_ADD, ACTION_CHANGE, ACTION_DELETE 
	    */
	   public void processStaff(TestSifPatron p, int action) throws RemoteException;
	   /**
	    * add the object.
	    */
	   public void addStaff(TestSifPatron p) throws RemoteException;
	   	   
	   /**
	    * process the object
	    * ACTION_ADD, ACTION_CHANGE, ACTION_DELETE 
	    */
	   public void processStudent(TestSifPatron p, int action) throws RemoteException;
	   /**
	    * add the object.
	    */
	   public void addStudent(TestSifPatron p) throws RemoteException;
	   	   
	   /**
	    * process the object
	    * ACTION_ADD, ACTION_CHANGE, ACTION_DELETE 
	    */
	   public void processStudentPicture(TestSisStudentPicture sp, int action) throws RemoteException;
	   /**
	    * add the object.
	    */
	   public void addStudentPicture(TestSisStudentPicture sp) throws RemoteException;
		   
	   /**
	    * process the object
	    * ACTION_ADD, ACTION_CHANGE, ACTION_DELETE 
	    */
	   public void processStudentSectionEnrollment(TestSifStudentSectionEnrollment sse, int action) throws RemoteException;
	   /**
	    * add the object.
	    */
	   public void addStudentSectionEnrollment(TestSifStudentSectionEnrollment sse) throws RemoteException;
		   
	   /**
	    * process the object
	    * ACTION_ADD, ACTION_CHANGE, ACTION_DELETE 
	    */
	   public void processTermInfo(TestSifTermInfo ti, int action) throws RemoteException;
	   /**
	    * add the object.
	    */
	   public void addTermInfo(TestSifTermInfo ti) throws RemoteException;
	   		   
	   /**
	    * process the object
	    * ACTION_ADD, ACTION_CHANGE, ACTION_DELETE 
	    */
	   public void processStaffAssignment(TestSifStaffAssignment sa, int action) throws RemoteException;
	   /**
	    * add the object.
	    */
	   public void addStaffAssignment(TestSifStaffAssignment sa) throws RemoteException;
		   
	   /**
	    * process the object
	    * ACTION_ADD, ACTION_CHANGE, ACTION_DELETE 
	    */
	   public void processRoomInfo(TestSifRoomInfo sa, int action) throws RemoteException;
	   /**
	    * add the object.
	    */
	   public void addRoomInfo(TestSifRoomInfo sa) throws RemoteException;
		   
	   /**
	    * Takes no scope argument, so one call clears whatever the implementation treats as
	    * temporary data, not one object type at a time.
	    */
	   public void clearTemporaryData() throws RemoteException;

		/**
		 * Returns the XML for one patron as a String, unlike the sendSif methods below, which
		 * return byte arrays.
		 */
		public String buildXML(TestSifPatron p) throws RemoteException;
		

		/**
		 * The XML builders from here down return Strings for one object or for a header; only the
		 * getSifEventXML overloads return byte[].
		 */
		public String getAuthenticationXML(TestSifPatron patron) throws RemoteException;
		public String getSifHeaderXML(String sifVersion)  throws RemoteException;
		/**
		 * This overload takes the timestamp, message ID and source ID from the caller so a test
		 * can choose them; the one-argument form leaves those three values to the implementation.
		 */
		public String getSifHeaderXML(String sifVersion, java.util.Calendar timestamp, String messageID, String sourceID)  throws RemoteException;
		/**
		 * Same split as getSifHeaderXML: this form leaves timestamp, message ID and source ID to
		 * the implementation, the overload below takes them from the caller, and both take
		 * xmlBodyFragment and eventType and return bytes rather than a String.
		 */
		public byte[] getSifEventXML(String sourceZone, int socketNbr, String xmlBodyFragment, String eventType) throws RemoteException;
		public byte[] getSifEventXML(String sourceZone, java.util.Calendar timestamp, String messageID, String sourceID, int socketNbr, String xmlBodyFragment, String eventType)
			throws RemoteException;
		/**
		 * controlFunction takes one of the SYS_ codes declared above.
		 */
		public byte[] sendSifSystemControl(String sourceID, int controlFunction)  throws RemoteException;
		public String getStaffAssignmentXML(TestSifStaffAssignment sa)  throws RemoteException;
		public String getStaffPersonalXML(TestSifPatron p)  throws RemoteException;
		public String getStudentPersonalXML(TestSifPatron s)  throws RemoteException;
		/**
		 * Both picture builders take the patron, not a TestSisStudentPicture, and differ only in
		 * the JPEG or URL form named in their method names.
		 */
		public String getStudentPictureJPEGXML(TestSifPatron s)  throws RemoteException;
		public String getStudentPictureURLXML(TestSifPatron s)  throws RemoteException;
		public String getStudentSchoolEnrollmentXML(TestSifEnrollment e)  throws RemoteException;
		public void setConnectionObject(String zone, String instance, String host) throws RemoteException;
		
		/**
		 * Each request sender names its object type in the method name, takes only sourceID and
		 * destZone, and returns a byte array.
		 */
		public byte[] sendSifRequestForSchoolInfo(String sourceID, String destZone)  throws RemoteException;
		public byte[] sendSifRequestForStaffAssignment(String sourceID, String destZone)  throws RemoteException;
		public byte[] sendSifRequestForStaffPersonal(String sourceID, String destZone) throws RemoteException;
		public byte[] sendSifRequestForStudentPersonal(String sourceID, String destZone)  throws RemoteException;
		public byte[] sendSifRequestForStudentPicture(String sourceID, String destZone)  throws RemoteException;
		public byte[] sendSifRequestForStudentSchoolEnrollment(String sourceID, String destZone)  throws RemoteException;
		public byte[] sendSifRequestForSchoolCourseInfo(String sourceID, String destZone)  throws RemoteException;
		public byte[] sendSifRequestForSectionInfo(String sourceID, String destZone)  throws RemoteException;
		public byte[] sendSifRequestForStudentSectionEnrollment(String sourceID, String destZone)  throws RemoteException;
		/**
		 * Unlike the other request senders, this one takes a complete xmlPacket instead of a
		 * sourceID, so the caller builds the message body.
		 */
		public byte[] sendSifRequestForLibraryPatronStatus(String xmlPacket, String destZone)  throws RemoteException;
		/**
		 * The event senders accept any TestObjectBase subclass, so one method covers every test
		 * object type; the operation comes from the method name rather than an action code.
		 */
		public byte[] sendSifEventToAdd(String sourceZone, TestObjectBase object) throws RemoteException;
		public byte[] sendSifEventToChange(String sourceZone, TestObjectBase object) throws RemoteException;
		public byte[] sendSifEventToDelete(String sourceZone, TestObjectBase object) throws RemoteException;
		/**
		 * Takes the whole packet as one String, with no zone or source ID arguments.
		 */
		public byte[] sendSifXmlData(String xmlPacket) throws RemoteException;
		
		/**
		 * The only finder that returns a single object rather than a List.
		 */
		public TestSifPatron findPatronByRefId(String refid) throws RemoteException;
		public List<TestSisSchool> findSchool() throws RemoteException;
		public List<TestSifPatron> findStaff() throws RemoteException;
		/**
		 * The String overloads take a school ref id; findSectionInfo instead takes a school course
		 * ref id, and the no-argument forms take nothing.
		 */
		public List<TestSifPatron> findStaff(String schoolRefId) throws RemoteException;
		public List<TestSifStaffAssignment> findStaffAssignment(String schoolRefId) throws RemoteException;
		public List<TestSifPatron> findStudent() throws RemoteException;
		public List<TestSifPatron> findStudent(String schoolRefId) throws RemoteException;
		public List<TestSisStudentPicture> findPicture() throws RemoteException;
		public List<TestSifRoomInfo> findRoomInfo() throws RemoteException;
		public List<TestSifSchoolCourseInfo> findSchoolCourseInfo() throws RemoteException;
		public List<TestSifSchoolCourseInfo> findSchoolCourseInfo(String schoolRefId) throws RemoteException;
		public List<TestSifSectionInfo> findSectionInfo() throws RemoteException;
		public List<TestSifSectionInfo> findSectionInfo(String schoolCourseRefId) throws RemoteException;
		public List<TestSifStudentSectionEnrollment> findStudentSectionEnrollment() throws RemoteException;
		public List<TestSifStudentSectionEnrollment> findStudentSectionEnrollment(String schoolRefId) throws RemoteException;
		/**
		 * Has its own name because findStudentSectionEnrollment already has a String overload
		 * taking schoolRefId, and Java cannot overload on parameter name alone.
		 */
		public List<TestSifStudentSectionEnrollment> findStudentSectionEnrollmentByPatronRefID(String patronRefId) throws RemoteException;
		/**
		 * The only finder keyed by a student ref id, and it has no no-argument form.
		 */
		public List<TestSifEnrollment> findStudentSchoolEnrollment(String studentRefid) throws RemoteException;
		public List<TestSifTermInfo> findTermInfo() throws RemoteException;

	} // end interface SifTestFramework
