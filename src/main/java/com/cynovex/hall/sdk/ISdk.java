/*
 * Declares the calls the game side can route to a platform SDK: setup, account, payment, sharing,
 * ads, permissions and a generic invoke, each taking parsed JSON options, plus activity-result
 * forwarding. SdkImp gives every method a default, so implementations override only what they use.
 */
package com.cynovex.hall.sdk;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.cynovex.hall.MainActivity;

public interface ISdk {
    void setMainActivity(MainActivity activity);
    void init (JsonObject options);
    void postInit (JsonObject options);
    void login (JsonObject options);
    void logout (JsonObject options);
    void pay (JsonObject options);
    void share (JsonObject options);
    void exit (JsonObject options);
    void showRewardVideo (JsonObject options);
    void loadRewardVideo (JsonObject options);
    void launchMiniProgram (JsonObject options);
    void launchAuthNumberPage (JsonObject options);
    void quitLoginPage (JsonObject options);
    void openBrowser (JsonObject options);
    void onActivityResult (int requestCode, int resultCode, Intent data);
    void invoke (JsonObject options);
    void requestPermission (JsonObject options);
    void install (JsonObject options);
    void submitRoleData (JsonObject options);
}
