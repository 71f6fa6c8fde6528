/*
 * Data access class in which abstract queries and writes are paired with concrete save helpers;
 * each helper calls a find method first and inserts only when it answers -1. saveEntry with
 * templates checks the entry's userInputs against its templates and stores the entry to get its
 * id. It then rebuilds the entry-to-template links as JournalTemplate rows with display orders
 * 0..n-1. Marker edits refresh the owning entry's timestamp and rewrite the marker rows with fresh
 * orders. moveEntry combines these steps to copy or move one entry, its template links and its
 * markers to another book and date.
 */
package app.journal;

import android.util.Pair;

import androidx.lifecycle.LiveData;

import summary.EntrySummary;

import androidx.paging.DataSource;

import java.util.stream.Collectors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import inputs.InputData;

import time.TimeUtils;

import logging.Logger;

import app.crypto.AppUtils;

public abstract class JournalDao {

  public abstract DataSource.Factory<Integer, JournalEntryGroup> getPagedItems(int sortOrder);

  public abstract DataSource.Factory<Integer, JournalEntryGroup> getPagedSearchResults(String text, String tag, int sortOrder);

  /**
   * @param journalEntry the inserted journal
   */
  public abstract void insertEntry(JournalEntry journalEntry);

  public abstract void insertItem(EntryMarker item);

  public abstract void insertInput(JournalTemplate item);

  public abstract void insertTemplate(Template entry);

  public abstract void insertMeta(TemplateInfo entry);

  public abstract void updateTimestamp(String timestamp, Long entryId);

  public abstract void updateEntry(JournalEntry entry);

  public abstract void insertItems(EntryMarker... items);

  public abstract void deleteItems(Long journalId);

  public abstract void deleteInputs(Long journalId);

  public abstract LiveData<JournalEntry> observeEntry(String format, long bookId);

  public abstract Long findEntryIdByDate(String date, Long bookId);

  public abstract JournalEntry getEntry(String format, long bookId);

  public abstract List<EntryMarker> getItems(Long journalId);

  public abstract LiveData<List<EntryMarker>> observeItems(String journalId);

  public abstract LiveData<List<EntryMarker>> observeItemsFor(String date, long bookId);

  public abstract List<JournalTemplate> getInputs(Long journalId);

  public abstract LiveData<JournalEntryGroup> observeMeta(String format, Long bookId);

  public abstract LiveData<List<JournalDateAndSaved>> getDatesSaved(Long bookId);

  public abstract LiveData<List<JournalEntryGroup>> observeEntriesBetween(Long bookId, String from, String to);

  public abstract LiveData<List<EntrySummary>> observeDaysBetween(Long bookId, String from, String to);

  /**
   * findEntryId inserts the entry and answers its new id, or -1 when its book and date already
   * have a row. Then the entry takes that row's id when it has none, and is written over the row.
   */
  public void saveEntry(JournalEntry entry) {
    long id = findEntryId(entry);
    if (id == -1) {
      if (entry.id == null) {
        entry.id = findEntryIdByDate(entry.getDateString(), entry.bookId);
      }
      insertEntry(entry);
    } else {
      // An existing row was found, so the entry adopts that id and nothing is inserted here.
      entry.id = id;
    }
  }

  public void saveItem(EntryMarker item) {
    long itemId = findItemId(item);
    if (itemId == -1) {
      insertItem(item);
    }
    // markerId holds the owning entry's id (moveEntry sets it that way), so that entry's timestamp
    // is refreshed even when the item already existed and nothing was inserted.
    updateTimestamp(TimeUtils.now().toString(), item.markerId);
  }

  public void saveInput(JournalTemplate input) {
    long itemId = findInputId(input);
    if (itemId == -1) {
      insertInput(input);
    }
  }

  public void saveTemplate(Template template) {
    long id = findTemplateId(template);
    if(id == -1){
      insertTemplate(template);
    }
  }

  public void saveMeta(TemplateInfo meta) {
    long id = findMetaId(meta);
    if(id == -1){
      insertMeta(meta);
    }
  }

  /**
   * Each template goes through the find-then-insert check, so existing ones are left as they are.
   * templateInfo may be null, in which case only the templates are saved.
   */
  public void saveTemplates(List<Template> templates, TemplateInfo templateInfo) {
      for (Template template : templates) {
          Long id = template.id;
          saveTemplate(template);
      }

      if (templateInfo != null) {
          templateInfo.createdDate = TimeUtils.now();
           saveMeta(templateInfo);
      }
  }

