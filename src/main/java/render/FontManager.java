/*
 * Serves two roles: a process-wide font and image registry built by getInstance, and a pool of
 * worker threads, built by the two-argument constructor, that runs queued QueuedTask jobs. In
 * registry mode the static methods turn font URLs into Typefaces, record them as TypefaceEntry
 * items and map weight and slant requests onto Android Typefaces. getInstance also allocates the
 * ItemPool free lists and the shared FontBitmap, and release tears all three down. In pool mode
 * start must run before addTask, since addTask only hands work to workers already idle, and tasks
 * sharing a key stay on the worker that first took it.
 */
package render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Build;

import androidx.recyclerview.widget.j0_2;

import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.PxEmbedMgr;
import com.pelronix.embedded.PxLog;

import tasks.MessageTask;

import font.PxBitmapFontMgr;
import font.FontSlot;
import font.TypefaceEntry;

import worker.FontHost;
import worker.QueuedTask;
import worker.FontWorker;

import util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.AbstractCollection;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

public final class FontManager implements FontHost {
   // The font registry (getInstance) keeps plain lists in these fields;
   // the worker pool constructor keeps a queue, two sets and a map in them.
   public String threadPrefix;
   /**
    * Registry: last id handed out by nextId, starting at 0 so the first id is 1. Pool: passed
    * unchanged to each new FontWorker.
    */
   public int idCounter;
   /**
    * Set by getInstance and cleared by release; while it is null the static helpers skip
    * registration without error.
    */
   public static FontManager instance;
   public int workerCount;
   /**
    * Registry: TypefaceEntry list searched by family and cache key. Pool: workers currently
    * holding a task.
    */
   public AbstractCollection busyWorkers;
   /**
    * Registry: FontSlot list searched by findEntry. Pool: workers waiting for a task.
    */
   public AbstractCollection idleWorkers;
   /**
    * Registry: BitmapData list searched by findImage. Pool: FIFO queue of waiting QueuedTask jobs.
    */
   public AbstractList pendingRequests;
   /**
    * Registry: list of released ids that nextId reuses. Pool: HashMap from a task key to the
    * worker that owns that key.
    */
   public Object workerByKey;

   public FontManager() {
   }

   /**
    * No threads exist until start is called.
    */
   public FontManager(int workerCount, int idCounter) {
      this.pendingRequests = new LinkedList();
      this.idleWorkers = new HashSet();
      this.busyWorkers = new HashSet();
      this.workerByKey = new HashMap();
      this.threadPrefix = "Sqflite";
      this.workerCount = workerCount;
      this.idCounter = idCounter;
   }

   /**
    * Writes data to the font directory under name unless that file already exists, in which case
    * the existing file is loaded and data is ignored, then registers the typeface under name.
    * Empty data returns false, and any exception, including a null array, is logged and also
    * returns false.
    */
   public static boolean addFontByBuffer(String name, byte[] data) {
      boolean res = false;

      try {
         if (data.length > 0) {
            String fontDir = FontDownloadTask.getFontDir();
            // Rejects names whose canonical path leaves the font directory; for example ../x.ttf
            // resolves into the parent cache directory and fails the prefix test.
            if (!isInsideDir(new File(fontDir), new File(fontDir + name))) {
               PxLog.Error("AddFontByBuffer error name error ");
               return false;
            }

            if (!new File(fontDir + name).exists()) {
               File fileFontDir = new File(fontDir);
               if (!fileFontDir.exists()) {
                  fileFontDir.mkdir();
               }

               OutputStream output = new FileOutputStream(fontDir + name);
               try {
                  output.write(data, 0, data.length);
                  output.flush();
               } catch (IOException e) {
                  new File(fontDir + name).delete();
                  throw e;
               } finally {
                  output.close();
               }
            }

            Typeface tf = Typeface.createFromFile(fontDir + name);
            if (tf != null) {
               registerTypeface(name, tf);
               res = true;
            }
         } else {
            PxLog.Error("AddFontByBuffer error data error ");
            res = false;
         }
      } catch (Exception e) {
         PxLog.Error("AddFontByBuffer err: " + e.getMessage());
      }

      return res;
   }

