package com.qd.ui.data;

/** A picked image: type 1 a local file, 2 a path on the server. */
public class LoadOrUnloadImages {
    public int type;
    public String path;

    public LoadOrUnloadImages(int type, String path) {
        this.type = type;
        this.path = path;
    }
}
