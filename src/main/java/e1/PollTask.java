/* First poll of an OAuth return: runs the plugin's poll step for the login generation it was made for. */
package e1;

import app.msdk.MsdkLoginPlugin;

public final class PollTask implements Runnable {
    private final int generation;
    private final MsdkLoginPlugin plugin;

    public PollTask(int generation, MsdkLoginPlugin plugin) {
        this.generation = generation;
        this.plugin = plugin;
    }

    @Override
    public void run() {
        plugin.pollOauthReturn(generation, 0);
    }
}
