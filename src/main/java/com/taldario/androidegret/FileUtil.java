/*
 * Unpacks bundled content onto disk. copyAsset streams one asset out of the app's assets into a
 * directory, and unzip walks a zip archive and rebuilds its folders and files under a target
 * directory. Both push bytes through the shared copy loop. Both print any IOException and return
 * normally, so a caller must check the result on disk.
 */
package com.taldario.androidegret;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.Enumeration;

public class FileUtil {

    /**
     * Copies the asset into destDir under its own file name, creating destDir as needed.
     */
    public static void copyAsset(Context context, String assetPath, String destDir) {
        File dir = new File(destDir);
        // mkdirs returns false when the directory already exists, and the result is ignored, so
        // copying again into the same directory still works.
        dir.mkdirs();
        try (InputStream in = context.getAssets().open(assetPath);
             OutputStream out = new FileOutputStream(new File(dir, new File(assetPath).getName()))) {
            copy(in, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Extracts every entry of the zip, folders included, under destDir.
     */
    public static void unzip(String zipPath, String destDir) {
        try (ZipFile zip = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // A file entry can come before any entry for its folder, so the parent folders are
                // created for each file.
                file.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry);
                     OutputStream out = new FileOutputStream(file)) {
                    copy(in, out);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 only at end of stream, and a short read of n bytes writes just those n
        // bytes.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
