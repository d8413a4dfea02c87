package com.selbeno.solitario;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Activity1SL extends recordutilsSL implements MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener {

    /**
     * These are static so they outlive a recreated activity. They are also saved in and restored
     * from the Bundle.
     */
    static boolean anunciof;
    static int anuncioi;
    Handler HandlerI;
    tcarta[] carta=new tcarta[52];
    int[] cartafx;
    int[] cartafy;
    ImageView[] Icartasf;
    ImageView Imonton; //baraja
    ImageView Imontonsup;
    ImageView Idescu; ImageView Idescusup; //descarte, descarte superior (al lado de baraja)
    ImageView[][] Icartasm;
    ImageView Imover; //anima carta mover
    int altoc; int anchoc; //ancho y alto cartas
    int cpad;  //padding
    int pbaraja=52;
    Bitmap[][] bcarta;
    Bitmap[] bgrayf; //bitmap inicios en gris
    int ctapete=0; int cdorso=0; //conf seleccionada
    int cmarcador=0;
    boolean nofiligrana=false;
    boolean oland; //true si apaisado
    boolean vpalos; //ver palos
    boolean mostmp, mosmov, mospto; //pantalla mostrar tiempo,puntos,movimientos
    boolean vegas,demostracion,cargar,salir;
    boolean pundo; //deshacer
    boolean dartrio;
    boolean disp43;
    int sepm; //separacion pila monton
    boolean soundLoaded;
    SoundPool soundPool;
    int sbaza,sechar,serror,spasar;


    tundo undo;
    Bitmap monBmp,desBmp;
    Canvas monCan,desCan;
    Bitmap rback; //imagen dorso
    boolean pnuevo;
    int IntTcarta; //int leído de Tcarta (si Auto u Original queda a 0)
    int TSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity1);
        HandlerI = new Handler();

        soundLoaded = false;
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        soundPool = new SoundPool.Builder()
                .setMaxStreams(3)
                .setAudioAttributes(audioAttributes)
                .build();
        // soundLoaded turns true once any one sample finishes loading; it does not wait for all
        // four.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundLoaded = true;
            }
        });
        sbaza=soundPool.load(this, R.raw.baza, 1);
        sechar=soundPool.load(this, R.raw.echar, 1);
        serror=soundPool.load(this, R.raw.error, 1);
        spasar=soundPool.load(this, R.raw.pasar, 1);


        SharedPreferences ficheroPref=getSharedPreferences("Solitario",0);

        Bundle extras = getIntent().getExtras();
        if (savedInstanceState != null)  {
            //cargamos valores anuncio si destruye actividad
            anuncioi=savedInstanceState.getInt("anuncioi", 0);
            anunciof=savedInstanceState.getBoolean("anunciof",false);

        } else { anuncioi= extras.getInt("Anuncioi", 0);
            anunciof= extras.getBoolean("Anunciof",false);
        }

        Depuracion("mllad1:"+Integer.toString(anuncioi)+" "+Boolean.toString(anunciof),false);

        // anuncioi is 0 when not yet decided, 1 when no ad was shown, and 2 when an interstitial
        // was shown. interstitial4 is tried only if interstitial did not show. blackLayout stays
        // up only when an ad was shown.
        if (anuncioi==0 && !anunciof) {
            //no ha salido previamente
            if (interstitial!=null) {interstitial.show(this); anuncioi=2;}
            if (anuncioi==0) {
                if (interstitial4!=null) {interstitial4.show(this);anuncioi=2;}

            }

            if ((anuncioi==0)) {
                anuncioi=1; //no ha mostrado anuncio
                findViewById(R.id.blackLayout).setVisibility(View.GONE);
            }
        } else {
            Depuracion("Mll_1:"+Integer.toString(anuncioi),false);
            if (anuncioi==0) anuncioi=1; //no ha mostrado anuncio
            //quitar "caja"
            if (savedInstanceState != null)  {
                Depuracion("Mll_2:"+Integer.toString(anuncioi),false);
                // When the black cover was visible at save time, it is removed after 500 ms
                // instead of at once.
                if (savedInstanceState.getInt("Black",View.GONE)==View.VISIBLE) {
                    Depuracion("Mll_3:"+Integer.toString(anuncioi),false);
                    HandlerI.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.blackLayout).setVisibility(View.GONE);
                        }
                    }, 500);

                } else findViewById(R.id.blackLayout).setVisibility(View.GONE);

            } else { Depuracion("Mll_4:"+Integer.toString(anuncioi),false);
                findViewById(R.id.blackLayout).setVisibility(View.GONE);

            }

        }


        String Tcarta=ficheroPref.getString("TCarta","Auto");
        int Rootncartas= ficheroPref.getInt("Rootncartas",0);

        boolean cargarc= extras.getBoolean("Cargar",false); //cargar tipo juego aunque tenga recu
        // A nonzero Rootncartas takes the game type from the Root* keys and skips dealing below.
        if (Rootncartas==0) {
            if (cargarc) {
                vegas=ficheroPref.getBoolean("vegas",false);
                dartrio=ficheroPref.getBoolean("dartrio",false);
            } else {
                vegas=extras.getBoolean("PTipo",false);
                // The preference stores the reverse of dartrio. With defaults, Vegas gets dartrio
                // true and classic gets false.
                if (vegas) dartrio=!ficheroPref.getBoolean("PVegas",false);
                else dartrio=!ficheroPref.getBoolean("PClasico",true);
            }
        } else {
            vegas=ficheroPref.getBoolean("Rootvegas",false);
            dartrio=ficheroPref.getBoolean("Rootdartrio",false);
        }

        demostracion= extras.getBoolean("Demo",false);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        // Long side over short side. Example: 1920x1080 gives 1.78, so disp43 is true, while
        // 1024x768 gives 1.33, so it is false. The disp43 preference overrides this.
        double aspect_ratio = Math.max(metrics.widthPixels,metrics.heightPixels) * 1.0 / Math.min(metrics.widthPixels,metrics.heightPixels);
        if (aspect_ratio < 1.5) {
            disp43 = false;
        } else {
            disp43 = true;
        }
        disp43=ficheroPref.getBoolean("disp43",disp43); //forzar modo
        double altodispmax=1;
        double anchopor=7.0;

        if (Width()<Height()) {
            oland=false;
            if (disp43) altodispmax=0.9375; else altodispmax=0.924;

            if ((disp43)) {
                // Example: a 1080 px wide screen with 1860 px usable height gives
                // 1080*3733.8/(1860*480) = 4.52. A result below 4 is raised to 4.
                double caux=Width()*3733.8/((Height()-getStatusBarHeight())*480.0);
                if (caux<4.0) caux=4.0; //mínimo 4
                anchopor=caux;
            }

        } else { oland=true;
        }

        double alturalogopor;
        if (oland) {alturalogopor=3.5;} else {alturalogopor=3.0;}

        if (Tcarta.equals("Auto") || Tcarta.equals("Original") ) {
            //valor por defecto
            IntTcarta=0;
            double mayor3_5=1.098;

                // Card height is the smaller of the width-limited and height-limited values, using
                // the 225:313 card shape. Example: width 720 and anchopor 7 give
                // 720/(1.098*7)/225*313 = 130 px.
                if ((Width()*1.0/(mayor3_5*anchopor)/ 225*313<(Height()-getStatusBarHeight())*altodispmax/(alturalogopor*1.14))) {
                    altoc= (int) (Width()*1.0/(mayor3_5*anchopor)/225*313);
                } else {
                    altoc= (int) ((Height()-getStatusBarHeight())*altodispmax/(alturalogopor*1.14));
                }
            if (!oland && disp43) {
                // Tall portrait screens (height/width of 1.85 and up) shrink the card to 0.85 for
                // trio or 0.87 otherwise; other disp43 portraits shrink it to 0.89.
                if ((Height()*1.0/Width())>=1.85) {
                    if (dartrio) altoc= (int) ((altoc)*0.85); //trio
                    else altoc= (int) ((altoc)*0.87); //desp
                } else altoc= (int) ((altoc)*0.89);
            };
        } else { //IntTcarta tamaño cartas
            // Any TCarta value other than Auto or Original must be an integer string, or parseInt
            // throws.
            IntTcarta=Integer.parseInt(Tcarta);
            double mayor5=1.056;

            // The same IntTcarta percentage scales both sides, so it only changes the result, not
            // which side wins. At 80 the card is 80% of the baseline.
            if (((Width()/(mayor5*anchopor)*IntTcarta/100.0)/225*313<((Height()-getStatusBarHeight())*altodispmax/(alturalogopor*1.07)*IntTcarta/100.0))) {
                altoc= (int) (Width()/(mayor5*anchopor)*IntTcarta/100.0/225*313);
            } else {
                altoc= (int) (((Height()-getStatusBarHeight())*altodispmax)*IntTcarta/(alturalogopor*107.0));
            }
            if (!oland && disp43) {
                if ((Height()*1.0/Width())>=1.85) {
                    if (dartrio) altoc= (int) (altoc*0.88); //trio
                    else altoc= (int) (altoc*0.88); //desp
                }
            };
        };
        // Landscape screens narrower than 1.5 shrink cards in tiers: below 1.42 to 0.83, below
        // 1.45 to 0.865, and below 1.5 to 0.89.
        if (oland) {
           if (Width()*1.0/Height() < 1.42) {
               altoc= (int) (altoc*0.83);
           } else if (Width()*1.0/Height() < 1.45) {altoc= (int) (altoc*0.865);
           } else if (Width()*1.0/Height() < 1.5) {altoc= (int) (altoc*0.89);
           }
        }

       Depuracion("altoc:"+Integer.toString(altoc)+" "+Double.toString(anchopor),false);

        // Original keeps altoc at 313 or below. anchoc is taken from altoc and then altoc is
        // recomputed from anchoc, so both truncations keep 225:313. Example: altoc 200 gives
        // anchoc 143 and cpad 7 (from 200), then altoc becomes 198.
        if (Tcarta.equals("Original") && altoc>313) altoc=313;
        anchoc=(int)(altoc*1.0/313*225);
        cpad=(int)(altoc*0.035); //padding cartas
        altoc=(int)(anchoc*1.0/225*313); //recalcular desde anchoc

        int fila,col,i;
        for (fila=0;fila<pbaraja/4;fila++) for (col=0;col<4;col++) bcarta[fila][col]=null; //bitmap start null

        // This runs before the configuration fields are read below (vpalos, cdorso, nofiligrana,
        // ctapete, cmarcador, mostmp, mosmov, mospto, pundo).
        cargaconf();
        for (i=0;i<4;i++) bgrayf[i]=bitgrayf(i+1,vpalos);

        int separapila=cpad*4; //separacion pilas
        int separamt=cpad*3; //separacion monton-tiempo
        if ((Width()>Height()) && ((Width()*1.0/Height())<1.5)) {
            separapila=0;
            separamt=0;
        }
        if ((Width()>Height()) && ((Width()*1.0/Height())>=1.85)) separamt=cpad*10;

        // A cdorso outside 1..6 falls back to borig.
        int id_cdorso=R.drawable.borig;
        if (cdorso==1) id_cdorso=R.drawable.brojo;
        else if (cdorso==2) id_cdorso=R.drawable.bazul;
        else if (cdorso==3) id_cdorso=R.drawable.bverde;
        else if (cdorso==4) id_cdorso=R.drawable.bverde2;
        else if (cdorso==5) id_cdorso=R.drawable.bvioleta;
        else if (cdorso==6) id_cdorso=R.drawable.bpistacho;
        if (!nofiligrana) {
            // The overlay picture is chosen by card height: up to 100, below 150, or larger.
            if (altoc<=100) rback=overlay(BitmapFactory.decodeResource(this.getResources(),id_cdorso),
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.bdib100));
            else if (altoc<150) rback=overlay(BitmapFactory.decodeResource(this.getResources(),id_cdorso),
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.bdib150));
            else rback=overlay(BitmapFactory.decodeResource(this.getResources(),id_cdorso),
                        BitmapFactory.decodeResource(this.getResources(), R.drawable.bdib));
        } else {
            // Without the filigree, the back is scaled with filtering to exactly anchoc x altoc.
            Bitmap orig_bdorso=BitmapFactory.decodeResource(this.getResources(),id_cdorso);
            Matrix m=new Matrix();
            m.postScale((float)(anchoc*1.0/orig_bdorso.getWidth()),(float)(altoc*1.0/orig_bdorso.getHeight()));
            Paint pp=new Paint();
            pp.setFlags(Paint.FILTER_BITMAP_FLAG);
            rback=Bitmap.createBitmap(anchoc,altoc,orig_bdorso.getConfig());
            Canvas c=new Canvas(rback);
            c.drawBitmap(orig_bdorso, m, pp);

        }


        int r=0;
        int g=0;
        int b=0;
        RelativeLayout lp=(RelativeLayout) findViewById(R.id.LayoutP);
        // A ctapete outside 1..5 gives the teal 0,128,128.
        if (ctapete==1) {r=190;g=190;b=190;}
        else if (ctapete==2) {r=35;g=67;b=118;}
        else if (ctapete==3) {r=55; g=100;b=67;}
        else if (ctapete==4) {r=90; g=28;b=49;}
        else if (ctapete==5) {r=92; g=34;b=33;}
        else {r=0;g=128;b=128;}
        lp.setBackgroundColor(Color.rgb(r,g,b));
        registerForContextMenu(lp);

        //marcadores
        int cmark= Color.rgb(255,255,255);
        if (cmarcador==1) cmark=Color.rgb(0,0,0);
        ((TextView)findViewById(R.id.textPuntos)).setTextColor(cmark);
        ((TextView)findViewById(R.id.textMovimientos)).setTextColor(cmark);
        ((TextView)findViewById(R.id.textTiempo)).setTextColor(cmark);
        // Example: 1080x1920 with a 60 px status bar gives max(972, 1860)/36 = 51. The undo button
        // is then 255 px wide and 76 px high.
        TSize=Math.max((int)(Width()*0.9),Height()-getStatusBarHeight())/36;
        double factor_marg=(Height()-getStatusBarHeight())*0.0021;
        ((TextView)findViewById(R.id.buttonUndo)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(TSize*0.7));
        ((Button)findViewById(R.id.buttonUndo)).getLayoutParams().height=(int)(TSize*1.5); //alto
        ((Button)findViewById(R.id.buttonUndo)).getLayoutParams().width=TSize*5; //ancho
        ((TextView)findViewById(R.id.textPuntos)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(TSize*0.6));
        ((TextView)findViewById(R.id.textMovimientos)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(TSize*0.6));
        ((TextView)findViewById(R.id.textTiempo)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(TSize*0.6));
        ((TextView)findViewById(R.id.TV_NCartas)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(TSize*0.55));
        Bitmap.Config conf= Bitmap.Config.ARGB_8888;

        findViewById(R.id.LayoutP).setOnTouchListener(this);

        int d;
        undo=null;

        for (d=0;d<pbaraja;d++) carta[d]=new tcarta(0,0);

        //desplazamiento vertical superior y columnas para situar las fundaciones
        int despS=0;
        int despH;
        if (!oland && !disp43) {
            // In portrait without disp43, a third of the height left after two card rows, padding,
            // the score text and a fanned column of 15 cards at 0.26*altoc each is used as the top
            // offset.
            despS=(int)((Height()-getStatusBarHeight())*altodispmax-altoc*2-cpad*5-TSize-altoc*0.26*(pbaraja/4+2))/3;
            despH=7;
        } else {
            despH=4;
        }

        // This only matters in landscape, since portrait always gives 3.0.
        double maxwm=((Width()*1.0/Height())<1.5)?3.0:4.0;
        //Foundations
        for (int f=0;f<4;f++) {
            Icartasf[f]=new ImageView(this); lp.addView(Icartasf[f]);
            Icartasf[f].getLayoutParams().width=anchoc+2*cpad;
            Icartasf[f].getLayoutParams().height=altoc+2*cpad;
            GradientDrawable drawable=new GradientDrawable();
            drawable.setCornerRadius((float) (altoc/18.0));
            Icartasf[f].setBackground(drawable); setBackgroundEmpty(Icartasf[f]);
            RelativeLayout.LayoutParams prm1=(RelativeLayout.LayoutParams)Icartasf[f].getLayoutParams();

            int mleft_f;
            // Landscape puts foundation 0 at the right edge and steps left by anchoc+cpad*maxwm.
            // Portrait splits the width into despH slots with equal gaps, so foundation f lands in
            // slot despH-1-f: slots 6..3 when despH is 7, and 3..0 when it is 4.
            if (oland) mleft_f= (int)(Width()-(f+1)*(anchoc+cpad*maxwm));
            else mleft_f= (int)((Width()-((anchoc+cpad)*(despH)+cpad))/(despH+1.0)*(despH-f)+(despH-f-1)*(anchoc+cpad));

            prm1.setMargins(mleft_f,cpad+despS,0,0);
            cartafx[f]=mleft_f; cartafy[f]=cpad+despS;
            Icartasf[f].setLayoutParams(prm1);
            Icartasf[f].setPadding(cpad,cpad,cpad,cpad); //padding
            Icartasf[f].setOnClickListener(this); Icartasf[f].setOnTouchListener(this);
            // Ids are matched in the click and touch handlers: foundations 2000..2003, stock 1001,
            // discard 1003, discard top 1002, tableau col*100+fila.
            Icartasf[f].setId(2000+f);
        }
        //Stock
        lp.addView(Imonton= new ImageView(this));
        // 24 cards remain after 28 are dealt, and round(24/3) = 8 fan steps. Each step is sepm
        // scaled from a 225 px card to anchoc: with anchoc 143 and sepm 20, a step is 13, giving a
        // width of 143+104+14 = 261.
        Imonton.getLayoutParams().width=(int) (anchoc+Math.round((pbaraja-28)/3.0)* Math.round(sepm*anchoc/225.0)+cpad*2);
        Imonton.getLayoutParams().height=altoc+cpad*2;
        RelativeLayout.LayoutParams prmo=(RelativeLayout.LayoutParams)Imonton.getLayoutParams();
        int despcd; //margen izquierdo descartes
        int despM; //desplazamiento vertical monton
        int despE; //desplazamiento vertical descartes
        if (!oland && disp43) {
            // A non-trio discard starts 0.16 of a card left of the screen edge. despM and despE
            // take the smaller of two candidate offsets each.
            despcd=(dartrio)?0:(int)(-anchoc*0.16);
            double ma=(Height()-getStatusBarHeight())*0.924-2*altoc-cpad*5;
            double mb=altoc+cpad*3+((Height()-getStatusBarHeight())*altodispmax-altoc-cpad*4)/2.0;
            despM=(int)Math.min(ma,mb);
            ma=(Height()-getStatusBarHeight())*0.924-altoc-cpad*3;
            mb=altoc+despM+cpad*4;
            despE=(int)Math.min(ma,mb);
            if ((Height()*1.0/Width())>=1.85) despE+=TSize;
        } else {
            despcd=(oland?(Imonton.getLayoutParams().width+separapila+TSize):(Imonton.getLayoutParams().width+cpad*3));
            despM=0;
            despE=0;
        }
        prmo.setMargins(cpad,despM+cpad+despS,0,0);
        Imonton.setLayoutParams(prmo);
        Imonton.setPadding(cpad,cpad,cpad,cpad); Imonton.setOnClickListener(this);
        Imonton.setId(1001);

        //Stock 2
        lp.addView(Imontonsup= new ImageView(this));
        Imontonsup.getLayoutParams().width=anchoc+cpad*2;
        Imontonsup.getLayoutParams().height=altoc+cpad*2;
        GradientDrawable drawable=new GradientDrawable();
        drawable.setCornerRadius((float) (altoc/18.0));
        Imontonsup.setBackground(drawable); setBackgroundEmpty(Imontonsup);
        Imontonsup.setOnClickListener(this);
        Imontonsup.setOnTouchListener(this);
        // This view shares id 1001 with Imonton, so id-based handling treats both alike.
        Imontonsup.setId(1001);
        Imontonsup.setPadding(cpad,cpad,cpad,cpad);

        //Descartes
        lp.addView(Idescu= new ImageView(this));
        double nc_aux=(Math.round((pbaraja-30)/3.0));
        // Seven fan steps (round(22/3)) plus one card, 0.32 of a card extra, and the padding.
        double nc=(Math.round(sepm*anchoc/225.0)*nc_aux)+anchoc+anchoc*0.32+cpad*2;
        Idescu.getLayoutParams().height=altoc+cpad*2;
        Idescu.getLayoutParams().width=(int) (nc);
        RelativeLayout.LayoutParams prm2=(RelativeLayout.LayoutParams)Idescu.getLayoutParams();
        prm2.setMargins(despcd,despE+cpad+despS,0,0);
        Idescu.setLayoutParams(prm2);
        Idescu.setPadding(cpad,cpad,cpad,cpad);

        Idescu.setOnClickListener(this); Idescu.setOnTouchListener(this);
        Idescu.setId(1003);

        lp.addView(Idescusup= new ImageView(this));
        Idescusup.getLayoutParams().width=anchoc+cpad*2;
        Idescusup.getLayoutParams().height=altoc+cpad*2;
        GradientDrawable drawables=new GradientDrawable();
        drawables.setCornerRadius((float) (altoc/18.0));
        Idescusup.setBackground(drawables); setBackgroundEmpty(Idescusup);
        Idescusup.setOnClickListener(this);
        Idescusup.setOnTouchListener(this);
        Idescusup.setId(1002);
        //para dibujar bitmap
        desBmp=Bitmap.createBitmap(Idescu.getLayoutParams().width-cpad*2, altoc, conf); desCan=new Canvas(desBmp); Idescu.setImageBitmap(desBmp);
        monBmp=Bitmap.createBitmap(Imonton.getLayoutParams().width-cpad*2, altoc, conf); monCan=new Canvas(monBmp); Imonton.setImageBitmap(monBmp);

        //Textos
        double sel=factor_marg*18;
        // sel shrinks for card sizes over 95%. At 100 it is (18-13.5)*factor_marg =
        // 4.5*factor_marg, and past about 101.7 it goes negative. Auto and Original leave
        // IntTcarta at 0, so they keep 18*factor_marg.
        if (IntTcarta>95) {
            sel=(18-(IntTcarta-95)*2.7)*factor_marg;
        }
        // The visible texts stack in order tiempo, movimientos, puntos, each raised by TSize*0.75
        // times the count already placed.
        int ntext=0; //cuantos textos
        if (mostmp==false) findViewById(R.id.textTiempo).setVisibility(View.GONE); else {
            RelativeLayout.LayoutParams prmt=(RelativeLayout.LayoutParams)findViewById(R.id.textTiempo).getLayoutParams();
            if (oland) prmt.setMargins((int)(Imonton.getLayoutParams().width+Idescu.getLayoutParams().width+separamt+sel+TSize),0,0,(int)(Height()-getStatusBarHeight()-TSize*0.75*(ntext+1)-cpad*2.5));
            else prmt.setMargins((int)(factor_marg*15),0,0,(int)((factor_marg*6)+TSize*0.75*ntext));
            ntext++;}
        if (mosmov==false) findViewById(R.id.textMovimientos).setVisibility(View.GONE); else {
            RelativeLayout.LayoutParams prmt=(RelativeLayout.LayoutParams)findViewById(R.id.textMovimientos).getLayoutParams();
            if (oland) prmt.setMargins((int)(Imonton.getLayoutParams().width+Idescu.getLayoutParams().width+separamt+sel+TSize),0,0,(int)(Height()-getStatusBarHeight()-TSize*0.75*(ntext+1)-cpad*2.5));
            else prmt.setMargins((int)(factor_marg*15),0,0,(int)((factor_marg*6)+TSize*0.75*ntext));
            ntext++;}
        if (mospto==false) findViewById(R.id.textPuntos).setVisibility(View.GONE); else {
            RelativeLayout.LayoutParams prmt=(RelativeLayout.LayoutParams)findViewById(R.id.textPuntos).getLayoutParams();
            if (oland) prmt.setMargins((int)(Imonton.getLayoutParams().width+Idescu.getLayoutParams().width+separamt+sel+TSize),0,0,(int)(Height()-getStatusBarHeight()-TSize*0.75*(ntext+1)-cpad*2.5));
            else prmt.setMargins((int)(factor_marg*15),0,0,(int)((factor_marg*6)+TSize*0.75*ntext));
            ntext++;}

        RelativeLayout.LayoutParams prmt=(RelativeLayout.LayoutParams)findViewById(R.id.buttonUndo).getLayoutParams();
        if (oland) prmt.setMargins(0,0, Width()-TSize*5-(int)(Imonton.getLayoutParams().width+Idescu.getLayoutParams().width+separamt+sel+TSize),Height()-getStatusBarHeight() - altoc - cpad * 2);
        else prmt.setMargins(0,0,(int)(TSize*2.4),(int)(factor_marg*8.7));

        if (pundo==false) findViewById(R.id.buttonUndo).setVisibility(View.GONE);

        findViewById(R.id.TV_NCartas).setPadding((int)(altoc*0.025),(int)(altoc*0.008),(int)(altoc*0.025),(int)(altoc*0.008));

        // This lifts it over the views added so far. The column views and Imover are added later
        // and still draw above it.
        findViewById(R.id.TV_NCartas).bringToFront();

        lp.requestLayout();
        lp.invalidate();

        //Menu
        prmt=(RelativeLayout.LayoutParams)findViewById(R.id.imenu).getLayoutParams();
        // The menu icon is decoded here only to measure its height for centring.
        int amb=BitmapFactory.decodeResource(getResources(), R.drawable.abc_ic_menu_moreoverflow_normal_holo_dark).getHeight();
        if (oland && Width()*1.0/Height()<1.85) {
            int simargen=Width()-TSize*5-(int)(TSize*2.3)-(int)(Imonton.getLayoutParams().width+Idescu.getLayoutParams().width+separamt+sel+TSize);
            if (simargen+cpad*2>(anchoc+cpad*maxwm)*4+cpad) prmt.setMargins(0,0,simargen,(int)(Height()-getStatusBarHeight()-altoc-cpad*2-(((amb-TSize*1.5)/2.0)>cpad*2?0:(amb-TSize*1.5)/2.0)));
            else {
                    prmt.setMargins(0,0,(int)(Width()-amb-((int)(anchoc +(int)(anchoc+Math.round((pbaraja-30)/3.0)* Math.round(sepm*anchoc/225.0)+anchoc*0.32)+Math.round((pbaraja-28)/3.0)* Math.round(sepm*anchoc/225.0))+cpad*4+separamt+sel+TSize+(int)(TSize*2.5)-amb/2)),(int)((Height()-getStatusBarHeight())-(cpad*2+altoc-(int)(TSize*1.5)-((altoc+cpad*2-(int)(TSize*1.5)-(TSize*0.75*ntext-TSize*0.1+cpad*2.5)-amb)/2.0))) );
            }
        }
        findViewById(R.id.imenu).setVisibility(View.VISIBLE);


        //columnas
        for (col=0;col<7;col++) for (fila=0;fila<pbaraja/4+col;fila++) {
                Icartasm[col][fila]=new ImageView(this);
                lp.addView(Icartasm[col][fila]);
                Icartasm[col][fila].getLayoutParams().width=anchoc+2*cpad;
                Icartasm[col][fila].getLayoutParams().height=altoc+2*cpad;
                drawable=new GradientDrawable(); drawable.setCornerRadius((float) (altoc/18.0)); Icartasm[col][fila].setBackground(drawable); setBackgroundEmpty(Icartasm[col][fila]);
                Icartasm[col][fila].setOnClickListener(this); Icartasm[col][fila].setOnTouchListener(this);
                Icartasm[col][fila].setId(col*100+fila);
            }


        // Added after every other child, so in this RelativeLayout it draws on top of all cards.
        // It stays GONE until a move animates.
        lp.addView(Imover= new ImageView(this));
        Imover.setScaleType(ImageView.ScaleType.MATRIX);
        Imover.setVisibility(View.GONE);


        // nuevo runs even when a saved game is loaded, and carga comes after it. ncartas is then
        // reset to 0 with a synchronous commit. When Rootncartas is nonzero, nothing is dealt here
        // and cargar is set instead.
        if ((Rootncartas==0)) {
           nuevo(cargarc); // hay que llamar aun si cargarc
           if (cargarc) {carga("");
               SharedPreferences.Editor ed= ficheroPref.edit();
               ed.putInt("ncartas",0);
               ed.commit();
           }
            cargar=false;
        } else cargar=true;

        salir=false;
        ((ImageView)findViewById(R.id.imenu)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            openContextMenu(findViewById(R.id.LayoutP));
                getPackageName().equals("com.selbeno.solitario_on");
            }
        });

        findViewById(R.id.buttonUndo).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Undo is ignored while pnuevo is set.
                if ((pundo) && !pnuevo) deshacer(true);
            }
        });


    }




    public class tcarta {
        int valor;  //0 vacio
        int palo;

        public tcarta(int valor, int palo) {
            this.valor = valor;
            this.palo = palo;
        }


        public String getbitmapname() {
            return getbitmapname2(palo,valor);
        }
    }

}
