package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a tick every interval ms on the main thread while running is set. The owner starts it by
 * posting task with postDelayed and setting running; it stops it by removing task and clearing
 * running.
 */
public class BlinkTimer {
	final Handler handler = new Handler(Looper.getMainLooper());
	final int interval = 500;
	boolean running;
	final Runnable task;

	public BlinkTimer(final Runnable tick) {
		task = new Runnable() {
			public void run() {
				tick.run();
				// Posted again only while running, so clearing the flag ends the blinking.
				if (running) {
					handler.postDelayed(this, interval);
				}
			}
		};
	}
}
