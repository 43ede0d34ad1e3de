package com.baidu.ugc.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

/**
 * Messages between the capture screen and the Lua scripts of AR stickers: a message is a map whose
 * "event_name" names it; its data is under "event_data".
 */
public class LuaMessageHelper {

    public static final String KEY_EVENT_NAME = "event_name";
    public static final String KEY_EVENT_DATA = "event_data";

    public static final String EVENT_RECORD_END = "record_end";
    public static final String EVENT_SHOW_TEXT = "show_text";
    public static final String EVENT_SHAKE = "shake";
    public static final String EVENT_SCORE = "score";

    /**
     * The type of a message sent to the Lua script: the event name it carries.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface KEY_SEND_LUA_MESSAGE {
    }

    /**
     * The message of the given type, ready for RecordManager.sendMessage2Lua.
     */
    public static HashMap<String, Object> getLuaMessageByType(@KEY_SEND_LUA_MESSAGE String type) {
        HashMap<String, Object> message = new HashMap<>();
        message.put(KEY_EVENT_NAME, type);
        return message;
    }

    /**
     * Hands a message from the Lua script to the callback method of its event name; other events
     * are ignored.
     */
    public static void readLuaMessage(HashMap<String, Object> message, ILuaMessageReadCallback callback) {
        if (message == null || callback == null) {
            return;
        }
        Object name = message.get(KEY_EVENT_NAME);
        Object data = message.get(KEY_EVENT_DATA);
        String text = data == null ? null : String.valueOf(data);
        if (EVENT_RECORD_END.equals(name)) {
            callback.onRecordEnd();
        } else if (EVENT_SHOW_TEXT.equals(name)) {
            callback.onShowTextInvoke(text);
        } else if (EVENT_SHAKE.equals(name)) {
            callback.onShakeInvoke();
        } else if (EVENT_SCORE.equals(name)) {
            callback.onScoreInvoke(text);
        }
    }

    public interface ILuaMessageReadCallback {
        void onRecordEnd();

        void onShowTextInvoke(String text);

        void onShakeInvoke();

        void onScoreInvoke(String score);
    }
}
