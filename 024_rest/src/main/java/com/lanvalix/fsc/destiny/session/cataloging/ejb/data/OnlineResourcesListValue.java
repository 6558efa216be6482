package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;

/**
 * One online resource (a web site or a OneSearch article) kept in a My List.
 */
public class OnlineResourcesListValue implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Long resourceID;
    private Long listID;
    private int onlineResourceType;
    private String title;
    private String topic;
    private String url;
    private String urlNumber;
    private String imageDataID;
    private String imageDataURL;
    private String synopsis;
    private String urlDisplayable;
    private boolean gradeLevelPreKto2;
    private boolean gradeLevel3to5;
    private boolean gradeLevel6to8;
    private boolean gradeLevel9to12;
    private boolean gradeLevelContEd;
    private String redirectUrl;
    private String formatType;
    private String sourceType;
    private String language;

    public Long getResourceID()
    {
        return resourceID;
    }

    public void setResourceID(Long resourceID)
    {
        this.resourceID = resourceID;
    }

    public Long getListID()
    {
        return listID;
    }

    public void setListID(Long listID)
    {
        this.listID = listID;
    }

    public int getOnlineResourceType()
    {
        return onlineResourceType;
    }

    public void setOnlineResourceType(int onlineResourceType)
    {
        this.onlineResourceType = onlineResourceType;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getTopic()
    {
        return topic;
    }

    public void setTopic(String topic)
    {
        this.topic = topic;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getUrlNumber()
    {
        return urlNumber;
    }

    public void setUrlNumber(String urlNumber)
    {
        this.urlNumber = urlNumber;
    }

    public String getImageDataID()
    {
        return imageDataID;
    }

    public void setImageDataID(String imageDataID)
    {
        this.imageDataID = imageDataID;
    }

    public String getImageDataURL()
    {
        return imageDataURL;
    }

    public void setImageDataURL(String imageDataURL)
    {
        this.imageDataURL = imageDataURL;
    }

    public String getSynopsis()
    {
        return synopsis;
    }

    public void setSynopsis(String synopsis)
    {
        this.synopsis = synopsis;
    }

    public String getUrlDisplayable()
    {
        return urlDisplayable;
    }

    public void setUrlDisplayable(String urlDisplayable)
    {
        this.urlDisplayable = urlDisplayable;
    }

    public boolean isGradeLevelPreKto2()
    {
        return gradeLevelPreKto2;
    }

    public void setGradeLevelPreKto2(boolean gradeLevelPreKto2)
    {
        this.gradeLevelPreKto2 = gradeLevelPreKto2;
    }

    public boolean isGradeLevel3to5()
    {
        return gradeLevel3to5;
    }

    public void setGradeLevel3to5(boolean gradeLevel3to5)
    {
        this.gradeLevel3to5 = gradeLevel3to5;
    }

    public boolean isGradeLevel6to8()
    {
        return gradeLevel6to8;
    }

    public void setGradeLevel6to8(boolean gradeLevel6to8)
    {
        this.gradeLevel6to8 = gradeLevel6to8;
    }

    public boolean isGradeLevel9to12()
    {
        return gradeLevel9to12;
    }

    public void setGradeLevel9to12(boolean gradeLevel9to12)
    {
        this.gradeLevel9to12 = gradeLevel9to12;
    }

    public boolean isGradeLevelContEd()
    {
        return gradeLevelContEd;
    }

    public void setGradeLevelContEd(boolean gradeLevelContEd)
    {
        this.gradeLevelContEd = gradeLevelContEd;
    }

    public String getRedirectUrl()
    {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl)
    {
        this.redirectUrl = redirectUrl;
    }

    public String getFormatType()
    {
        return formatType;
    }

    public void setFormatType(String formatType)
    {
        this.formatType = formatType;
    }

    public String getSourceType()
    {
        return sourceType;
    }

    public void setSourceType(String sourceType)
    {
        this.sourceType = sourceType;
    }

    public String getLanguage()
    {
        return language;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }
}
