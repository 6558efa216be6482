package com.zennevo.sis.model.business;

import com.lanvalix.fsc.core.k12.beans.X2BaseBean;
import com.lanvalix.fsc.core.k12.business.X2Broker;
import com.zennevo.sis.model.beans.GraduationCourseRequirement;
import com.zennevo.sis.model.beans.GraduationProgram;
import com.zennevo.sis.model.beans.GraduationRequirement;
import com.zennevo.sis.model.beans.SchoolCourse;
import com.zennevo.sis.model.beans.SisStudent;
import com.zennevo.sis.model.beans.Transcript;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import junit.framework.TestCase;

/**
 * Placement of transcripts on requirements and the satisfied status.
 */
public class GraduationManagerTest extends TestCase {

    private final GraduationProgram m_program = new GraduationProgram("GPR");

    private final X2Broker m_broker = new X2Broker() {
        @Override
        public <T extends X2BaseBean> T getBeanByOid(Class<T> beanClass, String oid) {
            return beanClass.cast(m_program);
        }
    };

    public void testTranscriptsArePlacedOnceAndStatusCounts() throws Exception {
        SchoolCourse sci1 = new SchoolCourse("SCI1", 1.0);
        SchoolCourse sci2 = new SchoolCourse("SCI2", 1.0);
        GraduationRequirement science = new GraduationRequirement("REQ-SCI", 1.0);
        science.getCourseRequirements().add(new GraduationCourseRequirement("G1", sci1));
        GraduationRequirement elective = new GraduationRequirement("REQ-ELE", 2.0);
        elective.getCourseRequirements().add(new GraduationCourseRequirement("G2", sci1));
        elective.getCourseRequirements().add(new GraduationCourseRequirement("G3", sci2));
        m_program.getRequirements().addAll(Arrays.asList(science, elective));
        SisStudent student = new SisStudent("S1", "Ann");
        student.getTranscripts().add(new Transcript("T1", sci1, Double.valueOf(1.5)));
        student.getTranscripts().add(new Transcript("T2", sci2, null));
        student.getTranscripts().add(new Transcript("T3", sci2, Double.valueOf(1.0)));

        GraduationManager manager = new GraduationManager(m_broker);
        HashMap<String, Double> gained = new HashMap<String, Double>();
        HashMap<String, Double> raw = new HashMap<String, Double>();
        HashMap<String, Double> inProgress = new HashMap<String, Double>();
        HashMap<String, Double> required = new HashMap<String, Double>();
        HashMap<String, Double> excess = new HashMap<String, Double>();
        HashMap<String, String> status = new HashMap<String, String>();
        manager.determineGraduationStatus(student, null, "GPR", new HashMap<String, List<SchoolCourse>>(),
                new HashMap<String, List<SchoolCourse>>(), null, null, null, raw, gained, inProgress, null, null,
                required, excess, status, false, null, null, null, new ArrayList<String>(), null,
                Arrays.asList("T3"));

        assertEquals(Double.valueOf(1.5), raw.get("REQ-SCI"));
        assertEquals(Double.valueOf(1.0), gained.get("REQ-SCI"));
        assertEquals(Double.valueOf(0.5), excess.get("REQ-SCI"));
        assertEquals(Double.valueOf(0.0), gained.get("REQ-ELE"));
        assertEquals(Double.valueOf(1.0), inProgress.get("REQ-ELE"));
        assertEquals("100", status.get("REQ-SCI"));
        assertEquals("50", status.get("REQ-ELE"));

        List<String> satisfied = new ArrayList<String>();
        assertEquals(33, manager.getProgramSatisfiedStatus("GPR", required, gained, null, satisfied));
        assertEquals(Arrays.asList("REQ-SCI"), satisfied);
        assertEquals(3.0, manager.getTotalRequired("GPR", null, required), 0.0);
        assertEquals(2.0, manager.getTotalRequired("GPR", "REQ-ELE", required), 0.0);
    }
}
