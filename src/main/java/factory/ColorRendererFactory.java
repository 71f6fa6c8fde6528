package factory;

import renderer.ColorRenderer;

/**
 * Makes the colour wheel's renderer for a picker type.
 */
public final class ColorRendererFactory {

    private ColorRendererFactory() {
    }

    /**
     * Type 2 draws dots of one size; type 1, and any other, draws dots that grow towards the rim.
     */
    public static ColorRenderer create(int type) {
        return new ColorRenderer(type != 2);
    }
}
