// Stand-in for the floating view library's trash listener (served by no registry here):
// receives the drop of a floating view on the trash icon and the view's window position.
package floating;

public interface TrashListener {

    /** The floating view was released over the trash icon. */
    void onTrashed();

    /**
     * The floating view's window moved (moving true, on each drag step) or was released
     * (moving false). x counts from the screen's left edge, y from its bottom edge.
     */
    void onPositionChanged(boolean moving, int x, int y);
}
