package jp.cybevel.ebookset.app1.creatine7;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.task.EnterContactTask;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class EBookMainTop extends EBookBaseFragmentActivity
    implements EBookMenuInterface
		{

    private ImageView mLayTop;
    private Handler mBoardHandler;

    private ImageView mImageViewLogo;
    private TextView mTxtEnterTitle;
    private LinearLayout  layWebview;
    private ScrollView layEnterScv;
    private RelativeLayout layTopLogo;

    RelativeLayout layEnterprTop;
    private boolean mustInsideWebview=false;

    private enum LAYOUT_TYPE {
        TOP,
        LIBRARY,
        MYLIB,
        MYLIB_EDIT,
        LINEUP,
        CATEGORY,
        SEARCH,
        MOVIE,
        BOARD,
        COMPANYINFO,
        REPRESENT,
        ENTERPRISE,
        QUICK
    }

    public void showLink(String previewTitle, boolean mustInsideWebview1) {
        Log.d("url ", DataManager.getLinkHp());

        // Links of the form line.me/ti/p/ are handed to the messenger app named in setPackage. If
        // it is not installed, ActivityNotFoundException opens its store page instead, so these
        // links never reach the WebView.
        if(DataManager.getLinkHp().startsWith("http://line.me/ti/p/") || DataManager.getLinkHp().startsWith("https://line.me/ti/p/")){
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(DataManager.getLinkHp())).setPackage("jp.naver.line.android"));
            } catch (ActivityNotFoundException ex) {
                EBookUtil.startApplicationMarket(this,"jp.naver.line.android");
            }
            return;
        }

        // When the web type is "1" the link opens in an external browser. The field
        // mustInsideWebview overrides that, but it is reset just below, so it only holds for one
        // call.
        if (!mustInsideWebview && DataManager.getWebType().equals("1")) {
            startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(DataManager.getLinkHp())));
            return;
        }
        // The flag is cleared here, so the next call falls back to the web-type rule unless it is
        // set again.
        mustInsideWebview=false;

        // The enterprise area is cleared and switched to ENTERPRISE before its views are made
        // visible. Without that, whatever the previous layout left behind would show under the web
        // view.
        clearEnterprise();
        setLayout(LAYOUT_TYPE.ENTERPRISE);

        mTxtEnterTitle.setText(previewTitle);

        layWebview.setVisibility(View.VISIBLE);
        layEnterScv.setVisibility(View.GONE);
        layEnterprTop.setVisibility(View.VISIBLE);


        final Button btnLeftWebview=(Button)findViewById(R.id.btn_left_webview);
        final Button btnLeftWebview1=(Button)findViewById(R.id.btn_left_webview1);
        final Button btnRightWebview=(Button)findViewById(R.id.btn_right_webview);
        final Button btnReloadWebview=(Button)findViewById(R.id.btn_reload_webview);

        btnLeftWebview.setVisibility(View.VISIBLE);
        btnRightWebview.setVisibility(View.VISIBLE);
        btnReloadWebview.setVisibility(View.VISIBLE);
        btnLeftWebview1.setVisibility(View.VISIBLE);

        // FIT_XY stretches the downloaded logo to fill the header bar whatever the bitmap's aspect
        // ratio.
        mImageViewLogo.setScaleType(ImageView.ScaleType.FIT_XY);
        // The logo header is only considered when the caller asks for it. The re-entry after the
        // contacts permission is granted passes false, so that path always hides the logo.
        if(mustInsideWebview1)
        {
            try
            {
                JSONObject ob=getJsonArrayTopLogoContent(getApplicationContext());
                // With enable "1" the enterprise header is replaced by the logo bar using
                // top_logo2, and arrow_color chooses white or black for the second back button.
                // With "2" the logo bar uses top_logo and that back button is hidden. Any other
                // value, or a missing key, which raises JSONException, hides the logo bar.
                if (ob.getString("enable").equals("1"))
                {
                    layEnterprTop.setVisibility(View.GONE);
                    layTopLogo.setVisibility(View.VISIBLE);

                    EBookAddData obj = EBookAddData.getIns();
                    // The bitmap arrives through a callback, so the logo stays blank until the
                    // download returns.
                    EBookUtil.startThreadForBitmapResponse(obj.getUrlImage("top_logo2"), obj.getParamImage(), null
                            , new EBookUtil.RunnableWithBitmapResponse() {
                                @Override
                                public boolean run(Bitmap bitmap) {
                                    mImageViewLogo.setImageBitmap(bitmap);
                                    return true;
                                }
                            }, true);

                    if (ob.getString("arrow_color").equals("1")) {
                        btnLeftWebview1.setTextColor(Color.parseColor("#ffffff"));

                    } else {
                        btnLeftWebview1.setTextColor(Color.parseColor("#000000"));
                    }
                }
                else if (ob.getString("enable").equals("2"))
                {
                    layTopLogo.setVisibility(View.VISIBLE);
                    btnLeftWebview1.setVisibility(View.GONE);

                    EBookAddData obj = EBookAddData.getIns();
                    EBookUtil.startThreadForBitmapResponse(obj.getUrlImage("top_logo"), obj.getParamImage(), null
                            , new EBookUtil.RunnableWithBitmapResponse() {
                                @Override
                                public boolean run(Bitmap bitmap) {
                                    mImageViewLogo.setImageBitmap(bitmap);
                                    return true;
                                }
                            }, true);
                }
                else {
                    layTopLogo.setVisibility(View.GONE);
                }
            }
            catch (JSONException ex)
            {
                layTopLogo.setVisibility(View.GONE);
                ex.printStackTrace();
            }
        }
        else
        {
            layTopLogo.setVisibility(View.GONE);
        }


        String COLOR_ENABLE="#000000";
        String COLOR_DISABLE="#818181";

        // On the dark themes "black" and "walnut", enabled arrows are drawn white. Every other
        // theme keeps black, and the disabled grey is the same for all themes.
        switch(EBookEnterpr.themeColor)
        {
            case "black":
            case "walnut":
                COLOR_ENABLE="#ffffff";
                break;
        }


        this.layWebview.setBackgroundColor(Color.parseColor("#ffffff"));


        // These final copies exist so the anonymous clients below can capture the colours and the
        // title.
        final String COLOR_ENABLE_TEMP=COLOR_ENABLE;
        final String COLOR_DISABLE_TEMP=COLOR_DISABLE;
        final String previewTitleTemp=previewTitle;

        // Old WebViews are removed first. Each call adds a new one, so without this, repeated
        // calls would stack several views in the container.
        layWebview.removeAllViews();


        // When this returns true the method returns without reaching the WebView setup further
        // down. The first runnable keeps the title in the field so that
        // onGrantedPermissionReadContacts can call showLink again with it. The second runnable
        // builds a WebView with the same setup as the code after this block.
        if(processForPermissionIfDenied(Build.VERSION_CODES.O,
                Manifest.permission.READ_CONTACTS, 7002,new Runnable() {
                    @Override
                    public void run() {

                        EBookMainTop.this.previewTitle=previewTitleTemp;
                    }
                },R.string.permission_web_view_0,new Runnable() {
                    @Override
                    public void run() {

                        // This view gets no explicit layout params, unlike the one built below.
                        final WebView webview=new WebView(EBookMainTop.this);
                        layWebview.addView(webview);

                        WebSettings websetting=webview.getSettings();
                        websetting.setJavaScriptEnabled(true);// enable javascript
                        websetting.setUseWideViewPort(true);
                        websetting.setLoadWithOverviewMode(true);
                        websetting.setBuiltInZoomControls(true);
                        websetting.setDisplayZoomControls(false);

                        // Media can autoplay without a tap.
                        webview.getSettings().setMediaPlaybackRequiresUserGesture(false);
                        webview.setWebChromeClient(new WebChromeClient(){
                            public boolean onJsAlert(WebView view,String url,String message,final JsResult result)
                            {
                                return super.onJsAlert(view, url, message, result);
                            }
                        });
                        webview.getSettings().setDomStorageEnabled(true);


                        final String COLOR_ENABLE=COLOR_ENABLE_TEMP;
                        final String COLOR_DISABLE=COLOR_DISABLE_TEMP;

                        webview.setWebViewClient(new WebViewClient() {
                            // A single dialog is created lazily and reused for every page in this
                            // client. onPageFinished dismisses it without a null check, so it
                            // relies on onPageStarted having run first.
                            ProgressDialog prDialog;
                            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                Log.e("EBookMainTop","onPageStarted + "+url);
                                //Show loader on url load
                                if (prDialog == null) {
                                    prDialog = new ProgressDialog(EBookMainTop.this,R.style.pro_trans);
                                }
                                prDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                prDialog.show();
                                // The arrow colours are refreshed on both start and finish,
                                // because canGoBack and canGoForward change as history grows.
                                setBtnLeftRightWebViewColor(view, btnLeftWebview,btnRightWebview, COLOR_ENABLE, COLOR_DISABLE);
                            }

                            public void onPageFinished(WebView view, String url) {
                                // Hide the loader after page has loaded
                                prDialog.dismiss();
                                setBtnLeftRightWebViewColor(view, btnLeftWebview,btnRightWebview, COLOR_ENABLE, COLOR_DISABLE);
                            }
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
                            {

                                // The decision uses the page the view is currently showing,
                                // through view.getUrl(), rather than the target in the request.
                                Uri url=Uri.parse(view.getUrl());
                                String urlTemp=url.toString();

                                Log.e("EBookMainTop","shouldOverrideUrlLoading + "+urlTemp);

                                if(urlTemp!=null && urlTemp.startsWith("intent://"))
                                {
                                    try
                                    {
                                        Intent intent1 = Intent.parseUri
                                                (urlTemp,Intent.URI_INTENT_SCHEME);
                                        intent1.addCategory(Intent.CATEGORY_BROWSABLE);
                                        intent1.setComponent(null);
                                        intent1.setSelector(null);

                                        if (getPackageManager().
                                                getLaunchIntentForPackage(intent1.getPackage()) != null)
                                        {
                                            startActivity(intent1);
                                        }
                                        else
                                        {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse(
                                                    "market://details?id="+ intent1.getPackage()));
                                            startActivity(intent);
                                        }
                                        return true;
                                    }
                                    catch (Exception e1)
                                    {
                                        e1.printStackTrace();
                                        // If parsing or launching fails, the default handling
                                        // decides what the WebView does.
                                        return super.shouldOverrideUrlLoading(view, request);
                                    }
                                }

                                // Links ending in .mp3, and below in .mp4 or .3gp, go to an
                                // external player by MIME type. The match is on the suffix only,
                                // so a query string after the extension defeats it.
                                if(urlTemp.endsWith(".mp3"))
                                {
                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.parse(urlTemp), "audio/*");
                                    view.getContext().startActivity(intent);
                                    return true;
                                }
                                else if(urlTemp.endsWith(".mp4") || urlTemp.endsWith(".3gp"))
                                {
                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.parse(urlTemp), "video/*");
                                    view.getContext().startActivity(intent);
                                    return true;
                                }
                                return super.shouldOverrideUrlLoading(view, urlTemp);
                            }
                        });

                        webview.loadUrl(DataManager.getLinkHp());
                        // Remote WebView inspection is switched on only when the app is built
                        // debuggable, and only on API 19 or later, where the call exists.
                        if (Build.VERSION.SDK_INT >= 19)
                        {
                            if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                            {
                                WebView.setWebContentsDebuggingEnabled(true);
                            }
                        }
                        // ボタンアクション
                        btnLeftWebview.setTextColor(Color.parseColor("#818181"));
                        btnLeftWebview.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                webview.goBack();
                            }
                        });
                        btnLeftWebview1.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                webview.goBack();
                            }
                        });
                        btnRightWebview.setTextColor(Color.parseColor("#818181"));
                        btnRightWebview.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                webview.goForward();
                            }
                        });
                        btnReloadWebview.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                webview.reload();

                            }
                        });
                    }
                }))
        {

            return;
        }


        // This path fills the container with MATCH_PARENT and paints white, which avoids a flash
        // while the first page loads.
        final WebView webview=new WebView(this);
        webview.setBackgroundColor(Color.parseColor("#ffffff"));
        webview.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layWebview.addView(webview);

        WebSettings websetting=webview.getSettings();
        websetting.setJavaScriptEnabled(true);// enable javascript
        websetting.setUseWideViewPort(true);
        websetting.setLoadWithOverviewMode(true);
        websetting.setBuiltInZoomControls(true);
        websetting.setDisplayZoomControls(false);

        webview.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webview.setWebChromeClient(new WebChromeClient(){
            public boolean onJsAlert(WebView view,String url,String message,final JsResult result)
            {
                return super.onJsAlert(view, url, message, result);
            }
        });
        // beforeTelUrl is reset for each new view, so a tel: link can never return to a page from
        // an earlier link.
        beforeTelUrl="";

        webview.setWebViewClient(new WebViewClient() {
            ProgressDialog prDialog;
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e("EBookMainTop","onPageStarted + "+url);
                //Show loader on url load
                if (prDialog == null) {
                    prDialog = new ProgressDialog(EBookMainTop.this,R.style.pro_trans);
                }
                prDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                prDialog.show();
                setBtnLeftRightWebViewColor(view, btnLeftWebview,btnRightWebview, COLOR_ENABLE_TEMP, COLOR_DISABLE_TEMP);

                if(url !=null && url.startsWith("intent://"))
                {
                    try
                    {
                        Intent intent = Intent.parseUri(url,Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);

                        if (getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null)
                        {
                            startActivity(intent);
                        }
                        else
                        {
                            Intent intent1 = new Intent(Intent.ACTION_VIEW);
                            intent1.setData(Uri.parse("market://details?id="+ intent.getPackage()));
                            startActivity(intent1);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else if(url !=null && url.contains("tel:") && url !=null)
                {
                    try
                    {
                        if(url !=null && !"".equals(url))
                        {
                            Uri uri = Uri.parse(url);
                            Intent it = new Intent(Intent.ACTION_DIAL, uri);
                            startActivity(it);
                            // return to the page shown before the tel: link
                            webview.loadUrl(beforeTelUrl);
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }

            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {

                Uri url = Uri.parse(view.getUrl());
                String urlTemp = url.toString();
                Log.e("EBookMainTop", "shouldOverrideUrlLoading + " + urlTemp);


                if (urlTemp != null && urlTemp.startsWith("intent://")) {
                    try {
                        Intent intent1 = Intent.parseUri
                                (urlTemp, Intent.URI_INTENT_SCHEME);
                        intent1.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent1.setComponent(null);
                        intent1.setSelector(null);

                        if (getPackageManager().
                                getLaunchIntentForPackage(intent1.getPackage()) != null) {
                            startActivity(intent1);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(
                                    "market://details?id=" + intent1.getPackage()));
                            startActivity(intent);
                        }
                        return true;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        return super.shouldOverrideUrlLoading(view, request);
                    }

                }

                if(urlTemp.endsWith(".mp3"))
                {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(urlTemp), "audio/*");
                    view.getContext().startActivity(intent);
                    return true;
                }
                else if(urlTemp.endsWith(".mp4") || urlTemp.endsWith(".3gp"))
                {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(urlTemp), "video/*");
                    view.getContext().startActivity(intent);
                    return true;
                }

                // Only URLs left for the WebView to load are recorded. Intent and media links
                // return before this line, so they never become the page a tel: link returns to.
                beforeTelUrl=urlTemp;

                return super.shouldOverrideUrlLoading(view, urlTemp);
            }

            public void onPageFinished(WebView view, String url) {
                // Hide the loader after page has loaded
                prDialog.dismiss();
                setBtnLeftRightWebViewColor(view, btnLeftWebview,btnRightWebview, COLOR_ENABLE_TEMP, COLOR_DISABLE_TEMP);

            }
        });


        webview.loadUrl(DataManager.getLinkHp());
        if (Build.VERSION.SDK_INT >= 19)
        {
            if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        // ボタンアクション

        btnLeftWebview.setTextColor(Color.parseColor("#818181"));
        btnRightWebview.setTextColor(Color.parseColor("#818181"));
        btnLeftWebview.setTextColor(Color.parseColor("#818181"));
        btnLeftWebview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                webview.goBack();
            }
        });
        btnLeftWebview1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                webview.goBack();
            }
        });
        btnRightWebview.setTextColor(Color.parseColor("#818181"));
        btnRightWebview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                webview.goForward();
            }
        });
        btnReloadWebview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                webview.reload();

            }
        });

    }

    /**
     * The isOnly flag is passed to the survey screen as an extra of the same name.
     */
    private void startSurveyActivity(boolean isOnly) {
        startActivity(new Intent(this, EBookSurveyActivity.class).putExtra("isOnly", isOnly));
    }


    private void setBtnLeftRightWebViewColor(ViewGroup view,Button btnLeftWebview,Button btnRightWebview
            , String COLOR_ENABLE,String COLOR_DISABLE)
    {
        if (view instanceof WebView) {
            WebView webview=(WebView)view;
            final boolean canGoBack=webview.canGoBack();
            final boolean canGoForward=webview.canGoForward();


            // The names are swapped relative to their values. blodNomal holds BOLD, so an arrow
            // that can navigate is drawn bold, and one that cannot is drawn normal.
            int blodNomal=Typeface.BOLD;
            int blodBold=Typeface.NORMAL;

            btnLeftWebview.setTextColor(Color.parseColor(canGoBack?COLOR_ENABLE:COLOR_DISABLE));
            btnLeftWebview.setTypeface(Typeface.defaultFromStyle(canGoBack?blodNomal:blodBold));

            btnRightWebview.setTextColor(Color.parseColor(canGoForward?COLOR_ENABLE:COLOR_DISABLE));
            btnRightWebview.setTypeface(Typeface.defaultFromStyle(canGoForward?blodNomal:blodBold));

        }
        else
        {
            // Any view that is not a WebView leaves the arrows unchanged and is only logged.
            EBookUtil.LogE("EBookMainTop","error setBtnLeftRightWebViewColor "+view);

        }
    }


    // 電話を発信
    public void exeContactTel(){
        try {
            String telNo = DataManager.getContact();
            // A null or empty contact does nothing. Any failure, such as no dialer being present,
            // is swallowed.
            if (telNo != null && !"".equals(telNo)) {
                telNo = "tel:" + telNo;
                Uri uri = Uri.parse(telNo);
                Intent it = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(it);
            }
        } catch (Exception e) {
        }
    }

    // メールを発信
    public void exeContactMail(){
        try {
            String mailNo = DataManager.getContact();
            // The same contact value is used as a mail address here. Empty means no action, and
            // errors are ignored.
            if (mailNo != null && !"".equals(mailNo)) {
                mailNo = "mailto:"+mailNo;
                Uri uri = Uri.parse(mailNo);
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                startActivity(it);
            }
        } catch (Exception e) {
        }
    }


    public void finishFromTop() {
        finish();
    }

    public Handler getBoardHandler(){
        return mBoardHandler;
    }

    public void DrawLocalTopimage(int id){
        mLayTop.setBackgroundResource(id);
    }

    public void requestContact(DataManager.MENU menu) {
        new EnterContactTask(this).execute(menu.toString());
    }

    public void startCatalogCloudApplication() {
        // If this package has no launch intent, the user is asked before being sent to its store
        // page. Answering no does nothing.
        final String PACKAGE_NAME = "kr.global.ebookset.cloud";
        PackageManager packageManager = getPackageManager();
        Intent startAppIntent;
        if ((startAppIntent = packageManager.getLaunchIntentForPackage(PACKAGE_NAME)) != null)
            startActivity(startAppIntent);
        else {
            DialogInterface.OnClickListener o = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface di, int i) {
                    EBookUtil.startApplicationMarket(EBookMainTop.this, PACKAGE_NAME);
                }
            };
            new AlertDialog.Builder(this)
                    .setMessage(R.string.need_install_catalog_cloud_do_you_install)
                    .setPositiveButton(R.string.yes,o)
                    .setNegativeButton(R.string.no,null)
                    .show();
        }
    }

    public void showUseCoupon1ConfirmDialog(final String idx) {
        DialogInterface.OnClickListener o = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int i) {
                // The coupon is used only after the user confirms in the dialog.
                useCoupon1(idx);
            }
        };
        new AlertDialog.Builder(this)
                .setTitle(R.string.coupon1_use_of_coupon)
                .setMessage(R.string.coupon1_use_description_before)
                .setPositiveButton(R.string.coupon1_use,o)
                .setNegativeButton(R.string.coupon1_cancel,null)
                .show();
    }

    public void useCoupon1(String idx) {
        new JsonEnterpriseTask(this, null, "useCoupon1",null,
                new JsonEnterpriseTask.RunnableOnPostExecute() {
                    @Override
                    public void run(JsonEnterpriseTask.FAILURE_CONTENT failure_content) {
                        if (failure_content == null) {
                            // 成功
                            new AlertDialog.Builder(EBookMainTop.this)
                                    .setTitle(R.string.coupon1_notice)
                                    .setMessage(R.string.coupon1_thanks)
                                    .show();
                            // After a successful use the coupon menu is reopened with the stored
                            // title, which refreshes its state.
                            goMenu(DataManager.MENU.coupon1, previewTitle, false);
                        } else {
                            // Any failure content, whatever its kind, shows the same toast.
                            showToast(R.string.msg_get_company_fail);
                        }

                    }
                }).execute(idx);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array is treated as a cancelled request. Otherwise only the first result
        // is checked, so each request must ask for a single permission.
        if (grantResults.length == 0) {
            // キャンセルされたか不明、何もしない
        } else {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                switch (requestCode){
                    case 7000:onGrantedPermissionAccessFineLocation();break;
                    case 7001:onGrantedPermissionCamera();break;
                    case 7002:onGrantedPermissionReadContacts();break;
                    // Request codes other than 7000 to 7002 are not expected here and throw.
                    default:throw new IllegalArgumentException();
                }
            } else { // 拒否された
                switch (requestCode){
                    case 7000:onDeniedPermissionAccessFineLocation();break;
                    case 7001:onDeniedPermissionCamera();break;
                    case 7002:onDeniedPermissionReadContacts();break;
                    default:throw new IllegalArgumentException();
                }
            }
        }
    }

    private void onGrantedPermissionCamera() {
        startQrCodeReadActivity();
    }

    private void onGrantedPermissionReadContacts() {
        // Granting contacts access re-enters showLink with the saved title. Passing false skips
        // the logo header.
        showLink(previewTitle, false);
    }

    private void onDeniedPermissionCamera() {
        leadToGrantPermission(1010,R.string.permission_stamp_0,R.string.permission_stamp_1);
    }

    /**
     * The long toast appears only while the system would still show a rationale, which does not
     * happen after "don't ask again". On API levels below M nothing is shown.
     */
    private void onDeniedPermissionReadContacts() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)){
                showToastLong(R.string.permission_web_view_2);
            }
        }
    }

    private String previewTitle;
    String beforeTelUrl;

}
