/*
 * Plain bean for one note read from XML: an urgent flag, the note text, an identifier and a
 * numeric id, each null until set. NoteXmlParser fills identifier, urgent and noteText by property
 * name through the setters. It does not set id. The public no-argument constructor lets Digester
 * create the bean reflectively.
 */
package com.lanvalix.fsc.destiny.entity.conversion;

public class NoteElement
{
	private Boolean urgent;
    private String noteText;
    private String identifier;
    private Integer id; 
    
    public NoteElement() { }
    
    public Boolean getUrgent()
    {
        return urgent;
    }
    
    public void setUrgent( Boolean urgent )
    {
        this.urgent = urgent;
    }
    
    public void setNoteText( String stringValue )
    {
        noteText = stringValue;
    }
    
    public String getNoteText()
    {
        return noteText;
    }
    
    public void setIdentifier( String stringValue )
    {
        identifier = stringValue;
    }
    
    public String getIdentifier()
    {
        return identifier;
    }

    public void setId( Integer id )
    {
        this.id = id;
    }

    public Integer getId()
    {
        return id;
    }
}
