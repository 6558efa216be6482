package com.zennevo.sis.model.business;

import com.lanvalix.fsc.core.framework.persistence.X2Criteria;
import com.lanvalix.fsc.core.k12.business.ValidationError;
import com.lanvalix.fsc.core.k12.business.X2Broker;
import com.lanvalix.fsc.core.k12.web.UserDataContainer;
import com.lanvalix.fsc.core.k12.web.nav.Filter;
import com.lanvalix.fsc.core.k12.web.nav.FilterException;
import com.zennevo.sis.model.beans.GraduationCourseRequirement;
import com.zennevo.sis.model.beans.GraduationProgram;
import com.zennevo.sis.model.beans.GraduationRequirement;
import com.zennevo.sis.model.beans.SchoolCourse;
import com.zennevo.sis.model.beans.SisStudent;
import com.zennevo.sis.model.beans.Transcript;
import com.zennevo.sis.model.business.graduation.GraduationSolverStrategy;
import com.zennevo.utils.types.PlainDate;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.jdom.JDOMException;

/**
 * The Class GraduationManager. This class contains graduation related functionality for a
 * student.
 */
public class GraduationManager {

    // Fields
    private final X2Broker m_broker;

    public static final String REQUIREMENT_EVALUATION_ELEMENT = "requirement-evaluation";
    /**
     * This and every other String constant in this class is a compile-time constant expression.
     * Java copies its value into each class that refers to it, so a changed value reaches those
     * classes only after they are recompiled.
     */
    public static final String REQUIREMENT_ATTRIB = "requirement";

    /**
     * The attribute name is compared as an exact, case-sensitive string. "Eval-Type" or
     * "eval_type" would be treated as a different attribute.
     */
    public static final String EVALUATION_TYPE_ATTRIB = "eval-type";

    /**
     * Relation codes are strings, not numbers. Compare them with equals: the String "0" never
     * equals the Integer 0, and == on strings compares identity rather than text.
     */
    public static final String REQUIREMENT_LIST_RELATION_ALL = "0";
    /**
     * Any relation text other than "0" or "1", including null and the empty string, matches
     * neither constant. A branch on these two values needs a path for everything else.
     */
    public static final String REQUIREMENT_LIST_RELATION_ANY = "1";

    /**
     * The relation attribute name is separate from the list relation codes above. The attribute is
     * the key under which a code is stored, and the codes are the values it may hold.
     */
    public static final String REQUIREMENT_SUB_RELATION_ATTRIB = "sub-requirement-relation";
    /**
     * The minimum is carried as attribute text. GraduationRequirementDefinitionDataObject takes
     * its minimum as an int, so text such as "2" must be turned into 2 before it reaches that
     * constructor. Non-numeric text cannot be turned into an int.
     */
    public static final String REQUIREMENT_SUB_RELATION_MINIMUM_ATTRIB = "sub-requirement-minimum";
    /**
     * The element name and the two attribute names above are independent strings. Changing one
     * does not change the others.
     */
    public static final String REQUIREMENT_SUB_ELEMENT = "sub-requirement";

    /**
     * The stored text is "allow-credit-total", even though the constant's name says credit match.
     * Look the attribute up by this value.
     */
    public static final String GRADUATION_REQUIREMENT_GROUP_ALLOW_CREDIT_MATCH = "allow-credit-total";

    /**
     * Any part joined with this delimiter must not contain "|" itself. Otherwise two different
     * pairs give the same key: "a|b" with "c" and "a" with "b|c" both join to "a|b|c".
     */
    public static final String MAP_KEY_DELIMITER = "|";

    /**
     * Build evaluation definition.
     *
     * @param requirements Collection<GraduationRequirement>
     * @param requirementGroupRelationship String
     * @param otherRequirementFilters Collection<Filter>
     * @param minimumRequirement String
     * @param localType String
     * @return String
     */
    public String buildEvaluationDefinition(Collection<GraduationRequirement> requirements,
                                            String requirementGroupRelationship,
                                            Collection<Filter> otherRequirementFilters,
                                            String minimumRequirement,
                                            String localType) {
        // Returns null for every input, so callers must null-check before using the text. None of
        // the five arguments is read, so null or empty collections and a null minimum never throw
        // here.
        return null;
    }

    /**
     * Builds and evaluates a solution.
     *
     * @param requirementCounts SortedMap<GraduationRequirement, Integer>
     * @param requirementNeighbors Map<GraduationRequirement, Set<GraduationRequirement>>
     * @param creditTotals Map<String, Double>
     * @param requirementPenaltyScores Map<GraduationRequirement, Integer>
     * @param coursesToRequirements Map<String, Set<GraduationRequirement>>
     * @param requirementsToCourses Map<GraduationRequirement, Set<String>>
     * @param transcriptsToRequirements Map<String, Set<GraduationRequirement>>
     * @param requirementCredits Map<String, Map<String, Double>>
     * @param teamCourseAssignmentGroups Map<String, Set<String>>
     * @param creditSourceGroup Map<String, Double>
     * @param coursesByOid Map<String, SchoolCourse>
     * @param groupTotalCredits Map<String, Double>
     * @param requirementCredits2 Map<String, TreeMap<Integer, Double>>
     * @param courseSourceGroup Set<String>
     * @param requirementGroups Map<String, GraduationRequirementDefinitionDataObject>
     * @param unmetRequirements Map<String, Double>
     * @return boolean
     */
    boolean buildAndEvaluateSolution(SortedMap<GraduationRequirement, Integer> requirementCounts,
                                     Map<GraduationRequirement, Set<GraduationRequirement>> requirementNeighbors,
                                     Map<String, Double> creditTotals,
                                     Map<GraduationRequirement, Integer> requirementPenaltyScores,
                                     Map<String, Set<GraduationRequirement>> coursesToRequirements,
                                     Map<GraduationRequirement, Set<String>> requirementsToCourses,
                                     Map<String, Set<GraduationRequirement>> transcriptsToRequirements,
                                     Map<String, Map<String, Double>> requirementCredits,
                                     Map<String, Set<String>> teamCourseAssignmentGroups,
                                     Map<String, Double> creditSourceGroup,
                                     Map<String, SchoolCourse> coursesByOid,
                                     Map<String, Double> groupTotalCredits,
                                     Map<String, TreeMap<Integer, Double>> requirementCredits2,
                                     Set<String> courseSourceGroup,
                                     Map<String, GraduationRequirementDefinitionDataObject> requirementGroups,
                                     Map<String, Double> unmetRequirements) {
        // Returns false for every input and writes to none of the sixteen maps or the set. Callers
        // see the same contents after the call as before it, and unmetRequirements stays as
        // passed.
        return false;
    }

