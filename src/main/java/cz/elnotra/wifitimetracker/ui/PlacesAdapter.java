package cz.elnotra.wifitimetracker.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.elnotra.wifitimetracker.Logger;
import cz.elnotra.wifitimetracker.R;
import cz.elnotra.wifitimetracker.db.DbHelper;
import cz.elnotra.wifitimetracker.db.Place;
import cz.elnotra.wifitimetracker.drawable.PlaceCircle;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for each place is one row in ListView.
 */
public class PlacesAdapter extends BaseAdapter {
    private static final String TAG = "PlacesAdapter";

    /** List of places. */
    List<Place> places = new ArrayList<Place>();

    /** Is is possible to select here places? */
    private boolean selectable;

    /** Layout inflater. */
    private final LayoutInflater inflater;

    /** Listener for select events. */
    private SelectListener selectListener;
    /** If selectable than it is possible to select more then one place. */
    private List<Place> selectedPlaces = new ArrayList<Place>();


    /**
     * Listener for events of selecting places (on export).
     */
    public interface SelectListener {
        public void selectionChanged(List<Place> selected);
    }

    /**
     * Sets selectable behaviour of adapter.
     * @param context Context.
     */
    public PlacesAdapter(Context context, boolean selectable) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadPlaces();
        this.selectable = selectable;
    }

    /**
     * Standard behaviour with place edit on click.
     * @param context Context.
     */
    public PlacesAdapter(Context context) {
        this(context, false);
    }

    /** Loads places from database to {@link #places} */
    public void loadPlaces(){
        try {
            // On SQLException the previous list stays, which is empty on the first load.
            places = DbHelper.getInstance().getDao(Place.class).queryBuilder().orderBy("name", true).query();
            notifyDataSetChanged();
        } catch (SQLException ex) {
            Logger.error(TAG, "Cannot load places.", ex);
        }

    }

    public void setSelectListener(SelectListener selectListener){
        this.selectListener = selectListener;
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public Place getItem(int index) {
        return places.get(index);
    }

    @Override
    public long getItemId(int index) {
        // Row ids are the database ids of the places.
        return getItem(index).getId();
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        final Place place = getItem(index);
        ViewHolder holder;
        if (view == null){
            view = inflater.inflate(R.layout.place_row, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Rows are recycled, so the listener is bound again for the current place on every call.
        // Non-selectable adapters set no row listener here.
        if (selectable){
            view.setOnClickListener(createOnClickListener(place));
        }
        // A row is drawn as selected only when the adapter is selectable.
        holder.fill(place, selectable &&  selectedPlaces.contains(place));
        return view;
    }

    /** Creates on click listener for toggling place if it is selected or not. */
    private View.OnClickListener createOnClickListener(final Place place){
        return new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (selectedPlaces.contains(place)){
                    selectedPlaces.remove(place);
                } else {
                    selectedPlaces.add(place);
                }
                // Every row is redrawn so that bold text and circle state follow the change. The
                // listener receives the live list.
                PlacesAdapter.this.notifyDataSetChanged();
                if (selectListener != null){
                    selectListener.selectionChanged(selectedPlaces);
                }
            }
        };
    }

    /** Returns selected places. */
    public List<Place> getSelectedPlaces(){
        return selectedPlaces;
    }

    /** Returns position or -1 if place is not in adapter. */
    public int getPosition(Long placeId){
        // placeId must be non-null, because equals is called on it. The first match wins.
        int pos = 0;
        for (Place place : places) {
            if (placeId.equals(place.getId())){
                return pos;
            }
            pos++;
        }
        return -1;
    }

    /**
     * Place adapter holder (based on possibly reused view).
     */
    private static final class ViewHolder {
        private TextView name;
        private PlaceCircle circle;

        /** Cache all views. */
        private ViewHolder(View view) {
            name = view.findViewById(R.id.place_row_name);
            circle = view.findViewById(R.id.place_circle);
        }

        /** Fill all data to row. */
        private void fill(Place place, boolean selected){
            name.setText(place.getName());
            if (selected){
                name.setTypeface(null, Typeface.BOLD);
            } else {
                name.setTypeface(null, Typeface.NORMAL);
            }
            circle.setColor(place.getColor());
            circle.setPlaceSelected(selected);
        }
    }
}
