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

/**
 * Opens a date picker and writes the chosen day into dateView as yyyy-MM-dd text.
 */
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
        ff.h_2 month = ff.h_2.JANUARY;
        ff.f_2 dateTime = ff.f_2.p;
        ff.e startDate = ff.e.f0(2015, month, 1);
        ff.g_2 time  = ff.g_2.G(0, 0);
        ff.f_2 startTime = new ff.f_2(startDate, time);
        ff.q_2 utcOffset = ff.q_2.s;
        ff.p utcZone = ff.p.s("UTC", utcOffset);
        ff.s_2 originalStartTime = ff.s_2.W(startTime, utcZone, null);
        ff.d_2 milliStartDate = ff.d_2.G(originalStartTime.H(), originalStartTime.n.o.q);
        long startMillis = milliStartDate.M();
        ff.p systemZone = ff.p.t();
        ff.d_2 finalNow = ff.d_2.F(System.currentTimeMillis());
        ff.q_2 currentOffset = systemZone.q().a(finalNow);
        ff.f_2 now = ff.f_2.W(finalNow.n, finalNow.o, currentOffset);
        ff.f_2 now1 = now.f0(now.n.o0(5L), now.o);

        ff.s_2 originalEndTime = ff.s_2.W(now1, ff.p.s("UTC", utcOffset), null);
        ff.d_2 milliEndDate = ff.d_2.G(originalEndTime.H(), originalEndTime.n.o.q);

        long milliEndDate1 = milliEndDate.M();
        // CalendarConstraints takes UTC epoch milliseconds, which is why both bounds are computed
        // in UTC.
        CalendarConstraints constraints =
                new CalendarConstraints.Builder()
                        .setStart(startMillis)
                        .setEnd(milliEndDate1)
                        .build();

        final MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker()
                .setCalendarConstraints(constraints);

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();

        // Every hosting theme must define myMaterialCalendarTheme; otherwise this throws with the
        // attribute's resource name.
        if (theme.resolveAttribute(R.attr.myMaterialCalendarTheme, typedValue, true)) {
            builder.setTheme(typedValue.data);
        } else {
            throw new IllegalArgumentException(context.getResources().getResourceName(R.attr.myMaterialCalendarTheme));
        }
        // The picker opens on the fragment's current date.
        builder
                .setSelection(Long.valueOf(fragment.date.getTime()));

        final MaterialDatePicker<Long> picker = builder
                .build();
        // MaterialDatePicker reports the day as UTC milliseconds at midnight. Converting with
        // "Etc/UTC" keeps the shown day from shifting by the device offset.
        picker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Long>() {
            @Override
            public final void onPositiveButtonClick(Long aLong) {
                picker.getHeaderText();
                ff.d_2 instant = ff.d_2.F(aLong);
                ff.p zone = ff.p.r("Etc/UTC");
                com.bumptech.glide.g_2.T(zone, "zone");
                ff.j_2 date = ff.s_2.S(instant.n, instant.o, zone).a0();

                hf.c_2 df1 = new hf.c_2();
                // The pattern gives a four-digit year and a zero-padded month and day, separated
                // by hyphens.
                df1.h("yyyy-MM-dd");
                String dateTextInEnglishPleaseInstallIt = df1.q().a(date);
                dateView.setText(dateTextInEnglishPleaseInstallIt);
            }
        });
        // The picker's toString serves as its fragment tag.
        picker.show(fragment.getParentFragmentManager(), picker.toString());
    }
}
