/*
 * Holds one boolean flag, three int fields named as colours and twenty-nine numbered int settings
 * as mutable state, each read and written only through its own getter and setter pair. Nothing is
 * computed, checked or ordered between calls: a setter stores its argument as given and the
 * matching getter returns the last stored value. With no constructor declared, a fresh instance
 * reports false from isEnabled and 0 from every int getter, because Java zero-initialises fields.
 */
package com.zenranix.jiakao.android.data;

public class StyleConfig {
    /**
     * Starts false; nothing in this class reads it, so every other getter returns its stored value
     * whether the flag is on or off.
     */
    private boolean enabled;

    /**
     * Kept as raw ints with no range check, so any int, negative ones included, is stored and
     * returned unchanged.
     */
    private int defaultTextColor;
    private int highlightColor;
    private int borderColor;

    /**
     * The blank lines split the numbered settings into groups of eighteen, nine and two, but every
     * setting behaves the same: a zero-initialised int with a plain accessor pair.
     */
    private int setting1;
    private int setting2;
    private int setting3;
    private int setting4;
    private int setting5;
    private int setting6;
    private int setting7;
    private int setting8;
    private int setting9;
    private int setting10;
    private int setting11;
    private int setting12;
    private int setting13;
    private int setting14;
    private int setting15;
    private int setting16;
    private int setting17;
    private int setting18;

    /**
     * Second group of nine numbered settings; the grouping has no effect on how they are stored or
     * returned.
     */
    private int setting19;
    private int setting20;
    private int setting21;
    private int setting22;
    private int setting23;
    private int setting24;
    private int setting25;
    private int setting26;
    private int setting27;

    /**
     * Last group, two settings, declared and handled the same way as the others.
     */
    private int setting28;
    private int setting29;

    /**
     * Returns the flag as last set, or false if setEnabled was never called.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * No field is declared volatile and no method is synchronized, so a value written on one
     * thread needs outside synchronisation to be reliably seen on another.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getDefaultTextColor() {
        return defaultTextColor;
    }

    /**
     * Overwrites the previous value with no validation: after setDefaultTextColor(-1),
     * getDefaultTextColor() returns -1.
     */
    public void setDefaultTextColor(int defaultTextColor) {
        this.defaultTextColor = defaultTextColor;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    /**
     * Returns 0 until setSetting1 is called, so callers cannot tell an explicit 0 from a value
     * that was never set.
     */
    public int getSetting1() {
        return setting1;
    }

    /**
     * Each numbered setter writes only its own field; setting one leaves the other twenty-eight
     * untouched.
     */
    public void setSetting1(int setting1) {
        this.setting1 = setting1;
    }

    public int getSetting2() {
        return setting2;
    }

    public void setSetting2(int setting2) {
        this.setting2 = setting2;
    }

    public int getSetting3() {
        return setting3;
    }

    public void setSetting3(int setting3) {
        this.setting3 = setting3;
    }

    public int getSetting4() {
        return setting4;
    }

    public void setSetting4(int setting4) {
        this.setting4 = setting4;
    }

    public int getSetting5() {
        return setting5;
    }

    public void setSetting5(int setting5) {
        this.setting5 = setting5;
    }

    public int getSetting6() {
        return setting6;
    }

    public void setSetting6(int setting6) {
        this.setting6 = setting6;
    }

    public int getSetting7() {
        return setting7;
    }

    public void setSetting7(int setting7) {
        this.setting7 = setting7;
    }

    public int getSetting8() {
        return setting8;
    }

    public void setSetting8(int setting8) {
        this.setting8 = setting8;
    }

    public int getSetting9() {
        return setting9;
    }

    public void setSetting9(int setting9) {
        this.setting9 = setting9;
    }

    public int getSetting10() {
        return setting10;
    }

    public void setSetting10(int setting10) {
        this.setting10 = setting10;
    }

    public int getSetting11() {
        return setting11;
    }

    public void setSetting11(int setting11) {
        this.setting11 = setting11;
    }

    public int getSetting12() {
        return setting12;
    }

    public void setSetting12(int setting12) {
        this.setting12 = setting12;
    }

    public int getSetting13() {
        return setting13;
    }

    public void setSetting13(int setting13) {
        this.setting13 = setting13;
    }

    public int getSetting14() {
        return setting14;
    }

    public void setSetting14(int setting14) {
        this.setting14 = setting14;
    }

    public int getSetting15() {
        return setting15;
    }

    public void setSetting15(int setting15) {
        this.setting15 = setting15;
    }

    public int getSetting16() {
        return setting16;
    }

    public void setSetting16(int setting16) {
        this.setting16 = setting16;
    }

    public int getSetting17() {
        return setting17;
    }

    public void setSetting17(int setting17) {
        this.setting17 = setting17;
    }

    public int getSetting18() {
        return setting18;
    }

    public void setSetting18(int setting18) {
        this.setting18 = setting18;
    }

    public int getSetting19() {
        return setting19;
    }

    public void setSetting19(int setting19) {
        this.setting19 = setting19;
    }

    public int getSetting20() {
        return setting20;
    }

    public void setSetting20(int setting20) {
        this.setting20 = setting20;
    }

    public int getSetting21() {
        return setting21;
    }

    public void setSetting21(int setting21) {
        this.setting21 = setting21;
    }

    public int getSetting22() {
        return setting22;
    }

    public void setSetting22(int setting22) {
        this.setting22 = setting22;
    }

    public int getSetting23() {
        return setting23;
    }

    public void setSetting23(int setting23) {
        this.setting23 = setting23;
    }

    public int getSetting24() {
        return setting24;
    }

    public void setSetting24(int setting24) {
        this.setting24 = setting24;
    }

    public int getSetting25() {
        return setting25;
    }

    public void setSetting25(int setting25) {
        this.setting25 = setting25;
    }

    public int getSetting26() {
        return setting26;
    }

    public void setSetting26(int setting26) {
        this.setting26 = setting26;
    }

    public int getSetting27() {
        return setting27;
    }

    public void setSetting27(int setting27) {
        this.setting27 = setting27;
    }

    public int getSetting28() {
        return setting28;
    }

    public void setSetting28(int setting28) {
        this.setting28 = setting28;
    }

    public int getSetting29() {
        return setting29;
    }

    /**
     * Final accessor pair; like the rest, calling the setter twice with the same value just stores
     * it again, and the last call wins.
     */
    public void setSetting29(int setting29) {
        this.setting29 = setting29;
    }
}
