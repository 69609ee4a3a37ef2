/*
 * Given a span's start and length when a backspace removes that span whole.
 */
package com.calvevik.date.message.mention;

public interface SpanListener {
    void onSpanShifted(int position, int shift);
}
