/*
 * Declares one shared int constant, FILTER_GALLERY, equal to 12.
 */
package com.pelbelor.mappingphotos;

public class ResultValues
{
	public final static int FILTER_GALLERY = 12;
}
