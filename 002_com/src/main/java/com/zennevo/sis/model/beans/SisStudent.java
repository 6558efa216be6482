package com.zennevo.sis.model.beans;

import com.lanvalix.fsc.core.k12.beans.X2BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A student.
 */
public class SisStudent extends X2BaseBean {

    private final String m_nameView;
    private final List<Transcript> m_transcripts = new ArrayList<Transcript>();

    /**
     * Instantiates a new student.
     *
     * @param oid String
     * @param nameView String
     */
    public SisStudent(String oid, String nameView) {
        super(oid);
        m_nameView = nameView;
    }

    /**
     * Gets the name as it is shown.
     *
     * @return String
     */
    public String getNameView() {
        return m_nameView;
    }

    /**
     * Gets the transcripts.
     *
     * @return List
     */
    public List<Transcript> getTranscripts() {
        return m_transcripts;
    }
}
