/*
 * Small stream helpers. close wraps a null check, and closeQuietly also swallows the IOException.
 * copy and readBytes share one private loop that moves up to 8192 bytes at a time until read
 * returns no more. None of them closes the input stream it is given.
 */
package com.elnovex.utils.latest;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public final class IOUtils {

    private IOUtils() {
    }

    /**
     * Closes c, if there is one, and ignores a failure.
     */
    public static void closeQuietly(Closeable c) {
        try {
            close(c);
        } catch (IOException e) {
            // ignored
        }
    }

    /**
     * Closes c, if there is one.
     */
    public static void close(Closeable c) throws IOException {
        if (c != null) {
            c.close();
        }
    }

    /**
     * Writes all of in to dest, replacing it. in stays open.
     */
    public static void copy(File dest, InputStream in) throws IOException {
        // FileOutputStream truncates an existing dest. If copying fails, finally still closes the
        // file, leaving a partial copy behind.
        FileOutputStream out = new FileOutputStream(dest);
        try {
            copy(in, out);
        } finally {
            out.close();
        }
    }

    /**
     * Reads all of in, or gives null when reading fails. in stays open.
     */
    public static byte[] readBytes(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // An empty stream gives an empty array, not null.
        return out.toByteArray();
    }

    private static void copy(InputStream in, java.io.OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
