package com.lanvalix.fsc.core.k12.example;

import com.lanvalix.fsc.core.k12.beans.X2BaseBean;
import com.lanvalix.fsc.core.k12.business.X2Broker;
import com.lanvalix.fsc.core.k12.tools.exports.ExportJavaSource;
import com.lanvalix.fsc.core.k12.tools.imports.TextImportJavaSource;
import com.zennevo.sis.model.beans.GraduationCourseRequirement;
import com.zennevo.sis.model.beans.GraduationProgram;
import com.zennevo.sis.model.beans.GraduationRequirement;
import com.zennevo.sis.model.beans.SchoolCourse;
import com.zennevo.sis.model.beans.SisStudent;
import com.zennevo.sis.model.beans.Transcript;
import com.zennevo.sis.model.business.GraduationManager;
import com.zennevo.utils.DataGrid;
import com.zennevo.utils.X2BaseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Does the part of the host application that loads the tools: it holds the beans in memory, runs a
 * text import of transcripts, then an export of each student's graduation status, which the
 * graduation manager computes.
 * <p>
 * Usage: <code>GraduationToolsExample transcripts.csv status.csv</code>. The transcript file has a
 * header line, then lines of <code>student id,student name,course number,credit earned</code>; an
 * empty credit means the course is in progress.
 */
public class GraduationToolsExample {

    static final String PROGRAM_OID = "GPR-STANDARD";

    /**
     * The host's broker: beans in memory, by class and OID.
     */
    static class MemoryBroker implements X2Broker {
        private final Map<String, X2BaseBean> m_beans = new HashMap<String, X2BaseBean>();

        void save(X2BaseBean bean) {
            m_beans.put(bean.getClass().getName() + bean.getOid(), bean);
        }

        @Override
        public <T extends X2BaseBean> T getBeanByOid(Class<T> beanClass, String oid) {
            return beanClass.cast(m_beans.get(beanClass.getName() + oid));
        }
    }

    /**
     * Imports transcript lines; each line adds a transcript to its student.
     */
    static class TranscriptImport extends TextImportJavaSource {
        private final Map<String, SisStudent> m_students = new LinkedHashMap<String, SisStudent>();

        @Override
        protected void initializeTransients() {
            setStartingLine(1);
            setUseValueDelimiters(true);
        }

        @Override
        protected int getFieldCount() {
            return 4;
        }

        @Override
        protected void importRecord(List<String> record, int recordNumber) throws Exception {
            SchoolCourse course = getBroker().getBeanByOid(SchoolCourse.class, record.get(2).trim());
            if (course == null) {
                throw new X2BaseException("Unknown course " + record.get(2));
            }
            String credit = record.get(3).trim();
            Double totalCredit = credit.isEmpty() ? null : Double.valueOf(credit);
            SisStudent student = m_students.get(record.get(0));
            if (student == null) {
                student = new SisStudent(record.get(0), record.get(1));
                m_students.put(student.getOid(), student);
            }
            student.getTranscripts().add(new Transcript("TRN-" + recordNumber, course, totalCredit));
            incrementInsertCount();
        }
    }

    /**
     * Exports one row for each student and requirement of the program, with the status that the
     * graduation manager computes.
     */
    static class GraduationStatusExport extends ExportJavaSource {
        private static final List<String> COLUMNS = Arrays.asList("student", "name", "requirement", "required",
                "earned", "inProgress", "status", "program");
        private final List<SisStudent> m_students;

        GraduationStatusExport(List<SisStudent> students) {
            m_students = students;
            setIncludeHeaderRow(true);
            setUseValueDelimiters(true);
            setUseValueWrappers(true);
        }

        @Override
        protected DataGrid gatherData() throws Exception {
            GraduationManager manager = new GraduationManager(getBroker());
            DataGrid grid = new DataGrid();
            for (SisStudent student : m_students) {
                HashMap<String, Double> gained = new HashMap<String, Double>();
                HashMap<String, Double> inProgress = new HashMap<String, Double>();
                HashMap<String, Double> required = new HashMap<String, Double>();
                HashMap<String, String> status = new HashMap<String, String>();
                manager.determineGraduationStatus(student, null, PROGRAM_OID, new HashMap<String, List<SchoolCourse>>(),
                        new HashMap<String, List<SchoolCourse>>(), null, null, null, new HashMap<String, Double>(),
                        gained, inProgress, null, null, required, new HashMap<String, Double>(), status, false, null,
                        null, null, new ArrayList<String>());
                int program = manager.getProgramSatisfiedStatus(PROGRAM_OID, required, gained, null,
                        new ArrayList<String>());
                for (String requirementOid : new TreeSet<String>(required.keySet())) {
                    grid.append();
                    grid.set("student", student.getOid());
                    grid.set("name", student.getNameView());
                    grid.set("requirement", requirementOid);
                    grid.set("required", required.get(requirementOid));
                    grid.set("earned", gained.get(requirementOid));
                    grid.set("inProgress", inProgress.get(requirementOid));
                    grid.set("status", status.get(requirementOid));
                    grid.set("program", Integer.valueOf(program));
                }
            }
            return grid;
        }

        @Override
        protected String getComment() {
            return null;
        }

        @Override
        protected String getHeader() {
            return null;
        }

        @Override
        protected List getColumnNames() {
            return COLUMNS;
        }

        @Override
        protected List getColumnUserNames() {
            return COLUMNS;
        }
    }

    /**
     * Builds the standard program: 2 credits of English, 2 of mathematics, 1 of arts.
     */
    static MemoryBroker createBroker() {
        MemoryBroker broker = new MemoryBroker();
        GraduationProgram program = new GraduationProgram(PROGRAM_OID);
        String[][] requirements = {{"REQ-ARTS", "1", "ART1:0.5", "MUS1:0.5"},
                                   {"REQ-ENGLISH", "2", "ENG1:1", "ENG2:1", "ENG3:1"},
                                   {"REQ-MATH", "2", "MTH1:1", "MTH2:1", "MTH3:1"}};
        for (String[] definition : requirements) {
            GraduationRequirement requirement =
                    new GraduationRequirement(definition[0], Double.parseDouble(definition[1]));
            for (int i = 2; i < definition.length; i++) {
                String[] course = definition[i].split(":");
                SchoolCourse schoolCourse = new SchoolCourse(course[0], Double.parseDouble(course[1]));
                broker.save(schoolCourse);
                requirement.getCourseRequirements()
                        .add(new GraduationCourseRequirement("GCR-" + course[0], schoolCourse));
            }
            program.getRequirements().add(requirement);
        }
        broker.save(program);
        return broker;
    }

    /**
     * Runs the import and the export.
     *
     * @param args transcript file, status file to write
     * @throws Exception exception
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("Usage: GraduationToolsExample transcripts.csv status.csv");
            System.exit(2);
        }
        MemoryBroker broker = createBroker();
        TranscriptImport transcriptImport = new TranscriptImport();
        transcriptImport.runTool(broker, new File(args[0]), System.out, null);
        OutputStream out = new FileOutputStream(args[1]);
        try {
            new GraduationStatusExport(new ArrayList<SisStudent>(transcriptImport.m_students.values()))
                    .runTool(broker, null, out, null);
        } finally {
            out.close();
        }
        System.out.println("Graduation status written to " + args[1]);
    }
}
