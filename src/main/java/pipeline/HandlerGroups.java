package pipeline;

import java.util.ArrayList;

/** The stages run before, as and after the main ones. */
public final class HandlerGroups {
    public final ArrayList<PipelineStage> before = new ArrayList<>();
    public final ArrayList<PipelineStage> main = new ArrayList<>();
    public final ArrayList<PipelineStage> after = new ArrayList<>();
}
