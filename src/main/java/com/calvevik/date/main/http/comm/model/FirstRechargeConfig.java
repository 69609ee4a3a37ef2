/*
 * Holds the offer's message, a list of plain strings and a list of gift entries; getters return
 * the stored lists as they are, and every field is null until set.
 */
package com.calvevik.date.main.http.comm.model;

import java.io.Serializable;
import java.util.List;

/** Texts and pictures of the first-recharge offer. */
public class FirstRechargeConfig implements Serializable {
    private String msg;
    /**
     * Plain strings, kept separate from the picture-and-caption pairs in image.
     */
    private List<String> input;
    private List<ImageBean> image;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<String> getInput() {
        return input;
    }

    public void setInput(List<String> input) {
        this.input = input;
    }

    public List<ImageBean> getImage() {
        return image;
    }

    public void setImage(List<ImageBean> image) {
        this.image = image;
    }

    @Override
    public String toString() {
        return "FirstRechargeConfig{msg=" + msg + ", input=" + input + ", image=" + image + '}';
    }

    /** One gift of the offer: its picture and caption. */
    public static class ImageBean implements Serializable {
        /**
         * Picture reference and caption of one gift; the outer toString prints these entries in
         * Object's default form, because ImageBean does not override toString.
         */
        private String img;
        private String words;

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getWords() {
            return words;
        }

        public void setWords(String words) {
            this.words = words;
        }
    }
}
