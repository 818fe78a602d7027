package com.cyrelor.base.core.util;

import java.util.Map;

public class ImageUrls {

    /**
     * Cover keys are sizes, "WIDTHxHEIGHT". Returns the url of the size whose ratio is nearest to
     * ratio: of those, the narrowest at least width wide, else the widest.
     */
    public static String getUrl(Map<String, String> cover, double ratio, int width) {
        String url = null;
        double bestDistance = Double.MAX_VALUE;
        int bestWidth = 0;
        for (Map.Entry<String, String> entry : cover.entrySet()) {
            String[] size = entry.getKey().split("x");
            int sizeWidth = Integer.parseInt(size[0]);
            double distance = Math.abs((double) sizeWidth / Integer.parseInt(size[1]) - ratio);
            if (distance < bestDistance
                    || distance == bestDistance && fitsBetter(sizeWidth, bestWidth, width)) {
                url = entry.getValue();
                bestDistance = distance;
                bestWidth = sizeWidth;
            }
        }
        return url;
    }

    /**
     * A size too narrow for the wanted width gives way to any wider one; a wide enough one only
     * to a narrower one that is still wide enough.
     */
    private static boolean fitsBetter(int sizeWidth, int bestWidth, int width) {
        return bestWidth < width ? sizeWidth > bestWidth : sizeWidth >= width && sizeWidth < bestWidth;
    }
}
