package com.zennevo.sis.model.beans;

import com.lanvalix.fsc.core.k12.beans.X2BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A graduation program (a diploma) and its requirements.
 */
public class GraduationProgram extends X2BaseBean {

    private final List<GraduationRequirement> m_requirements = new ArrayList<GraduationRequirement>();

    /**
     * Instantiates a new graduation program.
     *
     * @param oid String
     */
    public GraduationProgram(String oid) {
        super(oid);
    }

    /**
     * Gets the requirements.
     *
     * @return List
     */
    public List<GraduationRequirement> getRequirements() {
        return m_requirements;
    }
}
