/*
 * Extracts a zip archive to disk one entry at a time, reusing one 8 KB buffer. The canonical
 * target path of each entry is checked against the target directory before anything is written.
 * Both streams are closed in finally blocks, even when an entry fails.
 */
package com.melrara.browser.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /** Unpacks the zip file into the directory. */
    public static void unzip(String zipPath, String dirPath) throws IOException {
        File dir = new File(dirPath);
        String canonicalDir = dir.getCanonicalPath();
        InputStream in = new FileInputStream(zipPath);
        ZipInputStream zip = new ZipInputStream(in);
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                String filePath = file.getCanonicalPath();
                // Canonical paths resolve "..", so an entry such as "../x" lands outside dirPath
                // and aborts the whole unzip with an IOException; files already extracted stay on
                // disk. Appending the separator before comparing keeps a sibling such as
                // "/data/out2" from passing as inside "/data/out".
                if (!filePath.equals(canonicalDir)
                        && !filePath.startsWith(canonicalDir + File.separator)) {
                    throw new IOException("Entry is outside the target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // The parent directories are created here because an archive can list a file
                // without first listing its directory entries.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    int n;
                    while ((n = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            zip.close();
        }
    }
}
