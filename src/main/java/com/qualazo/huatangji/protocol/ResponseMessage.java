/*
 * Parses a JSON reply in two stages: parseHeader reads status and error into resultCode and
 * message, and only a status of 0 lets the subclass's parseBody read the rest. The caller chooses
 * whether a failed status just stays in those fields or is also shown as a toast and thrown as
 * ParseException.
 */
package com.qualazo.huatangji.protocol;

import com.qualazo.huatangji.activity.base.BaseActivity;
import com.qualazo.huatangji.json.simple.JSONArray;
import com.qualazo.huatangji.json.simple.JSONObject;
import com.qualazo.huatangji.json.simple.JSONParser;
import com.qualazo.huatangji.json.simple.parse.ParseException;
import com.qualazo.huatangji.util.LogUtil;

import java.util.HashMap;
import java.util.Set;

public abstract class ResponseMessage implements MessageIF {
    public static HashMap<String, String> RESULT_MESSAGE = new HashMap<String, String>();
    public int resultCode;
    public String message;

    private JSONParser parser = new JSONParser();

    private void parseHeader(JSONObject obj) throws Exception {

        // A missing status counts as failure (1), so parseBody is skipped.
        if (obj.containsKey("status"))
            resultCode = Integer.parseInt(obj.get("status").toString());
        else
            resultCode = 1;
        if (obj.containsKey("error")) {
            try {
                JSONObject errors = (JSONObject) obj.get("error");
                // Example: {"error":{"name":["required"]}} gives "required", the first message
                // under the first key in the key set's iteration order.
                Set keys = errors.keySet();
                if (keys != null && keys.size() > 0) {
                    Object[] keyArray = keys.toArray();
                    String firstKey = keyArray[0] + "";
                    JSONArray messages = (JSONArray) errors.get(firstKey);
                    if (messages != null && messages.size() > 0) {
                        message = "" + messages.get(0);
                    } else {
                        // Reached when the value under that key is an empty array or null.
                        message = "" + errors.get(firstKey);
                    }
                } else {
                    message = "" + obj.get("error");
                }
            } catch (Exception e) {
                // Any cast failure, such as a plain string error or a key holding a non-array,
                // falls back to the whole error value as text.
                message = "" + obj.get("error");
            }
        }
    }

    public void parseResponse(String response) throws ParseException {

        try {
            // With false, a non-zero status only leaves resultCode and message set, with no toast
            // and no exception.
            parseResponse(response, false);
        } catch (ParseException e) {
            throw e;
        }

    }

    public void parseResponse(String response, boolean isShowError)
            throws ParseException {
        if (response != null && !response.equals("")) {
            try {
                JSONObject obj = (JSONObject) parser.parse(response);
                parseHeader(obj);
                if (resultCode == 0)
                    parseBody(obj);
                else if (isShowError) {
                    BaseActivity.showToast(message);
                    throw new ParseException(resultCode, message);
                }
            } catch (ParseException pe) {
                // Every ParseException, whether from parseBody or the failed-status throw just
                // above, replaces message before it is rethrown.
                message = pe.getMessage();
                throw pe;
            } catch (Exception e) {
                // Other failures, such as a non-object root or a non-numeric status, are printed
                // and swallowed, and resultCode keeps its previous value.
                message = "数据解析异常，请重试";
                e.printStackTrace();
            }
        } else {
            // Null or empty input changes neither field.
            LogUtil.i("test", "result is null");
        }
    }

    protected abstract void parseBody(JSONObject obj) throws ParseException;

    public int getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }

}
