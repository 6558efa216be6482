/*
 * Sends one plain-text mail per language through DestinyMailer, whose host string names a temp
 * file, then reads that file back to check that headers and body were written as pure ASCII with
 * the expected encodings. Each test method only supplies inputs and expected outputs;
 * impl_testUnicode does the sending, reading and checking, then deletes the file. Non-ASCII names
 * and subjects are expected as RFC 2047 encoded words. The body may match a 7bit, quoted-printable
 * or base64 form, whichever one the mailer produced.
 */
package com.lanvalix.fsc.destiny.util.mail;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;

import javax.mail.PasswordAuthentication;

import junit.framework.Test;
import junit.framework.TestSuite;

public class DestinyMailerUnicodeTest extends DestinyTestCase {

  /**
   * Test type of this test class; its results need checking by hand.
   */
  public static final String TEST_ALL_TEST_TYPE = "BYHAND";

  /**
   * Expected directly after the body on the same line of the output file, so the body check
   * compares lines[10] with the expected text plus this marker.
   */
  private static final String MESSAGE_TERMINATOR = "***************** MESSAGE TERMINATOR *********************";


  public DestinyMailerUnicodeTest(String name) {
    super(name);
  }

  /**
   * All inputs are ASCII, so the headers are expected unchanged and the body may go out as 7bit.
   */
  public void testUnicode_English() throws Exception {
    String fromDisplayNameInput = "James Bond";
    String subjectInput = "MI6 Notes";
    String messageInput = "Located Blofeld";

    String fromDisplayNameExpected = "James Bond";
    String subjectExpected = "MI6 Notes";
    String messageExpected7Bit = "Located Blofeld";
    String messageExpectedQuotedPrintable = "Located Blofeld";
    String messageExpectedBase64 = "TG9jYXRlZCBCbG9mZWxk";

    impl_testUnicode("english",
                     fromDisplayNameInput,
                     subjectInput, messageInput,
                     fromDisplayNameExpected,
                     subjectExpected,
                     messageExpected7Bit,
                     messageExpectedQuotedPrintable,
                     messageExpectedBase64);
  }

  /**
   * Q encoding writes each UTF-8 byte as =XX and a space as an underscore: É is U+00C9, bytes C3
   * 89, so it appears as =C3=89. No 7bit form is given, since œ is not ASCII.
   */
  public void testUnicode_French() throws Exception {
    String fromDisplayNameInput = "\u00C9lise C\u00F4t\u00E9"; // Élise Côté
    String subjectInput = "petit d\u00E9jeuner"; // petit déjeuner
    String messageInput = "\u0153ufs"; // œufs

    String fromDisplayNameExpected = "=?UTF-8?Q?=C3=89lise_C=C3=B4t=C3=A9?=";
    String subjectExpected = "=?UTF-8?Q?petit_d=C3=A9jeuner?=";
    String messageExpected7Bit = null;
    String messageExpectedQuotedPrintable = "=C5=93ufs";
    String messageExpectedBase64 = "nHVmcw==";

    impl_testUnicode("french",
                     fromDisplayNameInput,
                     subjectInput, messageInput,
                     fromDisplayNameExpected,
                     subjectExpected,
                     messageExpected7Bit,
                     messageExpectedQuotedPrintable,
                     messageExpectedBase64);
  }

  /**
   * Only the headers need encoding here. The body is plain ASCII, so its 7bit and quoted-printable
   * forms both equal the input. The 7bit candidate is tried first, so a match requires the 7bit
   * header.
   */
  public void testUnicode_Spanish() throws Exception {
    String fromDisplayNameInput = "Mar\u00EDa"; // María
    String subjectInput = "\u00A1Hola!"; // ¡Hola!
    String messageInput = "Buenas tardes";

    String fromDisplayNameExpected = "=?UTF-8?Q?Mar=C3=ADa?=";
    String subjectExpected = "=?UTF-8?Q?=C2=A1Hola!?=";
    String messageExpected7Bit = messageInput;
    String messageExpectedQuotedPrintable = messageInput;
    String messageExpectedBase64 = "QnVlbmFzIHRhcmRlcw==";

    impl_testUnicode("spanish",
                     fromDisplayNameInput,
                     subjectInput, messageInput,
                     fromDisplayNameExpected,
                     subjectExpected,
                     messageExpected7Bit,
                     messageExpectedQuotedPrintable,
                     messageExpectedBase64);
  }

