/*
 * Merges the local diary database with a zipped JSON backup on Google Drive, in both directions.
 * onPerformSync resets the per-sync maps and reads the bundle flags, then starts an asynchronous
 * lookup of the app data folder and hands the result to DriveFileFoundListener. applyRemoteData
 * parses the downloaded JSON and writes it through the content provider in a fixed order: books
 * first, then entries with their template and image rows in batches of about 50, then templates no
 * entry used, then template colours, and last the image files. uploadLocalData serializes six
 * local tables into the same JSON layout, zips it and creates or updates the Drive file. The
 * instance fields bookIdMap, insertedJournalIndexes, bookInsertOps and triggeredLocally carry
 * state between applyRemoteData, resolveTemplate, applyBatch and the broadcast helpers.
 */
package app.sync.drive;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.util.Pair;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.services.drive.model.File;

import mirario.diary.journal.DiaryApplication;
import mirario.diary.journal.R;
import mirario.diary.journal.periodic.SyncWorker;
import mirario.diary.journal.sync.provider.DataContract.BookColumns;
import mirario.diary.journal.sync.provider.DataContract.JournalEntriesColumns;
import mirario.diary.journal.sync.provider.DataContract.JournalImagesColumns;
import mirario.diary.journal.sync.provider.DataContract.JournalTemplateMapColumns;
import mirario.diary.journal.sync.provider.DataContract.TemplateInfoColumns;
import mirario.diary.journal.sync.provider.DataContract.TemplatesColumns;

import app.crypto.AppUtils;
import app.crypto.Triple;
import app.journal.JournalEntry;
import app.tags.TemplateItemList;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;
import callbacks.TaskCallback;
import org.threeten.bp.chrono.IsoChronology;
import drive.api.CreateZipFile;
import drive.api.DownloadImages;
import drive.api.DriveClient;
import drive.api.FindImagesFolder;
import drive.api.GetAppDataFolder;
import drive.api.SyncUtils;
import drive.api.UpdateFile;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.DateTimeFormatterBuilder;
import org.threeten.bp.format.FormatStyle;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import logging.Logger;
import prefs.PreferenceStore;
import records.PreferenceRecord;
import app.billing.RefreshPurchasesTask;
import repository.DatabaseExecutor;
import settings.SyncSettings;
import time.DateTime;
import converters.DateUtils2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sync adapter that merges the local diary database with the JSON backup kept on Google Drive.
 */