    /**
     * Sort map.
     *
     * @param map Map
     * @param reverse Map
     * @return Sorted map
     */
    SortedMap sortMap(Map map, Map reverse) {
        // Raw Map and SortedMap types mean callers get no generic check on key or value types. The
        // result is null for every input, including empty maps and the same map passed as both
        // arguments.
        return null;
    }

    /**
     * Use the solution to determine direct assignments and group credit assignments.
     *
     * @param requirementCredits Map<String, Set<GraduationRequirement>>
     * @param coursesByOid Map<String, SchoolCourse>
     * @param requirementsToCourses Map<String, Set<GraduationRequirement>>
     * @param creditTotals Map<String, Double>
     * @param requiredCredits Map<String, Double>
     * @param creditSourceGroup Map<String, Map<String, Double>>
     */
    void assignResultsToCredits(Map<String, Set<GraduationRequirement>> requirementCredits,
                                Map<String, SchoolCourse> coursesByOid,
                                Map<String, Set<GraduationRequirement>> requirementsToCourses,
                                Map<String, Double> creditTotals,
                                Map<String, Double> requiredCredits,
                                Map<String, Map<String, Double>> creditSourceGroup) {
        // no op
    }

    /**
     * Determine per-requirement credit ownership.
     *
     * @param coursesToRequirements Map<String, Set<GraduationRequirement>>
     * @param coursesByOid Map<String, SchoolCourse>
     * @param creditTotals Map<String, Double>
     * @param requiredCredits Map<String, Double>
     * @param requirementCredits Map<String, Map<String, Double>>
     * @param creditSourceGroup Map<String, Double>
     * @param excludedCredits Map<String, Double>
     * @param exceedingCourses Map<String, List<SchoolCourse>>
     * @param maximumPriority int
     * @param redistributedCredits Map<String, Double>
     */
    void assignResultsToRequirements(Map<String, Set<GraduationRequirement>> coursesToRequirements,
                                     Map<String, SchoolCourse> coursesByOid,
                                     Map<String, Double> creditTotals,
                                     Map<String, Double> requiredCredits,
                                     Map<String, Map<String, Double>> requirementCredits,
                                     Map<String, Double> creditSourceGroup,
                                     Map<String, Double> excludedCredits,
                                     Map<String, List<SchoolCourse>> exceedingCourses,
                                     int maximumPriority,
                                     Map<String, Double> redistributedCredits) {
        // no op
    }

    /**
     * Creates a new GraduationManager object.
     *
     * @param broker X2Broker
     */
    public GraduationManager(X2Broker broker) {
        m_broker = broker;
    }

    /**
     * Checks the current solution and rebalances the credit assignments.
     *
     * @param requirementPenaltyScores SortedMap<GraduationRequirement, Integer>
     * @param requirementNeighbors Map<GraduationRequirement, Set<GraduationRequirement>>
     * @param creditTotals Map<String, Double>
     * @param sortedRequirementList Map<GraduationRequirement, Integer>
     * @param coursesToRequirements Map<String, Set<GraduationRequirement>>
     * @param requirementsToCourses Map<GraduationRequirement, Set<String>>
     * @param transcriptsToRequirements Map<String, Set<GraduationRequirement>>
     * @param requirementCredits Map<String, Map<String, Double>>
     * @param teamCourseAssignmentGroups Map<String, Set<String>>
     * @param creditSourceGroup Map<String, Double>
     * @param coursesByOid Map<String, SchoolCourse>
     * @param requiredCredits Map<String, Double>
     * @param unmetRequirements Map<String, TreeMap<Integer, Double>>
     * @param uniqueRequestsInProgress Set<String>
     * @param requirementGroups Map<String, GraduationRequirementDefinitionDataObject>
     * @param groupTotalCredits Map<String, Double>
     * @param dataObject GraduationManagerDataObject
     */
    void checkAndRebalance(SortedMap<GraduationRequirement, Integer> requirementPenaltyScores,
                           Map<GraduationRequirement, Set<GraduationRequirement>> requirementNeighbors,
                           Map<String, Double> creditTotals,
                           Map<GraduationRequirement, Integer> sortedRequirementList,
                           Map<String, Set<GraduationRequirement>> coursesToRequirements,
                           Map<GraduationRequirement, Set<String>> requirementsToCourses,
                           Map<String, Set<GraduationRequirement>> transcriptsToRequirements,
                           Map<String, Map<String, Double>> requirementCredits,
                           Map<String, Set<String>> teamCourseAssignmentGroups,
                           Map<String, Double> creditSourceGroup,
                           Map<String, SchoolCourse> coursesByOid,
                           Map<String, Double> requiredCredits,
                           Map<String, TreeMap<Integer, Double>> unmetRequirements,
                           Set<String> uniqueRequestsInProgress,
                           Map<String, GraduationRequirementDefinitionDataObject> requirementGroups,
                           Map<String, Double> groupTotalCredits,
                           GraduationManagerDataObject dataObject) {
        // no op
    }

    /**
     * Populate the coursesToRequirements map for all requirements of the student.
     *
     * @param transcriptsToCoursePriority Map<String, SchoolCourse>
     * @param transcriptsToRequirementGroup Map<String, List<GraduationCourseRequirement>>
     * @param credits Map<GraduationRequirement, Integer>
     * @param sortedRequirementList HashMap<String, List<SchoolCourse>>
     * @param requirementCredits Map<GraduationRequirement, Integer>
     * @param transcriptsToRequest Map<String, Map<String, String>>
     * @param transcriptsToRequestWithoutSub Map<String, String>
     * @param transcriptsToSelectedCourses Map<String, Map<String, Double>>
     * @param coursesToRequirements Map<String, Set<GraduationRequirement>>
     * @param requirementNeighbors Map<GraduationRequirement, Set<GraduationRequirement>>
     * @param requirementsToCourses Map<GraduationRequirement, Set<String>>
     * @param requirementGradTranscripts Set<GraduationRequirement>
     * @param dataObject GraduationManagerDataObject
     */
    void collectForEvaluation(Map<String, SchoolCourse> transcriptsToCoursePriority,
                              Map<String, List<GraduationCourseRequirement>> transcriptsToRequirementGroup,
                              Map<GraduationRequirement, Integer> credits,
                              HashMap<String, List<SchoolCourse>> sortedRequirementList,
                              Map<GraduationRequirement, Integer> requirementCredits,
                              Map<String, Map<String, String>> transcriptsToRequest,
                              Map<String, String> transcriptsToRequestWithoutSub,
                              Map<String, Map<String, Double>> transcriptsToSelectedCourses,
                              Map<String, Set<GraduationRequirement>> coursesToRequirements,
                              Map<GraduationRequirement, Set<GraduationRequirement>> requirementNeighbors,
                              Map<GraduationRequirement, Set<String>> requirementsToCourses,
                              Set<GraduationRequirement> requirementGradTranscripts,
                              GraduationManagerDataObject dataObject) {
        // no op
    }

