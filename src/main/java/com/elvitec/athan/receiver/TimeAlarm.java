/*
 * Turns alarm broadcasts into prayer notifications, location refreshes, widget refreshes and
 * silent-mode starts, picking the action from the int stored under ID_ALARM. For a prayer or
 * pre-prayer alarm, onReceive resolves the chosen sound in three steps: as a raw resource name,
 * then as a file in the external sounds folder, then as the default. For a main prayer alarm it
 * also writes a key for that sound into Preference before calling showNotificationPrayer, which
 * reads the key back to name the channel, so the write must come first. The Fajr notification is
 * posted a minute later through a Handler, and its tap and dismiss intents return to this receiver
 * as the after-Fajr ids. The two static salat methods work as a pair around one SalatReceiver
 * PendingIntent and the ringer mode saved in Preference.
 */
package com.elvitec.athan.receiver;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivitySettings;
import com.elvitec.athan.activity.ActivityShareNotification;
import com.elvitec.athan.activity.ActivitySplash;
import com.elvitec.athan.db.DatabaseUserHandler;
import com.elvitec.athan.service.ServiceAthan;
import com.elvitec.athan.struct.str_usr_city;
import com.elvitec.athan.util.PrayerCalculator;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Preference.prayer_as;
import com.elvitec.athan.util.Preference.prayer_type;
import com.elvitec.athan.util.Utils;
import com.elvitec.athan.widget.WidgetMedium;
import com.elvitec.athan.widget.WidgetMediumLeft;
import com.elvitec.athan.widget.WidgetSmallLeft;
import com.elvitec.athan.widget.WidgetSmallPrayers;

import java.io.File;

/**
 * The int extra under ID_ALARM selects one case in onReceive. The prayer and pre-prayer values are
 * also passed to NotificationManager.notify as notification ids, so posting again under the same
 * value replaces the earlier notification, and a later prayer can cancel an earlier one by its
 * value.
 */
public class TimeAlarm extends BroadcastReceiver
{
	/**
	 * Main prayer alarm ids 4 to 9. Each prayer case cancels its own id, its pre-notification id
	 * and the previous prayer's id. Isha's notification is cleared by the next Fajr, which closes
	 * the daily cycle.
	 */
	public static final int ID_ALARM_FAJR                     =  4;
	public static final int ID_ALARM_SUNRISE                 =  5;
	public static final int ID_ALARM_DHUHR                    =  6;
	public static final int ID_ALARM_ASR                      =  7;
	public static final int ID_ALARM_MAGHRIB                  =  8;
	public static final int ID_ALARM_ISHA                     =  9;

	/**
	 * Pre-notification ids 10 to 15. The ordering matches the prayer ids 4 to 9, offset by 6. Each
	 * one is removed when the matching prayer alarm fires and that prayer is enabled.
	 */
	public static final int ID_ALARM_PRE_FAJR                 = 10;
	public static final int ID_ALARM_PRE_SUNRISE              = 11;
	public static final int ID_ALARM_PRE_DHUHR                = 12;
	public static final int ID_ALARM_PRE_ASR                  = 13;
	public static final int ID_ALARM_PRE_MAGHRIB              = 14;
	public static final int ID_ALARM_PRE_ISHA                 = 15;

	/**
	 * These three ids share one case. All three start the same location command, so the times in
	 * their names do not change what this receiver does.
	 */
	public static final int ID_UPDATE_LOCATION_00_20          = 16;
	public static final int ID_UPDATE_LOCATION_10_00          = 17;
	public static final int ID_UPDATE_LOCATION_18_00          = 18;

	/**
	 * This id refreshes the four widget kinds right away, through updateWidgetTimes.
	 */
	public static final int ID_UPDATE_WIDGET_LEFT             = 19;

	/**
	 * Salat (silent) mode started automatically, set from the settings screen.
	 */
	public static final int ID_ALARM_SALAT_AUTO               = 20;

	/**
	 * Notifications built in this class send these two values back to the receiver: 25 when the
	 * Fajr notification is dismissed and 26 when it is tapped. They must stay different from every
	 * other case value, because the switch matches on the value alone.
	 */
	public static final int ID_ALARM_AFTER_FAJR               = 25;
	public static final int ID_ALARM_AFTER_FAJR_CONTENT       = 26;


	/**
	 * The extra key for the alarm id. If a broadcast lacks the extra, the id reads as -1, which
	 * matches no case. The receiver then only opens the database and reads the current city.
	 */
	public static final String ID_ALARM                       = "id_alarm";

	/**
	 * Posts the before-Fajr and after-Fajr notifications. The channel is chosen from id:
	 * ID_ALARM_FAJR gives "notification_id_beforebefore_fajr", and any other value, such as 25 or
	 * 26 from the after-Fajr path, gives "notification_id_beforeduaa_after_athan". The tap target
	 * is the given intent.
	 */
	private void showNotification(Context context, String title, String msg, Intent intent, Uri sound, int id)
	{
		String chid = "notification_id_before";

		String chName;
		if (id == ID_ALARM_FAJR)
		{
			chid += "before_fajr";
			chName = "Notify before Fajr";
		}
		else
		{
			chid += "duaa_after_athan";
			chName = "Notify after Fajr";
		}

		// For SDK >= Oreo, create the channel or get an error
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			AudioAttributes audioAttributes = new AudioAttributes.Builder()
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.setUsage(AudioAttributes.USAGE_ALARM)
					.build();

			NotificationManager mNotificationManager = context.getSystemService(NotificationManager.class);
			// The channel is created only when it does not exist yet. On Android O and later a
			// channel's sound cannot be changed after creation, so a different sound passed on a
			// later call does not change what this channel plays.
			if (mNotificationManager.getNotificationChannel(chid) == null)
			{
				NotificationChannel mChannel = new NotificationChannel(chid, chName, NotificationManager.IMPORTANCE_HIGH);

				// Configure channel mChannel object here
				mChannel.setDescription("Athan");
				mChannel.setSound(sound, audioAttributes);

				// Create channel
				mNotificationManager.createNotificationChannel(mChannel);
			}
		}

