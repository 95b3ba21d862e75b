/*
 * Wraps a single lazily created OkHttp client with 15 s connect and 30 s read and write timeouts.
 * It builds GET, JSON POST and multipart POST requests from parameter maps. Each public request
 * method builds its Request inside a try, so a build error becomes an onReqFailed instead of an
 * exception, and then hands the request to enqueue. enqueue reports success for 2xx responses and
 * a readable message otherwise. postSuccess and postFailed deliver the result on the main thread
 * and check for cancellation only at that point.
 */
package jh.app.android.basiclibrary.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One OkHttp client for the app. Requests are asynchronous and every callback is posted to the
 * main looper. A cancelled call delivers no callback.
 */
public class RequestManager {

    public static final int TYPE_GET = 0;
    /**
     * These are the only type values requestAsyn accepts; any other value is reported as an
     * unsupported-type failure.
     */
    public static final int TYPE_POST_JSON = 3;

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Lets several files share one form field name: map keys must differ, so the part name is the
     * part of the key before this marker.
     */
    private static final String FILE_KEY_SEPARATOR = "-_-_-";

    private static RequestManager instance;

    private final Context context;
    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    /**
     * The application context is kept when there is one, so the singleton does not hold the
     * caller's activity.
     */
    private RequestManager(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * The context of the first call fixes the instance; contexts passed later are ignored.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    /**
     * Type 0: GET with the params in the query string (null values skipped). Type 3: POST with the
     * params as a JSON body.
     */
    public void requestAsyn(String url, int type, HashMap<String, Object> params,
                            HashMap<String, Object> headers, ReqCallBack<String> callBack) {
        Request request;
        try {
            Request.Builder builder = new Request.Builder();
            if (type == TYPE_GET) {
                builder.url(buildQueryUrl(url, params)).get();
            } else if (type == TYPE_POST_JSON) {
                // Null params send an empty JSON object instead of the text null.
                String json = gson.toJson(params != null ? params : new HashMap<String, Object>());
                builder.url(url).post(RequestBody.create(MEDIA_TYPE_JSON, json));
            } else {
                // Build failures are posted with a null call, so they are delivered even after
                // cancelAll.
                postFailed(null, "Unsupported request type " + type, callBack);
                return;
            }
            addHeaders(builder, headers);
            request = builder.build();
        } catch (RuntimeException e) {
            postFailed(null, "Invalid request: " + e.getMessage(), callBack);
            return;
        }
        enqueue(request, callBack);
    }

    /**
     * Multipart form POST. A File value becomes a file part named by its key up to "-_-_-"; other
     * values become text fields.
     */
    public void upLoadFile(String url, HashMap<String, Object> params,
                           HashMap<String, Object> headers, ReqCallBack<String> callBack) {
        Request request;
        try {
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null) {
                // Sorted by key, so the files go in their index order ("file[]-_-_-0", "-1", ...).
                for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
                    Object value = entry.getValue();
                    if (value == null) {
                        continue;
                    }
                    // A key such as "file[]-_-_-1" gives the part name "file[]"; a key without the
                    // marker is used whole.
                    String name = partName(entry.getKey());
                    // A file part carries the file's own name and a type guessed from its
                    // extension. The file is read only when the body is written, so a missing file
                    // shows up later as a failure of the call.
                    if (value instanceof File) {
                        File file = (File) value;
                        body.addFormDataPart(name, file.getName(),
                                RequestBody.create(fileMediaType(file), file));
                    } else {
                        body.addFormDataPart(name, String.valueOf(value));
                    }
                }
            }
            Request.Builder builder = new Request.Builder().url(url).post(body.build());
            addHeaders(builder, headers);
            request = builder.build();
        } catch (RuntimeException e) {
            postFailed(null, "Invalid request: " + e.getMessage(), callBack);
            return;
        }
        enqueue(request, callBack);
    }

    /**
     * Cancels every queued and running call.
     */
    public void cancelAll() {
        // OkHttp reports cancelled calls as failures, and the isCanceled check in postSuccess and
        // postFailed drops them, including results already posted but not yet run.
        client.dispatcher().cancelAll();
    }

    private HttpUrl buildQueryUrl(String url, HashMap<String, Object> params) {
        // HttpUrl.parse returns null for anything that is not a well-formed http or https URL.
        HttpUrl base = HttpUrl.parse(url);
        if (base == null) {
            throw new IllegalArgumentException("bad url " + url);
        }
        HttpUrl.Builder builder = base.newBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                if (value == null) {
                    continue;
                }
                // Strings, numbers and booleans go in as text; other objects are sent as JSON, so
                // a list of 1 and 2 becomes "[1,2]".
                String text = (value instanceof String || value instanceof Number || value instanceof Boolean)
                        ? String.valueOf(value) : gson.toJson(value);
                // addQueryParameter percent-encodes the name and value, so callers pass raw text.
                builder.addQueryParameter(entry.getKey(), text);
            }
        }
        return builder.build();
    }

    private static void addHeaders(Request.Builder builder, HashMap<String, Object> headers) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : headers.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                builder.addHeader(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
    }

    private static String partName(String key) {
        int index = key.indexOf(FILE_KEY_SEPARATOR);
        return index >= 0 ? key.substring(0, index) : key;
    }

    private static MediaType fileMediaType(File file) {
        // The type is guessed from the file extension only; an unknown extension, or a type OkHttp
        // cannot parse, falls back to application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        MediaType mediaType = type != null ? MediaType.parse(type) : null;
        return mediaType != null ? mediaType : MediaType.parse("application/octet-stream");
    }

    private void enqueue(Request request, final ReqCallBack<String> callBack) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Some IOExceptions have no message, so the exception's class name is shown
                // instead, for example SocketTimeoutException.
                String msg = e.getMessage();
                postFailed(call, "Network error: " + (msg != null ? msg : e.getClass().getSimpleName()), callBack);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The whole body is read as text on the OkHttp worker thread, before the hop
                    // to the main thread; a response without a body counts as an empty string.
                    String body = response.body() != null ? response.body().string() : "";
                    if (response.isSuccessful()) {
                        postSuccess(call, body, callBack);
                    } else {
                        // The body of a non-2xx response is dropped. The message becomes, for
                        // example, "Server error: HTTP 404 Not Found", or omits the reason phrase
                        // when it is empty.
                        postFailed(call, "Server error: HTTP " + response.code()
                                + (response.message().isEmpty() ? "" : " " + response.message()), callBack);
                    }
                } catch (IOException e) {
                    String msg = e.getMessage();
                    postFailed(call, "Network error: " + (msg != null ? msg : e.getClass().getSimpleName()), callBack);
                } finally {
                    // Closes the response even when reading the body throws.
                    response.close();
                }
            }
        });
    }

    private void postSuccess(final Call call, final String result, final ReqCallBack<String> callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null call, used for build failures, is never treated as cancelled, and a null
                // callBack silently drops the result.
                if (callBack != null && (call == null || !call.isCanceled())) {
                    callBack.onReqSuccess(result);
                }
            }
        });
    }

    private void postFailed(final Call call, final String errorMsg, final ReqCallBack<String> callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null && (call == null || !call.isCanceled())) {
                    callBack.onReqFailed(errorMsg);
                }
            }
        });
    }
}
