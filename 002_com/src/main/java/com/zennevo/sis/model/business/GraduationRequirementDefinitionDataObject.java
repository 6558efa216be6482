package com.zennevo.sis.model.business;

import com.lanvalix.fsc.core.k12.business.X2Broker;
import com.lanvalix.fsc.core.k12.web.nav.Filter;
import com.zennevo.sis.model.beans.GraduationRequirement;

import java.util.Collection;

/**
 * Definition data of a graduation requirement used in graduation calculation.
 */
public class GraduationRequirementDefinitionDataObject {
    /**
     * Instantiates a new graduation requirement definition data object.
     */
    public GraduationRequirementDefinitionDataObject() {
        // no op
    }

    /**
     * Instantiates a new graduation requirement definition data object.
     *
     * @param definitionDataType int
     * @param childRequirements Collection<GraduationRequirement>
     * @param parentRequirementOid String
     * @param minimumRequirements int
     * @param otherRequirementFilters Collection<Filter>
     * @param childRelationType String
     */
    public GraduationRequirementDefinitionDataObject(int definitionDataType,
                                                     Collection<GraduationRequirement> childRequirements,
                                                     String parentRequirementOid,
                                                     int minimumRequirements,
                                                     Collection<Filter> otherRequirementFilters,
                                                     String childRelationType) {
        // no op
    }

    /**
     * Checks if is group definition.
     *
     * @return true, if is group definition
     */
    public boolean isGroupDefinition() {
        // Both this and isOtherDefinition return false, so a definition is never classified as
        // either kind.
        return false;
    }

    /**
     * Checks if is a definition for other criteria.
     *
     * @return true, if other definition
     */
    public boolean isOtherDefinition() {
        return false;
    }

    /**
     * Checks if the definition is valid.
     *
     * @return true, if is valid
     */
    public boolean isValid() {
        // Reports invalid for every instance, whichever constructor built it and whatever was
        // passed.
        return false;
    }

    /**
     * Gets the definition data type.
     *
     * @return int
     */
    public int getDefinitionDataType() {
        // The type passed to the six-argument constructor is not kept, so 0 is returned for every
        // instance.
        return 0;
    }

    /**
     * Gets the minimum child requirements needed to satisfy this group.
     *
     * @return int
     */
    public int getMinimumRequirements() {
        // The minimum passed to the constructor is not kept. With 0, a test of the form count >=
        // minimum holds even for a group with no children.
        return 0;
    }

    /**
     * Build evaluation definition.
     *
     * @return String
     */
    public String buildEvaluationDefinition() {
        return null;
    }

    /**
     * Gets the child relation type.
     *
     * @return the child relation type
     */
    public String getChildRelationType() {
        // Returns null, which equals neither relation constant of GraduationManager.
        return null;
    }

    /**
     * Gets the requirement oid.
     *
     * @return Requirement oid
     */
    public String getRequirementOid() {
        return null;
    }

    /**
     * Gets the other requirement filters.
     *
     * @return Other requirement filters
     */
    public Collection<Filter> getFilters() {
        return null;
    }

    /**
     * Gets the child requirements.
     *
     * @return the childRequirements
     */
    public Collection<GraduationRequirement> getChildRequirements() {
        return null;
    }

    /**
     * Gets the child requirement oids.
     *
     * @return Child requirement oids
     */
    public Collection<String> getChildRequirementOids() {
        // Returns null even when child requirements were passed to the constructor.
        return null;
    }

    /**
     * Parse requirement.
     *
     * @param requirement GraduationRequirement
     * @param broker X2Broker
     * @return Graduation requirement definition data object
     */
    public static GraduationRequirementDefinitionDataObject parseRequirement(GraduationRequirement requirement,
                                                                             X2Broker broker) {
        // Static; the broker is not used, so no database read happens, and the result is null for
        // every requirement.
        return null;
    }
}