   private static boolean isInsideDir(File dir, File file) throws IOException {
      // The trailing separator stops a sibling directory such as fontX from passing the prefix
      // test for font.
      String base = dir.getCanonicalPath() + File.separator;
      return file.getCanonicalPath().startsWith(base);
   }

   /**
    * Returns true at once if a registered entry's family matches. Otherwise loadFont runs without
    * a callback, and for an uncached http(s) URL it returns Typeface.DEFAULT, so this reports true
    * while the download is still running.
    */
   public static boolean ensureFont(String family, String url) {
      if (instance != null) {
         Iterator iterator = instance.busyWorkers.iterator();

         while (iterator.hasNext()) {
            TypefaceEntry entry = (TypefaceEntry) iterator.next();
            if (entry.b.equals(family)) {
               return true;
            }
         }
      }

      return loadFont(family, url, null) != null;
   }

   public static void registerTypeface(String family, Typeface tf) {
      if (instance != null) {
         // Entries are appended without a duplicate check, and createTypeface takes the first
         // match, so the earliest registration of a family wins.
         instance.busyWorkers.add(new TypefaceEntry(tf, family, family));
      }

   }

   /**
    * All three structures are rebuilt by the next getInstance call. A non-empty glyph list is
    * logged as an error but discarded anyway.
    */
   public static void release() {
      int i;
      if (ItemPool.pools != null) {
         for (i = 0; i < 11; ++i) {
            ItemPool.pools[i].clear();
            ItemPool.pools[i] = null;
         }

         ItemPool.pools = null;
      }

      if (PxBitmapFontMgr.instance != null) {
         if (((ArrayList) PxBitmapFontMgr.instance.fonts).size() > 0) {
            PxLog.Error("mListPxFontBitmap size error:" + ((ArrayList) PxBitmapFontMgr.instance.fonts).size());
         }

         PxBitmapFontMgr.instance = null;
      }

      if (instance != null) {
         instance = null;
      }

   }

   /**
    * Maps a URL to the file named by its last segment in the cache font directory, so a URL ending
    * in /f/a.ttf gives the a.ttf path. A URL with no slash, or a file that is missing, yields the
    * empty string.
    */
   public static String getCachedFontPath(String url) {
      String path = "";
      String[] parts = url.split("/");
      if (parts.length > 1) {
         String fileName = parts[parts.length - 1];
         String fileFontDirPath = PxEmbedMgr.GetCachePath() + File.separator + "font" + File.separator + fileName;
         if (StringUtils.exists(fileFontDirPath)) {
            path = fileFontDirPath;
         }
      }

      return path;
   }

   /**
    * Schemes other than asset, file and http(s) leave tf null, so nothing is registered and any
    * callback receives false.
    */
   public static Typeface loadFont(String family, String url, j0_2 params) {
      Object tf = null;
      if (url.startsWith("asset://")) {
         tf = Typeface.createFromAsset(PxEmbedMgr.GetMainContext().getAssets(), url.substring(8));
      } else if (!url.startsWith("http://") && !url.startsWith("https://")) {
         if (url.startsWith("file://")) {
            tf = Typeface.createFromFile(url.substring(7));
         }
      } else {
         // On a cache miss the download starts in the background and DEFAULT is returned at once.
         // FontDownloadTask registers the real font and notifies params later, so the callback is
         // not called on this path.
         if (getCachedFontPath(url).isEmpty()) {
            FontDownloadTask loader = new FontDownloadTask();
            loader.url = "";
            loader.fileName = "";
            loader.family = family;
            loader.callback = params;
            loader.execute(new String[]{url});
            tf = Typeface.DEFAULT;
            return (Typeface) tf;
         }

         // On a cache hit this loads the file FontDownloadTask wrote, since both name it after the
         // URL's last segment.
         tf = Typeface.createFromFile(getCachedFontPath(url));
      }

      if (tf != null) {
         registerTypeface(family, (Typeface) tf);
      }

      if (params != null) {
         boolean result = tf != null ? true : false;
         PxEmbedNative.nativeFontRegister(params.a, params.b, result);
      }

      return (Typeface) tf;
   }

