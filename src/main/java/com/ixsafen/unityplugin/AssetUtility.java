/*
 * Checks whether an app asset can be opened and reads its bytes, through the AssetManager of
 * Unity's current activity, fetched once by init. Both exists and load record each name's outcome
 * in one shared table. exists answers from that table once a name is in it, while load always
 * reopens the asset and overwrites the entry. The two public methods call init first, so the
 * manager is fetched the first time either one runs.
 */
package com.ixsafen.unityplugin;

import android.content.res.AssetManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class AssetUtility {

    private static final String TAG = "Blaze/AssetUtility";
    /**
     * Set after the first lookup even when that lookup gave null, so init never tries again.
     */
    private static boolean mIsInitialized;
    private static AssetManager sAssetManager;
    /**
     * A Hashtable rejects null keys, so a null asset name throws NullPointerException at the first
     * table access.
     */
    private static Hashtable<String, Boolean> mCachedStates = new Hashtable<String, Boolean>();

    public static boolean exists(final String assetName) throws IOException {
        init();
        // A name recorded false by an earlier failed load stays false here until a later load
        // succeeds.
        if (mCachedStates.containsKey(assetName)) {
            return mCachedStates.get(assetName);
        }
        boolean exists = false;
        InputStream stream = null;
        try {
            stream = sAssetManager.open(assetName);
            stream.close();
            exists = true;
            mCachedStates.put(assetName, true);
        }
        catch(Exception _e) {
            // Any failure to open counts as absent and is cached, including the
            // NullPointerException from a null AssetManager.
            mCachedStates.put(assetName, false);
        }
        finally {
            if (stream != null) {
                stream.close();
            }
        }
        return exists;
    }

    private static void init() {
        if (mIsInitialized) {
            return;
        }
        // Requires UnityPlayer.currentActivity to be set before the first call.
        sAssetManager = UnityPlayer.currentActivity.getAssets();
        if (sAssetManager == null) {
            Log.e(TAG, "AssetManager not found");
        }
        mIsInitialized = true;
    }

    public static byte[] load(final String assetName) throws IOException {
        byte[] data = null;
        init();
        InputStream stream = null;
        try {
            stream = sAssetManager.open(assetName);
            // The buffer is sized from the stream's available() count, and the loop below fills
            // it.
            data = new byte[stream.available()];
            int readBytes = stream.read(data);
            // One read may return fewer bytes than the stream has; the rest is read until the buffer
            // is full.
            while (readBytes >= 0 && readBytes < data.length) {
                // Reads only into the unfilled tail: with a 1000-byte buffer and 600 bytes read,
                // this asks for 400 bytes at offset 600.
                int more = stream.read(data, readBytes, data.length - readBytes);
                if (more < 0) {
                    break;
                }
                readBytes += more;
            }
            // Negative only when the very first read found end of stream; an empty asset gives a
            // zero-length array and is cached as present.
            if (readBytes < 0) {
                data = null;
                mCachedStates.put(assetName, false);
            }
            else {
                mCachedStates.put(assetName, true);
            }
        }
        catch(Exception _e) {
            // Open or read errors give null instead of throwing, but an IOException from close in
            // the finally block still reaches the caller.
            data = null;
            mCachedStates.put(assetName, false);
        }
        finally {
            if(stream != null) {
                stream.close();
            }
        }
        return data;
    }
}
