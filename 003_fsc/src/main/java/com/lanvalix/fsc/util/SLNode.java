/*
 * Holds one skip-list entry: a string key, its value and an array of forward links, one per level.
 * Keys compare case-insensitively, and a node keyed MAXKEY marks the end of the list for getNext.
 */
package com.lanvalix.fsc.util;

/**
 * A single node in a skip list.  Simple container class.
 * Used by the SkipList class.
 */
public final class SLNode
{
    static final byte[] MAXKEYBUF = new byte[] { (byte)0xFF, (byte)0xFF,
                                                 (byte)0xFF, (byte)0xFF,
                                                 (byte)0xFF, (byte)0xFF,
                                                 (byte)0xFF, (byte)0xFF };
    static final String MAXKEY = new String( MAXKEYBUF );

    public static boolean isJava2 = false;

    public String key;
    public Object value;
    SLNode[] forward;

    static
    {
        String vmVersion = System.getProperty( "java.vm.version", "1.0.0" );
        // Picks compareToIgnoreCase when the third character of the VM version is above '1'; for
        // example "1.2.0" gives true.
        isJava2 = vmVersion.charAt( 2 ) > '1';
    }

    public SLNode( Object key, Object value, int level )
    {
        this.key = (key == null ? MAXKEY : key.toString());
        this.value = value;
        // Level n gets n + 1 links, so getLevel returns n and forward[0] is the bottom-level
        // successor that getNext reads.
        forward = new SLNode[ level + 1 ];
    }
    public int compareTo( Object obj )
    {
        // 1.2 or generic JDK check
        return (isJava2 ? key.compareToIgnoreCase( obj.toString() )
                        : key.toLowerCase().compareTo( obj.toString().toLowerCase() ));
    }
    public int getLevel()
    {
        return forward.length - 1;
    }
    public SLNode getNext()
    {
        return ((forward[ 0 ].key).equals( MAXKEY ) ? null : forward[ 0 ]);
    }
}
