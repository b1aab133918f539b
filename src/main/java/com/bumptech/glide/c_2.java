/*
 * Base of the key objects: their parameters (i) and the key id they must carry, or null (h).
 */
package com.bumptech.glide;

import primitives.Parameters;

public abstract class c_2 {
    public abstract Parameters i();

    public abstract Integer h();

    /** One column of a content URI's row (a document's display name or MIME type), or null. */
    public static String q(android.content.Context context, android.net.Uri uri, String column) {
        try (android.database.Cursor c = context.getContentResolver().query(uri, new String[] {column}, null, null, null)) {
            return c != null && c.moveToFirst() && !c.isNull(0) ? c.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Reports push statistics events (e.g. "push_transmit") to the installed push service as one broadcast. */
    public static void s(android.content.Context context, java.util.List<app.model.PushEvent> events) {
        String pkg = push.PushClient.getPushPackage(context);
        if (events.isEmpty() || !d_2.j(context, pkg)) return;
        org.json.JSONArray list = new org.json.JSONArray();
        for (app.model.PushEvent e : events) {
            try {
                list.put(new org.json.JSONObject().put("pkg", e.packageName).put("eventId", e.eventId)
                        .put("globalId", e.globalId).put("taskId", e.taskId).put("property", e.property)
                        .put("statisticsExtra", e.statisticsExtra).put("messageType", e.messageType).put("dataExtra", e.dataExtra));
            } catch (org.json.JSONException ignored) {
                // put() throws only for non-finite numbers
            }
        }
        context.sendBroadcast(new android.content.Intent(pkg + ".action.STATISTICS").setPackage(pkg).putExtra("list", list.toString()));
    }
}
