/*
 * Recycles draw operations through static per-op-code free lists, so rendering reuses objects
 * instead of allocating new ones. getFreeItem pops a pooled op for a code or, when that list is
 * empty, builds a new op with zeroed geometry. recycle hands every op in this instance's items
 * back to the list chosen by its getOpCode() and then empties items. The eleven pools are created
 * by FontManager.getInstance and cleared and nulled by FontManager.release, so getFreeItem needs
 * getInstance to have run first.
 */
package render;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import pelronix.draw.AssEventFormat;
import pelronix.draw.ClipPopOp;
import pelronix.draw.ClipPushOp;
import pelronix.draw.DrawImageOp;
import pelronix.draw.DrawLineOp;
import pelronix.draw.DrawOp;
import draw.DrawTextOp;
import pelronix.draw.FillRectOp;
import draw.RoundRectOp;

import pelronix.view.SubViewConfig;

import app.datastore.DelegatingAdapter;

import unnamed.LogAndStringUtil;

import java.util.ArrayList;

public final class ItemPool implements SubViewConfig {
    
    /**
     * Ops owned by this instance until recycle moves them into the static pools.
     */
    public ArrayList<DrawOp> items;
    public DelegatingAdapter callback;
    // Free lists of recycled draw ops, indexed by op code.
    public static ArrayList<DrawOp>[] pools = null;

    /**
     * Pooled ops come back exactly as they were recycled, still holding the previous values, so
     * callers must overwrite every field they rely on; only freshly built ops carry the defaults
     * set below.
     */
    public static DrawOp getFreeItem(int type) {
        // The range check only guards the pool read; a code outside 0 to 10, for example 12, skips
        // it and reaches the default branch, which logs and returns null.
        if (type >= 0 && type < 11 && !pools[type].isEmpty()) {
            DrawOp item = pools[type].get(0);
            pools[type].remove(0);
            return item;
        } else {
            switch(type) {
                // Codes 0, 1, 9 and 10 have no builder, so with an empty pool they yield null and
                // callers must handle that.
                case 0:
                case 1:
                    return null;
                case 2:
                    ClipPushOp clipPush = new ClipPushOp();
                    clipPush.matrix = new Matrix();
                    clipPush.clipRect = new Rect();
                    return clipPush;
                case 3:
                    return new ClipPopOp();
                case 4:
                    DrawTextOp textOp = new DrawTextOp();
                    textOp.matrix = new Matrix();
                    textOp.rect = new Rect();
                    textOp.text = "";
                    textOp.style = 0;
                    textOp.weight = 0;
                    textOp.size = (float)0.0F;
                    return textOp;
                case 5:
                    RoundRectOp roundRect = new RoundRectOp();
                    roundRect.matrix = new Matrix();
                    roundRect.rect = new Rect();
                    roundRect.paint = new Paint();
                    // The four-entry arrays hold one value per side, while the eight-entry radii
                    // hold two values per corner, the layout Android's rounded-rect path calls
                    // use.
                    roundRect.borderWidths = new int[]{0, 0, 0, 0};
                    roundRect.borderColors = new int[]{0, 0, 0, 0};
                    roundRect.radii = new float[]{0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F};
                    roundRect.style = 1;
                    return roundRect;
                case 6:
                    DrawImageOp image = new DrawImageOp();
                    image.bitmap = null;
                    image.matrix = new Matrix();
                    image.dest = new Rect();
                    image.src = new Rect();
                    image.scratchDest = new Rect();
                    image.scratchSrc = new Rect();
                    image.paint = new Paint();
                    image.path = new Path();
                    // Each new image op gets its own AssEventFormat, so freshly built image ops
                    // never share a slice object.
                    AssEventFormat format = new AssEventFormat();
                    format.layerIndex = 2;
                    format.startIndex = 1;
                    format.endIndex = 0;
                    format.styleIndex = 0;
                    format.textIndex = 0;
                    format.fieldCount = 0;
                    image.slice = format;
                    image.radii = new float[]{0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F};
                    image.imageId = 0;
                    image.color = 0;
                    image.fitMode = 0;
                    image.bitmapWidth = 0;
                    image.bitmapHeight = 0;
                    return image;
                case 7:
                    FillRectOp fillRect = new FillRectOp();
                    fillRect.matrix = new Matrix();
                    fillRect.rect = new Rect();
                    fillRect.paint = new Paint();
                    fillRect.radii = new float[]{0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F};
                    fillRect.color = 0;
                    return fillRect;
                case 8:
                    DrawLineOp line = new DrawLineOp();
                    line.matrix = new Matrix();
                    line.paint = new Paint();
                    line.start = new float[]{0.0F, 0.0F};
                    line.end = new float[]{0.0F, 0.0F};
                    line.color = 0;
                    line.width = 0;
                    return line;
                case 9:
                case 10:
                    return null;
                default:
                    // Unknown codes are logged and yield null rather than throwing.
                    LogAndStringUtil.logError(type, "getFreeItem unkonw type:");
                    return null;
            }
        }
    }

    /**
     * Afterwards items is empty and each op belongs to a pool, so a caller still holding one may
     * see it handed out again by getFreeItem.
     */
    public final void recycle() {
        ArrayList list = items;

        for(Object element : list){
            DrawOp op = (DrawOp)element;
            // When pools is null, as after FontManager.release, the ops are simply dropped for
            // garbage collection while the list is still cleared.
            if (pools != null && pools[op.getOpCode()] != null) {
                pools[op.getOpCode()].add(op);
            }
        }
        list.clear();
    }

}
