/*
 * Pairs an add-on's display name with the product code used to check and buy it.
 */
package com.quavatia.albumplayer;

public class AddOn {
    String name, productCode;
    public AddOn(String name, String productCode) {
        this.name = name;
        this.productCode = productCode;
    }
}
