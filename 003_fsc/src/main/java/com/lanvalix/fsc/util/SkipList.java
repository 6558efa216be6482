/*
 * Keeps key-value pairs in a skip list ordered by SLNode.compareTo: the header's forward array
 * starts one linked list per level, level 0 holding every entry and each higher level a random
 * subset of it. locateNode walks down from curLevel and records the last node before the key on
 * each level. put, delete, get and search all build on it, and put and delete use the recorded
 * predecessors to splice links. Node levels are drawn with chance 1/4 per step and capped at
 * maxLevel, which the expected size fixes at construction.
 */
package com.lanvalix.fsc.util;

public class SkipList {

    /**
     * Built with a null key; forward[i] is the first node of the level-i list.
     */
    private SLNode header;
    /**
     * Highest level that may hold entries; searches begin here, put raises it and delete lowers
     * it.
     */
    private int curLevel;
    /**
     * Top index of every forward array, fixed for the list's life; empty() keeps it.
     */
    private int maxLevel;

    public SkipList() {
        this(10000);
    }

    public SkipList(long expectedNodes) {
        // Sizes below 100 are raised to 100, which gives maxLevel 3.
        if (expectedNodes < 100) {
            expectedNodes = 100;
        }

        curLevel = 0;
        // ceil(log4(n)) - 1: the default 10000 gives log4 of about 6.64, so 7 - 1 = 6, and levels
        // 0 to 6.
        maxLevel = (int) Math.ceil(Math.log(expectedNodes) / Math.log(4)) - 1;
        // Header and terminal node are built directly, not through createNode, so an override of
        // createNode only affects nodes made later, including those from empty().
        header = new SLNode(null, null, maxLevel);
        SLNode nullNode = new SLNode(null, null, maxLevel);

        for (int i = 0;i <= maxLevel;i++) {
            header.forward[i] = nullNode;
        }
    }

    public boolean containsKey(Object newKey) {
        SLNode node = search(newKey);
        // search yields the first node at or after the key, so only a compareTo of 0 means the key
        // is present.
        return ((node != null) && (node.compareTo(newKey) == 0));
    }

    protected SLNode createNode(Object newKey, Object newValue, int level) {
        return new SLNode(newKey, newValue, level);
    }

    public void delete(Object key) {
        if (key == null) {
            return;
        }
        // search for predecessor
        SLNode[] update = new SLNode[maxLevel + 1];
        SLNode node = locateNode(key, update);
        if (node.compareTo(key) == 0) {
            // Only levels up to curLevel can link to the node; at each, unlink it only where the
            // recorded predecessor points to it, since a node of lower level is absent from the
            // upper lists.
            for (int i = 0;i <= curLevel;i++) {
                if (update[i].forward[i] == node) {
                    update[i].forward[i] = node.forward[i];
                }
            }

            node = null;
            // Drop top levels whose first node has a null key, treating them as holding no
            // entries, so later searches start lower.
            while ((curLevel > 0) &&
                    (header.forward[curLevel].key == null)) {
                curLevel--;
            }
        }
    }

    public void empty() {
        curLevel = 0;
        // Replacing the header discards every node at once; maxLevel stays as set in the
        // constructor.
        header = createNode(null, null, maxLevel);
        SLNode nullNode = createNode(null, null, maxLevel);

        for (int i = 0;i <= maxLevel;i++) {
            header.forward[i] = nullNode;
        }
    }

    public Object get(Object key) {
        SLNode node = null;

        if (key != null) {
            // A read-only lookup needs no update array.
            node = locateNode(key, null);

            if (node.compareTo(key) != 0) {
                node = null;
            }
        }

        return ((node == null) ? null : node.value);
    }

    public int getCurLevel() {
        return curLevel;
    }

    public SLNode getHeader() {
        return header;
    }

    public String[] getKeys() {
        int n = 0;
        // size() walks the whole list once before this second walk starts.
        String[] keys = new String[size()];
        // The empty string sorts first, so this starts at the smallest key.
        SLNode node = search("");

        while (node != null) {
            keys[n++] = node.key;
            node = node.getNext();
        }

        return keys;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public Object[] getValues() {
        int nbValues = 0;
        Object[] objects = new Object[size()];
        // Same walk as getKeys, so values come out in key order, index for index with getKeys.
        SLNode node = search("");

        while (node != null) {
            objects[nbValues++] = node.value;
            node = node.getNext();
        }

        return objects;
    }

    protected SLNode locateNode(Object key, SLNode[] update) {
        SLNode node = header;

        // From the top level down, move right while the next node sorts before the key; the node
        // where a level stops is that level's predecessor, and the next level continues from it
        // rather than from the header.
        for (int i = curLevel;i >= 0;i--) {
            while ((node.forward[i] != null) &&
                              (node.forward[i].compareTo(key) < 0)) {
                node = node.forward[i]; // lateral search
            }

            if (update != null) {
                update[i] = node;
            }
        }

        // The level-0 successor of the last predecessor is the first node whose key is not less
        // than the searched key.
        return (node.forward[0]);
    }

    public void put(Object newKey,
                    Object newValue) {
        if (newKey == null) {
            return;
        }

        // search for predecessor
        SLNode[] update = new SLNode[maxLevel + 1];
        SLNode node = locateNode(newKey, update);

        if (node.compareTo(newKey) == 0) {

            // update mapping -- name matches; replace value
            node.value = newValue;
        } else {

            // create new node
            int newLevel = 0;

            // calc random level for node
            while ((newLevel < maxLevel) &&
                              (Math.random() < .25F)) {
                newLevel++;
            }

            if (newLevel > curLevel) {

                // update update with references to head;
                // this prevents dangling references in the update list
                for (int i = curLevel + 1;i <= newLevel;i++) {
                    update[i] = header;
                }

                curLevel = newLevel;
            }

            // create node for new entry
            node = createNode(newKey, newValue, newLevel);

            // insert new node
            for (int i = 0;i <= newLevel;i++) {
                // At each level the new node takes over the predecessor's link, then the
                // predecessor points to it; swapping these two steps would lose the rest of the
                // list.
                node.forward[i] = update[i].forward[i];
                update[i].forward[i] = node;
            }
        }
    }

    public SLNode search(Object key) {
        SLNode node = null;
        if (key != null) {
            node = locateNode(key, null);
            // A result whose key equals SLNode.MAXKEY is reported as absent.
            if (node.key.equals(SLNode.MAXKEY)) {
                node = null;
            }
        }
        return node;
    }

    public int size() {
        // No count is stored; each call walks level 0 to the end, so it takes time linear in the
        // number of entries.
        SLNode n = header.forward[0];
        if (n.key.equals(SLNode.MAXKEY)) {
            n = null;
        }
        int nbEntries = 0;
        while (n != null) {
            nbEntries++;
            n = n.getNext();
        }
        return nbEntries;
    }
}
