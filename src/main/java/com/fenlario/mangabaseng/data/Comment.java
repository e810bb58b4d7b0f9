/*
 * Holds one comment parsed from a JSON object, or an empty placeholder when built from null, and
 * turns a JSON array into a list of comments.
 */
package com.fenlario.mangabaseng.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Comment extends DataStructure {
    public String username, userId, comment, title, avatar, mangaId, created;

    public Comment(JSONObject json) {
        super(json);

        if(!isEmpty()) {
            this.avatar = json.optString("avatar");
            this.username = json.optString("username");
            this.userId = json.optString("user_id");
            this.mangaId = json.optString("manga_id");
            this.comment = json.optString("comment");
            this.title = json.optString("title");
            this.created = json.optString("created");
        }
    }//Json constructor

    /**
     * After every fifth comment an empty Comment is added, so 12 comments give 14 entries with
     * placeholders at indices 5 and 11.
     */
    public static ArrayList<Comment> Comments(JSONArray array){
        ArrayList<Comment> comments = new ArrayList<>();

        for(int i = 0; i < array.length(); i++) {
            comments.add(new Comment(array.optJSONObject(i)));
            if((i + 1) % 5 == 0)
                comments.add(new Comment(null));
        }

        return comments;
    }

}
