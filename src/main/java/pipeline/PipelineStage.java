package pipeline;

import report.ReportContext;

/** One stage of the report pipeline. */
public interface PipelineStage {
    PipelineResult process(ReportContext request, PipelineResult previous);
}
