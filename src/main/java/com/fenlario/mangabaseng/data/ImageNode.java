/*
 * A page image file in a given folder, named by padded page number plus .jpeg, that keeps its page
 * URL and can fetch the image address from that page.
 */
package com.fenlario.mangabaseng.data;

import java.io.File;
import java.io.IOException;

import org.jsoup.Jsoup;

public class ImageNode extends File{
    public File image;
    public String url, src;

    public ImageNode(String pageNo, String url, File files) {
        super(files, padPageNo(pageNo) + ".jpeg");
        this.url = url;
    }

    /**
     * Left-pads to two characters with zeros, so 7 becomes 07.
     */
    private static String padPageNo(String pageNo) {
        return String.format("%1$2s", pageNo).replace(" ", "0");
    }

    public void getImageSource() {
        try {
            this.src =  Jsoup.connect(this.url).get().getElementById("image").absUrl("src");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