   /**
    * Lazily builds the registry. The default typeface is registered under the name default,
    * ItemPool gets eleven empty pools, and a 200 by 200 ARGB bitmap with its own canvas becomes
    * the shared FontBitmap unless one already exists.
    */
   public static FontManager getInstance() {
      if (instance == null) {
         FontManager manager = new FontManager();
         manager.pendingRequests = new ArrayList();
         manager.idleWorkers = new ArrayList();
         ArrayList typefaces = new ArrayList();
         manager.busyWorkers = typefaces;
         manager.threadPrefix = "default";
         manager.workerCount = 16;
         manager.idCounter = 0;
         manager.workerByKey = new ArrayList();
         typefaces.add(new TypefaceEntry(Typeface.DEFAULT, manager.threadPrefix, manager.threadPrefix));
         instance = manager;
         ItemPool.pools = new ArrayList[11];

         for (int i = 0; i < 11; ++i) {
            ItemPool.pools[i] = new ArrayList();
         }

         if (PxBitmapFontMgr.instance == null) {
            PxBitmapFontMgr fontBitmap = new PxBitmapFontMgr();
            fontBitmap.idCounter = 0;
            fontBitmap.cacheSize = 200;
            fontBitmap.bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            fontBitmap.canvas = new Canvas((Bitmap) fontBitmap.bitmap);
            fontBitmap.fonts = new ArrayList();
            PxBitmapFontMgr.instance = fontBitmap;
         }
      }

      return instance;
   }

   @Override
   public synchronized void addTask(QueuedTask task) {
      this.pendingRequests.add(task);
      Iterator iterator = (new HashSet(this.idleWorkers)).iterator();

      while (iterator.hasNext()) {
         FontWorker sqOpenHelper = (FontWorker) iterator.next();
         this.dispatch(sqOpenHelper);
      }

   }

   @Override
   public synchronized void stopAll() {
      Iterator iterator = this.idleWorkers.iterator();

      FontWorker helper;
      while (iterator.hasNext()) {
         helper = (FontWorker) iterator.next();
         synchronized (helper) {
            if (helper.thread != null) {
               helper.thread.quit();
               helper.thread = null;
               helper.handler = null;
            }
         }
      }

      iterator = this.busyWorkers.iterator();

      while (iterator.hasNext()) {
         helper = (FontWorker) iterator.next();
         synchronized (helper) {
            if (helper.thread != null) {
               helper.thread.quit();
               helper.thread = null;
               helper.handler = null;
            }
         }
      }

   }

   /**
    * Linear search of idleWorkers, which holds FontSlot items in registry mode; returns null when
    * no id matches.
    */
   public FontSlot findEntry(int id) {
      Iterator iterator = this.idleWorkers.iterator();

      FontSlot entry;
      do {
         if (!iterator.hasNext()) {
            return null;
         }

         entry = (FontSlot) iterator.next();
      } while (entry.id != id);

      return entry;
   }

