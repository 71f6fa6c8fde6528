package app.pdf;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A PDF file built page by page. Each page is a canvas that views draw on; the text they draw is
 * written as PDF text in the standard Helvetica font, or where it holds a char outside Latin-1 in an
 * embedded TrueType font of the app's assets.
 */
public class PdfDocument implements Closeable {
    public final List<PdfCanvas> pages = new ArrayList<>();
    final List<PdfFont> fonts = new ArrayList<>();
    public boolean closed;

    /**
     * Adds a page of the given size in points and returns the canvas to draw it on.
     */
    public PdfCanvas startPage(int width, int height) {
        if (closed) {
            throw new IllegalStateException("document is closed");
        }
        PdfCanvas page = new PdfCanvas(width, height, fonts);
        pages.add(page);
        return page;
    }

    /**
     * Writes the document: catalog, page tree, font, then each page with its content stream, the
     * Unicode fonts the pages use, and the cross-reference table that points at every object.
     */
    public void writeTo(OutputStream out) throws IOException {
        if (closed) {
            throw new IllegalStateException("document is closed");
        }
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(pdf, "%PDF-1.4\n");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(4 + 2 * i).append(" 0 R ");
        }
        StringBuilder fontRefs = new StringBuilder("/F1 3 0 R");
        for (int i = 0; i < fonts.size(); i++) {
            fontRefs.append(" /F").append(2 + i).append(' ').append(4 + 2 * pages.size() + 6 * i).append(" 0 R");
        }
        addObject(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
        addObject(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        addObject(pdf, offsets, "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        for (int i = 0; i < pages.size(); i++) {
            PdfCanvas page = pages.get(i);
            byte[] content = page.content.toString().getBytes(StandardCharsets.ISO_8859_1);
            addObject(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + page.width + " " + page.height
                    + "] /Resources << /Font << " + fontRefs + " >> >> /Contents " + (5 + 2 * i) + " 0 R >>");
            addObject(pdf, offsets, stream(content, ""));
        }
        for (PdfFont font : fonts) {
            for (String object : font.objects(offsets.size() + 1)) {
                addObject(pdf, offsets, object);
            }
        }
        int xref = pdf.size();
        StringBuilder table = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            table.append(String.format("%010d 00000 n \n", offset));
        }
        table.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        write(pdf, table.toString());
        pdf.writeTo(out);
    }

    private static void addObject(ByteArrayOutputStream pdf, List<Integer> offsets, String body) {
        offsets.add(pdf.size());
        write(pdf, offsets.size() + " 0 obj\n" + body + "\nendobj\n");
    }

    /**
     * A stream object holding the bytes, with more dictionary entries where given.
     */
    static String stream(byte[] data, String entries) {
        return "<< /Length " + data.length + entries + " >>\nstream\n" + new String(data, StandardCharsets.ISO_8859_1) + "\nendstream";
    }

    private static void write(ByteArrayOutputStream pdf, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        pdf.write(bytes, 0, bytes.length);
    }

    /**
     * Drops the pages; the document can no longer be written.
     */
    @Override
    public void close() throws IOException {
        pages.clear();
        closed = true;
    }
}
