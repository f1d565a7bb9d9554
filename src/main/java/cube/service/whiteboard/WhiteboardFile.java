/*
 * Holds a whiteboard file that is built either from a local File or from a server JSON object. The
 * JSON constructor keeps the original string and reads origin, alias, account, size and the URL
 * array into fields. toJSON returns that kept string unchanged when it exists, and otherwise
 * builds new JSON from the fields. isSharedFile treats a file as shared only when its names and
 * URLs came through.
 */
package cube.service.whiteboard;

import cube.service.file.FileType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhiteboardFile {
    private String fileName;
    private String cubeId;
    private String accessUrl;
    private FileType type;
    private File originFile;
    private String json;
    private ArrayList<String> urlList;
    private String aliasFileName;
    private long fileSize;

    public WhiteboardFile(File file){
        this.originFile = file;
    }

    /**
     * A null object leaves every field null or zero, including urlList and the cached json.
     */
    public WhiteboardFile(JSONObject object){
        if(object!=null){
            // The raw string is kept so that toJSON returns exactly what was received instead of
            // rebuilding it.
            json=object.toString();

            urlList = new ArrayList<>();
            try {

                fileName = object.has("origin")?object.getString("origin"):null;
                aliasFileName = object.has("alias")? object.getString("alias"):null;
                cubeId=object.has("account")?object.getString("account"):null;
                // A missing key gives null, or 0 for size, rather than an error.
                fileSize = object.has("size")?object.getLong("size"):0;
                JSONArray array = object.has("urls")?object.getJSONArray("urls"):new JSONArray();
                for(int i = 0;i<array.length();i++){
                    urlList.add(array.getString(i));
                }
            } catch (JSONException e) {
                // A parse error keeps whatever was read before it, so urlList may hold only some
                // of the URLs.
                e.printStackTrace();
            }
        }
    }

    public String getAliasFileName(){
        return aliasFileName;
    }

    public String getCubeId() {
        return cubeId;
    }

    public String getFileName() {
        return fileName;
    }

    public File getOriginFile(){
        return originFile;
    }

    public FileType getType() {
        return type;
    }

    public List<String> getURLList(){
        return urlList;
    }

    public long getfileSize(){
        return fileSize;
    }

    public boolean isSharedFile(){
        // All four must hold: an alias, an origin name, and a non-null list with at least one URL.
        return aliasFileName!=null&&urlList!=null&&urlList.size()>0&&fileName!=null;
    }

    public String toJSON(){
        if(json!=null){
            return json;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("account",cubeId);
            json.put("origin",fileName);
            json.put("alias",aliasFileName);
            json.put("url",accessUrl);
            // The size is read from the local file, so this branch depends on the File constructor
            // having supplied originFile.
            json.put("size",originFile.length());
            JSONArray array = new JSONArray();
            if(urlList!=null){
                for(String url:urlList){
                    array.put(url);
                }
            }
            json.put("urls",array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
