/*
 * Stand-in for the host program's check box tree: a tree node with a check state, which starts
 * NOT_SELECTED.
 */
package com.mathworks.mwswing.checkboxtree;

import javax.swing.tree.DefaultMutableTreeNode;

public class DefaultCheckBoxNode extends DefaultMutableTreeNode implements Selectable
{
    private SelectionState fState = SelectionState.NOT_SELECTED;

    public DefaultCheckBoxNode (Object userObject)
    {
        super (userObject);
    }

    public SelectionState getSelectionState()
    {
        return fState;
    }

    public void setSelectionState (SelectionState state)
    {
        fState = state;
    }
}
