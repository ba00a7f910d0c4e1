package com.mathworks.toolbox.database.utilities;

/**
 * This class implements an ArrayList for int data types.
 */
public class intArrayList 
{
    /**
     * Only slots below tail hold data. tail is both the count and the next free index.
     */
    protected int[] columnData;
    protected int tail;
 
    public intArrayList(int capacity) 
    {
        columnData = new int[capacity];
        tail = 0;
    }
 
    protected void grow(int minCapacity) 
    {
        if (minCapacity > columnData.length) 
        {
            // Doubling from capacity 0 stays 0, so minCapacity 1 is used. From capacity 5, adding
            // a sixth value grows the array to 10.
            int[] temp = new int[Math.max(columnData.length << 1, minCapacity)];
            System.arraycopy(columnData, 0, temp, 0, columnData.length);
            columnData = temp;
        }
    }

    public int size() 
    {
        return tail;
    }
     
    public void add(final int datum) 
    {
        this.grow(tail + 1);
        columnData[tail++] = datum;
    }
 
    /**
     * Returns a new array trimmed to size, so the spare capacity is not exposed.
     */
    public int[] toArray() 
    {
        int[] rv = new int[tail];
        System.arraycopy(columnData, 0, rv, 0, tail);
        return rv;
    }
     
    public double[] toDoubleArray() 
    {
        double[] rv = new double[tail];
        
        // System.arraycopy cannot convert between primitive types, so copy element by element;
        // all fixed-point integers, excepting int64 and uint64, convert to floating point
        // without a loss of precision
        for (int i = 0; i < tail; i++)
        {
            rv[i] = (double) columnData[i];
        }
        
        return rv;
    }
}
