/*
 * Starts the app under Robolectric through the shared test support and walks the main activity's
 * four bottom tabs. It checks each tab's label and which fragment each click shows. On the mine
 * tab the shopping-cart button is hidden and, with nobody signed in, the login screen follows.
 * After the activity is recreated, it still holds exactly four tab fragments in its frame, with
 * the home tab shown.
 */
package com.pelvofen.yunshangcanting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pelvofen.yunshangcanting.activity.LoginActivity;
import com.pelvofen.yunshangcanting.activity.MainActivity;
import com.pelvofen.yunshangcanting.application.MyCustomApplication;
import com.pelvofen.yunshangcanting.fragment.ClassFragment;
import com.pelvofen.yunshangcanting.fragment.MainFragment;
import com.pelvofen.yunshangcanting.fragment.MineFragment;
import com.pelvofen.yunshangcanting.fragment.MoreSetFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestSupport {

    @Test
    public void launcherShowsFourTabsAndMineTabAsksForLogin() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyCustomApplication);
        MainActivity main = startApp();
        // The home fragment may appear only after startup work has run, so the test polls for it
        // instead of asserting at once.
        waitFor("home tab", () -> shownFragment(main) instanceof MainFragment);
        assertEquals("首页", text(main, R.id.txt_linear_main));
        assertEquals("分类", text(main, R.id.txt_linear_class));
        assertEquals("多餐设定", text(main, R.id.txt_linear_more));
        assertEquals("我的", text(main, R.id.txt_linear_mine));
        assertEquals(View.VISIBLE, main.findViewById(R.id.relative_shoppingCar_btn).getVisibility());

        click(main, R.id.linear_class);
        assertTrue(shownFragment(main) instanceof ClassFragment);
        click(main, R.id.linear_more);
        assertTrue(shownFragment(main) instanceof MoreSetFragment);

        click(main, R.id.linear_mine);
        assertTrue(shownFragment(main) instanceof MineFragment);
        assertEquals(View.GONE, main.findViewById(R.id.relative_shoppingCar_btn).getVisibility());
        // Passing LoginActivity to next names it as the activity expected to follow, so the mine
        // tab must lead to the login screen.
        next(main, LoginActivity.class);

        // Recreating the activity, as on a configuration change, restores the saved fragments. If
        // creation added its four tabs again beside the restored ones, the count below would be 8
        // instead of 4.
        launched.recreate();
        MainActivity again = launched.get();
        assertEquals(4, again.getFragmentManager().getFragments().stream()
                .filter(tab -> tab.getId() == R.id.main_frame_layout).count());
        assertTrue(shownFragment(again) instanceof MainFragment);
    }
}
