/*
 * Process-wide session state: getInstance lazily creates one UserSession on the application
 * context, whose "USER_DATA" preferences hold the "available" login flag and the "zip" setting.
 * Writes go through openEditor, a put, then commitEdits, which reloads zip so the public field
 * matches storage. Login and registration call markAvailable. ensureLoggedIn either opens
 * LoginActivity or refreshes the point counters from the "dpts" endpoint, and logout wipes
 * preferences and the queue database before returning to login.
 */
package com.fenlario.mangabaseng.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenlario.mangabaseng.general.AdHelper;
import com.fenlario.mangabaseng.general.ApiRequest;
import com.fenlario.mangabaseng.general.QueueDatabase;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSession {

    private static UserSession instance;

    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    /**
     * Kept as strings from the server, starting at "0" until updateDpts fills them.
     */
    public String dpts = "0";
    public String paid = "0";
    public String free = "0";

    public String reward = "0";
    /**
     * 0 means never set, 1 on, 2 off, as written by setZip and read by isSubscribed.
     */
    public int zip;

    private UserSession(Context context){
        this.context = context.getApplicationContext();
        loadPrefs();
    }

    public static UserSession getInstance(Context context){
        if(UserSession.instance == null){
            UserSession.instance = new UserSession(context);
        }
        return UserSession.instance;
    }

    private void loadPrefs(){
        prefs = context.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        zip = prefs.getInt("zip", 0);
    }

    private void openEditor(){
        editor = prefs.edit();
    }

    public boolean isAvailable(){
        return prefs.getBoolean("available", false);
    }

    /**
     * apply updates the in-memory preferences at once, so the reload right after already sees the
     * new values.
     */
    private void commitEdits(){
        editor.apply();
        loadPrefs();
    }

    void subscribeTopics(JSONArray topics){
        if(topics != null && topics.length() > 0) {
            FirebaseMessaging messaging = FirebaseMessaging.getInstance();
            for (int i = 0; i < topics.length(); i ++){
                messaging.subscribeToTopic(topics.optString(i));
            }
        }

        markAvailable();
    }

    public void updateDpts(JSONObject obj){
        if(obj != null) {
            // optString without a fallback yields "" for a missing key, so absent counters become
            // empty strings.
            dpts = obj.optString("total");
            free = obj.optString("free");
            paid = obj.optString("paid");
            reward = obj.optString("reward");
            AdHelper.adsEnabled = obj.optBoolean("ads");
        }
    }

    public void setZip(boolean value){
        openEditor();

        editor.putInt("zip", value ? 1 : 2);

        commitEdits();
    }

    public boolean isSubscribed(){
        return zip == 1;
    }

    /**
     * Returns true when it has sent the user to login, so callers can stop; otherwise it starts a
     * background counter refresh and returns false.
     */
    public boolean ensureLoggedIn(){
        if(!isAvailable()) {
            LoginActivity.start(context);
            return true;
        }else{
            refreshDpts();
        }

        return false;
    }

    void markAvailable() {
        openEditor();

        editor.putBoolean("available", true);

        commitEdits();
    }

    public void logout(){
        // Does nothing when no session is marked available.
        if(isAvailable()){
            clearData();

            QueueDatabase.getInstance(context)
                .clear();

            new ApiRequest(context, "unregister_token").execute();

            try {
                // An IOException here is ignored, so the login screen still opens.
                FirebaseInstanceId.getInstance().deleteInstanceId();
            } catch (IOException e) {
            }

            LoginActivity.start(context);
        }
    }

    public void clearData(){
        openEditor();
        editor.clear();
        commitEdits();
    }

    public void refreshDpts(){
        new ApiRequest(context, "dpts"){
            @Override
            public void onResponse(JSONObject response) {
                updateDpts(response.optJSONObject("dpts"));
            }
        }.execute();
    }

}
