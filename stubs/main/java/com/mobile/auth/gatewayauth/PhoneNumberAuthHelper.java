/*
 * Stand-in for the phone-number one-tap login SDK's helper (sign-in is not rebuilt here). The
 * environment check passes once a secret is set; the login page is the registered layouts plus a
 * login button, shown over the calling activity, and a tap on that button hands out a new token.
 */
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PhoneNumberAuthHelper {
    private static PhoneNumberAuthHelper sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Reporter mReporter = new Reporter();
    private final List<AuthRegisterXmlConfig> mXmlConfigs = new ArrayList<>();
    private TokenResultListener mCheckListener;
    private TokenResultListener mAuthListener;
    private AuthUIControlClickListener mClickListener;
    private AuthUIConfig mUIConfig;
    private String mSecret;
    private ViewGroup mPage;

    /** The one helper; the listener hears the environment checks. */
    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (sInstance == null) {
            sInstance = new PhoneNumberAuthHelper();
        }
        sInstance.mCheckListener = listener;
        return sInstance;
    }

    public Reporter getReporter() {
        return mReporter;
    }

    public void setAuthSDKInfo(String secret) {
        mSecret = secret;
    }

    /**
     * type is ignored in this stub; only whether a secret is set decides, where the SDK checks the
     * device's network and carrier.
     */
    public void checkEnvAvailable(int type) {
        final TokenResultListener listener = mCheckListener;
        final boolean available = !TextUtils.isEmpty(mSecret);
        mHandler.post(() -> {
            if (available) {
                listener.onTokenSuccess("{\"code\":\"600024\",\"msg\":\"environment available\"}");
            } else {
                listener.onTokenFailed("{\"code\":\"-1\",\"msg\":\"no auth secret set\"}");
            }
        });
    }

    /**
     * The timeout is ignored and the prefetch always succeeds with "local"; the SDK's prefetch
     * asks the carrier and can fail.
     */
    public void accelerateLoginPage(int timeout, PreLoginResultListener listener) {
        mHandler.post(() -> listener.onTokenSuccess("local"));
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        mClickListener = listener;
    }

    public void setAuthListener(TokenResultListener listener) {
        mAuthListener = listener;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        mUIConfig = config;
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        mXmlConfigs.add(config);
    }

    public void removeAuthRegisterXmlConfig() {
        mXmlConfigs.clear();
    }

    /** This stand-in registers no custom views apart from the xml layouts. */
    public void removeAuthRegisterViewConfig() {
    }

    /** This stand-in shows no loading spinner of its own. */
    public void hideLoginLoading() {
    }

    /** Opens the login page over the activity and tells the auth listener that it is up. */
    public void getLoginToken(Context context, int timeout) {
        final Activity activity = (Activity) context;
        quitLoginPage();
        FrameLayout page = new FrameLayout(activity);
        for (AuthRegisterXmlConfig config : mXmlConfigs) {
            View view = LayoutInflater.from(activity).inflate(config.layoutId, page, false);
            page.addView(view);
            config.delegate.setRootView(view);
            config.delegate.onViewCreated(view);
        }
        Button login = new Button(activity);
        login.setText(mUIConfig == null ? null : mUIConfig.logBtnText);
        login.setOnClickListener(v -> {
            if (mClickListener != null) {
                mClickListener.onClick("login_button", activity, "{}");
            }
            answer("{\"code\":\"600000\",\"token\":\"" + UUID.randomUUID() + "\"}");
        });
        page.addView(login, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        activity.addContentView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mPage = page;
        answer("{\"code\":\"600001\",\"msg\":\"login page shown\"}");
    }

    public void quitLoginPage() {
        if (mPage != null) {
            ((ViewGroup) mPage.getParent()).removeView(mPage);
            mPage = null;
        }
    }

    /** Answers the auth listener set at that time, after the caller has returned. */
    private void answer(String ret) {
        mHandler.post(() -> {
            if (mAuthListener != null) {
                mAuthListener.onTokenSuccess(ret);
            }
        });
    }

    /** The SDK's logger switch. */
    public static class Reporter {
        public void setLoggerEnable(boolean enable) {
        }
    }
}
