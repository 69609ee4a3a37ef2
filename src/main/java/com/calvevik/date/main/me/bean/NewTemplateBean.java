/*
 * Holds a list of greeting templates, each with an id, a name, a status, a default flag and
 * content split into optional picture, voice and text parts. The editor and check flags have
 * setters as well as getters, so callers can mark rows on the objects they hold. Only those two
 * flags and is_default can be changed; the content parts are read-only.
 */
package com.calvevik.date.main.me.bean;

import java.util.List;

public class NewTemplateBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        /**
         * Starts false on a new instance, and setEditor is the only method here that changes it.
         */
        private boolean editor;
        private int id;
        private DataBean data;
        private boolean check;
        /**
         * An int flag rather than a boolean; setIs_default changes it on this object only.
         */
        private int is_default;
        private String name;
        private int status;

        public void setEditor(boolean editor) {
            this.editor = editor;
        }

        public int getId() {
            return id;
        }

        public DataBean getData() {
            return data;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }

        public int getIs_default() {
            return is_default;
        }

        public void setIs_default(int is_default) {
            this.is_default = is_default;
        }

        public String getName() {
            return name;
        }

        public int getStatus() {
            return status;
        }

        public boolean isEditor() {
            return editor;
        }

        /**
         * Groups the three content parts; a getter returns null for any part that was never
         * filled.
         */
        public static class DataBean {
            private ImgBean img;
            private AudioBean audio;
            private TextBean text;

            public ImgBean getImg() {
                return img;
            }

            public AudioBean getAudio() {
                return audio;
            }

            public TextBean getText() {
                return text;
            }

            public static class ImgBean {
                private String content;

                public String getContent() {
                    return content;
                }
            }

            public static class AudioBean {
                private String content;
                private ExtBean ext;

                public String getContent() {
                    return content;
                }

                public ExtBean getExt() {
                    return ext;
                }

                public static class ExtBean {
                    /**
                     * The duration is kept as a String, so callers must parse it before doing any
                     * arithmetic with it.
                     */
                    private String dur;

                    public String getDur() {
                        return dur;
                    }
                }
            }

            public static class TextBean {
                private String content;

                public String getContent() {
                    return content;
                }
            }
        }
    }
}
