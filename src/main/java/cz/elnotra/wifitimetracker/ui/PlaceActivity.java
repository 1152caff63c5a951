/*
 * Edits a place's name, colour and list of wifi networks, and stores them when the user goes back.
 * onCreate wires the toolbar, wifi list, add-wifi and delete buttons, takes the place from the
 * intent or creates a new one, and fills the form from the database. On Android M and later it
 * asks for coarse location permission after an explanatory dialog. Wifis are picked in
 * WifiListActivity, whose returned list replaces the adapter's selection. Colour is chosen from
 * prepared ColorCircle views or the AmbilWarna picker; both change only the in-memory place until
 * onBackPressed stores it with a fresh set of PlaceWifi rows.
 */
package cz.elnotra.wifitimetracker.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import cz.elnotra.wifitimetracker.Logger;
import cz.elnotra.wifitimetracker.R;
import cz.elnotra.wifitimetracker.UxUtil;
import cz.elnotra.wifitimetracker.WifiIdentification;
import cz.elnotra.wifitimetracker.db.DbHelper;
import cz.elnotra.wifitimetracker.db.Place;
import cz.elnotra.wifitimetracker.db.PlaceWifi;
import cz.elnotra.wifitimetracker.db.Record;
import cz.elnotra.wifitimetracker.drawable.ColorCircle;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Activity to add or edit a place with its wifi identifications.
 */
public class PlaceActivity extends AppCompatActivity {
    private static final String TAG = "PlaceActivity";
    /**
     * Request code for the wifi picker; onActivityResult reads the returned list only for this
     * code.
     */
    private static final int REQUEST_WIFI = 5464;
    /** Place for edit or new place. */
    private Place place;

    /** Color chooser window. */
    private AlertDialog colorChooserDialog;

    /** Adapter for listing wifis. */
    private WifiListAdapter wifiListAdapter;

    /** EditText for place name. */
    private EditText nameTextView;

    /** View showing the place color. */
    private TextView colorView;

    /** Extra sent by intent with place to edit, if empty new place is added. */
    public static final String EXTRA_PLACE = "place";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        nameTextView = findViewById(R.id.place_detail_name);
        ListView listView = findViewById(R.id.place_detail_wifies);
        colorView = findViewById(R.id.place_detail_color);
        wifiListAdapter = new WifiListAdapter(this);
        wifiListAdapter.setSelectedColor(Color.WHITE);
        listView.setAdapter(wifiListAdapter);

