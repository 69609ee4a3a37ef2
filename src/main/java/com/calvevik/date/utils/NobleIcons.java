/*
 * Maps noble, user, wealth and charm levels to display strings and drawable resource ids. Several
 * methods share one pattern: levels 1 to 6 index a six-entry array at level - 1, levels of 7 and
 * above clamp to the last tier, and zero or negative levels fall back to the first tier rather
 * than failing. The join and circle icons start at level 2, the rights icon takes a 0-based level
 * plus a column index, and the user, wealth and charm lookups use their own ranges. Each call
 * builds its array afresh, so no state is shared between calls.
 */
package com.calvevik.date.utils;

import android.content.Context;

import com.calvevik.date.R;

public class NobleIcons {
    //等级文字
    public static String getNobleName(Context context, int level) {
        // Levels 1 to 6 pick from the six titles in array order; for example, level 3 returns the
        // earl string at index 2. All six strings are read on every call even though only one is
        // used. Level 7 and above returns the king title, and level 0 or below returns an empty
        // string, not null.
        if (level > 0 && level < 7) {
            String[] levelTips = {
                    context.getText(R.string.knight).toString(),
                    context.getText(R.string.viscount).toString(),
                    context.getText(R.string.earl).toString(),
                    context.getText(R.string.marquis).toString(),
                    context.getText(R.string.duke).toString(),
                    context.getText(R.string.king).toString()};
            return levelTips[level - 1];
        } else if (level >= 7) {
            return context.getText(R.string.king).toString();
        }
        return "";
    }

    //小图标
    public static int getNobleSmallIcon(int level) {
        // For 1 to 6 and for 7 and above, the mapping matches the name lookup. Level 0 or below
        // returns the first-tier icon instead of an empty result, so every path yields a resource
        // id.
        if (level > 0 && level < 7) {
            // Array order is the tier order and entry level - 1 is used. Reordering the array or
            // inserting into it shifts every level after that point.
            int[] levelIcons = {R.drawable.noble_class1_small_icon,
                    R.drawable.noble_class2_small_icon,
                    R.drawable.noble_class3_small_icon,
                    R.drawable.noble_class4_small_icon,
                    R.drawable.noble_class5_small_icon,
                    R.drawable.noble_class6_small_icon};
            return levelIcons[level - 1];
        } else if (level >= 7) {
            // Level 7 and above reuse the sixth tier's icon instead of indexing past the end of
            // the six-entry array.
            return R.drawable.noble_class6_small_icon;
        }
        return R.drawable.noble_class1_small_icon;
    }


    //聊天室贵族图标
    public static int getChatroomNobleIcon(int level) {
        // The chat-room variant uses the same clamp: level 6 and every higher level share the
        // sixth icon, and non-positive levels get the first.
        if (level > 0 && level < 7) {
            int[] levelIcons = {R.drawable.chatroom_noble_one,
                    R.drawable.chatroom_noble_two,
                    R.drawable.chatroom_noble_three,
                    R.drawable.chatroom_noble_four,
                    R.drawable.chatroom_noble_five,
                    R.drawable.chatroom_noble_six};
            return levelIcons[level - 1];
        } else if (level >= 7) {
            return R.drawable.chatroom_noble_six;
        }
        return R.drawable.chatroom_noble_one;
    }


    //大图标
    public static int getNobleBigIcon(int level) {
        // The large icon follows the same rules: for example, level 9 returns the sixth big icon
        // and level -1 returns the first.
        if (level > 0 && level < 7) {
            int[] levelIcons = {R.drawable.noble_class1_big_icon,
                    R.drawable.noble_class2_big_icon,
                    R.drawable.noble_class3_big_icon,
                    R.drawable.noble_class4_big_icon,
                    R.drawable.noble_class5_big_icon,
                    R.drawable.noble_class6_big_icon};
            return levelIcons[level - 1];
        } else if (level >= 7) {
            return R.drawable.noble_class6_big_icon;
        }
        return R.drawable.noble_class1_big_icon;
    }

