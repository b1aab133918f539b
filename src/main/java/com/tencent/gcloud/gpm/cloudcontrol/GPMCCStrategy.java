package com.tencent.gcloud.gpm.cloudcontrol;

import com.tencent.gcloud.gpm.template.CCStrategyTemplate;

/** Global strategy of GPMAgent: every entry point open. */
public class GPMCCStrategy extends CCStrategyTemplate {
}
