package com.lanvalix.fsc.dap.client;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import com.sun.xml.bind.marshaller.CharacterEscapeHandler;

/**
 * Escapes text for XML as the JAXB default does, and leaves out the characters that XML 1.0 does not
 * allow (control characters other than tab, line feed and carriage return, lone surrogates, U+FFFE and
 * U+FFFF). Characters the encoding cannot hold are written as character references.
 */
public class InvalidXmlHandler implements CharacterEscapeHandler
{
   private final CharsetEncoder encoder;

   public InvalidXmlHandler(String encoding)
   {
      encoder = Charset.forName(encoding).newEncoder();
   }

   @Override
   public void escape(char[] ch, int start, int length, boolean isAttVal, Writer out) throws IOException
   {
      int end = start + length;
      for (int i = start; i < end; i++)
      {
         char c = ch[i];
         if (Character.isHighSurrogate(c) && i + 1 < end && Character.isLowSurrogate(ch[i + 1]))
         {
            writeCodePoint(Character.toCodePoint(c, ch[++i]), out);
            continue;
         }
         if (!isValid(c))
         {
            continue;
         }
         switch (c)
         {
            case '&':
               out.write("&amp;");
               break;
            case '<':
               out.write("&lt;");
               break;
            case '>':
               out.write("&gt;");
               break;
            case '"':
               out.write(isAttVal ? "&quot;" : "\"");
               break;
            default:
               writeCodePoint(c, out);
         }
      }
   }

   private static boolean isValid(char c)
   {
      return c == '\t' || c == '\n' || c == '\r' || (c >= 0x20 && c < 0xD800) || (c > 0xDFFF && c < 0xFFFE);
   }

   private void writeCodePoint(int codePoint, Writer out) throws IOException
   {
      String text = new String(Character.toChars(codePoint));
      if (encoder.canEncode(text))
      {
         out.write(text);
      }
      else
      {
         out.write("&#" + codePoint + ";");
      }
   }
}
