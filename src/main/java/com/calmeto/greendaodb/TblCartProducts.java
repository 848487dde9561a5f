/*
 * Plain data holder mapped by TblCartProductsDao. The id stays null until the DAO writes back the
 * row id assigned on insert. The quantity is a primitive and defaults to 0.
 */
package com.calmeto.greendaodb;

/**
 * One line of the order cart (table TBL_CART_PRODUCTS): a product and its quantity, kept by
 * FragmentPlaceOrderAddProducts until the order is placed.
 */
public class TblCartProducts {

    /**
     * A nullable Long, so the DAO's hasKey can tell an unsaved line from a stored one.
     */
    private Long id;
    private String productId;
    private String productName;
    private int quantity;

    public TblCartProducts() {
    }

    /**
     * Full constructor that the DAO uses when rebuilding a line from a cursor row.
     */
    public TblCartProducts(Long id, String productId, String productName, int quantity) {
        this.id = id;
        this.productId = productId;
        this.productName = productName;
        this.quantity = quantity;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

}
