/*
 * Stand-in for the host program's Swing panel: a plain JPanel.
 */
package com.mathworks.mwswing;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public class MJPanel extends JPanel
{
    public MJPanel (LayoutManager layout)
    {
        super (layout);
    }
}
