package jh.app.android.basiclibrary.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Object helpers.
 */
public class ObjUtils {

    /**
     * Turns the JSON of a request bean into a map. Objects become maps, arrays lists, numbers
     * written without a fraction or exponent Long, other numbers Double. Null members are dropped.
     * Anything that is not a JSON object gives an empty map.
     */
    public static HashMap<String, Object> jsonToMap(String json) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        if (json == null) {
            return map;
        }
        JsonElement element;
        try {
            element = new JsonParser().parse(json);
        } catch (RuntimeException e) {
            return map;
        }
        if (element != null && element.isJsonObject()) {
            fillMap(map, element.getAsJsonObject());
        }
        return map;
    }

    private static void fillMap(Map<String, Object> map, JsonObject object) {
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            Object value = toValue(entry.getValue());
            if (value != null) {
                map.put(entry.getKey(), value);
            }
        }
    }

    private static Object toValue(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            fillMap(map, element.getAsJsonObject());
            return map;
        }
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            List<Object> list = new ArrayList<>(array.size());
            for (JsonElement item : array) {
                list.add(toValue(item));
            }
            return list;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            String text = primitive.getAsString();
            if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
                try {
                    return Long.parseLong(text);
                } catch (NumberFormatException e) {
                    // Too large for a long: falls through to Double.
                }
            }
            return primitive.getAsDouble();
        }
        return primitive.getAsString();
    }
}
