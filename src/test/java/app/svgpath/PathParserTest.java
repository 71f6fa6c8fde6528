package app.svgpath;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Path;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PathParserTest {

    @Test
    public void relativeAndRepeatedCommandsDrawFromTheCurrentPoint() {
        Path path = PathParser.parse("M10,20 30,40h-25v-30z m10-15 l.5.5");
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        assertEquals(new RectF(5f, 5f, 30f, 40f), bounds);
    }
}
