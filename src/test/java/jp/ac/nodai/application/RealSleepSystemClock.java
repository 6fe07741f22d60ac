package jp.ac.nodai.application;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Host setting (robolectric.properties): SystemClock.sleep on a worker thread blocks that thread in
 * real time, as on a device. Robolectric's clock would instead advance the shared clock at once, so the
 * home pager's worker (EBookUtil.applyViewPagerAndRadioGroup: sleep, then turn the page) would turn pages
 * without end while a test idles the main looper.
 */
@Implements(SystemClock.class)
public class RealSleepSystemClock extends ShadowPausedSystemClock {
	@Implementation
	protected static void sleep(long millis) {
		// On the main thread, the paused clock is advanced instead, since really blocking would
		// stall the looper that the test drives.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			ShadowPausedSystemClock.advanceBy(java.time.Duration.ofMillis(millis));
			return;
		}
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller can still see it. The sleep ends early.
			Thread.currentThread().interrupt();
		}
	}
}
