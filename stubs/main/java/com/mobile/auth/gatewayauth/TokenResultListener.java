/* Part of the stand-in for the phone-number one-tap login SDK (sign-in is not rebuilt here). */
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);
    void onTokenFailed(String ret);
}
