/*
 * Maps each of four social networks, chosen through the nested id_follow enum, to an icon and two
 * string resource ids for display.
 */
package com.elvitec.athan.struct;

import com.elvitec.athan.R;

public class str_follow {
    public enum id_follow{
        ID_FACEBOOK,
        ID_TWITTER,
        ID_GOOGLE_PLUS,
        ID_YOUTUBE
    }

    /**
     * Set at construction with no setter, so an instance's icon, title and subtitle never change.
     */
    private id_follow id;

    public str_follow (id_follow id) {
        this.id = id;
    }

    /**
     * getIcon, getSubtitle and getTitle each switch on id. All four constants have cases, so the
     * default branch (launcher icon or app_name) is reached only by a constant added without a
     * case. A null id makes the switch throw NullPointerException.
     */
    public int getIcon() {
        switch (id) {
            case ID_TWITTER:
                return R.mipmap.ic_twitter;
            case ID_YOUTUBE:
                return R.mipmap.ic_youtube;
            case ID_FACEBOOK:
                return R.mipmap.ic_facebook;
            case ID_GOOGLE_PLUS:
                return R.mipmap.ic_google_plus;
            default:
                return R.mipmap.ic_launcher_icon;
        }
    }

    public id_follow getId() {
        return id;
    }

    public int getSubtitle() {
        switch (id) {
            case ID_TWITTER:
                return R.string.follow_twitter_text;
            case ID_YOUTUBE:
                return R.string.follow_youtube_text;
            case ID_FACEBOOK:
                return R.string.follow_facebook_text;
            case ID_GOOGLE_PLUS:
                return R.string.follow_google_plus_text;
            default:
                return R.string.app_name;
        }
    }

    public int getTitle() {
        switch (id) {
            case ID_TWITTER:
                return R.string.follow_twitter;
            case ID_YOUTUBE:
                return R.string.follow_youtube;
            case ID_FACEBOOK:
                return R.string.follow_facebook;
            case ID_GOOGLE_PLUS:
                return R.string.follow_google_plus;
            default:
                return R.string.app_name;
        }
    }


}
