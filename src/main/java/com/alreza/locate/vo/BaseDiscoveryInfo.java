package com.alreza.locate.vo;

import java.io.Serializable;

/**
 * One entry of a discovery list (guide, help page or notice): a title and the page it opens.
 */
public class BaseDiscoveryInfo implements Serializable {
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
