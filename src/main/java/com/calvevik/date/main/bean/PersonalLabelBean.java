package com.calvevik.date.main.bean;

/**
 * A label chip on a profile: its text, the tag id it stands for, whether it is picked, and
 * whether it is drawn bold (the default; plain tags clear it).
 */
public class PersonalLabelBean {

    private int id;
    private String label;
    private boolean selected;
    public boolean isBoldType = true;

    public PersonalLabelBean() {
    }

    public PersonalLabelBean(String label) {
        this.label = label;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
