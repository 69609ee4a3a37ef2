/*
 * Holds a signature string with a period time and an isCache flag; toString prints sign under the
 * label signature.
 */
package com.calvevik.date.model;

public class SignatureData {

    public long periodTime;

    public String sign;

    public boolean isCache;

    @Override
    public String toString() {
        return "SignatureData{" +
                "periodTime=" + periodTime +
                ", signature='" + sign + '\'' +
                '}';
    }
}
