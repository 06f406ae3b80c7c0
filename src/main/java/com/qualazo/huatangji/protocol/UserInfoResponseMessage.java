package com.qualazo.huatangji.protocol;

import com.qualazo.huatangji.entity.SpecialViewFlow;
import com.qualazo.huatangji.json.simple.JSONObject;
import com.qualazo.huatangji.json.simple.parse.BaseJson;
import com.qualazo.huatangji.json.simple.parse.ParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 功能：用户信息接口返回数据处理类</br>
 */
public class UserInfoResponseMessage extends ResponseMessage {
    private List<SpecialViewFlow> results;
    private SpecialViewFlow result;

    public List<SpecialViewFlow> getResults() {
        return results;
    }

    public void setResults(List<SpecialViewFlow> results) {
        this.results = results;
    }

    public SpecialViewFlow getResult() {
        return result;
    }

    public void setResult(SpecialViewFlow result) {
        this.result = result;
    }

    public UserInfoResponseMessage() {
        super();
    }

    @Override
    protected void parseBody(JSONObject obj) throws ParseException {
        // The whole reply is one object, status and error keys included, and BaseJson.parser
        // maps it to result; results is set only through setResults.
        result = BaseJson.parser(new TypeToken<SpecialViewFlow>() {
        }, obj.toJSONString());
    }
}
