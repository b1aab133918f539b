/*
 * Stable integer values of priorities, as stored in the database and job extras.
 */
package priorities;

public final class PriorityMapping {
    private PriorityMapping() {
    }

    public static int toValue(Priority priority) {
        switch (priority) {
            case VERY_LOW:
                return 1;
            case HIGHEST:
                return 2;
            default:
                return 0;
        }
    }
}