  public abstract void updateItems(List<EntryMarker> items);

  /**
   * Inserts the new markers, then reloads every marker of entry id, deletes the stored rows and
   * passes the reloaded list to updateItems. The orders are renumbered 0..n-1 in the order
   * getItems returned the markers; for example, two stored markers plus one inserted come back
   * with orders 0, 1 and 2.
   */
  public void updateMarkers(Long id, EntryMarker... items) {
    updateTimestamp(TimeUtils.now().toString(), id);
    insertItems(items);
    int i = 0;
    List<EntryMarker> itemsToBeWritten = getItems(id);
    deleteItems(id);
    for (EntryMarker itemToBeWritten : itemsToBeWritten) {
      // we kept the marker Id, we change the order
      itemToBeWritten.order = i;
      i++;
    }
    updateItems(itemsToBeWritten);
  }

  /**
   * Deletes the given items of the entry and rewrites the rest with order 0..n-1, in the order
   * getItems returned them. Items are matched by their file name. For example, deleting the second
   * of three items leaves the other two with orders 0 and 1.
   */
  public void deleteMarkers(Long id, List<EntryMarker> items) {
    updateTimestamp(TimeUtils.now().toString(), id);
    List<String> labels = new ArrayList<>();
    for (EntryMarker item : items) {
      labels.add(item.label);
    }
    // Each kept item takes the current size of the result list as its order, which gives
    // consecutive orders without a separate counter.
    List<EntryMarker> itemsToBeWritten = new ArrayList<>();
    for (EntryMarker itemToBeWritten : getItems(id)) {
      if (!labels.contains(itemToBeWritten.label)) {
        itemToBeWritten.order = itemsToBeWritten.size();
        itemsToBeWritten.add(itemToBeWritten);
      }
    }
    deleteItems(id);
    updateItems(itemsToBeWritten);
  }

  public abstract void updateInputs(List<JournalTemplate> inputs);

  public abstract long findEntryId(JournalEntry entry);

  public abstract long findItemId(EntryMarker item);

  public abstract long findInputId(JournalTemplate item);

  public abstract long findTemplateId(Template item);

  public abstract long findMetaId(TemplateInfo meta);

  /**
   * Saves the journal entry and replaces the links between the entry and its templates.
   *
   * @param entry the journal entry
   */
  public void saveEntry(JournalEntry entry, boolean refreshTemplates, Template oldTemplate, TemplateInfo oldInfo,
          String tagCache) {
    {
      List<Template> templates = entry.templates;
      List<List<InputData>> userInputs = entry.userInputs;
      // An entry without templates is logged and skipped: it is neither saved nor thrown. The size
      // mismatches below do throw.
      if (templates.isEmpty()) {
        Logger.log("journal must have templates! %s", entry.date);
        return;
      }

      if (userInputs.size() != templates.size()) {
        Logger.log("useriputs %s, templates %s", userInputs.size(), templates.size());
        throw new IllegalStateException("mismatch in user input to template size");
      }

      for (int i = 0; i < userInputs.size(); i++) {
        // Each template's items2.items must have one slot per user input at the same index; for
        // example, a template with 3 items needs userInputs.get(i) of size 3.
        if (userInputs.get(i).size() != templates.get(i).items2.items.size()) {
          Logger.log("mismatch in templateItem size: i %s, %s, %s", i, userInputs.get(i).size(), templates.get(i).items2.items.size());
          throw new IllegalStateException("mismatch in user input to templateItem size");
        }
      }
    }

    // The plain saveEntry fills in entry.id, which the JournalTemplate rows below need as their
    // journalId, and deleteInputs then clears the old links so the full list is written afresh.
    saveEntry(entry);


    deleteInputs(entry.id);
    List<Template> templates = entry.templates;
    ArrayList<JournalTemplate> journalTemplates = new ArrayList<>();
    int i = 0;

    if(templates.size() == 0){
      throw new IllegalStateException("saving template, no templates " + entry.date);
    }
    for (Template template : templates) {
      JournalTemplate journalTemplate = new JournalTemplate();
      journalTemplate.journalId = entry.id;
      TimeUtils now = TimeUtils.now();
      Long id = template.id;
      // A template without an id gets both dates set to now and takes whatever id findTemplateId
      // answers for it.
      if (id == null) {
        template.createdDate = now;
        template.modifiedDate = now;
        id = findTemplateId(template);
        template.id = id;
        journalTemplate.templateId = id;
      } else {
        journalTemplate.templateId = id;
      }
      // Display order follows list position: the first template gets 0, the second 1.
      journalTemplate.displayOrder = i++;
      journalTemplates.add(journalTemplate);

      template.modifiedDate = now;
      // Without refreshTemplates, a template is saved only when it equals oldTemplate, and
      // saveTemplate still inserts only when findTemplateId answers -1.
      if(!refreshTemplates && oldTemplate != null && oldTemplate.equals(template)){
        saveTemplate(template);
      }
    }

    // With refreshTemplates, every template goes through saveTemplates. oldInfo, if non-null, is
    // stamped with the current time and saved as meta.
    if(refreshTemplates) {
      saveTemplates(templates, oldInfo);
    }
    updateInputs(journalTemplates);
  }

