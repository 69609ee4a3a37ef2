/*
 * Wraps one ConsumeBean.ConsumeItem as a serializable record whose equals, hashCode and toString
 * all defer to that item.
 */
package com.calvevik.date.model;

import com.calvevik.date.main.http.user.model.ConsumeBean;

import java.io.Serializable;
import java.util.Objects;

public class ConsumerRecordsBean implements Serializable {
    /**
     * Serializing a wrapper succeeds only if this item is null or itself Serializable.
     */
    public ConsumeBean.ConsumeItem consumeItem;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ConsumerRecordsBean that = (ConsumerRecordsBean) o;
        // Objects.equals is null-safe, so two wrappers holding null items are equal.
        return Objects.equals(consumeItem, that.consumeItem);
    }

    @Override
    public int hashCode() {
        return Objects.hash(consumeItem);
    }

    @Override
    public String toString() {
        return "ConsumerRecordsBean{" +
                "ConsumeItem=" + consumeItem +
                "}";
    }
}
