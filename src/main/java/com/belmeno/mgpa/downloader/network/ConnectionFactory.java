/*
 * Makes download connections that all share one v_2 client, held in a static field of ClientHolder
 * and built when that class first loads.
 */
package com.belmeno.mgpa.downloader.network;

import rf.v_2;

public class ConnectionFactory implements IDownloadConnectionManager {
    public abstract static class ClientHolder {
        private static final v_2 client = new v_2();

        public static v_2 getClient() {
            return client;
        }
    }

    @Override
    public IDownloadConnection newDownloadConnection() {
        return new HttpDownloadConnection(ClientHolder.getClient());
    }
}
