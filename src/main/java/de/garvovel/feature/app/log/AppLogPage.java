/*
 * Builds and drives the app log settings screen: a mode dropdown, a status note, and send and
 * clear buttons. createButton wraps the scenario from createScenario in a button. update reads the
 * AppLog singleton's mode and entry count and pushes them into the fields. The button and
 * selection handlers change the log and then call update, so the screen reflects the new state.
 * The dropdown options are built from AppLog.Mode.values(), so a selected index can be passed
 * straight to AppLog.mode(int).
 */
package de.garvovel.feature.app.log;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.MSMFactory;
import de.garvovel.detail.context.CID;
import de.garvovel.detail.ui.UIField;
import de.garvovel.detail.ui.UIScenario;
import de.garvovel.detail.ui.field.UIButton;
import de.garvovel.detail.ui.field.UIInfoText;
import de.garvovel.detail.ui.field.UISpinnerSelect;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.dialog.MSMAlert;
import de.garvovel.msm2.gui.layout.type.RES;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLogPage {

    /**
     * Computed once when the class loads and used as the scenario's identifier.
     */
    public static final String SCENARIO_ID = MSMFactory.uuid();

    /**
     * Span objects are created once and reused for every note that is built.
     */
    private static final Object DISABLED_COLOR_SPAN = new ForegroundColorSpan(RES.UI_ERROR.color());
    private static final Object ENABLED_COLOR_SPAN = new ForegroundColorSpan(RES.UI_INFO.color());
    private static final Object MEDIUM_COLOR_SPAN = new ForegroundColorSpan(RES.TEXT_MEDIUM.color());
    private static final Object RELATIVE_SIZE_SPAN = new RelativeSizeSpan(0.9f);

    /**
     * Keys used both to build the fields and to find them again in a scenario.
     */
    private interface ID {
        int REQUEST_TEXT =
                R.string.settings_clear_log_request;
        int REQUEST_TITLE =
                R.string.title_attention;

        CID BUTTON = new CID("App Log");
        CID SELECT = new CID("Modus");
        CID NOTE = new CID();
        CID SEND = new CID("Senden");
        CID CLEAR = new CID("Löschen");
    }

    public static JSONObject createButton() throws JSONException {
        return MSMFactory.button(ID.BUTTON, createScenario());
    }

    /**
     * Called after every change on this screen. Send and clear are shown only when entries exist,
     * so a count of 0 hides both buttons.
     */
    public static void update(UIScenario scenario) {
        UISpinnerSelect select = scenario.getField(UISpinnerSelect.class, ID.SELECT);
        UIInfoText note = scenario.getField(UIInfoText.class, ID.NOTE);
        UIButton send = scenario.getField(UIButton.class, ID.SEND);
        UIButton clear = scenario.getField(UIButton.class, ID.CLEAR);

        AppLog.Mode mode = AppLog.INSTANCE.mode();
        int count = AppLog.INSTANCE.count();

        select.setValue(mode);
        note.setValue(createNote(mode, count));
        send.setVisibility(count > 0);
        clear.setVisibility(count > 0);
    }

    /**
     * Send starts the export directly. Clear first asks for confirmation and resets and refreshes
     * only when the user confirms.
     */
    public static void onButtonClick(UIButton button) {
        if (ID.SEND.is(button)) {
            AppLog.INSTANCE.send();
        } else if (ID.CLEAR.is(button)) {
            MSMAlert.showRequest(ID.REQUEST_TITLE, ID.REQUEST_TEXT, (dialog, action) -> {
                if (action.confirm) {
                    AppLog.INSTANCE.reset();
                    update(button.scenario());
                }
            });
        }
    }

    public static void onContextChanged(UIField field) {
        if (ID.SELECT.is(field)) {
            // The spinner index equals the Mode ordinal because the options were built from
            // values() in declaration order.
            int index = ((UISpinnerSelect) field).getContext().getIndex();
            AppLog.INSTANCE.mode(index);
            update(field.scenario());
        }
    }

    // -------------------------------------------------------------------------------------------
    // Internal Methods

    private static Spannable createNote(AppLog.Mode mode, int count) {
        // Builds the note text and records character offsets so that the spans can be placed
        // afterwards.
        StringBuilder builder = new StringBuilder();

        if (mode != AppLog.Mode.DISABLED) {
            int start;
            int end;

            builder.append("Der Log ist momentan ");
            // start and end enclose "aktiviert. ", which gets the info color.
            start = builder.length();
            builder.append("aktiviert. ");
            end = builder.length();
            Spannable note;
            // Everything after the status sentence, from noteStart to noteEnd, is shown smaller
            // and in the medium text color.
            int noteStart = builder.length();
            {
                builder.append("\n\n");
                builder.append(
                        "Nach einem App-Start muss der Log neu aktiviert werden, da er automatisch" +
                                " zurückgesetzt wird um Ressourcen zu sparen."
                );
                builder.append("\n\n");
                // Example: a count of 3 gives "Es existieren 3 Einträge."; 1 uses the singular; 0
                // says there are no entries yet.
                if (count > 1) {
                    builder.append("Es existieren ");
                    builder.append(count);
                    builder.append(" Einträge.");
                } else if (count == 1) {
                    builder.append("Es existiert 1 Eintrag.");
                } else {
                    builder.append("Es existieren noch keine Einträge.");
                }
                String name = AppLog.INSTANCE.name();
                // The last job line is added only when Util.valid accepts the name stored by the
                // job hooks.
                if (Util.valid(name)) {
                    builder.append("\n\n");
                    builder.append("Letzter Auftrag: ");
                    builder.append(name);
                }
            }
            int noteEnd = builder.length();
            note = new SpannableString(builder);
            note.setSpan(ENABLED_COLOR_SPAN, start, end, 0);
            note.setSpan(RELATIVE_SIZE_SPAN, noteStart, noteEnd, 0);
            note.setSpan(MEDIUM_COLOR_SPAN, noteStart, noteEnd, 0);

            return note;
        } else {
            // When disabled, only the word "deaktiviert." is colored, using the error color.
            builder.append("Der Log ist momentan ");
            int start = builder.length();
            builder.append("deaktiviert.");
            Spannable note = new SpannableString(builder);
            note.setSpan(DISABLED_COLOR_SPAN, start, builder.length(), 0);

            return note;
        }
    }

    private static JSONObject createScenario() throws JSONException {
        // Options follow the Mode declaration order, which onContextChanged relies on.
        JSONObject[] options = MSMFactory.selectOptions(AppLog.Mode.values());
        JSONObject select = MSMFactory.dropdown(ID.SELECT, null, options);
        {
            // Preselects the first option, DISABLED; update later sets the actual current mode.
            MSMFactory.selectedValue(select, options[0]);
        }
        JSONObject note = MSMFactory.info(ID.NOTE);

        JSONObject sendButton = MSMFactory.button(ID.SEND);
        JSONObject clearButton = MSMFactory.button(ID.CLEAR);

        // Lays out three sections: the dropdown, the note under "Hinweis", and both buttons under
        // "Aktionen".
        return MSMFactory.scenario(
                ID.BUTTON.name(),
                SCENARIO_ID,
                MSMFactory.group(
                        null,
                        MSMFactory.section(null, select),
                        MSMFactory.section("Hinweis", note),
                        MSMFactory.section("Aktionen", sendButton, clearButton)
                )
        );
    }
}
