/*
 * Holds one nested leader_info object whose six fields are all Strings, age and level included, so
 * a caller that needs a number must parse it. Only getters are declared.
 */
package com.calvevik.date.main.bean;

public class BindLeaderBean {

    private LeaderInfoBean leader_info;

    /**
     * Null until filled.
     */
    public LeaderInfoBean getLeader_info() {
        return leader_info;
    }

    public static class LeaderInfoBean {
        private String level;
        private String id;
        private String name;
        private String age;
        private String sex;
        private String avatar;

        public String getLevel() {
            return level;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAge() {
            return age;
        }

        public String getSex() {
            return sex;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
