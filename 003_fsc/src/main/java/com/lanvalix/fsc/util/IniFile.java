package com.lanvalix.fsc.util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

/**
 * A class that parses an fsc ini file into memory.
 *
 */
public class IniFile
{
   protected static String EOL = System.getProperty( "line.separator" );
   protected static final String WARNING = "THIS FILE IS MACHINE GENERATED. DO NOT EDIT!";
   protected boolean dirty = false;
   protected boolean saveOnChange = false;
   protected File file = null;
   protected long dtFile = -1;
   protected SkipList sections = null;
   protected String iniName = null;

   /**
      Create an IniFile for the given file name, reading it if present
   */
   public IniFile( String name )
   {
      this( name, false );
   }
   public IniFile( String name, boolean save )
   {
      iniName = name;
      saveOnChange = save;

      readFile();
   }

   public synchronized boolean deleteSection( String section )
   {
      // remove the section
      sections.delete( section );
      dirty = true;

      return ( saveOnChange ? saveFile() : true );
   }

   public synchronized boolean deleteSectionWithPack( String section, String startOfKey, int index )
   {
      SkipList newSections = new SkipList();

      // remove the section user really wants to delete
      deleteSection( section );

      // pack the remaining sections which start with startOfKey
      SLNode node = sections.search( "" );
      while ( node != null )
      {
         if ( node.key.startsWith( startOfKey ) )
         {
            // pack key
            dirty = true;
            node.key = new String( startOfKey + index );
            index++;
         }

         // copy section
         newSections.put( node.key, node.value );

         // go on to the next section
         node = node.getNext();
      }

      if ( dirty )
         sections = newSections;

      return (  saveOnChange ? saveFile() : true );
   }

   public synchronized boolean deleteValue( String section, String key )
   {
      boolean ok = true;

      if ( sections.containsKey( section ) )
      {
         // remove the value, leaving section intact
         SkipList entries = (SkipList)sections.get( section );
         entries.delete( key );
         dirty = true;

         ok = ( saveOnChange ? saveFile() : true );
      }

      return ok;
   }

   public synchronized boolean deleteValueWithPack( String section, String key, String startOfKey, int index )
   {
      if ( sections.containsKey( section ) && deleteValue( section, key ) )
      {
         SkipList entries = (SkipList)sections.get( section );
         SkipList newEntries = new SkipList();

         // pack the remaining entries which start with startOfKey
         SLNode node = entries.search( "" );
         while ( node != null )
         {
            if ( node.key.startsWith( startOfKey ) )
            {
               // pack key
               dirty = true;
               node.key = new String( startOfKey + index );
               index++;
            }

            // copy entries
            newEntries.put( node.key, node.value );

            // go on to the next entry
            node = node.getNext();
         }

         if ( dirty )
         {
            sections.delete( section );
            sections.put( section, newEntries );
         }
      }

      return (  saveOnChange ? saveFile() : true );
   }

   protected void finalize()
   {
      if ( dirty )
         saveFile();
   }

   /**
      Get the boolean value for this Section and Key
      defaults to false
   */
   public boolean getBoolValue( String section, String key )
   {
      return getBoolValue( section, key, false );
   }

   /**
      Get the boolean value for this Section and Key,
      using the passed in default value
   */
   public boolean getBoolValue( String section, String key, boolean defValue )
   {
      String text = getValue( section, key );
      boolean result;

      if ( text.equals( "" ) )
         result = defValue;
      else
         result = ( text.equalsIgnoreCase( "Yes"  ) ||
                    text.equalsIgnoreCase( "On"   ) ||
                    text.equalsIgnoreCase( "True" ) );

      return result;
   }

   /**
       gets the int value for this Section and key
       if key not found, return the passed in default.
   */
   public int getIntValue( String section, String key, int defValue )
   {
      return FSC.toInt( getValue( section, key ), defValue );
   }

   /**
      gets all keys for this section
   */
   public synchronized String[] getKeys( String section )
   {
      String[] strs;

      if ( sections.containsKey( section ) )
      {
         // get the values within this section
         SkipList entries = (SkipList)sections.get( section );

         strs = entries.getKeys();
      }
      else
      {
         // unknonwn section, return empty list
         strs = new String[ 0 ];
      }

      return strs;
   }

   /**
      Get all sections in the file
   */
   public synchronized String[] getSections()
   {
      return sections.getKeys();
   }

   /**
      Get the String value for this Section and Key.
      If none found, return the given default value.
   */
   public String getStringValue( String section, String key, String defValue )
   {
      String result = getValue( section, key );

      if ( result.equals( "" ) )
         result = defValue;

      return result;
   }

