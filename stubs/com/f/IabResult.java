// Stands in for the in-app billing helper's IabResult (the billing sample's helper classes, kept
// under the package the app's code names): a response code and message.
package com.f;

public class IabResult {

    static final int OK = 0;
    static final int BILLING_UNAVAILABLE = 3;

    private final int response;
    private final String message;

    IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
