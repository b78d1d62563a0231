package com.calridex.quotes.models;

import java.io.Serializable;

/**
 * A quote picture from the quotes server's getQuotes answer. Two quotes are equal when their ids
 * are, so favourites read back from the file still match the server's quotes.
 */
public class Quote implements Serializable {

    private int id;
    private String image;

    public String getImage() {
        return image;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Quote && ((Quote) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
