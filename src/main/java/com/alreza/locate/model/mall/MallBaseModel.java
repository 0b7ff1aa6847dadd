package com.alreza.locate.model.mall;

import java.io.Serializable;

/**
 * What every mall item has: a title and the link it opens when tapped.
 */
public class MallBaseModel implements Serializable {
    private String Title;
    private String Url;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }
}
