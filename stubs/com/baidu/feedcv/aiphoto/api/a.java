// Stand-in for the AI photo SDK's generated album (com.baidu.feedcv.aiphoto.api.a): id (a),
// title (b), subtitle (c), cover (d) and items (e).
package com.baidu.feedcv.aiphoto.api;

import java.util.List;

public class a {
    private final String id;
    private final String title;
    private final String subTitle;
    private final f cover;
    private final List<f> items;

    public a(String id, String title, String subTitle, f cover, List<f> items) {
        this.id = id;
        this.title = title;
        this.subTitle = subTitle;
        this.cover = cover;
        this.items = items;
    }

    public String a() {
        return id;
    }

    public String b() {
        return title;
    }

    public String c() {
        return subTitle;
    }

    public f d() {
        return cover;
    }

    public List<f> e() {
        return items;
    }
}
