package app.journal;

import java.util.Comparator;

public final class TemplateOrderComparator implements Comparator {
    @Override
    public int compare(Object first, Object second) {
        TemplateHolder templateHolder = (TemplateHolder) first;
        TemplateHolder otherTemplateHolder = (TemplateHolder) second;
        // Ascending by displayOrder. A null entryTemplate or displayOrder on either side throws
        // NullPointerException.
        return templateHolder.entryTemplate.displayOrder.compareTo(otherTemplateHolder.entryTemplate.displayOrder);
    }
}
