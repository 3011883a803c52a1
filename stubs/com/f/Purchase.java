// Stands in for the in-app billing helper's Purchase. Billing is not served, so none is ever made.
package com.f;

public class Purchase {

    private final String sku;

    private Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
