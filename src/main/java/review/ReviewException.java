package review;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

/** A failed review request. */
public final class ReviewException extends ApiException {
    public ReviewException(Status status) {
        super(status);
    }
}
