/*
 * Classifies files into coarse kinds by extension. Each constant carries a numeric code and its
 * extensions, and a static map built once from all of them lets getFileType(File) resolve a name
 * with one lookup. getFileExtension URL-encodes the name before asking Android's MimeTypeMap, and
 * any miss falls back to UNKNOWN. getFileType(int) resolves stored codes the same way.
 */
package com.garsavan.app.data.model;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public enum FileType {
    UNKNOWN(-1, "unknown"), IMAGE(1, "jpg", "jpeg", "png", "bmp", "gif"), WORD(2, "doc", "docx"), EXCEL(3, "xls", "xlsx"), POWER_POINT(4, "ppt", "pptx"), TEXT(5, "txt"), MUSIC(6,
            "mp3", "wav", "amr", "wma", "aac", "mid"), VIDEO(7, "mp4", "mpeg", "avi", "wmv", "mov", "mkv", "flv", "3gp"), COMPRESS(8, "zip", "gzip", "jar", "rar", "tar"), APK(9, "apk"), LOG(
            10, "log");

    private int type;
    private String[] extensions;

    FileType(int type, String... extensions) {
        this.type = type;
        this.extensions = extensions;
    }

    public int getType() {
        return type;
    }

    public String[] getExtensions() {
        return extensions;
    }

    // 缓存扩展名到文件类型的映射
    private static Map<String, FileType> fileTypeExtensions = new HashMap<String, FileType>();

    static {
        for (FileType type : FileType.values()) {
            for (String extension : type.getExtensions()) {
                fileTypeExtensions.put(extension, type);
            }
        }
    }

    /**
     * Linear scan; a code no constant declares, such as 0, returns UNKNOWN.
     */
    public static FileType getFileType(int type) {
        for (FileType fileType : FileType.values()) {
            if (fileType.type == type) {
                return fileType;
            }
        }
        return UNKNOWN;
    }

    public static String getFileExtension(String fileName) {
        try {
            // URLEncoder turns spaces into '+', which is swapped for %20 so the name reads as a
            // URL path; e.g. "photo 1.JPG" becomes "photo%201.JPG".
            fileName = URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
        }
        // Lowercasing lets "JPG" match the lowercase keys, so "photo 1.JPG" yields "jpg" and then
        // IMAGE.
        return MimeTypeMap.getFileExtensionFromUrl(fileName).toLowerCase();
    }

    public static FileType getFileType(File file) {
        // Directories get UNKNOWN without their name being read, so a folder named "pics.png" is
        // never classed as an image.
        if (file.isDirectory()) {
            return FileType.UNKNOWN;
        }
        String fileName = file.getName();
        String extension = getFileExtension(fileName);
        FileType type = fileTypeExtensions.get(extension);
        // Extensions that no constant lists, e.g. "pdf", leave the lookup null, which becomes
        // UNKNOWN so callers never receive null.
        if (type == null) {
            type = FileType.UNKNOWN;
        }
        return type;
    }

}
