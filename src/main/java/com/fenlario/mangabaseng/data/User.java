/*
 * Holds one user profile parsed from a JSON object and builds lists of users from a JSON array. A
 * null object leaves an empty user whose strings are null and whose flags are false.
 */
package com.fenlario.mangabaseng.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class User extends DataStructure {

    public static final String[] fields = {"username", "email", "status", "sex", "country", "timezone"};
    public String id, username, email, status, country, avatar, sex, timezone, favoritesCount, commentsCount, historyCount;
    public boolean verified, isMe= false, privateDownloads, privateFavorites;


    public User(JSONObject json){
        super(json);
        setDetails(json);
    }

    /**
     * A null array gives an empty list. After every fifth user an empty User is added, so 7 users
     * give 8 entries with the placeholder at index 5.
     */
    public static ArrayList<User> Users(JSONArray array) {
        ArrayList<User> users = new ArrayList<>();

        if(array != null)
            for(int i = 0; i < array.length(); i++) {
                users.add(new User(array.optJSONObject(i)));
                if((i + 1) % 5== 0){
                    users.add(new User(null));
                }
            }

        return users;
    }

    private void setDetails(JSONObject json) {
        if (!isEmpty()) {
            // Each flag defaults to false when its key is missing or cannot be read as a boolean.
            this.verified = json.optBoolean("verify", false);
            this.isMe = json.optBoolean("mine", false);
            this.email = json.optString("email");
            this.timezone = json.optString("timezone");
            this.sex = json.optString("sex");
            this.country = json.optString("country");
            this.id = json.optString("user_id");
            this.username = json.optString("username");
            this.avatar = json.optString("avatar");
            this.status = json.optString("status");
            this.privateDownloads = json.optBoolean("private_downloads", false);
            this.privateFavorites = json.optBoolean("private_favorites", false);
            // Favorite, history and comment counts come from a nested counts object and stay null
            // without it.
            JSONObject j = json.optJSONObject("counts");
            if(j != null) {
                this.favoritesCount = j.optString("favorites");
                this.historyCount = j.optString("history");
                this.commentsCount = j.optString("comments");
            }
        }
    }

}
