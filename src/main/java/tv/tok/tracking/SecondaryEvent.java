package tv.tok.tracking;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Evento del tracking secundario. Only the category and the action are required.
 */
public class SecondaryEvent extends SecondaryTrackable {

    private String category;
    private String action;
    private String name;
    private Long value;

    /**
     * Empty, to be filled by fromJson.
     */
    public SecondaryEvent() {
    }

    public SecondaryEvent(String category, String action) {
        this(category, action, null, null);
    }

    public SecondaryEvent(String category, String action, String label) {
        this(category, action, label, null);
    }

    public SecondaryEvent(String category, String action, String label, Long value) {
        this.category = category;
        this.action = action;
        this.name = label;
        this.value = value;
    }

    public String getCategory() {
        return category;
    }

    public String getAction() {
        return action;
    }

    /** The label of the event. */
    public String getName() {
        return name;
    }

    public Long getValue() {
        return value;
    }

    @Override
    public JSONObject getTrackable() {
        JSONObject json = super.getTrackable();
        try {
            json.putOpt("category", category);
            json.putOpt("action", action);
            json.putOpt("name", name);
            json.putOpt("value", value);
        } catch (JSONException e) {
            // only thrown for non-finite numbers
        }
        return json;
    }

    @Override
    public SecondaryTrackable fromJson(JSONObject json) throws JSONException {
        super.fromJson(json);
        category = optString(json, "category");
        action = optString(json, "action");
        name = optString(json, "name");
        value = json.isNull("value") ? null : json.getLong("value");
        return this;
    }
}
