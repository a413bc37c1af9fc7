/*
 * Pairs a landscape id with an item id; equals and hashCode use only landscapeId, so two
 * selections of one landscape with different item ids are equal.
 */
package catalog;

public class Selection {
    public final String landscapeId;
    public final String itemId;

    public Selection(String landscapeId, String itemId) {
        this.landscapeId = landscapeId;
        this.itemId = itemId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Selection && landscapeId.equals(((Selection) o).landscapeId);
    }

    @Override
    public int hashCode() {
        return landscapeId.hashCode();
    }
}