    public static int getNobleFrameIcon(int level) {
        // The frame icon is also clamped to 1 to 6, with non-positive levels mapped to the first
        // entry.
        if (level > 0 && level < 7) {
            int[] levelIcons = {R.drawable.noble_class1_frame_icon,
                    R.drawable.noble_class2_frame_icon,
                    R.drawable.noble_class3_frame_icon,
                    R.drawable.noble_class4_frame_icon,
                    R.drawable.noble_class5_frame_icon,
                    R.drawable.noble_class6_frame_icon};
            return levelIcons[level - 1];
        } else if (level >= 7) {
            return R.drawable.noble_class6_frame_icon;
        }
        return R.drawable.noble_class1_frame_icon;
    }

    public static int getUserCardIcon(int level) {
        // The user-card icon uses a six-entry array indexed by level - 1, clamped the same way as
        // the icons above.
        if (level > 0 && level < 7) {
            int[] levelIcons = {R.drawable.ic_user_card_qishi,
                    R.drawable.ic_user_card_zijue,
                    R.drawable.ic_user_card_bojue,
                    R.drawable.ic_user_card_houjue,
                    R.drawable.ic_user_card_gongjue,
                    R.drawable.ic_user_card_guowang};
            return levelIcons[level - 1];
        } else if (level >= 7) {
            return R.drawable.ic_user_card_guowang;
        }
        return R.drawable.ic_user_card_qishi;
    }

    public static int getNobleJoinIcon(int level) {
        // Only five entries exist here, starting at tier 2, so level 2 maps to entry 0 and level 6
        // to entry 4. Level 1 has no icon of its own. Like 0 and negatives, it falls through to
        // the first entry, which is the same id level 2 gets.
        if (level > 1 && level < 7) {
            int[] levelIcons = {R.drawable.ic_live_noble_join_zijue,
                    R.drawable.ic_live_noble_join_bojue,
                    R.drawable.ic_live_noble_join_houjue,
                    R.drawable.ic_live_noble_join_gongjue,
                    R.drawable.ic_live_noble_join_guowang};
            // Subtracting 2 is what aligns tier 2 with the first element. With level - 1, the
            // first icon would never be used and level 6 would read past the end of the array.
            return levelIcons[level - 2];
        } else if (level >= 7) {
            return R.drawable.ic_live_noble_join_guowang;
        }
        return R.drawable.ic_live_noble_join_zijue;
    }

    public static int getNobleCircleIcon(int level) {
        // Circle icons use the join icon's layout: levels 2 to 6 map to entries 0 to 4 through
        // level - 2, 7 and above map to the fifth entry, and 1 or below map to the first. For
        // example, level 5 returns ic_live_noble_circle4.
        if (level > 1 && level < 7) {
            int[] levelIcons = {R.drawable.ic_live_noble_circle1,
                    R.drawable.ic_live_noble_circle2,
                    R.drawable.ic_live_noble_circle3,
                    R.drawable.ic_live_noble_circle4,
                    R.drawable.ic_live_noble_circle5};
            return levelIcons[level - 2];
        } else if (level >= 7) {
            return R.drawable.ic_live_noble_circle5;
        }
        return R.drawable.ic_live_noble_circle1;
    }

