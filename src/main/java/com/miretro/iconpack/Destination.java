package com.miretro.iconpack;

/**
 * The app's screens and collections. Screens read it from the intent extra "destination" as name().
 */
public enum Destination {
    ICONS("Icons"), WALLPAPERS("Wallpapers"), WIDGETS("Widgets Hub"), WATCH_FACES("Watch Faces"),
    ICON_PACKS("Icon Packs"), REQUEST("Request Icons"), UPDATES("What's New"), APPLY("Apply"),
    ABOUT("About / Settings");

    public final String title;

    Destination(String title) { this.title = title; }
}
