/*
 * Accumulates byte values in a growable array, then returns them either as a trimmed byte copy or
 * widened to double; tail counts stored values and marks the next free slot.
 */
package com.mathworks.toolbox.database.utilities;

/**
 * This class implements an ArrayList for byte data types.
 */
public class byteArrayList 
{
    protected byte[] columnData;
    protected int tail;
 
    public byteArrayList(int capacity) 
    {
        columnData = new byte[capacity];
        tail = 0;
    }
 
    /**
     * Growth doubles the array, or uses minCapacity when doubling falls short; capacity 0 becomes
     * 1 and capacity 3 becomes 6.
     */
    protected void grow(int minCapacity) 
    {
        if (minCapacity > columnData.length) 
        {
            byte[] temp = new byte[Math.max(columnData.length << 1, minCapacity)];
            System.arraycopy(columnData, 0, temp, 0, columnData.length);
            columnData = temp;
        }
    }
 
    public int size() 
    {
        return tail;
    }
 
    public void add(final byte datum) 
    {
        this.grow(tail + 1);
        columnData[tail++] = datum;
    }
 
    public byte[] toArray() 
    {
        // Only the first tail slots are copied, so unused capacity never appears; with nothing
        // added the result is empty.
        byte[] rv = new byte[tail];
        System.arraycopy(columnData, 0, rv, 0, tail);
        return rv;
    }
    
    public double[] toDoubleArray() 
    {
        double[] rv = new double[tail];

        // System.arraycopy cannot convert between primitive types, so copy element by element
        for (int i = 0; i < tail; i++)
        {
            rv[i] = (double) columnData[i];
        }
        return rv;
    }
}
