/*
 * Routes JSON-string calls from the game to one ISdk implementation and sends results back to
 * Unity. setup installs the implementation and hands it the activity; each entry method then
 * parses its string with a shared Gson into a JsonObject and forwards it, with init and postInit
 * each running at most once after a successful return. sendToGame wraps an object in a
 * NativeMessage tagged with its class name and delivers it as JSON. The other static helpers read
 * device identifiers, choosing how to read the MAC by API level.
 */
package com.cynovex.hall.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.cynovex.hall.MainActivity;
import com.cynovex.hall.models.messages.NativeMessage;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * SDK的统一外观类
 * 该类将调用转发给具体的SDK实现，外部使用SDK时都通过该类来做接口的暴露
 */
public class SdkFacade
{
	/** SDK的具体实现类，如果没有使用SDK，默认为Empty类的实例 */
	private static ISdk mImp = new Empty();

	/** Json格式转换工具，用于将接受到的Json数据解析为对象 */
	private static Gson mGson = new Gson();

	// 标记初始化是否已经完成
	private static boolean mIsInited = false;

	// 标记二次初始化是否已经完成
	private static boolean mIsPostInited = false;

	/** SDK初始化入口，将SDK统一交由SdkFacade管理 */
	public static void setup(final MainActivity activity, final ISdk sdkImp)
	{
		// Replaces the implementation for all later calls; until setup runs, calls reach the
		// default Empty instance, which has only SdkImp's inherited behavior.
		mImp = sdkImp;
		mImp.setMainActivity(activity);
	}

	/** SDK初始化 */
	public static void init(final String jsonOptions) 
	{
		// The flag is set only after mImp.init returns, so malformed JSON or an exception inside
		// init leaves it false and the next call tries again; calls after a success are silently
		// ignored.
		if(mIsInited)
		{
			return;
		}
		JsonObject options = mGson.fromJson(jsonOptions, JsonObject.class);
		mImp.init(options);
		mIsInited = true;
	}
	
	/** SDK二次初始化 */
	public static void postInit(final String jsonOptions)
	{
		// Tracked separately from init and not checked against it, so postInit can run even if
		// init never did.
		if(mIsPostInited)
		{
			return;
		}
		JsonObject options = mGson.fromJson(jsonOptions, JsonObject.class);
		mImp.postInit(options);
		mIsPostInited = true;
	}

	/** 登陆 */
	public static void login(final String jsonOptions) 
	{
		// From here on each entry parses and forwards with no guard or ordering check, so the
		// implementation alone decides what happens when, say, login arrives before init.
		JsonObject options = mGson.fromJson(jsonOptions, JsonObject.class);
		mImp.login(options);
	}

	/** 登出 */
	public static void logout(final String jsonOptions) 
	{
		JsonObject options = mGson.fromJson(jsonOptions, JsonObject.class);
		mImp.logout(options);
	}

	/** 支付 */
	public static void pay(final String jsonOptions) 
	{
		JsonObject options = mGson.fromJson(jsonOptions, JsonObject.class);
		mImp.pay(options);
	}

	/** 分享 */
	public static void share(final String jsonOptions) 
	{
		JsonObject options = mGson.fromJson(jsonOptions, JsonObject.class);
		mImp.share(options);
	}

	/** 退出 */
	public static void exit(final String jsonOptions) 
	{
		JsonObject options = mGson.fromJson(jsonOptions, JsonObject.class);
		mImp.exit(options);
	}

	/** 显示激励视频广告 */
	public static void showRewardVideo(final String jsonOptions) 
	{
		JsonObject options = mGson.fromJson(jsonOptions, JsonObject.class);
		mImp.showRewardVideo(options);
	}

	/** 加载激励视频信息 */
	public static void loadRewardVideo(final String jsonOptions) 
	{
		JsonObject options = mGson.fromJson(jsonOptions, JsonObject.class);
		mImp.loadRewardVideo(options);
	}

	/** 拉起小程序 */
	public static void launchMiniProgram(final String jsonOptions) 
	{
		JsonObject options = mGson.fromJson(jsonOptions, JsonObject.class);
		mImp.launchMiniProgram(options);
	}

