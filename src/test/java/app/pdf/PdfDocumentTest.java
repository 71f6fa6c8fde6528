/*
 * Checks that PdfDocument turns each drawn view into one page of the written file. Three TextViews
 * are measured at a fixed width, drawn onto pages and written to bytes, and the regex then pulls
 * the text-showing operators out of the raw PDF to compare them with the input strings in page
 * order. The test also checks the header and trailer, the page count, the font ranges for text
 * outside Latin-1, and that every cross-reference offset points at its object's header.
 */
package app.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.assets.AssetCache;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The PDF export draws each day's view on a page of its own; the written file carries the text the
 * views drew, page by page, as PDF text: Latin-1 in Helvetica, other text in an embedded Unicode font
 * whose codes are the UTF-16 chars.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfDocumentTest {

    @Test
    public void daysDrawnAsPagesAreTheTextOfTheWrittenFile() throws Exception {
        AssetCache.assets = RuntimeEnvironment.getApplication().getAssets();
        PdfDocument document = new PdfDocument();
        for (String day : new String[]{"Walked by the sea (cold)", "Rain all day \\ read", "Привет из Москвы, Jürgen: 12 €"}) {
            TextView view = new TextView(RuntimeEnvironment.getApplication());
            view.setText(day);
            // An exact width of 600 with an unspecified height lets the text wrap and pick its own
            // height, and that size then becomes the page size.
            view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.draw(document.startPage(view.getMeasuredWidth(), view.getMeasuredHeight()));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        document.writeTo(out);
        // Latin-1 maps each byte to one char, so string offsets equal byte offsets, which the
        // cross-reference check below relies on.
        String pdf = out.toString(StandardCharsets.ISO_8859_1.name());

        assertTrue(pdf.startsWith("%PDF-1.4") && pdf.endsWith("%%EOF\n"));
        assertTrue(pdf.contains("/Count 3"));
        List<String> texts = new ArrayList<>();
        // A literal string allows backslash escapes but no bare parentheses, so the escaped
        // parentheses of "(cold)" and the doubled backslash land in group 1 and are unescaped. A
        // hex string lands in group 2 and is decoded as UTF-16BE, which is how the Cyrillic and
        // euro text comes back.
        Matcher shown = Pattern.compile("\\(([^()\\\\]*(?:\\\\.[^()\\\\]*)*)\\) Tj|<(\\p{XDigit}*)> Tj").matcher(pdf);
        while (shown.find()) {
            texts.add(shown.group(2) == null ? shown.group(1).replaceAll("\\\\(.)", "$1")
                    : new String(HexFormat.of().parseHex(shown.group(2)), StandardCharsets.UTF_16BE));
        }
        assertEquals(List.of("Walked by the sea (cold)", "Rain all day \\ read", "Привет из Москвы, Jürgen: 12 €"), texts);
        // Identity-H with ranges that map each code to the same Unicode value covers the Cyrillic
        // block and the block that holds the euro sign.
        assertTrue(pdf.contains("/Encoding /Identity-H") && pdf.contains("<0400> <04FF> <0400>") && pdf.contains("<2000> <20FF> <2000>"));
        // every object the cross-reference table names starts where it says
        Matcher entry = Pattern.compile("(\\d{10}) 00000 n").matcher(pdf);
        // Objects are counted from 1 in table order, so the n-th in-use entry's ten-digit offset
        // must be exactly where "n 0 obj" begins.
        for (int object = 1; entry.find(); object++) {
            assertTrue(pdf.startsWith(object + " 0 obj", Integer.parseInt(entry.group(1))));
        }
    }
}
