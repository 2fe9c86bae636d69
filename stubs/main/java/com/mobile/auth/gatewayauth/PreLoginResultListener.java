/* Part of the stand-in for the phone-number one-tap login SDK (sign-in is not rebuilt here). */
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {
    void onTokenSuccess(String vendor);
    void onTokenFailed(String vendor, String ret);
}
