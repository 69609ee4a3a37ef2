/*
 * Holds a live room's settings: head image with its status and message code, title, address, city
 * code, password, call and private fees, the chosen topic, and the list of topic options. Some
 * values are text (is_super, city_code, live_password), while fees and codes are ints. Each field
 * has a plain getter and setter.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class GetRoomSettingBean {

    /**
     * live_head is text while its status and msg are ints. The three are set independently, so
     * nothing here keeps them in step.
     */
    private String live_head;
    private int live_head_status;
    private int live_head_msg;

    private String is_super;

    private String live_title;
    private String live_address;
    /**
     * Fees are ints with no unit or range enforced here, and 0 is also the value when unset.
     */
    private int live_call_fee;

    private String city_code;     //   城市编码

    private String live_password;
    private int live_private_fee;
    /**
     * An int like TopicConfigBean.id, though nothing in this class links the two.
     */
    private int live_topic;
    /**
     * Null until set; the getter returns this list itself, not a copy.
     */
    private List<TopicConfigBean> topic_config;

    public String getLive_head() {
        return live_head;
    }

    public void setLive_head(String live_head) {
        this.live_head = live_head;
    }

    public int getLive_head_status() {
        return live_head_status;
    }

    public void setLive_head_status(int live_head_status) {
        this.live_head_status = live_head_status;
    }

    public int getLive_head_msg() {
        return live_head_msg;
    }

    public void setLive_head_msg(int live_head_msg) {
        this.live_head_msg = live_head_msg;
    }

    public String getIs_super() {
        return is_super;
    }

    public void setIs_super(String is_super) {
        this.is_super = is_super;
    }

    public String getCity_code() {
        return city_code;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public String getLive_title() {
        return live_title;
    }

    public void setLive_title(String live_title) {
        this.live_title = live_title;
    }

    public String getLive_address() {
        return live_address;
    }

    public void setLive_address(String live_address) {
        this.live_address = live_address;
    }

    public int getLive_call_fee() {
        return live_call_fee;
    }

    public void setLive_call_fee(int live_call_fee) {
        this.live_call_fee = live_call_fee;
    }

    public String getLive_password() {
        return live_password;
    }

    public void setLive_password(String live_password) {
        this.live_password = live_password;
    }

    public int getLive_private_fee() {
        return live_private_fee;
    }

    public void setLive_private_fee(int live_private_fee) {
        this.live_private_fee = live_private_fee;
    }

    public int getLive_topic() {
        return live_topic;
    }

    public void setLive_topic(int live_topic) {
        this.live_topic = live_topic;
    }

    public List<TopicConfigBean> getTopic_config() {
        return topic_config;
    }

    public void setTopic_config(List<TopicConfigBean> topic_config) {
        this.topic_config = topic_config;
    }

    /**
     * One topic option with an id, a name, a select flag and a list of colour strings.
     */
    public static class TopicConfigBean {

        private int id;
        private String name;
        /**
         * A boxed Boolean, so getSelect returns null when unset, and unboxing that null into a
         * boolean throws NullPointerException.
         */
        private Boolean select;
        /**
         * Colour values are kept as strings, and this class does no parsing of them.
         */
        private List<String> color;

        public Boolean getSelect() {
            return select;
        }

        public void setSelect(Boolean select) {
            this.select = select;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<String> getColor() {
            return color;
        }

        public void setColor(List<String> color) {
            this.color = color;
        }
    }
}
