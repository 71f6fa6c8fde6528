package app.pdf;

import android.graphics.Typeface;

import app.assets.AssetCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.IntUnaryOperator;

/**
 * A TrueType font of the app's assets, embedded whole as a Unicode font: the codes of its text are
 * the UTF-16 chars, which its cmap maps to glyphs and its ToUnicode map gives back as text.
 */
final class PdfFont {
    /** The font for text whose typeface is no asset font or lacks a char; it covers Cyrillic and €. */
    static final String FALLBACK = "fonts/ru/Nunito-Regular.ttf";
    private static final Map<String, PdfFont> loaded = new HashMap<>();

    final String file;
    final ByteBuffer ttf;
    /** The glyph of each char in the font's Windows Unicode cmap (format 4). */
    final Map<Character, Integer> glyphs = new TreeMap<>();

    private PdfFont(String file) throws IOException {
        this.file = file;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = AssetCache.assets.open(file)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, read);
            }
        }
        ttf = ByteBuffer.wrap(bytes.toByteArray());
        int cmap = table("cmap"), sub = 0;
        for (int i = 0; i < ttf.getChar(cmap + 2); i++) {
            if (ttf.getInt(cmap + 4 + 8 * i) == 0x30001) {
                sub = cmap + ttf.getInt(cmap + 8 + 8 * i);
            }
        }
        int segments = ttf.getChar(sub + 6) / 2;
        for (int s = 0; s < segments; s++) {
            int end = ttf.getChar(sub + 14 + 2 * s), start = ttf.getChar(sub + 16 + 2 * segments + 2 * s);
            int delta = ttf.getChar(sub + 16 + 4 * segments + 2 * s), range = sub + 16 + 6 * segments + 2 * s;
            for (int c = start; c <= end && c != 0xFFFF; c++) {
                int glyph = ttf.getChar(range) == 0 ? c : ttf.getChar(range + ttf.getChar(range) + 2 * (c - start));
                if (glyph != 0 && ((glyph + delta) & 0xFFFF) != 0) {
                    glyphs.put((char) c, (glyph + delta) & 0xFFFF);
                }
            }
        }
    }

    /**
     * The asset font the typeface was made from when it has every char of the text, else the fallback.
     */
    static PdfFont of(Typeface typeface, String text) {
        try {
            for (String dir : new String[]{"fonts", "fonts/ru"}) {
                for (String name : AssetCache.assets.list(dir)) {
                    PdfFont font = name.endsWith(".ttf") && Typeface.createFromAsset(AssetCache.assets, dir + "/" + name) == typeface
                            ? load(dir + "/" + name) : null;
                    if (font != null && text.chars().allMatch(c -> c < ' ' || font.glyphs.containsKey((char) c))) {
                        return font;
                    }
                }
            }
            return load(FALLBACK);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static PdfFont load(String file) throws IOException {
        if (!loaded.containsKey(file)) {
            loaded.put(file, new PdfFont(file));
        }
        return loaded.get(file);
    }

    private int table(String tag) {
        for (int i = 0; i < ttf.getChar(4); i++) {
            if (ttf.getInt(12 + 16 * i) == ByteBuffer.wrap(tag.getBytes(StandardCharsets.ISO_8859_1)).getInt()) {
                return ttf.getInt(20 + 16 * i);
            }
        }
        throw new IllegalArgumentException(file + " has no " + tag + " table");
    }

    /**
     * The font's objects, numbered from first on: the Type0 font, its CIDFont with the widths, the
     * descriptor, the font file, the map of chars to glyphs and the ToUnicode map.
     */
    List<String> objects(int first) {
        int head = table("head"), hhea = table("hhea"), hmtx = table("hmtx"), metrics = ttf.getChar(hhea + 34);
        IntUnaryOperator units = value -> value * 1000 / ttf.getChar(head + 18);
        byte[] cidToGid = new byte[2 * 65536];
        StringBuilder widths = new StringBuilder();
        for (Map.Entry<Character, Integer> glyph : glyphs.entrySet()) {
            cidToGid[2 * glyph.getKey()] = (byte) (glyph.getValue() >> 8);
            cidToGid[2 * glyph.getKey() + 1] = (byte) (int) glyph.getValue();
            widths.append((int) glyph.getKey()).append(" [")
                    .append(units.applyAsInt(ttf.getChar(hmtx + 4 * Math.min(glyph.getValue(), metrics - 1)))).append("] ");
        }
        StringBuilder toUnicode = new StringBuilder("/CIDInit /ProcSet findresource begin 12 dict begin begincmap\n"
                + "/CIDSystemInfo << /Registry (Adobe) /Ordering (UCS) /Supplement 0 >> def /CMapName /Adobe-Identity-UCS def"
                + " /CMapType 2 def\n1 begincodespacerange <0000> <FFFF> endcodespacerange\n");
        for (int high = 0; high < 256; high++) {
            toUnicode.append(high % 100 == 0 ? Math.min(100, 256 - high) + " beginbfrange\n" : "")
                    .append(String.format("<%02X00> <%02XFF> <%02X00>\n", high, high, high))
                    .append(high % 100 == 99 || high == 255 ? "endbfrange\n" : "");
        }
        toUnicode.append("endcmap CMapName currentdict /CMap defineresource pop end end");
        String name = file.substring(file.lastIndexOf('/') + 1, file.length() - 4);
        return Arrays.asList("<< /Type /Font /Subtype /Type0 /BaseFont /" + name + " /Encoding /Identity-H /DescendantFonts ["
                        + (first + 1) + " 0 R] /ToUnicode " + (first + 5) + " 0 R >>",
                "<< /Type /Font /Subtype /CIDFontType2 /BaseFont /" + name + " /CIDSystemInfo << /Registry (Adobe) /Ordering"
                        + " (Identity) /Supplement 0 >> /FontDescriptor " + (first + 2) + " 0 R /W [" + widths
                        + "] /CIDToGIDMap " + (first + 4) + " 0 R >>",
                String.format(Locale.US, "<< /Type /FontDescriptor /FontName /%s /Flags 32 /FontBBox [%d %d %d %d] /ItalicAngle 0"
                                + " /Ascent %d /Descent %d /CapHeight %6$d /StemV 80 /FontFile2 %d 0 R >>", name,
                        units.applyAsInt(ttf.getShort(head + 36)), units.applyAsInt(ttf.getShort(head + 38)),
                        units.applyAsInt(ttf.getShort(head + 40)), units.applyAsInt(ttf.getShort(head + 42)),
                        units.applyAsInt(ttf.getShort(hhea + 4)), units.applyAsInt(ttf.getShort(hhea + 6)), first + 3),
                PdfDocument.stream(ttf.array(), " /Length1 " + ttf.capacity()),
                PdfDocument.stream(cidToGid, ""),
                PdfDocument.stream(toUnicode.toString().getBytes(StandardCharsets.ISO_8859_1), ""));
    }
}
