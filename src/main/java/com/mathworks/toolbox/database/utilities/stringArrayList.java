/*
 * Wraps an ArrayList of strings that accepts single values or whole arrays, appended in order, and
 * returns them as a String array sized to the count.
 */
package com.mathworks.toolbox.database.utilities;

import java.util.ArrayList;
import java.util.Arrays;

public class stringArrayList 
{
    protected ArrayList<String> _list;
    
    public stringArrayList() 
    {
        _list = new ArrayList<String> ();
    }
    
    public void add (final String value) 
    {
        _list.add(value);
    }
    
    public void add ( String[] values) 
    {
        _list.addAll(Arrays.asList(values));
    }
    
    public int size() 
    {
        return _list.size();
    }
    
    public String[] toArray() 
    {
        return _list.toArray(new String[_list.size()]);
    }
}
