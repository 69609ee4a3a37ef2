/*
 * Holds one result string in a package-private field with plain accessors.
 */
package com.calvevik.date.main.bean;

public class PrivateBean {
    String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
