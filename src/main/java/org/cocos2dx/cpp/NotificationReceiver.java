/*
 * Shows scheduled local notifications when an alarm broadcast arrives, and re-arms pending ones
 * after the device boots. On boot, it parses the saved "Notification" preference string and sets
 * one alarm for each future entry. Each alarm targets this same receiver and carries id, title and
 * message extras. When an alarm fires, onReceive takes the other branch, ensures the channel
 * exists and posts a notification that opens AppActivity. The id links both halves: it is the
 * PendingIntent request code and the notification id.
 */
package org.cocos2dx.cpp;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.gamezen.nuclearwar2.R;

public class NotificationReceiver extends BroadcastReceiver {
	final private static String DEFAULT_NOTIFICATION_CHANNEL_ID = "notification0";

	/**
	 * Channels only exist from Android O on, so earlier versions return here and
	 * NotificationCompat ignores the builder's channel id.
	 */
	public void initChannels(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationChannel channel = new NotificationChannel(DEFAULT_NOTIFICATION_CHANNEL_ID,"Default Notification Channel",NotificationManager.IMPORTANCE_DEFAULT);
		channel.setDescription("Default Notification Channel");
		channel.setShowBadge(true);
		channel.canShowBadge();
		channel.enableVibration(true);
		notificationManager.createNotificationChannel(channel);
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		Log.d("NotificationReceiver", "onReceive");
		if (intent != null) {
			Log.d("NotificationReceiver", "onReceive");
			if (intent.getAction() != null && intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
				// 安卓系统开机恢复通知
				final PendingResult result = goAsync();
				new Thread(new Runnable() {
					@Override
					public void run() {

						// Saved entries are separated by "::", each as "id|time|title|message"
						SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

						String savedStr = preferences.getString("Notification", "");
						String[] rawNotiInfolist = savedStr.split("::");
						for (String rawNotiInfo : rawNotiInfolist) {

							if (rawNotiInfo.trim().isEmpty() == true) {
								continue;
							}
							// split takes a regex, so the pipe is escaped; an entry needs at least
							// four pieces, and any pieces past the fourth are dropped.
							String[] tmpSplitList = rawNotiInfo.split("\\|");
							if (tmpSplitList.length < 4) {
								continue;
							}

							int id;
							long notiTime;
							try {
								id = Integer.parseInt(tmpSplitList[0]);
								notiTime = Long.parseLong(tmpSplitList[1]);
							} catch (NumberFormatException e) {
								continue;
							}

							// Entries whose time has already passed are skipped rather than fired
							// late.
							if (System.currentTimeMillis() > notiTime) {
								continue;
							}

							AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
							Intent intent = new Intent(context, NotificationReceiver.class);
							intent.putExtra("id", id);
							intent.putExtra("title", tmpSplitList[2]);
							intent.putExtra("message", tmpSplitList[3]);
							// Using the id as request code with FLAG_UPDATE_CURRENT makes a
							// repeated id reuse the earlier PendingIntent with new extras, so it
							// replaces that alarm instead of adding a second one.
							PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
							try {
								// From M on, setAndAllowWhileIdle lets the alarm fire during Doze;
								// older versions use plain set, and the RTC type there does not
								// wake the device.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
									alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, notiTime, pendingIntent);
								} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
									alarmManager.set(AlarmManager.RTC_WAKEUP, notiTime, pendingIntent);
								} else {
									alarmManager.set(AlarmManager.RTC, notiTime, pendingIntent);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						result.finish();
					}
				}).start();
			} else {
				NotificationManager notificationManager = (NotificationManager)
						context.getSystemService(Context.NOTIFICATION_SERVICE);
				// A missing id falls back to 0, so all such notifications share one slot.
				int id = intent.getIntExtra("id", 0);
				String title = intent.getStringExtra("title");
				String message = intent.getStringExtra("message");
				Log.d(context.getPackageName(), "Noti Title:" + title);
				Intent intent2 = new Intent(context, AppActivity.class);
				PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

				initChannels(context);
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context, DEFAULT_NOTIFICATION_CHANNEL_ID);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					builder.setSmallIcon(R.drawable.ic_notification)
							.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification));
				} else {
					builder.setSmallIcon(R.drawable.ic_notification);
				}
				builder.setContentIntent(pendingIntent)
						.setContentTitle(title)
						.setContentText(message)
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true);
				try {
					// Posting with an id that is still shown replaces that notification rather
					// than adding another.
					notificationManager.notify(id, builder.build());
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
