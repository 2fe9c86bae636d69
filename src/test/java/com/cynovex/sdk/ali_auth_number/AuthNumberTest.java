/*
 * Tests the one-tap phone number login page. postInit with an aliauthnumber block sets the secret
 * and the page orientation. launchAuthNumberPage shows the page with the buttons chosen by its
 * btn_ flags, and each way off the page either sends or does not send a reply under the caller's
 * provider and name. settle follows calls whose results come back from other threads.
 */
package com.cynovex.sdk.ali_auth_number;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.LinearLayout;

import com.cynovex.hall.Game;
import com.cynovex.hall.official.R;
import com.cynovex.hall.sdk.SdkFacade;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The phone-number one-tap login page: postInit, launchAuthNumberPage and quitLoginPage. */
public class AuthNumberTest extends Game {
    /**
     * btn_wechat and btn_visitor are 1 and btn_phone is 0, so the WeChat and visitor buttons show
     * and the phone button is hidden. Replies go to hall/auth, and timeout is 3000.
     */
    private static final String PAGE = "{\"provider\":\"hall\",\"name\":\"auth\",\"timeout\":3000,\"btn_wechat\":1,\"btn_phone\":0,\"btn_visitor\":1}";

    private void postInit(String secret, int orientation) {
        SdkFacade.postInit("{\"aliauthnumber\":{\"secretInfo\":\"" + secret + "\",\"authPageOrientation\":" + orientation + "}}");
        settle();
    }

    private void openPage() {
        postInit("secret", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        SdkFacade.launchAuthNumberPage(PAGE);
        settle();
    }

    private View loginButton() {
        ArrayList<View> found = new ArrayList<>();
        // Finds the one-tap button by its text; null once the page is gone.
        activity.getWindow().getDecorView().findViewsWithText(found, "一键免密登录", View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void tapOnWeChatClosesThePage() {
        openPage();
        // The portrait setting lays the buttons out vertically.
        LinearLayout buttons = (LinearLayout) activity.findViewById(R.id.btn_wechat).getParent();
        assertEquals(LinearLayout.VERTICAL, buttons.getOrientation());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_phone).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_visitor).getVisibility());

        // Tapping WeChat replies code 0 with type wechat and removes the page.
        activity.findViewById(R.id.btn_wechat).performClick();
        JsonObject reply = reply("hall", "auth");
        assertEquals(0, reply.get("code").getAsInt());
        assertEquals("wechat", reply.getAsJsonObject("raw").get("type").getAsString());
        assertNull(activity.findViewById(R.id.btn_wechat));
    }

    @Test
    public void aNewActivityGetsItsOwnLoadingDialog() {
        openPage();
        // A newly launched activity, as after a rotation, must own the loading dialog of the next
        // launch instead of the first activity.
        com.cynovex.hall.official.MainActivity rotated = start(launcher()).get();
        SdkFacade.launchAuthNumberPage(PAGE);
        assertEquals(rotated, ShadowDialog.getLatestDialog().getOwnerActivity());
    }

    @Test
    public void loginButtonGivesTheToken() {
        openPage();
        // The tap is reported as a UI click, then a non-empty token arrives with code 0 and type
        // token, and the page closes.
        loginButton().performClick();
        settle();
        assertEquals(0, reply("aliauthnumber", "on_ui_click").get("code").getAsInt());
        JsonObject raw = reply("hall", "auth").getAsJsonObject("raw");
        assertEquals("token", raw.get("type").getAsString());
        assertFalse(raw.get("token").getAsString().isEmpty());
        assertNull(loginButton());
    }

    @Test
    public void failedCheckShowsNoPage() {
        // An empty secret fails the check with status 100. A later launch replies with that same
        // status and shows no page.
        postInit("", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        JsonObject init = reply("aliauthnumber", "on_init_result");
        assertEquals(1, init.get("code").getAsInt());
        assertEquals(100, init.getAsJsonObject("raw").get("status").getAsInt());

        SdkFacade.launchAuthNumberPage(PAGE);
        JsonObject reply = reply("hall", "auth");
        assertEquals(1, reply.get("code").getAsInt());
        assertEquals(100, reply.getAsJsonObject("raw").get("status").getAsInt());
        assertNull(loginButton());
    }

    @Test
    public void otherOrientationsTakeTheLandscapePage() {
        // An orientation other than portrait gets the horizontal layout, and that orientation is
        // also requested on the activity.
        postInit("secret", ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        SdkFacade.launchAuthNumberPage(PAGE);
        LinearLayout buttons = (LinearLayout) activity.findViewById(R.id.btn_wechat).getParent();
        assertEquals(LinearLayout.HORIZONTAL, buttons.getOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void quitLoginPageClosesAnOpenPage() {
        // Quitting when no page is open must not fail.
        SdkFacade.quitLoginPage("{}");
        openPage();
        assertTrue(loginButton() != null);
        SdkFacade.quitLoginPage("{}");
        assertNull(loginButton());

        SdkFacade.launchAuthNumberPage(PAGE);
        // Closing with the close icon removes the page and sends no reply to hall/auth.
        activity.findViewById(R.id.icon_close).performClick();
        assertNull(loginButton());
        assertEquals(0, replies("hall", "auth").size());
    }
}
