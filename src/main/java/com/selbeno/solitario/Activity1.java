/*
 * Runs a seven-column solitaire game on one screen: it shuffles and deals, sizes and places every
 * card view for the screen shape, turns taps, double taps and drags into moves, and checks for a
 * win or a dead end. Every move edits the shared table arrays (carta, cartam, cardes, maxf and
 * their counters) and pushes a tundo record on the undo list. It then calls dcarmes, dcarmon,
 * dcardes and dcarf, which rebuild the views from those arrays and must run after any change.
 * onCreate builds the views and either deals or leaves the table to be restored; onResume reloads
 * the game onPause saved under the prefix Root and starts a one-second clock, and graba and carga
 * write and read the whole state, undo list included, in SharedPreferences. The hint search in
 * recomienda and esfinal also drives the demo, which replays each hint through click as taps.
 */
package com.selbeno.solitario;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Pantalla principal del juego de Solitario.
 *
 * Game screen that closes out a game, updates the win, loss and record counters inherited from
 * recordutils, and reports them to Play Games leaderboards and achievements.
 *
 * Table state: ncm[j] is the card count of column j and descm[j] the index of its first face-up
 * card. The stock runs from carta[ncartas] to the end, so ncartas==pbaraja means it is empty. The
 * waste is cardes[0..ncdes-1] with its top at ncdes-1, and maxf[s] is the top value on foundation
 * s (0 when empty).
 *
 * Board card views use id 100*pile+index (below 1000); 1001 is the stock, 1002 and 1003 the waste,
 * 2000+n foundation n. Undo records use the same codes.
 */
