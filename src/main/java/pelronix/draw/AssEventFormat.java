/*
 * Parses an ASS subtitle "Format:" line into the zero-based column positions of the Start, End,
 * Text, Layer and Style fields, plus the total field count, so event lines can be read by
 * position. The same int fields are also filled directly by DrawImageOp, which uses them as slice
 * values.
 */
package pelronix.draw;

import android.text.TextUtils;

import app.util2.CoreUtils;
import strings.TextCase;

/**
 * ASS Event 格式描述。
 */
public final class AssEventFormat {
    public int startIndex;
    public int endIndex;
    public int layerIndex;
    public int styleIndex;
    public int textIndex;
    public int fieldCount;

    public AssEventFormat(int layerIndex, int startIndex, int endIndex,
                          int styleIndex, int textIndex, int fieldCount) {
        this.layerIndex = layerIndex;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.styleIndex = styleIndex;
        this.textIndex = textIndex;
        this.fieldCount = fieldCount;
    }

    public static AssEventFormat parse(String format) {
        // Precondition: the line must begin with the exact, case-sensitive prefix "Format:", or
        // the argument check rejects it.
        CoreUtils.checkArgument(format.startsWith("Format:"));
        String fieldLine = format.substring("Format:".length());
        String[] fields = TextUtils.split(fieldLine, ",");

        int layerIndex = -1, startIndex = -1, endIndex = -1, styleIndex = -1, textIndex = -1;

        for (int i = 0; i < fields.length; i++) {
            // Names are trimmed and lowercased, so " Start" and "START" both match; unknown names
            // are ignored, and a repeated name keeps its last position.
            String name = TextCase.toLowerCase(fields[i].trim());
            switch (name) {
                case "start" -> startIndex = i;
                case "end" -> endIndex = i;
                case "text" -> textIndex = i;
                case "layer" -> layerIndex = i;
                case "style" -> styleIndex = i;
            }
        }

        // Layer and Style may be absent and stay -1, but a missing Start, End or Text yields null.
        // Example: "Format: Layer, Start, End, Style, Text" gives layer 0, start 1, end 2, style
        // 3, text 4 and fieldCount 5.
        if (startIndex == -1 || endIndex == -1 || textIndex == -1) {
            return null;
        }

        return new AssEventFormat(layerIndex, startIndex, endIndex,
                styleIndex, textIndex, fields.length);
    }

    public AssEventFormat() {}
}
