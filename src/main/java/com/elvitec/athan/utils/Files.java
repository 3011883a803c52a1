package com.elvitec.athan.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small file helpers for saved pictures and bundled text assets.
 */
public class Files {

    /**
     * Copies src to dst, making dst's folder if needed. Returns dst's path.
     */
    public String copy(File src, File dst) throws IOException {
        if (dst.getParentFile() != null) dst.getParentFile().mkdirs();
        InputStream in = new FileInputStream(src);
        try {
            write(in, new FileOutputStream(dst));
        } finally {
            in.close();
        }
        return dst.getAbsolutePath();
    }

    /**
     * Writes data as dir/name, making the folder if needed. Returns the file's path.
     */
    public String writeToFile(String dir, String name, byte[] data) throws IOException {
        File folder = new File(dir);
        folder.mkdirs();
        File file = new File(folder, name);
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * The whole text of an asset, read as UTF-8.
     */
    public String loadAssetTextAsString(Context context, String name) throws IOException {
        InputStream in = context.getAssets().open(name);
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            write(in, out);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private void write(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        try {
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            out.close();
        }
    }
}
