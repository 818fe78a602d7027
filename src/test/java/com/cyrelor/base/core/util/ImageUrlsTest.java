/*
 * Checks ImageUrls.getUrl on one cover map that mixes three 16:9 sizes with a portrait and a
 * square: the ratio picks the group, then the width picks within it.
 */
package com.cyrelor.base.core.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class ImageUrlsTest {

    @Test
    public void picksNearestRatioThenNarrowestWideEnoughElseWidest() {
        Map<String, String> cover = new HashMap<>();
        cover.put("300x450", "portrait");
        cover.put("1280x720", "wide-1280");
        cover.put("640x360", "wide-640");
        cover.put("320x180", "wide-320");
        cover.put("1000x1000", "square");

        // 640 is the narrowest 16:9 size at least 500 wide.
        assertEquals("wide-640", ImageUrls.getUrl(cover, 16.0 / 9.0, 500));
        assertEquals("wide-320", ImageUrls.getUrl(cover, 16.0 / 9.0, 320));
        // No size reaches 4000, so the widest 16:9 one wins.
        assertEquals("wide-1280", ImageUrls.getUrl(cover, 16.0 / 9.0, 4000));
        assertEquals("portrait", ImageUrls.getUrl(cover, 2.0 / 3.0, 100));
        // 1.1 is 0.1 from the square's 1.0, nearer than 2/3 or 16/9.
        assertEquals("square", ImageUrls.getUrl(cover, 1.1, 100));
    }
}
