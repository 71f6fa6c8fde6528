/*
 * Shows a dialog with a book spinner and a range calendar that highlights the days with journal
 * entries, then hands the picked dates and book to the fragment that opened it.
 * BookSpinnerObserver fills the spinner and sets the starting book. observeJournalEntries queries
 * that book's entry dates once and passes them to populateCalendar, which sizes the calendar
 * around them. onItemSelected reloads the days when the user switches books, with selectionCount
 * skipping the first callback. The OK button writes the selection onto the target fragment and
 * opens its context menu, where the export kind taken from exportKey is read.
 */
package app.export.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import app.crypto.AppUtils;
import app.export.ExportSettingsFragment;
import app.journal.Book;
import app.journal.JournalDateAndSaved;
import app.journal.viewmodel.EntryPagingViewModel;
import app.journal.viewmodel.JournalViewModel;
import app.journal.viewmodel.JournalViewModelFactory;
import logging.Logger;
import app.settings.export.SettingsFragment;
import converters.DateUtils2;

import com.savvi.rangedatepicker.CalendarPickerView;

import mirario.diary.journal.DiaryApplication;
import mirario.diary.journal.R;
import mirario.diary.journal.activity.journal.JournalScreenActivity;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.DateTimeFormatterBuilder;
import org.threeten.bp.temporal.TemporalQuery;

