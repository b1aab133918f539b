/*
 * Encodes a list of strings as a JSON array and back.
 */
package listcodec;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class ListEncoder {
    public String encode(List<?> list) {
        return new JSONArray(list).toString();
    }

    public List<Object> decode(String text) {
        try {
            JSONArray array = new JSONArray(text);
            ArrayList<Object> out = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                out.add(array.isNull(i) ? null : array.get(i));
            }
            return out;
        } catch (JSONException e) {
            return null;
        }
    }
}
