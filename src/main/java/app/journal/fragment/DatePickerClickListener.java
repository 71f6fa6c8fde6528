/*
 * Opens a Material date picker bounded from the start of 2015 to five days ahead, preselects the
 * fragment's date, and writes the chosen day into the given TextView as yyyy-MM-dd. The TextView
 * is the only output: the fragment's date is read but not changed here. Any day picked within the
 * bounds therefore shows up in that text view.
 */
package app.journal.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

import mirario.diary.journal.R;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.Month;
import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatterBuilder;

import java.util.Objects;

public final class DatePickerClickListener implements View.OnClickListener {
    public final JournalFragment fragment;
    public final Context context;
    public final TextView dateView;

    public DatePickerClickListener(JournalFragment parent, Context context, TextView dateView) {
        this.fragment = parent;
        this.context = context;
        this.dateView = dateView;
    }

    @Override
    public final void onClick(final View v) {
        // selectable range: 1 January 2015 (UTC) up to five days from now
        Month month = Month.JANUARY;
        LocalDateTime dateTime = LocalDateTime.MIN;
        LocalDate startDate = LocalDate.of(2015, month, 1);
        LocalTime time  = LocalTime.of(0, 0);
        LocalDateTime startTime = LocalDateTime.of(startDate, time);
        ZoneOffset utcOffset = ZoneOffset.UTC;
        ZoneId utcZone = ZoneId.ofOffset("UTC", utcOffset);
        // The start bound is 2015-01-01 at midnight in UTC, turned into epoch milliseconds so
        // CalendarConstraints can use it.
        ZonedDateTime originalStartTime = ZonedDateTime.ofLocal(startTime, utcZone, null);
        Instant milliStartDate = Instant.ofEpochSecond(originalStartTime.toEpochSecond(), originalStartTime.getNano());
        long startMillis = milliStartDate.toEpochMilli();
        ZoneId systemZone = ZoneId.systemDefault();
        Instant finalNow = Instant.ofEpochMilli(System.currentTimeMillis());
        ZoneOffset currentOffset = systemZone.getRules().getOffset(finalNow);
        // "now" is the device's local wall-clock time, found by applying the system zone's current
        // offset.
        LocalDateTime now = LocalDateTime.ofEpochSecond(finalNow.getEpochSecond(), finalNow.getNano(), currentOffset);
        LocalDateTime endTime = LocalDateTime.of(now.toLocalDate().plusDays(5L), now.toLocalTime());

        // The local end time, five days ahead, is read as if it were UTC. On a device at UTC+2 at
        // 14:00 local time, for example, the bound becomes 14:00 UTC five days on, two hours past
        // the true instant. That is enough to cover the whole local day.
        ZonedDateTime originalEndTime = ZonedDateTime.ofLocal(endTime, ZoneId.ofOffset("UTC", utcOffset), null);
        Instant milliEndDate = Instant.ofEpochSecond(originalEndTime.toEpochSecond(), originalEndTime.getNano());

        long endMillis = milliEndDate.toEpochMilli();
        CalendarConstraints constraints =
                new CalendarConstraints.Builder()
                        .setStart(startMillis)
                        .setEnd(endMillis)
                        .build();

        final MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker()
                .setCalendarConstraints(constraints);

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();

        // The calendar theme must resolve from the context's theme. If it does not, an
        // IllegalArgumentException naming the attribute is thrown and no picker is shown.
        if (theme.resolveAttribute(R.attr.myMaterialCalendarTheme, typedValue, true)) {
            builder.setTheme(typedValue.data);
        } else {
            throw new IllegalArgumentException(context.getResources().getResourceName(R.attr.myMaterialCalendarTheme));
        }
        builder
                .setSelection(Long.valueOf(fragment.date.getTime()));

        final MaterialDatePicker<Long> picker = builder
                .build();
        picker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Long>() {
            @Override
            public final void onPositiveButtonClick(Long selection) {
                picker.getHeaderText();
                Instant instant = Instant.ofEpochMilli(selection);
                ZoneId zone = ZoneId.of("Etc/UTC");
                Objects.requireNonNull(zone, "zone");
                // Material date selections are epoch milliseconds at UTC midnight. Reading them in
                // UTC keeps the calendar day fixed; in a zone west of UTC, local time would show
                // the day before.
                OffsetDateTime date = ZonedDateTime.ofInstant(instant, zone).toOffsetDateTime();

                DateTimeFormatterBuilder formatterBuilder = new DateTimeFormatterBuilder();
                formatterBuilder.appendPattern("yyyy-MM-dd");
                String dateText = formatterBuilder.toFormatter().format(date);
                dateView.setText(dateText);
            }
        });
        // The picker is shown through the fragment's parent FragmentManager, tagged with its own
        // toString value.
        picker.show(fragment.getParentFragmentManager(), picker.toString());
    }
}
