// Stands in for the in-app billing helper's Inventory: owns nothing.
package com.f;

public class Inventory {

    Inventory() {
    }

    public Purchase getPurchase(String sku) {
        return null;
    }
}
