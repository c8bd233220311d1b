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
	
    public native static boolean initializeEx(int penColor, int penWidth, final int[] pressureTranslation);
    public native static void setPen(int color, int count, int oiler, int interval, int penWidth);
	public static native void drawLine(int startx, int sartY, int[] xAry, int[] yAry);
}
