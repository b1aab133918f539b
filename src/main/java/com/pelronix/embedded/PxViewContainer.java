/*
 * FrameLayout that hosts one rendering sub-view, either PxSubViewCanvas or PxSubViewHD, created by
 * InitPxView. Every other method forwards to whichever sub-view exists, checking the canvas view
 * first. Before InitPxView they log an error and return a sentinel instead. The sentinel is -1 for
 * LoadUrl, LoadData, PostMessage and Close, an empty string for SendMessage, false for the
 * setters, and 0 for the view id. InitPxView must therefore run before any other call.
 */
package com.pelronix.embedded;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelronix.embedded.SubView.PxSubViewCanvas;
import com.pelronix.embedded.SubView.PxSubViewHD;

public class PxViewContainer extends FrameLayout {
	/**
	 * A single InitPxView call sets exactly one of these two fields.
	 */
	private PxSubViewCanvas mPxSubViewCanvas = null;
	private PxSubViewHD 	mPxSubViewHD = null;
	private boolean mBeCoreAsync = false;
	
	public PxViewContainer(Context context) {
		super(context);
	}
		
	/**
     * 根据参数和硬件加速状态创建子视图
     * @param bForceHD : 为true时创建Canvas视图
     * @param BeCoreAsync : 传给子视图的SetSyncModule
     */
    public void InitPxView(boolean bForceHD, boolean BeCoreAsync) {
    	// bForceHD picks the canvas view. Otherwise a container that is hardware accelerated
    	// gets PxSubViewHD, and one that is not logs an error and gets the canvas view as well.
    	// isHardwareAccelerated stays false until the view is attached to an accelerated window.
    	// So calling this before attaching chooses the canvas view whenever bForceHD is false.
    	if(bForceHD) {
    		mPxSubViewCanvas = new PxSubViewCanvas(getContext());
            // MATCH_PARENT in both directions makes the sub-view fill the container.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                           ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mPxSubViewCanvas.setLayoutParams(params);
            addView(mPxSubViewCanvas);
            // Every branch passes BeCoreAsync the same way, after the child has been added.
            mPxSubViewCanvas.SetSyncModule(BeCoreAsync);
            
    	}else if(isHardwareAccelerated()) {
    		mPxSubViewHD = new PxSubViewHD(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                           ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mPxSubViewHD.setLayoutParams(params);
            addView(mPxSubViewHD);
            mPxSubViewHD.SetSyncModule(BeCoreAsync);
           
    	}else {
    		PxLog.Error("PxViewHD Create error do not open HardwareAccelerated,please check to open HardwareAccelerated");
    		mPxSubViewCanvas = new PxSubViewCanvas(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                           ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mPxSubViewCanvas.setLayoutParams(params);
            addView(mPxSubViewCanvas);
            mPxSubViewCanvas.SetSyncModule(BeCoreAsync);
    	}
    }
    /**
     * 加载指定url到View中
     * @param url : 必需传入的网址
     */
    public int LoadUrl(String url) {
    	// Returns the sub-view's own result, or -1 when none exists yet.
    	if(mPxSubViewCanvas != null) 
			return mPxSubViewCanvas.LoadUrl(url);
    	else if(mPxSubViewHD != null)
    		return mPxSubViewHD.LoadUrl(url);
    		
    	PxLog.Error("PxView need InitPxView first");
    	return -1;
    }

    /**
     * 加载指定内容到View中
     * @param htmlContent : 必需传入的字符串
     * @param contentBaseUrl : 基础Baseurl, 如果不需要此参数, 传入null
     */
    public int LoadData(byte[] htmlContent, String contentBaseUrl) {
    	// contentBaseUrl may be null, per the javadoc; both arguments go to the sub-view as given.
    	if(mPxSubViewCanvas != null) 
    		return mPxSubViewCanvas.LoadData(htmlContent, contentBaseUrl);
    	else if(mPxSubViewHD != null)
    		return mPxSubViewHD.LoadData(htmlContent, contentBaseUrl);
    		
    	PxLog.Error("PxView need InitPxView first");
    	return -1;
    }
    
    /**
     * 给前端发消息
     * @param message : 必需传入的字符串消息
     */
    public int PostMessage(String message) {
    	if(mPxSubViewCanvas != null) 
    		return mPxSubViewCanvas.PostMessage(message);
    	else if(mPxSubViewHD != null)
    		return mPxSubViewHD.PostMessage(message);
    	
    	PxLog.Error("PxView need InitPxView first");
    	return -1;
    }
    
    /**
     * 给前端发消息
     * @param message : 必需传入的字符串消息
     * @param nBytesLen: 有效字节位数
     */
    public int PostMessage(String message,int nBytesLen) {
    	// nBytesLen is passed through; the container does not check it against the message length.
    	if(mPxSubViewCanvas != null) 
    		return mPxSubViewCanvas.PostMessage(message,nBytesLen);
    	else if(mPxSubViewHD != null)
    		return mPxSubViewHD.PostMessage(message,nBytesLen);
    	
    	PxLog.Error("PxView need InitPxView first");
    	return -1;
    }

    /**
     * 给前端发送消息(阻塞)
     * @param message : 必需传入的字符串消息,进行同步的无锁队列
     */
    public String SendMessage(String message) {
    	// Blocks as long as the sub-view's call does. An empty string can mean an empty reply or
    	// no sub-view; only the error log tells them apart.
    	if(mPxSubViewCanvas != null) 
    		return mPxSubViewCanvas.SendMessage(message);
    	else if(mPxSubViewHD != null)
    		return mPxSubViewHD.SendMessage(message);
    	
    	PxLog.Error("PxView need InitPxView first");
    	return "";
    }
    
    /**
     * 给前端发送消息(阻塞)
     * @param message : 必需传入的字符串消息,进行同步的无锁队列
     * @param nBytesLen: 有效字节位数
     */
    public String SendMessage(String message,int nBytesLen) {
    	if(mPxSubViewCanvas != null) 
    		return mPxSubViewCanvas.SendMessage(message,nBytesLen);
    	else if(mPxSubViewHD != null)
    		return mPxSubViewHD.SendMessage(message,nBytesLen);
    	
    	PxLog.Error("PxView need InitPxView first");
    	return "";
    }
    
    /**
     * 设置触摸事件
     * @param javaTouch : true 前端接收touch事件，false native 传递结果POINTMAP
     */
    public boolean SetTouchType(boolean javaTouch) {
    	// Returns whatever the sub-view reports, and false when there is no sub-view, so false
    	// alone does not show which case occurred.
    	if(mPxSubViewCanvas != null) 
    		return mPxSubViewCanvas.SetTouchType(javaTouch);
    	else if(mPxSubViewHD != null)
    		return mPxSubViewHD.SetTouchType(javaTouch);
    	
    	PxLog.Error("PxView need InitPxView first");
    	return false;
    }
    
    /**
     * 当前视图是否使用微内核的异步模块
     * @param EnableModuleAsync : 是否使用模块异步
     */
    public boolean SetSyncModule(boolean EnableModuleAsync) {
    	// Can change the async setting that InitPxView first applied from BeCoreAsync.
    	if(mPxSubViewCanvas != null) 
    		return mPxSubViewCanvas.SetSyncModule(EnableModuleAsync);
    	else if(mPxSubViewHD != null)
    		return mPxSubViewHD.SetSyncModule(EnableModuleAsync);
    	
    	PxLog.Error("PxView need InitPxView first");
    	return false;	
    }
    
    /**
     * 当前视图使用的微内核ID
     */
    public int GetPxViewId() {
    	// Returns 0 when no sub-view exists.
    	if(mPxSubViewCanvas != null) 
    		return mPxSubViewCanvas.GetPxViewId();
    	else if(mPxSubViewHD != null)
    		return mPxSubViewHD.GetPxViewId();
    	
    	PxLog.Error("PxView need InitPxView first");
    	return 0;
    }
    
    /**
     * 关闭当前view
     */
    public int Close() {
    	// Closes through the sub-view but leaves the field set, so later calls still go to the
    	// closed view.
    	if(mPxSubViewCanvas != null) 
			return mPxSubViewCanvas.Close();
    	else if(mPxSubViewHD != null)
    		return mPxSubViewHD.Close();

    	PxLog.Error("PxView need InitPxView first");
		return -1;
    }
    
    /**
     * 设置微内核View事件回调
     * @param listener : 事件回调
     */
    public void SetPxViewListener(PxViewEventListener listener) {
    	// Returns right after forwarding, so the error log below runs only when neither sub-view
    	// exists.
    	if(mPxSubViewCanvas != null) {
    		mPxSubViewCanvas.SetPxViewListener(listener);
    		return;
    	}
    	else if(mPxSubViewHD != null) {
    		mPxSubViewHD.SetPxViewListener(listener);
    		return;
    	}

    	PxLog.Error("PxView need InitPxView first");
    }
}
