/*
 * Reads an install-attribution record for a package from an app-market content provider and
 * returns its raw track string. The string is parsed as JSON only to log its fields, and parsing
 * never changes the returned value.
 */
package com.fendadex.obberen.core.spans;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelAttribution {

    private static final String TAG = "ChannelAttributionUtils";

    /**
     * Queries the app-market provider with the package name as the selection argument. Returns the
     * raw column 4 string, or null when the cursor is null, empty or has 5 columns or fewer.
     */
    public static String queryTrackId(Context context, String packageName) {
        Uri uri = Uri.parse("content://com.huawei.appmarket.commondata/item/5");
        String trackChannel = null;

        // try-with-resources closes the cursor on every path; a null cursor, as when the provider
        // is absent or refuses the query, leaves trackChannel null.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, new String[] {packageName}, null)) {
            if (cursor != null) {
                boolean hasRow = cursor.moveToFirst();
                Log.i(TAG, "packageName="+packageName);
                if (hasRow && cursor.getColumnCount() > 4) {
                    Log.i(TAG, "enter appgallery time=" + cursor.getString(1));
                    Log.i(TAG, "installed time=" + cursor.getString(2));
                    Log.i(TAG, "donwload time=" + cursor.getString(3));
                    Log.i(TAG, "track id=" + cursor.getString(4));
                    trackChannel = cursor.getString(4);
                } else {
                    Log.e(TAG, "appgallery not support");
                }
            }
        }

        // A JSONException from a missing key or malformed text is printed and swallowed, and
        // logging stops at the first get that fails; trackChannel is returned unchanged either
        // way.
        if (!TextUtils.isEmpty(trackChannel)) {
            try {
                JSONObject jsonObject = new JSONObject(trackChannel);
                Log.i(TAG,"json channel id=" + jsonObject.getString("channel"));
                Log.i(TAG,"json callback=" + jsonObject.get("callback"));
                Log.i(TAG, "json taskid=" + jsonObject.get("taskid"));
                Log.i(TAG, "json subTaskId =" + jsonObject.get("subTaskId "));
                Log.i(TAG, "json RTAID =" + jsonObject.get("RTAID "));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return trackChannel;
    }

}
