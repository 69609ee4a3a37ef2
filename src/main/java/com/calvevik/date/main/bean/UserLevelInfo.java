/*
 * Carries six plain int level and score values and formats them with toString; no field is derived
 * from another here.
 */
package com.calvevik.date.main.bean;

public class UserLevelInfo {
    public int level;
    public int cur_score;
    public int next_score;
    public int next_surplus;
    public int sum;
    public int coin;

    /**
     * Example: level 3 and cur_score 40 give UserLevelInfo{level=3, cur_score=40, ...}, with the
     * fields in declaration order.
     */
    @Override
    public String toString() {
        return "UserLevelInfo{" +
                "level=" + level +
                ", cur_score=" + cur_score +
                ", next_score=" + next_score +
                ", next_surplus=" + next_surplus +
                ", sum=" + sum +
                ", coin=" + coin +
                '}';
    }
}
