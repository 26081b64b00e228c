/*
 * Holds one fixed integer view ID for code that refers to it as a constant.
 */
package app.viewids;

public abstract class ViewTreeResourceIds {

    public static final int view_tree_lifecycle_owner = 2131362598;
}
