/*
 * Shows and edits the journal entry for one day and book. onCreate reads the day and book id from
 * the arguments, onViewCreated observes that day's entry through ExistingJournalObserver, and
 * populateCards then builds one card per template and fills each prompt with the saved input at
 * the same position. The lists entries, cardInputs and cardViews are filled side by side, so index
 * i in each refers to the same card. Edits set the dirty flag, and saveEntry reads every prompt
 * back into the entry and saves a copy on a background task. Picking and storing pictures, opening
 * the calendar and scrolling to a prompt are also started here.
 */
package app.journal.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import mirario.diary.journal.DiaryApplication;
import mirario.diary.journal.R;
import mirario.diary.journal.activity.date.CalendarActivity;
import mirario.diary.journal.activity.journal.JournalScreenActivity;
import mirario.diary.journal.common.BaseActivity;
import mirario.diary.journal.common.BillingActivity;

import app.crypto.AppUtils;
import app.crypto.Callback;
import app.crypto.FontManager;
import app.journal.Book;
import app.journal.EntryMarker;
import app.journal.JournalEntry;
import app.journal.JournalEntryGroup;
import app.journal.SettingsHolder;
import app.journal.Template;
import app.journal.TemplateWithInfo;
import app.journal.viewmodel.EntryPagingViewModel;
import app.journal.viewmodel.JournalViewModel;
import app.marker.MarkerChooserFragment;
import app.tags.TemplateItem;
import blocks.BlockView;
import blocks.TemplateBlockView;
import callbacks.JournalLoadedCallback;
import widget.CardItemView;
import converters.DateUtils2;
import gallery.ImageGridAdapter;
import gallery.SpacingItemDecoration;
import inputs.InputData;
import logging.Logger;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class JournalFragment extends Fragment {

    /**
     * The entry on screen, or null while none is loaded or after showNoJournal; saving, adding
     * pictures and scrolling each check for null before using it.
     */
    public JournalEntry journalEntry;
    public Date date; // date of journal entry
    public String name;
    /**
     * Templates of the cards shown, in card order. populateCards appends here and clearViews
     * empties it, so its size is the index of the next card.
     */
    public List<TemplateWithInfo> entries = new ArrayList<>();
    /**
     * Prompt views of each card, at the same index as entries; collectInputs reads them back in
     * this order.
     */
    public List<List<BlockView>> cardInputs = new ArrayList<>();
    /**
     * Stays null when the arguments carry no book id, which onCreate marks with -1.
     */
    public Long selectedBookId;

    @Nullable
    public JournalPagerAdapter dataHelper;
    public FloatingActionButton writeButton;

    public AlertDialog alertDialog;

    public NestedScrollView scrollView;

    public ArrayList<MaterialCardView> cardViews = new ArrayList<>();
    /**
     * Whether the menu icons of the cards can be clicked; populateCards copies it onto each new
     * icon, and enableCardClicks switches it on later.
     */
    public boolean cardsClickable;

    /**
     * Pictures already stored for the entry; its size is the order given to the next added
     * picture.
     */
    public List<EntryMarker> savedImages = new ArrayList<>();

    public LiveData<JournalEntryGroup> entryLiveData;
    public ExistingJournalObserver entryObserver;
    public FirebaseAnalytics analytics;

    /**
     * Set when a prompt changes; saveEntry clears it atomically, so each change leads to one save
     * even if two saves race.
     */
    public AtomicBoolean dirty = new AtomicBoolean(false);
    /**
     * Card and prompt position asked for by scrollToCard before the entry had loaded.
     */
    @Nullable
    public Pair<Integer, Integer> pendingScroll;
    public LinkedList<Callback<Void>> pendingCallbacks = new LinkedList<Callback<Void>>();
    /**
     * Backed by a WeakHashMap, so a fragment drops out once it is collected, as well as in
     * onDestroy.
     */
    public static final Set<JournalFragment> liveInstances = Collections.newSetFromMap(new WeakHashMap<JournalFragment, Boolean>());

    /**
     * Time of the last accepted write button tap, on the elapsedRealtime clock, used to ignore
     * taps less than a second apart.
     */
    public long lastClickTime = 0;


    public static void saveThen(JournalFragment fragment, JournalScreenActivity activity, Long targetBookId,
                                   boolean keepSource, String targetDate) {
        // The book id is read before saving so the callback knows which book the entry came from;
        // ignoreErrors is true, so saveEntry leaves the entry observer attached.
        Long bookId = fragment.selectedBookId;
        fragment.saveEntry(new PrepareSaveCallback(fragment, activity, bookId, targetBookId, keepSource, targetDate), true);
    }

    /**
     * Sums the top offsets of the card and its parents until it reaches the journal scroll view,
     * then centers on it. Example: a card at top 300 inside a parent at top 200 gives 500; with a
     * scroll view 1000 high and a card 120 high the result is 500 - 500 + 120 = 120. Returns 0
     * when the parent chain ends or the view is not found.
     */
    public static int findScrollOffset(JournalFragment fm, View cardView) {
        int offset = 0;
        try {
            int cardTop = cardView.getTop();
            ViewParent parentView = cardView.getParent();
            if (parentView == null) {
                Logger.info("initial parent is null, thats odd. View %s", cardView);
                return offset;
            }

            // walk up at most 10 parents looking for the journal scroll view
            for (int numLooks = 0; numLooks < 10; numLooks++) {
                if (((View) parentView).getId() == R.id.journal_scrollview) {
                    int viewHeight = cardView.getHeight();
                    // A card taller than 500 pixels is not shifted by its height, so its top stays
                    // near the middle.
                    if (viewHeight > 500) {
                        viewHeight = 0;
                    }

                    // center the view in the scroll view, shifted down by its height
                    return cardTop - (((View) parentView).getHeight() / 2) + viewHeight;
                }
                // Top is relative to the direct parent, so each level's own top is added before
                // moving up.
                cardTop += ((View) parentView).getTop();
                parentView = parentView.getParent();
                if (parentView == null) {
                    return offset;
                }
            }
            Logger.warn("scrollview not found");
        } catch (Exception e) {
            Logger.error(e, "exception when finding place to scroll");
        }
        return offset;
    }

    /**
     * The name goes under the key "n". Any failure, such as analytics still being null before
     * onAttach, is logged and not passed on.
     */
    public static void logAnalyticsEvent(JournalFragment fragment, String event, String name) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("n", name);
            fragment.analytics.logEvent(event, bundle);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Observes the template stored under id 0 and hands it to EditEntryObserver, which acts on it
     * once the data arrives.
     */
    public static void loadFirstEntry(JournalFragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        JournalViewModel bookViewModel = fragment.getJournalActivity().bookViewModel;
        Long bookId = 0L;
        LiveData<TemplateWithInfo> bookEntry = bookViewModel.database.database.observeTemplate(bookId);
        bookEntry.observe(fragment, new EditEntryObserver(fragment, bookEntry, activity));
    }

    /**
     * Each picture is decoded with the size given and written by an ImageSaver, while a background
     * task waits for all of them before storing the rows. Both a missing entry and an entry
     * without an id stop here with an error toast.
     */
    public final void addImages(int size, List<Uri> uris, final JournalScreenActivity activity) {
        JournalEntry currentEntry = this.journalEntry;
        if (currentEntry == null) {
            FragmentActivity context = getActivity();
            try {
                Toast.makeText(context, R.string.generic_exception, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Logger.error(e, "exception making toast");
            }
            return;
        }
        final Long entryId = currentEntry.id;
        if (entryId == null) {
            Logger.info("not adding images no jeid");
            FragmentActivity context = getActivity();
            try {
                Toast.makeText(context, R.string.generic_exception, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Logger.error(e, "exception making toast");
            }
            return;
        }
        // One count per picture; ImageSaver counts down when the picture is written and also when
        // it cannot be loaded.
        final CountDownLatch latch = new CountDownLatch(uris.size());
        final List<EntryMarker> images = new ArrayList<>();
        for (int i = 0; i < uris.size(); i++) {
            String fileName = AppUtils.createImageFileName(DateUtils2.format(this.date));
            EntryMarker marker = new EntryMarker();
            // Orders continue after the pictures already saved; with three saved and two added,
            // the new ones get 3 and 4.
            marker.order = savedImages.size() + i;
            marker.label = fileName;
            marker.markerId = entryId;
            images.add(marker);
            ImageSaver imageSaver = new ImageSaver(activity, fileName, latch);
            if (activity != null) {
                AppUtils.loadImage(activity, uris.get(i), size, imageSaver);
            } else {
                Logger.info("no activity add images");
            }
        }
        // The wait runs off the main thread, since await blocks until every picture is done.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // wait until every image has been written to disk
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    Logger.error(e, "cd interrupted");
                }
                // A picture that could not be read or written leaves no row.
                images.removeIf(marker -> !AppUtils.getImageFile(marker.label, activity).exists());
                // The markers that survived the file check are inserted for this entry id.
                EntryMarker[] markers = images.toArray(new EntryMarker[0]);
                new EntryPagingViewModel.UpdateEntriesTask(entryId).execute(markers);
                // savedImages is extended on the main thread, where it is read, after the insert
                // task has been started.
                new Handler(Looper.getMainLooper()).post(() -> JournalFragment.this.savedImages.addAll(images));
            }
        });
    }

    /**
     * Builds one card per template inside a new inner layout, hides the journal view while
     * building and shows it again at the end. The first card also carries the tag header, the
     * picture grid and the date. When clickable is false each card gets a menu icon.
     */
    public final void populateCards(final List<TemplateWithInfo> templates, final View view, Activity activity,
                                    JournalEntry entry, final List<EntryMarker> markerInputs, boolean clickable,
                                    boolean hideFocus) {

        final ViewGroup container = AppUtils.createCardInnerLayout(activity);

        // Collects the template names of all cards.
        Set<String> allMarkers = new HashSet<>();
        for (TemplateWithInfo twi : templates) {
            allMarkers.add(twi.template.name);
        }

        LinearLayout journalView = view.findViewById(R.id.journal_view);
        journalView.setVisibility(View.GONE);

        for (final TemplateWithInfo templateInfo : templates) {

            // The entry's tags are read per card but only the first card's header uses them.
            List<String> sortedTags = entry.getSortedTags();

            // create card with highlight color selected
            final MaterialCardView cardView = AppUtils.createCardView(activity);

            // card view highlighting
            @ColorInt Integer selectedColor = templateInfo.colorValue();
            if (selectedColor == null) {
                selectedColor = activity.getResources().getColor(R.color.colorCardSelected);
            }

            // In dark mode a vivid color is darkened, in light mode a light color is brightened,
            // so the check icon stays visible on the card.
            @ColorInt int currentColor = selectedColor;

            boolean darkModeEnabled = AppUtils.isDarkMode(activity);
            if (darkModeEnabled) {
                // check if color is bright
                if (AppUtils.isVividColor(selectedColor)) {
                    // darken by constant
                    currentColor = AppUtils.darkenColor(selectedColor, 0.75f);
                }
            } else {
                // check if color is light
                if (AppUtils.isLightColor(selectedColor)) {
                    currentColor = AppUtils.brightenColor(selectedColor, 0.8f);
                }
            }
            cardView.setCheckedIconTint(ColorStateList.valueOf(currentColor));

            cardView.setCheckable(true);
            cardView.setClickable(true);
            cardView.setFocusable(true);

            // Read before the template is appended to entries, so it is this card's index,
            // counting cards left from earlier calls until clearViews runs.
            final int cardIndex = entries.size();

            View.OnClickListener cardClickListener = new OpenCardListener(this, cardView);
            cardView.setOnClickListener(cardClickListener);

            int paddingTop = activity.getResources().getDimensionPixelSize(R.dimen.journal_container_padding_top);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            LinearLayout cardInner = new LinearLayout(activity);
            cardInner.setPadding(0, paddingTop, 0, 0);
            cardInner.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            cardInner.setOrientation(LinearLayout.VERTICAL);
            cardInner.setLayoutParams(params);

            ViewGroup innerCard = AppUtils.createInnerCard(activity, ViewGroup.LayoutParams.WRAP_CONTENT);
            JournalScreenActivity journalActivity = getJournalActivity();

            if (!clickable) {

                LinearLayout.LayoutParams lpMenu = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lpMenu.gravity = Gravity.END;

                ImageView ivMenu = new ImageView(activity);
                TypedArray ta = activity.obtainStyledAttributes(new int[]{
                        R.attr.selectableItemBackgroundBorderless});

                int selectableBackground = ta.getResourceId(0, 0);
                ivMenu.setBackgroundResource(selectableBackground);
                ivMenu.setId(R.id.menu_card_template);
                ivMenu.setLayoutParams(lpMenu);
                Drawable icon = ContextCompat.getDrawable(activity,
                        R.drawable.ic_baseline_more_horiz_24);
                ivMenu.setImageDrawable(icon);

                int spacing = activity.getResources().getDimensionPixelSize(R.dimen.spacing_smaller);
                ivMenu.setPaddingRelative(spacing, 0, spacing, 0);
                lpMenu.setMarginEnd(spacing);
                // The icon starts unclickable until cardsClickable is set; enableCardClicks turns
                // it on for cards already shown.
                ivMenu.setClickable(cardsClickable);

                // The menu listener gets the card index so it can find this card's template.
                CardMenuListener cardMenuListener = new CardMenuListener(this, activity, ivMenu, journalActivity, cardIndex);
                ivMenu.setOnClickListener(cardMenuListener);
                cardInner.addView(ivMenu);
            }

            // Only the first card gets the header, the pictures and the date.
            if (cardIndex == 0) {
                View cardHeader = AppUtils.createHeaderView(activity, sortedTags, this, clickable, true);

                cardInner.addView(cardHeader);

                if (markerInputs != null && !markerInputs.isEmpty()) {
                    List<EntryMarker> images;
                    try {

                        // Only markers whose file exists in the private images directory are
                        // shown; the loop stops after checking sixteen markers.
                        ContextWrapper cw = new ContextWrapper(activity);
                        // imageDir
                        File directory = cw.getDir("images", Context.MODE_PRIVATE);
                        images = new ArrayList<>();
                        int imageCount = 0;
                        for (EntryMarker marker : markerInputs) {
                            if (imageCount > 15) {
                                break;
                            }
                            File file = new File(directory, marker.label);
                            if (file.exists()) {
                                images.add(marker);
                            }
                            imageCount++;
                        }
                    } catch (Exception e) {
                        // If the directory cannot be read, every marker is shown without a check.
                        Logger.error(e, "error add images");
                        images = markerInputs;
                    }

                    if (markerInputs.size() > 15) {
                        images = markerInputs.subList(0, 15);
                    }

                    int imageCount = images.size();

                    // Spans on a grid six wide: the first two of each group of five take half a
                    // row, the next three a third, and the last fills what is left of its row.
                    // Example with five pictures: 3, 3, 2, 2, and the last gets 6 - 10 % 6 = 2,
                    // giving rows 3+3 and 2+2+2. A single picture takes the full width.
                    int[] spans = new int[imageCount];
                    int totalSpans = 0;
                    int maxSpan = 6;

                    for (int i = 0; i < imageCount; i++) {
                        if (imageCount == 1) {
                            spans[i] = maxSpan;
                        } else if (i == imageCount - 1) {
                            // When the spans so far fill whole rows, 6 - 0 makes the last picture
                            // a full row; with three pictures that is 3, 3, then 6.
                            spans[i] = maxSpan - totalSpans % maxSpan;
                        } else if (i % 5 == 0 || i % 5 == 1) {
                            spans[i] = 3;
                        } else {
                            spans[i] = 2;
                        }
                        totalSpans += spans[i];
                    }

                    GridLayoutManager layoutManager = new GridLayoutManager(activity, maxSpan);
                    layoutManager.setOrientation(GridLayoutManager.VERTICAL);

                    GridLayoutManager.SpanSizeLookup spanSizeLookup = new ImageSpanSizeLookup(spans, imageCount);
                    layoutManager.setSpanSizeLookup(spanSizeLookup);

                    RecyclerView imageGrid = new RecyclerView(activity);
                    // The grid lays out its whole height inside the outer scroll view rather than
                    // scrolling itself.
                    imageGrid.setNestedScrollingEnabled(false);
                    imageGrid.addItemDecoration(new SpacingItemDecoration());
                    imageGrid.setLayoutManager(layoutManager);
                    imageGrid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    ImageGridAdapter imageGridAdapter = new ImageGridAdapter(activity, images,
                            DateUtils2.format(date), selectedBookId, clickable, layoutManager);
                    imageGrid.setAdapter(imageGridAdapter);
                    imageGridAdapter.notifyDataSetChanged();
                    // Layout is suppressed after the adapter is set, so the grid keeps its first
                    // layout.
                    imageGrid.suppressLayout(true);


                    LinearLayout containerLayout = AppUtils.createJournalContainer(activity);
                    containerLayout.setId(R.id.image_container);
                    containerLayout.addView(imageGrid);
                    innerCard.addView(containerLayout);
                }

                cardInner.addView(innerCard);
                cardView.addView(cardInner);

                // The date text views live in the header added above, so the date is filled in
                // after it is attached.
                updateDate(cardInner);
            } else {
                cardInner.addView(innerCard);
                cardView.addView(cardInner);
            }


            // add steps to entry
            List<TemplateItem> items = templateInfo.template.items2.items;

            List<BlockView> templateInputs = new ArrayList<>();

            LinearLayout promptsLayout = null;
            // Each template item makes one prompt view; the prompt container is created only with
            // the first one, so a template with no items gets no container.
            for (TemplateItem templateItem : items) {

                BlockView templateView = templateItem.createView(activity, innerCard, false);
                templateInputs.add(templateView);

                // first prompt creates the container
                if (promptsLayout == null) {
                    promptsLayout = AppUtils.createJournalContainer(activity);
                    promptsLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

                    promptsLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE | LinearLayout.SHOW_DIVIDER_END);
                    promptsLayout.setId(R.id.prompt_container);
                    promptsLayout.setDividerDrawable(activity.getResources().getDrawable(R.drawable.spacer_medium));
                    innerCard.addView(promptsLayout);
                }

                promptsLayout.addView(templateView);
            }

            // A card with one prompt gets a listener on its texts; the cast assumes that single
            // prompt is a TemplateBlockView.
            if (templateInputs.size() == 1) {
                ((TemplateBlockView) templateInputs.get(0)).setOnClickTexts(new JournalFocusListener(this));
            }


            // The card is added to cardViews, the container, entries and cardInputs in one step
            // each, keeping the four at the same index.
            Pair<MaterialCardView, List<BlockView>> sourcePair = new Pair<>(cardView, templateInputs);
            cardViews.add(sourcePair.first);
            container.addView(sourcePair.first);

            entries.add(templateInfo);

            cardInputs.add(sourcePair.second);

            int entryIndex = entries.size() - 1;

            List<List<InputData>> userInputs = entry.userInputs;
            List<InputData> inputs = null;
            // Saved inputs are matched by card position. A card past the saved lists gets none.
            if (!userInputs.isEmpty() && entryIndex < userInputs.size()) {
                inputs = userInputs.get(entryIndex);
            }


            templateInputs = cardInputs.get(entryIndex);
            // When the saved inputs and the prompts differ in count, the state of both is logged,
            // then inputs are matched one by one.
            if (inputs != null && templateInputs.size() != inputs.size()) {

                StringBuilder builder = new StringBuilder();
                try {
                    builder.append("templateIndex: ").append(entryIndex);
                    if (entry.templates != null) {
                        builder.append(" num: ").append(entry.templates.size());
                    }
                    builder.append(" templates: ");
                    for (int i = 0; i < templateInputs.size(); i++) {
                        TemplateItem item = templateInputs.get(i).getTemplateItem();
                        builder.append(item.type).append(item.numLines).append(" ");
                    }
                    builder.append("inputs: ");

                    for (int i = 0; i < inputs.size(); i++) {
                        builder.append(inputs.get(i).getJson().optString("type")).append(" ");
                    }

                } catch (Exception e) {
                    Logger.error(e, "exception generating crash logging");
                }
                Logger.info("versioning issue. %s  line items for template but %s inputs: %s", templateInputs.size(), inputs.size(), builder.toString());
                for (int i = 0; i < templateInputs.size(); i++) {
                    BlockView blockView = templateInputs.get(i);
                    if (i < inputs.size()) {
                        try {
                            // A ClassCastException means this saved input is of another kind than
                            // the prompt. Example: prompts text, text with inputs check, text,
                            // text; the check fails at index 0 and is removed, and both texts then
                            // fit.
                            blockView.setInput(inputs.get(i));
                        } catch (ClassCastException cce) {
                            // The next input shifts into this place, so this prompt tries it next.
                            inputs.remove(i--);
                            continue;
                        }
                        inputs.get(i).getJson().toString();
                    }
                }

                // pad the inputs for prompts that have no saved input yet
                for (int i = inputs.size(); i < templateInputs.size(); i++) {
                    inputs.add(templateInputs.get(i).getInput());
                }
            }


            // One observer is shared by all prompts of this card; it is set on each prompt before
            // the saved input is applied.
            MarkLoadedObserver templateListener = new MarkLoadedObserver(this);
            for (int i = 0; i < templateInputs.size(); i++) {
                BlockView templateView = templateInputs.get(i);

                InputData input = null;
                if (inputs != null) {
                    // Indexing by the prompt's position relies on inputs being at least as long as
                    // templateInputs when not null.
                    input = inputs.get(i);
                }

                templateView.setInputCallback(templateListener);

                if (input != null) {
                    templateView.setInput(input);
                }
            }
        }

        journalView.addView(container);
        journalView.setVisibility(View.VISIBLE);

    }

    /**
     * Clears the views and the three card lists together, so populateCards starts again at card
     * index 0.
     */
    public final void clearViews(View view) {
        LinearLayout journalContainer = view.findViewById(R.id.journal_view);
        while (journalContainer.getChildCount() > 0) {
            journalContainer.removeView(journalContainer.getChildAt(0));
        }
        entries.clear();
        cardInputs.clear();
        cardViews.clear();
    }

    /**
     * Returns an empty list when there is no view or no card layout yet. Every child of the card
     * layout is cast to CardItemView, so any other child would throw.
     */
    public final List<CardItemView> collectCards(View parent) {
        List<CardItemView> cards = new ArrayList<>();
        if (parent == null) {
            return cards;
        }
        LinearLayout cardsParent = parent.findViewById(R.id.journal_view_card_inner);


        if (cardsParent == null) {
            return cards;
        }
        for (int i = 0; i < cardsParent.getChildCount(); i++) {
            View currentCard = cardsParent.getChildAt(i);
            cards.add((CardItemView) currentCard);
        }
        return cards;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        analytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        liveInstances.add(this);
        // The date must be in yyyy-MM-dd; a parse error is logged and leaves date null. Without
        // arguments the fragment shows the current day.
        if (getArguments() != null) {
            String dateString = getArguments().getString("date");
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            try {
                date = format.parse(dateString);
            } catch (ParseException e) {
                Logger.error(e, "parse error");
            }
            // -1 marks a missing book id, leaving selectedBookId null.
            long bookId = getArguments().getLong("selectedBookId", -1L);
            if (bookId != -1L) {
                selectedBookId = bookId;
            } else {
                Logger.info("no selectedBookId in JF!");
            }
        } else {
            date = new Date();
        }
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        checkEntryState();
        JournalScreenActivity activity = getJournalActivity();
        Menu optionsMenu = activity.optionsMenu;
        if (optionsMenu != null) {
            // Sync is hidden first and then passed, with the shared preferences, to the activity's
            // own visibility check.
            optionsMenu.findItem(R.id.menu_sync).setVisible(false);
            activity.updateSyncMenuVisibility(activity.optionsMenu, PreferenceManager.getDefaultSharedPreferences(activity));
            activity.optionsMenu.findItem(R.id.menu_calendar).setVisible(true);
            activity.optionsMenu.findItem(R.id.menu_search).setVisible(true);
            MenuItem consumeTokenItem = activity.optionsMenu.findItem(R.id.menu_consume_token);
            if (consumeTokenItem != null) {
                consumeTokenItem.setVisible(false);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_journal, container, false);
        // Taking focus on the no_focus view keeps the first prompt from getting focus and the
        // keyboard when the page opens.
        view.findViewById(R.id.no_focus).requestFocus();
        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        liveInstances.remove(this);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Saved without a listener and with ignoreErrors false, so saveEntry stops observing the
        // entry while the save runs.
        saveEntry(null, false);
        AlertDialog dialog = alertDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The first granted storage or media permission opens the picker and ends the method; if
        // none is granted, the toast text depends on whether the device runs Android 13 or newer.
        if (requestCode == 12319) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int result = grantResults[i];
                if (permission.equals("android.permission.READ_EXTERNAL_STORAGE")) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        pickImages();
                        return;
                    }
                } else if (permission.equals("android.permission.READ_MEDIA_IMAGES") && result == PackageManager.PERMISSION_GRANTED) {
                    pickImages();
                    return;
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Toast.makeText(getContext(), R.string.permission_failed_photos, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), R.string.permission_request_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sets the flag for cards built later and makes the menu icon of each card already shown
     * clickable.
     */
    public final void enableCardClicks() {
        cardsClickable = true;

        List<CardItemView> cards = collectCards(getView());
        if (cards.isEmpty()) {
            cardsClickable = true;
        }

        for (CardItemView cardView : cards) {
            View iv = cardView.findViewById(R.id.menu_card_template);
            if (iv != null) {
                iv.setClickable(true);
            }

        }
    }


    @Override
    public final void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollView = view.findViewById(R.id.journal_scrollview);

        final JournalScreenActivity activity = getJournalActivity();
        if (activity == null) {
            Logger.info("JF null ja");
            return;
        }

        LinearLayout container = view.findViewById(R.id.journal_view);
        int paddingTopAdjust = container.getPaddingTop();
        // The status bar height is added to the top padding so the first card is not drawn under
        // the status bar.
        int adjustedPaddingTop = paddingTopAdjust + BaseActivity.statusBarHeight;
        container.setPaddingRelative(container.getPaddingStart(), adjustedPaddingTop,
                container.getPaddingEnd(),
                container.getPaddingBottom());

        this.writeButton = view.findViewById(R.id.write_button);

        writeButton.getDrawable().setTint(AppUtils.resolveThemeColor(R.attr.colorTextOverColorPrimary, activity));
        writeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                long thisTime = SystemClock.elapsedRealtime();
                // Taps within a second of the last accepted tap are ignored.
                if (thisTime - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                Bundle params = new Bundle();
                params.putString("d", name);
                AppUtils.logFirebaseEvent(getActivity(),
                        "j_fab_clk", params);
                List<Book> books = FontManager.cachedItems;
                // Books are read from the cached list; a book other than the first one, without a
                // purchase, gets the premium dialog and nothing else.
                if (books != null && !books.isEmpty()
                        && !selectedBookId.equals(FontManager.cachedItems.get(0).id)
                        && !BillingActivity.hasPurchase) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {

                        AppUtils.showAlertDialogWithFontSize(activity, alertDialog = new AlertDialog.Builder(
                                new ContextThemeWrapper(activity, AppUtils.resolveThemeValue(R.attr.otherAlertDialogTheme, activity))).setIcon(android.R.drawable.ic_dialog_info)
                                .setTitle(R.string.nav_books)
                                .setMessage(JournalFragment.this.getString(R.string.books_premium))
                                .setPositiveButton(JournalFragment.this.getString(R.string.buy_premium), new PremiumDialogClickListener(activity))
                                .setNegativeButton(JournalFragment.this.getString(R.string.ok), null)
                                .create());
                        return;
                    }
                }
                // Otherwise the template is loaded for editing.
                JournalFragment.loadFirstEntry(JournalFragment.this);
            }


        });


        EntryPagingViewModel viewModel = getJournalActivity().journalViewModel;
        Date date = this.date;

        JournalLoadedCallback consumer = new JournalLoadedCallback(
                this, view);
        Long selectedBookId = this.selectedBookId;
        SettingsHolder repository = viewModel.database;
        String day = DateUtils2.format(date);
        // The entry metadata is observed for the day and book, tied to the view lifecycle so
        // observing stops when the view is destroyed.
        entryLiveData = repository.journalEntryDao.observeMeta(day, selectedBookId);

        entryObserver = new ExistingJournalObserver(this, view,
                date, consumer);
        entryLiveData.observe(getViewLifecycleOwner(), entryObserver);
    }

    /**
     * Clears the entry and the cards, then shows one card with an empty header and the day's date.
     */
    public final void showNoJournal(View view) {
        if (view == null) {
            Logger.warn("view for updateViewNoJournal is null");
            return;
        }

        journalEntry = null;
        clearViews(view);
        LinearLayout mainContainer = view.findViewById(R.id.journal_view);
        mainContainer.setGravity(Gravity.TOP);
        Context context = view.getContext();
        ViewGroup container = AppUtils.createCardInnerLayout(context);

        mainContainer.addView(container);

        MaterialCardView cardView = AppUtils.createCardView(context);
        ViewGroup innerCard = AppUtils.createInnerCard(context, ViewGroup.LayoutParams.MATCH_PARENT);

        // No fragment is passed and both flags are false, so this header has no tags and nothing
        // to click.
        innerCard.addView(AppUtils.createHeaderView(context, Collections.emptyList(), null, false, false));
        cardView.addView(innerCard);
        container.addView(cardView);
        updateDate(view);
    }


    /**
     * Moves the focus off the input fields, so no cursor or selection shows on a picture taken of
     * the page.
     */
    public final void prepareForCapture() {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.no_focus).requestFocus();
        }
    }

    /**
     * Asks for one or more images of any type through a chooser. The result goes to the activity,
     * which started it with request code 2345; the day is attached under "entry".
     */
    public final void pickImages() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra("entry", DateUtils2.format(date));

        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        Intent chooseIntent = Intent.createChooser(intent,
                getString(R.string.select_picture));
        Activity activity = getJournalActivity();
        activity.startActivityForResult(chooseIntent, 2345);
        // The flag on the application is set after the picker is launched.
        DiaryApplication.skipLifecycleActions = true;
    }

    /**
     * Writes the year and then the weekday, month name and day of month, each followed by a space,
     * in the device locale.
     */
    public final void updateDate(View view) {

        if (view == null) {
            Logger.warn("updateDate view is null");
            return;
        }


        String year = new SimpleDateFormat("yyyy", Locale.getDefault()).format(date);

        TextView journalYear = view.findViewById(R.id.journal_year);
        journalYear.setText(String.format("%s ", year));

        String formattedDate = new SimpleDateFormat("EEEE, MMMM d",
                Locale.getDefault()).format(date);

        TextView journalDate = view.findViewById(R.id.journal_date);
        journalDate.setText(String.format("%s ", formattedDate));

    }

    /**
     * Returns at once when the fragment is not added; otherwise it throws when the activity is
     * missing.
     */
    public final void checkEntryState() {
        if (!isAdded()) {
            return;
        }

        JournalScreenActivity activity = getJournalActivity();

        JournalEntry e = journalEntry;
        boolean hasMarkers = (e != null && !e.getSortedTags().isEmpty());
        Objects.requireNonNull(activity);
    }

    /**
     * The cast assumes the hosting activity is a JournalScreenActivity; it returns null when
     * detached.
     */
    public final JournalScreenActivity getJournalActivity() {
        return (JournalScreenActivity) getActivity();
    }


    /**
     * Hides the keyboard, saves the entry and opens the calendar for the day and book, with no
     * transition animation. It does nothing when the fragment has no activity.
     */
    public final void openCalendar() {
        Context context = getActivity();
        if (context == null) {
            return;
        }

        FragmentManager fm = getJournalActivity().getSupportFragmentManager();
        // Falls back to the fragment's own manager before giving up.
        if (fm == null) {
            fm = getFragmentManager();
        }

        if (fm == null) {
            Logger.info("onCalendarDateChooserClicked null manager");
            return;
        }

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.hideKeyboardFrom(getActivity(), getView());
                }
            });
        }
        saveEntry(null, false);
        Intent intent = new Intent(getContext(), CalendarActivity.class);
        intent.putExtra("date", DateUtils2.format(date));
        intent.putExtra("selectedBookId", selectedBookId);
        FragmentActivity activity = getActivity();
        activity.startActivityForResult(intent, 9827);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Reuses a chooser already shown under the same tag, so a second tap does not add another.
     */
    public final void showMarkerChooser() {
        FragmentManager fragmentManager = getFragmentManager();
        MarkerChooserFragment markerChooser = (MarkerChooserFragment) fragmentManager.findFragmentByTag("choose_marker_frag");
        if (markerChooser == null) {
            markerChooser = new MarkerChooserFragment();
        }
        // The entry's sorted tags are passed so the chooser can show which are already set.
        if (journalEntry != null) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("markers", new ArrayList<>(journalEntry.getSortedTags()));
            markerChooser.setArguments(bundle);
        }
        // The chooser can reach this fragment through its target.
        markerChooser.setTargetFragment(this, -1);
        if (!markerChooser.isAdded()) {
            markerChooser.show(fragmentManager, "choose_marker_frag");
        }
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public final String toString() {
        return "JournalFragment{" +
                "name='" + name + '\'' +
                '}';
    }

    /**
     * Both the parent view and the target must be given, and the parent must hold the journal
     * scroll view. The offset is computed in a posted task, after the current work on the looper's
     * thread has finished.
     */
    public final void scrollTo(final View view, final View viewToScrollTo) {
        if (view == null) {
            Logger.warn("parent for scrollTo is null");
            return;
        }

        if (viewToScrollTo == null) {
            Logger.warn("scrollTo view is null");
            return;
        }

        final NestedScrollView scrollView = view.findViewById(R.id.journal_scrollview);
        if (scrollView == null) {
            Logger.warn("journal_scrollview not found");
            return;
        }
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    int offsetY = findScrollOffset(JournalFragment.this, viewToScrollTo);
                    scrollView.scrollTo(0, offsetY);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Scrolls to a card, or to a prompt in it when position is not -1. Before the entry has
     * loaded, the request is stored in pendingScroll and nothing scrolls.
     */
    public final void scrollToCard(final int cardPosition, final int position) {
        try {
            if (scrollView == null) {
                return;
            }

            // remember the scroll until the entry has loaded
            if (journalEntry == null) {
                pendingScroll = new Pair<>(cardPosition, position);
                return;
            }
            pendingScroll = null;

            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        View jf = getView();
                        ArrayList<CardItemView> arrayList = (ArrayList<CardItemView>) collectCards(jf);
                        if (cardPosition >= 0 && cardPosition < arrayList.size()) {
                            CardItemView cardItemView = arrayList.get(cardPosition);

                            if (position != -1) {
                                View viewToFocus = null;

                                ViewGroup parentView = cardItemView.findViewById(R.id.inner_card);
                                if (parentView == null) {
                                    Logger.warn("findTemplateItem no inner_card");
                                } else {

                                    // Position counts prompts across the card: each prompt
                                    // container adds its child count and each direct BlockView
                                    // adds one. Example: one container of three prompts and
                                    // position 2 gives relative position 2, the third prompt.
                                    int currentPromptPos = 0;

                                    for (int i = 0; i < parentView.getChildCount(); i++) {
                                        View view = parentView.getChildAt(i);
                                        if (view.getId() == R.id.prompt_container) {
                                            ViewGroup promptsLayout = (ViewGroup) view;
                                            int containerCount = promptsLayout.getChildCount();
                                            if (currentPromptPos <= position && position < (currentPromptPos + containerCount)) {
                                                int relativePosition = position - currentPromptPos;
                                                View childAt = promptsLayout.getChildAt(relativePosition);

                                                viewToFocus = childAt;
                                                break;
                                            } else {
                                                currentPromptPos += containerCount;
                                            }
                                        } else if (view instanceof BlockView) {
                                            BlockView inputView = (BlockView) view;
                                            if (currentPromptPos == position) {
                                                viewToFocus = inputView;
                                                break;
                                            } else {
                                                currentPromptPos += 1;
                                            }
                                        }
                                    }
                                }

                                if (viewToFocus != null) {
                                    scrollTo(getView(), viewToFocus);
                                }

                            } else {
                                // With position -1 the whole card is the target.
                                scrollTo(jf, cardItemView);
                            }
                        }

                    } catch (Exception e) {
                        Logger.error(e, "scroll error");
                    }
                }
            });

        } catch (Exception e) {
            Logger.error(e, "error scrolling %s, %s", cardPosition, position);
        }
    }


    /**
     * Fills the entry from the screen: the day and book, the templates in card order and, for each
     * card, the current input of every prompt. The templates and input lists end up at the same
     * index.
     */
    public final void collectInputs(JournalEntry journalEntryLocal) {
        journalEntryLocal.date = date;
        journalEntryLocal.bookId = selectedBookId;


        List<Template> templateList = new ArrayList<>();
        for (TemplateWithInfo holder : entries) {
            Template template = holder.template;
            templateList.add(template);
        }
        journalEntryLocal.templates = templateList;
        List<List<InputData>> inputs = new ArrayList<>();
        Set<String> markers = new HashSet<>();

        for (int cardIndex = 0; cardIndex < cardInputs.size(); cardIndex++) {
            List<BlockView> items = cardInputs.get(cardIndex);

            TemplateWithInfo templateInfo = entries.get(cardIndex);

            List<InputData> templateInputs = new ArrayList<>();
            for (BlockView item : items) {
                InputData input = item.getInput();
                templateInputs.add(input);
            }

            inputs.add(templateInputs);

        }
        journalEntryLocal.userInputs = inputs;
    }

    /**
     * Drains the queue in the order added, each callback getting null; callbacks added while
     * running are run too, since the loop checks for empty each time.
     */
    public final void runPendingCallbacks() {
        while (!pendingCallbacks.isEmpty()) {
            Callback<Void> callback = pendingCallbacks.remove();
            callback.onResult(null);
        }
    }

    /**
     * With no entry, the listener is called at once with null. When nothing has changed since the
     * last save, it gets the current entry without saving.
     */
    public final void saveEntry(Callback saveListener, boolean ignoreErrors) {

        JournalEntry currentEntry = journalEntry;
        if (currentEntry == null) {
            if (saveListener != null) {
                saveListener.onResult(null);
            }
            return;
        }

        if (dirty.compareAndSet(true, false)) {
            // The inputs are written into the current entry first, then copied, so the background
            // save works on a snapshot the screen cannot change.
            collectInputs(currentEntry);

            final JournalEntry journalEntryCopy = new JournalEntry(currentEntry);

            SaveJournalCallback saveCallback = new SaveJournalCallback(this,
                    journalEntryCopy, false, saveListener);

            // A copy without templates throws before anything is saved.
            if (journalEntryCopy.templates.isEmpty()) {
                throw new IllegalStateException("no template set!");
            }

            // Without ignoreErrors the entry observer is removed before the save starts.
            if (!ignoreErrors) {
                try {
                    entryLiveData.removeObserver(entryObserver);
                    liveInstances.add(this);
                } catch (Exception e) {
                    Logger.error(e, "%s saveEntryIfNeeded journalEntryObserved", name);
                }
            }

            SaveJournalTask saveJournalTask = new SaveJournalTask(journalEntryCopy, saveCallback,
                    getJournalActivity().journalViewModel);

            // No template is set on the task, so only the entry copy is saved.
            saveJournalTask.template = null;
            saveJournalTask.execute(new Void[0]);
            return;
        }

        if (saveListener != null) {
            saveListener.onResult(journalEntry);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
