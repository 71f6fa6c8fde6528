package products;

import java.util.Arrays;

import logging.Logger;

/**
 * The one-time ("inapp") products the app sells.
 */
public final class ProductIds {

    public static final String[] PRODUCT_IDS = {"mirario_lifetime"};

    /**
     * Notes a purchased product; one that the app does not sell is logged.
     */
    public static void record(String productId) {
        if (!Arrays.asList(PRODUCT_IDS).contains(productId)) {
            Logger.warn("purchase of unknown product %s", productId);
        }
    }
}