public final class DriveSyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Resolver that applyBatch uses to run every batch and to send the journal change notification
     * afterwards.
     */
    public ContentResolver resolver;
    /** Batch index of the insert operation created for each remote journal id. */
    public LongSparseArray<Integer> insertedJournalIndexes;
    /** Remote book id to local book id. */
    public LongSparseArray<Long> bookIdMap;
    /**
     * Set from the "sync_trigger_local" bundle flag in onPerformSync. Every progress message and
     * notification broadcast carries it, so the receiver can tell a user-started sync from a
     * background one.
     */
    public boolean triggeredLocally;
    /** Book insert operation to the remote book id it was built from. */
    public HashMap<ContentProviderOperation, Long> bookInsertOps;
    public static final int NONE = 0;

    /**
     * Passes true for auto-initialize to AbstractThreadedSyncAdapter. bookInsertOps stays null
     * until applyRemoteData builds it for the book batch.
     */
    public DriveSyncAdapter(Context context) {
        super(context, true);
        this.insertedJournalIndexes = new LongSparseArray<>();
        this.bookIdMap = new LongSparseArray<>();
        this.resolver = context.getContentResolver();
    }

    @Override
    public final boolean onUnsyncableAccount() {
        return super.onUnsyncableAccount();
    }

    @Override
    public final void onSecurityException(Account account, Bundle bundle, String authority, SyncResult syncResult) {
        super.onSecurityException(account, bundle, authority, syncResult);
    }

    @Override
    public final void onSyncCanceled() {
        super.onSyncCanceled();
    }

    /**
     * Tallies the changes made during one sync. broadcastSyncDone adds the four fields together to
     * decide whether the journal list needs a refresh. resolveTemplate and applyRemoteData
     * increment them while they queue operations, before any batch is applied.
     */
    public static final class SyncCounts {
        public int entryUpdates;
        public int entryInserts;
        public int bookInserts;
        public int deletes;
    }

    /**
     * Finds the local id of a template or queues an insert for it. Returns the local id (or null when the
     * template is inserted in the current batch) and the next batch index.
     */
    public final Pair<String, Integer> resolveTemplate(ArrayList<ContentProviderOperation> operations, JSONObject template, String name, HashMap<String, JSONObject> pendingTemplates, ContentResolver contentResolver, String items, Map<Triple<String, TemplateItemList, String>, String> localTemplateIds, HashMap<Triple<String, TemplateItemList, String>, Integer> pendingTemplateIndexes, int numOperations, SyncCounts syncCounts, HashMap<String, Integer> minVersionByName, Map<String, JSONObject> insertedTemplates, String hidden, Map<ContentProviderOperation, Triple<String, TemplateItemList, String>> templateOpKeys) throws JSONException {
        // Removing the id marks the template as used by an entry. The later pass over templates
        // that no entry referenced then sees only the leftovers. That pass passes a separate map
        // here, so it does not change the map it is iterating.
        pendingTemplates.remove(template.getString("id"));
        // Templates are matched by content: name, parsed item list and hidden flag. A remote
        // template whose content matches a local row reuses that row's id, whatever the remote id
        // is.
        Triple<String, TemplateItemList, String> triple = new Triple<>(name, TemplateItemList.fromJson(items), hidden);
        // The template already has a local id, possibly recorded by applyBatch from an earlier
        // batch. No operation is added, and the batch index stays where it was.
        if (localTemplateIds.containsKey(triple)) {
            return new Pair<>(localTemplateIds.get(triple), numOperations);
        }
        // The same content is already queued for insert in this batch. A null id tells the caller
        // to back-reference the index stored in pendingTemplateIndexes.
        if (pendingTemplateIndexes.containsKey(triple)) {
            return new Pair<>(null, numOperations);
        }
        // This check looks only at the name, so a template whose content differs from every local
        // version is still versioned against the local rows that share its name.
        Cursor cursor = contentResolver.query(TemplatesColumns.CONTENT_URI, new String[]{"id"}, "name = ?", new String[]{name}, "id LIMIT 1");
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        int numOps;
        // No local template has this name, so the server copy is inserted with its own version. A
        // null version makes addTemplateInsert read the version from the JSON.
        if (!exists) {
            addTemplateInsert(operations, template, null, syncCounts, insertedTemplates);
            // The stored index lets later journal-template rows in this batch back-reference the
            // new row. The op-to-key entry lets applyBatch turn the returned URI into a local id
            // for this content.
            pendingTemplateIndexes.put(triple, numOperations);
            templateOpKeys.put(operations.get(numOperations), triple);
            numOps = numOperations + 1;
        } else {
            // Newest local version of this name, together with its update time.
            cursor = contentResolver.query(TemplatesColumns.CONTENT_URI, new String[]{"version", "updated"}, "name = ?", new String[]{name}, "version DESC LIMIT 1");
            cursor.moveToFirst();
            Pair<Integer, DateTime> pair = new Pair<>(cursor.getInt(0), DateUtils2.parseDateTime(cursor.getString(1)));
            cursor.close();
            // An earlier template of the same name queued during this sync may be newer than what
            // the database shows. The later of the two update times becomes the one to compare
            // against, along with its version.
            if (insertedTemplates.containsKey(name)) {
                JSONObject insertedTemplate = insertedTemplates.get(name);
                DateTime insertedUpdated = DateUtils2.parseDateTime(insertedTemplate.getString("updated"));
                pair = insertedUpdated.isAfter(pair.second) ? new Pair<Integer, DateTime>(insertedTemplate.getInt("version"), insertedUpdated) : pair;
            }
            DateTime serverUpdated = DateUtils2.parseDateTime(template.getString("updated"));
            // A missing server timestamp is replaced with a time just before now. The server copy
            // then normally counts as newer than the stored one.
            if (serverUpdated == null) {
                Logger.info("null serverTemplate updated during sync");
                serverUpdated = DateTime.now().minus(1L);
            }
            // For example, if the newest local version is 3 and was updated yesterday while the
            // server copy was updated today, the server copy is inserted as version 4.
            if (serverUpdated.isAfter(pair.second)) {
                // Server copy is newer: store it as the next version.
                addTemplateInsert(operations, template, Integer.valueOf(pair.first.intValue() + 1), syncCounts, insertedTemplates);
                pendingTemplateIndexes.put(triple, numOperations);
                templateOpKeys.put(operations.get(numOperations), triple);
                numOps = numOperations + 1;
            } else {
                // Local copy is newer: store the server copy below the lowest known version.
                cursor = contentResolver.query(TemplatesColumns.CONTENT_URI, new String[]{"version"}, "name = ?", new String[]{name}, "version ASC LIMIT 1");
                cursor.moveToFirst();
                int version = cursor.getInt(0);
                cursor.close();
                if (minVersionByName.containsKey(name)) {
                    version = Math.min(minVersionByName.get(name).intValue() - 1, version - 1);
                    minVersionByName.put(name, Integer.valueOf(version));
                } else {
                    version--;
                    minVersionByName.put(name, Integer.valueOf(version));
                }
                addTemplateInsert(operations, template, Integer.valueOf(version), syncCounts, insertedTemplates);
                pendingTemplateIndexes.put(triple, numOperations);
                templateOpKeys.put(operations.get(numOperations), triple);
                numOps = numOperations + 1;
            }
        }
        // An id is returned only when one was already known. A row queued here gets its id only
        // when the batch is applied, so the caller uses the back-reference instead.
        return new Pair<>(null, numOps);
    }

    /**
     * Returns true only for a Drive JSON response whose first error reason is
     * "storageQuotaExceeded". In that case it broadcasts a retry event with the storage message
     * and status 4, and it saves the storage-exceeded flag. Every other exception returns false,
     * leaving the handling to the caller.
     */
    public static boolean handleQuotaException(DriveSyncAdapter driveSyncAdapter, Exception exception) {
        if (exception instanceof GoogleJsonResponseException) {
            GoogleJsonResponseException responseException = (GoogleJsonResponseException) exception;
            Logger.warn(responseException, "status code: %s", responseException.getStatusCode());
            GoogleJsonError googleJsonError = responseException.getDetails();
            if (googleJsonError != null) {
                List<GoogleJsonError.ErrorInfo> errors = googleJsonError.getErrors();
                if (errors != null && !errors.isEmpty()) {
                    String reason = errors.get(0).getReason();
                    if (reason != null && reason.equals("storageQuotaExceeded")) {
                        Logger.info("drive storage exceeded");
                        driveSyncAdapter.broadcastExceptionRetry(driveSyncAdapter.getContext().getString(R.string.exception_storage_exceeded), exception, Integer.valueOf(4));
                        SyncSettings settings = new SyncSettings(driveSyncAdapter.getContext());
                        settings.setStorageExceeded(true);
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Serializes the JournalEntry, Template, JournalTemplate, TemplateInfo, Book and JournalImage
     * tables under the keys that applyRemoteData reads back, with file version 1. A null fileId
     * means no sync file exists yet, so one is created in the given folder and then filled.
     * Otherwise the zipped JSON replaces the content of the existing file. The returned task can
     * be followed by the image upload.
     */
    public static Task uploadLocalData(DriveSyncAdapter driveSyncAdapter, String fileId, String fileName, boolean syncImages, DriveClient driveClient, File file) {
        driveSyncAdapter.notifyProgress(driveSyncAdapter.getContext().getString(R.string.uploading_data));
        // The database file is opened read-only by path rather than through the content provider.
        // It is closed once all six tables have been turned into JSON.
        SQLiteDatabase openDatabase = SQLiteDatabase.openDatabase(driveSyncAdapter.getContext().getDatabasePath("mirario.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        JSONArray entryJSONArray = SyncUtils.tableToJson(openDatabase, "JournalEntry");
        JSONArray templateJSONArray = SyncUtils.tableToJson(openDatabase, "Template");
        JSONArray tagsJSONArray = SyncUtils.tableToJson(openDatabase, "JournalTemplate");
        JSONArray templateInfoJSONArray = SyncUtils.tableToJson(openDatabase, "TemplateInfo");
        JSONArray bookJSONArray = SyncUtils.tableToJson(openDatabase, "Book");
        JSONArray imageJSONArray = SyncUtils.tableToJson(openDatabase, "JournalImage");
        JSONObject jSONObject = new JSONObject();
        // A failed put is only logged. The upload then goes ahead with whichever keys had been
        // added.
        try {
            jSONObject.put("version", 1);
            jSONObject.put("JournalEntry", entryJSONArray);
            jSONObject.put("book", bookJSONArray);
            jSONObject.put("template", templateJSONArray);
            jSONObject.put("journalTemplate", tagsJSONArray);
            jSONObject.put("TemplateInfo", templateInfoJSONArray);
            jSONObject.put("journalImage", imageJSONArray);
        } catch (JSONException e) {
            Logger.error(e, "error");
        }
        openDatabase.close();
        Task task;
        if (fileId == null) {
            task = Tasks.call(driveClient.executor, new CreateZipFile(driveClient, file.getId(), fileName)).continueWithTask(new JsonZipUploadContinuation(fileName, jSONObject, driveClient));
        } else {
            InputStream zippedStream;
            InputStream byteArrayInputStream = new ByteArrayInputStream(jSONObject.toString().getBytes(StandardCharsets.UTF_8));
            try {
                // A zipping failure is rethrown unchecked, so this call fails instead of returning
                // a task.
                zippedStream = AppUtils.zipStream(byteArrayInputStream);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            task = Tasks.call(driveClient.executor, new UpdateFile(driveClient, fileName, "application/zip", zippedStream, fileId));
        }
        // Image paths come from the serialized image table, and the set drops duplicates. The
        // folder step is chained with onSuccessTask, so it runs only after the data upload
        // succeeds and only when at least one path exists.
        if (syncImages) {
            HashSet<String> imagePaths = new HashSet<>();
            JSONArray optJSONArray = jSONObject.optJSONArray("journalImage");
            if (optJSONArray != null) {
                for (int i = 0; i < optJSONArray.length(); i++) {
                    try {
                        imagePaths.add(optJSONArray.getJSONObject(i).getString("path"));
                    } catch (JSONException e) {
                        Logger.warn(e, "Error");
                    }
                }
            }
            if (!imagePaths.isEmpty()) {
                task = task.onSuccessTask(new FolderLookupContinuation(driveSyncAdapter, driveClient, file, imagePaths));
            }
        }
        return task;
    }

    /**
     * Turns the downloaded backup into provider operations and reports how many were queued
     * through syncCounts. Books are applied first so that remote book ids can be mapped to local
     * ids before any entry refers to them. Then come entries with their template-map and image
     * rows, then unreferenced templates, then template colours. Last, image files are reconciled,
     * and the method returns either the download task chain or a task that simply runs a
     * NullCallable.
     */
    public static Task applyRemoteData(DriveSyncAdapter driveSyncAdapter, String content, SyncResult syncResult, SyncCounts syncCounts, boolean syncImages, String folderId) throws JSONException, SyncDataException {
        ContentResolver contentResolver = driveSyncAdapter.getContext().getContentResolver();
        // A null or empty body is treated as a damaged backup rather than as an empty one.
        if (content == null || content.equals("")) {
            throw new SyncDataException("Sync file on Google Drive has incomplete or missing data");
        }
        JSONObject syncData = new JSONObject(content);
        int fileVersion = syncData.optInt("version");
        // optInt yields 0 when the key is missing, so a file without a version also gets the
        // upgrade message. A version above 1 comes from a newer file format. Negative versions
        // pass this check and are reported as below the minimum by the next one.
        if (fileVersion == 0 || fileVersion > 1) {
            throw new RuntimeException(driveSyncAdapter.getContext().getString(R.string.sync_upgrade));
        }
        if (fileVersion < 0) {
            driveSyncAdapter.notifyProgress(driveSyncAdapter.getContext().getResources().getString(R.string.sync_minimum));
            throw new SyncDataException(driveSyncAdapter.getContext().getResources().getString(R.string.sync_minimum));
        }
        // These three arrays are required; getJSONArray throws JSONException when any of them is
        // missing.
        JSONArray templates = syncData.getJSONArray("template");
        JSONArray entries = syncData.getJSONArray("JournalEntry");
        JSONArray books = syncData.getJSONArray("book");
        HashMap<String, JSONObject> templatesById = new HashMap<>();
        for (int i = 0; i < templates.length(); i++) {
            JSONObject template = (JSONObject) templates.get(i);
            templatesById.put(template.getString("id"), template);
        }
        HashMap<String, Integer> minVersionByName = new HashMap<>();
        HashMap<String, JSONObject> pendingTemplatesById = new HashMap<>();
        // Every remote template starts as pending, and resolveTemplate removes each one an entry
        // uses. minVersionByName holds the lowest remote version for each name. For example,
        // versions "5" and "3" for one name give 3. Versions are stored as strings and parsed
        // here.
        for (int i = 0; i < templates.length(); i++) {
            JSONObject template = (JSONObject) templates.get(i);
            pendingTemplatesById.put(template.getString("id"), template);
            String name = template.getString("name");
            int version = Integer.parseInt(template.getString("version"));
            if (minVersionByName.containsKey(name)) {
                minVersionByName.put(name, Integer.valueOf(Math.min(minVersionByName.get(name).intValue(), version)));
            } else {
                minVersionByName.put(name, Integer.valueOf(version));
            }
        }
        // Maps template content to its local id. applyBatch adds the ids of newly inserted
        // templates, so later batches reuse those rows instead of inserting them again.
        Cursor query = contentResolver.query(TemplatesColumns.CONTENT_URI, new String[]{"id", "name", "items", "hidden"}, null, null, null);
        HashMap<Triple<String, TemplateItemList, String>, String> localTemplateIds = new HashMap<>();
        while (query.moveToNext()) {
            localTemplateIds.put(new Triple<>(query.getString(1), TemplateItemList.fromJson(query.getString(2)), query.getString(3)), query.getString(0));
        }
        query.close();
        HashMap<ContentProviderOperation, Triple<String, TemplateItemList, String>> templateOpKeys = new HashMap<>();
        query = contentResolver.query(TemplateInfoColumns.CONTENT_URI, new String[]{"template_name", "updated"}, null, null, null);
        HashMap<String, DateTime> localTemplateInfoUpdated = new HashMap<>();
        while (query.moveToNext()) {
            localTemplateInfoUpdated.put(query.getString(0), DateUtils2.parseDateTime(query.getString(1)));
        }
        query.close();
        HashMap<String, JSONObject> insertedTemplates = new HashMap<>();
        // Remote entries whose local copy was kept. Their remote images are not downloaded later.
        HashSet<Long> skippedJournalIds = new HashSet<>();
        // Local entries are keyed by the raw date string and the local book id, so a remote entry
        // is matched by date within its book, not by its id. Deleted rows are included, so a
        // remote entry can revive or update them.
        query = contentResolver.query(JournalEntriesColumns.CONTENT_URI, new String[]{"date", "book_id", "updated", "deleted", "id"}, null, null, null);
        HashMap<Pair<String, Long>, JournalEntry> localEntries = new HashMap<>();
        while (query.moveToNext()) {
            JournalEntry localEntry = new JournalEntry();
            String date = query.getString(0);
            localEntry.id = query.getLong(4);
            long localBookId = query.getLong(1);
            localEntry.bookId = localBookId;
            localEntry.date = DateUtils2.parseDate(date);
            localEntry.deleted = query.getInt(3) == 1;
            localEntry.updated = DateUtils2.parseDateTime(query.getString(2));
            localEntries.put(new Pair<>(date, localBookId), localEntry);
        }
        query.close();
        HashMap<Triple<String, TemplateItemList, String>, Integer> pendingTemplateIndexes = new HashMap<>();
        HashMap<Long, List<Pair<Integer, JSONObject>>> templatesByJournal = new HashMap<>();
        HashMap<Long, List<Pair<Integer, JSONObject>>> imagesByJournal = new HashMap<>();
        // Files without a journalTemplate array keep a single template_id on each entry, which is
        // read when the entry is processed. Images are grouped only when this array exists.
        if (syncData.has("journalTemplate")) {
            JSONArray journalTemplateArray = syncData.getJSONArray("journalTemplate");
            for (int i = 0; i < journalTemplateArray.length(); i++) {
                JSONObject journalTemplate = journalTemplateArray.getJSONObject(i);
                Long journalId = Long.valueOf(journalTemplate.getLong("journal_id"));
                String templateId = journalTemplate.getString("template_id");
                Integer displayOrder = Integer.valueOf(journalTemplate.getInt("template_display_order"));
                List<Pair<Integer, JSONObject>> list = templatesByJournal.containsKey(journalId) ? templatesByJournal.get(journalId) : new ArrayList<Pair<Integer, JSONObject>>();
                JSONObject template = templatesById.get(templateId);
                list.add(new Pair<>(displayOrder, template));
                templatesByJournal.put(journalId, list);
            }
            // Each journal's list is sorted with AscendingPairComparator before use. The display
            // order written later is renumbered from 0 in that list order.
            for (List list : templatesByJournal.values()) {
                Collections.sort(list, new AscendingPairComparator());
            }
            JSONArray imageArray = syncData.optJSONArray("journalImage");
            if (imageArray != null) {
                for (int i = 0; i < imageArray.length(); i++) {
                    JSONObject image = imageArray.getJSONObject(i);
                    Long journalId = Long.valueOf(image.getLong("journal_id"));
                    Integer displayOrder = Integer.valueOf(image.getInt("display_order"));
                    List<Pair<Integer, JSONObject>> list;
                    if (imagesByJournal.containsKey(journalId)) {
                        list = imagesByJournal.get(journalId);
                    } else {
                        list = new ArrayList<>();
                    }
                    list.add(new Pair<>(displayOrder, image));
                    imagesByJournal.put(journalId, list);
                }
                for (List list : imagesByJournal.values()) {
                    Collections.sort(list, new PairFirstOrderComparator());
                }
            }
        }
        HashMap<String, JSONObject> templateInfoByName = new HashMap<>();
        JSONArray templateInfoArray = syncData.optJSONArray("TemplateInfo");
        if (templateInfoArray != null) {
            for (int i = 0; i < templateInfoArray.length(); i++) {
                JSONObject templateInfo = templateInfoArray.getJSONObject(i);
                templateInfoByName.put(templateInfo.getString("template_name"), templateInfo);
            }
        }
        // Local books are keyed by name, so remote and local books are matched by name only.
        query = contentResolver.query(BookColumns.CONTENT_URI, new String[]{"id", "name", "updated", "deleted"}, null, null, null);
        HashMap<String, Triple<DateTime, Long, Integer>> localBooks = new HashMap<>();
        while (query.moveToNext()) {
            localBooks.put(query.getString(1), new Triple<>(DateUtils2.parseDateTime(query.getString(2)), Long.valueOf(query.getLong(0)), Integer.valueOf(query.getInt(3))));
        }
        query.close();
        // This first pass maps the remote ids of books that already exist locally. The book batch
        // below adds the ids of newly inserted books.
        for (int i = 0; i < books.length(); i++) {
            JSONObject book = books.getJSONObject(i);
            String name = book.getString("name");
            if (localBooks.containsKey(name)) {
                Long remoteId = Long.valueOf(book.getLong("id"));
                Long localId = localBooks.get(name).second;
                driveSyncAdapter.bookIdMap.put(remoteId, localId);
            }
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        driveSyncAdapter.bookInsertOps = new HashMap<>();
        // A book unknown by name is inserted. A known book is overwritten only when its local
        // update time is earlier than the remote one, so on equal times the local copy stays.
        for (int i = 0; i < books.length(); i++) {
            JSONObject book = books.getJSONObject(i);
            String name = book.getString("name");
            DateTime updated = DateUtils2.parseDateTime(book.getString("updated"));
            Triple<DateTime, Long, Integer> localBook = localBooks.get(name);
            if (localBook == null) {
                syncCounts.bookInserts++;
                // The order column name is quoted with backticks because ORDER is an SQL keyword.
                // A missing value defaults to 1.
                ContentProviderOperation operation = ContentProviderOperation.newInsert(BookColumns.CONTENT_URI).withValue("color", book.get("color")).withValue("deleted", book.get("deleted")).withValue("updated", book.get("updated")).withValue("name", book.get("name")).withValue("`order`", Integer.valueOf(book.optInt("`order`", 1))).build();
                // applyBatch uses this map to link each returned book URI back to its remote id,
                // which extends bookIdMap.
                driveSyncAdapter.bookInsertOps.put(operation, Long.valueOf(book.getLong("id")));
                operations.add(operation);
            } else {
                DateTime localUpdated = localBook.first;
                Long localId = localBook.second;
                Integer localDeleted = localBook.third;
                if (localUpdated.isBefore(updated)) {
                    operations.add(ContentProviderOperation.newUpdate(BookColumns.CONTENT_URI.buildUpon().appendPath(String.valueOf(localId)).build()).withValue("color", book.get("color")).withValue("deleted", book.get("deleted")).withValue("updated", book.get("updated")).withValue("name", book.get("name")).withValue("`order`", Integer.valueOf(book.optInt("`order`", 1))).build());
                }
            }
        }
        if (!operations.isEmpty()) {
            // Books get a batch of their own, before any entry, so that bookIdMap is complete when
            // entries translate their book_id. The template maps passed in are empty because this
            // batch inserts no templates.
            driveSyncAdapter.applyBatch(operations, new HashMap<>(), new HashMap<>(), syncResult);
        }
        driveSyncAdapter.bookInsertOps.clear();
        driveSyncAdapter.bookInsertOps = null;
        operations.clear();
        // Counts the operations in the current batch. The count is also the index of the next
        // operation, which back-references point to.
        int numOperations = 0;
        for (int i = 0; i < entries.length(); i++) {
            // Apply in batches of about 50 operations.
            if (numOperations >= 50) {
                driveSyncAdapter.applyBatch(operations, localTemplateIds, templateOpKeys, syncResult);
                pendingTemplateIndexes.clear();
                operations.clear();
                numOperations = 0;
            }
            syncResult.stats.numEntries++;
            JSONObject entry = entries.getJSONObject(i);
            String date = entry.getString("date");
            Long remoteBookId = Long.valueOf(entry.getLong("book_id"));
            Long journalId = Long.valueOf(entry.getLong("id"));
            // A remote book id with no local match leaves bookId null. The entry is then treated
            // as new and inserted with a null book_id.
            Long bookId = driveSyncAdapter.bookIdMap.get(remoteBookId.longValue());
            JournalEntry localEntry;
            if (bookId != null) {
                localEntry = localEntries.get(new Pair<>(date, bookId));
            } else {
                localEntry = null;
            }
            DateTime updated = DateUtils2.parseDateTime(entry.getString("updated"));
            // The local copy wins when it is not older than the remote one, ties included. Neither
            // its template rows nor its image rows are touched.
            if (localEntry != null && !localEntry.updated.isBefore(updated)) {
                skippedJournalIds.add(journalId);
            } else {
                if (localEntry != null) {
                    Uri uri = JournalEntriesColumns.CONTENT_URI.buildUpon().appendPath(String.valueOf(localEntry.id)).build();
                    syncCounts.entryUpdates++;
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(uri).withValue("date", entry.get("date")).withValue("userInputs", entry.get("userInputs")).withValue("updated", entry.get("updated")).withValue("deleted", entry.opt("deleted")).withValue("marker_id", entry.opt("marker_id")).withValue("markers", entry.opt("markers"));
                    builder.withValue("book_id", bookId);
                    operations.add(builder.build());
                } else {
                    syncCounts.entryInserts++;
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(JournalEntriesColumns.CONTENT_URI).withValue("date", entry.get("date")).withValue("userInputs", entry.get("userInputs")).withValue("updated", entry.get("updated")).withValue("deleted", entry.opt("deleted")).withValue("marker_id", entry.opt("marker_id")).withValue("markers", entry.opt("markers"));
                    builder.withValue("book_id", bookId);
                    operations.add(builder.build());
                    // Records the batch position of the insert so that this entry's template-map
                    // and image rows can back-reference its new id.
                    driveSyncAdapter.insertedJournalIndexes.put(entry.getLong("id"), Integer.valueOf(numOperations));
                }
                numOperations++;
                ArrayList<JSONObject> entryTemplates = new ArrayList<>();
                ArrayList<JSONObject> entryImages = new ArrayList<>();
                if (!syncData.has("journalTemplate")) {
                    entryTemplates.add(templatesById.get(entry.getString("template_id")));
                } else {
                    List<Pair<Integer, JSONObject>> images = imagesByJournal.get(journalId);
                    if (images != null) {
                        for (int k = 0; k < images.size(); k++) {
                            entryImages.add(images.get(k).second);
                        }
                    }
                    List<Pair<Integer, JSONObject>> journalTemplates = templatesByJournal.get(journalId);
                    // Only a deleted entry may lack template rows. In that case the entry row has
                    // already been queued, and its template and image steps are skipped.
                    if (journalTemplates == null) {
                        if (entry.optInt("deleted") != 1) {
                            throw new AssertionError("Data Integrity error: A journal with no template was found");
                        }
                        continue;
                    }
                    for (int k = 0; k < journalTemplates.size(); k++) {
                        entryTemplates.add(journalTemplates.get(k).second);
                    }
                }
                if (localEntry != null) {
                    // The template links of an existing entry are replaced as a whole: its old map
                    // rows are deleted before the remote set is added.
                    operations.add(ContentProviderOperation.newDelete(JournalTemplateMapColumns.CONTENT_URI).withSelection("journal_id = ?", new String[]{String.valueOf(localEntry.id)}).build());
                    numOperations++;
                }
                int displayOrder = 0;
                for (JSONObject template : entryTemplates) {
                    String name = template.getString("name");
                    String items = template.getString("items");
                    String hidden = template.getString("hidden");
                    // resolveTemplate appends at most one template insert, at index numOperations.
                    // It returns either numOperations or numOperations + 1.
                    Pair<String, Integer> resolved = driveSyncAdapter.resolveTemplate(operations, template, name, pendingTemplatesById, contentResolver, items, localTemplateIds, pendingTemplateIndexes, numOperations, syncCounts, minVersionByName, insertedTemplates, hidden, templateOpKeys);
                    String templateId = resolved.first;
                    int resolvedIndex = resolved.second.intValue();
                    Triple<String, TemplateItemList, String> triple = new Triple<>(name, TemplateItemList.fromJson(items), hidden);
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(JournalTemplateMapColumns.CONTENT_URI);
                    int nextDisplayOrder = displayOrder + 1;
                    ContentProviderOperation.Builder withValue = builder.withValue("template_display_order", Integer.valueOf(displayOrder));
                    // A journal inserted in this batch is referenced by its operation index.
                    Integer journalIndex = driveSyncAdapter.insertedJournalIndexes.get(journalId.longValue());
                    // An entry inserted in this sync is referenced through its batch index.
                    // Otherwise localEntry is non-null here, because an entry without a local
                    // match is always inserted.
                    if (journalIndex != null) {
                        withValue.withValueBackReference("journal_id", journalIndex.intValue());
                    } else {
                        withValue.withValue("journal_id", Long.valueOf(localEntry.id));
                    }
                    ContentProviderOperation.Builder withTemplate;
                    if (templateId != null) {
                        withTemplate = withValue.withValue("template_id", templateId);
                    } else {
                        // A null id means the template is queued in this batch, so its index must
                        // have been recorded.
                        if (!pendingTemplateIndexes.containsKey(triple)) {
                            throw new AssertionError("Data Integrity Error");
                        }
                        withTemplate = withValue.withValueBackReference("template_id", pendingTemplateIndexes.get(triple).intValue());
                    }
                    operations.add(withTemplate.build());
                    // Steps past the map row just added. For example, at index 7 with a new
                    // template, the template goes at 7, resolveTemplate returns 8, the map row
                    // goes at 8, and the count becomes 9.
                    numOperations = resolvedIndex + 1;
                    displayOrder = nextDisplayOrder;
                }
                // Image rows of the entry are also replaced as a whole: a delete first, then one
                // insert per remote image.
                ContentProviderOperation.Builder newDelete = ContentProviderOperation.newDelete(JournalImagesColumns.CONTENT_URI);
                Integer deleteJournalIndex = driveSyncAdapter.insertedJournalIndexes.get(journalId.longValue());
                if (deleteJournalIndex != null) {
                    // For a new entry the "-1" placeholder is only there to hold the place of
                    // selection argument 0. That argument is replaced by the id produced by the
                    // entry's insert.
                    newDelete.withSelection("journal_id = ?", new String[]{"-1"}).withSelectionBackReference(0, deleteJournalIndex.intValue());
                } else {
                    newDelete.withSelection("journal_id = ?", new String[]{String.valueOf(localEntry.id)});
                }
                operations.add(newDelete.build());
                numOperations++;
                for (int k = 0; k < entryImages.size(); k++) {
                    JSONObject image = entryImages.get(k);
                    String path = image.getString("path");
                    Long imageJournalId = Long.valueOf(image.getLong("journal_id"));
                    // Image display order is renumbered from 0 in the sorted order, ignoring the
                    // stored values.
                    ContentProviderOperation.Builder imageInsert = ContentProviderOperation.newInsert(JournalImagesColumns.CONTENT_URI).withValue("path", path).withValue("display_order", Integer.valueOf(k));
                    // The image's journal_id equals the entry id, because the images were grouped
                    // by it.
                    Integer imageJournalIndex = driveSyncAdapter.insertedJournalIndexes.get(imageJournalId.longValue());
                    if (imageJournalIndex != null) {
                        imageInsert.withValueBackReference("journal_id", imageJournalIndex.intValue());
                    } else {
                        imageInsert.withValue("journal_id", Long.valueOf(localEntry.id));
                    }
                    operations.add(imageInsert.build());
                    numOperations++;
                }
            }
        }
        // Applies the last, partly filled batch of entry operations.
        if (!operations.isEmpty()) {
            driveSyncAdapter.applyBatch(operations, localTemplateIds, templateOpKeys, syncResult);
        }
        operations.clear();
        // Templates that no journal entry referenced.
        HashMap<String, JSONObject> resolvedTemplates = new HashMap<>();
        int numTemplateOps = 0;
        for (JSONObject template : pendingTemplatesById.values()) {
            // Same batch cap and index reset as the entry loop.
            if (numTemplateOps >= 50) {
                driveSyncAdapter.applyBatch(operations, localTemplateIds, templateOpKeys, syncResult);
                pendingTemplateIndexes.clear();
                operations.clear();
                numTemplateOps = 0;
            }
            numTemplateOps = driveSyncAdapter.resolveTemplate(operations, template, template.getString("name"), resolvedTemplates, contentResolver, template.getString("items"), localTemplateIds, pendingTemplateIndexes, numTemplateOps, syncCounts, minVersionByName, insertedTemplates, template.getString("hidden"), templateOpKeys).second.intValue();
        }
        if (!operations.isEmpty()) {
            driveSyncAdapter.applyBatch(operations, localTemplateIds, templateOpKeys, syncResult);
        }
        pendingTemplateIndexes.clear();
        operations.clear();
        // Template info rows are keyed by template name. Unknown names are inserted, and known
        // ones are updated only when the local row is older. The update URI uses the name as its
        // last path segment.
        for (Map.Entry<String, JSONObject> infoEntry : templateInfoByName.entrySet()) {
            String key = infoEntry.getKey();
            JSONObject value = infoEntry.getValue();
            DateTime updated = DateUtils2.parseDateTime(value.getString("updated"));
            if (!localTemplateInfoUpdated.containsKey(key)) {
                operations.add(ContentProviderOperation.newInsert(TemplateInfoColumns.CONTENT_URI).withValue("template_name", key).withValue("color", value.getString("color")).withValue("updated", value.getString("updated")).build());
                localTemplateInfoUpdated.put(key, updated);
            } else if (localTemplateInfoUpdated.get(key).isBefore(updated)) {
                operations.add(ContentProviderOperation.newUpdate(TemplateInfoColumns.CONTENT_URI.buildUpon().appendPath(key).build()).withValue("color", value.get("color")).withValue("updated", value.getString("updated")).build());
            }
        }
        if (!operations.isEmpty()) {
            driveSyncAdapter.applyBatch(operations, localTemplateIds, templateOpKeys, syncResult);
        }
        pendingTemplateIndexes.clear();
        operations.clear();
        // Compares the image paths in the database, after the merge, with the files in the app's
        // private "images" directory.
        Cursor imageCursor = contentResolver.query(JournalImagesColumns.CONTENT_URI, new String[]{"path"}, null, null, null);
        HashSet<String> localImagePaths = new HashSet<>();
        if (imageCursor != null) {
            while (imageCursor.moveToNext()) {
                localImagePaths.add(imageCursor.getString(0));
            }
            imageCursor.close();
        }
        java.io.File dir = new ContextWrapper(driveSyncAdapter.getContext()).getDir("images", Context.MODE_PRIVATE);
        Set<String> missingImages = new HashSet<>();
        if (dir != null && dir.exists()) {
            String[] files = dir.list();
            if (files != null) {
                HashSet<String> storedImages = new HashSet<>(Arrays.asList(files));
                // Paths that the database refers to but for which no file exists.
                missingImages = new HashSet<>(localImagePaths);
                missingImages.removeAll(storedImages);
                // Files no journal refers to any more are deleted.
                storedImages.removeAll(localImagePaths);
                for (String path : storedImages) {
                    AppUtils.deleteImageFile(driveSyncAdapter.getContext(), path);
                }
            }
        }
        HashSet<String> imagesToDownload = new HashSet<>();
        // Downloads happen only when image sync is on. The list is the missing files plus the
        // remote images of entries that were not skipped, minus every file already on disk.
        if (syncImages) {
            imagesToDownload.addAll(missingImages);
            JSONArray remoteImages = syncData.optJSONArray("journalImage");
            if (remoteImages != null) {
                for (int i = 0; i < remoteImages.length(); i++) {
                    JSONObject image = remoteImages.getJSONObject(i);
                    if (!skippedJournalIds.contains(Long.valueOf(image.getLong("journal_id")))) {
                        imagesToDownload.add(image.getString("path"));
                    }
                }
                if (dir != null && dir.exists()) {
                    String[] files = dir.list();
                    if (files != null) {
                        imagesToDownload.removeAll(new HashSet<>(Arrays.asList(files)));
                    }
                }
            }
        }
        Task task;
        if (!imagesToDownload.isEmpty()) {
            Context context = driveSyncAdapter.getContext();
            boolean triggeredLocally = driveSyncAdapter.triggeredLocally;
            // Builds a separate Drive client from the last signed-in account for the download.
            DriveClient driveClient = DriveClient.create(context, GoogleSignIn.getLastSignedInAccount(context));
            java.io.File imagesDir = new ContextWrapper(context).getDir("images", Context.MODE_PRIVATE);
            if (imagesDir.exists()) {
                imagesToDownload.removeAll(Arrays.asList(imagesDir.list()));
            }
            String folderQuery = driveClient.spacesFor(driveClient.useDriveSpace);
            // Finds the images folder within folderId, then downloads the listed files. The
            // TaskCallback is chained for the pictures-downloaded event, but the returned task is
            // the download chain, not that callback.
            task = Tasks.call(driveClient.executor, new FindImagesFolder(driveClient, folderQuery, folderId)).continueWithTask(new DownloadImages(driveClient, imagesToDownload, context, syncCounts, triggeredLocally));
            task.continueWithTask(new TaskCallback(driveSyncAdapter, TaskCallback.PICTURES_DOWNLOADED));
        } else {
            // Nothing to download: the returned task only runs NullCallable on the main thread.
            task = Tasks.call(TaskExecutors.MAIN_THREAD, new NullCallable());
        }
        return task;
    }

    /**
     * Lists the Drive folder given by file, then passes the listing, the local images directory
     * and the wanted paths on to LocalFilesUploadTask.
     */
    public static Task uploadImages(DriveSyncAdapter driveSyncAdapter, DriveClient driveClient, File file, Set<String> imagePaths) {
        java.io.File dir = new ContextWrapper(driveSyncAdapter.getContext()).getDir("images", Context.MODE_PRIVATE);
        return driveClient.listFiles(file.getId(), null).continueWithTask(new LocalFilesUploadTask(driveSyncAdapter, driveClient, imagePaths, dir, file));
    }

    /**
     * Counts each call in syncResult's numUpdates, which also shows up in the progress text as
     * "Batch: n". After the batch runs, each result URI is split by '/'. A path such as
     * "/templates/12" gives ["", "templates", "12"], so the new id is stored under the op's
     * content key. A "/book/5" result extends bookIdMap through bookInsertOps. Any failure is
     * logged and rethrown unchecked, which aborts the sync.
     */
    public final void applyBatch(ArrayList<ContentProviderOperation> operations, Map<Triple<String, TemplateItemList, String>, String> templateIds, Map<ContentProviderOperation, Triple<String, TemplateItemList, String>> templateOpKeys, SyncResult syncResult) {
        syncResult.stats.numUpdates++;
        notifyProgress(getContext().getString(R.string.apply_update) + "\n\nBatch: " + syncResult.stats.numUpdates);
        try {
            ContentProviderResult[] results = this.resolver.applyBatch("mirario.diary.journal.sync", operations);
            if (results.length != operations.size()) {
                // Results are matched to operations by position, so the two arrays must have the
                // same size.
                throw new IllegalStateException("batch and contentProviderResults not the same size!" + results.length + " " + operations.size());
            }
            // Record the local ids of inserted templates and books.
            for (int i = 0; i < operations.size(); i++) {
                Uri uri = results[i].uri;
                if (uri != null) {
                    String path = uri.getPath();
                    if (path != null) {
                        String[] split = path.split("/");
                        if (split[1].equals("templates")) {
                            templateIds.put(templateOpKeys.get(operations.get(i)), split[2]);
                        } else if (split[1].equals("book")) {
                            String id = split[2];
                            Long remoteBookId = this.bookInsertOps.get(operations.get(i));
                            if (remoteBookId != null) {
                                this.bookIdMap.put(remoteBookId.longValue(), Long.valueOf(split[2]));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e, "Exception when applying db updates");
            throw new RuntimeException("Exception when applying db updates", e);
        }
        // Observers of journal entries are notified after each successful batch, not once at the
        // end.
        this.resolver.notifyChange(JournalEntriesColumns.CONTENT_URI, null, false);
    }

    /**
     * Progress text goes out together with the local-trigger flag, so the receiver can decide how
     * to show it.
     */
    public final void notifyProgress(String message) {
        SyncUtils.postProgress(getContext(), message, this.triggeredLocally);
    }

    /**
     * Sent when no Google account is signed in, so the receiver can ask the user to sign in.
     */
    public final void broadcastSignInRequired() {
        Intent intent = new Intent("mirario.diary.journal.ACTION_SYNC_NOTIFICATION");
        intent.putExtra("sync_trigger_local", this.triggeredLocally);
        intent.putExtra("sync_event", "sync_event_signin_required");
        getContext().sendBroadcast(intent);
    }

    /**
     * The cause's message, when there is one, is added as detail. Any failure while broadcasting
     * is only logged, so the caller's error path carries on.
     */
    public final void broadcastExceptionRetry(String message, Exception exception, Integer statusCode) {
        try {
            Intent intent = new Intent("mirario.diary.journal.ACTION_SYNC_NOTIFICATION");
            intent.putExtra("sync_trigger_local", this.triggeredLocally);
            intent.putExtra("sync_event", "sync_event_exception_retry");
            intent.putExtra("sync_status_message", message);
            intent.putExtra("sync_status_code", statusCode);
            if (!(exception == null || exception.getCause() == null || exception.getCause().getMessage() == null)) {
                intent.putExtra("sync_status_message_detail", exception.getCause().getMessage());
            }
            getContext().sendBroadcast(intent);
        } catch (Exception e) {
            Logger.error(e, "broadcastExceptionEvent");
        }
    }

    /**
     * When another component triggered the sync, a purchase refresh is queued on the sync
     * repository's executor and SyncWorker's pending flag is cleared. The current time is
     * formatted as a localized medium date and time and saved as "last_sync", but only while sync
     * is enabled. The journal-refresh extra is true when any count is above zero, and it is left
     * out when syncCounts is null.
     */
    public static void broadcastSyncDone(DriveSyncAdapter driveSyncAdapter, SyncCounts syncCounts, boolean triggeredByOthers) {
        String doneMessage = driveSyncAdapter.getContext().getString(R.string.success_upload_sync);
        if (triggeredByOthers) {
            Context applicationContext = driveSyncAdapter.getContext().getApplicationContext();
            if (applicationContext != null) {
                DatabaseExecutor syncRepository = ((DiaryApplication) applicationContext).getSyncRepository();
                syncRepository.executor.execute(new RefreshPurchasesTask(((DiaryApplication) applicationContext).getBillingLifecycle()));
            }
            SyncWorker.syncPending = false;
        }
        PreferenceStore<PreferenceRecord> settings = new SyncSettings(driveSyncAdapter.getContext());
        DateTime now = DateTime.now();
        FormatStyle defaultFormatter = FormatStyle.MEDIUM;
        DateTimeFormatterBuilder formatterBuilder = new DateTimeFormatterBuilder();
        formatterBuilder.appendLocalized(defaultFormatter, defaultFormatter);
        DateTimeFormatter formatter = formatterBuilder.toFormatter();
        IsoChronology calendarSystem = IsoChronology.INSTANCE;
        String lastSync = formatter.withChronology(calendarSystem).format(now.value);
        if (settings.isEnabled()) {
            settings.putString("last_sync", lastSync);
        }
        Intent intent = new Intent("mirario.diary.journal.ACTION_SYNC_NOTIFICATION");
        intent.putExtra("sync_event", "sync_event_done");
        if (syncCounts != null) {
            intent.putExtra("sync_journal_refresh", syncCounts.deletes + syncCounts.bookInserts + syncCounts.entryInserts + syncCounts.entryUpdates > 0);
        }
        intent.putExtra("sync_status_message", doneMessage);
        intent.putExtra("sync_trigger_local", driveSyncAdapter.triggeredLocally);
        driveSyncAdapter.getContext().sendBroadcast(intent);
    }

    /**
     * A null version means the template's own version is used. For each name, insertedTemplates
     * keeps the queued template with the highest version, and the version written into the JSON
     * object changes with it. For example, with version 4 already recorded, a later insert at
     * version 2 is still queued but leaves the map as it was.
     */
    public final void addTemplateInsert(ArrayList<ContentProviderOperation> operations, JSONObject template, Integer version, SyncCounts syncCounts, Map<String, JSONObject> insertedTemplates) throws JSONException {
        String string = template.getString("name");
        int newVersion = version != null ? version.intValue() : template.getInt("version");
        JSONObject inserted = insertedTemplates.get(string);
        if (inserted == null) {
            template.put("version", newVersion);
            insertedTemplates.put(string, template);
        } else if (newVersion > inserted.getInt("version")) {
            template.put("version", newVersion);
            insertedTemplates.put(string, template);
        }
        operations.add(ContentProviderOperation.newInsert(TemplatesColumns.CONTENT_URI).withValue("name", string).withValue("items", template.getString("items")).withValue("version", Integer.valueOf(newVersion)).withValue("hidden", template.getString("hidden")).withValue("updated", template.getString("updated")).withValue("last_used", template.optString("last_used")).build());
    }

    /**
     * Resets the per-sync maps, then reads the bundle flags; the key "sync_triggere_others" is
     * read as written, and image sync defaults to on. Without a signed-in account it broadcasts
     * that sign-in is required. Otherwise it starts the app data folder lookup and returns at
     * once. The rest of the sync runs in DriveFileFoundListener on the main thread, and failures
     * go to SyncFailureHandler.
     */
    @Override
    public final void onPerformSync(Account account, Bundle bundle, String authority, ContentProviderClient contentProviderClient, SyncResult syncResult) {
        this.insertedJournalIndexes = new LongSparseArray<>();
        this.bookIdMap = new LongSparseArray<>();
        boolean triggeredByOthers = bundle.getBoolean("sync_triggere_others", false);
        this.triggeredLocally = bundle.getBoolean("sync_trigger_local", false);
        boolean syncImages = bundle.getBoolean("sync_images", true);
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(getContext());
        if (signInAccount != null) {
            DriveClient driveClient = DriveClient.create(getContext(), signInAccount);
            notifyProgress(getContext().getString(R.string.connecting));
            Task folderTask = Tasks.call(driveClient.executor, new GetAppDataFolder(driveClient));
            DriveFileFoundListener driveFileFoundListener = new DriveFileFoundListener(this, driveClient, folderTask, syncImages, triggeredByOthers, syncResult);
            folderTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, driveFileFoundListener);
            folderTask.addOnFailureListener(new SyncFailureHandler(this));
            return;
        }
        broadcastSignInRequired();
    }
}
