/*
 * Exercises ShopCart directly, without screens, using dishes built by the dish helper with an id,
 * name, shop, price and both fees. It checks counts and per-shop grouping as dishes are added and
 * removed, and that eat and wrapper fees are charged once per shop. It also checks that a dish's
 * remaining stock limits adds and is restored on removal.
 */
package com.pelvofen.yunshangcanting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvofen.yunshangcanting.entry.Dish;
import com.pelvofen.yunshangcanting.entry.ShopCart;

import org.junit.Test;

/** The cart rules checkout rests on; amounts in fen. */
public class ShopCartTest {

    static Dish dish(String id, String shopId, int price, int eatfee, int wraperfee) {
        Dish dish = new Dish();
        dish.setDishID(id);
        dish.setDishName("dish " + id);
        dish.setShopId(shopId);
        dish.setDishPrice(price);
        dish.setEatefee(eatfee);
        dish.setWraperfee(wraperfee);
        return dish;
    }

    @Test
    public void removingToZeroDropsTheDishAndItsShop() {
        ShopCart cart = new ShopCart();
        Dish rice = dish("d1", "p1", 1500, 100, 200);
        assertTrue(cart.addShoppingSingle(rice));
        assertTrue(cart.addShoppingSingle(rice));
        assertEquals(2, cart.getDishSingleAccount(rice));
        // Two adds of a 1500-fen dish give a line total of 3000, kept as a string.
        assertEquals("3000", cart.getShopCarTotalShops().get("p1").getGoodsList().get(0).getTotalPrice());

        assertTrue(cart.subShoppingSingle(rice));
        // After one removal the total is 1500 price + 100 eat fee + 200 wrapper fee = 1800.
        assertEquals(1800.0, cart.getShoppingTotalPrice(), 0);
        assertTrue(cart.subShoppingSingle(rice));
        assertEquals(0, cart.getShoppingAccount());
        assertEquals(0.0, cart.getShoppingTotalPrice(), 0);
        assertTrue(cart.getShoppingSingleMap().isEmpty());
        assertTrue(cart.getShopCarTotalShops().isEmpty());
        // Removing a dish that is no longer in the cart is refused.
        assertFalse(cart.subShoppingSingle(rice));
    }

    @Test
    public void feesAreChargedOncePerShop() {
        ShopCart cart = new ShopCart();
        cart.addShoppingSingle(dish("d1", "p1", 1500, 100, 200));
        cart.addShoppingSingle(dish("d2", "p1", 1200, 100, 200));
        cart.addShoppingSingle(dish("d3", "p2", 1600, 50, 300));
        // Shop p1 adds 100 and 200 only once despite holding two dishes, and p2 adds 50 and 300,
        // giving 150 and 500.
        assertEquals(150.0, cart.getShoppingTotalEateFee(), 0);
        assertEquals(500.0, cart.getShoppingTotalWraperfee(), 0);
        assertEquals(1500 + 1200 + 1600 + 150 + 500, cart.getShoppingTotalPrice(), 0);
        // A shop's price counts its dishes alone: 1500 + 1200, with no fees.
        assertEquals(2700, cart.getShopCarTotalShops().get("p1").getPrice());
        assertEquals(3, cart.getDishAccount());
    }

    @Test
    public void stockStopsAddsAndComesBackOnRemove() {
        ShopCart cart = new ShopCart();
        Dish last = dish("d9", "p1", 800, 0, 0);
        last.setDishRemain(1);
        assertTrue(cart.addShoppingSingle(last));
        // With a remain of 1, the second add is refused; removing the dish brings its remain back
        // to 1.
        assertFalse(cart.addShoppingSingle(last));
        assertEquals(1, cart.getShoppingAccount());
        cart.subShoppingSingle(last);
        assertEquals(1, last.getDishRemain());
    }
}
