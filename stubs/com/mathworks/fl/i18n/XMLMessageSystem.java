/*
 * Stand-in for the host program's message system. A message id "component:name" names the
 * bundle component/name.properties on the class path.
 */
package com.mathworks.fl.i18n;

import java.util.ResourceBundle;

public class XMLMessageSystem
{
    public static ResourceBundle getBundle (String id)
    {
        return ResourceBundle.getBundle (id.replace (':', '.'));
    }
}
