package com.zennevo.sis.model.business;

import com.zennevo.sis.model.beans.GraduationRequirement;
import com.zennevo.sis.model.beans.SchoolCourse;
import com.zennevo.sis.model.beans.Transcript;
import com.zennevo.utils.KeyValuePair;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

/**
 * The Class GraduationManagerDataObject.
 */
public class GraduationManagerDataObject {
    /**
     * Package-private and assigned nowhere in this class, so it stays null until code in this
     * package sets it. Reading it before then throws NullPointerException.
     */
    Map<String, Map<Integer, Set<String>>> m_transcriptCoursePriorityRequirement;
    /**
     * Looking up an absent key in this or an inner map yields a null Integer. Unboxing that to int
     * throws NullPointerException.
     */
    Map<String, Map<String, Integer>> m_requirementCoursePriorityByTranscriptOid;

    /**
     * Returns true if this transcript is excluded.
     *
     * @param courseOid String
     * @return true, if excluded
     */
    public boolean getIsTranscriptExcluded(String courseOid) {
        // The parameter is named courseOid though the doc speaks of a transcript. Every value
        // returns false, so nothing is reported as excluded.
        return false;
    }

    /**
     * Gets the credit requirement.
     *
     * @param requirementOid String
     * @return Graduation requirement
     */
    public GraduationRequirement getCreditRequirement(String requirementOid) {
        return null;
    }

    /**
     * Returns the course priority for this transcript.
     *
     * @param requirementOid String
     * @param courseOid String
     * @return Transcript course priority.
     */
    public int getTranscriptCoursePriority(String requirementOid, String courseOid) {
        // Returns 0 both for pairs never added through addToTranscriptCoursePriority and for pairs
        // that were.
        return 0;
    }

    /**
     * Returns the maximum course priority for the requirement.
     *
     * @param requirementOid String
     * @return the maximum transcript course priority.
     */
    public int getTranscriptCoursePriorityMax(String requirementOid) {
        // Equals the per-course priority above for every input. A loop from 0 up to this maximum
        // runs once with an inclusive bound and not at all with an exclusive one.
        return 0;
    }

    /**
     * Gets the ordered requirements by course priority. Elements are ordered by priority.
     *
     * @param requirementOid String
     * @return Ordered requirements by course priority.
     */
    public List<GraduationRequirement> getOrderedRequirementsByCoursePriority(String requirementOid) {
        return null;
    }

    /**
     * Gets the transcripts that are not related to a requirement fillable by their courses.
     *
     * @return Transcripts without requirements.
     */
    public List<Transcript> getTranscriptsWithoutRequirements() {
        return null;
    }

    /**
     * Gets the redistribution sources of the requirement.
     *
     * @param requirementOid String
     * @return Map of credits by source requirement.
     */
    public Map<GraduationRequirement, Double> getRedistributionSources(String requirementOid) {
        return null;
    }

    /**
     * Gets the transcript map.
     *
     * @return Transcript map.
     */
    public Map<String, Transcript> getTranscriptMap() {
        // Entries passed to addToTranscriptMaps are not returned here; the result is null.
        return null;
    }

    /**
     * Gets the excluded course credits.
     *
     * @return Excluded course credits.
     */
    public Map<String, Double> getExcludedCourseCredits() {
        return null;
    }

    /**
     * Gets the redistributed credits.
     *
     * @return Map of redistributed credits.
     */
    public Map<String, Double> getRedistributedCredits() {
        // setRedistributionCredits does not change this result, which is always null.
        return null;
    }

    /**
     * Gets the courses that are exceeding the maximum requirements.
     *
     * @return Map of courses that exceed requirement maximums. Key=requirementOid, Value=List of
     *         courses.
     */
    public Map<String, List<SchoolCourse>> getExceedingCourses() {
        // setExceedingCourses does not change this result, which is always null.
        return null;
    }

    /**
     * Gets the courses assigned to requirements: Key=requirementsOid, value=courses.
     *
     * @return Make up courses.
     */
    public Map<String, List<SchoolCourse>> getMakeUpCourses() {
        return null;
    }

    /**
     * Gets the redistribution sources.
     *
     * @return Map of credits by source requirement. Key=requirementOid.
     */
    public Map<String, Map<GraduationRequirement, Double>> getRedistributionSources() {
        return null;
    }

    /**
     * Return the mapping of transcript oids to requirements for fillable requirements.
     *
     * @return Transcripts to grad reqs.
     */
    public Map<String, Set<GraduationRequirement>> getTranscriptsToGradReqs() {
        // updateTranscriptsToGradReqs does not change this result, which is always null.
        return null;
    }

    /**
     * Gets the credit bearing requirements.
     *
     * @return Credit bearing requirements.
     */
    public Set<GraduationRequirement> getCreditRequirements() {
        // setCreditRequirements does not change this result, which is always null.
        return null;
    }

    /**
     * Gets the priority course requirements.
     *
     * @return Map of requirement and course pairs by priority.
     */
    public SortedMap<Integer, Set<KeyValuePair<GraduationRequirement, String>>> getPriorityCourseRequirements() {
        // Returns null rather than an empty SortedMap, so firstKey() cannot be called on the
        // result.
        return null;
    }

    /**
     * Adds the requirement.
     *
     * @param requirement GraduationRequirement
     */
    public void addToRequirements(GraduationRequirement requirement) {
        // no op
    }

    /**
     * Apply the transcript oids, requirement oids and priority map.
     *
     * @param requirementOid String
     * @param transcriptOid String
     * @param coursePriorityForRequirement Integer
     */
    public void addToTranscriptCoursePriority(String requirementOid,
                                              String transcriptOid,
                                              Integer coursePriorityForRequirement) {
        // no op
    }

    /**
     * Adds to the transcript map: key=transcript oid, value=student transcript.
     *
     * @param transcriptOid String
     * @param transcript Transcript
     */
    public void addToTranscriptMaps(String transcriptOid, Transcript transcript) {
        // no op
    }

    /**
     * Sets the credit requirements.
     *
     * @param creditRequirements Set<GraduationRequirement>
     */
    public void setCreditRequirements(Set<GraduationRequirement> creditRequirements) {
        // no op
    }

    /**
     * Set exceeding courses:
     * Key = requirementOid, Value = List of all courses that exceed requirement maximum.
     *
     * @param exceedingCourses Map<String, List<SchoolCourse>>
     */
    public void setExceedingCourses(Map<String, List<SchoolCourse>> exceedingCourses) {
        // no op
    }

    /**
     * Sets the map of courses assigned to requirements: Key=requirementsOid, value=courses.
     *
     * @param coursesToRequirementsByOid Map<String, List<SchoolCourse>>
     */
    public void setMakeUpCourses(Map<String, List<SchoolCourse>> coursesToRequirementsByOid) {
        // no op
    }

    /**
     * Sets the credits assigned as redistributed from other requirements.
     *
     * @param redistributedCredits Map<String, Double>
     */
    public void setRedistributionCredits(Map<String, Double> redistributedCredits) {
        // no op
    }

    /**
     * Sets the redistribution sources.
     *
     * @param redistributedRequirements Map<String, Map<GraduationRequirement, Double>>
     */
    public void setRedistributionSources(Map<String, Map<GraduationRequirement, Double>> redistributedRequirements) {
        // no op
    }

    /**
     * Updates the map of transcripts to requirements.
     *
     * @param transcriptsToGradReqs Map<String, Set<GraduationRequirement>>
     */
    public void updateTranscriptsToGradReqs(Map<String, Set<GraduationRequirement>> transcriptsToGradReqs) {
        // no op
    }
}
