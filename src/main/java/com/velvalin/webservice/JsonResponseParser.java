/*
 * Implements JsonConverter over the Gson instance from CommonUtil.getGson, fetched once in the
 * constructor, and logs every JSON string it reads or writes at warn level. WBaseInterface uses it
 * to turn response text into BaseResponse beans.
 */
package com.velvalin.webservice;

import android.util.Log;

import com.google.gson.Gson;
import com.velvalin.acommon.util.CommonUtil;

import java.lang.reflect.Type;

public class JsonResponseParser implements JsonConverter{
    private static final String TAG = "WebJsonConverterImpl";
    private Gson gson;

    public JsonResponseParser(){
        gson = CommonUtil.getGson();
    }

    @Override
    public <T> T fromJson(String json, Class<T> classOfT) {
        Log.w(TAG, "fromJson: "+json);
        return gson.fromJson(json, classOfT);
    }

    @Override
    public <T> T fromJson(String json, Type typeOfT) {
        Log.w(TAG, "fromJson: "+json);
        return gson.fromJson(json, typeOfT);
    }

    @Override
    public String toJson(Object src) {
        String json = gson.toJson(src);
        Log.w(TAG, "toJson: "+json);
        return json;
    }
}