        FloatingActionButton addWifiButton = findViewById(R.id.place_detail_add_wifi);
        addWifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), WifiListActivity.class);
                // The current selection and the place are passed to the picker so it can start
                // from them; it returns the full new selection.
                intent.putExtra(WifiListActivity.EXTRA_WIFIES, wifiListAdapter.getSelected());
                intent.putExtra(EXTRA_PLACE, place);
                startActivityForResult(intent, REQUEST_WIFI);
            }
        });

        View deletePlace = findViewById(R.id.place_detail_delete);
        deletePlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(PlaceActivity.this).setMessage(R.string.edit_sure_to_delete_place)
                        .setPositiveButton(R.string.edit_yes_delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                deletePlace();
                            }
                        }).setNegativeButton(R.string.edit_no_delete, null).show();
            }
        });

        // A place passed in means editing, so only then is delete offered; otherwise a new Place
        // object is edited.
        place = getIntent().getParcelableExtra(EXTRA_PLACE);
        if (place == null){
            place = new Place();
        } else {
            deletePlace.setVisibility(View.VISIBLE);
        }
        fillForm();
        // Runtime permissions exist only from API 23. The request, with request code 1, is made
        // when the explanation dialog is dismissed, whichever way that happens.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setTitle(R.string.need_location_access_title);
                builder.setMessage(R.string.need_location_access);
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @TargetApi(23)
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        requestPermissions(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                    }
                });
                builder.show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WIFI){
            // The returned list replaces the whole selection rather than adding to it.
            ArrayList<WifiIdentification> wifiIdentifications = data.getParcelableArrayListExtra(WifiListActivity.EXTRA_WIFIES);
            wifiListAdapter.setSelected(wifiIdentifications);
        }
        // RESULT_OK is set after every returned result, whatever the request or result code.
        setResult(RESULT_OK);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void fillForm() {
        nameTextView.setText(place.getName());
        // The swatch uses the place colour as its background, with 10 passed to createBackground,
        // and a text colour calculated from the same colour.
        colorView.setBackground(UxUtil.createBackground(place.getColor(), 10));
        colorView.setTextColor(UxUtil.calculateForeground(place.getColor()));
        try {
            // Stored networks are loaded by placeId. On SQLException the error is logged and the
            // adapter's selection is left as it was.
            List<PlaceWifi> wifiIds = DbHelper.getInstance().getDao(PlaceWifi.class).queryForEq("placeId", place.getId());
            wifiListAdapter.setSelected(wifiIds);
        } catch (SQLException ex) {
            Logger.error(TAG, "Cannot load wifies for place "+place, ex);
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass starts closing the screen first; the saving below still runs within this
        // same call.
        super.onBackPressed();
        place.setName(nameTextView.getText().toString());
        // A new place with an empty name is not stored, while a place with a non-zero id is stored
        // even if its name was cleared.
        if ((place.getName() != null && place.getName().length() > 0) || place.getId() != 0){
            try {
                DbHelper dbHelper = DbHelper.getInstance();
                // The PlaceWifi rows below are keyed by place.getId(), read after this call.
                dbHelper.getDao(Place.class).createOrUpdate(place);
                Dao<PlaceWifi, Long> wifiDao = dbHelper.getDao(PlaceWifi.class);
                // Stored networks are replaced as a whole: every row for the place is deleted,
                // then one row is created per selected network. An SQLException part way stops the
                // loop, and rows written before it remain.
                DeleteBuilder<PlaceWifi, Long> deleteBuilder = wifiDao.deleteBuilder();
                deleteBuilder.where().eq("placeId", place.getId());
                deleteBuilder.delete();
                for (WifiIdentification wifiId : wifiListAdapter.getSelected()){
                    PlaceWifi placeWifi = new PlaceWifi();
                    placeWifi.setPlaceId(place.getId());
                    placeWifi.setSsid(wifiId.getSsid());
                    placeWifi.setBssid(wifiId.getBssid());
                    wifiDao.create(placeWifi);
                }
            } catch (SQLException ex) {
                Logger.error(TAG, "Cannot store place", ex);
            }
        }
    }

    /** User can choose more colors -> show him color picker dialog. */
    public void onChooseMoreColor(View view) {
        // The picker opens at the current colour; only onOk changes the place and the swatch, and
        // cancel leaves both unchanged.
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, place.getColor(),
                new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        place.setColor(color);
                        colorView.setBackground(UxUtil.createBackground(color, 10));
                        colorView.setTextColor(UxUtil.calculateForeground(place.getColor()));
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                        //nothing
                    }
                });
        dialog.show();
    }

    /** User wants choose new place color -> show him choose dialog. */
    public void onChooseColor(View view) {
        // The layout is inflated against the content view only for its layout parameters (attach
        // is false) and is then given to the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.WrapEverythingDialog);
        ViewGroup colorChooser = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.color_chooser, findViewById(android.R.id.content), false);
        setOnClickColors(colorChooser);
        builder.setView(colorChooser);
        builder.setTitle(getString(R.string.choose_color_title));
        builder.setIcon(R.mipmap.ic_palette);
        // Kept in a field so the colour click handlers can dismiss it.
        colorChooserDialog = builder.create();
        colorChooserDialog.show();
    }

    /**
     * Walks the inflated chooser recursively: ViewGroups are descended into, ColorCircle views
     * apply their colour, and any other TextView opens the full picker. The ColorCircle test comes
     * before the TextView test, so that order decides the handler for a view that matches both.
     */
    private void setOnClickColors(ViewGroup rootView){
        for (int i = 0; i < rootView.getChildCount(); i++) {
            View childView = rootView.getChildAt(i);
            Logger.debug(TAG, "Nastavuji "+childView);
            if (childView instanceof ViewGroup){
                setOnClickColors((ViewGroup) childView);
            } else if (childView instanceof ColorCircle){
                childView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onChoosePreparedColor(view);
                    }
                });
            } else if (childView instanceof TextView){
                childView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onMoreColors(view);
                    }
                });
            }
        }
    }

    public void onMoreColors(View view) {
        // The chooser is closed before the full picker opens, so only one dialog is visible.
        colorChooserDialog.dismiss();
        onChooseMoreColor(view);
    }

    public void onChoosePreparedColor(View view) {
        // Only ColorCircle views are wired to this method by setOnClickColors, so the cast matches
        // what they pass.
        int color = ((ColorCircle)view).getColor();
        place.setColor(color);
        colorView.setBackground(UxUtil.createBackground(color, 10));
        colorView.setTextColor(UxUtil.calculateForeground(place.getColor()));
        colorChooserDialog.dismiss();
    }

    /**
     * Records and wifi networks of the place are deleted before the place itself. If any step
     * fails, a toast is shown and the screen stays open. Only on success is RESULT_OK set and the
     * screen closed.
     */
    private void deletePlace() {
        try {
            Dao<Record, Long> recordDao = DbHelper.getInstance().getDao(Record.class);
            Dao<Place, Long> placeDao = DbHelper.getInstance().getDao(Place.class);
            Dao<PlaceWifi, Long> wifiDao = DbHelper.getInstance().getDao(PlaceWifi.class);
            // Each delete is a separate statement, so an error after the first one leaves the
            // records removed while the place and its networks remain.
            DeleteBuilder<Record, Long> deleteBuilder = recordDao.deleteBuilder();
            deleteBuilder.where().eq("placeId", place.getId());
            deleteBuilder.delete();
            DeleteBuilder<PlaceWifi, Long> wifiDeleteBuilder = wifiDao.deleteBuilder();
            wifiDeleteBuilder.where().eq("placeId", place.getId());
            wifiDeleteBuilder.delete();
            placeDao.deleteById(place.getId());
        } catch (SQLException ex) {
            Logger.error(TAG, "Cannot delete place "+place, ex);
            Toast.makeText(this, R.string.error_place_not_deleted, Toast.LENGTH_SHORT).show();
            return;
        }
        // finish is used instead of onBackPressed, so the saving there does not store the deleted
        // place again.
        setResult(RESULT_OK);
        finish();
    }
}
