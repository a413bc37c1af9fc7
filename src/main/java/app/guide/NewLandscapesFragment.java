/*
 * Builds a vertical list in code from the view model's groups: a title per group, then one button
 * per landscape that hands its selection to the view model. The view model is scoped to the
 * fragment and can outlive the view, so the listener added in onCreateView is removed in
 * onDestroyView.
 */
package app.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import java.util.List;

import catalog.Item;
import catalog.Selection;
import rs.lib.mp.event.EventListener;

/** Lists the new landscape groups and their landscapes; a tap selects a landscape. */
public class NewLandscapesFragment extends Fragment {
    private NewLandscapeViewModel viewModel;
    private LinearLayout list;
    /**
     * Held in a field so the same listener object can be removed later.
     */
    private final EventListener<List<Item>> itemsListener = this::showItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new LinearLayout(requireContext());
        list.setOrientation(LinearLayout.VERTICAL);
        viewModel = ViewModelProviders.of(this).get(NewLandscapeViewModel.class);
        // Subscribing before loadItems means items delivered during that call still reach
        // showItems.
        viewModel.itemsChanged.add(itemsListener);
        viewModel.loadItems();
        return list;
    }

    @Override
    public void onDestroyView() {
        viewModel.itemsChanged.remove(itemsListener);
        super.onDestroyView();
    }

    private void showItems(List<Item> items) {
        // Clears earlier rows so each delivery rebuilds the list; a null list leaves it empty.
        list.removeAllViews();
        if (items == null) return;
        for (Item group : items) {
            TextView title = new TextView(requireContext());
            title.setText(group.title);
            list.addView(title);
            for (Selection landscape : group.items) {
                Button button = new Button(requireContext());
                button.setText(landscape.landscapeId);
                button.setOnClickListener(v -> viewModel.selectItem(landscape));
                list.addView(button);
            }
        }
    }
}
