/*
 * Holds integer action codes as compile-time constants, which the compiler copies into each class
 * that uses them, so changing a value requires rebuilding those classes.
 */
package org.cocos2dx.javascript;

public class SDKAction 
{
	final public static int Test 				= 100000; 
	
	final public static int SDK_RELATION		= 120100;
	
	final public static int SDK_LOGIN 			= 210100;
	final public static int SDK_LOGOUT 			= 210200;
	final public static int SDK_WAKEUP_LOGIN	= 210300;
	
	final public static int SDK_PAY 			= 220100;
	final public static int SDK_INIT_MIDAS		= 220200;
	
	final public static int SDK_SHARE 			= 230100;
	
	final public static int SDK_GET_PAY_INFO 	= 240100;
	
	final public static int TENCENT_AD_SHOW 	= 140100;
}
