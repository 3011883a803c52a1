/*
 * Fetches a URL into a timestamped temporary file in the target folder, copies it to the requested
 * name and deletes the temporary file, returning true only when every step succeeds. The transfer
 * reads 16 KB blocks and sends throttled progress broadcasts; another thread can end it by calling
 * cancelDownload. Static helpers copy streams and files and close streams while ignoring close
 * errors.
 */
package com.elvitec.athan.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Progress goes out as broadcasts with action DOWNLOAD_ACTION. The downloading flag is the cancel switch
 * read by the transfer loop.
 */
public class Download {
    /**
     * The action and extra keys used by every progress broadcast below; progress and max are sent
     * as ints and the URL as a string.
     */
    public final static String DOWNLOAD_ACTION = "dwnl_act";
    public final static String DOWNLOAD_ACTION_CMD = "dwnl_cmd";
    public final static String DOWNLOAD_ACTION_CMD_DWNL = "dwnl_cmd_dwnl";
    public final static String DOWNLOAD_MAX = "dwnl_max";
    public final static String DOWNLOAD_PROGRESS = "dwnl_progress";
    public final static String DOWNLOAD_URL = "dwnl_url";
    private Context context;
    /**
     * Volatile, so a clear made on another thread is seen by the transfer loop on its next test.
     */
    private volatile boolean downloading;

    public Download(Context c) {
        context = c;
    }

    public static void closeQuietly(InputStream input) {
        // Accepts null, and a failing close is ignored.
        if (input != null) {
            try {
                input.close();
            } catch (IOException ioe) {
                // ignore
            }
        }
    }

    public static void closeQuietly(OutputStream output) {
        if (output != null) {
            try {
                output.close();
            } catch (IOException ioe) {
                // ignore
            }
        }
    }

