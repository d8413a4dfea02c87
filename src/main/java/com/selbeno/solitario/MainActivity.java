/*
 * Drives the game's main menu screen: it sizes the menu tiles, icons and buttons from the display
 * metrics, launches the game and the other screens for a result, and keeps overlay visibility
 * across recreation. Alongside the menu it loads interstitial ads in two slots after a consent
 * check, with one shared failure counter and a 10-second retry timer. It also fills a bottom ad
 * bar, first with a bundled image and then with images named by a server reply and laid out by
 * adbmp. Starting a game goes through carga, which launches at once or after a 2.5 or 5 second
 * wait behind a progress overlay, and when the game returns with request code 100 a loaded
 * interstitial may be shown. The "Solitario" shared preferences hold the saved-game flag, the
 * launch counter for a rating prompt and the value behind a recovery prompt.
 */
package com.selbeno.solitario;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainActivity extends recordutilsSL{

    /**
     * Static, so one handler outlives activity recreation; it holds at most one pending 58-minute
     * refresh of slot 1, because each successful load clears its queue before posting a new one.
     */
    static Handler Handler1;
    /**
     * Same role as Handler1, for slot 4.
     */
    static Handler Handler4;
	/**
	 * Last dialog this screen showed; onPause dismisses it if it is still on screen.
	 */
	AlertDialog alertDialog = null;
	/**
	 * Launch counter for the rating prompt, mirrored in the "Count" preference; the value -1 stops
	 * both counting and prompting.
	 */
	int count;
	/**
	 * Game launch intent built by the click handlers and dialogs; carga and MyTimerTask read it,
	 * so it must be assigned before carga is called.
	 */
	Intent intent;
	/**
	 * When true, ad requests carry the "npa"="1" extra; onCreate sets it true and the consent
	 * callbacks then set it to the negation of canRequestAds.
	 */
	Boolean cserr;
	
    /**
     * Set when a child activity is launched and cleared when its result comes back (or when a
     * pending start is cancelled in onPause), so a second tap cannot start another screen
     * meanwhile.
     */
    boolean pausado = false;
	/**
	 * True while carga's delay timer is pending; onPause clears it, which makes MyTimerTask skip
	 * the launch.
	 */
	boolean waiting = false;
    /**
     * Static and saved in onSaveInstanceState; carga passes it on as the "Anunciof" extra.
     */
    static int  anuncioi = 0;
    /**
     * True once an interstitial has been shown after a game, which makes the next carga launch the
     * game without waiting; cleared when the game returns.
     */
    static boolean anunciof=false;
    /**
     * One-shot delay timer created by carga and cancelled by MyTimerTask or onPause.
     */
    Timer timer;
    /**
     * Static retry timer running MyTimerTask2 every 10 seconds; null when no retry cycle is
     * pending, which the load-failure handlers check so they never start a second one.
     */
    static Timer timer2;
	MyTimerTask myTimerTask;
    MyTimerTask2 myTimerTask2;
	/**
	 * Starts true in onCreate for the bundled bar image and is overwritten from the server's
	 * "admelele" field.
	 */
	boolean admelele=false;
    /**
     * Becomes true once downloaded ad images have been laid out; anuncio then opens the route from
     * the server instead of the fixed address.
     */
    boolean adweb=false;
    /**
     * Links per language from the server reply; empty strings when the reply had no data.
     */
    String rutaES,rutaEN;
	/**
	 * Image addresses per language from the server reply; an empty string means that image is not
	 * downloaded.
	 */
	String imagenES,imagenEN,imagenES2,imagenEN2;
    /**
     * Downloaded images: ad1 is the main image, ad2 the optional second one; both are cleared
     * before each new round of downloads.
     */
    Bitmap ad1=null,ad2=null;
    private ConsentInformation consentInformation = null;

    /**
     * Consecutive failed loads, counted by both slots together; a successful load in either slot
     * resets it to 0.
     */
    int reintentos4=0;
    /**
     * Number of failed loads after which retries stop and the 10-second timer takes over.
     */
    static int maxr=3;

    /**
     * Full display width including system bars, read from getRealMetrics.
     */
    int Width2(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }
    /**
     * Full display height including system bars, read from getRealMetrics.
     */
    int Height2(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }
    /**
     * Real display height minus the status bar; used as the height base for landscape sizing and
     * for the ad bar.
     */
    int bHeight2(){
        return Height2()-getStatusBarHeight();
    }

    /**
     * Looks up the platform dimension "status_bar_height" by name and returns its pixel size, or 0
     * when the resource id is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Width of the visible window frame taken as its right edge. When getMetrics and
     * getRealMetrics disagree on orientation (one wider than tall, the other taller than wide) the
     * frame's bottom edge is returned instead, swapping the axes.
     */
    int oWidth(){
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int w= rectangle.right;
        int h = rectangle.bottom;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        DisplayMetrics dm2 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm2);

        // Example: frame right 1080, bottom 2200, getMetrics wider than tall and getRealMetrics
        // taller than wide, so the result is 2200.
        if (((dm.widthPixels>dm.heightPixels) && (dm2.widthPixels<dm2.heightPixels)) || ((dm.widthPixels<dm.heightPixels) && (dm2.widthPixels>dm2.heightPixels))) return h;
        else return w;
    }
    /**
     * Height counterpart of oWidth: the frame's bottom edge, or its right edge when the two
     * metrics disagree on orientation.
     */
    int oHeight(){
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int w= rectangle.right;
        int h = rectangle.bottom;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        DisplayMetrics dm2 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm2);

        if (((dm.widthPixels>dm.heightPixels) && (dm2.widthPixels<dm2.heightPixels)) || ((dm.widthPixels<dm.heightPixels) && (dm2.widthPixels>dm2.heightPixels))) return w;
        else return h;
    }
    /**
     * Top offset of the visible window frame; passed to the game as the "StatusBar" extra.
     */
    int StatusBar(){
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        return rectangle.top;
    }

    // Scales the ad banner images to the available height and width and places them in the ad bar
    public void adbmp(boolean admelele, Bitmap ad, Bitmap adad, int Height, int Width){

        // The main image's bottom-right pixel colours the whole bar, so the strip around the
        // scaled images takes the colour of the image's edge.
        int col=ad.getPixel(ad.getWidth()-1,ad.getHeight()-1);
        findViewById(R.id.RelativeLayout7).setBackgroundColor(col);

        // Ad2 and Adad are bundled images, Adad picked by the idioma string; the adad parameter is
        // a different, downloaded image that is null when only one image is in use.
        Bitmap Ad2 = BitmapFactory.decodeResource(getResources(), R.drawable.ad2);
        Bitmap Adad;
        if (getString(R.string.idioma).equals("es")) Adad = BitmapFactory.decodeResource(getResources(), R.drawable.anuncio);
        else Adad = BitmapFactory.decodeResource(getResources(), R.drawable.ad);

        int th;
        float sc;
        // Target height th: 75 px below a height of 950 (with the smaller ad2l bundled image), 125
        // px below 1600, and otherwise the main image's own height, which means no scaling.
        if (Height<1600){
            sc=(float)(th=125);
            if (Height<950){
                Ad2 = BitmapFactory.decodeResource(getResources(), R.drawable.ad2l);
                sc=(float)(th=75);
            }
        }
        else {
            th=ad.getHeight();
            sc=(float)(ad.getHeight());
        }

        // Shrinks th when the main image at that height would be wider than Width. Example: a
        // 300x100 image at th 125 is 375 wide; with Width 360, th becomes 360*100/300 = 120.
        if ((float)th/ad.getHeight()*ad.getWidth()>Width){
            th=Width*ad.getHeight()/ad.getWidth();
            sc=(float)(th);
        }

        Matrix transformationMatrix = new Matrix();
        Matrix transformationMatrix2 = new Matrix();
        // Adad, ad and adad are all scaled by sc over the main image's original height, Ad2 by sc
        // over its own height, so ad and Ad2 both end up th pixels high. Example: th 120 on a
        // 100-high image gives a factor of 1.2.
        transformationMatrix.postScale(sc / ad.getHeight(), sc / ad.getHeight());

        transformationMatrix2.postScale(sc / Ad2.getHeight(), sc / Ad2.getHeight());

        Adad = Bitmap.createBitmap(Adad, 0, 0, Adad.getWidth(), Adad.getHeight(), transformationMatrix, true);
        Ad2 = Bitmap.createBitmap(Ad2, 0, 0, Ad2.getWidth(), Ad2.getHeight(), transformationMatrix2, true);
        ad = Bitmap.createBitmap(ad, 0, 0, ad.getWidth(), ad.getHeight(), transformationMatrix, true);

        int Ad2Width=Ad2.getWidth();
        // If the main image and Ad2 together do not fit in Width, the Ad2 view is hidden and its
        // width counts as 0 in the checks below.
        if (ad.getWidth()+Ad2.getWidth()>Width){
            ((ImageView) findViewById(R.id.ad2)).setVisibility(View.GONE);
            Ad2Width=0;
        }

        // With a second downloaded image, when main image plus label plus Ad2 overflow Width, the
        // label view is hidden and the second image, scaled like the main one, replaces the main
        // image; when they fit, the second image is not placed anywhere.
        if ((adad!=null) && (ad.getWidth()+Adad.getWidth()+Ad2Width>Width)) {
            ((ImageView) findViewById(R.id.adad)).setVisibility(View.GONE);
            adad = Bitmap.createBitmap(adad, 0, 0, adad.getWidth(), adad.getHeight(), transformationMatrix, true);
            ad=adad;
            Adad=null;
        }
        if (Adad!=null){

            RelativeLayout.LayoutParams p= (RelativeLayout.LayoutParams) findViewById(R.id.adad).getLayoutParams();
            // Right margin of the label view: none when main image plus Ad2 exceed oWidth; exactly
            // Ad2's width when the three widths with 10% extra on Ad2 overflow Width; otherwise
            // Ad2's width plus 10% of th. Example: th 120 and Ad2 width 200 with room to spare
            // give a margin of 212.
            if (ad.getWidth()+Adad.getWidth()+Ad2Width*1.1>Width) {
                if (ad.getWidth()+Ad2Width>oWidth()) p.setMargins(0, 0, 0, 0);
                else p.setMargins(0,0,Ad2Width,0);
            }
            else p.setMargins(0,0,(int)(th*0.1)+Ad2Width,0);

            ((ImageView) findViewById(R.id.adad)).setImageBitmap(Adad);
        }

        ((ImageView) findViewById(R.id.ad1)).setImageBitmap(ad);
        ((ImageView) findViewById(R.id.ad2)).setImageBitmap(Ad2);
    }
    /**
     * Starts loading slot 1; isloading stays true until one of the load callbacks below clears it,
     * and the empty-and-idle checks elsewhere depend on that flag.
     */
    private void requestNewInterstitial() {

        Bundle extras = new Bundle();
        // cserr comes from the consent result, so a request made before or without consent goes
        // out with the "npa" extra.
        if (cserr) {
            extras.putString("npa", "1");
            Depuracion("Mll_cserr1", false);
        }
        else Depuracion("Mll_nocserr1", false);

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        isloading = true;
        InterstitialAd.load(
                this,
                "YOUR_AD_UNIT_ID_1",
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // Clearing the loading flag first lets later empty-and-idle checks see the
                        // slot as filled rather than busy.
                        isloading = false;
                        interstitial = interstitialAd;

                        interstitial.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdClicked() {
                                        // Called when a click is recorded for an ad.
                                        Log.d("Game_Ad", "Ad was clicked.");
                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when ad is dismissed.
                                        // Set the ad reference to null so you don't show the ad a second time.
                                        Log.d("Game_Ad", "Ad dismissed fullscreen content.");
                                        // Clearing the reference before reloading keeps the
                                        // dismissed ad from being shown again and lets slot checks
                                        // see slot 1 as empty.
                                        interstitial = null;
                                        requestNewInterstitial();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when ad fails to show.
                                        Log.e("Game_Ad", "Ad failed to show fullscreen content.");
                                        interstitial = null;
                                        requestNewInterstitial();
                                    }

                                    @Override
                                    public void onAdImpression() {
                                        // Called when an impression is recorded for an ad.
                                        Log.d("Game_Ad", "Ad recorded an impression.");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when ad is shown.
                                        Log.d("Game_Ad", "Ad showed fullscreen content.");
                                    }
                                });
                        // A successful load resets the shared failure count, which also lets
                        // MyTimerTask2 cancel itself on its next tick.
                        reintentos4=0;

                        // Drops any older pending refresh, so only the newest loaded ad has one.
                        Handler1.removeCallbacksAndMessages(null);
                        // After 58 minutes, if slot 1 is not mid-load its ad is dropped; slot 1
                        // then reloads only when slot 4 is also empty and idle.
                        Handler1.postDelayed(new Runnable() {
                            public void run() {
                                Depuracion("Game_Ad_mins_r1",false);
                                if (!isloading) {
                                    interstitial = null;
                                    if ((interstitial == null)&&(!isloading)&&(interstitial4 == null)&&(!isloading4))requestNewInterstitial();
                                }
                            }
                        }, 58 * 60 *1000 );
                        Log.i("Game_Ad", "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.d("Game_Ad", loadAdError.toString());
                        // Slot 1 retries only while slot 4 is empty and idle, and the retry goes
                        // through slot 4. Example: count 0, slot 1 fails → 1, slot 4 tried and
                        // fails → 2, tried again and fails → 3, at which point the 10-second timer
                        // starts unless one already exists.
                        isloading = false;
                        interstitial = null;
                        if ((interstitial4 == null)&&(!isloading4)) {
                            reintentos4++;
                            Depuracion("mllad_ntA:"+reintentos4,false);
                            if (reintentos4<maxr){
                                requestNewInterstitial4();
                            }
                            else {
                                if (timer2==null) {
                                    Depuracion("mllad_nt1:" + reintentos4, false);
                                    timer2 = new Timer();
                                    myTimerTask2 = new MyTimerTask2();
                                    timer2.schedule(myTimerTask2, 10 * 1000, 10 * 1000);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Loads slot 4 the same way as requestNewInterstitial, using isloading4 and interstitial4 and
     * the same shared failure count.
     */
    private void requestNewInterstitial4() {

        Bundle extras = new Bundle();
        if (cserr) {
            extras.putString("npa", "1");
            Depuracion("Mll_cserr4", false);
        }
        else Depuracion("Mll_nocserr4", false);

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        isloading4 = true;
        InterstitialAd.load(
                this,
                "YOUR_AD_UNIT_ID_4",
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        isloading4 = false;
                        interstitial4 = interstitialAd;

                        interstitial4.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdClicked() {
                                        // Called when a click is recorded for an ad.
                                        Log.d("Game_Ad", "Ad was clicked.");
                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when ad is dismissed.
                                        // Set the ad reference to null so you don't show the ad a second time.
                                        Log.d("Game_Ad", "Ad dismissed fullscreen content.");
                                        // After a slot 4 ad is dismissed, the reload request goes
                                        // to slot 1.
                                        interstitial4 = null;
                                        requestNewInterstitial();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when ad fails to show.
                                        Log.e("Game_Ad", "Ad failed to show fullscreen content.");
                                        // After a slot 4 ad fails to show, slot 4 itself is
                                        // reloaded.
                                        interstitial4 = null;
                                        requestNewInterstitial4();
                                    }

                                    @Override
                                    public void onAdImpression() {
                                        // Called when an impression is recorded for an ad.
                                        Log.d("Game_Ad", "Ad recorded an impression.");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when ad is shown.
                                        Log.d("Game_Ad", "Ad showed fullscreen content.");
                                    }
                                });
                        reintentos4=0;

                        // Drops any older pending slot 4 refresh before posting the new one.
                        Handler4.removeCallbacksAndMessages(null);
                        // After 58 minutes, if slot 4 is not mid-load its ad is dropped, and a
                        // slot 1 load starts only when both slots are then empty and idle.
                        Handler4.postDelayed(new Runnable() {
                            public void run() {
                                Depuracion("Game_Ad_2mins_r4",false);
                                if (!isloading4){
                                    interstitial4=null;
                                    if ((interstitial == null)&&(!isloading)&&(interstitial4 == null)&&(!isloading4))requestNewInterstitial();
                                }
                            }
                        }, 58 * 60 *1000 );
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.d("Game_Ad", loadAdError.toString());
                        isloading4 = false;
                        interstitial4 = null;
                        // Slot 4 retries only while slot 1 is empty and idle; fewer than maxr
                        // failures retry slot 4 at once, otherwise the 10-second timer is started
                        // if none is running.
                        if ((interstitial == null)&&(!isloading)) {
                            reintentos4++;
                            if (reintentos4<maxr){
                                requestNewInterstitial4();
                            }
                            else {
                                if (timer2==null) {
                                    timer2 = new Timer();
                                    myTimerTask2 = new MyTimerTask2();
                                    timer2.schedule(myTimerTask2, 10 * 1000, 10 * 1000);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("Opcs",((RelativeLayout) findViewById(R.id.opcs_layout)).getVisibility() );
        savedInstanceState.putInt("Black",((RelativeLayout) findViewById(R.id.blackLayout)).getVisibility() );
        savedInstanceState.putInt("anuncioi",anuncioi);
        savedInstanceState.putBoolean("anunciof",anunciof);
    }

    /**
     * Launches the game in intent with request code 100, always passing "Anuncioi" 0 and the
     * current anunciof. With anunciof true the game starts now and t stays 0; otherwise the
     * progress overlay shows and the start waits 5000 ms when neither slot holds an ad, 2500 ms
     * when one does.
     */
    public void carga(){

        int t = 0;

        intent.putExtra("Anuncioi", 0);
        intent.putExtra("Anunciof", anunciof);

        if (anunciof) startActivityForResult(intent, 100); //ad de tipo Inters mostrado
        else if ((interstitial == null)&&(interstitial4 == null)) t=5000;
        else t=2500;



        if (t>0){
            findViewById(R.id.progressLayout).setVisibility(View.VISIBLE);
            waiting =true;
            timer = new Timer();
            myTimerTask = new MyTimerTask();
            // The period equals the delay, but MyTimerTask cancels the timer on its first run, so
            // the task fires once.
            timer.schedule(myTimerTask, t, t);
        }
    }

    /**
     * Runs on the timer thread; it starts the game on the UI thread only if waiting is still true,
     * since onPause clears that flag when the screen is left during the delay.
     */
    class MyTimerTask extends TimerTask {
        public void run() {
            if (waiting) {
                waiting =false;
                runOnUiThread(new Runnable() {
                    public void run() {
                        intent.putExtra("Anuncioi", 0);
                        intent.putExtra("Anunciof", anunciof);
                        startActivityForResult(intent, 100);
                    }
                });
            }
            timer.cancel();
            timer = null;
        }
    }

    // Fetches the current house ad (links and image addresses) from the server
    class getAnuncio extends AsyncTask<Double, Void, String> {
        HttpURLConnection urlConnection=null;
        private int w,h;

        /**
         * h and w are the height and width the bar is laid out for; they are handed on to each
         * DownloadImageTask.
         */
        public getAnuncio(int h, int w){
            this.w = w;
            this.h = h;
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Posts form fields prob (the random number given to execute), App (the package name) and
         * Android=2, then treats the first reply line as a JSON object. Returns that line when one
         * was read, and null for an empty reply or any exception, including a missing JSON key.
         */
        @Override
        protected String doInBackground(Double... params) {
            try {
                double prob= params[0];
                String data = URLEncoder.encode("prob", "UTF-8") + "=" + URLEncoder.encode(Double.toString(prob), "UTF-8");
                data += "&" + URLEncoder.encode("App", "UTF-8") + "=" + URLEncoder.encode(getPackageName(), "UTF-8");
                data += "&" + URLEncoder.encode("Android", "UTF-8") + "=" + URLEncoder.encode(Integer.toString(2), "UTF-8");
                Depuracion("Anuncios_sql_get_1:"+data,false);
                URL url = new URL("https://www.solitaire-studio.example/php/GET_Anuncios.php");
                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                wr.write(data);
                wr.flush();


                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line = null;
                StringBuilder sb = new StringBuilder();
                Depuracion("Anuncios_sql_w",false);
                boolean dat;
                // Only the first line of the reply is read, so the JSON object must fit on one
                // line.
                if ((dat=(line = reader.readLine()) != null)){
                    Depuracion("Anuncios_sql_line:"+line,false);
                    sb.append(line);
                }
                Depuracion("Anuncios_sql_dat:"+dat,false);
                // Reset before parsing so an empty reply leaves empty strings, which onPostExecute
                // treats as no image.
                rutaES="";
                rutaEN="";
                imagenES ="";
                imagenEN ="";
                imagenES2="";
                imagenEN2="";
                if (dat){
                    JSONObject jsonobject= new JSONObject(sb.toString());
                    rutaES=jsonobject.getString("RutaES");
                    rutaEN=jsonobject.getString("RutaEN");
                    imagenES=jsonobject.getString("ImagenES");
                    imagenEN=jsonobject.getString("ImagenEN");
                    imagenES2=jsonobject.getString("ImagenES2");
                    imagenEN2=jsonobject.getString("ImagenEN2");
                    // Any non-zero "admelele" value makes the field true.
                    admelele=jsonobject.getInt("admelele")!=0;
                    Depuracion(rutaES,false);
                    reader.close();
                    return sb.toString();
                }
                else reader.close();

                return null;}
            catch(Exception e){
                return null;
            }
            finally {
                // Runs on every path out of the try, including the early returns and the exception
                // case.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String output) {

            if (output != null) {
                Depuracion("onPostExecute:"+imagenES+" "+imagenES2,false);
                ad1=null;ad2=null;
                if (getString(R.string.idioma).equals("es")){
                    // The second image is started first. The first image's task is told to wait
                    // for it only when a second image URL exists. Without a first URL, ad1 is
                    // never filled, so the bar is shown at once with the bundled image.
                    if (!imagenES2.equals(""))  new DownloadImageTask(true, 2,h,w).execute(imagenES2);
                    if (!imagenES.equals(""))  new DownloadImageTask(!imagenES2.equals(""), 1,h,w).execute(imagenES);
                    else findViewById(R.id.RelativeLayout7).setVisibility(View.VISIBLE);
                }
                else{
                    if (!imagenEN2.equals(""))  new DownloadImageTask(true,2,h,w).execute(imagenEN2);
                    if (!imagenEN.equals("")) new DownloadImageTask(!imagenEN2.equals(""), 1,h,w).execute(imagenEN);
                    else findViewById(R.id.RelativeLayout7).setVisibility(View.VISIBLE);
                }
            }
            else findViewById(R.id.RelativeLayout7).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Downloads one image; numim 1 fills ad1 and any other value fills ad2, and im2 says whether
     * the bar must also wait for ad2 before being laid out.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        boolean im2;
        int numim,h,w;

        public DownloadImageTask(boolean im2, int numim,int h, int w){
            this.im2=im2;
            this.numim=numim;
            this.w = w;
            this.h = h;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {

            String urldisplay = urls[0];
            Depuracion("ondoBmp:"+urldisplay,false);
            Bitmap imagen = null;
            try (InputStream in = new java.net.URL(urldisplay).openStream()) {

                imagen = BitmapFactory.decodeStream(in);

            } catch (Exception e) {
                Depuracion("Error_doBmp:"+e.getMessage(),false);
                Log.e("Error", e.getMessage());
                e.printStackTrace();
                return null;
            }
            return imagen;
        }

        protected void onPostExecute(Bitmap result) {
            if (result!=null){
                Depuracion("onPostimg:"+numim+" "+im2,false);
                if (numim==1)ad1= result;
                else ad2=result;

                // The bar is laid out once the main image is present and, when a second image was
                // announced, that one too, so whichever download finishes last triggers it.
                // Example: both addresses given, ad2 arrives first and nothing happens; ad1 then
                // arrives and adbmp runs.
                if ((ad1!=null) && (!im2 || ad2!=null)){
                    adweb=true;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            adbmp(admelele, ad1, ad2, h, w);
                            findViewById(R.id.RelativeLayout7).setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
            else {
                // A failed download makes the bar visible with whatever it already shows.
                findViewById(R.id.RelativeLayout7).setVisibility(View.VISIBLE);
                Depuracion("onPostimg_null",false);
            }
        }
    }


    /**
     * Opens the ad link through ACTION_VIEW: the server route for the current language once
     * downloaded images are on screen, otherwise a fixed address per language. Shows the nogoogle
     * toast when no app handles the link.
     */
    private void anuncio(){
        String url; Uri uri;
        if (adweb) {
            if (getString(R.string.idioma).equals("es")) uri = Uri.parse(rutaES);
            else uri = Uri.parse(rutaEN);
        }

        else{
            if (getString(R.string.idioma).equals("es")) url = "https://www.solitaire-studio.example";
            else url="https://play.google.com/store/apps/collection/cluster?clp=igM8ChkKEzcwNjE5ODUxNDMxNzQ0MDQ4OTYQCBgDEh0KF2NvbS5tZWxlbGUuY29yYXpvbmVzX29uEAEYAxgB:S:ANO1ljJa2Wo&gsr=Cj-KAzwKGQoTNzA2MTk4NTE0MzE3NDQwNDg5NhAIGAMSHQoXY29tLm1lbGVsZS5jb3Jhem9uZXNfb24QARgDGAE%3D:S:ANO1ljIJg2c&hl=en_US";
            uri = Uri.parse(url);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        }
        catch (ActivityNotFoundException anfe){
            Toast.makeText(getApplicationContext(), getString(R.string.nogoogle), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.menuprincipal);

        // The static handlers are created once per process and reused by later instances of this
        // screen.
        if (Handler1==null){
            Handler1 = new Handler();
            Depuracion("Game_ad_onCreate",false);}
        if (Handler4==null){
            Handler4 = new Handler();
            Depuracion("Game_ad_onCreate4",false);}

        // On devices reporting this feature the action bar's up button is enabled;
        // onOptionsItemSelected routes it to onBackPressed.
        if (getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE")) getActionBar().setDisplayHomeAsUpEnabled(true);

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });

        // isloading starts true, so onResume, which runs right after onCreate, does not start a
        // slot 4 load before the consent callbacks start the first slot 1 load.
        isloading=true;
        isloading4=false;
        // Requests get the "npa" extra until the consent result sets this field.
        cserr=true;

        SharedPreferences settings = getSharedPreferences("Solitario", 0);

        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // Both outcomes end in a slot 1 load: after the consent form step (which shows a form only
        // when required) or after an update error, with cserr set from canRequestAds at that
        // moment.
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> {
                    // The consent information state was updated.
                    // You are now ready to check if a form is available.
                    Depuracion("Mll_req2:" + consentInformation.canRequestAds(), false);

                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            this,
                            loadAndShowError -> {
                                Depuracion("Mll_req3:" + consentInformation.canRequestAds(), false);
                                cserr = !consentInformation.canRequestAds();
                                requestNewInterstitial();
                            }
                    );
                },
                formError -> {
                    // Handle the error.
                    Depuracion("Mll_req_err:" + consentInformation.canRequestAds(), false);
                    cserr = !consentInformation.canRequestAds();
                    requestNewInterstitial();
                });

        // scale falls below 1 only for screens squarer than 1.5:1, measured against 1.778.
        // Example: 1200x1600 portrait gives 1.333/1.778 = 0.75; a 1080x2340 screen keeps 1.
        double scale=1, fm=0.8;
        if (Width2()<Height2()) {
            if (Height2() * 1.0 / Width2() < 1.5) scale = Height2() * 1.0 / Width2() / 1.778;
        }
        else if (Width2() * 1.0 / Height2() < 1.5) scale = Width2() * 1.0 / Height2() / 1.778;

        // In portrait Width2()/22 is an integer division done before scaling: 1200/22 = 54, times
        // 0.75 gives 40. title2 for the same screen is 1200/1.8 = 666.
        int title1=Width2()<Height2()?(int)(Width2()/22*scale):(int)(bHeight2()/24*scale);
        int title2=Width2()<Height2()?(int)((double)Width2()/1.8):(int)((double)(bHeight2())/1.85);

        // The wait image is a square of 45% of title2, and the progress dialog sits 30% of title2
        // from the top.
        findViewById(R.id.iespera).getLayoutParams().height = (int) (title2*0.45);
        findViewById(R.id.iespera).getLayoutParams().width = (int) (title2*0.45);

        LinearLayout.LayoutParams params_ll_espera = ((LinearLayout.LayoutParams) findViewById(R.id.progress_dialog).getLayoutParams());
        params_ll_espera.setMargins(0,(int) (0.3*title2),0,0);

        // The two game buttons take the full title2 width and mpersonalizar a width of
        // title2/2.22; heights follow title1.
        findViewById(R.id.mclasica).getLayoutParams().width = title2;
        findViewById(R.id.mvegas).getLayoutParams().width = title2;
        findViewById(R.id.mpersonalizar).getLayoutParams().width = (int) (title2/2.22);

        findViewById(R.id.mclasica).getLayoutParams().height = (int) (2.8*title1);
        findViewById(R.id.mvegas).getLayoutParams().height = (int) (2.8*title1);
        findViewById(R.id.mpersonalizar).getLayoutParams().height = (int) (1.2*title1);

        LinearLayout.LayoutParams params_l_mc = ((LinearLayout.LayoutParams) findViewById(R.id.mclasica).getLayoutParams());
        params_l_mc.setMargins(0,(int) (title1/1.5),0,title1/2);

        LinearLayout.LayoutParams params_l_mv = ((LinearLayout.LayoutParams) findViewById(R.id.mvegas).getLayoutParams());
        params_l_mv.setMargins(0,title1/2,0,(int) (title1/1.5));

        RelativeLayout.LayoutParams params_l_mp = (RelativeLayout.LayoutParams) findViewById(R.id.mpersonalizar).getLayoutParams();
        params_l_mp.setMargins(0,(int) (title1/1.6),(int) (title1/1.6),0);

        // title1 is reused as the menu text size: width/15 in portrait, status-bar-free height/18
        // in landscape, times scale.
        title1 =(int)(((Width2()<Height2())? Width2()/15:bHeight2()/18)*scale);

        // Six menu entries are found by building id names ("TextView", "LinearLayout", "imageView"
        // and "RL" plus 1 to 6), so the layout must define all of these ids.
        for (int i=1;i<7;i++){

            ((TextView) findViewById(this.getResources().getIdentifier("TextView" + i, "id", getPackageName()))).setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (title1));

            // Portrait stacks icon and label vertically; landscape sets them side by side with
            // title1 spacing.
            if (Width2()<Height2()) ((LinearLayout) findViewById(this.getResources().getIdentifier("LinearLayout" + i, "id", getPackageName()))).setOrientation(LinearLayout.VERTICAL);
            else {
                ((LinearLayout) findViewById(this.getResources().getIdentifier("LinearLayout" + i, "id", getPackageName()))).setOrientation(LinearLayout.HORIZONTAL);
                // Entry 4's container gets new centred wrap-content params with a right margin of
                // title1; the other entries put that right margin on their text instead.
                if (i==4){
                    LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    parm.gravity=Gravity.CENTER;
                    parm.rightMargin=title1;
                    findViewById(this.getResources().getIdentifier("RL" + i, "id", getPackageName())).setLayoutParams(parm);
                    findViewById(this.getResources().getIdentifier("RL" + i, "id", getPackageName())).requestLayout();
                }
                else{
                    LinearLayout.LayoutParams params_tv = (LinearLayout.LayoutParams) findViewById(this.getResources().getIdentifier("TextView" + i, "id", getPackageName())).getLayoutParams();
                    params_tv.setMargins(0,0,title1,0);
                }
                LinearLayout.LayoutParams params_iv = (LinearLayout.LayoutParams) findViewById(this.getResources().getIdentifier("imageView" + i, "id", getPackageName())).getLayoutParams();
                params_iv.setMargins(title1,0,title1,0);
            }
            // Icons are squares twice the size of title1.
            findViewById(this.getResources().getIdentifier("imageView" + i, "id", getPackageName())).getLayoutParams().width = title1*2;
            findViewById(this.getResources().getIdentifier("imageView" + i, "id", getPackageName())).getLayoutParams().height = title1*2;
        }

        // Margin unit is 1.5% of the width in portrait and 0.75% in landscape, and margin2 is
        // double. Example: width 1080 in portrait gives 16 and 32.
        double marginBase =(Width2()<Height2())? Width2()*0.015:Width2()*0.0075;
        int margin = (int) marginBase;
        int margin2 = (int) (2*marginBase);

        LinearLayout.LayoutParams params_rl1 = (LinearLayout.LayoutParams) findViewById(R.id.RelativeLayout1).getLayoutParams();
        params_rl1.setMargins(margin2,margin,margin,margin2);
        LinearLayout.LayoutParams params_rl2 = (LinearLayout.LayoutParams) findViewById(R.id.RelativeLayout2).getLayoutParams();
        params_rl2.setMargins(margin,margin,margin2,margin2);

        LinearLayout.LayoutParams params_rl5 = (LinearLayout.LayoutParams) findViewById(R.id.RelativeLayout5).getLayoutParams();
        params_rl5.setMargins(margin,margin,margin2,margin);
        LinearLayout.LayoutParams params_rl6 = (LinearLayout.LayoutParams) findViewById(R.id.RelativeLayout6).getLayoutParams();
        params_rl6.setMargins(margin2,margin,margin,margin);

        LinearLayout.LayoutParams params_rl3 = (LinearLayout.LayoutParams) findViewById(R.id.RelativeLayout3).getLayoutParams();
        params_rl3.setMargins(margin2,margin2,margin,margin);
        LinearLayout.LayoutParams params_rl4 = (LinearLayout.LayoutParams) findViewById(R.id.RelativeLayout4).getLayoutParams();
        params_rl4.setMargins(margin,margin2,margin2,margin);

        ((TextView) findViewById(R.id.TVGrab)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (title1/2));

        // Button text size: title1 is recomputed with rounding, the game buttons use 80% of it and
        // mpersonalizar fm (50%). Example: width 1080 in portrait with scale 1 gives round(63.5) =
        // 64, so 51 and 32.
        fm=0.5;
        title1 =(Width2()<Height2())? (int)Math.round((double)Width2()/17*scale):(int)Math.round((double)(bHeight2())/20*scale);
        ((Button) findViewById(R.id.mclasica)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)(int)(title1*0.8));
        ((Button) findViewById(R.id.mvegas)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)(int)(title1*0.8));
        ((Button) findViewById(R.id.mpersonalizar)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)(int)(title1*fm));

        final RelativeLayout mcartas = (RelativeLayout) findViewById(R.id.RelativeLayout1);
        final RelativeLayout opciones = (RelativeLayout) findViewById(R.id.RelativeLayout2);
        final RelativeLayout jugar = (RelativeLayout) findViewById(R.id.RelativeLayout3);
        final RelativeLayout continuar = (RelativeLayout) findViewById(R.id.RelativeLayout4);
        final RelativeLayout records = (RelativeLayout) findViewById(R.id.RelativeLayout5);
        final RelativeLayout ayuda = (RelativeLayout) findViewById(R.id.RelativeLayout6);

        // After recreation the saved overlay visibilities come back; a fresh start hides both
        // overlays.
        if (savedInstanceState!=null){
            ((RelativeLayout) findViewById(R.id.opcs_layout)).setVisibility(savedInstanceState.getInt("Opcs",View.GONE));
            ((RelativeLayout) findViewById(R.id.blackLayout)).setVisibility(savedInstanceState.getInt("Black",View.GONE));
            anuncioi=savedInstanceState.getInt("anuncioi",0);
            anunciof=savedInstanceState.getBoolean("anunciof",false);
        }
        else{
            ((RelativeLayout) findViewById(R.id.opcs_layout)).setVisibility(View.GONE);
            ((RelativeLayout) findViewById(R.id.blackLayout)).setVisibility(View.GONE);
        }

        // An empty click listener makes this overlay consume taps, so the menu beneath does not
        // react while it is shown.
        findViewById(R.id.blackLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });

        // Same tap-consuming role for the progress overlay shown during carga's wait.
        findViewById(R.id.progressLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });

        // In this package both ad images are hidden and the bar keeps its layout visibility;
        // otherwise the bar is hidden, drawn with the bundled image, and getAnuncio is started to
        // replace that image.
        if (getPackageName().equals("com.selbeno.solitario_pr")){
            findViewById(R.id.ad1).setVisibility(View.GONE);
            findViewById(R.id.ad2).setVisibility(View.GONE);
        }
        else{
            findViewById(R.id.RelativeLayout7).setVisibility(View.GONE);
            admelele=true;
            Bitmap ad;
            if (getString(R.string.idioma).equals("es")) ad = BitmapFactory.decodeResource(getResources(), R.drawable.admelele);
            else ad = BitmapFactory.decodeResource(getResources(), R.drawable.admeleleen);
            // adad is null here, so only the bundled image is placed; the bar becomes visible once
            // getAnuncio or a download finishes.
            adbmp(admelele, ad, null, bHeight2(),oWidth());

            Depuracion("getAd",false);
            new getAnuncio(bHeight2(), oWidth()).execute(Math.random());
        }

        // Taps on either ad image, the label or the bar itself all open the ad link.
        findViewById(R.id.ad1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anuncio();
            }
        });

        findViewById(R.id.ad2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anuncio();
            }
        });

        findViewById(R.id.adad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anuncio();
            }
        });

        findViewById(R.id.RelativeLayout7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anuncio();
            }
        });


        // The rating prompt and its counter are skipped in this package.
        if (!getPackageName().equals("com.selbeno.solitario_on")){
            count = settings.getInt("Count", 0);

            // The prompt appears on the launch that reads 10; other launches add one unless the
            // stored value is -1.
            if (count == 10){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setMessage(getString(R.string.votar))
                        .setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //--- Link de la tienda.. ---//

                                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                Intent votar = new Intent(Intent.ACTION_VIEW, uri);

                                try
                                {
                                    startActivity(votar);
                                }
                                catch (ActivityNotFoundException anfe)
                                {
                                    Toast.makeText(getApplicationContext(), getString(R.string.nogoogle), Toast.LENGTH_SHORT).show();
                                    // Paired with the increment below, this keeps count at 10 when
                                    // no store app opens, so the prompt returns on the next
                                    // launch; after a successful open count becomes 11 and keeps
                                    // rising past 10.
                                    count--;
                                }

                                count++;
                                SharedPreferences settings = getSharedPreferences("Solitario", 0); // 0 - for private mode
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putInt("Count", count);
                                editor.commit();
                            }
                        }).setNeutralButton(getString(R.string.mastarde), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Restarting at 1 means nine launches count it back up to 10 and
                                // the tenth launch after this shows the prompt again.
                                count = 1;
                                SharedPreferences settings = getSharedPreferences("Solitario", 0); // 0 - for private mode
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putInt("Count", count);
                                editor.commit();
                            }
                        }).setNegativeButton(getString(R.string.nunca), new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int id){
                                // -1 stops both counting and prompting.
                                count = -1;
                                SharedPreferences settings = getSharedPreferences("Solitario", 0); // 0 - for private mode
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putInt("Count", count);
                                editor.commit();
                            }
                        });

                alertDialog= builder.create();
                alertDialog.show();
            }
            else if (count != -1) {
                count++;
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("Count", count);
                editor.commit();
            }
        }

        // Each tile opens its screen for a result; the request code tells onActivityResult what to
        // do on return, and 999 just clears pausado.
        mcartas.setOnClickListener(new RelativeLayout.OnClickListener(){
            public void onClick(View v) {

                if (!pausado) {
                    pausado=true;
                    final Intent intent = new Intent(MainActivity.this, personalizar.class);
                    startActivityForResult(intent, 999);
                }
            }
        });


        opciones.setOnClickListener(new RelativeLayout.OnClickListener(){
            public void onClick(View v) {
                if (!pausado) {
                    pausado=true;
                    final Intent intent = new Intent(MainActivity.this, opciones1.class);
                    startActivityForResult(intent, 900);
                }
            }
        });


        // With a saved game (a non-zero "ncartas") asks whether to continue it; yes loads it
        // through carga, while no, or no saved game, shows opcs_layout.
        jugar.setOnClickListener(new RelativeLayout.OnClickListener(){
            public void onClick(View v) {

                SharedPreferences settings = getSharedPreferences("Solitario", 0); //0 - private mode
                int ncartas=settings.getInt("ncartas",0);
                if (ncartas != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage(getString(R.string.partidagrabada))
                            .setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (!pausado) {
                                        pausado=true;
                                        intent = new Intent(MainActivity.this, Activity1SL.class);
                                        intent.putExtra("Cargar", true);
                                        intent.putExtra("Demo", false);
                                        intent.putExtra("Height", oHeight());
                                        intent.putExtra("Width", oWidth());
                                        intent.putExtra("StatusBar", StatusBar());
                                        carga();
                                    }
                                }
                            })
                            .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    findViewById(R.id.opcs_layout).setVisibility(View.VISIBLE);
                                }
                            });
                    alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    findViewById(R.id.opcs_layout).setVisibility(View.VISIBLE);
                }
            }
        });


        ((Button) findViewById(R.id.mpersonalizar)).setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {
                // Request code 102 makes onActivityResult show opcs_layout again on return.
                if (!pausado) {
                    pausado=true;
                    final Intent intent = new Intent(MainActivity.this, personalizar.class);
                    startActivityForResult(intent, 102);
                }
            }
        });


        ayuda.setOnClickListener(new RelativeLayout.OnClickListener(){
            public void onClick(View v) {

                if (!pausado) {
                    pausado=true;
                    final Intent intent = new Intent(MainActivity.this, Ayuda.class);
                    startActivityForResult(intent, 101);
                }
            }
        });


        records.setOnClickListener(new RelativeLayout.OnClickListener(){
            public void onClick(View v) {

                if (!pausado) {
                    pausado=true;
                    final Intent intent = new Intent(MainActivity.this, records1.class);
                    startActivityForResult(intent, 999);
                }
            }
        });


        continuar.setOnClickListener(new RelativeLayout.OnClickListener(){
            public void onClick(View v) {
                SharedPreferences settings = getSharedPreferences("Solitario", 0); // 0 - for private mode
                int ncartas = settings.getInt("ncartas", 0);

                // Without a saved game only a toast is shown and pausado is left untouched.
                if (ncartas == 0) Toast.makeText(getApplicationContext(), getString(R.string.nograbada), Toast.LENGTH_SHORT).show();
                else {
                    if (!pausado) {
                        pausado=true;
                        intent = new Intent(MainActivity.this, Activity1SL.class);
                        intent.putExtra("Cargar", true);
                        intent.putExtra("Demo", false);
                        intent.putExtra("Height", oHeight());
                        intent.putExtra("Width", oWidth());
                        intent.putExtra("StatusBar",StatusBar());
                        carga();
                    }
                }
            }
        });


        ((Button) findViewById(R.id.mclasica)).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

                // mclasica starts a new game with PTipo false through carga.
                if (!pausado) {
                    pausado=true;
                    intent = new Intent(MainActivity.this, Activity1SL.class);
                    intent.putExtra("Cargar", false);
                    intent.putExtra("Demo", false);
                    intent.putExtra("PTipo", false);
                    intent.putExtra("Height", oHeight());
                    intent.putExtra("Width", oWidth());
                    intent.putExtra("StatusBar",StatusBar());
                    carga();
                }
            }
        });


        ((Button) findViewById(R.id.mvegas)).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // mvegas starts a new game with PTipo true through carga.
                if (!pausado) {
                    pausado=true;
                    intent = new Intent(MainActivity.this, Activity1SL.class);
                    intent.putExtra("Cargar", false);
                    intent.putExtra("Demo", false);
                    intent.putExtra("PTipo", true);
                    intent.putExtra("Height", oHeight());
                    intent.putExtra("Width", oWidth());
                    intent.putExtra("StatusBar",StatusBar());
                    carga();
                }
            }
        });

    }


	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        // The game returned: overlays close and pausado clears. "Anuncioi" is read from
        // preferences (-1 when absent), and on 0 or 1 a loaded interstitial is shown, slot 1
        // first, with anunciof set so the next carga skips its wait.
        if (requestCode==100){
            ((RelativeLayout) findViewById(R.id.opcs_layout)).setVisibility(View.GONE);
            pausado=false;

            findViewById(R.id.progressLayout).setVisibility(View.GONE);
            findViewById(R.id.blackLayout).setVisibility(View.GONE);

            anuncioi=getSharedPreferences ("Solitario", 0).getInt("Anuncioi", -1);
            anunciof=false;
            Depuracion("mllad:"+anuncioi+" "+anunciof,false);
            {
                if ((anuncioi == 0)||(anuncioi==1)){
                    if (interstitial != null) {
                        Depuracion("Game_ad_1",false);
                        interstitial.show(this);
                        anunciof = true;
                    }
                    else if (interstitial4 != null) {
                        Depuracion("Game_ad_4",false);
                        interstitial4.show(this);
                        anunciof=true;
                    }
                }
            }
        }
        else if (requestCode==101){
            pausado=false;
            // Ayuda may return a "demo" extra; a demo game then starts without a request code, so
            // its return triggers nothing here.
            if ((data!=null)&&(data.getBooleanExtra("demo",false))){
                Intent intent = new Intent(MainActivity.this, Activity1SL.class);
                intent.putExtra("Cargar", false);
                intent.putExtra("Demo", true);
                intent.putExtra("Height", oHeight());
                intent.putExtra("Width", oWidth());
                intent.putExtra("StatusBar",StatusBar());
                startActivity(intent);
            }
        }
        else if (requestCode==102) {
            // Returning from mpersonalizar reopens opcs_layout.
            pausado = false;
            ((RelativeLayout) findViewById(R.id.opcs_layout)).setVisibility(View.VISIBLE);
        }
        else if (requestCode==999) pausado=false;
        else if (requestCode==900){
            pausado=false;
        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up button follows the same rules as the back key.
		if (item.getItemId()  == android.R.id.home) {
			onBackPressed();
		    return true;
		}
		return super.onOptionsItemSelected(item);
	}

    @Override
    public void onStart() {
        // Refreshed on every start, so the saved-game notice matches the preferences after
        // returning from a game.
        super.onStart();
        SharedPreferences settings = getSharedPreferences("Solitario", 0); // 0 - for private mode
        if (settings.getInt("ncartas", 0) != 0){
            ((TextView) findViewById(R.id.TVGrab)).setText(getString(R.string.tpartidagrabada));
            findViewById(R.id.TVGrab).setVisibility(View.VISIBLE);
        }
        else findViewById(R.id.TVGrab).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {

        // Back is ignored while the progress overlay shows; otherwise an open opcs_layout closes
        // first and only then does the activity finish.
        if (findViewById(R.id.progressLayout).getVisibility() == View.GONE){
            if (((RelativeLayout) findViewById(R.id.opcs_layout)).getVisibility() == View.VISIBLE) ((RelativeLayout) findViewById(R.id.opcs_layout)).setVisibility(View.GONE);
            else finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts a slot 4 load only when no retry timer is pending and both slots are empty and
        // idle.
        if ((timer2==null)&&(interstitial == null)&&(!isloading)&&(interstitial4 == null)&&(!isloading4))requestNewInterstitial4();

        // The recovery check runs only while blackLayout is hidden.
        if (((RelativeLayout) findViewById(R.id.blackLayout)).getVisibility() == View.GONE){
            SharedPreferences settings = getSharedPreferences("Solitario", 0);
            if (settings.getInt("Rootncartas", 0) != 0){

                // With "Rootonline" true the stored "Rootncartas" is cleared silently; otherwise a
                // dialog that cannot be cancelled asks, where yes starts a game with Cargar false
                // through carga and no clears the value.
                if (settings.getBoolean("Rootonline", false)){
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("Rootncartas", 0);
                    editor.commit();
                }
                else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.recuperar)).setCancelable(false)
                            .setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    intent = new Intent(MainActivity.this, Activity1SL.class);
                                    intent.putExtra("Cargar", false);
                                    intent.putExtra("Demo", false);
                                    intent.putExtra("Height", oHeight());
                                    intent.putExtra("Width", oWidth());
                                    intent.putExtra("StatusBar",StatusBar());
                                    carga();
                                }
                            }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    SharedPreferences settings = getSharedPreferences("Solitario", 0); // 0 - for private mode
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putInt("Rootncartas", 0);
                                    editor.commit();
                                }
                            });
                    alertDialog = builder.create();
                    alertDialog.show();
                }

            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Depuracion("Game_onStop",false);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Any open dialog is dismissed when the screen is left.
        if ((alertDialog!=null)&&(alertDialog.isShowing())) alertDialog.dismiss();
        // Cancels a pending delayed game start, hides the progress overlay and clears pausado so
        // the menu accepts taps again on return.
        if(waiting){
            pausado=false;
            waiting =false;
            findViewById(R.id.progressLayout).setVisibility(View.GONE);
            timer.cancel();
            timer=null;
        }
        // The retry timer is stopped while paused; the check below decides whether to try again
        // now.
        if (timer2!=null){
            Depuracion("mllad_anula2:"+reintentos4,false);
            timer2.cancel();
            timer2=null;
        }
        // After exhausted retries, or with both slots empty and idle, the count is reset and one
        // slot 4 load starts.
        if ((reintentos4>=maxr)||((interstitial == null)&&(!isloading)&&(interstitial4 == null)&&(!isloading4))){
            reintentos4=0;
            requestNewInterstitial4();
        }
    }

    /**
     * Runs every 10 seconds and moves to the UI thread. Either branch resets the count and starts
     * a slot 4 load, and the timer is then cancelled whenever the count is 0; it keeps running
     * while the count is 1 or 2 and some slot is busy or filled. Example: three failures leave the
     * count at 3, the next tick resets it, loads slot 4 and cancels the timer, and three more
     * failures create a new timer.
     */
    class MyTimerTask2 extends TimerTask {
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    Depuracion("mllad_timer:"+reintentos4, false);
                    if (reintentos4>=maxr){
                        reintentos4=0;
                        Depuracion("mllad_r4", false);
                        requestNewInterstitial4();
                    }
                    else if ((interstitial == null)&&(!isloading)&&(interstitial4 == null)&&(!isloading4)) {
                        reintentos4 = 0;
                        requestNewInterstitial4();
                    }

                    if ((timer2!=null)&&(reintentos4==0)){
                        Depuracion("mllad_anula", false);
                        timer2.cancel();
                        timer2 = null;
                    }
                }
            });
        }
    }
}