  public void saveItemsFor(Long bookId, List<EntryMarker> items) {
    updateTimestamp(TimeUtils.now().toString(), bookId);
    updateItems(items);
  }


  /**
   * Copies (copy true) or moves the entry of fromBook on fromDate to toBook on toDate. It returns
   * the labels of the markers the target entry held before, and, for a copy, pairs of old and new
   * marker labels.
   */
  public Pair<List<String>, List<Pair<String, String>>> moveEntry(Long fromBook, Long toBook, boolean copy, String fromDate, String toDate) {

    // delete and insert
    JournalEntry fromEntry = getEntry(fromDate, fromBook);
    // getEntry must return an entry here, since the copy constructor dereferences it. The copy
    // keeps the source id until it is replaced below.
    JournalEntry toEntryBegin = new JournalEntry(fromEntry);
    // A move only flags the source as deleted; its row is saved with the flag, not removed.
    if (!copy) {
      fromEntry.deleted = true;
    }

    // An entry already at the target book and date lends its id, so the copy is saved under that
    // id.
    JournalEntry toEntry = getEntry(toDate, toBook);
    if (toEntry != null)
      toEntryBegin.id = toEntry.id;
    else
      toEntryBegin.id = null; // reset so save will create a new id

    toEntryBegin.setDate(toDate);
    toEntryBegin.bookId = toBook;
    toEntryBegin.updated = TimeUtils.now();
    fromEntry.updated = TimeUtils.now();
    this.saveEntry(fromEntry);
    this.saveEntry(toEntryBegin);

    // 1. move templates ids
    List<JournalTemplate> inputs = getInputs(fromEntry.id);

    // The target's old template links are cleared, then each source link is copied as a new
    // JournalTemplate whose journalId points at the target.
    if (toEntryBegin.id != null) {
      deleteInputs(toEntryBegin.id);
    }

    for (JournalTemplate input : inputs) {
      JournalTemplate copyInput = new JournalTemplate(input);
      copyInput.journalId = toEntryBegin.id;
      saveInput(copyInput);
    }

    // 2. move template items
    ArrayList<String> markersInTheToJournal = new ArrayList<>();
    ArrayList<Pair<String, String>> movedImagesLabels = new ArrayList<>();

    // deleting if it exists
    Long id = toEntryBegin.id;
    // Labels of the target's current markers are recorded for the caller before those markers are
    // deleted.
    if (id != null) {
      List<EntryMarker> oldMarkersInTheToJournal = getItems(id);
      markersInTheToJournal.addAll((Collection<String>) oldMarkersInTheToJournal.stream().map(KeyExtractor.INSTANCE).collect(Collectors.toList()));
      deleteItems(toEntryBegin.id);
    }

    List<EntryMarker> targetMarkers = getItems(fromEntry.id);
    for (EntryMarker targetMarker : targetMarkers) {
      Long oldId = targetMarker.markerId;
      EntryMarker toMarker = new EntryMarker(targetMarker);
      toMarker.markerId = toEntryBegin.id;
      // A copy gives each marker a new image file name based on the target date and records the
      // old and new label as a pair. A move keeps the labels, which leaves the second returned
      // list empty.
      if (copy) {
        toMarker.label = AppUtils.makeImageFileName(toEntryBegin.getDateString());
        movedImagesLabels.add(new Pair<>(targetMarker.label, toMarker.label));
      }
      saveItem(toMarker);
    }

    // Only a move removes the source markers, after they have been saved under the target.
    if (!copy) {
      deleteItems(fromEntry.id);
    }
    return new Pair<>(markersInTheToJournal, movedImagesLabels);
  }
}
