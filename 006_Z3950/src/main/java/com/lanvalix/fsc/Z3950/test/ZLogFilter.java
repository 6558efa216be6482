package com.lanvalix.fsc.Z3950.test;

import asn1.ASN1Any;
import asn1.ASN1Exception;
import asn1.BEREncoding;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;

import z3950.v3.PDU;

// ZLogFilter - Filter PDUs from src to dest

class ZLogFilter extends Thread {
    /**
     * Forwards BER-encoded PDUs from one socket to another on its own thread. Each PDU is logged
     * under name with a running count, and CRLF ends every log entry.
     */
    private static final String CRLF = "\r\n";  // End of line for text logs

    private BufferedInputStream src;    // From source
    private BufferedOutputStream dest;  // To destination
    private String name;                // Name for this filter
    private int count;                  // Count PDUs;

    /** Create a new ZLogFilter.
      * PDUs from `from' are forwarded to `to' and a the name is used
      * to distinguish output from different PDUs.
      * Each instance lauches a thread. */

    public ZLogFilter(String the_name, Socket from, Socket to) throws IOException
    {
        name = the_name;

        // Open input and output

        src = new BufferedInputStream(from.getInputStream());
        dest = new BufferedOutputStream(to.getOutputStream());

        // Start the thread, and we won't be used anymore

        count = 0;

        // Incremented before start() so the count already includes this thread when it can first
        // finish and decrement.
        ZLog.numActive++;

        // The thread starts from the constructor, so callers need not keep a reference.
        start();
    }

    /** Loop forever processing PDUs */

    public void run() {
        for (;;) {
            BEREncoding p;  // BER encoding

            try {

                /* Convert the PDU data into an object and display it */
                // Get PDU


                p = BEREncoding.input(src);
                // A null encoding means the source closed its side.
                if (p == null)
                {   // EOF
                    ZLog.log(name + " [done]" + CRLF);

                    // Both filters lock the same LOGNAME constant, so only one at a time can
                    // decrement and, on reaching zero, close the log.
                    synchronized (ZLog.LOGNAME) {
                      ZLog.numActive--;
                      if (ZLog.numActive == 0) {
                          if (ZLog.verbose) {
                              System.out.println("Closed log file");
                          }
                          ZLog.psOut.close();
                          // Resetting to null makes the next ZLog.log reopen the file.
                          ZLog.psOut = null;
                      }
                    }

                    return;   // Don't want to do any more, so don't
                              // need to forward to `dest'
                }
            } catch (IOException e) {
                System.err.println("Error: " + e);
                return;
            } catch (ASN1Exception e) {
                System.err.println("Error: ASN1 exception:" + e);
                return;
            }

            count++;
            ZLog.log(name + " [" + count + "]" + CRLF);    // signal new data


            // Convert PDU to ASN1 and dump it in pretty format

            ASN1Any asn1_obj = null;   // ASN1 PDU componennt (if it can be decoded)

            try {
                // An undecodable PDU is logged as an error but still forwarded below. Only an
                // IOException stops the thread.
                asn1_obj = new PDU(p, true);
                dump_asn1_pretty(asn1_obj.toString());

            } catch (ASN1Exception asn1e) {
                ZLog.log("Error: " + asn1e + CRLF);
            } catch (IOException ioe) {
                ZLog.log("Error: " + ioe + CRLF);
                return;  // Don't forward anything more when did not do this one
            }


            // Forward PDU
            try {
                p.output(dest);
                dest.flush();
            } catch (IOException ioe) {
                ZLog.log("Error: " + ioe + CRLF);
                return;
            }

        }  // end forever
    }  // end run

    /** Produce pretty ASN1 dump */

    private static void dump_asn1_pretty(String str) throws IOException
    {
        // Breaks the toString form onto lines. Each '{' or '[' starts a new line indented two more
        // spaces, and each ',' starts a new line at the same depth. Each closing bracket goes on
        // its own line two spaces less. For example, "a {b, c}" gives "a {", "  b,", "  c", "}".
        int indentation = 0;
        boolean start_of_line = true;  // set true after a "\r\n"

        StringBuffer sb = new StringBuffer();

        for (int x = 0; x < str.length(); x++) {
            char ch = str.charAt(x);

            switch (ch)
            {
              // Spaces are kept inside a line but dropped right after a break, so they do not add
              // to the inserted indentation.
              case ' ':                     //drop spaces
                if (!start_of_line) {
                    sb.append(ch);
                }
            break;

              case '{':
              case '[':
                indentation += 2;
                sb.append(ch + CRLF);
                for (int count=0; count<indentation; count++) {
                    sb.append(' ');
                }
                start_of_line = true;
            break;

              case ',':
                sb.append(ch + CRLF);
                for (int count=0; count<indentation; count++) {
                    sb.append(' ');
                }
                start_of_line = true;
            break;

              case '}':
              case ']':
                indentation -= 2;
                sb.append(CRLF);
                for (int count=0; count<indentation; count++) {
                    sb.append(' ');
                }
                start_of_line = true;
                sb.append(ch);
            break;

              default:
                sb.append(ch);
                start_of_line = false;
            }  // switch
        }

        sb.append(CRLF);
	ZLog.log(sb.toString());
    }

    private static void dump_ber_pretty(String str) throws IOException
    {
        int indentation = 0;

        StringBuffer sb = new StringBuffer();

        for (int x=0; x < str.length(); x++)
        {
            char ch = str.charAt(x);
            switch (ch)
            {
              case '{':
              case '}':
              case ')':
                if (ch == '{')
                {
                    indentation += 2;
                }

                sb.append(ch + CRLF);

                if ((x != str.length()-1) && (str.charAt(x+1) == '}'))
                {
                    indentation -= 2;
                }

                for (int count=0; count<indentation; count++)
                {
                    sb.append(' ');
                }

            break;

              default:
                sb.append(ch);

            }
        }

        sb.append(CRLF);
	ZLog.log(sb.toString());
    }

}  // end ZLogFilter
