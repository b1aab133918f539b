/*
 * One object serves two roles, and its fields change meaning with the role. As a task, viewHolder
 * must hold a PxViewHolder and windowPass is handed to OnSetWindowPass. As an animation listener,
 * viewHolder must hold an ActionBarContextView, viewId is passed on, and windowPass records
 * whether the animation was cancelled.
 */
package com.pelronix.embedded.Native;

import anim.ActionBarContextView;

import com.pelronix.embedded.PxLog;

import anim.AnimStateListener;

/** 同时用作窗口穿透回调任务和 ActionBarContextView 的动画监听器 */
public final class PxWindowPassTask implements PxViewTask, AnimStateListener
{
	public Object viewHolder;
	public boolean windowPass;
	public int viewId;

	@Override
	public final void execute()//CallJavaViewSetWindowPass
	{
		PxViewHolder viewHolderc = (PxViewHolder)viewHolder;
		if (viewHolderc != null)
		{
			if (viewHolderc.listener != null)
			{
				viewHolderc.listener.OnSetWindowPass(windowPass);
			}
		}
		else PxLog.Error("CallJavaViewSetWindowPass ViewId:" + viewId + " not found");

	}

	@Override
	public void onAnimCancel()
	{
		windowPass = true;
	}

	@Override
	public void onAnimStart()
	{
		ActionBarContextView.a((ActionBarContextView)viewHolder);
		// Reset so that a new run is not treated as cancelled.
		windowPass = false;
	}

	@Override
	public void onAnimEnd()
	{
		// 已取消时不做收尾处理
		if( com.pelronix.embedded.Native.PxWindowPassTask.this.windowPass ) {
			return;
		} else {
			((ActionBarContextView)this.viewHolder).f = null;
			ActionBarContextView.b((ActionBarContextView)this.viewHolder, (int)viewId);
			return;
		}
	}
}
