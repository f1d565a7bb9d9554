/*
 * Static file helpers for the UI: turning a picked Uri into a path, formatting sizes, splitting
 * off the extension, choosing a type icon, and opening a file in another app. openFile builds its
 * MIME type from getFileExtension, and setFileIcon relies on FileType's own classification.
 */
package com.garsavan.app.session;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import com.garsavan.app.R;
import com.garsavan.app.data.model.FileType;

import java.io.File;

/**
 * 文件工具：路径、大小、扩展名、图标、打开文件
 */
public class FileUtils {

    /**
     * file:// 直接取路径，content:// 查询媒体库中的文件路径；取不到时返回null
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // For content Uris the file path is read from the provider's DATA column. A provider
        // without that column makes getColumnIndexOrThrow throw, which is caught and gives null.
        if ("content".equals(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            // try-with-resources closes the cursor on every path, including the early return.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        // Any other scheme, such as file or none at all, uses the Uri's path part as the file
        // path.
        return uri.getPath();
    }

    public static String formatFileSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    /**
     * 返回带点的扩展名（保留大小写），如 "a.PDF" 返回 ".PDF"；没有扩展名时返回 ""
     */
    public static String getFileExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        // A dot that comes before the last separator belongs to a directory name, not the file.
        // Examples: "a.tar.gz" gives ".gz"; "dir.v2/readme" gives "" because the dot at 3 comes
        // before the slash at 6; ".profile" gives the whole name.
        return dot < 0 || dot < fileName.lastIndexOf(File.separatorChar) ? "" : fileName.substring(dot);
    }

    /**
     * 按文件类型设置图标
     */
    public static void setFileIcon(ImageView imageView, String fileName) {
        int icon;
        // TEXT and LOG share one icon, and any type not listed here gets the unknown-file icon.
        switch (FileType.getFileType(new File(fileName))) {
            case IMAGE:
                icon = R.drawable.ic_file_png;
                break;
            case WORD:
                icon = R.drawable.ic_file_doc;
                break;
            case EXCEL:
                icon = R.drawable.ic_file_xls;
                break;
            case POWER_POINT:
                icon = R.drawable.ic_file_ppt;
                break;
            case TEXT:
            case LOG:
                icon = R.drawable.ic_file_txt;
                break;
            case MUSIC:
                icon = R.drawable.ic_file_music;
                break;
            case VIDEO:
                icon = R.drawable.ic_file_video;
                break;
            case COMPRESS:
                icon = R.drawable.ic_file_zip;
                break;
            case APK:
                icon = R.drawable.ic_file_apk;
                break;
            default:
                icon = R.drawable.ic_file_unknown;
                break;
        }
        imageView.setImageResource(icon);
    }

    /**
     * 用系统中能打开该类型的应用打开文件；没有这样的应用时提示
     */
    public static void openFile(Context context, File file) {
        String extension = getFileExtension(file.getName());
        String mimeType = extension.isEmpty() ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1).toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), mimeType == null ? "*/*" : mimeType);
        // NEW_TASK lets callers pass a non-Activity context; the read grant lets the chosen app
        // read the file.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
