/*
 * Pairs an entry-to-template link with the set of templates it resolved to.
 */
package app.journal;

import java.util.HashSet;

public final class TemplateHolder {
    public JournalTemplate entryTemplate;
    public HashSet templates;

    public final TemplateWithInfo singleTemplate() {
        // More than one template throws AssertionError. An empty set throws NoSuchElementException
        // from next().
        if (this.templates.size() > 1) {
            throw new AssertionError("template size > 1");
        }
        return (TemplateWithInfo) this.templates.iterator().next();
    }
}
