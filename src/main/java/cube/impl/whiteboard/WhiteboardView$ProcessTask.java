/*
 * Polls the server on a background thread for the state of a file that WhiteboardView.shareFile
 * has just uploaded. When polling ends it switches to the UI thread and either hands the file's
 * JSON description to the page through onSharingReady or reports a failure to every listener. Each
 * poll reads and increments the view's shared query_time counter. The task moves from the upload
 * URL to the conversion URL once the server reports that conversion is under way.
 */
package cube.impl.whiteboard;

import android.os.AsyncTask;
import android.os.SystemClock;

import cube.impl.net.CubeHttp;
import cube.service.whiteboard.SharedFile;
import cube.service.whiteboard.WhiteboardListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轮询上传文件的处理进度，完成后通知白板共享
 */
class ProcessTask extends AsyncTask<String, Void, String> {

    final WhiteboardView whiteboardView;
    /**
     * Starts as the view's upload progress URL and is replaced by its conversion URL once a reply
     * reports converting as true.
     */
    String http_url;
    SharedFile sf;

    ProcessTask(WhiteboardView whiteboardView)
    {
        this.whiteboardView = whiteboardView;
        http_url = whiteboardView.upload_process;
        sf = null;
    }

    /**
     * Expects args as token, original file name, and file size as a decimal string. Long.valueOf
     * throws on a non-numeric size before any request is made.
     */
    @Override
    protected String doInBackground(String... args)
    {
        String result = "";

        boolean loop = true;

        sf = new SharedFile();
        sf.setOriginName(args[1]);
        sf.setFileSize(Long.valueOf(args[2]));

        do
        {
            try
            {
                // The counter lives on the view, so a task started after earlier polling begins
                // from the value those polls left.
                whiteboardView.query_time += 1;

                // 取得token
                String token = args[0];

                /*
                 * 通过get方法获取该cookie保存的目标文件的信息
                 */

                result = CubeHttp.doGet(this.http_url, null, token, null);

                // A null, empty or one-character reply, or one without data, ends the loop and
                // leaves that reply as the result.
                if (result != null && result.length() > 1)
                {
                    JSONObject jsonObj = new JSONObject(result);
                    if (jsonObj.has("data"))
                    {
                        JSONObject data = jsonObj.getJSONObject("data");

                        if (data.has("converting"))
                        {
                            if (data.getBoolean("converting"))
                            {
                                http_url = whiteboardView.convert_process;
                            } else if (data.has("state") && data.getInt("state") == 200)
                            {
                                break;
                            }
                        }

                        // Polling stops with the current JSON as the result either on a
                        // non-converting reply with state 200 or on a conversion value of 8 or
                        // more.
                        if (data.has("conversion") && data.getInt("conversion") >= 8)
                        {
                            break;
                        }
                    } else
                    {
                        break;
                    }
                } else
                {
                    break;
                }

            } catch (Exception e)
            {
                // The exception message becomes the result, and onPostExecute treats it as a
                // failure unless it starts with '{'.
                result = e.getMessage();
                loop = false;
            }

            // Each pass waits three seconds, so a counter starting at 0 allows at most 100
            // requests, about five minutes.
            SystemClock.sleep(3000);

            if (whiteboardView.query_time >= 100)
            {
                loop = false;
            }
        } while (loop);

        return result;
    }

    @Override
    protected void onPostExecute(String result)
    {
        // Runs on the UI thread and blocks it for half a second. A JSON result without data.file
        // triggers neither a sharing call nor a failure.
        SystemClock.sleep(500);
        if (result != null && result.startsWith("{"))
        {
            try
            {
                JSONObject jsonObj = new JSONObject(result);
                if (jsonObj.has("data"))
                {
                    JSONObject data = jsonObj.getJSONObject("data");

                    if (data.has("file"))
                    {
                        JSONObject file = data.getJSONObject("file");
                        whiteboardView.onSharingReady(file.toString());
                    }
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }

        } else
        {
            if (whiteboardView.whiteboardListeners.size() > 0)
            {
                for (WhiteboardListener listener : whiteboardView.whiteboardListeners)
                {
                    listener.onFailed(whiteboardView.wb, 825);
                }
            }
        }

    }
}