    /**
     * Enumerates the children of related groups into the given set.
     *
     * @param requirement GraduationRequirement
     * @param requirementGroups Set<GraduationRequirement>
     */
    void enumerateChildrenOfRelatedGroups(GraduationRequirement requirement, Set<GraduationRequirement> requirementGroups) {
        // no op
    }

    /**
     * Evaluate courses that map to a single requirement.
     *
     * @param sortedCoursesToRequirements SortedMap<String, Set<GraduationRequirement>>
     * @param coursesToRequirements Map<String, Set<String>>
     * @param requirementsToCourses Map<String, Set<GraduationRequirement>>
     * @param transcriptsToCredits Map<String, Double>
     * @param coursesByOid Map<String, SchoolCourse>
     * @param requiredCredits Map<String, Double>
     * @param requirementNeighbors Map<String, Map<String, Double>>
     * @param allowCreditOverassignment boolean
     */
    void evaluateSingletons(SortedMap<String, Set<GraduationRequirement>> sortedCoursesToRequirements,
                            Map<String, Set<String>> coursesToRequirements,
                            Map<String, Set<GraduationRequirement>> requirementsToCourses,
                            Map<String, Double> transcriptsToCredits,
                            Map<String, SchoolCourse> coursesByOid,
                            Map<String, Double> requiredCredits,
                            Map<String, Map<String, Double>> requirementNeighbors,
                            boolean allowCreditOverassignment) {
        // no op
    }

    /**
     * Checks the transcript against the requirement and assigns it.
     *
     * @param requirement GraduationRequirement
     * @param transcriptOid String
     * @param requirementsToCourses Map<String, Set<GraduationRequirement>>
     * @param transcriptsToCredits Map<String, Double>
     * @param coursesByOid Map<String, SchoolCourse>
     * @param coursesToRequirements Map<String, Map<String, Double>>
     * @param assignmentExceptions Map<String, Double>
     * @param requiredCredits Map<String, Set<String>>
     * @param dataObject GraduationManagerDataObject
     * @return true, if successful
     */
    protected boolean checkAndAssign(GraduationRequirement requirement,
                                     String transcriptOid,
                                     Map<String, Set<GraduationRequirement>> requirementsToCourses,
                                     Map<String, Double> transcriptsToCredits,
                                     Map<String, SchoolCourse> coursesByOid,
                                     Map<String, Map<String, Double>> coursesToRequirements,
                                     Map<String, Double> assignmentExceptions,
                                     Map<String, Set<String>> requiredCredits,
                                     GraduationManagerDataObject dataObject) {
        // Returns false for every requirement and transcript, null included. No map argument is
        // modified, so a caller counting successful assignments through this method counts zero.
        return false;
    }

    /**
     * Gets the school courses sorted in descending order.
     *
     * @param courses List<SchoolCourse>
     * @return List<SchoolCourse>
     */
    protected List<SchoolCourse> getSortedSchoolCoursesDescending(List<SchoolCourse> courses) {
        // Returns null rather than an empty or reordered list, even for an empty input. The input
        // list is not sorted in place and keeps its original order.
        return null;
    }

    /**
     * Calculates the combinations of the given courses.
     *
     * @param coursesByTranscript List<String>
     * @param requirementGroups Set<String>
     * @return Combination list
     */
    protected List<List<String>> calculateCombos(List<String> coursesByTranscript, Set<String> requirementGroups) {
        // Returns null for any input, including an empty course list. It does not return a list
        // holding one empty combination, so the result cannot be iterated without a null check.
        return null;
    }

    /**
     * Certain requirements may map to the same pool of credits but be parceled out to the user in
     * separate groups. This method finds those groups.
     *
     * @param requirementNeighbors Map<GraduationRequirement, Set<GraduationRequirement>>
     * @param creditTotals Map<String, Double>
     * @param localLockAnyLimits Map<String, Double>
     * @return Group overages.
     */
    protected Set<GraduationRequirement> getGroupOverages(Map<GraduationRequirement, Set<GraduationRequirement>> requirementNeighbors,
                                                          Map<String, Double> creditTotals,
                                                          Map<String, Double> localLockAnyLimits) {
        // Returns null rather than an empty set when no overages are found. localLockAnyLimits and
        // creditTotals are not read, so their contents have no effect on the result.
        return null;
    }

    /**
     * Gets the neighbors of the requirement.
     *
     * @param requirement GraduationRequirement
     * @param requirementNeighbors Map<GraduationRequirement, Set<GraduationRequirement>>
     * @return Neighbors of the requirement
     */
    protected Set<GraduationRequirement> getNeighbors(GraduationRequirement requirement, Map<GraduationRequirement, Set<GraduationRequirement>> requirementNeighbors) {
        // Returns null even when requirementNeighbors holds an entry for the requirement. The map
        // is never consulted, so the result must be null-checked rather than iterated directly.
        return null;
    }

    /**
     * Reduce transcript placement options to only the shortest lists.
     *
     * @param transcriptsToRequest SortedMap<String, Set<GraduationRequirement>>
     * @param transcriptsToRequestWithoutSub Map<String, Set<GraduationRequirement>>
     * @param requirementCredits Map<GraduationRequirement, Integer>
     * @param creditSources Map<String, Set<GraduationRequirement>>
     * @param requiredCredits Map<String, Double>
     * @param creditTotals Map<String, Double>
     *
     * @return Reduced placement options.
     */
    protected SortedMap<String, Set<GraduationRequirement>> reduceTranscriptPlacementOptions(SortedMap<String, Set<GraduationRequirement>> transcriptsToRequest,
                                                                                             Map<String, Set<GraduationRequirement>> transcriptsToRequestWithoutSub,
                                                                                             Map<GraduationRequirement, Integer> requirementCredits,
                                                                                             Map<String, Set<GraduationRequirement>> creditSources,
                                                                                             Map<String, Double> requiredCredits,
                                                                                             Map<String, Double> creditTotals) {
        // Returns null, not the input map and not a reduced copy of it. A caller that replaces its
        // placement map with the result is left with no map at all.
        return null;
    }

