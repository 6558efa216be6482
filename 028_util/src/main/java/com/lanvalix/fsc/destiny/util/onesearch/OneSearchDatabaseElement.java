package com.lanvalix.fsc.destiny.util.onesearch;

import java.io.Serializable;

/**
 * One database that a OneSearch search may look in: its name, the value that names it to the OneSearch server, its
 * icon, and whether the user has it checked.
 */
public class OneSearchDatabaseElement implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;
    private String value;
    private String imageFile;
    private boolean checked;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getImageFile()
    {
        return imageFile;
    }

    public void setImageFile(String imageFile)
    {
        this.imageFile = imageFile;
    }

    public boolean isChecked()
    {
        return checked;
    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }
}
