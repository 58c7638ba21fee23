package unnamed;

/**
 * A row with a place in the home list: ordered by slot, then rank. Rows that are not given a
 * place sit at slot 0, rank 0, have no position (-1) and no item.
 */
public interface PositionedSource {
    default int getSlot() {
        return 0;
    }

    default int getRank() {
        return 0;
    }

    /**
     * -1 rather than 0, so a row with no position is told apart from the first position.
     */
    default int getPosition() {
        return -1;
    }

    default ItemInfo getItem() {
        return null;
    }
}