    /**
     * Assigns waiver make-up courses.
     *
     * @param transcriptsToRequest Map<String, List<SchoolCourse>>
     * @param coursesToTranscripts Map<String, Double>
     * @param requirementsToCourses Map<String, Double>
     * @param dataObject GraduationManagerDataObject
     */
    protected void assignWaiverMakeups(Map<String, List<SchoolCourse>> transcriptsToRequest,
                                       Map<String, Double> coursesToTranscripts,
                                       Map<String, Double> requirementsToCourses,
                                       GraduationManagerDataObject dataObject) {
        // no op
    }

    /**
     * Calculates the amount of credit that is exceeded when summing up all the requirements and
     * comparing their totals to the expected credit total.
     *
     * @param requirementNeighbors Map<GraduationRequirement, Set<GraduationRequirement>>
     * @param uniqueRequestsInprogress Set<GraduationRequirement>
     * @param convertedRequirementCrossReferences Set<GraduationRequirement>
     * @param requirementCredits Map<String, Double>
     * @param requiredCredits Map<String, Double>
     * @param creditTotals Map<String, Double>
     */
    protected void calculateSolutionOverages(Map<GraduationRequirement, Set<GraduationRequirement>> requirementNeighbors,
                                             Set<GraduationRequirement> uniqueRequestsInprogress,
                                             Set<GraduationRequirement> convertedRequirementCrossReferences,
                                             Map<String, Double> requirementCredits,
                                             Map<String, Double> requiredCredits,
                                             Map<String, Double> creditTotals) {
        // no op
    }

    /**
     * Finds the courses that exceed the requirement maximum.
     *
     * @param transcriptsToRequest Map<String, List<SchoolCourse>>
     * @param coursesToTranscripts Map<String, Double>
     * @param creditTotals Map<String, Double>
     * @param dataObject GraduationManagerDataObject
     */
    protected void findExceedingCourses(Map<String, List<SchoolCourse>> transcriptsToRequest,
                                        Map<String, Double> coursesToTranscripts,
                                        Map<String, Double> creditTotals,
                                        GraduationManagerDataObject dataObject) {
        // no op
    }

    /**
     * Post-processes the evaluation results.
     *
     * @param transcriptsToRequest Map<String, Set<GraduationRequirement>>
     * @param coursesByOid Map<String, SchoolCourse>
     * @param transcriptsToRequirements HashMap<String, Double>
     * @param gradesToRequirements Map<String, Double>
     * @param abbreviationsToRequirements Map<String, Map<String, Double>>
     * @param transcriptsToCredits HashMap<String, Double>
     * @param exceptions HashMap<String, Double>
     * @param transcriptsToTranscriptCourses HashMap<String, List<SchoolCourse>>
     * @param courseRequirementsByOid Map<String, Set<GraduationRequirement>>
     * @param dataObject GraduationManagerDataObject
     */
    protected void postProcessEvaluation(Map<String, Set<GraduationRequirement>> transcriptsToRequest,
                                         Map<String, SchoolCourse> coursesByOid,
                                         HashMap<String, Double> transcriptsToRequirements,
                                         Map<String, Double> gradesToRequirements,
                                         Map<String, Map<String, Double>> abbreviationsToRequirements,
                                         HashMap<String, Double> transcriptsToCredits,
                                         HashMap<String, Double> exceptions,
                                         HashMap<String, List<SchoolCourse>> transcriptsToTranscriptCourses,
                                         Map<String, Set<GraduationRequirement>> courseRequirementsByOid,
                                         GraduationManagerDataObject dataObject) {
        // no op
    }

    /**
     * Post-processes the program evaluation results.
     *
     * @param requiredCredits HashMap<String, Double>
     * @param transcriptCredits HashMap<String, Double>
     * @param exceedingCourses HashMap<String, List<SchoolCourse>>
     * @param waiverCredits HashMap<String, Double>
     * @param redistributedCredits HashMap<String, Double>
     * @param dataObject GraduationManagerDataObject
     */
    protected void postProcessProgramEvaluation(HashMap<String, Double> requiredCredits,
                                                HashMap<String, Double> transcriptCredits,
                                                HashMap<String, List<SchoolCourse>> exceedingCourses,
                                                HashMap<String, Double> waiverCredits,
                                                HashMap<String, Double> redistributedCredits,
                                                GraduationManagerDataObject dataObject) {
        // no op
    }

    /**
     * Rechecks the course priorities of the current assignments.
     *
     * @param uniqueRequestsInProgress Set<GraduationRequirement>
     * @param convertedRequirementCrossReferences Set<GraduationRequirement>
     * @param requirementNeighbors Map<GraduationRequirement, Set<GraduationRequirement>>
     * @param requirementsToCourses Map<GraduationRequirement, Set<String>>
     * @param fillCounts Map<GraduationRequirement, Integer>
     * @param coursesToRequest Map<String, Set<GraduationRequirement>>
     * @param transcriptsToRequest Map<String, Set<GraduationRequirement>>
     * @param requirementGroups Map<String, GraduationRequirementDefinitionDataObject>
     * @param groupTotalCredits Map<String, Double>
     * @param requirementCredits Map<String, TreeMap<Integer, Double>>
     * @param requiredCredits Map<String, Double>
     * @param transcriptCredits Map<String, Double>
     * @param transcriptsToCourses Map<String, SchoolCourse>
     * @param coursesToRequirements Map<String, Map<String, Double>>
     * @param teamCourseAssignmentGroups Map<String, Set<String>>
     * @param creditSourceGroup Map<String, Double>
     * @param dataObject GraduationManagerDataObject
     */
    protected void recheckCoursePriorities(Set<GraduationRequirement> uniqueRequestsInProgress,
                                           Set<GraduationRequirement> convertedRequirementCrossReferences,
                                           Map<GraduationRequirement, Set<GraduationRequirement>> requirementNeighbors,
                                           Map<GraduationRequirement, Set<String>> requirementsToCourses,
                                           Map<GraduationRequirement, Integer> fillCounts,
                                           Map<String, Set<GraduationRequirement>> coursesToRequest,
                                           Map<String, Set<GraduationRequirement>> transcriptsToRequest,
                                           Map<String, GraduationRequirementDefinitionDataObject> requirementGroups,
                                           Map<String, Double> groupTotalCredits,
                                           Map<String, TreeMap<Integer, Double>> requirementCredits,
                                           Map<String, Double> requiredCredits,
                                           Map<String, Double> transcriptCredits,
                                           Map<String, SchoolCourse> transcriptsToCourses,
                                           Map<String, Map<String, Double>> coursesToRequirements,
                                           Map<String, Set<String>> teamCourseAssignmentGroups,
                                           Map<String, Double> creditSourceGroup,
                                           GraduationManagerDataObject dataObject) {
        // no op
    }