    /**
     * Returns the icon for one privilege column of a tier. index must be 0 to 10: each row holds
     * 11 entries, so a larger index throws ArrayIndexOutOfBoundsException. A negative index
     * returns the first column's icon without any lookup.
     */
    public static int getNobleRightIcon(int level, int index) {
        if (index >= 0) {
            // Unlike the other lookups, level here is a 0-based row number. Values 0 to 5 select a
            // row of the table below, and any other value, 6 included, uses this generic row. Row
            // 5 of the table holds exactly the same entries as this generic row.
            if (level < 0 || level > 5) {
                return new int[] {R.drawable.noble_right1_icon,
                        R.drawable.noble_right2_icon,
                        R.drawable.noble_right_gift_icon,
                        R.drawable.noble_right3_icon,
                        R.drawable.noble_right4_icon,
                        R.drawable.noble_right5_icon,
                        R.drawable.noble_right6_icon,
                        R.drawable.noble_right7_icon,
                        R.drawable.noble_right8_icon,
                        R.drawable.noble_right9_icon,
                        R.drawable.noble_right10_icon,}[index];
            } else {
                // Columns line up across rows. Columns 0, 2 and 7 to 10 are the same in every row,
                // while column 1 differs in each row. Columns 3 and 4 change from row 1 to row 4,
                // and columns 5 and 6 change from row 2 to row 4. For example, level 2 with index
                // 6 returns earl_car_icon.
                int[][] levelRights = {
                        {R.drawable.noble_right1_icon,
                                R.drawable.knight_portrait_pendant_icon,
                                R.drawable.noble_right_gift_icon,
                                R.drawable.noble_right3_icon,
                                R.drawable.noble_right4_icon,
                                R.drawable.noble_right5_icon,
                                R.drawable.noble_right6_icon,
                                R.drawable.noble_right7_icon,
                                R.drawable.noble_right8_icon,
                                R.drawable.noble_right9_icon,
                                R.drawable.noble_right10_icon,},

                        {R.drawable.noble_right1_icon,
                                R.drawable.viscount_protrait_pendant_icon,
                                R.drawable.noble_right_gift_icon,
                                R.drawable.viscount_enter_effects_icon,
                                R.drawable.viscount_chat_shading_icon,
                                R.drawable.noble_right5_icon,
                                R.drawable.noble_right6_icon,
                                R.drawable.noble_right7_icon,
                                R.drawable.noble_right8_icon,
                                R.drawable.noble_right9_icon,
                                R.drawable.noble_right10_icon,},

                        {R.drawable.noble_right1_icon,
                                R.drawable.earl_protrait_pendant_icon,
                                R.drawable.noble_right_gift_icon,
                                R.drawable.earl_enter_effects_icon,
                                R.drawable.earl_chat_shading_icon,
                                R.drawable.earl_cards_icon,
                                R.drawable.earl_car_icon,
                                R.drawable.noble_right7_icon,
                                R.drawable.noble_right8_icon,
                                R.drawable.noble_right9_icon,
                                R.drawable.noble_right10_icon,},

                        {R.drawable.noble_right1_icon,
                                R.drawable.marquis_protrait_pendant_icon,
                                R.drawable.noble_right_gift_icon,
                                R.drawable.marquis_enter_effects_icon,
                                R.drawable.marquis_chat_shading_icon,
                                R.drawable.marquis_cards_icon,
                                R.drawable.marquis_car_icon,
                                R.drawable.noble_right7_icon,
                                R.drawable.noble_right8_icon,
                                R.drawable.noble_right9_icon,
                                R.drawable.noble_right10_icon,},

                        {R.drawable.noble_right1_icon,
                                R.drawable.duke_protrait_pendant_icon,
                                R.drawable.noble_right_gift_icon,
                                R.drawable.duke_enter_effects_icon,
                                R.drawable.duke_chat_shading_icon,
                                R.drawable.duke_cards_icon,
                                R.drawable.duke_car_icon,
                                R.drawable.noble_right7_icon,
                                R.drawable.noble_right8_icon,
                                R.drawable.noble_right9_icon,
                                R.drawable.noble_right10_icon,},
                        {R.drawable.noble_right1_icon,
                                R.drawable.noble_right2_icon,
                                R.drawable.noble_right_gift_icon,
                                R.drawable.noble_right3_icon,
                                R.drawable.noble_right4_icon,
                                R.drawable.noble_right5_icon,
                                R.drawable.noble_right6_icon,
                                R.drawable.noble_right7_icon,
                                R.drawable.noble_right8_icon,
                                R.drawable.noble_right9_icon,
                                R.drawable.noble_right10_icon,},
                };

                return levelRights[level][index];
            }
        }
        // This return is reached only for a negative index.
        return R.drawable.noble_right1_icon;
    }