	/** 启动手机号一键登陆页面 */
	public static void launchAuthNumberPage(final String jsonOptions)
	{
		JsonObject options = mGson.fromJson(jsonOptions, JsonObject.class);
		mImp.launchAuthNumberPage(options);
	}

	/** 退出手机号一键登陆页面 */
	public static void quitLoginPage(final String jsonOptions)
	{
		JsonObject options = mGson.fromJson(jsonOptions, JsonObject.class);
		mImp.quitLoginPage(options);
	}

	/** 用浏览器打开一个URL */
	public static void openBrowser(final String jsonOptions)
	{
		JsonObject options = mGson.fromJson(jsonOptions, JsonObject.class);
		mImp.openBrowser(options);
	}

	/** 安装一个应用 */
	public static void install(final String jsonOptions)
	{
		JsonObject options = mGson.fromJson(jsonOptions, JsonObject.class);
		mImp.install(options);
	}

	/** 上报游戏角色数据 */
	public static void submitRoleData(final String jsonOptions)
	{
		JsonObject options = mGson.fromJson(jsonOptions, JsonObject.class);
		mImp.submitRoleData(options);
	}

	/** 申请运行时权限 */
	public static void requestPermission(final String jsonOptions)
	{
		JsonObject options = mGson.fromJson(jsonOptions, JsonObject.class);
		mImp.requestPermission(options);
	}

	/** 自定义调用入口 */
	public static void invoke(final String jsonOptions)
	{
		JsonObject options = mGson.fromJson(jsonOptions, JsonObject.class);
		mImp.invoke(options);
	}

