package com.lanvalix.fsc.destiny.session.district.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A district (consortium member) with its sites.
 */
@SuppressWarnings("serial")
public class Member implements Serializable
{
    private final List<MemberSchool> schools = new ArrayList<MemberSchool>();

    public List<MemberSchool> getSchools()
    {
        return schools;
    }
}
