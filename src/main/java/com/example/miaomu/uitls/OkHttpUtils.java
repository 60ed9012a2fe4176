/*
 * Builds a form-encoded POST from a map of fields and sends it asynchronously through one shared
 * OkHttp client. The caller's callback then gets either the body text or the I/O error.
 */
package com.example.miaomu.uitls;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts form fields to the backend. The callback runs on OkHttp's worker thread, so callers post
 * UI work themselves.
 */
public class OkHttpUtils {
    /**
     * One client serves every request, so connections and worker threads are pooled across calls.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static void sendRequest(String url, Map<String, Object> params, final MyCallBack callBack) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Several callers put a ("", "") entry only to have a non-empty map.
            if (!entry.getKey().isEmpty()) {
                // Values are turned into text with String.valueOf, so numbers are sent in decimal
                // form and a null value as "null".
                body.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // The URL is trimmed so that surrounding whitespace does not break URL parsing.
        Request request = new Request.Builder().url(url.trim()).post(body.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text;
                try {
                    // The body is read fully and the response is closed in finally before the
                    // callback runs; a failed read goes to onFailure instead of onResponse.
                    text = response.body().string();
                } catch (IOException e) {
                    callBack.onFailure(e);
                    return;
                } finally {
                    response.close();
                }
                callBack.onResponse(text);
            }
        });
    }

    public interface MyCallBack {
        void onFailure(IOException e);

        void onResponse(String response);
    }
}
