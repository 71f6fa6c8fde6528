package app.tags;

import java.util.List;

public final class TemplateItemList {
    public List<TemplateItem> items;

    public TemplateItemList(List<TemplateItem> items) {
        this.items = items;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TemplateItemList that = (TemplateItemList) o;
        // items must not be null for equals or hashCode to work.
        return items.equals(that.items);
    }

    @Override
    public final int hashCode() {
        int hashcode=1;
        // Same formula as List.hashCode. For element hashes 5 and 7: (31+5)*31+7 = 1123.
        for(TemplateItem item:items)hashcode=hashcode*31 + (item==null?0:item.hashCode());
        return hashcode;
    }
}
