package rf;

/** The HTTP client of the downloader: connect and read timeouts for its calls (ms). */
public final class v_2 {
    public int connectTimeout = 15000;
    public int readTimeout = 15000;
}
