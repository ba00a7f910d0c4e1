/*
 * Stand-in for the host program's Swing scroll pane: a plain JScrollPane.
 */
package com.mathworks.mwswing;

import java.awt.Component;

import javax.swing.JScrollPane;

public class MJScrollPane extends JScrollPane
{
    public MJScrollPane (Component view)
    {
        super (view);
    }
}
