/* The MSDK script VM: a PixUI PxVm. */
package com.syrotro.gcloud.msdk.pelronix.core.vm;

import com.pelronix.embedded.PxVm;

public class MSDKPxVmWrapper extends PxVm {
}