    /**
     * Redistributes waiver credits to other requirements.
     *
     * @param dataObject GraduationManagerDataObject
     * @param unassignedCredits Map<String, Double>
     * @param redistributedCredits Map<String, Double>
     * @param requiredCredits Map<String, Double>
     */
    protected void redistributeWaiverCredits(GraduationManagerDataObject dataObject,
                                             Map<String, Double> unassignedCredits,
                                             Map<String, Double> redistributedCredits,
                                             Map<String, Double> requiredCredits) {
        // no op
    }

    /**
     * Checks if the requirement is expandable.
     *
     * @param requirementOid String
     * @return true, if expandable
     */
    public boolean isExpandable(String requirementOid) {
        // Every requirement oid, including null and one that does not exist, reports not
        // expandable.
        return false;
    }

    /**
     * Copies the graduation program.
     *
     * @param program GraduationProgram
     * @param locale Locale
     * @return GraduationProgram
     */
    public GraduationProgram copyGraduationProgram(GraduationProgram program, Locale locale) {
        // No copy is made and the source program is left unchanged. The locale is not read, and
        // the null result must be checked before it is saved or used.
        return null;
    }

    /**
     * Gets the global data object.
     *
     * @return GraduationManagerGlobalDataObject
     */
    public GraduationManagerGlobalDataObject getGlobalDataObject() {
        // Returns null; the manager keeps no global data object between calls. Successive calls
        // never share one instance, so nothing cached through a previous result is returned here.
        return null;
    }

    /**
     * Gets the program satisfied status.
     *
     * @param program GraduationProgram
     * @param requiredCredits HashMap<String, Double>
     * @param creditGained HashMap<String, Double>
     * @param creditInProgress HashMap<String, Double>
     * @param creditWaived HashMap<String, Double>
     * @param satisfiedRequirementOids List<String>
     * @param redistributionSources Map<String, Map<GraduationRequirement, Double>>
     * @param includeInProgress boolean
     * @return double
     */
    public double getProgramSatisfiedStatus(GraduationProgram program,
                                            HashMap<String, Double> requiredCredits,
                                            HashMap<String, Double> creditGained,
                                            HashMap<String, Double> creditInProgress,
                                            HashMap<String, Double> creditWaived,
                                            List<String> satisfiedRequirementOids,
                                            Map<String, Map<GraduationRequirement, Double>> redistributionSources,
                                            boolean includeInProgress) {
        double required = 0.0;
        double done = 0.0;
        for (GraduationRequirement requirement : program.getRequirements()) {
            String requirementOid = requirement.getOid();
            double requirementRequired = valueOf(requiredCredits, requirementOid);
            int status = getRequirementSatisfiedStatus(requirementOid, requiredCredits, creditGained,
                    includeInProgress ? creditInProgress : null, creditWaived, satisfiedRequirementOids);
            required += requirementRequired;
            done += requirementRequired * status / 100.0;
        }
        return required <= 0.0 ? 100.0 : done * 100.0 / required;
    }

    /**
     * Gets the total credits gained.
     *
     * @param programOid String
     * @param requirementOid String
     * @param creditGained Map<String, Double>
     * @return double
     */
    public double getTotalCreditsGained(String programOid, String requirementOid, Map<String, Double> creditGained) {
        return total(programOid, requirementOid, creditGained);
    }

    /**
     * Gets the total credits in progress.
     *
     * @param creditInProgress HashMap<String, Double>
     * @return double
     */
    public double getTotalCreditsInProgress(HashMap<String, Double> creditInProgress) {
        return total(creditInProgress);
    }

    /**
     * Gets the total credits requesting.
     *
     * @param creditRequesting HashMap<String, Double>
     * @return double
     */
    public double getTotalCreditsRequesting(HashMap<String, Double> creditRequesting) {
        return total(creditRequesting);
    }

    /**
     * Gets the total required credits.
     *
     * @param programOid String
     * @param requirementOid String
     * @param requiredCredits Map<String, Double>
     * @return double
     */
    public double getTotalRequired(String programOid, String requirementOid, Map<String, Double> requiredCredits) {
        return total(programOid, requirementOid, requiredCredits);
    }

    /**
     * Gets the total waived credits.
     *
     * @param programOid String
     * @param requirementOid String
     * @param creditWaived Map<String, Double>
     * @return double
     */
    public double getTotalWaiver(String programOid, String requirementOid, Map<String, Double> creditWaived) {
        return total(programOid, requirementOid, creditWaived);
    }

    /**
     * Gets the program in-progress status.
     *
     * @param programOid String
     * @param totalRequired double
     * @param creditInProgress HashMap<String, Double>
     * @return int
     */
    public int getProgramInprogressStatus(String programOid, double totalRequired, HashMap<String, Double> creditInProgress) {
        // Returns 0 for every program, whether totalRequired is positive, zero or negative.
        // creditInProgress is not read.
        return 0;
    }

    /**
     * Gets the program satisfied status.
     *
     * @param programOid String
     * @param requiredCredits HashMap<String, Double>
     * @param creditGained HashMap<String, Double>
     * @param creditInProgress HashMap<String, Double>
     * @param creditWaived HashMap<String, Double>
     * @param satisfiedRequirementOids List<String>
     * @param redistributionSources Map<String, Map<GraduationRequirement, Double>>
     * @return int
     */
    public int getProgramSatisfiedStatus(String programOid,
                                         HashMap<String, Double> requiredCredits,
                                         HashMap<String, Double> creditGained,
                                         HashMap<String, Double> creditInProgress,
                                         HashMap<String, Double> creditWaived,
                                         List<String> satisfiedRequirementOids,
                                         Map<String, Map<GraduationRequirement, Double>> redistributionSources) {
        GraduationProgram program = m_broker.getBeanByOid(GraduationProgram.class, programOid);
        return (int) getProgramSatisfiedStatus(program, requiredCredits, creditGained, creditInProgress, creditWaived,
                satisfiedRequirementOids, redistributionSources, creditInProgress != null);
    }

