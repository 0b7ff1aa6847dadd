package com.alreza.locate.network.core;

/**
 * Uploads one image of a lost-person post: POST lost/&lt;action&gt; with the image bytes (PNG) as
 * the body. The reply carries the new ImgID.
 */
public class ApiImplLostImage extends ApiImpl {

    public ApiImplLostImage(String action, byte[] img) {
        super("lost", action, METHOD_WRITE, false);
        this.body = img;
        this.contentType = "image/png";
    }
}