import app.calendar2.MonthCellDescriptor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ExportDateRangeFragment extends DialogFragment implements AdapterView.OnItemSelectedListener {
  
  /**
   * Counts onItemSelected calls since the last reset; only calls after the first one reload the
   * calendar.
   */
  public int selectionCount;
  public CalendarPickerView calendarView;
  /**
   * Id of the book whose entry days are shown; while null, BookSpinnerObserver picks the first
   * book and sets it.
   */
  public Long selectedBookId;
  /**
   * Set by BookSpinnerObserver; onItemSelected indexes it by spinner position, and the OK button
   * searches it by id.
   */
  public List<Book> books;
  public JournalViewModelFactory viewModelFactory;
  
  public static final int INITIAL_POSITION;
  /**
   * Key the dialog was opened with; export_text selects the text export, and any other value
   * selects the PDF export on the export screen's fragment.
   */
  public String exportKey;

  static {
    INITIAL_POSITION = 0;
  }
  
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog d = new AlertDialog.Builder(getActivity())
        .create();
    d.show();

    return d;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The factory comes from the application's component graph, and the starting book from the
    // journal screen's current selection.
    viewModelFactory = ((DiaryApplication) getActivity().getApplication())
      .appComponents.viewModelFactoryProvider.get();
    selectedBookId = JournalScreenActivity.selectedBookId;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, null);
    View v = inflater.inflate(R.layout.export_text, container, false);
    Context context = v.getContext();

    // Restore the selected book and the export key after recreation.
    if (savedInstanceState != null) {
      // onSaveInstanceState stores the id only when it is set; when absent the id stays null.
      selectedBookId = savedInstanceState.containsKey("selectedBookId") ? savedInstanceState.getLong("selectedBookId") : null;
      exportKey = savedInstanceState.getString("key");
    }
    else {
      // On first creation the arguments must carry the key, since they are read without a null
      // check.
      exportKey = getArguments().getString("key");
    }
    
    Spinner spinner = (Spinner) v.findViewById(R.id.export_spinner);
    // Observed with the view lifecycle, so the observer stops with the view and runs again for
    // each new book list.
    ViewModelProviders.of(this, viewModelFactory).get(JournalViewModel.class)
      .getBooks().observe(getViewLifecycleOwner(), new BookSpinnerObserver(this, spinner, context));

    calendarView = (CalendarPickerView) v.findViewById(R.id.calendar_view);
    // An empty list with init true lays out the default window without the no-entries toast.
    populateCalendar(calendarView, new ArrayList<>(), true);
    
    // Without a book the days load once BookSpinnerObserver defaults to the first book.
    if (selectedBookId != null) {
      observeJournalEntries(calendarView);
    }
    
    Button okButton = (Button) v.findViewById(R.id.date_pick_done_button);
    okButton.setTextColor(AppUtils.resolveThemeColor(R.attr.colorTextOverColorPrimary, getContext()));
    okButton.setBackgroundColor(AppUtils.getPrimaryColor(getContext()));
    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        List<java.util.Date> selectedDateList = calendarView.getSelectedDates();

        // With no days picked, a message is shown in the dialog and nothing is handed to the
        // target.
        if (selectedDateList.isEmpty()) {
          String text = getString(R.string.no_entries_selected);
          showMessage(ExportDateRangeFragment.this, v.getRootView(), text);
          return;
        }
        else {
          String text = "";
          showMessage(ExportDateRangeFragment.this, v.getRootView(), text);
        }
        
        // The target must be either ExportSettingsFragment or SettingsFragment, because any other
        // type reaches the SettingsFragment cast below.
        Fragment target = getTargetFragment();
        List<Book> books = ExportDateRangeFragment.this.books;
        Long selectedBookId = ExportDateRangeFragment.this.selectedBookId;
        // Find the selected book; stays null when it is not in the list.
        Book b = null;
        for (Iterator i = books.iterator(); i.hasNext(); ) {
          Book candidate = (Book) i.next();
          if (candidate.id.equals(selectedBookId)) {
            b = candidate;
            break;
          }
        }
        String exportKey = ExportDateRangeFragment.this.exportKey;

        // The dates and book, which may be null, are set on the target before its context menu
        // opens, so the menu sees them.
        // The export screen's fragment offers text or PDF in its menu, by the key it was opened with.
        if (target instanceof ExportSettingsFragment) {
          ExportSettingsFragment exportFragment = (ExportSettingsFragment) target;
          exportFragment.selectedDates = new ArrayList<>(selectedDateList);
          exportFragment.book = b;
          exportFragment.exportKind = exportKey.equals("export_text") ? "text_export" : "pdf_export";
          exportFragment.registerForContextMenu(exportFragment.getView());
          exportFragment.getActivity().openContextMenu(exportFragment.getView());
          ExportDateRangeFragment.this.dismiss();
          return;
        }
        SettingsFragment targetFragment = (SettingsFragment) target;
        targetFragment.selectedDates = selectedDateList;
        targetFragment.book = b;
        int size = selectedDateList.size();
        // Only the text key logs an analytics event with the number of picked days and sets the
        // export kind; for other keys the SettingsFragment keeps the kind it already had.
        if (exportKey.equals("export_text")) {
          try {
            Bundle analyticsBundle = new Bundle();
            analyticsBundle.putInt("size", size);
            targetFragment.analytics.logEvent("EXPORT_TEXT_SELECT", analyticsBundle);
          } catch (Exception e) {
            // A failure while logging is recorded and does not stop the export.
            Logger.logException(e);
          }
          targetFragment.exportKind = "text_export";
        }
        // The menu is registered and opened only after the dates and book are set on the target,
        // and the dialog closes afterwards.
        targetFragment.registerForContextMenu(targetFragment.getView());
        targetFragment.getActivity().openContextMenu(targetFragment.getView());
        ExportDateRangeFragment.this.dismiss();
      }
    });
    
    return v;
  }

  /**
   * Writes the text, in the theme's accent colour, into the calendar_message view found under the
   * given root view.
   */
  public static void showMessage(ExportDateRangeFragment fragment, View v, String text) {
    TextView message = (TextView) v.findViewById(R.id.calendar_message);
    Context context = fragment.getContext();
    message.setTextColor(AppUtils.resolveThemeColor(R.attr.colorAccent, context));
    message.setText(text);
  }

  public final void observeJournalEntries(CalendarPickerView calendarView) {

    // Getting this view model through the factory is what assigns the static database read on the
    // next line, when the view model is first created.
    EntryPagingViewModel epvm = ViewModelProviders.of(this,
      viewModelFactory)
      .get(EntryPagingViewModel.class);
    final LiveData<List<JournalDateAndSaved>> entries =
      EntryPagingViewModel.database.journalEntryDao.getDatesSaved(selectedBookId);
    // The observer removes itself on its first delivery, so each call gives one snapshot for the
    // current selectedBookId, and later database changes do not redraw the calendar.
    entries.observe(getViewLifecycleOwner(), new Observer<List<JournalDateAndSaved>>() {
      @Override
      public void onChanged(List<JournalDateAndSaved> journalDateAndSaveds) {
        entries.removeObserver(this);
        // A null result is logged and leaves the calendar as it was.
        if (journalDateAndSaveds == null) {
          Logger.log("null journal entries");
          return;
        }
        else {
          // The dates are turned into text here and parsed back into Date objects in
          // populateCalendar.
          ArrayList<String> dates = new ArrayList<>();
          for (JournalDateAndSaved journalEntry : journalDateAndSaveds) {
            dates.add(DateUtils2.formatDate(journalEntry.date));
          }
          int position = INITIAL_POSITION;
          populateCalendar(calendarView, dates, false);
        }
      }
    });
  }

  /**
   * Rebuilds the calendar. With no dates it shows a window from one month ago to seven days ahead,
   * with a toast unless init is true; otherwise it spans the entries and highlights each entry
   * day.
   */
  public final void populateCalendar(CalendarPickerView calendarView, ArrayList<String> dates, boolean init) {
    Date startDate, endDate;

    Context context = getContext();
    // Dark mode follows the dark_mode preference, which counts as false when unset.
    calendarView
      .setDarkMode(PreferenceManager.getDefaultSharedPreferences(context)
      .getBoolean("dark_mode", false));

    List<Date> entryDates = new ArrayList<>();
    Context c = getContext();
    if (dates.isEmpty()) {
      if (!init) {
        Toast.makeText(c, R.string.export_requires_journal, Toast.LENGTH_SHORT).show();
      }
      calendarView.init(new Date(OffsetDateTime.now().plusMonths(-1L).toEpochSecond() * 1000L), new Date(OffsetDateTime.now().plusDays(7L).toEpochSecond() * 1000L));
      return;
    }

    for (String dateText : dates) {
      entryDates.add(DateUtils2.parseDate(dateText));
    }

    // The first and last list elements are taken as the range ends, so the dates must arrive in
    // ascending order.
    Date lastDate = entryDates.get(entryDates.size() - 1);

    ArrayList<Date> dummyDates = new ArrayList<>();
    dummyDates.add(entryDates.get(0));
    dummyDates.add(lastDate);

    // setup start and end dates
    DateTimeFormatterBuilder builder = new DateTimeFormatterBuilder();
    // The text from DateUtils2.formatDate must match yyyy-MM-dd, or parse throws.
    builder.appendPattern("yyyy-MM-dd");
    DateTimeFormatter formatter = builder.toFormatter();
    String firstDateText = DateUtils2.formatDate(dummyDates.get(0));
    TemporalQuery<LocalDate> dateQuery = LocalDate.FROM;
    LocalDate firstDay = formatter.parse(firstDateText, dateQuery);
    LocalTime startTime = OffsetDateTime.now().toLocalTime();
    ZoneOffset startZone = OffsetDateTime.now().getOffset();
    LocalDateTime startDateTime = LocalDateTime.of(firstDay, startTime);
    // The range starts one day before the first entry day and ends two days after the last, both
    // at the current time of day and offset; entries from day D to day E give a calendar from D
    // minus 1 to E plus 2.
    startDate = DateUtils2.toDate(OffsetDateTime.of(startDateTime, startZone).minusDays(1L).toInstant());
    LocalDate lastDay = formatter.parse(DateUtils2.formatDate(lastDate), dateQuery);
    LocalTime endTime = OffsetDateTime.now().toLocalTime();
    ZoneOffset endZone = OffsetDateTime.now().getOffset();
    LocalDateTime endDateTime = LocalDateTime.of(lastDay, endTime);
    endDate = DateUtils2.toDate(OffsetDateTime.of(endDateTime, endZone).plusDays(2L).toInstant());

    SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM, yyyy", Locale.getDefault());
    calendarView
        .init(startDate, endDate, TimeZone.getDefault(), Locale.getDefault(), dateFormat);

    calendarView.selectionMode = "range";
    calendarView.validateAndUpdate();

    // Highlight the days that have entries.
    for (java.util.Date date : entryDates) {
      calendarView.validateDate(date);
      CalendarPickerView.MonthCellWithMonthIndex cellView = calendarView.getMonthCellWithIndexByDate(date);
      // A day that has no cell in the laid-out months is skipped; each found cell is flagged and
      // added to both highlight lists, and the final validateAndUpdate redraws them.
      if (cellView != null) {
        Calendar mutCal = Calendar.getInstance(calendarView.timeZone, calendarView.locale);
        mutCal.setTime(date);
        MonthCellDescriptor monthCellDescriptor = cellView.cell;
        calendarView.highlightedCells.add(monthCellDescriptor);
        calendarView.highlightedCals.add(mutCal);
        monthCellDescriptor.isHighlighted = true;
      }
    }
    calendarView.validateAndUpdate();
  }

  @Override
  public void onPause() {
    // When the dialog pauses, the chosen id is also written into the arguments bundle, if both
    // exist.
    Bundle extraIntentBundle = getArguments();
    if (extraIntentBundle != null) {
      if (selectedBookId != null) {
        extraIntentBundle.putLong("selectedBookId", selectedBookId);
      }
    }
    super.onPause();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // A null id is not stored, so it comes back as null in onCreateView.
    if (selectedBookId != null) {
      outState.putLong("selectedBookId", selectedBookId);
    }
    // The key is saved every time, and onCreateView restores it.
    outState.putString("key", exportKey);
  }

  @Override
  public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

    // Position indexes books directly, which matches the list the spinner adapter was built from.
    Book b = books.get(position);
    selectedBookId = b.id;

    // The first call after a reset only records the id, because the days for that book were
    // already requested; later calls reload the calendar for the new book.
    if (selectionCount > 0) {
      observeJournalEntries(calendarView);
    }
    selectionCount++;
  }

  @Override
  public void onNothingSelected(AdapterView<?> adapterView) {

  }
  
}
