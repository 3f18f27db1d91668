/*
 * Checks the home tab under Robolectric against the seeded server. It covers the first school's
 * dishes, set meals, new dishes, and the shop pager with its dots. It also covers the weather read
 * at start, switching school through LocationActivity, answers dropped after the app is destroyed,
 * and a lost connection. startHome waits for the home data to load twice, once on resume and once
 * after the location check, so later assertions do not run against a reload still in progress.
 */
package com.pelvofen.yunshangcanting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelvofen.yunshangcanting.activity.LocationActivity;
import com.pelvofen.yunshangcanting.activity.MainActivity;
import com.pelvofen.yunshangcanting.config.ParamConfig;
import com.pelvofen.yunshangcanting.utils.UserManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class HomeTest extends AppTestSupport {

    /** The app started with its home tab loaded, both times it loads at start. */
    static MainActivity startHome() {
        MainActivity main = startApp();
        LinearLayout tiles = (LinearLayout) main.findViewById(R.id.linear_newGoods);
        // With the clock held still, the location check due a second later has not run yet, so
        // only the load made on resume fills the tiles.
        waitWithClockStill("home loaded on resume", () -> tiles.getChildCount() > 0);
        // Kept so the second load can be told apart: that load replaces the tile views, and a
        // different first child marks it.
        View firstLoad = tiles.getChildAt(0);
        // the tab's location check, a second after start, loads the first school's home again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitWithClockStill("home loaded by the location check", () -> tiles.getChildCount() > 0 && tiles.getChildAt(0) != firstLoad);
        return main;
    }

    static RecyclerView dishList(Activity main) {
        return (RecyclerView) main.findViewById(R.id.list_all_pro);
    }

    @Test
    public void homeTabLoadsFirstSchoolsShopsAndDishes() {
        MainActivity main = startHome();
        assertEquals("长春第一中学", text(main, R.id.txt_location));
        // The first school is picked, and its id s1 is stored as the area.
        assertEquals("s1", UserManager.getAreaID());
        assertEquals(5, dishList(main).getAdapter().getItemCount());
        assertEquals(2, ((LinearLayout) main.findViewById(R.id.linear_taocanGoods)).getChildCount());
        assertEquals(4, ((LinearLayout) main.findViewById(R.id.linear_newGoods)).getChildCount());

        // nine shops: two grid pages of eight, with a dot for each that follows the page
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        LinearLayout dots = (LinearLayout) main.findViewById(R.id.points);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, dots.getChildCount());
        // Moving to page 1 swaps the dot drawables: the first dot becomes unfocused and the second
        // focused.
        pager.setCurrentItem(1);
        assertEquals(R.drawable.page_unfocused, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.page_focuese, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void answersThatComeAfterTheAppClosedAreDropped() throws InterruptedException {
        // The server holds its answers while the app starts and is destroyed, then releases them,
        // so they arrive after destroy.
        server.hold();
        try {
            startApp();
            launched.pause().stop().destroy();
        } finally {
            server.release();
        }
        for (int i = 0; i < 2; i++) { // the school list, then the home data it would ask for
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The area is still empty, which shows the late school list was never applied.
        assertEquals("", UserManager.getAreaID());
    }

    @Test
    public void weatherFetchedAtStartShowsWithItsIcon() {
        ParamConfig.DayType = ""; // the application's fetch posts its result on the main looper
        // Waits for that posted result before startHome, so the home tab reads a filled value.
        waitFor("weather read at start", () -> !ParamConfig.DayType.isEmpty());
        MainActivity main = startHome();
        // The seed weather is 小雪 at -6, shown with the xue icon.
        waitFor("weather", () -> "小雪".equals(text(main, R.id.txt_weather)));
        assertEquals("小雪", ParamConfig.DayType);
        assertEquals("-6", text(main, R.id.txt_temp));
        ImageView icon = (ImageView) main.findViewById(R.id.img_weather);
        assertEquals(R.mipmap.xue, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void choosingAnotherSchoolReloadsTheHomeTab() {
        MainActivity main = startHome();
        main.findViewById(R.id.txt_location).performClick();
        LocationActivity location = next(main, LocationActivity.class);
        ListView schools = (ListView) location.findViewById(R.id.list_school);
        // The seed has two schools. Clicking the second stores its id as the area at once, before
        // any result is returned.
        waitFor("schools", () -> schools.getAdapter().getCount() == 2);
        schools.performItemClick(schools.getAdapter().getView(1, null, schools), 1, 1);
        assertEquals("s2", UserManager.getAreaID());
        // Robolectric does not deliver LocationActivity's result, so it is handed back by hand.
        // The reload awaited next follows from it.
        returnResult(main, location);
        waitFor("second school's dishes", () -> dishList(main).getAdapter().getItemCount() == 2);
        assertEquals("吉林大学附属中学", text(main, R.id.txt_location));
        // The second school has two dishes and few enough shops for a single pager page.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void networkChangeIsToldAndKept() {
        startApp();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network plus a connectivity broadcast makes the app show a toast and
        // record -1 in NET_STATE.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        waitForToast("当前无网络连接");
        assertEquals(-1, ParamConfig.NET_STATE);
    }
}