    /**
     * The trailing numbers are the first levels of entries 2 to 12 of the array below. Entry 0 is
     * level 1 alone and entry 1 is levels 2 to 6.
     */
    public static int getUserLevelIcon(int level) {                                       //7 12 17 22 27 32 37 42 44 45 46
        if (level > 0) {
            int[] levels = new int[]{R.drawable.user_level_one,
                    R.drawable.user_level_two_six,
                    R.drawable.user_level_seven_eleven,
                    R.drawable.user_level_twelve_sixteen,
                    R.drawable.user_level_seventeen_twentyone,
                    R.drawable.user_level_twentytwo_twentysix,
                    R.drawable.user_level_twentyseven_thirtyone,
                    R.drawable.user_level_thirtytwo_thirtysix,
                    R.drawable.user_level_thirtydseven_fortyone,
                    R.drawable.user_level_fortytwo_fortythree,
                    R.drawable.user_level_fortyfour,
                    R.drawable.user_level_fortyfive,
                    R.drawable.user_level_fortysix};
            // The chain tests upper bounds in rising order, so each branch covers from the
            // previous bound up to one below its own. For example, level 30 fails < 27 and passes
            // < 32, returning entry 6. Levels above 46 match no branch and drop to the final
            // return.
            if (level == 1) {
                return levels[0];
            } else if (level < 7) {
                return levels[1];
            } else if (level < 12) {
                return levels[2];
            } else if (level < 17) {
                return levels[3];
            } else if (level < 22) {
                return levels[4];
            } else if (level < 27) {
                return levels[5];
            } else if (level < 32) {
                return levels[6];
            } else if (level < 37) {
                return levels[7];
            } else if (level < 42) {
                return levels[8];
            } else if (level < 44) {
                return levels[9];
            } else if (level == 44) {
                // Levels 44, 45 and 46 each have a single-level entry, unlike the five-level
                // brackets before them, and 42 to 43 is a two-level bracket.
                return levels[10];
            } else if (level == 45) {
                return levels[11];
            } else if (level == 46) {
                return levels[12];
            }
        }
        // Both level 0 or below and level 47 and above return the top bracket's icon. By contrast,
        // setUserLevelBadge in LevelBadgeHelper shows the two-to-six badge for those same levels.
        return R.drawable.user_level_fortysix;
    }

