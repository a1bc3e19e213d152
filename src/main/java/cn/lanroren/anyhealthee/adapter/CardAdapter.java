/*
 * Shows each card entry as a BridgeWebView that loads the page named in the card's GNCS query
 * string, with JavaScript and DOM storage on. Through the bridge, the page can ask for the stored
 * guid, read Authorize.FWSN, or open a path under Constant.WebRoot in BridgeWebViewActivity.
 * getView builds the whole web view on every call, registers the three handlers and the chrome
 * client, and gives two named cards fixed heights. It loads the url last. JavaScript alert and
 * confirm boxes are shown as app dialogs through the inner chrome client.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Authorize;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.web.BridgeWebViewActivity;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.control.BridgeWebView.BridgeHandler;
import cn.lanroren.control.BridgeWebView.BridgeWebView;
import cn.lanroren.control.BridgeWebView.CallBackFunction;
import cn.lanroren.control.BridgeWebView.DefaultHandler;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class CardAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Card rows as key/value maps: getView reads GNCS for the page address and GNMC to pick a
     * fixed height. The adapter holds the caller's list itself, so getCount follows any change the
     * caller makes to it.
     */
    private List<HashMap<String, String>> cards = null;

    private View.OnClickListener clickListener;

    /**
     * Preference store opened under a fixed name in the constructor; the getGUID handler reads its
     * guid entry, with an empty string as the default.
     */
    private ShareUtil shareUtil = null;

    public CardAdapter(Context context, List<HashMap<String, String>> listCards, View.OnClickListener listener){

        this.cards = listCards;
        this.context =context;
        if(listener!=null)
            this.clickListener = listener;
        inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        shareUtil = new ShareUtil(context,"SFAnyhealthEE");
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // each card gets a fresh view with its own web view
        convertView = inflater.inflate(R.layout.item_card, null);
        BridgeWebView webCard = (BridgeWebView) convertView.findViewById(R.id.webCard);

        WebSettings webSettings = webCard.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // A wide viewport together with overview mode lets the page lay out at its own width and
        // then be zoomed out to fit the card.
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);


        webCard.setDefaultHandler(new DefaultHandler());
        webCard.setWebChromeClient(new CardWebChromeClient());
        // The card's GNCS value is parsed as a query string, and only its url entry is used, as
        // the address loaded at the end of getView.
        final Hashtable<String, String>params = SFStringUtil.parseQueryString(cards.get(position).get("GNCS"));


        // When the origin check below fails, no reply is sent, so the page's callback for getGUID
        // is never called.
        webCard.registerHandler("getGUID", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Only the app's own pages get the session.
                if (webCard.showsOriginOf(Constant.WebRoot))
                    function.onCallBack(shareUtil.getStringValue("guid",""));
            }

        });

        webCard.registerHandler("getORGSN", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Answers with Authorize.FWSN for any page, with no origin check, unlike getGUID.
                function.onCallBack(Authorize.FWSN);
            }

        });

        webCard.registerHandler("goToURL", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {

                // data is appended to Constant.WebRoot as it stands, so the page must send a path
                // relative to that root; for data "a/b.html" the new screen opens WebRoot followed
                // by a/b.html.
                Intent intent = new Intent(context, BridgeWebViewActivity.class);
                intent.putExtra("url", Constant.WebRoot + data);
                context.startActivity(intent);
            }

        });

        // Only the two cards matched by name get a fixed height, given in dp and converted to
        // pixels; any other card keeps the height set in item_card.
        LinearLayout.LayoutParams llWebCardParams=null;
        if(cards.get(position).get("GNMC").equals("体重现状")) {

            llWebCardParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) SFMobileUtil.dip2px(context, 340));
            webCard.setLayoutParams(llWebCardParams);
        }
        else if(cards.get(position).get("GNMC").equals("健康晨报")){

            llWebCardParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) SFMobileUtil.dip2px(context, 403));
            webCard.setLayoutParams(llWebCardParams);
        }
        // The handlers are already registered at this point, so calls the page makes while loading
        // find them.
        webCard.loadUrl(params.get("url"));


        return convertView;
    }

    /**
     * Replaces the browser's alert and confirm boxes with the app's dialog, titled with the page
     * title and showing the page's message.
     */
    class CardWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {

            DialogUtil.showAlertDialog(context, R.mipmap.ic_launcher, view.getTitle(), message, false, true, false, new AlertDialogFragment.DialogOnClickListener() {
                @Override
                public void onPositiveClick() {
                    result.confirm();
                }

                @Override
                public void onNegativeClick() {

                }
            });

            // Returning true tells the WebView the app handles the box itself, so the script waits
            // until result is confirmed or cancelled.
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {

            DialogUtil.showAlertDialog(context, R.mipmap.ic_launcher, view.getTitle(), message, false, true, false, new AlertDialogFragment.DialogOnClickListener() {
                @Override
                public void onPositiveClick() {
                    result.confirm();
                }

                @Override
                public void onNegativeClick() {

                    // Cancelling makes the page's confirm() return false; confirming on the
                    // positive button makes it return true.
                    result.cancel();
                }
            });

            return true;
        }
    }
}
