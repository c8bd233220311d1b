package com.syririx.nine.shouxie;

/**
 * Vibrates once per wake-up, playing vibratePattern without repeat and then waiting on this
 * thread's monitor until notified. It calls stopVibrating and exits when vibrateEnabled is false
 * or the wait is interrupted.
 */
final class VibrateThread extends Thread 
{
	// CallaIME 引用
	private CallaIME ime;
	
	VibrateThread(CallaIME ime)
	{
		this.ime = ime;		
	}
	
	
	@Override
	public final void run()
	{
		while (true)
		{
			if (!ime.vibrateEnabled)
            {
				CallaIME.stopVibrating(ime);
				break;
            }
			
			if (ime.vibrator != null)
			{
				ime.vibrator.vibrate(ime.vibratePattern, -1);
			}
            
            try 
            { 
                // Wait until notified for the next vibration.
                synchronized (this)
                {
                	wait();
				}
            }  
            catch (InterruptedException e) 
            {
            	CallaIME.stopVibrating(ime);
				break;
			}         
		}
	}
}
