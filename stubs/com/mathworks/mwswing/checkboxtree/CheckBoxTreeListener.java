/*
 * Stand-in for the host program's check box tree: told of the nodes whose state a click changed.
 */
package com.mathworks.mwswing.checkboxtree;

import java.util.Set;

public interface CheckBoxTreeListener
{
    void itemsChanged (Set items);
}
