/*
 * Order data sent to the payment paths: BasePayActivity builds one from server JSON and then sets
 * its pay type. toJson writes only seven of its fields, under keys from OrderKey.
 */
package com.talletia.weidian.pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付订单信息封装。
 */

public class PayOrder
{

    /**
     * The PayType is stored only as its int code. The values are printed to standard output,
     * except extendData and content.
     */
    public PayOrder(String orderId, String name, double price, String description, String url, PayType payType, String tn, String notifyUrl, String returnUrl, String extendData, String content)
    {
        this.orderId = orderId;
        this.orderTitle = name;
        this.price = price;
        this.description = description;
        this.productUrl = url;
        this.payType = payType.getType();
        this.tn = tn;
        this.notifyUrl = notifyUrl;
        this.returnUrl = returnUrl;
        this.extendData = extendData;
        this.content = content;

        System.out.println("orderId=" + orderId);
        System.out.println("orderTitle=" + orderTitle);
        System.out.println("price=" + price);
        System.out.println("description=" + description);
        System.out.println("productUrl=" + productUrl);
        System.out.println("payType=" + payType);
        System.out.println("tn=" + tn);
        System.out.println("notifyUrl=" + notifyUrl);
        System.out.println("returnUrl=" + returnUrl);

    }

    private String orderId;
    private String orderTitle; // orderTitle
    /**
     * Stored as given; BasePayActivity passes the server amount divided by 100.
     */
    private double price; // price
    private String description; // description
    private String productUrl; // product url
    private int payType; // payType
    private String tn;
    private String notifyUrl;// 调用者接收回调通知的url
    private String returnUrl;// 调用者客户端收到回调时跳转的url
    private String content;
    private String extendData;

    /**
     * JSON key names used by toJson. The private constants are reachable from the enclosing class.
     */
    class OrderKey
    {
        private static final String ORDERID = "orderid";
        private static final String TN = "tn";
        private static final String ORDER_TITLE = "ordertitle";
        private static final String PRICE = "price";
        private static final String DESC = "desc";
        private static final String URL = "url";
        private static final String PAY_TYPE = "paytype";
    }

    /**
     * Writes order id, title, price, description, url, the int pay type and tn. notifyUrl,
     * returnUrl, content and extendData are left out. A JSONException can come from json.put, for
     * example if price is NaN or infinite.
     */
    public JSONObject toJson() throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put(OrderKey.ORDERID, orderId);
        json.put(OrderKey.ORDER_TITLE, getOrderTitle());
        json.put(OrderKey.PRICE, getPrice());
        json.put(OrderKey.DESC, description);
        json.put(OrderKey.URL, productUrl);
        json.put(OrderKey.PAY_TYPE, payType);
        json.put(OrderKey.TN, this.tn);
        return json;
    }

    public String getTn()
    {
        return tn;
    }

    public void setTn(String tn)
    {
        this.tn = tn;
    }

    public String getOrderId()
    {
        return orderId;
    }

    public void setOrderId(String orderId)
    {
        this.orderId = orderId;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getProductUrl()
    {
        return productUrl;
    }

    public void setProductUrl(String productUrl)
    {
        this.productUrl = productUrl;
    }

    /**
     * Returns the stored int code, not a PayType.
     */
    public int getPayType()
    {
        return payType;
    }

    /**
     * Replaces the stored code with payType.getType(), overwriting the one given to the
     * constructor.
     */
    public void setPayType(PayType payType)
    {
        this.payType = payType.getType();
    }

    public String getOrderTitle()
    {
        return orderTitle;
    }

    public void setOrderTitle(String orderTitle)
    {
        this.orderTitle = orderTitle;
    }

    public double getPrice()
    {
        return price;
    }

    public void setPrice(double price)
    {
        this.price = price;
    }

    public String getNotifyUrl()
    {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl)
    {
        this.notifyUrl = notifyUrl;
    }

    public String getReturnUrl()
    {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl)
    {
        this.returnUrl = returnUrl;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public String getExtendData()
    {
        return extendData;
    }

    public void setExtendData(String extendData)
    {
        this.extendData = extendData;
    }
}
