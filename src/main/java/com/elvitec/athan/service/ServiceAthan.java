/*
 * Handles commands sent as a string extra in start intents. A location command either starts a
 * coordinate search or recalculates prayer times straight away. During a search, wake and Wi-Fi
 * locks are held, Gps callbacks collect a fix, and when the search ends the country is resolved,
 * saved to preferences and the times are recalculated. Notification commands show a prayer
 * notification as this service's foreground notification, or dismiss it. Most paths end in
 * stopForeground, which posts stopSelf and removal of the notification to the handler.
 */
package com.elvitec.athan.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.AudioAttributes;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityShareNotification;
import com.elvitec.athan.activity.ActivitySplash;
import com.elvitec.athan.async.AsyncGetCountryByLocation;
import com.elvitec.athan.db.DatabasePrayersHandler;
import com.elvitec.athan.db.DatabaseUserHandler;
import com.elvitec.athan.fragment.FragmentMain;
import com.elvitec.athan.receiver.TimeAlarm;
import com.elvitec.athan.util.Gps;
import com.elvitec.athan.util.PrayerCalculator;
import com.elvitec.athan.util.Preference;

import java.util.Calendar;

public class ServiceAthan extends Service {

	private final String TAG = "ServiceAthan";

	// Provider
	private Gps gps;
	/**
	 * Best fix of the current search, reset by findGps, filled by onDetect and read by onDisable
	 * when the search ends.
	 */
	private Gps.TypeProvider lastProvider;
	private Location lastLocation;

	// Handler
	private Handler handler = new Handler();
	/**
	 * Kept as one instance so showNotification can cancel a pending auto-stop before it schedules
	 * a new one.
	 */
	private final Runnable autoStopRunnable = new Runnable() {
		@Override
		public void run() {
			stopForeground();
		}
	};

	// Database
	private DatabaseUserHandler databaseUserHandler;
    private DatabasePrayersHandler databasePrayersHandler;

	// Preferences
	private Preference preference;

	private PowerManager pm;
	private WifiManager wm;

	/**
	 * Both locks are created in onCreate and toggled only through powerLock and wifiLock, which
	 * skip a lock that was never created.
	 */
	private PowerManager.WakeLock pwl;
	private WifiManager.WifiLock wwl;

