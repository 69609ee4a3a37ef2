/*
 * Holds the selectable salary ranges and the default choice; SalaryRange is nested and also
 * Serializable, so the whole scope can be serialized together with its list.
 */
package com.calvevik.date.main.http.comm.model;

import java.io.Serializable;
import java.util.List;

/** Salary ranges a user can pick, with the default one. */
public class SalaryScope implements Serializable {
    /**
     * Defaults to 0 when unset; nothing in this class ties it to an id in range.
     */
    private int salaryDef;
    private List<SalaryRange> range;

    public int getSalaryDef() {
        return salaryDef;
    }

    public void setSalaryDef(int salaryDef) {
        this.salaryDef = salaryDef;
    }

    public List<SalaryRange> getRange() {
        return range;
    }

    public void setRange(List<SalaryRange> range) {
        this.range = range;
    }

    /** One salary range. */
    public static class SalaryRange implements java.io.Serializable {
        /**
         * Numeric key and display text of one range; toString prints both, and the outer toString
         * prints each entry through the list.
         */
        private int id;
        private String text;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return "SalaryRange{id=" + id + ", text=" + text + '}';
        }
    }

    @Override
    public String toString() {
        return "SalaryScope{salaryDef=" + salaryDef + ", range=" + range + '}';
    }
}
