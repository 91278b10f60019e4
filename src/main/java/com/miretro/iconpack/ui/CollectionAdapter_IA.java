/*
 * Declares an empty final class with no fields or methods.
 */
package com.miretro.iconpack.ui;

public final class CollectionAdapter_IA {}