  /**
   * The dotless i, U+0131, is two UTF-8 bytes, C4 B1, hence each =C4=B1 in the quoted-printable
   * form. The ASCII name and subject stay unencoded.
   */
  public void testUnicode_Turkish() throws Exception {
    String fromDisplayNameInput = "Suat";
    String subjectInput = "Merhaba";
    // Turkish character: ı &#305;
    String messageInput = "Nas\u0131ls\u0131n\u0131z";

    String fromDisplayNameExpected = "Suat";
    String subjectExpected = "Merhaba";
    String messageExpected7Bit = null;
    String messageExpectedQuotedPrintable = "Nas=C4=B1ls=C4=B1n=C4=B1z";
    String messageExpectedBase64 = "TmFzJiMzMDU7bHMmIzMwNTtuJiMzMDU7eg==";

    impl_testUnicode("turkish",
                     fromDisplayNameInput,
                     subjectInput, messageInput,
                     fromDisplayNameExpected,
                     subjectExpected,
                     messageExpected7Bit,
                     messageExpectedQuotedPrintable,
                     messageExpectedBase64);
  }

  /**
   * For these all-non-ASCII headers the expected form is B (base64) encoded words, not Q.
   */
  public void testUnicode_Chinese() throws Exception {
    String fromDisplayNameInput = "\u99AC\u53CB\u53CB"; // 馬友友
    String subjectInput = "\u4F60\u597D"; // 你好
    String messageInput = "\u90A3\u592A\u68D2\u4E86"; // 那太棒了

    String fromDisplayNameExpected = "=?UTF-8?B?6aas5Y+L5Y+L?=";
    String subjectExpected = "=?UTF-8?B?5L2g5aW9?=";
    String messageExpected7Bit = null;
    String messageExpectedQuotedPrintable = "=E9=82=A3=E5=A4=AA=E6=A3=92=E4=BA=86";
    String messageExpectedBase64 = "6YKj5aSq5qOS5LqG";

    impl_testUnicode("chinese",
                     fromDisplayNameInput,
                     subjectInput, messageInput,
                     fromDisplayNameExpected,
                     subjectExpected,
                     messageExpected7Bit,
                     messageExpectedQuotedPrintable,
                     messageExpectedBase64);
  }

  /**
   * As in the Chinese case, the headers are expected in B encoding. In the quoted-printable body,
   * the ASCII space between the two words stays literal.
   */
  public void testUnicode_Arabic() throws Exception {
    String fromDisplayNameInput = "\u0639\u0644\u064A\u0651\u0629"; // عليّة
    String subjectInput = "\u0627\u0644\u0633\u0644\u0627\u0645\u0629"; // السلامة
    String messageInput = "\u0635\u0628\u0627\u062D \u0627\u0644\u062E\u064A\u0631"; // صباح الخير

    String fromDisplayNameExpected = "=?UTF-8?B?2LnZhNmK2ZHYqQ==?=";
    String subjectExpected = "=?UTF-8?B?2KfZhNiz2YTYp9mF2Kk=?=";
    String messageExpected7Bit = null;
    String messageExpectedQuotedPrintable = "=D8=B5=D8=A8=D8=A7=D8=AD =D8=A7=D9=84=D8=AE=D9=8A=D8=B1";
    String messageExpectedBase64 = "2LXYqNin2K0g2KfZhNiu2YrYsQ==";

    impl_testUnicode("arabic",
                     fromDisplayNameInput,
                     subjectInput, messageInput,
                     fromDisplayNameExpected,
                     subjectExpected,
                     messageExpected7Bit,
                     messageExpectedQuotedPrintable,
                     messageExpectedBase64);
  }

