package com.baidu.bshop;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stands in for Android's media provider, which Robolectric lacks: its images query lists real
 * picture files, newest first; a scan of a file (the platform asks for one when a camera is to
 * write into a file) answers the file's own Uri, so the camera writes into the file itself.
 */
public class TestGallery extends ContentProvider {

    private final List<File> mPictures = new ArrayList<>();

    /** Registers a gallery of count pictures and returns their files in the order it lists them. */
    public static List<File> install(int count) throws IOException {
        TestGallery gallery = Robolectric.setupContentProvider(TestGallery.class, MediaStore.AUTHORITY);
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM");
        dir.mkdirs();
        for (int i = 0; i < count; i++) {
            gallery.mPictures.add(picture(new File(dir, "IMG_" + i + ".jpg")));
        }
        return gallery.mPictures;
    }

    /** Writes a small JPEG picture to file, as a camera would. */
    public static File picture(File file) throws IOException {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        for (File picture : mPictures) {
            cursor.addRow(new Object[]{picture.getPath()});
        }
        return cursor;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        return out;
    }

    @Override
    public String getType(Uri uri) {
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
