package com.fenlario.mangabaseng.general;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.fenlario.mangabaseng.R;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One task of the server (the api_url string), sent as a form POST with the device token and the
 * params. The same object may be executed again, for instance with a new offset.
 */
public class ApiRequest {

    private static final Executor executor = Executors.newCachedThreadPool();

    private Context context;
    private String task;
    private Map<String, String> params = new LinkedHashMap<>();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Raised by cancel(); an answer to an execute() begun before it is dropped.
     */
    private int generation;
    private int running;
    private boolean success;

    public ApiRequest(Context context, String task) {
        this.context = context;
        this.task = task;
    }

    /**
     * Gets the answer, or an empty object when the request failed.
     */
    public void onResponse(JSONObject response) {
    }

    /**
     * A second value under the same key replaces the first.
     */
    public ApiRequest addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public ApiRequest addParam(String key, int value) {
        return addParam(key, String.valueOf(value));
    }

    /**
     * Sends in the background; onResponse runs on the main thread.
     */
    public void execute() {
        final String body = buildBody();
        final int started = generation;
        running++;
        executor.execute(() -> {
            final JSONObject response = post(body);
            mainHandler.post(() -> {
                if (started == generation) {
                    running--;
                    deliver(response);
                }
            });
        });
    }

    /**
     * Sends on the calling thread, which also runs onResponse.
     */
    public void enqueue() {
        deliver(post(buildBody()));
    }

    public boolean isRunning() {
        return running > 0;
    }

    public void cancel() {
        generation++;
        running = 0;
    }

    /**
     * The last answer arrived and does not say "success": false.
     */
    public boolean isSuccess() {
        return success;
    }

    private String buildBody() {
        String token = FirebaseInstanceId.getInstance().getToken();
        Uri.Builder body = new Uri.Builder()
                .appendQueryParameter("task", task)
                .appendQueryParameter("device_token", token == null ? "" : token);
        for (Map.Entry<String, String> param : params.entrySet())
            body.appendQueryParameter(param.getKey(), param.getValue());
        return body.build().getEncodedQuery();
    }

    /**
     * Returns null when the server cannot be reached or does not answer with a JSON object.
     */
    private JSONObject post(String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.api_url)).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream output = connection.getOutputStream();
            output.write(body.getBytes(StandardCharsets.UTF_8));
            output.close();
            Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            String answer = scanner.hasNext() ? scanner.next() : "";
            scanner.close();
            connection.disconnect();
            return new JSONObject(answer);
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    private void deliver(JSONObject response) {
        success = response != null && response.optBoolean("success", true);
        if (response == null)
            response = new JSONObject();

        int leastVersionCode = response.optInt("least_version_code");
        if (leastVersionCode > AppUtils.getVersionCode(context))
            ActionReceiver.send(context, "check_must_update", "least_version_code", String.valueOf(leastVersionCode));

        onResponse(response);
    }
}
