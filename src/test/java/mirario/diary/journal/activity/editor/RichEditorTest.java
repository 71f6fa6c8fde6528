/*
 * Tests RichEditor without a page script, which Robolectric's WebView does not run. The test plays
 * the page's part itself: it calls the load callback from the WebViewClient and the "Editor"
 * bridge directly. It then checks what the editor evaluates and what getHtml answers.
 */
package mirario.diary.journal.activity.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView runs no JavaScript: the page's part is played by calling its bridge and
 * its load callback as the page would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RichEditorTest {

    @Test
    public void commandsWaitForThePageAndThePageReportsItsHtml() {
        RichEditor editor = new RichEditor(RuntimeEnvironment.getApplication(), null);
        ShadowWebView page = shadowOf(editor);
        assertEquals(RichEditor.PAGE, page.getLastLoadedUrl());

        // A command sent before the page has loaded is held back, so nothing has been evaluated
        // yet.
        editor.exec("javascript:RE.setBold();");
        assertNull(page.getLastEvaluatedJavascript());
        // The load callback sends the held command, with its "javascript:" prefix removed.
        editor.getWebViewClient().onPageFinished(editor, RichEditor.PAGE);
        assertEquals("RE.setBold();", page.getLastEvaluatedJavascript());

        // The HTML is quoted as a script string. Double quotes and the newline are escaped, and
        // "</" becomes "<\/", while the single quote stays as it is. getHtml answers the set HTML
        // without asking the page.
        editor.setHtml("<div>it's \"here\"\n</div>");
        assertEquals("RE.setHtml(\"<div>it's \\\"here\\\"\\n<\\/div>\");", page.getLastEvaluatedJavascript());
        assertEquals("<div>it's \"here\"\n</div>", editor.getHtml());

        ((RichEditor) page.getJavascriptInterface("Editor")).onTextChange("<div><b>bold</b></div>");
        assertEquals("<div><b>bold</b></div>", editor.getHtml());
    }
}
