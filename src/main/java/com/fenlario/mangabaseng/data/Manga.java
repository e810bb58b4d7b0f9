/*
 * Holds one manga parsed from a JSON object, including its genres and chapter list, and builds
 * lists of them from a JSON array. The constructor passes the object to the base class, which
 * marks a null object as empty, and then setDetails fills the fields only for a non-empty object.
 * An empty manga keeps every field null and both booleans false.
 */
package com.fenlario.mangabaseng.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Manga extends DataStructure {

    public String id, type, title, altNames, url, authors,
            artists, summary, created,  comments_count, chapters_count,
            status, views, favorites, cover, downloads, rank;
    public String[] genres, genresId;
    public Chapter[] chapters;
    public boolean caution, favorited;

    public Manga(JSONObject json){
        super(json);
        setDetails(json);
    }

    /**
     * A null array gives an empty list, and an entry that is not a JSON object becomes an empty
     * manga.
     */
    public static ArrayList<Manga> Mangas(JSONArray array) {
        ArrayList<Manga> mangas = new ArrayList<>();

        if(array != null)
            for (int i = 0; i < array.length(); i++)
                mangas.add(new Manga(array.optJSONObject(i)));

        return mangas;
    }

    private void setDetails(JSONObject json) {
        if (!isEmpty()) {
            this.id = json.optString("manga_id");
            this.title = json.optString("title");
            this.url = json.optString("url");
            this.created = json.optString("created");
            this.altNames = json.optString("alt_titles");
            this.authors = json.optString("authors");
            this.artists = json.optString("artists");
            this.status = json.optString("status");
            this.type = json.optString("type");
            this.summary = json.optString("summary");
            this.cover = json.optString("cover");
            this.favorites = json.optString("favorites");
            this.views = json.optString("views");
            this.downloads = json.optString("downloads");
            this.rank = json.optString("rank");

            // Comment and chapter counts come from a nested counts object and stay null when it is
            // absent.
            JSONObject counts = json.optJSONObject("counts");
            if(counts != null) {
                this.comments_count = counts.optString("comments");
                this.chapters_count = counts.optString("chapters");
            }

            JSONArray genres = json.optJSONArray("genres");
            JSONArray genresId = json.optJSONArray("genre_id");

            // genres and genresId are parallel arrays, both sized by the genres array, so entry i
            // of each describes the same genre.
            if(genres != null) {
                this.genres = new String[genres.length()];
                this.genresId = new String[genres.length()];

                for (int i = 0; i < genres.length(); i++) {
                    this.genres[i] = genres.optString(i);
                    this.genresId[i] = genresId.optString(i);
                }
            }

            this.caution = json.optBoolean("caution");
            this.favorited = json.optBoolean("favorite");
            // Chapters turns a missing chapters key into a zero-length array, so this field is
            // never null on a parsed manga.
            this.chapters = Chapter.Chapters(json.optJSONArray("chapters"));

        }
    }

}