		final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, chid);

		mBuilder.setSmallIcon(R.mipmap.ic_stat_notf_icon);

		// Pending intents
		final PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		// The tap intent uses request code 0 with FLAG_CANCEL_CURRENT. A matching PendingIntent
		// left over from an earlier call is cancelled and replaced, so only the newest one still
		// works.
		mBuilder.setContentIntent(resultPendingIntent);
		mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_icon));
		mBuilder.setContentTitle(title);
		mBuilder.setTicker(title);

		// Summary
		if (msg != null)
		{
			// If a message is given, it becomes the content text and also the expanded big-text
			// body, with the summary string beneath it. With a null message, the summary string is
			// used as the content text instead.
			mBuilder.setContentText(msg);
			mBuilder.setStyle(new NotificationCompat.BigTextStyle(mBuilder).bigText(msg).setBigContentTitle(title).setSummaryText(context.getString(R.string.notification_prayer_notification_summary)));
		}
		else
		{
			mBuilder.setContentText(context.getString(R.string.notification_prayer_notification_summary));
		}

		// Sound
		if (sound != null)
		{
			// A sound set on the builder only takes effect below Android O. On newer versions the
			// channel's sound plays.
			mBuilder.setSound(sound);
		}

		mBuilder.setAutoCancel(true);

		// Send Notification
		final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted under the caller's id, so a second call with the same id
		// replaces the notification shown for it.
		mNotificationManager.notify(id, mBuilder.build());
	}

	/**
	 * Builds the notification for a prayer or pre-prayer alarm. If a certain other package is
	 * installed on the device, the whole job is handed to ServiceAthan and this method returns
	 * early. Otherwise it builds the notification here, on a channel whose id comes from chid plus
	 * a sound key.
	 */
	private void showNotificationPrayer(Context context, String msg, Intent intent, Uri sound, int id, String chid)
	{
		Utils utils = new Utils(context);

		if (utils.isPackageExisted("com.cleanmaster.mguard"))
		{
			// The hand-off intent carries the message, the sound URI as a string, the notification
			// id, the base channel id and the command "notification_start". Nothing below this
			// block runs on that path.
			Intent serviceIntent = new Intent("com.elvitec.athan.service");
		    serviceIntent.setClass(context, ServiceAthan.class);
		    serviceIntent.putExtra("message"   , msg);
		    serviceIntent.putExtra("sound"     , sound.toString());
		    serviceIntent.putExtra("id"        , id);
		    serviceIntent.putExtra("channel_id", chid);
		    serviceIntent.putExtra("command"   , "notification_start");

            // A service started this way on Android O and later must call startForeground soon
            // after it starts.
            ContextCompat.startForegroundService(context, serviceIntent);

			return;
		}

		// Prayer notifications
		Preference preference = new Preference(context);

		// Example: with chid "athan_channel_prayer_notifications" and a stored key "athan.mp3",
		// the channel id is "athan_channel_prayer_notifications_athan.mp3". The key changes when
		// the sound changes, so a new sound gets a new channel instead of reusing an old channel
		// whose sound is fixed.
		String channelID = chid+"_"+preference.getChannelSound();

		// Pre-notifications record no channel sound: their channel is keyed by the sound's own last
		// part, the resource id or the file name, so each pre-sound also gets its own channel.
		if (chid.equals("athan_channel_prayer_pre_notifications"))
		{
			channelID = chid+"_"+sound.getLastPathSegment();
		}

		// For SDK >= Oreo, create the channel or get an error
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).deleteNotificationChannel("athan_channel_prayer_prayer");

			// Before this step, every call on Android O and later deletes the channel
			// "athan_channel_prayer_prayer", whatever chid is. The channel sound is tagged with
			// alarm usage and sonification content type.
			AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM).build();

			NotificationManager mNotificationManager = context.getSystemService(NotificationManager.class);
			if (mNotificationManager.getNotificationChannel(channelID) == null)
			{
				// The visible channel name takes the stored channel sound key even for
				// pre-notifications, although their channel id is built from the sound URI
				// instead.
				NotificationChannel mChannel = new NotificationChannel(channelID, "Prayer notifications "+preference.getChannelSound(), NotificationManager.IMPORTANCE_HIGH);

				// Configure channel mChannel object here
				mChannel.setDescription("Athan");
				mChannel.setSound(sound, audioAttributes);

				// Create channel
				mNotificationManager.createNotificationChannel(mChannel);
			}
		}

		final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelID);

		mBuilder.setSmallIcon(R.mipmap.ic_stat_notf_icon);

		// The Share action starts ActivityShareNotification with the message under "p_share". It
		// uses request code 0, which is separate from the request codes 1 and 2 used for the
		// content and delete intents below.
		Intent service = new Intent(context, ActivityShareNotification.class);
		service.putExtra("p_share", msg);

		final PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, service, PendingIntent.FLAG_CANCEL_CURRENT);
		mBuilder.addAction(R.mipmap.ic_share_24dp, context.getString(R.string.action_share), resultPendingIntent);

		mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_icon));
		// The prayer message is used as the title and the ticker. The fixed summary string fills
		// the body.
		mBuilder.setContentTitle(msg);
		mBuilder.setTicker(msg);

		mBuilder.setContentText(context.getString(R.string.notification_prayer_notification_summary));

		// Sound
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// On Android O and later the channel supplies the sound, so the builder only asks for
			// default vibration. Below O, the sound is set on the builder directly.
			mBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
		}
		else
		{
			mBuilder.setSound(sound);
		}

		mBuilder.setAutoCancel(true);

		// Pending intents
		if (id == ID_ALARM_FAJR)
		{
			// For Fajr, tapping and dismissing both send a broadcast back to this receiver. They
			// use request codes 1 and 2, so the two PendingIntents stay separate instead of
			// overwriting each other. A tap arrives as ID_ALARM_AFTER_FAJR_CONTENT and a dismissal
			// as ID_ALARM_AFTER_FAJR.
			service = new Intent(context, TimeAlarm.class);
			service.putExtra(TimeAlarm.ID_ALARM, TimeAlarm.ID_ALARM_AFTER_FAJR_CONTENT);
			mBuilder.setContentIntent(PendingIntent.getBroadcast(context, 1, service, PendingIntent.FLAG_CANCEL_CURRENT));

			service = new Intent(context, TimeAlarm.class);
			service.putExtra(TimeAlarm.ID_ALARM, TimeAlarm.ID_ALARM_AFTER_FAJR);
			mBuilder.setDeleteIntent(PendingIntent.getBroadcast(context, 2, service, PendingIntent.FLAG_CANCEL_CURRENT));
		}
		else
		{
			// For every other prayer, a tap opens the caller's intent, here ActivitySplash, under
			// request code 1.
			mBuilder.setContentIntent(PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT));
		}

		// Send Notification
		final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (mNotificationManager != null)
		{
			// Posting under the alarm id replaces any notification already shown for the same
			// prayer or pre-prayer.
			mNotificationManager.notify(id, mBuilder.build());
		}
	}

	/**
	 * Sends the prayer-time update broadcast to the main screen straight away. It then waits 60
	 * seconds on the given handler before refreshing the small and medium prayer widgets and
	 * calling PrayerCalculator.wearUpdate.
	 */
	private void updateWidgets(final Context context, Handler handler)
	{
		// Update small widget (prayers)
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				Intent intent = new Intent(context, WidgetSmallPrayers.class);

				intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				// Unlike updateWidgetTimes, this sends the update even when no widget of the kind
				// is placed, in which case the id array may be empty.
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetSmallPrayers.class)));

				context.sendBroadcast(intent);

				// Update medium widget (prayers)
				intent = new Intent(context, WidgetMedium.class);
				intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetMedium.class)));

				context.sendBroadcast(intent);

				// Wear update
				PrayerCalculator.wearUpdate(context);
			}
		}, 60 * 1000);

		// This broadcast goes out at once, about a minute before the delayed widget refresh above
		// runs.
		Intent intent    = new Intent("FRAGMENT_MAIN");
		intent.putExtra("CMD", "PRAYER_TIME_UPD");
		context.sendBroadcast(intent);
	}

	/**
	 * Runs once for each alarm broadcast. It opens the user database if needed, reads the current
	 * city once, and then dispatches on the alarm id.
	 */
	@Override
	public void onReceive(final Context context, Intent intent)
	{
		final Preference  pref    = new Preference(context);
		final Utils       utils   = new Utils(context);
		// onReceive runs on the main thread, so this Handler posts its delayed runnables to the
		// main looper.
		final Handler     handler = new Handler();

		// The database is opened only if it is not open already, so a shared open connection is
		// reused.
		final DatabaseUserHandler uh = DatabaseUserHandler.newInstance(context);
		if (!uh.isOpen())
		{
			uh.open();
		}

		// Read before the switch, so every case uses the same city. It appears in the message text
		// only when auto-detect is off; otherwise the city saved in Preference is used.
		final str_usr_city currentCity = uh.getCurrentCity();

		// Any exception raised during dispatch is caught below and only printed. Runnables posted
		// to the handler run after onReceive has returned, so this try does not cover them.
		try
		{
			// This can be null, and the cancel calls below check for that. showNotificationPrayer
			// also checks before posting.
			final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// Get the alarm ID from intent
			final int id = intent.getIntExtra(ID_ALARM, -1);

			// An id of -1, or any value that is not listed, matches no case and does nothing.
			switch(id)
			{
				// If Fajr is disabled, no notification is posted, but the widgets are still
				// refreshed after the if block.
				case ID_ALARM_FAJR:
					if (pref.isPrayer(prayer_type.ID_FAJR))
					{
						if (mNotificationManager != null)
						{
							mNotificationManager.cancel(id);
							mNotificationManager.cancel(ID_ALARM_PRE_FAJR);
							// The previous night's Isha notification is removed here, together
							// with Fajr's own id and pre-notification id.
							mNotificationManager.cancel(ID_ALARM_ISHA);
						}

						// When the before/after setting is on, the before-Fajr notification is
						// posted at once with the bundled "before_fajr" sound. The Fajr prayer
						// notification follows 60 seconds later.
						if (pref.isBeforeAfter())
						{
							android.util.Log.i("DEBUG", "BEFORE FAJR !!!");

							int uid   = utils.getResourceId("before_fajr", "raw", context.getPackageName());
							Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + uid);

							String msgTitle = context.getString(R.string.notification_before_title);
							String msgText  = context.getString(R.string.notification_before_text);

							// Prepare intent
							Intent service = new Intent(context, ActivitySplash.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

							showNotification(context, msgTitle, msgText, service, sound, id);
						}

						// The Fajr notification is posted 60 seconds after the alarm, from the
						// main looper, outside the try block above.
						handler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								Uri sound = null;
								// The saved value is first tried as a raw resource name. A
								// non-zero id means a bundled sound, and its number becomes the
								// channel key.
								int uid   = utils.getResourceId(pref.getSound(prayer_type.ID_FAJR, prayer_as.ID_SOUND_RES), "raw", context.getPackageName());

								if (uid != 0)
								{
									android.util.Log.i("Alarm", "default");

									sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + uid);
									// This must happen before showNotificationPrayer runs, because
									// that method reads the stored key to build the channel id.
									pref.setChannelSound(String.valueOf(uid));
								}
								else
								{
									// If there is no raw resource by that name, the same value is
									// treated as a file name inside the app's sounds folder on
									// external storage.
									File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + context.getString(R.string.storage_app_dir_sounds_full), pref.getSound(prayer_type.ID_FAJR, prayer_as.ID_SOUND_RES));
									if (file.exists())
									{
										sound = FileProvider.getUriForFile(context, "com.elvitec.athan.provider", file);
			                    	    // A file sound is shared as a FileProvider content URI.
			                    	    // The system UI package is granted read access to it,
			                    	    // because that package is the one that plays notification
			                    	    // sounds.
			                    	    context.grantUriPermission("com.android.systemui", sound, Intent.FLAG_GRANT_READ_URI_PERMISSION);

										android.util.Log.i("Alarm", "from file "+file.getAbsolutePath());

										pref.setChannelSound(file.getName());
									}
									else
									{
										// The file is missing, so the default song's raw resource
										// is used, and the prayer's saved sound and display name
										// are reset to the defaults. The next alarm then resolves
										// on the first step, and the channel key becomes the
										// default's resource id.
										sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + utils.getResourceId(pref.getSongDefault(), "raw", context.getPackageName()));
					                    android.util.Log.i("Alarm", "file not found!");

										pref.setSound(prayer_type.ID_FAJR, prayer_as.ID_SOUND_RES, pref.getSongDefault());
										pref.setSound(prayer_type.ID_FAJR, prayer_as.ID_SOUND_NAME, pref.getSongDefaultName());

										int defaultSoundId = utils.getResourceId(pref.getSongDefault(), "raw", context.getPackageName());
										pref.setChannelSound(String.valueOf(defaultSoundId));
									}
								}

								// Prepare text and intent
								String msgText  = context.getString(R.string.notification_prayer_notification, context.getString(R.string.prayer_fajr), utils.getOffset(prayer_type.ID_FAJR, pref.getPrayerTime(prayer_type.ID_FAJR)), (pref.isAutoDetect() ? pref.getUserCity() : currentCity.getCity()));
								Intent service  = new Intent(context, ActivitySplash.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

								// The message combines the prayer name, the time returned by
								// utils.getOffset for the saved prayer time, and the city. The
								// final channel id is this base, an underscore and the key stored
								// above.
								showNotificationPrayer(context, msgText, service, sound, id, "athan_channel_prayer_notifications");
							}
						}, 60 * 1000);
					}

					// Start update widgets
					updateWidgets(context, handler);

					break;

				case ID_ALARM_PRE_FAJR:
				{
					// Posted only if the prayer is enabled, the pre-notification setting is
					// non-zero and pre-notifications are on. No channel sound is recorded: the
					// pre-notification channel is keyed by the sound itself.
					if (pref.isPrayer(prayer_type.ID_FAJR) && pref.getSettingsPreNotification() != 0 && pref.isNotificationsPre())
					{
						Uri sound = null;
						// Pre-notifications use the separate pre-sound setting and go through the
						// same three steps. They store no channel key.
						int uid   = utils.getResourceId(pref.getSound(prayer_type.ID_FAJR, prayer_as.ID_PRE_SOUND_RES), "raw", context.getPackageName());

						if (uid != 0)
						{
							android.util.Log.i("Alarm", "default");

							sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + uid);
						}
						else
						{
							File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + context.getString(R.string.storage_app_dir_sounds_full), pref.getSound(prayer_type.ID_FAJR, prayer_as.ID_PRE_SOUND_RES));
							if (file.exists())
							{
								sound = FileProvider.getUriForFile(context, "com.elvitec.athan.provider", file);
		                 	    context.grantUriPermission("com.android.systemui", sound, Intent.FLAG_GRANT_READ_URI_PERMISSION);

								android.util.Log.i("Alarm", "from file "+file.getAbsolutePath());
							}
							else
							{
				                // When the file is missing, the URI points at the bundled
				                // R.raw.pre, while the saved pre-sound and its display name are
				                // reset to the pre defaults from Preference.
				                sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.pre);
				                android.util.Log.i("Alarm", "file not found!");

								pref.setSound(prayer_type.ID_FAJR, prayer_as.ID_PRE_SOUND_RES, pref.getSongPreDefault());
								pref.setSound(prayer_type.ID_FAJR, prayer_as.ID_PRE_SOUND_NAME, pref.getSongPreDefaultName());
							}
						}

						// Prepare text and intent
						String msgText  = context.getString(R.string.notification_prayer_notification, context.getString(R.string.settings_prayer_pre_notification) + " " + context.getString(R.string.prayer_fajr), utils.getOffset(prayer_type.ID_FAJR, pref.getPrayerTime(prayer_type.ID_FAJR)), (pref.isAutoDetect() ? pref.getUserCity() : currentCity.getCity()));
						Intent service  = new Intent(context, ActivitySplash.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

						showNotificationPrayer(context, msgText, service, sound, id, "athan_channel_prayer_pre_notifications");
					}
				}
				break;

				// This case follows the Fajr pattern without the one-minute delay. Sunrise clears
				// the Fajr notification, its own id and its own pre-notification.
				case ID_ALARM_SUNRISE:
					if (pref.isPrayer(prayer_type.ID_SUNRISE))
					{
						if (mNotificationManager != null)
						{
							mNotificationManager.cancel(id);
							mNotificationManager.cancel(ID_ALARM_PRE_SUNRISE);
							mNotificationManager.cancel(ID_ALARM_FAJR);
						}

						Uri sound = null;
						// Same three-step resolution as Fajr, using the Sunrise sound setting. The
						// channel key is saved before the notification is built.
						int uid   = utils.getResourceId(pref.getSound(prayer_type.ID_SUNRISE, prayer_as.ID_SOUND_RES), "raw", context.getPackageName());

						if (uid != 0)
						{
							android.util.Log.i("Alarm", "default");

							sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + uid);
							pref.setChannelSound(String.valueOf(uid));
						}
						else
						{
							File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + context.getString(R.string.storage_app_dir_sounds_full), pref.getSound(prayer_type.ID_SUNRISE, prayer_as.ID_SOUND_RES));
							if (file.exists())
							{
								sound = FileProvider.getUriForFile(context, "com.elvitec.athan.provider", file);
		                 	    context.grantUriPermission("com.android.systemui", sound, Intent.FLAG_GRANT_READ_URI_PERMISSION);

								android.util.Log.i("Alarm", "from file "+file.getAbsolutePath());

								pref.setChannelSound(file.getName());
							}
							else
							{
								// Fallback for a missing file. Sunrise's saved sound is reset to
								// the default song and the channel key is set to the default's
								// resource id.
								sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + utils.getResourceId(pref.getSongDefault(), "raw", context.getPackageName()));
								android.util.Log.i("Alarm", "file not found!");

								pref.setSound(prayer_type.ID_SUNRISE, prayer_as.ID_SOUND_RES, pref.getSongDefault());
								pref.setSound(prayer_type.ID_SUNRISE, prayer_as.ID_SOUND_NAME, pref.getSongDefaultName());

								int defaultSoundId = utils.getResourceId(pref.getSongDefault(), "raw", context.getPackageName());
								pref.setChannelSound(String.valueOf(defaultSoundId));
							}
						}

						// Prepare text and intent
						String msgText  = context.getString(R.string.notification_prayer_notification, context.getString(R.string.prayer_sunrise), utils.getOffset(prayer_type.ID_SUNRISE, pref.getPrayerTime(prayer_type.ID_SUNRISE)), (pref.isAutoDetect() ? pref.getUserCity() : currentCity.getCity()));
						Intent service  = new Intent(context, ActivitySplash.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

						showNotificationPrayer(context, msgText, service, sound, id, "athan_channel_prayer_notifications");
					}

					// Start update widgets
					updateWidgets(context, handler);

					break;

				case ID_ALARM_PRE_SUNRISE:
				{
					// Posted only if Sunrise is enabled, the pre-notification setting is non-zero
					// and pre-notifications are switched on.
					if (pref.isPrayer(prayer_type.ID_SUNRISE) && pref.getSettingsPreNotification() != 0 && pref.isNotificationsPre())
					{
						Uri sound = null;
						int uid   = utils.getResourceId(pref.getSound(prayer_type.ID_SUNRISE, prayer_as.ID_PRE_SOUND_RES), "raw", context.getPackageName());

						if (uid != 0)
						{
							android.util.Log.i("Alarm", "default");

							sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + uid);
						}
						else
						{
							File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + context.getString(R.string.storage_app_dir_sounds_full), pref.getSound(prayer_type.ID_SUNRISE, prayer_as.ID_PRE_SOUND_RES));
							if (file.exists())
							{
								sound = FileProvider.getUriForFile(context, "com.elvitec.athan.provider", file);
		                 	    context.grantUriPermission("com.android.systemui", sound, Intent.FLAG_GRANT_READ_URI_PERMISSION);

								android.util.Log.i("Alarm", "from file "+file.getAbsolutePath());
							}
							else
							{
				                // The missing-file fallback here also plays R.raw.pre and resets
				                // Sunrise's pre-sound settings to the defaults.
				                sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.pre);
				                android.util.Log.i("Alarm", "file not found!");

								pref.setSound(prayer_type.ID_SUNRISE, prayer_as.ID_PRE_SOUND_RES, pref.getSongPreDefault());
								pref.setSound(prayer_type.ID_SUNRISE, prayer_as.ID_PRE_SOUND_NAME, pref.getSongPreDefaultName());
							}
						}

						// Prepare text and intent
						String msgText  = context.getString(R.string.notification_prayer_notification, context.getString(R.string.settings_prayer_pre_notification) + " " + context.getString(R.string.prayer_sunrise), utils.getOffset(prayer_type.ID_SUNRISE, pref.getPrayerTime(prayer_type.ID_SUNRISE)), (pref.isAutoDetect() ? pref.getUserCity() : currentCity.getCity()));
						Intent service  = new Intent(context, ActivitySplash.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

						showNotificationPrayer(context, msgText, service, sound, id, "athan_channel_prayer_pre_notifications");
					}
				}
				break;

				// The Dhuhr case clears the Sunrise notification. Its messages in this case are
				// logged under the "DEBUG" tag instead of "Alarm".
				case ID_ALARM_DHUHR:
					if (pref.isPrayer(prayer_type.ID_DHUDHR))
					{
						android.util.Log.i("DEBUG", "DHUHR!!!");

						if (mNotificationManager != null)
						{
							mNotificationManager.cancel(id);
							mNotificationManager.cancel(ID_ALARM_PRE_DHUHR);
							mNotificationManager.cancel(ID_ALARM_SUNRISE);
						}

						Uri sound = null;
						// The Dhuhr sound setting goes through the same steps: a raw name gives a
						// resource URI and an id key, an existing file gives a content URI and a
						// name key, and otherwise the default is used.
						int uid   = utils.getResourceId(pref.getSound(prayer_type.ID_DHUDHR, prayer_as.ID_SOUND_RES), "raw", context.getPackageName());

						if (uid != 0)
						{
							android.util.Log.i("DEBUG", "from raw: "+uid);

							sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + uid);
							pref.setChannelSound(String.valueOf(uid));
						}
						else
						{
							File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + context.getString(R.string.storage_app_dir_sounds_full), pref.getSound(prayer_type.ID_DHUDHR, prayer_as.ID_SOUND_RES));
							if (file.exists())
							{
								sound = FileProvider.getUriForFile(context, "com.elvitec.athan.provider", file);
		                 	    context.grantUriPermission("com.android.systemui", sound, Intent.FLAG_GRANT_READ_URI_PERMISSION);

								android.util.Log.i("DEBUG", "from file "+file.getAbsolutePath());

								pref.setChannelSound(file.getName());
							}
							else
							{
								// Fallback for a missing file. Dhuhr's saved sound and name are
								// reset to the default song, and its resource id becomes the
								// channel key.
								sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + utils.getResourceId(pref.getSongDefault(), "raw", context.getPackageName()));
								android.util.Log.i("DEBUG", "file not found!");

								pref.setSound(prayer_type.ID_DHUDHR, prayer_as.ID_SOUND_RES, pref.getSongDefault());
								pref.setSound(prayer_type.ID_DHUDHR, prayer_as.ID_SOUND_NAME, pref.getSongDefaultName());

								int defaultSoundId = utils.getResourceId(pref.getSongDefault(), "raw", context.getPackageName());
								pref.setChannelSound(String.valueOf(defaultSoundId));
							}
						}

						// Prepare text and intent
						String msgText  = context.getString(R.string.notification_prayer_notification, context.getString(R.string.prayer_dhuhr), utils.getOffset(prayer_type.ID_DHUDHR, pref.getPrayerTime(prayer_type.ID_DHUDHR)), (pref.isAutoDetect() ? pref.getUserCity() : currentCity.getCity()));
						Intent service  = new Intent(context, ActivitySplash.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

						showNotificationPrayer(context, msgText, service, sound, id, "athan_channel_prayer_notifications");
					}

					// Start update widgets
					updateWidgets(context, handler);

					break;

				case ID_ALARM_PRE_DHUHR:
				{
					// The same three conditions as the other pre cases are checked, this time
					// against Dhuhr's enabled flag.
					if (pref.isPrayer(prayer_type.ID_DHUDHR) && pref.getSettingsPreNotification() != 0 && pref.isNotificationsPre())
					{
						Uri sound = null;
						int uid   = utils.getResourceId(pref.getSound(prayer_type.ID_DHUDHR, prayer_as.ID_PRE_SOUND_RES), "raw", context.getPackageName());

						if (uid != 0)
						{
							android.util.Log.i("Alarm", "default");

							sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + uid);
						}
						else
						{
							File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + context.getString(R.string.storage_app_dir_sounds_full), pref.getSound(prayer_type.ID_DHUDHR, prayer_as.ID_PRE_SOUND_RES));
							if (file.exists())
							{
								sound = FileProvider.getUriForFile(context, "com.elvitec.athan.provider", file);
		                 	    context.grantUriPermission("com.android.systemui", sound, Intent.FLAG_GRANT_READ_URI_PERMISSION);

								android.util.Log.i("Alarm", "from file "+file.getAbsolutePath());
							}
							else
							{
				                // The missing pre-sound file is replaced by R.raw.pre, and Dhuhr's
				                // pre-sound settings are reset to the defaults.
				                sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.pre);
				                android.util.Log.i("Alarm", "file not found!");

								pref.setSound(prayer_type.ID_DHUDHR, prayer_as.ID_PRE_SOUND_RES, pref.getSongPreDefault());
								pref.setSound(prayer_type.ID_DHUDHR, prayer_as.ID_PRE_SOUND_NAME, pref.getSongPreDefaultName());
							}
						}

						// Prepare text and intent
						String msgText  = context.getString(R.string.notification_prayer_notification, context.getString(R.string.settings_prayer_pre_notification) + " " + context.getString(R.string.prayer_dhuhr), utils.getOffset(prayer_type.ID_DHUDHR, pref.getPrayerTime(prayer_type.ID_DHUDHR)), (pref.isAutoDetect() ? pref.getUserCity() : currentCity.getCity()));
						Intent service  = new Intent(context, ActivitySplash.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

						showNotificationPrayer(context, msgText, service, sound, id, "athan_channel_prayer_pre_notifications");
					}
				}
				break;

				// The Asr case clears the Dhuhr notification together with Asr's own notification
				// and pre-notification.
				case ID_ALARM_ASR:
					if (pref.isPrayer(prayer_type.ID_ASR))
					{
						if (mNotificationManager != null)
						{
							mNotificationManager.cancel(id);
							mNotificationManager.cancel(ID_ALARM_PRE_ASR);
							mNotificationManager.cancel(ID_ALARM_DHUHR);
						}

						Uri sound = null;
						// Resolves the Asr sound with the same three steps and stores the channel
						// key used by showNotificationPrayer.
						int uid   = utils.getResourceId(pref.getSound(prayer_type.ID_ASR, prayer_as.ID_SOUND_RES), "raw", context.getPackageName());

						if (uid != 0)
						{
							android.util.Log.i("Alarm", "default");

							sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + uid);
							pref.setChannelSound(String.valueOf(uid));
						}
						else
						{
							File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + context.getString(R.string.storage_app_dir_sounds_full), pref.getSound(prayer_type.ID_ASR, prayer_as.ID_SOUND_RES));
							if (file.exists())
							{
								sound = FileProvider.getUriForFile(context, "com.elvitec.athan.provider", file);
		                 	    context.grantUriPermission("com.android.systemui", sound, Intent.FLAG_GRANT_READ_URI_PERMISSION);

								android.util.Log.i("Alarm", "from file "+file.getAbsolutePath());

								pref.setChannelSound(file.getName());
							}
							else
							{
								// If the Asr file is missing, the default song is used and saved
								// as Asr's sound and name.
								sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + utils.getResourceId(pref.getSongDefault(), "raw", context.getPackageName()));
								android.util.Log.i("Alarm", "file not found!");

								pref.setSound(prayer_type.ID_ASR, prayer_as.ID_SOUND_RES, pref.getSongDefault());
								pref.setSound(prayer_type.ID_ASR, prayer_as.ID_SOUND_NAME, pref.getSongDefaultName());

								int defaultSoundId = utils.getResourceId(pref.getSongDefault(), "raw", context.getPackageName());
								pref.setChannelSound(String.valueOf(defaultSoundId));
							}
						}

						// Prepare text and intent
						String msgText  = context.getString(R.string.notification_prayer_notification, context.getString(R.string.prayer_asr), utils.getOffset(prayer_type.ID_ASR, pref.getPrayerTime(prayer_type.ID_ASR)), (pref.isAutoDetect() ? pref.getUserCity() : currentCity.getCity()));
						Intent service  = new Intent(context, ActivitySplash.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

						showNotificationPrayer(context, msgText, service, sound, id, "athan_channel_prayer_notifications");
					}

					// Start update widgets
					updateWidgets(context, handler);

					break;

				case ID_ALARM_PRE_ASR:
				{
					// The Asr pre-notification needs Asr enabled, a non-zero pre-notification
					// setting and pre-notifications switched on.
					if (pref.isPrayer(prayer_type.ID_ASR) && pref.getSettingsPreNotification() != 0 && pref.isNotificationsPre())
					{
						Uri sound = null;
						int uid   = utils.getResourceId(pref.getSound(prayer_type.ID_ASR, prayer_as.ID_PRE_SOUND_RES), "raw", context.getPackageName());

						if (uid != 0)
						{
							android.util.Log.i("Alarm", "default");

							sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + uid);
						}
						else
						{
							File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + context.getString(R.string.storage_app_dir_sounds_full), pref.getSound(prayer_type.ID_ASR, prayer_as.ID_PRE_SOUND_RES));
							if (file.exists())
							{
								sound = FileProvider.getUriForFile(context, "com.elvitec.athan.provider", file);
		                 	    context.grantUriPermission("com.android.systemui", sound, Intent.FLAG_GRANT_READ_URI_PERMISSION);

								android.util.Log.i("Alarm", "from file "+file.getAbsolutePath());
							}
							else
							{
				                // The missing pre-sound file falls back to R.raw.pre, and Asr's
				                // pre-sound settings are reset.
				                sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.pre);
				                android.util.Log.i("Alarm", "file not found!");

								pref.setSound(prayer_type.ID_ASR, prayer_as.ID_PRE_SOUND_RES, pref.getSongPreDefault());
								pref.setSound(prayer_type.ID_ASR, prayer_as.ID_PRE_SOUND_NAME, pref.getSongPreDefaultName());
							}
						}

						// Prepare text and intent
						String msgText  = context.getString(R.string.notification_prayer_notification, context.getString(R.string.settings_prayer_pre_notification) + " " + context.getString(R.string.prayer_asr), utils.getOffset(prayer_type.ID_ASR, pref.getPrayerTime(prayer_type.ID_ASR)), (pref.isAutoDetect() ? pref.getUserCity() : currentCity.getCity()));
						Intent service  = new Intent(context, ActivitySplash.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

						showNotificationPrayer(context, msgText, service, sound, id, "athan_channel_prayer_pre_notifications");
					}
				}
				break;

				// The Maghrib case clears the Asr notification and Maghrib's own pre-notification.
				// The prayer name comes from R.string.prayer_maghib.
				case ID_ALARM_MAGHRIB:
					if (pref.isPrayer(prayer_type.ID_MAGHRIB))
					{
						if (mNotificationManager != null)
						{
							mNotificationManager.cancel(id);
							mNotificationManager.cancel(ID_ALARM_ASR);
							mNotificationManager.cancel(ID_ALARM_PRE_MAGHRIB);
						}

						Uri sound = null;
						// Resolves the Maghrib sound in three steps. The key stored here decides
						// which prayer channel is used.
						int uid   = utils.getResourceId(pref.getSound(prayer_type.ID_MAGHRIB, prayer_as.ID_SOUND_RES), "raw", context.getPackageName());

						if (uid != 0)
						{
							android.util.Log.i("Alarm", "default");

							sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + uid);
							pref.setChannelSound(String.valueOf(uid));
						}
						else
						{
							File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + context.getString(R.string.storage_app_dir_sounds_full), pref.getSound(prayer_type.ID_MAGHRIB, prayer_as.ID_SOUND_RES));
							if (file.exists())
							{
								sound = FileProvider.getUriForFile(context, "com.elvitec.athan.provider", file);
		                 	    context.grantUriPermission("com.android.systemui", sound, Intent.FLAG_GRANT_READ_URI_PERMISSION);

								android.util.Log.i("Alarm", "from file "+file.getAbsolutePath());

								pref.setChannelSound(file.getName());
							}
							else
							{
								// If the Maghrib file is missing, the default song is used and
								// stored as Maghrib's sound and name.
								sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + utils.getResourceId(pref.getSongDefault(), "raw", context.getPackageName()));
								android.util.Log.i("Alarm", "file not found!");

								pref.setSound(prayer_type.ID_MAGHRIB, prayer_as.ID_SOUND_RES, pref.getSongDefault());
								pref.setSound(prayer_type.ID_MAGHRIB, prayer_as.ID_SOUND_NAME, pref.getSongDefaultName());

								int defaultSoundId = utils.getResourceId(pref.getSongDefault(), "raw", context.getPackageName());
								pref.setChannelSound(String.valueOf(defaultSoundId));
							}
						}

						// Prepare text and intent
						String msgText  = context.getString(R.string.notification_prayer_notification, context.getString(R.string.prayer_maghib), utils.getOffset(prayer_type.ID_MAGHRIB, pref.getPrayerTime(prayer_type.ID_MAGHRIB)), (pref.isAutoDetect() ? pref.getUserCity() : currentCity.getCity()));
						Intent service  = new Intent(context, ActivitySplash.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

						showNotificationPrayer(context, msgText, service, sound, id, "athan_channel_prayer_notifications");
					}

					// Start update widgets
					updateWidgets(context, handler);

					break;

				case ID_ALARM_PRE_MAGHRIB:
				{
					// The Maghrib pre-notification uses the same three-part check as the other
					// pre-notifications.
					if (pref.isPrayer(prayer_type.ID_MAGHRIB) && pref.getSettingsPreNotification() != 0 && pref.isNotificationsPre())
					{
						Uri sound = null;
						int uid   = utils.getResourceId(pref.getSound(prayer_type.ID_MAGHRIB, prayer_as.ID_PRE_SOUND_RES), "raw", context.getPackageName());

						if (uid != 0)
						{
							android.util.Log.i("Alarm", "default");

							sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + uid);
						}
						else
						{
							File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + context.getString(R.string.storage_app_dir_sounds_full), pref.getSound(prayer_type.ID_MAGHRIB, prayer_as.ID_PRE_SOUND_RES));
							if (file.exists())
							{
								sound = FileProvider.getUriForFile(context, "com.elvitec.athan.provider", file);
		                 	    context.grantUriPermission("com.android.systemui", sound, Intent.FLAG_GRANT_READ_URI_PERMISSION);

								android.util.Log.i("Alarm", "from file "+file.getAbsolutePath());
							}
							else
							{
				                // The missing pre-sound file falls back to R.raw.pre, and
				                // Maghrib's pre-sound settings are reset to the defaults.
				                sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.pre);
				                android.util.Log.i("Alarm", "file not found!");

								pref.setSound(prayer_type.ID_MAGHRIB, prayer_as.ID_PRE_SOUND_RES, pref.getSongPreDefault());
								pref.setSound(prayer_type.ID_MAGHRIB, prayer_as.ID_PRE_SOUND_NAME, pref.getSongPreDefaultName());
							}
						}

						// Prepare text and intent
						String msgText  = context.getString(R.string.notification_prayer_notification, context.getString(R.string.settings_prayer_pre_notification) + " " + context.getString(R.string.prayer_maghib), utils.getOffset(prayer_type.ID_MAGHRIB, pref.getPrayerTime(prayer_type.ID_MAGHRIB)), (pref.isAutoDetect() ? pref.getUserCity() : currentCity.getCity()));
						Intent service  = new Intent(context, ActivitySplash.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

						showNotificationPrayer(context, msgText, service, sound, id, "athan_channel_prayer_pre_notifications");
					}
				}
				break;

				// The Isha case clears the Maghrib notification. The Isha notification itself
				// stays until the next Fajr alarm cancels it.
				case ID_ALARM_ISHA:
					if (pref.isPrayer(prayer_type.ID_ISHA))
					{
						if (mNotificationManager != null)
						{
							mNotificationManager.cancel(id);
							mNotificationManager.cancel(ID_ALARM_MAGHRIB);
							mNotificationManager.cancel(ID_ALARM_PRE_ISHA);
						}

						Uri sound = null;
						// Resolves the Isha sound in three steps and records the channel key
						// before the notification is built.
						int uid   = utils.getResourceId(pref.getSound(prayer_type.ID_ISHA, prayer_as.ID_SOUND_RES), "raw", context.getPackageName());

						if (uid != 0)
						{
							android.util.Log.i("Alarm", "default");

							sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + uid);
							pref.setChannelSound(String.valueOf(uid));
						}
						else
						{
							File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + context.getString(R.string.storage_app_dir_sounds_full), pref.getSound(prayer_type.ID_ISHA, prayer_as.ID_SOUND_RES));
							if (file.exists())
							{
								sound = FileProvider.getUriForFile(context, "com.elvitec.athan.provider", file);
		                 	    context.grantUriPermission("com.android.systemui", sound, Intent.FLAG_GRANT_READ_URI_PERMISSION);

								android.util.Log.i("Alarm", "from file "+file.getAbsolutePath());

								pref.setChannelSound(file.getName());
							}
							else
							{
								// If the Isha file is missing, the default song is used and
								// written back as Isha's sound and name.
								sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + utils.getResourceId(pref.getSongDefault(), "raw", context.getPackageName()));
								android.util.Log.i("Alarm", "file not found!");

								pref.setSound(prayer_type.ID_ISHA, prayer_as.ID_SOUND_RES, pref.getSongDefault());
								pref.setSound(prayer_type.ID_ISHA, prayer_as.ID_SOUND_NAME, pref.getSongDefaultName());

								int defaultSoundId = utils.getResourceId(pref.getSongDefault(), "raw", context.getPackageName());
								pref.setChannelSound(String.valueOf(defaultSoundId));
							}
						}

						// Prepare alarm text and intent
						String msgText  = context.getString(R.string.notification_prayer_notification, context.getString(R.string.prayer_isha), utils.getOffset(prayer_type.ID_ISHA, pref.getPrayerTime(prayer_type.ID_ISHA)), (pref.isAutoDetect() ? pref.getUserCity() : currentCity.getCity()));
						Intent service  = new Intent(context, ActivitySplash.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

						showNotificationPrayer(context, msgText, service, sound, id, "athan_channel_prayer_notifications");
					}

					// Start update widgets
					updateWidgets(context, handler);

					break;

				case ID_ALARM_PRE_ISHA:
				{
					// The Isha pre-notification is checked with Isha's enabled flag and both
					// pre-notification settings.
					if (pref.isPrayer(prayer_type.ID_ISHA) && pref.getSettingsPreNotification() != 0 && pref.isNotificationsPre())
					{
						Uri sound = null;
						int uid   = utils.getResourceId(pref.getSound(prayer_type.ID_ISHA, prayer_as.ID_PRE_SOUND_RES), "raw", context.getPackageName());

						if (uid != 0)
						{
							android.util.Log.i("Alarm", "default");

							sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + uid);
						}
						else
						{
							File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + context.getString(R.string.storage_app_dir_sounds_full), pref.getSound(prayer_type.ID_ISHA, prayer_as.ID_PRE_SOUND_RES));
							if (file.exists())
							{
								sound = FileProvider.getUriForFile(context, "com.elvitec.athan.provider", file);
		                 	    context.grantUriPermission("com.android.systemui", sound, Intent.FLAG_GRANT_READ_URI_PERMISSION);

								android.util.Log.i("Alarm", "from file "+file.getAbsolutePath());
							}
							else
							{
				                // The missing pre-sound file falls back to R.raw.pre, and Isha's
				                // pre-sound settings are reset to the defaults.
				                sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.pre);
				                android.util.Log.i("Alarm", "file not found!");

								pref.setSound(prayer_type.ID_ISHA, prayer_as.ID_PRE_SOUND_RES, pref.getSongPreDefault());
								pref.setSound(prayer_type.ID_ISHA, prayer_as.ID_PRE_SOUND_NAME, pref.getSongPreDefaultName());
							}
						}

						// Prepare text and intent
						String msgText  = context.getString(R.string.notification_prayer_notification, context.getString(R.string.settings_prayer_pre_notification) + " " + context.getString(R.string.prayer_isha), utils.getOffset(prayer_type.ID_ISHA, pref.getPrayerTime(prayer_type.ID_ISHA)), (pref.isAutoDetect() ? pref.getUserCity() : currentCity.getCity()));
						Intent service  = new Intent(context, ActivitySplash.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

						showNotificationPrayer(context, msgText, service, sound, id, "athan_channel_prayer_pre_notifications");
					}
				}
				break;

				// All three location ids start ServiceAthan with the "get_location" command,
				// through the same intent action used for the notification hand-off.
				case ID_UPDATE_LOCATION_00_20:
				case ID_UPDATE_LOCATION_10_00:
				case ID_UPDATE_LOCATION_18_00:
					Intent intentUpdate = new Intent("com.elvitec.athan.service");
					intentUpdate.setClass(context, ServiceAthan.class);
					intentUpdate.putExtra("command", "get_location");

					ContextCompat.startForegroundService(context, intentUpdate);
					break;

				// Refreshes the widgets right away, skipping any widget kind with no placed
				// instances.
				case ID_UPDATE_WIDGET_LEFT:
					updateWidgetTimes(context);
					break;

				// Silent mode is started only if it is not on already. If it were started again,
				// setEnableSalatAlarm would save the current ringer mode, which would then be
				// silent, and the user's own mode would be lost.
				case ID_ALARM_SALAT_AUTO:
					if (!pref.getSalatEnable())
					{
						setEnableSalatAlarm(context, pref, utils);
					}
					break;

				// Reached when the Fajr notification is tapped. It opens the splash screen as a
				// new, cleared task and then falls through into the after-Fajr case below.
				case ID_ALARM_AFTER_FAJR_CONTENT:
					android.util.Log.i("DEBUG", "AFTER FAJR open");

					// Prepare intent
					Intent service = new Intent(context, ActivitySplash.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					// Starting an activity from a receiver's context requires
					// FLAG_ACTIVITY_NEW_TASK, which the intent above sets.
					context.startActivity(service);

					// Continues with the after-Fajr notification

				case ID_ALARM_AFTER_FAJR:
					// Reached both directly, when the Fajr notification is dismissed, and through
					// the fall-through above, when it is tapped.
					android.util.Log.i("DEBUG", "AFTER FAJR !!!");

					if (pref.isBeforeAfter())
					{
						// After 10 seconds, the after-Fajr notification is posted with the bundled
						// "duaa_after_athan" sound. It uses the current id, 25 or 26, which
						// selects the duaa channel in showNotification and keeps this notification
						// separate from Fajr's id 4.
						handler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								int uid   = utils.getResourceId("duaa_after_athan", "raw", context.getPackageName());
								Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + uid);

								String msgTitle = context.getString(R.string.notification_after_title);
								String msgText  = context.getString(R.string.notification_after_text);

								Intent service = new Intent(context, ActivitySplash.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								showNotification(context, msgTitle, msgText, service, sound, id);
							}
						}, 10 * 1000);
					}

					break;
			}
		}
		catch(Exception e)
		{
			// A failure only prints the stack trace, and the receiver returns normally.
			e.printStackTrace();
		}
	}

	/**
	 * Salat mode on: keeps the user's ringer mode, silences the phone and sets the SalatReceiver
	 * alarm that ends it after the chosen duration.
	 */
	public static void setEnableSalatAlarm(Context context, Preference preference, Utils utils)
	{
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The current ringer mode must be saved before the switch to silent. Saving it afterwards
		// would store the silent mode, and turning salat mode off would then leave the phone
		// silent.
		preference.setSalatEnable(true, audioManager.getRingerMode());
		audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The duration is in minutes. For example, 20 minutes gives 20 × 60 × 1000 = 1,200,000 ms
		// from now. On API 19 and later, set() may deliver the alarm later than the requested
		// time.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + preference.getSalatDuration() * 60 * 1000, getSalatIntent(context));
	}

	/**
	 * Salat mode off: gives back the ringer mode kept when it started, drops its end alarm and
	 * tells an open settings screen to redraw.
	 */
	public static void setSalatDisableAlarm(Context context, Preference preference)
	{
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The saved ringer mode is restored first. The flag is then cleared while the same saved
		// mode is kept.
		audioManager.setRingerMode(preference.getSalatUserMode());
		preference.setSalatEnable(false, preference.getSalatUserMode());

		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(getSalatIntent(context));

		// Sends ActivitySettings' action with COMMAND_SALAT_OFF so that an open settings screen
		// can redraw.
		context.sendBroadcast(new Intent(ActivitySettings.ACTIVITY_ACTION).putExtra(ActivitySettings.COMMAND, ActivitySettings.COMMAND_SALAT_OFF));
	}

	/**
	 * Uses request code 0 and an explicit SalatReceiver intent. Because the enable and disable
	 * paths build an equal PendingIntent, cancel removes the alarm that set created.
	 * FLAG_UPDATE_CURRENT reuses any existing one.
	 */
	private static PendingIntent getSalatIntent(Context context)
	{
		return PendingIntent.getBroadcast(context, 0, new Intent(context, SalatReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Sends ACTION_APPWIDGET_UPDATE to four widget providers at once, without the one-minute delay
	 * used by updateWidgets.
	 */
	public void updateWidgetTimes(Context context)
	{
		// Helper to update widget
		Intent intent;
		int[]  ids;

		// Update small widget (prayers)
		ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetSmallPrayers.class));
		// A widget kind is skipped when it has no placed instances, that is, when the id array is
		// null or empty.
		if ((ids != null) && (ids.length > 0))
		{
			intent = new Intent(context, WidgetSmallPrayers.class);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
			context.sendBroadcast(intent);
		}

		// Update medium widget (prayers)
		ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetMedium.class));
		// The medium prayer widget is refreshed under the same rule, only when at least one
		// instance is placed.
		if ((ids != null) && (ids.length > 0))
		{
			intent = new Intent(context, WidgetMedium.class);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
			context.sendBroadcast(intent);
		}

		// Update medium widget (times)
		ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetMediumLeft.class));
		// The medium times widget is refreshed under the same rule. This kind is not refreshed by
		// updateWidgets.
		if ((ids != null) && (ids.length > 0))
		{
			intent = new Intent(context, WidgetMediumLeft.class);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
			context.sendBroadcast(intent);
		}

		// Update small widget (times)
		ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetSmallLeft.class));
		// The small times widget also appears only in this method, and is likewise sent only when
		// instances exist.
		if ((ids != null) && (ids.length > 0))
		{
			intent = new Intent(context, WidgetSmallLeft.class);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
			context.sendBroadcast(intent);
		}
	}
}
