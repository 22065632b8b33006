// Stand-in for the calendar library's Category: an id, a name and the id of its parent.
package com.miginfocom.calendar.category;

import com.miginfocom.util.PropertyKey;

public class Category {

    public static final PropertyKey PROP_ID = PropertyKey.getKey("category_id");
    public static final PropertyKey PROP_NAME = PropertyKey.getKey("category_name");
    public static final PropertyKey PROP_PARENT_IDS = PropertyKey.getKey("category_parent_ids");
    public static final PropertyKey PROP_LAST_MODIFIED_MILLIS = PropertyKey.getKey("category_last_modified");

    private final Object id;
    private final Object parentId;
    private String name;

    public Category(Object id, String name, Object parentId) {
        this.id = CategoryDepository.toIdClass(id);
        this.name = name;
        this.parentId = CategoryDepository.toIdClass(parentId);
    }

    public Object getId() {
        return id;
    }

    public Object getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    /** Renaming a category held by the depository tells the depository's listeners (so it is written again). */
    public void setName(String name) {
        this.name = name;
        CategoryDepository.changed(this);
    }

    @Override
    public String toString() {
        return name;
    }
}