  /**
   * The host is given as DestinySMTPServerAppend: followed by a temp file path, and the test reads
   * the sent message back from that file. The finally block deletes the file whether or not an
   * assertion fails. An expected body form passed as null is skipped.
   */
  private void impl_testUnicode(String languageName,
                                String inputFromDisplayName,
                                String inputSubject,
                                String inputMessage,
                                String expectedFromDisplayName,
                                String expectedSubject,
                                String expectedMessage7Bit,
                                String expectedMessageQuotedPrintable,
                                String expectedMessageBase64) throws Exception {
    String outputFileName = null;
    try {
      outputFileName = FileHelper.getTmpDir() + "/unicode_" + languageName + ".txt";

      PasswordAuthentication authInfo = new PasswordAuthentication(null, null);
      DestinyMailer mailer = new DestinyMailer("DestinySMTPServerAppend:" + outputFileName, 23, authInfo);
      mailer.connect();

      DestinyMailValue dmv = new DestinyMailValue();

      dmv.setFromDisplayName(inputFromDisplayName);
      dmv.setFromEmailAddress("this@here.net");
      dmv.setToEmailAddress("that@there.com");
      dmv.setSubject(inputSubject);
      dmv.setMessage(inputMessage);

      // A zero delay keeps sendMessage from pausing after the send.
      mailer.setDelayAfterSendSeconds(0);
      assertTrue(mailer.sendMessage(dmv));
      mailer.disconnect();

      File theOutputFile = new File(outputFileName);
      // Decoding the same bytes as ASCII and as UTF-8 gives equal strings only when every byte is
      // below 128, so the equality check catches any raw non-ASCII byte the mailer wrote.
      String emailContentsASCII = FileHelper.getStringContentsFromFile(theOutputFile, "ASCII");
      String emailContentsUnicode = FileHelper.getStringContentsFromFile(theOutputFile, "UTF-8");

      assertEquals("contents should only be ASCII", emailContentsASCII, emailContentsUnicode);

      //
      // verify all chars are ASCII characters i.e. < 128
      //

      for (int i =0; i < emailContentsASCII.length(); i++) {
        // A second check on each character: any code point above 127 fails and reports the index
        // where it occurred.
        int theCodePoint = emailContentsASCII.codePointAt(i);
        assertTrue("code point at index: " + i , theCodePoint >= 0 && theCodePoint <= 127);
      }

      // The headers are split on CRLF and expected in fixed positions: Date, From, To, Message-ID,
      // Subject, MIME-Version, Content-Type, the transfer encoding at index 7, X-Mailer, a blank
      // line, then the body at index 10.
      String[] lines = emailContentsASCII.split("\r\n");

      assertTrue("date (" + languageName + ")", lines[0].startsWith("Date: "));
      assertEquals("from (" + languageName + ")", "From: " + expectedFromDisplayName + " <this@here.net>", lines[1]);
      assertEquals("to (" + languageName + ")", "To: that@there.com", lines[2]);
      assertTrue("message ID + (" + languageName + ")",lines[3].startsWith("Message-ID: "));
      assertEquals("subject (" + languageName + ")","Subject: " + expectedSubject, lines[4]);
      assertTrue("MIME version + (" + languageName + ")",lines[5].startsWith("MIME-Version: "));
      assertEquals("content type (" + languageName + ")","Content-Type: text/plain; charset=UTF-8", lines[6]);
      // Index 7 is skipped here; it is checked below, once the body shows which encoding was used.
      assertTrue("xmailer (" + languageName + ")",lines[8].startsWith("X-Mailer: "));
      assertEquals("blank line (" + languageName + ")","", lines[9]);

      boolean matchedMessage = false;

      // Candidates are tried in the order 7bit, quoted-printable, base64. The first one whose text
      // plus terminator equals lines[10] decides which Content-Transfer-Encoding header index 7
      // must hold, and the later candidates are not tried.
      if (expectedMessage7Bit != null) {
        String expectedMessage = expectedMessage7Bit + MESSAGE_TERMINATOR;
        if (expectedMessage.equals(lines[10])) {
          matchedMessage = true;
          assertEquals("content transfer encoding (" + languageName + ")", "Content-Transfer-Encoding: 7bit", lines[7]);
        }
      }

      if (!matchedMessage && expectedMessageQuotedPrintable != null) {
        String expectedMessage = expectedMessageQuotedPrintable + MESSAGE_TERMINATOR;
        if (expectedMessage.equals(lines[10])) {
          matchedMessage = true;
          assertEquals("content transfer encoding (" + languageName + ")", "Content-Transfer-Encoding: quoted-printable", lines[7]);
        }
      }

      if (!matchedMessage && expectedMessageBase64 != null) {
        String expectedMessage = expectedMessageBase64 + MESSAGE_TERMINATOR;
        if (expectedMessage.equals(lines[10])) {
          matchedMessage = true;
          assertEquals("content transfer encoding (" + languageName + ")", "Content-Transfer-Encoding: base64", lines[7]);
        }
      }

      // Reaching here means no non-null candidate matched; the failure message includes the actual
      // body line.
      if (!matchedMessage) {
        fail("message didn't match any encodings (" + languageName + ") actual = \"" + lines[10] + "\"");
      }

    } finally {
      FileHelper.deleteNoThrow(outputFileName);
    }
  }

  public static void main(String[] args) {
    // The logging configuration is loaded before the runner starts.
    DestinyConfigurator.configure();
    String[] testCaseName = {DestinyMailerUnicodeTest.class.getName()};
    DestinyTestRunner.main(testCaseName);
  }

  public static Test suite() {
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();
    // The new suite is empty, so getSpecificTestMethods always builds the suite that is returned.
    if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
      newSuite = getSpecificTestMethods(DestinyMailerUnicodeTest.class);
    }
    return newSuite;
  }
}
