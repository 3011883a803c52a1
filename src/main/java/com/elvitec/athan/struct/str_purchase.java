package com.elvitec.athan.struct;

/**
 * Represents a product (in-app item).
 */
public class str_purchase {

    private String description;
    private String price;
    /**
     * Price in millionths of the currency unit. getPriceAmount derives from it.
     */
    private long price_amount_micros;
    private String price_currency_code;
    private String productId;
    private String title;
    private String type;

    /**
     * Returns the product description.
     *
     * @return the product description.
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Returns the product price.
     *
     * @return the product price.
     */
    public String getPrice() {
        return this.price;
    }

    /**
     * Converts micro-units to units: 1990000 becomes 1.99. A float holds about seven significant
     * digits and is approximate, so sums and comparisons belong on the micros value.
     */
    public float getPriceAmount() {
        return this.price_amount_micros * 0.000001f;
    }

    /**
     * Returns the product price (in micro-units).
     *
     * @return Price in micro-units.
     */
    public long getPrice_amount_micros() {
        return this.price_amount_micros;
    }

    /**
     * Returns the product currency.
     *
     * @return the product currency.
     */
    public String getPrice_currency_code() {
        return this.price_currency_code;
    }

    /**
     * Returns the product id.
     *
     * @return the product id.
     */
    public String getProductId() {
        return this.productId;
    }

    /**
     * Returns the product title.
     *
     * @return the product title.
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * Returns the product type.
     *
     * @return the product type.
     */
    public String getType() {
        return this.type;
    }
}
