package com.tencent.rdelivery.reshub.report;

public final class R {
    private R() {
    }

    public static final class string {
        public static int app_name = 2131755039;
        private string() {
        }
    }

    public static final class style {
        public static int Common_Dialog = 2131820708;
        private style() {
        }
    }
}
