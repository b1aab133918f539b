package df

import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

/** A supervisor job: one failed child does not cancel its siblings or the scope. */
class i1_2 : Job by SupervisorJob()
