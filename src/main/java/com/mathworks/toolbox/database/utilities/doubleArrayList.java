/*
 * Buffers double values in a backing array that add enlarges on demand, and toArray returns a copy
 * sized to the count of stored values.
 */
package com.mathworks.toolbox.database.utilities;

/**
 * This class implements an ArrayList for double data types.
 */

public class doubleArrayList 
{
    protected double[] columnData;
    protected int tail;
 
    public doubleArrayList(int capacity) 
    {
        columnData = new double[capacity];
        tail = 0;
    }
     
    /**
     * Called with tail + 1 before each write; a full array of length 5 grows to max(10, 6) = 10.
     */
    protected void grow(int minCapacity) 
    {
        if (minCapacity > columnData.length) 
        {
            double[] temp = new double[Math.max(columnData.length << 1, minCapacity)];
            System.arraycopy(columnData, 0, temp, 0, columnData.length);
            columnData = temp;
        }
    }
 
    public int size() 
    {
        return tail;
    }
 
    public void add(final double datum) 
    {
        this.grow(tail + 1);
        columnData[tail++] = datum;
    }
 
    public double[] toArray() 
    {
        double[] rv = new double[tail];
        System.arraycopy(columnData, 0, rv, 0, tail);
        return rv;
    }
}
