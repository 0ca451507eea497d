package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextImageRendererTest {

    private final TextImageRenderer renderer;

    public TextImageRendererTest() throws InterruptedException {
        // The phone is built only so that the renderer has a running emulator for its images.
        new EmulatedPhone();
        renderer = new TextImageRenderer();
    }

    @Test
    public void lineWrappingMakesTheImageTaller() {
        assertEquals(19, renderer.renderText("पानी", true, true, false).getHeight());
        // Each line is 19 px high; six words wrap onto two lines, 38 px.
        assertEquals(38, renderer.renderText("पानी पानी पानी पानी पानी पानी", true, true, false).getHeight());
    }

    @Test
    public void ligaturePairIsMergedIntoOneGlyph() {
        // The glyph images are 8 px wide; a half letter before another overlaps it by 1 px.
        assertEquals(8, renderer.renderText("क्ष", true, true, false).getWidth());
        assertEquals(15, renderer.renderText("क्ख", true, true, false).getWidth());
        // Ra with the u sign is one glyph (7 px); the last ra stays as it is.
        assertEquals(36, renderer.renderText("रुचिकर", true, true, false).getWidth());
    }
}
