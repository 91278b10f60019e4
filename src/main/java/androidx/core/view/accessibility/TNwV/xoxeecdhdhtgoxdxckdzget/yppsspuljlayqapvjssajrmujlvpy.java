/*
 * Holds two fixed public int constants and no other members.
 */
package androidx.core.view.accessibility.TNwV.xoxeecdhdhtgoxdxckdzget;

public final class yppsspuljlayqapvjssajrmujlvpy {

    public static final int EPNWBLBJPK = 779658582;

    public static final int ZUOBUTQGDK = -2120415863;

}
