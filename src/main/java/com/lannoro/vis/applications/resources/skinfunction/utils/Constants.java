/*
 * Holds shared, changeable skin settings: the current skin name and the skin folder path.
 */
package com.lannoro.vis.applications.resources.skinfunction.utils;

public class Constants {
	public static String skinName="1";
	public static String mBasePath="/sdcard/CarSpaceSkin/";
}
