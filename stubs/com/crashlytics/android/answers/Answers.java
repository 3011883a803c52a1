// Stands in for Crashlytics Answers' com.crashlytics.android.answers.Answers (analytics is not
// rebuilt): events are taken and dropped.
package com.crashlytics.android.answers;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logContentView(ContentViewEvent event) {
    }

    public void logPurchase(PurchaseEvent event) {
    }
}
