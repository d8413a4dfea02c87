package com.selbeno.solitario;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener, View.OnClickListener,
		View.OnTouchListener {
	public class tcarta {
		int valor, palo;

		public tcarta(int valor, int palo) {
			this.valor = valor;
			this.palo = palo;
		}

		public String getbitmapname() { // Obtener el nombre del bitmap de una
										// carta
			return (getbitmapname2(palo, valor));
		}
	}

	static final int maxpunts = 40;
	static final int nmonts = 7;
	Handler HandlerOrd;
	ImageView Idescu;
	ImageView Idescusup;
	ImageView Imonton;
	ImageView Imontonsup;
	ImageView Imover;
	int TSize;
	int altoc;
	int anchoc;
	int cardesx;
	int cardesy;
	int ctrio;
	boolean dclickesc;
	boolean dclickfinal;
	Bitmap desBmp;
	Canvas desCan;
	Bitmap monBmp;
	Canvas monCan;
	int movs;
	MediaPlayer mp;
	TimerTask myTimerTask;
	int ncar;
	int ncartas;
	boolean oland;
	int puntos;
	Bitmap rback;
	int recc;
	int recd;
	int recm;
	int selc;
	int selm;
	boolean subirauto;
	int tiempo;
	Timer timer;
	boolean uclick;
	boolean vpalos;
	int vuelta;
	int pbaraja = 52;
	int ctapete = 0;
	int cdorso = 0;
	int cmarcador = 0;
	boolean nofiligrana = false;
	int[] maxf = new int[4];

	tcarta[] carta = new tcarta[pbaraja]; // Baraja con las cartas mezcladas
	tcarta[] cardes = new tcarta[pbaraja - 28]; // Cartas descubiertas
	int ncdes; // Numero de cartas descubiertas
	/**
	 * Rows hold 6 face-down cards plus up to 13 face-up cards, which is 19 slots for pbaraja = 52.
	 */
	tcarta[][] cartam = new tcarta[7][pbaraja / 4 + 7 - 1]; // 7 montones de cartas, primero las cubiertas y luego
						// las descubiertas
	int[] cartafx = new int[4]; // Coordenadas x cartas elegidas sobre montones de acabado
	int[][] cartamx = new int[7][pbaraja / 4 + 7 - 1]; // Coordenadas x cartas montones de cartas (sup)
	int[] cartafy = new int[4]; // Coordenadas y cartas elegidas sobre montones sup (sup)
	int[][] cartamy = new int[7][pbaraja / 4 + 7 - 1]; // Coordenadas y cartas montones de cartas (sup)
	int[] ncm = new int[7]; // Array con el numero de cartas de cada montón
	int[] descm = new int[7]; // Array con numero cartas descubiertas de cada montón
	ImageView[][] Icartasm = new ImageView[7][pbaraja / 4 + 7 - 1]; // Array con los imageView de todas las cartas de
							// cada montón
	ImageView[] Icartasf = new ImageView[4]; // Array con los imageView de las cartas de acabado

	int cpad = 15; // separación en px entre tapetes (defecto = 15)
	String name = "";
	String msgonline = "";
	Bitmap[][] bcarta = new Bitmap[pbaraja / 4][4];
	Bitmap[] bgrayf = new Bitmap[4];
	boolean sonido = true;
	boolean mostmp = true;
	boolean mosmov = true;
	boolean mospto = true;
	boolean cargar = true;
	boolean salir = false;
	boolean demostracion = false;
	boolean finmano = false;
	boolean vegas = false;
	boolean pundo = true;
	boolean dartrio = false;
	int mosncartas = 1;
	boolean disp43 = true;
	final double oalto = 313.0;
	final double oancho = 225.0;
	int sepm = 6;
	tcarta cartacero = new tcarta(0, 0);
	
	tundo undo;

	AlertDialog alertDialog = null;


	
	long antt = 0;
	boolean ordenadas = false;

	int antid = -1;
	float antx = 0, anty = 0;
	int mov = -1;
	float posx = 0, posy = 0;
	boolean movida = false;
	int IntTcarta = 0;
	Menu omenu = null;

	public class tundo {
		int de, a, num; // De, a y número de cartas
		int ctrio; // Número de cartas del trío
		boolean desc; // Se descubrió carta
		int puntos; // Puntos de la movida (para modo vegas)
		tundo ant; // Movida anterior

		public tundo(int de, int a, int num, boolean desc, int puntos, int ctrio, tundo ant) {
			this.de = de;
			this.a = a;
			this.num = num;
			this.ctrio = ctrio;
			this.desc = desc;
			this.puntos = puntos;
			this.ant = ant;
		}
	}

	// Método getbitmapname2: Nombre del bitmap de una carta según palo y valor
	public String getbitmapname2(int palo, int valor) {
		String nombre = "";
		if (palo == 1)
			nombre = "dia";
		else if (palo == 2)
			nombre = "hea";
		else if (palo == 3)
			nombre = "spa";
		else
			nombre = "clu";
		return (nombre + Integer.toString(valor));
	}

	// Método barajar: Vector baraja cartas y montones cartas
	public void barajar() {
		int i, c, c1, c2; // cartas, cartas por palo, palos
		// A valor of 0 marks an empty slot for the placement loop below. Every carta entry must
		// already exist before this runs.
		for (i = 0; i < pbaraja; i++)
			carta[i].valor = carta[i].palo = 0;
		ncartas = ncdes = 0;
		for (c = 1; c <= pbaraja / 4; c++)
			for (c2 = 1; c2 <= 4; c2++) {
				// Picks a random position among the slots still holding 0. The free count is
				// pbaraja - 4*(c-1) - (c2-1), so it runs from 52 for the first card down to 1 for
				// the last. Math.random() is below 1, so al always falls within the free count.
				int al = 1 + (int) (Math.random() * (pbaraja + 1 - (c - 1) * 4 - c2));
				int ca = 0;
				for (i = 0; i < pbaraja; i++)
					if (carta[i].valor == 0)
						if (++ca == al) {
							carta[i].valor = c;
							carta[i].palo = c2;
						}
			}

		// Pile c1 gets c1 face-down cards and one face-up card on top. That deals 0+1+...+6 + 7 =
		// 28 cards and leaves 24 in the stock, which is the size of cardes.
		for (c1 = 0; c1 < 7; c1++) {
			ncm[c1] = 0;
			for (c2 = 0; c2 < c1; c2++) {
				cartam[c1][c2] = carta[ncartas++];
				ncm[c1]++;
			}
			cartam[c1][c1] = carta[ncartas];
			// The value stored is c1, the index of the single face-up card, which equals the count
			// of face-down cards beneath it.
			descm[c1] = c1;
			ncartas++;
			ncm[c1]++;
		}

		dncartas();

	}

	// Método dncartas: Muestra el número de cartas que quedan en el mazo
	public void dncartas() {
		// With mosncartas 0 the count is always shown, and with 1 only when 5 or fewer cards
		// remain. Any other value hides it. It is also hidden once the stock is empty.
		if (ncartas < pbaraja && (mosncartas == 0 || (mosncartas == 1 && pbaraja - ncartas <= 5))) {
			((TextView) findViewById(R.id.TV_NCartas)).setText(Integer.toString(pbaraja - ncartas));
			if (vegas && (!dartrio || vuelta == 3))
				((TextView) findViewById(R.id.TV_NCartas)).setBackgroundColor(Color.YELLOW);
			else
				((TextView) findViewById(R.id.TV_NCartas)).setBackgroundColor(Color.GREEN);
			findViewById(R.id.TV_NCartas).setVisibility(View.VISIBLE);
		}
		else
			findViewById(R.id.TV_NCartas).setVisibility(View.GONE);
	}

	// Método getStatusBarHeight: Devuelve altura barra de estado
	public int getStatusBarHeight() {
		return getIntent().getExtras().getInt("StatusBar",0);	}

	// Método Height: Devuelve altura disponible pantalla
	// Con API >= 21 y paisaje se usa el tamaño de la pantalla; si no, las medidas recibidas en el intent
	@SuppressLint("NewApi")
	public int Height() {
		int h = 0;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && oland) {
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            h = size.y;
		}

		if(h==0) {
			DisplayMetrics dm = new DisplayMetrics();
			Bundle extras = getIntent().getExtras();
			int height = extras.getInt("Height", dm.heightPixels);
			int width = extras.getInt("Width", dm.widthPixels);
			getWindowManager().getDefaultDisplay().getMetrics(dm);  
			// The larger intent dimension is used when the current metrics are portrait, and the
			// smaller one otherwise.
			h=dm.heightPixels>dm.widthPixels?Math.max(height,width):Math.min(height,width);
			if(h!=height && dm.widthPixels-height>0)
				h-=dm.widthPixels-height;
		}
		return (h);
	}

	// Método Width: Devuelve anchura disponible pantalla
	// Con API >= 21 se usa el tamaño de la pantalla; si no, las medidas recibidas en el intent
	@SuppressLint("NewApi")
	public int Width() {
		int w = 0;
		// Unlike Height(), this does not depend on oland.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            w = size.x;
		}

		if(w==0) {
			DisplayMetrics dm = new DisplayMetrics();
			Bundle extras = getIntent().getExtras();
			int height = extras.getInt("Height", dm.heightPixels);
			int width = extras.getInt("Width", dm.widthPixels);
			getWindowManager().getDefaultDisplay().getMetrics(dm);  
			w = dm.widthPixels>dm.heightPixels?Math.max(height,width):Math.min(height,width);
			if(w!=width && dm.widthPixels-height>0)
				w+=dm.widthPixels-height;
		}
		return (w);
	}

	// Método dcardes: Dibuja las cartas descubiertas del montón
	public void dcardes() {
		int i, j, sh = 0;
		desCan.drawColor(0, PorterDuff.Mode.CLEAR);
		if (ncdes > 1) {
			// In three-card mode this skips the cards fanned beside the top one, so the stacked
			// image shows a card beneath the trio.
			Bitmap b = bitcarta(cardes[ncdes - 2 - Math.max(ctrio - 2, 0)]);
			for (j = 0; j < ncdes - 1; j++) {
				int x = (int) Math.round(j / 3.);
				if (dartrio) {
					if (j > ncdes - ctrio) {
						x = (int) Math.round((ncdes - ctrio - 1) / 3.);
						sh = j - ncdes + ctrio;
						b = bitcarta(cardes[j]);
					} else
						sh = 0;
				}
				// Of the cards under the top one, only every third is drawn, giving a stepped
				// edge. Fanned trio cards (sh > 0) are also drawn, and so is the last under-card
				// when no trio is showing.
				if (j % 3 == 0 || sh > 0 || (j == ncdes - 2 && ctrio <= 1)) {
					// With anchoc = 225 the step is round(225*6/225) = 6 px. The base offset is
					// round(22/3.)*6 + 0.32*225 = 42 + 72 = 114 px. Each group of three cards
					// moves 6 px left, and each fanned card moves another round(0.16*225) = 36 px
					// left.
					desCan.drawBitmap(b, (int) (Math.round((pbaraja - 30) / 3.) * Math.round(anchoc * sepm / oancho) + anchoc * 0.32 - x * Math.round(anchoc * sepm / oancho) - sh * Math.round(anchoc * 0.16)), 0, null);
				}
			}
			Idescu.invalidate();
		}

		if (ncdes > 0) {
			i=cpad*4;
			// In landscape with a width/height ratio below 1.45, the extra horizontal gap is
			// dropped.
			if(oland && (double)Width()*1d/(double)Height()<1.45)
				i=0;

			// Ajuste vertical según orientación y proporción de la pantalla
			double x2 = oland?1:disp43?0.945d:0.924d;
			int sep = 0; // Separacion de elementos verticalmente
			if(!oland && !disp43) {
				// Leftover vertical space on non-4:3 portrait screens is split into thirds and
				// used as spacing.
				int alt2 = (int) (x2 * (Height() - getStatusBarHeight()) - (2 * altoc) - (5 * cpad) - TSize - 0.26 * altoc * (pbaraja / 4 + 2));
				sep = alt2 / 3;
			}
			int y = 0, x3=0;
			if(!oland && disp43) {
				x3 = dartrio?0:(int)(-0.16*anchoc);
				y=(int)Math.min(0.924*(Height()-getStatusBarHeight()) - 2*altoc - 5*cpad, altoc+3*cpad+(x2*(Height()-getStatusBarHeight())-altoc-4*cpad)/2.);
				y=(int)Math.min(0.924*(Height()-getStatusBarHeight()) - altoc - 3*cpad, y+altoc+4*cpad);
				// On screens at least 1.85 times taller than wide, the text height is added to the
				// offset.
				y=(double)Height()*1d/(double)Width()<1.85?y:TSize+y;
			} else if(oland) {	
				x3=Imonton.getLayoutParams().width+i+TSize;
			} else {
				x3=Imonton.getLayoutParams().width+3*cpad;
			}
			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) Idescusup.getLayoutParams();
			// This must match the offsets used in the loop above so the top image lands on the end
			// of the drawn stack or trio.
			if (dartrio)
				params2.setMargins((int) (x3 + Math.round((pbaraja - 30) / 3.) * Math.round(anchoc * sepm / oancho) + anchoc * 0.32 - (int) Math.round((ncdes - ctrio - 1) / 3.) * Math.round(anchoc * sepm / oancho) - Math.max(ctrio - 1, 0) * Math.round(anchoc * 0.16)), sep + y + cpad, 0, 0);
			else
				params2.setMargins((int) (x3 + Math.round((pbaraja - 30) / 3.) * Math.round(anchoc * sepm / oancho) + anchoc * 0.32 - (int) Math.round((ncdes - 1) / 3.) * Math.round(anchoc * sepm / oancho)), sep + y + cpad, 0, 0);
			cardesx = params2.leftMargin;
			cardesy = sep + y + cpad;
			Idescusup.setImageBitmap(bitcarta(cardes[ncdes - 1]));
			Idescusup.setLayoutParams(params2);
			Idescusup.setPadding(cpad, cpad, cpad, cpad);
			// A selection on the discard pile (blue) takes precedence over the cyan marking.
			if(selm==-1 && selc==10)
				Idescusup.setBackgroundColor(Color.BLUE);
			else if(recm==-1 && recc==10)
				Idescusup.setBackgroundColor(Color.CYAN);
			else
				setBackgroundEmpty(Idescusup);
			Idescusup.setVisibility(View.VISIBLE);
		}
		else {
			Idescusup.setVisibility(View.GONE);
		}
	}

}
