package objects;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import app.base.AbstractStreamBase;
import app.core.BaseObject;
import decoding.FilterOutput;

/**
 * A stream: a dictionary that describes it, and its data as stored, which its Filter entry (a
 * name or an array of names) names the encodings of, applied in order when decoding.
 */
public final class StreamObject extends AbstractStreamBase {
    public final Map<NameObject, BaseObject> dictionary = new LinkedHashMap<>();
    public final byte[] data;

    // both null until decode succeeds
    public byte[] decodedData;
    public FilterOutput decodeOutput;

    public StreamObject(byte[] data) {
        this.data = data;
    }

    /**
     * The Filter entry, or null when the data is stored as it is.
     */
    public BaseObject getFilters() {
        return dictionary.get(NameObject.FILTER);
    }

    /**
     * The text of the name stored under the key, or null when the entry is missing or no name.
     */
    public String getNameValue(NameObject key) {
        BaseObject value = dictionary.get(key);
        return value instanceof NameObject ? ((NameObject) value).name : null;
    }

    public void mergeParameters(Map<NameObject, BaseObject> parameters) {
        dictionary.putAll(parameters);
    }

    /**
     * Decodes the data through its filters. A filter other than FlateDecode leaves the stream
     * undecoded.
     *
     * @throws IOException when the data does not decode as its filter says
     */
    public void decode() throws IOException {
        byte[] result = data;
        for (BaseObject filter : filterList()) {
            if (!NameObject.FLATE_DECODE.equals(filter)) {
                return;
            }
            result = inflate(result);
        }
        decodedData = result;
        // Inflating learns nothing beyond the data.
        decodeOutput = new FilterOutput(new HashMap<>());
    }

    private List<BaseObject> filterList() {
        BaseObject filters = getFilters();
        if (filters instanceof ArrayObject) {
            return ((ArrayObject) filters).items;
        }
        return filters == null ? Collections.<BaseObject>emptyList() : new ArrayList<>(Collections.singletonList(filters));
    }

    private static byte[] inflate(byte[] input) throws IOException {
        Inflater inflater = new Inflater();
        inflater.setInput(input);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new IOException("FlateDecode data ends early");
                }
                output.write(buffer, 0, count);
            }
        } catch (DataFormatException e) {
            throw new IOException("FlateDecode data is damaged", e);
        } finally {
            inflater.end();
        }
        return output.toByteArray();
    }
}
