/*
 * Bridges Java code and the native PxEmbedded library: thin static wrappers forward startup, view,
 * script-VM, font and input calls to native functions, and the CallJava* methods are the callbacks
 * that native code invokes in return. Views and VMs are tracked in two static maps keyed by native
 * id: ViewCreate and ScriptVMCreate fill them when native returns a positive id, and ViewDestroy
 * and ScriptVMDestroy empty them only when native returns 0. Most view callbacks must run on the
 * Android main thread, so off that thread they either refuse or post a task through a main-looper
 * Handler. Paint data arrives as framed byte buffers that are decoded into DrawOps in each view's
 * ItemPool. Startup must come before the other calls, and Shutdown resets all static state once
 * native shutdown succeeds.
 */
package com.pelronix.embedded.Native;

import centauri.CentauriHelper;
import connection.service.MultiTypeHandler;
import pelronix.draw.DrawOp;
import font.FontSlot;
import font.PxBitmapFontEntry;
import font.PxBitmapFontMgr;
import font.TypefaceEntry;
import app.net.http.RequestHandler;
import paint.PxViewPaintTask;
import render.BitUtils;
import render.BitmapData;
import render.FontManager;
import render.ItemPool;
import unnamed.LogAndStringUtil;
import util.IntArrays;
import pelronix.view.SubViewConfig;
import viewtask.PxTransformTask;
import viewtask.PxWindowPriorityTask;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.view.Surface;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.j0_2;

import com.pelronix.embedded.PxEmbedMgr;
import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.PxLogGroup;
import com.pelronix.embedded.PxLogLevel;
import com.pelronix.embedded.PxTransformType;
import com.pelronix.embedded.PxViewEventListener;
import com.pelronix.embedded.PxVmListener;
import com.pelronix.embedded.SubView.PxSubViewCanvas;
import com.tencent.smtt.sdk.z0_2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@Keep
public class PxEmbedNative {
	/**
	 * Maps a native view id to its holder (event listener plus ref). It is a concurrent map, so
	 * callbacks on native threads can read it without taking a lock, unlike the VM map below.
	 */
	static private Map<Integer,PxViewHolder> gMapViewBind = new ConcurrentHashMap<>();//视图map
	/**
	 * Maps a native VM id to its listener; every access shown takes gLockForVm first.
	 */
	private static Map<Integer,PxVmListener> gMapVmBind = new HashMap<>();//vm listener map
	/**
	 * Name handed to System.loadLibrary by the static initializer at the end of the class.
	 */
	static String libName = "PxEmbedded";
	/**
	 * Guards gMapVmBind in BindVmListener, ContainsVmListenerById, FindVmListenerById,
	 * RemoveVmListenerById and ClearAll.
	 */
	private static Lock gLockForVm = new ReentrantLock();//vm listener lock
	/**
	 * Highest id issued so far by GetFreeId; ClearAll resets it to 0, so ids start again from 1
	 * after a shutdown.
	 */
	private static int gIntBaseId = 0;//基础id
	/**
	 * Ids returned through FreeId, handed out again first-in first-out by GetFreeId before
	 * gIntBaseId grows.
	 */
	private static List<Integer> gListCacheId = new ArrayList<Integer>();//缓存id
	/**
	 * Set by Startup before native startup runs and cleared by ClearAll. CallJavaMgrLog and
	 * CallJavaMgrStartLoadFile check it for null before they do any work.
	 */
	static PxNativeMarker gINativeEmbedListener = null;//native全局监听

	public static int AddInnerFontByBuffer(String fontId, byte[] data_buffer)
	{
		return nativeAddInnerFontByBuffer(fontId,data_buffer);
	}

	public static int AddInnerFontByPath(String fontId, String fontDirPath, boolean bBuildHashMap)
	{
		return nativeAddInnerFontByPath(fontId,fontDirPath,bBuildHashMap);
	}
	//native方法

	public static native int nativeAddInnerFontByBuffer(String fontId,byte[] data_buffer); //通过文字id和文字data添加字体
	public static native int nativeAddInnerFontByPath(String fontId,String fontDirPath,boolean bBuildHashMap);

	/**
	 * A duplicate id is only logged, and the holder already bound is kept. The return value is the
	 * map size after the call, so a duplicate leaves it unchanged and the caller cannot tell the
	 * two cases apart from the number alone.
	 */
	private static int BindViewListener(int nViewId,  PxViewHolder holder) {
		if (gMapViewBind.containsKey(nViewId))
		{
			LogAndStringUtil.logError(nViewId, "BindViewListener error gMapViewBind.containsKey nViewId:");
		}else
		{
			gMapViewBind.put(nViewId, holder);//添加id 对应的view
		}
		return gMapViewBind.size();//返回绑定的view size
	}


