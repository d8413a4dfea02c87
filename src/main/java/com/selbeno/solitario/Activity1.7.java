package com.selbeno.solitario;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Pantalla principal del juego de Solitario.
 */
public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener, View.OnClickListener,
		View.OnTouchListener {

	Handler HandlerOrd;

	Bitmap monBmp, desBmp;
	Canvas monCan, desCan;
	boolean salir, cargar, mostmp, mosmov, mospto, vegas, demostracion, pundo, dartrio, disp43;

	int TSize;

	/** Dimensiones de las cartas en píxeles, y padding entre elementos. */
	int anchoc, altoc, cpad, sepm;

	/** Posiciones de las fundaciones. */
	int[] cartafx, cartafy;
	ImageView[]	Icartasf;
	ImageView Imonton;

	ImageView Imover;
	ImageView Idescu;
	ImageView Idescusup, Imontonsup;
	ImageView[][] Icartasm;
	boolean oland;
	boolean vpalos;
	boolean nofiligrana = false;
	Bitmap rback;

	/** Imágenes de las cartas y de las fundaciones en gris. */
	Bitmap[][] bcarta;
	Bitmap[] bgrayf;

	/** Configuración de aspecto: cantidad de cartas, tamaño, colores y fondo. */
	int pbaraja = 52, IntTcarta, ctapete = 0, cdorso = 0, cmarcador = 0;

	/**
	 * Clase interna que representa una carta individual con valor y palo.
	 */
	public class tcarta {
		int valor, palo;
		public tcarta(int valor, int palo) {
			this.valor = valor; this.palo = palo;
		}
		/** Genera el nombre del recurso de imagen según el palo y valor. */
		public String getbitmapname() {
			return getbitmapname2(palo, valor);
		}
	}

	tcarta[] carta;

	tundo undo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity1);

        /**
         * Inicializar handler para movimientos ordenados
         */
        HandlerOrd = new Handler();

        SharedPreferences settings = getSharedPreferences("Solitario", MODE_PRIVATE);
        Bundle bundle = getIntent().getExtras();
        String st = settings.getString("TCarta", "Auto");
        int rncartas = settings.getInt("Rootncartas", 0);
        boolean cargarPartida = bundle.getBoolean("Cargar", false);
        // A nonzero Rootncartas means the game state comes from the Root* preferences. In that
        // case nuevo is skipped and cargar is set to true below.
        if (rncartas == 0) {
	        if (cargarPartida) {
	        	vegas = settings.getBoolean("vegas", false);
	        	dartrio = settings.getBoolean("dartrio", false);
	        } else {
	        	vegas = bundle.getBoolean("PTipo", false);
	        	// A new game uses the saved deal-three preference of the chosen mode, and the
	        	// stored flag is inverted.
	        	if (vegas) dartrio = !settings.getBoolean("PVegas", false);
	        	else dartrio = !settings.getBoolean("PClasico", true);
	        }
        } else {
	        vegas = settings.getBoolean("Rootvegas", false);
	        dartrio = settings.getBoolean("Rootdartrio", false);
        }
        demostracion = bundle.getBoolean("Demo", false);


        double relef = 7; double relk = 1;

        /**
         * Determinar si la pantalla es alargada (relacion de aspecto de 1.45 o mas)
         */
        disp43 = Math.max(Width(),Height())*1.0/Math.min(Width(),Height()) >= 1.45;
        // A stored "disp43" preference overrides the aspect-ratio test above.
        disp43 = settings.getBoolean("disp43", disp43);

        if (Width() < Height()) {
        	oland = false;
        	if (disp43) relk = 0.945;
        	else relk = 0.924;
        	// relef only changes on tall portrait screens. It scales the width limit so the seven
        	// columns fit the narrower width.
        	if (disp43) relef = Width()*3733.8/(480*(Height()-getStatusBarHeight()));
        } else oland = true;

        /**
         * Divisor de la altura segun la orientacion
         */
        double cols = 3;
        if (oland) cols = 3.5;

        /**
         * Seleccionar tamano de cartas: auto, original o escala manual
         */
        if (st.equals("Auto") || st.equals("Original")) {
	        IntTcarta = 0;

	        double relw = relef*1.098;
	        double relh = cols*1.14;
        	// The card height is the smaller of two limits: one from the width, using the 225:313
        	// card ratio, and one from the usable height. For example, a width of 1080 with relef
        	// 7 gives 1080/7.686*313/225, about 195 px.
        	if (Width()/relw/225.0*313.0 < (Height()-getStatusBarHeight())*relk/relh)
        		altoc = (int)(Width()/relw/225.0*313.0);
        	else 	altoc = (int)((Height()-getStatusBarHeight())*relk/relh);

	        // Ajustes finos por tipo de partida y orientacion
	        if (!oland && disp43) {
	        	double alto = Height();
	        	double ancho = Width();
	    		if (alto*1.0/ancho >= 1.85 && dartrio) altoc *= 0.8188000000000001;
	    		else altoc *= .89;
	        }
        } else {
	        IntTcarta = Integer.parseInt(st);

	        double relw = relef*1.056;
	        if (Width()/relw*IntTcarta/100.0/225.0*313.0 <
	        		(Height()-getStatusBarHeight())*relk/(1.07*cols)*IntTcarta/100.0)
	        	altoc = (int)(Width()/relw*IntTcarta/100.0/225.0*313.0);
	        else altoc = (int)((Height()-getStatusBarHeight())*relk*IntTcarta/(cols*107.0));
	        if (!oland && disp43) {
	        	double alto = Height();
	        	double ancho = Width();
		    	// Factor de compensacion para pantallas de distintas relaciones de aspecto
		    	if (alto*1.0/ancho >= 1.85) {
		    		if (dartrio) altoc *= 0.782;
		    		else altoc *= .874;
		    	}
	    	}
        }

        /**
         * Pantallas apaisadas poco alargadas: cartas mas pequenas
         */
        if (Width() > Height() && Width()*1.0/Height() < 1.45) altoc *= 0.83;

        // Original mode never draws cards taller than 313 px. The width comes from the 225:313
        // ratio, and the height is then rebuilt from the truncated width so both stay on that
        // ratio. For example, 200 gives a width of 143, and the height becomes 198. cpad is taken
        // from the height before that rebuild.
        if ((st.equals("Original")) && altoc > 313) altoc=313;
        anchoc = (int)(altoc/313.0*225.0);
        cpad = (int) (altoc * 0.035);
        altoc = (int)(anchoc/225.0*313.0);

        // Limpiar imagenes de las cartas y cargar la configuracion
        for (int i=0; i< pbaraja/4; i++) for (int ii=0; ii<4; ii++) bcarta[i][ii] = null;
        cargaconf();

		/**
		 * Cargar imágenes de cartas (escala de grises) para las fundaciones
		 */
        for (int i=0; i<4; bgrayf[i]=bitgrayf(i+1, vpalos), i++);

		/**
         * Configurar separación horizontal de los marcadores
         */
        int sepbar1 = cpad * 4;
        int sepbar2 = cpad * 3;
        if (Width() > Height() && Width()*1.0/Height() < 1.45) {
        	sepbar1 = 0; sepbar2 = 0;
        }
        if (Width() > Height() && Width()*1.0/Height() >= 1.85) {
        	sepbar2 = cpad * 10;
        }

        // Cargar el dibujo del dorso de la baraja según la selección del usuario
        int id = R.drawable.borig;
        if (cdorso == 1) id = R.drawable.brojo;
        else if (cdorso == 2) id = R.drawable.bazul;
        else if (cdorso == 3) id = R.drawable.bverde;
        else if (cdorso == 4) id = R.drawable.bverde2;
        else if (cdorso == 5) id = R.drawable.bvioleta;
        else if (cdorso == 6) id = R.drawable.bpistacho;

    	if (!nofiligrana) {
	        if (altoc <= 100) rback = overlay(BitmapFactory.decodeResource(getResources(), id),
        		BitmapFactory.decodeResource(getResources(), R.drawable.bdib100));
	        else if (altoc < 150) rback = overlay(BitmapFactory.decodeResource(getResources(), id),
	            		BitmapFactory.decodeResource(getResources(), R.drawable.bdib150));
	        else rback = overlay(BitmapFactory.decodeResource(getResources(), id),
            		BitmapFactory.decodeResource(getResources(), R.drawable.bdib));
    	} else {
    		Bitmap bd = BitmapFactory.decodeResource(getResources(), id);
    	    Matrix matrix = new Matrix(); 
    	    matrix.postScale((float)(anchoc*1.0/bd.getWidth()), (float)(altoc*1.0/bd.getHeight()));

    	    Paint paint = new Paint();
    	    paint.setFlags(Paint.FILTER_BITMAP_FLAG);

    	    rback = Bitmap.createBitmap(anchoc, altoc, bd.getConfig());

    	    Canvas canvas = new Canvas(rback);
    	    canvas.drawBitmap(bd, matrix, paint);
    	}

		RelativeLayout Lpadre = (RelativeLayout) findViewById(R.id.LayoutP);
         if (ctapete == 1) Lpadre.setBackgroundColor(Color.rgb(190, 190, 190));
		else if (ctapete == 2) Lpadre.setBackgroundColor(Color.rgb(35, 67, 118));
		else if (ctapete == 3) Lpadre.setBackgroundColor(Color.rgb(55, 100, 67));
		else if (ctapete == 4) Lpadre.setBackgroundColor(Color.rgb(90, 28, 49));
		else if (ctapete == 5) Lpadre.setBackgroundColor(Color.rgb(92, 34, 33));
		else Lpadre.setBackgroundColor(Color.rgb(0, 128, 128));

		registerForContextMenu(Lpadre);

		int Color_marc;
		if (cmarcador == 1) Color_marc = Color.rgb(0, 0, 0);
		else Color_marc = Color.rgb(255, 255, 255);
		
		((TextView)findViewById(R.id.textPuntos)).setTextColor(Color_marc);
		((TextView)findViewById(R.id.textMovimientos)).setTextColor(Color_marc);
		((TextView)findViewById(R.id.textTiempo)).setTextColor(Color_marc);
		// The marker text unit is 1/36 of the larger of 90% of the width and the usable height.
		TSize = (int)(Math.max((int)(Width()*0.90), Height()-getStatusBarHeight())/36);	
		double marksize = (Height()-getStatusBarHeight())*0.0021;	

		((TextView)findViewById(R.id.buttonUndo)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(TSize*0.7));
		((Button)findViewById(R.id.buttonUndo)).getLayoutParams().height = (int)(1.5 * TSize);
		((Button)findViewById(R.id.buttonUndo)).getLayoutParams().width = (int)(5 *TSize);
		
		((TextView)findViewById(R.id.textPuntos)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(TSize*0.6));
		((TextView)findViewById(R.id.textMovimientos)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(TSize*0.6));
		((TextView)findViewById(R.id.textTiempo)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(TSize*0.6));
		((TextView)findViewById(R.id.TV_NCartas)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(TSize*0.55));

		findViewById(R.id.imenu).setVisibility(View.VISIBLE);
		
		Bitmap.Config conf = Bitmap.Config.ARGB_8888;

		findViewById(R.id.LayoutP).setOnTouchListener(this);
		
		/**
		 * Inicializar estructuras de datos del juego
		 */
		undo = null;
		// These are placeholder cards; nuevo or carga sets their real values.
		for (int i=0; i<pbaraja; i++) {
			carta[i] = new tcarta(0,0);
		}

		// Espacio vertical sobrante (solo en vertical con pantalla no alargada) y columnas de referencia
		int elastico, ncolf;
		if (!oland && !disp43) {
			// Leftover vertical space is split into three parts. It subtracts two card rows,
			// padding, the marker text, and the deepest column drawn at 0.26 of a card height per
			// card (pbaraja/4+2 cards). This can go negative on short screens, and that shifts
			// rows upward.
			elastico = (int)((Height()-getStatusBarHeight())*relk - altoc*2 - cpad*5 - TSize
					- altoc*0.26*(pbaraja/4+2))/3;
			ncolf = 7;
		} else {
			elastico = 0;
			ncolf = 4;
		}

	    // Calcular separación horizontal entre las 4 columnas de fundaciones
		final boolean aux = Width()*1.0/Height() < 1.45;
		double sepc = aux && IntTcarta >= 99 ? 3.75 : 4.0;

		// Crear las 4 columnas de fundación (una por palo)
		for (int i=0; i<4; i++) {
	        Icartasf[i] = new ImageView(this);
	        Lpadre.addView(Icartasf[i]);
	        Icartasf[i].getLayoutParams().width = anchoc+cpad*2;
	        Icartasf[i].getLayoutParams().height = altoc+cpad*2;

		    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) Icartasf[i].getLayoutParams();
		    // Posicionar fundaciones a la derecha en landscape, repartidas en portrait
		    int xf;
		    // In landscape the foundations line up from the right edge leftwards, with i=0 the
		    // rightmost. In portrait they take the last of ncolf equal-gap slots, again with i=0
		    // the rightmost.
		    if (oland) xf = (int)(Width() - (anchoc+cpad*sepc)*(i+1));
		    else 	   xf = (int)((double)(Width() - ((anchoc+cpad)*ncolf +cpad))/(ncolf +1.0) *(ncolf -i)
		    		+ (ncolf -i -1)*(anchoc+cpad));
		    layoutParams.setMargins(xf, cpad+elastico, 0, 0);
		    // These are the same coordinates as the margins, kept for later positioning.
		    cartafx[i] = xf;
			cartafy[i] = cpad+elastico;

	        Icartasf[i].setLayoutParams(layoutParams);
	        Icartasf[i].setPadding(cpad,cpad,cpad,cpad);
	        Icartasf[i].setOnClickListener(this);
	        Icartasf[i].setOnTouchListener(this);
		    Icartasf[i].setId(2000+i);
		}

		/**
		 * Crear ImageViews para el montón, montón superior, descartado (desecho) y descartado superior
		 */
		// Montón (pila de donde se reparten las cartas)
		Imonton = new ImageView(this);
		Lpadre.addView(Imonton);				
	    
		ViewGroup.LayoutParams params;
	    RelativeLayout.LayoutParams layoutParams;
	    int ihor, yMontonL, yOfs;

		params = Imonton.getLayoutParams();
	    // The pile width leaves room for fanned cards. After 28 cards are dealt (1+2+…+7), a
	    // 52-card deck leaves 24, which gives round(24/3)=8 offsets of sepm*anchoc/225 px each.
	    params.width = (int)(anchoc + Math.round((pbaraja-28)/3.0)*Math.round(sepm*anchoc/225.0) + cpad *2);
	    Imonton.getLayoutParams().height = altoc+cpad *2;
	    
	    layoutParams = (RelativeLayout.LayoutParams) Imonton.getLayoutParams();

        if (!oland && disp43) {
        	int xp; 
        	if(dartrio) xp=0;
	        else xp = (int) (-anchoc*0.16);
	        
        	yMontonL = (int)Math.min((Height()-getStatusBarHeight())*0.924 - altoc*2 - cpad*5,
        			                  altoc+cpad*3 + ((Height()-getStatusBarHeight())*relk - altoc - cpad*4)/2.0);
        	yOfs = (int)Math.min((Height()-getStatusBarHeight())*0.924 - altoc - cpad*3, altoc+yMontonL+cpad*4);
    		// Very tall portrait screens push the discard down one more text unit.
    		if (Height()*1.0/ Width() >= 1.85) yOfs+=TSize;
        	ihor = xp;
		} else {
			if (oland) ihor = Imonton.getLayoutParams().width + sepbar1 + TSize;
			else ihor = Imonton.getLayoutParams().width + cpad * 3;
			yMontonL = 0;
			yOfs = 0;
        }
        layoutParams.setMargins(0+cpad, cpad+yMontonL+elastico, 0, 0);

        Imonton.setLayoutParams(layoutParams);
        Imonton.setPadding(cpad,cpad,cpad,cpad);
        Imonton.setOnClickListener(this);
        Imonton.setId(1000+1);
	    
		Imontonsup = new ImageView(this);
        Lpadre.addView(Imontonsup);
        Imontonsup.getLayoutParams().width = anchoc+cpad*2;
        Imontonsup.getLayoutParams().height = altoc+cpad*2;
		Imontonsup.setOnClickListener(this);
		Imontonsup.setOnTouchListener(this);
        Imontonsup.setId(1001);
        Imontonsup.setPadding(cpad,cpad,cpad,cpad);

        // Descartado (desecho)
        Idescu = new ImageView(this);
        Lpadre.addView(Idescu);

        Idescu.getLayoutParams().height = altoc+cpad*2;

	    params = Idescu.getLayoutParams();
		// The discard width uses round((52-30)/3)=7 offsets for a 52-card deck, plus an extra 0.32
		// of a card width.
		params.width = (int)(anchoc + Math.round((pbaraja-30)/3.0)*Math.round(sepm*anchoc/225.0) + anchoc*0.32 + cpad *2);

	    layoutParams = (RelativeLayout.LayoutParams) Idescu.getLayoutParams();
		layoutParams.setMargins(ihor,yOfs+cpad+elastico,0,0);
		Idescu.setLayoutParams(layoutParams);

		Idescu.setPadding(cpad, cpad, cpad, cpad);
		Idescu.setOnClickListener(this);
		Idescu.setOnTouchListener(this);
		Idescu.setId(1003);

        Idescusup = new ImageView(this);
        Lpadre.addView(Idescusup);
        Idescusup.getLayoutParams().width = anchoc+cpad*2;
        Idescusup.getLayoutParams().height = altoc+cpad*2;
		Idescusup.setOnClickListener(this);
		Idescusup.setOnTouchListener(this);
        Idescusup.setId(1002);

        // Lienzos donde se dibujan el descartado y el montón
        desBmp = Bitmap.createBitmap(Idescu.getLayoutParams().width - cpad*2, altoc, conf);
        desCan = new Canvas(desBmp);
        Idescu.setImageBitmap(desBmp);
        monBmp = Bitmap.createBitmap(Imonton.getLayoutParams().width - cpad*2, altoc, conf);
        monCan = new Canvas(monBmp);
        Imonton.setImageBitmap(monBmp);

		double rSize = TSize;
		int nmost=0;
		// Separación de los marcadores; menor con cartas de más del 95%
		double esep18 = marksize*18.0;
		// Above 95% card size the marker gap shrinks by 2.7 units per percent, so at 100% it is
		// 4.5 units instead of 18.
		if (IntTcarta > 95) esep18 = (18.0 - (IntTcarta-95)*2.7)*marksize;
		
		if (mostmp) {
			layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.textTiempo).getLayoutParams();

			if (oland)
				layoutParams.setMargins((int) (Imonton.getLayoutParams().width+Idescu.getLayoutParams().width+sepbar2+esep18+TSize*1)
                     , 0, 0, (int) ((Height()-getStatusBarHeight())-TSize*0.75*1-cpad*2.5));

			else layoutParams.setMargins((int) (15*marksize)
                     , 0, 0, (int) (6*marksize));
			// nmost counts the markers already placed. Each following marker sits 0.75 of a text
			// unit higher, so the time, moves and points markers stack without overlapping.
			nmost++;
			
		} else {
			((TextView)findViewById(R.id.textTiempo)).setVisibility(View.GONE);
		}
		
		if (mosmov) {
			layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.textMovimientos).getLayoutParams();
			
			if (oland)
	            layoutParams.setMargins((int) (Imonton.getLayoutParams().width+Idescu.getLayoutParams().width+sepbar2+esep18+TSize*1)
	                     , 0, 0, (int) ((Height()-getStatusBarHeight())-TSize*0.75*(1+nmost)-cpad*2.5));
	    	else layoutParams.setMargins((int) (15*marksize)
                     , 0, 0, (int) (6*marksize+rSize*0.75*nmost));
			nmost++;
			
		} else {
			((TextView)findViewById(R.id.textMovimientos)).setVisibility(View.GONE);
		}
		
		if (mospto) {
			layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.textPuntos).getLayoutParams();

			if (oland)
	            layoutParams.setMargins((int) (Imonton.getLayoutParams().width+Idescu.getLayoutParams().width+sepbar2+esep18+TSize*1)
                     , 0, 0, (int) ((Height()-getStatusBarHeight())-TSize*0.75*(1+nmost)-cpad*2.5));
	    	else layoutParams.setMargins((int) (15*marksize)
                     , 0, 0, (int) (6*marksize+rSize*0.75*nmost));
			
		} else {
			((TextView)findViewById(R.id.textPuntos)).setVisibility(View.GONE);
		}
		
		if (pundo) {
			layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.buttonUndo).getLayoutParams();

			if (oland)
	            layoutParams.setMargins(0, 0, (int)(Width()-TSize*5)-(int) (Imonton.getLayoutParams().width+Idescu.getLayoutParams().width+sepbar2+esep18+TSize*1)
                     , (Height()-getStatusBarHeight())-altoc-cpad*2);
			else layoutParams.setMargins(0, 0, (int)(TSize *2.4), (int)(8.7*marksize));
		} else {
			((Button)findViewById(R.id.buttonUndo)).setVisibility(View.GONE);
		}

        // Indicador de cantidad de cartas del montón (texto superpuesto)
		int sepnc;
        // Landscape screens that are not very wide and tall portrait screens that are not extreme
        // put the counter closer to the pile.
        if (oland && Width()*1.0/Height() < 1.45) sepnc = cpad;
        else if (!oland && disp43 && (Height()*1.0/ Width()) >= 1.45 && (Height()*1.0/ Width()) < 1.85) sepnc = cpad;
        else sepnc = cpad*2;

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.TV_NCartas).getLayoutParams();
        if(oland || disp43) {
			if(!oland && (Height()*1.0/ Width()) >= 1.85) lp.setMargins(0 + Imonton.getLayoutParams().width + cpad - TSize
                    , yMontonL+ altoc + cpad * 4 + elastico, 0, 0);
		    else lp.setMargins((0 + Imonton.getLayoutParams().width + sepnc), yMontonL+ altoc + cpad * 3 -TSize + elastico, 0, 0);
        } else lp.setMargins(0 + Imonton.getLayoutParams().width+cpad -TSize, yMontonL+ altoc + cpad * 4 + elastico, 0, 0);
        findViewById(R.id.TV_NCartas).setPadding((int)(altoc*0.025),(int)(altoc*0.008),(int)(altoc*0.025),(int)(altoc*0.008));

        // This raises the counter above the views added so far. The tableau cards and Imover are
        // added afterwards, so they still stack above it.
        findViewById(R.id.TV_NCartas).bringToFront();
        Lpadre.requestLayout();
		Lpadre.invalidate();

        // Crear columnas del tablero (7 columnas con cartas apiladas verticalmente)
        for (int c=0; c<7; c++) {
		    // Column c gets pbaraja/4 + c slots. That is room for its c face-down cards plus a
		    // full run of pbaraja/4 cards.
		    for (int f=0; f<(pbaraja/4) +c; f++) {
		        Icartasm[c][f] = new ImageView(this);
		        Lpadre.addView(Icartasm[c][f]);
		        Icartasm[c][f].getLayoutParams().width = anchoc+cpad*2;
		        Icartasm[c][f].getLayoutParams().height = altoc+cpad*2;

			    Icartasm[c][f].setOnClickListener(this);
			    Icartasm[c][f].setOnTouchListener(this);
			    // Tableau ids are 100*c+f, which stay below the 1000+ pile ids and the 2000+
			    // foundation ids as long as f is under 100.
			    Icartasm[c][f].setId(100*c +f);
		    }
	    }

		 // Imagen de la carta que se arrastra
		 Imover = new ImageView(this);
 		 Lpadre.addView(Imover);
		 
		 Imover.setScaleType(ImageView.ScaleType.MATRIX);
		 Imover.setVisibility(View.GONE);
		 

		 if (rncartas == 0) {
			 // nuevo builds the board before carga overwrites it with the archived game. The card
			 // counter is then reset and committed synchronously.
			 nuevo(cargarPartida);
			 /** Si se cargó partida archivada, reiniciar el contador de cartas */
			 if (cargarPartida) {
				 carga("");
				 SharedPreferences.Editor editor = settings.edit();
 			 	 editor.putInt("ncartas", 0);
		 		 editor.commit();
			 }
			 cargar = false;
		 } else cargar = true;
		 
		 salir = false;
		 
		 ((ImageView)findViewById(R.id.imenu)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openContextMenu(findViewById(R.id.LayoutP));
				getPackageName().equals("com.selbeno.solitario_on");
			}
		});

		 findViewById(R.id.buttonUndo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are ignored when undo is disabled, even though the button is hidden in
				// that case.
				if (pundo) deshacer(true);
			 }
		 });
    }
}
