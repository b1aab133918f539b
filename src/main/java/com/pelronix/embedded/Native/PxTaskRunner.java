/*
 * Adapts a view task to Runnable so it can run wherever a Runnable is accepted. Every kind value
 * runs the task the same way. A null task does nothing, and an IOException from execute is printed
 * instead of propagating.
 */
package com.pelronix.embedded.Native;

import java.io.IOException;

public final class PxTaskRunner implements Runnable
{
	public final int kind;
	public final PxViewTask task;

	public PxTaskRunner(PxViewTask task, int kind)
	{
		this.kind = kind;
		this.task = task;
	}

	@Override
	public final void run()
	{
		switch (this.kind)
		{
			case 0:
				{
					if (task != null)
						try
					{
						if (false)
						{
							throw (IOException) null;
						}
						task.execute();
					}
					catch (IOException exception)
					{
						exception.printStackTrace();
					}
					break;
				}
			default:
				{
					if (task != null)
						try
					{
						if (false)
						{
							throw (IOException) null;
						}
						task.execute();
					}
					catch (IOException exception)
					{
						exception.printStackTrace();
					}
					break;
				}
		}
	}
}
