/*
 * Wraps a platform reply: code, code_msg, count and a raw JSON body that stays unparsed until a
 * caller asks for it as one type or as a list. One shared Gson reads that body. Its naming
 * strategy looks in DEVICE_KEYS first and otherwise turns camelCase into snake_case, FLAG reads
 * booleans from true/false or from numbers, and NumEnumFactory maps suitable enums by number. A
 * SerializedName or JsonAdapter annotation on an entity field takes precedence over these rules.
 */
package com.velravik.video.sdk.platform.response;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The platform's reply envelope. Body items are read with the wire keys: camelCase fields as
 * snake_case, the keys of platform.entity.Device below, enums with getNum() as their numbers and
 * 0/1 flags as booleans.
 */
public class BaseResponse {
    /**
     * Maps a field name to its wire key. The strategy checks only the field name, so a field with
     * one of these names is renamed in every class GSON reads, not just Device.
     */
    private static final Map<String, String> DEVICE_KEYS = new HashMap<>();

    static {
        DEVICE_KEYS.put("alias", "like_name");
        DEVICE_KEYS.put("onlineType", "online");
        DEVICE_KEYS.put("collectionType", "is_like");
        DEVICE_KEYS.put("ownerAccount", "owner_name");
        DEVICE_KEYS.put("ownerAlias", "owner_like_name");
    }

    /**
     * Any nonzero number reads as true, so 2 or -1 give true and 0 gives false, while a JSON null
     * gives null.
     */
    private static final TypeAdapter<Boolean> FLAG = new TypeAdapter<Boolean>() {
        @Override
        public void write(JsonWriter out, Boolean value) throws IOException {
            out.value(value);
        }

        @Override
        public Boolean read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            if (token == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            return token == JsonToken.BOOLEAN ? in.nextBoolean() : in.nextInt() != 0;
        }
    };

    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingStrategy(new FieldNamingStrategy() {
                @Override
                public String translateName(Field f) {
                    String key = DEVICE_KEYS.get(f.getName());
                    // With no DEVICE_KEYS entry, createTime becomes create_time and photoUrl
                    // becomes photo_url.
                    return key != null ? key : FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES.translateName(f);
                }
            })
            .registerTypeAdapter(boolean.class, FLAG)
            .registerTypeAdapter(Boolean.class, FLAG)
            .registerTypeAdapterFactory(new NumEnumFactory())
            .create();

    public int code;
    public String code_msg;
    public int count;
    /**
     * The body stays a JsonElement, so each caller picks its own target type and may call getBody
     * more than once.
     */
    public JsonElement body;

    public <T> T getBody(Class<T> clazz) {
        // Gson returns null when body is null.
        return GSON.fromJson(body, clazz);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getBodyAsList(Class<T> clazz) {
        // ArrayList<clazz> is built at runtime because an erased List<T> would make Gson produce
        // maps rather than clazz instances; body must be a JSON array.
        return (List<T>) GSON.fromJson(body, TypeToken.getParameterized(ArrayList.class, clazz).getType());
    }

    /**
     * Seconds on the wire, milliseconds in the field.
     */
    public static class Seconds extends TypeAdapter<Long> {
        @Override
        public void write(JsonWriter out, Long value) throws IOException {
            // Integer division drops the remainder, so 12345 ms is written as 12.
            out.value(value == null ? null : value / 1000);
        }

        @Override
        public Long read(JsonReader in) throws IOException {
            // 12 on the wire becomes 12000.
            return in.nextLong() * 1000;
        }
    }

    /**
     * Enums with getNum() travel as that number; reading uses the enum's own static lookup by int.
     */
    private static class NumEnumFactory implements TypeAdapterFactory {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            final Class<? super T> raw = type.getRawType();
            if (!raw.isEnum()) {
                // Returning null lets Gson fall back to other factories, so non-enums and enums
                // without getNum keep the default name-based handling.
                return null;
            }
            final Method getNum;
            Method lookup = null;
            try {
                getNum = raw.getMethod("getNum");
            } catch (NoSuchMethodException e) {
                return null;
            }
            // Looks for a public static method that takes one int and returns this enum; if
            // several match, the last one in getMethods order is kept.
            for (Method m : raw.getMethods()) {
                if (Modifier.isStatic(m.getModifiers()) && m.getReturnType() == raw
                        && m.getParameterTypes().length == 1 && m.getParameterTypes()[0] == int.class) {
                    lookup = m;
                }
            }
            final Method byNum = lookup;
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    try {
                        // The value getNum returns is written as a JSON number, so it must be a
                        // Number such as an Integer.
                        out.value(value == null ? null : (Number) getNum.invoke(value));
                    } catch (ReflectiveOperationException e) {
                        // A failed reflective call is rethrown unchecked as a JsonParseException.
                        throw new JsonParseException(e);
                    }
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    // A JSON null is consumed and mapped to null without calling the lookup.
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    try {
                        // The lookup is static, hence the null receiver; for a number it does not
                        // know, the result is whatever the lookup returns.
                        return (T) byNum.invoke(null, in.nextInt());
                    } catch (ReflectiveOperationException e) {
                        throw new JsonParseException(e);
                    }
                }
            };
        }
    }
}
