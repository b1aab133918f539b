/* Stand-in for the X5 SDK's WebSettings: the project's i0_2 (setters over the system settings a). */
package com.tencent.smtt.sdk;

public class WebSettings extends i0_2 {
}
