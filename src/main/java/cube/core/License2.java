package cube.core;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * The license the license server issues: a JSON text holding the server settings of CubeConfig2
 * and "version", "appkey", "appid", "updateTime", "beginDate" and "endDate" (times in epoch
 * milliseconds). The last accepted text is kept in CubeSettings.getLicenseFile().
 */
public class License2 extends CubeConfig2 {

    private static final String TAG = "License2";

    private boolean loaded = false;
    private String version;
    private String appKey;
    private String appId;
    private long updateTime;
    private long beginDate;
    private long endDate;

    /**
     * Reads the stored copy, if there is one.
     */
    public void load(Context context) {
        File file = CubeSettings.getLicenseFile();
        if (file.exists()) {
            try {
                parse(FileUtils.readFile(file));
            } catch (Exception e) {
                Logger.error(TAG, "load license failed: " + e.getMessage());
            }
        }
    }

    /**
     * Takes a license text from the server and stores it. A text that does not parse leaves the
     * license as it was.
     */
    public void update(Context context, String license) {
        try {
            parse(license);
            FileUtils.writeTextFile(license, CubeSettings.getLicenseFile());
        } catch (Exception e) {
            Logger.error(TAG, "update license failed: " + e.getMessage());
        }
    }

    private void parse(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        long begin = json.getLong("beginDate");
        long end = json.getLong("endDate");
        this.readJson(json);
        this.version = json.optString("version", null);
        this.appKey = json.optString("appkey", null);
        this.appId = json.optString("appid", null);
        this.updateTime = json.optLong("updateTime", 0);
        this.beginDate = begin;
        this.endDate = end;
        this.loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public String getVersion() {
        return version;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppId() {
        return appId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getBeginDate() {
        return beginDate;
    }

    public long getEndDate() {
        return endDate;
    }
}