   /**
      Returns the value associated with the given section and key.
      Returns "" if a matching value could not be found.
   */
   public synchronized String getValue( String section, String key )
   {
      // check stamp date to obtain new values if necessary
      if ( file.lastModified() != dtFile )
         readFile();

      String result = "";

      if ( sections.containsKey( section ) )
      {
         // get the values within this section
         SkipList entries = (SkipList)sections.get( section );

         if ( entries.containsKey( key ) )
            result = (String)entries.get( key );
      }

      return result;
   }

   /**
      Get all values for this section.
   */
   public synchronized String[] getValues( String section )
   {
      String[] strs;

      if ( sections.containsKey( section ) )
      {
         // get the values within this section
         SkipList entries = (SkipList)sections.get( section );

         strs = (String[])entries.getValues();
      }
      else
      {
         // unknonwn section, return empty list
         strs = new String[ 0 ];
      }

      return strs;
   }

   protected synchronized boolean readFile()
   {
      boolean ok = true;

      sections = new SkipList();

      file = new File( iniName );

      if ( file.exists() )
      {
         BufferedReader reader = null;

         try
         {
            dtFile = file.lastModified();
            reader = new BufferedReader( new FileReader( iniName ) );

            String line = "";
            while ( line != null &&
                    !line.startsWith( "[" ) )
            {
               line = reader.readLine();
               if ( line != null )
                  line = line.trim();
            }

            while ( line != null )
            {
               if ( line.startsWith( "[" ) && line.endsWith( "]" ) )
               {
                  // found the next section
                  String name = line.substring( 1, line.length() - 1 );
                  SkipList entries = new SkipList();
                  sections.put( name, entries );

                  // read to the end of section
                  line = "";
                  while ( line != null &&
                          !line.startsWith( "[" ) )
                  {
                     line = reader.readLine();
                     if ( line != null )
                     {
                        line = line.trim();

                        int eqPos = line.indexOf( '=' );
                        if ( eqPos != -1 )
                        {
                           String key = line.substring( 0, eqPos ).trim();
                           String val = line.substring( eqPos + 1 ).trim();

                           if ( key.length() > 0 )
                              entries.put( key, val );
                        }
                     }
                  }
               }
               else
                  line = reader.readLine(); // skip to next line
            }
         }
         catch ( IOException ioe )
         {
            ok = false;
         }
         finally
         {
            FSC.close( reader );
         }
      }
      else
      {
         // file could not be found
         ok = false;
         dtFile = file.lastModified();
      }

      return ok;
   }

   public synchronized boolean saveFile()
   {
      boolean ok = true;

      if ( dirty )
      {
         BufferedOutputStream out = null;

         // save the file
         try
         {
            FileOutputStream fos = new FileOutputStream( iniName );
            out = new BufferedOutputStream( fos );
            out.write( toString().getBytes() );
            dirty = false;
            dtFile = file.lastModified();
         }
         catch ( IOException ioe )
         {
            ok = false;
         }
         finally
         {
            FSC.close( out );
         }
      }

      return ok;
   }

   /**
      Set the boolean value.  Stores the boolean as a "Yes" or a "No"
   */
   public void setBoolValue( String section, String key, boolean value )
   {
      setValue( section, key, ( value ? "Yes" : "No" ) );
   }

   /**
      Set the value of a key, within a section.
   */
   public void setIntValue( String section, String key, int value )
   {
      setValue( section, key, String.valueOf( value ) );
   }

   /**
      Set the string value.
   */
   public void setStringValue( String section, String key, String value )
   {
      setValue( section, key, value );
   }

   /**
      Set the String value of a key, within a section.
   */
   public synchronized boolean setValue( String section, String key, String value )
   {
      if ( !sections.containsKey( section ) )
      {
         // add new section
         sections.put( section, new SkipList() );
      }

      SkipList entries = (SkipList)sections.get( section );

      entries.put( key, new String( value ) );
      dirty = true;

      return ( saveOnChange ? saveFile() : true );
   }

   public String toString()
   {
      StringBuffer sb = new StringBuffer();

      String[] secs = getSections();

      // prepend warning about file content
      sb.append( WARNING + EOL + EOL );

      for ( int i = 0; i < secs.length; i++ )
      {
         /* add section title */
         sb.append( "[" + secs[ i ] + "]" + EOL );

         /* add all key/value pairs for this section */
         SkipList entries = (SkipList)sections.get( secs[ i ] );

         String[] keys = entries.getKeys();
         for ( int j = 0; j < keys.length; j++ )
         {
            String line = keys[ j ] + " = " + (String)entries.get( keys[ j ] );
            sb.append( line + EOL );
         }

         if ( i != secs.length )
            sb.append( EOL );
      }

      return sb.toString();
   }
}
