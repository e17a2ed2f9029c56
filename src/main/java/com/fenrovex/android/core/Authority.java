/*
 * Declares an empty public class that has no fields or methods.
 */
package com.fenrovex.android.core;

public class Authority {

	
}
