/*
 * Runs stubs/ScoreServer.java in a separate JVM on a free port and points the game's HTTP proxy at
 * it. It then fills the top row of the score table and uploads it. Finally it reads the server's
 * upload list directly and compares the line the server recorded.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;

public class UploadTest {

    @Test
    public void theTopScoreReachesTheStandInServer() throws Exception {
        int port;
        // Binding port 0 makes the OS choose a free port, which is released again so the server
        // process can bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process server = new ProcessBuilder(java, "stubs/ScoreServer.java", "" + port).inheritIO().start();
        try {
            // The server starts asynchronously, so this polls with TCP connects until one succeeds
            // before anything is uploaded.
            Phone.waitFor(() -> {
                try (Socket probe = new Socket("127.0.0.1", port)) {
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }, 20000);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + port);
            Phone.startAtTitle();

            ScoreTable table = GameState.input.scoreTable;
            table.names[0] = "Zoë K&1";
            table.scores[0] = 1050;
            table.difficulties[0] = 1;
            table.levels[0] = 2;
            table.uploadScore();

            // NO_PROXY bypasses the proxy properties set above, and GET / returns the server's
            // list of uploads.
            HttpURLConnection list = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection(Proxy.NO_PROXY);
            try (InputStream in = list.getInputStream(); Scanner text = new Scanner(in, "UTF-8")) {
                // The server URL-decodes each field, so getting back the literal ë and & shows
                // that both survived the upload. The expected level=1 and diff=2 are the reverse
                // of the table's levels and difficulties values.
                assertEquals("game=dom2 phone=s40 name=Zoë K&1 score=1050 level=1 diff=2", text.nextLine());
            }
        } finally {
            server.destroy();
        }
    }
}
