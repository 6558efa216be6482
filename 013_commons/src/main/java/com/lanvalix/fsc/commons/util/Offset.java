package com.lanvalix.fsc.commons.util;

/**
 * Class for holding a simple offset in an object (to avoid creating locals).
 */
public class Offset
{
    /**
     * Mutable, so a callee can advance a position that its caller then reads.
     */
    public int offset = 0;
}
