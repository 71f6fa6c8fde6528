package y9;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import mirario.diary.journal.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookIconDrawableTest {

    /** ic_book's named paths are coloured one by one and drawn scaled from the 512 viewport */
    @Test
    public void namedPathsTakeTheirOwnColours() {
        Application app = RuntimeEnvironment.getApplication();
        BookIconDrawable icon = new BookIconDrawable(app, R.drawable.ic_book);
        icon.getLayer("book_main").setColor(Color.RED);
        assertEquals(Math.round(48 * app.getResources().getDisplayMetrics().density), icon.getIntrinsicWidth());

        Bitmap bitmap = Bitmap.createBitmap(512, 256, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, 512, 256);
        icon.draw(new Canvas(bitmap));

        assertEquals(Color.RED, bitmap.getPixel(300, 100));
        assertEquals(Color.parseColor("#5A3A1C"), bitmap.getPixel(110, 100));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(20, 100));
    }
}
