/*
 * Checks that an image stream can be decoded before a StreamResource is built over it as an image
 * resource. The static readStream runs as the argument to the superclass constructor, so decoding
 * happens first and construction stops early with an IOException when no decoded data results. On
 * success, the decode output's parameters are merged into the stream object, and the same holder
 * is passed on.
 */
package app.bitmap;

import android.graphics.Bitmap;

import content.StreamHolder;

import decoding.FilterOutput;

import graphics.StreamResource;

import java.io.IOException;

import objects.ArrayObject;
import app.core.BaseObject;
import objects.NameObject;
import objects.StreamObject;

public final class StreamBitmap extends StreamResource implements BitmapSource {
    public Bitmap bitmap;

    public StreamBitmap(StreamHolder holder) throws IOException {
        // readStream must be static and called inline because nothing can run before super in a
        // Java constructor.
        super(readStream(holder), NameObject.IMAGE);
    }

    // Decodes the stream before the superclass is built; fails when no data could be read
    private static StreamHolder readStream(StreamHolder holder) throws IOException {
        final StreamObject imageDictionary = (StreamObject) holder.stream;
        // Decodes only when no decoded data exists yet, so a stream that was already decoded is
        // not decoded again.
        if(imageDictionary.decodedData == null) imageDictionary.decode();
        // decodeOutput is used only when decodedData is present; otherwise the stream counts as
        // unread.
        FilterOutput stream = imageDictionary.decodedData == null ? null : imageDictionary.decodeOutput;
        if(stream != null) {
            ((StreamObject) holder.stream).mergeParameters(stream.parameters);
        } else {
            StringBuilder builder = new StringBuilder();

            // Adds the filter names to the error text: a single name as is, or an array joined
            // with commas, giving for example " - filter: A, B".
            BaseObject filters = imageDictionary.getFilters();
            if(filters != null) {
                builder.append(" - filter: ");
                if(filters instanceof NameObject) {
                    builder.append(((NameObject) filters).name);
                } else if(filters instanceof ArrayObject){
                    ArrayObject filtersArray = (ArrayObject)filters;
                    for(int i = 0; i < filtersArray.size(); i++) {
                        // Each array entry is cast to NameObject.
                        NameObject filter = (NameObject)filtersArray.getObject(i);
                        if(i > 0) {
                            builder.append(", ");
                        }
                        builder.append(filter.name);
                    }
                }
            }
            // The message starts with the stream's Subtype value and is followed by any filter
            // list built above.
            throw new IOException(imageDictionary.getNameValue(NameObject.SUBTYPE) + " stream was not read" + builder);
        }
        return holder;
    }
}
