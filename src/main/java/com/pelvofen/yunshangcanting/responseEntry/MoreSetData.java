/*
 * Plain mutable holder for one record's shop, fee, price, status and four photo fields, filled
 * through setters and read through getters. Every field starts as an empty string or zero, so a
 * freshly built object has no null fields. Only the sale getter and the four photo getters also
 * guard against a null set later.
 */
package com.pelvofen.yunshangcanting.responseEntry;

public class MoreSetData {

    /**
     * Empty-string and zero defaults mean a field the caller never sets still reads back as "" or
     * 0 rather than null.
     */
    private String description="";
    private String shopname="";
    private int eatfee=0;
    private String id="";
    private int wraperfee=0;
    private String useable="";
    private String mealssale="";
    private String shopstaus="";
    private String shopid="";
    private String mealsphoto1="";
    private int price=0;
    private String mealsphoto2="";
    private String mealsphoto3="";
    private String mealsphoto4="";

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getShopname() {
        return shopname;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }

    public int getEatfee() {
        return eatfee;
    }

    public void setEatfee(int eatfee) {
        this.eatfee = eatfee;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getWraperfee() {
        return wraperfee;
    }

    public void setWraperfee(int wraperfee) {
        this.wraperfee = wraperfee;
    }

    public String getUseable() {
        return useable;
    }

    public void setUseable(String useable) {
        this.useable = useable;
    }

    public String getMealssale() {
        // A null passed to setMealssale reads back as "", so callers can use the value without a
        // null check.
        return mealssale!=null?mealssale:"";
    }

    public void setMealssale(String mealssale) {
        this.mealssale = mealssale;
    }

    public String getShopstaus() {
        // Unlike the sale and photo getters, this and the other plain string getters return null
        // if null was set.
        return shopstaus;
    }

    public void setShopstaus(String shopstaus) {
        this.shopstaus = shopstaus;
    }

    public String getShopid() {
        return shopid;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

    public String getMealsphoto1() {
        // Same null-to-empty rule as the other photo getters, e.g. setMealsphoto1(null) followed
        // by this call gives "".
        return mealsphoto1!=null?mealsphoto1:"";
    }

    public void setMealsphoto1(String mealsphoto1) {
        this.mealsphoto1 = mealsphoto1;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getMealsphoto2() {
        return mealsphoto2!=null?mealsphoto2:"";
    }

    public void setMealsphoto2(String mealsphoto2) {
        this.mealsphoto2 = mealsphoto2;
    }

    public String getMealsphoto3() {
        return mealsphoto3!=null?mealsphoto3:"";
    }

    public void setMealsphoto3(String mealsphoto3) {
        this.mealsphoto3 = mealsphoto3;
    }

    public String getMealsphoto4() {
        return mealsphoto4!=null?mealsphoto4:"";
    }

    public void setMealsphoto4(String mealsphoto4) {
        this.mealsphoto4 = mealsphoto4;
    }
}
