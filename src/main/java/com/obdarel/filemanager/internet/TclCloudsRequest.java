/*
 * Issues three HTTP GET requests through VolleyUtil and reports each outcome to the single
 * ResponseListener; the URLs come from the shared TclCloudsUrlBuilder singleton. The preference
 * and ad-list calls pass the body through formatResultData, which parses a JSON envelope with Gson
 * and, on status 0, decrypts and decompresses its data field. The switch call forwards the raw
 * body. A network error is delivered as a null result. Nothing is delivered if no listener is set
 * when the response arrives.
 */
package com.obdarel.filemanager.internet;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.obdarel.filemanager.bean.resp.TclCloudsResult;
import com.obdarel.filemanager.log.Logger;
import com.obdarel.filemanager.utils.EncryptCompressUtils;
import com.obdarel.filemanager.utils.LogUtils;

public class TclCloudsRequest {

    private TclCloudsUrlBuilder mUrlBuilder;
    private ResponseListener mListener;
    private Gson gson = new Gson();

    public TclCloudsRequest() {
        this.mUrlBuilder = TclCloudsUrlBuilder.getInstance();
    }

    /**
     * The listener is read only when a response arrives, so the latest one set before then
     * receives every pending result.
     */
    public void setResponseListener(ResponseListener listener) {
        mListener = listener;
    }

    public void requestTclCloudsPref(String keys) {
        // With null or empty keys no request is made and the listener is never called.
        if (keys == null || keys.equals("")) {
            return;
        }
        VolleyUtil.getStringData(mUrlBuilder.tclCloudsAdPrefUrl(keys), new VolleyResponseListener<String>() {
            @Override
            public void successResponse(String response) {
                // The result may be null after a parse failure, an empty string, or the decoded
                // text.
                String resultStr = formatResultData(response);
                if (mListener != null) {
                    Logger.log("filemanagertest", "successResponse: " + resultStr);
                    mListener.onResponse(resultStr);
                }
            }

            @Override
            public void errorReponse(VolleyError error) {
                if (mListener != null) {
                    Logger.log("filemanagertest", "errorReponse: ");
                    mListener.onResponse(null);
                }
            }
        });
    }

    public void requestTclCloudsADList(String pkgName, int position, String country, String version) {
        VolleyUtil.getStringData(mUrlBuilder.tclCloudsAdListUrl(pkgName, position, country, version), new VolleyResponseListener<String>() {
            @Override
            public void successResponse(String response) {
                String resultStr = formatResultData(response);
                if (mListener != null) {
                    mListener.onResponse(resultStr);
                }
            }

            @Override
            public void errorReponse(VolleyError error) {
                if (mListener != null) {
                    mListener.onResponse(null);
                }
            }
        });
    }

    public void requestTclCloudAdSwitch() {
        VolleyUtil.getStringData(mUrlBuilder.tclCloudAdSwitchUrl(), new VolleyResponseListener<String>() {
            @Override
            public void successResponse(String response) {
                // This body is forwarded as received, without the envelope parsing and decryption
                // used by the other two requests.
                if (mListener != null) {
                    mListener.onResponse(response);
                }
            }

            @Override
            public void errorReponse(VolleyError error) {
                if (mListener != null) {
                    mListener.onResponse(null);
                }
            }
        });
    }

    /**
     * Parses the envelope and returns one of three things: null if Gson throws, the decoded data
     * on status 0, or an empty string otherwise.
     */
    public String formatResultData(String originData) {
        TclCloudsResult mTclCloudsResult = null;
        try {
            mTclCloudsResult = gson.fromJson(originData, TclCloudsResult.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("FileManager", "Vendor clouds result data = " + originData);
            return null;
        }
        String data = "";
        // A null result from Gson, as well as any non-zero status, falls through to return the
        // still-empty data.
        if (mTclCloudsResult != null && mTclCloudsResult.getStatus() == 0) {  // success
            String resultData = "";
            try {
                data = mTclCloudsResult.getData();
                String originAdData = EncryptCompressUtils.decryptUncompress(data, "DECRYPT_KEY_PLACEHOLDER");
                // Keeps text up to and including the last closing brace, so "{...}" followed by
                // padding becomes "{...}". With no brace, lastIndexOf gives -1 and the substring
                // is empty.
                resultData = originAdData.substring(0, originAdData.lastIndexOf("}") + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If decryption or trimming throws, resultData stays empty and an empty string is
            // returned.
            return resultData;
        }
        return data;
    }

    public interface ResponseListener {
        void onResponse(String jsonResult);
    }
}
