/*
 * Holds the engine's server settings as four parts that start as null and are filled by readJson.
 * readJson first parses everything into local objects and assigns the fields only at the end, so a
 * failure anywhere leaves the previous parts intact. toJson writes the parts back in the same
 * shape and skips any part still null, so a configuration that was read comes back with the same
 * keys; keys not listed in the class comment are not kept.
 */
package cube.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Server settings the engine works with: the cube server (talk and upload ports), the HTTP server,
 * the ICE servers and the conference URL. JSON form:
 * {"cubeServer":{"host","port","uploadPort"}, "cubeHttpServer":{"host","port"},
 * "iceServers":[{"host","port","username","password"}], "conference":{"url"}}.
 */
public class CubeConfig2 {

    /**
     * Plain holder with public fields; uploadPort is read and written only for the cube server, so
     * it stays 0 for the HTTP server and for ICE servers.
     */
    public static class Server {
        public String host;
        public int port;
        public int uploadPort;

        public String getHost() {
            return host;
        }

        public int getPort() {
            return port;
        }

        public int getUploadPort() {
            return uploadPort;
        }
    }

    /**
     * username and password come from optString and default to "" when absent, so they are never
     * null after readJson.
     */
    public static class IceServer extends Server {
        public String username;
        public String password;
    }

    public static class Conference {
        public String url;

        public String getUrl() {
            return url;
        }
    }

    /**
     * Each part is null until a readJson call succeeds.
     */
    private Server cubeServer;
    private Server cubeHttpServer;
    private List<IceServer> iceServers;
    private Conference conference;

    public Server getCubeServer() {
        return cubeServer;
    }

    public Server getCubeHttpServer() {
        return cubeHttpServer;
    }

    public List<IceServer> getIceServers() {
        return iceServers;
    }

    public Conference getConference() {
        return conference;
    }

    /**
     * Takes all four parts from json, or throws and keeps the previous ones. The ICE list must not
     * be empty.
     */
    protected void readJson(JSONObject json) throws JSONException {
        // getJSONObject, getString and getInt throw JSONException when a key is missing or cannot
        // be converted, and that aborts the whole read.
        JSONObject cs = json.getJSONObject("cubeServer");
        Server cube = new Server();
        cube.host = cs.getString("host");
        cube.port = cs.getInt("port");
        cube.uploadPort = cs.getInt("uploadPort");
        JSONObject hs = json.getJSONObject("cubeHttpServer");
        Server http = new Server();
        http.host = hs.getString("host");
        http.port = hs.getInt("port");
        JSONArray array = json.getJSONArray("iceServers");
        // An empty array is refused like a missing one, so a successful read always yields at
        // least one ICE server.
        if (array.length() == 0) {
            throw new JSONException("iceServers is empty");
        }
        List<IceServer> ice = new ArrayList<>();
        for (int i = 0; i < array.length(); ++i) {
            JSONObject is = array.getJSONObject(i);
            IceServer server = new IceServer();
            server.host = is.getString("host");
            server.port = is.getInt("port");
            server.username = is.optString("username", "");
            server.password = is.optString("password", "");
            ice.add(server);
        }
        Conference conf = new Conference();
        conf.url = json.getJSONObject("conference").getString("url");

        // The parts are assigned together only after all of them have parsed. For example, a
        // missing conference url throws above, and the old cube, HTTP and ICE parts remain.
        this.cubeServer = cube;
        this.cubeHttpServer = http;
        this.iceServers = ice;
        this.conference = conf;
    }

    /**
     * The servers in the JSON form above; parts not yet set are left out.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            if (null != cubeServer) {
                json.put("cubeServer", new JSONObject().put("host", cubeServer.host)
                        .put("port", cubeServer.port).put("uploadPort", cubeServer.uploadPort));
            }
            if (null != cubeHttpServer) {
                json.put("cubeHttpServer", new JSONObject().put("host", cubeHttpServer.host)
                        .put("port", cubeHttpServer.port));
            }
            if (null != iceServers) {
                JSONArray array = new JSONArray();
                // ICE servers are written in list order, with username and password as read.
                for (IceServer server : iceServers) {
                    array.put(new JSONObject().put("host", server.host).put("port", server.port)
                            .put("username", server.username).put("password", server.password));
                }
                json.put("iceServers", array);
            }
            if (null != conference) {
                json.put("conference", new JSONObject().put("url", conference.url));
            }
        } catch (JSONException e) {
            // A put failure is only logged; the returned string still holds the parts added before
            // the failure.
            Logger.error("CubeConfig2", e.getMessage());
        }
        return json.toString();
    }
}
