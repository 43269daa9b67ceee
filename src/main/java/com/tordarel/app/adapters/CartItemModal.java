/*
 * A mutable cart line holding a product objectId, a quantity and a price. CartAdapter edits the
 * quantity in place and fetches the product by the objectId.
 */
package com.tordarel.app.adapters;

public class CartItemModal {

    String objectId;
    int Quantity;
    double Price;

    public CartItemModal(String objectId, int quantity, double price) {
        this.objectId = objectId;
        Quantity = quantity;
        Price = price;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public int getQuantity() {
        return Quantity;
    }

    public void setQuantity(int quantity) {
        Quantity = quantity;
    }

    public double getPrice() {
        return Price;
    }

    public void setPrice(double price) {
        Price = price;
    }
}
