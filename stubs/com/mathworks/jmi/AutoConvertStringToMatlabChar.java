/*
 * Stand-in for the host program's marker interface of the same name: the host turns the Strings
 * returned by a class that implements it into its own character arrays. Here it marks nothing.
 */
package com.mathworks.jmi;

public interface AutoConvertStringToMatlabChar
{
}
