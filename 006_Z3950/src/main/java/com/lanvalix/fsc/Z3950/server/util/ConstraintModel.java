package com.lanvalix.fsc.Z3950.server.util;

/**
 * One entry of a parsed RPN query in prefix order: an operator (type AND, OR, NOT), a term (type
 * TERM, with its translated Bib-1 attributes and the search text in model), or a clause already
 * built from others (type PRODUCTION or PRODUCTION_L, whose bibSet holds the matching bib ids when
 * they are known).
 */
public class ConstraintModel {

    public String type;
    public String semantic;
    public String relation;
    public String position;
    public String structure;
    public String truncation;
    public String completeness;
    public String model;
    public long[] bibSet;

    public ConstraintModel(String type) {
        this.type = type;
    }

    /** A copy; the bib id set is shared, as it is only ever replaced, not changed. */
    public ConstraintModel(ConstraintModel other) {
        this.type = other.type;
        this.semantic = other.semantic;
        this.relation = other.relation;
        this.position = other.position;
        this.structure = other.structure;
        this.truncation = other.truncation;
        this.completeness = other.completeness;
        this.model = other.model;
        this.bibSet = other.bibSet;
    }

    @Override
    public String toString() {
        return toString(false);
    }

    /** One line per entry; withIds adds the bib ids of a clause. */
    public String toString(boolean withIds) {
        StringBuffer sb = new StringBuffer("  " + type);
        if (semantic != null) {
            sb.append(" semantic=").append(semantic).append(" relation=").append(relation).append(" position=")
                .append(position).append(" structure=").append(structure).append(" truncation=").append(truncation)
                .append(" completeness=").append(completeness).append(" model=").append(model);
        }
        if (withIds && bibSet != null) {
            sb.append(" bibSet=").append(java.util.Arrays.toString(bibSet));
        }
        return sb.append('\n').toString();
    }
}