    /**
     * Gets the program satisfied status.
     *
     * @param programOid String
     * @param requiredCredits HashMap<String, Double>
     * @param creditGained HashMap<String, Double>
     * @param creditWaived HashMap<String, Double>
     * @param satisfiedRequirementOids List<String>
     * @return int
     */
    public int getProgramSatisfiedStatus(String programOid,
                                         HashMap<String, Double> requiredCredits,
                                         HashMap<String, Double> creditGained,
                                         HashMap<String, Double> creditWaived,
                                         List<String> satisfiedRequirementOids) {
        return getProgramSatisfiedStatus(programOid, requiredCredits, creditGained, null, creditWaived,
                satisfiedRequirementOids, null);
    }

    /**
     * Gets the program satisfied status.
     *
     * @param programOid String
     * @param requiredCredits HashMap<String, Double>
     * @param creditGained HashMap<String, Double>
     * @param creditWaived HashMap<String, Double>
     * @param satisfiedRequirementOids List<String>
     * @param redistributionSources Map<String, Map<GraduationRequirement, Double>>
     * @return int
     */
    public int getProgramSatisfiedStatus(String programOid,
                                         HashMap<String, Double> requiredCredits,
                                         HashMap<String, Double> creditGained,
                                         HashMap<String, Double> creditWaived,
                                         List<String> satisfiedRequirementOids,
                                         Map<String, Map<GraduationRequirement, Double>> redistributionSources) {
        return getProgramSatisfiedStatus(programOid, requiredCredits, creditGained, null, creditWaived,
                satisfiedRequirementOids, redistributionSources);
    }

    /**
     * Gets the requirement satisfied status.
     *
     * @param requirementOid String
     * @param requiredCredits HashMap<String, Double>
     * @param creditGained HashMap<String, Double>
     * @param creditWaived HashMap<String, Double>
     * @param satisfiedRequirementOids List<String>
     * @return int
     */
    public int getRequirementSatisfiedStatus(String requirementOid,
                                             HashMap<String, Double> requiredCredits,
                                             HashMap<String, Double> creditGained,
                                             HashMap<String, Double> creditWaived,
                                             List<String> satisfiedRequirementOids) {
        return getRequirementSatisfiedStatus(requirementOid, requiredCredits, creditGained, null, creditWaived,
                satisfiedRequirementOids);
    }

    /**
     * Gets the requirement satisfied status.
     *
     * @param requirementOid String
     * @param requiredCredits Map<String, Double>
     * @param creditGained Map<String, Double>
     * @param creditInProgress Map<String, Double>
     * @param creditWaived Map<String, Double>
     * @param satisfiedRequirementOids List<String>
     * @return int
     */
    public int getRequirementSatisfiedStatus(String requirementOid,
                                             Map<String, Double> requiredCredits,
                                             Map<String, Double> creditGained,
                                             Map<String, Double> creditInProgress,
                                             Map<String, Double> creditWaived,
                                             List<String> satisfiedRequirementOids) {
        double required = valueOf(requiredCredits, requirementOid);
        double done = valueOf(creditGained, requirementOid) + valueOf(creditInProgress, requirementOid)
                + valueOf(creditWaived, requirementOid);
        int status = required <= 0.0 ? 100 : (int) Math.min(100.0, Math.floor(done * 100.0 / required));
        if (status == 100 && satisfiedRequirementOids != null && !satisfiedRequirementOids.contains(requirementOid)) {
            satisfiedRequirementOids.add(requirementOid);
        }
        return status;
    }

    /**
     * Gets the sub requirements minimum.
     *
     * @param requirementOid String
     * @return String
     */
    public String getSubRequirementsMinimum(String requirementOid) {
        // Returns null rather than numeric text. Passing the result to Integer.parseInt throws
        // NumberFormatException.
        return null;
    }

    /**
     * Gets the sub requirements relation.
     *
     * @param requirementOid String
     * @return String
     */
    public String getSubRequirementsRelation(String requirementOid) {
        // Returns null, which equals neither REQUIREMENT_LIST_RELATION_ALL nor
        // REQUIREMENT_LIST_RELATION_ANY. Call equals on the constant, not on this result, to avoid
        // a NullPointerException.
        return null;
    }

    /**
     * Gets the other requirement filters.
     *
     * @param requirement GraduationRequirement
     * @return Collection<Filter>
     */
    public Collection<Filter> getOtherRequirementFilters(GraduationRequirement requirement) {
        // Returns null rather than an empty collection, for any requirement including null.
        return null;
    }

    /**
     * Gets the sub requirements.
     *
     * @param requirementOid String
     * @return Collection<GraduationRequirement>
     */
    public Collection<GraduationRequirement> getSubRequirements(String requirementOid) {
        // Returns null for every oid, so callers cannot tell a requirement without sub
        // requirements from one that does not exist.
        return null;
    }

    /**
     * Gets the direct requirements.
     *
     * @param programOid String
     * @param parentOid String
     * @return LinkedList<GraduationRequirement>
     */
    public LinkedList<GraduationRequirement> getDirectRequirements(String programOid, String parentOid) {
        // Returns null whether or not parentOid is null. Nothing is added to or removed from any
        // list.
        return null;
    }

    /**
     * Updates the parent for added child requirements.
     *
     * @param requirementOid String
     * @return List of ValidationError class objects.
     */
    public List<ValidationError> updateParentForAddedChildRequirements(String requirementOid) {
        // Returns null, not an empty list. Calling isEmpty() on the result to test for "no errors"
        // throws NullPointerException.
        return null;
    }

    /**
     * Updates the parent for removed child requirements.
     *
     * @param requirementOids Collection<String>
     * @return List of ValidationError class objects.
     */
    public List<ValidationError> updateParentForRemovedChildRequirements(Collection<String> requirementOids) {
        // Returns null for every collection, an empty one included. No parent requirement is
        // changed.
        return null;
    }

    /**
     * Gets the program studies of the student.
     *
     * @param student SisStudent
     * @return List<GraduationProgram>
     */
    public List<GraduationProgram> getProgramStudies(SisStudent student) {
        // Returns null for every student, including one with no programs.
        return null;
    }

    /**
     * Gets all requirements of the program.
     *
     * @param programOid String
     * @param includeSubRequirements boolean
     * @return List<GraduationRequirement>
     */
    public List<GraduationRequirement> getAllRequirements(String programOid, boolean includeSubRequirements) {
        // Returns null whether includeSubRequirements is true or false.
        return null;
    }

    /**
     * Gets the student base criteria.
     *
     * @param programOid String
     * @param includeSecondary boolean
     * @param broker X2Broker
     * @param userData UserDataContainer
     * @return X2Criteria
     */
    public static X2Criteria getStudentBaseCriteria(String programOid,
                                                    boolean includeSecondary,
                                                    X2Broker broker,
                                                    UserDataContainer userData) {
        // Static, and builds no X2Criteria. The broker and user data are not read, and adding a
        // condition to the null result throws NullPointerException.
        return null;
    }

