/*
 * Sends the app's HTTP GET, POST, PUT and DELETE requests, and appends one cached query string of
 * device, version, token and display-size parameters to each url that passes through
 * addCommonParams. setAppParams measures the display once and then builds that string, so the size
 * is included only if it was measured first. addCommonParams builds the string lazily from
 * applicationContext when it is still null, and throws when no context is known. The POST, PUT,
 * DELETE and multipart methods log failures and return null; the GET method and readUrl let
 * exceptions reach the caller.
 */
package com.midevan.community.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Display;

import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.os.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class CommunityHttpUtils {

    private static String TAG = "CommunityHttpUtils";

    /**
     * Set by init or by the first setAppParams; addCommonParams uses it to build the parameters
     * when none have been built yet.
     */
    public static Context applicationContext = null;

    /**
     * Zero means not yet measured; a zero value is left out of the query string.
     */
    private static int mDisplayWidth = 0;
    private static int mDisplayHeight = 0;

    /**
     * Shared by every request url; null until setContextParams runs, and afterwards rebuilt only
     * when forceUpdate is true.
     */
    private static String sContextParams = null;

    public static void init(Context appContext) {
        applicationContext = appContext;
    }

    /**
     * Record the display size and the basic parameters for our app that are
     * added to every request url
     * 
     * @param aActivity
     */
    public static void setAppParams(Activity aActivity) {
        setAppParams(aActivity, false);
    }

    /**
     * Record the display size and the basic parameters for our app that are
     * added to every request url
     * 
     * @param aActivity
     * @param forceUpdate
     */
    public static void setAppParams(Activity aActivity, boolean forceUpdate) {
        // A context already given to init is kept; this only fills in a missing one.
        if (applicationContext == null) {
            applicationContext = aActivity.getApplicationContext();
        }
        // The size must be recorded before the parameters are built, because setContextParams adds
        // width and height only when they are nonzero.
        setDisplayWidthAndHeight(aActivity);
        setContextParams(aActivity, forceUpdate);
    }

    private static void setDisplayWidthAndHeight(Activity activity) {
        // Measures only once: after both values are nonzero, later calls (even with forceUpdate)
        // keep the first size.
        if (mDisplayWidth == 0 || mDisplayHeight == 0) {

            // get activity geometry
            Display display = activity.getWindowManager().getDefaultDisplay();
            mDisplayWidth = display.getWidth();
            mDisplayHeight = display.getHeight();

        }
    }

    /**
     * Get Request
     * 
     * @param path
     * @throws ClientProtocolException
     * @throws IOException
     */
    public static HttpResponse sendHttpGetRequest(Context appContext, String path) throws ClientProtocolException, IOException {
        // Each call makes a new client, and any exception propagates to the caller.
        String s = addCommonParams(appContext, path);
        HttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(s);
        HttpResponse response = client.execute(request);
        return response;
    }

    public static HttpResponse sendHttpPostRequest(Context appContext, String url) throws UnsupportedEncodingException {
        HttpResponse response = null;
        try {
            String s = addCommonParams(appContext, url);
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpPost postMethod = new HttpPost(s);
            response = httpclient.execute(postMethod);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            response = null;
        } catch (Throwable t) {
            Log.e(TAG, t.getMessage());
        }
        return response;
    }

    /**
     * Post request
     * 
     * @param url
     * @param jsonString
     * @throws UnsupportedEncodingException
     */
    public static HttpResponse sendHttpPostRequest(Context appContext, String url, String jsonString)
            throws UnsupportedEncodingException {
        HttpResponse response = null;
        try {
            String s = addCommonParams(appContext, url);
            // The body is encoded as UTF-8 and marked as JSON on both the entity and the request
            // header.
            StringEntity stringEntity = new StringEntity(jsonString, "UTF-8");
            stringEntity.setContentType("application/json");
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpPost postMethod = new HttpPost(s);
            postMethod.addHeader("Content-Type", "application/json");
            postMethod.setEntity(stringEntity);
            response = httpclient.execute(postMethod);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            response = null;
        } catch (Throwable t) {
            Log.e(TAG, t.getMessage());
        }

        return response;
    }

    /**
     * Post request with multiple files
     * 
     * @param sUrl
     * @param params
     * @param files
     */
    public static String sendHttpPostRequest(String sUrl, Map<String, String> params, List<File> files) {
        // Unlike the other senders, this posts to sUrl as given, without the common parameters.
        // Each file becomes a part named file_0, file_1 and so on, carrying its full path as
        // filename, then each map entry becomes a plain field. The response body is returned with
        // CRLF after each line, or null on any exception.
        int bytesRead, bytesAvailable, bufferSize;
        byte[] buffer;
        int maxBufferSize = 1024 * 4;
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****************************************";
        StringBuffer content = new StringBuffer();
        HttpURLConnection con = null;
        DataOutputStream dos = null;
        FileInputStream fis = null;
        BufferedReader rd = null;
        try {
            URL url = new URL(sUrl);
            con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            dos = new DataOutputStream(con.getOutputStream());

            for (int i = 0; i < files.size(); i++) {
                fis = new FileInputStream(files.get(i));

                dos.writeBytes(twoHyphens + boundary + lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=\"file_" + i + "\";filename=\""
                        + files.get(i).getPath() + "\"" + lineEnd);
                dos.writeBytes(lineEnd);

                // Chunks are sized by available(), capped at 4096 bytes. For a 10000-byte file
                // whose available() reports the rest: 4096, 4096, 1808, then a size of 0, so read
                // returns 0 and the loop ends. An empty file writes an empty part.
                bytesAvailable = fis.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                buffer = new byte[bufferSize];

                bytesRead = fis.read(buffer, 0, bufferSize);
                while (bytesRead > 0) {
                    dos.write(buffer, 0, bytesRead);
                    bytesAvailable = fis.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fis.read(buffer, 0, bufferSize);
                }
                dos.writeBytes(lineEnd);

                // Closed before the next file is opened; the finally block closes the last one
                // again, which closeQuietly tolerates.
                fis.close();
            }

            // Fields follow all file parts; each value is written as raw text after a blank line.
            for (String key : params.keySet()) {
                String val = params.get(key);
                dos.writeBytes(twoHyphens + boundary + lineEnd);
                dos.writeBytes("Content-Disposition: form-data;name=\"" + key + "\"" + lineEnd + lineEnd + val);
                dos.writeBytes(lineEnd);
            }
            // The closing delimiter is the boundary with a trailing double hyphen.
            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            dos.flush();

            // The response is read only after the whole body has been flushed.
            rd = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String line;
            while ((line = rd.readLine()) != null) {
                content.append(line + lineEnd);
            }
            dos.close();
            rd.close();

        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        } finally {
            // Runs after the early returns as well, so the streams and connection are released on
            // failure too.
            IOUtils.closeQuietly(fis);
            IOUtils.closeQuietly(dos);
            IOUtils.closeQuietly(rd);
            if (con != null) {
                con.disconnect();
            }
        }
        return content.toString();
    }

    /**
     * Put request
     * 
     * @param url
     * @param jsonString
     * @throws UnsupportedEncodingException
     */
    public static HttpResponse sendHttpPutRequest(Context appContext, String url, String jsonString)
            throws UnsupportedEncodingException {
        // Same as the JSON POST, but sent as HttpPut.
        HttpResponse response = null;
        try {
            String s = addCommonParams(appContext, url);
            StringEntity stringEntity = new StringEntity(jsonString, "UTF-8");
            stringEntity.setContentType("application/json");
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpPut postMethod = new HttpPut(s);
            postMethod.addHeader("Content-Type", "application/json");
            postMethod.setEntity(stringEntity);
            response = httpclient.execute(postMethod);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            response = null;
        } catch (Throwable t) {
            Log.e(TAG, t.getMessage());
        }

        return response;
    }

    /**
     * Failures are logged and give null, like the POST variants.
     */
    public static HttpResponse sendHttpDeleteRequest(Context appContext, String path) {
        HttpResponse response = null;
        try {
            String s = addCommonParams(appContext, path);
            HttpClient client = new DefaultHttpClient();
            HttpDelete request = new HttpDelete(s);
            response = client.execute(request);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            response = null;
        } catch (Throwable t) {
            Log.e(TAG, t.getMessage());
        }
        return response;
    }

    /**
     * Builds key=value pairs joined by &. For example, a model string "Model X" is appended as
     * "model=Model%20X". Only the model goes through urlEncode; the other values are appended as
     * they are.
     */
    public static void setContextParams(Context aContext, boolean forceUpdate) {
        if (forceUpdate || sContextParams == null) {
            StringBuffer paramsToAdd = new StringBuffer();
            paramsToAdd.append("device_type=android");
            paramsToAdd.append("&platform=android");
            paramsToAdd.append("&app_store=");
            paramsToAdd.append(AppStoreUtils.getAppStore());
            paramsToAdd.append("&model=");
            paramsToAdd.append(urlEncode(Build.MODEL));
            paramsToAdd.append("&hardware_id=");
            paramsToAdd.append(DeviceUtils.getDeviceId(aContext));
            // If the package lookup fails, the version pair is left out without any log entry.
            try {
                String versionNumber = aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0).versionName;
                paramsToAdd.append("&version=");
                paramsToAdd.append(versionNumber);
            } catch (Exception e) {
            }
            paramsToAdd.append("&android_application_id=");
            paramsToAdd.append(aContext.getPackageName());

            // add the token
            String token = CommunitySharedPreferences.getToken(aContext);
            // With no stored token the token pair is omitted, so requests go out without one.
            if (token != null) {
                paramsToAdd.append("&token=");
                paramsToAdd.append(token);
            }

            if (mDisplayWidth != 0) {
                paramsToAdd.append("&width=");
                paramsToAdd.append(mDisplayWidth);
            }

            if (mDisplayHeight != 0) {
                paramsToAdd.append("&height=");
                paramsToAdd.append(mDisplayHeight);
            }
            // Cached: a token or size that changes later is picked up only by a call with
            // forceUpdate true.
            sContextParams = paramsToAdd.toString();
            // keep the auth token out of the log
            String loggedParams = (token != null && token.length() > 0) ? sContextParams.replace(token, "***") : sContextParams;
            Log.w(TAG, "Context params: " + loggedParams);
        }
    }

	/**
	 * Add the basic parameters for our app and return a new url that includes
	 * those parameters
	 * 
	 * @param appContext
	 * @param url
	 */
	public static String addCommonParams(Context appContext, String url) {
		return addCommonParams(url);
	}
	
	/**
	 * Add the basic parameters for our app and return a new url that includes
	 * those parameters
	 * 
	 * @param url
	 */
	public static String addCommonParams(String url) {
		// Builds the parameters on first use when a context is known, so callers need not call
		// setAppParams beforehand.
		if(sContextParams == null && applicationContext != null){
		    setContextParams(applicationContext,true);
		}
		
		// With neither cached parameters nor a context, no url can be built, so the caller must
		// run init or setAppParams first.
		if(sContextParams == null){
		    throw new RuntimeException("Context Params are null - setContextParams not called");
		}
		
		String s = null;
		// Uses & when the url already has a query and ? otherwise. For example, "a/b" becomes
		// "a/b?device_type=android..." and "a/b?x=1" becomes "a/b?x=1&device_type=android...".
		if(url.indexOf("?") != -1){
		    s = url + "&" + sContextParams;
		}else{
		    s = url + "?" + sContextParams;
		}
		// the context params carry the auth token, so only the base url is logged
		Log.w(TAG, url);
		return s;
	}

    /**
     * Reads the whole entity line by line with the default charset, joins the lines with newlines
     * and trims the ends. A null response or entity raises NullPointerException, which is caught,
     * so the result is null.
     */
    public static String getStringFromResponse(HttpResponse response) {
        try {
            InputStream is = response.getEntity().getContent();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String str;
            while ((str = br.readLine()) != null) {
                sb.append(str + "\n");
            }
            String s = sb.toString().trim();
            is.close();
            return s;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (Throwable t) {
            Log.e(TAG, t.getMessage(), t);
        }
        return null;
    }

    /**
     * Escapes spaces, ampersands and plus signs for use in a url.
     * 
     * @param str
     */
    public static String urlEncode(String str) {
        // replaceAll takes regular expressions, so & and + are escaped as patterns. Spaces are
        // replaced first, and the later patterns never match the inserted %, digits or letters.
        // For example, "A B+C" becomes "A%20B%2BC". All other characters pass through unchanged.
        return str.replaceAll(" ", "%20").replaceAll("\\&", "%26").replaceAll("\\+", "%2B");
    }

	/**
	 * Plain GET without the common parameters; each line, including the last, gets a trailing
	 * newline, and exceptions reach the caller.
	 */
	public static String readUrl(String aUrl) throws IOException {
		URL url = new URL(aUrl);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		BufferedReader bufferReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
		StringBuilder stringBuilder = new StringBuilder();
		String line = null;
		while ((line = bufferReader.readLine()) != null) {
			stringBuilder.append(line).append('\n');
		}

		// close the connection (inputstream), so that we don't have too many
		// open connections. After this, our connection can't be used
		con.disconnect();

		// buffered reader
		bufferReader.close();

		return new String(stringBuilder);
	}
}
