/*
 * Fetches a URL over HTTP and parses the whole response body as a single JSON object. It can be
 * used directly through fetchJson or handed to an executor as a Callable, whose call() returns the
 * same result. Malformed URLs, I/O errors and JSON parse errors are printed and turned into a null
 * result instead of being thrown.
 */
package cn.lanroren.anyhealthee.modules.walk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

class JsonUrlLoader implements Callable {
    /**
     * Stored as given and only parsed into a URL inside fetchJson, so a bad address surfaces as a
     * null result rather than at construction.
     */
    private String url;
    public JsonUrlLoader(String url){
        this.url = url;
    }

    public JSONObject fetchJson(){
        HttpURLConnection conn = null;
        InputStreamReader reader = null;
        JSONObject json = null;
        try{
            URL urlConn = new URL(this.url);
            conn = (HttpURLConnection) urlConn.openConnection();
            reader = new InputStreamReader(conn.getInputStream());
            BufferedReader jsonReader = new BufferedReader(reader);
            StringBuffer buffer = new StringBuffer();
            String line;
            // Lines are appended with no separator, so the newlines are dropped before parsing.
            while ((line = jsonReader.readLine()) != null) {
                buffer.append(line);
            }
            String jsonString = buffer.toString();
            json = new JSONObject(jsonString);
            return json;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs on both the successful return and the caught-error paths, so the connection and
            // reader are released either way.
            if(conn != null){
                conn.disconnect();
            }
            if(reader != null){
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after one of the three catches has run.
        return null;
    }
    @Override
    public Object call() {
        return fetchJson();
    }
}
