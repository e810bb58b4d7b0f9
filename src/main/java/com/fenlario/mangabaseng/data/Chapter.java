/*
 * Holds one chapter read from a JSON object and builds arrays or lists of chapters from a JSON
 * array. Keys are read with optString, so a missing key gives an empty string, while a null object
 * leaves the chapter empty with every field null.
 */
package com.fenlario.mangabaseng.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Chapter extends DataStructure {

    public String issue, chapter, link, rowId, mangaId, created, select;

    public Chapter(JSONObject json) {
        super(json);

        if(!isEmpty()) {
            this.issue = json.optString("issue");
            this.chapter= json.optString("chapter");
            this.link = json.optString("link");
            this.rowId = json.optString("rowid");
            this.mangaId = json.optString("manga_id");
            this.created = json.optString("created");
            this.select = json.optString("select");
        }
    }

    /**
     * A null array gives a zero-length result, and an entry that is not a JSON object becomes an
     * empty chapter.
     */
    public static Chapter[] Chapters(JSONArray array) {
        Chapter[] chapters = new Chapter[array == null ? 0 : array.length()];

        for(int i = 0; i < chapters.length; i++) {
            chapters[i]	= new Chapter(array.optJSONObject(i));
        }

        return chapters;
    }

    public static ArrayList<Chapter> ChaptersArrayList(JSONArray array) {
        ArrayList<Chapter> chapters = new ArrayList<Chapter>();

        if(array != null && array.length() > 0)
            for(int i = 0; i < array.length(); i++)
                chapters.add(new Chapter(array.optJSONObject(i)));

        return chapters;
    }

}
