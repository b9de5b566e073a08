/*
 * parse reads with optInt and optString, so absent keys become 0 or "" instead of failing; only
 * text that isn't a JSON object throws JSONException. The JSON keys updaterate, updatetimes and
 * updatedesc are lower-case, while the fields are camel-case.
 */
package app.network;

import org.json.JSONObject;

/**
 * 版本检查的结果: {isUpdate, updaterate, updatetimes, updatedesc, apkUrl, version}
 */
public class UpdateCheckResult {

    /** 1 表示有新版本 */
    public int isUpdate;
    /** 提示间隔 (天) */
    public int updateRate;
    /** 最多提示次数 */
    public int updateTimes;
    public String updateDesc;
    public String apkUrl;
    public String version;

    public static UpdateCheckResult parse(String json) throws org.json.JSONException {
        JSONObject object = new JSONObject(json);
        UpdateCheckResult result = new UpdateCheckResult();
        result.isUpdate = object.optInt("isUpdate");
        result.updateRate = object.optInt("updaterate");
        result.updateTimes = object.optInt("updatetimes");
        result.updateDesc = object.optString("updatedesc");
        result.apkUrl = object.optString("apkUrl");
        result.version = object.optString("version");
        return result;
    }

    public boolean hasUpdate() {
        return isUpdate == 1;
    }
}
