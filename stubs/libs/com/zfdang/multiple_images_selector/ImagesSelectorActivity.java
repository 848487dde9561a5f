/*
 * Stand-in for zfdang's multiple-images-selector (com.zfdang.multiple_images_selector), which no
 * registry serves. An Activity that lists the device's image files (MediaStore images query; when
 * that gives nothing, a scan of the Pictures, DCIM and external storage folders for .jpg/.jpeg/.png
 * files), lets the user tick up to the maximum asked for, optionally take a photo, and returns the
 * picked absolute paths as the ArrayList<String> extra "selector_results". Its UI is built in code
 * (a ListView of file names with check marks, a Camera button and an OK button): no resources.
 * Extras read: "selector_max_image_number" (int, default 9), "selector_min_image_size" (int, bytes;
 * smaller files are left out), "selector_show_camera" (boolean), "selector_initial_selected_list"
 * (ArrayList<String>, ticked on opening).
 */
package com.zfdang.multiple_images_selector;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ImagesSelectorActivity extends Activity {

    private static final String EXTRA_MAX = "selector_max_image_number";
    private static final String EXTRA_MIN_SIZE = "selector_min_image_size";
    private static final String EXTRA_SHOW_CAMERA = "selector_show_camera";
    private static final String EXTRA_INITIAL = "selector_initial_selected_list";
    private static final String EXTRA_RESULTS = "selector_results";
    private static final String STATE_SELECTED = "selected";
    private static final String STATE_CAMERA_URI = "camera_uri";
    private static final int REQUEST_CAMERA = 1;
    private static final int SCAN_DEPTH = 5;

    private final List<String> paths = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>(); // in ticking order
    private int maxCount;
    private long minSize;
    private Uri cameraUri;
    private ListView listView;
    private TextView header;
    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        maxCount = Math.max(1, intent.getIntExtra(EXTRA_MAX, 9));
        minSize = intent.getIntExtra(EXTRA_MIN_SIZE, 0);
        boolean showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, false);

        paths.addAll(findImages());
        List<String> initial = savedInstanceState != null
                ? savedInstanceState.getStringArrayList(STATE_SELECTED)
                : intent.getStringArrayListExtra(EXTRA_INITIAL);
        if (initial != null) {
            for (String p : initial) {
                if (paths.contains(p) && !selected.contains(p) && selected.size() < maxCount) {
                    selected.add(p);
                }
            }
        }
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable(STATE_CAMERA_URI);
        }

        setContentView(buildUi(showCamera));
        for (int i = 0; i < paths.size(); i++) {
            listView.setItemChecked(i, selected.contains(paths.get(i)));
        }
        refreshHeader();
    }

    /**
     * Rows show only file names with check marks, whereas zfdang's selector shows image thumbnails
     * in a grid.
     */
    private View buildUi(boolean showCamera) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);

        header = new TextView(this);
        header.setPadding(pad, pad, pad, pad);
        root.addView(header, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        List<String> names = new ArrayList<>();
        for (String p : paths) {
            names.add(new File(p).getName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(position);
            }
        });
        TextView empty = new TextView(this);
        empty.setText("No images found");
        empty.setGravity(Gravity.CENTER);
        LinearLayout listBox = new LinearLayout(this);
        listBox.setOrientation(LinearLayout.VERTICAL);
        listBox.addView(listView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        listBox.addView(empty, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        listView.setEmptyView(empty);
        root.addView(listBox, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        if (showCamera) {
            Button camera = new Button(this);
            camera.setText("Camera");
            camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCamera();
                }
            });
            buttons.addView(camera, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        okButton = new Button(this);
        okButton.setText("OK");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(selected);
            }
        });
        buttons.addView(okButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /** The list has already flipped the row's check mark; keep the selection within the maximum. */
    private void toggle(int position) {
        String path = paths.get(position);
        if (!listView.isItemChecked(position)) {
            selected.remove(path);
        } else if (selected.size() < maxCount) {
            selected.add(path);
        } else if (maxCount == 1) {
            listView.setItemChecked(paths.indexOf(selected.get(0)), false); // a single pick moves
            selected.clear();
            selected.add(path);
        } else {
            listView.setItemChecked(position, false);
            Toast.makeText(this, "You can select up to " + maxCount + " images", Toast.LENGTH_SHORT).show();
        }
        refreshHeader();
    }

    private void refreshHeader() {
        header.setText("Select images: " + selected.size() + " / " + maxCount);
        okButton.setEnabled(!selected.isEmpty());
    }

    private void finishWith(ArrayList<String> results) {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULTS, new ArrayList<>(results));
        setResult(RESULT_OK, data);
        finish();
    }

    /** MediaStore's images, newest first; a folder scan when the query gives nothing. */
    private List<String> findImages() {
        Set<String> found = new LinkedHashSet<>();
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String p = cursor.getString(0);
                    if (p != null && isWanted(new File(p))) {
                        found.add(p);
                    }
                }
            }
        } catch (RuntimeException e) {
            // no provider or no permission: scan instead
        }
        if (found.isEmpty()) {
            List<File> files = new ArrayList<>();
            File[] roots = {
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                    getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    Environment.getExternalStorageDirectory()};
            for (File root : roots) {
                scan(root, SCAN_DEPTH, files);
            }
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File f : files) {
                found.add(f.getAbsolutePath());
            }
        }
        return new ArrayList<>(found);
    }

    private void scan(File dir, int depth, List<File> out) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.getName().startsWith(".")) {
                continue;
            }
            if (f.isDirectory()) {
                if (depth > 0) {
                    scan(f, depth - 1, out);
                }
            } else if (isWanted(f) && !out.contains(f)) {
                out.add(f);
            }
        }
    }

    private boolean isWanted(File f) {
        String name = f.getName().toLowerCase(Locale.ROOT);
        boolean image = name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
        return image && f.isFile() && f.length() >= minSize;
    }

    /** The camera app writes into a new MediaStore row when one can be made, else returns a thumbnail. */
    private void openCamera() {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraUri = null;
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            cameraUri = null;
        }
        if (cameraUri != null) {
            capture.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        }
        try {
            startActivityForResult(capture, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            dropCameraRow();
            Toast.makeText(this, "No camera app", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        String photo = resultCode == RESULT_OK ? savedPhotoPath(data) : null;
        if (photo == null) {
            dropCameraRow();
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, "The photo could not be read", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        cameraUri = null;
        ArrayList<String> results = new ArrayList<>(selected);
        if (results.size() >= maxCount) {
            results.remove(results.size() - 1);
        }
        results.add(photo);
        finishWith(results);
    }

    private String savedPhotoPath(Intent data) {
        if (cameraUri != null) {
            try (Cursor cursor = getContentResolver().query(cameraUri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    String p = cursor.getString(0);
                    if (p != null && new File(p).length() > 0) {
                        return p;
                    }
                }
            } catch (RuntimeException e) {
                // fall through to the thumbnail
            }
        }
        Object thumb = data == null || data.getExtras() == null ? null : data.getExtras().get("data");
        if (!(thumb instanceof Bitmap)) {
            return null;
        }
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getFilesDir();
        }
        File out = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            ((Bitmap) thumb).compress(Bitmap.CompressFormat.JPEG, 95, stream);
            return out.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    private void dropCameraRow() {
        if (cameraUri != null) {
            try {
                getContentResolver().delete(cameraUri, null, null);
            } catch (RuntimeException e) {
                // nothing to remove
            }
            cameraUri = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(STATE_SELECTED, new ArrayList<>(selected));
        outState.putParcelable(STATE_CAMERA_URI, cameraUri);
    }
}
