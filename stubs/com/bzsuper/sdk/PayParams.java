/*
 * Stand-in for the host framework's PayParams (com.bzsuper.sdk): the order a game asks to pay.
 */
package com.bzsuper.sdk;

public class PayParams {
    private String orderID;
    private String extension;
    private String roleId;
    private int price;
    private String serverId;
    private String productName;
    private String productDesc;

    public PayParams(String orderID, String extension, String roleId, int price, String serverId,
                     String productName, String productDesc) {
        this.orderID = orderID;
        this.extension = extension;
        this.roleId = roleId;
        this.price = price;
        this.serverId = serverId;
        this.productName = productName;
        this.productDesc = productDesc;
    }

    public String getOrderID() {
        return orderID;
    }

    public String getExtension() {
        return extension;
    }

    public String getRoleId() {
        return roleId;
    }

    public int getPrice() {
        return price;
    }

    public String getServerId() {
        return serverId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }
}
