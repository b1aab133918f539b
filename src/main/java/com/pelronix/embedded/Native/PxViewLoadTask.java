/*
 * Carries one load-completion or internal-error report for a view and delivers it to that view's
 * listener when executed. The constructor used sets kind, and kind chooses the listener method. A
 * null holder logs the view id as not found. A holder without a listener drops the report without
 * logging.
 */
package com.pelronix.embedded.Native;

import com.pelronix.embedded.PxLog;

public final class PxViewLoadTask implements PxViewTask
{
	public final int kind;
	public final PxViewHolder viewHolder;
	public final String message;
	public final int code;
	public final int viewId;

	public PxViewLoadTask(PxViewHolder viewHolder, String word, int code, int viewId)//CallJavaViewOnLoadComplete
	{
		this.kind = 0;
		this.viewHolder = viewHolder;
		this.message = word;
		this.code = code;
		this.viewId = viewId;
	}

	/**
	 * Java tells this constructor apart from the other by parameter order: the int comes before
	 * the String here, so it becomes the error code.
	 */
	public PxViewLoadTask(PxViewHolder viewHolder, int id, String word, int viewId)//CallJavaViewOnInternalError
	{
		this.kind = 1;
		this.viewHolder = viewHolder;
		this.code = id;
		this.message = word;
		this.viewId = viewId;
	}

	@Override
	public final void execute()
	{
		switch (this.kind)
		{
			case 0://CallJavaViewOnLoadComplete
				{
					if (viewHolder != null)
					{
						if (viewHolder.listener != null)
						{
							viewHolder.listener.OnLoadComplete(message, code);
						}
					}
					else
						PxLog.Error("CallJavaViewOnLoadComplete ViewId:" + viewId + " not found");
					break;
				}
			case 1://CallJavaViewOnInternalError
				{
					if (viewHolder != null)
					{
						if (viewHolder.listener != null)
						{
							viewHolder.listener.OnInternalError(code, message);
						}
					}
					else
						PxLog.Error("CallJavaViewOnInternalError ViewId:" + viewId + " not found");
					break;
				}
		}
	}
}
