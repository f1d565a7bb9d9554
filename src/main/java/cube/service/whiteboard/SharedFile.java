/*
 * Describes a shared file built either from a local File or from a JSON object. The JSON
 * constructor copies origin, alias, account, size and urls into fields and keeps the raw text,
 * which toJSON then returns as is. A File-built instance has no stored text, so toJSON assembles
 * JSON from its fields and the file's length. isSharedFile checks that name, alias and at least
 * one URL are present.
 */
package cube.service.whiteboard;

import cube.service.file.FileType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件模型类
 */

public class SharedFile {

    private String fileName;

    private File originFile;

    private FileType type;

    private String aliasFileName;

    private String cubeId;

    private String accessUrl;

    /**
     * Null when built from a File; the JSON constructor creates it before parsing begins.
     */
    private ArrayList<String> urlList;

    //json数据
    private String json;

    //文件大小 单位是字节（bytes）
    private long fileSize;


    public SharedFile(File originFile) {
        this.originFile = originFile;
    }

    /**
     * Absent keys leave null, or 0 for size; a JSONException stops parsing at that key, keeping
     * json and the fields already set.
     */
    public SharedFile(JSONObject file) {
        if (file != null) {
            this.json = file.toString();
            urlList = new ArrayList<>();
            try {
                this.fileName = file.has("origin") ? file.getString("origin") : null;
                this.aliasFileName = file.has("alias") ? file.getString("alias") : null;
                this.cubeId = file.has("account") ? file.getString("account") : null;
                this.fileSize = file.has("size") ? file.getLong("size") : 0;
                // A missing urls key gives an empty array, so the loop adds nothing.
                JSONArray urlJSONArray = file.has("urls") ? file.getJSONArray("urls") : new JSONArray();
                for (int i = 0; i < urlJSONArray.length(); i++) {
                    urlList.add(urlJSONArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getAliasFileName() {
        return aliasFileName;
    }

    public String getCubeId() {
        return cubeId;
    }

    public String getFileName() {
        return fileName;
    }

    public File getOriginFile() {
        return originFile;
    }

    public FileType getType() {
        return type;
    }

    public List<String> getURLList() {
        return urlList;
    }

    /**
     * Only the JSON constructor sets this, so a File-built instance reports 0.
     */
    public long getfileSize() {
        return fileSize;
    }

    public boolean isSharedFile() {
        if (aliasFileName != null && urlList != null && urlList.size() > 0 && fileName != null) {
            return true;
        }
        return false;
    }

    /**
     * Stored text wins, so a JSON-built instance round-trips unchanged, including keys not
     * modelled here; the other path needs a non-null originFile.
     */
    public String toJSON() {
        if (this.json != null) {
            return this.json;
        } else {
            JSONObject file = new JSONObject();
            try {
                file.put("account", this.cubeId);
                file.put("origin", this.fileName);
                file.put("alias", this.aliasFileName);
                file.put("url", this.accessUrl);
                file.put("size", this.originFile.length());
                JSONArray urls = new JSONArray();
                if (urlList != null) {
                    for (String url : urlList) {
                        urls.put(url);
                    }
                }
                file.put("urls", urls);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return file.toString();
        }
    }
}
