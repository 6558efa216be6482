package com.lanvalix.fsc.destiny.util.containers;

import java.io.Serializable;

/**
 * Two values handed on together; equal when both sides are equal.
 */
public class TupleContainer<L, R> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final L leftSide;
    private final R rightSide;

    public TupleContainer(L leftSide, R rightSide) {
        this.leftSide = leftSide;
        this.rightSide = rightSide;
    }

    public L getLeftSide() {
        return leftSide;
    }

    public R getRightSide() {
        return rightSide;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof TupleContainer)) {
            return false;
        }
        TupleContainer<?, ?> that = (TupleContainer<?, ?>) other;
        return same(leftSide, that.leftSide) && same(rightSide, that.rightSide);
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        return (leftSide == null ? 0 : leftSide.hashCode()) * 31 + (rightSide == null ? 0 : rightSide.hashCode());
    }
}
