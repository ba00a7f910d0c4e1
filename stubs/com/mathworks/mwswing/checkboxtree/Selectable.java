/*
 * Stand-in for the host program's check box tree: a node that has a check state.
 */
package com.mathworks.mwswing.checkboxtree;

public interface Selectable
{
    SelectionState getSelectionState();

    void setSelectionState (SelectionState state);
}
