/*
 * Fills a list row holder's view fields from its inflated layout and clears them again. bind looks
 * up each of fifteen views in source by resource id through the Finder, casts it to the field's
 * type and stores it, passing the field name as text for the error raised when a view is missing.
 * unbind sets the same fields back to null. bind has to run before the holder's fields are used,
 * and unbind drops the holder's hold on the row's views.
 */
package de.pritaro.beaconscanner.app.adapter;

import android.view.View;

import butterknife.ButterKnife;

import de.pritaro.beaconscanner.app.R;

/**
 * T is bounded by BeaconAdapterReborn.ViewHolder, so the package-private fields of that holder can
 * be assigned here because both classes sit in the same package.
 */
public class BeaconAdapterReborn$ViewHolder$$ViewBinder<T extends BeaconAdapterReborn.ViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override 
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.beacon_item_wrapper, "field 'rowWrapper'");
    target.rowWrapper = finder.castView(view, R.id.beacon_item_wrapper, "field 'rowWrapper'");
    view = finder.findRequiredView(source, R.id.beacon_item_rssi_value, "field 'rssiView'");
    target.rssiView = finder.castView(view, R.id.beacon_item_rssi_value, "field 'rssiView'");
    view = finder.findRequiredView(source, R.id.beacon_item_rssi_unit, "field 'rssiUnitView'");
    target.rssiUnitView = finder.castView(view, R.id.beacon_item_rssi_unit, "field 'rssiUnitView'");
    view = finder.findRequiredView(source, R.id.beacon_item_tx_value, "field 'txView'");
    target.txView = finder.castView(view, R.id.beacon_item_tx_value, "field 'txView'");
    view = finder.findRequiredView(source, R.id.beacon_item_distance_value, "field 'distanceView'");
    target.distanceView = finder.castView(view, R.id.beacon_item_distance_value, "field 'distanceView'");
    view = finder.findRequiredView(source, R.id.beacon_item_proximity, "field 'proximityView'");
    target.proximityView = finder.castView(view, R.id.beacon_item_proximity, "field 'proximityView'");
    view = finder.findRequiredView(source, R.id.beacon_item_type, "field 'typeView'");
    target.typeView = finder.castView(view, R.id.beacon_item_type, "field 'typeView'");
    view = finder.findRequiredView(source, R.id.beacon_item_id1_value, "field 'uuidView'");
    target.uuidView = finder.castView(view, R.id.beacon_item_id1_value, "field 'uuidView'");
    view = finder.findRequiredView(source, R.id.beacon_item_id_label, "field 'uuidLabelView'");
    target.uuidLabelView = finder.castView(view, R.id.beacon_item_id_label, "field 'uuidLabelView'");
    view = finder.findRequiredView(source, R.id.beacon_major_minor_container, "field 'majorMinorContainer'");
    target.majorMinorContainer = finder.castView(view, R.id.beacon_major_minor_container, "field 'majorMinorContainer'");
    view = finder.findRequiredView(source, R.id.beacon_item_id2_value, "field 'majorView'");
    target.majorView = finder.castView(view, R.id.beacon_item_id2_value, "field 'majorView'");
    view = finder.findRequiredView(source, R.id.beacon_item_major_label, "field 'majorLabelView'");
    target.majorLabelView = finder.castView(view, R.id.beacon_item_major_label, "field 'majorLabelView'");
    view = finder.findRequiredView(source, R.id.beacon_minor_container, "field 'minorContainer'");
    target.minorContainer = finder.castView(view, R.id.beacon_minor_container, "field 'minorContainer'");
    view = finder.findRequiredView(source, R.id.beacon_item_id3_value, "field 'minorView'");
    target.minorView = finder.castView(view, R.id.beacon_item_id3_value, "field 'minorView'");
    view = finder.findRequiredView(source, R.id.beacon_item_minor_label, "field 'minorLabelView'");
    target.minorLabelView = finder.castView(view, R.id.beacon_item_minor_label, "field 'minorLabelView'");
  }

  @Override 
  public void unbind(T target) {
    target.rowWrapper = null;
    target.rssiView = null;
    target.rssiUnitView = null;
    target.txView = null;
    target.distanceView = null;
    target.proximityView = null;
    target.typeView = null;
    target.uuidView = null;
    target.uuidLabelView = null;
    target.majorMinorContainer = null;
    target.majorView = null;
    target.majorLabelView = null;
    target.minorContainer = null;
    target.minorView = null;
    target.minorLabelView = null;
  }
}
