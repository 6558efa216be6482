package com.lanvalix.fsc.dcpi.api.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * One tag of a meta-record: a name, its value and the member who set it.
 */
@XmlRootElement(name="tag")
public class TagClientVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String value;
    private String memberGUID;

    public TagClientVO() {
    }

    public TagClientVO(String name, String value, String memberGUID) {
        this.name = name;
        this.value = value;
        this.memberGUID = memberGUID;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }
    public String getMemberGUID() {
        return memberGUID;
    }
    public void setMemberGUID(String memberGUID) {
        this.memberGUID = memberGUID;
    }

    /**
     * The tags whose name equals tagName, ignoring case and surrounding blanks, in list order.
     */
    public static List<TagClientVO> findTagsByName(List<TagClientVO> tags, String tagName) {
        List<TagClientVO> result = new ArrayList<TagClientVO>();
        if (tags != null && tagName != null) {
            for (TagClientVO tag : tags) {
                if (tag != null && tag.getName() != null && tag.getName().trim().equalsIgnoreCase(tagName.trim())) {
                    result.add(tag);
                }
            }
        }
        return result;
    }

    /**
     * True when a "Lanvalix Designation" tag has the value "LanvalixShelf".
     */
    public static boolean isLanvalixShelfEBook(List<TagClientVO> tags) {
        for (TagClientVO tag : findTagsByName(tags, LanvalixShelfSpecs.LANVALIX_DESIGNATION)) {
            if (LanvalixShelfSpecs.LANVALIX_DESIGNATION_VALUE_FS.equalsIgnoreCase(tag.getValue())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((memberGUID == null) ? 0 : memberGUID.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        TagClientVO other = (TagClientVO) obj;
        return same(name, other.name) && same(value, other.value) && same(memberGUID, other.memberGUID);
    }

    private static boolean same(Object a, Object b) {
        return (a == null) ? b == null : a.equals(b);
    }
}
