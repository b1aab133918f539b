/*
 * Hides the text input when run, but only if a listener is still registered for the stored view
 * id; otherwise it logs that id as not found.
 */
package com.pelronix.embedded.Native;

import centauri.CentauriHelper;

import unnamed.LogAndStringUtil;

public final class PxDeactivateInputTask implements PxViewTask
{
	public final int viewId;

	public PxDeactivateInputTask(int viewId)//CallJavaViewOnDeactivateInput
	{
		this.viewId = viewId;
	}

	@Override
	public void execute()
	{
		if (PxEmbedNative.FindViewListenerById(viewId) != null)
			CentauriHelper.hideInput();
		else
			LogAndStringUtil.logErrorWithCode(viewId, "CallJavaViewOnDeactivateInput ViewId:", " not found");
	}
}
