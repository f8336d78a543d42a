/*
 * Opens WebDialogFragment on a FragmentActivity and drives it through a shadowed WebView. Page
 * history flags and load progress decide the back and forward buttons, and calls into the page's
 * JSBridge object stand in for the page's JavaScript. Every helper idles the main looper after
 * acting, so work the dialog posts there has run before the assertions.
 */
package app.webdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.bookfastpos.rhythmeast.R;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import app.home.IntentActions;
import app.util.ResourceUtils;
import config.AppConfig;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebDialogFragmentTest {
    private FragmentActivity activity;
    private WebDialogFragment dialog;

    /**
     * show() only schedules the fragment transaction; idling the main looper runs it, so getView()
     * and the WebView exist.
     */
    private ShadowWebView open() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        dialog = new WebDialogFragment();
        dialog.setTitle("線上購買");
        dialog.setUrl("http://127.0.0.1/ec");
        dialog.show(activity.getSupportFragmentManager(), "web");
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((WebView) dialog.getView().findViewById(R.id.web));
    }

    private void bridge(ShadowWebView web, String method, String value) throws Exception {
        Object bridge = web.getJavascriptInterface("JSBridge");
        Method m = bridge.getClass().getMethod(method, String.class);
        // getMethod finds only public methods, and setAccessible lets the call through even if the
        // bridge's class itself is not public.
        m.setAccessible(true);
        m.invoke(bridge, value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backAndForwardFollowThePageHistoryOnceItHasLoaded() {
        ShadowWebView web = open();
        assertEquals("http://127.0.0.1/ec", web.getLastLoadedUrl());
        assertFalse(dialog.getView().findViewById(R.id.img_goBack).isEnabled());

        // The shadow WebView keeps no real history, so canGoBack is set by hand and a progress of
        // 100 stands for the page finishing.
        web.setCanGoBack(true);
        web.getWebChromeClient().onProgressChanged((WebView) dialog.getView().findViewById(R.id.web), 100);
        assertTrue(dialog.getView().findViewById(R.id.img_goBack).isEnabled());
        assertFalse(dialog.getView().findViewById(R.id.img_goForward).isEnabled());
        // goBack is only counted by the shadow, which is why the check is on the number of
        // invocations.
        dialog.getView().findViewById(R.id.img_goBack).performClick();
        assertEquals(1, web.getGoBackInvocations());
    }

    @Test
    public void leavingThePayPageAsksFirst() throws Exception {
        bridge(open(), "receiveValueFromJs", "payPage");
        dialog.getView().findViewById(R.id.img_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog stays open, and a second fragment, the question, sits beside it in the
        // manager.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("web"));
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void theBookingIdFromThePageReachesTheApp() throws Exception {
        // bookingUpdated is static, so it is cleared first to prove that this bridge call is what
        // sets it.
        AppConfig.bookingUpdated = false;
        bridge(open(), "receivebookingOrderIDFromJs", "B1001");

        assertEquals("B1001", ResourceUtils.getValue(activity, "mBookingOrderID", "string"));
        assertTrue(AppConfig.bookingUpdated);
        assertEquals(IntentActions.BOOKING_ORDER_UPDATED,
                shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("web"));
    }
}
