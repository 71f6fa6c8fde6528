/*
 * Lets the user edit one journal entry's HTML in a RichEditor and writes it back through
 * SaveJournalTask. onCreate obtains the view models from the application's factory. onCreateView
 * wires the toolbar buttons to editor commands and builds the color dialog with one
 * ColorSwatchListener per swatch. It then reads the stored entry once and installs
 * KeyboardPaddingListener. The caller must set entryDate, bookId and sessionInfo before the view
 * is created and before the fragment pauses.
 */
package ui.entryeditor;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import app.crypto.AppUtils;
import app.journal.JournalEntry;
import app.journal.JournalEntryGroup;
import app.journal.Template;
import app.journal.TemplateHolder;
import app.journal.TemplateWithInfo;
import app.journal.fragment.SaveJournalTask;
import app.journal.viewmodel.EntryPagingViewModel;
import app.journal.viewmodel.JournalViewModel;
import app.journal.viewmodel.JournalViewModelFactory;

import com.google.android.flexbox.FlexboxLayout;

import mirario.diary.journal.DiaryApplication;
import mirario.diary.journal.R;
import mirario.diary.journal.activity.editor.RichEditor;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;

import content.EntryContent;

/**
 * Edits the HTML of one journal entry. The entry is loaded by entryDate and bookId and saved
 * whenever the fragment pauses.
 */
public class EditEntryFragment extends Fragment {
	public JournalViewModelFactory viewModelFactory;
	public EntryPagingViewModel entryViewModel;
	/**
	 * entryDate and bookId identify the entry to load and to save; onCreateView unboxes bookId, so
	 * it must be non-null by then.
	 */
	public String entryDate;
	public Long bookId;
	/**
	 * Stays null when no live entry was found, and onPause then creates a new one.
	 */
	public JournalEntry entry;
	public View toolbar;
	public RichEditor editor;
	public ImageView colorButton;
	public FlexboxLayout colorPicker;
	/**
	 * A new dialog is built on each tap of colorButton, and ColorSwatchListener dismisses the one
	 * built most recently.
	 */
	public AlertDialog colorDialog;
	/**
	 * Column in the first row of userInputs that holds the editor's HTML.
	 */
	public final static int DEFAULT_INDEX = 0;
	/**
	 * Supplies the template for an entry that has none when it is saved.
	 */
	public TemplateWithInfo sessionInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both view models are scoped to this fragment through the application's factory.
		viewModelFactory = ((DiaryApplication) getActivity().getApplication()).appComponents.viewModelFactoryProvider.get();
		setHasOptionsMenu(true);
		entryViewModel = ViewModelProviders.of(this, viewModelFactory).get(EntryPagingViewModel.class);
		JournalViewModel journalViewModel = ViewModelProviders.of(this, viewModelFactory).get(JournalViewModel.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_edit_entry, container, false);

		toolbar = v.findViewById(R.id.edit_toolbar);
		Context context = getContext();
		editor = v.findViewById(R.id.rich_editor);
		editor.setPadding(12, 12, 12, 12);
		editor.setVerticalScrollBarEnabled(true);
		editor.setEditorFontColor(AppUtils.getInputColor(context));

		// The second element of the font pair is the family name; when it is null the editor keeps
		// its default font.
		String fontFamily = (String) AppUtils.getInputFont(context).second;
		if (fontFamily != null) {
			editor.setFontFamily(fontFamily);
		}

		androidx.core.view.ViewCompat.setTransitionName(v, "EditEntryFragmentTransition");
		editor.setEditorBackgroundColor(AppUtils.resolveThemeColor(R.attr.colorCardBackground, context));
		colorButton = v.findViewById(R.id.et_color);

		ViewGroup viewGroup = v.findViewById(R.id.edit_entry_outer);

		FragmentActivity activity = getActivity();
		v.findViewById(R.id.et_hide_kb).setOnClickListener(new HideKeyboardListener(activity));

