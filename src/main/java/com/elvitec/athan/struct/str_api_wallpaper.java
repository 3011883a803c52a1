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

/**
 * Implements Serializable and holds only String fields, so a whole instance can go through Java
 * serialization.
 */
@Element(name = "wallpaper")
public class str_api_wallpaper implements Serializable {

    /**
     * Every field is marked required = false, so an element missing from the XML leaves that field
     * null, and any getter may return null.
     */
    @Element(required = false)
    private String title;

    @Element(required = false)
    private String link;

    @Element(required = false)
    private String filename;

    @Element(required = false)
    private String category;

    @Element(required = false)
    private String type;

    @Element(required = false)
    private String format;

    @Element(required = false)
    private String thumbnail;

    @Element(required = false)
    private String description;

    @Element(required = false)
    private String comments;

    @Element(required = false)
    private String premium;

    @Element(required = false)
    private String pubDate;

    @Element(required = false)
    private String link_file;

    @Element(required = false)
    private String credit;

    @Element(required = false)
    private String credit_link;

    /**
     * Nine-argument constructor whose parameters are bound to the elements of the same name;
     * credit, credit_link, thumbnail, description and link_file stay null with it.
     */
    public str_api_wallpaper(
            @Element(name = "title") String title,
            @Element(name = "link") String link,
            @Element(name = "filename") String filename,
            @Element(name = "category") String category,
            @Element(name = "type") String type,
            @Element(name = "format") String format,
            @Element(name = "comments") String comments,
            @Element(name = "premium") String premium,
            @Element(name = "pubDate") String pubDate) {

        this.title = title;
        this.link = link;
        this.filename = filename;
        this.category = category;
        this.type = type;
        this.format = format;
        this.comments = comments;
        this.premium = premium;
        this.pubDate = pubDate;
    }

    /**
     * Adds credit, credit_link and thumbnail to the nine values of the shorter constructor; only
     * description and link_file stay null.
     */
    public str_api_wallpaper(
            @Element(name = "title") String title,
            @Element(name = "link") String link,
            @Element(name = "filename") String filename,
            @Element(name = "category") String category,
            @Element(name = "type") String type,
            @Element(name = "format") String format,
            @Element(name = "comments") String comments,
            @Element(name = "premium") String premium,
            @Element(name = "pubDate") String pubDate,
            @Element(name = "credit") String credit,
            @Element(name = "credit_link") String credit_link,
            @Element(name = "thumbnail") String thumbnail
            ) {
        this.title = title;
        this.link = link;
        this.filename = filename;
        this.category = category;
        this.type = type;
        this.format = format;
        this.comments = comments;
        this.premium = premium;
        this.pubDate = pubDate;
        this.credit = credit;
        this.credit_link = credit_link;
        this.thumbnail = thumbnail;
    }

    /**
     * Sets filename alone and leaves every other field null; because format is null, isSDCardFile
     * then checks filename with no suffix added.
     */
    public str_api_wallpaper(@Element(name = "filename") String filename) {
        this.filename = filename;
    }

    /**
     * Returns the existing file named fileName inside the wallpaper folder. It returns null when
     * activity is null, when the permission is not granted, or when nothing exists at that path.
     * The resource string is appended straight to the storage root with no separator added, so
     * that string alone decides the folder path.
     */
    public static File getFile (Activity activity, String fileName) {
        if (activity != null && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + activity.getString(R.string.storage_app_dir_wallpaper), fileName);
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }

    public String getCategory() {
        return category;
    }

    public String getComments() {
        return comments;
    }

    public String getCredit() {
        return credit;
    }

    public String getCredit_link() {
        return credit_link;
    }

    /**
     * Checks the permission before probing external storage, then prefers a local copy named
     * filename. Fallback example: link "base/", filename "w1" and format "jpg" give "base/w1.jpg".
     * link is used exactly as given, so it has to carry any separator the address needs.
     */
    public String getFileLink(Activity activity) {
        if (activity != null && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + activity.getString(R.string.storage_app_dir_wallpaper), filename);
            if (file.exists()) {
                return "file://" + file.getAbsolutePath();
            }
        }
        return link + filename + "." + format;
    }

    public String getFileLink1x(Activity activity) {
        if (activity != null && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + activity.getString(R.string.storage_app_dir_wallpaper), filename);
            if (file.exists()) {
                return "file://" + file.getAbsolutePath();
            }
        }
        return link + filename + "." + format;
    }

    /**
     * When a local file named filename exists, its URI is returned. Only the remote fallback uses
     * thumbnail: for example link "base/", thumbnail "w1_s" and format "jpg" give "base/w1_s.jpg".
     */
    public String getFileThumbnailLink(Activity activity) {
        if (activity != null && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + activity.getString(R.string.storage_app_dir_wallpaper), filename);
            if (file.exists()) {
                return "file://" + file.getAbsolutePath();
            }
        }
        return link + thumbnail + "." + format;
    }

    public String getFilename() {
        return filename;
    }

    public String getFormat() {
        return format;
    }

    public String getLink() {
        return link;
    }

    public String getPremium() {
        return premium;
    }

    public String getPubDate() {
        return pubDate;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    /**
     * Reports whether the wallpaper is already on external storage, behind the same permission
     * gate as the link methods; it returns false without an Activity.
     */
    public boolean isSDCardFile(Activity activity) {
        if (activity != null && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // The link methods check filename with no suffix. Here, when format is set and
            // filename lacks "." + format, the name checked is filename + ".png"; otherwise
            // filename is used as is. Example: filename "w1" with format "jpg" checks "w1.png",
            // while "w1.jpg" is checked unchanged. When format is set, filename must be non-null
            // or contains throws.
            String format = (this.format != null && !this.filename.contains("." + this.format)) ? "." + "png" : "";
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + activity.getString(R.string.storage_app_dir_wallpaper), filename + format);
            if (file.exists()) return true;
        }
        return false;
    }
}