    public static int copy(InputStream input, OutputStream output) throws IOException {
        long count = copyLarge(input, output);
        // The bytes are copied in full either way; -1 only reports that the count does not fit an
        // int.
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    public static void copyFile(File srcFile, File destFile) throws IOException {
        // A destination that is a directory is refused before anything is opened; a missing one is
        // created by the output stream.
        if (destFile.exists() && destFile.isDirectory()) {
            throw new IOException("Destination '" + destFile + "' exists but is a directory");
        }
        FileInputStream fis = new FileInputStream(srcFile);
        try {
            FileOutputStream fos = new FileOutputStream(destFile);
            try {
                copy(fis, fos);
            } finally {
                closeQuietly(fos);
            }
        } finally {
            closeQuietly(fis);
        }

        // A short copy is caught by comparing lengths after both streams are closed, and only then
        // is the source's modification time copied.
        if (srcFile.length() != destFile.length()) {
            throw new IOException("Failed to copy full contents from '" +
                    srcFile + "' to '" + destFile + "'");
        }
        destFile.setLastModified(srcFile.lastModified());
    }

    public static long copyLarge(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[4096];
        long count = 0;
        int n = 0;
        // Reads 4 KB blocks until read returns -1 and returns the total number of bytes written.
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    public void cancelDownload() {
        // Takes effect at the next loop test, after that block has been read; that block is not
        // written, and the partial file is deleted.
        downloading = false;
    }

    public boolean download(String uri, String dir, String file) {
        InputStream input = null;
        OutputStream output = null;
        File partialFile = null;
        try {
            downloading = true;
            File tmp = new File(dir, file);

            URL url = new URL(uri);
            URLConnection connection = url.openConnection();
            connection.connect();

            input = connection.getInputStream();
            if (input == null) {
                return false;
            }
            // this will be useful so that you can show a typical 0-100% progress bar
            int fileLength = connection.getContentLength();

            new File(dir).mkdirs();
            // The millisecond timestamp keeps each run's temporary file apart from earlier ones in
            // the same folder.
            partialFile = new File(dir, "download_" + System.currentTimeMillis() + ".tmp");
            output = new FileOutputStream(partialFile);

            byte data[] = new byte[16 * 1024];
            int count;
            int total = 0;
            int lastUpdate = 0;
            // A read of 0 also ends the loop, just as end of stream does.
            while ((count = input.read(data)) > 0 && downloading) {
                total += count;
                output.write(data, 0, count);
                // With full 16 KB reads, lastUpdate is raised after this test, so the first
                // broadcast comes on the third block (48 KB) and then on every second block, 32 KB
                // apart.
                if (lastUpdate >= data.length * 2) {
                    lastUpdate = 0;
                    Log.i("DWNL", total + " of " + fileLength);
                    Intent i = new Intent(DOWNLOAD_ACTION);
                    i.putExtra(DOWNLOAD_ACTION_CMD, DOWNLOAD_ACTION_CMD_DWNL);
                    i.putExtra(DOWNLOAD_PROGRESS, total);
                    // fileLength comes from getContentLength, which is -1 when the length is
                    // unknown, and that -1 is sent as the max.
                    i.putExtra(DOWNLOAD_MAX, fileLength);
                    i.putExtra(DOWNLOAD_URL, uri);
                    context.sendBroadcast(i);
                }
                lastUpdate += count;
            }

            // flushing output
            output.close();
            // Both streams are closed before the cancel test, so the partial file can be deleted.
            input.close();

            // A cancel sends progress 0, leaves no file behind and returns false.
            if (!downloading) {
                partialFile.delete(); // deleting partial download
                Intent i = new Intent(DOWNLOAD_ACTION);
                i.putExtra(DOWNLOAD_ACTION_CMD, DOWNLOAD_ACTION_CMD_DWNL);
                i.putExtra(DOWNLOAD_PROGRESS, 0);
                i.putExtra(DOWNLOAD_MAX, fileLength);
                i.putExtra(DOWNLOAD_URL, uri);
                context.sendBroadcast(i);
                return false;
            }

            // pick a free target name by prefixing a counter
            tmp = new File(dir, file);
            // An existing target is deleted first; only if that delete fails does the loop try
            // 0_name, 1_name and so on until a name is free.
            if (tmp.exists())
                tmp.delete();
            int size = 0;
            while (tmp.exists()) {
                tmp = new File(dir, size + "_" + file);
                size++;
            }
            Intent i = new Intent(DOWNLOAD_ACTION);
            i.putExtra(DOWNLOAD_ACTION_CMD, DOWNLOAD_ACTION_CMD_DWNL);
            // A broadcast with progress equal to max is sent before the copy; with a -1 length
            // both values are -1.
            i.putExtra(DOWNLOAD_PROGRESS, fileLength);
            i.putExtra(DOWNLOAD_MAX, fileLength);
            i.putExtra(DOWNLOAD_URL, uri);
            context.sendBroadcast(i);
            copyFile(partialFile, tmp);
            partialFile.delete();
            // signal completion
            i = new Intent(DOWNLOAD_ACTION);
            i.putExtra(DOWNLOAD_ACTION_CMD, DOWNLOAD_ACTION_CMD_DWNL);
            // Setting both values to Integer.MAX_VALUE sets this final message apart from the
            // full-progress broadcast sent before the copy.
            i.putExtra(DOWNLOAD_PROGRESS, Integer.MAX_VALUE);
            i.putExtra(DOWNLOAD_MAX, Integer.MAX_VALUE);
            i.putExtra(DOWNLOAD_URL, uri);
            context.sendBroadcast(i);
            return true;
        } catch (Exception e) {
            closeQuietly(output);
            closeQuietly(input);
            if (partialFile != null)
                partialFile.delete();
            return false;
        }
    }

    public boolean isCancelDownload() {
        // Also true before the first download, because the flag starts out false.
        return !downloading;
    }

    public void removeFile(String dir, String file) {
        // The folder is created first; whether the delete succeeded is not reported.
        new File(dir).mkdirs();
        (new File(dir, file)).delete();
    }
}
