// Stands in for Crashlytics Answers' com.crashlytics.android.answers.ContentViewEvent (dropped).
package com.crashlytics.android.answers;

/**
 * Each setter ignores its argument and returns this, while Answers' own event keeps it as an
 * attribute.
 */
public class ContentViewEvent {

    public ContentViewEvent putContentId(String contentId) {
        return this;
    }

    public ContentViewEvent putContentName(String contentName) {
        return this;
    }

    public ContentViewEvent putContentType(String contentType) {
        return this;
    }
}
