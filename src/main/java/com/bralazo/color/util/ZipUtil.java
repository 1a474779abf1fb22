/*
 * Extracts a zip file by reading it as one stream, entry after entry, copying each file's bytes
 * through a single shared buffer.
 */
package com.bralazo.color.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压工具类
 */
public class ZipUtil {

    /**
     * Extracts every entry of zipFile under destDir by its entry name, overwriting files already
     * there, and returns the extracted files (directories are created but not listed).
     */
    public static List<File> unzip(File zipFile, File destDir) throws IOException {
        List<File> files = new ArrayList<>();
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
        try {
            byte[] buffer = new byte[4096];
            ZipEntry entry;
            // getNextEntry places the stream at the start of that entry's data and returns null
            // after the last one.
            while ((entry = zis.getNextEntry()) != null) {
                File file = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // The parent folder is made first, as an entry may lie in a folder that no earlier
                // directory entry created.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    int len;
                    // read returns -1 at the end of the current entry, so each file gets only its
                    // own bytes.
                    while ((len = zis.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
                files.add(file);
            }
        } finally {
            zis.close();
        }
        return files;
    }
}
