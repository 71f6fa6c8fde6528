package journaldates;

import java.util.Comparator;

import app.journal.Template;

/**
 * Orders a day's templates by id, the order in which they were made.
 */
public final class TemplateComparator implements Comparator<Template> {
    @Override
    public int compare(Template first, Template second) {
        return first.id.compareTo(second.id);
    }
}
