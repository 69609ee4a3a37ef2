/*
 * Describes one profile in detail: identity, body and job data, tags, photos, partner requirements
 * in NeedBean and a greeting in ChatGreetBean. Everything is read-only and returned as stored.
 * education, marriage, isIdentified and hasRealAuth are ints, while salary and place are strings.
 * The nested objects and the tagName and photo lists may be null, so callers check them before
 * use.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class LookBackDetailBean {

    private int status;
    private String userId;
    private String name;
    private int age;
    private int sex;
    private int height;
    private int education;
    private String jobName;
    private String salary;
    /**
     * place is a plain String here, while NeedBean holds a PlaceBean, so the two can't be compared
     * without converting one of them.
     */
    private String place;
    private List<String> tagName;
    private NeedBean need;
    private int marriage;
    private String slogan;
    private int isIdentified;
    private int hasRealAuth;
    private String avatar;
    /**
     * photo is a list of strings, separate from avatar. The avatar is not guaranteed to appear in
     * it.
     */
    private List<String> photo;
    private ChatGreetBean chatGreet;

    public int getStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public int getAge() {
        return age;
    }

    public int getSex() {
        return sex;
    }

    public int getHeight() {
        return height;
    }

    public int getEducation() {
        return education;
    }

    public String getJobName() {
        return jobName;
    }

    public String getSalary() {
        return salary;
    }

    public String getPlace() {
        return place;
    }

    public List<String> getTagName() {
        return tagName;
    }

    public NeedBean getNeed() {
        return need;
    }

    public int getMarriage() {
        return marriage;
    }

    public String getSlogan() {
        return slogan;
    }

    public int getIsIdentified() {
        return isIdentified;
    }

    public int getHasRealAuth() {
        return hasRealAuth;
    }

    public String getAvatar() {
        return avatar;
    }

    public List<String> getPhoto() {
        return photo;
    }

    public ChatGreetBean getChatGreet() {
        return chatGreet;
    }

    /**
     * Age and height are given as separate min and max ints, while salary has only a minimum. Each
     * bound is returned on its own, so a range reads as, for example, ageMin 25 and ageMax 30.
     */
    public static class NeedBean {
        private int ageMin;
        private int ageMax;
        private int education;
        private int heightMin;
        private int heightMax;
        private int salaryMin;
        private PlaceBean place;

        public int getAgeMin() {
            return ageMin;
        }

        public int getAgeMax() {
            return ageMax;
        }

        public int getEducation() {
            return education;
        }

        public int getHeightMin() {
            return heightMin;
        }

        public int getHeightMax() {
            return heightMax;
        }

        public int getSalaryMin() {
            return salaryMin;
        }

        public PlaceBean getPlace() {
            return place;
        }
    }

    public static class ChatGreetBean {
        private ExtBean ext;
        private String content;

        public ExtBean getExt() {
            return ext;
        }

        public String getContent() {
            return content;
        }

        public static class ExtBean {
            /**
             * dur is a String, so a duration must be parsed before it is used as a number.
             */
            private String dur;

            public String getDur() {
                return dur;
            }
        }
    }
}
