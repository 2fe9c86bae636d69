/* Part of the stand-in for the phone-number one-tap login SDK (sign-in is not rebuilt here). */
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

/** Told when the login page has inflated its layout; findViewById looks in that layout. */
public abstract class AbstractPnsViewDelegate {
    private View mRootView;

    public void setRootView(View rootView) {
        mRootView = rootView;
    }

    public <T extends View> T findViewById(int id) {
        return mRootView.findViewById(id);
    }

    public abstract void onViewCreated(View view);
}
