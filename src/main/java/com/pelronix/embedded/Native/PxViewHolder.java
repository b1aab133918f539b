/*
 * Either public field may be null; the tasks check listener before calling it.
 */
package com.pelronix.embedded.Native;

import com.pelronix.embedded.PxViewEventListener;

import pelronix.view.SubViewConfig;

/** 视图的事件监听器及其关联对象 */
public final class PxViewHolder
{
	public SubViewConfig ref;

	public PxViewEventListener listener;

}
