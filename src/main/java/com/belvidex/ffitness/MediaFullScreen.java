/*
 * Full-screen viewer driven by the launching intent's extras: either a web link loaded in a
 * WebView, or a local image, video or PDF file. onCreate first calls importAssets to bind views
 * and configure the WebView, then picks a branch from the extras. For files, the type code 1, 2 or
 * 3 picks the extension, the visible view and the loader, and the file is looked up under external
 * storage. The close button and back both go through finishView, which returns the video position
 * as "seekTo". finishView and onDestroy both reset ConstantsNew.canMediaFullScreenOpen, and
 * onDestroy also destroys the WebView.
 */
package com.belvidex.ffitness;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.github.barteksc.pdfviewer.PDFView;
import com.belvidex.ffitness.library.ConstantsNew;
import com.belvidex.ffitness.library.MyMediaController;
import com.squareup.picasso.Picasso;

import java.io.File;

public class MediaFullScreen extends AppCompatActivity {

    /**
     * Playback start in milliseconds, taken from the "startPosition" extra when present. The video
     * seeks here once it is prepared.
     */
    int startPosition = 0;
    private RelativeLayout relativeLayoutWebView;
    private WebView webView;
    private ProgressBar progressBar;
    private TextView textViewSub;
    private VideoView videoView;
    private ImageView imageView;
    private PDFView pdfView;
    private LinearLayout linearLayoutMoreOptions;
    private LinearLayout linearLayoutContainer;