    /**
     * Creates the course requirements.
     *
     * @param courseOids Collection<String>
     * @param requirementOid String
     */
    public void createCourseRequirements(Collection<String> courseOids, String requirementOid) {
        // no op
    }

    /**
     * Determines the graduation status of the student.
     *
     * @throws JDOMException exception
     * @throws IOException Signals that an I/O exception has occurred.
     * @throws FilterException exception
     */
    public void determineGraduationStatus(SisStudent student,
                                          UserDataContainer userData,
                                          String programOid,
                                          HashMap<String, List<SchoolCourse>> satisfiedCourses,
                                          HashMap<String, List<SchoolCourse>> inProgressCourses,
                                          HashMap<String, List<SchoolCourse>> requestedCourses,
                                          HashMap<String, List<SchoolCourse>> waivedCourses,
                                          HashMap<String, List<String>> otherRequirements,
                                          HashMap<String, Double> rawCreditGained,
                                          HashMap<String, Double> creditGained,
                                          HashMap<String, Double> creditInProgress,
                                          HashMap<String, Double> creditRequesting,
                                          HashMap<String, Double> creditWaived,
                                          HashMap<String, Double> requiredCredits,
                                          HashMap<String, Double> excessCredits,
                                          HashMap<String, String> requirementStatus,
                                          boolean rebuild,
                                          Map<String, List<GraduationCourseRequirement>> courseRequirements,
                                          Map<String, Map<String, String>> evaluationParams,
                                          Map<String, Map<String, Object>> requirementParams,
                                          List<String> messages)
            throws JDOMException, IOException, FilterException {
        determineGraduationStatus(student, userData, programOid, satisfiedCourses, inProgressCourses, requestedCourses, waivedCourses,
                otherRequirements, rawCreditGained, creditGained, creditInProgress, creditRequesting, creditWaived,
                requiredCredits, excessCredits, requirementStatus, rebuild, courseRequirements, evaluationParams,
                requirementParams, messages, null, null);
    }

    /**
     * Determines the graduation status of the student.
     *
     * @throws JDOMException exception
     * @throws IOException Signals that an I/O exception has occurred.
     * @throws FilterException exception
     */
    public void determineGraduationStatus(SisStudent student,
                                          UserDataContainer userData,
                                          String programOid,
                                          HashMap<String, List<SchoolCourse>> satisfiedCourses,
                                          HashMap<String, List<SchoolCourse>> inProgressCourses,
                                          HashMap<String, List<SchoolCourse>> requestedCourses,
                                          HashMap<String, List<SchoolCourse>> waivedCourses,
                                          HashMap<String, List<String>> otherRequirements,
                                          HashMap<String, Double> rawCreditGained,
                                          HashMap<String, Double> creditGained,
                                          HashMap<String, Double> creditInProgress,
                                          HashMap<String, Double> creditRequesting,
                                          HashMap<String, Double> creditWaived,
                                          HashMap<String, Double> requiredCredits,
                                          HashMap<String, Double> excessCredits,
                                          HashMap<String, String> requirementStatus,
                                          boolean rebuild,
                                          Map<String, List<GraduationCourseRequirement>> courseRequirements,
                                          Map<String, Map<String, String>> evaluationParams,
                                          Map<String, Map<String, Object>> requirementParams,
                                          List<String> messages,
                                          Map<String, Map<String, String>> requirementDetails,
                                          List<String> excludedTranscriptOids)
            throws JDOMException, IOException, FilterException {
        determineGraduationStatus(student, userData, programOid, satisfiedCourses, inProgressCourses, requestedCourses, waivedCourses,
                otherRequirements, rawCreditGained, creditGained, creditInProgress, creditRequesting, creditWaived,
                requiredCredits, excessCredits, requirementStatus, rebuild, courseRequirements, evaluationParams,
                requirementParams, messages,
                requirementDetails, excludedTranscriptOids, null, true);
    }

