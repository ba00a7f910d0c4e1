package com.mathworks.toolbox.database.utilities;

/**
 * This class implements an ArrayList for long data types.
 */
public class longArrayList 
{
    /**
     * Only slots below tail hold data. tail is both the count and the next free index.
     */
    protected long[] columnData;
    protected int tail;
 
    public longArrayList(int capacity) 
    {
        columnData = new long[capacity];
        tail = 0;
    }
 
    protected void grow(int minCapacity) 
    {
        if (minCapacity > columnData.length) 
        {
            // Doubling from capacity 0 stays 0, so minCapacity wins. From capacity 4, a request
            // for 5 gives 8.
            long[] temp = new long[Math.max(columnData.length << 1, minCapacity)];
            System.arraycopy(columnData, 0, temp, 0, columnData.length);
            columnData = temp;
        }
    }
 
    public int size() 
    {
        return tail;
    }

    public void add(final long datum) 
    {
        this.grow(tail + 1);
        columnData[tail++] = datum;
    }
 
    public long[] toArray() 
    {
        long[] rv = new long[tail];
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
            // Longs above 2^53 in magnitude round to the nearest double. For example, 2^53 + 1
            // becomes 2^53.
            rv[i] = (double) columnData[i];
        }
        
        return rv;
    }
}
