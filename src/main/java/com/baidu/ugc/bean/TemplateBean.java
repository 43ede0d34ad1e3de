package com.baidu.ugc.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An MV template: id, title, icon, and the Android template zip (file) with its md5. The id "-1"
 * is the "no template" entry.
 */
public class TemplateBean {
    public String id;
    public String title;
    public String icon;
    public String file;
    public String md5;
    public boolean isDefault;

    /**
     * Reads a template object of the server (id, title, icon, android_file, android_md5); null for
     * a null object.
     */
    public static TemplateBean parseInit(JSONObject object) {
        if (object == null) {
            return null;
        }
        TemplateBean bean = new TemplateBean();
        bean.id = object.optString("id");
        bean.title = object.optString("title");
        bean.icon = object.optString("icon");
        bean.file = object.optString("android_file");
        bean.md5 = object.optString("android_md5");
        bean.isDefault = object.optBoolean("is_default");
        return bean;
    }

    /**
     * The "no template" entry.
     */
    public static TemplateBean makeNoTheme() {
        TemplateBean bean = new TemplateBean();
        bean.id = "-1";
        bean.isDefault = true;
        return bean;
    }

    /**
     * The same keys parseInit reads, as JSON text.
     */
    public String toJSON() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("title", title);
            object.put("icon", icon);
            object.put("android_file", file);
            object.put("android_md5", md5);
            object.put("is_default", isDefault);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TemplateBean && TextUtils.equals(id, ((TemplateBean) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
