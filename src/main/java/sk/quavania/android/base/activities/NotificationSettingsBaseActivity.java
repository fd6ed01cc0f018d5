/*
 * Shows and edits notification preferences: one checkbox for each notification type, plus sound
 * and vibrate checkboxes. The settings object is loaded from the app in onCreate before the views
 * are built, because every checkbox takes its first state from it. Each toggle changes that object
 * and at once saves its serialized form back to the app, so there is no separate save step.
 * Subclasses can limit the types shown by overriding getNotificationTypes.
 */
package sk.quavania.android.base.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.base.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;

import sk.quavania.android.base.entities.notification.NotificationSettings;
import sk.quavania.android.base.entities.notification.NotificationType;

public abstract class NotificationSettingsBaseActivity extends BaseActivity {

    private NotificationSettings settings;

    /**
     * Each checkbox is inflated without being attached, so the caller adds it. It starts from the
     * stored state for its type and gets its own listener bound to that type.
     */
    private View createTypeCheckBox(ViewGroup parent, NotificationType notificationType) {
        CheckBox v;
        LayoutInflater inflater = getLayoutInflater();
        // Assigning to the android CheckBox variable requires the library CheckBox to extend it.
        v = (sk.quavania.library.ui.widget.CheckBox) inflater.inflate(LayoutIds.item_notification_type, parent, false);
        v.setText(notificationType.getNameResid());
        v.setChecked(settings.isNotificationEnabled(notificationType));
        v.setOnCheckedChangeListener(new NotificationTypeListener(notificationType));
        return v;
    }

    // Notification toggle buttons.
    private class NotificationTypeListener implements CompoundButton.OnCheckedChangeListener {
        NotificationType type;

        /**
         * Storing the type lets one listener class serve every type checkbox.
         */
        public NotificationTypeListener(NotificationType type) {
            this.type = type;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
            settings.setNotificationEnabled(type, state);
            saveSettings();
        }
    }

    /**
     * One instance is made per checkbox, and the view id decides which setting changes. A checkbox
     * with any other id changes nothing, but still saves.
     */
    private class ToggleListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean state) {

            int id = compoundButton.getId();
            if (id == ViewIds.sound_checkbox) {
                settings.setSoundEnabled(state);
            } else if (id == ViewIds.vibrate_checkbox) {
                settings.setVibrateEnabled(state);
            }
            saveSettings();
        }
    }

    // Saves notification settings.
    private void saveSettings() {
        // The whole settings object is serialized and saved on every single toggle.
        String buffer = settings.serialize();
        getBaseApp().saveNotificationSettings(buffer);
    }

    private void setupViews() {
        /* Notification alerts */
        ViewGroup container = (ViewGroup) findViewById(ViewIds.notification_types_container);
        TextView label = (sk.quavania.library.ui.widget.TextView) findViewById(ViewIds.notification_types_label);

        // An empty type list hides the label and leaves the container empty, while the sound and
        // vibrate boxes are still set up.
        if (getNotificationTypes().isEmpty()) {
            label.setVisibility(View.GONE);
        } else {
            label.setVisibility(View.VISIBLE);
            for (NotificationType type : getNotificationTypes()) {
                container.addView(createTypeCheckBox(container, type));
            }
        }

        /* Sounds alerts */
        CheckBox chbSound = (sk.quavania.library.ui.widget.CheckBox) findViewById(ViewIds.sound_checkbox);
        // The checked state is set before the listener is attached, so setting the first state
        // does not trigger a save. The same order holds for vibrate below.
        chbSound.setChecked(settings.isSoundEnabled());
        chbSound.setOnCheckedChangeListener(new ToggleListener());

        /* Vibrate alerts */
        CheckBox chbVibrate = (sk.quavania.library.ui.widget.CheckBox) findViewById(ViewIds.vibrate_checkbox);
        chbVibrate.setChecked(settings.isVibrateEnabled());
        chbVibrate.setOnCheckedChangeListener(new ToggleListener());
    }


    /**
     * By default this returns every NotificationType value in a new, modifiable list.
     */
    protected ArrayList<NotificationType> getNotificationTypes() {
        return new ArrayList<NotificationType>(Arrays.asList(NotificationType.values()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getDrawerHelper().disableDrawer();

        setContentView(LayoutIds.activity_notification_settings);

        // This must come before setupViews, which reads the settings for each checkbox and
        // dereferences them.
        settings = getBaseApp().getNotificationSettings();

        setupViews();
    }
}
