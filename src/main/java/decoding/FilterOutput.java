package decoding;

import java.util.Map;

import app.core.BaseObject;
import objects.NameObject;

/**
 * What decoding a stream learnt besides its data: dictionary entries that describe the decoded
 * data.
 */
public final class FilterOutput {
    public final Map<NameObject, BaseObject> parameters;

    public FilterOutput(Map<NameObject, BaseObject> parameters) {
        this.parameters = parameters;
    }
}