    public static int getLevelIcon(int level, boolean isWealth) {

        // isWealth picks between two 50-entry tables. Levels above 50 clamp to entry 49; for
        // example, 73 returns wealth_level_50 or charm_level_50.
        if (level > 0) {
            if (isWealth) {
                int[] levels = new int[]{R.drawable.wealth_level_1,
                        R.drawable.wealth_level_2,
                        R.drawable.wealth_level_3,
                        R.drawable.wealth_level_4,
                        R.drawable.wealth_level_5,
                        R.drawable.wealth_level_6,
                        R.drawable.wealth_level_7,
                        R.drawable.wealth_level_8,
                        R.drawable.wealth_level_9,
                        R.drawable.wealth_level_10,
                        R.drawable.wealth_level_11,
                        R.drawable.wealth_level_12,
                        R.drawable.wealth_level_13,
                        R.drawable.wealth_level_14,
                        R.drawable.wealth_level_15,
                        R.drawable.wealth_level_16,
                        R.drawable.wealth_level_17,
                        R.drawable.wealth_level_18,
                        R.drawable.wealth_level_19,
                        R.drawable.wealth_level_20,
                        R.drawable.wealth_level_21,
                        R.drawable.wealth_level_22,
                        R.drawable.wealth_level_23,
                        R.drawable.wealth_level_24,
                        R.drawable.wealth_level_25,
                        R.drawable.wealth_level_26,
                        R.drawable.wealth_level_27,
                        R.drawable.wealth_level_28,
                        R.drawable.wealth_level_29,
                        R.drawable.wealth_level_30,
                        R.drawable.wealth_level_31,
                        R.drawable.wealth_level_32,
                        R.drawable.wealth_level_33,
                        R.drawable.wealth_level_34,
                        R.drawable.wealth_level_35,
                        R.drawable.wealth_level_36,
                        R.drawable.wealth_level_37,
                        R.drawable.wealth_level_38,
                        R.drawable.wealth_level_39,
                        R.drawable.wealth_level_40,
                        R.drawable.wealth_level_41,
                        R.drawable.wealth_level_42,
                        R.drawable.wealth_level_43,
                        R.drawable.wealth_level_44,
                        R.drawable.wealth_level_45,
                        R.drawable.wealth_level_46,
                        R.drawable.wealth_level_47,
                        R.drawable.wealth_level_48,
                        R.drawable.wealth_level_49,
                        R.drawable.wealth_level_50};
                if (level <= 50) {
                    // Subtracting 1 converts the 1-based level to an array index, so level 1 reads
                    // entry 0 and level 50 reads entry 49.
                    return levels[level - 1];
                } else {
                    return levels[49];
                }
            } else {
                int[] levels = new int[]{R.drawable.charm_level_1,
                        R.drawable.charm_level_2,
                        R.drawable.charm_level_3,
                        R.drawable.charm_level_4,
                        R.drawable.charm_level_5,
                        R.drawable.charm_level_6,
                        R.drawable.charm_level_7,
                        R.drawable.charm_level_8,
                        R.drawable.charm_level_9,
                        R.drawable.charm_level_10,
                        R.drawable.charm_level_11,
                        R.drawable.charm_level_12,
                        R.drawable.charm_level_13,
                        R.drawable.charm_level_14,
                        R.drawable.charm_level_15,
                        R.drawable.charm_level_16,
                        R.drawable.charm_level_17,
                        R.drawable.charm_level_18,
                        R.drawable.charm_level_19,
                        R.drawable.charm_level_20,
                        R.drawable.charm_level_21,
                        R.drawable.charm_level_22,
                        R.drawable.charm_level_23,
                        R.drawable.charm_level_24,
                        R.drawable.charm_level_25,
                        R.drawable.charm_level_26,
                        R.drawable.charm_level_27,
                        R.drawable.charm_level_28,
                        R.drawable.charm_level_29,
                        R.drawable.charm_level_30,
                        R.drawable.charm_level_31,
                        R.drawable.charm_level_32,
                        R.drawable.charm_level_33,
                        R.drawable.charm_level_34,
                        R.drawable.charm_level_35,
                        R.drawable.charm_level_36,
                        R.drawable.charm_level_37,
                        R.drawable.charm_level_38,
                        R.drawable.charm_level_39,
                        R.drawable.charm_level_40,
                        R.drawable.charm_level_41,
                        R.drawable.charm_level_42,
                        R.drawable.charm_level_43,
                        R.drawable.charm_level_44,
                        R.drawable.charm_level_45,
                        R.drawable.charm_level_46,
                        R.drawable.charm_level_47,
                        R.drawable.charm_level_48,
                        R.drawable.charm_level_49,
                        R.drawable.charm_level_50};
                if (level <= 50) {
                    return levels[level - 1];
                } else {
                    return levels[49];
                }
            }
        }
        // This is reached for level 0 or below, where the flag still selects between the wealth
        // table and the charm table.
        if (isWealth) {
            return R.drawable.wealth_level_1;
        } else {
            return R.drawable.charm_level_1;
        }
    }

}
