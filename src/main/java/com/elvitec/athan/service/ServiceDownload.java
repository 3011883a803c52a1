/*
 * Works through a queue of sound downloads stored in a database under the DWN_WAIT state.
 * onStartCommand adds or removes waiting songs and starts a worker thread when downloadRun is
 * false. The worker repeatedly takes the first waiting song and saves it into the sounds folder.
 * It moves the song to the DWN state on success, retries it on failure and stops when the queue is
 * empty. Progress arrives as "dwnl_act" broadcasts, which CommandReceiver turns into one ongoing
 * notification. Wake and Wi-Fi locks are held for as long as the worker runs.
 */
package com.elvitec.athan.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.elvitec.athan.R;
import com.elvitec.athan.struct.str_api_sound;
import com.elvitec.athan.utils.DatabaseDownloadHandler;
import com.elvitec.athan.util.Download;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Download sounds in background
 */

public class ServiceDownload extends Service {
    private final String TAG = "ServiceDownload";
    /**
     * The same id is used for showing and cancelling, so each progress update replaces the one
     * notification.
     */
    private int notificationID = 100;

    /**
     * Intent extra key whose value is one of the three command constants below.
     */
    public static final String SERVICE_COMMAND = "cmd";
    public static final String SERVICE_COMMAND_START = "cmd_start";
    public static final String SERVICE_COMMAND_ADD = "cmd_add";
    public static final String SERVICE_COMMAND_SUB = "cmd_sub";
    /**
     * Extra key for a serializable str_api_sound used by the add and remove commands.
     */
    public static final String SERVICE_SONG = "p_song";

    private Download download;

    private Handler handler;
    private DatabaseDownloadHandler databaseHandler;

    /**
     * Set by runDownload and cleared by the worker when it finds the queue empty; the clearing and
     * the add path both hold the service's lock.
     */
    private boolean downloadRun;

    private PowerManager pm;
    private PowerManager.WakeLock pwl;

    private WifiManager wm;
    private WifiManager.WifiLock wwl;

    private BroadcastReceiver commandReceiver;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate");

        handler = new Handler();
        databaseHandler = DatabaseDownloadHandler.newInstance(getApplicationContext());
        // Opens the database only when it is not already open for writing.
        if (!databaseHandler.isOpenWrite())
            databaseHandler.open();

        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        wwl = wm.createWifiLock((WifiManager.WIFI_MODE_FULL_HIGH_PERF), "QuranLockWiFi");
        // With reference counting, each acquire needs a matching release; the worker acquires once
        // at start and releases once on its exit.
        wwl.setReferenceCounted(true);

