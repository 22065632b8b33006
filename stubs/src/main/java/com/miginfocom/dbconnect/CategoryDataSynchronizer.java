// Stand-in for the calendar library's CategoryDataSynchronizer: keeps the static
// CategoryDepository and its mapped table in step (see AbstractDataSynchronizer).
package com.miginfocom.dbconnect;

import com.miginfocom.calendar.category.Category;
import com.miginfocom.calendar.category.CategoryDepository;
import com.miginfocom.util.PropertyKey;
import com.miginfocom.util.dates.DateRangeI;

import java.util.Map;

public class CategoryDataSynchronizer extends AbstractDataSynchronizer {

    public CategoryDataSynchronizer(DBDataProvider provider) {
        super(provider);
        CategoryDepository.addBrokedListener(brokedListener);
    }

    protected Object getValue(Object item, PropertyKey key) {
        Category c = (Category) item;
        if (key == Category.PROP_ID) {
            return c.getId();
        } else if (key == Category.PROP_NAME) {
            return c.getName();
        } else if (key == Category.PROP_PARENT_IDS) {
            return c.getParentId() == null ? null : new Object[] {c.getParentId()};
        }
        return null;
    }

    protected DateRangeI getRange(Object item) {
        return null;
    }

    protected Object create(Map<PropertyKey, Object> values) {
        Object[] parents = (Object[]) values.get(Category.PROP_PARENT_IDS);
        return new Category(values.get(Category.PROP_ID), (String) values.get(Category.PROP_NAME),
                parents == null || parents.length == 0 ? null : parents[0]);
    }

    protected boolean isHeld(Object id) {
        return CategoryDepository.getCategory(id) != null;
    }

    protected void putRead(Object item) {
        CategoryDepository.addBrokedCategory((Category) item, this, 0);
    }

    protected void removeRead(Object id) {
        CategoryDepository.removeBrokedCategoryById(id, this, 0);
    }
}
