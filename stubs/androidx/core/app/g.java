package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

/**
 * Stand-in for AndroidX core's notification compat class and its builder, under their minified
 * names, which the registries here don't serve. Only the members that the receiver calls, each
 * handed on to the platform's Notification.Builder.
 */
public class g {
	public static class e {
		private final Notification.Builder builder;

		public e(Context context, String channelId) {
			// Channels exist only from API 26.
			builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
					? new Notification.Builder(context, channelId) : new Notification.Builder(context);
		}

		public e a(int smallIcon) {
			builder.setSmallIcon(smallIcon);
			return this;
		}

		public e a(Bitmap largeIcon) {
			builder.setLargeIcon(largeIcon);
			return this;
		}

		public e a(PendingIntent contentIntent) {
			builder.setContentIntent(contentIntent);
			return this;
		}

		public e a(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		public e b(CharSequence text) {
			builder.setContentText(text);
			return this;
		}

		public e a(long when) {
			builder.setWhen(when);
			return this;
		}

		public e b(boolean autoCancel) {
			builder.setAutoCancel(autoCancel);
			return this;
		}

		public Notification b() {
			return builder.build();
		}
	}
}
