/*
 * Builds JPEG thumbnail bytes for WeChat shares. makeShareThumbData scales the bitmap so that its
 * longer side becomes 150 px, compresses it at quality 85 and returns the bytes. It only warns
 * when the result exceeds 32768 bytes, and it returns null if compression throws.
 */
package com.cynovex.sdk.wechat;

import android.graphics.Bitmap;

import com.tencent.mm.opensdk.utils.Log;

import java.io.ByteArrayOutputStream;

public final class WeChatUtility {

    private static final int mThumbWidth = 150;
    private static final int mThumbHeight = 150;
    private static final int mThumbSizeLimit = 32768;
    public static byte[] makeShareThumbData(Bitmap src) {
        byte[] bytes = null;

        float scale = WeChatUtility.getShareThumbScale(src);

        // Scaled sizes are truncated by the int cast; small images are scaled up as well as down.
        Bitmap cur = Bitmap.createScaledBitmap(src, (int)(src.getWidth() * scale), (int)(src.getHeight() * scale), true);

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            cur.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            bytes = baos.toByteArray();
            baos.close();
            // createScaledBitmap hands back src itself when the size is unchanged; that stays the
            // caller's.
            if (cur != src) {
                cur.recycle();
            }

            // An oversized result is still returned; the check only logs a warning.
            if (bytes.length > mThumbSizeLimit) {
                Log.w("WeChatUtility", "缩略图大小超限，可能无法分享");
            }
        } catch (Exception e) {
            Log.e("WeChatUtility", "make thumb exception:" + e.getMessage());
        }

        return bytes;
    }
    private static float getShareThumbScale(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        float sx = w / 1.0F;
        float sy = h / 1.0F;

        // Scale the longer side down to the thumbnail size
        return sx / sy > 1 ? WeChatUtility.mThumbWidth / sx : WeChatUtility.mThumbHeight / sy;
    }
}
