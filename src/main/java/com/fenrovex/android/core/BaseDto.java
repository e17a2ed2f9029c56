/*
 * Empty serializable base for objects passed between screens as extras.
 */
package com.fenrovex.android.core;

import java.io.Serializable;

/**
 *Dto基类
 **/

public class BaseDto implements Serializable{

	private static final long serialVersionUID = 1L;

}