        // A partial wake lock keeps the CPU running with the screen off while the worker
        // downloads.
        pwl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "QuranLockPower");
        pwl.setReferenceCounted(true);

        downloadRun = false;

        download = new Download(getApplicationContext());

        // Listens for progress broadcasts, including the one the worker sends itself after a
        // song's final failure.
        IntentFilter intentFilterCommand = new IntentFilter("dwnl_act");
        commandReceiver = new CommandReceiver();
        registerReceiver(commandReceiver, intentFilterCommand);
    }

    /**
     * Handles only the "dwnl_cmd_dwnl" command; a missing progress or max defaults to 0, and the
     * URL extra is not read.
     */
    public class CommandReceiver extends BroadcastReceiver
    {
        public CommandReceiver()
        {
        }
        @Override
        public void onReceive(Context context, Intent intent)
        {

            try
            {
                String action = intent.getStringExtra("dwnl_cmd");

                if (action != null && action.equals("dwnl_cmd_dwnl"))
                {
                    int sProgress = 0;
                    int sMax = 0;
                    int progress = intent.getIntExtra("dwnl_progress", sProgress);
                    int max = intent.getIntExtra("dwnl_max", sMax);

                    showNotification(progress, max);
                }
            }
            catch (Exception e)
            {
                // Errors are logged and swallowed so that a malformed broadcast does not take the
                // service down.
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try
        {
            // Unregistering a receiver that is not registered throws, so the call is guarded.
            unregisterReceiver(commandReceiver);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        Log.d(TAG, "onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try
        {
            // Without a command there is nothing to do; a null intent can come when the system
            // restarts the service.
            if (intent == null || !intent.hasExtra(SERVICE_COMMAND)) {
                Log.i("cmd", "UP! no command");
                return super.onStartCommand(intent, flags, startId);
            }

            final String cmd = intent.getStringExtra(SERVICE_COMMAND);

            Log.i("cmd", "" + cmd);
            if (cmd == null)
                return super.onStartCommand(intent, flags, startId);

            // START launches a worker only when none runs and something is waiting; ADD below
            // starts one after inserting, whatever the queue holds.
            if (cmd.equals(SERVICE_COMMAND_START) && !downloadRun && databaseHandler.selectSong(DatabaseDownloadHandler.song.DWN_WAIT).size() != 0) {
                runDownload();

                countTryAgain = 0;
            }

            if (cmd.equals(SERVICE_COMMAND_ADD)) {
                // Holds the lock the worker takes while checking the queue. A song inserted here
                // is either picked up by the running worker, or it is seen after the worker has
                // cleared downloadRun, and a new worker is started.
                synchronized (this) {
                    if (intent.hasExtra(SERVICE_SONG)) {
                        str_api_sound song = (str_api_sound) intent.getSerializableExtra(SERVICE_SONG);
                        databaseHandler.insertSong(song, DatabaseDownloadHandler.song.DWN_WAIT);
                    }

                    if (!downloadRun) {
                        runDownload();

                        countTryAgain = 0;
                    }
                }
            }

            if (cmd.equals(SERVICE_COMMAND_SUB))
            {
                str_api_sound song = null;

                if (intent.hasExtra(SERVICE_SONG)) {
                    song = (str_api_sound) intent.getSerializableExtra(SERVICE_SONG);
                }

                // The queue is read before the removal, so its first entry still shows which song
                // the worker is on.
                List<str_api_sound> queue = databaseHandler.selectSong(DatabaseDownloadHandler. song.DWN_WAIT);

                if (song != null)
                {
                    // The song is removed from the waiting state whether or not it is the one in
                    // progress.
                    databaseHandler.removeSong(song, DatabaseDownloadHandler.song.DWN_WAIT);

                    // the removed song is the one being downloaded right now
                    if (queue.size() != 0 && queue.get(0).getLongversion().equals(song.getLongversion()))
                        download.cancelDownload();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Every path ends here, including after a caught exception.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * true acquires the Wi-Fi lock and false releases it; exceptions such as releasing an unheld
     * lock are only logged.
     */
    private void wifiLock(boolean stat) {
        if (wwl != null)
            try
            {
                if (stat)
                    wwl.acquire();
                else
                    wwl.release();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
    }

    private void powerLock(boolean stat) {
        if (pwl != null)
            try
            {
                if (stat)
                    pwl.acquire();
                else
                    pwl.release();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
    }

    /**
     * Failures are counted across songs and reset on success, on a final failure and when a worker
     * is started.
     */
    final int maxTryAgain = 3;
    int countTryAgain = 0;
    /**
     * The flag is set before the thread starts, so commands arriving meanwhile do not start a
     * second worker.
     */
    public void runDownload() {
        downloadRun = true;

        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();

                powerLock(true);
                wifiLock(true);

                // The only exit is the empty-queue branch; a song that failed stays first and is
                // tried again at once.
                while (true) {
                    Log.i("runDownload", "get queue");

                    final List<str_api_sound> queue;
                    // Reading the queue and clearing the flag under one lock pairs with the add
                    // path's lock.
                    synchronized (ServiceDownload.this) {
                        queue = databaseHandler.selectSong(DatabaseDownloadHandler.song.DWN_WAIT);
                        if (queue.size() == 0)
                            downloadRun = false;
                    }

                    if (queue.size() == 0) {
                        hideNotification();

                        powerLock(false);
                        wifiLock(false);

                        return;
                    }

                    final str_api_sound song = queue.get(0);

                    final String soundsDir = Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.storage_app_dir_sounds_full);
                    final String fileName = song.getTitle() + ".mp3";

                    // The title becomes the file name. A name that resolves outside the folder,
                    // such as one containing "../", is removed from the queue without being
                    // downloaded.
                    if (!isInsideDirectory(soundsDir, fileName)) {
                        Log.i("runDownload", "invalid file name = " + fileName);
                        databaseHandler.removeSong(song, DatabaseDownloadHandler.song.DWN_WAIT);
                        continue;
                    }

                    // A false result covers both errors and cancellation; isCancelDownload tells
                    // them apart.
                    if (download.download(song.getFullLinks(null, false),
                            soundsDir,
                            fileName)) {
                        // The song is added as downloaded before being removed from the waiting
                        // list.
                        databaseHandler.insertSong(song, DatabaseDownloadHandler.song.DWN);
                        databaseHandler.removeSong(song, DatabaseDownloadHandler.song.DWN_WAIT);
                        countTryAgain = 0;
                    } else if (download.isCancelDownload()) {
                        databaseHandler.removeSong(song, DatabaseDownloadHandler.song.DWN_WAIT);
                    } else {
                        // Example: on three failures in a row, counts 1 and 2 only log and retry.
                        // Count 3 drops the song, resets the count to 0 and reports the error.
                        countTryAgain++;
                        if (countTryAgain < maxTryAgain) {
                            Log.i("runDownload", "error = " + song.getLink() + ", try again...");
                        } else {
                            Log.i("runDownload", "error = " + song.getFullLinks(null, false));
                            databaseHandler.removeSong(song, DatabaseDownloadHandler.song.DWN_WAIT);
                            countTryAgain = 0;
                            // The toast needs the main thread; the handler was created in onCreate
                            // and posts there.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), getString(R.string.sound_download_error_ie, song.getTitle()), Toast.LENGTH_SHORT).show();

                                    // Sends progress 0 of 360 to this service's own
                                    // CommandReceiver, which redraws the notification for the next
                                    // waiting song.
                                    Intent intent = new Intent("dwnl_act");
                                    intent.putExtra("dwnl_cmd", "dwnl_cmd_dwnl");
                                    intent.putExtra("dwnl_progress", 0);
                                    intent.putExtra("dwnl_max", 360);
                                    intent.putExtra("dwnl_url", song.getLink());
                                    sendBroadcast(intent);
                                }
                            });
                        }
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * The title comes from the head of the waiting queue. When the queue is empty, get(0) throws,
     * and the catch removes the notification.
     */
    private void showNotification(int progress, int max)
    {
        try
        {
            List<str_api_sound> queue = databaseHandler.selectSong(DatabaseDownloadHandler.song.DWN_WAIT);
            String sName = queue.get(0).getTitle();

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification = null;
            {
                Notification.Builder builder = new Notification.Builder(getApplicationContext());
                // Progress and max are shown in megabytes with two decimals: 1572864 gives
                // 1572864/1024/1024 = 1.5, and 150 rounded and divided by 100 is 1.5.
                builder.setOngoing(true)
                        .setContentTitle(getString(R.string.download_notification, sName))
                        .setContentText(getString(R.string.download_progress, Double.valueOf(Math.round((double) progress/1024/1024*100)/100.0), Double.valueOf(Math.round((double) max/1024/1024*100)/100.0)))
                        .setSmallIcon(R.mipmap.ic_file_download_white_18dp)
                        .setAutoCancel(false)
                        .setNumber(queue.size())
                        .setProgress(max, progress, false);
                // From Android 8 a notification shows only on a channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating a channel whose id already exists does not add a second one, so
                    // calling this on every update is harmless.
                    mNotificationManager.createNotificationChannel(new NotificationChannel("athan_channel_download", getString(R.string.download_channel), NotificationManager.IMPORTANCE_LOW));
                    builder.setChannelId("athan_channel_download");
                }

                notification = builder.build();

            }

            mNotificationManager.notify(notificationID, notification);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            hideNotification();
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The added separator stops a sibling such as
     * "sounds2" matching "sounds" and rejects the folder itself. An IOException rejects the name.
     */
    private static boolean isInsideDirectory(String dir, String name) {
        try {
            File base = new File(dir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void hideNotification()
    {
        NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels by the shared id; this does nothing if no notification is showing.
        mNotificationManager.cancel(notificationID);
    }

}
