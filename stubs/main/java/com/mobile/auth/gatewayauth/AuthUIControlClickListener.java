/* Part of the stand-in for the phone-number one-tap login SDK (sign-in is not rebuilt here). */
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonString);
}
