/*
 * Read-only vote option: its text, a count, a letter, a choose int and an id. Nothing here sets or
 * checks these values.
 */
package com.calvevik.date.main.dynamic.bean;

public class VoteOption {

    private String option;
    private int num;
    private String letter;
    private int choose;
    private int id;

    public String getOption() {
        return option;
    }

    public int getNum() {
        return num;
    }

    public String getLetter() {
        return letter;
    }

    public int getChoose() {
        return choose;
    }

    public int getId() {
        return id;
    }
}
