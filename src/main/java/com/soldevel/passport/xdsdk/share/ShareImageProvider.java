package com.soldevel.passport.xdsdk.share;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Lets the app a share goes to read the share image ShareHelper wrote: a file Uri may not leave
 * the app (Android 7 and later), so the image goes out as content://<authority>/<name>, read-only;
 * ACTION_SEND grants the reader its Uri. The authority is the one the app's manifest gives.
 */
public class ShareImageProvider extends ContentProvider {

    static Uri uriFor(Context context, File image) throws IOException {
        try {
            String authority = context.getPackageManager()
                    .getProviderInfo(new ComponentName(context, ShareImageProvider.class), 0).authority;
            return new Uri.Builder().scheme("content").authority(authority).appendPath(image.getName()).build();
        } catch (PackageManager.NameNotFoundException e) {
            throw new IOException("ShareImageProvider is not in the manifest", e);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File image = new File(ShareHelper.imageDir(getContext()), new File(uri.getLastPathSegment()).getName());
        return ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
