package com.pelvofen.yunshangcanting.responseEntry;

import java.io.Serializable;
import java.util.List;

/**
 * An order as order/getOrderDetail lists it, parsed by Gson. Serializable so it can travel in an
 * Intent. Amounts are in fen, held as double so that dividing by 100 keeps the fen: price is the
 * goods, eatfee and wapperfee the fees; tel is the shop's.
 */
public class Order implements Serializable {
    private String orderNo;
    private String status;
    private double price;
    private double eatfee;
    private double wapperfee;
    private String payDate;
    private String paymentType;
    private String address;
    private String tel;
    private List<ShopsBean> shopList;

    public String getOrderNo() {
        return orderNo;
    }

    public String getStatus() {
        return status;
    }

    public double getPrice() {
        return price;
    }

    public double getEatfee() {
        return eatfee;
    }

    public double getWapperfee() {
        return wapperfee;
    }

    public String getPayDate() {
        return payDate;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getAddress() {
        return address;
    }

    public String getTel() {
        return tel;
    }

    public List<ShopsBean> getShopList() {
        return shopList;
    }

    /** One shop of the order; sent back as it is when the order is placed again. */
    public static class ShopsBean implements Serializable {
        private String id;
        private String name;
        private String tel;
        private int price;
        private int eatfee;
        private int wapperfee;
        private String orderTitle;
        private String remarks;
        private List<GoodsBean> goodsList;

        public String getTel() {
            return tel;
        }

        public List<GoodsBean> getGoodsList() {
            return goodsList;
        }

        /** One dish line of the shop. */
        public static class GoodsBean implements Serializable {
            private String id;
            private String name;
            private String shopName;
            private String photo;
            private int num;
            private double price;
            private double totalPrice;

            public String getName() {
                return name;
            }

            public String getShopName() {
                return shopName;
            }

            public int getNum() {
                return num;
            }

            public double getPrice() {
                return price;
            }
        }
    }
}
