/*
 * Holds one dish together with its fees and the shop it belongs to, and is passed between screens
 * as a Serializable. Every String field starts as an empty string, so getters return non-null
 * values unless a setter stored null; only getDishName turns a stored null back into an empty
 * string. ShopCart uses Dish objects as HashMap keys, and because hashCode and equals leave
 * dishRemain out, a dish stays findable in the cart map while the cart moves its stock up and
 * down.
 */
package com.pelvofen.yunshangcanting.entry;

import java.io.Serializable;

public class Dish implements Serializable {
    private String dishName = "";  //基本元素

    private double dishPrice = 0.0;  //基本元素

    /**
     * This field is part of equals, so two otherwise identical dishes with different amounts
     * become separate cart entries.
     */
    private int dishAmount = 0;// 菜品数量

    /**
     * ShopCart.addShoppingSingle refuses the dish once this value is 0 or below.
     */
    private int dishRemain = 99; // 菜品剩余数量，加入或移出购物车时随之减少或增加

    //商品相关
    private String dishID = "";

    /**
     * This fee and wraperfee are in the same integer units as the cart totals. ShopCart copies
     * both onto the dish's shop entry, where each counts once per shop rather than once per unit,
     * and the most recently added dish of that shop supplies the values.
     */
    private int eatefee = 0;

    private int wraperfee = 0;

    private String dish_img = "";
    private String dish_img_large = "";
    private String dish_introduce = "";
    private String dish_userable = "";

    //店铺相关
    private String shopName = "";
    /**
     * ShopCart groups dishes into shop entries by this key; dishes with equal shopId share one
     * entry.
     */
    private String shopId = "";

    /**
     * 这个用于存储公司的信息
     */
    private String officename = "";

    private String officeid = "";

    private String shopopenDate = "";

    private String shopcloseDate = "";

    private String shopisShow = "";
    private String updateDate = "";
    private String shopstaus = ""; //	店铺状态

    /**
     * 无参构造
     */
    public Dish() {
    }

    /**
     * 有参构造
     */
    public Dish(String dishName, double dishPrice, String dish_img, String dish_introduce) {
        this.dishName = dishName;
        this.dishPrice = dishPrice;
        // Both amount and stock start at 99 here, whereas the no-argument constructor leaves the
        // amount at 0 and the stock at 99.
        this.dishAmount = 99;
        this.dishRemain = 99;
        this.dish_img = dish_img;
        this.dish_introduce = dish_introduce;
    }

    /*************************下面是一系列get/set***************************/
    public String getDishName() {
        return dishName == null ? "" : dishName;
    }

    public void setDishName(String dishName) {
        this.dishName = dishName;
    }

    public double getDishPrice() {
        return dishPrice;
    }

    public void setDishPrice(double dishPrice) {
        this.dishPrice = dishPrice;
    }

    public int getDishAmount() {
        return dishAmount;
    }

    public void setDishAmount(int dishAmount) {
        this.dishAmount = dishAmount;
    }

    public int getDishRemain() {
        return dishRemain;
    }

    public void setDishRemain(int dishRemain) {
        this.dishRemain = dishRemain;
    }

    public String getDish_img() {
        return dish_img;
    }

    public void setDish_img(String dish_img) {
        this.dish_img = dish_img;
    }

    public String getDish_introduce() {
        return dish_introduce;
    }

    public void setDish_introduce(String dish_introduce) {
        this.dish_introduce = dish_introduce;
    }

    public String getDishID() {
        return dishID;
    }

    public void setDishID(String dishID) {
        this.dishID = dishID;
    }

    public int getEatefee() {
        return eatefee;
    }

    public void setEatefee(int eatefee) {
        this.eatefee = eatefee;
    }

    public int getWraperfee() {
        return wraperfee;
    }

    public void setWraperfee(int wraperfee) {
        this.wraperfee = wraperfee;
    }

    public String getDish_img_large() {
        return dish_img_large;
    }

    public void setDish_img_large(String dish_img_large) {
        this.dish_img_large = dish_img_large;
    }

    public String getDish_userable() {
        return dish_userable;
    }

    public void setDish_userable(String dish_userable) {
        this.dish_userable = dish_userable;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getOfficename() {
        return officename;
    }

    public void setOfficename(String officename) {
        this.officename = officename;
    }

    public String getOfficeid() {
        return officeid;
    }

    public void setOfficeid(String officeid) {
        this.officeid = officeid;
    }

    public String getShopopenDate() {
        return shopopenDate;
    }

    public void setShopopenDate(String shopopenDate) {
        this.shopopenDate = shopopenDate;
    }

    public String getShopcloseDate() {
        return shopcloseDate;
    }

    public void setShopcloseDate(String shopcloseDate) {
        this.shopcloseDate = shopcloseDate;
    }

    public String getShopisShow() {
        return shopisShow;
    }

    public void setShopisShow(String shopisShow) {
        this.shopisShow = shopisShow;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getShopstaus() {
        return shopstaus;
    }

    public void setShopstaus(String shopstaus) {
        this.shopstaus = shopstaus;
    }

    /*********************************java自带方法**************************************/
    @Override
    public int hashCode() {
        // Adds the name's hash to the price with its fraction dropped, e.g. a price of 12.9 adds
        // 12. Equal dishes share name and price, so they always share this code. A dishName set to
        // null makes this throw.
        int code = dishName.hashCode() + (int) dishPrice;
        return code;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof Dish) {
            // Identity matches at once. Otherwise name, price, amount, image and introduction must
            // all match, and dish_img and dish_introduce must be non-null. The stock counter is no
            // part of what makes two dishes the same dish.
            if (dishName.equals(((Dish) obj).dishName)
                    && dishPrice == ((Dish) obj).dishPrice) {
                if (dishAmount == ((Dish) obj).dishAmount && dish_img.equals(((Dish) obj).dish_img) && dish_introduce.equals(((Dish) obj).dish_introduce)) {
                    return true;
                }
            }
        }
        return false;
    }

}
