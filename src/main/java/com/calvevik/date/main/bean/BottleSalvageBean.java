/*
 * The outer class has no fields and only scopes ListBean. Each ListBean holds a text, a long ctime
 * and a FromBean for the sender's name, age, avatar and sex.
 */
package com.calvevik.date.main.bean;

public class BottleSalvageBean {

    public static class ListBean {
        /**
         * Null until filled, so callers check it before reading the sender's fields.
         */
        private FromBean from;
        private long ctime;
        private String text;

        public FromBean getFrom() {
            return from;
        }

        public long getCtime() {
            return ctime;
        }

        public String getText() {
            return text;
        }

        public static class FromBean {
            private String name;
            private int age;
            private String avatar;
            /**
             * sex is an int here, while age is a separate int beside it.
             */
            private int sex;

            public String getName() {
                return name;
            }

            public int getAge() {
                return age;
            }

            public String getAvatar() {
                return avatar;
            }

            public int getSex() {
                return sex;
            }
        }
    }
}
