/*
 * Plays a key-press click, then waits on its own monitor; each wake-up plays another while sound
 * is enabled and the ringer is not silent. It calls resetSoundThread on exit or on interrupt.
 */
package com.syririx.nine.shouxie;

import android.media.AudioManager;

final class SoundEffectThread extends Thread {
	private CallaIME ime;

	SoundEffectThread(CallaIME ime) {
		super();
		this.ime = ime;
	}

	@Override
	public final void run() {
		while (ime.soundEnabled && !ime.ringerSilent) {
			if (ime.audioManager != null) {
				ime.audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, 1.0f);
			}
			try {
				synchronized (this) {
					this.wait();
				}
			} catch (InterruptedException e) {
				ime.resetSoundThread();
				return;
			}
		}
		ime.resetSoundThread();
	}
};
