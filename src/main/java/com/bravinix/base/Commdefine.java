/*
 * Holds two integer length limits as shared compile-time constants.
 */
package com.bravinix.base;

public class Commdefine
{
	public final static int KEY_LEN		            =  16;
	public final static int MAX_ERROR_LEN			=  40;
}
