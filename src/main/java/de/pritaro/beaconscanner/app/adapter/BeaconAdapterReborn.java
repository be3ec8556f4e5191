/*
 * Keeps an ordered, keyed set of scanned beacons and shows each one as a row of a RecyclerView
 * list. Scans arrive through insertBeacon, insertBeacons or replaceAllBeacons; each beacon is
 * wrapped in an ExtendedBeacon, stamped with the current time and stored under its id, so a repeat
 * sighting overwrites the earlier entry. clearLostBeacons drops entries that have not been seen
 * for a while. The map's iteration order is the row order: sort rebuilds it for the chosen mode,
 * and getItem walks it to find a position. onBindViewHolder fills one row, switches labels and
 * hides fields by beacon kind, and colours stale rows red while a scan runs; taps and long presses
 * go from the ViewHolder back to the delegate.
 */
package de.pritaro.beaconscanner.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.pritaro.beaconscanner.app.R;
import de.pritaro.beaconscanner.app.activities.App;
import de.pritaro.beaconscanner.app.activities.BeaconActivity;
import de.pritaro.beaconscanner.app.activities.DetailActivity;
import de.pritaro.beaconscanner.app.data.ExtendedBeacon;
import de.pritaro.beaconscanner.app.interfaces.AdapterEvent;
import de.pritaro.beaconscanner.app.tools.C;
import de.pritaro.beaconscanner.app.tools.Tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Identifier;

public class BeaconAdapterReborn extends RecyclerView.Adapter<BeaconAdapterReborn.ViewHolder> {

    /**
     * These are the values sort compares its mode against, and the values read from the
     * preferences under PREFS_SORT_MODE.
     */
    public static final int SORT_DISTANCE_NEAREST_FIRST = 0, SORT_DISTANCE_FARTEST_FIRST = 1, SORT_UUID_MAJOR_MINOR = 2;

    /**
     * In seconds. onBindViewHolder marks a row stale once it is older than this, and
     * clearLostBeacons removes the row one second later.
     */
    public static final int BEACON_TIMEOUT = 5;

    /**
     * Keyed by ExtendedBeacon.getId(). Iteration order, either insertion order or the order set by
     * sort, gives each row its adapter position.
     */
    private LinkedHashMap<String, ExtendedBeacon> beacons = new LinkedHashMap<>();
    private BeaconActivity activity;
    private App theApp;
    /**
     * Keyed by adapter position rather than by beacon id. Entries stay until clearAllSelections
     * runs.
     */
    private SparseArray<BeaconState> selectedItems = new SparseArray<>();
    private int currentSortMode;
    /**
     * The beacon of the row that was long-pressed most recently.
     */
    private ExtendedBeacon currentSelectedBeacon = null;
    private SharedPreferences prefs;
    private AdapterEvent delegate;

    public BeaconAdapterReborn(BeaconActivity activity, AdapterEvent delegate) {
        super();
        this.activity = activity;
        this.delegate = delegate;
        this.theApp = (App) activity.getApplication();
        this.prefs = activity.getSharedPreferences(C.SHARED_PREFS, Context.MODE_PRIVATE);
        // Gives -1 when no mode is saved. That value matches none of the SORT_ constants.
        this.currentSortMode = prefs.getInt(C.PREFS_SORT_MODE, -1);
        // Stable ids let RecyclerView match rows across notifyDataSetChanged calls through
        // getItemId.
        setHasStableIds(true);
    }

    /**
     * Calls notifyDataSetChanged directly, so it must run on the UI thread. Unlike insertBeacons,
     * it does not sort.
     */
    public void insertBeacon(Beacon beacon) {
        ExtendedBeacon extBeacon = new ExtendedBeacon(beacon);

        extBeacon.setTimeLastSeen(System.currentTimeMillis());
        // put with a key that already exists replaces the value, but the LinkedHashMap keeps that
        // key at its old place in the order.
        beacons.put(extBeacon.getId(), extBeacon);

        notifyDataSetChanged();
    }

    /**
     * Safe to call off the UI thread, because the refresh is posted to the UI thread and sorts
     * before it notifies. An empty collection still causes a sort and a refresh.
     */
    public void insertBeacons(Collection<Beacon> newBeacons) {
        for (Beacon beacon : newBeacons) {
            ExtendedBeacon extBeacon = new ExtendedBeacon(beacon);
            extBeacon.setTimeLastSeen(System.currentTimeMillis());
            beacons.put(extBeacon.getId(), extBeacon);
        }
        notifyDataSetChangedOnUiThread();
    }

