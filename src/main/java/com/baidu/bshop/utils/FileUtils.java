/*
 * Turns a folder and a name into a file inside the app's cache directory (getCacheDir), creating
 * the folder on the way. writeFile and readFile then move a whole string into or out of such a
 * file, and readStream reads any stream to its end and decodes the bytes as UTF-8.
 */
package com.baidu.bshop.utils;

import com.baidu.bshop.BshopApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Text files of the beans' caches, kept in the app's cache directory.
 */
public class FileUtils {
    public static final String CACHE_DIR = "beans";

    /**
     * mkdirs creates any missing parent folders and does nothing to a folder that already exists,
     * so the caller can write to the returned file at once.
     */
    public static File getFile(String dir, String name) {
        File folder = new File(BshopApplication.getInstance().getCacheDir(), dir);
        folder.mkdirs();
        return new File(folder, name);
    }

    /**
     * Opening the stream replaces the file's earlier content instead of appending to it, and the
     * finally closes the stream even when the write throws.
     */
    public static void writeFile(File file, String text) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(ByteUtil.toBytes(text));
        } finally {
            out.close();
        }
    }

    public static String readFile(File file) throws IOException {
        return readStream(new FileInputStream(file));
    }

    /**
     * Reads in 4 KB chunks until read returns -1, then decodes all the bytes at once, so a
     * multibyte character split across two chunks still decodes correctly. The finally closes the
     * stream even when reading fails, and that includes the stream readFile opens.
     */
    public static String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public static void deleteFile(File file) {
        file.delete();
    }
}
