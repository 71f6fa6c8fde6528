package app.journal;

import androidx.lifecycle.LiveData;

import java.util.List;

import converters.DateUtils2;
import time.TimeUtils;

/**
 * Abstract data access. The concrete methods below chain the abstract calls into multi-step
 * writes.
 */
public abstract class JournalDao3 {
    public abstract void deleteTemplateInfos();

    public abstract void deleteJournalEntries();

    public abstract void deleteBooks();

    public abstract void deleteTemplates();

    public abstract void deleteImages();

    public abstract void deleteTemplateLinks();

    public abstract void checkpoint();

    public abstract void deleteEntryTemplates(Long entryId);

    public abstract void deleteSection(Book book);

    public abstract Book findBookByName(String name);

    public abstract List<JournalTemplate> getEntryTemplates(Long entryId);

    public abstract void insertEntry(JournalEntry journalEntry);

    public abstract long insertEntryRow(JournalEntry journalEntry);

    public abstract void deleteJournalTemplates(JournalTemplate... journalTemplateArr);

    public abstract long insertSection(Book book);

    public abstract void insertSectionRow(Book book);

    public abstract void insertSections(Book... bookArr);

    public abstract void insertTemplateInfos(TemplateInfo... templateInfoArr);

    public abstract void insertTemplates(Template... templateArr);

    public abstract LiveData<TemplateWithInfo> observeTemplate(Long id);

    public abstract LiveData<List<Book>> getAllBooks();

    public abstract LiveData<List<BookRef>> observeTemplateInfos();

    public abstract LiveData<List<Template>> getAllTemplates();

    public abstract void saveEntryTemplates(List<JournalTemplate> list);

    public abstract void deleteBookEntries(Long bookId, String updated);

    public void saveBook(Book section) {
        // A result of -1 sends the section to insertSectionRow. Any other value is stored back as
        // section.id.
        long rowId = insertSection(section);
        if (rowId == -1) {
            insertSectionRow(section);
        } else {
            section.id = Long.valueOf(rowId);
        }
    }

    public void upsertEntry(JournalEntry entry) {
        // Same -1 fallback as saveBook, but the returned id is never copied into entry.
        if (insertEntryRow(entry) == -1) {
            insertEntry(entry);
        }
    }

    /**
     * Removes the given links first, then reads all links for the entry, deletes them, and saves
     * them again. displayOrder is renumbered 0, 1, 2 in the order getEntryTemplates returns them;
     * three stored links get 0, 1 and 2.
     */
    public void saveEntryItems(JournalEntry entry, JournalTemplate... entryTemplates) {
        upsertEntry(entry);
        deleteJournalTemplates(entryTemplates);
        // entry.id must already be set, since upsertEntry does not assign it.
        List<JournalTemplate> storedTemplates = getEntryTemplates(entry.id);
        deleteEntryTemplates(entry.id);
        int displayOrder = 0;
        for (JournalTemplate entryTemplate : storedTemplates) {
            entryTemplate.displayOrder = Integer.valueOf(displayOrder);
            displayOrder++;
        }
        saveEntryTemplates(storedTemplates);
    }

    public void insertDefaults(Template[] templates, TemplateInfo[] templateInfos, Book[] sections) {
        // Templates, then template infos, then sections.
        insertTemplates(templates);
        insertTemplateInfos(templateInfos);
        insertSections(sections);
    }

    public void updateBook(Book section) {
        // Writes the section its caller flagged deleted. deleteBookEntries then marks the
        // section's entries deleted at the current time formatted by DateUtils2.fromTime.
        deleteSection(section);
        deleteBookEntries(section.id, DateUtils2.fromTime(TimeUtils.now()));
    }
}
