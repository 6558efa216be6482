package com.lanvalix.fsc.destiny.util.mail;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.util.ElapsedTime;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.util.List;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Extends DestinyTestCase, which supplies the getSpecificTestMethods helper used by suite.
 */
public class DestinyMailerTest extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	
	/**
	 * The name selects which test method JUnit 3 runs for this instance, as in the suite method
	 * below.
	 */
	public DestinyMailerTest(String name)
	{
		super(name);
	}
	
	/**
	 * Has no assertion: it passes as long as building a mailer with a null host and null
	 * credentials throws nothing.
	 */
	public void testDestinyMailerConstructorWithNullSMTPServer() throws Exception
	{
		PasswordAuthentication authInfo = new PasswordAuthentication(null, null);
		new DestinyMailer(null, 23, authInfo);
	}
	
	/***
	 * Valid connect to and disconnect from the mail server.
	 */
	public void testConnectAndDisconnect() throws Exception
	{
		PasswordAuthentication authInfo = new PasswordAuthentication(null, null);
		DestinyMailer mailer = new DestinyMailer("DestinySMTPServer", 23, authInfo);
		// Both calls must report success. The connection test then runs after disconnect, so it
		// must not need an open session.
		assertTrue(mailer.connect());
		assertTrue(mailer.disconnect());
		
		//Test the mail server connection
		assertTrue(mailer.testMailServerConnection());
	}
	
	/**
	 * Checks the message that sendMessage built, field by field: the sender's display name and
	 * address are joined into one From address, the body is plain text, and the X-Mailer header is
	 * set.
	 */
	public void testSendMessage() throws Exception
	{
		PasswordAuthentication authInfo = new PasswordAuthentication(null, null);
		DestinyMailer mailer = new DestinyMailer("DestinySMTPServer", 23, authInfo);
		DestinyMailValue dmv = new DestinyMailValue();
		dmv.setFromDisplayName("Sample Sender");
		dmv.setFromEmailAddress("sender@mail.example");
		dmv.setToEmailAddress("recipient@mail.example");
		dmv.setSubject("Subject");
		dmv.setMessage("Body Contents");
		
		// A zero delay keeps the test fast; testSendMessageWithDelay covers the nonzero case.
		mailer.setDelayAfterSendSeconds(0);
		assertTrue(mailer.sendMessage(dmv));
		
		// The first entry in getSentMessages is the message from the single send above.
		MimeMessage testMessage = (MimeMessage)mailer.getSentMessages().get(0);
		assertEquals("Sample Sender <sender@mail.example>", testMessage.getFrom()[0].toString());
		assertEquals("recipient@mail.example", testMessage.getRecipients(Message.RecipientType.TO)[0].toString());
		assertEquals("Subject", testMessage.getSubject());
		assertEquals("Body Contents", testMessage.getContent().toString());
		assertEquals("text/plain", testMessage.getContentType());
		assertEquals("Lanvalix Destiny", testMessage.getHeader("X-Mailer")[0]);
	}
	
	/**
	 * Reuses one mailer across three sends, so the status message must be reset on every call and
	 * not only set on failure.
	 */
	public void testClearingStatusMsg() throws Exception
	{
		PasswordAuthentication authInfo = new PasswordAuthentication(null, null);
		DestinyMailer mailer = new DestinyMailer("DestinySMTPServer", 23, authInfo);
		
		DestinyMailValue dmv = new DestinyMailValue();
		dmv.setFromDisplayName("Sample Sender");
		dmv.setFromEmailAddress("sender@mail.example");
		dmv.setToEmailAddress("recipient@mail.example");
		dmv.setSubject("Subject");
		dmv.setMessage("Body Contents");
		
		mailer.setDelayAfterSendSeconds(0);
		assertTrue(mailer.sendMessage(dmv));
		
		// After a successful send, the status message is expected to be null, not an empty string.
		assertNull("Status message should be null", mailer.getStatusMessage());
		
		//send an email to cause an exception
		dmv.setToEmailAddress("exception@fsc.lanvalix.com");
		// The same value object is changed and sent again. This recipient is expected to make
		// sendMessage return false and leave a status message behind.
		assertFalse(mailer.sendMessage(dmv));
		assertNotNull("Status message", mailer.getStatusMessage());
		
		//now send an email NOT to cause an exception
		dmv.setToEmailAddress("fart@man.com");
		// A following successful send on the same mailer must clear the failure text left by the
		// previous call.
		assertTrue(mailer.sendMessage(dmv));
		assertNull("Status message should be null", mailer.getStatusMessage());
	}
	
	/**
	 * Measures the whole sendMessage call to show that the mailer waits for the configured delay
	 * before it returns.
	 */
	public void testSendMessageWithDelay() throws Exception
	{
		ElapsedTime time = new ElapsedTime();
		PasswordAuthentication authInfo = new PasswordAuthentication(null, null);
		DestinyMailer mailer = new DestinyMailer("DestinySMTPServer", 23, authInfo);
		DestinyMailValue dmv = new DestinyMailValue();
		dmv.setFromDisplayName("Sample Sender");
		dmv.setFromEmailAddress("sender@mail.example");
		dmv.setToEmailAddress("recipient@mail.example");
		dmv.setSubject("Subject");
		dmv.setMessage("Body Contents");
		
		// Two seconds is 2000 ms. The assertion below accepts 1995 ms or more, which leaves 5 ms
		// of timer slack.
		mailer.setDelayAfterSendSeconds(2);
		time.start();
		assertTrue(mailer.sendMessage(dmv));
		time.stop();
		
		//Allow a few milliseconds of timer slack below the 2 second delay
		assertTrue("Should have delayed after sending message. Delay time was " + time.getElapsedTimeAsLittleLong(), time.getElapsedTimeAsLittleLong() >= 1995);
		
		MimeMessage testMessage = (MimeMessage)mailer.getSentMessages().get(0);
		assertEquals("Sample Sender <sender@mail.example>", testMessage.getFrom()[0].toString());
		assertEquals("recipient@mail.example", testMessage.getRecipients(Message.RecipientType.TO)[0].toString());
		assertEquals("Subject", testMessage.getSubject());
		assertEquals("Body Contents", testMessage.getContent().toString());
		assertEquals("text/plain", testMessage.getContentType());
		assertEquals("Lanvalix Destiny", testMessage.getHeader("X-Mailer")[0]);
	}
	
	/**
	 * sendTestMessage takes a display name and an address. The test expects that address to be
	 * used as both sender and recipient, with a fixed subject and body, and with a sent date set.
	 */
	public void testSendTestMessage() throws Exception
	{
		PasswordAuthentication authInfo = new PasswordAuthentication(null, null);
		DestinyMailer mailer = new DestinyMailer("DestinySMTPServer", 23, authInfo);
		
		mailer.setDelayAfterSendSeconds(0);
		assertTrue(mailer.sendTestMessage("from", "from@domain.com"));
		
		MimeMessage testMessage = (MimeMessage)mailer.getSentMessages().get(0);
		assertEquals("from <from@domain.com>", testMessage.getFrom()[0].toString());
		assertEquals("from@domain.com", testMessage.getRecipients(Message.RecipientType.TO)[0].toString());
		assertEquals("Destiny Email Test", testMessage.getSubject());
		assertEquals("This message is a test to verify the sender's email address.", testMessage.getContent().toString());
		assertEquals("text/plain", testMessage.getContentType());
		assertEquals("Lanvalix Destiny", testMessage.getHeader("X-Mailer")[0]);
		assertNotNull(testMessage.getSentDate());
	}
	
	/**
	 * A host of the form DestinySMTPServer followed by a colon and a path makes the test expect
	 * sent messages to be written to that file. getSentMessagesFromFile then reads them back in
	 * send order.
	 */
	public void testSendTestMessagesToFile() throws Exception
    {
        // The path is built from FileHelper.getTmpDir plus a fixed name. testSendMessagesToFile
        // uses the same file, so each test deletes it when it finishes.
        final String FILE_NAME = FileHelper.getTmpDir() + "testEMailOutputFile.txt";
        
        PasswordAuthentication authInfo = new PasswordAuthentication(null, null);
        DestinyMailer mailer = new DestinyMailer("DestinySMTPServer:" + FILE_NAME, 23, authInfo);
        
        mailer.setDelayAfterSendSeconds(0);
        try
        {
            //make sure that multiple sends in one session work
            mailer.connect();
            assertTrue(mailer.sendTestMessage("from", "from@domain.com"));
            assertTrue(mailer.sendTestMessage("from2", "from2@domain.com"));
            mailer.disconnect();
            
            // The read-back list must contain exactly the two messages sent above, in the order
            // they were sent.
            List messages = DestinyMailer.getSentMessagesFromFile(FILE_NAME);
            assertNotNull("should have message list", messages);
            assertEquals("message count", 2, messages.size());
            
            MimeMessage testMessage = (MimeMessage)messages.get(0);
            assertEquals("from <from@domain.com>", testMessage.getFrom()[0].toString());
            assertEquals("from@domain.com", testMessage.getRecipients(Message.RecipientType.TO)[0].toString());
            assertEquals("Destiny Email Test", testMessage.getSubject());
            // Messages parsed from the file are compared through getDataFromMessage, not through
            // getContent as in the in-memory tests.
            assertEquals("This message is a test to verify the sender's email address.", DestinyMailer.getDataFromMessage(testMessage) );
            assertEquals("Lanvalix Destiny", testMessage.getHeader("X-Mailer")[0]);
            assertNotNull(testMessage.getSentDate());

            testMessage = (MimeMessage)messages.get(1);
            assertEquals("from2 <from2@domain.com>", testMessage.getFrom()[0].toString());
            assertEquals("from2@domain.com", testMessage.getRecipients(Message.RecipientType.TO)[0].toString());
            assertEquals("Destiny Email Test", testMessage.getSubject());
            assertEquals("This message is a test to verify the sender's email address.", DestinyMailer.getDataFromMessage(testMessage) );
            assertEquals("Lanvalix Destiny", testMessage.getHeader("X-Mailer")[0]);
            assertNotNull(testMessage.getSentDate());
        }
        finally
        {
            // Runs even when an assertion fails, so the file does not carry over into later tests.
            FileHelper.deleteNoThrow(FILE_NAME);
        }
    }
	
	/**
	 * Writes two messages to the file, one urgent and one not, to check that the urgency flag
	 * turns into an X-Priority header.
	 */
	public void testSendMessagesToFile() throws Exception
	{
		final String FILE_NAME = FileHelper.getTmpDir() + "testEMailOutputFile.txt";
		
		PasswordAuthentication authInfo = new PasswordAuthentication(null, null);
		DestinyMailer mailer = new DestinyMailer("DestinySMTPServer:" + FILE_NAME, 23, authInfo);
		
		mailer.setDelayAfterSendSeconds(0);
		try
		{
			//make sure that multiple sends in one session work
			mailer.connect();
			// Each send gets a fresh value object, so the urgent flag from the first send cannot
			// carry over into the second.
			DestinyMailValue val = new DestinyMailValue(); 
			val.setFromDisplayName("My Name");
			val.setFromEmailAddress("d@d.com");
			val.setSubject("Urgency test");
			val.setMessage("Testing priority on email");
			val.setToEmailAddress("y@y.com");
			val.setUrgent(true);
			mailer.sendMessage(val);
			
			val = new DestinyMailValue(); 
			val.setFromDisplayName("My Name2");
			val.setFromEmailAddress("d2@d.com");
			val.setSubject("Urgency test2");
			val.setMessage("Testing priority on email2");
			val.setToEmailAddress("y2@y.com");
			val.setUrgent(false);
			mailer.sendMessage(val);
			
			mailer.disconnect();
			
			List messages = DestinyMailer.getSentMessagesFromFile(FILE_NAME);
			assertNotNull("should have message list", messages);
			assertEquals("message count", 2, messages.size());
			
			MimeMessage testMessage = (MimeMessage)messages.get(0);
			// An urgent message carries X-Priority with the value 1.
			assertEquals("Should have found the x-priority header value", "1", testMessage.getHeader("X-Priority")[0]);

			testMessage = (MimeMessage)messages.get(1);
			// getHeader returns null, not an empty array, when the header is absent. So a
			// non-urgent message must not have X-Priority at all.
			assertNull("Should not have found the x-priority header value", testMessage.getHeader("X-Priority"));
		}
		finally
		{
			FileHelper.deleteNoThrow(FILE_NAME);
		}
	}
	
	/**
	 * Port 115 with the exception recipient is expected to fail. The status message reports the
	 * recipient, then the host and port joined by a colon.
	 */
	public void testSendTestMessageWithException() throws Exception
	{
		PasswordAuthentication authInfo = new PasswordAuthentication(null, null);
		DestinyMailer mailer = new DestinyMailer("DestinySMTPServer", 115, authInfo);
		
		mailer.setDelayAfterSendSeconds(0);
		assertFalse("Should fail because of exception test email", mailer.sendTestMessage("from", "exception@fsc.lanvalix.com"));
		// The expected text is fixed: it begins "Sending mail to" and the recipient, and it ends
		// with the host:port pair DestinySMTPServer:115.
		assertEquals("Sending mail to exception@fsc.lanvalix.com - Connection failed on port - DestinySMTPServer:115", mailer.getStatusMessage());
		
		// Even though the send failed, the built message is still expected to be in
		// getSentMessages, so its fields can be checked.
		MimeMessage testMessage = (MimeMessage)mailer.getSentMessages().get(0);
		// sendTestMessage uses the one address for both From and To, so the failing address shows
		// up in both.
		assertEquals("from <exception@fsc.lanvalix.com>", testMessage.getFrom()[0].toString());
		assertEquals("exception@fsc.lanvalix.com", testMessage.getRecipients(Message.RecipientType.TO)[0].toString());
		assertEquals("Destiny Email Test", testMessage.getSubject());
		assertEquals("This message is a test to verify the sender's email address.", testMessage.getContent().toString());
		assertEquals("text/plain", testMessage.getContentType());
		assertEquals("Lanvalix Destiny", testMessage.getHeader("X-Mailer")[0]);
		assertNotNull(testMessage.getSentDate());
	}
	
	/**
	 * Uses the same failing setup with an address longer than 50 characters. This checks that only
	 * the status text is shortened, while the message headers keep the full address.
	 */
	public void testSendTestMessageWithExceptionAndLongEmail() throws Exception
	{	
		//Test a really long email address		
		String emailAddress = "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaexception@fsc.lanvalix.com";
				
		PasswordAuthentication authInfo = new PasswordAuthentication(null, null);
		DestinyMailer mailer = new DestinyMailer("DestinySMTPServer", 115, authInfo);
		
		mailer.setDelayAfterSendSeconds(0);
		assertFalse("Should fail because of exception test email", mailer.sendTestMessage("from", emailAddress));
		
		// The expected status embeds the address as returned by StringHelper.truncate with a limit
		// of 50. The tail about the host and port is unchanged.
		assertEquals("Sending mail to " + StringHelper.truncate(emailAddress, 50, true) + " - Connection failed on port - DestinySMTPServer:115", mailer.getStatusMessage());
		
		MimeMessage testMessage = (MimeMessage)mailer.getSentMessages().get(0);
		// The From and To headers must still carry the full, untruncated address.
		assertEquals("from <" + emailAddress + ">", testMessage.getFrom()[0].toString());
		assertEquals(emailAddress, testMessage.getRecipients(Message.RecipientType.TO)[0].toString());
		assertEquals("Destiny Email Test", testMessage.getSubject());
		assertEquals("This message is a test to verify the sender's email address.", testMessage.getContent().toString());
		assertEquals("text/plain", testMessage.getContentType());
		assertEquals("Lanvalix Destiny", testMessage.getHeader("X-Mailer")[0]);
		assertNotNull(testMessage.getSentDate());
	}
	
	/**
	 * A failing recipient with a nonzero delay is expected to make sendMessage try again and wait
	 * the delay after each try.
	 */
	public void testRetrySendMsg() throws Exception
	{
		ElapsedTime time = new ElapsedTime();
		PasswordAuthentication authInfo = new PasswordAuthentication(null, null);
		DestinyMailer mailer = new DestinyMailer("DestinySMTPServer", 23, authInfo);
		
		DestinyMailValue dmv = new DestinyMailValue();
		dmv.setFromDisplayName("Sample Sender");
		dmv.setFromEmailAddress("recipient@mail.example");
		dmv.setToEmailAddress("exception@fsc.lanvalix.com");
		dmv.setSubject("Subject");
		dmv.setMessage("Body Contents");
		
		// With 2 seconds per try, the bound below is 4975 × 2 = 9950 ms. Five tries of 2000 ms
		// each make 10000 ms, which leaves 50 ms of slack.
		int delayTime = 2;
		
		mailer.setDelayAfterSendSeconds(delayTime);
		time.start();
		assertFalse("Should fail because of exception test email", mailer.sendMessage(dmv));		
		time.stop();
		
		//Five tries, each followed by the delay, with a little timer slack
		assertEquals("It should have retried to send the email 5 times.", 5, mailer.getNumberOfTries());
		assertTrue("Should have delayed after sending message. Delay time was " + time.getElapsedTimeAsLittleLong(), time.getElapsedTimeAsLittleLong() >= 4975 * delayTime);
	}
	
	/***
	 * Test connection to not existing server
	 */
	public void testConnectAndDisconnect_BogusServer() throws Exception
	{
		// The user name and password are non-null here, unlike most tests, so the failure must
		// come from the host and not from missing credentials.
		PasswordAuthentication authInfo = new PasswordAuthentication("user", "passord");
		DestinyMailer mailer = new DestinyMailer("fakeserver", 69, authInfo);
		assertFalse(mailer.connect());
		// An unresolvable host gives the status text "SMTP Connect - Unknown host -" followed by
		// host:port.
		assertEquals("SMTP Connect - Unknown host - fakeserver:69", mailer.getStatusMessage());
		
		// disconnect returns false when no connection was made, and testMailServerConnection also
		// reports failure.
		assertFalse(mailer.disconnect());
		
		//Test the mail server connection
		assertFalse(mailer.testMailServerConnection());
	}
	
	/***
	 * Test connection without a server name
	 */
	public void testConnectAndDisconnect_NoServer() throws Exception
	{
		PasswordAuthentication authInfo = new PasswordAuthentication("user", "passord");
		// An empty host string gives the fixed status "SMTP Connect - Missing host", and all three
		// calls fail.
		DestinyMailer mailer = new DestinyMailer("", 25, authInfo);
		assertFalse(mailer.connect());
		assertEquals("SMTP Connect - Missing host", mailer.getStatusMessage());
		
		assertFalse(mailer.disconnect());
		
		//Test the mail server connection
		assertFalse(mailer.testMailServerConnection());
	}
	
	/*
	 * Test the patterns for validating an email address.  
	 */
	public void testIsValidEmail()
	{
		// null, empty and blank input must all be rejected, not throw.
		assertFalse(DestinyMailer.isValidEmail(null));
		assertFalse(DestinyMailer.isValidEmail(""));
		assertFalse(DestinyMailer.isValidEmail(" "));
		
		//Invalid email address
		assertFalse(DestinyMailer.isValidEmail("asdf"));
		assertFalse(DestinyMailer.isValidEmail("123"));
		assertFalse(DestinyMailer.isValidEmail(".com"));
		assertFalse(DestinyMailer.isValidEmail("you@me"));
		//Website, not email
		assertFalse(DestinyMailer.isValidEmail("http://www.vendor.example"));
		assertFalse(DestinyMailer.isValidEmail("a.com@c"));
		assertFalse(DestinyMailer.isValidEmail("\"Sample Person\"@netscape.com"));
		
		// More than one @ is rejected, whether the second @ comes before or after a dot.
		assertFalse(DestinyMailer.isValidEmail("destinyteam@mail@.example"));
		assertFalse(DestinyMailer.isValidEmail("destiny@team@mail.example"));
		assertFalse(DestinyMailer.isValidEmail("destiny\"team@mail.example"));
		assertTrue(DestinyMailer.isValidEmail("destiny'team@mail.example"));
		
		assertFalse(DestinyMailer.isValidEmail("fart@me."));
		assertFalse(DestinyMailer.isValidEmail("fart@.com"));
		assertFalse(DestinyMailer.isValidEmail("@."));
		assertFalse(DestinyMailer.isValidEmail("fart@me.c"));
		assertFalse(DestinyMailer.isValidEmail("~!@#$%^&*().!}{?><\\|=-`"));	
		//Characters that are not allowed before the @
		assertFalse(DestinyMailer.isValidEmail("t<est@email.com"));
		assertFalse(DestinyMailer.isValidEmail("t>est@email.com"));
		assertFalse(DestinyMailer.isValidEmail("t(est@email.com"));
		assertFalse(DestinyMailer.isValidEmail("t)est@email.com"));
		assertFalse(DestinyMailer.isValidEmail("t[est@email.com"));
		assertFalse(DestinyMailer.isValidEmail("t]est@email.com"));
		assertFalse(DestinyMailer.isValidEmail("t/est@email.com"));
		assertFalse(DestinyMailer.isValidEmail("t\\est@email.com"));
		assertFalse(DestinyMailer.isValidEmail("t,est@email.com"));
		assertFalse(DestinyMailer.isValidEmail("t;est@email.com"));
		assertFalse(DestinyMailer.isValidEmail("t:est@email.com"));
		assertFalse(DestinyMailer.isValidEmail("t est@email.com"));
		assertFalse(DestinyMailer.isValidEmail("t\test@email.com"));
		assertFalse(DestinyMailer.isValidEmail("t\nest@email.com"));
		assertFalse(DestinyMailer.isValidEmail("t\rest@email.com"));
		assertFalse(DestinyMailer.isValidEmail("t\"est@email.com"));
		
		//Valid emails
		assertTrue(DestinyMailer.isValidEmail("john'semail@email.us"));
		assertTrue(DestinyMailer.isValidEmail("fart@email.us"));
		assertTrue(DestinyMailer.isValidEmail("are-dashes-valid@emails.com"));
		assertTrue(DestinyMailer.isValidEmail("destinyteam@mail.example"));
		assertTrue(DestinyMailer.isValidEmail("i_have_an_underscore_in_my_email@you.net"));
		assertTrue(DestinyMailer.isValidEmail("fart@aol.com"));
		assertTrue(DestinyMailer.isValidEmail("UPPERCase@EMaiL.NeT"));
		assertTrue(DestinyMailer.isValidEmail("try@this.net"));
		assertTrue(DestinyMailer.isValidEmail("a@a.com"));
		assertTrue(DestinyMailer.isValidEmail("test@hotmail.org"));
		assertTrue(DestinyMailer.isValidEmail("teachers@school.k12.example"));
		assertTrue(DestinyMailer.isValidEmail("z@z.zz"));
		// A plus sign and an apostrophe together in the local part are accepted.
		assertTrue(DestinyMailer.isValidEmail("are+'sLegal@Question.mark"));

	}
	
	/**
	 * The name lacks the test prefix, so a plain JUnit 3 TestSuite built from this class would not
	 * pick it up. The empty credentials and the outside host mean it only passes against a
	 * reachable mail server with the attachment file already in place.
	 */
	public void realtestSendMessageWithAttachment() throws Exception
	{
		//Used for manual testing against a real mail server
		PasswordAuthentication authInfo = new PasswordAuthentication("","");
		DestinyMailer mailer = new DestinyMailer("smtp.mail.example", 25, authInfo);
		DestinyMailValue dmv = new DestinyMailValue();
		try
		{
			mailer.connect();
			dmv.setFromDisplayName("Test User");
			dmv.setFromEmailAddress("testuser@mail.example");
			dmv.setToEmailAddress("testuser@mail.example");
			dmv.setSubject("Subject");
			dmv.setMessage("Body Contents");
			dmv.setAttachment(FileHelper.getTmpDir() + "attachment.java");
			assertTrue(mailer.sendMessage(dmv));
		}
		finally
		{
			// Disconnecting in finally closes the session even when the send or the assertion
			// fails.
			mailer.disconnect();
		}
	}
	
	public void testSendMessageWithAttachment() throws Exception
	{
		// The attachment file is created here and deleted in finally, so nothing else needs to
		// exist beforehand.
		File file = new File(FileHelper.getTmpDir() + "mailattachmenttest.pdf");
		try
		{
			
			//create an attachment
			FileHelper.write("Hi!", file, "windows-1252", false);
			
			PasswordAuthentication authInfo = new PasswordAuthentication(null, null);
			DestinyMailer mailer = new DestinyMailer("DestinySMTPServer", 23, authInfo);
			DestinyMailValue dmv = new DestinyMailValue();
			dmv.setFromDisplayName("Sample Sender");
			dmv.setFromEmailAddress("sender@mail.example");
			dmv.setToEmailAddress("recipient@mail.example");
			dmv.setSubject("Subject");
			dmv.setMessage("Body Contents");
			dmv.setAttachment(FileHelper.getTmpDir() + "mailattachmenttest.pdf");
			
			mailer.setDelayAfterSendSeconds(0);
			assertTrue(mailer.sendMessage(dmv));
			
			MimeMessage testMessage = (MimeMessage)mailer.getSentMessages().get(0);
			assertEquals("Sample Sender <sender@mail.example>", testMessage.getFrom()[0].toString());
			assertEquals("recipient@mail.example", testMessage.getRecipients(Message.RecipientType.TO)[0].toString());
			assertEquals("Subject", testMessage.getSubject());
			// With an attachment, the content is a Multipart. Part 0 holds the text body and part
			// 1 holds the file.
			Multipart mp = (Multipart)testMessage.getContent();
			
			MimeBodyPart mbp = (MimeBodyPart)mp.getBodyPart(0);
			assertEquals("Body Contents", mbp.getContent().toString());
			
			mbp = (MimeBodyPart)mp.getBodyPart(1);
			// The attachment's file name is only the base name, without the temporary directory
			// path given to setAttachment.
			assertEquals("mailattachmenttest.pdf", mbp.getFileName());
			
			assertEquals("text/plain", testMessage.getContentType());
			assertEquals("Lanvalix Destiny", testMessage.getHeader("X-Mailer")[0]);
		}
		finally
		{
			FileHelper.deleteNoThrow(file);
		}
	}
	
	/**
	 * No message text is set, so the attachment is expected to become the only body part, at index
	 * 0.
	 */
	public void testSendMessageWithAttachmentNoBody() throws Exception
	{
		File file = new File(FileHelper.getTmpDir() + "mailattachmenttest.pdf");
		try
		{
			
			//create an attachment
			FileHelper.write("Hi!", file, "windows-1252", false);
			
			PasswordAuthentication authInfo = new PasswordAuthentication(null, null);
			DestinyMailer mailer = new DestinyMailer("DestinySMTPServer", 23, authInfo);
			DestinyMailValue dmv = new DestinyMailValue();
			dmv.setFromDisplayName("Sample Sender");
			dmv.setFromEmailAddress("sender@mail.example");
			dmv.setToEmailAddress("recipient@mail.example");
			dmv.setSubject("Subject");
			dmv.setAttachment(FileHelper.getTmpDir() + "mailattachmenttest.pdf");
			
			mailer.setDelayAfterSendSeconds(0);
			assertTrue(mailer.sendMessage(dmv));
			
			MimeMessage testMessage = (MimeMessage)mailer.getSentMessages().get(0);
			assertEquals("Sample Sender <sender@mail.example>", testMessage.getFrom()[0].toString());
			assertEquals("recipient@mail.example", testMessage.getRecipients(Message.RecipientType.TO)[0].toString());
			assertEquals("Subject", testMessage.getSubject());
			Multipart mp = (Multipart)testMessage.getContent();
			
			MimeBodyPart mbp = (MimeBodyPart)mp.getBodyPart(0);		
			// Index 0 is the attachment here because no text part comes before it.
			assertEquals("mailattachmenttest.pdf", mbp.getFileName());
			
			assertEquals("text/plain", testMessage.getContentType());
			assertEquals("Lanvalix Destiny", testMessage.getHeader("X-Mailer")[0]);
		}
		finally
		{
			FileHelper.deleteNoThrow(file);
		}
	}
	
	/**
	 * A host prefixed DestinySMTPServerAppend plus a path makes a second mailer on the same file
	 * add to it rather than replace it. The test checks that both messages can be read back.
	 */
	public void testSendMessageAppends() throws Exception
    {
        String fileName = FileHelper.getTmpDir() + "/testAppendMessages.txt";
        
        try
        {
            //first message
            PasswordAuthentication authInfo = new PasswordAuthentication(null, null);
            // Each mailer connects and disconnects around its own send, so the file is closed and
            // opened again between the two messages.
            DestinyMailer mailer = new DestinyMailer("DestinySMTPServerAppend:" + fileName, 23, authInfo);
            mailer.connect();
            
            DestinyMailValue dmv = new DestinyMailValue();
            dmv.setFromDisplayName("Sample Sender");
            dmv.setFromEmailAddress("sender@mail.example");
            dmv.setToEmailAddress("recipient@mail.example");
            dmv.setSubject("Subject");
            dmv.setMessage("Body Contents");
            
            mailer.setDelayAfterSendSeconds(0);
            assertTrue(mailer.sendMessage(dmv));
            mailer.disconnect();
            
            //second message
            mailer = new DestinyMailer("DestinySMTPServerAppend:" + fileName, 23, authInfo);
            mailer.connect();
            
            dmv = new DestinyMailValue();
            dmv.setFromDisplayName("Other Sender");
            dmv.setFromEmailAddress("other@vendor.example");
            dmv.setToEmailAddress("a@b.com");
            dmv.setSubject("Subject2");
            dmv.setMessage("Body Contents2");
            
            mailer.setDelayAfterSendSeconds(0);
            assertTrue(mailer.sendMessage(dmv));
            mailer.disconnect();
            
            // Two entries are expected, in write order: the first mailer's message, then the
            // second's.
            List<MimeMessage> msgs = DestinyMailer.getSentMessagesFromFile(fileName);
            assertEquals(2, msgs.size());
            
            MimeMessage testMessage = msgs.get(0);
            assertEquals("Sample Sender <sender@mail.example>", testMessage.getFrom()[0].toString());
            assertEquals("recipient@mail.example", testMessage.getRecipients(Message.RecipientType.TO)[0].toString());
            assertEquals("Subject", testMessage.getSubject());
            assertEquals("Body Contents", DestinyMailer.getDataFromMessage(testMessage));
            assertEquals("Lanvalix Destiny", testMessage.getHeader("X-Mailer")[0]);
            
             testMessage = msgs.get(1);
            assertEquals("Other Sender <other@vendor.example>", testMessage.getFrom()[0].toString());
            assertEquals("a@b.com", testMessage.getRecipients(Message.RecipientType.TO)[0].toString());
            assertEquals("Subject2", testMessage.getSubject());
            assertEquals("Body Contents2", DestinyMailer.getDataFromMessage(testMessage));
            assertEquals("Lanvalix Destiny", testMessage.getHeader("X-Mailer")[0]);
        }
        finally
        {
            // Removes the append file so a later run does not find the old messages and count more
            // than two.
            FileHelper.deleteNoThrow(fileName);
        }
    }
	
	/**
	 * Configures logging through DestinyConfigurator before handing this class's name to
	 * DestinyTestRunner, so the class can be run on its own from the command line.
	 */
	public static void main(String[] args)
	{
		DestinyConfigurator.configure();
		String[] testCaseName = { DestinyMailerTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
	}
	
	 /**
	  * When the test_type system property is absent, the suite holds only testIsValidEmail. When
	  * it is set to any value, the suite is built from getSpecificTestMethods for this class
	  * instead.
	  */
	 public static Test suite() 
    {
        String testType = System.getProperty("test_type");		
		TestSuite newSuite = new TestSuite();
		
		//Add a new test below in order to run a specific test.  
		newSuite.addTest(new DestinyMailerTest("testIsValidEmail"));
		
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
		{
			// Replaces the hand-built single-test suite entirely, rather than adding to it.
			newSuite = getSpecificTestMethods(DestinyMailerTest.class);
		}	
		return newSuite;
   }
}
