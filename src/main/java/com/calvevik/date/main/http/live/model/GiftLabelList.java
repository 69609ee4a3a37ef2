/*
 * Maps a response holding a list of gift labels, where each label has an id, a name, a numeric
 * type and a text read flag.
 */
package com.calvevik.date.main.http.live.model;

import java.util.List;

public class GiftLabelList {

    public List<GiftLabel> list;

    public static class GiftLabel {
        public int id;
        public String name;
        public int type;  // type=2实物

        public boolean isRealObject() {
            // type = 2 的才是 实物
            return type == 2;
        }

        private String is_read;
        public void setIs_read(String is_read) {
            this.is_read = is_read;
        }
        public String getIs_read() {
            return is_read;
        }
        /**
         * equalsIgnoreCase also accepts "TRUE"; null, or any other value such as "1", gives false.
         */
        public boolean isRead() {
            return "true".equalsIgnoreCase(is_read);
        }

        @Override
        public String toString() {
            return "GiftType{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    '}';
        }
    }
}
