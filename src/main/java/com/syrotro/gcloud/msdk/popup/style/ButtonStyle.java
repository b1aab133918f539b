/* A popup button: which kind and its text. */
package com.syrotro.gcloud.msdk.popup.style;

public class ButtonStyle {
    public enum ButtonType {
        POSITIVE, NEGATIVE
    }

    public ButtonType buttonType;
    public String text;
}
