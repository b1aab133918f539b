/*
 * Delivers a page's request to open an external window to the view's listener on the main thread
 * (CallJavaViewOnExternalOpen from another thread).
 */
package com.pelronix.embedded.Native;

import com.pelronix.embedded.PxLog;
import com.tencent.smtt.sdk.z0_2;

public final class PxViewExternalOpenTask implements PxViewTask
{
	public final PxViewHolder viewHolder;
	public final String title;
	public final String targetUrl;
	public final String url;
	public final boolean inNewWindow;
	public final int viewId;

	public PxViewExternalOpenTask(PxViewHolder viewHolder, String title, String targetUrl, String url, boolean inNewWindow, int viewId)
	{
		this.viewHolder = viewHolder;
		this.title = title;
		this.targetUrl = targetUrl;
		this.url = url;
		this.inNewWindow = inNewWindow;
		this.viewId = viewId;
	}

	@Override
	public void execute()
	{
		if (viewHolder != null)
		{
			if (viewHolder.listener != null)
				viewHolder.listener.OnExternalOpen(title, targetUrl, url, inNewWindow, new z0_2());
		}
		else
			PxLog.Error("CallJavaViewOnExternalOpen ViewId:" + viewId + " not found");
	}
}
