package com.zennevo.sis.model.business.graduation;

/**
 * The strategy that places transcripts on graduation requirements.
 */
public interface GraduationSolverStrategy {
}
