/*
 * Turns the list under "res" in a successful reply into SpecialViewFlow data through BaseJson and
 * a Gson TypeToken. The shape of that list decides the target: a JSON array fills results,
 * anything else fills result. The field that is not chosen keeps whatever it held before.
 */
package com.qualazo.huatangji.protocol;

import com.qualazo.huatangji.entity.SpecialViewFlow;
import com.qualazo.huatangji.json.simple.JSONObject;
import com.qualazo.huatangji.json.simple.parse.BaseJson;
import com.qualazo.huatangji.json.simple.parse.ParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 *
 * 功能：SpecialViewFlow 接口返回数据处理类</br>
 *
 */
public class SpecialViewFlowResponseMessage extends ResponseMessage {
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

    public SpecialViewFlowResponseMessage() {
        super();
    }

    @Override
    protected void parseBody(JSONObject obj) throws ParseException {
        JSONObject res = (JSONObject)obj.get("res");
        String strlist = res.get("list").toString();
        // The first character of the list's text picks the shape, and "[" means an array.
        if(strlist.substring(0,1).equals("[")){
            if (res.containsKey("list")) {
                results = BaseJson.parser(new TypeToken<List<SpecialViewFlow>>() {
                }, strlist);
            }
        }else{
            if (res.containsKey("list")) {
                // Any other text, such as a single JSON object, is mapped to one SpecialViewFlow.
                result = BaseJson.parser(new TypeToken<SpecialViewFlow>() {
                }, strlist);
            }

        }
    }
}
