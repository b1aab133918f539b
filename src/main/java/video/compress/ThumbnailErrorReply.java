/*
 * A coroutine body that reports a thumbnail failure to Flutter. It holds the method-channel result
 * and the caught exception, and when run it sends an error reply with code THUMBNAIL_ERROR and the
 * exception's message. create copies both captured values into a fresh instance, and invoke starts
 * that instance with Unit.
 */
package video.compress;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlinx.coroutines.CoroutineScope;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ThumbnailErrorReply extends SuspendLambda implements Function2<CoroutineScope, Continuation, Object> {
    public final Exception $error;
    public final MethodChannel.Result $result;

    public ThumbnailErrorReply(MethodChannel.Result result, Exception error, Continuation continuation) {
        super(2, continuation);
        this.$result = result;
        this.$error = error;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ThumbnailErrorReply(this.$result, this.$error, continuation);
    }

    @Override
    public final Object invoke(CoroutineScope coroutineScope, Continuation continuation) {
        return ((ThumbnailErrorReply) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // The body never suspends, so the reply is sent and Unit returned in a single step once
        // the resumed value passes this check.
        ResultKt.throwOnFailure(obj);
        this.$result.error("THUMBNAIL_ERROR", this.$error.getMessage(), null);
        return Unit.INSTANCE;
    }
}
