/*
 * Tests the SOAP call by standing up a local HTTP server on a free port that sums the numeric "a"
 * and "b" elements of the request body. The server replies with a SOAP envelope whose return
 * element holds the request's SOAPAction header, "=" and that sum.
 * DataSyncUtil.getGPSAttendanceWebServiceData must hand back that return text while the server
 * runs, and "failed" once it has stopped.
 */
package com.fenrovex.android;

import static org.junit.Assert.assertEquals;

import com.fenrovex.android.utils.DataSyncUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoapCallTest {

    @Test
    public void soapCallReturnsTheResultTextAndFailedWhenNothingAnswers() throws Exception {
        // Port 0 lets the OS choose a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/gps", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            String request = body.toString("UTF-8");
            // Answers the sum of the request's "a" and "b" parameters, echoing its SOAPAction.
            int sum = 0;
            // Matches elements named a or b (attributes allowed) whose content is all digits; with
            // the parameters below, 40 + 2 gives 42.
            Matcher m = Pattern.compile("<(a|b)[^>]*>(\\d+)</").matcher(request);
            while (m.find()) {
                sum += Integer.parseInt(m.group(2));
            }
            String reply = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<addResponse xmlns=\"http://ws.example/\"><return>"
                    + exchange.getRequestHeaders().getFirst("SOAPAction") + "=" + sum
                    + "</return></addResponse></soap:Body></soap:Envelope>";
            byte[] bytes = reply.getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", "text/xml");
            // The exact byte length is declared so the client reads a fixed-length body rather
            // than a chunked one.
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/gps";
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("a", "40");
        params.put("b", "2");
        try {
            // The expected text shows the SOAPAction the call sends: the namespace and method
            // joined by "/" and wrapped in double quotes.
            assertEquals("\"http://ws.example/add\"=42",
                    DataSyncUtil.getGPSAttendanceWebServiceData(url, "http://ws.example", "add", params));
        } finally {
            // stop(0) closes the port at once, so the second call below finds nothing listening.
            server.stop(0);
        }
        assertEquals("failed", DataSyncUtil.getGPSAttendanceWebServiceData(url, "http://ws.example", "add", params));
    }
}
