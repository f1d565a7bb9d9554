/*
 * Static helpers over the platform and AppSettings: opening this app's system settings page,
 * reading the version name, resolving a storage directory, and keeping a per-install client id.
 */
package com.garsavan.app.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import com.garsavan.app.App;

import java.io.File;
import java.util.UUID;

/**
 * 应用信息：版本、存储目录、设备标识、系统设置页
 */
public class AppInfoUtils {

    /**
     * 打开本应用的系统设置页（权限设置）
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: scheme with this app's package name opens the details page of this app.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string instead of throwing when the package lookup fails.
            return "";
        }
    }

    /**
     * 返回存储目录（不存在则创建），以分隔符结尾：外部存储挂载时在其下，否则在应用私有目录下（取自 App：调用方可能是尚未 attach 的 Activity 字段初始化）
     */
    public static String getStoragePath(String dir, Context context) {
        File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : App.getAppContext().getFilesDir();
        File file = new File(root, dir);
        // mkdirs does nothing when the directory already exists. Example: dir "app/img" with
        // storage mounted gives <external root>/app/img/, with the trailing separator ready for a
        // file name.
        file.mkdirs();
        return file.getAbsolutePath() + File.separator;
    }

    /**
     * 本机安装的客户端标识：首次调用时生成并保存，此后不变
     */
    public static String getClientId() {
        String clientId = AppSettings.getString("client_id", "");
        // A stored empty value counts as absent, so a random UUID is made and saved on the first
        // call, and the saved value is returned after that.
        if (clientId.isEmpty()) {
            clientId = UUID.randomUUID().toString();
            AppSettings.putString("client_id", clientId);
        }
        return clientId;
    }
}
