/*
 * Maps a fixed set of font names to TrueType files in the app's assets and loads each Typeface the
 * first time it is asked for, then keeps it in a cache keyed by name. The list of names is built
 * once, from the map's keys, when the provider is constructed. Names that are not in the map get
 * the system default typeface instead.
 */
package com.telrania.sunsetEditor;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontProvider {

    /**
     * This name is not a key of fontNameToTypefaceFile, so getTypeface with it returns
     * Typeface.DEFAULT rather than loading an asset.
     */
    private static final String DEFAULT_FONT_NAME = "Helvetica";

    /**
     * Used only to reach the AssetManager when a typeface is loaded for the first time.
     */
    private final Resources resources;

    /**
     * Each key is the name shown to the user and accepted by getTypeface. Each value is an asset
     * path relative to the assets root, which here is always the key plus ".ttf", spaces included.
     * Lookup is case-sensitive, so "greenpil" would not match "GREENPIL" and falls back to the
     * default.
     */
    private final Map<String, String> fontNameToTypefaceFile;
    /**
     * Filled lazily by getTypeface. It only ever holds names that are keys of
     * fontNameToTypefaceFile, so it reaches at most the 36 entries put in the constructor.
     */
    private final Map<String, Typeface> typefaces;
    /**
     * Taken from a HashMap key set, so the order is HashMap iteration order, not alphabetical, and
     * callers get the names in that order.
     */
    private final List<String> fontNames;


    public FontProvider(Resources resources) {
        this.resources = resources;
        typefaces = new HashMap<>();

        fontNameToTypefaceFile = new HashMap<>();
        fontNameToTypefaceFile.put("Eutemia", "Eutemia.ttf");
        fontNameToTypefaceFile.put("GREENPIL", "GREENPIL.ttf");
        fontNameToTypefaceFile.put("Grinched", "Grinched.ttf");
        fontNameToTypefaceFile.put("Libertango", "Libertango.ttf");
        fontNameToTypefaceFile.put("MetalMacabre", "MetalMacabre.ttf");
        fontNameToTypefaceFile.put("ParryHotter", "ParryHotter.ttf");
        fontNameToTypefaceFile.put("SCRIPTIN", "SCRIPTIN.ttf");
        fontNameToTypefaceFile.put("TheGodfather_v2", "TheGodfather_v2.ttf");
        fontNameToTypefaceFile.put("akaDora", "akaDora.ttf");

        fontNameToTypefaceFile.put("AcmeRegular", "AcmeRegular.ttf");
        fontNameToTypefaceFile.put("AdineKirnberg", "AdineKirnberg.ttf");
        fontNameToTypefaceFile.put("Android Insomnia Regular", "Android Insomnia Regular.ttf");
        fontNameToTypefaceFile.put("Brewsky", "Brewsky.ttf");
        fontNameToTypefaceFile.put("Cheri", "Cheri.ttf");
        fontNameToTypefaceFile.put("FerroRosso", "FerroRosso.ttf");
        fontNameToTypefaceFile.put("FunBear", "FunBear.ttf");
        fontNameToTypefaceFile.put("Hursheys", "Hursheys.ttf");
        fontNameToTypefaceFile.put("Insanibc", "Insanibc.ttf");
        fontNameToTypefaceFile.put("Justus-Bold", "Justus-Bold.ttf");
        fontNameToTypefaceFile.put("KoolBean", "KoolBean.ttf");
        fontNameToTypefaceFile.put("LucidaCalligraphy-Italic", "LucidaCalligraphy-Italic.ttf");
        fontNameToTypefaceFile.put("mexcellent 3d", "mexcellent 3d.ttf");
        fontNameToTypefaceFile.put("Montserrat-Bold", "Montserrat-Bold.ttf");
        fontNameToTypefaceFile.put("Mouser", "Mouser.ttf");
        fontNameToTypefaceFile.put("Neon", "Neon.ttf");
        fontNameToTypefaceFile.put("Oranienbaum", "Oranienbaum.ttf");
        fontNameToTypefaceFile.put("Outwrite","Outwrite.ttf");
        fontNameToTypefaceFile.put("Ruthie","Ruthie.ttf");
        fontNameToTypefaceFile.put("walshes","walshes.ttf");
        fontNameToTypefaceFile.put("waltograph42","waltograph42.ttf");
        fontNameToTypefaceFile.put("Water Park","Water Park.ttf");
        fontNameToTypefaceFile.put("Zabars","Zabars.ttf");
        fontNameToTypefaceFile.put("Oswald-Bold","Oswald-Bold.ttf");
        fontNameToTypefaceFile.put("Pacifico","Pacifico.ttf");
        fontNameToTypefaceFile.put("CaviarDreams","CaviarDreams.ttf");
        fontNameToTypefaceFile.put("AmaticSC-Regular","AmaticSC-Regular.ttf");
        // This must come after the last put: a name added to the map later would be accepted by
        // getTypeface but never listed.
        fontNames = new ArrayList<>(fontNameToTypefaceFile.keySet());
    }

    /**
     * The returned name is not in getFontNames and resolves to Typeface.DEFAULT in getTypeface.
     */
    public String getDefaultFontName() {
        return DEFAULT_FONT_NAME;
    }

    /**
     * Returns the provider's own list rather than a copy, so a caller that sorts or edits it
     * changes what later calls return.
     */
    public List<String> getFontNames() {
        return fontNames;
    }

    public Typeface getTypeface(@Nullable String fontName) {
        // Null, empty and unknown names (such as the default name) get the system default and are
        // never cached.
        if(TextUtils.isEmpty(fontName) || !fontNameToTypefaceFile.containsKey(fontName))
            return Typeface.DEFAULT;

        // The first request for a name reads the asset, and later requests reuse the same Typeface
        // object. For example, two calls with "Neon" read Neon.ttf once and both return that one
        // instance.
        if (typefaces.get(fontName) == null) {
            typefaces.put(
                    fontName,
                    Typeface.createFromAsset(resources.getAssets(), fontNameToTypefaceFile.get(fontName))
            );
        }
        return typefaces.get(fontName);
    }
}
