package com.calridex.quotes.models;

import java.io.Serializable;

/**
 * A category from the quotes server's getCategories answer. Passed between screens as the
 * "category" intent extra; id 0 stands for the favourites.
 */
public class Category implements Serializable {

    private int id;
    private String name;

    public Category(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
