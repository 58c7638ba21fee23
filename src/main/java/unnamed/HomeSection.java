package unnamed;

import java.util.List;

import dralalio.launcher.core.LauncherContext;

/**
 * A provider of home rows: it lists its items and makes the row model of each item it shows.
 */
public abstract class HomeSection {
    protected final LauncherContext launcher;
    protected final HomeScreenController homeScreen;

    public HomeSection(LauncherContext launcher, HomeScreenController homeScreen) {
        this.launcher = launcher;
        this.homeScreen = homeScreen;
    }

    /**
     * The items this section may show; createItemViewModel can still reject some of them.
     */
    public abstract List<ItemInfo> getItems();

    /** The row model for the item, or null when this section does not show it. */
    public abstract ItemViewModel createItemViewModel(ItemInfo info);

    /** Told of restored items. */
    public void updateItems(List<ItemInfo> items) {
    }

    /** Told when the items of a home section changed. */
    public void onSectionChanged(int section) {
    }

    /**
     * Does nothing by default; override it to release what the section holds.
     */
    public void onDetach() {
    }
}
