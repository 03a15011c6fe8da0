/*
 * Robolectric tests drive NotificationReceiver only through broadcasts on the test application.
 * Alarm intents carry "id", "title" and "message" extras and should post a notification. A boot
 * broadcast should read the "Notification" string from default shared preferences and re-arm one
 * alarm per saved entry. Saved entries are separated by "::", with fields "id|time|title|message".
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBroadcastReceiver;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * One hour ahead, so entries at this time count as future and get re-armed.
	 */
	private final long later = System.currentTimeMillis() + 3600000;
	/**
	 * Padded with spaces so it sits between the time and id fields of each alarm summary built in
	 * boot.
	 */
	private final String receiver = " " + NotificationReceiver.class.getName() + " ";

	private Intent alarm(String title, String message) {
		return new Intent(app, NotificationReceiver.class).putExtra("title", title).putExtra("message", message);
	}

	@Test
	public void alarmPostsNotificationUnderItsId() {
		app.sendBroadcast(alarm("Old", "M").putExtra("id", 7));
		app.sendBroadcast(alarm("Attack", "M").putExtra("id", 7));
		app.sendBroadcast(alarm("T", "No id"));
		// Broadcasts are delivered on the main looper, so it must run before any notification
		// exists.
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager manager = app.getSystemService(NotificationManager.class);
		// Two, not three: the second id-7 alarm replaces the first, and the alarm without an id
		// posts under id 0.
		assertEquals(2, shadowOf(manager).size());
		Notification notification = shadowOf(manager).getNotification(7);
		assertEquals("Attack", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("M", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("notification0", notification.getChannelId());
		assertNotEquals(0, notification.flags & Notification.FLAG_AUTO_CANCEL);
		assertEquals(AppActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("No id", shadowOf(manager).getNotification(0).extras.getString(Notification.EXTRA_TEXT));
	}

	/** Boots and waits for the receiver to finish. */
	private List<String> boot(String saved) throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Notification", saved).commit();
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		app.sendBroadcast(boot);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowBroadcastReceiver shadow = shadowOf(shadowOf(app).getReceiversForIntent(boot).get(0));
		// The receiver works asynchronously, so the test waits up to 10 seconds on its pending
		// result before reading alarms.
		assertTrue(shadow.wentAsync());
		shadowOf(shadow.getOriginalPendingResult()).getFuture().get(10, TimeUnit.SECONDS);
		return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().stream().map(alarm -> {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			// Each alarm becomes "time class id title message", so one string equality checks
			// every field.
			return alarm.triggerAtTime + " " + intent.getComponent().getClassName() + " " + intent.getIntExtra("id", 0)
					+ " " + intent.getStringExtra("title") + " " + intent.getStringExtra("message");
		}).collect(Collectors.toList());
	}

	@Test
	public void bootReArmsSavedAlarms() throws Exception {
		assertEquals(Arrays.asList(later + receiver + "3 A a", (later + 1) + receiver + "4 B b"),
				boot("3|" + later + "|A|a::4|" + (later + 1) + "|B|b"));
	}

	@Test
	public void bootSkipsBlankShortNonNumericAndPastEntries() throws Exception {
		// " " is blank, "1|later|short" has too few fields, "x" is not a number, and time 1000 is
		// past; only id 5 survives, and its trailing "extra" field is dropped.
		assertEquals(Arrays.asList(later + receiver + "5 Good g"),
				boot(" ::1|" + later + "|short::x|" + later + "|A|a::2|1000|Past|p::5|" + later + "|Good|g|extra"));
	}
}