    /**
     * Clears the map, then refills it through insertBeacons, which posts a sorted refresh. The
     * notifyDataSetChanged that follows runs at once on the calling thread, before that posted
     * sort.
     */
    public void replaceAllBeacons(Collection<Beacon> beacons) {
        this.beacons.clear();
        insertBeacons(beacons);
        notifyDataSetChanged();
    }

    public void removeAllBeacons() {
        beacons.clear();
        notifyDataSetChanged();
    }

    /**
     * Integer division matters here. With a timeout of 5, an entry goes only when d/1000 > 6, so d
     * = 6999 ms gives 6 and the entry stays, while d = 7000 ms gives 7 and the entry is removed.
     * Removing through the iterator avoids a ConcurrentModificationException.
     */
    public void clearLostBeacons() {
        Iterator<Map.Entry<String, ExtendedBeacon>> it = beacons.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ExtendedBeacon> entry = it.next();
            long d = System.currentTimeMillis() - entry.getValue().getTimeLastSeen();
            if (d / 1000 > (BEACON_TIMEOUT + 1)) {
                it.remove();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces any earlier state stored for the same position. An unchecked state is still stored,
     * and the row is then drawn unhighlighted.
     */
    public void selectItem(int position, String id, boolean checked) {
        selectedItems.put(position, new BeaconState(id, checked));
        notifyDataSetChanged();
    }

    public void clearAllSelections() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Only stores the mode. It takes effect at the next notifyDataSetChangedOnUiThread and is not
     * written back to the preferences.
     */
    public void setSortMode(int sortMode) {
        currentSortMode = sortMode;
    }

    /**
     * Sorts a copy of the entries, copies them into a new LinkedHashMap in that order and swaps it
     * in. It does not notify. Collections.sort is stable, so entries that compare equal keep their
     * previous order.
     */
    public void sort(int mode) {
        List<Map.Entry<String, ExtendedBeacon>> entries = new ArrayList<Map.Entry<String, ExtendedBeacon>>(beacons.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, ExtendedBeacon>>() {
            @Override
            public int compare(Map.Entry<String, ExtendedBeacon> a, Map.Entry<String, ExtendedBeacon> b) {
                int returnValue = 0;

                // Compares text forms: id1 first, then id2, then id3. Because the comparison is on
                // strings, a major of "10" sorts before "9".
                if (mode == SORT_UUID_MAJOR_MINOR) {
                    String s1 = a.getValue().getId1().toString();
                    String s2 = b.getValue().getId1().toString();
                    returnValue = s1.compareTo(s2);
                    if (returnValue == 0) {
                        String m1 = a.getValue().getId2().toString();
                        String m2 = b.getValue().getId2().toString();
                        returnValue = m1.compareTo(m2);

                        if (returnValue == 0) {
                            if (!a.getValue().isEddystone() && !b.getValue().isEddystone()) {
                                String min1 = a.getValue().getId3().toString();
                                String min2 = b.getValue().getId3().toString();
                                returnValue = min1.compareTo(min2);
                            } else {
                                returnValue = 0; //eddystone does not have minor
                            }
                        }
                    }
                } else {
                    // Compares distances as doubles. In nearest-first mode, 1.2 against 3.5 gives
                    // -1, so the 1.2 m beacon comes first.
                    double d1 = a.getValue().getDistance();
                    double d2 = b.getValue().getDistance();

                    if (d1 == d2) {
                        returnValue = 0;
                    } else if (mode == SORT_DISTANCE_NEAREST_FIRST) {
                        if (d1 < d2) returnValue = -1;
                        else returnValue = 1;
                    } else if (mode == SORT_DISTANCE_FARTEST_FIRST) {
                        if (d1 < d2) returnValue = 1;
                        else returnValue = -1;
                    } else {
                        // No sort mode chosen: every pair ties, so the order of arrival stays.
                        returnValue = 0;
                    }
                }

                return returnValue;
            }
        });

        LinkedHashMap<String, ExtendedBeacon> sortedMap = new LinkedHashMap<>();
        for (Map.Entry<String, ExtendedBeacon> entry : entries) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }

        this.beacons = sortedMap;
    }

    public void notifyDataSetChangedOnUiThread() {
        // Sorting and notifying both run on the UI thread, so swapping the map in sort and reading
        // it during binding happen on one thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                sort(currentSortMode);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Walks the entries in order, so each call costs time in proportion to the list size. A
     * position past the end, or -1, matches no index and returns null.
     */
    public Object getItem(int position) {
        int index = 0;

        for (Map.Entry<String, ExtendedBeacon> entry : beacons.entrySet()) {
            if (index == position) return entry.getValue();
            index++;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return beacons.size();
    }

    @Override
    public long getItemId(int position) {
        ExtendedBeacon beacon = (ExtendedBeacon) getItem(position);
        long id;

        if(beacon.isEddystone()){
            // Eddystone rows use the service UUID, mixed with the row's key, as they all share it.
            id = beacon.getServiceUuid() ^ beacon.getId().hashCode();
        } else {
            // UUID.fromString throws if id1 is not in UUID text form. The high 64 bits are mixed
            // with the row's key, as beacons can share a UUID.
            UUID uuid = UUID.fromString(beacon.getId1().toString());
            id = uuid.getMostSignificantBits() ^ beacon.getId().hashCode();
        }

        return id;
    }

    //get a viewholder
    @Override
    public BeaconAdapterReborn.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing false for attachToRoot lets RecyclerView add the row itself while the row still
        // uses the parent's layout params.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.beacon_item_reborn, viewGroup, false);
        return new ViewHolder(v, new ViewHolder.BeaconClickListener() {
            @Override
            public void onClicked(View v, int position) {
                ExtendedBeacon beacon = (ExtendedBeacon) getItem(position);
                // On API 21 and later the clicked beacon goes to the delegate. On older versions
                // DetailActivity starts from an intent that carries no beacon data.
                if (Build.VERSION.SDK_INT >= 21) {
                    delegate.onBeaconClicked(beacon);
                } else {
                    Intent intent = new Intent(activity, DetailActivity.class);
                    activity.startActivity(intent);
                }
            }
        }, new ViewHolder.BeaconLongClickListener() {
            @Override
            public void onLongClicked(View v, int position) {
                // Remembers the beacon, marks the row view selected, then hands the beacon and its
                // position to the delegate.
                currentSelectedBeacon = (ExtendedBeacon) getItem(position);
                v.setSelected(true);
                delegate.onBeaconLongPress(currentSelectedBeacon, position);
            }
        });
    }

    // bind each child view when adapter gets data
    @Override
    public void onBindViewHolder(BeaconAdapterReborn.ViewHolder holder, int position) {
        ExtendedBeacon beacon = (ExtendedBeacon) getItem(position);

        // The selection is looked up by position, so a row is highlighted only if a checked state
        // was stored for that exact position.
        BeaconState state = selectedItems.get(position);
        if (state != null && state.checked) {
            holder.rowWrapper.setBackgroundColor(activity.getResources().getColor(R.color.adrift_5));
        } else {
            holder.rowWrapper.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
        }

        Identifier id1 = beacon.getId1();
        // URL rows show "URL" and hide the major and minor labels. UID rows show Namespace and
        // Instance and hide the minor container. Other beacons restore all three labels, because
        // recycled rows may carry an earlier row's settings.
        if(beacon.isEddystone()){
            if(beacon.isEddyStoneURL()){
                holder.uuidLabelView.setText("URL");
                holder.majorLabelView.setVisibility(View.INVISIBLE);
                holder.minorLabelView.setVisibility(View.INVISIBLE);
            } else if(beacon.isEddyStoneUID()){
                holder.uuidLabelView.setText("Namespace");
                holder.majorLabelView.setVisibility(View.VISIBLE);
                holder.majorLabelView.setText("Instance");
                holder.minorContainer.setVisibility(View.GONE);
            }
        } else {
            holder.uuidLabelView.setText("UUID");
            holder.majorLabelView.setVisibility(View.VISIBLE);
            holder.majorLabelView.setText("Major");
            holder.minorLabelView.setVisibility(View.VISIBLE);
            holder.minorLabelView.setText("Minor");
            holder.minorContainer.setVisibility(View.VISIBLE);
        }

        // Concatenating with "" turns the numbers into their decimal text.
        holder.rssiView.setText("" + beacon.getRssi());
        holder.txView.setText("" + beacon.getTxPower());
        holder.distanceView.setText("" + beacon.getRoundedDistance());

        if(beacon.isEddystone()){
            String type = "";
            // Any extra data fields are shown as a " (+TLM)" suffix after the Eddystone name.
            if (beacon.getExtraDataFields().size() > 0) {
                type = beacon.getEddystoneName() + " (+TLM)";
            } else {
                type = beacon.getEddystoneName();
            }
            holder.typeView.setText(type);
        } else {
            holder.typeView.setText("iBeacon");
        }

        String uuidText  = "";
        if (beacon.isEddyStoneURL()){
            uuidText = beacon.getEddystoneURL();
        } else {
            // Shows the last 12 characters of id1's text, which for a 36-character UUID is its
            // final group. id1's text must be at least 12 characters long.
            uuidText = id1.toString().substring(id1.toString().length() - 12, id1.toString().length());
        }
        holder.uuidView.setText(uuidText);

        // For URL beacons the whole id container is hidden. For UID beacons only the instance is
        // shown, in majorView, and minorView is hidden.
        if (beacon.isEddystone()) {
            if(beacon.isEddyStoneURL()){
                holder.majorMinorContainer.setVisibility(View.GONE);
            } else if(beacon.isEddyStoneUID()){
                holder.majorMinorContainer.setVisibility(View.VISIBLE);
                holder.majorView.setText(beacon.getId2().toString());
                holder.minorView.setVisibility(View.GONE);
            } else {
                holder.majorView.setText("");
            }
            holder.minorView.setText("");
        } else {
            // recycled rows may have been hidden by an Eddystone beacon
            holder.majorMinorContainer.setVisibility(View.VISIBLE);
            holder.minorView.setVisibility(View.VISIBLE);
            holder.majorView.setText(beacon.getId2().toString());
            holder.minorView.setText(beacon.getId3().toString());
        }

        // With a timeout of 5 and a scan running, d = 6000 ms gives 6 > 5 and the row turns red. d
        // = 5999 ms gives 5 and the row stays in normal colours.
        long d = System.currentTimeMillis() - beacon.getTimeLastSeen();

        if((d / 1000 > BEACON_TIMEOUT) && theApp.isScanning()){

            //beacon has a timeout
            String text = DateUtils.getRelativeTimeSpanString(beacon.getTimeLastSeen(), System.currentTimeMillis(), 0).toString();
            holder.proximityView.setText(text);

            int redColor = activity.getResources().getColor(R.color.accent_red);
            holder.proximityView.setTextColor(redColor);
            holder.rssiView.setTextColor(redColor);
            holder.rssiUnitView.setTextColor(redColor);

        } else {
            holder.proximityView.setText(Tools.getProximity(beacon.getDistance()));

            // Takes minorView's current text colour as the normal colour, so rows that were turned
            // red before recycling get their normal colour back.
            int normalColor = holder.minorView.getCurrentTextColor();
            holder.proximityView.setTextColor(normalColor);
            holder.rssiView.setTextColor(normalColor);
            holder.rssiUnitView.setTextColor(normalColor);
        }
    }

    /**
     * Holds one row's views, which ButterKnife.bind fills in the constructor. Taps and long
     * presses on the item view are passed to the two listeners together with the current adapter
     * position.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        @Bind(R.id.beacon_item_wrapper)
        LinearLayout rowWrapper;

        @Bind(R.id.beacon_item_rssi_value)
        TextView rssiView;
        @Bind(R.id.beacon_item_rssi_unit)
        TextView rssiUnitView;
        @Bind(R.id.beacon_item_tx_value)
        TextView txView;
        @Bind(R.id.beacon_item_distance_value)
        TextView distanceView;
        @Bind(R.id.beacon_item_proximity)
        TextView proximityView;
        @Bind(R.id.beacon_item_type)
        TextView typeView;

        @Bind(R.id.beacon_item_id1_value)
        TextView uuidView;
        @Bind(R.id.beacon_item_id_label)
        TextView uuidLabelView;

        @Bind(R.id.beacon_major_minor_container)
        LinearLayout majorMinorContainer;
        @Bind(R.id.beacon_item_id2_value)
        TextView majorView;
        @Bind(R.id.beacon_item_major_label)
        TextView majorLabelView;

        @Bind(R.id.beacon_minor_container)
        LinearLayout minorContainer;
        @Bind(R.id.beacon_item_id3_value)
        TextView minorView;
        @Bind(R.id.beacon_item_minor_label)
        TextView minorLabelView;

        BeaconClickListener listener;
        BeaconLongClickListener longListener;

        public ViewHolder(View itemView, BeaconClickListener beaconClickListener, BeaconLongClickListener beaconLongClickListener) {
            super(itemView);
            listener = beaconClickListener;
            longListener = beaconLongClickListener;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            // The bound fields stay null until this line runs, after the listeners are attached.
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns -1 while the row has no current position. getItem then
            // yields null for that value.
            listener.onClicked(v, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            longListener.onLongClicked(v, getAdapterPosition());
            // Returning true consumes the long press, so a normal click does not fire as well.
            return true;
        }

        public interface BeaconClickListener {
            public void onClicked(View v, int position);
        }

        public interface BeaconLongClickListener {
            public void onLongClicked(View v, int position);
        }
    }

    /**
     * Pairs a beacon id with a checked flag for one position. Binding reads only the checked flag.
     */
    private class BeaconState {
        boolean checked;
        String id;

        public BeaconState(String id, boolean checked) {
            this.checked = checked;
            this.id = id;
        }
    }
}
