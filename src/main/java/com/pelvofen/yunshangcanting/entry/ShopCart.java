/*
 * Keeps the cart state shared by the dish tiles and the cart dialog: a unit count per dish, a
 * per-shop order summary keyed by shopId, and running totals. addShoppingSingle and
 * subShoppingSingle each move one unit, update the dish's stock and its shop entry, and then
 * rebuild every total from all shop entries, so the totals follow the shop map rather than the
 * dish map. Amounts are kept as integers, and the fractional part of a dish price is dropped when
 * line totals are built. clear empties both maps and zeroes the counters.
 */
package com.pelvofen.yunshangcanting.entry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShopCart {
    /**
     * Sum of all unit counts, e.g. two of one dish and one of another give 3.
     */
    private int shoppingAccount = 0; // 购车商品数量
    /**
     * Sum of every shop's goods total plus every shop's two fees, rebuilt after each add or
     * remove.
     */
    private int shoppingTotalPrice = 0; // 购车商品总价
    private int shoppingTotalEateFee = 0;
    private int shoppingTotalWraperfee = 0;

    // 存储单个商品和商品数量
    private Map<Dish, Integer> shoppingSingle = new HashMap<>();

    /**
     * One order summary per shopId, holding one line per dish ID with its count and line total.
     */
    private Map<String, Shops> shopCarTotalShops = new HashMap<>();

    /**
     * （只读）返回购车商品数量
     *
     * @return
     */
    public int getShoppingAccount() {
        return shoppingAccount;
    }

    /**
     * （只读）返回购车总价
     *
     * @return
     */
    public double getShoppingTotalPrice() {
        return shoppingTotalPrice;
    }

    /**
     * （只读）返回打包费总价
     *
     * @return
     */
    public double getShoppingTotalEateFee() {
        return shoppingTotalEateFee;
    }

    /**
     * （只读）返回配送费总价
     *
     * @return
     */
    public double getShoppingTotalWraperfee() {
        return shoppingTotalWraperfee;
    }

    /**
     * （只读）返回商品Map
     *
     * @return
     */
    public Map<Dish, Integer> getShoppingSingleMap() {
        // Returns the live map, so a caller that changes it changes the cart without touching the
        // counters or the shop entries.
        return shoppingSingle;
    }

    /**
     * 获取下单时的商店列表
     */
    public Map<String, Shops> getShopCarTotalShops() {
        return shopCarTotalShops;
    }

    /**
     * 添加个商品到购物车
     *
     * @param dish
     * @return
     */
    public boolean addShoppingSingle(Dish dish) {
        try {
            // Any exception below is caught and turned into false, but steps already done, such as
            // the stock decrement and the unit count, stay applied.
            int dishRemainCount = dish.getDishRemain();
            if (dishRemainCount <= 0) {
                return false;
            } else {
                dishRemainCount--;
                dish.setDishRemain(dishRemainCount);
                int count = 0;
                // containsKey and get match by Dish.equals and hashCode, so an equal Dish instance
                // shares the same count.
                if (shoppingSingle.containsKey(dish)) {  //与原来有的比较，假如有就取出来，没有count默认为0
                    count = shoppingSingle.get(dish);
                }
                shoppingSingle.put(dish, ++count);
                ++shoppingAccount;

                /**
                 * 计算商铺里菜的价格
                 */
                //获取下单时的商店列表
                Shops shop = null;
                //更改商店列表当前商店的价格
                if (shopCarTotalShops.containsKey(dish.getShopId())) {
                    shop = shopCarTotalShops.get(dish.getShopId());
                } else {
                    shop = new Shops();
                }
                Shops.GoodsListBean goodsListBean = null;
                List<Shops.GoodsListBean> goodsListBeanList = null;
                // Looks for an existing line with the dish's ID. If none matches, a fresh bean is
                // filled in and appended to the shop's existing list, and a shop with no lines
                // starts a new list.
                if (shop.getGoodsList() != null && shop.getGoodsList().size() != 0) {
                    for (int i = 0; i < shop.getGoodsList().size(); i++) {
                        if (shop.getGoodsList().get(i).getId().equals(dish.getDishID())) {
                            goodsListBean = shop.getGoodsList().get(i);
                            goodsListBeanList = shop.getGoodsList();
                            break;
                        } else {
                            goodsListBean = new Shops.GoodsListBean();
                            goodsListBeanList = shop.getGoodsList();
                        }
                    }
                } else {
                    goodsListBean = new Shops.GoodsListBean();
                    goodsListBeanList = new ArrayList<>();
                }
                goodsListBean.setId(dish.getDishID());
                goodsListBean.setName(dish.getDishName());
                goodsListBean.setPhoto(dish.getDish_img());
                // Line values are read after the map update, so the count already includes this
                // unit. For example, a price of 12.5 added a third time gives price "12" and total
                // "37", which is 37.5 truncated.
                goodsListBean.setNum("" + getDishSingleAccount(dish));
                goodsListBean.setPrice("" + (int) dish.getDishPrice());
                goodsListBean.setTotalPrice("" + (int) (dish.getDishPrice()
                        * getDishSingleAccount(dish)));
                //没有就要插入否则不用加
                if (!goodsListBeanList.contains(goodsListBean)) {
                    goodsListBeanList.add(goodsListBean);
                }
                shop.setGoodsList(goodsListBeanList);

                shop.setId(dish.getShopId());
                shop.setName(dish.getShopName());//	店铺名称
                // The shop's fees are overwritten from the dish just added, so the shop keeps the
                // fees of its most recent dish.
                shop.setEatfee("" + dish.getEatefee());//	打包费
                shop.setWapperfee("" + dish.getWraperfee());//	配送费
                // 将其存储的集合改变
                Integer p = 0;
                // The shop price is the sum of its line totals, parsed back from their strings.
                for (int i = 0; i < shop.getGoodsList().size(); i++) {
                    p = p + Integer.valueOf(shop.getGoodsList().get(i).getTotalPrice());
                }
                shop.setPrice(p);
                shop.setOrderTitle(dish.getDishName());//	商品主要名称
                shop.setRemarks("");//	订单备注

                // A new shop is put into the map here; an existing shop was already changed in
                // place.
                if (!shopCarTotalShops.containsValue(shop)) {
                    shopCarTotalShops.put(dish.getShopId(), shop);
                }

                //根据店铺列表计算总价
                int price = 0;
                int totalEateFee = 0;
                int totalWraperfee = 0;
                // Totals are rebuilt from scratch over all shops, and each shop adds its two fees
                // once whatever its unit count. For example, shops priced 3000 and 1500 with fees
                // 100 plus 200 and 0 plus 300 give a total price of 5100.
                Set<Map.Entry<String, Shops>> eset = shopCarTotalShops.entrySet();
                for (Map.Entry<String, Shops> shopsEntry : eset
                        ) {
                    Shops value = shopsEntry.getValue();
                    price = (int) (price + Double.valueOf(value.getPrice()));
                    totalEateFee = totalEateFee + Integer.valueOf(value.getEatfee());
                    totalWraperfee = totalWraperfee + Integer.valueOf(value.getWapperfee());
                }
                shoppingTotalPrice = price + totalEateFee + totalWraperfee;
                shoppingTotalEateFee = totalEateFee;
                shoppingTotalWraperfee = totalWraperfee;

                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * 从购物车减少一个该商品
     *
     * @param dish
     * @return
     */
    public boolean subShoppingSingle(Dish dish) {
        // A dish that is not in the cart returns false at once and changes nothing.
        int count = 0;
        if (shoppingSingle.containsKey(dish)) {
            count = shoppingSingle.get(dish);
        }
        if (count <= 0) {
            return false;
        }
        --count;
        int dishRemainCount = dish.getDishRemain();
        ++dishRemainCount;
        dish.setDishRemain(dishRemainCount);
        shoppingSingle.put(dish, count);
        // The dish's key is dropped once its count hits zero, so getDishAccount only counts dishes
        // still in the cart.
        if (count == 0) {
            shoppingSingle.remove(dish);
        }
        --shoppingAccount;

        try {
            // 将其存储的集合改变
            Shops shop = null;
            //更改商店列表当前商店的价格
            if (shopCarTotalShops.containsKey(dish.getShopId())) {
                shop = shopCarTotalShops.get(dish.getShopId());
                for (int i = 0; i < shop.getGoodsList().size(); i++) {
                    if (shop.getGoodsList().get(i).getId().equals(dish.getDishID())) {
                        Shops.GoodsListBean goodsListBean = shop.getGoodsList().get(i); //记录
                        // With more than one unit on the line, its count and total are rewritten
                        // from the already decremented map count. Otherwise the line is removed,
                        // and a shop left without lines is removed from the map.
                        if (Integer.valueOf(goodsListBean.getNum()) > 0) {
                            int goodNum = Integer.valueOf(goodsListBean.getNum()) - 1;
                            if (goodNum > 0) {
                                goodsListBean.setNum("" + (Integer.valueOf(goodsListBean.getNum()) - 1));
                                goodsListBean.setTotalPrice(""
                                        + (int) (dish.getDishPrice() * getDishSingleAccount(dish)));
                                Integer p = 0;
                                for (int l = 0; l < shop.getGoodsList().size(); l++) {
                                    p = p + Integer.valueOf(shop.getGoodsList().get(l).getTotalPrice());
                                }
                                shop.setPrice(p);
                            } else {
                                //数量为0移除
                                shop.getGoodsList().remove(i);
                                if (shop.getGoodsList() != null && shop.getGoodsList().size() > 0) {
                                    Integer p = 0;
                                    for (int l = 0; l < shop.getGoodsList().size(); l++) {
                                        p = p + Integer.valueOf(shop.getGoodsList().get(l).getTotalPrice());
                                    }
                                    shop.setPrice(p);
                                } else {
                                    //最后一个商品也去除，那么商店就去除
                                    shopCarTotalShops.remove(dish.getShopId());
                                }
                            }

                        }
                    }
                }
            }

            //根据店铺列表计算总价
            int price = 0;
            int totalEateFee = 0;
            int totalWraperfee = 0;
            Set<Map.Entry<String, Shops>> eset = shopCarTotalShops.entrySet();
            for (Map.Entry<String, Shops> shopsEntry : eset
                    ) {
                Shops value = shopsEntry.getValue();
                price = (int) (price + Double.valueOf(value.getPrice()));
                totalEateFee = totalEateFee + Integer.valueOf(value.getEatfee());
                totalWraperfee = totalWraperfee + Integer.valueOf(value.getWapperfee());
            }
            shoppingTotalPrice = price + totalEateFee + totalWraperfee;
            shoppingTotalEateFee = totalEateFee;
            shoppingTotalWraperfee = totalWraperfee;
        } catch (Exception e) {
            // Errors while updating shops are only printed; the unit has already been taken off,
            // so the method still returns true.
            e.printStackTrace();
        }


        return true;
    }

    /**
     * 当前购物车商品种类数
     *
     * @return
     */
    public int getDishAccount() {
        // Counts distinct dishes, not units.
        if (shoppingSingle == null || shoppingSingle.size() == 0) {
            return 0;
        }
        return shoppingSingle.size();
    }

    /**
     * 购物车当前dish的数量
     *
     * @param dish
     * @return
     */
    public int getDishSingleAccount(Dish dish) {
        // Unboxes the map value, so a dish that is not in the cart throws a NullPointerException.
        return shoppingSingle.get(dish);
    }

    /**
     * 删除所有 - 清空购物车
     */
    public void clear() {
        // Resets the counters and both maps; the stock counters on Dish objects that were in the
        // cart are not given back.
        this.shoppingAccount = 0;
        this.shoppingTotalPrice = 0;
        this.shoppingTotalWraperfee = 0;
        this.shoppingTotalEateFee = 0;
        this.shoppingSingle.clear();
        this.shopCarTotalShops.clear();
    }
}
