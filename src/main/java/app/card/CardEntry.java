/*
 * Holds one winning pattern read from the database and gives its codes as strings, as a list or as
 * parsed bit masks. The codes are fixed at construction, while id, name and the selection flag are
 * set afterwards. getPatterns strips the centre marker before parsing, and toJson writes the id,
 * the name and the raw codes.
 */
package app.card;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A winning pattern: a row of BINGO_CARD_PATTERN. Its codes are comma-separated bit masks, one per
 * line of the pattern ("31,992,31744" is any row of a 90-ball ticket). A 75-ball code may end in
 * "M" when the free centre square is part of the drawing ("16777215M" is the full card).
 */
public class CardEntry {
    /**
     * Never changes after construction; getCodeArray splits it again on each call.
     */
    private final String codes;
    private long id;
    private String name;
    /**
     * Starts false until setSelected is called.
     */
    private boolean selected;

    public CardEntry(String codes) {
        this.codes = codes;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The codes as stored.
     */
    public String getCodes() {
        return codes;
    }

    /**
     * One code per line of the pattern, each as stored (a trailing "M" is kept).
     */
    public String[] getCodeArray() {
        // The pieces are not trimmed here; getPatterns trims them.
        return codes.split(",");
    }

    /**
     * A fixed-size list backed by the split array, so it cannot be added to or removed from.
     */
    public List getLines() {
        return Arrays.asList(getCodeArray());
    }

    /**
     * The bit masks of the lines, with the centre marker "M" dropped.
     */
    public int[] getPatterns() {
        String[] lines = getCodeArray();
        int[] patterns = new int[lines.length];
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            // For 16777215M the M is cut and 16777215 parsed; a piece that is still not a number,
            // an empty one included, throws NumberFormatException.
            if (line.endsWith("M")) {
                line = line.substring(0, line.length() - 1);
            }
            patterns[i] = Integer.parseInt(line);
        }
        return patterns;
    }

    /**
     * A null name leaves the name key out, since JSONObject.put removes a key given null.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("name", name);
        json.put("codes", codes);
        return json;
    }
}
