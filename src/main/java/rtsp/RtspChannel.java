/*
 * The session's TCP connection: write() sends one message; a reader thread splits what arrives into
 * messages (start line, headers, blank line, body) and posts each as DispatchTask(13) on the
 * session's handler.
 */
package rtsp;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.rtsp.dispatch.DispatchTask;
import collect.ImmutableList;
import media.ProtocolError;

public final class RtspChannel implements Closeable {
    private final RtspSession session;
    private final Socket socket;
    private final OutputStream out;
    private volatile boolean closed;

    public RtspChannel(RtspSession session) throws IOException {
        this.session = session;
        int port = session.uri.getPort() > 0 ? session.uri.getPort() : 554;
        socket = new Socket(session.uri.getHost(), port);
        out = socket.getOutputStream();
        Thread reader = new Thread(this::readLoop, "rtsp-reader");
        reader.setDaemon(true);
        reader.start();
    }

    public void write(List<String> lines) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            sb.append(lines.get(i));
            if (i < lines.size() - 1) {
                sb.append("\r\n");
            }
        }
        try {
            synchronized (out) {
                out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException e) {
            RtspSession.fail(session, new ProtocolError(e));
        }
    }

    private void readLoop() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            while (!closed) {
                String line = in.readLine();
                if (line == null) {
                    if (!closed) {
                        IOException eof = new IOException("Connection closed by server");
                        session.looper.post(() -> RtspSession.fail(session, new ProtocolError(eof)));
                    }
                    return;
                }
                if (line.isEmpty()) {
                    continue;
                }
                List<String> message = new ArrayList<>();
                message.add(line);
                int contentLength = 0;
                while ((line = in.readLine()) != null && !line.isEmpty()) {
                    message.add(line);
                    if (line.toLowerCase().startsWith("content-length:")) {
                        contentLength = Integer.parseInt(line.substring(15).trim());
                    }
                }
                message.add("");
                StringBuilder body = new StringBuilder();
                int read = 0;
                while (read < contentLength) {
                    int n = in.read();
                    if (n < 0) {
                        break;
                    }
                    body.append((char) n);
                    read += utf8Length((char) n);
                }
                message.add(body.toString());
                session.looper.post(new DispatchTask(13, session.dispatch, ImmutableList.copyOf(message)));
            }
        } catch (IOException e) {
            if (!closed) {
                session.looper.post(() -> RtspSession.fail(session, new ProtocolError(e)));
            }
        }
    }

    private static int utf8Length(char c) {
        if (c < 0x80) {
            return 1;
        }
        if (c < 0x800) {
            return 2;
        }
        if (Character.isSurrogate(c)) {
            return 2;
        }
        return 3;
    }

    @Override
    public void close() throws IOException {
        closed = true;
        socket.close();
    }
}
