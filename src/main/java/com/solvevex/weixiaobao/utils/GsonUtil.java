// GsonUtil: turns a JSON reply into an object with Gson. Callers read fields of the result at once,
// so a reply that is empty or not JSON gives an empty object (every field null/0) rather than null.
package com.solvevex.weixiaobao.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class GsonUtil {

    private static final Gson GSON = new Gson();

    private GsonUtil() {
    }

    public static <T> T JsonToObj(String json, Class<T> cls) {
        T obj = null;
        if (json != null) {
            try {
                obj = GSON.fromJson(json, cls);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
        if (obj == null) {
            obj = GSON.fromJson("{}", cls);
        }
        return obj;
    }
}
