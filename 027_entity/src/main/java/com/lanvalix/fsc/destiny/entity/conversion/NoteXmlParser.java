/*
 * Turns a notes XML document into a List of NoteElement beans using Commons Digester. Element
 * paths are built from a schema prefix. With the acronym X, the root is XNotes and each note is
 * XNotes/XNote, whose XIdentifier, Urgent and NoteText children go to the matching bean
 * properties. Digester creates one NoteXmlParser for the root and a NoteElement for each note,
 * then hands each finished note to addNote, which appends it to that parser's list. I/O, SAX and
 * parser-configuration failures are rethrown as BaseException.
 */
package com.lanvalix.fsc.destiny.entity.conversion;

import com.lanvalix.fsc.destiny.util.BaseException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

public class NoteXmlParser
{
    /**
     * Raw list of NoteElement objects in document order, filled only through addNote while a parse
     * runs.
     */
    private ArrayList elements = new ArrayList();
    
    /**
     * Digester's object-create rule needs this public no-argument constructor to instantiate the
     * root object.
     */
    public NoteXmlParser() {}
    
    public static List parse( Reader reader, String schemaAcronym ) throws BaseException 
    {
    	
    	NoteXmlParser retVal = null;
    	String NOTES = schemaAcronym + "Notes";
    	String NOTE = NOTES + "/" + schemaAcronym + "Note";
        try
        {
			Digester digester = new Digester();
			digester.setValidating (false);
			// do not resolve external entities
			digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
			digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        
			// Create the parser for <Notes> and a NoteElement for each <Note> element
			digester.addObjectCreate(NOTES, NoteXmlParser.class);
			digester.addObjectCreate(NOTE, NoteElement.class);
        
			digester.addBeanPropertySetter( NOTE + "/" + schemaAcronym + "Identifier", "identifier" );
			// Urgent and NoteText are matched without the schema prefix, unlike the identifier
			// element.
			digester.addBeanPropertySetter( NOTE + "/Urgent", "urgent" );
			digester.addBeanPropertySetter( NOTE + "/NoteText", "noteText" );
        
			//add each new NoteElement to list of elements in parser
			digester.addSetNext(NOTE, "addNote");
        	
			// The result is the root object Digester created for the Notes element, cast back to
			// this class so its list can be returned.
			retVal = (NoteXmlParser) digester.parse(reader);
		}
		catch (IOException ex)
		{
			throw new BaseException("IOException caught when parsing note xml", ex);
		}
        catch ( SAXException ex)
        {
			throw new BaseException("SAXException caught when parsing note xml", ex);    	
        }
        catch ( ParserConfigurationException ex)
        {
			throw new BaseException("ParserConfigurationException caught when parsing note xml", ex);
        }
        return retVal.elements;
    }
    
    /**
     * Convenience overload that wraps the text in a StringReader and delegates to the Reader form.
     */
    public static List parse( String xmlText, String schemaAcronym ) throws BaseException
    {
        StringReader reader = new StringReader(xmlText);
        return parse(reader, schemaAcronym);
    }
        
    /**
     * Digester's set-next rule calls this when each note element ends, so notes arrive with their
     * properties already applied.
     */
    public void addNote(NoteElement element) {
        elements.add( element );
    }

}
