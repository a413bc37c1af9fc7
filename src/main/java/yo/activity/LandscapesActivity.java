/*
 * Builds its layout in code: optional Gallery and Camera buttons above a plain list of landscape
 * ids taken from the collection. Tapping a row records that some landscape was chosen, returns
 * RESULT_OK with the id and the gallery flag, and finishes. The scroll position is set after the
 * content view is set.
 */
package yo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import i18n.Strings;
import yo.lib.mp.model.landscape.LandscapeInfo;
import yo.lib.mp.model.landscape.LandscapeInfoCollection;
import yo.lib.mp.model.options.GeneralOptions;

/**
 * The landscape screen: lists the landscapes and returns the picked id as selectedLandscapeId.
 * It scrolls to extra_scroll_to_landscape or to the middle, and shows the gallery and camera
 * buttons when extra_gallery_and_camera_buttons_discovery is set, reporting that back.
 */
public class LandscapesActivity extends Activity {
    public static final String EXTRA_SCROLL_TO_LANDSCAPE = "extra_scroll_to_landscape";
    public static final String EXTRA_SCROLL_TO_MIDDLE = "extra_scroll_to_middle";
    public static final String EXTRA_GALLERY_BUTTONS = "extra_gallery_and_camera_buttons_discovery";
    private boolean galleryButtons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Kept in a field because pick echoes it back in the result intent.
        galleryButtons = intent.getBooleanExtra(EXTRA_GALLERY_BUTTONS, false);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (galleryButtons) {
            root.addView(button(Strings.get("Gallery")));
            root.addView(button(Strings.get("Camera")));
        }
        List<String> ids = new ArrayList<>();
        for (LandscapeInfo info : LandscapeInfoCollection.getAll()) ids.add(info.getId());
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ids));
        // The listener looks positions up in the same ids list that backs the adapter, so a row
        // position maps straight to its id.
        list.setOnItemClickListener((parent, view, position, id) -> pick(ids.get(position)));
        root.addView(list);
        setContentView(root);
        // indexOf gives -1 when the extra is absent or names an unknown id, which lets the middle
        // fallback apply. With 7 ids, the middle is 7 / 2 = 3.
        int target = ids.indexOf(intent.getStringExtra(EXTRA_SCROLL_TO_LANDSCAPE));
        if (target == -1 && intent.getBooleanExtra(EXTRA_SCROLL_TO_MIDDLE, false)) target = ids.size() / 2;
        if (target != -1) list.setSelection(target);
    }

    private Button button(String text) {
        Button button = new Button(this);
        button.setText(text);
        return button;
    }

    public void pick(String landscapeId) {
        GeneralOptions.INSTANCE.setWasAnyLandscapeSelected(true);
        Intent result = new Intent();
        // The id goes under selectedLandscapeId, and the gallery flag goes back under the same key
        // it came in on.
        result.putExtra("selectedLandscapeId", landscapeId);
        result.putExtra(EXTRA_GALLERY_BUTTONS, galleryButtons);
        setResult(RESULT_OK, result);
        finish();
    }
}
