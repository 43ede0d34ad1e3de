/*
 * Nested static classes mirror the nesting of the reply. Gson fills their private fields by name,
 * and the getters only expose them. A key missing from the reply leaves its list or object null
 * and its time 0, so callers check each level.
 */
package com.baidu.ugc.bean;

import java.util.List;

/**
 * The caption service's reply (CaptionService/autoCaption), read with Gson:
 * body → data[] → captions[] {text, start, end}, times in ms.
 */
public class SubtitleBean {
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean {
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {
            private List<CaptionsBean> captions;

            public List<CaptionsBean> getCaptions() {
                return captions;
            }

            public static class CaptionsBean {
                private String text;
                private long start;
                private long end;

                public String getText() {
                    return text;
                }

                public long getStart() {
                    return start;
                }

                public long getEnd() {
                    return end;
                }
            }
        }
    }
}
