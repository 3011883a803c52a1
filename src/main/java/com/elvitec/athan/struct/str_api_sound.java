/*
 * One sound entry from the sounds XML, plus helpers that build where the audio can be found. The
 * URL is link + short or long version name + "." + format. When storage permission is granted and
 * the title's ".mp3" file exists in the app's short or full sound folder, the local file is
 * preferred. Every field is optional, so parts may be null.
 */
package com.elvitec.athan.struct;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.elvitec.athan.R;

import java.io.File;
import java.io.Serializable;

import org.simpleframework.xml.Element;

@Element(name = "sound")
public class str_api_sound implements Serializable{

    public str_api_sound(
            @Element (name = "title")           String title,
            @Element (name = "link")            String link,
            @Element (name = "shortversion")    String shortversion,
            @Element (name = "longversion")     String longversion,
            @Element (name = "length")          String length,
            @Element (name = "format")          String format,
            @Element (name = "premium")         String premium,
            @Element (name = "description")     String description
    ) {
        this.title                  = title;
        this.link                   = link;
        this.shortversion           = shortversion;
        this.longversion            = longversion;
        this.length                 = length;
        this.format                 = format;
        this.premium                = premium;
        this.description            = description;
    }

    /**
     * Builds an entry from only the two version names; every other field stays null.
     */
    public str_api_sound(
            @Element (name = "shortversion")    String shortversion,
            @Element (name = "longversion")     String longversion
    ) {
        this.shortversion           = shortversion;
        this.longversion            = longversion;
    }

    @Element (required = false) private String title;
    @Element (required = false) private String link;
    @Element (required = false) private String shortversion;
    @Element (required = false) private String longversion;
    @Element (required = false) private String length;
    @Element (required = false) private String format;
    @Element (required = false) private String premium;
    @Element (required = false) private String description;

    public String getDescription() {
        return description;
    }

    public String getFormat() {
        return format;
    }

    public String getFullLinks(Activity activity, boolean short_version) {
        if (activity != null) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                String storageDirectory_ =
                        Environment.getExternalStorageDirectory().getAbsolutePath()
                                + activity.getString(short_version ? R.string.storage_app_dir_sounds_short : R.string.storage_app_dir_sounds_full);

                // Saved copies are named after the title, so a null title looks for "null.mp3".
                File file = new File(storageDirectory_, title + ".mp3");

                if (file.exists()) {
                    return "file://" + file.getAbsolutePath();
                }
            }
        }

        // Plain concatenation, e.g. link "a/", shortversion "b" and format "mp3" give "a/b.mp3"; a
        // null part shows up as the text "null".
        return link + (short_version ? shortversion : longversion) + "." + format;
    }

    /**
     * Same remote URL as getFullLinks's fallback, without looking for a local file.
     */
    public String getFullLinksHTTP(boolean short_version) {
        return link + (short_version ? shortversion : longversion) + "." + format;
    }

    public String getLength() {
        return length;
    }

    public String getLink() {
        return link;
    }

    public String getLongversion() {
        return longversion;
    }

    public String getPremium() {
        return premium;
    }

    public String getShortversion() {
        return shortversion;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Checks the same folder and file name as getFullLinks but returns only whether the file
     * exists; without permission it returns false.
     */
    public boolean isSdCard(Activity activity, boolean short_version) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            String storageDirectory =
                    Environment.getExternalStorageDirectory().getAbsolutePath()
                            + activity.getString(short_version ? R.string.storage_app_dir_sounds_short : R.string.storage_app_dir_sounds_full);

            File f = new File(storageDirectory, title + ".mp3");
            return f.exists();
        }

        return false;
    }
}