public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener, View.OnClickListener,
		View.OnTouchListener {
	/**
	 * Clase interna que representa una carta individual con valor y palo.
	 * A card. Foundations are matched by palo equal to their index plus one.
	 * Inner non-static class, so each card keeps a reference to its Activity1.
	 */
	public class tcarta {
		/**
		 * valor runs 1 to 13 (pbaraja/4) and palo 1 to 4; barajar uses valor 0 to mark a deck slot
		 * not yet filled. Suits 1 and 2 form one group and 3 and 4 the other, and every
		 * alternating-color test in this class checks that with palo<=2 and palo>=3.
		 */
		int valor, palo;

		public tcarta(int valor, int palo) {
			this.valor = valor;
			this.palo = palo;
		}

		/**
		 * The name is the drawable resource name that cbitcarta looks up, so an image must exist
		 * under it for every suit and value.
		 */
		public String getbitmapname() { // Obtener el nombre del bitmap de una
										// carta
			return (getbitmapname2(palo, valor));
		}
	}

	static final int maxpunts = 40;
	/**
	 * Number of tableau columns; the column arrays below and the column views created in onCreate
	 * are sized by it.
	 */
	static final int nmonts = 7;
	Handler HandlerOrd;
	ImageView Idescu;
	ImageView Idescusup;
	ImageView Imonton;
	ImageView Imontonsup;
	ImageView Imover;
	/**
	 * Base text size in pixels, set once in onCreate from the screen size; layout code also uses
	 * it as a spacing unit, so changing its formula moves the markers and rows as well.
	 */
	int TSize;
	/** Dimensiones de las cartas en píxeles, y padding entre elementos. */
	int altoc;
	int anchoc;
	/**
	 * Top-left of the top waste view, stored by dcardes so that a drag of the waste card starts
	 * where it is drawn.
	 */
	int cardesx;
	int cardesy;
	/**
	 * Cards from the latest three-card draw still fanned on top of the waste; each card that
	 * leaves the waste lowers it, and waste undo records save it so deshacer can restore the fan.
	 */
	int ctrio;
	/**
	 * Double-tap options loaded by cargaconf: dclickesc sends a double-tapped card to a fitting
	 * column, dclickfinal to its foundation.
	 */
	boolean dclickesc;
	boolean dclickfinal;
	/**
	 * Strip bitmaps behind the waste and stock views; dcardes and dcarmon clear and redraw them
	 * through their canvases.
	 */
	Bitmap desBmp;
	Canvas desCan;
	Bitmap monBmp;
	Canvas monCan;
	/**
	 * Move counter; each move adds one and deshacer takes one off for every record it undoes.
	 */
	int movs;
	MediaPlayer mp;
	TimerTask myTimerTask;
	int ncar;
	/**
	 * Index of the next stock card in carta: slots before it are dealt, slots from it to pbaraja-1
	 * are the stock.
	 */
	int ncartas;
	/**
	 * True when the screen is at least as wide as it is tall; set in onCreate and read by every
	 * layout formula.
	 */
	boolean oland;
	/**
	 * Score. Vegas games start at -52 and may go negative; classic scores are clamped at 0 after
	 * each penalty.
	 */
	int puntos;
	Bitmap rback;
	/**
	 * Hint from recomienda or esfinal, in the selection codes: recm is a column or (suit+1)*100
	 * for a foundation; recc is a card index, 10 for the waste, 100 for the stock or -1 for a
	 * foundation; recd is a destination column 0 to 6 or palo*100 for a foundation.
	 */
	int recc;
	int recd;
	int recm;
	/**
	 * Current selection. selm is a column, (suit+1)*100 for a foundation or -1 for none; selc is
	 * the first selected card, 10 for the waste or -1. selm -1 with selc 10 means the waste is
	 * selected.
	 */
	int selc;
	int selm;
	/**
	 * When true, ad1 runs after each move and sends every playable card to the foundations.
	 */
	boolean subirauto;
	/**
	 * Elapsed seconds, raised by MyTimerTask.
	 */
	int tiempo;
	Timer timer;
	/**
	 * Single-tap mode: onClick plays the best move for the tapped card instead of selecting it.
	 */
	boolean uclick;
	/**
	 * When false, an ace goes to its own suit's foundation whichever foundation was tapped; when
	 * true, bitgrayf also draws the suit symbol on the empty foundations.
	 */
	boolean vpalos;
	/**
	 * Current pass through the stock, 1 for the first; pasamonton1 raises it on each recycle. In
	 * Vegas three-card games pass 3 is the last, which is why vuelta==3 appears in the end-of-game
	 * checks.
	 */
	int vuelta;
	/**
	 * Deck size; pbaraja/4 is the king's value and most array sizes below follow from it.
	 */
	int pbaraja = 52;
	/** Configuración de aspecto: cantidad de cartas, tamaño, colores y fondo. */
	int ctapete = 0;
	int cdorso = 0;
	int cmarcador = 0;
	boolean nofiligrana = false;
	/**
	 * Top value on each foundation, indexed by palo-1.
	 */
	int[] maxf = new int[4];

	/**
	 * The 52 objects are created once in onCreate and never replaced; barajar and pasamonton1
	 * overwrite their fields, and cardes and cartam hold references to these same objects.
	 */
	tcarta[] carta = new tcarta[pbaraja]; // Baraja con las cartas mezcladas
	/**
	 * Sized for the 24 cards left after the deal, the most the waste can hold.
	 */
	tcarta[] cardes = new tcarta[pbaraja - 28]; // Cartas descubiertas
	int ncdes; // Numero de cartas descubiertas
	/**
	 * A column holds at most 6 face-down cards plus 13 face-up ones, hence 19 slots.
	 */
	tcarta[][] cartam = new tcarta[nmonts][pbaraja / 4 + 7 - 1]; // 7 montones de cartas, primero las cubiertas y luego
						// las descubiertas
	int[] cartafx = new int[4]; // Coordenadas x cartas elegidas sobre montones de acabado
	int[][] cartamx = new int[nmonts][pbaraja / 4 + 7 - 1]; // Coordenadas x cartas montones de cartas (sup)
	int[] cartafy = new int[4]; // Coordenadas y cartas elegidas sobre montones sup (sup)
	int[][] cartamy = new int[nmonts][pbaraja / 4 + 7 - 1]; // Coordenadas y cartas montones de cartas (sup)
	int[] ncm = new int[nmonts]; // Array con el numero de cartas de cada montón
	int[] descm = new int[nmonts]; // Array con numero cartas descubiertas de cada montón
	/**
	 * Column c only gets 13+c views in onCreate; view 0 of each column doubles as the gray
	 * empty-column slot.
	 */
	ImageView[][] Icartasm = new ImageView[nmonts][pbaraja / 4 + 7 - 1]; // Array con los imageView de todas las cartas de
							// cada montón
	ImageView[] Icartasf = new ImageView[4]; // Array con los imageView de las cartas de acabado

	/**
	 * Recomputed in onCreate as 3.5% of the card height; used as view padding and as a gap.
	 */
	int cpad = 15; // separación en px entre tapetes (defecto = 15)
	String name = "";
	String msgonline = "";
	/** Imágenes de las cartas y de las fundaciones en gris. */
	Bitmap[][] bcarta = new Bitmap[pbaraja / 4][4];
	/**
	 * Empty-foundation images, one per suit, built in onCreate by bitgrayf.
	 */
	Bitmap[] bgrayf = new Bitmap[4];
	boolean sonido = true;
	boolean mostmp = true;
	boolean mosmov = true;
	boolean mospto = true;
	/**
	 * When true, onResume reloads the game saved under Root; onCreate sets it false after dealing
	 * or loading a game itself.
	 */
	boolean cargar = true;
	/**
	 * Set by salir so that onPause does not save a game the player has left.
	 */
	boolean salir = false;
	/**
	 * Demo mode: onClick ignores taps, ganpar records nothing and leaves the screen.
	 */
	boolean demostracion = false;
	boolean finmano = false;
	boolean vegas = false;
	/**
	 * Undo allowed; the undo button is hidden when false.
	 */
	boolean pundo = true;
	/**
	 * Draw three cards per stock tap instead of one.
	 */
	boolean dartrio = false;
	/**
	 * 0 always shows the remaining stock count, 1 only when five or fewer cards remain; dncartas
	 * hides the label for any other value.
	 */
	int mosncartas = 1;
	/**
	 * True when the long side is at least 1.45 times the short side, unless the disp43 setting
	 * overrides it; in portrait it selects the layout with a second row.
	 */
	boolean disp43 = true;
	/**
	 * Size of the card artwork in pixels; cbitcarta and bitgrayf scale from it to anchoc by altoc.
	 */
	final double oalto = 313.0;
	final double oancho = 225.0;
	/**
	 * Horizontal step, in artwork pixels, between stacked cards of the stock and waste strips; it
	 * is scaled by anchoc/oancho before use.
	 */
	int sepm = 6;
	tcarta cartacero = new tcarta(0, 0);
	
	/**
	 * Newest undo record; each record links to the one before it through ant.
	 */
	tundo undo;

	AlertDialog alertDialog = null;


	
	/**
	 * Time of the last ACTION_DOWN; a second down within 300 ms is a double tap, and an ACTION_UP
	 * more than 700 ms after it is a long click.
	 */
	long antt = 0;
	/**
	 * Set when a double tap has been handled, so the following ACTION_UP does not also click.
	 */
	boolean ordenadas = false;

	/**
	 * View id of the last ACTION_DOWN; a double tap needs both downs on the same view.
	 */
	int antid = -1;
	/**
	 * Last finger position; each ACTION_MOVE adds the change since it to posx and posy.
	 */
	float antx = 0, anty = 0;
	/**
	 * View id of the card being dragged, or -1.
	 */
	int mov = -1;
	/**
	 * Top-left of the dragged image, which is also the drop point tested on ACTION_UP.
	 */
	float posx = 0, posy = 0;
	/**
	 * True once the finger has moved beyond the touch tolerance, which turns the touch into a
	 * drag.
	 */
	boolean movida = false;
	/**
	 * Card size percent from the TCarta setting; 0 for Auto and Original.
	 */
	int IntTcarta = 0;
	Menu omenu = null;

	/**
	 * One undo record. de and a use the view-id codes (column*100, 1001 stock, 1002 waste,
	 * 2000+suit index), and 999/999 marks a stock recycle. For column-to-column moves num is the
	 * card count, while ad1 numbers its chain 1, 2, 3 so deshacer keeps undoing down to num 1.
	 * deshacer reads puntos only for a stock draw that follows a recycle and for a
	 * foundation-to-column move.
	 */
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

    /**
     * Ticks once a second on the Timer scheduled in onResume; the Timer runs its own thread, so
     * the work is posted to the UI thread before it touches the score views.
     */
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {

                public void run() {
                    tiempo++;
                    // every 10 seconds outside Vegas mode costs 2 points
                    double t1 = (double)(tiempo/10);
                    // t1 is the integer quotient, so the test holds only on multiples of ten: at
                    // tiempo 20 both sides are 2.0, at 21 they are 2.0 and 2.1.
                    if (t1 == tiempo/10.0)
                        if (!vegas)
                            if ((puntos -= 2) < 0)
                                puntos = 0;
                    // Refreshes the time, move and score labels.
                    partida();
                }
            });
        }
    }

    public class ttirada{
        tcarta[] carm=new tcarta[8];
        int caro;
        boolean estar;

        public ttirada(int caro, tcarta[] carm,boolean estar){
            this.caro=caro;
            this.carm=carm;
            this.estar=estar;
        }
    }

	// Método getbitmapname2: Nombre del bitmap de una carta según palo y valor
	public String getbitmapname2(int palo, int valor) {
		// Suits 1, 2 and 3 have their own prefix and every other value, 4 included, gets the club
		// prefix; palo 2 with valor 12 gives hea12.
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
		// Clears every slot to valor 0, then puts each card of each value and suit into a
		// uniformly chosen free slot, which gives a random order without swaps.
		int i, c, c1, c2; // cartas, cartas por palo, palos
		for (i = 0; i < pbaraja; i++)
			carta[i].valor = carta[i].palo = 0;
		ncartas = ncdes = 0;
		for (c = 1; c <= pbaraja / 4; c++)
			for (c2 = 1; c2 <= 4; c2++) {
				// Free slots left before this card are 52 minus the (c-1)*4+(c2-1) cards already
				// placed. For the first card (c=1, c2=1) that is 52, so al is 1 to 52; for the
				// last (c=13, c2=4) it is 1, so al is always 1.
				int al = 1 + (int) (Math.random() * (pbaraja + 1 - (c - 1) * 4 - c2));
				int ca = 0;
				// Counts free slots until the al-th one; ca keeps growing past al, so only one
				// slot matches.
				for (i = 0; i < pbaraja; i++)
					if (carta[i].valor == 0)
						if (++ca == al) {
							carta[i].valor = c;
							carta[i].palo = c2;
						}
			}

		// Column c1 gets c1 face-down cards and one face-up card, so descm[c1]=c1 and
		// ncm[c1]=c1+1. The seven columns take 28 cards, leaving ncartas at 28 and 24 cards in the
		// stock.
		for (c1 = 0; c1 < nmonts; c1++) {
			ncm[c1] = 0;
			for (c2 = 0; c2 < c1; c2++) {
				cartam[c1][c2] = carta[ncartas++];
				ncm[c1]++;
			}
			cartam[c1][c1] = carta[ncartas];
			descm[c1] = c1;
			ncartas++;
			ncm[c1]++;
		}

		// Updates the remaining-stock label.
		dncartas();

	}

	// Método dncartas: Muestra el número de cartas que quedan en el mazo
	public void dncartas() {
		// The count shows only while the stock is not empty; with mosncartas 1 it appears from
		// five remaining cards down.
		if (ncartas < pbaraja && (mosncartas == 0 || (mosncartas == 1 && pbaraja - ncartas <= 5))) {
			((TextView) findViewById(R.id.TV_NCartas)).setText(Integer.toString(pbaraja - ncartas));
			// Yellow when Vegas rules allow no further recycle (draw-one, or the third pass of
			// draw-three), green otherwise.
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
		// StatusBar comes in the intent that starts this screen; 0 when absent.
		return getIntent().getExtras().getInt("StatusBar",0);	}

	// Método Height: Devuelve altura disponible pantalla
	// Con API >= 21 y paisaje se usa el tamaño de la pantalla; si no, las medidas recibidas en el intent
	@SuppressLint("NewApi")
	public int Height() {
		int h = 0;
		// From API 21, in landscape, the real display size is used; otherwise, or when it gives 0,
		// the size comes from the Height and Width extras.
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
			// Takes the larger of the two passed sizes when the display metrics report portrait
			// and the smaller in landscape.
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
		// Unlike Height, the display size is used on API 21 and up in both orientations.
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
		// Clears the waste strip, then draws one card edge for every third card under the top one,
		// plus the fanned cards of a three-card draw; the top card itself is the separate view
		// Idescusup.
		int i, j, sh = 0;
		desCan.drawColor(0, PorterDuff.Mode.CLEAR);
		if (ncdes > 1) {
			// Every edge shows the same face, that of the card just under the fanned trio: with
			// ncdes 10 and ctrio 3 it is cardes[7].
			Bitmap b = bitcarta(cardes[ncdes - 2 - Math.max(ctrio - 2, 0)]);
			for (j = 0; j < ncdes - 1; j++) {
				// Each drawn edge is one sepm step further left: j 0 is at step 0, j 3 at step 1,
				// j 6 at step 2.
				int x = (int) Math.round(j / 3.);
				if (dartrio) {
					// Cards above ncdes-ctrio are the trio under the top card; they sit at the
					// trio's base x and fan right by sh steps of 0.16 anchoc. With ncdes 10 and
					// ctrio 3, j 8 gets x=round(6/3)=2, sh=1 and its own face.
					if (j > ncdes - ctrio) {
						x = (int) Math.round((ncdes - ctrio - 1) / 3.);
						sh = j - ncdes + ctrio;
						b = bitcarta(cardes[j]);
					} else
						sh = 0;
				}
				// Draws only every third edge, the fanned cards, and in one-card draws the card
				// right under the top.
				if (j % 3 == 0 || sh > 0 || (j == ncdes - 2 && ctrio <= 1)) {
					// The start is round(22/3)=7 sepm steps plus 0.32 anchoc. For anchoc 100 one
					// step is round(600/225)=3 px, so j 0 lands at 53 px and j 3 at 50 px.
					desCan.drawBitmap(b, (int) (Math.round((pbaraja - 30) / 3.) * Math.round(anchoc * sepm / oancho) + anchoc * 0.32 - x * Math.round(anchoc * sepm / oancho) - sh * Math.round(anchoc * 0.16)), 0, null);
				}
			}
			Idescu.invalidate();
		}

		if (ncdes > 0) {
			// Horizontal gap of four paddings, dropped on landscape screens with a ratio under
			// 1.45, as sepbar1 is in onCreate.
			i=cpad*4;
			if(oland && (double)Width()*1d/(double)Height()<1.45)
				i=0;

			// Ajuste vertical según orientación y proporción de la pantalla
			double relk = oland?1:disp43?0.945d:0.924d;
			int sep = 0; // Separacion de elementos verticalmente
			// Non-elongated portrait: the height left after two card rows, padding, text and a
			// full column of 15 steps (13+2 at 0.26 altoc each) is split into three gaps, the same
			// sum as elastico in onCreate.
			if(!oland && !disp43) {
				int alt2 = (int) (relk * (Height() - getStatusBarHeight()) - (2 * altoc) - (5 * cpad) - TSize - 0.26 * altoc * (pbaraja / 4 + 2));
				sep = alt2 / 3;
			}
			int y = 0, x3=0;
			// Elongated portrait puts the waste on its own row; y follows the same formula as
			// yMontonL and yOfs in onCreate, adding TSize when height/width reaches 1.85.
			if(!oland && disp43) {
				x3 = dartrio?0:(int)(-0.16*anchoc);
				y=(int)Math.min(0.924*(Height()-getStatusBarHeight()) - 2*altoc - 5*cpad, altoc+3*cpad+(relk*(Height()-getStatusBarHeight())-altoc-4*cpad)/2.);
				y=(int)Math.min(0.924*(Height()-getStatusBarHeight()) - altoc - 3*cpad, y+altoc+4*cpad);
				y=(double)Height()*1d/(double)Width()<1.85?y:TSize+y;
			} else if(oland) {	
				x3=Imonton.getLayoutParams().width+i+TSize;
			} else {
				x3=Imonton.getLayoutParams().width+3*cpad;
			}
			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) Idescusup.getLayoutParams();
			// The top view goes where the next edge of the strip would be: the same start minus
			// the group steps and, in draw-three, ctrio-1 fan steps, so it sits on the right of
			// the fanned cards.
			if (dartrio)
				params2.setMargins((int) (x3 + Math.round((pbaraja - 30) / 3.) * Math.round(anchoc * sepm / oancho) + anchoc * 0.32 - (int) Math.round((ncdes - ctrio - 1) / 3.) * Math.round(anchoc * sepm / oancho) - Math.max(ctrio - 1, 0) * Math.round(anchoc * 0.16)), sep + y + cpad, 0, 0);
			else
				params2.setMargins((int) (x3 + Math.round((pbaraja - 30) / 3.) * Math.round(anchoc * sepm / oancho) + anchoc * 0.32 - (int) Math.round((ncdes - 1) / 3.) * Math.round(anchoc * sepm / oancho)), sep + y + cpad, 0, 0);
			// Saved for onTouch, which starts a waste drag from here.
			cardesx = params2.leftMargin;
			cardesy = sep + y + cpad;
			Idescusup.setImageBitmap(bitcarta(cardes[ncdes - 1]));
			Idescusup.setLayoutParams(params2);
			Idescusup.setPadding(cpad, cpad, cpad, cpad);
			// Blue marks the waste as the selection, cyan as the source of a hint.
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

	/**
	 * Redraws the stock strip as one back per three remaining cards, then places the top stock
	 * view one step left of the leftmost back drawn.
	 */
	public void dcarmon(){
		monCan.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    	Bitmap aux = rback;
		// With an empty stock the finm image, scaled to card size, replaces the back.
		if (ncartas>=pbaraja){
	    	Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.finm);
			Matrix m = new Matrix();
			m.postScale((float)anchoc / (float)image.getWidth(), (float)this.altoc / (float)image.getHeight());
		aux = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), m, true);
			}
    	// round(remaining/3) backs, each one step further left from round(24/3)=8 steps: 24 cards
    	// give 8 backs, a single card gives round(0.33)=0.
    	for (long i = 0; (int)i< Math.round((double)(pbaraja-ncartas)/3.0); i++){
    		monCan.drawBitmap(aux, (int)(Math.round((double)(pbaraja-28)/3.0)*Math.round((double)(sepm*anchoc)/oancho)-i*Math.round((double)(sepm*anchoc)/oancho)),0,null);
    	}
    	Imonton.invalidate();
    	int top=0;
    	int marg=0;
    	double mult=1.0;
    	if (!oland){
    		mult=(disp43 ? .945 : .924);
    	}
    	if (!oland) {
    	if (!disp43) {
			// Same vertical slack as elastico in onCreate, so the stock lines up with the
			// foundation row.
			top = (int) ((double) (Height() - getStatusBarHeight()) * mult - ((double) this.altoc * 2.0 + (double) (this.cpad * 5) +(double) TSize + (double)this.altoc*0.26*((double)((pbaraja / 4) + 2)))) / 3;
			} else {
			// Elongated portrait: same as yMontonL in onCreate, which puts the stock on the second
			// row.
			marg = (int) Math.min((double) (Height() - getStatusBarHeight()) * .924 - ((double) this.altoc * 2.0 + (double) (this.cpad * 5)), (double) (this.altoc + this.cpad * 3) + ((double)(Height() - getStatusBarHeight()) * mult - (double) this.altoc - (double) (this.cpad * 4))/2.0);
			}
		}
    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) Imontonsup.getLayoutParams();
    	// x is cpad plus 8 steps minus round(remaining/3) steps; with a full 24-card stock it is
    	// cpad.
    	params.setMargins((int)(this.cpad + Math.round((double)(pbaraja - 28) / 3.0) * Math.round((double) (sepm * anchoc) / oancho) - Math.round((double) (pbaraja - ncartas) / 3.0) * Math.round((double) (sepm * anchoc) / oancho)), this.cpad + marg + top, 0, 0);
    	Imontonsup.setImageBitmap(aux);
    	// An empty stock in Vegas with no recycle left hides both stock views; otherwise the empty
    	// marker is drawn at the strip's right end.
    	if (ncartas>=pbaraja){
			if (vegas&&(!dartrio||vuelta==3)){
				Imontonsup.setVisibility(View.GONE);
				Imonton.setVisibility(View.GONE);
			}else{
    		monCan.drawBitmap(aux,(int)(Math.round((double)(pbaraja-28)/3.0)*Math.round((double)(sepm*anchoc)/oancho)),0,null);
			}
			} else if (!oland&&disp43) {
			// c is the remaining stock count; a two-digit count doubles the label's shift to the
			// left.
			int c = 52-ncartas;
			// Only on elongated portrait screens with a ratio from 1.6 to under 1.85 and a card
			// size of 94% or more is the counter moved onto the corner of the top stock card.
			if (((double)(Height() - getStatusBarHeight()) / (double) Width()>=1.6)&&((double)Height() / (double) Width()<1.85)&&IntTcarta>=94){
				RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) findViewById(R.id.TV_NCartas).getLayoutParams();
				double mc=0.6;
				if (c>=10) mc=1.2;
				params2.setMargins((int)((double)(this.cpad + Math.round((double)(pbaraja - 28) / 3.0) * Math.round((double) (sepm * anchoc) / oancho) - Math.round((double) (pbaraja - ncartas) / 3.0) * Math.round((double) (sepm * anchoc) / oancho) + this.anchoc - this.cpad)-(double)TSize*0.55*mc),(int)((double)this.cpad+marg + top + (double) this.altoc - (double) this.cpad-(double)TSize*0.55), 0, 0);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setBackgroundEmpty(ImageView I) {
		// setBackground exists from API 16 and older versions use setBackgroundDrawable; either
		// way the highlight color is removed.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			I.setBackground(null);
		} else {
			I.setBackgroundDrawable(null);
		}
	}

	public void dcarf(boolean alone) {
		// completos stays true only if every foundation has reached the king.
		boolean completos=true;
		for (int i = 0; i < 4; i++) {
			if (maxf[i] >= (pbaraja / 4))
				completos = true && completos;
			else
				completos = false;

			// An empty foundation shows its gray placeholder from bgrayf.
			if (maxf[i] > 0) {
				Icartasf[i].setImageBitmap(bitcarta(i + 1, maxf[i]));
			} else
				Icartasf[i].setImageBitmap(bgrayf[i]);
		}

		// alone=false lets callers such as undo and load redraw four full foundations without
		// declaring the win again.
		if (completos&&alone){
			ganpar(true,true);
		}
	}

	public void dcarmes(){
		// mult is the number of column slots per row used for horizontal spacing: 7, or 4 in
		// elongated portrait where columns 4 to 6 go on a second row.
		int mult=7;
    	double mult2=1.0;
    	int padTop=0;
    	// Default top of the columns: one card row plus five paddings below the foundations.
    	int top=altoc+cpad*5;
		if (!oland){
			mult2=(disp43 ? .945 : .924);
			if (!disp43) {
				// Non-elongated portrait shares the vertical slack used by dcardes and dcarmon and
				// pushes the columns below the marker text.
				padTop = (int) ((double) (Height() - getStatusBarHeight()) * mult2 - ((double) this.altoc * 2.0 + (double) (this.cpad * 5) + (double) TSize + (this.altoc*0.26*(double)((pbaraja / 4) + 2)))) / 3;
				top = altoc+cpad*4+TSize;
				mult=7;
			} else {
				mult=4;
			}
		}

		for (int i = 0; i < nmonts; i++) {
			double spres = 0;
			// ststep is the gap between face-up cards, 0.26 altoc by default; face-down cards use
			// a third of it.
			double ststep=(int)((double)this.altoc*0.26);
			// Height of the column in steps: face-up cards after the first count one each,
			// face-down cards a third each. With ncm 8 and descm 3 that is (8-3-1)+1 = 5 steps.
			double spm=(ncm[i]-descm[i]-1) + ((double) descm[i] / 3.0);
			// A column longer than one step shrinks ststep so its last card stays on screen; a
			// column whose selection starts below its top reserves one extra full step for the gap
			// opened at the selection.
			if (spm>1) {
				if (selm==i&&selc<ncm[i]-1){
					if (!oland&&disp43) ststep=Math.min((double)this.altoc*0.26,((((double)(Height() - getStatusBarHeight()))* mult2 -(double)altoc-(double)(cpad*4))/2-(double)altoc-(double)cpad*2-(double)altoc*0.26)/(spm-1));
					else ststep=Math.min((double)altoc*0.26,((double)(Height() - getStatusBarHeight())* mult2 -(double) padTop-(double)this.altoc * 2-(double)this.cpad * 7-(double)altoc*0.26)/(spm-1));
				}else{
					if (!oland&&disp43) ststep=Math.min((double)this.altoc*0.26,(((((double)(Height() - getStatusBarHeight()))* mult2 -(double)altoc-(double)(cpad*4))/2-(double)altoc-(double)cpad*2)/((ncm[i] - descm[i] - 1) + ((double) descm[i] / 3.0))));
					else ststep=Math.min((double)altoc*0.26,(((double)(Height() - getStatusBarHeight())* mult2 -(double) padTop-(double)this.altoc * 2-(double)this.cpad * 7)/((ncm[i] - descm[i] - 1) + ((double) descm[i] / 3.0))));
				}
	    	}
    		// Walks every view of the column, 13+i of them, so views beyond ncm are hidden; view 0
    		// stays visible as the empty-column slot.
    		for (int j = 0; j < pbaraja/4+i; j++) {

				if (j>=ncm[i]&&j!=0){
	    			Icartasm[i][j].setVisibility(View.GONE);
				}else{
	    			// An empty column shows the gray slot at offset 0.
	    			if (j==0&&ncm[i]==0) { //por si esta vacia solo mostramos el hueco
						Icartasm[i][j].setImageResource(R.drawable.gray);
						spres=0;
					}
					else if (j>=descm[i]) {
		    			Icartasm[i][j].setImageBitmap(bitcarta(cartam[i][j]));
		    			// Face-up card j sits at (j-descm)+descm/3 steps and face-down card j at
		    			// j/3: with descm 3, card 5 is at 3 steps and card 2 at 2/3.
		    			spres=((double)j)+(double)descm[i]/3.0-(double)descm[i];
	    				}else{
			    			Icartasm[i][j].setImageBitmap(rback);
							spres=(double)j/3.0;
			    			}
		    		RelativeLayout.LayoutParams sparams = (RelativeLayout.LayoutParams) Icartasm[i][j].getLayoutParams();
					// The spare width after mult cards and paddings is split into mult+1 gaps, and
					// column i starts after i+1 gaps and i cards. With Width 1080, anchoc 140,
					// cpad 6 and mult 7 the gap is (1080-6-1022)/8 = 6.5, so column 1 starts at
					// 13+146 = 159.
					int lugar=(int)(((double)(Width()-cpad-(anchoc+cpad)*mult))/(double)(mult+1)*(double)(i+1)+(double)(i*(anchoc+cpad)));
					if (!oland&&disp43){
		    			top=altoc+cpad*4;
		    			// en 4:3 vertical, las columnas 4 a 6 se colocan en una segunda fila
		    			if (i>3){
		    				// Second-row columns start halfway down the usable height.
		    				padTop=(int)((double)(Height() - getStatusBarHeight())* mult2 -(double) top)/2;
		    				lugar=(int)(((double)(Width()-cpad-(anchoc+cpad)*mult))/(double)(mult+1)*(double)mult+(double)((mult-1)*(anchoc+cpad))-(double)((7-i-1)*((Width()-cpad-(anchoc+cpad)*mult)/(mult+1)*mult+(mult-1)*(anchoc+cpad)+anchoc+cpad*2-Idescu.getLayoutParams().width)/3));
		    			} else {
		    				padTop=0;
		    			}
					}
					double top2=0;
					// Cards after the selected one move down by the difference between full
					// spacing and ststep, opening a gap below the selected card.
					if (ststep<(double)altoc*0.26&&selm==i&&selc<j){
						top2= (double)altoc*0.26-ststep;
					}
					int lugarv=(int) ((double)top+ststep * spres+top2)+padTop;
					sparams.setMargins(lugar,lugarv,0,0);
					// Stored for drag hit tests and for the height of the dragged image in
					// onTouch.
					cartamx[i][j]=lugar;
					cartamy[i][j]=lugarv;
	    	    	Icartasm[i][j].setLayoutParams(sparams);
	    	    	Icartasm[i][j].setPadding(cpad,cpad,cpad,cpad);
	    	    	Icartasm[i][j].setVisibility(View.VISIBLE);
	    	   	}

	    	}
    	}

	}

	public void nuevo2(boolean mezclar){
		// Shuffles and deals only when asked; the hint, trio count and foundations are always
		// reset, while scores, counters and views are left to the caller.
		if (mezclar)barajar();
		recm=-1;
		recc=-1;
		recd=-1;
		ctrio=0;
		for (int i=0;i<4;i++){
			maxf[i]=0;
		}
	}

	public void partida(){
		// Writes the three marker labels from tiempo, movs and puntos; called after every change
		// to them.
		TextView tv=(TextView)findViewById(R.id.textTiempo);
		tv.setText(getString(R.string.tiempo)+" "+tiempo);
		tv=(TextView)findViewById(R.id.textMovimientos);
		tv.setText(getString(R.string.movimientos)+" "+movs);
		tv=(TextView)findViewById(R.id.textPuntos);
		tv.setText(getString(R.string.puntos)+" "+puntos);

	}

    public void ganpar(boolean resultados, boolean vict) {
        // The clock stops first, so the final time is fixed before it is recorded.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        String mens;
        // Sum of the four p-prefixed game counters; leaderboard totals are only submitted while it
        // is 0.
        long tpar = ppargan + pparper + vppargan + vpparper;
        // Each game is counted once per mode. Throughout this method the plain counter always
        // changes; when the signed-in condition holds the new total is submitted to its
        // leaderboard, otherwise the matching p-prefixed counter is raised instead.
        if (!demostracion && resultados) {
            if (vegas) {
                vnpar++;
                {
                    if (isSignedIn() && leido == 0 && initcpu >= minrec2 && tpar == 0) {
                        Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                .submitScore(getString(R.string.leaderboard_partidas_jugadas_vegas), vnpar);
                    } else
                        vpnpar++;
                }
            } else {
                npar++;
                {
                    if (isSignedIn() && leido == 0 && initcpu >= minrec1 && tpar == 0) {
                        Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                .submitScore(getString(R.string.leaderboard_partidas_jugadas_clasicas), npar);
                    } else
                        pnpar++;
                }
            }
        }
        // A loss adds to the lost counter; no dialog is shown here for it.
        if (!vict) {
            mens = getString(R.string.pierdespartida);
            if (!demostracion && resultados) {
                if (vegas) {
                    vparper++;
                    {
                        if (isSignedIn() && leido == 0 && initcpu >= minrec2 && tpar == 0) {
                            Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                    .submitScore(getString(R.string.leaderboard_partidas_perdidas_vegas), vparper);
                            Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                    .submitScore(getString(R.string.leaderboard_partidas_ganadas_vegas), vpargan);
                        } else
                            vpparper++;
                    }
                } else {
                    parper++;
                    {
                        if (isSignedIn() && leido == 0 && initcpu >= minrec1 && tpar == 0) {
                            Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                    .submitScore(getString(R.string.leaderboard_partidas_perdidas_clasicas), parper);
                            Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                    .submitScore(getString(R.string.leaderboard_partidas_ganadas_clasicas), pargan);
                        } else
                            pparper++;
                    }
                }
            }
        } else {
            // The time bonus needs at least 30 seconds: at 100 s a classic win adds 700000/100 =
            // 7000 points, at 30 s it adds 23333.
            if (resultados && tiempo >= 30) {
                // time bonus, classic mode only
                if (!vegas) {
                    puntos = (int) (puntos + 700000.0 / tiempo);
                }
                partida();
            }
            mens = getString(R.string.ganaspartida);
            if (!demostracion && resultados) {
                // Move and time achievements add up: a win in 50 s and 90 moves unlocks all five
                // of them.
                if (isSignedIn()) {
                    if (movs <= 100) {
                        Games.getAchievementsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                .unlockImmediate(getString(R.string.achievement_menos_de_100_movimientos));
                    }
                    if (movs <= 150) {
                        Games.getAchievementsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                .unlockImmediate(getString(R.string.achievement_menos_de_150_movimientos));
                    }
                    if (tiempo <= 60) {
                        Games.getAchievementsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                .unlockImmediate(getString(R.string.achievement_menos_de_un_minuto));
                    }
                    if (tiempo <= 120) {
                        Games.getAchievementsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                            .unlockImmediate(getString(R.string.achievement_menos_de_dos_minutos));
                    }
                    if (tiempo <= 180) {
                        Games.getAchievementsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                .unlockImmediate(getString(R.string.achievement_menos_de_tres_minutos));
                    }

                    if (dartrio ) {
                        Games.getAchievementsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                .unlockImmediate(getString(R.string.achievement_ganar_partida_3_en_3));
                    }
                }
                if (vegas) {
                    vpargan++;
                    {
                        if (isSignedIn() && leido == 0 && initcpu >= minrec2 && tpar == 0) {
                            Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                    .submitScore(getString(R.string.leaderboard_partidas_perdidas_vegas), vparper);
                            Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                    .submitScore(getString(R.string.leaderboard_partidas_ganadas_vegas), vpargan);
                        } else
                            vppargan++;
                    }
                    if (isSignedIn()) {
                        Games.getAchievementsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                .unlockImmediate(getString(R.string.achievement_ganar_partida_vegas));
                        if (leido == 0 && initcpu >= minrec2) {
                            Games.getAchievementsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                    .setStepsImmediate(getString(R.string.achievement_ganar_100_partidas_vegas), vpargan);
                        }
                    }


                    // Records per mode: worst time and most moves only grow, best time and fewest
                    // moves only shrink. defrec2 marks a record not set yet, so the first win
                    // always fills it; a p-prefixed copy that still holds defrec2 has the value
                    // submitted instead of stored when the signed-in condition holds.
                    if (tiempo > vpertmp)
                        vpertmp = tiempo;
                    if (tiempo > vppertmp) {
                        if (isSignedIn() && leido == 0 && initcpu >= minrec2 && vppertmp == defrec2) {
                          Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                    .submitScore(getString(R.string.leaderboard_peor_tiempo_vegas), tiempo);
                        } else
                            vppertmp = tiempo;
                    }
                    if (movs > vpermov)
                        vpermov = movs;
                    if (movs > vppermov) {
                        if (isSignedIn() && leido == 0 && initcpu >= minrec2 && vppermov == defrec2) {
                            Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                    .submitScore(getString(R.string.leaderboard_mas_movimientos_vegas), movs);
                        } else
                            vppermov = movs;
                    }
                    if (tiempo < vmejtmp || vmejtmp == defrec2)
                        vmejtmp = tiempo;
                    if (tiempo < vpmejtmp || vpmejtmp == defrec2) {
                        if (isSignedIn() && leido == 0 && initcpu >= minrec2 && vpmejtmp == defrec2) {
                            Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                    .submitScore(getString(R.string.leaderboard_mejor_tiempo_vegas), tiempo);
                        } else
                            vpmejtmp = tiempo;
                    }
                    if (movs < vmejmov || vmejmov == defrec2)
                        vmejmov = movs;
                    if (movs < vpmejmov || vpmejmov == defrec2) {
                        if (isSignedIn() && leido == 0 && initcpu >= minrec2 && vpmejmov == defrec2) {
                            Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                    .submitScore(getString(R.string.leaderboard_menos_movimientos_vegas), movs);
                        } else
                            vpmejmov = movs;
                    }
                } else {
                    pargan++;
                    {
                        if (isSignedIn() && leido == 0 && initcpu >= minrec1 && tpar == 0) {
                            Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                    .submitScore(getString(R.string.leaderboard_partidas_perdidas_clasicas), parper);
                            Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                    .submitScore(getString(R.string.leaderboard_partidas_ganadas_clasicas), pargan);
                        } else
                            ppargan++;
                    }
                    if (isSignedIn()) {
                        Games.getAchievementsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                .unlockImmediate(getString(R.string.achievement_ganar_partida_clasica));
                        if (leido == 0 && initcpu >= minrec1) {
                            Games.getAchievementsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                    .setStepsImmediate(getString(R.string.achievement_ganar_100_partidas_clasicas), pargan);
                        }
                    }

                    // Classic records follow the same rules as the Vegas block above, with minrec1
                    // in place of minrec2.
                    if (tiempo > pertmp)
                        pertmp = tiempo;
                    if (tiempo > ppertmp) {
                        if (isSignedIn() && leido == 0 && initcpu >= minrec1 && ppertmp == defrec2) {
                            Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                    .submitScore(getString(R.string.leaderboard_peor_tiempo_clasicas), tiempo);
                        } else
                            ppertmp = tiempo;
                    }
                    if (movs > permov)
                        permov = movs;
                    if (movs > ppermov) {
                        if (isSignedIn() && leido == 0 && initcpu >= minrec1 && ppermov == defrec2) {
                            Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                    .submitScore(getString(R.string.leaderboard_mas_movimientos_clasicas), movs);
                        } else
                            ppermov = movs;
                    }
                    if (tiempo < mejtmp || mejtmp == defrec2)
                        mejtmp = tiempo;
                    if (tiempo < pmejtmp || pmejtmp == defrec2) {
                        if (isSignedIn() && leido == 0 && initcpu >= minrec1 && pmejtmp == defrec2) {
                            Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                    .submitScore(getString(R.string.leaderboard_mejor_tiempo_clasicas), tiempo);
                        } else
                            pmejtmp = tiempo;
                    }
                    if (movs < mejmov || mejmov == defrec2)
                        mejmov = movs;
                    if (movs < pmejmov || pmejmov == defrec2) {
                        if (isSignedIn() && leido == 0 && initcpu >= minrec1 && pmejmov == defrec2) {
                            Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                    .submitScore(getString(R.string.leaderboard_menos_movimientos_clasicas), movs);
                        } else
                            pmejmov = movs;
                    }
                    // Score achievements are classic only and add up like the time ones.
                    if (puntos >= 5000 && isSignedIn()) {
                        Games.getAchievementsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                .unlockImmediate(getString(R.string.achievement_mas_de_5000_puntos));
                    }
                    if (puntos >= 10000 && isSignedIn()) {
                        Games.getAchievementsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                .unlockImmediate(getString(R.string.achievement_mas_de_10000_puntos));
                    }
                    if (puntos >= 15000 && isSignedIn()) {
                        Games.getAchievementsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                                .unlockImmediate(getString(R.string.achievement_mas_de_15000_puntos));
                    }

                }
            }
        }
        if (!demostracion && resultados && isSignedIn() && leido == 0) {
            // Vegas needs at least 200 games and wins above a quarter of them; classic needs wins
            // above half, for example more than 100 of 200.
            if (vnpar >= 200 && vpargan > vnpar / 4 && vegas && initcpu >= minrec2) {
                Games.getAchievementsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                        .unlockImmediate(getString(R.string.achievement_ganar_en_partidas_vegas));
            }
            if (npar >= 200 && pargan > npar / 2 && !vegas && initcpu >= minrec1)
                Games.getAchievementsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                        .unlockImmediate(getString(R.string.achievement_ganar_en_partidas_clasicas));
        }
        // The best score is kept for classic games only.
        if (!demostracion && resultados && !vegas) {
            if (puntos > mejpto)
                mejpto = puntos;
            if (puntos > pmejpto) {
                if (isSignedIn() && leido == 0 && initcpu >= minrec1 && pmejpto == defrec2) {
                    Games.getLeaderboardsClient(Activity1.this, GoogleSignIn.getLastSignedInAccount(Activity1.this))
                            .submitScore(getString(R.string.leaderboard_mejor_puntuacion), puntos);
                } else
                    pmejpto = puntos;
            }
        }
        // A demo game leaves without saving records or showing a dialog.
        if (demostracion) {
            salir();
        } else {
            if (resultados)
                guardrecords();
            // Only a win shows a dialog, and its button closes the screen.
            if (vict) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity1.this);
                builder.setMessage(mens).setCancelable(false).setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        salir();
                    }
                });
                alertDialog = builder.create();
                if (!isFinishing())
                    alertDialog.show();
            }
        }
    }

    public void nuevo3(boolean vuelve) {
        int np;
        // The old highlight is cleared before shuffling, while ncm still describes the selected
        // column.
        if (vuelve && selm != -1 && selc != -1) {
            for (np = selc; np < ncm[selm]; np++) {
                setBackgroundEmpty(Icartasm[selm][np]);
            }
        }
        // vuelve is false while a saved game is being loaded: only the shuffle runs, and carga
        // redraws afterwards.
        nuevo2 (true);
        if (vuelve) {
            selm = selc = -1;
            // Hides every column view before dcarmes shows the ones in use.
            for (int i = 0; i < nmonts; i++) {
                for (int j = 0; j < i + (pbaraja / 4); j++) {
                    Icartasm[i][j].setVisibility(View.GONE);
                }
            }
            dcarmes();
            dcarmon();
            dcardes();
            dcarf(false);
            puntos();
            partida();
        }
    }

	/**
	 * Decides whether any useful move is left, returning true when the game is stuck or every
	 * foundation is complete. With flagrec the same search fills recm, recc and recd for
	 * recomienda and no dialog is shown; without it a stuck game asks the player what to do.
	 */
	private boolean esfinal(boolean flagrec,boolean resultados) {
		boolean fin1,rey,mfrey;
		int tp1,i,j,k,tpa=pbaraja;
		
	    fin1=true;k=0;
		//cada palo ya se ha acabado?
	   	for(i=0;i<4;i++){
	   		// k counts foundations not yet finished; with none left the method returns true at
	   		// once, before any dialog.
	   		if (maxf[i] < (pbaraja / 4)) k++;
	   	}
	   	
	    if (k > 0) {
	    	rey = false;
	 
	    	// Stock cards that can turn up on a later pass: in draw-three only every third card
	    	// from ncartas plus the last one. With ncartas 28 those are 28, 31, 34 and so on, and
	    	// 51.
	    	for(i=ncartas;i<pbaraja;i++) {
	    		//con dartrio solo se mira una carta de cada tres y la última del mazo
	    		if (!dartrio || i==tpa-1 || (i-ncartas)%3 == 0) {
	    			//buscar el rey
		    		if (carta[i].valor==pbaraja/4) rey = true;
		    		
		    		//la carta puede subir a la fundacion?
		    		if (carta[i].valor == (maxf[carta[i].palo-1] + 1)) {
		    			// A reachable card that fits its foundation is a move.
		    			fin1 = false;
		    		}
		    		
		    		//la carta se puede poner en un montón?
		    		//para ello el rey solo se colocará sobre un montón vacío, el resto sobre las cartas del palo opuesto y un valor inferior
		    		for(j = 0; j < nmonts; j++) {
		    			if (ncm[j]>0) {
		    				if (carta[i].valor == (cartam[j][ncm[j]-1].valor-1)) {
		    					// Color test used throughout: one card from suits 1-2 and the
		    					// other from 3-4. Suit 1 on suit 3 passes, suit 1 on suit 2 fails.
		    					if ((carta[i].palo <=2 || cartam[j][ncm[j]-1].palo <=2) && (carta[i].palo >=3 || cartam[j][ncm[j]-1].palo >=3)) {
		    						fin1 = false;
		    					}
		    				}
		    			}
		    			else {if (rey) fin1=false;}
		    		}
	    		}
	    	}
	    	// In hint mode a playable stock card makes the stock the hint source (recc 100).
	    	if (flagrec && !fin1) recc=100;
	    	for(i=0;i<ncdes;i++){
	    		//si no hay mas de una pasada o el dtrio es el último, me cojo la última carta
	    		if (((!vegas || (dartrio && vuelta!=3)) && (!dartrio || (i+1)%3==0)) || i==ncdes-1) {
			   		//buscar el rey
			   		if (cardes[i].valor==pbaraja/4) rey = true;
			   		
			   		//la carta puede subir a la fundacion?
			   		if (cardes[i].valor == (maxf[cardes[i].palo-1] + 1)) {
		    			fin1 = false;
		    		}
			   
			   		//la carta se puede poner en un montón?
			   		//para ello el rey solo se colocará sobre un montón vacío, el resto sobre las cartas del palo opuesto y un valor inferior
			   		for(j=0;j<nmonts;j++){
			   			if (ncm[j]>0) {
			   				if (cardes[i].valor==(cartam[j][ncm[j]-1].valor-1)) {
			   					if ((cardes[i].palo <=2 || cartam[j][ncm[j]-1].palo <=2) && (cardes[i].palo >=3 || cartam[j][ncm[j]-1].palo >=3)) {
			   						fin1= false;
			   					}
			   				}
			   			} else {if (rey) fin1=false;}
			   		}
			   		// The top waste card is itself the hint source (10); a deeper one means
			   		// drawing first (100).
			   		if (flagrec && !fin1 && recc==-1) {if (i==ncdes-1) recc=10; else recc=100;}
	    		}
	    	}
	    	if (flagrec && !fin1 && recc == -1) recc=100;
	   	
	      	for(j=0;j<nmonts;j++){
	      		if (ncm[j]>0) {
	      			// A king lying on face-down cards could move to an empty column, so it also
	      			// counts.
	      			if (cartam[j][descm[j]].valor==pbaraja/4 && descm[j]>0) rey=true;
	         		// A column top that fits its foundation is a move; in hint mode it targets
	         		// palo*100.
	         		if (cartam[j][ncm[j]-1].valor==maxf[cartam[j][ncm[j]-1].palo-1] + 1) {
	         			fin1=false;
	         			if (flagrec) {recm=j; recc=ncm[j]-1; recd=cartam[j][ncm[j]-1].palo*100;}
	         		}
	      		
		      		//una vez ocultas las cartas del monton he de averiguar si esta compuesto de cartas encajables, si hay rey reveleo la siguiente
		      		for(k=0;k<nmonts;k++){
		      			if (ncm[k]>0) {
			      			// A column whose only face-up card fits on another column top can be
			      			// emptied or turned, so it counts.
			      			if (((ncm[j]-1)==descm[j]) && (cartam[j][ncm[j]-1].valor == (cartam[k][ncm[k]-1].valor - 1)) && ((cartam[j][ncm[j]-1].palo<=2 || cartam[k][ncm[k]-1].palo<=2) && (cartam[j][ncm[j]-1].palo>=3 || cartam[k][ncm[k]-1].palo>=3))) {
			      				fin1=false;
			      				if (flagrec) {recm=j; recc=ncm[j]-1; recd=k;}
			         		}
			      				
			      			//reveleo víctimas posibles en otros montones
			      			for(i=descm[j];i<ncm[j];i++){
			      				if ((cartam[j][i].valor == (cartam[k][ncm[k]-1].valor - 1)) && ((cartam[j][i].palo<=2 || cartam[k][ncm[k]-1].palo<=2) && (cartam[j][i].palo>=3 || cartam[k][ncm[k]-1].palo>=3))) {
			      					//cartas base
			      					if (i>0) {
			      						if (cartam[j][i-1].valor==(maxf[cartam[j][i-1].palo-1] + 1)) {fin1=false;}
			      					}
			      					if (i==0 && rey) fin1=false;
			      					//mover desde la primera carta descubierta destapa una oculta
			      					if (i==descm[j]) fin1=false;
			      					// The first useful move found becomes the hint; later ones do
			      					// not overwrite it.
			      					if (flagrec && !fin1 && recc==-1 && recm==-1) {recm=j; recc=i; recd=k;}
			      				}
			      			}
		      			} else {if (rey) fin1=false;}
		      		}
	      		}
	      	}
	    		
	      	
	      	//compruebo si alguna carta de la fundacion se puede poner en un monton
	      	for(i=0;i<4;i++){
	      		// Foundation cards above 2 may come back down onto a column top one higher and of
	      		// the other color, when that lets another card follow.
	      		if (maxf[i]>2) {
		      		for (j=0;j<nmonts;j++){
		      			if (ncm[j]>0) {
		      				if ((maxf[i] == cartam[j][ncm[j]-1].valor-1) && ((i+1<=2 || cartam[j][ncm[j]-1].palo<=2) && (i+1>=3 || cartam[j][ncm[j]-1].palo>=3))) {
		      					for (k=0;k<nmonts;k++) {
		      						for (tp1=descm[k];tp1<ncm[k];tp1++) {
		      			      			// A card one lower than the foundation card, of the other
		      			      			// color, could then go onto it; this counts when it is its
		      			      			// column's first face-up card, when the card under it can
		      			      			// go up, or when it empties its column while a king is
		      			      			// reachable.
		      			      			if ((cartam[k][tp1].valor == (maxf[i]-1)) && ((cartam[k][tp1].palo <=2 || i+1<=2) && (cartam[k][tp1].palo >=3 || i+1>=3))) {
		      			      				if (tp1>0) {
		      				      				if (tp1==descm[k]) {
		      			      						fin1=false;
		      			      					} else if (cartam[k][tp1].palo-1!=i) {
			      			      					//cartas base
				      			      				if (cartam[k][tp1-1].valor==(maxf[cartam[k][tp1-1].palo-1]+1)) {
				      			      					fin1=false;
				      			      				}
		      			      					}
		      				      			}
		      				      			if (tp1==0 && rey) fin1=false;
		      			      			}
		      			      		}
		      					}
	      		      			// From 4 upwards the follower may also come from the reachable
	      		      			// stock or waste cards.
	      		      			if (maxf[i]>3) {
			      					//busco si alguna carta de la foundation "baja" a la foundation
	      			      			for(tp1=ncartas;tp1<pbaraja;tp1++){
	      			      				if (!dartrio || tp1==pbaraja-1 || (tp1-ncartas)%3 == 0) {
		      			      				if ((carta[tp1].valor==maxf[i]-1) && ((carta[tp1].palo<=2 || i+1<=2) && (carta[tp1].palo>=3 || i+1>=3))) fin1=false;
	      			      				}
	      			      			}
	      			      			for(tp1=0;tp1<ncdes;tp1++){
	      			      				if (((!vegas || (dartrio && vuelta!=3)) && (!dartrio || (tp1+1)%3==0)) || tp1==ncdes-1) {
	      			      					if ((cardes[tp1].valor==maxf[i]-1) && ((cardes[tp1].palo<=2 || i+1<=2) && (cardes[tp1].palo>=3 || i+1>=3))) fin1=false;
	      			      				}
	      			      			}
	      		      			}
	      						// A second column top with the same value and color group as the
	      						// foundation card also gives it a reason to come down.
	      						for(tp1=0;tp1<nmonts;tp1++){
	      							if (ncm[tp1]>0 && j!=tp1 && maxf[i] == cartam[tp1][ncm[tp1]-1].valor && ((i+1<=2 && cartam[tp1][ncm[tp1]-1].palo<=2) || (i+1>=3 && cartam[tp1][ncm[tp1]-1].palo>=3))) fin1=false;
	      						}
	      						// The top of a foundation one lower and of the other color could
	      						// then be placed on it.
	      						for(tp1=0;tp1<4;tp1++){
	      							if (maxf[tp1]==maxf[i]-1 && maxf[tp1]>2 && ((i+1<=2 || tp1+1<=2) && (i+1>=3 || tp1+1>=3))) fin1=false;
	      						}
	      						// Hint from a foundation: recm is (suit+1)*100, recc -1 and recd
	      						// the target column.
	      						if (flagrec && !fin1 && recc==-1 && recm==-1) {recm=(i+1)*100; recc=-1; recd=j;}
		
		      				}
		      			} else if (maxf[i] == pbaraja / 4 ) {
		      				mfrey=false;
		      				for(tp1=ncartas;tp1<pbaraja;tp1++){
		      					if (!dartrio || tp1==pbaraja-1 || (tp1-ncartas)%3 == 0) {
			      					if ((carta[tp1].valor==pbaraja/4-1) && ((carta[tp1].palo<=2 || i+1<=2) && (carta[tp1].palo>=3 || i+1>=3))) mfrey=true;
		      					}
		      				}
		      				for(tp1=0;tp1<ncdes;tp1++){
		      					if (((!vegas || (dartrio && vuelta!=3)) && (!dartrio || (tp1+1)%3==0)) || tp1==ncdes-1) {
		      						if ((cardes[tp1].valor==pbaraja/4-1) && ((cardes[tp1].palo<=2 || i+1<=2) && (cardes[tp1].palo>=3 || i+1>=3))) mfrey=true;
		      					}
		      				}
		      				for (tp1=0;tp1<nmonts;tp1++){
		      					if (ncm[tp1]>0 && cartam[tp1][descm[tp1]].valor == (maxf[i]-1) && ((cartam[tp1][descm[tp1]].palo<=2 || i+1<=2) && (cartam[tp1][descm[tp1]].palo>=3 || i+1>=3))) mfrey=true;
		      				}
		      				if (mfrey) fin1=false;
		      				for(tp1=0;tp1<nmonts;tp1++){
		      					if (ncm[tp1]>0 && j!=tp1 && maxf[i] == cartam[tp1][ncm[tp1]-1].valor && ((i+1<=2 && cartam[tp1][ncm[tp1]-1].palo<=2) || (i+1>=3 && cartam[tp1][ncm[tp1]-1].palo>=3))) fin1=false;
		      				}
		      				for(tp1=0;tp1<4;tp1++){
		      					if (maxf[tp1]==maxf[i]-1 && ((i+1<=2 && tp1+1>=3) || (i+1>=3 && tp1+1<=2))) fin1=false;
		      				}
		      				if (flagrec && !fin1 && recc==-1 && recm==-1) {recm=(i+1)*100; recc=-1; recd=j;}
		
		      			}
		      		}
	      		}
	      	}
	    } else return true;
	
	  	// Outside hint mode a stuck game opens a dialog: yes recycles the waste when the stock is
	  	// empty and a recycle is allowed, no records a loss and leaves.
	  	if (!flagrec && fin1) {
	  		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	  		builder.setMessage(getString(R.string.pierdespartida))
					  .setCancelable(false)
					  .setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   if(ncartas==pbaraja && ncdes>0) {
					        		   if (!vegas || (dartrio && vuelta!=3)) pasamonton();
					        	   }
					           }
				  			   })
				  .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   ganpar(resultados,false);
					        	   salir();
					           }
				  			   });
	  		alertDialog = builder.create();
	  		if (!isFinishing()) alertDialog.show();
	  	}
	
	  	return (fin1);
	}
	private void borrasel() {
		// A column selection clears the run from selc to the column top, a foundation selection
		// the view at selm/100-1, and selc 10 the waste; both codes end at -1.
		if (selm!=-1 && selc!=-1) {
			for(int k=selc;k<ncm[selm];k++) {setBackgroundEmpty(Icartasm[selm][k]);}
		} else if (selm!=-1) {
			setBackgroundEmpty(Icartasf[selm/100-1]);
		} else {
			if (selc==10) {
				setBackgroundEmpty(Idescusup);
			}
		}
		selm=-1; selc=-1;
	}
	private void borrarec() {
		// Clears the hint source from recm and recc, the stock when they name neither a column, a
		// foundation nor the waste, then the destination from recd, and resets all three to -1.
		if (recm!=-1 && recc!=-1) {
			for(int k=recc;k<ncm[recm];k++) {setBackgroundEmpty(Icartasm[recm][k]);}
		} else if (recm!=-1) {
			setBackgroundEmpty(Icartasf[recm/100-1]);
		} else {
			if (recc==10) setBackgroundEmpty(Idescusup);
			else setBackgroundEmpty(Imontonsup);
		}
		if (recd>=0 && recd<10) {
			if (ncm[recd]>0) setBackgroundEmpty(Icartasm[recd][ncm[recd]-1]);
			else setBackgroundEmpty(Icartasm[recd][0]);
		} else if (recd>=100) {
			setBackgroundEmpty(Icartasf[recd/100-1]);
		}
		recm=-1; recc=-1; recd=-1;
	}
	/**
	 * Sends every playable waste top and column top to the foundations until nothing moves. All
	 * moves share one rising num so undo can group them. Returns true when a card went up: the win
	 * and the end of the game are then already checked.
	 */
	private boolean ad1() {
		int k,tp1,num=0;
		boolean hecho,hecho2,sintrio=false;
	
		// Both highlights are cleared first because the cards they point to may move.
		borrarec();
		borrasel();
		
		do {
    		//subir del descubierto
    		if (ncdes>0) {
	    		k=cardes[ncdes-1].palo-1;
	    		if (cardes[ncdes-1].valor == (maxf[k]+1)) {
	    			num++;
	    			// Chained records share rising num values; deshacer undoes them back to num 1
	    			// in one press.
	    			undo = new tundo(1002,k+2000,num,false,10,ctrio,undo);
	    			maxf[k]++;
	        		ncdes--;
	        		// Once a waste card goes up with no trio left, sintrio ends the outer loop
	        		// after the current round.
	        		if (ctrio>0) ctrio--; else sintrio=true;
	        		movs++;
	        		if (vegas) puntos=puntos+5; else puntos=puntos+10;
	        		hecho=true;
	    		} else {hecho=false;}
    		} else {hecho=false;}
    		
    		//subir de las columnas
	      	do {
		      	// The column sweep repeats until a full pass moves nothing, since a card going up
		      	// can make another column's top playable.
		      	hecho2=false;
		      	for(k=0;k<nmonts;k++){
		      		// ncm greater than descm means the top card is face up.
		      		if (ncm[k] > descm[k] && ncm[k]>0) {
		      			tp1=cartam[k][ncm[k]-1].palo-1;
		      			if (cartam[k][ncm[k]-1].valor == (maxf[tp1]+1)) {
		      				num++;
		      				// desc is true when this card was the last face-up one over face-down
		      				// cards; the flip itself happens after the loop.
		      				undo = new tundo(k*100,tp1+2000,num,(ncm[k]-1==descm[k] && descm[k]>0),10,-1,undo);
		      				maxf[tp1]++;
		      				ncm[k]--;
		      				movs++;
		      				if (vegas) puntos=puntos+5; else puntos=puntos+10;
		      				hecho2=true;
		      				hecho=true;
		      			}
		      		}
		      	}
	      	} while (hecho2);
	      	
	    } while ((ctrio>1 || !sintrio) && hecho);
	
	  	if (num>0) {
	  		for (k=0;k<nmonts;k++) {
	  			// Turns up the new top of every column left with only face-down cards, adding the
	  			// classic 5-point bonus.
	  			if ((ncm[k]==(descm[k])) && descm[k]>0) {
	  				descm[k]--;
	  				if (!vegas) puntos=puntos+5;
	  			}
	  		}
	  		dcardes(); partida(); psonido(R.raw.baza); dcarf(true);
	  		// The end check runs only once the stock is empty and either Vegas allows no recycle
	  		// or the waste is empty.
	  		if (ncartas==pbaraja && ((vegas && (!dartrio || vuelta==3)) || ncdes==0)) esfinal(false,true);
	  	}
	  	// Columns are redrawn even when nothing moved, to restore the views borrasel and borrarec
	  	// changed.
	  	dcarmes();
	  	return num>0;
	}
	
	public boolean montonfinal(int i, int k, int palo, boolean mostrarerr) {
		// Only the top card of column i may go up, and only when it is one above its foundation.
		if (cartam[i][k].valor == (maxf[palo]+1) && k==ncm[i]-1) {			
  			if (k==descm[i] && descm[i]>0) {
  				undo = new tundo(i*100,palo+2000,1,true,-1,-1,undo);
  			} else {
  				undo = new tundo(i*100,palo+2000,1,false,-1,-1,undo);
  			}
      		maxf[palo]++;
      		movs++;
      		if (vegas) puntos=puntos+5; else puntos=puntos+10;
      		psonido(R.raw.baza);
    		// Truncating the column to k removes the card.
    		ncm[i]=k;
      		if (k == descm[i] && descm[i]>0) {
      			descm[i]--;
				if (!vegas) puntos=puntos+5;
      		}
      		if (subirauto) {
      			// When ad1 moves something it has already redrawn and run the end checks.
      			if (ad1()) return true;
      		}
      		dcarmes();
      		dcarf(true);
      		if (ncartas==pbaraja && ((vegas && (!dartrio || vuelta==3)) || ncdes==0)) esfinal(false,true);
      		return true;
    	} else {if (mostrarerr) {psonido(R.raw.error);} return false;}
	}
	private boolean ad2(boolean mostrarerror) {
		int j,k=selm;
		
		// Clears the selected run's highlight and tries the selected card; montonfinal refuses any
		// card that is not the column top.
		if (ncm[k]>0) {
			for(j=selc;j<ncm[k];j++) {setBackgroundEmpty(Icartasm[k][j]);}
	    	return montonfinal(selm,selc,cartam[k][selc].palo-1,mostrarerror);
	    } else {
	    	return false;
	    }
	}

    private void ad3() {

        // A selected foundation has nowhere to go on a double tap, so it only plays the error
        // sound and clears the highlight.
        psonido(R.raw.error);
        setBackgroundEmpty(Icartasf[selm / 100 - 1]);
    }

    /**
     * Moves the top waste card to its foundation when its valor is exactly one above that suit's
     * maxf entry. Suits run 1 to 4, hence the palo - 1 index. mostrarerr decides whether a refusal plays
     * the error sound.
     */
    private boolean ad4(boolean mostrarerr) {

        if (cardes[ncdes-1].valor == maxf[cardes[ncdes-1].palo -1 ] + 1) {

            selc = -1;
            // Recorded with points 10 and the current ctrio, so deshacer can put the card back on
            // the waste and restore the fan.
            undo = new tundo(1002, cardes[ncdes - 1].palo - 1 + 2000, 1, false, 10, ctrio, undo);
            maxf[cardes[ncdes-1].palo-1]++;
            movs++;
            if (vegas)
                puntos+=5;
            else
                puntos+=10;
            psonido(R.raw.baza);
            ncdes--;
            // Removing the top card shrinks the fanned trio when one is showing.
            if (ctrio>0)
                ctrio--;
            if (subirauto) {
                if (ad1()) return true;
            }
            dcardes();
            dcarf(true);
            if (ncartas==pbaraja && (vegas && (!dartrio || vuelta==3) || ncdes==0))
                esfinal(false, true);
            return true;

        }
        else {
            if (mostrarerr)
                psonido(R.raw.error);
            return false;
        }

    }

    /**
     * Handles raw touches on every card view and on the table. A down on the table can start
     * auto-play by double tap; a down on a card either completes a double tap or prepares a drag
     * image; moves drag it; an up drops it through click, or performs the view's click or long
     * click for a plain tap. It always returns true, so the views see clicks only through
     * performClick.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int codr = -1;
        int codc;
        int s;
        boolean sincolocar = true;

        boolean ok;
        // Minimum drag threshold in pixels.
        int limtoc = 3;
        Bitmap bm;

        if (event.getPointerCount() > 1){
            return true;
        }

        // touch tolerance in pixels, at least 3
        if (getResources().getDisplayMetrics().xdpi*.03+1>limtoc)
            limtoc=(int)(getResources().getDisplayMetrics().xdpi*.03+1);

        if (event.getAction()==MotionEvent.ACTION_DOWN && v.getId() == R.id.LayoutP) {
            // Two downs on the table within 300 ms run ad1 in single-tap or
            // double-tap-to-foundation mode.
            if (event.getEventTime()-antt<300 && antid==R.id.LayoutP) {
                if (uclick || dclickfinal)
                    ad1();
            }
            antt = event.getEventTime();
            antid = R.id.LayoutP;
            movida = false;
            ordenadas = false;
            antx = event.getX();
            anty = event.getY();
            return true;
        }

        if (event.getAction()==MotionEvent.ACTION_DOWN) {
            // A second down on the same card within 300 ms and without a drag is a double tap.
            if (event.getEventTime()-antt<300 && antid==v.getId() && !movida) {
                // double tap on a card
                if (mov != -1) {
                    if (movida) {
                        if (mov < 1000)
                            Icartasm[mov / 100][mov - mov / 100 * 100].setVisibility(View.VISIBLE);
                        else if (mov == 1002)
                            Idescusup.setVisibility(View.VISIBLE);

                        Imover.setVisibility(View.GONE);
                    }
                    mov = -1;
                }

                // The double-tapped card replaces any selection: a column card selects from
                // itself, the waste sets selc 10, an empty column selects nothing.
                if (dclickfinal || dclickesc) {
                    borrasel();
                    borrarec();
                    ordenadas = true;
                    if (v.getId() < 1000) {
                        selm = v.getId() / 100;
                        if (ncm[selm]>0)
                            selc = v.getId() - selm*100;
                        else
                            selm = -1;
                    }
                    else if (v.getId() == 1002 || v.getId() == 1003) {
                        selm = -1;
                        selc = 10;
                    }
                }

                ok=false;

                // Foundation first, for the selected column card or the waste top.
                if (dclickfinal) {
                    if (selm != -1) {
                        if (selc != -1)
                            ok = ad2(false);
                        else
                            ad3();
                    } else if (selc == 10 && ncdes > 0) {
                        ok = ad4(false);
                    }
                }

                if (!ok && dclickesc) {

                    if (selm != -1) {
                        if (selc != -1) {
                            codr = -1;
                            int rm2 = ncm[selm]-1;
                            // rm2 walks down from the column top while each card is one higher and
                            // of the other color, ending at the first card of the ordered run. A
                            // card below that point cannot move: with an ordered run at indices 3
                            // to 5, tapping index 2 gives rm2 3 and an error.
                            for (int i = ncm[selm]-1; i >= Math.max(descm[selm], selc); i--) {

                                if (i==rm2-1 && cartam[selm][i].valor==cartam[selm][rm2].valor+1 && (cartam[selm][i].palo>2 || cartam[selm][rm2].palo>2) && (cartam[selm][i].palo<3 || cartam[selm][rm2].palo<3)) {
                                    rm2 = i;
                                }

                            }
                            ordenadas = true;
                            if (rm2 > selc) {
                                for (int i = selc; i < ncm[selm]; i++) // MARCAR
                                    setBackgroundEmpty(Icartasm[selm][i]);

                                psonido(R.raw.error);
                                ok = true;
                            }
                            else {
                                // The target is a column whose top is one higher and of the other
                                // color, preferring the one with fewest cards; a king falls back
                                // to the first empty column.
                                for (int i = 0; i < nmonts; i++) {
                                    if (ncm[i] > 0)  {
                                        if (cartam[selm][selc].valor == cartam[i][ncm[i] - 1].valor - 1 && (cartam[selm][selc].palo > 2 || cartam[i][ncm[i] - 1].palo > 2) && (cartam[selm][selc].palo < 3 || cartam[i][ncm[i] - 1].palo < 3)) {
                                            if (codr == -1 || ncm[i] < ncm[codr])
                                                codr = i;
                                        }
                                    }
                                }
                                if (codr == -1) {
                                    for (int i = 0; i < nmonts; i++) {
                                        if (codr == -1 && (ncm[i] == 0) && cartam[selm][selc].valor == pbaraja / 4)
                                            codr=i;
                                    }
                                }
                                if (codr != -1) {
                                    muevemonton(selm,selc,codr,false);
                                    ok=true;
                                }
                            }

                        }
                    }
                    else if (selc == 10 && ncdes > 0) {
                        // Same search for the top waste card.
                        codr = -1;
                        for (int i = 0; i < nmonts; i++) {
                            if (ncm[i] > 0) {
                                if (cardes[ncdes-1].valor == cartam[i][ncm[i] - 1].valor - 1 && (cardes[ncdes-1].palo > 2 || cartam[i][ncm[i] - 1].palo > 2) && (cardes[ncdes-1].palo < 3 || cartam[i][ncm[i] - 1].palo < 3)) {
                                    if (codr == -1 || ncm[i] < ncm[codr])
                                        codr = i;
                                }
                            }
                        }
                        if (codr == -1) {
                            for (int i = 0; i < nmonts; i++) {
                                if (codr == -1 && (ncm[i] == 0) && cardes[ncdes-1].valor == pbaraja / 4)
                                    codr=i;
                            }
                        }
                        if (codr != -1) {
                            descumonton(codr, false);
                            ok=true;
                        }
                    }
                }

                // A double tap never leaves a selection; the columns are redrawn on success.
                if (dclickfinal || dclickesc) {
                    selc = -1;
                    selm = -1;
                    if (ok)
                        dcarmes();
                    else
                        psonido(R.raw.error);
                }

            }
            else {
                // start of a possible drag: build the image that follows the finger

                if (Build.VERSION.SDK_INT >= 21) {
                    // Elevation keeps the dragged image above the card views on API 21 and up.
                    Imover.setElevation(10);
                }
                movida = false;
                mov = v.getId();
                antx = event.getX();
                anty = event.getY();
                s = 0;

                bm = null;
                // mov/100 is the column and mov-mov/100*100 the card index, so id 305 is card 5 of
                // column 3. s becomes the first card of the ordered run at the top, found as in
                // the double-tap case; a card below it, or an empty column, cancels the drag.
                if (mov < 1000) {
                    if (ncm[mov/100]>0)
                        s = ncm[mov/100] - 1;

                    for (int i = ncm[mov/100]-1; i >= Math.max(descm[mov/100],mov-mov/100*100); i--) {
                        if (i == s - 1 && cartam[mov / 100][i].valor == cartam[mov / 100][s].valor + 1 && (cartam[mov / 100][i].palo > 2 || cartam[mov / 100][s].palo > 2) && (cartam[mov / 100][i].palo < 3 || cartam[mov / 100][s].palo < 3))
                            s--;

                    }

                    if (ncm[mov/100]==0 || mov-mov/100*100<s) {
                        mov=-1;

                    }
                    else {
                        posx = cartamx[mov/100][mov-mov/100*100];
                        posy = cartamy[mov/100][mov-mov/100*100];
                        // The image is one card tall plus the vertical span from the first dragged
                        // card to the column top, and each card is drawn at its layout offset.
                        bm = Bitmap.createBitmap(anchoc, altoc + cartamy[mov/100][ncm[mov/100]-1] - cartamy[mov/100][s], Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bm);
                        for (int i = s; i <= ncm[mov / 100] - 1; i++) {
                            Bitmap bmc = bitcarta(cartam[mov / 100][i].palo, cartam[mov / 100][i].valor);
                            canvas.drawBitmap(bmc, 0, cartamy[mov / 100][i] - cartamy[mov / 100][s], new Paint());
                        }
                    }
                }
                else if (mov==1002) {
                    if (ncdes==0){
                        mov=-1;
                    }
                    else {
                        posx = cardesx;
                        posy = cardesy;
                        bm = bitcarta(cardes[ncdes - 1]);
                    }

                }
                else if (mov>=2000) {
                    // An empty foundation has nothing to drag.
                    if (maxf[mov-2000]==0){
                        mov=-1;
                    }
                    else {
                        posx = cartafx[mov - 2000];
                        posy = cartafy[mov - 2000];
                        bm = bitcarta(mov - 2000 + 1, maxf[mov - 2000]);
                    }
                }
                else {
                    mov=-1;
                }

                if (mov!=-1) {
                    Imover.getLayoutParams().width = bm.getWidth();
                    Imover.getLayoutParams().height = bm.getHeight();
                    Imover.setImageBitmap(bm);
                    RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) Imover.getLayoutParams());

                    // cpad is added because the card views carry padding and the drag image does
                    // not.
                    params.setMargins((int) posx + cpad, (int) posy + cpad, 0, 0);
                }
                ordenadas = false;
            }
            antt = event.getEventTime();
            antid = v.getId();
        }
        else {

            if (event.getAction()==MotionEvent.ACTION_MOVE && mov!=-1) {
                if (mov>=0) {
                    // The source stays in place until the finger passes the tolerance; then its
                    // cards are hidden so only the dragged image shows.
                    if (!movida && (Math.abs(event.getX()-antx)>limtoc || Math.abs(event.getY()-anty)>limtoc)) {
                        Imover.setVisibility(View.VISIBLE);
                        borrarec();
                        borrasel();
                        if (mov<1000) {
                            for (int i = mov - mov / 100 * 100; i < ncm[mov / 100]; i++) {
                                // View 0 stays visible and turns into the gray empty slot instead
                                // of being hidden.
                                if (i>0)
                                    Icartasm[mov/100][i].setVisibility(View.GONE);
                            }
                            if (mov - mov / 100 * 100 == 0)
                                Icartasm[mov / 100][0].setImageResource(R.drawable.gray);
                        }
                        else if (mov==1002) {
                            Idescusup.setVisibility(View.GONE);
                        }
                        else if (mov>=2000) {
                            // The foundation shows the card under the dragged one, or its
                            // placeholder when an ace is dragged.
                            if (maxf[mov - 2000] == 1) {
                                Icartasf[mov - 2000].setImageBitmap(bgrayf[mov - 2000]);
                            } else {
                                Icartasf[mov - 2000].setImageBitmap(bitcarta(mov - 2000 + 1, maxf[mov - 2000] - 1));
                            }
                        }
                        movida = true;
                    }

                    // Moves the image by the finger's change since the last event.
                    posx += event.getX() - antx;
                    posy += event.getY() - anty;
                    ((RelativeLayout.LayoutParams) Imover.getLayoutParams()).setMargins((int) posx + cpad, (int) posy + cpad, 0, 0);
                    RelativeLayout L = (RelativeLayout) findViewById(R.id.LayoutP);
                    L.requestLayout();
                    L.invalidate();
                }
                antx = event.getX();
                anty = event.getY();
                return true;
            }

            if (event.getAction()==MotionEvent.ACTION_UP) {
                if (mov != -1) {
                    if (movida) {
                        // Turns the dragged view into selection codes for click: column and card
                        // for a column, -1 and 10 for the waste, (suit+1)*100 and -1 for a
                        // foundation.
                        codr = 10;
                        Imover.setVisibility(View.GONE);
                        if (mov<1000) {
                            codc = mov / 100;
                            codr = mov-codc *100;
                        }
                        else if (mov==1002)
                            codc = -1;
                        else if (mov>=2000){
                            codc = ((mov-2000) + 1) * 100;
                            codr = -1;
                        }
                        else {
                            codr = -1;
                            codc = -1;
                        }
                        sincolocar=true;
                        // dropped on a foundation
                        for (int a = 0; a < 4 && sincolocar; a++) {
                            // A hit when the dragged card's left edge lies in the left half of the
                            // target or its right edge in the right half, and likewise vertically.
                            // With target x 200, anchoc 100 and cpad 5, posx must lie between 145
                            // and 255, 200 itself excluded.
                            if (posx>cartafx[a] && posx<cartafx[a]+cpad+anchoc/2 || posx+anchoc+cpad*2>cartafx[a]+cpad+anchoc/2 && posx+anchoc+cpad*2<cartafx[a]+anchoc+cpad*2) {
                                if (posy>cartafy[a] && posy<cartafy[a]+cpad+altoc/2 || posy+altoc+cpad*2>cartafy[a]+cpad+altoc/2 && posy+altoc+cpad*2<cartafy[a]+altoc+cpad*2) {
                                    // Column and waste drops are played as a selection followed by
                                    // a tap on the foundation; a foundation card dropped on
                                    // another foundation plays the error sound.
                                    if (mov==1002 || mov<1000) {
                                        selm = codc;
                                        selc = codr;
                                        click(a +2000);
                                        sincolocar=false;
                                    }
                                    else if (mov-2000 != a)
                                        psonido(R.raw.error);
                                }
                            }
                        }
                        // dropped on a tableau column
                        for (int i = 0; i < nmonts; i++) {
                            // The source column is skipped; the target card is the column top, or
                            // slot 0 when the column is empty.
                            if (i != codc && sincolocar) {
                                int j;
                                if (ncm[i]==0)
                                    j = 0;
                                else
                                    j = ncm[i]-1;
                                if (posx>cartamx[i][j] && posx<cartamx[i][j]+cpad+anchoc/2 || posx+anchoc+cpad*2>cartamx[i][j]+cpad+anchoc/2 && posx+anchoc+cpad*2<cartamx[i][j]+anchoc+cpad*2) {
                                    if (posy>cartamy[i][j] && posy<cartamy[i][j]+cpad+altoc/2 || posy+altoc+cpad*2>cartamy[i][j]+cpad+altoc/2 && posy+altoc+cpad*2<cartamy[i][j]+altoc+cpad*2) {

                                        selm = codc;
                                        selc = codr;
                                        // Only pid/100 is read as the destination, since the
                                        // selection lies outside this column.
                                        click(i*100 +i);
                                        sincolocar=false;
                                    }
                                }
                            }
                        }
                        // Nothing under the drop point: the source is redrawn in place.
                        if (sincolocar) {
                            if (mov<1000) {
                                dcarmes();
                            }
                            else if (mov==1002) {
                                Idescusup.setVisibility(View.VISIBLE);
                            }
                            else {
                                Icartasf[mov - 2000].setImageBitmap(bitcarta(mov - 2000 + 1, maxf[mov - 2000]));
                            }
                        }

                    }
                    mov = -1;
                }
                // A touch that was neither a drag nor a handled double tap becomes a click, or a
                // long click when held over 700 ms; on the stock a slide past the tolerance still
                // clicks.
                if (!ordenadas && !movida) {
                    if (Math.abs(event.getX()-antx)>limtoc || Math.abs(event.getY()-anty)>limtoc) {
                        if (v.getId()==1001)
                            v.performClick();
                    }
                    else {
                        if (event.getEventTime() - antt > 700)
                            v.performLongClick();
                        else
                            v.performClick();
                    }
                }
                movida = false;
            }
        }

        return true;
    }

    public void nuevo(boolean cargando) {
        // Vegas starts at -52 points and classic at 0; counters and pass reset before the deal.
        // When cargando is true the deal is not drawn, since carga will replace it.
        if (vegas)
            puntos = -52;
        else
            puntos = 0;
        movs = 0;
        tiempo = 0;
        vuelta = 1;
        nuevo3(!cargando);
    }

    //----------------------------Cartas--------------------------------------------------------
    public Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {

        // Scales both images to card size and draws bmp2 over bmp1; onCreate uses it to lay a
        // design over the card back.
        Bitmap bmOverlay = Bitmap.createBitmap(anchoc, altoc, bmp1.getConfig());
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        Matrix matrix1 = new Matrix();
        //cuidado con este clckcasting de int a float da errore si no se hace!

        double factor = ((1.0 * anchoc) / bmp1.getWidth());
        double factor2 = ((1.0 * altoc) / bmp1.getHeight());
        matrix1.postScale((float) factor, (float) factor2);


        Matrix matrix2 = new Matrix();
        double factor3 = ((1.0 * anchoc) / bmp2.getWidth());
        double factor4 = ((1.0 * altoc) / bmp2.getHeight());
        matrix2.postScale((float) factor3, (float) factor4);

        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, matrix1, paint);

        canvas.drawBitmap(bmp2, matrix2, paint);
        return bmOverlay;
    }

    Bitmap bitcarta(tcarta carta) {

        // Each face is built once and reused; the cache is indexed [valor-1][palo-1], so a card
        // with valor or palo 0 cannot be drawn.
        if (bcarta[carta.valor-1][carta.palo-1] == null) {
            bcarta[carta.valor-1][carta.palo-1] = cbitcarta(carta.palo, carta.valor);
        }
        return bcarta[carta.valor-1][carta.palo-1];

    }

    Bitmap bitcarta(int palo, int valor) {

        if (bcarta[valor-1][palo-1] == null) {
            bcarta[valor-1][palo-1] = cbitcarta(palo, valor);
        }
        return bcarta[valor-1][palo-1];

    }

    Bitmap bitgrayf(int palo, boolean pinta) {

        // Gray placeholder scaled from the artwork size to card size; with pinta the suit symbol,
        // scaled by the same factors, is centered on it.
        Bitmap drawableresource = BitmapFactory.decodeResource(getResources(), R.drawable.grayf);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);

        Matrix matrix1 = new Matrix();
        //cuidado con este clckcasting de int a float da error si no se hace!

        double factor = 1.0 * anchoc / oancho;
        double factor2 = 1.0 * altoc / oalto;
        matrix1.postScale((float) factor, (float) factor2);

        Bitmap bmOverlay = Bitmap.createBitmap(anchoc, altoc, drawableresource.getConfig());

        Canvas canvas = new Canvas(bmOverlay);

        canvas.drawBitmap(drawableresource, matrix1, paint);

        if (pinta == true) {
            Bitmap p1;

            if (palo == 1) {
                p1 = BitmapFactory.decodeResource(getResources(), R.drawable.diamanteg);

            } else if (palo == 2) {
                p1 = BitmapFactory.decodeResource(getResources(), R.drawable.corazong);
            } else if (palo == 3) {
                p1 = BitmapFactory.decodeResource(getResources(), R.drawable.picag);
            } else {
                p1 = BitmapFactory.decodeResource(getResources(), R.drawable.trebolg);
            }
            p1 = Bitmap.createBitmap(p1, 0, 0, p1.getWidth(), p1.getHeight(), matrix1, true);
            canvas.drawBitmap(p1, (anchoc - p1.getWidth()) / 2, (altoc - p1.getHeight()) / 2, paint);
        }

        return bmOverlay;
    }


    Bitmap cbitcarta(int palo, int valor) {
        // Looks the face up by the name from getbitmapname2 and scales it from oancho by oalto to
        // anchoc by altoc.
        Bitmap drawableresource = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(getbitmapname2(palo, valor), "drawable", getPackageName()));

        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);

        Matrix matrix1 = new Matrix();
        //cuidado con este clckcasting de int a float da error si no se hace!

        double factor = 1.0 * anchoc / oancho;
        double factor2 = 1.0 * altoc / oalto;
        matrix1.postScale((float) factor, (float) factor2);

        Bitmap bmOverlay = Bitmap.createBitmap(anchoc, altoc, drawableresource.getConfig());

        Canvas canvas = new Canvas(bmOverlay);

        canvas.drawBitmap(drawableresource, matrix1, paint);
        return bmOverlay;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity1);
        // The layout is shared with Activity1SL, whose black cover this screen does not use.
        findViewById(R.id.blackLayout).setVisibility(View.GONE);

        /**
         * Inicializar handler para movimientos ordenados
         */
        HandlerOrd = new Handler();

        // graba writes Rootncartas with the Root prefix at pause and salir resets it to 0, so a
        // non-zero value means a paused game is waiting to be restored.
        SharedPreferences settings = getSharedPreferences("Solitario", MODE_PRIVATE);
        Bundle bundle = getIntent().getExtras();
        String st = settings.getString("TCarta", "Auto");
        int rncartas = settings.getInt("Rootncartas", 0);
        boolean cargarPartida = bundle.getBoolean("Cargar", false);
        if (rncartas == 0) {
	        // A game loaded from the save slot reads vegas and dartrio from it; a fresh one takes
	        // PTipo from the intent and draws three unless the PVegas or PClasico setting is on,
	        // so by default Vegas draws three and classic one.
	        if (cargarPartida) {
	        	vegas = settings.getBoolean("vegas", false);
	        	dartrio = settings.getBoolean("dartrio", false);
	        } else {
	        	vegas = bundle.getBoolean("PTipo", false);
	        	if (vegas) dartrio = !settings.getBoolean("PVegas", false);
	        	else dartrio = !settings.getBoolean("PClasico", true);
	        }
        } else {
	        vegas = settings.getBoolean("Rootvegas", false);
	        dartrio = settings.getBoolean("Rootdartrio", false);
        }
        demostracion = bundle.getBoolean("Demo", false);


        // relef is the number of card widths budgeted across the screen, relk the share of usable
        // height.
        double relef = 7; double relk = 1;

        /**
         * Determinar si la pantalla es alargada (relacion de aspecto de 1.45 o mas)
         */
        disp43 = Math.max(Width(),Height())*1.0/Math.min(Width(),Height()) >= 1.45;
        disp43 = settings.getBoolean("disp43", disp43);

        // In portrait relk leaves room for the marker text, and on elongated screens relef is
        // derived from the screen ratio.
        if (Width() < Height()) {
        	oland = false;
        	if (disp43) relk = 0.945;
        	else relk = 0.924;
        	if (disp43) relef = Width()*3733.8/(480*(Height()-getStatusBarHeight()));
        } else oland = true;

        /**
         * Divisor de la altura segun la orientacion
         */
        double divalto = 3;
        // Landscape divides the height by a larger number.
        if (oland) divalto = 3.5;

        /**
         * Seleccionar tamano de cartas: auto, original o escala manual
         */
        if (st.equals("Auto") || st.equals("Original")) {
	        IntTcarta = 0;

	        double relw = relef*1.098;
	        double relh = divalto*1.14;
        	// Card height is the smaller of two limits: the height of a card whose width is
        	// Width/relw, or the usable height over relh. With relef 7, Width 1200 and 1600 usable
        	// pixels on a non-elongated portrait screen, 1200/7.686 gives 156 px of width and 217
        	// px of height, against 1600*0.924/3.42 = 432, so altoc is 217.
        	if (Width()/relw/oancho*oalto < (Height()-getStatusBarHeight())*relk/relh)
        		altoc = (int)(Width()/relw/oancho*oalto);
        	else 	altoc = (int)((Height()-getStatusBarHeight())*relk/relh);

	        // Ajustes finos por tipo de partida y orientacion
	        if (!oland && disp43) {
	        	double alto = Height();
	        	double ancho = Width();
	    		// Elongated portrait shrinks the card further, more for three-card draws on
	    		// screens at least 1.85 times taller than wide.
	    		if (alto*1.0/ancho >= 1.85 && dartrio) altoc *= 0.8188000000000001;
	    		else altoc *= .89;
	        }
        } else {
	        // A numeric TCarta setting is a size percent applied to both limits.
	        IntTcarta = Integer.parseInt(st);

	        double relw = relef*1.056;
	        if (Width()/relw*IntTcarta/100.0/oancho*oalto <
	        		(Height()-getStatusBarHeight())*relk/(1.07*divalto)*IntTcarta/100.0)
	        	altoc = (int)(Width()/relw*IntTcarta/100.0/oancho*oalto);
	        else altoc = (int)((Height()-getStatusBarHeight())*relk*IntTcarta/(divalto*107.0));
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

        // Original never exceeds the artwork's own 313 px height.
        if ((st.equals("Original")) && altoc > 313) altoc=313;
        // Width follows from height, padding is 3.5% of the height, and the height is recomputed
        // from the truncated width so both keep the artwork ratio: 217 gives anchoc 155, cpad 7
        // and altoc 215.
        anchoc = (int)(altoc/oalto*oancho);
        cpad = (int) (altoc * 0.035);
        altoc = (int)(anchoc/oancho*oalto);

        // Limpiar imagenes de las cartas y cargar la configuracion
        for (int i=0; i< pbaraja/4; i++) for (int ii=0; ii<4; ii++) bcarta[i][ii] = null;
        // cargaconf must run before the placeholders, backs and colors below, which read vpalos,
        // cdorso, nofiligrana, ctapete and cmarcador.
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

    	// With the design on, a design image chosen by card height (up to 100, under 150, larger)
    	// is laid over the chosen back; without it the back alone is scaled to card size.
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

		// A long press on the table opens the game menu.
		registerForContextMenu(Lpadre);

		int Color_marc;
		if (cmarcador == 1) Color_marc = Color.rgb(0, 0, 0);
		else Color_marc = Color.rgb(255, 255, 255);
		
		((TextView)findViewById(R.id.textPuntos)).setTextColor(Color_marc);
		((TextView)findViewById(R.id.textMovimientos)).setTextColor(Color_marc);
		((TextView)findViewById(R.id.textTiempo)).setTextColor(Color_marc);
		// With Width 1200 and 1600 usable pixels: max(1080, 1600)/36 = 44.
		TSize = Math.max((int)(Width()*0.90), Height()-getStatusBarHeight())/36;	
		// marksize scales the marker margins with the usable height, about 2 px per 1000 px.
		double marksize = (Height()-getStatusBarHeight())*0.0021;	

		((TextView)findViewById(R.id.buttonUndo)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(TSize*0.7));
		((Button)findViewById(R.id.buttonUndo)).getLayoutParams().height = (int)(1.5 * TSize);
		((Button)findViewById(R.id.buttonUndo)).getLayoutParams().width = 5 *TSize;
		
		((TextView)findViewById(R.id.textPuntos)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(TSize*0.6));
		((TextView)findViewById(R.id.textMovimientos)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(TSize*0.6));
		((TextView)findViewById(R.id.textTiempo)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(TSize*0.6));
		((TextView)findViewById(R.id.TV_NCartas)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(TSize*0.55));

		findViewById(R.id.imenu).setVisibility(View.VISIBLE);
		
		Bitmap.Config conf = Bitmap.Config.ARGB_8888;

		// The table gets the touches no card view takes; onTouch uses them for the double tap that
		// runs ad1.
		findViewById(R.id.LayoutP).setOnTouchListener(this);
		
		/**
		 * Inicializar estructuras de datos del juego
		 */
		undo = null;
		// The 52 card objects are made once here; barajar and carga only rewrite their fields.
		for (int i=0; i<pbaraja; i++) {
			carta[i] = new tcarta(0,0);
		}

		// Espacio vertical sobrante (solo en vertical con pantalla no alargada) y columnas de referencia
		int elastico, ncolf;
		// Same vertical slack as dcardes, dcarmon and dcarmes use; ncolf is the number of column
		// slots the foundations are aligned to.
		if (!oland && !disp43) {
			elastico = (int)((Height()-getStatusBarHeight())*relk - altoc*2 - cpad*5 - TSize
					- altoc*0.26*(pbaraja/4+2))/3;
			ncolf = 7;
		} else {
			elastico = 0;
			ncolf = 4;
		}

	    // Calcular separación horizontal entre las 4 columnas de fundaciones
		final boolean aux = Width()*1.0/Height() < 1.45;
		// Near-square landscape with large cards packs the foundations slightly closer.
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
		    // Landscape lines the foundations up from the right edge, foundation 0 rightmost.
		    // Portrait uses the column spacing of dcarmes in reverse, so foundation i sits over
		    // slot ncolf-1-i.
		    if (oland) xf = (int)(Width() - (anchoc+cpad*sepc)*(i+1));
		    else 	   xf = (int)((double)(Width() - ((anchoc+cpad)*ncolf +cpad))/(ncolf +1.0) *(ncolf -i)
		    		+ (ncolf -i -1)*(anchoc+cpad));
		    // The foundation row's position is kept for the drop tests in onTouch.
		    layoutParams.setMargins(xf, cpad+elastico, 0, 0);
		    cartafx[i] = xf;
			cartafy[i] = cpad+elastico;

	        Icartasf[i].setLayoutParams(layoutParams);
	        Icartasf[i].setPadding(cpad,cpad,cpad,cpad);
	        Icartasf[i].setOnClickListener(this);
	        Icartasf[i].setOnTouchListener(this);
		    // Ids 2000 to 2003 are what click and onTouch decode as foundations.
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
	    // Wide enough for a card plus round(24/3)=8 sepm steps, the most backs dcarmon draws.
	    params.width = (int)(anchoc + Math.round((pbaraja-28)/3.0)*Math.round(sepm*anchoc/oancho) + cpad *2);
	    Imonton.getLayoutParams().height = altoc+cpad *2;
	    
	    layoutParams = (RelativeLayout.LayoutParams) Imonton.getLayoutParams();

        // Elongated portrait stacks foundations, stock and waste on separate rows; otherwise the
        // waste sits right of the stock on the top row.
        if (!oland && disp43) {
        	int xp; 
        	if(dartrio) xp=0;
	        else xp = (int) (-anchoc*0.16);
	        
        	yMontonL = (int)Math.min((Height()-getStatusBarHeight())*0.924 - altoc*2 - cpad*5,
        			                  altoc+cpad*3 + ((Height()-getStatusBarHeight())*relk - altoc - cpad*4)/2.0);
        	yOfs = (int)Math.min((Height()-getStatusBarHeight())*0.924 - altoc - cpad*3, altoc+yMontonL+cpad*4);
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
        // Both stock views carry id 1001, so a tap on the strip or on the top card reaches the
        // same branch of click.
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
		// Room for round(22/3)=7 edge steps plus the 0.32 anchoc start used by dcardes.
		params.width = (int)(anchoc + Math.round((pbaraja-30)/3.0)*Math.round(sepm*anchoc/oancho) + anchoc*0.32 + cpad *2);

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
        // Idescusup is 1002 and the strip Idescu 1003; click and onClick treat both as the waste.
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
		// Above 95% each extra percent takes 2.7 marksize off the gap, so at 100% it is 4.5
		// marksize.
		if (IntTcarta > 95) esep18 = (18.0 - (IntTcarta-95)*2.7)*marksize;
		
		// Visible markers are stacked upward; nmost counts those already placed so each gets its
		// own line.
		if (mostmp) {
			layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.textTiempo).getLayoutParams();

			if (oland)
				layoutParams.setMargins((int) (Imonton.getLayoutParams().width+Idescu.getLayoutParams().width+sepbar2+esep18+TSize*1)
                     , 0, 0, (int) ((Height()-getStatusBarHeight())-TSize*0.75*1-cpad*2.5));

			else layoutParams.setMargins((int) (15*marksize)
                     , 0, 0, (int) (6*marksize));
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
	            layoutParams.setMargins(0, 0, (Width()-TSize*5)-(int) (Imonton.getLayoutParams().width+Idescu.getLayoutParams().width+sepbar2+esep18+TSize*1)
                     , (Height()-getStatusBarHeight())-altoc-cpad*2);
			else layoutParams.setMargins(0, 0, (int)(TSize *2.4), (int)(8.7*marksize));
		} else {
			((Button)findViewById(R.id.buttonUndo)).setVisibility(View.GONE);
		}

        // Indicador de cantidad de cartas del montón (texto superpuesto)
		int sepnc;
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

        // Keeps the counter label above the stock views added earlier.
        findViewById(R.id.TV_NCartas).bringToFront();
        Lpadre.requestLayout();
		Lpadre.invalidate();

        // Crear columnas del tablero (7 columnas con cartas apiladas verticalmente)
        for (int c=0; c<nmonts; c++) {
		    // Column c gets 13+c views with id 100*c+f; with c up to 6 and f up to 18 every id
		    // stays below 1000, which click and onTouch rely on.
		    for (int f=0; f<(pbaraja/4) +c; f++) {
		        Icartasm[c][f] = new ImageView(this);
		        Lpadre.addView(Icartasm[c][f]);
		        Icartasm[c][f].getLayoutParams().width = anchoc+cpad*2;
		        Icartasm[c][f].getLayoutParams().height = altoc+cpad*2;

			    Icartasm[c][f].setOnClickListener(this);
			    Icartasm[c][f].setOnTouchListener(this);
			    Icartasm[c][f].setId(100*c +f);
		    }
	    }

		 // Imagen de la carta que se arrastra
		 Imover = new ImageView(this);
 		 Lpadre.addView(Imover);
		 
		 // The drag image stays hidden until a drag passes the tolerance.
		 Imover.setScaleType(ImageView.ScaleType.MATRIX);
		 Imover.setVisibility(View.GONE);
		 

		 // With no paused game waiting, a new game is dealt, or the save slot is loaded when asked
		 // and its card count reset to 0, which carga and grabar read as an empty slot. cargar
		 // false keeps onResume from loading Root over it; with a paused game waiting, onResume
		 // loads it instead.
		 if (rncartas == 0) {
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
				// The button only undoes when undo is allowed.
				if (pundo) deshacer(true);
			 }
		 });
    }

	/**
	 * Undoes the newest record and pops it. With ejecuta false nothing is redrawn, so
	 * onOptionsItemSelected can undo the whole list and draw once. Records of one ad1 chain (num
	 * above 1) make this method call itself until num 1, so one press takes back the whole chain.
	 */
	void deshacer(boolean ejecuta)
		{
		int i, j, ind=0;
		
		if (undo==null) return;
		
		if (ejecuta)
			{
			borrasel();
			borrarec();
			}
		
		if ((undo.de==1001)&&(undo.a==1002))
			{//volver montón descarte a monton
			// A draw takes back ctrio cards in draw-three and one otherwise; ctrio is then
			// restored from the record.
			ind=ctrio;
			
			if (dartrio)	
				{//volver de tres en tres si es el caso
				ncdes-=ind;
				//mostrar los que se dejan:
				ctrio=undo.ctrio;
				// Clamped when fewer cards are on the waste than were fanned.
				if (ncdes<0) 
					{ind+=ncdes;
					ncdes=0;
					}
				}
			else ncdes--;
			
			// Undoing the first draw after a recycle (the record before it is the 999 marker) also
			// undoes the recycle. The recycle put the old waste into the stock in order, so the
			// waste is rebuilt from stock slots ncartas to 51 placed after the indm cards that
			// draw took, the stock is emptied and the pass goes back by one.
			if( (ncdes==0)&&(vuelta>1)&&(undo.ant.de==999) )
			{
				vuelta--;
				
				//se reponen los dos últimos primero y después la carta de debajo,
				//que era la que estaba vseible en el rellenado
				
				//indicador del idnice del primer elemento del monton
				int indm=0;
				if (dartrio) indm=3; else indm=1;
				
				ncdes=pbaraja-ncartas+indm;
				for (i=ncartas; i<pbaraja; i++) cardes[i-ncartas+indm]=carta[i];
				ncartas=pbaraja;
				// Classic refunds the recycle penalty actually charged, which pasamonton2 stored
				// in the record.
				if (!vegas) puntos+=undo.puntos;
			} 
			else
			if (dartrio)
				{//se reponen las cartas del descarte
				ncartas-=ind;
				}
			else ncartas--;
		
			if (ejecuta)
				{
				Imontonsup.setVisibility(View.VISIBLE);
				
				Imonton.setVisibility(View.VISIBLE);			  
					
				
				dcarmon();
				dcardes();
				dncartas();
				}
			ind=0;
			}
		else
		if ((undo.de==1002)&&(undo.a>=2000))
			{//volver descarte a fundación
					
			ncdes++;
			//sube una carta
			ctrio=undo.ctrio;
			
			// The card on the foundation is found by value and suit, put back on top of the waste
			// and moved to the end of the dealt part of carta.
			for (i=0; i<pbaraja; i++)
				if ((carta[i].valor==maxf[undo.a-2000])&&(carta[i].palo==undo.a-2000+1))
					{//elemento i encontrado
					int b;
					cardes[ncdes-1]=carta[i];
					//se baja el contenido hacia arriba
					tcarta aux=carta[i];
					for (b=i; b<ncartas-1; b++) carta[b]=carta[b+1];
					carta[ncartas-1]=aux;					
					
					}
				
		  //se restan puntos
			ind=0;
			// num above 1 marks a record inside an ad1 chain, so redrawing waits for the last one.
			if (undo.num>1) ind=1;
			
			maxf[undo.a-2000]--;
			
			if (vegas) puntos-=5;
			else puntos-=10;
		  
		  if ((ind==0)&&(ejecuta))
			{//solo si ya se ha deshecho todo ...
			dcarmes();
			dcarf(false);
			dcardes();
			}
			
			}
		else
		if ((undo.de<1000)&&(undo.a>=2000))
			{//volver monton a fundación
			//sube una carta
			int im=undo.de/100;//en im tiene que estar el monton en el que caerá
			// The foundation top is found among the card objects and put back on its column.
			for (i=0; i<pbaraja; i++)
				if ((carta[i].valor==maxf[undo.a-2000])&&(carta[i].palo==undo.a-2000+1))
					{//se puede subir ... elemento i encontrado
					//añadir al montón seleccionado
					cartam[im][ncm[im]]=carta[i];
					}
				
	
			// se actualiza el indicador del montón seleccionado
			maxf[undo.a-2000]--;
			ncm[im]++;//se actualiza indicador de montón
			
			//se indica si se cambia el que se muestra						
			if (undo.desc)
				{//se ha invertido la carta de abajo
				// Hides again the card the move turned up and takes back its classic 5-point
				// bonus.
				descm[im]++;
				if (!vegas) puntos-=5;
				}

			ind=0;
			if (undo.num>1) ind=1;		
			
			if ((ind==0)&&(ejecuta))
				{
				dcarmes();
				dcarf(false);
				dcardes();//si sube una puede ser que se incumpla la condición
				}					
			if (vegas) puntos-=5;
		  else
			  puntos-=10;	
			}
		else
		if ((undo.de<1000)&&(undo.a<1000))
			{
			ind=0;
			// Column to column: num cards go back, each matched by value and suit to its card
			// object.
			ncm[undo.a/100]-=undo.num;
			for (i=0; i<undo.num; i++)
				{
				for (j=0; j<pbaraja; j++)//recuperar las cartas
					if ((carta[j].valor==cartam[undo.a/100][ncm[undo.a/100]+i].valor)
						&&(carta[j].palo==cartam[undo.a/100][ncm[undo.a/100]+i].palo))
					cartam[undo.de/100][ncm[undo.de/100]+i]=carta[j];
				}
			ncm[undo.de/100]+=undo.num;
			
			//se indica si se cambia el que se muestra						
			if (undo.desc)
				{//se ha invertido la carta de abajo
				descm[undo.de/100]++;
				if (!vegas) puntos-=5;
				}					

		    if ((ind==0)&&(ejecuta))
				dcarmes();
			}
		else
	//devolver carta a monton 
	if ((undo.de>=2000)&&(undo.a<1000))
			{	
			int auxm;
			
			//devolver carta de la fundación al montón
			auxm=undo.a/100;
			// Foundation to column: the card leaves the column and the foundation grows again;
			// classic refunds the penalty stored by finalmonton, Vegas the fixed 5.
			ncm[auxm]--;			

			maxf[undo.de-2000]++;
			  
			if (ejecuta)
				{
				dcarmes();
				dcarf(false);
				}
			
			if (!vegas)
			{  
			puntos+=undo.puntos;
			
			}
			else puntos+=5;
			
						
			}
	  else
		if ((undo.de==1002)&&(undo.a<1000))
		{ //devolver descarte a montones
			ind=0;
			
			// Waste to column: the card goes back on top of the waste and the fan count returns to
			// its recorded value.
			ncdes++;
			ctrio=undo.ctrio;
					
			//quitar las cartas de las pilas
						
			ncm[undo.a/100]--;
			for (j=0; j<pbaraja; j++)//recuperar las cartas
				if ((carta[j].valor==cartam[undo.a/100][ncm[undo.a/100]].valor)
					&&(carta[j].palo==cartam[undo.a/100][ncm[undo.a/100]].palo))
					{
					int b;
					int indice=j;
					cardes[ncdes-1]=carta[indice];
					//se baja el contenido hacia arriba
					tcarta aux=carta[indice];
					for (b=indice; b<ncartas-1; b++) carta[b]=carta[b+1];
					carta[ncartas-1]=aux;					
				}

			if (ejecuta)
				{
				dcardes();
				dcarmes();
			}
			if (!vegas) puntos-=5;

			}
		
			
			
			// Classic scores never stay below 0.
			if (puntos<0)
				{
				if (!vegas) puntos=0;
				}
			
			
			movs--;
								
	  //actualizar el puntero de los rotos			
		undo=undo.ant;

		
	  //se quita el que se ha repetido 
		if ((undo!=null)&&(undo.de==999))
			{undo=undo.ant;
			}
	  
	  // The recycle marker just skipped means the next undo reaches a real move; ind 1 means the
	  // ad1 chain goes on, so this method runs again.
	  if (ind==0)
		{
		if (ejecuta)
			{
			psonido(R.raw.pasar);
			partida();			
			} 
		}
	  else deshacer(ejecuta);
		} 
	

	
	public void cargaconf()
		{
		// Reads the display and control options from the Solitario preferences; onCreate calls it
		// before building the images that depend on them.
		SharedPreferences settings=getSharedPreferences("Solitario", 0);
		
		pundo=settings.getBoolean("PUndo", true);
		sonido=settings.getBoolean("sonido", true);
		mostmp=settings.getBoolean("mostmp", true);
		mospto=settings.getBoolean("mospto", true);
		mosmov=settings.getBoolean("mosmov", true);
		mosncartas=settings.getInt("mosncartas", 1);
		
		ctapete=settings.getInt("ctapete",0);
		cdorso=settings.getInt("cdorso",0);		
		nofiligrana=settings.getBoolean("nofiligrana", false);
		cmarcador=settings.getInt("cmarcador", 0);
					
		uclick=settings.getBoolean("uclick", false);
		dclickfinal=settings.getBoolean("dclickfinal", true);
		dclickesc=settings.getBoolean("dclickesc", true);
		
		//subir automáticamente a la fundación
		subirauto=settings.getBoolean("subirauto", false);
			
		vpalos=settings.getBoolean("vpalos", false);
		
		}
	

	
	
	public void carga(String jug)
		{		
	    // Restores a game written by graba under prefix jug, empty for the player's slot and Root
	    // for the pause copy. A stored count of 0 means the slot is empty: a toast is shown and
	    // nothing changes.
	    int i;
	    
	    SharedPreferences settings=getSharedPreferences("Solitario", 0);
	    int nc=settings.getInt(jug+"ncartas", 0);		
		if (nc==0)
			{Toast toast1 = Toast.makeText(getApplicationContext(), 
			    		getString(R.string.nocarga), Toast.LENGTH_SHORT);
			    		toast1.show();				
			return;}
		ncartas=nc;

		demostracion=settings.getBoolean(jug+"demostracion", false);
		puntos=settings.getInt(jug+"puntos", 0);
		ncdes=settings.getInt(jug+"ncdes", 0);
		
		for (i=0; i<4; i++) 
			maxf[i]=settings.getInt(jug+"maxf"+i, 0);
		// Card fields are restored in place; waste and column entries are then pointed at the card
		// objects with the same value and suit, so all three arrays share objects as they do in
		// play.
		for (i=0; i<pbaraja; i++)
			{
			carta[i].valor=settings.getInt(jug+"cartavalor"+i, 0);
			carta[i].palo=settings.getInt(jug+"cartapalo"+i, 0);
			}
		
		//que esté bien el monton; buscar los naipes
		int j;
		int valor, palo;
		for (i=0; i<ncdes; i++)
		{
		valor=settings.getInt(jug+"cardesvalor"+i, 0);
		palo=settings.getInt(jug+"cardespalo"+i, 0);
		for (j=0; j<pbaraja; j++)
			{//coger naipe j
			if ((palo==carta[j].palo)&&(valor==carta[j].valor))
				cardes[i]=carta[j];
			}
		
		}		
		
		for (i=0; i<nmonts; i++)
			{
			ncm[i]=settings.getInt(jug+"ncm"+i, 0);
			descm[i]=settings.getInt(jug+"descm"+i, 0);
			for (j=0; j<ncm[i]; j++)
				{
				int val, pal;
				val=settings.getInt(jug+"cartam"+i+"valor"+j, 0);
				pal=settings.getInt(jug+"cartam"+i+"palo"+j, 0);
				int k;
				for (k=0; k<pbaraja; k++)
					if ((pal==carta[k].palo)&&(val==carta[k].valor))
						{cartam[i][j]=carta[k];}
				}
			}
		
		recm=settings.getInt(jug+"recm", -1);
		recc=settings.getInt(jug+"recc", -1);
		recd=settings.getInt(jug+"recd", -1);
		selm=settings.getInt(jug+"selm", 0);
		selc=settings.getInt(jug+"selc", 0);
		movs=settings.getInt(jug+"movs", 0);
		tiempo=settings.getInt(jug+"tiempo", 0);					
		vuelta=settings.getInt(jug+"vuelta", 0);
		vegas=settings.getBoolean(jug+"vegas", false);
		pundo=settings.getBoolean(jug+"pundo", false);
		dartrio=settings.getBoolean(jug+"dartrio",false);
	    ctrio=settings.getInt(jug+"ctrio", 0);	    
		//control de puntero de los rotos
	    //los puntos de los acumulados movs, tiempo y puntos deben cargarse ANTES
	    int tope=settings.getInt(jug+"undocount", 0)-1;
	    tundo antundo=null;
	    tundo Neltundo;
	    for (i=tope; i>=0; i--)
	    {
	    Neltundo=new tundo(-1, -1, -1, false, -1, -1, null);
	    Neltundo.de=settings.getInt(jug+"undode"+i, -1);
	    Neltundo.a=settings.getInt(jug+"undoa"+i, -1);
	    Neltundo.num=settings.getInt(jug+"undonum"+i, -1);
	    Neltundo.desc=settings.getBoolean(jug+"undodesc"+i, false);
	    Neltundo.puntos=settings.getInt(jug+"undopuntos"+i, -1);
	    Neltundo.ctrio=settings.getInt(jug+"undoctrio"+i, -1);
	    Neltundo.ant=antundo;
	    antundo=Neltundo;
	    }
	    undo=antundo;
	    
	    // Single-tap mode never keeps a selection; otherwise the saved selection is painted blue
	    // again.
	    if (uclick)
	    {
	    selm=-1;
	    selc=-1;
	    }
	    else
	    {
		//VOLVER al modo SELECCIONADO	    
	    if (selm!=-1)

	    	{
	    	if (selc!=-1)
	    		{ 
	    		//seleccionado pila
	    		for (j=selc; j<ncm[selm]; j++)
	    			Icartasm[selm][j].setBackgroundColor(Color.BLUE);
	    		}
	    	else
		    	{ //seleccionado monton de fundacion
	    		Icartasf[selm/100-1].setBackgroundColor(Color.BLUE);
		    	}
	    	}
	    }
		
	    // Hint source in cyan, the stock when recc is 100, destination in magenta.
	    if (recm!=-1)
	    	{ 
	    	if (recc!=-1)
	    		{ 
	    		//seleccionado pila
	    		for (j=recc; j<ncm[recm]; j++)
	    			Icartasm[recm][j].setBackgroundColor(Color.CYAN);
	    		}
	    	else
	    		{ //seleccionado monton de fundacion
	    		Icartasf[recm/100-1].setBackgroundColor(Color.CYAN);
	    		}
	    	}
	    else
	    {
	    	if (recc==100)
	    	{
	    	//recuperado monton; se pinta en cian
	    		Imontonsup.setBackgroundColor(Color.CYAN);
            }
	    }
	    
	    
	    if ((recd>=0)&&(recd<10))
	    	{//recuperado carta del monton
	    	if (ncm[recd]>0) Icartasm[recd][ncm[recd]-1].setBackgroundColor(Color.MAGENTA);
	    	else
	    		    				
				Icartasm[recd][0].setBackgroundColor(Color.MAGENTA);
	    	}
	    else
	    if (recd>=100)
	    	{//recuperado carta de la fundacion
	    	Icartasf[recd/100-1].setBackgroundColor(Color.MAGENTA);
	    	}
		
	    	    
	    dcarmes();
	    dcarmon();
	    dcardes();
	    dcarf(false);
	    dncartas();
		
		
		if (pundo)
			findViewById(R.id.buttonUndo).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.buttonUndo).setVisibility(View.GONE);
		
		
		puntos();
		partida();
		// i stays 1 only when every foundation is complete. A finished game then shows the win
		// dialog without counting it again, and a stuck one with an empty stock asks through
		// esfinal; both are skipped while a dialog is already open.
		i=1;
		for (j=0; j<4; j++)
			if (maxf[j]<(pbaraja/4)) i=0;
		
		if ((alertDialog!=null)&&(alertDialog.isShowing()))
			j=1; else j=0;
		
		if (j==0)
			{
			if (i==1)
				ganpar(false, true);
			else
				if ((ncartas==pbaraja)&&(ncdes>0))
					esfinal(false, true);
			}
		}
	
	public void demo()
		{
		// Turns on demo mode and schedules the first hinted move.
		demostracion=true;
		JugDemo();
		}
	

	
	public void grabar(final String jug, final boolean salir)
	{
		// A non-zero card count means the slot already holds a game: overwriting asks first, and a
		// yes records the current game as lost before saving.
		int nc;
		SharedPreferences settings=getSharedPreferences("Solitario", 0);
	    nc=settings.getInt(jug+"ncartas", 0);	
		if (nc!=0)
			{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.yagrabada));					
			builder.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					ganpar(true, false);
				graba(jug);
				if (salir) salir();
				}
				});
			builder.setNeutralButton(getString(R.string.cancelar), null);
			if (! isFinishing())
				builder.show();
			}
	else
		{
		graba(jug);
		if (salir) salir();
		}
	}
	

	public void graba(String jug)
	{
	int i, j;
	SharedPreferences settings=getSharedPreferences("Solitario", 0);
	// Writes the whole table, counters, modes and undo list under prefix jug; commit writes
	// synchronously, so the data is stored when this returns.
	SharedPreferences.Editor editor=settings.edit();		
	
	editor.putBoolean(jug+"demostracion", demostracion);
	editor.putInt(jug+"ncartas", ncartas);
	editor.putInt(jug+"ncdes", ncdes);
	editor.putInt(jug+"puntos", puntos);
	
	for (i=0; i<4; i++)
		editor.putInt(jug+"maxf"+i, maxf[i]);
	for (i=0; i<pbaraja; i++)
		{
		editor.putInt(jug+"cartavalor"+i, carta[i].valor);
		editor.putInt(jug+"cartapalo"+i, carta[i].palo);
		}
	for (i=0; i<ncdes; i++)
		{
		editor.putInt(jug+"cardesvalor"+i, cardes[i].valor);
		editor.putInt(jug+"cardespalo"+i, cardes[i].palo);
		}
	
	for (i=0; i<nmonts; i++)
		{
		editor.putInt(jug+"ncm"+i, ncm[i]);		
		editor.putInt(jug+"descm"+i, descm[i]);		
		for (j=0; j<ncm[i]; j++)
				{
				editor.putInt(jug+"cartam"+i+"valor"+j, cartam[i][j].valor);
				editor.putInt(jug+"cartam"+i+"palo"+j, cartam[i][j].palo);
				}
		}
	editor.putInt(jug+"recm", recm);
	editor.putInt(jug+"recc", recc);
	editor.putInt(jug+"recd", recd);
	editor.putInt(jug+"pbaraja", pbaraja);
	editor.putInt(jug+"selm", selm);
	editor.putInt(jug+"selc", selc);
	editor.putInt(jug+"movs", movs);
	editor.putInt(jug+"tiempo", tiempo);
	editor.putInt(jug+"vuelta", vuelta);
	editor.putBoolean(jug+"vegas", vegas);
	editor.putBoolean(jug+"pundo", pundo);
	editor.putBoolean(jug+"dartrio",dartrio);
	editor.putInt(jug+"ctrio", ctrio);
	
	//grabar undo
	i=0;
	// The undo list is saved head first, index 0 being the newest record.
	tundo eltundo=undo;
	while(eltundo!=null)
	{
	editor.putInt(jug+"undode"+i, eltundo.de);
	editor.putInt(jug+"undoa"+i, eltundo.a);
	editor.putInt(jug+"undonum"+i, eltundo.num);
	editor.putBoolean(jug+"undodesc"+i, eltundo.desc);
	editor.putInt(jug+"undopuntos"+i, eltundo.puntos);
	editor.putInt(jug+"undoctrio"+i, eltundo.ctrio);
	i++;
	eltundo=eltundo.ant;
	}
	
	editor.putInt(jug+"undocount", i);
	
	editor.commit();	
	}

    public void recomienda() {
        // Picks one hint in priority order, first match winning: a face-up run onto another
        // column, a column top to its foundation, the waste top onto a column, the waste top to
        // its foundation, the deeper search of esfinal, and last any foundation move or the stock.
        int i, j, mayor = -1;
        borrasel();
        borrarec();
        for (i = 0; i < nmonts; i++)
            if (ncm[i] > 0) {
                // A run's first face-up card onto another top one higher and of the other color,
                // or a king run to an empty column only when it covers face-down cards. The score
                // 100*descm+ncm prefers the column hiding most cards: descm 4 with ncm 6 scores
                // 406 and beats descm 2 with ncm 9 at 209.
                for (j = 0; j < nmonts; j++) {
                    if (ncm[j] > 0) {
                        if (cartam[i][descm[i]].valor == cartam[j][ncm[j]-1].valor-1)
                            if ((cartam[i][descm[i]].palo > 2 || cartam[j][ncm[j]-1].palo > 2)
                                && (cartam[i][descm[i]].palo < 3 || cartam[j][ncm[j]-1].palo < 3))
                                if (100*descm[i] + ncm[i] > mayor) {
                                    mayor = 100*descm[i] + ncm[i];
                                    recm = i;
                                    recc = descm[i];
                                    recd = j;
                                }
                    } else
                        if (cartam[i][descm[i]].valor == pbaraja/4)
                            if (descm[i] > 0)
                                if (100*descm[i] + ncm[i] > mayor)
                                {
                                    mayor = 100*descm[i] + ncm[i];
                                    recm = i;
                                    recc = descm[i];
                                    recd = j;
                                }

                }
            }
        // Column top to its foundation, only for values up to 2 or for the last face-up card;
        // other candidates hit the empty statement and are passed over.
        if (mayor == -1) {
            for (i = 0; i < nmonts; i++)
                if (ncm[i] > 0)
                    if (cartam[i][ncm[i]-1].valor == maxf[cartam[i][ncm[i]-1].palo-1]+1)
                        if (cartam[i][ncm[i]-1].valor > 2 && ncm[i]-1 != descm[i])
                            ;
                        else
                            if (100 * ncm[i] > mayor) {
                                mayor = 100 * ncm[i];
                                recm = i;
                                recc = ncm[i]-1;
                                recd = 100 * cartam[i][ncm[i]-1].palo;
                            }
        }

        if (mayor == -1)
            if (ncdes > 0) {
                // Waste top onto a column; a later column overwrites an earlier one.
                for (i = 0; i < nmonts; i++) {
                    if (ncm[i] == 0)
                        if (cardes[ncdes - 1].valor == pbaraja/4) {
                            recm = -1;
                            recc = 10;
                            recd = i;
                            mayor = 0;
                        }
                    if (ncm[i] > 0)
                        if (cardes[ncdes - 1].valor == cartam[i][ncm[i]-1].valor-1 && (cardes[ncdes-1].palo > 2 || cartam[i][ncm[i]-1].palo > 2)
                           && (cardes[ncdes-1].palo < 3 || cartam[i][ncm[i]-1].palo < 3)) {
                            recm = -1;
                            recc = 10;
                            recd = i;
                            mayor = 0;
                        }
                }
            }
        if (mayor == -1)
            if (ncdes > 0)
                if (cardes[ncdes-1].valor == maxf[cardes[ncdes-1].palo-1]+1) {
                    recm = -1;
                    recc = 10;
                    recd = 100 * cardes[ncdes-1].palo;
                    mayor = 0;
                }
        // No simple move: esfinal in hint mode fills the hint from its deeper search.
        if (mayor == -1)
            esfinal(true, false);
        // Still nothing: any column top that fits its foundation, else the stock when the stock or
        // the waste holds cards.
        if (recm == -1 && recc == -1) {
            for (i = 0; i < nmonts; i++)
                if (ncm[i] > 0)
                    if (cartam[i][ncm[i] - 1].valor == maxf[cartam[i][ncm[i] - 1].palo - 1] + 1)
                        if (100 * ncm[i] > mayor) {
                            mayor = 100 * ncm[i];
                            recm = i;
                            recc = ncm[i] - 1;
                            recd = 100 * cartam[i][ncm[i] - 1].palo;
                        }
            if (recm == -1 && (ncdes > 0 || ncartas < pbaraja)) {
                recm = -1;
                recc = 100;
                recd = -1;
            }
        }
        // source of the suggested move in cyan, destination in magenta
        if (recm != -1) {
            if (recc != -1)
                for (i = recc; i < ncm[recm]; i++)
                    Icartasm[recm][i].setBackgroundColor(0xff00ffff);
            else
                Icartasf[recm/100-1].setBackgroundColor(0xff00ffff);
        }
        else {
            if (recc == 10)
                Idescusup.setBackgroundColor(0xff00ffff);
            else
                if (recc == 100)
                    Imontonsup.setBackgroundColor(0xff00ffff);
        }
        if (recd >= 0 && recd < 10) {
            if (ncm[recd] > 0)
                Icartasm[recd][ncm[recd] - 1].setBackgroundColor(0xffff00ff);
            else
                Icartasm[recd][0].setBackgroundColor(0xffff00ff);
        }
        else
            if (recd >= 100)
                Icartasf[recd/100-1].setBackgroundColor(0xffff00ff);
    }

    protected void salir() {
        // Rootncartas 0 tells the next onCreate there is no paused game, and salir stops onPause
        // from saving this one again.
        final SharedPreferences settings = getSharedPreferences("Solitario", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("Rootncartas", 0);
        editor.commit();
        salir = true;
        finish();
    }

    public void onBackPressed() {
        // Yes saves to the player's slot and leaves, no records a loss and leaves, cancel keeps
        // playing.
        if (demostracion)
            salir();
        else
            new AlertDialog.Builder(this)
                .setMessage(getString(R.string.grabar))
                .setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        grabar("", true);
                                    }
                                }
                )
                .setNeutralButton(getString(R.string.cancelar), null)
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        ganpar(true, false);
                                        salir();
                                    }
                                }
                )
                .show();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    protected void psonido(int Ressonido) {
        // Plays only with sound on and the ringer in normal mode; each sound gets a new player,
        // released when it completes.
        if (sonido && ((AudioManager)getSystemService(AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            mp = MediaPlayer.create(getApplicationContext(), Ressonido);
            if (mp != null) {
                mp.setOnPreparedListener(this);
            }
            if (mp != null) {
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    public void onCompletion(MediaPlayer mp) {
                        mp.reset();
                        mp.release();
                    }
                });
                mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // false: the completion listener runs and releases the player.
                        return false;
                    }
                });
                mp.start();
            }
        }
    }

    public void onPrepared(MediaPlayer mediaPlayer) {
        if (mp != null) {
            mp.start();
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.recomienda) {
            if (!demostracion)
                recomienda();
        } else if (itemId == R.id.grabar) {
            grabar("", false);
        } else if (itemId == R.id.cargar) {
            carga("");
        } else if (itemId == R.id.opciones) {
            Intent intent = new Intent(this, opciones1.class);
            startActivityForResult(intent, 100);
        } else if (itemId == R.id.demo) {
            demo();
        } else if (itemId == R.id.ayuda) {
            if (!demostracion) {
                Intent intent = new Intent(this, Ayuda.class);
                startActivityForResult(intent, 101);
            }
        } else if (itemId == R.id.salir) {
            onBackPressed();
        } else if (itemId == R.id.undo) {
            // Undo all pops every record without drawing, then redraws everything once and shows
            // both stock views, which Vegas may have hidden.
            if (undo != null) {
                while (undo != null)
                    deshacer(false);
                borrarec();
                borrasel();
                Imontonsup.setVisibility(View.VISIBLE);
                Imonton.setVisibility(View.VISIBLE);
                psonido(R.raw.pasar);
                partida();
                dcarmes();
                dcarf(false);
                dcarmon();
                dcardes();
                dncartas();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean onContextItemSelected(MenuItem item) {
        onOptionsItemSelected(item);
        return super.onContextItemSelected(item);
    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Back from the options: the screen restarts with the same sizes passed on, so the new
        // settings apply. The game saved under Root at pause is still waiting, so the new screen
        // reloads it.
        if (requestCode == 100) {
            Intent it = new Intent(this, Activity1.class);
            it.putExtra("Cargar", false);
            it.putExtra("Demo", false);
            it.putExtra("Height", Height());
            it.putExtra("Width", Width());
            it.putExtra("StatusBar", getStatusBarHeight());
            startActivity(it);
            finish();
        } else if (requestCode == 101 && intent != null && intent.getBooleanExtra("demo", false)) {
            // The game in memory is the one saved at pause; reloading it would clear demostracion.
            demo();
            cargar = false;
        }
    }

    public void onPause() {
        super.onPause();
        // Ends any drag, putting the source cards back in sight.
        if (mov != -1) {
            if (movida) {
                if (mov < 1000)
                    Icartasm[mov/100][mov-mov/100*100].setVisibility(View.VISIBLE);
                else
                    if (mov == 1002)
                        Idescusup.setVisibility(View.VISIBLE);
                Imover.setVisibility(View.GONE);
            }
            mov = -1;
        }
        if (alertDialog != null)
            if (alertDialog.isShowing())
                alertDialog.dismiss();
        // Stops any pending demo step.
        HandlerOrd.removeCallbacksAndMessages(null);
        // Saves to Root unless the player is leaving, and marks that onResume must reload it.
        if (!salir) {
            graba("Root");
            cargar = true;
        }
        if (timer != null){
            timer.cancel();
            timer = null;
        }
    }

    public void onResume() {
        super.onResume();
        // Reloads the paused game when needed, restarts a running demo and starts a fresh timer
        // whose first tick comes after one second.
        if (cargar)
            carga("Root");
        if (demostracion) JugDemo();
        timer = new Timer();
        myTimerTask = new MyTimerTask();
        timer.schedule(myTimerTask, 1000, 1000);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.menu_partida, menu);
        menu.findItem(R.id.recomienda).setVisible(true);
        menu.findItem(R.id.opciones).setVisible(true);
        omenu = menu;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key opens the game menu while the table is shown.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            RelativeLayout miLayout = (RelativeLayout) findViewById(R.id.LayoutP);
            if (miLayout.getVisibility() == View.VISIBLE)
                openContextMenu(miLayout);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private int pasamonton1(int puntos) {
        // Turns the waste back into the stock and returns the penalty actually charged; a one-card
        // waste is left alone.
        int j, k = 0;
        if (ncdes == 1)
            return puntos;
        tcarta[] vc1 = new tcarta[pbaraja];
        tcarta[] vc2 = new tcarta[pbaraja-28];
        // Marker record 999/999; deshacer skips it and uses it to recognize the first draw after a
        // recycle.
        undo = new tundo(999, 999, -1, false, -1, -1, undo);
        // Classic draw-one costs 100 points per recycle, classic draw-three 20 from the fifth
        // pass. The returned amount is capped at the score held, so with 60 points undo refunds
        // only 60.
        if (!vegas) {
            if (!dartrio) {
                puntos = Math.min(this.puntos, 100);
                this.puntos -= 100;
            } else
                if (this.vuelta >= 5) {
                    puntos = Math.min(this.puntos, 20);
                    this.puntos -= 20;
                }
        }
        if (this.puntos < 0 && !vegas)
            this.puntos = 0;
        setBackgroundEmpty(Imontonsup);
        // carta is rebuilt in place: tableau cards first in column order, then foundation cards,
        // then the waste as the new stock. Values go to vc1 and vc2 first because the column slots
        // are repointed to carta objects whose fields are about to be overwritten.
        ncartas = 0;
        for (int i = 0; i < ncdes; i++)
            vc2[i] = new tcarta(cardes[i].valor, cardes[i].palo);
        for (int i = 0; i < nmonts; i++) {
            for (int l = 0; l < ncm[i]; l++) {
                vc1[ncartas] = new tcarta(cartam[i][l].valor, cartam[i][l].palo);
                cartam[i][l] = carta[ncartas];
                ncartas++;
            }
        }
        // k counts foundation cards, which are written straight into their slots and skipped by
        // the loop below.
        for (int i = 0; i < 4; i++) {
            for (j = 0; j < maxf[i]; j++) {
                k++;
                carta[ncartas].valor = j + 1;
                carta[ncartas].palo = i + 1;
                ncartas++;
            }
        }
        // Slots below ncartas-k take the tableau values and slots from ncartas the old waste in
        // its order, so the oldest waste card is drawn first.
        for (int i = 0; i < pbaraja; i++) {
            if (i < ncartas - k) {
                carta[i].valor = vc1[i].valor;
                carta[i].palo = vc1[i].palo;
            } else
                if (i >= ncartas) {
                    carta[i].valor = vc2[i - ncartas].valor;
                    carta[i].palo = vc2[i - ncartas].palo;
                }
        }
        ncdes = 0;
        vuelta++;
        return puntos;
    }

    private void pasamonton3() {
        // Draws up to three: with ncartas 50 the sum 53 is cut back to 52 and ctrio to 2, so cards
        // 50 and 51 go on the waste.
        ctrio = 3;
        ncartas += 3;
        if (ncartas > pbaraja) {
            ctrio -= ncartas - pbaraja;
            ncartas = pbaraja;
        }
        ncdes += ctrio;
        for (int i = 0; i < ctrio; i++)
            cardes[ncdes - ctrio + i] = carta[ncartas - ctrio + i];
    }

    private void pasamonton4() {
        ncartas++;
        ncdes++;
        ctrio = 0;
        cardes[ncdes-1] = carta[ncartas-1];
    }

    private void pasamonton2(int puntos) {
        psonido(R.raw.echar);
        // r is the fan count deshacer restores; the first draw of the game records 3 instead of 0.
        int r = ctrio;
        if (ctrio == 0 && ncdes == 0 && vuelta == 1)
            r = 3;
        // puntos is the recycle penalty just charged, or 0, kept for deshacer.
        undo = new tundo(1001, 1002, 1, false, puntos, r, undo);
        if (dartrio)
            pasamonton3();
        else
            pasamonton4();
        movs++;
        partida();
        // A waste selection is dropped because the top card has changed.
        if (selm == -1 && selc == 10) {
            setBackgroundEmpty(Idescusup);
            selc = -1;
        }
        dcarmon();
        dcardes();
        dncartas();
        if (subirauto)
            if (ad1()) return;
        // Vegas end check once the stock runs out and no recycle is left.
        if (ncartas == pbaraja && vegas)
            if (!dartrio || vuelta == 3)
                esfinal(false, true);
    }

    public void pasamonton() {
        int puntos = 0;
        // An empty stock is recycled only when the waste has more than one card in draw-one or
        // more than three in draw-three; otherwise the stock stays empty and nothing happens.
        if (ncartas == pbaraja)
            if (ncdes > 0 && !dartrio || ncdes > 3 && dartrio)
                puntos = pasamonton1(puntos);
        if (ncartas < pbaraja)
            pasamonton2(puntos);
    }

    public void puntos(){}
    public void mostrarmarc(){}

    public void descumonton(int dest, boolean sonido){
        // Waste top onto column dest: a king onto an empty column, or a card one lower and of the
        // other color than the column top.
        if (ncdes>0){
            selc=-1;
            boolean vv=false;
            if (ncm[dest]==0&&cardes[ncdes-1].valor==pbaraja/4){
                vv=true;
            }
            else{
                if (ncm[dest]>0&&cartam[dest][ncm[dest]-1].valor==cardes[ncdes-1].valor+1){
                    if (cartam[dest][ncm[dest]-1].palo>2||cardes[ncdes-1].palo>2){
                        if (cartam[dest][ncm[dest]-1].palo<3||cardes[ncdes-1].palo<3){
                            vv=true;}
                    }
                }
            }
            if (vv){
                // Recorded with points 5 and the current fan count.
                undo=new tundo(1002,100*dest,1,false,5,ctrio,undo);
                cartam[dest][ncm[dest]]=cardes[ncdes-1];
                ncdes--;
                if (ctrio>0){ctrio--;}
                psonido(R.raw.echar);
                ncm[dest]++;
                dcarmes();
                movs++;
                if (vegas==false){puntos+=5;}
                partida();
                if (subirauto){
                    if (ad1()) return;}
                if (ncartas==pbaraja&&((vegas&&(dartrio==false||vuelta==3))||ncdes==0)){esfinal(false,true);}
            }
            else{
                if (sonido){psonido(R.raw.error);}
                setBackgroundEmpty(Idescusup);
            }
            // The waste is redrawn either way, which also clears its selection highlight.
            dcardes();
        }
    }

    /**
     * Moves the top card of foundation dest back onto pile ori. It needs either an empty pile and
     * a top value of 13, or a pile top one higher than it in the other suit group; an empty
     * foundation has no card to move.
     */
    public void finalmonton(int dest, int ori){
        boolean vv=false;
        if (ncm[ori]==0&&maxf[dest]==pbaraja/4){
            vv=true;
        }
        else{
            if (maxf[dest]>0&&ncm[ori]>0&&cartam[ori][ncm[ori]-1].valor==maxf[dest]+1){
                if (cartam[ori][ncm[ori]-1].palo>2||dest+1>2){
                    if (cartam[ori][ncm[ori]-1].palo<3||dest+1<3){
                        vv=true;}
                }
            }
        }
        if (vv){
            // The moved card is found among the card objects by suit and value.
            for (int acar=0;acar<pbaraja;acar++){
                if(carta[acar].palo==dest+1&&carta[acar].valor==maxf[dest]){
                    cartam[ori][ncm[ori]]=carta[acar];
                }
            }
            // Stores min(puntos,15) so undo refunds only what the classic penalty actually took:
            // with 10 points the score drops to 0 and undo gives back 10.
            undo=new tundo(2000+dest,100*ori,1,false,Math.min(puntos,15),-1,undo);
            ncm[ori]++;
            psonido(R.raw.echar);
            maxf[dest]--;
            movs++;
            if (vegas){puntos-=5;}
            else{puntos-=15;}
            if (puntos<0&&!vegas){puntos=0;}
            partida();
            if (ncartas==pbaraja&&((vegas&&(dartrio==false||vuelta==3))||ncdes==0)){esfinal(false,true);}
        }
        else{
            psonido(R.raw.error);
        }
        dcarf(false);
    }

    public void muevemonton(int ori,int desc,int dest, boolean sonido){
        // The run highlight is cleared whatever the outcome.
        for (int pint=desc;pint<ncm[ori];pint++){
            setBackgroundEmpty(Icartasm[ori][pint]);
        }
        boolean vv=false;
        // A king run onto an empty column, or a run whose first card is one lower and of the other
        // color than the target top.
        if (ncm[dest]==0&&cartam[ori][desc].valor==pbaraja/4){
            vv=true;
        }
        else{
            if (ncm[dest]>0&&cartam[dest][ncm[dest]-1].valor==cartam[ori][desc].valor+1){
                if (cartam[dest][ncm[dest]-1].palo>2||cartam[ori][desc].palo>2){
                    if (cartam[dest][ncm[dest]-1].palo<3||cartam[ori][desc].palo<3){
                        vv=true;
                    }
                }
            }
        }
        if (vv){
            for (int i=desc;i<ncm[ori];i++){
                cartam[dest][ncm[dest]]=cartam[ori][i];
                ncm[dest]++;
            }
            // num is the run length; desc notes that the move exposes a face-down card.
            undo=new tundo(100*ori,100*dest,ncm[ori]-desc,desc==descm[ori]&&descm[ori]>0,-1,-1,undo);
            psonido(R.raw.echar);
            ncm[ori]=desc;
            if (desc==descm[ori]&&descm[ori]>0){
                descm[ori]--;
                if (vegas==false){puntos+=5;}
            }
            movs++;
            if (subirauto){
                if (ad1()) return;}
            partida();
            if (ncartas==pbaraja&&((vegas&&(dartrio==false||vuelta==3))||ncdes==0)){esfinal(false,true);}
        }
        else{if (sonido){
            psonido(R.raw.error);
        }}
    }

    /**
     * Central move dispatcher keyed by view id, used by taps, by drops after the selection is set,
     * and by the demo. A column tap with another column selected moves the run, with a foundation
     * selected brings its card down, with the waste selected plays the waste card, and otherwise
     * changes the selection.
     */
    private void click(int pid){
        if (pid<1000){
            int dest;
            dest=pid/100;
            if (selm!=-1&&dest!=selm){
                if (selc!=-1){
                    muevemonton(selm,selc,dest, true);
                }
                else{
                    int fpalo=selm/100-1;
                    setBackgroundEmpty(Icartasf[fpalo]);
                    finalmonton(fpalo,dest);
                }
                selm=-1;
                selc=-1;
                dcarmes();
            }
            else if(selm==-1&&selc==10){
                descumonton(dest, true);
            }
            else{
                // Selecting further down the same column clears the highlight of the cards between
                // the old start and the new one.
                if (selm==dest&&selc<pid-selm*100){
                    for (int i=selc;i<pid-selm*100;i++){
                        setBackgroundEmpty(Icartasm[selm][i]);
                    }
                }
                selm=dest;
                if (ncm[selm]>0){
                    int sc2=selc;
                    selc=pid-selm*100;
                    // A face-down card selects from the first face-up one; tapping a face-down
                    // card while that run is already selected clears the selection.
                    if (selc<descm[selm]){
                        if (sc2==descm[selm]){
                            for (int i=descm[selm];i<ncm[selm];i++){
                                setBackgroundEmpty(Icartasm[selm][i]);
                            }
                            selc=-1;selm=-1;
                        }
                        else{selc=descm[selm];}
                    }
                    else if(selc==sc2){
                        for (int i=selc;i<ncm[selm];i++){
                            setBackgroundEmpty(Icartasm[selm][i]);
                        }
                        selc=-1;selm=-1;
                    }
                    if(selc!=-1){
                        for (int i=selc;i<ncm[selm];i++){
                            Icartasm[selm][i].setBackgroundColor(Color.BLUE);
                        }
                    }
                }
                else{
                    selm=-1;
                    selc=-1;
                }
                dcarmes();}
        }
        else if (pid==1001){
            // With an empty stock, esfinal runs before recycling; when no move is left it shows
            // its dialog instead.
            if (ncartas==pbaraja&&ncdes>0){
                if (!esfinal(false,true)){pasamonton();}
            }
            else{pasamonton();}
        }
        else if (pid==1002||pid==1003){
            // A waste tap drops any other selection and toggles the waste selection.
            if (selm!=-1){
                if (selc!=-1){
                    for (int i=selc;i<ncm[selm];i++){
                        setBackgroundEmpty(Icartasm[selm][i]);
                    }
                    dcarmes();}
                else{
                    setBackgroundEmpty(Icartasf[selm/100-1]);}
                selm=-1;}
            if (selc==10){
                setBackgroundEmpty(Idescusup);
                selc=-1;

            }
            else{
                selc=10;
                Idescusup.setBackgroundColor(Color.BLUE);
            }
        }
        else{
            int dpalo=pid-2000;
            if (selm!=-1){
                if (selc!=-1){
                    for (int i=selc;i<ncm[selm];i++){
                        setBackgroundEmpty(Icartasm[selm][i]);
                    }
                    // Without vpalos an ace goes to its own suit's foundation whichever one was
                    // tapped.
                    if (cartam[selm][selc].valor==1&&vpalos==false){
                        dpalo=cartam[selm][selc].palo-1;
                    }
                    if (dpalo==cartam[selm][selc].palo-1&&cartam[selm][selc].valor==maxf[dpalo]+1){
                        if (selc==ncm[selm]-1){
                            undo=new tundo(100*selm,2000+dpalo,1,selc==descm[selm]&&descm[selm]>0,-1,-1,undo);
                            maxf[dpalo]++;
                            psonido(R.raw.baza);
                            ncm[selm]=selc;
                            if (selc==descm[selm]&&descm[selm]>0){
                                descm[selm]--;
                                if (vegas==false){
                                    puntos+=5;}
                            }
                            movs++;
                            if(vegas){
                                puntos+=5;
                            }
                            else{
                                puntos+=10;
                            }
                            // When ad1 moved more cards it has already checked for a win and for
                            // the end, so dcarf and esfinal skip those checks.
                            boolean subido=subirauto&&ad1();
                            partida();
                            dcarf(!subido);
                            if (!subido&&ncartas==pbaraja&&((vegas&&(dartrio==false||vuelta==3))||ncdes==0)){esfinal(false,true);}
                        }
                        else{
                            psonido(R.raw.error);}
                    }
                    else{
                        psonido(R.raw.error);
                    }
                    selm=-1;
                    selc=-1;
                    dcarmes();
                }
                else{
                    // Tapping a selected foundation clears it; tapping a different foundation also
                    // plays the error sound.
                    if (selm/100-1!=dpalo){
                        psonido(R.raw.error);}
                    setBackgroundEmpty(Icartasf[selm/100-1]);
                    selm=-1;
                }
            }
            else if (selc==10){
                if (ncdes>0){
                    if (cardes[ncdes-1].valor==1&&vpalos==false){
                        dpalo=cardes[ncdes-1].palo-1;
                    }
                    descufinal(dpalo,true);
                }
            }
            else{
                // Only a foundation holding a card can be selected.
                if (maxf[dpalo]>0){
                    selm=(dpalo+1)*100;
                    selc=-1;
                    Icartasf[dpalo].setBackgroundColor(Color.BLUE);
                }
            }
        }
    }

    public boolean descufinal(int dpalo,boolean sonido){
        // Callers must make sure the waste is not empty, since its top card is read at once.
        boolean correcto=false;
        if (dpalo==cardes[ncdes-1].palo-1&&cardes[ncdes-1].valor==maxf[dpalo]+1){
            undo=new tundo(1002,dpalo+2000,1,false,10,ctrio,undo);
            maxf[dpalo]++;
            psonido(R.raw.baza);
            ncdes--;
            if (ctrio>0){ctrio--;}
            movs++;
            if(vegas){
                puntos+=5;
            }
            else{
                puntos+=10;
            }
            boolean subido=subirauto&&ad1();
            partida();
            dcarf(!subido);
            if (!subido&&ncartas==pbaraja&&((vegas&&(dartrio==false||vuelta==3))||ncdes==0)){esfinal(false,true);}
            correcto=true;
        }
        else{
            if (sonido){psonido(R.raw.error);}
            setBackgroundEmpty(Idescusup);
        }
        selc=-1;
        dcardes();
        return correcto;
    }

    public void onClick(View v) {
        // Demo mode ignores taps; any other tap clears the hint first.
        if (!demostracion) {
            borrarec();
            if (uclick) {
                if(v.getId()<1000){
                    int ori=v.getId()/100;
                    if (ncm[ori]>0){
                        //puede haber escalera
                        int result;
                        int r2=v.getId()-ori*100;
                        result=ncm[ori]-1;
                        // Finds the start of the ordered run at the column top as onTouch does; a
                        // tapped card below it cannot move.
                        for (int i=ncm[ori]-1;i>=Math.max(descm[ori],v.getId()-ori*100);i--){
                            if (i==result-1&&cartam[ori][i].valor==cartam[ori][result].valor+1){
                                if (cartam[ori][i].palo>2||cartam[ori][result].palo>2){
                                    if (cartam[ori][i].palo<3||cartam[ori][result].palo<3){
                                        result=i;}
                                }
                            }
                        }
                        if (result>r2){
                            psonido(R.raw.error);
                            return;
                        }
                        else{
                            // Foundation first, which only succeeds for the column top.
                            if (montonfinal(ori, r2, cartam[ori][r2].palo - 1, false)) {
                                return;
                            }
                            int valenc = -1;
                            for (int i = 0; i < nmonts; i++) {
                                if (ncm[i] > 0) {
                                    if(cartam[ori][r2].valor==cartam[i][ncm[i]-1].valor-1){
                                        if (cartam[ori][r2].palo > 2 || cartam[i][ncm[i]-1].palo > 2) {
                                            if (cartam[ori][r2].palo < 3 || cartam[i][ncm[i]-1].palo < 3) {
                                                if ((valenc==-1)||(ncm[i]<ncm[valenc])){valenc = i;}
                                            }
                                        }
                                    }
                                }
                            }
                            // When no column fits, the first empty column is tried; muevemonton
                            // refuses anything but a king there and plays the error sound.
                            for (int i=0;i<nmonts;i++){
                                if (ncm[i]==0&&valenc==-1){valenc=i;}
                            }
                            if (valenc!=-1){
                                muevemonton(ori,r2,valenc,true);
                                dcarmes();
                            }
                            else{
                                psonido(R.raw.error);
                            }
                        }
                    }
                }
                else if (v.getId()==1001){
                    click(1001);
                }
                else if(v.getId()==1002||v.getId()==1003){
                    if (ncdes>0){
                        // Waste top: foundation first, then the fitting column with fewest cards,
                        // then an empty column, where descumonton accepts only a king.
                        if (descufinal(cardes[ncdes-1].palo-1,false)){return;}
                        int valenc = -1;
                        for (int i = 0; i < nmonts; i++) {
                            if (ncm[i] > 0) {
                                if (cardes[ncdes-1].valor==cartam[i][ncm[i]-1].valor-1 ){
                                    if (cardes[ncdes-1].palo > 2 || cartam[i][ncm[i]-1].palo > 2) {
                                        if (cardes[ncdes-1].palo < 3 || cartam[i][ncm[i]-1].palo < 3) {
                                            if ((valenc==-1)||(ncm[i]<ncm[valenc])){valenc = i;}
                                        }
                                    }
                                }
                            }
                        }
                        for (int i=0;i<nmonts;i++){
                            if (ncm[i]==0&&valenc==-1){valenc=i;}
                        }
                        if (valenc!=-1){
                            descumonton(valenc, true);
                        }
                        else{
                            psonido(R.raw.error);
                        }
                    }
                }
                else if(v.getId()>=2000){
                    // Foundation tap: the card comes down on the fitting column with fewest cards,
                    // else on an empty column; finalmonton checks the move.
                    int valenc = -1;
                    int dpalo=v.getId()-2000;
                    for (int i=0;i<nmonts;i++){
                        if (ncm[i]>0){
                            if (maxf[dpalo] == cartam[i][ncm[i]-1].valor-1){
                                if (dpalo+1>2||cartam[i][ncm[i]-1].palo>2){
                                    if (dpalo+1<3||cartam[i][ncm[i]-1].palo<3){
                                        if ((valenc==-1)||(ncm[i]<ncm[valenc])){
                                            valenc=i;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (valenc==-1){
                        for (int i=0;i<nmonts;i++){
                            if (ncm[i]==0&&valenc==-1){valenc=i;}
                        }
                    }
                    if (valenc!=-1){finalmonton(dpalo,valenc);
                        dcarmes();}
                    else{
                        psonido(R.raw.error);
                    }
                }
                return;
            }
            // Without single-tap mode the tap goes to the selection logic in click.
            click(v.getId());
        }
    }

    // One hinted move per step, played through click as a player's taps; a step waits while a
    // dialog is on screen, and the loop ends when the demo or the activity does.
    private final Runnable pasodemo = new Runnable() {
        public void run() {
            if (!demostracion || isFinishing()) return;
            if (alertDialog == null || !alertDialog.isShowing()) {
                recomienda();
                int m = recm, c = recc, d = recd;
                // Source and destination as the undo list writes them (column*100, 1001, 1002, 2000+p).
                int de = m >= 100 ? 2000 + m/100 - 1 : m >= 0 ? m*100 : (c == 10 ? 1002 : 1001);
                int a = d >= 100 ? 2000 + d/100 - 1 : d*100;
                // With no move, or one that only takes back the last (same cards back: the hint can
                // swing a card between a column and a foundation forever), the demo stops and
                // esfinal asks, as for a player, if no move is left.
                if ((m == -1 && c == -1) || (undo != null && undo.de == a && undo.a == de
                        && undo.num == (m >= 0 && m < 100 ? ncm[m] - c : 1))) {
                    esfinal(false, true); return;
                }
                borrarec();
                // Plays the hint as two taps: first the source (column card, waste, stock or
                // foundation), then the target.
                click(m >= 0 && m < 100 ? de + c : de);
                // A target column is tapped on its top card, or on slot 0 when empty; a foundation
                // target is tapped by its view id.
                if (d >= 0 && d < 10) click(d*100 + (ncm[d] > 0 ? ncm[d]-1 : 0));
                else if (d >= 100) click(a);
            }
            // Always reschedules, so a step skipped while a dialog shows is tried again; only the
            // checks above end the loop.
            JugDemo();
        }
    };

    private void JugDemo(){
        // Removing first keeps a single step pending however often this is called.
        HandlerOrd.removeCallbacks(pasodemo);
        HandlerOrd.postDelayed(pasodemo, 700);
    }

    protected void almacena(int num){

    }
}
