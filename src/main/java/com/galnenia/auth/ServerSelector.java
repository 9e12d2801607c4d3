/*
 * Picks the first reachable server by probing health-check URLs in order, then stores the matching
 * auth and integration base URLs for other code to read. Each environment's three arrays are
 * paired by index: the alive URL at position i vouches for auth URL i and integration URL i, so
 * their orders must stay aligned and their lengths equal. useTestServer switches between the
 * production and test sets and only takes effect on the next selectServer call.
 */
package com.galnenia.auth;

import com.galnenia.auth.util.ApiClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class ServerSelector
{

    private final String[] prodAliveUrls = { "https://common.service.example/alive.json","https://common-alt.service.example/alive.json","https://common-06.service.example/alive.json"};
    private final String[] testAliveUrls = { "https://common-test.service.example/alive.json","https://common-alt-test.service.example/alive.json","https://common-06-test.service.example/alive.json"};
    private final String[] prodAuthUrls = { "https://auth.service.example","https://auth-alt.service.example","https://auth-06.service.example"};
    private final String[] testAuthUrls = { "https://api-test.service.example","https://auth-alt-test.service.example","https://auth-06-test.service.example"};
    private final String[] prodIntegrationUrls = { "https://integration.service.example","https://integration-alt.service.example","https://integration-06.service.example"};
    private final String[] testIntegrationUrls = { "https://integration-test.service.example","https://integration-alt-test.service.example","https://integration-06-test.service.example"};

    boolean useTestServer = false;

    String selectedAuthUrl;
    String selectedIntegrationUrl;
    /**
     * A probe counts as alive only on HTTP 200 within 3-second connect and read timeouts. The body
     * is read fully and logged but never parsed, and any exception, including a timeout, counts as
     * dead.
     */
    private boolean isServerAlive(String urlstr) {
        ApiClient.log("tryGetHTTPStatus200=" + urlstr);
        //200以外は死亡とする
        boolean status = false;
        StringBuilder sb = new StringBuilder();
        HttpURLConnection http = null;
        try {
            http = (HttpURLConnection) (new URL(urlstr).openConnection());

            String content = null;
            InputStreamReader inStream = null;
            BufferedReader inData = null;


            http.setConnectTimeout(3000);
            http.setReadTimeout(3000);

            http.setRequestProperty("User-Agent", ApiClient.getUserAgent());
            // Reading request properties has to happen before connect, because HttpURLConnection
            // throws IllegalStateException once connected.
            ApiClient.log("UserAgent Write:" + http.getRequestProperties().get("User-Agent").toString());

            http.connect();
            if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
                ApiClient.log("tryGetHTTPStatus200 Error:" + urlstr + "," + http.getResponseCode());
                status = false;
            } else {
                inStream = new InputStreamReader(http.getInputStream());
                inData = new BufferedReader(inStream);

                while ((content = inData.readLine()) != null) {
                    sb.append(content);
                }
                status = true;
            }

        } catch (Exception e) {
            if (GalneniaAccount.getInstance().debugOutput) {
                e.printStackTrace();
            }
            status = false;
        } finally {
            if (http != null) {
                http.disconnect();
            }

        }
        if (status) {
            ApiClient.log("tryGetHTTPStatus200 Success=" + sb);
        }
        return status;
    }

    void selectServer(){
        String[] aliveUrls;
        String[] authUrls;
        String[] integrationUrls;

        if (useTestServer){
            aliveUrls = testAliveUrls;
            authUrls = testAuthUrls;
            integrationUrls = testIntegrationUrls;
        }
        else{
            aliveUrls = prodAliveUrls;
            authUrls = prodAuthUrls;
            integrationUrls = prodIntegrationUrls;
        }

        int index=0;
        boolean selected = false;
        // Both URLs are assigned before each probe. If the first server is dead and the second
        // alive, index 1 is kept; if all three fail, the last pair stays selected rather than
        // none.
        for (String url:aliveUrls){
            selectedAuthUrl = authUrls[index];
            selectedIntegrationUrl = integrationUrls[index];
            if (isServerAlive(url)){
                selected = true;
                break;
            }
            index++;
        }
        StringBuilder msg;

        // Success and total failure differ only in this log label, and the selected URLs are set
        // either way.
        if (selected){
            msg = new StringBuilder("SelectedServer:");
        }
        else{
            msg = new StringBuilder("SelectedServer[AllDead]:");
        }
        msg.append(selectedAuthUrl);
        msg.append(",");
        msg.append(selectedIntegrationUrl);

        ApiClient.log(msg.toString());
    }
}