   /**
    * Resolves in three steps: an exact cache-key match, then any entry whose family fields equal
    * family, then Typeface.create by name with DEFAULT as fallback. Whatever is found is restyled.
    * Slant 2 means italic, so weight 700 with slant 2 below API 28 gives style 3, bold italic.
    */
   public Typeface createTypeface(int nWeight, int slant, String family) {
      String cacheKey = TypefaceEntry.buildKey(nWeight, slant, family);
      Typeface result = null;
      Iterator iterator = this.busyWorkers.iterator();

      TypefaceEntry entry;
      while (iterator.hasNext()) {
         entry = (TypefaceEntry) iterator.next();
         if (entry.d.equals(cacheKey)) {
            result = entry.a;
            break;
         }
      }

      if (result == null) {
         iterator = this.busyWorkers.iterator();

         while (iterator.hasNext()) {
            entry = (TypefaceEntry) iterator.next();
            if (entry.b.equals(family) || entry.c.equals(family)) {
               result = entry.a;
               break;
            }
         }
      }

      boolean isItalic = slant == 2;
      if (result == null) {
         // Android style codes are 0 normal, 1 bold, 2 italic and 3 bold italic. The 450 cut-off
         // maps weight 400 to a regular style and 500 to bold.
         if (nWeight < 450) {
            result = Typeface.create(family, isItalic ? 2 : 0);
         } else {
            result = Typeface.create(family, isItalic ? 3 : 1);
         }

         if (result == null) {
            result = Typeface.DEFAULT;
         }
      }

      if (Build.VERSION.SDK_INT >= 28) {
         int weight;
         // Clamps to the range the weight overload accepts: values above 1000 become 1000 and
         // negative values become 100.
         if (nWeight > 1000) {
            PxLog.Warn("PxCanvasFont nWeight more 1000, to 1000");
            weight = 1000;
         } else if (nWeight < 0) {
            PxLog.Warn("PxCanvasFont nWeight less 0, to 100");
            weight = 100;
         } else {
            weight = nWeight;
         }

         return Typeface.create(result, weight, isItalic);
      } else if (nWeight < 450) {
         return Typeface.create(result, isItalic ? 2 : 0);
      } else {
         return Typeface.create(result, isItalic ? 3 : 1);
      }
   }

   public int nextId() {
      // Reuse a released id if one is available.
      ArrayList freeIds = (ArrayList) this.workerByKey;
      // Released ids are reused oldest first. Otherwise the counter is pre-incremented, so with
      // idCounter at 0 the first id is 1.
      return freeIds.size() > 0 ? (Integer) freeIds.remove(0) : ++this.idCounter;
   }

   /**
    * Linear search of pendingRequests, which holds BitmapData in registry mode; returns null when
    * absent.
    */
   public BitmapData findImage(int id) {
      Iterator iterator = this.pendingRequests.iterator();

      BitmapData data;
      do {
         if (!iterator.hasNext()) {
            return null;
         }

         data = (BitmapData) iterator.next();
      } while (data.id != id);

      return data;
   }

   /**
    * Takes the first queued task whose key is unbound or bound to this worker, and otherwise keeps
    * queue order. A task keyed k that is bound to worker A is skipped when worker B polls, so all
    * k tasks run on A in order; tasks with a null key go to any worker.
    */
   public synchronized QueuedTask pollTask(FontWorker worker) {
      Iterator i = this.pendingRequests.listIterator();

      while (i.hasNext()) {
         QueuedTask request = (QueuedTask) i.next();
         FontWorker assigned = null;
         if (request.getKey() != null) {
            assigned = (FontWorker) ((HashMap) this.workerByKey).get(request.getKey());
         }

         if (assigned == null || assigned == worker) {
            i.remove();
            return request;
         }
      }

      return null;
   }

   /**
    * A worker that finds no eligible task stays idle. Otherwise it moves to the busy set, claims
    * the task's key and gets the task posted to its handler as MessageTask code 20, so the worker
    * must already be initialised by start.
    */
   public synchronized void dispatch(FontWorker worker) {
      QueuedTask request = this.pollTask(worker);
      if (request != null) {
         this.busyWorkers.add(worker);
         this.idleWorkers.remove(worker);
         if (request.getKey() != null) {
            ((HashMap) this.workerByKey).put(request.getKey(), worker);
         }

         Runnable messageTask = new MessageTask(20, worker, request);
         worker.handler.post(messageTask);
      }

   }

   @Override
   public synchronized void start() {
      for (int i = 0; i < this.workerCount; ++i) {
         String threadNameTemplate = this.threadPrefix + i;
         FontWorker worker = new FontWorker(threadNameTemplate, this.idCounter);
         Runnable messageTask = new MessageTask(21, this, worker);
         worker.initialize(messageTask);
         this.idleWorkers.add(worker);
      }

   }
}
