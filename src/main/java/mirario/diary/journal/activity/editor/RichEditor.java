package mirario.diary.journal.activity.editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Rich-text editor on a WebView: the page assets/rich_editor.html holds an editable area and an RE
 * object whose functions format the selection. Commands given before the page has loaded wait for
 * it. The page reports its HTML through onTextChange after every change, so getHtml answers with
 * the text as last given or written.
 */
public class RichEditor extends WebView {

    public static final String PAGE = "file:///android_asset/rich_editor.html";

    public static final String SCHEME = "javascript:";

    /**
     * The HTML last set or reported by the page. Written on the page's bridge thread.
     */
    public volatile String html = "";

    public boolean loaded;

    public final List<String> pending = new ArrayList<>();

    @SuppressLint("SetJavaScriptEnabled")
    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "Editor");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loaded = true;
                for (String trigger : pending) {
                    exec(trigger);
                }
                pending.clear();
            }
        });
        loadUrl(PAGE);
    }

    /**
     * Runs a "javascript:RE.…" command in the page, or keeps it until the page has loaded.
     */
    public void exec(String trigger) {
        if (loaded) {
            evaluateJavascript(trigger.substring(SCHEME.length()), null);
        } else {
            pending.add(trigger);
        }
    }

    /**
     * Called by the page with its HTML after each change; an area without text reports "".
     */
    @JavascriptInterface
    public void onTextChange(String html) {
        this.html = html;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String contents) {
        html = contents;
        exec(SCHEME + "RE.setHtml(" + JSONObject.quote(contents) + ");");
    }

    /**
     * Colours the selected text, or what is written next at the caret.
     */
    public void setTextColor(int color) {
        exec(SCHEME + "RE.setTextColor('" + toCss(color) + "');");
    }

    /**
     * The colour of text that has no colour of its own.
     */
    public void setEditorFontColor(int color) {
        exec(SCHEME + "RE.setBaseTextColor('" + toCss(color) + "');");
    }

    /**
     * The page is transparent, so the view's background shows behind the text.
     */
    public void setEditorBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    /**
     * One of the fonts the page declares from assets/fonts; other names fall back to the default.
     */
    public void setFontFamily(String fontFamily) {
        exec(SCHEME + "RE.setFontFamily(" + JSONObject.quote(fontFamily) + ");");
    }

    /**
     * Pads the text inside the page, in CSS pixels; the view itself keeps no padding.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        exec(SCHEME + "RE.setPadding('" + left + "px', '" + top + "px', '" + right + "px', '" + bottom + "px');");
    }

    public static String toCss(int color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }
}
