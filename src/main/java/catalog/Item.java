/*
 * A titled group with an id; items is a public mutable list of its selections, empty until filled.
 */
package catalog;

import java.util.ArrayList;
import java.util.List;

public class Item {
    public final String id;
    public final String title;
    public List<Selection> items = new ArrayList<>();

    public Item(String id, String title) {
        this.id = id;
        this.title = title;
    }
}
