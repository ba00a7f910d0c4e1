/*
 * Stand-in for the host program's Callback, which hands the posted arguments on to a function
 * that the host registered. Here that function is a Consumer set with setHandler.
 */
package com.mathworks.jmi;

import java.util.function.Consumer;

public class Callback
{
    private Consumer<Object[]> fHandler;

    public void setHandler (Consumer<Object[]> handler)
    {
        fHandler = handler;
    }

    public void postCallback (Object[] args)
    {
        if (fHandler != null)
        {
            fHandler.accept (args);
        }
    }
}