	/**
	 * Same duplicate rule as BindViewListener, but under gLockForVm. The finally block releases
	 * the lock even if put throws.
	 */
	private static int BindVmListener(int nVmId,PxVmListener vmListener) {
		gLockForVm.lock();
		try {
			if (gMapVmBind.containsKey(nVmId))
			{
				PxLog.Error("BindVmListener error gMapVmBind.containsKey nVmId:"+nVmId);
			}else
			{
				gMapVmBind.put(nVmId, vmListener);
			}
			return gMapVmBind.size();
		} finally
		{
			gLockForVm.unlock();
		}
	}
	//在主线程中执行view任务
	public static boolean CallInMainThread(@NonNull PxViewTask task)
	{
		// A new Handler is built on the main looper for each call, and the task is wrapped in a
		// PxTaskRunner with flag 0. The result of post is ignored, so this always returns true.
		new Handler(Looper.getMainLooper()).post(new PxTaskRunner(task,0));
		return true;
	}
	/**
	 * Delayed variant with flag 1; postDelayed takes the delay in milliseconds. The destroy and
	 * close callbacks use 1 so their work runs after the current main-loop message ends.
	 */
	private static boolean CallInMainThreadDelay(PxViewTask task,int delay)
	{
		new Handler(Looper.getMainLooper()).postDelayed(new PxTaskRunner(task,1),delay);
		return true;
	}
	public static boolean CallJavaAddNativeFontByPath(String fontId, String fontPath) {
		return FontManager.getInstance().ensureFont(fontId, fontPath);
	}
	//构建文字bitmap
	public static int CallJavaBitmapFontBuildText(int nFontId, int c, int lineBreakChar, int nFontSize,int[] metrics) {
		if (!IsInMainThread())//必须在主线程中运行
		{
			PxLog.Error("CallJavaBitmapFontBuildText must be call in main thread");
			return -1;
		}
		int nBitmapWidth;
		int nBitmapHeight;
		int nLeft;
		int nTop;
		int nAdvance;
		PxBitmapFontMgr mgr = PxBitmapFontMgr.instance;//字体mgr
		if (mgr != null)
		{
			PxBitmapFontEntry pxFontBitmap = mgr.findFontById(nFontId);//通过字体id找字体
			if (pxFontBitmap != null)
			{
				// A one-element code-point array makes a String, so code points outside the BMP
				// become a surrogate pair and are measured as one glyph.
				int[] chars = new int[]{c};
				String text = new String(chars, 0, 1);
				PxBitmapFontEntry entry = pxFontBitmap;
				Paint paint = entry.measurePaint;
				// Worked example with nFontSize 20, unitsPerEm 1000 and scale 1.0:
				// 20*1000/1000/1.0 = 20, plus 1 gives a measuring size of 21. A smaller scale
				// enlarges the paint size in the same ratio.
				int nSize = (int)((float)nFontSize*(float)entry.unitsPerEm / (float)entry.unitsPerEm / entry.scale)+1;
				int nScaledFontSize = nFontSize*entry.unitsPerEm/entry.unitsPerEm;
				paint.setTextSize((float)nSize);
				// measureText returns a float, and rounding it up makes the reported width cover
				// the whole glyph. For example, 11.2 becomes 12.
				int width = (int)Math.ceil((double)paint.measureText(text));//获取绘制文字的宽度 返回的是double
				int height = 0;
				// Continuing the example with baseline 0: ascent = 0 and descent = 0 - 20 = -20.
				// These become the top (-20) and the bitmap height (0) below.
				int ascent = -entry.baseline*nScaledFontSize /entry.unitsPerEm;
				int descent = ascent - nScaledFontSize;
				nLeft = height/entry.unitsPerEm;//left 固定为0
				nTop = descent;
				nBitmapWidth = width+nLeft;//文字宽度
				nBitmapHeight = ascent;
				// Advance is scaled back to font units: a width of 12 gives (12+1)*1000/20 = 650.
				// nFontSize 0 would divide by zero here.
				nAdvance = (width+1)*entry.unitsPerEm / nFontSize;
				metrics[0] = nAdvance;
				metrics[1] = 0;
				metrics[2] = nLeft;
				metrics[3] = nTop;
				metrics[4] = nBitmapWidth;
				metrics[5] = nBitmapHeight;
				return 0;
			}else
			{
				LogAndStringUtil.logError(nFontId, "GetGlyphBitmapData pxFontBitmap null id:");
			}
		}else
		{
			PxLog.Error("CallJavaCreateBitmapFont error not init");
			return -3;
		}
		// Fallback metrics for an unknown font id, so native still receives defined values
		// (advance 1000, top -20, width 20) alongside the -1 result.
		nAdvance = 1000;
		nLeft = 0;
		nTop = -20;
		nBitmapWidth = 20;
		nBitmapHeight = 0;
		metrics[0] = nAdvance;
		metrics[1] = 0;
		metrics[2] = nLeft;
		metrics[3] = nTop;
		metrics[4] = nBitmapWidth;
		metrics[5] = nBitmapHeight;
		return -1;
	}
	//渲染文字
	public static int CallJavaBitmapFontRenderText(int nFontId, int c, int nBitmapWidth, int pBitmapHeight, int[]
			pDataRGB) {
		if (!IsInMainThread())//必须在主线程中运行
		{
			PxLog.Error("CallJavaBitmapFontRenderText must be call in main thread");
			return -1;
		}
		PxBitmapFontMgr mgr = PxBitmapFontMgr.instance;//字体mgr
		if (mgr != null)
		{
			PxBitmapFontEntry pxFontBitmap = mgr.findFontById(nFontId);//通过字体id找字体
			if (pxFontBitmap != null)
			{
				int[] chars = new int[]{c};
				String text = new String(chars, 0, 1);//将int的Unicode码转换为string字符串
				// The scratch bitmap only ever grows, into a square with the larger requested
				// side. For example, a cache of 32 and a 40x20 request give a new 40x40 bitmap;
				// later smaller requests reuse it.
				if (nBitmapWidth > mgr.cacheSize || pBitmapHeight > mgr.cacheSize)
				{
					mgr.cacheSize = Math.max(nBitmapWidth, pBitmapHeight);//扩容
					mgr.bitmap = Bitmap.createBitmap(mgr.cacheSize, mgr.cacheSize, Bitmap.Config.ARGB_8888);//重新生成一张新的bitmap
					mgr.canvas = new Canvas((Bitmap) mgr.bitmap);
				}
				Canvas canvas = (Canvas) mgr.canvas;
				PxBitmapFontEntry entry = pxFontBitmap;
				Paint paint = entry.measurePaint;
				// The text size is the target height divided by the entry's scale (set in
				// CallJavaCreateBitmapFont), so a scale of 0.8 and a height of 20 draw at size 25.
				paint.setTextSize((int)((float) pBitmapHeight / entry.scale));//设置text size
				Paint.FontMetrics metrics = paint.getFontMetrics();//获取fontmetrics
				// The whole scratch bitmap is cleared with CLEAR mode before drawing, so pixels
				// left by a previous, larger glyph cannot leak into this one.
				canvas.drawColor(0, PorterDuff.Mode.CLEAR);
				// The baseline sits at height minus descent, so descenders end on the bitmap's
				// last row instead of being cut off.
				canvas.drawText(text, 0.0F, (float) pBitmapHeight - metrics.descent, paint);//绘制文字
				((Bitmap) mgr.bitmap).getPixels(pDataRGB, 0, nBitmapWidth, 0, 0, nBitmapWidth, pBitmapHeight);//从bitmap中获取像素数组
			}else
			{
				LogAndStringUtil.logError(nFontId, "GetGlyphBitmapData pxFontBitmap null id:");
				return -1;
			}
		}else
		{
			PxLog.Error("CallJavaBitmapFontRenderText error not init");
			return -3;
		}
		return 0;
	}
	//创建字体 字体名 字重 风格 字体解析信息
	public static int CallJavaCreateBitmapFont(String fontId,int nWeight,int nStyle,int[] fontParseInfo) {
		PxBitmapFontMgr mgr = PxBitmapFontMgr.instance;
		if (mgr != null) {
			// The raw style is replaced by the value at that index in IntArrays.values(2); an
			// index outside that array throws.
			nStyle = IntArrays.values(2)[nStyle];
			ArrayList<PxBitmapFontEntry> listFontBitmap = (ArrayList) mgr.fonts;
			if (FontManager.getInstance() != null) {
				Typeface typeface = null;
				PxBitmapFontEntry find = null;
				String key = TypefaceEntry.buildKey(nWeight,nStyle,fontId);//通过 id style weight 生成key
				//遍历字体数组
				for(PxBitmapFontEntry pxBitmapFontEntry : listFontBitmap)
				{
					// This is a linear scan; the first entry whose key equals the one built from
					// weight, style and id is reused.
					if (pxBitmapFontEntry.key.equals(key))//如果找到了，直接返回font id
					{
						find = pxBitmapFontEntry;
						break;
					}
				}
				// A miss is logged as an error, but the code then goes on to create the entry.
				if (find == null)
				{
					PxLog.Error("getPxFontBitmapByKey not found FontId:"+key);
				}
				if (find != null)
				{
					fontParseInfo[0] = find.ascent();
					fontParseInfo[1] = find.descent();
					fontParseInfo[2] = 0;
					fontParseInfo[3] = find.size();
					find.refCount++;
					return find.id;
				}
				//create font
				typeface = FontManager.getInstance().createTypeface(nWeight, nStyle,fontId);

				// The counter is raised before the entry is built, so each created entry gets a
				// fresh id and destroyed ids are never handed out again by this path.
				++mgr.idCounter;//字体索引 自增1
				PxBitmapFontEntry newEntry = new PxBitmapFontEntry();//创建新的字体
				new HashMap<>();
				new HashMap<>();
				// The defaults set here (unitsPerEm 1000, scale 1.0, two new TextPaints) are what
				// the rest of the font code reads. id, key and refCount are overwritten just
				// below.
				newEntry.id = 0;
				newEntry.typeface = null;
				newEntry.paint = new TextPaint();
				newEntry.unitsPerEm = 1000;
				newEntry.baseline = 0;
				newEntry.spacing = 0;
				newEntry.refCount = 0;
				newEntry.scale = 1.0F;
				newEntry.measurePaint = new TextPaint();
				newEntry.id = mgr.idCounter;
				newEntry.key = key;
				newEntry.refCount = 1;
				//生成对应的PxBitmapFontEntry
				boolean italic = (nStyle==2);
				int key1 = Build.VERSION.SDK_INT;
				// On API 28 and later, Typeface.create takes a numeric weight. Out-of-range values
				// are clamped: 1200 becomes 1000 and -5 becomes 100, while anything in 0..1000
				// passes through.
				if (key1 >= 28) {
					int weight;
					if (nWeight > 1000) {
						PxLog.Warn("PxCanvasFont nWeight more 1000, to 1000");
						weight = 1000;
					} else if (nWeight < 0) {
						PxLog.Warn("PxCanvasFont nWeight less 0, to 100");
						weight = 100;
					} else {
						weight = nWeight;
					}
					newEntry.typeface = Typeface.create(typeface, weight, italic);
				} else {
					int style;
					// Older APIs only have the four Typeface styles (0 normal, 1 bold, 2 italic, 3
					// bold italic). Weight 450 and up counts as bold, so weight 500 with italic
					// gives 3.
					if (nWeight >= 450) {
						if (italic) {
							style = 3;
						} else {
							style = 1;
						}
					} else if (italic) {
						style = 2;
					} else {
						style = 0;
					}
					newEntry.typeface = Typeface.create(typeface, style);
				}
				newEntry.paint.setTextSize(newEntry.size());
				newEntry.paint.setAntiAlias(true);
				newEntry.paint.setTypeface(newEntry.typeface);
				newEntry.paint.setColor(-16777216);
				newEntry.paint.setStyle(Paint.Style.FILL);
				// The measuring paint starts at size 20, but CallJavaBitmapFontBuildText and
				// CallJavaBitmapFontRenderText set their own size before each use.
				newEntry.measurePaint.setTextSize(20.0F);
				newEntry.measurePaint.setAntiAlias(true);
				newEntry.measurePaint.setTypeface(newEntry.typeface);
				newEntry.measurePaint.setColor(-16777216);
				newEntry.measurePaint.setStyle(Paint.Style.FILL);
				// scale is the ratio of (ascent - descent) to the nominal size, both taken from
				// the entry after its paints are configured. The build and render paths divide by
				// it to turn a requested pixel height into a paint text size.
				newEntry.scale = (float) (newEntry.ascent() - newEntry.descent()) / (float) newEntry.size();
				fontParseInfo[0] = newEntry.ascent();
				fontParseInfo[1] = newEntry.descent();
				fontParseInfo[2] = 0;
				fontParseInfo[3] = newEntry.size();
				listFontBitmap.add(newEntry);
				return newEntry.id;
			}
			PxLog.Error("CreateBitmapFont error not init not PxCanvasMgr");
		} else {
			PxLog.Error("CallJavaCreateBitmapFont error not init");
		}
		return -1;
	}
	//删除
	public static boolean CallJavaDestroyBitmapFont(int fontId) {
		PxBitmapFontMgr mgr = PxBitmapFontMgr.instance;
		if (mgr != null)
		{
			ArrayList<PxBitmapFontEntry> listFontBitmap = (ArrayList)mgr.fonts;
			int nSize = listFontBitmap.size();
			int i = 0;
			PxBitmapFontEntry next;
			while(i < nSize)
			{
				next = listFontBitmap.get(i);
				i++;

				if (next.id == fontId)
				{
					--next.refCount;
					if (next.refCount <= 0)
					{
						((ArrayList) PxBitmapFontMgr.instance.fonts).remove(next);//从fonts中删除
					}
					return true;
				}
			}
			LogAndStringUtil.logError(fontId, "DestroyBitmapFont FontId not found ");
			return false;
		}else
		{
			PxLog.Error("CallJavaDestroyBitmapFont error not init");
			return false;
		}
	}
	/**
	 * Forwards a font file's bytes to FontManager.createFontByBuff under the given id and returns
	 * its result.
	 */
	public static boolean CallJavaFunAddNativeFontByData(String strFontId, byte[] pBuffer) {
		return FontManager.getInstance().addFontByBuffer(strFontId,pBuffer);
	}
	/**
	 * Scores how well a family can be served: 100 for the default family name, a family registered
	 * in FontManager (by name or alias), or a system family that differs from the default in the
	 * requested style; 90 if it differs only in its bold, italic or normal variant; 80 otherwise.
	 * Here the raw nStyle 1 means italic, and weight 450 or more means bold.
	 */
	public static int CallJavaFunCheckNativeFontSupport(String fontId, int nWeight, int nStyle) {
		if (fontId.equals(FontManager.getInstance().threadPrefix)) {//默认字体直接返回100
			return 100;
		} else {
			boolean isBold = nWeight >= 450;//是否粗体
			boolean isItalic = nStyle==1;//是否斜体
			int style;
			if (isBold && isItalic) {
				style = Typeface.BOLD_ITALIC;
			} else if (isItalic) {
				style = Typeface.ITALIC;
			} else if (isBold) {
				style = Typeface.BOLD;
			} else {
				style = Typeface.NORMAL;
			}
			//sdk 28 及以上
			if (Build.VERSION.SDK_INT >= 28) {
				//检查用户注册的字体列表
				FontManager manager = FontManager.getInstance();
				// Registered descriptors live in FontManager's busyWorkers list, and both fontName
				// and aliasName are compared exactly.
				List<TypefaceEntry> availableFonts = (List<TypefaceEntry>) manager.busyWorkers;
				for (TypefaceEntry font : availableFonts) {
					if (font.b.equals(fontId) || font.c.equals(fontId)) {
						return 100;
					}
				}
				// A family is treated as present when Typeface.create for that name gives a
				// typeface that differs from the default one in the same style.
				if (!Typeface.create(fontId, style).equals(Typeface.create(Typeface.DEFAULT,
						style))) {
					return 100;
				} else if (((isBold && (!Typeface.create(fontId, Typeface.BOLD).equals(Typeface.create(Typeface.DEFAULT, Typeface.BOLD)))) || (isItalic && (!Typeface.create(fontId, Typeface.ITALIC).equals(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC))))) || !Typeface.create(fontId, Typeface.NORMAL).equals(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL))) {
					return 90;
				} else {
					return 80;
				}
			}else
			{
				//检查用户注册的字体列表
				FontManager manager = FontManager.getInstance();
				List<TypefaceEntry> availableFonts = (List<TypefaceEntry>) manager.busyWorkers;
				for (TypefaceEntry font : availableFonts) {
					if (font.b.equals(fontId) || font.c.equals(fontId)) {
						return 100;
					}
				}
				if (!Typeface.create(fontId, style).equals(Typeface.create(Typeface.DEFAULT,
						style))) {
					return 100;
				} else if (((isBold && (!Typeface.create(fontId, Typeface.BOLD).equals(Typeface.create(Typeface.DEFAULT, Typeface.BOLD)))) || (isItalic && (!Typeface.create(fontId, Typeface.ITALIC).equals(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC))))) || !Typeface.create(fontId, Typeface.NORMAL).equals(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL))) {
					return 90;
				} else {
					return 80;
				}

			}

		}
	}

	public static void MainUIFrameTick() {
		nativeMainUIFrameTick();
	}

	public static native void nativeMainUIFrameTick();
	//执行runnable
	public static void CallJavaMgrExecuteUiRunnables() {
		PxEmbedMgr.executeUiRunnables();
	}

	/**
	 * Maps the native group (0 core, 1 script, 2 JNI) and level (0 log, 1 warn, 2 error, 3 debug);
	 * unknown numbers fall back to core and log. On the main thread it returns PxLog's result, or
	 * true without writing anything when no listener is set. Off the main thread it posts a
	 * PxViewEventTask with the same arguments and returns true at once.
	 */
	public static boolean CallJavaMgrLog(int nLogGroup, int nLogType, String strLog)
	{
		if (IsInMainThread())
		{
			if (gINativeEmbedListener !=null)
			{
				PxLogGroup gLogGroup = PxLogGroup.EPxLogGroupCore;
				switch (nLogGroup)
				{
					case 0:
						gLogGroup = PxLogGroup.EPxLogGroupCore;
						break;
					case 1:
						gLogGroup = PxLogGroup.EPxLogGroupScript;
						break;
					case 2:
						gLogGroup = PxLogGroup.EPxLogGroupJni;
						break;
					default:
						break;
				}
				PxLogLevel gLogType = PxLogLevel.EPxLogLevelLog;
				switch (nLogType)
				{
					case 0:
						gLogType = PxLogLevel.EPxLogLevelLog;
						break;
					case 1:
						gLogType = PxLogLevel.EPxLogLevelWarn;
						break;
					case 2:
						gLogType = PxLogLevel.EPxLogLevelError;
						break;
					case 3:
						gLogType = PxLogLevel.EPxLogLevelDebug;
						break;
				}
				return PxLog.OutPutLog(gLogGroup,gLogType, strLog);
			}
		}else
		{
			CallInMainThread(new PxViewEventTask(nLogGroup,nLogType,1,strLog));
		}

		return true;
	}

	/**
	 * Loads a packaged asset synchronously and hands its bytes to nativeFileLoaded before
	 * returning. It returns false when no listener or context is set, for names starting with
	 * http, for names longer than 2048 characters, for empty assets and on any exception while
	 * opening or reading. Only close() can throw IOException out of this method.
	 */
	public static boolean CallJavaMgrStartLoadFile(int nFileId, String strFileName, int nFileType) throws IOException {
		boolean bSuccess = false;
		InputStream is =null;

		PxNativeMarker listener = PxEmbedNative.gINativeEmbedListener;
		if(listener==null)
		{
			return  false;
		}
		// The listener is cast to MultiTypeHandler, so the object given to Startup must implement
		// that type, or this throws ClassCastException.
		MultiTypeHandler multiTypeHandler = (MultiTypeHandler)listener;

		Context pxContext = PxEmbedMgr.gContext;
		if(pxContext==null)
		{
			return false;
		}

		try
		{
			if (strFileName.startsWith("http"))
			{
				bSuccess = false;
			}else
			{
				if(strFileName.length() > 2048)
				{
					return false;
				}
				if(strFileName.startsWith("asset://"))
				{
					strFileName = strFileName.substring(8);
				}
			    is = pxContext.getAssets().open(strFileName);
				if (is !=null)
				{
					// The buffer size comes from available(). A zero result skips the native
					// callback and leaves the result false.
					int length = is.available();
					if (length>0)
					{
						byte[] buffer = new byte[length];
						int nRead = 0;
						while (nRead < length)
						{
							int n = is.read(buffer, nRead, length - nRead);
							if (n < 0)
							{
								break;
							}
							nRead += n;
						}
						if (nRead < length)
						{
							buffer = java.util.Arrays.copyOf(buffer, nRead);
						}
						// The native callback receives the name after the prefix was stripped, not
						// the name native originally passed in.
						nativeFileLoaded(nFileId,strFileName,nFileType,buffer);
						bSuccess = true;
					}
				}
			}
		} catch (Exception e)
		{
			bSuccess = false;
		} finally
		{
			if (is !=null)
			{
				is.close();
				is =null;
			}
		}
		return bSuccess;
	}

	public static boolean CallJavaMgrStopLoadFile(int nFileId, String strFileName, int nFileType) {
		return false;
	}

	/**
	 * Paint data is decoded right away on the main thread. From other threads it is wrapped in a
	 * PxViewPaintTask (flag 2) and decoded later on the main thread.
	 */
	public static void CallJavaMgrViewPaintData(byte[] pData, int nDataLen) {
		if (IsInMainThread())
		{
			ViewPaintDataInSafe(pData,nDataLen);
		}else
		{
			PxLog.Debug("CallJavaMgrViewPaintData not in main thread");
			PxViewPaintTask task = new PxViewPaintTask(nDataLen, 2, pData);
			CallInMainThread(task);
		}

	}
	//检测是否支持指定能力
	public static boolean CallJavaViewCheckSupportCapability(int nCapability) {
		if (!IsInMainThread())//必须在主线程中运行
		{
			PxLog.Error("CallJavaViewCheckSupportCapability must be call in main thread");
			return false;
		}
		// Indexes the capability through IntArrays.values(3), so an index outside that array
		// throws before the method returns false.
		int[] entries = IntArrays.values(3);
		int capability = entries[nCapability];
		return false;
	}

	/**
	 * Off the main thread it returns an empty string rather than reading the clipboard.
	 */
	public static String CallJavaViewGetClipboardText(int nViewId) {
		if (IsInMainThread())//必须在主线程中运行
		{
			return PxEmbedMgr.GetClipboard();
		}
		return "";
	}

	/**
	 * Shows input for a bound view after mapping nInputType through IntArrays.values(3), and
	 * returns the helper's result. An unknown view gives false. Off the main thread it posts a
	 * PxViewEventTask with all four arguments and returns true without waiting.
	 */
	public static boolean CallJavaViewOnActivateInput(int nViewId, int nInputType, String strDefault, String strBounds) {
		if (IsInMainThread())
		{
		    PxViewHolder holder = FindViewListenerById(nViewId);
			if (holder !=null)
			{
				int[] entries = IntArrays.values(3);
				int type = entries[nInputType];
				return CentauriHelper.showInput(nViewId,type, strDefault);
			}else
			{
				LogAndStringUtil.logErrorWithCode(nViewId, "CallJavaViewOnActivateInput ViewId:", " not found");
				return false;
			}
		}else
		{
			PxLog.Debug("CallJavaViewOnActivateInput not in main thread");
			CallInMainThread(new PxViewEventTask(nViewId,nInputType,strDefault,strBounds));
		}
		return true;
	}

	/**
	 * Returns the listener's answer to a confirm dialog. Off the main thread, or for an unknown
	 * view, it returns false without posting anything, because the caller needs a synchronous
	 * answer.
	 */
	public static boolean CallJavaViewOnConfirm(int nViewId, String strContent) {
		if (IsInMainThread())
		{
			PxViewHolder holder = FindViewListenerById(nViewId);
			if (holder !=null)
			{
				return holder.listener.OnEventConfirm(strContent);
			}else
			{
				LogAndStringUtil.logErrorWithCode(nViewId, "CallJavaViewOnConfirm ViewId:", " not found");
			}
		}else
		{
			PxLog.Debug("CallJavaViewOnConfirm not in main thread");
		}
		return false;
	}

	/**
	 * Mirrors CallJavaViewOnActivateInput: hides input on the main thread, or posts a
	 * PxDeactivateInputTask and returns true at once.
	 */
	public static boolean CallJavaViewOnDeactivateInput(int nViewId)
	{
		if (IsInMainThread())
		{
			PxViewHolder holder = FindViewListenerById(nViewId);
			if (holder !=null)
			{
				return CentauriHelper.hideInput();
			}else
			{
				LogAndStringUtil.logErrorWithCode(nViewId, "CallJavaViewOnDeactivateInput ViewId:", " not found");
				return false;
			}
		}else
		{
			PxLog.Debug("CallJavaViewOnDeactivateInput not in main thread");
			CallInMainThread(new PxDeactivateInputTask(nViewId));
		}
         return  true;
	}

	/**
	 * The holder is looked up before the thread check, so the task carries the holder bound at
	 * call time, which may be null. Even on the main thread the destroy work is deferred by 1 ms
	 * through CallInMainThreadDelay; flags 0 and 1 record which path queued it.
	 */
	public static void CallJavaViewOnDestroy(int nViewId) {
         PxViewHolder holder = FindViewListenerById(nViewId);
		 if (IsInMainThread())
		 {
			 PxViewDestroyTask task = new PxViewDestroyTask(holder,nViewId,0);
			 CallInMainThreadDelay(task,1);
		 }else
		 {
			 PxLog.Debug("CallJavaViewOnDestroy not in main thread");
			 PxViewDestroyTask task = new PxViewDestroyTask(holder,nViewId,1);
			 CallInMainThread(task);
		 }
	}

	/**
	 * Same shape as CallJavaViewOnDestroy, with flags 2 (main thread, delayed) and 3 (other
	 * thread, posted).
	 */
	public static void CallJavaViewOnExternalClose(int nViewId) {
		PxViewHolder holder = FindViewListenerById(nViewId);
		if (IsInMainThread())
		{
			PxViewDestroyTask task = new PxViewDestroyTask(holder,nViewId,2);
			CallInMainThreadDelay(task,1);
		}else
		{
			PxLog.Debug("CallJavaViewOnExternalClose not in main thread");
			PxViewDestroyTask task = new PxViewDestroyTask(holder,nViewId,3);
			CallInMainThread(task);
		}
	}

	/**
	 * Calls the listener's OnExternalOpen directly on the main thread, or posts a
	 * PxViewExternalOpenTask with the same data. nType is not passed on by either path, and a
	 * bound holder whose listener is null is skipped quietly.
	 */
	public static void CallJavaViewOnExternalOpen(int nViewId, int nType, String strTitle, String strTargetUrl, String strUrl, boolean bInNewWindow) {
		PxViewHolder holder = FindViewListenerById(nViewId);
		if (IsInMainThread())
		{
			if (holder !=null)
			{
				if (holder.listener!=null)
				{
					holder.listener.OnExternalOpen(strTitle,strTargetUrl,strUrl,bInNewWindow,new z0_2());
				}
			}else
			{
				LogAndStringUtil.logErrorWithCode(nViewId, "CallJavaViewOnExternalOpen ViewId:", " not found");
			}
		}else
		{
			PxLog.Debug("CallJavaViewOnExternalOpen not in main thread");
			PxViewExternalOpenTask task = new PxViewExternalOpenTask(holder,strTitle,strTargetUrl,strUrl,bInNewWindow,nViewId);
			CallInMainThread(task);
		}
	}

	/**
	 * Same dispatch pattern as the other view events: on the main thread the listener is called
	 * with the error code first, and off it a PxViewLoadTask is posted.
	 */
	public static void CallJavaViewOnInternalError(int nViewId, String strUrl, int nErrorCode) {
		PxViewHolder holder = FindViewListenerById(nViewId);
		if (IsInMainThread())
		{
			if (holder !=null)
			{
				if (holder.listener!=null)
				{
					holder.listener.OnInternalError(nErrorCode,strUrl);
				}
			}else
			{
				LogAndStringUtil.logErrorWithCode(nViewId, "CallJavaViewOnInternalError ViewId:", " not found");
			}
		}else
		{
			PxLog.Debug("CallJavaViewOnInternalError not in main thread");
			PxViewLoadTask task = new PxViewLoadTask(holder,nErrorCode,strUrl,nViewId);
			CallInMainThread(task);
		}
	}

	/**
	 * The PxViewLoadTask here takes (url, code), while CallJavaViewOnInternalError passes (code,
	 * url); the argument order selects which constructor, and so which event, is used.
	 */
	public static void CallJavaViewOnLoadComplete(int nViewId, String strUrl, int nResultCode) {
		PxViewHolder holder = FindViewListenerById(nViewId);
		if (IsInMainThread())
		{
			if (holder !=null)
			{
				if (holder.listener!=null)
				{
					holder.listener.OnLoadComplete(strUrl,nResultCode);
				}
			}else
			{
				LogAndStringUtil.logErrorWithCode(nViewId, "CallJavaViewOnLoadComplete ViewId:", " not found");
			}
		}else
		{
			PxLog.Debug("CallJavaViewOnLoadComplete not in main thread");
			PxViewLoadTask task = new PxViewLoadTask(holder,strUrl,nResultCode,nViewId);
			CallInMainThread(task);
		}
	}

	/**
	 * Off the main thread the message travels to the listener in a RequestHandler posted to the
	 * main looper.
	 */
	public static void CallJavaViewOnMessage(int nViewId, String strMsg) {
		PxViewHolder holder = FindViewListenerById(nViewId);
		if (IsInMainThread())
		{
			if (holder !=null)
			{
				if (holder.listener!=null)
				{
					holder.listener.OnMessage(strMsg);
				}
			}else
			{
				LogAndStringUtil.logErrorWithCode(nViewId, "CallJavaViewOnMessage ViewId:", " not found");
			}
		}else
		{
			PxLog.Debug("CallJavaViewOnMessage not in main thread");
			RequestHandler handler = new RequestHandler(holder, strMsg,nViewId);
			CallInMainThread(handler);
		}
	}

	/**
	 * Returns the listener's prompt answer on the main thread. It returns an empty string off the
	 * main thread or for an unknown view, with no repost, since native waits for the value.
	 */
	public static String CallJavaViewOnPrompt(int nViewId, String strText, String strDefault) {

		if (IsInMainThread())
		{
			PxViewHolder holder = FindViewListenerById(nViewId);
			if (holder !=null)
			{
				return holder.listener.OnEventPrompt(strText, strDefault);
			}else
			{
				LogAndStringUtil.logErrorWithCode(nViewId, "CallJavaViewOnPrompt ViewId:", " not found");
			}
		}else
		{
			PxLog.Debug("CallJavaViewOnPrompt not in main thread");
		}
		return "";
	}

	public static void CallJavaViewOnTransFromEvent(int nViewId, int WebTransitionType, int nX, int nY) {
		PxViewHolder holder = FindViewListenerById(nViewId);
		if (IsInMainThread())
		{
			if (holder !=null)
			{
				if (holder.listener!=null)
				{
					// WebTransitionType is used as an index into PxTransformType.values(), so it
					// must lie in 0..values().length-1, or this throws.
					PxTransformType pxTransformType = PxTransformType.values()[WebTransitionType];
					holder.listener.OnEventTransform(pxTransformType,nX,nY);
				}
			}else
			{
				LogAndStringUtil.logErrorWithCode(nViewId, "CallJavaViewOnTransFromEvent ViewId:", " not found");
			}
		}else
		{
			PxLog.Debug("CallJavaViewOnTransFromEvent not in main thread");
			// The posted task stores the raw transition number, so the same range rule applies
			// when the task runs.
			PxTransformTask task = new PxTransformTask();
			task.holder = holder;
			task.type = WebTransitionType;
			task.x = nX;
			task.y = nY;
			task.viewId = nViewId;
			CallInMainThread(task);
		}
	}
	//创建font
	public static int CallJavaViewResCreateFont(int nViewId, final String fontId, int nx, int ny, int nFaceStatus, int nFontRS) {
		if (!IsInMainThread())//必须在主线程中运行
		{
			PxLog.Error("CallJavaViewResCreateFont must be call in main thread");
			return 0;
		}
		PxViewHolder holder = FindViewListenerById(nViewId);
		if (holder !=null && holder.ref !=null)
		{

			int[] entries = IntArrays.values(2);
			int integer = entries[nFontRS];
			FontManager instance = FontManager.getInstance();
			Typeface typeface = instance.createTypeface(ny, integer,fontId);
			int id = instance.nextId();
			FontSlot newFont = new FontSlot();
			newFont.paint = new TextPaint();//创建新字体
			newFont.id = id;
			newFont.paint.setTextSize(nx);//设置text size
			newFont.paint.setAntiAlias(true);//开启抗锯齿
			newFont.paint.setTypeface(typeface);//设置typeface
			// The new slot is appended to FontManager's idleWorkers list, which is where
			// findEntry, CallJavaViewResDeleteFont and the measuring calls look for it.
			List<FontSlot> availableFonts = (ArrayList) instance.idleWorkers;
			availableFonts.add(newFont);
			return newFont.id;
		}else
		{
			LogAndStringUtil.logErrorWithCode(nViewId, "CallJavaViewResCreateFont ViewId:", " not found");
		}
		return 0;
	}
	/**
	 * Registers an empty image record (null bitmap) with a fresh id from FontManager.nextId in
	 * pendingRequests. Its pixels arrive later through CallJavaViewResUpdateImageByRawData, and
	 * until then the size queries report 10.
	 */
	public static int CallJavaViewResCreateImage(int nViewId, String strPath) {
		if (!IsInMainThread())//必须在主线程中运行
		{
			PxLog.Error("CallJavaViewResCreateImage must be call in main thread");
			return 0;
		}
		PxViewHolder holder = FindViewListenerById(nViewId);
		if (holder !=null && holder.ref !=null)
		{
			FontManager instance = FontManager.getInstance();
			int id = instance.nextId();
			//创建图片数据对象
			BitmapData data = new BitmapData();
			data.bitmap = null;
			data.id = id;
			List<BitmapData> pending = (ArrayList) instance.pendingRequests;
			pending.add(data);
			return data.id;
		}else
		{
			LogAndStringUtil.logErrorWithCode(nViewId, "CallJavaViewResCreateImage ViewId:", " not found");
		}
		return 0;
	}

	public static int CallJavaViewResCreateSlot(int nViewId, String strName, String strUrl) {
		if (!IsInMainThread())//必须在主线程中运行
		{
			PxLog.Error("CallJavaViewResCreateSlot must be call in main thread");
			return 0;
		}
		PxViewHolder holder = FindViewListenerById(nViewId);
		if (holder !=null && holder.ref!=null)
		{
              return 0;
		}else
		{
			LogAndStringUtil.logErrorWithCode(nViewId, "CallJavaViewResCreateSlot ViewId:", " not found");
		}
		return 0;
	}

	/**
	 * Returns FontManager's threadPrefix field, the same value CallJavaFunCheckNativeFontSupport
	 * treats as the default family.
	 */
	public static String CallJavaViewResDefaultFontName()
	{
		if (!IsInMainThread())//必须在主线程中运行
		{
			PxLog.Error("CallJavaViewResDefaultFontName must be call in main thread");
			return "";
		}

		return FontManager.getInstance().threadPrefix;
	}
	//默认字体大小
	public static int CallJavaViewResDefaultFontSize() {
		if (!IsInMainThread())//必须在主线程中运行
		{
			PxLog.Error("CallJavaViewResDefaultFontSize must be call in main thread");
			return 0;
		}

		return FontManager.getInstance().workerCount;
	}

	/**
	 * Pushes the slot's id onto FontManager's workerByKey list, sets the slot's id to 0 and
	 * removes it from idleWorkers. The id is recorded before it is zeroed, so that order must
	 * stay.
	 */
	public static boolean CallJavaViewResDeleteFont(int nViewId, int nFontId) {
		if (!IsInMainThread())//必须在主线程中运行
		{
			PxLog.Error("CallJavaViewResDeleteFont must be call in main thread");
			return false;
		}
		PxViewHolder holder = FindViewListenerById(nViewId);
		if (holder !=null && holder.ref !=null)
		{
                FontManager instance = FontManager.getInstance();
				FontSlot find = instance.findEntry(nFontId);
				if (find !=null)
				{
					int nfreeId = find.id;
					((ArrayList) instance.workerByKey).add(new Integer(nfreeId));
					find.id = 0;
					((ArrayList) instance.idleWorkers).remove(find);
					return true;
				}else
				{
					LogAndStringUtil.logError(nFontId, "GetImageHeight error not found font: ");
				}
		}else
		{
			LogAndStringUtil.logErrorWithCode(nViewId, "CallJavaViewResDeleteFont ViewId:", " not found");
		}
		return false;
	}

	/**
	 * Recycles the native bitmap before dropping the record, so its pixel memory is released at
	 * once instead of waiting for garbage collection. The image id is pushed onto the same
	 * workerByKey list that font deletion uses.
	 */
	public static boolean CallJavaViewResDeleteImage(int nViewId, int nImageId) {
		if (!IsInMainThread())//必须在主线程中运行
		{
			PxLog.Error("CallJavaViewResDeleteImage must be call in main thread");
			return false;
		}
		PxViewHolder holder = FindViewListenerById(nViewId);
		if (holder !=null && holder.ref !=null)
		{
			FontManager instance = FontManager.getInstance();
			BitmapData del = instance.findImage(nImageId);
			if (del !=null)
			{
               int nfreeId = del.id;
			   ((ArrayList) instance.workerByKey).add(new Integer(nfreeId));
               if (del.bitmap !=null && !del.bitmap.isRecycled())
			   {
                   del.bitmap.recycle();
                   del.bitmap =null;
               }
				((ArrayList) instance.pendingRequests).remove(del);
			   return true;
			}else
			{
			   LogAndStringUtil.logError(nImageId, "GetImageHeight error not found image: ");
			}
		}else
		{
			LogAndStringUtil.logErrorWithCode(nViewId, "CallJavaViewResDeleteImage ViewId:", " not found");
		}
		return false;
	}
	public static boolean CallJavaViewResDeleteSlot(int nViewId, int nSlotId) {
		if (!IsInMainThread())//必须在主线程中运行
		{
			PxLog.Error("CallJavaViewResDeleteSlot must be call in main thread");
			return false;
		}

		PxViewHolder holder = FindViewListenerById(nViewId);
		if (holder !=null && holder.ref !=null)
		{
			return false;
		}else
		{
			LogAndStringUtil.logErrorWithCode(nViewId, "CallJavaViewResDeleteSlot ViewId:", " not found");
		}
		return false;

	}
	//获取字体信息
	public static int CallJavaViewResGetFontInfo(int nViewId, int nFontId, int nTxt) {
		if (!IsInMainThread())//必须在主线程中运行
		{
			PxLog.Error("CallJavaViewResGetFontInfo must be call in main thread");
			return 0;
		}
		PxViewHolder holder = FindViewListenerById(nViewId);
		if (holder !=null && holder.ref !=null)
		{
			int[] entries = IntArrays.values(5);
			int aByte = entries[nTxt];
			switch (IntArrays.ordinal(aByte))
			{
				case 0:
				{
					FontSlot font = FontManager.getInstance().findEntry(nFontId);
					if (font !=null)
					{
						Paint.FontMetrics fontMetrics = font.paint.getFontMetrics();
						float height =  (fontMetrics.bottom - fontMetrics.top);
						return  (int)height;
					}else
					{
						LogAndStringUtil.logError(nFontId, "GetFontHeight error not found font: ");
					}
				}
				break;
				case 1:
				{
					FontSlot font = FontManager.getInstance().findEntry(nFontId);
					if (font !=null)
					{
						Paint.FontMetrics fontMetrics = font.paint.getFontMetrics();
						return Math.abs((int)(fontMetrics.ascent));
					}else
					{
						LogAndStringUtil.logError(nFontId, "GetFontAscent error not found font: ");
					}
				}
				break;
				case 2:
				{
					FontSlot font = FontManager.getInstance().findEntry(nFontId);
					if (font !=null)
					{
						Paint.FontMetrics fontMetrics = font.paint.getFontMetrics();
						return -Math.abs((int)(fontMetrics.descent));
					}else
					{
						LogAndStringUtil.logError(nFontId, "GetFontDescent error not found font: ");
					}
				}
				break;
				case 3:
				{
					FontSlot font = FontManager.getInstance().findEntry(nFontId);
					if (font !=null)
					{
						Paint.FontMetrics fontMetrics = font.paint.getFontMetrics();
						float height_spacers =  (fontMetrics.descent - fontMetrics.ascent);
						return (int)height_spacers;
					}else
					{
						LogAndStringUtil.logError(nFontId, "GetFontXHeight error not found font: ");
					}
				}
				break;
				case 4:
				{
					FontSlot font = FontManager.getInstance().findEntry(nFontId);
					if (font ==null)
					{
						LogAndStringUtil.logError(nFontId, "GetFontDrawSpaces error not found font: ");
					}
				}
				break;
			}
		}else
		{
			LogAndStringUtil.logErrorWithCode(nViewId, "CallJavaViewResGetFontInfo ViewId:", " not found");
		}
		return 0;
	}

	/**
	 * nType 0 asks for the width and any other value for the height. An image whose pixels have
	 * not been set yet reports 10, while an unknown view or image id reports 0.
	 */
	public static int CallJavaViewResGetImageSize(int nViewId, int nImageId, int nType) {
		if (!IsInMainThread())//必须在主线程中运行
		{
			PxLog.Error("CallJavaViewResGetImageSize must be call in main thread");
			return 0;
		}
		PxViewHolder holder = FindViewListenerById(nViewId);
		if (holder !=null && holder.ref !=null)
		{
			switch (nType)
			{
				case 0:
				{
					BitmapData del = FontManager.getInstance().findImage(nImageId);
					if (del !=null)
					{
						return del.bitmap!=null?del.bitmap.getWidth():10;
					}else
					{
						LogAndStringUtil.logError(nImageId, "GetImageWidth error not found image: ");
					}
				}
				break;
				default:
				{
					BitmapData del = FontManager.getInstance().findImage(nImageId);
					if (del !=null)
					{
						return del.bitmap!=null?del.bitmap.getHeight():10;
					}else
					{
						LogAndStringUtil.logError(nImageId, "GetImageHeight error not found image: ");
					}
				}
				break;
			}
		}else
		{
			LogAndStringUtil.logErrorWithCode(nViewId, "CallJavaViewResGetImageSize ViewId:", " not found");
		}
		return 0;
	}

	public static boolean CallJavaViewResIsExternalImage(int nViewId, int nImageId) {
		if (!IsInMainThread())//必须在主线程中运行
		{
			PxLog.Error("CallJavaViewResIsExternalImage must be call in main thread");
			return false;
		}

		PxViewHolder holder = FindViewListenerById(nViewId);
		if (holder !=null && holder.ref !=null)
		{
			BitmapData del = FontManager.getInstance().findImage(nImageId);
			if (del ==null)
			{
				LogAndStringUtil.logError(nImageId, "IsImageExternal error not found image: ");
			}
		}else
		{
			LogAndStringUtil.logErrorWithCode(nViewId, "CallJavaViewResIsExternalImage ViewId:", " not found");
		}
		return false;
	}
	//将pt转换为 px
	public static float CallJavaViewResPtToPix(int nFontSize) {
		if (!IsInMainThread())//必须在主线程中运行
		{
			PxLog.Error("CallJavaViewResPtToPix must be call in main thread");
			return 0.0F;
		}

		return nFontSize / 0.75F;
	}
	//注册字体
	public static void CallJavaViewResRegisterFont(int nViewId, int nCallBackId, String strFontName, String strFontPath,String strFontName2, int nFace) {
		if (!IsInMainThread())//必须在主线程中运行
		{
			PxLog.Error("CallJavaViewResRegisterFont must be call in main thread");
			return;
		}

		PxViewHolder holder = FindViewListenerById(nViewId);
		if (holder !=null && holder.ref !=null)
		{
			int[] entries = IntArrays.values(2);
			int fontStatus = entries[nFace];
			j0_2 callback = new j0_2(nCallBackId,nViewId);
			PxEmbedMgr.AddFontByPath(strFontName,strFontPath,false);
			FontManager mgr = FontManager.getInstance();//注册字体
			mgr.loadFont(strFontName, strFontPath, callback);
		}else
		{
			LogAndStringUtil.logErrorWithCode(nViewId, "CallJavaViewResRegisterFont ViewId:", " not found");
		}
	}
	//文字宽度
	public static float CallJavaViewResTextWidth(int nViewId, int nFontId, String str) {
		if (!IsInMainThread())//必须在主线程中运行
		{
			PxLog.Error("CallJavaViewResTextWidth must be call in main thread");
			return 0.0F;
		}
		PxViewHolder holder = FindViewListenerById(nViewId);
		if (holder !=null && holder.ref !=null)
		{
			FontSlot del = FontManager.getInstance().findEntry(nFontId);
			if (del !=null)
			{
				return del.paint.measureText(str);//返回文字宽度
			}else
			{
				LogAndStringUtil.logError(nFontId, "TextWidth error not found font: ");
			}
		}else
		{
			LogAndStringUtil.logErrorWithCode(nViewId, "CallJavaViewResTextWidth ViewId:", " not found");
		}
		return 0;
	}

	/**
	 * Replaces the image's pixels with a new nWidth x nHeight ARGB bitmap. pDate must hold
	 * width*height*4 bytes: a 2x2 image reads 16 bytes and yields 4 ints, and a shorter array
	 * throws.
	 */
	public static boolean CallJavaViewResUpdateImageByRawData(int nViewId, int nImageId, int nWidth, int nHeight, int nDepth, int nType, byte[] pDate) {

		if (!IsInMainThread())//必须在主线程中运行
		{
			PxLog.Error("CallJavaViewResUpdateImageByRawData must be call in main thread");
			return false;
		}
		PxViewHolder holder = FindViewListenerById(nViewId);
		if (holder !=null && holder.ref !=null)
		{
		    int imageType = IntArrays.values(1)[nType];
			BitmapData del = FontManager.getInstance().findImage(nImageId);
			if (del !=null)
			{
				del.width = nWidth;
				del.height = nHeight;
				del.pixels = new int[del.width*del.height];//创建像素数组
				del.bitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);//创建bitmap
				del.bitmap.setHasAlpha(true);//支持透明
				int nTotal = del.width*del.height*4;//字节总数
				for (int i = 0;i<nTotal;i += 4)
				{
                     // Each group of four bytes is combined into one pixel int by
                     // BitUtils.composeInt, so the byte order native sends must match what that
                     // helper expects.
                     int nPixel = BitUtils.composeInt(pDate[i],pDate[i+1],pDate[i+2],pDate[i+3]);//使用字节生成整形
					del.pixels[i/4] = nPixel;
				}
				//更新bitmap的像素
				del.bitmap.setPixels(del.pixels,0,del.width,0,0,del.width,del.height);
				return del.bitmap !=null;
			}else
			{
				LogAndStringUtil.logError(nImageId, "InitImageByRawData error not found image: ");
			}

		}else
		{
			LogAndStringUtil.logErrorWithCode(nViewId, "CallJavaViewResUpdateImageByRawData ViewId:", " not found");
		}
		return false;
	}



	/**
	 * Off the main thread the text is dropped without logging.
	 */
	public static void CallJavaViewSetClipboardText(int nViewId, String strText) {
		if (IsInMainThread())//必须在主线程中运行
		{
			PxEmbedMgr.SetClipboard(strText);
		}
	}

	/**
	 * Same dispatch pattern as the other view events; off the main thread the flag travels in a
	 * PxWindowPassTask.
	 */
	public static void CallJavaViewSetWindowPass(int nViewId, boolean bPass) {
		PxViewHolder holder = FindViewListenerById(nViewId);
		if (IsInMainThread())
		{
			if (holder !=null)
			{
				if (holder.listener!=null)
				{
					holder.listener.OnSetWindowPass(bPass);
				}
			}else
			{
				LogAndStringUtil.logErrorWithCode(nViewId, "CallJavaViewSetWindowPass ViewId:", " not found");
			}
		}else
		{
			PxLog.Debug("CallJavaViewSetWindowPass not in main thread");
			PxWindowPassTask task = new PxWindowPassTask();
			task.viewHolder = holder;
			task.windowPass = bPass;
			task.viewId = nViewId;
			CallInMainThread(task);
		}
	}

	/**
	 * On the main thread the listener gets the new z-order at once; off it a PxWindowPriorityTask
	 * carries the value, the view id and the holder found at call time.
	 */
	public static void CallJavaViewSetWindowPriority(int nViewId, int zIndex) {
		PxViewHolder holder = FindViewListenerById(nViewId);
		if (IsInMainThread())
		{
			if (holder !=null)
			{
				if (holder.listener!=null)
				{
					holder.listener.OnSetWindowPriority(zIndex);
				}
			}else
			{
				LogAndStringUtil.logErrorWithCode(nViewId, "CallJavaViewSetWindowPriority ViewId:", " not found");
			}
		}else
		{
			PxLog.Debug("CallJavaViewSetWindowPriority not in main thread");
			PxWindowPriorityTask task = new PxWindowPriorityTask(zIndex,nViewId,holder);
			CallInMainThread(task);
		}
	}

	/**
	 * The containment check and the lookup take the lock separately, so a listener removed between
	 * them gives null, which the null check covers. VM callbacks run on the calling thread; none
	 * of them is moved to the main thread.
	 */
	public static void CallJavaVmOnDestroy(int nVMId) {
		if (ContainsVmListenerById(nVMId))
		{
			PxVmListener vmListener =  FindVmListenerById(nVMId);
			if (vmListener!=null)
			{
				vmListener.OnDestroy();
			}
		}else
		{
			LogAndStringUtil.logErrorWithCode(nVMId, "CallJavaVmOnDestroy nVMId:", " not found");
		}
	}

	public static void CallJavaVmOnExternalClose(int nVMId) {
		PxVmListener vmListener =  FindVmListenerById(nVMId);
		if (vmListener!=null)
		{
			vmListener.OnExternalClose();
		}else
		{
			LogAndStringUtil.logErrorWithCode(nVMId, "CallJavaVmOnExternalClose nVMId:", " not found");
		}
	}

	/**
	 * Returns the listener's result to native, or 0 when no listener is bound to the id.
	 */
	public static int CallJavaVmOnExternalOpen(int nVMId, int nType, String strTitle, String strTargetUrl, String strUrl, boolean bInNewWindow) {
		PxVmListener vmListener =  FindVmListenerById(nVMId);
		if (vmListener!=null)
		{
			return vmListener.OnExternalOpen(strTitle,strTargetUrl,strUrl,bInNewWindow,new com.tencent.smtt.sdk.c_2());
		}else
		{
			LogAndStringUtil.logErrorWithCode(nVMId, "CallJavaVmOnExternalOpen nVMId:", " not found");
		}
		return 0;
	}

	public static void CallJavaVmOnInternalError(int nVMId, String strUrl, int nErrorCode) {
		PxVmListener vmListener =  FindVmListenerById(nVMId);
		if (vmListener!=null)
		{
			vmListener.OnInternalError(nErrorCode,strUrl);
		}else
		{
			LogAndStringUtil.logErrorWithCode(nVMId, "CallJavaVmOnInternalError nVMId:", " not found");
		}
	}

	public static void CallJavaVmOnLoadComplete(int nVMId, String strUrl, int nResultCode) {
		PxVmListener vmListener =  FindVmListenerById(nVMId);
		if (vmListener!=null)
		{
			vmListener.OnLoadComplete(strUrl,nResultCode);
		}else
		{
			LogAndStringUtil.logErrorWithCode(nVMId, "CallJavaVmOnLoadComplete nVMId:", " not found");
		}
	}

	public static void CallJavaVmOnMessage(int nVMId, String strMsg) {
		PxVmListener vmListener =  FindVmListenerById(nVMId);
		if (vmListener!=null)
		{
			vmListener.OnMessage(strMsg);
		}else
		{
			LogAndStringUtil.logErrorWithCode(nVMId, "CallJavaVmOnMessage nVMId:", " not found");
		}
	}

	//校验数据块头部的魔数
	private static boolean CheckViewData(byte[] bytes, int iStart) {
		if (bytes[iStart] != 86
				|| bytes[iStart+1] != 52
				|| bytes[iStart+2] != 18
				|| bytes[iStart+3] != -2)
		{
			PxLog.Debug("CheckViewData data error:"+bytes[iStart]+" "+bytes[iStart+1]+" "+bytes[iStart+2]+" "+bytes[iStart+3]);
			return false;
		}else
		{
			return true;
		}
	}
	/**
	 * Resets every static registry and the id counter. Only the VM map is cleared under its lock,
	 * because it is the only map shown being guarded.
	 */
	private static void ClearAll()
	{
		gMapViewBind.clear();
		gLockForVm.lock();
		gMapVmBind.clear();
		gLockForVm.unlock();
		gListCacheId.clear();
		gIntBaseId = 0;
		gINativeEmbedListener = null;

	}
	public static boolean ContainsVmListenerById(int nVmId) {
		gLockForVm.lock();
		try {
			return gMapVmBind.containsKey(nVmId);
		} finally
		{
			gLockForVm.unlock();
		}
	}

	public static void EnableJniLog(boolean bEnable)
	{
		nativeEnableJniLog(bEnable);
	}

	public static void EnableJniLogToJava(boolean bEnable) {
		nativeEnableJniLogToJava(bEnable);
	}

	public static native void nativeEnableJniLog(boolean bEnable);

	public static native void nativeEnableJniLogToJava(boolean bEnable);

	/**
	 * Lock-free read of the concurrent view map; it returns null for ids that were never bound or have
	 * been destroyed.
	 */
	public static PxViewHolder FindViewListenerById(int nViewId) {
		return gMapViewBind.get(nViewId);
	}

	/**
	 * The parameter is a VM id despite its name; the lookup is made under gLockForVm.
	 */
	public static PxVmListener FindVmListenerById(int nViewId) {
		gLockForVm.lock();
		try {
			return gMapVmBind.get(nViewId);
		} finally
		{
			gLockForVm.unlock();
		}
	}

	public static native void nativeFileLoaded(int nFileId,String strFileName,int nFileType,byte[] pBuffer);

	public static native void nativeFontRegister(int nFileId, int nCount,boolean bSuccess);
	public static void ForeGround() {
		nativeForeGround();
	}
	public static native void nativeForeGround();

	/**
	 * Ids are appended to the end, and GetFreeId takes from the front, so the oldest freed id is
	 * reused first.
	 */
	private static void FreeId(int nId) {
		gListCacheId.add(new Integer(nId));
	}

	/**
	 * Example: starting from 0 with an empty cache it returns 1 and then 2; after FreeId(1) it
	 * returns 1, and then 3.
	 */
	private static int GetFreeId() {
		if (gListCacheId.size() > 0) {
			Integer nValue = gListCacheId.remove(0);
			return nValue;
		} else {
			return ++gIntBaseId;
		}
	}

	/**
	 * A null from native is turned into an empty string, so callers never receive null.
	 */
	public static String GetInnerDefaultFont() {
		String strFont = nativeInnerGetDefaultFont();
		return strFont != null ? strFont : "";
	}

	public static int InnerGetDefaultFontSize() {
		return nativeInnerGetDefaultFontSize();
	}
	public static native int nativeInnerGetDefaultFontSize();

	/**
	 * Compares threads rather than loopers, so it is true only on the application's main thread.
	 */
	public static boolean IsInMainThread() {
		Looper main = Looper.getMainLooper();
		return main.getThread() == Thread.currentThread();
	}

	public static boolean IsStartUp()
	{
		return nativeIsStartUp();
	}
	public static native boolean nativeIsStartUp();

	public static void MainFrameTick() {
		nativeMainFrameTick();
	}
	public static native void nativeMainFrameTick();

	private static boolean RemoveViewListenerById(int nViewId) {
		return gMapViewBind.remove(nViewId) != null;
	}
	private static boolean RemoveVmListenerById(int nVmId) {
		gLockForVm.lock();
		try {
			return gMapVmBind.remove(nVmId)!=null;
		} finally
		{
			gLockForVm.unlock();
		}
	}

	public static boolean ScriptVMAttachCurrentThread(int nVMId) {
		return nativeVMAttachCurrentThread(nVMId);
	}
	/**
	 * The listener is bound only when native returns a positive id. On failure the returned value
	 * goes back unchanged and nothing is registered.
	 */
	public static int ScriptVMCreate(PxVmListener vmListener, boolean isLoadContext, Boolean isDevTools, int nTabSize) {
		int nVMId = nativeVMCreate(isLoadContext,isDevTools,nTabSize);//创建vm获得vmid
		if (nVMId>0)
		{
			BindVmListener(nVMId,vmListener);//绑定vm id和监听
		}
		return nVMId;
	}
	/**
	 * The listener stays bound unless native reports 0, so a failed destroy leaves it receiving
	 * callbacks.
	 */
	public static int ScriptVMDestroy(int nVMId, int nCloseCode) {
		int nRet=nativeVMDestroy(nVMId,nCloseCode);
		if (nRet==0)
		{
			RemoveVmListenerById(nVMId);
		}
		return nRet;
	}


	public static boolean ScriptVMDetachCurrentThread(int nVMId) {
		Looper m = Looper.myLooper();
		Looper l =Looper.getMainLooper();
		return nativeVMDetachCurrentThread(nVMId);
	}
	public static int ScriptVMDoBuffer(int nVMId, byte[] pDate, String strFileUrl, boolean isLoadContext, int nMsgTime){
		return  nativeVMDoBuffer(nVMId, pDate,strFileUrl,isLoadContext,nMsgTime);
	}
	public static int ScriptVMDoFile(int nVMId, String strFileUrl, int nMsgTime) {
		return nativeVMDoFile(nVMId,strFileUrl,nMsgTime);
	}
	public static int ScriptVMFrameClose(int nVMId, int nCloseCode) {
		return nativeVMClose(nVMId,nCloseCode);
	}
	public static int ScriptVMFrameTick(int nVMId) {
		return nativeVMFrameTick(nVMId);
	}
	public static int ScriptVMPostMessage(int nVMId, String strMessage, int nMsgTime) {
		return nativeVMPostMessage(nVMId,strMessage,nMsgTime);
	}
	/**
	 * bSameThread tells native whether the caller is on the main looper's thread; threads without
	 * a looper get null from myLooper and so pass false.
	 */
	public static int ScriptVMPostMessageSafeThread(int nVMId, String strMessage, int nMsgTime) {
		Looper looper = Looper.myLooper();
		Looper main = Looper.getMainLooper();
		boolean bSameThread = looper == main;
		return nativeVMPostMessageSafeThread(nVMId,strMessage,nMsgTime,bSameThread);
	}
	public static String ScriptVMSendMessage(int nVMId, String strMessage, int nMsgTime, int nTimeOut) {
		return  nativeVMSendMessage(nVMId, strMessage, nMsgTime, nTimeOut);
	}
	/**
	 * Same thread test as ScriptVMPostMessageSafeThread, for the blocking send that returns a
	 * reply string.
	 */
	public static String ScriptVMSendMessageSafeThread(int nVMId, String strMessage, int nMsgTime, int nTimeOut) {
		Looper looper = Looper.myLooper();
		Looper main = Looper.getMainLooper();
		boolean bSameThread = looper == main;
		return  nativeVMSendMessageSafeThread(nVMId, strMessage, nMsgTime, nTimeOut,bSameThread);
	}
	public static int SetInnerDefaultFont(String strFont) {
		return nativeSetInnerDefaultFont(strFont);
	}

	public static int SetInnerDefaultFontSize(int nSize) {
		return nativeSetInnerDefaultFontSize(nSize);
	}
	public static native int nativeSetInnerDefaultFontSize(int nSize);
	/**
	 * Static state is cleared only when native shutdown returns 0; on failure the maps and
	 * listener remain as they were.
	 */
	public static int Shutdown() {
		int nRet = nativeShutdown();
		if (nRet==0)
		{
			ClearAll();
		}
		return nRet;
	}
	public static native int nativeShutdown();
	/**
	 * The listener is stored before native startup, so callbacks made during startup can already
	 * find it. The caller's thread, its context and its AssetManager are passed to native along
	 * with the settings.
	 */
	public static int Startup(Context context, PxNativeMarker nativeEmbedListener, String strLibTempPath, int nWidth, int nHeight, int nDensityDpi, boolean bIpv6First, String strAppName, int nConnectionLimit, boolean bEnableStatistics, int nResourceMphCacheSize, boolean bEnableDownloadThrottle, String strV8ExtrasFlags, int nDiskCacheSize, boolean bEnableNotifyUpdate, String strLocalesDirPath, String strLocale) {

		gINativeEmbedListener = nativeEmbedListener;
		return nativeStartup(context, context.getAssets(), strLibTempPath, nWidth, nHeight, nDensityDpi, IsInMainThread(), bIpv6First, strAppName, nConnectionLimit, bEnableStatistics, nResourceMphCacheSize, bEnableDownloadThrottle, strV8ExtrasFlags, nDiskCacheSize, bEnableNotifyUpdate, strLocalesDirPath, strLocale);//调用jni启动
	}

	public static native int nativeStartup(Context context, AssetManager assetMgr, String strLibTempPath, int nWidth, int nHeight, int nDensityDpi, boolean bIsMainThread, boolean bIpv6First, String strAppName, int nConnectionLimit, boolean bEnableStatistics, int nResourceMphCacheSize, boolean bEnableDownloadThrottle, String strV8ExtrasFlags, int nDiskCacheSize, boolean bEnableNotifyUpdate, String strLocalesDirPath, String strLocale);

	/**
	 * The enum's ordinal is what native receives, so the group numbers depend on the declaration
	 * order of PxLogGroup.
	 */
	public static void SwitchJniLogGroup(PxLogGroup group, boolean bSwitch) {
		nativeSwitchJniLogGroup(group.ordinal(),bSwitch);
	}

	public static void SwitchJniLogType(PxLogLevel logType, boolean bSwitch) {
		nativeSwitchJniLogType(logType.ordinal(),bSwitch);
	}

	public static String Version() {
		return nativeVersion();
	}


	public static int ViewClose(int viewId) {
		return nativeViewClose(viewId);
	}

	/**
	 * A holder is bound only for a positive native id. ViewPaintDataInSafe later casts holder.ref
	 * to ItemPool, so pEvent must be one for painting to work.
	 */
	public static int ViewCreate(PxViewEventListener listener, SubViewConfig pEvent, Surface surface, int nWidth
			, int nHeight, float nDensity, boolean bZoom) {
		int nViewId = nativeViewCreate(surface, nWidth, nHeight,nDensity,bZoom);
		if (nViewId>0)//创建成功
		{
			PxViewHolder holder = new PxViewHolder();
			holder.listener = listener;
			holder.ref = pEvent;
			BindViewListener(nViewId,holder);//绑定
		}
		return nViewId;
	}

	/**
	 * The holder is removed only when native returns 0, so later callbacks for a view that failed
	 * to destroy still find it.
	 */
	public static int ViewDestroy(int nViewId) {
		int nRet =  nativeViewDestroy(nViewId);
		if (nRet==0)
		{
           RemoveViewListenerById(nViewId);//移除View
		}
		return nRet;
	}


	public static int ViewKeyBoardInput(int nViewId, String inputText, boolean bBackSpace, boolean bFinish, boolean extendKeyAll) {
		return nativeViewKeyBoardInput(nViewId, inputText, bBackSpace, bFinish, extendKeyAll);
	}

	public static boolean ViewKeyEvent(int nViewId, int keyCode) {
		return nativeViewKeyEvent(nViewId, keyCode);
	}

	public static int ViewLoadData(int nViewId, byte[] pDate, String strUrl) {
		return nativeViewLoadData(nViewId,pDate,strUrl);
	}

	public static int ViewLoadUrl(int viewId, String strUrl) {
		return nativeViewLoadUrl(viewId,strUrl);
	}

	public static boolean ViewMouseEvent(int nViewId, int eventType, int pointX, int pointY, int wheelDelta, int eventFlags, boolean hasTouch) {
		return nativeViewMouseEvent(nViewId, eventType, pointX, pointY, wheelDelta, eventFlags, hasTouch);
	}

	/**
	 * Parses a buffer of frames, each a 12-byte header (four check bytes, view id, payload length,
	 * both little-endian) followed by its payload. It stops at the first bad header or when fewer
	 * than 12 bytes remain. Frames for unknown views are skipped using their declared length.
	 */
	public static void ViewPaintDataInSafe(byte[] pData, int nTotalLen)
	{
		int iIndex = 0;
		while(nTotalLen-iIndex>=12)
		{
			boolean bTrue = CheckViewData(pData,iIndex);
			if (bTrue)
			{
				int nViewId = byte2int(pData[iIndex + 4], pData[iIndex + 5], pData[iIndex + 6], pData[iIndex + 7]);
				int nViewDataLen = byte2int(pData[iIndex + 8], pData[iIndex + 9], pData[iIndex + 10], pData[iIndex +
						11]);
				PxViewHolder holder = FindViewListenerById(nViewId);
				if (holder != null && holder.ref !=null)
				{
					int iStart = iIndex + 12;
					int iOffset = iStart;
					//paint data
					ItemPool pool = (ItemPool) holder.ref;
					// A payload of 5 bytes or fewer holds no complete command, so decoding is
					// skipped but the view is still invalidated below.
					if (nViewDataLen > 5) {
						try {
							// Clears the ops from the previous frame before new ones are added, so
							// each paint replaces the view's op list instead of adding to it.
							pool.recycle();

							//解析绘制命令
							byte nCmdTag = 0;
							int nCmdLen = 0;
							int nCmdExec = 5;
							// Each command needs at least its 5-byte header (1 tag byte and a
							// 4-byte body length) left inside this frame's payload.
							while ((iStart+nViewDataLen)>iOffset && (iStart+nViewDataLen-iOffset)>=nCmdExec)
							{
								nCmdTag = pData[iOffset+0];
								nCmdLen = byte2int(pData[iOffset + 1], pData[iOffset + 2], pData[iOffset + 3], pData[iOffset + 4]);
								iOffset+=5;
								// A tag with no matching op returns null; the body is still
								// skipped by its length, so later commands stay aligned.
								DrawOp op = ItemPool.getFreeItem(nCmdTag);
								if (op !=null)
								{
									pool.items.add(op);
									op.decode(pData, iOffset);
								}
								// The offset advances by the declared length, not by what decode
								// consumed. For example, a body length of 16 moves the offset from
								// 17 to 33.
								iOffset+=nCmdLen;
							}
						} catch (Exception e) {

							// A decoding exception ends the command loop, but the ops decoded so
							// far stay in the pool and are painted.
							e.printStackTrace();
						}
					}
					((PxSubViewCanvas) pool.callback.delegate).invalidate();
				} else {
					PxLog.Error("ViewPaintDataInSafe error not find nViewId:" + nViewId + " nViewDataLen:" + nViewDataLen);
				}

				// The next frame starts after this one's header and payload: a frame at 0 with
				// length 20 puts the next header at 32.
				iIndex = iIndex + nViewDataLen + 12;
			}else
			{
				return;
			}

		}
	}
	public static void ViewPause(int nViewId) {
		nativeViewPause(nViewId);
	}

	public static int ViewPostMessage(int nViewId, String strMessage, int nMsgTime) {
		return nativeViewPostMessage(nViewId, strMessage, nMsgTime);
	}

	public static void ViewResume(int nViewId) {
		nativeViewResume(nViewId);
	}


	public static String ViewSendMessage(int nViewId, String strMessage, int nTimeOut) {
		return nativeViewSendMessage(nViewId, strMessage, nTimeOut);
	}


	public static boolean ViewTouchEvent(int nViewId, int action, int pointX, int pointY, int firstActiveId) {
		return nativeViewTouchEvent(nViewId, action, pointX, pointY, firstActiveId);
	}

	public static void ViewUpdateScreenSize(int nViewId, int nScreenWidth, int nScreenHeight) {
		nativeViewUpdateScreenSize(nViewId,nScreenWidth,nScreenHeight);
	}


	public static int ViewUpdateSize(int nViewId, int nWidth, int nHeight) {
		return nativeViewUpdateSize(nViewId, nWidth, nHeight);
	}

	/**
	 * Little-endian: bytes 16,0,0,0 give 16 and 0,1,0,0 give 256. Masking with 255 turns a signed
	 * -1 byte into 255 before shifting.
	 */
	public static int byte2int(byte byte0, byte byte1, byte byte2, byte byte3)
	{
		return byte0 & 255 |((byte1 & 255) << 8) |((byte2 & 255) << 16) |((byte3 & 255) << 24);
	}
	public static native boolean nativeVMAttachCurrentThread(int nVMId);

	public static native int nativeVMClose(int nVMId, int nCloseCode);

	public static native int nativeVMCreate(boolean bCreateContext, boolean bDevTools, int nTabSize);

	public static native int nativeVMDestroy(int nVMId, int nCloseCode);

	public static native boolean nativeVMDetachCurrentThread(int nVMId);
	public static native void nativeVmExternOpened(int nVMId, int nErrorCode, int nErrorCode2);
	public static native int nativeVMDoBuffer(int nVMId, byte[] pDate, String strFileUrl, boolean isLoadContext, int nMsgTime);

	public static native int nativeVMDoFile(int nVMId, String strFileUrl, int nMsgTime);

	public static native void nativeViewExternOpened(int nVMId, int nErrorCode, int nErrorCode2);
	public static native int nativeVMFrameTick(int nVMId);

	public static native int nativeVMPostMessage(int nVMId, String strMessage, int nMsgTime);

	public static native int nativeVMPostMessageSafeThread(int nVMId, String strMessage, int nMsgTime,boolean bIsMainThread);

	public static native String nativeVMSendMessage(int nVMId, String strMessage, int nMsgTime, int nTimeOut);

	public static native String nativeVMSendMessageSafeThread(int nVMId, String strMessage, int nMsgTime, int nTimeOut,boolean isMainThread);

	public static native int nativeSetInnerDefaultFont(String defaultFontFamily);

	public static native String nativeInnerGetDefaultFont();

	public static native String nativeVersion();
	public static native int nativeViewClose(int nViewId);

	public static native int nativeViewCreate(Object surface, int nWidth, int nHeight, float nDensity, boolean zoom);

	public static native int nativeViewDestroy(int nViewId);

	public static native void nativeSwitchJniLogType(int nLogType, boolean bSwitch);
	public static native void nativeThreadInit();
	public static native void nativeThreadUnInit();
	public static native void nativeSwitchJniLogGroup(int nLogGroup, boolean bSwitch);
	public static native int nativeViewKeyBoardInput(int nViewId, String inputText, boolean bBackSpace, boolean bFinish, boolean extendKeyAll);

	public static native boolean nativeViewKeyEvent(int nViewId, int keyCode);

	public static native int nativeViewLoadData(int nViewId, byte[] pDate, String strUrl);

	public static native int nativeViewLoadUrl(int nViewId, String strUrl);

	public static native boolean nativeViewMouseEvent(int nViewId, int eventType, int pointX, int pointY, int wheelDelta, int eventFlags, boolean hasTouch);

	public static native void nativeViewPause(int nViewId);

	public static native int nativeViewPostMessage(int nViewId, String strMessage, int nMsgTime);



	public static native void nativeViewResume(int nViewId);

	public static native String nativeViewSendMessage(int nViewId, String strMessage, int nTimeOut);

	public static native boolean nativeViewTouchEvent(int nViewId, int action, int pointX, int pointY, int firstActiveId);

	public static native void nativeViewUpdateScreenSize(int nViewId, int nScreenWidth, int nScreenHeight);
	public static native int nativeViewUpdateSize(int nViewId, int nWidth, int nHeight);

	public static void BackGround() {
		nativeBackGround();
	}
	public static native void nativeBackGround();

	static {
		try {
			// A load failure is only logged; any native method called afterwards throws
			// UnsatisfiedLinkError at the call site.
			System.loadLibrary(libName);
		} catch (UnsatisfiedLinkError ex)
		{
			PxLog.Error(ex.toString());
			PxLog.Error( libName+"PxEmbedNative library not loaded and required!  ");
		}
	}
}
