/*
 * Defines the content URIs of the sync provider. Each is the base authority plus one path segment,
 * and each path matches a pattern that DataProvider registers in its UriMatcher.
 */
package mirario.diary.journal.sync.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class DataContract {

    /**
     * This authority must equal the one DataProvider registers; otherwise no URI here would match.
     */
    public static final Uri BASE_URI = Uri.parse("content://mirario.diary.journal.sync");

    /**
     * The tables key their rows by "id", not by BaseColumns' "_id".
     */
    public static final class JournalEntriesColumns implements BaseColumns {

        // NOTE: content:// + authority + journalentries
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("journalentries").build();

    }

    public static final class TemplatesColumns implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("templates").build();

    }

    /**
     * The path journaltemplatemap is served by DataProvider's JournalTemplate table.
     */
    public static final class JournalTemplateMapColumns implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("journaltemplatemap").build();
    }

    /**
     * DataProvider allows only query, insert and delete on this collection path.
     */
    public static final class JournalImagesColumns implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("journalimages").build();
    }

    public static final class TemplateInfoColumns implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("templateinfo").build();
    }

    /**
     * The book path matches the BOOK code, and book/<id> matches BOOK_ID, which DataProvider
     * accepts only for update.
     */
    public static final class BookColumns implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("book").build();
    }

}
