/*
 * Wraps the one-tap phone-number login helper for the game through static methods and reports each
 * outcome to the game as an SdkMessage via SdkFacade. sdkInit must run first: it creates the
 * shared helper, checks the environment and may pre-warm the login page. launchAuthNumberPage then
 * builds the custom page layout and UI config, and requests a login token. The token result, the
 * custom buttons and the close icon each send a message back and close the page. All state is held
 * in static fields, so one page flow is active at a time.
 */
package com.cynovex.sdk.ali_auth_number;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.JsonObject;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.cynovex.hall.models.messages.SdkMessage;
import com.cynovex.hall.official.R;
import com.cynovex.hall.sdk.SdkFacade;

public class AliAuthSdk {
    private static String TAG = "auth_number";
    /**
     * A single dialog shared by every caller; showLoadingDialog replaces it when a different
     * activity asks.
     */
    private static ProgressDialog mProgressDialog;
    /**
     * Set only by sdkInit; every other method except quitLoginPage uses it without a null check,
     * so they must run after sdkInit.
     */
    private static PhoneNumberAuthHelper mPhoneNumberAuthHelper;
    /**
     * Holds the token from the most recent successful login; it is overwritten on each success.
     */
    private static String token;
    /**
     * Milliseconds passed to accelerateLoginPage; getLoginToken uses its own timeout from the args
     * instead.
     */
    private static int timeout = 5000;
    /**
     * Comes from sdkInit's data; any value other than portrait picks the landscape layout and
     * sizing.
     */
    private static int authPageOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * Starts true and is set false only when the environment check fails, so a launch made before
     * that check answers still goes ahead.
     */
    private static boolean sdkAvailable = true;