		// Each toolbar button sends one command string to the editor's JavaScript RE object.
		v.findViewById(R.id.et_undo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				editor.exec("javascript:RE.undo();");
			}
		});

		v.findViewById(R.id.et_redo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				editor.exec("javascript:RE.redo();");
			}
		});

		v.findViewById(R.id.et_bold).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				editor.exec("javascript:RE.setBold();");
			}
		});

		v.findViewById(R.id.et_italic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				editor.exec("javascript:RE.setItalic();");
			}
		});

		v.findViewById(R.id.et_underline).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				editor.exec("javascript:RE.setUnderline();");
			}
		});

		v.findViewById(R.id.et_strike).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				editor.exec("javascript:RE.setStrikeThrough();");
			}
		});

		colorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder =
								new AlertDialog.Builder(getActivity());
				LayoutInflater inflater1 = getLayoutInflater();
				View dialogLayout = inflater1.inflate(R.layout.edit_entry_color_picker_dialog, null);
				builder.setView(dialogLayout);
				colorDialog = builder.create();
				colorDialog.show();
				// The picker is looked up only after show(), once the dialog has installed its
				// content view.
				colorPicker = colorDialog.findViewById(R.id.picker_flex);

				Context context1 = getContext();

				// The order of this array is the order of swatches in the flexbox; the first two
				// names are the ones ColorSwatchListener lets through without a purchase.
				String[] colorList = {"!1", "!2", "!b0", "!b1", "!b2", "!g0", "!g1", "!g2", "!o0", "!o1", "!o2", "!r0",
								"!r1", "!r2", "!p0", "!p1", "!p2", "!i0", "!i1", "!i2", "!y0", "!y1", "!y2"};
				for (String color : colorList) {
					// mutate() gives each circle its own drawable state, so setColor on one swatch
					// does not recolor the others that share the resource.
					Drawable d = AppCompatResources.getDrawable(context1, R.drawable.book_circle).mutate();
					GradientDrawable gd = (GradientDrawable) d;
					int c = AppUtils.parseColorName(color);
					gd.setColor(c);
					FrameLayout view1 = new FrameLayout(context1);
					view1.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
					TypedValue outValue = new TypedValue();
					// The theme's selectable background gives each swatch touch feedback.
					context1.getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
									outValue, true);
					view1.setBackground(AppCompatResources.getDrawable(context1, outValue.resourceId));
					ImageView image = new ImageView(context1);
					// The image is 50 by 50 pixels inside 15 pixels of padding on each side, so
					// each touch target is 80 pixels square.
					FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(50, 50);
					linearParams.gravity = Gravity.CENTER;
					view1.setPadding(15, 15, 15, 15);
					image.setLayoutParams(linearParams);
					image.setImageDrawable(d);
					view1.addView(image);

					// The parsed color is passed along with its name: the name decides the
					// purchase check, and the int is what gets applied.
					view1.setOnClickListener(new ColorSwatchListener(EditEntryFragment.this, color, getActivity(), c));
					colorPicker.addView(view1);
				}
			}
		});


		String entryDate = this.entryDate;
		// Unboxing throws if bookId was not set before the view is created.
		long bookId = this.bookId;
		// The observer removes itself on the first value, so later database updates don't
		// overwrite what the user is typing.
		LiveData liveData = EntryPagingViewModel.database.journalEntryDao.observeMeta(entryDate, bookId);
		liveData.observe(getViewLifecycleOwner(), new Observer() {
			void onChanged(JournalEntryGroup group) {
				liveData.removeObserver(this);
				JournalEntry loaded = group != null ? group.entry : null;
				// A missing or deleted entry leaves the editor blank and entry null, so onPause
				// creates a new one. A null deleted flag means not deleted. A loaded entry gets
				// its cards' templates, which onPause keeps.
				if (loaded != null && !Boolean.TRUE.equals(loaded.deleted)) {
					for (TemplateHolder holder : group.sortedTemplates()) {
						loaded.templates.add(holder.singleTemplate().template);
					}
					entry = loaded;
					// The HTML sits in the first cell of the first row, the same cell onPause
					// writes.
					EntryContent entryContent = (EntryContent) loaded.userInputs.get(0).get(0);
					editor.setHtml(entryContent.html);
				}
			}

			// The LiveData is raw, so the framework calls this Object overload, which casts and
			// delegates to the typed one.
			@Override
			public final void onChanged(Object loaded) {
				onChanged((JournalEntryGroup) loaded);
			}
		});

		// The toolbar is not laid out yet, so its height is measured here.
		toolbar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// The height is added to the bottom padding while the keyboard is open, and the layout's
		// own paddingBottom is restored when it closes.
		int toolbarHeight = toolbar.getMeasuredHeight();

		int paddingBottom = v.getPaddingBottom();

		View view = v;
		ViewTreeObserver vto = view.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new KeyboardPaddingListener(v, activity, paddingBottom, toolbarHeight));

		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
		String content = editor.getHtml();
		content = editor.getHtml();
		// A null or empty editor saves nothing: no new entry is created and a stored one is left
		// unchanged.
		if (content == null || content.isEmpty()) {
			return;
		}

		if (entry == null) {
			// A new entry gets one row holding one EntryContent, the shape the loader reads back.
			entry = new JournalEntry();
			entry.setDate(entryDate);
			entry.bookId = bookId;

			ArrayList<ArrayList<EntryContent>> elements = new ArrayList<>();
			ArrayList<EntryContent> row = new ArrayList<>();
			EntryContent entry = new EntryContent(editor.getHtml());
			row.add(entry);
			elements.add(row);

			// The raw cast is needed because elements is typed as a list of EntryContent lists.
			this.entry.userInputs = (java.util.List) elements;
		} else {
			EntryContent content1 = new EntryContent(editor.getHtml());
			// Only this cell is replaced; the other rows and cells of userInputs are kept.
			entry.userInputs.get(0).set(DEFAULT_INDEX, content1);
		}

		// sessionInfo must be set before the fragment pauses. An entry without templates gets
		// this single one; an entry that has them keeps them, as its other content stays.
		if (entry.templates.isEmpty()) {
			ArrayList<Template> templates = new ArrayList<>();
			templates.add(sessionInfo.template);
			entry.templates = templates;
		}
		// The flag is written as false explicitly; the loader treats null the same way.
		entry.deleted = false;

		// The callback does nothing with the result, so the save does not update this fragment.
		EntrySaveCallback callback = new EntrySaveCallback();
		SaveJournalTask task = new SaveJournalTask(entry, callback, entryViewModel);
		task.execute();
	}
}
