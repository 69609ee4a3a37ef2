/*
 * Wraps a page of records. Each RecordsBean carries profile details, a NeedBean of age, height,
 * education, salary and place values, a ChatGreetBean greeting with an ExtBean extra, and a last
 * flag. Every nested type implements Parcelable, so a record can be passed whole between Android
 * components, but the outer wrapper does not. Each level writes its fields in declaration order
 * and reads them back in that same order, and it nests child objects through writeParcelable and
 * the child's class loader.
 */
package com.calvevik.date.main.bean;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import java.util.List;

public class HomeRecommendListBean {

    /**
     * Null until filled, so callers check it before iterating.
     */
    private List<RecordsBean> records;

    public List<RecordsBean> getRecords() {
        return records;
    }

    public static class RecordsBean implements Parcelable {
        /**
         * voiceSize, voiceContent, onLineStatus and greetState are public fields with no getters.
         * Callers read and write them directly, and all four are still written to the parcel.
         */
        public int voiceSize;
        public String voiceContent;
        public int onLineStatus;
        private String avatar;
        private String name;
        private int isIdentified;
        private int hasRealAuth;
        private String place;
        private boolean vip;
        private int age;
        private int height;
        private String jobName;
        private String slogan;
        public int greetState;
        private String userId;
        private int sex;
        private int education;
        private String salary;
        /**
         * tagName and photo are Lists of Strings. They are written with writeStringList and
         * rebuilt as new ArrayLists by createStringArrayList.
         */
        private List<String> tagName;
        private NeedBean need;
        private int marriage;
        private List<String> photo;
        private ChatGreetBean chatGreet;
        private boolean last;

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }

        public int getIsIdentified() {
            return isIdentified;
        }

        public int getHasRealAuth() {
            return hasRealAuth;
        }

        public String getPlace() {
            return place;
        }

        public boolean isVip() {
            return vip;
        }

        public int getAge() {
            return age;
        }

        public int getHeight() {
            return height;
        }

        public String getJobName() {
            return jobName;
        }

        public String getSlogan() {
            return slogan;
        }

        public String getUserId() {
            return userId;
        }

        public int getSex() {
            return sex;
        }

        public int getEducation() {
            return education;
        }

