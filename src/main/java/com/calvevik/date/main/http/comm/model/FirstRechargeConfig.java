package com.calvevik.date.main.http.comm.model;

import java.io.Serializable;
import java.util.List;

/** Texts and pictures of the first-recharge offer. */
public class FirstRechargeConfig implements Serializable {
    private String msg;
    private List<String> input;
    private List<String> image;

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

    public List<String> getImage() {
        return image;
    }

    public void setImage(List<String> image) {
        this.image = image;
    }

    @Override
    public String toString() {
        return "FirstRechargeConfig{msg=" + msg + ", input=" + input + ", image=" + image + '}';
    }
}
