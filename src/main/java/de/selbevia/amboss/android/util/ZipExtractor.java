/*
 * Unpacks a zip stream into a fresh temporary app directory, and only then swaps it in for
 * amboss_data, returning true only when the final rename succeeds. Any IOException during
 * extraction, including an entry rejected by resolveEntry, ends before the old data directory is
 * deleted, so the existing content stays in place.
 */
package de.selbevia.amboss.android.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.acra.ACRA;

public class ZipExtractor {

    private static final String TAG = ZipExtractor.class.getSimpleName();

    private ZipExtractor() {
        // prevent instantiation
    }

    public static boolean unzip(InputStream zipStream, Context context) {
        boolean success = false;

        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(zipStream))) {
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[1024];
            File tmpDataFolder = context.getDir("tmp_amboss_data", Context.MODE_PRIVATE);
            // files left by an earlier extraction that failed are not taken over
            deleteRecursively(tmpDataFolder);
            tmpDataFolder.mkdirs();
            File dataFolder = context.getDir("amboss_data", Context.MODE_PRIVATE);

            while((ze = zis.getNextEntry()) != null) {
                String filename = ze.getName();

                if (ze.isDirectory()) {
                    resolveEntry(tmpDataFolder, filename).mkdirs();
                    continue;
                }

                try (FileOutputStream fout = new FileOutputStream(resolveEntry(tmpDataFolder, filename).getPath())) {
                    while((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                }

                zis.closeEntry();
            }

            zis.close();
            // clear old data folder and replace with newly downloaded data
            deleteRecursively(dataFolder);
            // Context.getDir creates the directory, so it is deleted first to let renameTo move
            // the temporary folder into its place.
            success = tmpDataFolder.renameTo(dataFolder);
        } catch(IOException e) {
            Log.e(TAG, "Extracting ZIP stream failed: " + e.getLocalizedMessage());
            ACRA.getErrorReporter().handleException(e);
        }

        return success;
    }

    private static File resolveEntry(File baseDir, String name) throws IOException {
        File target = new File(baseDir, name);
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // Compares canonical paths, so "a/../b.json" is accepted and "../x.json" throws. Appending
        // the separator stops a sibling directory whose name merely starts with the base name from
        // passing as a prefix match.
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("Zip entry outside target directory: " + name);
        }
        return target;
    }

    private static void deleteRecursively(File dir) {
        if (dir.isDirectory()) {
            // Children are deleted first because File.delete removes only empty directories; a
            // path that does not exist is simply left alone.
            for (File child : dir.listFiles()) {
                deleteRecursively(child);
            }
        }

        dir.delete();
    }
}
