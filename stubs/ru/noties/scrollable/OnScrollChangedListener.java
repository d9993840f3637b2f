// Stand-in for ru.noties scrollable's OnScrollChangedListener: told each new scroll y of a ScrollableLayout.
package ru.noties.scrollable;

public interface OnScrollChangedListener {
    void onScrollChanged(int y, int oldY, int maxY);
}
