package com.mathworks.toolbox.database.utilities;

/**
 * This class implements an ArrayList for short data types.
 */
public class shortArrayList 
{
    /**
     * Only slots below tail hold data. tail is both the count and the next free index.
     */
    protected short[] columnData;
    protected int tail;
 
    public shortArrayList(int capacity) 
    {
        columnData = new short[capacity];
        tail = 0;
    }
     
    protected void grow(int minCapacity) 
    {
        if (minCapacity > columnData.length) 
        {
            // Doubling from capacity 0 stays 0, so minCapacity wins. From capacity 6, a request
            // for 7 gives 12.
            short[] temp = new short[Math.max(columnData.length << 1, minCapacity)];
            System.arraycopy(columnData, 0, temp, 0, columnData.length);
            columnData = temp;
        }
    }

    public int size() 
    {
        return tail;
    }
 
    public void add(final short datum) 
    {
        this.grow(tail + 1);
        columnData[tail++] = datum;
    }
 
    /**
     * Returns a new array trimmed to size, so the spare capacity is not exposed.
     */
    public short[] toArray() 
    {
        short[] rv = new short[tail];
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
