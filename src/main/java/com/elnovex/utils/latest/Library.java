/*
 * Copies a native library out of a raw resource or an asset path into the app's files directory,
 * then records the copied file's path in a system property. load passes a name straight to
 * System.loadLibrary. The copy happens only when the target file is shorter than 64 bytes, and a
 * missing file reports length 0. An existing copy is reused, and a new version number gives a new
 * file name.
 */
package com.elnovex.utils.latest;

import android.content.Context;

import com.elnovex.resource.Res;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Library {

    public static boolean is64bits() {
        return System.getProperty("os.arch").contains("64");
    }
    
    /**
     * Files shorter than this are treated as absent or truncated and are written again.
     */
    private static final int MIN_SO_FILE_LENGTH = 64; 
    
    public static void install(Context context, final int resId, final String name, int version) {
        // Install lib
        InputStream in = context.getResources().openRawResource(resId);
        // For example, name "foo" with version 3 gives "foo3.so" in the files directory.
        File destFile = new File(context.getFilesDir(), name + version + ".so");
        try { 
            // Skipped when a copy already exists, so the resource stream is opened but not read.
            if (destFile.length() < MIN_SO_FILE_LENGTH) {
                IOUtils.copy(destFile, in);
            } 
            // Set property
            System.setProperty(getPropertyName(name), destFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(in);
        }
    }
    
    public static void install(Context context, final String assetPath, final String name, int version) {
        // Install lib
        final File destFile = new File(context.getFilesDir(), name + version + ".so");
        // The asset stream is requested only when a copy is needed; a null stream leaves the file
        // as it is.
        if (destFile.length() < MIN_SO_FILE_LENGTH) {
            InputStream in = Res.getInputStream(assetPath, name);
            if (null != in) {
                try {
                    IOUtils.copy(destFile, in);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (null != in) {
                        IOUtils.closeQuietly(in);
                    }
                }
            }
        } 
        // Set property
        System.setProperty(getPropertyName(name), destFile.getAbsolutePath());
    }
    
    public static void load(final String name) {
        System.loadLibrary(name);
    } 
    
    /**
     * Prefixes the library name, so "foo" becomes "com.elnovex.library.foo".
     */
    private static String getPropertyName(String name) {
        return "com.elnovex.library." + name;
    }
     
}
