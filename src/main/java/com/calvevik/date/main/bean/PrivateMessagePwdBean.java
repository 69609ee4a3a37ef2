/*
 * Carries an int flag, secret_chat, and two password strings. The accessors store and return them
 * unchanged, and any comparison happens in callers.
 */
package com.calvevik.date.main.bean;

public class PrivateMessagePwdBean {

    /**
     * Reads 0 when unset, since an int field has no null state.
     */
    private int secret_chat;
    private String secret_san_pwd;
    private String secret_hidden_pwd;

    public int getSecret_chat() {
        return secret_chat;
    }

    public void setSecret_chat(int secret_chat) {
        this.secret_chat = secret_chat;
    }

    public String getSecret_san_pwd() {
        return secret_san_pwd;
    }

    public void setSecret_san_pwd(String secret_san_pwd) {
        this.secret_san_pwd = secret_san_pwd;
    }

    public String getSecret_hidden_pwd() {
        return secret_hidden_pwd;
    }

    public void setSecret_hidden_pwd(String secret_hidden_pwd) {
        this.secret_hidden_pwd = secret_hidden_pwd;
    }
}
