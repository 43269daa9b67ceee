/*
 * A read-only record of one order. It holds the contact, address, payment and status fields as
 * strings, the ordered items with their quantities and prices as lists, and the Parse objects for
 * the user and the order itself. Everything is set once in the constructor and read through
 * getters. There are no setters, though the fields are visible to the package.
 */
package com.tordarel.app.adapters;

import com.parse.ParseObject;

import java.util.List;

public class OrderModal {

    /**
     * Money values such as TotalPrice and Price are kept as strings, so any arithmetic needs
     * parsing first.
     */
    String
            paidVia, TotalPrice, Payment,
            Price, ContactNumber, Name, paymentIdentifier,
            Status, Address, paymentStatus, SpecialRequests;

    /**
     * items, itemQuantity and prices are three separate lists, and nothing here checks that their
     * sizes agree.
     */
    List<String> items;
    List<Integer> itemQuantity;

    List<Double> prices;

    ParseObject userPointer;
    ParseObject orderObject;

    /**
     * The lists are stored as the references passed in, so later changes by the caller show
     * through the getters.
     */
    public OrderModal(String paidVia, String totalPrice, String payment, String price, String contactNumber, String name, String paymentIdentifier, String status, String address, String paymentStatus, String specialRequests, List<String> items, List<Integer> itemQuantity, List<Double> prices, ParseObject userPointer, ParseObject orderObject) {
        this.paidVia = paidVia;
        TotalPrice = totalPrice;
        Payment = payment;
        Price = price;
        ContactNumber = contactNumber;
        Name = name;
        this.paymentIdentifier = paymentIdentifier;
        Status = status;
        Address = address;
        this.paymentStatus = paymentStatus;
        SpecialRequests = specialRequests;
        this.items = items;
        this.itemQuantity = itemQuantity;
        this.userPointer = userPointer;
        this.orderObject = orderObject;
        this.prices = prices;
    }

    public List<Double> getPrices() {
        return prices;
    }

    public String getPaidVia() {
        return paidVia;
    }

    public String getTotalPrice() {
        return TotalPrice;
    }

    public String getPayment() {
        return Payment;
    }

    public String getPrice() {
        return Price;
    }

    public String getContactNumber() {
        return ContactNumber;
    }

    public String getName() {
        return Name;
    }

    public String getPaymentIdentifier() {
        return paymentIdentifier;
    }

    public String getStatus() {
        return Status;
    }

    public String getAddress() {
        return Address;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public String getSpecialRequests() {
        return SpecialRequests;
    }

    public List<String> getItems() {
        return items;
    }

    public List<Integer> getItemQuantity() {
        return itemQuantity;
    }

    public ParseObject getUserPointer() {
        return userPointer;
    }

    public ParseObject getOrderObject() {
        return orderObject;
    }
}