	/**
	 * Key of the extra whose value, one of the four constants below, selects a branch in
	 * onStartCommand.
	 */
	public static final String SERVICE_COMMAND                  = "command";
	public static final String SERVICE_COMMAND_LOCATION         = "get_location";
	public static final String SERVICE_COMMAND_NOTIFICATION_CLOSE = "notification_close";
	public static final String SERVICE_COMMAND_NOTIFICATION     = "notification_start";
	public static final String SERVICE_COMMAND_UPDATE           = "update";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate");
		// From Android O on, gives the service a foreground notification as soon as it is created,
		// on a low-importance channel under id 1944; showNotification later replaces it with a
		// prayer notification under its own id.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel notificationChannel = new NotificationChannel("athan_channel_server", "Service Athan", importance);
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(notificationChannel);
			startForeground(1944, new NotificationCompat.Builder(this, "athan_channel_server")
					.setSmallIcon(R.mipmap.ic_stat_notf_icon)
					.setContentTitle(getString(R.string.notifications_foreground))
					.build());
		}

		pm = (PowerManager) getSystemService(POWER_SERVICE);
		wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

		if (wm != null) {
			// The expression evaluates to 3, since 3 has no bit in common with 4.
			int lockType = 3 & (~(4));
			wwl = wm.createWifiLock(lockType, "AthanLockWiFi");
			// With reference counting, each acquire needs its own release, and a release beyond
			// the count throws; wifiLock catches that.
			wwl.setReferenceCounted(true);
		}

		pwl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "AthanLockPower");
		// Reference counted like the Wi-Fi lock; an extra release throws and powerLock catches it.
		pwl.setReferenceCounted(true);

		// Preference
		preference = new Preference(getApplicationContext());
		// Database
		databaseUserHandler = DatabaseUserHandler.newInstance(getApplicationContext());
		// Prayers
        databasePrayersHandler = DatabasePrayersHandler.newInstance(getApplicationContext());

		// Both handlers stay open for the service's lifetime and are passed to every
		// PrayerCalculator that getPrayers builds.
		if(!databaseUserHandler.isOpen()){
			databaseUserHandler.open();
		}

        if(!databasePrayersHandler.isOpen()){
            databasePrayersHandler.open();
        }

		gps = new Gps(getApplicationContext()) {
			@Override
			public void onProviderDisabled() { }
			@Override
			public void onPermission() { }
			@Override
			public void onDisable() {
				// The end of a search: with a fix, resolve its country; with none, give up the
				// locks and stop, leaving the saved location unchanged.
				if (lastLocation != null) {
					getCountryByLocation(lastLocation);
				} else {
					powerLock(false);
					wifiLock(false);
					stopForeground();
				}
			}
			@Override
			public void onNotFound(TypeProvider typeProvider) { }
			@Override
			public void onDetect(TypeProvider typeProvider, Location location) {
				// The check is just lastProvider != GPS: fixes keep replacing each other until one
				// from GPS is stored, then later fixes are ignored; for example, network then GPS
				// then network keeps the GPS fix.
				if (
					lastProvider == null ||
					lastProvider != TypeProvider.TYPE_PROVIDER_GPS
				) {
					lastProvider = typeProvider;
					lastLocation = location;
				}
			}
		};
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// A null intent carries no command, so the service only stops itself.
			if (intent == null) {
				Log.i(TAG, "Service UP!");
				stopForeground();
				return super.onStartCommand(intent, flags, startId);
			}

			// If the extra is missing, command is null and the first equals throws; the catch
			// below swallows it and nothing else runs.
			String command = intent.getStringExtra(SERVICE_COMMAND);
			Log.i(SERVICE_COMMAND, command + "");

			if (command.equals(SERVICE_COMMAND_LOCATION)) {
				if (preference.isAutoDetect()) {
					// The last detection time is stored as a millisecond string; a value that does
					// not parse throws and is swallowed by the catch below.
					long lastTimeUpdate = Long.parseLong(preference.getAutoDetectTime());
					// A new search starts only if the last detection is more than 20 minutes old;
					// with a detection at 10:00, a request at 10:15 just stops, while one at 10:25
					// calls findGps.
					if (preference.isAutoDetect() && Calendar.getInstance().getTimeInMillis() - DateUtils.MINUTE_IN_MILLIS * 20 > lastTimeUpdate) {
						findGps();
					} else {
						stopForeground();
					}
				} else {
					// Auto-detect is off, so the times are recalculated from the stored location
					// without a search.
					getPrayers();
				}
			}

			// A setting that moves the times was changed: recalculate them and their alarms
			if (command.equals(SERVICE_COMMAND_UPDATE)) {
				getPrayers();
			}

			if (command.equals(SERVICE_COMMAND_NOTIFICATION)) {
				String p_share  = intent.getStringExtra("message");
				String p_sound  = intent.getStringExtra("sound");
				int    p_id     = intent.getIntExtra("id", -1);
				String p_channel_id = intent.getStringExtra("channel_id");

				// An id of -1 means the extra was absent, and no notification is shown.
				if (p_id != -1)
					showNotification(p_share, Uri.parse(p_sound), p_id, p_channel_id);
			}

			if (command.equals(SERVICE_COMMAND_NOTIFICATION_CLOSE)) {
				int p_id = intent.getIntExtra("id", -1);

				// Any present id stops the service and removes whichever notification is in the
				// foreground, not only the one with that id.
				if (p_id != -1)
					stopForeground();
			}
		} catch (Exception e) { e.printStackTrace(); }
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Clearing the previous fix first makes onDetect start fresh for this search.
	 */
	private void findGps() {
		lastProvider = null;
		lastLocation = null;

		// The locks keep the CPU and Wi-Fi up while the search runs; the wake lock also times out
		// on its own after five minutes.
		powerLock(true);
		wifiLock(true);
		gps.findCoordination();
	}

	/**
	 * Resolves the fix into country data off the main thread. On success the time, coordinates and
	 * place are saved before the times are recalculated, so the next location command measures its
	 * 20 minutes from this moment.
	 */
	private void getCountryByLocation(final Location location) {
		new AsyncGetCountryByLocation(getApplicationContext(), location) {
			@Override
			public void onPreExecute() { }
			@Override
			public void onPostExecute(String code, String country, String state, String city) {
				preference.setAutoDetectTime(Calendar.getInstance().getTimeInMillis() + "");
				preference.setUserLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
				preference.setUserLocation(code, country, city);

				powerLock(false);
				wifiLock(false);

				getPrayers();
			}
			@Override
			public void onPostError() {
				powerLock(false);
				wifiLock(false);

				stopForeground();
			}
		};
	}

	private void getPrayers() {
		// Each end callback stops the service except internetError, which does nothing, so after
		// that error the service keeps running.
		new PrayerCalculator(getApplication(), databasePrayersHandler, databaseUserHandler) {
			@Override
			public void internetError() { }

			@Override
			public void onGetCoordinates() {
				stopForeground();
			}

			@Override
			public void onTimeUpdate() {
				// The main screen shows the new times at once, as after ActivityMain's own update.
				sendBroadcast(new Intent(FragmentMain.ACTION).putExtra(FragmentMain.CMD, FragmentMain.CMD_PRAYER_UPD));
				stopForeground();
			}

			@Override
			public void onManualNoChoose() {
				stopForeground();
			}
		}.updateTimes();
	}

	private void powerLock(boolean active) {
		if (pwl == null) return;

		try {
			// The timeout makes the lock lapse after five minutes even if no release comes.
			if (active) pwl.acquire(5 * DateUtils.MINUTE_IN_MILLIS);
			else        pwl.release();
		} catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * Builds the prayer notification and makes it the foreground notification. It carries a tap
	 * action that opens the splash screen, a share action and a hide action that sends the close
	 * command back to this service.
	 */
	private void showNotification(String p_share, Uri sound, int notification_id, String notification_channel) {
		Intent intent_main = new Intent(this, ActivitySplash.class)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
				.putExtra("notification", notification_id);

		// The sound is part of the channel id because a channel's sound cannot be changed once it
		// exists; pre-notification channels are keyed by the sound file, e.g. a sound ending in
		// "x.mp3" gives "athan_channel_prayer_pre_notifications_x.mp3".
		String channel_id = notification_channel + "_" + preference.getChannelSound();
		if (notification_channel.equals("athan_channel_prayer_pre_notifications")) {
			channel_id = notification_channel + "_" + sound.getLastPathSegment();
		}

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			AudioAttributes audioAttributes = new AudioAttributes.Builder()
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.setUsage(AudioAttributes.USAGE_ALARM)
					.build();
			NotificationManager notificationManager = getSystemService(NotificationManager.class);

			// An existing channel is reused as is, so a different sound needs a different channel
			// id.
			if (notificationManager.getNotificationChannel(channel_id) == null) {
				NotificationChannel notificationChannel = new NotificationChannel(channel_id, "Prayer notifications", NotificationManager.IMPORTANCE_HIGH);
				notificationChannel.setDescription("Athan");
				notificationChannel.setSound(sound, audioAttributes);
				notificationManager.createNotificationChannel(notificationChannel);
			}
		}

		NotificationCompat.Builder notification = new NotificationCompat.Builder(this, channel_id);

		notification.setSmallIcon(R.mipmap.ic_stat_notf_icon);
		// All three pending intents use request code 0 with FLAG_CANCEL_CURRENT, so each new
		// notification cancels the matching intents of the previous one.
		notification.setContentIntent(PendingIntent.getActivity(this, 0, intent_main, PendingIntent.FLAG_CANCEL_CURRENT));

		Intent intent = new Intent(this, ActivityShareNotification.class);
		intent.putExtra("p_share", p_share);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		notification.addAction(R.mipmap.ic_share_24dp, getString(R.string.action_share), pendingIntent);

		Intent close = new Intent("com.elvitec.athan.service");
		close.setClass(getApplicationContext(), ServiceAthan.class);
		close.putExtra(SERVICE_COMMAND, SERVICE_COMMAND_NOTIFICATION_CLOSE);
		close.putExtra("id", notification_id);
		PendingIntent pClose = PendingIntent.getService(this, 0, close, PendingIntent.FLAG_CANCEL_CURRENT);
		notification.addAction(R.mipmap.ic_close_white_24dp, getString(R.string.action_hide), pClose);

		notification.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_icon));
		notification.setContentTitle(p_share);
		notification.setTicker(p_share);
		notification.setContentText(getString(R.string.app_name));

		// On Android O and later the sound comes from the channel; earlier versions set it on the
		// notification itself.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			notification.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
		} else {
			notification.setSound(sound);
		}

		notification.setAutoCancel(true);

		// Cancels the auto-stop of an earlier notification so it cannot stop the service while the
		// new one is shown.
		handler.removeCallbacks(autoStopRunnable);
		startForeground(notification_id, notification.build());

		// These notifications are removed automatically after 20 minutes
		if (notification_id == TimeAlarm.ID_ALARM_FAJR
				|| notification_id == TimeAlarm.ID_ALARM_ASR
				|| notification_id == TimeAlarm.ID_ALARM_DHUHR
				|| notification_id == TimeAlarm.ID_ALARM_ISHA
				|| notification_id == TimeAlarm.ID_ALARM_MAGHRIB
				|| notification_id == TimeAlarm.ID_ALARM_SUNRISE
		) {
			// 1000 * 60 * 20 = 1,200,000 ms; when it fires, stopForeground stops the service and
			// removes the notification.
			handler.postDelayed(autoStopRunnable, 1000 * 60 * 20);
		}
	}

	/**
	 * Runs on the handler after the current work. stopSelf stops the service whatever other starts
	 * are pending, and stopForeground(true) removes the notification.
	 */
	private void stopForeground() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				stopSelf();
				stopForeground(true);
			}
		});
	}

	private void wifiLock(boolean active) {
		if (wwl == null) return;

		try {
			if (active) wwl.acquire();
			else        wwl.release();
		} catch (Exception e) { e.printStackTrace(); }
	}
}
