/*
 * Gives every ISdk method a default so SDK classes can extend it and override only what they
 * support; every default does nothing except requestPermission, which turns the options into a
 * runtime permission request on the stored activity.
 */
package com.cynovex.hall.sdk;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.cynovex.hall.MainActivity;

/**
 * SDK的具体实现接口，该类仅作为一个基类，除申请权限外不做任何实现
 * 其他SDK的Impl类需要继承自该类，实现自己的具体方法，接口名与定义好的ISDK一致即可
 */
public class SdkImp implements ISdk
{
    /**
     * Set by setMainActivity, which SdkFacade.setup calls; it stays null until then, and
     * requestPermission needs it on API 23 or newer.
     */
    protected MainActivity activity;

    @Override
    public void setMainActivity(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void init (JsonObject options)
    {
    }

    @Override
    public void postInit(JsonObject options)
    {

    }

    @Override
    public void login (JsonObject options) {
    }

    @Override
    public void logout (JsonObject options) {
    }

    @Override
    public void pay (JsonObject options) {
    }

    @Override
    public void share (JsonObject options) {
    }

    @Override
    public void exit (JsonObject options) {
    }

    @Override
    public void showRewardVideo (JsonObject options) {
    }

    @Override
    public void loadRewardVideo (JsonObject options) {
    }

    @Override
    public void launchMiniProgram (JsonObject options) {
    }

    @Override
    public void launchAuthNumberPage(JsonObject options) {

    }

    @Override
    public void quitLoginPage(JsonObject options) {

    }

    @Override
    public void invoke(JsonObject options) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void openBrowser(JsonObject options) {

    }

    @Override
    public void install(JsonObject options) {

    }

    @Override
    public void submitRoleData(JsonObject options) {

    }

    @Override
    public void requestPermission(JsonObject options)
    {
        Log.d("SdkImp", "requestPermission: 开始申请权限！！");
        // Options must hold a "permissions" array of strings and an integer "code"; a missing key
        // makes get return null and the chained call throw. For
        // {"permissions":["android.permission.CAMERA"],"code":100}, perms has one entry and 100
        // becomes the request code.
        JsonArray permissions = options.get("permissions").getAsJsonArray();
        String[] perms = new String[permissions.size()];
        for(int i = 0; i < permissions.size(); i++)
        {
            perms[i] = permissions.get(i).getAsString();
        }

        // 运行时权限只能在API 23及以上申请
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            activity.requestPermissions(perms, options.get("code").getAsInt());
        }else {
            Log.d("SdkImp", "requestPermission: 当前API版本过低，无法申请权限，请手动设置");
        }
    }
}