    public void importAssets() {

        // Needs setContentView to have run first, because every lookup below uses findViewById.
        textViewSub = (TextView) findViewById(R.id.textViewSub);

        videoView = (VideoView) findViewById(R.id.videoView);
        imageView = (ImageView) findViewById(R.id.imageView);
        pdfView = (PDFView) findViewById(R.id.pdfView);

        linearLayoutMoreOptions = (LinearLayout) findViewById(R.id.linearLayoutMoreOptions);
        linearLayoutContainer = (LinearLayout) findViewById(R.id.linearLayoutContainer);
        View imageButtonClose = findViewById(R.id.imageButtonClose);
        imageButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishView();
            }


        });


        relativeLayoutWebView = (RelativeLayout) findViewById(R.id.relativeLayoutWebView);
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // JavaScript is enabled and caching is off, so each load is fetched again instead of
        // served from cache.
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // An alpha of 0 makes the background fully transparent, so the grey channels have no
        // visible effect.
        webView.setBackgroundColor(Color.argb(0, 70, 70, 70));


        webView.setWebChromeClient(new WebChromeClient() {
            // A console message "100##<url>" from the page opens the url in VLC
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                try {
                    // Only a message with exactly two parts whose first part parses to 100 acts.
                    // "100##<uri>" opens the uri; "a##b##c" has three parts and is ignored. A
                    // non-numeric prefix throws, and the catch below swallows it.
                    String[] messageSplit = consoleMessage.message().split("##");
                    if (messageSplit.length == 2) {
                        String message = messageSplit[1];
                        if (Integer.parseInt(messageSplit[0]) == 100) {
                            // setDataAndTypeAndNormalize needs API 16, so older devices skip the
                            // launch.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                int vlcRequestCode = 42;
                                Uri uri = Uri.parse(message);
                                Intent vlcIntent = new Intent(Intent.ACTION_VIEW);
                                vlcIntent.setPackage("org.videolan.vlc");
                                vlcIntent.setDataAndTypeAndNormalize(uri, "video/*");
                                startActivityForResult(vlcIntent, vlcRequestCode);
                            }
                        }
                    }
                } catch (Exception e) {
                }
                // Returning true marks every console message as handled, including ones that
                // launched nothing.
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link the page follows loads inside this WebView instead of being handed to
                // another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String urlf) {
                // Swaps the spinner for the page once loading ends.
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_full_screen);
        Bundle b = getIntent().getExtras();
        // Without extras there is nothing to show, so the screen closes at once.
        if (b == null) {
            finish();
        } else {
            importAssets();
            if (b.containsKey("webViewDirectLink")) {
                // Remote debugging of the page only in a debuggable build.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
                textViewSub.setVisibility(View.GONE);
                String finalLink = b.getString("webViewDirectLink");
                b.getInt("webViewDirectLinkType");


                // The load is queued on the view's message queue, so the container becomes visible
                // and the url starts loading after onCreate has returned.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        relativeLayoutWebView.setVisibility(View.VISIBLE);
                        webView.loadUrl(finalLink);
                    }
                });
            } else if (b.containsKey("media") && b.containsKey("type")) {
                // getInt returns 0 when the key holds no int, which falls to the else branch below
                // and closes the screen.
                Integer type = b.getInt("type");
                String media = b.getString("media");
                // The folder is appended to the base folder name with no separator, so it needs a
                // leading "/". If the extra is absent, getString gives null and the path ends in
                // "null".
                String folder = b.getString("folder");
                if (b.containsKey("startPosition")) {
                    startPosition = b.getInt("startPosition");
                }
                File media_path;

                File file;
                if (b.containsKey("sub")) {
                    textViewSub.setText(b.getString("sub"));
                } else {
                    textViewSub.setVisibility(View.GONE);
                }

                // The type code adds the extension and shows the matching view; for example, media
                // "clip" with type 2 becomes "clip.mp4" in the video view.
                if (type == 1) {
                    media += ".jpg";
                    imageView.setVisibility(View.VISIBLE);
                } else if (type == 2) {
                    media += ".mp4";
                    videoView.setVisibility(View.VISIBLE);
                } else if (type == 3) {
                    media += ".pdf";
                    pdfView.setVisibility(View.VISIBLE);
                } else {
                    // An unknown type closes the screen and returns before any path is built or
                    // loader called.
                    finish();
                    return;
                }
                media_path = new File(Environment.getExternalStorageDirectory(), "BelviDex - FFitness" + folder);
                file = new File(media_path, media);

                // Dispatches again on the same code now that the full path exists.
                if (type == 1) {
                    loadImage(file);
                } else if (type == 2) {
                    loadVideo(file);
                } else if (type == 3) {
                    loadPdf(file);
                }


            } else {
                finish();
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Reset here as well as in finishView, so the flag is cleared even when the activity ends
        // some other way.
        ConstantsNew.canMediaFullScreenOpen = true;
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back goes through finishView so the caller still receives the playback position.
        finishView();
    }

    public void finishView() {
        ConstantsNew.canMediaFullScreenOpen = true;
        Intent returnIntent = new Intent();
        // The current video position in milliseconds, returned so the caller can resume from the
        // same point.
        int seekTo = videoView.getCurrentPosition();
        returnIntent.putExtra("seekTo", seekTo);
        setResult(ConstantsNew.OPEN_FULL_SCREEN_SUCESS, returnIntent);
        finish();
    }
    public void loadImage(File f){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image size without allocating a bitmap. The size then
        // sets the orientation before Picasso loads the full image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getAbsolutePath(), options);
        int w = options.outWidth;
        int h = options.outHeight;
        // Wider than tall gives landscape. A square image, or a file that fails to decode (both
        // sizes -1), gives portrait.
        if (w > h) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Picasso.get().load(f).into(imageView);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void loadVideo(File f) {
        // Playback does not start here. The prepared listener seeks to startPosition and starts
        // only when that seek completes; for example, 15000 resumes 15 seconds in.
        videoView.setVideoURI(Uri.fromFile(f));
        mediaController = new MyMediaController(this);

        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.seekTo(startPosition);
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                    }
                });
            }
        });
        // Must run after mediaController is assigned, because the touch handler and hide task call
        // it.
        configControls();
    }

    public void loadPdf(File f) {
        pdfView.fromFile(f).load();
    }

    /**
     * Set only by loadVideo; for image, PDF and web content it stays null.
     */
    MyMediaController mediaController;

    @SuppressLint("ClickableViewAccessibility")
    private void configControls() {
        // The handler is created on the main thread, so the delayed hide runs there and may touch
        // views.
        final Handler handler = new Handler();
        final Runnable hideVideoController = new Runnable() {

            @Override
            public void run() {
                linearLayoutMoreOptions.setVisibility(View.GONE);
                mediaController.hide();
            }
        };

        // Each touch-down cancels any pending auto-hide. If the options bar is hidden, it shows
        // the bar and controller and schedules a hide 2000 ms later; otherwise it hides both at
        // once. Returning true consumes every touch event on the container.
        linearLayoutContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    handler.removeCallbacks(hideVideoController);
                    if (linearLayoutMoreOptions.getVisibility() == View.GONE) {
                        handler.postDelayed(hideVideoController, 2000);
                        linearLayoutMoreOptions.setVisibility(View.VISIBLE);
                        mediaController.show(0);
                    } else {
                        linearLayoutMoreOptions.setVisibility(View.GONE);
                        mediaController.hide();
                    }
                }
                return true;
            }

        });

    }
}
