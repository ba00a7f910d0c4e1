/*
 * Collects boolean values into a growable array and hands back an exact-length copy; add grows
 * storage before each write, so tail always stays within columnData.
 */
package com.mathworks.toolbox.database.utilities;

/**
 * This class implements an ArrayList for boolean data types.
 */
public class booleanArrayList 
{
    protected boolean[] columnData;
    protected int tail;
 
    public booleanArrayList(int capacity) 
    {
        columnData = new boolean[capacity];
        tail = 0;
    }
 
    /**
     * Doubles capacity, or jumps to minCapacity if that is larger: capacity 0 gives max(0, 1) = 1,
     * and capacity 4 on a fifth add gives max(8, 5) = 8.
     */
    protected void grow(int minCapacity) 
    {
        if (minCapacity > columnData.length) 
        {
            boolean[] temp = new boolean[Math.max(columnData.length << 1, minCapacity)];
            System.arraycopy(columnData, 0, temp, 0, columnData.length);
            columnData = temp;
        }
    }
 
    public int size() 
    {
        return tail;
    }
 
    public void add(final boolean datum) 
    {
        this.grow(tail + 1);
        columnData[tail++] = datum;
    }
 
    public boolean[] toArray() 
    {
        boolean[] rv = new boolean[tail];
        System.arraycopy(columnData, 0, rv, 0, tail);
        return rv;
    }
}
