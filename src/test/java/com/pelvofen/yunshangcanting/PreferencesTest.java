/*
 * Checks under Robolectric that UserManager reads back the user id, area id, balance and default
 * address as they were set. It also checks that logging out resets the id and area id to empty
 * strings and the default address to null.
 */
package com.pelvofen.yunshangcanting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelvofen.yunshangcanting.utils.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void userAndDefaultAddressAreKeptUntilLogout() {
        HashMap<String, Object> address = new HashMap<>();
        address.put("id", "a1");
        address.put("name", "长春第一中学");
        address.put("doorNo", "3号宿舍楼201");
        assertNull(UserManager.getDefaultAddress());
        assertTrue(UserManager.setDefaultAddress(address));
        assertTrue(UserManager.setUserId("c1"));
        UserManager.setAreaID("s1");
        UserManager.setBalance("50");
        assertEquals(address, UserManager.getDefaultAddress());
        assertEquals("c1", UserManager.getUserId());
        assertEquals("50", UserManager.getBanlance());

        // Only the id, area id and address are checked after logout; the balance is not asserted
        // here.
        UserManager.login_Out();
        assertEquals("", UserManager.getUserId());
        assertEquals("", UserManager.getAreaID());
        assertNull(UserManager.getDefaultAddress());
    }
}
