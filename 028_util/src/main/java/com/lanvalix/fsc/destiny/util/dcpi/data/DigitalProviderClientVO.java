package com.lanvalix.fsc.destiny.util.dcpi.data;

import java.io.Serializable;

/**
 * A digital content provider as a search offers it: its ID, names, icons and type (0 a site's
 * own provider, 2 a DCPI provider).
 */
public class DigitalProviderClientVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String nameSortKey;
    private String description;
    private String iconPathSmall;
    private String iconPathLarge;
    private String url;
    private int providerType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameSortKey() {
        return nameSortKey;
    }

    public void setNameSortKey(String nameSortKey) {
        this.nameSortKey = nameSortKey;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconPathSmall() {
        return iconPathSmall;
    }

    public void setIconPathSmall(String iconPathSmall) {
        this.iconPathSmall = iconPathSmall;
    }

    public String getIconPathLarge() {
        return iconPathLarge;
    }

    public void setIconPathLarge(String iconPathLarge) {
        this.iconPathLarge = iconPathLarge;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getProviderType() {
        return providerType;
    }

    public void setProviderType(int providerType) {
        this.providerType = providerType;
    }
}
