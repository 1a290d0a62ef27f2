package com.ixnevex.newsmodule.service;

/** One item for the music player: a url, or a file path. */
public class AudioItem {
    public String url;
}
