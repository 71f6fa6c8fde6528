/*
 * Static helpers that turn SVG-related string attributes into Android graphics values: hex
 * colours, stroke caps and joins from codes "0" to "2", fill types and dimension strings, plus
 * dp-to-pixel and float-to-alpha conversions.
 */
package app.svg;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public final class ValueParser {
  
  // Expands the short "#rgb" and "#g" forms before parsing; other lengths than 7 or 9 give 0.
  public static int parseHexColor(final String _hex) {
    final String hex;
    // "#abc" becomes "#aabbcc"; the "#g" branch repeats its digit eight times, so "#f" becomes
    // "#ffffffff" in ARGB form.
    if (_hex.length() == 4) hex = new StringBuilder("#").append(_hex.charAt(1)).append(_hex.charAt(1)).append(_hex.charAt(2)).append(_hex.charAt(2)).append(_hex.charAt(3)).append(_hex.charAt(3)).toString();
    else if (_hex.length() == 7 || _hex.length() == 9) hex = _hex;
    else if (_hex.length() == 2) hex = new StringBuilder("#").append(_hex.charAt(1)).append(_hex.charAt(1)).append(_hex.charAt(1)).append(_hex.charAt(1)).append(_hex.charAt(1)).append(_hex.charAt(1)).append(_hex.charAt(1)).append(_hex.charAt(1)).toString();
    else return 0;
    return Color.parseColor(hex);
  }
  
  public final static int floatToAlpha(float a) {
    // For example, 0.5 gives 127 after truncation, and anything at or above 1 is capped at 255.
    return Math.min(0xff, (int) (a * 255f));
  }
  
  public static boolean equalsNullSafe(Object o1, Object o2) {
    // Returns false whenever o1 is null, even when o2 is null too.
    return o1 != null && o1.equals(o2);
  }
  
  public static Paint.Cap parseCap(String c) {
    return switch(c) {
            case "0" -> Paint.Cap.BUTT;
            case "1" -> Paint.Cap.ROUND;
            case "2" -> Paint.Cap.SQUARE;
            default -> Paint.Cap.BUTT;};
    }

    public static Paint.Join parseJoin(final String j) {
      return switch(j) {
        case "0" -> Paint.Join.MITER;
          case "1" -> Paint.Join.ROUND;
          case "2" -> Paint.Join.BEVEL;
          default -> Paint.Join.MITER;};
    }
    
    
    public static int dpToPx(final int dp) {
        // Uses the system display density and truncates, so 10 dp at density 2.75 gives 27.
        return (int)  (dp * android.content.res.Resources.getSystem().getDisplayMetrics().density);
    }

    public static Path.FillType parseFillType(final String fillType) {
        return switch(fillType)
            {case "1" -> Path.FillType.EVEN_ODD;
             default -> Path.FillType.WINDING;};
    }
    
    public static float parseDimension(String s) {
      // Strips a three-letter "dip" suffix, and otherwise the last two characters, so "12dp" and
      // "12px" both give 12.
      if (s.contains("dip")) return Float.parseFloat(s.substring(0, s.length() - 3));
      else return Float.parseFloat(s.substring(0, s.length() - 2));
    }
    
  
}
