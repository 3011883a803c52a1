/*
 * Holds one promoted app's display data, its store link, package and version details, a priority
 * and a URL scheme, all exposed read-only. There is no constructor or setter, so every field keeps
 * null or 0 unless Java deserialization or reflection fills it.
 */
package com.elvitec.athan.struct;

import java.io.Serializable;

public class str_app_promo implements Serializable {
    private String icon;
    private String title;
    private String description;
    private String screen;
    private String linkAndroid;
    private int version_code;
    private int priority;
    private String package_name;
    private String version_name;
    private String url_schema;

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getLinkAndroid() {
        return linkAndroid;
    }

    public String getPackage_name() {
        return package_name;
    }

    public int getPriority() {
        return priority;
    }

    public String getScreen() {
        return screen;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl_schema() {
        return url_schema;
    }

    public int getVersion_code() {
        return version_code;
    }

    public String getVersion_name() {
        return version_name;
    }
}
