/*
 * Captures the application Context in a static field when the system creates this ContentProvider,
 * so other code can reach a Context without one being passed in. It serves no data: every query,
 * insert, update, delete and type lookup returns null or zero.
 */
package com.fendadex.common.http.okdownload;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class OkDownloadProvider extends ContentProvider {
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;

    @Override
    public boolean onCreate() {
        // getContext is valid from onCreate onward, and appContext stays null until the system
        // creates this provider.
        appContext = getContext();
        return true;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    @Nullable
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    @Nullable
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        return 0;
    }
}
