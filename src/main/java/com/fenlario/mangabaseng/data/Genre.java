package com.fenlario.mangabaseng.data;

import org.json.JSONArray;
import org.json.JSONObject;

public class Genre extends DataStructure{
    public String id, genre, mangaCount, description;

    public Genre(JSONObject json) {
        super(json);

        if(!isEmpty()) {
            this.id = json.optString("genre_id");
            this.genre = json.optString("genre");
            this.mangaCount = json.optString("count");
            this.description = json.optString("description");
        }
    }

    /**
     * Size is n + (n - 1)/4 in integer division. For example, 12 genres fill 14 slots, with empty
     * entries at indices 4 and 9. A null array gives length zero.
     */
    public static Genre[] Genres(JSONArray array) {
        Genre[] genres = new Genre[
                array == null ? 0 : array.length() + (array.length() - 1) / 4];

        // every fifth slot holds an empty entry; the genres fill the others
        int index = 0;
        for(int i = 0; i < genres.length; i++) {
            if((i + 1) % 5 == 0)
                genres[i] = new Genre(null);
            else
                genres[i] = new Genre(array.optJSONObject(index++));
        }

        return genres;
    }


}
