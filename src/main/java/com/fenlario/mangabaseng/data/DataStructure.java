/*
 * Base for the data classes: it records whether the source object was null, and subclasses check
 * this before parsing.
 */
package com.fenlario.mangabaseng.data;

import java.io.Serializable;

public class DataStructure implements Serializable {
    private boolean isEmpty;

    public DataStructure(Object object) {
        this.isEmpty = object == null;
    }

    public final boolean isEmpty() {
        return isEmpty;
    }

}
