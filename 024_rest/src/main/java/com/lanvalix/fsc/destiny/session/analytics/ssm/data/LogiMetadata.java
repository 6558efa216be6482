package com.lanvalix.fsc.destiny.session.analytics.ssm.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The metadata that the data analytics (Logi) reports are built on: the district's sites and its
 * asset templates, sorted into folders.
 */
@SuppressWarnings("serial")
@XmlRootElement(name = "logiMetadata")
public class LogiMetadata implements Serializable
{
    private List<Item> sites = new ArrayList<Item>();
    private List<Folder> assetTemplateFolders = new ArrayList<Folder>();

    @XmlElementWrapper(name = "sites")
    @XmlElement(name = "site")
    public List<Item> getSites()
    {
        return sites;
    }

    @XmlElementWrapper(name = "assetTemplates")
    @XmlElement(name = "folder")
    public List<Folder> getAssetTemplateFolders()
    {
        return assetTemplateFolders;
    }

    /** One site or asset template: its ID and name. */
    public static class Item implements Serializable
    {
        private Long id;
        private String name;

        public Item()
        {}

        public Item(Long id, String name)
        {
            this.id = id;
            this.name = name;
        }

        @XmlAttribute
        public Long getId()
        {
            return id;
        }

        public void setId(Long id)
        {
            this.id = id;
        }

        @XmlAttribute
        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }
    }

    /** A named folder of asset templates. */
    public static class Folder implements Serializable
    {
        private String name;
        private List<Item> templates = new ArrayList<Item>();

        public Folder()
        {}

        public Folder(String name)
        {
            this.name = name;
        }

        @XmlAttribute
        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        @XmlElement(name = "template")
        public List<Item> getTemplates()
        {
            return templates;
        }
    }
}
