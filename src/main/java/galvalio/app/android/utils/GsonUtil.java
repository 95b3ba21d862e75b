package galvalio.app.android.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import galvalio.app.android.entity.response.Response;

/**
 * Parses a server answer into Response&lt;T&gt;. May throw on bad JSON; the caller catches.
 */
public class GsonUtil {

    public static <T> Response<T> fromJson(String json, Class<T> clazz) {
        return new Gson().fromJson(json, TypeToken.getParameterized(Response.class, clazz).getType());
    }
}
