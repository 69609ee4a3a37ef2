/*
 * Declares only the nested ListBean with status, type and value ints; the outer class has no
 * fields of its own.
 */
package com.calvevik.date.main.bean;

public class SignInConfigBean {

    public static class ListBean {
        private int status;
        private int type;
        private int value;

        public int getStatus() {
            return status;
        }

        public int getType() {
            return type;
        }

        public int getValue() {
            return value;
        }
    }
}
