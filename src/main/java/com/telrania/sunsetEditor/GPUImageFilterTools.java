/*
 * Maps each FilterType to a GPUImage tone-curve filter loaded from a bundled curve asset; every
 * call builds a new filter and reads the file again. FilterAdjuster only wraps one filter.
 */
package com.telrania.sunsetEditor;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

/**
 * Builds the effects screen's colour filters: each FilterType is a tone curve read from the
 * Photoshop curve file assets/acv/&lt;name&gt;.acv, where name is the type without "ACV_", in lower case.
 */
public class GPUImageFilterTools {

    public enum FilterType {
        ACV_AIMEI, ACV_AQUA, ACV_ARROW, ACV_BERRY, ACV_CURVES01, ACV_CURVES02, ACV_CURVES03, ACV_DANHUANG,
        ACV_DANLAN, ACV_FUGU, ACV_GAOLENG, ACV_GREEN, ACV_HUAIJIU, ACV_JIAOPIAN, ACV_KEAI, ACV_LOMO,
        ACV_MIXED, ACV_MORENJIAQIANG, ACV_NUANXIN, ACV_QINGXIN, ACV_RIXI, ACV_WENNUAN, ACV_YELLOW,
        ACV_ZEEBRA
    }

    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        // substring(4) drops the four-character prefix, and Locale.ROOT keeps the lower-casing
        // independent of device language: ACV_LOMO becomes acv/lomo.acv.
        String asset = "acv/" + type.name().substring(4).toLowerCase(Locale.ROOT) + ".acv";
        GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
        // The stream is closed once read, and a missing or unreadable asset becomes an unchecked
        // IllegalStateException naming the path.
        try (InputStream in = context.getAssets().open(asset)) {
            filter.setFromCurveFileInputStream(in);
        } catch (IOException e) {
            throw new IllegalStateException("Missing curve file " + asset, e);
        }
        return filter;
    }

    /**
     * Ties the effects screen's adjustments to the filter on screen; one is built for each filter set.
     */
    public static class FilterAdjuster {
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }
    }
}