    /**
     * data must contain "secretInfo" and "authPageOrientation"; a missing key makes get return
     * null and the call throws before the helper exists.
     */
    public static void sdkInit(final Activity activity, JsonObject data) {
        String secretInfo = data.get("secretInfo").getAsString();
        authPageOrientation = data.get("authPageOrientation").getAsInt();
        Log.i(TAG, "Begin sdkInit");

        // The listener passed here receives the checkEnvAvailable result below; the env-check
        // success path only pre-warms the page and sends nothing to the game.
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(activity, new TokenResultListener() {
            @Override
            public void onTokenSuccess(String ret) {
                try {
                    Log.i(TAG, "checkEnvAvailable：" + ret);
                    TokenRet tokenRet = TokenRet.fromJson(ret);
                    // Only code 600024 starts the pre-warm; any other success code is logged and
                    // ignored.
                    if ("600024".equals(tokenRet.getCode())) {
                        // Uses the static 5000 ms timeout; the pre-warm outcome is only logged.
                        mPhoneNumberAuthHelper.accelerateLoginPage(timeout, new PreLoginResultListener() {
                            @Override
                            public void onTokenSuccess(String vendor) {
                                Log.i(TAG, "预取号成功: " + vendor);
                            }

                            @Override
                            public void onTokenFailed(String vendor, String ret) {
                                Log.e(TAG, "预取号失败：, " + ret);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String ret) {
                // Besides blocking later launches, this reports on_init_result with status 100 and
                // the raw result string as msg.
                sdkAvailable = false;
                Log.e(TAG, "checkEnvAvailable：" + ret);
                SdkMessage message = new SdkMessage("aliauthnumber", "on_init_result");
                message.code = SdkMessage.CODE_FAILED;
                message.raw = new JsonObject();
                message.raw.addProperty("status", 100);
                message.raw.addProperty("msg", ret);
                SdkFacade.sendToGame(message);
            }
        });
        // The secret must be set before checkEnvAvailable, because that call's result is what
        // drives the listener above.
        mPhoneNumberAuthHelper.getReporter().setLoggerEnable(true);
        mPhoneNumberAuthHelper.setAuthSDKInfo(secretInfo);
        mPhoneNumberAuthHelper.checkEnvAvailable(2);
        // Forwards every built-in page click to the game as on_ui_click, with the click code as
        // status and the raw JSON as args.
        mPhoneNumberAuthHelper.setUIClickListener(new AuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String jsonString) {
                Log.i(TAG, "onClick：" + code + " args:" + jsonString);
                SdkMessage message = new SdkMessage("aliauthnumber", "on_ui_click");
                message.code = SdkMessage.CODE_OK;
                message.raw = new JsonObject();
                message.raw.addProperty("status", code);
                message.raw.addProperty("args", jsonString);
                SdkFacade.sendToGame(message);
            }
        });
    }

    public static void launchAuthNumberPage(Activity activity, JsonObject args) {
        Log.i(TAG, "launchAuthNumberPage：" + args.toString());
        // When the environment check has failed, the game immediately gets a failed message under
        // its own provider/name with status 100, and no page is shown.
        if (sdkAvailable) {
            // Configuration comes first so the custom layout and UI config are registered before
            // getLoginToken opens the page.
            configLoginTokenPort(activity, args);
            getLoginToken(activity, args);
        } else {
            String provider = args.get("provider").getAsString();
            String name = args.get("name").getAsString();
            SdkMessage message = new SdkMessage(provider, name);
            message.code = SdkMessage.CODE_FAILED;
            message.raw = new JsonObject();
            message.raw.addProperty("status", 100);
            SdkFacade.sendToGame(message);
        }
    }

    /**
     * Safe to call before sdkInit; it does nothing until the helper exists.
     */
    public static void quitLoginPage() {
        if (mPhoneNumberAuthHelper != null) {
            mPhoneNumberAuthHelper.quitLoginPage();
        }
    }

    /**
     * args needs "timeout", "provider" and "name". The reply is sent under that provider/name
     * through a single msg captured by both callbacks.
     */
    public static void getLoginToken(final Activity activity, JsonObject args) {
        int timeout = args.get("timeout").getAsInt();
        String provider = args.get("provider").getAsString();
        String name = args.get("name").getAsString();
        final SdkMessage msg = new SdkMessage(provider, name);
        // Replaces any earlier auth listener, so only the latest request's msg receives results.
        mPhoneNumberAuthHelper.setAuthListener(new TokenResultListener() {

            @Override
            public void onTokenSuccess(final String ret) {
                // Callbacks may arrive off the UI thread; dismissing the dialog and closing the
                // page are done on the activity's UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingDialog();
                        try {
                            TokenRet tokenRet = TokenRet.fromJson(ret);
                            // Code 600001 is only logged and the listener stays set, so the later
                            // result still reaches this callback.
                            if ("600001".equals(tokenRet.getCode())) {
                                Log.i(TAG, "唤起授权页成功：" + ret);
                            } else if ("600000".equals(tokenRet.getCode())) {
                                token = tokenRet.getToken();
                                Log.i(TAG, "获取token成功");
                                msg.code = SdkMessage.CODE_OK;
                                msg.raw = new JsonObject();
                                msg.raw.addProperty("type", "token");
                                msg.raw.addProperty("token", token);
                                SdkFacade.sendToGame(msg);
                                mPhoneNumberAuthHelper.setAuthListener(null);
                                /*****************
                                 * 关闭授权页 *
                                 ****************/
                                mPhoneNumberAuthHelper.hideLoginLoading();
                                mPhoneNumberAuthHelper.quitLoginPage();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onTokenFailed(final String ret) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "获取token失败：" + ret);
                        hideLoadingDialog();
                        mPhoneNumberAuthHelper.hideLoginLoading();
                        try {
                            TokenRet tokenRet = TokenRet.fromJson(ret);
                            // Any failure code except 700000 is sent as status; for 700000 nothing
                            // is sent, but the page is still closed and the listener cleared.
                            if (!"700000".equals(tokenRet.getCode())) {
                                msg.code = SdkMessage.CODE_FAILED;
                                msg.raw = new JsonObject();
                                msg.raw.addProperty("status", tokenRet.getCode());
                                SdkFacade.sendToGame(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        quitLoginPage();
                        mPhoneNumberAuthHelper.setAuthListener(null);
                    }
                });
            }

        });
        // The dialog is shown after the request is started, so a very fast callback could dismiss
        // it before it appears.
        mPhoneNumberAuthHelper.getLoginToken(activity, timeout);
        showLoadingDialog(activity, "正在唤起授权页");

    }

    public static void showLoadingDialog(Activity activity, String title) {
        // One dialog is kept and reused while its activity is the one asking; another activity
        // (after a rotation, say) gets a new one.
        if (mProgressDialog == null || mProgressDialog.getOwnerActivity() != activity) {
            mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setOwnerActivity(activity);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        mProgressDialog.setMessage(title);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    /**
     * Dismisses but keeps the instance, so showLoadingDialog can reuse it for the same activity.
     */
    public static void hideLoadingDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Reads "provider", "name", "btn_wechat", "btn_phone" and "btn_visitor" from args. The button
     * keys are read only when the layout's views are created.
     */
    private static void configLoginTokenPort(final Activity activity, final JsonObject args) {
        // Clears configs from an earlier launch so repeated launches don't stack views.
        mPhoneNumberAuthHelper.removeAuthRegisterXmlConfig();
        mPhoneNumberAuthHelper.removeAuthRegisterViewConfig();
        // Sizes are converted to dp because the dialog and offset setters below take dp values;
        // for example, 1080x2340 px at density 3.0 gives 360x780 dp.
        int screenHeightDp = px2dp(activity, getPhoneHeightPixels(activity));
        int screenWidthDp = px2dp(activity, getPhoneWidthPixels(activity));
        String provider = args.get("provider").getAsString();
        String name = args.get("name").getAsString();
        // One message with CODE_OK is shared by the three buttons; each click sets "type" on the
        // same raw object before sending.
        final SdkMessage msg = new SdkMessage(provider, name);
        msg.code = SdkMessage.CODE_OK;
        msg.raw = new JsonObject();
        // The layout follows the stored orientation, not the device's current one.
        int layoutResId = R.layout.custom_switch_other_port;
        if (authPageOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            layoutResId = R.layout.custom_switch_other_land;
        }

        mPhoneNumberAuthHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(layoutResId, new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        View wechat = findViewById(R.id.btn_wechat);
                        View phone = findViewById(R.id.btn_phone);
                        View visitor = findViewById(R.id.btn_visitor);

                        // A value of 0 hides a button; any other number keeps it, and a missing
                        // key throws inside onViewCreated.
                        if (args.get("btn_wechat").getAsInt() == 0) {
                            wechat.setVisibility(View.GONE);
                        }
                        if (args.get("btn_phone").getAsInt() == 0) {
                            phone.setVisibility(View.GONE);
                        }
                        if (args.get("btn_visitor").getAsInt() == 0) {
                            visitor.setVisibility(View.GONE);
                        }
                        // The close icon only closes the page and sends nothing to the game.
                        findViewById(R.id.icon_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                /*****************
                                 * 关闭授权页 *
                                 ****************/
                                quitLoginPage();
                            }
                        });

                        // Each button sends its type and then closes the page; the auth listener
                        // set by getLoginToken stays attached.
                        wechat.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                msg.raw.addProperty("type", "wechat");
                                SdkFacade.sendToGame(msg);
                                quitLoginPage();
                            }
                        });
                        phone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                msg.raw.addProperty("type", "phone");
                                SdkFacade.sendToGame(msg);
                                quitLoginPage();
                            }
                        });
                        visitor.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                msg.raw.addProperty("type", "visitor");
                                SdkFacade.sendToGame(msg);
                                quitLoginPage();
                            }
                        });
                    }

                }).build());

        // Settings shared by both orientations; the branch below adds the sizing and
        // orientation-specific items.
        AuthUIConfig.Builder builder = new AuthUIConfig.Builder()
                .setAppPrivacyOne("《隐私协议》", "https://api.app.example/html/xy/隐私协议.html")
                .setAppPrivacyColor(Color.GRAY, Color.parseColor("#002E00"))
                .setPrivacyState(false)
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setCheckboxHidden(true)
                .setStatusBarHidden(true)
                .setLogBtnText("一键免密登录")
                .setLightColor(true)
                .setProtocolShakePath("protocol_shake")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setSwitchAccHidden(true)
                .setLogoImgPath("mytel_app_launcher");
        // Portrait sizing: with 360x780 dp the dialog is 288 wide and 546 high, unit is 54, and
        // logo, slogan, number and button sit at 5, 108, 162 and 216.
        if (authPageOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            int dialogWidth = (int) (screenWidthDp * 0.8);
            int dialogHeight = (int) (screenHeightDp * 0.7);
            int unit = dialogHeight / 10;
            Log.e(TAG, "screenHeightDp:" + screenHeightDp + " dialogHeight:" + dialogHeight + " unit:" + unit);
            // The unit is taken before this floor is applied. With 700 dp the height becomes 490
            // and unit 49, then the height is raised to 543 while the offsets stay based on 49.
            if (dialogHeight < 543) {
                dialogHeight = 543;
            }
            builder.setLogoOffsetY((int) (0.1 * unit))
                    .setSloganOffsetY(2 * unit)
                    .setNumFieldOffsetY(3 * unit)
                    .setLogBtnOffsetY(4 * unit)
                    .setDialogWidth(dialogWidth)
                    .setDialogHeight(dialogHeight)
                    .setDialogBottom(false)
                    .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mPhoneNumberAuthHelper.setAuthUIConfig(builder.create());
        } else {
            // Landscape sizing: with 780x360 dp the dialog is 561 wide and 288 high; unit is
            // (360-10)/10 = 35, so the login button sits at 70.
            int dialogWidth = (int) (screenWidthDp * 0.72);
            int dialogHeight = (int) (screenHeightDp * 0.8);
            int unit = (screenHeightDp - 10) / 10;
            int pLRMargin = 0;
            int pWidth = 200;
            int pHeight = 48;
            // The host activity is switched to the stored orientation before the page opens.
            activity.setRequestedOrientation(authPageOrientation);
            builder.setNavHidden(true)
                    .setLogoHidden(true)
                    .setSloganHidden(true)
                    .setNumberSizeDp(30)
                    .setNumFieldOffsetY(0)
                    .setPrivacyOffsetY_B(20)
                    .setPageBackgroundPath("dialog_page_background")
                    .setLogBtnOffsetY(2 * unit)
                    .setLogBtnMarginLeftAndRight(pLRMargin)
                    .setLogBtnWidth(pWidth)
                    .setLogBtnHeight(pHeight)
                    .setLogBtnBackgroundPath("login_btn_bg")
                    .setDialogWidth(dialogWidth)
                    .setDialogHeight(dialogHeight)
                    .setDialogBottom(false)
                    .setProtocolGravity(Gravity.CENTER_VERTICAL)
                    .setScreenOrientation(authPageOrientation);
            mPhoneNumberAuthHelper.setAuthUIConfig(builder.create());

        }

    }

    /**
     * px转dp
     */
    public static int px2dp(Context context, float pxValue) {
        // If the density can't be read, the pixel value is returned unchanged; otherwise it is
        // rounded to the nearest dp, so 1081 px at 3.0 gives 360.
        float scale;
        try {
            scale = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            return (int) pxValue;
        }
        // Adding 0.5 before the int cast rounds non-negative values to the nearest whole number
        // instead of truncating them.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * The mirror of px2dp with the same fallback and rounding; 100 dp at 2.75 gives 275 px.
     */
    private static int dp2px(Context context, float dpValue) {
        float scale;
        try {
            scale = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            return (int) dpValue;
        }
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Reads the default display's metrics, which can differ from the activity window's size in
     * multi-window mode.
     */
    public static int getPhoneWidthPixels(Activity context) {
        //屏幕宽度
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Without a WindowManager the metrics stay at their defaults, so the width returned is 0.
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            display.getMetrics(displayMetrics);
        }
        return displayMetrics.widthPixels;
    }

    /**
     * Same lookup as the width; it returns 0 when no WindowManager is available.
     */
    public static int getPhoneHeightPixels(Activity context) {
        //屏幕高度
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            display.getMetrics(displayMetrics);
        }
        return displayMetrics.heightPixels;
    }
}
