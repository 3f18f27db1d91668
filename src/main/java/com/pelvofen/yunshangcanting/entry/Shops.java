package com.pelvofen.yunshangcanting.entry;

import java.util.List;

/**
 * One shop's part of an order, built by ShopCart and sent as an element of shopArray. Amounts are
 * in fen; eatfee and wapperfee are kept as text, as ShopCart writes them.
 */
public class Shops {
    private String id;
    private String name;
    private int price;
    private String eatfee;
    private String wapperfee;
    private String orderTitle;
    private String remarks;
    private List<GoodsListBean> goodsList;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getEatfee() {
        return eatfee;
    }

    public void setEatfee(String eatfee) {
        this.eatfee = eatfee;
    }

    public String getWapperfee() {
        return wapperfee;
    }

    public void setWapperfee(String wapperfee) {
        this.wapperfee = wapperfee;
    }

    public void setOrderTitle(String orderTitle) {
        this.orderTitle = orderTitle;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public List<GoodsListBean> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<GoodsListBean> goodsList) {
        this.goodsList = goodsList;
    }

    /** One dish line of the shop: count and prices as text, prices in fen. */
    public static class GoodsListBean {
        private String id;
        private String name;
        private String photo;
        private String num;
        private String price;
        private String totalPrice;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getTotalPrice() {
            return totalPrice;
        }

        public void setTotalPrice(String totalPrice) {
            this.totalPrice = totalPrice;
        }
    }
}
