/*
 * Manages a live-broadcast channel by combining HTTP calls to a channel server with a publisher
 * object loaded by reflection. createLiveChannel asks the server to open a channel named after the
 * session's cube id. It stores the returned host, port, feed and format in channelInfo,
 * initialises the publisher with them and then notifies the channel listeners. stopPublishLive
 * closes the channel the same way and stops the publisher. When publishing starts, the manager
 * registers itself as the publisher's LiveCallback and relays session events to the single
 * LiveListener given then; getLiveView builds a playback view for a channel's HLS playlist on the
 * same server.
 */
package cube.core;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import cube.impl.live.LiveCallback;
import cube.impl.live.LiveServer;
import cube.service.CubeEngine;
import cube.service.CubeError;
import cube.service.live.LiveChannelListener;
import cube.service.live.LiveChannelService;
import cube.service.live.LiveListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveChannelManager implements LiveCallback, LiveChannelService {

    private final static String logTag = "fldylive";
    private static String teamKey = "YOUR_TEAM_KEY";

    /**
     * An ArrayList with no duplicate check, so a listener added twice is notified twice per event.
     */
    private List<LiveChannelListener> channelListeners = new ArrayList<>();
    /**
     * Set only by startPublishLive, and only when a publisher was loaded; every session callback
     * below is skipped while it is null.
     */
    private LiveListener liveListener = null;
    /**
     * Null when cube.live.LiveServerImpl could not be loaded or instantiated; every publisher call
     * in this class is guarded against that.
     */
    private LiveServer liveServer = null;

    private License2 engineListener = null;
    private Context context = null;

    /**
     * Evaluated once per instance from CubeSettings, with the scheme fixed to http and the port
     * taken from serverPort.
     */
    private String serverHost = "http://" + CubeSettings.getServerHost();
    private int serverPort = 8080;
    private String channelPath = "live";
    private int status = 0;


    /**
     * Null until a create request succeeds, and set back to null when the server reply cannot be
     * parsed.
     */
    public LiveChannelInfo channelInfo;

    public LiveChannelManager(final Context context) {
        this.context = context;

        if (null == this.liveServer) {
            try {
                // Loading by class name means a build without this class still constructs the
                // manager; liveServer then stays null, getRecordView returns null and the
                // publisher calls become no-ops.
                Class<?> clazz = Class.forName("cube.live.LiveServerImpl");
                Object instance = clazz.newInstance();
                this.liveServer = (LiveServer) instance;
            } catch (InstantiationException e) {
                this.liveServer = null;
                Logger.e(logTag, e.getMessage());
            } catch (IllegalAccessException e) {
                this.liveServer = null;
                Logger.e(logTag, e.getMessage());
            } catch (ClassNotFoundException e) {
                this.liveServer = null;
                Logger.e(logTag, e.getMessage());
            }
        }
    }

    public void init() {
    }

    public void setEngineListener(License2 l) {
        this.engineListener = l;
    }

    @Override
    public void addLiveChannelListener(LiveChannelListener listener) {
        channelListeners.add(listener);
    }

    public void clearChannelListeners() {
        channelListeners.clear();
    }

    @Override
    public void createLiveChannel(final String type, final String vf) {
        HttpRequest req = new HttpRequest(serverHost + ":" + serverPort + "/" + channelPath + "/channel/open?name=" + CubeEngine.getInstance().getSession().getCubeId() + "&type=rtsp&vf=sdr");
        // Only success is acted on; start, finish, failure and cancel do nothing, so a failed
        // request notifies no listener.
        req.setCallback(new HttpCallback() {
            @Override
            public void onStart(long rid) {

            }

            @Override
            public void onFinish(long rid) {

            }

            @Override
            public void onFailure(long rid, HttpRequest httpRequest, Exception e) {

            }

            @Override
            public void onCancel(long rid) {

            }

            @Override
            public void onSuccess(long rid, HttpResponse httpResponse) {
                Logger.i(logTag, "==createLive body:" + httpResponse.getBody());
                // A null body skips parsing but still notifies the listeners, leaving channelInfo
                // as it was before the call.
                if (null != httpResponse.getBody()) {
                    // channelInfo is replaced before parsing. If a key is missing, channelInfo is
                    // cleared, liveServer.init is not reached and listeners are not notified.
                    LiveChannelManager.this.channelInfo = new LiveChannelInfo();
                    try {
                        JSONObject json = new JSONObject(httpResponse.getBody());
                        LiveChannelManager.this.channelInfo.host = json.getString("host");
                        LiveChannelManager.this.channelInfo.port = json.getInt("port");
                        LiveChannelManager.this.channelInfo.feed = json.getString("feed");
                        LiveChannelManager.this.channelInfo.format = json.getString("format");

                        if (null != LiveChannelManager.this.liveServer) {
                            // The publisher is pointed at the server-assigned host, port and feed;
                            // format is stored but not passed on.
                            LiveChannelManager.this.liveServer.init(channelInfo.host, channelInfo.port, channelInfo.feed, context);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LiveChannelManager.this.channelInfo = null;
                        return;
                    }
                }
                if (channelListeners.size() > 0) {
                    for (LiveChannelListener listener : channelListeners) {
                        // Listeners receive null rather than the channel data, so the parsed
                        // values are reachable only through channelInfo.
                        listener.onCreateLiveChannel(null);
                    }
                }
            }
        });

        HttpHelper.executeAsync(req);
    }

    @Override
    public void deleteLiveChannel(String liveId) {

    }

    @Override
    public void queryLiveChannel(String liveId) {

    }

    @Override
    public View getLiveView(String channel) {
        Logger.i(logTag, "getLiveView");
        VideoView mVideoView = new VideoView(context);
        String url = serverHost + ":" + serverPort + "/" + channelPath + "/live.m3u8?n=" + channel + "&t=" + System.currentTimeMillis();
        Uri uri = Uri.parse(url);
        Logger.i(logTag, "uri:" + uri.toString());
        mVideoView.setVideoURI(uri);
        mVideoView.requestFocus();
        // Playback is started here, before the caller attaches the returned view.
        mVideoView.start();
        return mVideoView;
    }

    @Override
    public View getRecordView() {
        View view = null;
        if (null != liveServer) {
            Logger.i(logTag, "getRecordView");
            view = liveServer.getLiveView();
        }
        return view;
    }

    @Override
    public void removeLiveChannelListener(LiveChannelListener listener) {
        channelListeners.remove(listener);
    }

    @Override
    public boolean startPublishLive(String list, LiveListener listener) {
        // Returns true even when no publisher is loaded; in that case the listener is not stored
        // and nothing starts.
        if (null != liveServer) {
            liveListener = listener;
            // The callback is set before starting, so session events raised while the publish
            // starts already reach this manager.
            liveServer.setLiveCallback(this);
            liveServer.startPublishLive(CubeEngine.getInstance().getSession().getCubeId());
        }
        return true;
    }

    @Override
    public boolean stopPublishLive(String name) {
        // The server channel is closed by the cube id, while the name argument is passed only to
        // the publisher below.
        HttpRequest req = new HttpRequest(serverHost + ":" + serverPort + "/" + channelPath + "/channel/close?name=" + CubeEngine.getInstance().getSession().getCubeId());
        req.setCallback(new HttpCallback() {
            @Override
            public void onStart(long rid) {

            }

            @Override
            public void onFinish(long rid) {

            }

            @Override
            public void onFailure(long rid, HttpRequest httpRequest, Exception e) {

            }

            @Override
            public void onCancel(long rid) {

            }

            @Override
            public void onSuccess(long rid, HttpResponse httpResponse) {
                Logger.i(logTag, "==createLive body:" + httpResponse.getBody());
                if (channelListeners.size() > 0) {
                    for (LiveChannelListener listener : channelListeners) {
                        // Listeners get the cube id as the id of the deleted channel.
                        listener.onDeleteLiveChannel(CubeEngine.getInstance().getSession().getCubeId());
                    }
                }
            }
        });

        HttpHelper.executeAsync(req);
        // The publisher is stopped at once, without waiting for the HTTP close request to
        // complete.
        if (null != liveServer) {
            liveServer.stopPublishLive(name);
        }
        return true;
    }

    @Override
    public void switchCamera() {
        if (null != liveServer) {
            liveServer.switchCamera();
        }
    }

    @Override
    public void onPreviewStarted() {
        if (null != liveListener) {
            liveListener.onPreviewStarted();
        }
    }

    @Override
    public void onSessionConfigured() {

    }

    @Override
    public void onSessionError(int error, int streamType, Exception e) {
        String msg = null;
        if (null != e) {
            msg = e.getMessage();
        }
        String text = error + " " + streamType + " ";
        Logger.i(logTag, "error:" + text);

        if (null != liveListener) {
            // The message joins streamType and the exception text with no separator, so streamType
            // 2 with no exception gives 2null.
            liveListener.onLiveFailed(new CubeError(error, streamType + msg));
        }
    }

    @Override
    public void onSessionStarted() {
        if (null != liveListener) {
            liveListener.onStarted();
        }
    }

    @Override
    public void onSessionStopped() {
        if (null != liveListener) {
            liveListener.onStopped();
        }
    }
    @Override
    public void onBitrateUpdate(long bitrate) {
        if (null != liveListener) {
            liveListener.onBitrateUpdate(bitrate);
        }
    }
}
