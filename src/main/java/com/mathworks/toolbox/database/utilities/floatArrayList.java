/*
 * Gathers float values in a growable array and returns them trimmed, as floats or as doubles; add
 * grows storage first, then writes at tail and advances it.
 */
package com.mathworks.toolbox.database.utilities;

/**
 * This class implements an ArrayList for float data types.
 */
public class floatArrayList 
{
    protected float[] columnData;
    protected int tail;
 
    public floatArrayList(int capacity) 
    {
        columnData = new float[capacity];
        tail = 0;
    }
 
    /**
     * A negative starting capacity fails in the constructor; from 0, successive adds grow the
     * array to 1, then 2, 4 and 8 as values arrive.
     */
    protected void grow(int minCapacity) 
    {
        if (minCapacity > columnData.length) 
        {
            float[] temp = new float[Math.max(columnData.length << 1, minCapacity)];
            System.arraycopy(columnData, 0, temp, 0, columnData.length);
            columnData = temp;
        }
    }

    public int size() 
    {
        return tail;
    }

    public void add(final float datum) 
    {
        this.grow(tail + 1);
        columnData[tail++] = datum;
    }
 
    public float[] toArray() 
    {
        float[] rv = new float[tail];
        System.arraycopy(columnData, 0, rv, 0, tail);
        return rv;
    }
    
    public double[] toDoubleArray() 
    {
        double[] rv = new double[tail];

        // System.arraycopy cannot convert between primitive types, so copy element by element
        for (int i = 0; i < tail; i++)
        {
            // Widening a float to double is exact, so each value is unchanged.
            rv[i] = (double) columnData[i];
        }
        return rv;
    }
}
