package com.bralazo.color.util;

import android.content.Context;

import com.bralazo.color.ColorAppManager;
import com.bralazo.color.ad.ConfigParser;
import com.bralazo.color.bean.PictureData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The picture config on disk: the config zip is extracted into files/appdata, which then holds
 * the six JSON files read here.
 */
public class PictureRepository {

    private static final String[] FILES = {"bundle.json", "banner.json", "category.json",
            "pictures.json", "theme.json", "daily.json"};

    private static PictureRepository instance;

    public static synchronized PictureRepository getInstance() {
        if (instance == null) {
            instance = new PictureRepository();
        }
        return instance;
    }

    private File getDataDir() {
        Context context = ColorAppManager.getInstance().getContext();
        return new File(context.getFilesDir().getAbsolutePath() + "/appdata/");
    }

    /**
     * The appdata directory when all six JSON files have been extracted there, otherwise null.
     */
    public File getUnzippedData() {
        File dir = getDataDir();
        for (String name : FILES) {
            if (!new File(dir, name).exists()) {
                return null;
            }
        }
        return dir;
    }

    /**
     * Parses the extracted JSON files; null when they are missing or do not parse.
     */
    public PictureData loadPictureData() {
        String directory = getDataDir().getAbsolutePath() + "/";
        return ConfigParser.parsePictureData(CommonUtils.readFile(directory + "bundle.json"),
                CommonUtils.readFile(directory + "category.json"),
                CommonUtils.readFile(directory + "pictures.json"),
                CommonUtils.readFile(directory + "theme.json"),
                CommonUtils.readFile(directory + "daily.json"));
    }

    /**
     * Extracts every entry of the zip into files/appdata, overwriting files of the same name.
     * A file that is not a zip throws.
     */
    public void unzip(File zip) throws IOException {
        File dir = getDataDir();
        dir.mkdirs();
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            byte[] buf = new byte[2048];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                OutputStream os = new FileOutputStream(out);
                try {
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        os.write(buf, 0, len);
                    }
                } finally {
                    in.close();
                    os.close();
                }
            }
        } finally {
            zipFile.close();
        }
    }
}
