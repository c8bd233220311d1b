/*
 * Loads the jni_hwcolorpen native library when the class is first used and exposes static native
 * calls that set up a pixel buffer, configure a pen and draw line segments into it.
 */
package com.jalmetor.colorpen;

public class HWColorPen
{
	static 
	{
		try
		{
			System.loadLibrary("jni_hwcolorpen");
        } 
		catch (UnsatisfiedLinkError e) 
		{
            e.printStackTrace();
        } 
		catch (Exception e) 
		{
            e.printStackTrace();
		}
    }
	
    public native static boolean initializeEx(int width, int height, final int[] pixels);
    public native static void setPen(int kind, int style, int color, int width, int rate);
	public static native void drawLine(int x, int y, int[] dirtyRect, int[] pixels);
}
