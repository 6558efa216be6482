/*
 * Service types with fixed integer codes 0 and 1, which getValue returns independently of
 * declaration order.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

public enum SecurityKeyServiceType
{
    FOLLETTSHELF(0), DCPI(1);


    private final int value;

    SecurityKeyServiceType( int i )
    {
        this.value = i;
    }

    public int getValue()
    {
        return this.value;
    }
}
