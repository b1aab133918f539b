/*
 * Serves as an HTTP response listener and a detect-service report callback, with the meaning of
 * target depending on kind. The int constructor fills target with a registry, a retry policy or a
 * thread pool. The other constructor takes target as given: a ResponseFilter for onResponse, or a
 * ServiceHolder for the report callbacks. The report callbacks forward to the Handler of the
 * legacy or the new detect service, chosen by kind; kind 3 ignores them.
 */
package app.network.handler;

import android.os.Handler;
import android.text.TextUtils;

import com.centauri.oversea.newnetwork.service.CTINetDetectService;
import com.centauri.oversea.newnetwork.service.CTINetNewDetectService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import app.concurrent.NamedThreadFactory;
import app.detect.ServiceHolder;
import app.message.MessageResult;
import app.network.http.HttpResult;
import app.network.http.ResponseListener;
import app.network.http.ResponseRegistry;
import app.network.util.RetryPolicy;
import app.network.util.ServiceRef;

/**
 * HTTP response listener and detection callback.
 * <p>
 * Implements both {@link ResponseListener} and {@link ReportCallback}. The {@link #kind}
 * field selects the behaviour:
 * <ul>
 *   <li>With {@link #DetectCallback(int)}, kind {@code 2} stores a new {@link ResponseRegistry},
 *       kind {@code 4} a {@link RetryPolicy} with two retries and no delay, and any other kind
 *       a fixed pool of five threads.</li>
 *   <li>{@link #onResponse} expects a {@link ResponseFilter} as target.</li>
 *   <li>{@link #onFailure}, {@link #onStop} and {@link #onSuccess} do nothing for kind
 *       {@code 3}; otherwise they post to the handler of the legacy detect service for kind
 *       {@code 5} and of the new detect service for any other kind.</li>
 * </ul>
 */
public final class DetectCallback implements ResponseListener, ReportCallback {
	/**
	 * Fixed at construction. 3 disables the report callbacks, 5 selects the legacy service, and
	 * any other value selects the new service.
	 */
	public final int kind;
	/**
	 * Left untyped, so every use casts it. A mismatch between kind and the stored object fails
	 * with ClassCastException.
	 */
	public Object target;

	/**
	 * Binds the callback to the given target.
	 */
	public DetectCallback(Object request, int type) {
		this.kind = type;
		this.target = request;
	}

	/**
	 * Constructor dispatch by {@link #kind}.
	 *
	 * @param kind {@code 2} = registry, {@code 4} = retry policy, otherwise a thread pool.
	 */
	public DetectCallback(int kind) {
		this.kind = kind;
		if (kind == 2) {
			this.target = new ResponseRegistry();
		} else if (kind == 4) {
			RetryPolicy policy = new RetryPolicy();
			policy.retries = 2;
			policy.delay = 0L;
			policy.tag = null;
			policy.extra = null;
			this.target = policy;
		} else {
			// target is still null inside a constructor, so this branch always creates a
			// five-thread pool from NamedThreadFactory(1).
			synchronized (this) {
				ExecutorService executor = (ExecutorService) this.target;
				if (executor == null) {
					executor = Executors.newFixedThreadPool(5,
							new NamedThreadFactory(1));
					this.target = executor;
				}
			}
		}
	}

	/**
	 * Parses the JSON response body and checks whether its {@code ret} field is {@code 0}.
	 * <p>
	 * Success is defined as the response being non-null, {@code isSuccess()} being
	 * {@code true}, and {@code body} being parseable JSON whose {@code ret} field equals
	 * {@code 0}. Any exception during parsing is treated as a failure.
	 */
	@Override
	public void onResponse(HttpResult response) {
		// Success needs ret to parse to exactly 0. A missing ret becomes an empty string, parseInt
		// throws, and code stays -1.
		boolean success = false;
		int code = -1;
		if (response != null && response.isSuccess()) {
			try {
				JSONObject json = new JSONObject(response.body);
				String retCodeStr = json.optString("ret");
				code = Integer.parseInt(retCodeStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (code == 0) {
				success = true;
			}
		}

		// The cast runs on every call, so target must be a ResponseFilter or null. On success a
		// null target fails when config is read.
		ResponseFilter filter = (ResponseFilter) this.target;
		if (success) {
			NetworkSender config = filter.config;
			if (config != null) {
				if (response != null) {
					String body = response.body;
					TextUtils.isEmpty(body);
				}
			}
		}
	}

	/**
	 * Sends message {@code 3} to the handler of the detect service.
	 * <p>
	 * Dispatch target selection:
	 * <ul>
	 *   <li>{@link #kind} == 3 → no-op</li>
	 *   <li>{@link #kind} == 5 → legacy detect service</li>
	 *   <li>otherwise → new detect service</li>
	 * </ul>
	 */
	@Override
	public void onFailure(NetResponse response) {
		if (this.kind == 3) {
			return;
		}

		// target must be a ServiceHolder whose task is a ServiceRef holding the service of the
		// type that kind selects.
		ServiceHolder holder = (ServiceHolder) this.target;
		if (this.kind == 5) {
			Object persistenceStore = ((ServiceRef) holder.task).service;
			CTINetDetectService store = (CTINetDetectService) persistenceStore;
			Handler handler = store.handler;
			// Message 3 is the same for failure and stop, so the service cannot tell them apart.
			handler.sendEmptyMessage(3);
		} else {
			Object persistenceStore = ((ServiceRef) holder.task).service;
			CTINetNewDetectService store = (CTINetNewDetectService) persistenceStore;
			Handler handler = store.handler;
			handler.sendEmptyMessage(3);
		}
	}

	/**
	 * Sends message {@code 3} to the handler of the detect service, with the same dispatch
	 * as {@link #onFailure}.
	 */
	@Override
	public void onStop(NetResponse response) {
		if (this.kind == 3) {
			return;
		}

		ServiceHolder holder = (ServiceHolder) this.target;
		if (this.kind == 5) {
			Object persistenceStore = ((ServiceRef) holder.task).service;
			CTINetDetectService store = (CTINetDetectService) persistenceStore;
			Handler handler = store.handler;
			handler.sendEmptyMessage(3);
		} else {
			Object persistenceStore = ((ServiceRef) holder.task).service;
			CTINetNewDetectService store = (CTINetNewDetectService) persistenceStore;
			Handler handler = store.handler;
			handler.sendEmptyMessage(3);
		}
	}

	/**
	 * Sends the {@link MessageResult#message} of the response to the handler of the detect
	 * service, with the same dispatch as {@link #onFailure}.
	 */
	@Override
	public void onSuccess(NetResponse response) {
		if (this.kind == 3) {
			return;
		}

		// The response must be a MessageResult; its message is sent as it is rather than copied
		// into a new Message.
		MessageResult result = (MessageResult) response;
		ServiceHolder holder = (ServiceHolder) this.target;
		if (this.kind == 5) {
			Object persistenceStore = ((ServiceRef) holder.task).service;
			CTINetDetectService store = (CTINetDetectService) persistenceStore;
			Handler handler = store.handler;
			// The legacy detect service is used only for kind 5.
			handler.sendMessage(result.message);
		} else {
			Object persistenceStore = ((ServiceRef) holder.task).service;
			CTINetNewDetectService store = (CTINetNewDetectService) persistenceStore;
			Handler handler = store.handler;
			handler.sendMessage(result.message);
		}
	}
}
