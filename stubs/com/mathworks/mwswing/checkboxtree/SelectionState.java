/*
 * Stand-in for the host program's check box tree: the check state of a node.
 */
package com.mathworks.mwswing.checkboxtree;

public enum SelectionState
{
    NOT_SELECTED,
    SELECTED
}
