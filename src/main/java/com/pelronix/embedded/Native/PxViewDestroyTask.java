/*
 * Delivers either a destroy notice or an external-close notice to a view's listener, chosen by the
 * kind passed in. Unlike the load task, the caller supplies kind directly, so any int is accepted.
 */
package com.pelronix.embedded.Native;

import com.pelronix.embedded.PxLog;

public final class PxViewDestroyTask implements PxViewTask
{

	public final int kind;
	public final PxViewHolder viewHolder;
	public final int viewId;

	public PxViewDestroyTask(PxViewHolder viewHolder, int viewId, int kind)//CallJavaViewOnDestroy / CallJavaViewOnExternalClose
	{
		this.kind = kind;
		this.viewHolder = viewHolder;
		this.viewId = viewId;
	}

	@Override
	public final void execute()
	{
		// Kinds 0 and 1 both call OnViewDestroy. Kind 2 and every other value, including
		// negatives, call OnExternalClose.
		switch (kind)
		{
			case 0://CallJavaViewOnDestroy
			{
				// A null holder is logged with the id; a holder whose listener is null is skipped
				// without a log.
				if (this.viewHolder != null)
				{
					if (this.viewHolder.listener != null)
					{
						this.viewHolder.listener.OnViewDestroy();
					}
				}
				else
					PxLog.Error("CallJavaViewOnDestroy ViewId:" + viewId + " not found");
				break;
			}
			case 1://CallJavaViewOnDestroy
			{
				if (this.viewHolder != null)
				{
					if (this.viewHolder.listener != null)
					{
						this.viewHolder.listener.OnViewDestroy();
					}
				}
				else
					PxLog.Error("CallJavaViewOnDestroy ViewId:" + viewId + " not found");
				break;
			}
			case 2://CallJavaViewOnExternalClose
				{
					if (this.viewHolder != null)
					{
						if (this.viewHolder.listener != null)
						{
							this.viewHolder.listener.OnExternalClose();
						}
					}
					else
						PxLog.Error("CallJavaViewOnExternalClose ViewId:" + viewId + " not found");
					break;
				}
			// Reached by, for example, kind 5, which therefore behaves like kind 2.
			default://CallJavaViewOnExternalClose
				{
					if (this.viewHolder != null)
					{
						if (this.viewHolder.listener != null)
						{
							this.viewHolder.listener.OnExternalClose();
						}
					}
					else
						PxLog.Error("CallJavaViewOnExternalClose ViewId:" + viewId + " not found");
					break;
				}
		}
	}
}
