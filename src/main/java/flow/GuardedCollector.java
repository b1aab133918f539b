package flow;

import continuation.Continuation;
import kotlin.Unit;
import kotlin.jvm.internal.Ref;
import operators.Condition;

/** Drops values while the condition holds; once one fails it, passes that and every later value on. */
public final class GuardedCollector implements Emitter {
    private final Ref.BooleanRef matched;
    private final Emitter downstream;
    private final Condition condition;

    public GuardedCollector(Ref.BooleanRef matched, Emitter downstream, Condition condition) {
        this.matched = matched;
        this.downstream = downstream;
        this.condition = condition;
    }

    @Override
    public Object emit(Object value, Continuation continuation) {
        if (!matched.element) {
            if (condition.test(value)) return Unit.INSTANCE;
            matched.element = true;
        }
        return downstream.emit(value, continuation);
    }
}
