/*
 * Holds fixed build flags: a release marker set to false and a build task name.
 */
package com.baidu.commonlib.android.builder;

import java.io.Serializable;

public class BuildConstants implements Serializable
{
	public static final boolean IS_RELEASE = false;
	
    public static final String GRADLE_TASK = "debug";
}
