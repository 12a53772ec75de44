/*
 * Shows a web page for answering an inquiry inside a WebView, using the URL and the "respondido"
 * flag passed in the launching intent's extras. onCreate locks orientation by screen size, applies
 * the locale from RestClient, sets up the WebView and queues the page load. The page reports back
 * through JavaScript console messages of the form "code##text". Codes 1 and 0 close the activity
 * and show the text as a toast, with code 1 also setting VirtualGymInquiryHistory.updateOnResume
 * to true. Any other numeric code shows the text in a dialog. Without extras, the activity
 * finishes at once.
 */
package com.belvidex.ffitness;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.belvidex.ffitness.library.RestClient;

import java.util.Locale;

public class VirtualGymAnswerInquiryActivity extends AppCompatActivity {

    String url;
    private  ProgressBar progressBar;
    private WebView webView;

    private void importAssets() {
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inquiry_webview);

        // Masking screenLayout with SCREENLAYOUT_SIZE_MASK gives the size class, so large and
        // xlarge screens are locked to landscape and smaller ones to portrait.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Resources res = getResources();
        // Setting the default locale and updating the resources configuration makes strings loaded
        // later, such as the action bar title, resolve in RestClient.myLocale.
        Locale.setDefault(RestClient.myLocale);
        Configuration config = new Configuration();
        config.setLocale(RestClient.myLocale);
        res.updateConfiguration(config, res.getDisplayMetrics());
        importAssets();

        Bundle b = getIntent().getExtras();
        if(b != null) {
            url = b.getString("url");
            int respondido = b.getInt("respondido");
            Resources resources = getApplicationContext().getResources();
            Configuration configuration = resources.getConfiguration();
            // RestClient.lang must contain an underscore, because it is split into language and
            // country; for example "pt_PT" becomes new Locale("pt", "PT").
            Locale.setDefault(new Locale(RestClient.lang.split("_")[0], RestClient.lang.split("_")[1]));
            configuration.setLocale(new Locale(RestClient.lang.split("_")[0], RestClient.lang.split("_")[1]));

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Bundle.getInt returns 0 for a missing key, so only an explicit 1 picks
            // answer_inquiry_2 and every other value gets answer_inquiry_1.
            if(respondido == 1)
                getSupportActionBar().setTitle(getString(R.string.answer_inquiry_2));
            else
                getSupportActionBar().setTitle(getString(R.string.answer_inquiry_1));
            // The WebView stays hidden while the progress bar shows, and onPageFinished reveals
            // it, so a half-loaded page is never visible.
            this.webView.setVisibility( webView.GONE);
            this.webView = (WebView) findViewById(R.id.webView);
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.getSettings().setAppCacheEnabled(false);
            // With caching off, every load fetches the page fresh from the server.
            this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
            // Alpha 0 makes the WebView background transparent, so the layout behind it shows
            // through until the page paints.
            this.webView.setBackgroundColor(Color.argb(0,255,255,255));

            this.webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true after loading the URL here keeps navigation inside this
                    // WebView instead of handing links to another app.
                    view.loadUrl(url);    // All links open within the WebView
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(view.GONE);
                    webView.setVisibility( view.VISIBLE);
                }
            });

            this.webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                        // For example "1##Answer sent" splits into ["1", "Answer sent"]. Messages
                        // that don't split into exactly two parts are ignored but still reported
                        // as handled.
                        String []messageSplit = consoleMessage.message().split("##");

                        if (messageSplit.length == 2) {
                            String message = messageSplit[1];
                            if (Integer.parseInt(messageSplit[0]) == 1)
                                VirtualGymInquiryHistory.updateOnResume = true;
                            else
                                VirtualGymInquiryHistory.updateOnResume = false;
                            if (Integer.parseInt(messageSplit[0]) == 1 || Integer.parseInt(messageSplit[0]) == 0) {
                                finishAtivity();
                                Toast.makeText(VirtualGymAnswerInquiryActivity.this,message, Toast.LENGTH_LONG).show();
                            }else{
                                // An empty title leaves only the message and the alert icon in the
                                // dialog.
                                showAlertDialogMessage("",message);
                            }
                        }
                    return true;
                }
            });

            Log.d("RESTCLIENT", url);
            // Posting the load to the view's queue runs it after onCreate has returned and the
            // WebView is attached.
            this.webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(url);
                }
            });
        }else{
            finishAtivity();
        }
    }
    /**
     * The dialog can't be dismissed by back or an outside tap; its Ok button only closes it and
     * leaves the activity open.
     */
    private void showAlertDialogMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(VirtualGymAnswerInquiryActivity.this);

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Integer id = item.getItemId();
        // The action bar's up arrow closes this screen instead of navigating to a parent.
        if (id == android.R.id.home) {
            finishAtivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void finishAtivity(){
        finish();
    }
}