        public String getSalary() {
            return salary;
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

        public List<String> getPhoto() {
            return photo;
        }

        public ChatGreetBean getChatGreet() {
            return chatGreet;
        }

        /**
         * Follows the is-prefixed boolean getter form. Like vip, last goes through the parcel as a
         * single byte.
         */
        public boolean isLast() {
            return last;
        }

        /**
         * Declaring the Parcel constructor removes the implicit no-argument one, so this one is
         * kept for filling a record without a parcel. Every field starts at 0, false or null.
         */
        public RecordsBean() {
        }

        /**
         * Reads all 24 fields in the order writeToParcel writes them. Parcels carry no field
         * names, so swapping two int reads, such as age and height, would still compile and run
         * but put each value in the other field. Adding a field means adding it at the same
         * position in both methods.
         */
        protected RecordsBean(Parcel in) {
            voiceSize = in.readInt();
            voiceContent = in.readString();
            onLineStatus = in.readInt();
            avatar = in.readString();
            name = in.readString();
            isIdentified = in.readInt();
            hasRealAuth = in.readInt();
            place = in.readString();
            // A byte of 0 becomes false and any other byte becomes true. This matches
            // writeToParcel, which writes 1 for true and 0 for false.
            vip = in.readByte() != 0;
            age = in.readInt();
            height = in.readInt();
            jobName = in.readString();
            slogan = in.readString();
            greetState = in.readInt();
            userId = in.readString();
            sex = in.readInt();
            education = in.readInt();
            salary = in.readString();
            // If tagName was written as null, this returns null rather than an empty list, so
            // callers cannot assume a list after unparceling.
            tagName = in.createStringArrayList();
            // NeedBean's class loader lets readParcelable find the nested CREATOR, and a need
            // written as null reads back as null.
            need = in.readParcelable(NeedBean.class.getClassLoader());
            marriage = in.readInt();
            photo = in.createStringArrayList();
            // Same pattern as need: a null chatGreet survives the round trip as null.
            chatGreet = in.readParcelable(ChatGreetBean.class.getClassLoader());
            last = in.readByte() != 0;
        }

        /**
         * Passes flags down to each nested parcelable, so children are written in the same context
         * as the record.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(voiceSize);
            dest.writeString(voiceContent);
            dest.writeInt(onLineStatus);
            dest.writeString(avatar);
            dest.writeString(name);
            dest.writeInt(isIdentified);
            dest.writeInt(hasRealAuth);
            dest.writeString(place);
            // Parcel has no boolean write used here, so a boolean becomes one byte. For example,
            // vip true is written as 1 and read back as true.
            dest.writeByte((byte) (vip ? 1 : 0));
            dest.writeInt(age);
            dest.writeInt(height);
            dest.writeString(jobName);
            dest.writeString(slogan);
            dest.writeInt(greetState);
            dest.writeString(userId);
            dest.writeInt(sex);
            dest.writeInt(education);
            dest.writeString(salary);
            // A null list is written as a null marker, so the matching createStringArrayList call
            // returns null.
            dest.writeStringList(tagName);
            dest.writeParcelable(need, flags);
            dest.writeInt(marriage);
            dest.writeStringList(photo);
            dest.writeParcelable(chatGreet, flags);
            dest.writeByte((byte) (last ? 1 : 0));
        }

        /**
         * Zero, because no level writes file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Must be public static final and named CREATOR so the Parcel framework can find it by
         * reflection when it rebuilds a RecordsBean.
         */
        public static final Creator<RecordsBean> CREATOR = new Creator<RecordsBean>() {
            @Override
            public RecordsBean createFromParcel(Parcel in) {
                return new RecordsBean(in);
            }

            @Override
            public RecordsBean[] newArray(int size) {
                return new RecordsBean[size];
            }
        };

        /**
         * Age and height are held as separate min and max ints, beside a single salaryMin, an int
         * education and a nested place. Nothing here checks that a min is not above its max.
         */
        public static class NeedBean implements Parcelable {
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

            /**
             * Keeps a no-argument constructor alongside the Parcel one, with every value
             * defaulting to 0 or null.
             */
            public NeedBean() {
            }

            /**
             * Six ints and then place, in the same order writeToParcel uses.
             */
            protected NeedBean(Parcel in) {
                ageMin = in.readInt();
                ageMax = in.readInt();
                education = in.readInt();
                heightMin = in.readInt();
                heightMax = in.readInt();
                salaryMin = in.readInt();
                // PlaceBean must be Parcelable, because writeParcelable below requires it. Its
                // class loader lets readParcelable find the nested CREATOR.
                place = in.readParcelable(PlaceBean.class.getClassLoader());
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(ageMin);
                dest.writeInt(ageMax);
                dest.writeInt(education);
                dest.writeInt(heightMin);
                dest.writeInt(heightMax);
                dest.writeInt(salaryMin);
                dest.writeParcelable(place, flags);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * The parent's readParcelable finds this CREATOR through NeedBean's class loader.
             */
            public static final Creator<NeedBean> CREATOR = new Creator<NeedBean>() {
                @Override
                public NeedBean createFromParcel(Parcel in) {
                    return new NeedBean(in);
                }

                @Override
                public NeedBean[] newArray(int size) {
                    return new NeedBean[size];
                }
            };
        }

        /**
         * Holds the greeting content and an ExtBean extra. ext is written before content, and the
         * constructor reads in that same order.
         */
        public static class ChatGreetBean implements Parcelable {
            private ExtBean ext;
            private String content;

            public ExtBean getExt() {
                return ext;
            }

            public String getContent() {
                return content;
            }

            public ChatGreetBean() {
            }

            /**
             * Reads ext first and then content. Swapping these two lines would break every
             * greeting read back from a parcel.
             */
            protected ChatGreetBean(Parcel in) {
                ext = in.readParcelable(ExtBean.class.getClassLoader());
                content = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeParcelable(ext, flags);
                dest.writeString(content);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<ChatGreetBean> CREATOR = new Creator<ChatGreetBean>() {
                @Override
                public ChatGreetBean createFromParcel(Parcel in) {
                    return new ChatGreetBean(in);
                }

                @Override
                public ChatGreetBean[] newArray(int size) {
                    return new ChatGreetBean[size];
                }
            };

            /**
             * Holds only dur, kept as a String and exposed through its getter.
             */
            public static class ExtBean implements Parcelable {
                private String dur;

                public String getDur() {
                    return dur;
                }

                public ExtBean() {
                }

                /**
                 * The single readString mirrors the single writeString in writeToParcel.
                 */
                protected ExtBean(Parcel in) {
                    dur = in.readString();
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(dur);
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                /**
                 * Found by ChatGreetBean's readParcelable through ExtBean's class loader.
                 */
                public static final Creator<ExtBean> CREATOR = new Creator<ExtBean>() {
                    @Override
                    public ExtBean createFromParcel(Parcel in) {
                        return new ExtBean(in);
                    }

                    @Override
                    public ExtBean[] newArray(int size) {
                        return new ExtBean[size];
                    }
                };
            }
        }
    }
}
