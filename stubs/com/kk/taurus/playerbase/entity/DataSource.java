// Stand-in for PlayerBase (com.kk.taurus.playerbase, not on Maven Central): what to play: a URL or a file path, with an optional title.
package com.kk.taurus.playerbase.entity;

import java.io.Serializable;

public class DataSource implements Serializable {
    private String data;
    private String title;

    public DataSource(String data) { this.data = data; }

    public String getData() { return data; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    @Override public String toString() { return "DataSource{data='" + data + "', title='" + title + "'}"; }
}