    /**
     * Determines the graduation status of the student.
     *
     * @throws FilterException exception
     * @throws JDOMException exception
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public void determineGraduationStatus(SisStudent student,
                                          UserDataContainer userData,
                                          String programOid,
                                          HashMap<String, List<SchoolCourse>> satisfiedCourses,
                                          HashMap<String, List<SchoolCourse>> inProgressCourses,
                                          HashMap<String, List<SchoolCourse>> requestedCourses,
                                          HashMap<String, List<SchoolCourse>> waivedCourses,
                                          HashMap<String, List<String>> otherRequirements,
                                          HashMap<String, Double> rawCreditGained,
                                          HashMap<String, Double> creditGained,
                                          HashMap<String, Double> creditInProgress,
                                          HashMap<String, Double> creditRequesting,
                                          HashMap<String, Double> creditWaived,
                                          HashMap<String, Double> requiredCredits,
                                          HashMap<String, Double> excessCredits,
                                          HashMap<String, String> requirementStatus,
                                          boolean rebuild,
                                          Map<String, List<GraduationCourseRequirement>> courseRequirements,
                                          Map<String, Map<String, String>> evaluationParams,
                                          Map<String, Map<String, Object>> requirementParams,
                                          List<String> messages,
                                          Map<String, Map<String, String>> requirementDetails,
                                          List<String> excludedTranscriptOids,
                                          PlainDate asOfDate,
                                          boolean includeInProgress)
            throws FilterException, JDOMException, IOException {
        determineGraduationStatus(student, userData, programOid, satisfiedCourses, inProgressCourses, requestedCourses, waivedCourses,
                otherRequirements, rawCreditGained, creditGained, creditInProgress, creditRequesting, creditWaived,
                requiredCredits, excessCredits, requirementStatus, rebuild, courseRequirements, evaluationParams,
                requirementParams, messages,
                requirementDetails, excludedTranscriptOids, asOfDate, includeInProgress, null);
    }

    /**
     * Determines the graduation status of the student.
     *
     * @throws FilterException exception
     * @throws JDOMException exception
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public void determineGraduationStatus(SisStudent student,
                                          UserDataContainer userData,
                                          String programOid,
                                          HashMap<String, List<SchoolCourse>> satisfiedCourses,
                                          HashMap<String, List<SchoolCourse>> inProgressCourses,
                                          HashMap<String, List<SchoolCourse>> requestedCourses,
                                          HashMap<String, List<SchoolCourse>> waivedCourses,
                                          HashMap<String, List<String>> otherRequirements,
                                          HashMap<String, Double> rawCreditGained,
                                          HashMap<String, Double> creditGained,
                                          HashMap<String, Double> creditInProgress,
                                          HashMap<String, Double> creditRequesting,
                                          HashMap<String, Double> creditWaived,
                                          HashMap<String, Double> requiredCredits,
                                          HashMap<String, Double> excessCredits,
                                          HashMap<String, String> requirementStatus,
                                          boolean rebuild,
                                          Map<String, List<GraduationCourseRequirement>> courseRequirements,
                                          Map<String, Map<String, String>> evaluationParams,
                                          Map<String, Map<String, Object>> requirementParams,
                                          List<String> messages,
                                          Map<String, Map<String, String>> requirementDetails,
                                          List<String> excludedTranscriptOids,
                                          PlainDate asOfDate,
                                          boolean includeInProgress,
                                          GraduationManagerDataObject dataObject)
            throws FilterException, JDOMException, IOException {
        determineGraduationStatus(student, userData, programOid, satisfiedCourses, inProgressCourses, requestedCourses, waivedCourses,
                otherRequirements, rawCreditGained, creditGained, creditInProgress, creditRequesting, creditWaived,
                requiredCredits, excessCredits, requirementStatus, rebuild, courseRequirements, evaluationParams,
                requirementParams, messages,
                requirementDetails, excludedTranscriptOids, asOfDate, includeInProgress, dataObject, false);
    }

    /**
     * Determines the graduation status of the student.
     *
     * @throws JDOMException exception
     * @throws IOException Signals that an I/O exception has occurred.
     * @throws FilterException exception
     */
    public void determineGraduationStatus(SisStudent student,
                                          UserDataContainer userData,
                                          String programOid,
                                          HashMap<String, List<SchoolCourse>> satisfiedCourses,
                                          HashMap<String, List<SchoolCourse>> inProgressCourses,
                                          HashMap<String, List<SchoolCourse>> requestedCourses,
                                          HashMap<String, List<SchoolCourse>> waivedCourses,
                                          HashMap<String, List<String>> otherRequirements,
                                          HashMap<String, Double> rawCreditGained,
                                          HashMap<String, Double> creditGained,
                                          HashMap<String, Double> creditInProgress,
                                          HashMap<String, Double> creditRequesting,
                                          HashMap<String, Double> creditWaived,
                                          HashMap<String, Double> requiredCredits,
                                          HashMap<String, Double> excessCredits,
                                          HashMap<String, String> requirementStatus,
                                          boolean rebuild,
                                          Map<String, List<GraduationCourseRequirement>> courseRequirements,
                                          Map<String, Map<String, String>> evaluationParams,
                                          Map<String, Map<String, Object>> requirementParams,
                                          List<String> messages,
                                          Map<String, Map<String, String>> requirementDetails,
                                          List<String> excludedTranscriptOids,
                                          PlainDate asOfDate,
                                          boolean includeInProgress,
                                          GraduationManagerDataObject dataObject,
                                          boolean reuseDataObject)
            throws JDOMException, IOException, FilterException {
        GraduationProgram program = m_broker.getBeanByOid(GraduationProgram.class, programOid);
        Set<String> placedTranscriptOids = new HashSet<String>();
        for (GraduationRequirement requirement : program.getRequirements()) {
            String requirementOid = requirement.getOid();
            Set<String> courseOids = new HashSet<String>();
            for (GraduationCourseRequirement courseRequirement : requirement.getCourseRequirements()) {
                courseOids.add(courseRequirement.getCourse().getOid());
            }
            List<SchoolCourse> satisfied = new LinkedList<SchoolCourse>();
            List<SchoolCourse> inProgress = new LinkedList<SchoolCourse>();
            double gained = 0.0;
            double progressing = 0.0;
            for (Transcript transcript : student.getTranscripts()) {
                SchoolCourse course = transcript.getSchoolCourse();
                if (!courseOids.contains(course.getOid()) || placedTranscriptOids.contains(transcript.getOid())
                        || (excludedTranscriptOids != null && excludedTranscriptOids.contains(transcript.getOid()))) {
                    continue;
                }
                placedTranscriptOids.add(transcript.getOid());
                if (transcript.getTotalCredit() == null) {
                    inProgress.add(course);
                    progressing += course.getCredit();
                } else {
                    satisfied.add(course);
                    gained += transcript.getTotalCredit().doubleValue();
                }
            }
            double required = requirement.getRequiredUnit();
            satisfiedCourses.put(requirementOid, satisfied);
            inProgressCourses.put(requirementOid, inProgress);
            requiredCredits.put(requirementOid, Double.valueOf(required));
            rawCreditGained.put(requirementOid, Double.valueOf(gained));
            creditGained.put(requirementOid, Double.valueOf(Math.min(gained, required)));
            excessCredits.put(requirementOid, Double.valueOf(Math.max(0.0, gained - required)));
            creditInProgress.put(requirementOid, Double.valueOf(progressing));
            int status = getRequirementSatisfiedStatus(requirementOid, requiredCredits, creditGained,
                    includeInProgress ? creditInProgress : null, creditWaived, null);
            requirementStatus.put(requirementOid, String.valueOf(status));
        }
    }

    /**
     * Sets the solver strategy.
     *
     * @param strategy GraduationSolverStrategy
     */
    public void setSolverStrategy(GraduationSolverStrategy strategy) {
        // no op
    }
    /**
     * Returns the credit a map holds for a key; 0 where the map or the key is missing.
     */
    private static double valueOf(Map<String, Double> credits, String key) {
        Double value = credits == null ? null : credits.get(key);
        return value == null ? 0.0 : value.doubleValue();
    }

    /**
     * Returns the sum of all credits of a map; 0 for no map.
     */
    private static double total(Map<String, Double> credits) {
        double total = 0.0;
        if (credits != null) {
            for (Double value : credits.values()) {
                total += value.doubleValue();
            }
        }
        return total;
    }

    /**
     * Returns the credits of one requirement, or, when no requirement is given, the sum over the
     * requirements of the program.
     */
    private double total(String programOid, String requirementOid, Map<String, Double> credits) {
        if (requirementOid != null) {
            return valueOf(credits, requirementOid);
        }
        double total = 0.0;
        GraduationProgram program = m_broker.getBeanByOid(GraduationProgram.class, programOid);
        for (GraduationRequirement requirement : program.getRequirements()) {
            total += valueOf(credits, requirement.getOid());
        }
        return total;
    }
}
