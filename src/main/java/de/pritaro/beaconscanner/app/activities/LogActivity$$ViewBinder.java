/*
 * Connects LogActivity's annotated view fields to the inflated layout and clears them again. bind
 * looks up each of ten ids through the finder in the given source, requiring each view to exist,
 * casts it to the field's type and assigns it to the target. unbind sets the same ten fields to
 * null, so the views must not be used through the target afterward.
 */
package de.pritaro.beaconscanner.app.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import butterknife.ButterKnife;

import de.pritaro.beaconscanner.app.R;

/**
 * T is bounded by LogActivity so the assignments below can reach its package-private fields
 * directly.
 */
public class LogActivity$$ViewBinder<T extends LogActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field description only appears in the error Butter Knife reports when a required
    // id is missing from source; the cast then takes its type from the field being assigned.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.log_upper_switch, "field 'logSwitch'");
    target.logSwitch = finder.castView(view, R.id.log_upper_switch, "field 'logSwitch'");
    view = finder.findRequiredView(source, R.id.log_webhook_enabled, "field 'webhookSwitch'");
    target.webhookSwitch = finder.castView(view, R.id.log_webhook_enabled, "field 'webhookSwitch'");
    view = finder.findRequiredView(source, R.id.log_webhook_url, "field 'urlView'");
    target.urlView = finder.castView(view, R.id.log_webhook_url, "field 'urlView'");
    view = finder.findRequiredView(source, R.id.log_webhook_device_name, "field 'deviceNameView'");
    target.deviceNameView = finder.castView(view, R.id.log_webhook_device_name, "field 'deviceNameView'");
    view = finder.findRequiredView(source, R.id.log_webhook_device_basic_user, "field 'basicUserView'");
    target.basicUserView = finder.castView(view, R.id.log_webhook_device_basic_user, "field 'basicUserView'");
    view = finder.findRequiredView(source, R.id.log_webhook_device_basic_password, "field 'basicPasswordView'");
    target.basicPasswordView = finder.castView(view, R.id.log_webhook_device_basic_password, "field 'basicPasswordView'");
    view = finder.findRequiredView(source, R.id.log_webhook_json_or_form, "field 'dataGroup'");
    target.dataGroup = finder.castView(view, R.id.log_webhook_json_or_form, "field 'dataGroup'");
    view = finder.findRequiredView(source, R.id.log_webhook_form, "field 'formRadioButton'");
    target.formRadioButton = finder.castView(view, R.id.log_webhook_form, "field 'formRadioButton'");
    view = finder.findRequiredView(source, R.id.log_webhook_json, "field 'jsonRadioButton'");
    target.jsonRadioButton = finder.castView(view, R.id.log_webhook_json, "field 'jsonRadioButton'");
  }

  /**
   * Clearing the references lets the views be collected once the activity is gone; each field
   * cleared here matches one assignment in bind.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.logSwitch = null;
    target.webhookSwitch = null;
    target.urlView = null;
    target.deviceNameView = null;
    target.basicUserView = null;
    target.basicPasswordView = null;
    target.dataGroup = null;
    target.formRadioButton = null;
    target.jsonRadioButton = null;
  }
}
