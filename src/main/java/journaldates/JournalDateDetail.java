package journaldates;

import java.util.ArrayList;
import java.util.List;

import app.journal.Template;

/**
 * One day of a book as the calendar marks it: the entry's date (yyyy-MM-dd), its tags as stored
 * (a JSON array), its mood marker and the templates the entry uses.
 */
public class JournalDateDetail {
    public String date;

    public String emoji;

    public Integer marker;

    public List<Template> templates = new ArrayList<>();
}
