package com.pelvofen.yunshangcanting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvofen.stubserver.StubServer;
import com.pelvofen.yunshangcanting.activity.MainActivity;
import com.pelvofen.yunshangcanting.config.ParamConfig;
import com.pelvofen.yunshangcanting.utils.OkHttpUtils;
import com.pelvofen.yunshangcanting.utils.UserManager;

import org.json.JSONObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the backend replacement in stubs/server, started on the
 * port of the app's settings before the Application starts, and reset to its seed for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected static StubServer server;
    /** The launched MainActivity's controller, to pause and resume it. */
    protected static ActivityController<MainActivity> launched;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new StubServer(StubServer.settingsPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetServer() throws IOException {
        server.reset();
    }

    @After
    public void tearDownGlide() {
        Glide.tearDown();
    }

    /** Runs the main looper, its clock moving 50 ms a turn, until the condition holds (10 s at most). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, condition, Duration.ofMillis(50));
    }

    /** Runs what is due on the main looper, its clock standing still, until the condition holds. */
    protected static void waitWithClockStill(String what, BooleanSupplier condition) {
        waitFor(what, condition, Duration.ZERO);
    }

    private static void waitFor(String what, BooleanSupplier condition, Duration turn) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(turn);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the app as the launcher does: the package's launch intent, its activity built. */
    protected static MainActivity startApp() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("no launcher activity", launch);
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        launched = Robolectric.buildActivity(MainActivity.class, launch).setup();
        return launched.get();
    }

    /** Leaves the seed customer logged in, as LoginActivity leaves a user. */
    protected static void loginSeedCustomer() {
        UserManager.setUserId("c1");
        UserManager.setUserName("张三");
        UserManager.setUserLoginNo("13800000000");
        UserManager.setUserTel("13800000000");
        UserManager.setUserType("1");
    }

    /** Places an order of count x dish from its shop, fees 1.50 and 2.00, for the seed customer, as the app posts one; its number. */
    protected static String placeOrder(String shopId, String dishId, int count, int price) throws Exception {
        String shop = "{\"id\":\"" + shopId + "\",\"eatfee\":\"150\",\"wapperfee\":\"200\",\"goodsList\":[{\"id\":\"" + dishId
                + "\",\"name\":\"" + dishId + "\",\"num\":\"" + count + "\",\"price\":\"" + price + "\"}]}";
        String reply = new OkHttpUtils(RuntimeEnvironment.getApplication()).OkHttpByPost(
                "{\"custid\":\"c1\",\"address\":\"3号宿舍楼201\",\"shopArray\":[" + shop + "]}", ParamConfig.HTTP_URL + "order/createOrder");
        return new JSONObject(reply).getJSONObject("data").getString("orderNo");
    }

    /** Builds the activity that from started last, after checking its class. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the result child set back to parent, as Android does when child finishes. */
    protected static void returnResult(Activity parent, Activity child) {
        Intent request = shadowOf(parent).peekNextStartedActivityForResult().intent;
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(final String text) {
        waitFor("toast " + text, () -> text.equals(lastToast()));
    }

    /** The fragment MainActivity shows in its frame. */
    protected static Fragment shownFragment(Activity host) {
        for (Fragment fragment : host.getFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.main_frame_layout && !fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }
}
