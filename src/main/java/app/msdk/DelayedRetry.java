/*
 * Holds an OAuth poll id and attempt count captured when the retry was scheduled, and passes them
 * back to pollOauthReturn when run. Polling can therefore continue from a later handler callback
 * without shared counters.
 */
package app.msdk;

/**
 * Runs the next OAuth-return poll; action 1 repeats the same attempt, the others advance it.
 */
public final class DelayedRetry implements Runnable {
    public final int action;
    public final MsdkLoginPlugin login;
    /**
     * Passed unchanged to pollOauthReturn in every branch.
     */
    public final int id;
    public final int count;

    public DelayedRetry(MsdkLoginPlugin login, int id, int count, int action) {
        this.action = action;
        this.login = login;
        this.id = id;
        this.count = count;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: {
                MsdkLoginPlugin login = this.login;
                int id = this.id;
                int count = this.count;
                String wechatLaunchExtInfo = MsdkLoginPlugin.wechatLaunchExtInfo;
                // A count of 3 becomes a poll with count 4.
                login.pollOauthReturn(id, count + 1);
                return;
            }
            case 1: {
                MsdkLoginPlugin login = this.login;
                int id = this.id;
                int count = this.count;
                String wechatLaunchExtInfo = MsdkLoginPlugin.wechatLaunchExtInfo;
                // A count of 3 is polled again as 3, repeating the attempt.
                login.pollOauthReturn(id, count);
                return;
            }
            default: {
                MsdkLoginPlugin login = this.login;
                int id = this.id;
                int count = this.count;
                String wechatLaunchExtInfo = MsdkLoginPlugin.wechatLaunchExtInfo;
                // Same as action 0: the count grows by one.
                login.pollOauthReturn(id, count + 1);
                return;
            }
        }
    }
}
