package com.alreza.locate.controller.image;

/**
 * Told by ImageController when an image changed. Calls may arrive on a network thread.
 */
public abstract class ImageListener {
    /**
     * @param type  2 = the user's own avatar
     * @param imgId the new image id
     */
    public abstract void onImageUpdated(int type, String imgId);
}