	/** 生命周期入口：ActivityResult */
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		mImp.onActivityResult(requestCode, resultCode, data);
	}

	/** 将一个对象发送至Unity */
	public static void sendToGame(Object data)
	{
		// The protocol is the runtime simple class name of data, so an object of a class named
		// LoginResult is tagged "LoginResult"; a null data throws NullPointerException here.
		NativeMessage msg = new NativeMessage();
		msg.protocol = data.getClass().getSimpleName();
		msg.data = data;
		// 发送给Unity中NativeMessageListener对象的FromNative方法
		UnityPlayer.UnitySendMessage("NativeMessageListener", "FromNative", mGson.toJson(msg));
	}

	/**
	 * A lookup that returns this value, compared case-insensitively, is treated the same as no
	 * result.
	 */
	private static final String DEFAULT_MAC_ADDRESS = "02:00:00:00:00:00";

	/** 获取Mac地址，按系统版本选择获取方式，获取不到时返回空字符串 */
	public static String getMac()
	{
		// Stays empty unless the branch for the running API level finds a usable value: below M
		// asks WifiManager, M up to but not including N reads the wlan0 sysfs file, and N or newer
		// enumerates network interfaces; on API 24, for example, only getMacFromHardwareInternal
		// is tried, with no fallback to the others.
		String macResult = "";
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			String macAddress = getMacDefault();
			if ((macAddress != null) && (!macAddress.equalsIgnoreCase(DEFAULT_MAC_ADDRESS)))
				return macAddress;
		}
		else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.N))
		{
			String macAddress = getMacAddress();
			if ((macAddress != null) && (!macAddress.equalsIgnoreCase(DEFAULT_MAC_ADDRESS)))
				return macAddress;
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			String macAddress = getMacFromHardwareInternal();
			if ((macAddress != null) && (!macAddress.equalsIgnoreCase(DEFAULT_MAC_ADDRESS)))
				return macAddress;
		}
		return macResult;
	}

	/**
	 * 获取androidId
	 * */
	public static String getAndroidId()
	{
		Activity activity = UnityPlayer.currentActivity;
		return Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	@SuppressLint("MissingPermission")
	public static String getImei()
	{
		// Any exception, including a null device ID or a refused permission, turns into an empty
		// string.
		Activity activity = UnityPlayer.currentActivity;
		// 获取失败时返回空字符串
		try
		{
			TelephonyManager telephonyManager = (TelephonyManager) (activity
					.getSystemService(Context.TELEPHONY_SERVICE));
			return telephonyManager.getDeviceId().toString();
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 *  通过读取系统文件获取Wifi mac 地址
	 */
	public static String getMacFromWifi()
	{
		String str = "";
		String macSerial = null;
		try
		{
			Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			// str starts non-null only so the loop body runs; the loop stops at the first line the
			// process prints and returns it trimmed, giving null if nothing is printed or an
			// IOException occurs.
			for (; null != str; )
			{
				str = input.readLine();
				if (str != null)
				{
					macSerial = str.trim();
					break;
				}
			}
			input.close();
			pp.destroy();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return macSerial;
	}

	@SuppressLint("MissingPermission")
	public static String getMachineCode()
	{
        Activity context = UnityPlayer.currentActivity;
        // 获取手机机型信息的对象
        TelephonyManager telephonyManager = (TelephonyManager) (context.getBaseContext()
                .getSystemService(Context.TELEPHONY_SERVICE));

        // 获取IMEI号，IMEI：移动设备识别码（International Mobile Equipment Identity）
        String szImei = "" + telephonyManager.getDeviceId();
        // Concatenating with "" turns a null result into the text "null", which is why that text
        // is checked for and replaced by a one-letter marker.
        if ("null".equals(szImei))
            szImei = "D";

        // getSimSerialNumber()获取SIM卡的序列号
        String szSimiSerial = "" + telephonyManager.getSimSerialNumber();
        if ("null".equals(szSimiSerial))
            szSimiSerial = "S";

        // 获取Wifi mac 地址
        String macAddress = "" + getMacFromWifi();

        // 获取不到mac地址时使用android_id
        if ("null".equals(macAddress) || macAddress.length() == 0)
            macAddress = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Example: a 15-character IMEI, a 20-character SIM serial and a 17-character MAC give 52
        // characters and are returned whole; anything past 64 characters is cut off, which drops
        // the tail of the MAC or android_id part first.
        String machineCode = szImei + szSimiSerial + macAddress;
        if(machineCode.length() > 64)
            return machineCode.substring(0, 64);
        return machineCode;
	}

	/**
	 * 从系统文件读取mac地址
	 * */
	private static String getMacAddress()
	{
		// Returns the file's first line untrimmed, or null when the file is empty, cannot be
		// opened or reading fails.
		String macSerial = null;
		try
		{
			FileReader fileRead = new FileReader(new File("/sys/class/net/wlan0/address"));
			BufferedReader br = new BufferedReader(fileRead);
			macSerial = br.readLine();
			br.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return macSerial;
	}

	private static String getMacFromHardwareInternal()
	{
		try
		{
			// Only the interface named wlan0, matched case-insensitively, is considered; if none
			// exists or enumeration throws, the method ends with null.
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all)
			{
				if (!nif.getName().equalsIgnoreCase("wlan0"))
				{
					continue;
				}
				byte[] macBytes = nif.getHardwareAddress();
				if (macBytes == null)
				{
					return null;
				}
				StringBuilder res1 = new StringBuilder();
				// Each byte becomes two uppercase hex digits plus a colon, and the last colon is
				// then removed; bytes 0x0A and 0xFF give "0A:FF:", ending as "0A:FF".
				for (byte b : macBytes)
				{
					res1.append(String.format("%02X:", b));
				}
				if (res1.length() > 0)
				{
					res1.deleteCharAt(res1.length() - 1);
				}
				return res1.toString();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

	@SuppressLint("MissingPermission")
	private static String getMacDefault()
	{
		Activity activity = UnityPlayer.currentActivity;
		WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Returns null when the Wi-Fi service or its connection info is unavailable; an exception
		// from getConnectionInfo is swallowed and leads to the same null.
		if (wifi == null)
		{
			return null;
		}
		WifiInfo info = null;
		try
		{
			info = wifi.getConnectionInfo();
		}
		catch (Exception e)
		{

		}
		if (info == null)
		{
			return null;
		}
		String mac = info.getMacAddress();
		if (!TextUtils.isEmpty(mac))
		{
			// Upper-cased with a fixed locale so the result does not depend on the device
			// language; an empty or null MAC is returned unchanged.
			mac = mac.toUpperCase(Locale.ENGLISH);
		}
		return mac;
	}

}
