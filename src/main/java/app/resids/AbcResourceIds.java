/*
 * Holds one fixed integer resource ID for code that refers to it as a constant.
 */
package app.resids;

public abstract class AbcResourceIds {

    public static final int abc_vector_test = 2131230848;
}
