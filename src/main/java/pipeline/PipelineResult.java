package pipeline;

import report.ReportContext;

/** What a pipeline stage produced; consumed stops the stages after it. */
public final class PipelineResult {
    public ReportContext request;
    public Object value;
    public boolean consumed;
}
