/*
 * Parses a JSON response string into read-only location fields and can serialise them back to
 * JSON. Fields are filled only when the top-level "code" is 0, and only from keys present under
 * "data". Any other input, including null or malformed JSON, leaves every field null. isComplete
 * and toJson only read the fields afterwards.
 */
package cube.core;

import org.json.JSONException;
import org.json.JSONObject;

public class IpLocation {

    private String area;
    private String country;
    private String province;
    private String city;
    private String isp;
    private String ip;

    public IpLocation(String json) {
        try {
            // A null string skips parsing and leaves every field null.
            if (null != json) {
                JSONObject object = new JSONObject(json);
                if (object.has("code") && object.getInt("code") == 0) {
                    // A missing "data" object is replaced by an empty one, so a success code with
                    // no data yields an all-null location.
                    JSONObject data = (object.has("data") ? object.getJSONObject("data") : new JSONObject());
                    if (data.has("area")) {
                        this.area = data.getString("area");
                    }
                    if (data.has("country")) {
                        this.country = data.getString("country");
                    }
                    if (data.has("province")) {
                        this.province = data.getString("province");
                    }
                    if (data.has("city")) {
                        this.city = data.getString("city");
                    }
                    if (data.has("isp")) {
                        this.isp = data.getString("isp");
                    }
                    if (data.has("ip")) {
                        this.ip = data.getString("ip");
                    }
                }
            }
        } catch (JSONException e) {
        }
    }

    public String getArea() {
        return this.area;
    }

    public String getCountry() {
        return this.country;
    }

    public String getProvince() {
        return this.province;
    }

    public String getCity() {
        return this.city;
    }

    public String getIsp() {
        return this.isp;
    }

    public String getIp() {
        return this.ip;
    }

    /**
     * Only country, city and ip are required; area, province and isp may stay null.
     */
    public boolean isComplete() {
        return (null != this.country && null != this.city && null != this.ip);
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so unset fields are left out of
            // the output instead of being written as null.
            object.put("area", this.area);
            object.put("country", this.country);
            object.put("province", this.province);
            object.put("city", this.city);
            object.put("isp", this.isp);
            object.put("ip", this.ip);
        } catch (JSONException e) {
        }
        return object;
    }
}
