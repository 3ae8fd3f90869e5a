package com.solleria.greenhouse.entities;

/**
 * One spinner row: an id (-1 for the "Select" placeholder), the text shown, a type tag
 * (the CustomSpinnerHelper *_TAG values) and the wrapped object.
 */
public class CustomSpinnerObject {
    private int id;
    private String text;
    private String type;
    private Object object;

    public CustomSpinnerObject(int id, String text, String type, Object object) {
        this.id = id;
        this.text = text;
        this.type = type;
        this.object = object;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public Object getObject() {
        return object;
    }

    /**
     * ArrayAdapter shows each item through toString, so this is the text the spinner displays.
     */
    @Override
    public String toString() {
        return text;
    }
}
