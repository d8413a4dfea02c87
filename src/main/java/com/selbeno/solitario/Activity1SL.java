/*
 * Runs a Klondike-style solitaire game screen: it deals a 52-card deck into seven columns, a stock
 * and a waste, and builds four foundations, then lets the player move cards by taps, double taps
 * or drags, with optional Vegas scoring and draw-three play. Every pile is a set of shared arrays
 * and counters: carta with ncartas for the stock, cardes with ncdes for the waste, cartam with ncm
 * and descm for the columns, and maxf for the foundations. Move methods change that state, push a
 * tundo record onto the undo stack and call the dcar* methods, which lay out ImageViews from the
 * same state. onCreate must run first, since it sizes the cards and creates every view the drawing
 * code indexes; onResume reloads the autosave under the "Root" prefix and starts a one-second
 * clock, and onPause writes that autosave unless the player is leaving. When a game ends, ganpar
 * updates play statistics and reports them to Google Play Games.
 */
package com.selbeno.solitario;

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
import android.graphics.drawable.GradientDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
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
 * The activity is the click, touch and MediaPlayer-prepared listener for every card view it
 * creates, so all player input on the table arrives at onClick and onTouch.
 */
public class Activity1SL extends recordutilsSL implements MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener {

	/**
	 * Holds the four short effects loaded in onCreate; psonido plays them by the ids kept in
	 * sbaza, sechar, serror and spasar, and soundLoaded turns true as soon as any one of them
	 * finishes loading.
	 */
	SoundPool soundPool;
	boolean soundLoaded;
	/**
	 * Player created for a single effect only while the SoundPool has not reported a load yet; its
	 * completion listener releases it.
	 */
	MediaPlayer mp;
	Menu omenu=null;

	/**
	 * Reference card image size in pixels, height oalto and width oancho: cbitcarta and bitgrayf
	 * scale by anchoc/oancho and altoc/oalto, and onCreate derives anchoc from altoc at this
	 * 225:313 ratio so cards keep their shape.
	 */
	final double oalto=313;
	final double oancho=225;
	/**
	 * Card size percentage read from the TCarta preference; it stays 0 for the Auto and Original
	 * settings, which size cards to fit the screen instead.
	 */
	int IntTcarta=0;
	
	/**
	 * Static, so the values outlive one activity instance; onCreate restores them from the saved
	 * state or the launching intent, onSaveInstanceState stores them, and anuncioi ends as 2 when
	 * an interstitial was shown and 1 when none was.
	 */
	static boolean anunciof;
	static int anuncioi;
	
	/**
	 * The deck. After a deal, slots ncartas..pbaraja-1 form the stock, drawn from the low index
	 * upward; column and waste entries hold references to these same tcarta objects, which lets
	 * undo and loading find a card here by value and suit.
	 */
	tcarta carta[]=new tcarta[52]; // Barajita normal
	/**
	 * Waste pile, sized 24 because 28 of the 52 cards start in the columns; its top card is
	 * cardes[ncdes-1].
	 */
	tcarta cardes[]=new tcarta[52-7*4]; // Descarte
	/**
	 * Seven columns of up to 19 cards each: the last column starts with 6 face-down cards and can
	 * then take a whole king-to-ace run of 13.
	 */
	tcarta cartam[][]=new tcarta[nmonts][52/4+6]; // Torretas
	/**
	 * Screen position of each foundation view, set once in onCreate and read by drag hit tests and
	 * as the starting point of a foundation drag.
	 */
	int cartafx[]=new int[4];
	/**
	 * Margins of every column card as last laid out by dcarmes; onTouch uses them to build the
	 * drag image and to find the drop target.
	 */
	int cartamx[][]=new int[nmonts][52/4+6]; // X
	int cartafy[]=new int[4];
	int cartamy[][]=new int[nmonts][52/4+6]; // Y
	/**
	 * Number of cards in each column; at 0 the column is empty and only a king may be placed
	 * there.
	 */
	int ncm[]=new int[nmonts];
	/**
	 * Number of face-down cards in each column, which is also the index of its first face-up card;
	 * it drops by one whenever a column's last face-up card leaves, turning the new top face up.
	 */
	int descm[]=new int[nmonts]; // darles la vuelta

	/**
	 * Seven columns; the four foundations have their own arrays, indexed by suit minus one.
	 */
	static final int nmonts=7; // Tambien hay 4 montoncitos finales
	static final int maxpunts=40;
	/**
	 * Seconds played, score and move count; MyTimerTask advances tiempo and partida shows all
	 * three in their labels.
	 */
	int tiempo,puntos,movs;
	/**
	 * ncartas counts cards already taken out of carta (28 after a deal, pbaraja once the stock is
	 * empty), ncdes is the waste size, and cardesx/cardesy store the waste top's margins for
	 * dragging.
	 */
	int ncartas,ncar,ncdes,cardesx,cardesy;
	/**
	 * Current selection: selm is a column with selc its first selected row; selm -1 with selc 10
	 * means the waste top; selm (f+1)*100 with selc -1 means foundation f; both -1 means nothing
	 * is selected.
	 */
	int selc;
	int selm;
	/**
	 * Hint written by recomienda or esfinal: recm/recc name the source in the selection code (with
	 * recc 100 for the stock) and recd the target, a column 0-6 or suit*100 for a foundation; -1
	 * means unset.
	 */
	int recc;
	int recd;
	int recm;
	/**
	 * SoundPool sample ids returned by load in onCreate.
	 */
	int sechar=0;
	int serror;
	int spasar;
	int sbaza;
	/**
	 * Cards in the deck; pbaraja/4 = 13 is both the king's value and the number of ranks, and many
	 * checks use it that way.
	 */
	int pbaraja=52; // cartas de la baraja
	/**
	 * Preference indices read in cargaconf: felt colour, card back design and score label colour.
	 */
	int ctapete=0;
	int cdorso=0;
	int cmarcador=0;
	/**
	 * When set, the card back is drawn plain, without the overlay picture.
	 */
	boolean nofiligrana=false;
	
	/**
	 * Highest value placed on each foundation, indexed by suit-1; 0 is empty and 13 complete. A
	 * card fits when its value equals maxf+1 for its suit.
	 */
	int maxf[]=new int[4]; // max por cada palo
	
	/**
	 * Imonton shows the stock's fanned backs painted on monBmp and Imontonsup its front card;
	 * Idescu shows the fanned waste painted on desBmp and Idescusup the waste top; Imover is the
	 * floating image dragged under the finger.
	 */
	ImageView Imontonsup;
	ImageView Idescusup,Idescu;
	ImageView Imonton;
	ImageView Imover;

	/**
	 * Main-thread handler for delayed jobs: lifting the black cover and running demo steps;
	 * onPause clears all its callbacks.
	 */
	Handler HandlerI;
    TimerTask myTimerTask;
    Timer timer;
	/**
	 * Base text size in pixels, max(0.9*width, height without status bar)/36; labels, buttons and
	 * several layout offsets scale from it.
	 */
	int TSize;
	/**
	 * Card size in pixels without padding, fixed in onCreate.
	 */
	int altoc,anchoc;
	
	/**
	 * oland: screen wider than tall. uclick: a single tap moves the card at once. dclickesc and
	 * dclickfinal: a double tap moves the card to a column or to a foundation.
	 */
	boolean oland,uclick,dclickesc;
	boolean dclickfinal;
	/**
	 * When set, every successful move is followed by ad1, which sends every playable card up to
	 * the foundations.
	 */
	boolean subirauto;
	/**
	 * When set, empty foundations show their suit symbol and an ace must be dropped on its own
	 * suit's foundation; otherwise click redirects an ace to its suit's foundation whichever one
	 * was tapped.
	 */
	boolean vpalos;
	/**
	 * Pass number through the deck, 1 at the start and raised by each recycle in pasamonton1; the
	 * end checks test vegas && (!dartrio || vuelta==3) for the last pass, after which dcarmon
	 * hides the empty stock so it cannot be turned again.
	 */
	int vuelta;

	/**
	 * In draw-three play, how many cards of the last draw are still on top of the waste (0 to 3);
	 * dcardes fans those out and deshacer uses it to know how many cards to return to the stock.
	 */
	int ctrio;

	String name="";
	String msgonline="";
	
	
	/**
	 * One view per possible column slot, 13+col per column, with view id col*100+row so a touched
	 * id decodes back to column and row.
	 */
	ImageView Icartasm[][]=new ImageView[nmonts][52/4+6]; // Mon 7
	ImageView Icartasf[]=new ImageView[4];
	/**
	 * Padding around each card view, recomputed in onCreate as 3.5% of the card height.
	 */
	int cpad=15;

	/**
	 * Lazy cache of scaled face bitmaps indexed [value-1][suit-1]; bitcarta fills a slot on first
	 * use.
	 */
	Bitmap bcarta[][]=new Bitmap[pbaraja/4][4]; // Bitmap de cartas que necesitamos (no todas)
	/**
	 * Empty-foundation images for each suit, built after cargaconf so vpalos is already known.
	 */
	Bitmap bgrayf[]=new Bitmap[4]; // Cartas Gris Finales
	Bitmap monBmp;
	Bitmap desBmp;
	/**
	 * Card back scaled to anchoc x altoc, shared by every face-down card and by the stock.
	 */
	Bitmap rback;
    Canvas desCan;
    Canvas monCan;

	boolean sonido=true; // Inicialmente ON
	/**
	 * Whether the time, move and score labels are shown.
	 */
	boolean mostmp=true;
	boolean mosmov=true;
	boolean mospto=true;
	/**
	 * When true, onResume loads the Root autosave; onCreate clears it after dealing a fresh game
	 * and onPause sets it again after saving.
	 */
	boolean cargar=true;
	/**
	 * Set by salir so the onPause that follows finish does not write a Root autosave.
	 */
	boolean salir=false;
	/**
	 * Demo mode: pasodemo plays hinted moves, onClick ignores the player and ganpar counts
	 * nothing.
	 */
	boolean demostracion=false;
	boolean finmano=false;
	/**
	 * Vegas scoring: the game starts at -52, each card sent to a foundation earns 5, the clock
	 * costs nothing and the score may stay negative.
	 */
	boolean vegas=false;
	/**
	 * Whether undo is offered; it controls the undo button and the undo menu item.
	 */
	boolean pundo=true;

	/**
	 * Draw-three play: each stock tap deals up to three cards to the waste.
	 */
	boolean dartrio=false;
	int mosncartas=1; // Defecto: mostrar si quedan <= 5 (0=todas, 1=pocas, 2=nunca)
	/**
	 * Layout mode set in onCreate: true when the long side is at least 1.5 times the short side,
	 * unless the disp43 preference overrides it; in portrait it moves columns 4-6 to a second row.
	 */
	boolean disp43=true;
		
	/**
	 * Offset between fanned stock and waste cards in reference pixels, scaled by anchoc/oancho;
	 * e.g. anchoc 150 gives round(6*150/225) = 4 px per step.
	 */
	int sepm=6; // separacion (X) cartas
	tcarta cartacero=new tcarta(0,0);
	
	/**
	 * True for 500 ms after a deal; onTouch, onClick, undo, back and the context menu all ignore
	 * input meanwhile.
	 */
	boolean pnuevo=false;

	/**
	 * Last dialog created for a won or lost game; onPause dismisses it, and carga and pasodemo
	 * wait while it shows.
	 */
	AlertDialog alertDialog=null;

	/**
	 * Touch state kept between events: antt and antid are the time and view of the last press,
	 * antx/anty the last pointer position, mov the id of the view being dragged (-1 for none),
	 * posx/posy the drag image's margins, movida whether the pointer has moved past the threshold,
	 * and ordenadas whether the press was used as a double tap.
	 */
	long antt=0;
	boolean ordenadas=false;
	int antid=-1;
	float antx=0;
	float anty=0;
	int mov=-1;
	float posx=0;
	float posy=0;
	boolean movida=false;

	
	/**
	 * A card: valor 1-13 (0 while unset) and palo 1-4, where 1 and 2 are red and 3 and 4 black in
	 * every colour check; getbitmapname2 maps 1 to diamonds, 2 hearts, 3 spades and 4 clubs.
	 */
	public class tcarta {
		public tcarta(int c, int p) {
			valor=c;
			palo=p;
		}
		public String getbitmapname() {
			return getbitmapname2(palo, valor);
		}
		int valor;
		int palo;
	}
	/**
	 * Undo records form a stack linked through ant with the newest held in the field undo;
	 * deshacer pops them, and graba and carga store them newest first.
	 */
	public class tundo {
		public tundo(int de, int a, int num, boolean desc, int puntos, int ctrio, tundo ant) {  // auxiliar constructor de objeto
			this.de=de;
			this.a=a;
			this.num=num;
			this.desc=desc;
			this.ctrio=ctrio;
			this.puntos=puntos;
			this.ant=ant;
		}
		// One undoable move: "de" is the source and "a" the destination
		// (column * 100, 1001 stock, 1002 waste, 2000 + foundation, 999 marks a deck turn).
		int de;
		int a;
		/**
		 * Cards moved for a column-to-column move; in an ad1 chain, the step number, where any
		 * value above 1 makes deshacer undo the record beneath it as well.
		 */
		int num;
		/**
		 * Trio count before the move, put back into ctrio on undo; -1 where the move does not
		 * touch the waste.
		 */
		int ctrio;
		/**
		 * Whether the move turned a face-down card up, so undo must hide it again and, in classic
		 * play, take back its 5 points.
		 */
		boolean desc;
		/**
		 * Points to give back on undo, read only when undoing a deck turn (stored on the draw
		 * after it) or a foundation-to-column move.
		 */
		int puntos;
		tundo ant;
	}

	tundo undo;

	/**
	 * Builds the drawable name from a suit prefix and the value, e.g. p=2, c=12 gives hea12; any
	 * suit other than 1-3, including 4, takes the clu prefix.
	 */
	public String getbitmapname2(int p,int c) {
		String palo="clu";
		if (p==1) {
			palo="dia";
		}
		else {
			if (p==2) {
				palo="hea";
			}
			else {
				if (p==3) {
					palo="spa";
				} 
			}
		}
		return palo+Integer.toString(c);
	}
	
	/**
	 * Shuffles by placing each card, in value-then-suit order, into a uniformly chosen empty slot
	 * of carta, then deals 1 to 7 cards into the columns with all but the last face down.
	 */
	public void barajar() // barajar
	{
		int i,j,k;

		// Clears every slot so that valor 0 marks it as free for the placement loop below.
		for (k=0;k<pbaraja;k++) { // Preinit pruebas
			carta[k].valor=0;
			carta[k].palo=0;
		}
		ncartas=0;
		ncdes=0;

		for (i=1;i<=pbaraja/4;i++) {
			for (j=1;j<=4;j++) { // palos 1-4
				// Free slots left before placing value i, suit j number 52-4*(i-1)-(j-1), so cp is
				// a rank from 1 to that count; e.g. the second card placed (i=1, j=2) picks among
				// 51.
				int cp=(int)(Math.random()*((pbaraja+1) -4*(i-1)-j) +1); // cual es la carta
				int cn=0; // contador numerico
				int ca=0; // contador absoluto
				// Walks the deck counting free slots until the cp-th free one; ca-1 then indexes
				// it, e.g. cp=3 with slots 0 and 2 taken lands on slot 4.
				do {
					ca=ca+1;
					if (carta[ca-1].valor==0) cn=cn+1;
				} while ((cn!=cp) && (ca<pbaraja));
				carta[ca-1].valor=i; // la carta ya esta escogida (la pongo)
				carta[ca-1].palo=j;
			}
		}
		// barajar montones (cartas!)
        for (i=0;i<nmonts;i++)
        {
            // Column i receives i face-down cards from the front of the deck and one face-up card,
            // so descm[i]=i and ncm[i]=i+1; after all seven, 28 cards are out and ncartas=28 marks
            // where the stock begins.
            ncm[i]=0;
            for (j=0;j<(i);j++) {
                cartam[i][j]=carta[ncartas];
                ncartas++;
                ncm[i]++;
            }
            cartam[i][i]=carta[ncartas];
            descm[i]=i;
            ncartas++; // La ultima si
            ncm[i]++;
        }

		dncartas();
	}
	/**
	 * Shows how many cards remain in the stock when the mosncartas setting allows it (always for
	 * 0, at five or fewer for 1, never for 2) and hides the label once the stock is empty; yellow
	 * marks the last pass of Vegas play, green any other.
	 */
	public void dncartas() {
        if ((ncartas<pbaraja) && ((mosncartas==0) || (mosncartas==1 && (pbaraja-ncartas<=5)))) {
			((TextView) findViewById(R.id.TV_NCartas)).setText(Integer.toString(pbaraja-ncartas));
			if (vegas && (!dartrio || vuelta==3))
                ((TextView) findViewById(R.id.TV_NCartas)).setBackgroundColor(Color.YELLOW);
			else ((TextView) findViewById(R.id.TV_NCartas)).setBackgroundColor(Color.GREEN);
			((TextView) findViewById(R.id.TV_NCartas)).setVisibility(View.VISIBLE);
		}
		else ((TextView) findViewById(R.id.TV_NCartas)).setVisibility(View.GONE);
	}
	
	/**
	 * Status bar height passed by the launching activity in the StatusBar extra, 0 if absent;
	 * layout code subtracts it from the screen height.
	 */
	public int getStatusBarHeight() { // Devolver Status Bar Height
      return getIntent().getExtras().getInt("StatusBar",0);
	}

	/**
	 * Returns the usable screen height. When the full display is landscape it takes
	 * Display.getSize, reading size.x instead of size.y if getMetrics and getRealMetrics disagree
	 * on which side is longer.
	 */
	public int Height(){
        DisplayMetrics MPort = new DisplayMetrics(); // Para saber como esta el movil Portrait o Land 
        getWindowManager().getDefaultDisplay().getMetrics(MPort);
		DisplayMetrics MLand = new DisplayMetrics(); // Para saber como esta el movil Portrait o Land
        getWindowManager().getDefaultDisplay().getRealMetrics(MLand);
        int mPHeightReal=MLand.heightPixels; // Height Real
        int mPWidthReal=MLand.widthPixels; // Width Real
       
		boolean LandReal=(!((mPHeightReal>mPWidthReal) && mPHeightReal!=0));
		int nheight=0;
		if (LandReal) {
			Point size = new Point();
			getWindowManager().getDefaultDisplay().getSize(size);
			int mheight=size.y;
			if ((MPort.widthPixels>MPort.heightPixels && MLand.widthPixels<MLand.heightPixels) ||
				(MPort.widthPixels<MPort.heightPixels && MLand.widthPixels>MLand.heightPixels)) {
					nheight=size.x;
				}
			else nheight=mheight;
		}
		
		// In portrait, or when nothing was found above, falls back to the Height and Width extras:
		// the larger of the two when the app area is portrait, the smaller otherwise, then reduced
		// by how far the current width exceeds the stored height.
		if (nheight==0) { // No detecto de mirar arriba, miro ahora ...
			Bundle datos=getIntent().getExtras(); // Hemos cogido el Height de la ventana principal
			int mheight=datos.getInt("Height",MPort.heightPixels);
            int nwidth = datos.getInt("Width",MPort.widthPixels);

			if (MPort.heightPixels>MPort.widthPixels) { // Pantalla antes portrait
				nheight=Math.max(mheight,nwidth);
			}
			else {
				nheight=Math.min(mheight,nwidth);
			}
			if (nheight!=mheight && MPort.widthPixels-mheight>0) {
				nheight-= (MPort.widthPixels-mheight);
			}
		}
		return nheight;
	}

	/**
	 * Returns the usable screen width from Display.getSize, reading size.y instead of size.x when
	 * getMetrics and getRealMetrics disagree on orientation.
	 */
	public int Width(){
        DisplayMetrics MPort = new DisplayMetrics(); // Para saber como esta el movil Portrait o Land
        getWindowManager().getDefaultDisplay().getMetrics(MPort);
		DisplayMetrics MLand = new DisplayMetrics(); // Para saber como esta el movil Portrait o Land
        getWindowManager().getDefaultDisplay().getRealMetrics(MLand);

		int nwidth=0;
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		int mheight=size.y;
		if ((MPort.widthPixels>MPort.heightPixels && MLand.widthPixels<MLand.heightPixels) ||
			(MPort.widthPixels<MPort.heightPixels && MLand.widthPixels>MLand.heightPixels)) {
				nwidth=mheight;
			}
		else nwidth=size.x;
		
		// Reached only if getSize reported 0: uses the Height and Width extras, the larger one
		// when the app area is landscape, the smaller otherwise.
		if (nwidth==0) { // No detecto de mirar arriba, miro ahora ...
			Bundle datos=getIntent().getExtras(); // Hemos cogido el Height de la ventana principal
			int eheight=datos.getInt("Height",MPort.heightPixels);
            int ewidth = datos.getInt("Width",MPort.widthPixels);

			if (MPort.widthPixels>MPort.heightPixels) { // Pantalla antes landscape
				nwidth=Math.max(eheight,ewidth);
			}
			else {
				nwidth=Math.min(eheight,ewidth);
			}
			if (nwidth!=ewidth && MPort.widthPixels-eheight>0) {
				nwidth+= (MPort.widthPixels-eheight);
			}
		}
		return nwidth;
	}

	/**
	 * Redraws the waste: clears desBmp, paints the fanned cards below the top onto it, then places
	 * Idescusup over the top card and colours its background for a selection or a hint. Every
	 * offset subtracts one sepm step per three cards, so the fan and the top card shift left as
	 * the waste grows.
	 */
	public void dcardes() {
		desCan.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);	
		
		// first DisplayCards 
		if (ncdes>1) {
			// Bitmap used for every stacked position; with a trio of 3 it is the trio's lowest
			// card, otherwise the card just under the top.
			Bitmap dcardicon=bitcarta(cardes[ncdes-2-Math.max(ctrio-2,0)]); // primera

			int ncdes_ini;

			for(int i=0; i<(ncdes-1); i++) {
				// i0 counts groups of three: the stack moves one step left per three cards, e.g.
				// i=7 gives round(7/3) = 2 steps.
				int i0=(int)Math.round((double) (i) / 3);
				ncdes_ini=0;
				if (dartrio) {
					// Cards of the current trio below the top (i > ncdes-ctrio) use their own
					// image and keep the trio's base group as i0, each shifted a further
					// 0.16*anchoc left per position within the trio.
					if (i>(ncdes-ctrio)) {
						i0=(int)Math.round((double)(ncdes-ctrio-1) / 3);
						ncdes_ini=i-ncdes+ctrio;
						dcardicon=bitcarta(cardes[i]);
					}
					else ncdes_ini=0;
				}
				else ncdes_ini=0;
				// Draws only every third stacked card, plus trio members and, outside a trio, the
				// card under the top; each skipped position shares its offset with a drawn card.
				if (i%3==0 || ncdes_ini>0 || (i==(ncdes-2) && ctrio<=1)) // re: Multiplos de 3 o primera del trio o si no trio y mayor que uno
					desCan.drawBitmap(dcardicon, (int)(Math.round((pbaraja - 30) / 3.0)
                            * Math.round(sepm * anchoc / oancho)+(0.32*anchoc) - i0
                            * Math.round(sepm * anchoc / oancho) -ncdes_ini*Math.round(0.16* anchoc)), 0, null);
			}
			Idescu.invalidate();
		}

		// Positions the top card: in the tall portrait layout the waste starts at the left edge on
		// its own row, otherwise it starts right of the stock view, and the same group steps as
		// the fan move it left.
		if (ncdes>0) { // Last DisplayCard
            int cpx=cpad*4;
            if (oland && ((Width() *1.0) / Height())<1.5) cpx=0;

            double coef=1; // portrait
            int cpy=0;
            if (!oland && disp43) coef=0.9375;
            else coef=0.924;
			// In portrait without disp43, cpy is a third of the height left after two card rows,
			// padding, text and 15 column steps, the same shift despS gives the top row in
			// onCreate.
			if (!oland && !disp43) cpy=((int)((Height()-getStatusBarHeight())*coef-altoc*2-cpad*5-TSize-altoc*0.26*(pbaraja/4+2)))/3;
			int cleft=0;
			int ctop=0;
			int cshift=0;
			if (!oland && disp43) {
				if (dartrio) cshift=0;
				else cshift=(int)(-anchoc*0.16);
				int ctop1=(int)Math.min(((Height()-getStatusBarHeight())*0.924-altoc*2-cpad*5),altoc+cpad*3+(((Height()-getStatusBarHeight())*coef-altoc-cpad*4)/2));
				ctop=(int)Math.min(((Height()-getStatusBarHeight())*0.924-altoc-cpad*3),altoc+cpad*4+ctop1);
				if (((Height()*1.0)/Width())>=1.85) ctop+=TSize;
			}
			else { // Land
				if (oland) cleft=Imonton.getLayoutParams().width+cpx+TSize+0;
				else cleft=Imonton.getLayoutParams().width+cpad*3+0;
			}
			RelativeLayout.LayoutParams parms=(RelativeLayout.LayoutParams) Idescusup.getLayoutParams();
			int mleft;
			// In draw-three the top is placed from the trio's base group and moved 0.16*anchoc
			// left for each trio card beneath it, e.g. ctrio 3 shifts it 0.32*anchoc.
			if (dartrio)
				mleft=cshift+(int)(cleft+Math.round((pbaraja-30)/3.0)*Math.round(sepm*anchoc/oancho)+0.32*anchoc-(int)Math.round((ncdes-ctrio-1) / 3.0d)*Math.round(sepm*anchoc / oancho)-Math.max(ctrio-1,0)*Math.round(0.16*anchoc));
			else mleft=cshift+(int)(cleft+Math.round((pbaraja-30)/3.0)*Math.round(sepm*anchoc/oancho)+0.32*anchoc-
						(int) Math.round((ncdes-1) / 3.0d)*Math.round(sepm*anchoc / oancho));
			parms.setMargins(mleft, ctop+cpad+cpy, 0, 0);
			// Kept for onTouch, which starts a waste drag from this spot.
			cardesx=parms.leftMargin;
			cardesy=parms.topMargin;
						
			Bitmap dcardicon=bitcarta(cardes[ncdes-1]);
			Idescusup.setImageBitmap(dcardicon);
			Idescusup.setLayoutParams(parms);
			Idescusup.setPadding(cpad,cpad,cpad,cpad);
			// Blue marks the waste as the selected source and cyan as a hint source; the selection
			// wins when both apply.
			if ((selm==-1) && (selc==10)) {
				setBackgroundColor(Idescusup,Color.BLUE);
			}
			else {
				if ((recm==-1) && (recc==10)) {
					setBackgroundColor(Idescusup,Color.CYAN);
				}
				else setBackgroundEmpty(Idescusup);
			}
			Idescusup.setVisibility(View.VISIBLE); // Muestro el descarte
			Idescu.setVisibility(View.VISIBLE);
			Idescusup.setEnabled(true);
			Idescu.setEnabled(true);
		}
		else {
			// An empty waste hides and disables both views so no tap or drag can start from it.
			Idescusup.setVisibility(View.GONE); // Oculto el descarte
			Idescu.setVisibility(View.GONE);
			Idescusup.setEnabled(false);
			Idescu.setEnabled(false);
		}
	}

	/**
	 * Redraws the stock: one back image per three cards left, the front view Imontonsup over the
	 * last of them, and the card-count label placed beside it; an empty stock shows the finm image
	 * instead of a back.
	 */
	public void dcarmon() {
		Bitmap dcardicon;

		monCan.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);	

		// The finm drawable is scaled to card size on every call, since it is not cached like the
		// faces.
		if (ncartas>=pbaraja) {
            Bitmap b = BitmapFactory.decodeResource(getResources(),R.drawable.finm);
            Matrix m = new Matrix();
            m.postScale((float) anchoc / (float)(b.getWidth()), (float) altoc / (float)(b.getHeight()));
            dcardicon = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
        }
		else {
			dcardicon = rback;
		}
		
		// Draws round(remaining/3) backs, e.g. 24 cards give 8 and 4 cards give 1, the first at
		// the rightmost slot of 8 steps and each next one a step further left.
		for(int i=0; i<Math.round((pbaraja-ncartas)/3.0); i++)
			monCan.drawBitmap(dcardicon, (int) (Math.round((pbaraja - 28) / 3.0) * Math.round(sepm * anchoc / oancho)-i * Math.round(sepm * anchoc / oancho)), 0, null);
		Imonton.invalidate();
		
		int cpy=0;
		double coef=1; // portrait
		if (!oland && disp43) coef=0.9375;
		else coef=1; // Land
		if (!oland && !disp43) coef=0.924;
		if (!oland && !disp43) cpy=((int)((Height()-getStatusBarHeight())*coef-altoc*2-cpad*5-TSize-altoc*0.26*(pbaraja/4+2)))/3;
		int ctop=0;
		if (!oland && disp43) {
			ctop=(int)Math.min(((Height()-getStatusBarHeight())*0.924-altoc*2-cpad*5),altoc+cpad*3+(((Height()-getStatusBarHeight())*coef-altoc-cpad*4)/2.0));
		}
			
		RelativeLayout.LayoutParams parms=(RelativeLayout.LayoutParams) Imontonsup.getLayoutParams();
		// Imontonsup sits round(remaining/3) steps left of the rightmost slot, so with 24 cards at
		// the view's left edge, moving right as cards are drawn.
		parms.setMargins((int)(cpad+(Math.round((pbaraja - 28) / 3.0) * Math.round(sepm * anchoc / oancho)-Math.round((pbaraja-ncartas)/3.0) * Math.round(sepm * anchoc / oancho))), ctop+cpad+cpy, 0, 0);
		Imontonsup.setImageBitmap(dcardicon);
		// With the stock empty: on the last Vegas pass both stock views are hidden and disabled so
		// the waste cannot be turned again; otherwise finm is drawn at the rightmost slot. Either
		// way the count label is left as dncartas set it.
		if (ncartas>=pbaraja) {
            if (vegas && (!dartrio || vuelta==3)) {
				Imontonsup.setVisibility(View.GONE); // Oculto el monton
				Imonton.setVisibility(View.GONE);
				Imontonsup.setEnabled(false);
				Imonton.setEnabled(false);
			}
			else {
				monCan.drawBitmap(dcardicon, (int) (Math.round( (pbaraja - 28) / 3.0) * Math.round(sepm * anchoc / oancho)), 0, null);
			}
			return;
		}
		double scale;
		// scale shrinks the label's left shift once fewer than 10 cards remain in the stock.
		if (52-ncartas<10) {
			scale=0.49;
		}
		else scale=1.05;

		int cpx=cpad*2;
		if (oland && ((Width() *1.0) / Height())<1.5 && dartrio) cpx=cpad;
		
		RelativeLayout.LayoutParams parms1=(RelativeLayout.LayoutParams) findViewById(R.id.TV_NCartas).getLayoutParams();	
		// Three label placements: tall portrait screens between ratios 1.45 and 1.85 with a card
		// size of at least 94% put it at the front card's lower right; other portrait layouts put
		// it below the stock view's right end; the rest put it right of the stock view.
		if (!oland && disp43 && ((Height()*1.0)/Width())>=1.45 && ((Height()*1.0)/Width())<1.85 && IntTcarta>=94) { // usado entre 1.45 y 1.85
			parms1.setMargins( (int)(cpad+(Math.round((pbaraja - 28) / 3.0) * Math.round(sepm * anchoc / oancho)-Math.round((pbaraja-ncartas)/3.0) * Math.round(sepm * anchoc / oancho))+anchoc+cpad-TSize*0.55*scale-altoc*0.05-altoc*0.024), (int)(ctop+cpad+cpy+altoc+cpad-TSize*0.55*1.4-altoc*0.016-altoc*0.024), 0, 0);
		}
		else if ((!oland && !disp43) || (!oland && ((Height()*1.0)/Width())>=1.85)) {
			parms1.setMargins( (int)((Imonton.getLayoutParams().width-TSize*0.55*scale-altoc*0.05)), ctop+altoc+cpad*4+cpy, 0, 0);
		}
		else {
			parms1.setMargins( Imonton.getLayoutParams().width+cpx, (int)(ctop+altoc+cpad*2+cpy-TSize*0.55*1.4-altoc*0.016), 0, 0);
		}
	}
	
	/**
	 * Clears the highlight colour; the view's background must be the GradientDrawable given in
	 * onCreate (column cards, foundations, Imontonsup, Idescusup), as it is cast without a check.
	 */
	public void setBackgroundEmpty(ImageView v) {
		 GradientDrawable drawable = (GradientDrawable)v.getBackground(); 
		 drawable.setColor(Color.TRANSPARENT);
	}
	
	/**
	 * Fills the highlight with bcolor: blue for a selection, cyan for a hint source, magenta for a
	 * hint target.
	 */
	public void setBackgroundColor(ImageView v,int bcolor) {
		 GradientDrawable drawable = (GradientDrawable)v.getBackground(); 
		 drawable.setColor(bcolor);
	}
	
	/**
	 * Shows each foundation's top card or its gray placeholder and, when unPar is true and all
	 * four hold 13 cards, ends the game as won; redraws after undo, loading or a new deal pass
	 * false so they never trigger the win.
	 */
	public void dcarf(boolean unPar) {
		int completos=1;
		for (int i=0;i<4;i++) {
			// completos stays 1 only when all four foundations reach pbaraja/4 = 13.
			if (maxf[i]<(pbaraja/4)) completos=0;
            if (maxf[i]>0) {
                Icartasf[i].setImageBitmap(bitcarta(i+1, maxf[i]));
            }
            else {
                Icartasf[i].setImageBitmap(bgrayf[i]);
            }
		}

		if (completos==1 && unPar) ganpar(true,true); // ganador
	}

	/**
	 * Lays out every column: for each card it picks the face or back image, a vertical step that
	 * shrinks to fit the screen and a horizontal slot, then stores the margins in cartamx/cartamy
	 * for drag hit tests. Views past a column's length are hidden, and an empty column shows a
	 * gray placeholder at row 0.
	 */
	public void dcarmes() {  // Rutina de visualización de cartas de mesa

        int Xmaxi,offy,offx,CPos;

        // offset2 is the top of the columns: one card height plus padding below the foundation
        // row.
        int offset2 = altoc + 5 * cpad;

        double factoroff;

        // Full vertical step between face-up cards, 26% of the card height; face-down cards use a
        // third of it.
        double desfov2 = altoc * 0.26;

        // Portrait with disp43 uses four slots across (offx 4) and puts columns 4-6 on a lower
        // row; other layouts use seven slots in one row, with single-row portrait moving
        // everything down by a third of the spare height.
        if (!oland) {
            if (disp43) factoroff = 0.9375;
            else        factoroff = 0.924;
            if (disp43) {
                offy = 0;
                offx = 4;
            } else {
                offy = (int) ((Height() - getStatusBarHeight()) * factoroff - altoc * 2 - 5 * cpad - TSize - desfov2 * (pbaraja / 4 + 2));
                offy = offy / 3;
                offset2 = altoc + 4 * cpad + TSize;
                offx = 7;
            }
        } else {
            factoroff = 1;
            offy = 0;
            offx = 7;
        }

        // Height available for the layout, after the status bar and the portrait factor.
        double YMax = (Height() - getStatusBarHeight()) * factoroff;

		for (int ia = 0;ia<nmonts;ia++) {
			double imultIA;
			// Número de desplazamientos verticales de la columna (las tapadas cuentan un tercio)
			double ndesf = ncm[ia] - descm[ia] - 1 + descm[ia] / 3.0;
			// The step is the smaller of the full step and the room left divided by the steps,
			// e.g. altoc 200 (full step 52), 2 face-down and 10 face-up cards give ndesf 9.667,
			// and 400 px of room give about 41.4. A column whose selection is below its top
			// reserves one full step first and divides by one step fewer.
			if (ndesf > 1) {
				if (selm == ia && selc < ncm[ia] - 1) {
					if (!oland && disp43) {
						imultIA = Math.min(desfov2, ((YMax - altoc - 4 * cpad) / 2.0 - altoc - 2 * cpad - desfov2) / (ndesf - 1));
					} else {
						imultIA = Math.min(desfov2, (YMax - offy - altoc * 2 - 7 * cpad - desfov2) / (ndesf - 1));
					}
				} else if (!oland && disp43) {
					imultIA = Math.min(desfov2, ((YMax - altoc - 4 * cpad) / 2.0 - altoc - 2 * cpad) / ndesf);
				} else {
					imultIA = Math.min(desfov2, (YMax - offy - altoc * 2 - 7 * cpad) / ndesf);
				}
			} else {
				// Columns of up to one step always use the full step.
				imultIA = (int) desfov2;
			}
            // Row count matches the views created in onCreate; row 0 is also visited for an empty
            // column so its gray placeholder shows.
            for (int ib = 0;ib<pbaraja/4+ia;ib++) {
                if (ib < ncm[ia] || ib == 0) {
                    double imulti;
                    if (ib == 0 && ncm[ia]==0) {
                        Icartasm[ia][ib].setImageResource(R.drawable.gray);
                        imulti = 0;
                    } else if (ib >= descm[ia]) {
                        Icartasm[ia][ib].setImageBitmap(bitcarta(cartam[ia][ib]));
                        // A face-up card's offset counts face-down cards as thirds: with 3
                        // face-down, row 5 sits at 3/3+5-3 = 3 steps.
                        imulti = descm[ia] / 3.0 + ib - descm[ia];
                    } else {
                        Icartasm[ia][ib].setImageBitmap(rback);
                        imulti = ib / 3.0;
                    }
                    // Column x is gap*(ia+1) + (anchoc+cpad)*ia, where gap is the width left after
                    // offx card slots, shared equally among offx+1 spaces.
                    Xmaxi = (int) (((Width() - ((anchoc + cpad) * offx + cpad))) / (double) (offx + 1) * (ia + 1) + (anchoc + cpad) * (ia));
                    if (!oland && disp43) {
                        offset2 = altoc + 4 * cpad;
                        // In the two-row portrait layout, columns 4-6 start halfway down the free
                        // height and take the larger of CPos and a position measured back from the
                        // right side.
                        if (ia > 3) {
                            offy = (int) ((Height() - getStatusBarHeight()) * factoroff - offset2) / 2;
                            CPos = (int) ((ia - 2) * ((Width() - ((anchoc + cpad) * offx + cpad)) / (double) (offx + 1)) + (ia - 3) * (anchoc + cpad));
                            Xmaxi = (int) ((Width() - ((anchoc + cpad) * offx + cpad)) / (double) (offx + 1) * offx + (cpad + anchoc) * (offx - 1)
                                    - (6 - ia) * ((Width() - ((anchoc + cpad) * offx + cpad)) / (offx + 1) * offx + (offx - 1) * (anchoc + cpad) + anchoc + cpad * 2 - Idescu.getLayoutParams().width) / 3);
                            if (CPos > Xmaxi) {
                                Xmaxi = CPos;
                            }
                        } else {
                            offy = 0;
                        }
                    }
                    RelativeLayout.LayoutParams relativeParams2 = (RelativeLayout.LayoutParams)Icartasm[ia][ib].getLayoutParams();
                    double rmultiboff3 = 0;
                    // Cards below the selected one are pushed down by the difference between the
                    // full and the shrunken step, so the selected card shows a full step of its
                    // face.
                    if (imultIA<desfov2 && selm==ia && selc<ib) {
                        rmultiboff3 = desfov2 - imultIA;
                    }
					relativeParams2.setMargins(Xmaxi,(int)(offset2+imulti*imultIA+rmultiboff3)+offy,0,0);
					// Saved for onTouch: drag start positions and drop hit tests read these
					// margins.
					cartamx[ia][ib] = Xmaxi; cartamy[ia][ib] = (int)(offset2+imulti*imultIA+rmultiboff3)+offy;
					Icartasm[ia][ib].setLayoutParams(relativeParams2);
					Icartasm[ia][ib].setPadding(cpad,cpad,cpad,cpad);
					Icartasm[ia][ib].setVisibility(View.VISIBLE);
					Icartasm[ia][ib].setEnabled(true);
				} else {
					Icartasm[ia][ib].setVisibility(View.GONE);
					Icartasm[ia][ib].setEnabled(false);
				}
			}
		}

	}



	/**
	 * Deals a new hand when asked, then clears the hint and empties the foundations; selection,
	 * score and the undo list are not touched here.
	 */
	public void nuevo2(boolean nuevo) {
		if (nuevo) {
			barajar();
		}
		recm = recc = recd = -1;
		ctrio = 0;
		for (int ia = 0;ia<4;ia++) {
			maxf[ia] = 0;
		}
	}


	/**
	 * Writes time, moves and score into their labels with their localized captions.
	 */
	public void partida() {
	    TextView t1 = (TextView)findViewById(R.id.textTiempo);
	    t1.setText(getString(R.string.tiempo) + " " + tiempo);
		TextView t2 = (TextView)findViewById(R.id.textMovimientos);
		t2.setText(getString(R.string.movimientos) + " " + movs);
		TextView t3 = (TextView)findViewById(R.id.textPuntos);
		t3.setText(getString(R.string.puntos) + " " + puntos);
	}

	/**
	 * Ends a game: stops the clock, updates the play statistics when logrado is set and no demo
	 * runs, and for a win shows a dialog whose button leaves the screen. logrado false (a loaded
	 * game already won) skips every counter and the records call; ganado picks the lost or won
	 * path.
	 */
	public void ganpar(boolean logrado,boolean ganado) {
		AlertDialog.Builder builder;
		String Mensaje;

		// Cancelling first keeps MyTimerTask from advancing tiempo while results are computed.
		if (timer!=null) {
		    timer.cancel();
		    timer = null;
        }


		long auxpar = ppargan+pparper+vppargan+vpparper;
		if (!demostracion && logrado) {
			// Each counted game raises the mode's played counters; the leaderboard receives the
			// total only when signed in, leido is 0, initcpu reaches the minimum and the pending
			// p-counters sum to zero, otherwise the matching p-prefixed counter rises instead.
			if (vegas) {
		        ++vnpar;
				++spvnpar;
				if (isSignedIn() && leido==0 && initcpu>=minrec2 && auxpar==0) {
					Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_jugadas_vegas_SL), vnpar);
				} else ++vpnpar;
			} else {
		   	    ++npar; ++spnpar;
					if (isSignedIn() && leido==0 && initcpu>=minrec1 && auxpar==0) {
						Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_jugadas_clasicas_SL), npar);
					} else ++pnpar;
				}
		}

		// A lost game raises the lost counters for its mode and, under the same conditions,
		// submits both the lost and the won totals.
		if (!ganado) {
			Mensaje = getString(R.string.pierdespartida);
			if (!demostracion && logrado) {
				if (vegas) {
					++vparper; ++spvparper;
					if (isSignedIn() && leido==0 && initcpu>=minrec2 && auxpar==0) {
						Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_perdidas_vegas_SL), vparper);
						Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_ganadas_vegas_SL), vpargan);
					} else { ++vpparper; }
				} else {
					++parper; ++spparper;
					if (isSignedIn() && leido==0 && initcpu>=minrec1 && auxpar==0) {
						Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_perdidas_clasicas_SL), parper);
						Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_ganadas_clasicas_SL), pargan);
					} else { ++pparper; }
				}
			}
		} else {
			// Classic wins of at least 30 seconds add 700000/tiempo points, e.g. 200 s adds 3500;
			// the tiempo>=30 test also keeps the divisor nonzero.
			if (logrado && tiempo>=30) {
			if (!vegas) { puntos = (int) (puntos + 700000.0 / tiempo); }
				partida();
			}
			Mensaje = getString(R.string.ganaspartida);
			if (!demostracion && logrado) {
				if (isSignedIn()) {
					// Achievements unlock at fixed thresholds and one win may unlock several, e.g.
					// 90 moves in 100 s unlock the 100-move, 150-move, two-minute and three-minute
					// ones.
					if (movs<=100) {
						Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_menos_de_100_movimientos_SL));
					}
					if (movs<=150) {
						Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_menos_de_150_movimientos_SL));
					}
					if (tiempo<=60) {
						Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_menos_de_un_minuto_SL));
					}
					if (tiempo<=120) {
						Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_menos_de_dos_minutos_SL));
					}
					if (tiempo<=180) {
						Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_menos_de_tres_minutos_SL));
					}
					if (dartrio) {
						Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_ganar_partida_3_en_3_SL));
					}
				}
				if (vegas) {
					// The moment of the win is stored under cplayer+"Time" before the counters
					// change.
					final SharedPreferences mPrefs = getSharedPreferences("Solitario", MODE_PRIVATE);
					final SharedPreferences.Editor ed = mPrefs.edit();
					ed.putLong(cplayer+"Time", System.currentTimeMillis());
					ed.commit();
					++vpargan; ++spvpargan;
					if (isSignedIn() && leido==0 && initcpu>=minrec2 && auxpar==0) {
						Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_perdidas_vegas_SL), vparper);
						Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_ganadas_vegas_SL), vpargan);
					} else { ++vppargan; }
					if (isSignedIn()) {
						Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_ganar_partida_vegas_SL));
						if (leido==0 && initcpu>=minrec2) {
							Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).setStepsImmediate(getString(R.string.achievement_ganar_100_partidas_vegas_SL), vpargan);
						}
					}
					// Each statement updates three records in turn; in the third if the else
					// belongs to the inner if, so a new value beyond vppertmp is submitted when
					// the signed-in conditions hold and vppertmp still equals defrec2, and
					// otherwise it is stored in vppertmp.
					if (tiempo>vpertmp) vpertmp = tiempo; if (tiempo>spvpertmp) spvpertmp = tiempo; if (tiempo>vppertmp) if (isSignedIn() && leido==0 && initcpu>=minrec2 && vppertmp==defrec2) { Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_peor_tiempo_vegas_SL), tiempo); } else { vppertmp = tiempo; }
					if (movs>vpermov) vpermov = movs; if (movs>spvpermov) spvpermov = movs; if (movs>vppermov) if (isSignedIn() && leido==0 && initcpu>=minrec2 && vppermov==defrec2) { Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mas_movimientos_vegas_SL), movs); } else { vppermov = movs; }

					// Lowest-value records also accept any time while they still equal defrec2, so
					// the first win fills them.
					if (tiempo<vmejtmp || vmejtmp==defrec2) vmejtmp = tiempo; if (tiempo<spvmejtmp || spvmejtmp==defrec2) spvmejtmp = tiempo; if (tiempo<vpmejtmp || vpmejtmp==defrec2) if (isSignedIn() && leido==0 && initcpu>=minrec2 && vpmejtmp==defrec2) { Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mejor_tiempo_vegas_SL), tiempo); } else { vpmejtmp = tiempo; }

					if (movs<vmejmov || vmejmov==defrec2) vmejmov = movs; if (movs<spvmejmov || spvmejmov==defrec2) spvmejmov = movs; if (movs<vpmejmov || vpmejmov==defrec2) if (isSignedIn() && leido==0 && initcpu>=minrec2 && vpmejmov==defrec2) { Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_menos_movimientos_vegas_SL), movs); } else { vpmejmov = movs; }
				} else {

					final SharedPreferences mPrefs = getSharedPreferences("Solitario", MODE_PRIVATE);
	   				final SharedPreferences.Editor ed = mPrefs.edit();
	   				ed.putLong(cplayer+"Time", System.currentTimeMillis());
	   				ed.commit();

					++pargan; ++sppargan;
					if (isSignedIn() && leido==0 && initcpu>=minrec1 && auxpar==0) {
						Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_perdidas_clasicas_SL), parper);
						Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_partidas_ganadas_clasicas_SL), pargan);
					} else { ++ppargan; }
					if (isSignedIn()) {
						Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_ganar_partida_clasica_SL));
						if (leido==0 && initcpu>=minrec1) {
							Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).setStepsImmediate(getString(R.string.achievement_ganar_100_partidas_clasicas_SL), pargan);
						}
					}

					if (tiempo>pertmp) pertmp = tiempo; if (tiempo>sppertmp) sppertmp = tiempo; if (tiempo>ppertmp) if (isSignedIn() && leido==0 && initcpu>=minrec1  && ppertmp==defrec2) { Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_peor_tiempo_clasicas_SL), tiempo); } else { ppertmp = tiempo; }
					if (movs>permov) permov = movs; if (movs>sppermov) sppermov = movs; if (movs>ppermov) if (isSignedIn() && leido==0 && initcpu>=minrec1 && ppermov==defrec2) { Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mas_movimientos_clasicas_SL), movs); } else { ppermov = movs; }

					if (tiempo<mejtmp || mejtmp==defrec2) mejtmp = tiempo; if (tiempo<spmejtmp || spmejtmp==defrec2) spmejtmp = tiempo; if (tiempo<pmejtmp || pmejtmp==defrec2) if (isSignedIn() && leido==0 && initcpu>=minrec1 && pmejtmp==defrec2) { Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mejor_tiempo_clasicas_SL), tiempo); } else { pmejtmp = tiempo; }

					if (movs<mejmov || mejmov==defrec2) mejmov = movs; if (movs<spmejmov || spmejmov==defrec2) spmejmov = movs; if (movs<pmejmov || pmejmov==defrec2) if (isSignedIn() && leido==0 && initcpu>=minrec1 && pmejmov==defrec2) { Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_menos_movimientos_clasicas_SL), movs); } else { pmejmov = movs; }

					// Classic score achievements at 5000, 10000 and 15000 points, checked
					// separately so one win can unlock several.
					if (puntos>=5000) {
						if (isSignedIn()) {
							Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_mas_de_5000_puntos_SL));
						}
					}
					if (puntos>=10000) {
						if (isSignedIn()) {
							Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_mas_de_10000_puntos_SL));
						}
					}
					if (puntos>=15000) {
						if (isSignedIn()) {
							Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_mas_de_15000_puntos_SL));
						}
					}
				}
			}
		}

		if (!demostracion && logrado) {
			if (isSignedIn()) {
				if (leido == 0) {  // Valida Logros
					// Win-rate achievements: Vegas needs 200 games with more than a quarter won,
					// classic 200 games with more than half won.
					if (vnpar >= 200 && vpargan > (vnpar / 4) && vegas && initcpu >= minrec2) {
						Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_ganar_en_partidas_vegas_SL));
					}
					if (npar >= 200 && pargan > (npar / 2) && !vegas && initcpu >= minrec1) {
						Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlockImmediate(getString(R.string.achievement_ganar_en_partidas_clasicas_SL));
					}
				}
			}
		}

		// Score records apply to classic games only; Vegas scores are not recorded here.
		if (!demostracion && logrado) {
			if (!vegas) {
				if (puntos>mejpto) mejpto = puntos; if (puntos>spmejpto) spmejpto = puntos; if (puntos>pmejpto) if (isSignedIn() && leido==0 && initcpu>=minrec1 && pmejpto==defrec2) { Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard_mejor_puntuacion_SL), puntos); } else { pmejpto = puntos; }
			}
		}

	// A demo ends here: no records, no dialog, and the screen closes.
	if (demostracion) { salir(); return; }

	// guardrecords runs only for counted games.
	if (logrado) guardrecords(true);

	// Only a win shows a dialog here; after a loss the callers exit by themselves.
	if (ganado) {
		builder = new AlertDialog.Builder(this); builder.setMessage(Mensaje).setCancelable(false)
			.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int id) {
					salir();
				}
				});
		alertDialog = builder.create();   
		if (!isFinishing()) alertDialog.show(); 
		}

	}

    /**
     * Starts a fresh deal. With resetfav it also clears the selection highlight, hides every
     * column view and redraws all piles and labels; without it (loading) the redraw is left to
     * carga.
     */
    public void nuevo3(boolean resetfav) {
        int j;
        // The highlight must be cleared before nuevo2 replaces the cards, while selc and ncm still
        // describe the old layout.
        if (resetfav && selm != -1 && selc != -1) {
            for (j = selc; j < ncm[selm]; j++) {
                setBackgroundEmpty(Icartasm[selm][j]);
            }
        }
        nuevo2(true);
        if(resetfav) {
            selm = selc = -1;
            for (int i = 0; i < nmonts; i++) {
                for (j = 0; j < i+pbaraja/4; j++) {
                    Icartasm[i][j].setVisibility(View.GONE);
                    Icartasm[i][j].setEnabled(false);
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
     * Decides whether no useful move is left. It returns true at once when all foundations are
     * full; otherwise it scans reachable stock and waste cards, column runs and foundation tops,
     * clearing end on each promising move. With actualizarrec it also writes the first move found
     * as a hint into recm/recc/recd and opens no dialog; without it a stuck game opens the
     * lost-game dialog, and suma goes to ganpar if the loss is accepted.
     */
    private boolean esfinal(boolean actualizarrec, boolean suma) {
        int i, j;
        boolean end, rey;
        rey = false;
        end = true;
        for(i=0;i<4;i++) {
            if(maxf[i] < pbaraja/4) end = false;
        }
        if(end) return true;

        end = true;
        // Stock cards counted as reachable: all in draw-one, but in draw-three only those a
        // multiple of three past ncartas, plus the last. Once a reachable king is seen, any empty
        // column checked afterwards counts as a useful target.
        for(i=ncartas;i<pbaraja;i++) {
            if(dartrio && i != pbaraja - 1 && (i-ncartas)%3 != 0) continue;
            if(carta[i].valor==pbaraja/4) rey=true;
            if(carta[i].valor==maxf[carta[i].palo-1]+1) end=false;
            for(j=0;j<nmonts;j++) {
                if(ncm[j]>0) {
                    // Colour rule used throughout: palo>2 || other>2 and palo<3 || other<3 both
                    // pass only when one card is red (1-2) and the other black (3-4), e.g. 2 and 3
                    // pass, 1 and 2 fail.
                    if(carta[i].valor==cartam[j][ncm[j]-1].valor-1) {
                        if(carta[i].palo>2 || cartam[j][ncm[j]-1].palo>2) {
                            if(carta[i].palo<3||cartam[j][ncm[j]-1].palo<3) {
                                end = false;
                            }
                        }
                    }
                } else if(rey) end = false;
            }
        }
        // As a hint, a useful stock card points at the stock (recc 100).
        if(!end && actualizarrec) {
            recc = 100;
        }
        for(i=0;i<ncdes;i++) {
            // Waste cards counted: only the top on the last Vegas pass; in draw-three every third
            // card from the bottom plus the top; otherwise every card.
            if(((vegas && (!dartrio || vuelta == 3)) || (dartrio && (i + 1) % 3 != 0)) && i != ncdes - 1) continue;
            if(cardes[i].valor==pbaraja/4) rey=true;
            if(cardes[i].valor==maxf[cardes[i].palo-1]+1) end=false;
            for(j=0;j<nmonts;j++) {
                if(ncm[j]>0) {
                    if(cardes[i].valor==cartam[j][ncm[j]-1].valor-1) {
                        if(cardes[i].palo>2 || cartam[j][ncm[j]-1].palo>2) {
                            if(cardes[i].palo<3||cartam[j][ncm[j]-1].palo<3) {
                                end = false;
                            }
                        }
                    }
                } else if(rey) end = false;
            }
            if(!end && actualizarrec && recc==-1) {
                // The first useful waste card sets the hint: recc 10 when it is the top, else 100,
                // the stock.
                if(i==ncdes-1)	recc=10;
                else 			recc=100;
            }
        }
        if(!end && recc == -1 && actualizarrec) recc=100;
        int k,l;
        for(i=0;i<nmonts;i++) {
            if(ncm[i]>0) {
                // A king as first face-up card over face-down ones is worth moving, so it also
                // makes empty columns useful.
                if(cartam[i][descm[i]].valor==pbaraja/4 && descm[i]>0) rey=true;
                if(cartam[i][ncm[i]-1].valor==maxf[cartam[i][ncm[i]-1].palo-1]+1) {
                    if(actualizarrec) {
                        recm = i;
                        recc = ncm[i]-1;
                        recd = 100 * cartam[i][ncm[i] - 1].palo;
                    }
                    end = false;
                }
                for(j=0;j<nmonts;j++) {
                    if(ncm[j]>0) {
                        // A column's only face-up card going onto another column always counts,
                        // since moving it uncovers a face-down card or empties the column.
                        if(ncm[i]-1 == descm[i]){
                            if(cartam[i][ncm[i]-1].valor==cartam[j][ncm[j]-1].valor-1) {
                                if(cartam[i][ncm[i]-1].palo>2 || cartam[j][ncm[j]-1].palo>2) {
                                    if(cartam[i][ncm[i]-1].palo<3||cartam[j][ncm[j]-1].palo<3) {
                                        if(actualizarrec) {
                                            recm = i;
                                            recc = ncm[i] - 1;
                                            recd = j;
                                        }
                                        end = false;
                                    }
                                }
                            }
                        }
                        // A run starting at row k counts only if it frees something: the card
                        // above it could then go up, k is the first face-up card, or k is row 0
                        // and a king is available for the emptied column.
                        for(k=descm[i];k<ncm[i];k++) {
                            if(cartam[i][k].valor==cartam[j][ncm[j]-1].valor-1) {
                                if(cartam[i][k].palo>2 || cartam[j][ncm[j]-1].palo>2) {
                                    if(cartam[i][k].palo<3||cartam[j][ncm[j]-1].palo<3) {
                                        if(k>0 && cartam[i][k-1].valor==maxf[cartam[i][k-1].palo-1]+1) end=false;
                                        if(k==0 && rey) end=false;
                                        if(k==descm[i]) end=false;
                                        if(!end && recc==-1 && recm==-1 && actualizarrec) {
                                            recm = i;
                                            recc = k;
                                            recd = j;
                                        }
                                    }
                                }
                            }
                        }
                    } else if(rey) end=false;
                }
            }
        }
        // Foundation tops that could come back down: for foundations past 2 whose top fits an
        // opposite-colour column top, lowering it counts when a card of value maxf-1 and the other
        // colour is waiting (in a column run, or in stock or waste once maxf>3), another column
        // top has the same value and colour, or an opposite-colour foundation stands at maxf-1.
        for(i=0;i<4;i++) {
            if(maxf[i]>2) {
				for(j=0; j < nmonts; j++) {
					if(ncm[j] > 0) {
						if (maxf[i] == ncmTopValor(j) - 1) {
							if (i + 1 <= 2 || cartam[j][ncm[j] - 1].palo <= 2) { //si son opuestos colores
								if (i + 1 >= 3 || cartam[j][ncm[j] - 1].palo >= 3) {
									for (l = 0; l < nmonts; l++) { //recorremos las columnas 
										for (k = descm[l]; k < ncm[l]; k++) {
											if (cartam[l][k].valor == maxf[i] - 1
													&& (cartam[l][k].palo > 2 || i + 1 > 2) //si son opuestos colores
													&& (cartam[l][k].palo < 3 || i + 1 < 3)) {
												if (k > 0) {
													if (k != descm[l]) {
														if (cartam[l][k].palo - 1 != i) {
															if (cartam[l][k - 1].valor == maxf[cartam[l][k - 1].palo - 1] + 1) {
																end = false;
															}
														}
													} else end = false;
												}
												if (k == 0 && rey) {
													end = false;
												}
											}
										}
									}
									if (maxf[i] > 3) {
										for (l = ncartas; l < pbaraja; l++) {
											if (dartrio && l != pbaraja - 1 && (l - ncartas) % 3 != 0) continue;
											if (carta[l].valor == maxf[i] - 1
													&& (carta[l].palo > 2 || i + 1 > 2) //si son opuestos colores
													&& (carta[l].palo < 3 || i + 1 < 3)) {
												end = false;
											}
										}
										for (l = 0; l < ncdes; l++) {
											if ((vegas && (!dartrio || vuelta == 3) || (dartrio && (l + 1) % 3 != 0)) && l != ncdes - 1) continue;
											if (cardes[l].valor == maxf[i] - 1
													&& (cardes[l].palo > 2 || i + 1 > 2) //si son opuestos colores
													&& (cardes[l].palo < 3 || i + 1 < 3)) {
												end = false;
											}
										}
									}
									for (l = 0; l < nmonts; l++) {
										if (ncm[l] > 0 && j != l && maxf[i] == cartam[l][ncm[l] - 1].valor && (i + 1 <= 2 && cartam[l][ncm[l] - 1].palo <= 2 || i + 1 >= 3 && cartam[l][ncm[l] - 1].palo >= 3)) {
											end = false;
										}
									}
									for (l = 0; l < 4; l++) {
										if (maxf[l] == maxf[i] - 1 && maxf[l] > 2 && (i + 1 > 2 || l + 1 > 2) && (i + 1 < 3 || l + 1 < 3)) {
											end = false;
										}
									}
									if (!end && recc == -1 && recm == -1 && actualizarrec) {
										recm = (i + 1) * 100;
										recc = -1;
										recd = j;
									}
								}
							}
						}
					} else {
						// An empty column beside a full foundation: taking its king down counts
						// when an opposite-colour queen is reachable, another column's top is a
						// king of the same colour, or an opposite-colour foundation stands at 12.
						if(maxf[i]==pbaraja/4) {
							boolean mfrey = false;
							for (l = ncartas; l < pbaraja; l++) {
								if (dartrio && l != pbaraja - 1 && (l - ncartas) % 3 != 0) continue;
								if(carta[l].valor==pbaraja/4-1
										&&(carta[l].palo>2 || i+1>2) //si son opuestos colores
										&&(carta[l].palo<3||i+1<3)) mfrey=true;
							}
							for(l=0;l<ncdes;l++) {
								if((vegas && (!dartrio || vuelta==3) || (dartrio && (l+1)%3!=0)) && l!=ncdes-1) continue;
								if(cardes[l].valor==pbaraja/4-1
										&&(cardes[l].palo>2 || i+1>2) //si son opuestos colores
										&&(cardes[l].palo<3 ||i+1<3)) mfrey=true;
							}
							for(l=0;l<nmonts;l++) {
								if(ncm[l]>0 && cartam[l][descm[l]].valor==maxf[i]-1
										&&(cartam[l][descm[l]].palo>2 || i+1>2) //si son opuestos colores
										&&(cartam[l][descm[l]].palo<3||i+1<3)) mfrey=true;
							} if(mfrey) end = false;
							for(l=0;l<nmonts;l++) {
								if(ncm[l]>0 && j != l && maxf[i]==cartam[l][ncm[l]-1].valor){
									if(i+1<=2 && cartam[l][ncm[l]-1].palo<=2 || i+1>=3 && cartam[l][ncm[l]-1].palo>=3) {
										end = false;
									}
								}
							}
							for(l=0;l<4;l++) {
								if(maxf[l]==maxf[i]-1) {
									if(i+1<=2 && l+1>=3 || i+1>=3 && l+1<=2) end = false;
								}
							} if(!end && recc==-1 && recm==-1 && actualizarrec ) {
								recm = (i + 1) * 100;
								recc = -1;
								recd = j;
							}
						}
					}
				}
            }
        }
        // For the player, a stuck game opens the lost-game dialog: the positive button only turns
        // the waste over when the stock is empty, the waste is not and a pass is left, otherwise
        // it just closes; the negative button records the loss through ganpar and leaves.
        if(!actualizarrec) {
            if (end) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.pierdespartida))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if(ncartas==pbaraja && ncdes>0){
                                    if(!vegas || (dartrio && vuelta!=3))
                                        pasamonton();
                                }
                            }
                        });
                builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ganpar(suma,false);
                        salir();
                    }
                });
                alertDialog = builder.create();
                if (!isFinishing()) alertDialog.show();
            }
        }
        return end;
    }

    /**
     * Value of the top card of column j; the column must not be empty.
     */
    private int ncmTopValor(int j) {
        return cartam[j][ncm[j]-1].valor;
    }

    /**
     * Removes the selection highlight wherever selm/selc point (column run, foundation or waste
     * top) and clears the selection.
     */
    private void borrasel() {
		int i;
		if(selm!=-1 && selc!=-1) {
		    for (i = selc; i < ncm[selm]; i++) setBackgroundEmpty(Icartasm[selm][i]);
        } else if(selm!=-1) setBackgroundEmpty(Icartasf[selm/100-1]);
		else if(selc==10) setBackgroundEmpty(Idescusup);
		selm = selc = -1;
    }

	/**
	 * Removes the hint highlights: the source by the same code as a selection, with the stock
	 * front as the fallback branch, and the target column's top (row 0 when empty) or foundation;
	 * then clears the hint.
	 */
	private void borrarec() {
        int i;
		if(recm!=-1 && recc!=-1) {
		    for(i=recc;i<ncm[recm];i++) {
		        setBackgroundEmpty(Icartasm[recm][i]);
            }
        } else if(recm!=-1) {
            setBackgroundEmpty(Icartasf[recm/100-1]);
        } else if(recc==10) {
            setBackgroundEmpty(Idescusup);
        } else {
            setBackgroundEmpty(Imontonsup);
        }
		if(recd>=0 && recd<10) {
            if(ncm[recd] > 0) setBackgroundEmpty(Icartasm[recd][ncm[recd]-1]);
            else setBackgroundEmpty(Icartasm[recd][0]);
        } else if(recd>=100) {
            setBackgroundEmpty(Icartasf[recd/100-1]);
        }
		recm = recc = recd = -1;
	}

    /**
     * Auto-moves every playable card to the foundations. The waste top is tried first, then the
     * columns are swept until a full pass moves nothing. Returns true when a card went up: the win
     * and the end of the game are then already checked.
     */
    private boolean ad1() {
        boolean hecho, hecho2;
        int i;
        int cont=0;
        boolean quitartrio = false;
        borrarec();
        borrasel();
        // Outer loop: try the waste top, then sweep the columns until a sweep moves nothing; it
        // repeats while something moved, but stops after a pass in which a waste card went up with
        // no trio count left (quitartrio).
        do {
            hecho = false;
            if(ncdes>0) {
                i = cardes[ncdes-1].palo;
                if (cardes[ncdes-1].valor==maxf[i-1]+1) {
                    hecho = true;
                    cont++;
                    // cont numbers the steps of this chain; deshacer keeps undoing while num is
                    // above 1, so one undo takes back the whole chain.
                    undo = new tundo(1002, 1999 + i, cont, false, 10, ctrio, undo);
                    maxf[i-1]++;
                    ncdes--;
                    if(ctrio>0) this.ctrio--;
                    else quitartrio = true;
                    movs++;
                    if(vegas) puntos+=5;
                    else puntos+=10;
                }
            }
            do {
                hecho2 = false;
                for (i = 0; i < nmonts; i++) {
                    if (ncm[i] > descm[i] && ncm[i] > 0) {
                        if (cartam[i][ncm[i] - 1].valor == maxf[cartam[i][ncm[i] - 1].palo - 1] + 1) {
                            hecho = true;
                            hecho2 = true;
                            cont++;
                            // During the sweep ncm > descm keeps face-down cards from being taken;
                            // desc records that this card was the only face-up one, and the flip
                            // itself happens after the loop.
                            undo = new tundo(i * 100, 1999 + cartam[i][ncm[i] - 1].palo, cont,  ncm[i]-1==descm[i] && descm[i]>0, 10, -1, undo);
                            maxf[cartam[i][ncm[i] - 1].palo - 1]++;
                            ncm[i]--;
                            movs++;
                            if(vegas) puntos+=5;
                            else puntos+=10;
                        }
                    }
                }
            } while(hecho2);
        } while((ctrio > 1 || !quitartrio) && hecho);
        // Each column left with only face-down cards turns its top card up, 5 points in classic
        // play.
        if(cont>0) {
            for (i = 0; i < nmonts; i++) {
                if(ncm[i]==descm[i] && descm[i]>0) {
                    this.descm[i]--;
                    if(!vegas) puntos+=5;
                }
            }
            dcardes();
            partida();
            psonido(R.raw.baza);
            dcarf(true);
            // With the stock empty and either the last Vegas pass reached or an empty waste,
            // esfinal checks whether the game is over and may ask to give up.
            if(ncartas==pbaraja && ((vegas && (!dartrio || vuelta==3)) || ncdes==0)){
                esfinal(false,true);
            }
        }
        dcarmes();
        return cont>0;
    }

    /**
     * Moves the card at row posc of column posm to foundation posf when it is the column's top and
     * continues that foundation; posf is not compared with the card's suit, so callers pass the
     * suit minus one. Scores 10 (5 in Vegas), plus 5 in classic play for turning a card up.
     */
    public boolean montonfinal(int posm, int posc, int posf, boolean mostrarerr) {
		if(cartam[posm][posc].valor==maxf[posf]+1 && posc==ncm[posm]-1) {
			undo = new tundo(posm * 100, posf + 2000, 1, posc == descm[posm] && descm[posm]>0, -1, -1, undo);
            maxf[posf]++;
            movs++;
            if(vegas) puntos+=5;
            else puntos+=10;
            psonido(R.raw.baza);
            ncm[posm] = posc;
            if(posc==descm[posm] && descm[posm]>0) {
                this.descm[posm]--;
                if(!vegas) puntos+=5;
            } if(subirauto && ad1()) return true;
            dcarmes();
            dcarf(true);
            if(ncartas==pbaraja && ((vegas && (!dartrio || vuelta==3)) || ncdes==0)){
                esfinal(false,true);
            }
            return true;
        } else if(mostrarerr) {
			psonido(R.raw.error);
		}
		return false;
    }

    /**
     * Sends the selected column card to its own suit's foundation, clearing the run's highlight
     * first; false for an empty column or a refused move.
     */
    private boolean ad2(boolean mostrarerr) {
        int f;
		if(ncm[selm]>0) {
		    for(int j=selc;j<ncm[selm];j++) {
                setBackgroundEmpty(Icartasm[selm][j]);
            }
            f = cartam[selm][selc].palo -1;
			return montonfinal(selm,selc,f,mostrarerr);
		} else return false;
    }

	/**
	 * A selected foundation cannot be sent up: error sound and its highlight cleared.
	 */
	private void ad3() {
		psonido(R.raw.error);
		setBackgroundEmpty(Icartasf[selm/100-1]);
	}

	/**
	 * Sends the waste top to its suit's foundation, with the same scoring and auto-play as a
	 * column card; the caller must ensure the waste is not empty.
	 */
	private boolean ad4(boolean mostrarerr) {
		int f = cardes[ncdes-1].palo -1;
		if(cardes[ncdes-1].valor==maxf[f]+1) {
		    selc = -1;
		    undo = new tundo(1002, 1999 + cardes[ncdes-1].palo, 1, false, 10, ctrio, undo);
            maxf[f]++;
            movs++;
            if(vegas) puntos+=5;
            else puntos+=10;
            psonido(R.raw.baza);
            ncdes--;
            if(ctrio>0) this.ctrio--;
            if(subirauto && ad1()) return true;
            dcardes();
            dcarf(true);
            if(ncartas==pbaraja && ((vegas && (!dartrio || vuelta==3)) || ncdes==0)){
                esfinal(false,true);
            }
			return true;
        } else if(mostrarerr) {
			psonido(R.raw.error);
		}
		return false;
    }

	/**
	 * Drives every touch on card views and the felt: a press starts a double-tap move or a
	 * possible drag, movement past a small threshold turns it into a drag of Imover, and release
	 * drops it on a column or foundation or ends as a click or long click. Returning true keeps
	 * the whole gesture on the touched view.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Multi-touch and touches during the deal are swallowed.
		if (event.getPointerCount()>1||pnuevo)
			return true;

		int ds; //distancia de pulsación para no considerar long click
		// Drag threshold of about 0.03 inch: xdpi 420 gives 12+1 = 13 px, never below 3.
		ds=(int)(0.03*getResources().getDisplayMetrics().xdpi)+1;
		if (ds<3) ds=3;
		// A press on the felt itself: a second press within 300 ms, in one-tap or
		// double-tap-to-foundation mode, sends every playable card up through ad1.
		if (event.getAction()==MotionEvent.ACTION_DOWN&&view.getId()==R.id.LayoutP){
		 //pinche en un hueco vacío
			if (event.getEventTime()-antt<300&&antid==R.id.LayoutP&&(uclick||dclickfinal)){ //doble pulsación en un hueco vacío
				ad1();
			}
		 antt=event.getEventTime();
		 antid=R.id.LayoutP;
		 
		 movida=false;
		 ordenadas=false;
		 antx=event.getX();
		 anty=event.getY();
		 return true;
		 }
		
		if (event.getAction()==MotionEvent.ACTION_DOWN){ //pulsación o potencial arrastre
				
			// A second press on the same view within 300 ms without a drag is a double tap; any
			// other press may start a drag.
			if (event.getEventTime()-antt<300&&(antid==view.getId())&&!movida){
			 //en caso de pulsación corta, es click
				if (mov!=-1) {
					// A drag image left from the first press is put away and the hidden cards
					// shown again.
					if (movida){
						if (mov<1000) Icartasm[mov/100][mov-(mov/100)*100].setVisibility(View.VISIBLE);
						else if (mov==1002) Idescusup.setVisibility(View.VISIBLE);
						Imover.setVisibility(View.GONE);
					}
					mov=-1;
				}

				boolean dc=false;

				
				if ((dclickesc||dclickfinal)){
					borrasel();
					borrarec();
					ordenadas=true;
					
					// The view id gives the selection: col*100+row for a column card (dropped when
					// the column is empty), 1002 or 1003 for the waste.
					if (view.getId()<1000){
						selm=view.getId()/100;
						if (ncm[selm]>0) selc=view.getId()-selm*100;
						else selm=-1;
					}
					else if (view.getId()==1002||view.getId()==1003){
						selm=-1;
						selc=10;
					}
				}
				
				//doble pulsación corta
				if (dclickfinal){ //mover hacia las casas
					// Double tap to a foundation: a column card goes through ad2 and the waste top
					// through ad4; another selected source only gets ad3's error sound.
					if (selm!=-1){ //un montón de cartas vistas
						if (selc!=-1){ //por lo menos una carta vista
							dc=ad2(false);
						} else { //montón vacío, no se puede
							ad3();
						}
					}
          else if (selc==10 && ncdes>0) { //hay descarte
							dc=ad4(false);
          }
				} 

				
				if (!dc&&dclickesc){ //mover hacia los montones

					if (selm!=-1){ //un montón de cartas vistas
						if (selc!=-1){ //por lo menos una carta vista
							boolean encontrado=false;
							int descc,compcl=-1;
							// descc walks up from the top while each card above is one higher and
							// of the other colour, bounded by selc and the first face-up card, so
							// it ends at the start of the movable run.
							descc=ncm[selm]-1;
							//comprobamos si se puede mover como desconocido, o si al menos la última no se puede
								for (int i=ncm[selm]-1;i>=Math.max(descm[selm],selc);i--){ //i apunta por la que empezamos
									if (i==descc-1&&cartam[selm][i].valor==cartam[selm][descc].valor+1&&((cartam[selm][i].palo>2)||(cartam[selm][descc].palo>2))&&((cartam[selm][i].palo<3)||(cartam[selm][descc].palo<3))){
										descc=i;
										continue;
									}
								}
							//comprobamos si se sabe mover como conocido
								ordenadas=true;
								// A tapped card before the run's start cannot move: the error
								// sounds here, and dc=true keeps the final check from sounding it
								// again.
								if (descc>selc){ //podemos mover desde descc
										
									for (int i=selc;i<ncm[selm];i++){
										setBackgroundEmpty(Icartasm[selm][i]);
									}
									dc=true; 
									psonido(R.raw.error);
									
								} else {
									// Target: a column whose top is one higher and of the other
									// colour, preferring the one with fewest cards; failing that,
									// the first empty column if the card is a king.
									for (int i=0;i<nmonts;i++){
										if (ncm[i]>0&&cartam[selm][selc].valor==cartam[i][ncm[i]-1].valor-1
										&&((cartam[selm][selc].palo>2)||(cartam[i][ncm[i]-1].palo>2))
										&&((cartam[selm][selc].palo<3)||(cartam[i][ncm[i]-1].palo<3))){
											//miramos si i es válido y tiene menos cartas de largo
											if (!encontrado){
												encontrado=true;
												compcl=i;
											}
											else if (ncm[i]<ncm[compcl]) compcl=i;
																						
										}
									}
									if (!encontrado){
										for (int i=0;i<nmonts;i++) if (!encontrado&&ncm[i]==0&&cartam[selm][selc].valor==pbaraja/4){
											encontrado=true; //estamos reutilizando la varible encontrado para comprobar montones vacíos
											compcl=i;
										}
									}
									if (encontrado){
										muevemonton(selm,selc,compcl, false);
										dc=true;
									}
								}
						
						}
					} else { //revisar descarte
							  // The waste top uses the same target search as a column card.
							  if (selc==10&&ncdes>0){
								boolean encontrado=false;
								int compcl=-1;
								for (int i=0;i<nmonts;i++)
									if (ncm[i]>0&&cardes[ncdes-1].valor==cartam[i][ncm[i]-1].valor-1
									&&((cardes[ncdes-1].palo>2)||(cartam[i][ncm[i]-1].palo>2))
									&&((cardes[ncdes-1].palo<3)||(cartam[i][ncm[i]-1].palo<3))){
										if (!encontrado){
											encontrado=true;
											compcl=i;
										}
										else if (ncm[i]<ncm[compcl]) compcl=i;
									}
								if (!encontrado){
									for (int i=0;i<nmonts;i++) if (!encontrado&&ncm[i]==0&&cardes[ncdes-1].valor==pbaraja/4){
										encontrado=true; //estamos reutilizando la varible encontrado para comprobar montones vacíos
										compcl=i;
									}

								}
								if (encontrado){
									descumonton(compcl, false);
									dc=true;
								}
							 }
					}
				}

				
				//terminado de intentar pasar una secuencia a las casilla o a otro montón en la doble pulsación
				if (dclickfinal||dclickesc){
					// A double tap never leaves a selection; a successful move redraws the columns
					// and anything else sounds the error.
					selm=-1;
					selc=-1;
					if (dc) dcarmes();
					else psonido(R.raw.error);

				}
			}
			else {
			 //pulsación larga, es arrastre
				Imover.setElevation(10);
			 
				// First press: remember which view may be dragged and build its image; mov becomes
				// -1 when nothing movable is under the finger.
				movida=false;
				mov=view.getId();
				antx=event.getX();
				anty=event.getY();
				
			 
				Bitmap bmover = null;
				int i,cmin=0;
				if (mov<1000){
					if (ncm[mov/100]>=0){ //comprobamos cuantas cartas son movibles: contiguas y con color alternado
						cmin=ncm[mov/100]-1;
						// cmin is the start of the alternating descending run ending at the top,
						// bounded by the pressed row, so it equals that row whenever a drag is
						// allowed.
						for (i=ncm[mov/100]-1;i>=Math.max(descm[mov/100],mov-(mov/100)*100);i--){ //i apunta por la que empezamos
							if (i==cmin-1&&cartam[mov/100][i].valor==cartam[mov/100][cmin].valor+1&&((cartam[mov/100][i].palo>2)||(cartam[mov/100][cmin].palo>2))&&((cartam[mov/100][i].palo<3)||(cartam[mov/100][cmin].palo<3))){
								cmin=i;
								continue;
							}
						}
					}
					
					if (ncm[mov/100]==0||(mov-(mov/100)*100<cmin&&ncm[mov/100]>=0)) mov=-1; //no podemos mover
					else {
						//creamos el bitmap para la carta movida
						posx=cartamx[mov/100][mov-(mov/100)*100];
						posy=cartamy[mov/100][mov-(mov/100)*100];
						// The image spans the run from the pressed card to the top at their
						// laid-out offsets, e.g. three cards 40 px apart give altoc+80, and each
						// card is drawn at its offset from the first.
						bmover = Bitmap.createBitmap(anchoc, altoc+(cartamy[mov/100][ncm[mov/100]-1]-cartamy[mov/100][cmin]), Bitmap.Config.ARGB_8888); //todas las cartas, pero con una de alto si es única
						Canvas c = new Canvas(bmover);
						for (i=cmin;i<=ncm[mov/100]-1;i++){ //las es transparente por defecto, así que no habrá problema con las cartas por debajo
							c.drawBitmap(bitcarta(cartam[mov/100][i].palo,cartam[mov/100][i].valor),0, cartamy[mov/100][i]-cartamy[mov/100][cmin], new Paint());
						}
					}
				} else if (mov==1002){
					if (ncdes==0) mov=-1; //descarte vacío		
					else {
						posx=cardesx;
						posy=cardesy;						
						bmover = bitcarta(cardes[ncdes-1]);
					}
				} else if (mov>=2000){
					 // Foundation: its top card; an empty foundation cannot be dragged.
					 if (maxf[mov-2000]==0) mov=-1; //casa vacía
					    else {
					    	posx=cartafx[mov-2000];
							posy=cartafy[mov-2000];
							bmover = bitcarta(mov-2000+1,maxf[mov-2000]);
					    }

				} else {
					mov=-1;
				}
				
				// Imover is sized to the image and placed over the source, but stays hidden until
				// the pointer moves past the threshold.
				if (mov!=-1){
					Imover.getLayoutParams().width=bmover.getWidth();
				    Imover.getLayoutParams().height=bmover.getHeight();
					Imover.setImageBitmap(bmover);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) Imover.getLayoutParams();
				    params.setMargins((int) posx+cpad, (int) posy+cpad, 0, 0);
				}
				ordenadas=false;

			} 
			// Stored so the next press can be recognised as a double tap on the same view.
			antt=event.getEventTime();
			antid=view.getId();
		}
		 else if (event.getAction()==MotionEvent.ACTION_MOVE){
		 //es un arrastre
			if (mov!=-1){
			 if (mov>=0){
			 	// The first move past ds starts the drag: the image appears, hint and selection
			 	// clear, and the source is hidden, with row 0 swapped for the gray empty-column
			 	// image instead and a foundation showing its card below.
			 	if (!movida&&(Math.abs(event.getX()-antx)>ds||Math.abs(event.getY()-anty)>ds)){
			 		Imover.setVisibility(View.VISIBLE);
			 		borrarec();
					borrasel();
					if (mov<1000) {
						int i=mov-(mov/100)*100;
						while (i<ncm[mov/100]){
							if (i>0) Icartasm[mov/100][i].setVisibility(View.GONE);
							i++;
						}
						if (mov-(mov/100)*100==0) Icartasm[mov/100][0].setImageResource(R.drawable.gray);
					} else if (mov==1002) {
						Idescusup.setVisibility(View.GONE);						
					} else if (mov>=2000) {

						if (maxf[mov-2000]==1) Icartasf[mov-2000].setImageBitmap(bgrayf[mov-2000]);
				    	else Icartasf[mov-2000].setImageBitmap(bitcarta(mov-2000+1, maxf[mov-2000]-1));
					}
			 		movida=true;
			 	}
				// Pointer deltas between consecutive events move the image, so the touched view's
				// own coordinate frame does not matter.
				posx+=event.getX()-antx;
				posy+=event.getY()-anty;
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) Imover.getLayoutParams();
			    params.setMargins((int) posx+cpad, (int) posy+cpad, 0, 0);
	       
			    RelativeLayout v=(RelativeLayout) findViewById(R.id.LayoutP); 
			    v.requestLayout();
			    v.invalidate();
			}
			 antx=event.getX();
			 anty=event.getY();
			}
			return true;
		 } else if (event.getAction()==MotionEvent.ACTION_UP){
		 //soltar para cumplir (o no) la promesa
	    	 if (mov!=-1){
	    		 if (movida){
	    			 Boolean sincolocar=true;
	    			 Imover.setVisibility(View.GONE);
	    			 int mov1;
	    			 int omov=-1,omovx=10; //10 identifica el descarte
	    			 // Source in selection code: column and row, -1 with 10 for the waste, or
	    			 // (f+1)*100 with -1 for foundation f, so click can run the move as if the
	    			 // player had tapped source and then target.
	    			 if (mov<1000){
	    				 omov=mov/100;
	    				 omovx=mov-(mov/100)*100;
	    			 } else if (mov==1002) omov=-1;
	    			 else {
	    				 if (mov>=2000) {
	    					 omov=mov-2000+1;
	    					 omov*=100;
	    				 }
	    				 omovx=-1;
	    			 }
	    			 
	    			 //vemos en qué montón se puede colocar
	    			 for (int i=0;i<nmonts;i++) if (i!=omov&&sincolocar){
	    				 if (ncm[i]==0) mov1=0;
	    				 else mov1=ncm[i]-1;
	    				 if ((posx>cartamx[i][mov1]&&posx<cartamx[i][mov1]+cpad+anchoc/2)
	    	    				 ||(posx+anchoc+cpad*2>cartamx[i][mov1]+cpad+anchoc/2&&(posx+anchoc+cpad*2<cartamx[i][mov1]+anchoc+cpad*2))){
	    	    			 if ((posy>cartamy[i][mov1]&&posy<cartamy[i][mov1]+cpad+altoc/2)
	    	        				 ||(posy+altoc+cpad*2>cartamy[i][mov1]+cpad+altoc/2&&(posy+altoc+cpad*2<cartamy[i][mov1]+altoc+cpad*2))){
	    	    				 	selm=omov;
	    	   					 	selc=omovx;	    
	    	   					 	// Once a source is selected, click uses only the column part
	    	   					 	// of this id.
	    	   					 	click(i*100+i);
	    	    					sincolocar=false;					 
	    	    			 }
	    				 }
	    			 }
	    			 //vemos en qué casilla se puede colocar
	    			 if (sincolocar) for (int i=0;i<4;i++){
	    				 if ((posx>cartafx[i]&&posx<cartafx[i]+cpad+anchoc/2)
	    	    				 ||(posx+anchoc+cpad*2>cartafx[i]+cpad+anchoc/2&&(posx+anchoc+cpad*2<cartafx[i]+anchoc+cpad*2))){
	    	    			 if ((posy>cartafy[i]&&posy<cartafy[i]+cpad+altoc/2)
	    	        				 ||(posy+altoc+cpad*2>cartafy[i]+cpad+altoc/2&&(posy+altoc+cpad*2<cartafy[i]+altoc+cpad*2))){
	    	    				 // Foundations accept drops from columns and the waste only; a
	    	    				 // foundation dropped on another one sounds the error and on
	    	    				 // itself does nothing.
	    	    				 if (mov!=1002&&(mov>=1000)) {
	    	    					 if (mov-2000!=i)
	    	    						 psonido(R.raw.error);
	    	    				 }
	    	    				 else {
		    	    				 selm=omov;
		   					 		 selc=omovx;
	   						 		 click(i+2000);
	   						 		 sincolocar=false;
	    	    				 }
	    					
	    	    			 }
	    				 }
	    			 }
	    			 // An unplaced drop restores what the drag had hidden.
	    			 if (sincolocar){
	    				 if (mov<1000) dcarmes();
	    				 else if (mov==1002) Idescusup.setVisibility(View.VISIBLE);
	    				 else Icartasf[mov-2000].setImageBitmap(bitcarta(mov-2000+1, maxf[mov-2000]));
	    			 }
	    			 
	    		 }
	    		 mov=-1;
	    	 }
	    	 //click o doble click con pulsación
	    	 if (!ordenadas&&!movida){
	    		 if ((Math.abs(event.getX()-antx)<=ds)&&(Math.abs(event.getY()-anty)<=ds)){
	    			 if (event.getEventTime()-antt>700)
	    				 view.performLongClick(); 
	    			 else
	    				 view.performClick();
	    		 } else if (view.getId()==1001){
	    			 view.performClick();
	    		 }
	    	 }
	    	 movida=false;
		 } 
		 return true;
	}

	//inicia un nuevo juego
	public void nuevo(boolean cargando) {
		
				// Vegas starts at -52, one point per card, classic at 0; the clock, move count and
				// pass number restart too.
				if (vegas) puntos=-52;
				else puntos=0;
				movs=0;
				tiempo=0;
				vuelta=1;
		
		// When loading, nuevo3 still deals but skips the redraw, which carga does after replacing
		// the cards.
		nuevo3(!cargando);                           

		// Input stays blocked for 500 ms while the black cover is up; the posted job lifts both.
		pnuevo=true;

		HandlerI.postDelayed(new Runnable() {
	         @Override
	         public void run(){
	        	 pnuevo=false;
	        	 findViewById(R.id.blackLayout).setVisibility(View.GONE);
	         }
	    }, 500);

	}

	/**
	 * Draws bmp2 over bmp1, both stretched to card size, into a new bitmap; onCreate uses it for
	 * the decorated card back.
	 */
	public Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
	    Bitmap bmOverlay = Bitmap.createBitmap(anchoc, altoc, bmp1.getConfig());
	    Paint paint = new Paint();
	    paint.setFlags(Paint.FILTER_BITMAP_FLAG);
	    
		Matrix m1 = new Matrix(); 
		m1.postScale((float)(anchoc*1.0/bmp1.getWidth()), (float)(altoc*1.0/bmp1.getHeight()));
		Matrix m2 = new Matrix();
		m2.postScale((float)(anchoc*1.0/bmp2.getWidth()), (float)(altoc*1.0/bmp2.getHeight()));
		
		Canvas canvas = new Canvas(bmOverlay);

	    canvas.drawBitmap(bmp1, m1, paint);
	    canvas.drawBitmap(bmp2, m2, paint);
	    return bmOverlay;
	}
	
	/**
	 * Cached face of a card; value must be 1-13 and suit 1-4, or the index falls outside bcarta.
	 */
	Bitmap bitcarta(tcarta carta){
		if (bcarta[carta.valor-1][carta.palo-1]==null) bcarta[carta.valor-1][carta.palo-1]=cbitcarta(carta.palo,carta.valor);
		return bcarta[carta.valor-1][carta.palo-1];
	}

	Bitmap bitcarta(int palo,int valor){
		if (bcarta[valor-1][palo-1]==null) bcarta[valor-1][palo-1]=cbitcarta(palo,valor);
		return bcarta[valor-1][palo-1];
	}
	
	/**
	 * Loads the face drawable named by getbitmapname2 (e.g. suit 1, value 1 gives dia1) and scales
	 * it by anchoc/oancho and altoc/oalto into a new card-sized bitmap.
	 */
	Bitmap cbitcarta(int palo,int valor){
		Bitmap bmOverlay,bm1; 
		Paint paint;
		bm1 = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(getbitmapname2(palo,valor), "drawable", getPackageName()));
		paint = new Paint();
	    paint.setFlags(Paint.FILTER_BITMAP_FLAG);
	    
	    Matrix m2 = new Matrix();
		m2.postScale((float)(anchoc*1.0/oancho), (float)(altoc*1.0/oalto));
		bmOverlay = Bitmap.createBitmap(anchoc, altoc, bm1.getConfig());
	    Canvas canvas = new Canvas(bmOverlay);
	    canvas.drawBitmap(bm1, m2, paint);
	    return bmOverlay;
	}

	/**
	 * Empty-foundation image: the grayf drawable at card size, with the suit symbol (1 diamanteg,
	 * 2 corazong, 3 picag, others trebolg) scaled by the same factors and centred when simbolo is
	 * set.
	 */
	Bitmap bitgrayf(int palo,boolean simbolo){
		Bitmap bmOverlay,bm1; 
		Paint paint;
		bm1 = BitmapFactory.decodeResource(getResources(), R.drawable.grayf);
		paint = new Paint();
	    paint.setFlags(Paint.FILTER_BITMAP_FLAG);
	    
	    Matrix m2 = new Matrix();
		m2.postScale((float)(anchoc*1.0/oancho), (float)(altoc*1.0/oalto));
		bmOverlay = Bitmap.createBitmap(anchoc, altoc, bm1.getConfig());
	    Canvas canvas = new Canvas(bmOverlay);
	    canvas.drawBitmap(bm1, m2, paint);
	    if (simbolo){
	    	if (palo==1) bm1 = BitmapFactory.decodeResource(getResources(), R.drawable.diamanteg);
		    else if (palo==2) bm1 = BitmapFactory.decodeResource(getResources(), R.drawable.corazong);
		    else if (palo==3) bm1 = BitmapFactory.decodeResource(getResources(), R.drawable.picag);
		    else bm1 = BitmapFactory.decodeResource(getResources(), R.drawable.trebolg);
	    	
	    	bm1=Bitmap.createBitmap(bm1, 0, 0, bm1.getWidth(), bm1.getHeight(), m2, true);
	    	canvas.drawBitmap(bm1, (anchoc-bm1.getWidth())/2, (altoc-bm1.getHeight())/2, paint);
	    }
	    return bmOverlay;
	}
	
	/**
	 * Keeps the interstitial counters and whether the black cover was up, so a recreated instance
	 * lifts the cover only after a delay.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("anuncioi", anuncioi);
		outState.putBoolean("anunciof", anunciof);
		outState.putInt("Black", ((RelativeLayout) findViewById(R.id.blackLayout)).getVisibility());
	}

    /**
     * Sets up the screen in a fixed order: sounds, interstitial state, game mode, card size,
     * preferences, card images, then every view of the table, and finally either a new deal or a
     * flag for onResume to load the Root autosave.
     */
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
        // soundLoaded turns true after the first sample loads; psonido uses MediaPlayer until
        // then.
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

        // No interstitial was shown for this entry yet: the two interstitial objects are tried in
        // turn and anuncioi 2 records that one showed; with none shown it becomes 1 and the black
        // cover goes at once.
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
                // The cover was up when the old instance was saved, so it is lifted after 500 ms.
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

        // Game mode: with no Root autosave (Rootncartas 0), a load request reads the mode saved
        // with the game, otherwise the PTipo extra picks Vegas and the PVegas or PClasico
        // preference being true picks draw-one; with an autosave the Root keys decide.
        boolean cargarc= extras.getBoolean("Cargar",false); //cargar tipo juego aunque tenga recu
        if (Rootncartas==0) {
            if (cargarc) {
                vegas=ficheroPref.getBoolean("vegas",false);
                dartrio=ficheroPref.getBoolean("dartrio",false);
            } else {
                vegas=extras.getBoolean("PTipo",false);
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
        double aspect_ratio = Math.max(metrics.widthPixels,metrics.heightPixels) * 1.0 / Math.min(metrics.widthPixels,metrics.heightPixels);
        // A long-to-short side ratio below 1.5 turns the two-row portrait layout off.
        if (aspect_ratio < 1.5) {
            disp43 = false;
        } else {
            disp43 = true;
        }
        disp43=ficheroPref.getBoolean("disp43",disp43); //forzar modo
        double altodispmax=1;
        double anchopor=7.0;

        // In portrait, altodispmax trims the height budget, and for the two-row layout anchopor,
        // the row width in card widths, becomes Width*3733.8/((Height-statusbar)*480), at least 4.
        if (Width()<Height()) {
            oland=false;
            if (disp43) altodispmax=0.9375; else altodispmax=0.924;

            if ((disp43)) {
                double caux=Width()*3733.8/((Height()-getStatusBarHeight())*480.0);
                if (caux<4.0) caux=4.0; //mínimo 4
                anchopor=caux;
            }

        } else { oland=true;
        }

        double alturalogopor;
        if (oland) {alturalogopor=3.5;} else {alturalogopor=3.0;}

        // Card height is the smaller of a width limit and a height limit, e.g. width 1080 with
        // anchopor 7 gives 1080/(1.098*7) = 140.5 px wide, times 313/225 about 195 px tall, used
        // when the height limit is larger.
        if (Tcarta.equals("Auto") || Tcarta.equals("Original") ) {
            //valor por defecto
            IntTcarta=0;
            double mayor3_5=1.098;

                if ((Width()*1.0/(mayor3_5*anchopor)/ oancho*oalto<(Height()-getStatusBarHeight())*altodispmax/(alturalogopor*1.14))) {
                    altoc= (int) (Width()*1.0/(mayor3_5*anchopor)/oancho*oalto);
                } else {
                    altoc= (int) ((Height()-getStatusBarHeight())*altodispmax/(alturalogopor*1.14));
                }
            if (!oland && disp43) {
                if ((Height()*1.0/Width())>=1.85) {
                    if (dartrio) altoc= (int) ((altoc)*0.85); //trio
                    else altoc= (int) ((altoc)*0.87); //desp
                } else altoc= (int) ((altoc)*0.89);
            };
        } else { //IntTcarta tamaño cartas
            // A numeric TCarta value scales both limits by that percentage.
            IntTcarta=Integer.parseInt(Tcarta);
            double mayor5=1.056;

            if (((Width()/(mayor5*anchopor)*IntTcarta/100.0)/oancho*oalto<((Height()-getStatusBarHeight())*altodispmax/(alturalogopor*1.07)*IntTcarta/100.0))) {
                altoc= (int) (Width()/(mayor5*anchopor)*IntTcarta/100.0/oancho*oalto);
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
        // Nearly square landscape screens shrink cards further: below ratio 1.42 by 17%, below
        // 1.45 by 13.5%, below 1.5 by 11%.
        if (oland) {
           if (Width()*1.0/Height() < 1.42) {
               altoc= (int) (altoc*0.83);
           } else if (Width()*1.0/Height() < 1.45) {altoc= (int) (altoc*0.865);
           } else if (Width()*1.0/Height() < 1.5) {altoc= (int) (altoc*0.89);
           }
        }

       Depuracion("altoc:"+Integer.toString(altoc)+" "+Double.toString(anchopor),false);

        // Width follows from height at 225:313 and the height is then recomputed from the integer
        // width, e.g. altoc 195 gives anchoc 140, cpad 6 and altoc 194.
        if (Tcarta.equals("Original") && altoc>313) altoc=313;
        anchoc=(int)(altoc*1.0/oalto*oancho);
        cpad=(int)(altoc*0.035); //padding cartas
        altoc=(int)(anchoc*1.0/oancho*oalto); //recalcular desde anchoc

        int fila,col,i;
        for (fila=0;fila<pbaraja/4;fila++) for (col=0;col<4;col++) bcarta[fila][col]=null; //bitmap start null

        // Preferences must be read before the placeholders (vpalos), the back design (cdorso,
        // nofiligrana) and the felt and label colours below.
        cargaconf();
        for (i=0;i<4;i++) bgrayf[i]=bitgrayf(i+1,vpalos);

        int separapila=cpad*4; //separacion pilas
        int separamt=cpad*3; //separacion monton-tiempo
        // Nearly square landscape screens drop the gaps between stock, waste and text.
        if ((Width()>Height()) && ((Width()*1.0/Height())<1.5)) {
            separapila=0;
            separamt=0;
        }
        if ((Width()>Height()) && ((Width()*1.0/Height())>=1.85)) separamt=cpad*10;

        int id_cdorso=R.drawable.borig;
        if (cdorso==1) id_cdorso=R.drawable.brojo;
        else if (cdorso==2) id_cdorso=R.drawable.bazul;
        else if (cdorso==3) id_cdorso=R.drawable.bverde;
        else if (cdorso==4) id_cdorso=R.drawable.bverde2;
        else if (cdorso==5) id_cdorso=R.drawable.bvioleta;
        else if (cdorso==6) id_cdorso=R.drawable.bpistacho;
        // The decorated back picks its overlay picture by card height: up to 100 px, under 150 px,
        // or larger.
        if (!nofiligrana) {
            if (altoc<=100) rback=overlay(BitmapFactory.decodeResource(this.getResources(),id_cdorso),
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.bdib100));
            else if (altoc<150) rback=overlay(BitmapFactory.decodeResource(this.getResources(),id_cdorso),
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.bdib150));
            else rback=overlay(BitmapFactory.decodeResource(this.getResources(),id_cdorso),
                        BitmapFactory.decodeResource(this.getResources(), R.drawable.bdib));
        } else {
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
        // TSize example: 1080x1920 portrait with a 60 px status bar gives max(972, 1860)/36 = 51
        // px.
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
        // despS moves the top row down by a third of the spare height in single-row portrait;
        // despH is the number of slots the foundations are spaced over, equal to offx in dcarmes
        // in portrait, so foundation f sits above column despH-1-f.
        if (!oland && !disp43) {
            despS=(int)((Height()-getStatusBarHeight())*altodispmax-altoc*2-cpad*5-TSize-altoc*0.26*(pbaraja/4+2))/3;
            despH=7;
        } else {
            despH=4;
        }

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
            // Landscape lines the foundations up leftward from the right edge, foundation 0
            // rightmost.
            if (oland) mleft_f= (int)(Width()-(f+1)*(anchoc+cpad*maxwm));
            else mleft_f= (int)((Width()-((anchoc+cpad)*(despH)+cpad))/(despH+1.0)*(despH-f)+(despH-f-1)*(anchoc+cpad));

            prm1.setMargins(mleft_f,cpad+despS,0,0);
            cartafx[f]=mleft_f; cartafy[f]=cpad+despS;
            Icartasf[f].setLayoutParams(prm1);
            Icartasf[f].setPadding(cpad,cpad,cpad,cpad); //padding
            Icartasf[f].setOnClickListener(this); Icartasf[f].setOnTouchListener(this);
            // Id 2000+f lets onClick, onTouch and click decode the foundation.
            Icartasf[f].setId(2000+f);
        }
        //Stock
        lp.addView(Imonton= new ImageView(this));
        // The stock view is wide enough for a card plus 8 fan steps, the most dcarmon draws for 24
        // cards.
        Imonton.getLayoutParams().width=(int) (anchoc+Math.round((pbaraja-28)/3.0)* Math.round(sepm*anchoc/oancho)+cpad*2);
        Imonton.getLayoutParams().height=altoc+cpad*2;
        RelativeLayout.LayoutParams prmo=(RelativeLayout.LayoutParams)Imonton.getLayoutParams();
        int despcd; //margen izquierdo descartes
        int despM; //desplazamiento vertical monton
        int despE; //desplazamiento vertical descartes
        // In the two-row portrait layout stock and waste get their own vertical offsets (despM,
        // despE) and the waste starts at the left edge, shifted 0.16*anchoc left in draw-one;
        // elsewhere the waste starts right of the stock view.
        if (!oland && disp43) {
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
        // Both stock views share id 1001, so a tap on either is a stock tap.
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
        Imontonsup.setId(1001);
        Imontonsup.setPadding(cpad,cpad,cpad,cpad);

        //Descartes
        lp.addView(Idescu= new ImageView(this));
        double nc_aux=(Math.round((pbaraja-30)/3.0));
        double nc=(Math.round(sepm*anchoc/oancho)*nc_aux)+anchoc+anchoc*0.32+cpad*2;
        Idescu.getLayoutParams().height=altoc+cpad*2;
        Idescu.getLayoutParams().width=(int) (nc);
        RelativeLayout.LayoutParams prm2=(RelativeLayout.LayoutParams)Idescu.getLayoutParams();
        prm2.setMargins(despcd,despE+cpad+despS,0,0);
        Idescu.setLayoutParams(prm2);
        Idescu.setPadding(cpad,cpad,cpad,cpad);

        Idescu.setOnClickListener(this); Idescu.setOnTouchListener(this);
        // Id 1003 for the fanned waste and 1002 for its top card; click treats both as the waste,
        // but only 1002 starts a drag.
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
        // Off-screen bitmaps the fans are painted on; the views show them and are invalidated
        // after each repaint.
        monBmp=Bitmap.createBitmap(Imonton.getLayoutParams().width-cpad*2, altoc, conf); monCan=new Canvas(monBmp); Imonton.setImageBitmap(monBmp);

        //Textos
        double sel=factor_marg*18;
        if (IntTcarta>95) {
            sel=(18-(IntTcarta-95)*2.7)*factor_marg;
        }
        // Visible labels stack one under another, ntext counting those already placed.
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

        findViewById(R.id.TV_NCartas).bringToFront();

        lp.requestLayout();
        lp.invalidate();

        //Menu
        prmt=(RelativeLayout.LayoutParams)findViewById(R.id.imenu).getLayoutParams();
        int amb=BitmapFactory.decodeResource(getResources(), R.drawable.abc_ic_menu_moreoverflow_normal_holo_dark).getHeight();
        if (oland && Width()*1.0/Height()<1.85) {
            int simargen=Width()-TSize*5-(int)(TSize*2.3)-(int)(Imonton.getLayoutParams().width+Idescu.getLayoutParams().width+separamt+sel+TSize);
            if (simargen+cpad*2>(anchoc+cpad*maxwm)*4+cpad) prmt.setMargins(0,0,simargen,(int)(Height()-getStatusBarHeight()-altoc-cpad*2-(((amb-TSize*1.5)/2.0)>cpad*2?0:(amb-TSize*1.5)/2.0)));
            else {
                    prmt.setMargins(0,0,(int)(Width()-amb-((int)(anchoc +(int)(anchoc+Math.round((pbaraja-30)/3.0)* Math.round(sepm*anchoc/oancho)+anchoc*0.32)+Math.round((pbaraja-28)/3.0)* Math.round(sepm*anchoc/oancho))+cpad*4+separamt+sel+TSize+(int)(TSize*2.5)-amb/2)),(int)((Height()-getStatusBarHeight())-(cpad*2+altoc-(int)(TSize*1.5)-((altoc+cpad*2-(int)(TSize*1.5)-(TSize*0.75*ntext-TSize*0.1+cpad*2.5)-amb)/2.0))) );
            }
        }
        findViewById(R.id.imenu).setVisibility(View.VISIBLE);


        //columnas
        for (col=0;col<nmonts;col++) for (fila=0;fila<pbaraja/4+col;fila++) {
                // Creates col+13 views per column, the most cards that column can hold, each with
                // id col*100+row.
                Icartasm[col][fila]=new ImageView(this);
                lp.addView(Icartasm[col][fila]);
                Icartasm[col][fila].getLayoutParams().width=anchoc+2*cpad;
                Icartasm[col][fila].getLayoutParams().height=altoc+2*cpad;
                drawable=new GradientDrawable(); drawable.setCornerRadius((float) (altoc/18.0)); Icartasm[col][fila].setBackground(drawable); setBackgroundEmpty(Icartasm[col][fila]);
                Icartasm[col][fila].setOnClickListener(this); Icartasm[col][fila].setOnTouchListener(this);
                Icartasm[col][fila].setId(col*100+fila);
            }


        // Added last so the dragged image draws above every card.
        lp.addView(Imover= new ImageView(this));
        Imover.setScaleType(ImageView.ScaleType.MATRIX);
        Imover.setVisibility(View.GONE);


        // Without a Root autosave a game is dealt now, and a load request then replaces it with
        // the manual save and zeroes that save's ncartas key, so it loads only once; with an
        // autosave the deal is left to onResume, which loads it.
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
                // Undo is ignored while undo is off or during the deal.
                if ((pundo) && !pnuevo) deshacer(true);
            }
        });


    }

    /**
     * Takes back the newest undo record, one branch per kind of move by its de/a codes, then pops
     * it; with rec false it only changes state, for the undo-all menu, which redraws once at the
     * end. A record with num above 1 belongs to an ad1 chain, so the record beneath is undone too,
     * recursively.
     */
    void deshacer (boolean rec){
        if(undo != null){
            int cundo = 0;
            if(rec){
                borrasel();
                borrarec();
            }
            // Stock to waste: draw-three returns the ctrio cards now on the waste and restores the
            // record's trio count; draw-one returns one card.
            if(undo.de == 1001 && undo.a == 1002){
                int pasoscdes = ctrio;
                if (dartrio){
                    ncdes -= pasoscdes;
                    ctrio = undo.ctrio;
                    if (ncdes < 0) {
                        pasoscdes += ncdes;
                        ncdes = 0;
                    }
                }
                else
                    ncdes--;
                // If that empties the waste right after a deck turn (999 record beneath), the turn
                // is reversed too: the stock cards go back onto the waste above the pasoscdes
                // cards the draw left at its bottom, which were the old waste's first cards, the
                // stock empties, and classic play regains what the turn cost.
                if(ncdes == 0 && vuelta > 1 && undo.ant.de == 999){
                    vuelta--;
                    if(dartrio) {
                        pasoscdes = 3;
                    }
                    else {
                        pasoscdes = 1;
                    }
                    ncdes = pbaraja - ncartas + pasoscdes;
                    for(int i = ncartas; i < pbaraja; i++)
                        cardes[i - ncartas + pasoscdes] = carta[i];
                    ncartas = pbaraja;
                    if(!vegas)
                        puntos += undo.puntos;
                }
                else if (dartrio){
                    ncartas -= pasoscdes;
                }
                else{
                    ncartas--;
                }
                if(rec) {
                    Imontonsup.setVisibility(View.VISIBLE);
                    Imonton.setVisibility(View.VISIBLE);
                    Imontonsup.setEnabled(true);
                    Imonton.setEnabled(true);
                    dcarmon();
                    dcardes();
                    dncartas();
                }
            }
            else if(undo.de == 1002 && undo.a >= 2000){
                // Waste to foundation: the foundation's top card object is found in carta by value
                // and suit and put back on top of the waste.
                ncdes ++;
                ctrio = undo.ctrio;
                for(int i = 0; i < pbaraja; i++){
                    if(carta[i].valor == maxf[undo.a - 2000] && carta[i].palo == undo.a - 1999){
                        cardes[ncdes - 1] = carta[i];
                        tcarta cundoa = carta[i];
                        for (int j = i; j < ncartas - 1; j++){
                            carta[j] = carta[j+1];
                        }
                        carta[ncartas - 1] = cundoa;
                    }
                }
                // Records from an ad1 chain defer the redraw to the last step undone.
                if (undo.num > 1)
                    cundo = 1;
                maxf[undo.a - 2000]--;
                if(vegas)
                    puntos -= 5;
                else
                    puntos -= 10;

                if(cundo == 0 && rec) {
                    dcarmes();
                    dcarf(false);
                    dcardes();
                }
            }
            else if(undo.de < 1000 && undo.a >= 2000){
                // Column to foundation: the card goes back on the column and, if the move had
                // turned a card up, that card is hidden again.
                for(int i = 0; i < pbaraja; i++){
                    if(carta[i].valor == maxf[undo.a - 2000] && carta[i].palo == undo.a - 1999){
                        cartam[undo.de/100][ncm[undo.de/100]] = carta[i];
                    }
                }
                maxf[undo.a - 2000]--;
                ncm[undo.de/100]++;
                if(undo.desc){
                    descm[undo.de/100]++;
                    if(!vegas)
                        puntos -= 5;
                }
                if (undo.num > 1)
                    cundo = 1;
                if(cundo == 0 && rec) {
                    dcarmes();
                    dcarf(false);
                    dcardes();
                }
                if(vegas)
                    puntos-= 5;
                else
                    puntos -= 10;

            }
            else if(undo.de < 1000 && undo.a < 1000){
                // Column to column: the last num cards of the target column go back to the source,
                // matched to carta objects by value and suit.
                ncm[undo.a/100] -= undo.num;
                for(int i = 0; i < undo.num; i++) {
                    for (int j = 0; j < pbaraja; j++) {
                        if (carta[j].valor == cartam[undo.a / 100][ncm[undo.a / 100] + i].valor && carta[j].palo == cartam[undo.a / 100][ncm[undo.a / 100] + i].palo) {
                            cartam[undo.de / 100][ncm[undo.de / 100] + i] = carta[j];
                        }
                    }
                }
                ncm[undo.de/100] += undo.num;
                if(undo.desc){
                    descm[undo.de/100]++;
                    if(!vegas)
                        puntos -= 5;
                }
                if(rec)
                    dcarmes();
            }
            else if(undo.de >= 2000 && undo.a < 1000){
                // Foundation to column: the card leaves the column and the foundation grows again;
                // classic play returns the recorded amount, min(score,15), Vegas 5.
                ncm[undo.a/100]--;
                maxf[undo.de-2000]++;
                if(rec) {
                    dcarmes();
                    dcarf(false);
                }
                if(!vegas)
                    puntos += undo.puntos;
                else
                    puntos += 5;
            }
            else if(undo.de == 1002 && undo.a < 1000){
                // Waste to column: the column's top card returns to the waste and the 5 classic
                // points are taken back.
                ncdes++;
                ctrio = undo.ctrio;
                ncm[undo.a/100]--;
                for(int i = 0; i < pbaraja; i++){
                    if(carta[i].valor == cartam[undo.a/100][ncm[undo.a/100]].valor && carta[i].palo == cartam[undo.a/100][ncm[undo.a/100]].palo){
                        cardes[ncdes - 1] = carta[i];
                        tcarta cundoa = carta[i];
                        for (int j = i; j < ncartas - 1; j++){
                            carta[j] = carta[j+1];
                        }
                        carta[ncartas - 1] = cundoa;
                    }
                }
                if(rec) {
                    dcardes();
                    dcarmes();
                }
                if(!vegas)
                    puntos -= 5;
            }
            // Classic scores never go below zero; Vegas scores may.
            if (puntos < 0 && !vegas)
                puntos = 0;
            movs--;
            undo = undo.ant;
            // A deck-turn marker now on top was reversed together with the draw above it, so it is
            // dropped as well.
            if(undo != null && undo.de == 999)
                undo = undo.ant;
            if(cundo == 0) {
                if (rec) {
                    psonido(R.raw.pasar);
                    partida();
                }
            }
            else
                deshacer(rec);
        }
    }


    /**
     * Reads display and control preferences from the Solitario file, with the defaults given here;
     * onCreate calls it before building images and views.
     */
    public void cargaconf() {
        SharedPreferences settings;
        settings = getSharedPreferences("Solitario", 0);
        pundo = settings.getBoolean("PUndo", true);
        sonido = settings.getBoolean("sonido", true);
        mostmp = settings.getBoolean("mostmp", true);
        mospto = settings.getBoolean("mospto", true);
        mosmov = settings.getBoolean("mosmov", true);
        mosncartas = settings.getInt("mosncartas", 1);
        ctapete = settings.getInt("ctapete", 0);
        cdorso = settings.getInt("cdorso", 0);
        nofiligrana = settings.getBoolean("nofiligrana", false);
        cmarcador = settings.getInt("cmarcador", 0);
        uclick = settings.getBoolean("uclick", false);
        dclickfinal = settings.getBoolean("dclickfinal", true);
        dclickesc = settings.getBoolean("dclickesc", true);
        subirauto = settings.getBoolean("subirauto", false);
        vpalos = settings.getBoolean("vpalos", false);

    }

    /**
     * Restores the game saved under prefix jug ("" for the manual save, "Root" for the autosave).
     * Cards are read into carta first, and waste and column entries are then matched to those
     * objects by value and suit, so every pile shares carta's objects again.
     */
    public void carga(String jug) {
        int j, k;
        tundo i;
        SharedPreferences settings;
        settings = getSharedPreferences("Solitario", 0);
        j = settings.getInt(jug + "ncartas", 0);
        // A stored ncartas of 0 means no game is saved under this prefix.
        if (j == 0){
            Toast.makeText(getApplicationContext(), getString(R.string.nocarga), Toast.LENGTH_SHORT).show();
            return;
        }
        ncartas = j;

        demostracion = settings.getBoolean(jug + "demostracion", false);
        puntos = settings.getInt(jug + "puntos", 0);
        ncdes = settings.getInt(jug + "ncdes", 0);
        for (j = 0; j < 4; j++) {
            maxf[j] = settings.getInt(jug + "maxf" + j, 0);
        }
        for (j = 0; j < pbaraja; j++) {
            carta[j].valor = settings.getInt(jug + "cartavalor" + j, 0);
            carta[j].palo = settings.getInt(jug + "cartapalo" + j, 0);
        }
        for (j = 0; j < ncdes; j++) {
            int tvalor= settings.getInt(jug + "cardesvalor" + j, 0);
            int tpalo = settings.getInt(jug + "cardespalo" + j, 0);
            for (k = 0; k < pbaraja; k++) {
                if (tpalo == carta[k].palo && tvalor == carta[k].valor) {
                    cardes[j] = carta[k];
                }
            }
        }
        for (int l = 0; l < nmonts; l++) {
            ncm[l] = settings.getInt(jug + "ncm" + l, 0);
            descm[l] = settings.getInt(jug + "descm" + l, 0);
            for (j = 0; j < ncm[l]; j++) {
                int tvalor= settings.getInt(jug + "cartam" + l + "valor" + j, 0);
                int tpalo = settings.getInt(jug + "cartam" + l + "palo" + j, 0);
                for (k = 0; k < pbaraja; k++) {
                    if (tpalo == carta[k].palo && tvalor == carta[k].valor)
                        cartam[l][j] = carta[k];
                }
            }
        }
        recm = settings.getInt(jug + "recm", -1);
        recc = settings.getInt(jug + "recc", -1);
        recd = settings.getInt(jug + "recd", -1);
        selm = settings.getInt(jug + "selm", 0);
        selc = settings.getInt(jug + "selc", 0);
        movs = settings.getInt(jug + "movs",0);
        tiempo = settings.getInt(jug + "tiempo",0);
        vuelta = settings.getInt(jug + "vuelta",0);
        vegas = settings.getBoolean(jug + "vegas", false);
        pundo= settings.getBoolean(jug + "pundo", false);
        dartrio= settings.getBoolean(jug + "dartrio", false);
        ctrio = settings.getInt(jug + "ctrio",0);
        // The list was written newest first; reading from the highest index down and linking each
        // record to the one built before it rebuilds the stack with index 0 at the head.
        j = settings.getInt(jug + "undocount", 0) - 1;
        for (i = null; j >= 0; j--) {
            tundo undo_tmp = new tundo(-1, -1, -1, false, -1, -1, null);
            undo_tmp.de = settings.getInt(jug + "undode" + j, -1);
            undo_tmp.a = settings.getInt(jug + "undoa" + j, -1);
            undo_tmp.num = settings.getInt(jug + "undonum" + j, -1);
            undo_tmp.desc = settings.getBoolean(jug + "undodesc" + j, false);
            undo_tmp.puntos = settings.getInt(jug + "undopuntos" + j, -1);
            undo_tmp.ctrio = settings.getInt(jug + "undoctrio" + j, -1);

            undo_tmp.ant = i;
            i = undo_tmp;
        }

        undo = i;


        pnuevo=settings.getBoolean(jug + "pnuevo", false);
        // The cover is lifted after 500 ms either way; a game saved during its deal also blocks
        // input until then.
        if(pnuevo){
            HandlerI.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pnuevo = false;
                    findViewById(R.id.blackLayout).setVisibility(View.GONE);
                }
            }, 500);
        }
        else{
            HandlerI.postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.blackLayout).setVisibility(View.GONE);
                }
            }, 500);
        }


        // One-tap mode never keeps a selection; otherwise the saved selection and hint are
        // highlighted again.
        if(uclick){
            selc = -1;
            selm = -1;
        }
        else if (selm != -1 && selc != -1) {
            for (int l = selc; l < ncm[selm]; l++) {
                setBackgroundColor(Icartasm[selm][l], Color.BLUE);
            }
        }
        else if (selm != -1) {
            setBackgroundColor(Icartasf[(selm/100) - 1], Color.BLUE);
        }

        if (recm != -1 && recc != -1) {
            for (int l = recc; l < ncm[recm]; l++) {
                setBackgroundColor(Icartasm[recm][l], Color.CYAN);
            }
        }
        else if (recm != -1){
            setBackgroundColor(Icartasf[(recm/100) - 1], Color.CYAN);
        }
        else if(recc == 100){
            setBackgroundColor(Imontonsup, Color.CYAN);
        }

        if(recd >= 0 && recd < 10){
            if(ncm[recd] > 0)
                setBackgroundColor(Icartasm[recd][ncm[recd] - 1], Color.MAGENTA);
            else
                setBackgroundColor(Icartasm[recd][0], Color.MAGENTA);
        }
        else if(recd >= 100)
            setBackgroundColor(Icartasf[(recd/100) - 1], Color.MAGENTA);
        dcarmes();
        dcarmon();
        dcardes();
        dcarf(false);
        dncartas();
        if(pundo)
            findViewById(R.id.buttonUndo).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.buttonUndo).setVisibility(View.GONE);
        puntos();
        partida();
        // Nothing is checked while a dialog is already up; a finished game shows the win dialog
        // without counting it again (logrado false), and a game with an empty stock and a waste is
        // checked for a loss.
        boolean ganado = true;
        for(int in = 0; in < 4; in++){
            if(maxf[in] < pbaraja / 4)
                ganado = false;
        }

        if(alertDialog != null && alertDialog.isShowing()){
            return;
        }
        else if (ganado)
            ganpar(false, true);
        else if(ncartas == pbaraja && ncdes > 0){
            esfinal(false, true);
        }


    }

    public void demo() {
        demostracion = true;
        JugDemo();
    }


    /**
     * A nonzero jug+"ncartas" entry makes the user confirm before the save; salir, if set, runs only
     * after saving.
     */
    public void grabar(final String jug, final boolean salir) {
        SharedPreferences settings = getSharedPreferences("Solitario", 0);
        int j = settings.getInt(jug + "ncartas", 0);
        if (j != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.yagrabada));
            builder.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming first records a lost game through ganpar(true, false), which also
                    // stops the clock.
                    ganpar(true, false);

                    graba(jug);
                    if(salir){
                        salir();
                    }
                }
            });
            builder.setNeutralButton(getString(R.string.cancelar), null);
            if(!isFinishing())
                builder.show();
        } else {
            graba(jug);
            if (salir){
                salir();
            }
        }

    }
    /**
     * Writes the whole game under prefix jug with one commit; carga reads the same keys. The undo
     * list is written from the head, index 0 being the newest, with its length in undocount.
     */
    public void graba(String jug) {
        final SharedPreferences settings = getSharedPreferences("Solitario", 0);
        SharedPreferences.Editor editor;
        editor = settings.edit();
        int j=0;
        editor.putBoolean(jug + "demostracion", demostracion);
        editor.putInt(jug + "ncartas", ncartas);
        editor.putInt(jug + "ncdes", ncdes);
        editor.putInt(jug + "puntos", puntos);
        for (j = 0; j < 4; j++) {
            editor.putInt(jug + "maxf" + j, maxf[j]);
        }
        for (j = 0; j < pbaraja; j++) {
            editor.putInt(jug + "cartavalor" + j, carta[j].valor);
            editor.putInt(jug + "cartapalo" + j, carta[j].palo);
        }
        for (j = 0; j < ncdes; j++) {
            editor.putInt(jug + "cardesvalor" + j, cardes[j].valor);
            editor.putInt(jug + "cardespalo" + j, cardes[j].palo);

        }
        for (int l = 0; l < nmonts; l++) {
            editor.putInt(jug + "ncm" + l, ncm[l]);
            editor.putInt(jug + "descm" + l, descm[l]);
            for (j = 0; j < ncm[l]; j++) {
                editor.putInt(jug + "cartam" + l + "valor" + j, cartam[l][j].valor);
                editor.putInt(jug + "cartam" + l + "palo" + j, cartam[l][j].palo);


            }
        }
        editor.putInt(jug + "recm", recm);
        editor.putInt(jug + "recc", recc);
        editor.putInt(jug + "recd", recd);
        editor.putInt(jug + "pbaraja", pbaraja);
        editor.putInt(jug + "selm", selm);
        editor.putInt(jug + "selc", selc);
        editor.putInt(jug + "movs", movs);
        editor.putInt(jug + "tiempo", tiempo);
        editor.putInt(jug + "vuelta", vuelta);
        editor.putBoolean(jug + "vegas", vegas);
        editor.putBoolean(jug + "pundo", pundo);
        editor.putBoolean(jug + "dartrio", dartrio);
        editor.putInt(jug + "ctrio", ctrio);
        tundo i = undo;

        j = 0;
        while (i != null) {
            editor.putInt(jug + "undode" + j, i.de);
            editor.putInt(jug + "undoa" + j, i.a);
            editor.putInt(jug + "undonum" + j, i.num);
            editor.putBoolean(jug + "undodesc" + j, i.desc);
            editor.putInt(jug + "undopuntos" + j, i.puntos);
            editor.putInt(jug + "undoctrio" + j, i.ctrio);

            i = i.ant;
            j++;
        }

        editor.putInt(jug + "undocount", j);
        editor.putBoolean(jug+"pnuevo", pnuevo);
        editor.commit();
    }

    /**
     * Picks one suggested move and highlights it, source cyan and target magenta, trying in order:
     * a column's whole face-up run onto another column (or a king run over face-down cards into an
     * empty column), a top card to a foundation when low or alone face up, the waste top onto a
     * column, the waste top to a foundation, esfinal's own search, any top card to a foundation,
     * and finally the stock.
     */
    public void recomienda () {
        int temp, pmaximo = -1;
        int i, j;

        borrasel(); borrarec();
        for (i = 0; i < nmonts; i++) {
            if (ncm[i] > 0) {
                for (j = 0; j < nmonts; j++) {
                    if (ncm[j] > 0) {
                        if (cartam[i][descm[i]].valor == cartam[j] [ncm[j]-1].valor-1
                        && (cartam[i][descm[i]].palo <= 2 || cartam[j] [ncm[j]-1].palo <= 2)
                	    &&
                        (cartam[i][descm[i]].palo >= 3 || cartam[j] [ncm[j]-1].palo >= 3)) {
                            // Runs over more face-down cards win, then longer columns: 3 face-down
                            // in 5 cards score 305 and beat 2 face-down in 8 cards at 208.
                            temp = descm[i] * 100 + ncm[i];
                            if (temp > pmaximo) {
                                pmaximo = temp;
                                recm = i; recc = descm[i]; recd = j;
                            }
                        } 
                    } else {
/*me cargo todo el montón*/
                            if (cartam[i][descm[i]].valor == (pbaraja/4)
                            && descm[i] > 0) {
                                // With the target empty, only a king heading a run over face-down
                                // cards qualifies; the first empty column found is kept, since an
                                // equal score never replaces it.
                                temp = descm[i] * 100 + ncm[i];
                                if (temp > pmaximo) {
                                    pmaximo = temp;
                                    recm = i; recc = descm[i]; recd = j;
                                }
                            }
                    }
                }
            }
        }
        
//no hay acción


    if (pmaximo == -1) {
        for (i = 0; i < nmonts; i++) {
            if (ncm[i] > 0) {
                // Second choice: a top card that can go up, if it is an ace or a two or the
                // column's only face-up card; a longer column wins.
                if (cartam[i][ncm[i]-1].valor == maxf
                    [cartam[i][ncm[i]-1].palo-1]+1
                    && (cartam[i][ncm[i]-1].valor <= 2
                    || ncm[i]-1 == descm[i])) {
                    if (ncm[i] * 100 > pmaximo) {
                        recm = i; recc = ncm[i]-1;
                        recd = cartam[i][ncm [i]-1].palo * 100;
                        pmaximo = ncm[i] * 100;
                    }
                }
            }
        }
    }

    if (pmaximo == -1 && ncdes > 0) {
        for (i = 0; i < nmonts; i++) {
            if (ncm[i] == 0) {
                if (cardes[ncdes-1].valor == pbaraja/4) {
                    recm = -1; recc = 10; recd = i;
                    pmaximo = 0;
                }
            }
            // Third choice: the waste top onto a column, or a waste king into an empty one; each
            // match overwrites the hint, so the last fitting column wins.
            if (ncm[i] > 0 &&
            cardes[ncdes-1].valor == cartam [i][ncm[i]-1].valor-1
            && (cardes [ncdes-1].palo > 2 || cartam[i][ncm[i]-1].palo > 2)
            && (cardes[ncdes-1].palo < 3 || cartam [i][ncm[i]-1].palo <3)) {
                recm = -1; recc = 10; recd = i;
                pmaximo = 0;
            }
        }
    }
    if (pmaximo == -1 && ncdes > 0
    && cardes[ncdes-1].valor == maxf
    [cardes[ncdes-1].palo-1]+1) {
        recm = -1; recc = 10; recd = cardes [ncdes-1].palo*100;
        pmaximo = 0;
    }
    // With nothing found yet, esfinal fills the hint itself without opening a dialog.
    if (pmaximo == -1)
        esfinal (true, false);    

    // Last resorts: any top card that can go up, else the stock while stock or waste still has
    // cards.
    if (recm == -1 && recc == -1) {
        for (i = 0; i < nmonts; i++) {
            if (ncm[i] > 0) {
                if (cartam[i][ncm[i]-1].valor == maxf
                [cartam[i][ncm[i]-1].palo-1]+1) {
                    if (ncm[i] * 100 > pmaximo) {
                        recm = i; recc = ncm[i]-1;
                        recd = cartam[i][ncm [i]-1].palo*100;
                        pmaximo = ncm[i] * 100;
                    }
                }
            }
        }
        if (recm == -1
        && (ncdes > 0 || ncartas < pbaraja)) {
            recm = -1; recc = 100; recd = -1;
        }
    }

    if (recm != -1) {
        if (recc != -1) {
            for (i = recc; i < ncm [recm]; i++)
                setBackgroundColor(Icartasm [recm][i], Color.CYAN);
        } else
            setBackgroundColor(Icartasf [recm/100-1], Color.CYAN);
    } else
        if (recc == 10)
            setBackgroundColor(Idescusup, Color.CYAN);
        else
        if (recc == 100)
            setBackgroundColor(Imontonsup, Color.CYAN);
    if (recd >= 0 && recd < 10) 
        if (ncm [recd] > 0)
            setBackgroundColor(Icartasm [recd][ncm [recd]-1], Color.MAGENTA);
        else
            setBackgroundColor(Icartasm [recd][0], Color.MAGENTA);
    else if (recd >= 100)
            setBackgroundColor(Icartasf [recd/100-1], Color.MAGENTA);
}

    /**
     * Leaves the game: stores the interstitial counter, zeroes Rootncartas so the next start deals
     * instead of loading the autosave, and sets salir so the onPause caused by finish writes no
     * autosave.
     */
    protected void salir() {
        SharedPreferences.Editor settings = getSharedPreferences ("Solitario", 0).edit ();
        
        settings.putInt ("Anuncioi", anuncioi);
        settings.putInt ("Rootncartas", 0);
        settings.commit ();
        salir = true;
        finish ();
    }

    /**
     * Back asks whether to save: yes saves the manual game and leaves, no counts a lost game and
     * leaves, cancel stays. A demo leaves at once, and during the deal back is ignored.
     */
    @Override
    public void onBackPressed () {
        if (demostracion) {
            salir ();
        } else
        if (!pnuevo)
        new AlertDialog.Builder(this)
        .setMessage(getString(R.string.grabar))
        .setPositiveButton(getString(R.string.si), new  DialogInterface.OnClickListener () {
            public void onClick (DialogInterface dialog, int id) {
                grabar("", true);
            }
        })
        .setNeutralButton (getString(R.string.cancelar), null)
        .setNegativeButton (getString(R.string.no), new  DialogInterface.OnClickListener () {
            public void onClick (DialogInterface dialog, int id) {
                ganpar (true, false);
                salir ();
            }
        }).show ();
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        return super.onCreateOptionsMenu (menu);    
    }

/**
 * Plays one of the four effects only when sound is on and the ringer is in normal mode, at the
 * music stream's relative volume, e.g. level 9 of 15 plays at 0.6. Until the SoundPool reports a
 * load it falls back to a one-shot MediaPlayer that releases itself when done.
 */
protected void psonido (int sound) {
    if (sonido)
        if (((AudioManager)getSystemService (AUDIO_SERVICE)).getRingerMode () == AudioManager.RINGER_MODE_NORMAL) {
            if (soundLoaded) {
                AudioManager manager = (AudioManager) getSystemService(AUDIO_SERVICE);
                float volume = (float)manager.getStreamVolume(AudioManager.STREAM_MUSIC)
                / (float)manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                if (sound == R.raw.baza) {
                    soundPool.play (sbaza, volume, volume, 0, 0, 1f);
                } else
                if (sound == R.raw.echar) {
                    soundPool.play (sechar, volume, volume, 0, 0, 1f);
                } else
                if (sound == R.raw.error) {
                    soundPool.play (serror, volume, volume, 0, 0, 1f);
                } else
                if (sound == R.raw.pasar) {
                    soundPool.play (spasar, volume, volume, 0, 0, 1f);
                }
            } else {
                mp = MediaPlayer.create (getApplicationContext(), sound);
                if (mp != null)
                    mp.setOnPreparedListener (this);
                if (mp != null) {
                    mp.setOnCompletionListener (new MediaPlayer.OnCompletionListener() {
                        public void onCompletion (MediaPlayer mp) {
                            mp.reset();
                            mp.release();
                        }
                    });
                    mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            // Returning false lets the completion listener run and release the
                            // player.
                            return false;
                        }
                    });
                    mp.start();
                }
            }
        }
    }

    public void onPrepared (MediaPlayer player) {
        if (mp != null)
            mp.start ();
    }

    /**
     * Menu actions; the context menu routes here as well.
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        int id = item.getItemId ();

        if (id == R.id.recomienda) {
            if (!demostracion)
                recomienda ();
        } else
        if (id == R.id.grabar) {
            grabar("", false);
        } else
        if (id == R.id.cargar) {
            carga("");
        } else
        if (id == R.id.opciones) {
            Intent intent = new  Intent (this, opciones1.class); 
            startActivityForResult (intent, 100);
        } else
        if (id == R.id.demo) {
            demo();
        } else
        if (id == R.id.ayuda) {
            if (!demostracion) {
                Intent intent = new Intent (this, Ayuda.class); 
                intent.putExtra ("Solitario", 1);
                startActivityForResult (intent, 101);
            }
        } else
        if (id == R.id.salir) {
            onBackPressed ();
        } else
        if (id == R.id.undo) {
            // Undo all: deshacer(false) only changes state, so the whole list is unwound first and
            // the screen redrawn once.
            if (undo != null) {
                while (undo != null)
                    deshacer (false);
                borrarec();
                borrasel();
                Imontonsup.setVisibility (View.VISIBLE);
                Imonton.setVisibility (View.VISIBLE);
                Imontonsup.setEnabled (true);
                Imonton.setEnabled (true);
                psonido (R.raw.pasar);
                partida ();
                dcarmes ();
                dcarf (false);
                dcarmon ();
                dcardes ();
                dncartas ();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        onOptionsItemSelected (item);

        return super.onContextItemSelected(item);    
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult (requestCode, resultCode, data);

        // After the options screen the activity restarts itself with the same screen-size extras
        // so every size and colour is recomputed; the game carries over through the Root autosave
        // written by this instance's onPause, as salir is not set.
        if (requestCode == 100) {
            Bundle extras = getIntent ().getExtras ();
            Intent aj = new Intent (this, Activity1SL.class);
            aj.putExtra ("Anuncioi", anuncioi);
            aj.putExtra ("Anunciof", anunciof);
            aj.putExtra ("Cargar", false);
            aj.putExtra ("Demo", false);
            aj.putExtra ("Height", extras.getInt ("Height", 0));
            aj.putExtra ("Width", extras.getInt ("Width", 0));
            aj.putExtra ("StatusBar", extras.getInt ("StatusBar", 0));
            startActivity (aj);
            finish ();
        } else
        if (requestCode == 101 && data != null) {
            data.getBooleanExtra ("demo", false);
        }
    }

    /**
     * An unfinished drag is abandoned and its cards shown again; a showing dialog is dismissed,
     * delayed jobs including the demo loop are dropped, the autosave is written unless the player
     * is leaving, and the clock stops.
     */
    public void onPause () {
        super.onPause ();
        if (mov != -1) {
            if (movida) {
                if (mov < 1000) {
          	          Icartasm[mov/100][mov-mov/100*100].setVisibility (View.VISIBLE);
                } else
          	          if (mov == 1002) {
                 	        Idescusup.setVisibility (View.VISIBLE);
                }
                Imover.setVisibility (View.GONE);
            }
            mov = -1;
        }
        if (alertDialog != null && alertDialog.isShowing ()) {
            alertDialog.dismiss ();
        }
        HandlerI.removeCallbacksAndMessages(null);
        if (!salir) {
            graba ("Root");
            // onResume will load the autosave just written.
            cargar = true;
        }
        if (timer != null) { // If there is already a task scheduled...
            timer.cancel(); // ...end it
            timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundPool.release();
    }

    /**
     * Reloads the autosave when flagged, restarts the demo loop if a demo was running, and starts
     * the clock, ticking every second after a first second.
     */
    public void onResume () {
        super.onResume ();
        if (cargar)
        carga("Root");
        if (demostracion) JugDemo();
            
        timer = new Timer (); // Instantiate Timer Object
        myTimerTask = new MyTimerTask(); // Instantiate SheduledTask class
        timer.schedule (myTimerTask, 1000, 1000); // Create Repetitively task for every 1 secs
    }

    /**
     * Game menu, opened by the menu icon, the menu key or a long press on the felt; nothing
     * appears during the deal, and undo only when it is enabled.
     */
    public  void onCreateContextMenu (ContextMenu menu, View v,
    ContextMenu.ContextMenuInfo menuInfo) {
        if (!pnuevo) {
            super.onCreateContextMenu (menu, v, menuInfo);
            getMenuInflater ().inflate (R.menu.menu_partida, menu);
            menu.findItem (R.id.recomienda).setVisible (true);
            menu.findItem (R.id.opciones).setVisible (true);
            menu.findItem (R.id.undo).setVisible (pundo);
            omenu = menu;
        }
    }


    public boolean onKeyDown (int keyCode, KeyEvent msg) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            RelativeLayout LayoutP;

            LayoutP = (RelativeLayout)findViewById(R.id.LayoutP);
            if (LayoutP.getVisibility() == View.VISIBLE)
                openContextMenu ((View) LayoutP);
            return true;
        } else
            return super.onKeyDown(keyCode, msg);
        }

    /**
     * Turns the waste back into the stock. It pushes a deck-turn marker, charges classic play 100
     * points in draw-one or, from the fifth pass on, 20 in draw-three, and returns what was
     * actually lost so the next draw's undo record can restore it. carta is rebuilt as column
     * cards, then foundation cards, then the old waste from its bottom up, which becomes the new
     * stock.
     */
    private int pasamonton1 (int descontar) {
        int i;
        tcarta[] tcartas = new tcarta [pbaraja];
        tcarta[] tcartas1 = new tcarta [pbaraja - 4*7];

        // A waste of exactly one card is left as it is: no marker, no charge and no turn.
        if (ncdes == 1) return descontar;
        undo = new tundo (999, 999, -1, false, -1, -1, undo);

        if (!vegas) {
            if (!dartrio) {
                // Example: a classic score of 70 gives descontar 70, and the score, at -30, is
                // clamped to 0 below.
                descontar = puntos;
                if (descontar > 100) descontar = 100;
                puntos -= 100;
            } else {
/*topes 5 vueltas*/
                if (vuelta >= 5) {
                    descontar = puntos;
                    if (descontar > 20) descontar = 20;
                    puntos -= 20;
                }
            }
        }
        if (puntos < 0 && !vegas) puntos = 0;
        setBackgroundEmpty (Imontonsup);
/*limpiamos la pila de descarte*/
        for (ncartas = i = 0; i < ncdes; i++) {
            tcartas1 [i] = new tcarta (cardes[i].valor, cardes[i].palo);
        }
        // Column objects are remapped onto the first carta slots, and those slots later receive
        // the column values saved in tcartas, so the columns keep their cards while carta's order
        // changes.
        for (i = 0; i < nmonts; i++) {
            for (int j = 0; j < ncm [i]; j++) {
                tcartas [ncartas] = new tcarta (cartam[i][j].valor, cartam[i][j].palo);
                cartam[i][j] = carta [ncartas];
                ncartas++;
            }
        }
        // Foundation cards are written after the column cards, ace up to maxf for each suit; no
        // pile refers to these objects.
        for (i = 0; i < 4; i++) {
            int tfundacion;

            for (tfundacion = 0; tfundacion < maxf[i];) {
                carta [ncartas].valor = ++tfundacion;
                carta [ncartas++].palo = i+1;
            }
        }
/*ncartas contiene en este punto, el número de cartas total en todas las pilas*/
        for (i = 0; i < pbaraja; i++) {
/*restamos las fundaciones*/
            if (i < ncartas - maxf[0]-maxf[1]-maxf[2]-maxf[3]) {
                carta[i].valor = tcartas[i].valor;
                carta[i].palo = tcartas[i].palo;
            } else if (i >= ncartas) {
                carta[i].valor = tcartas1[i - ncartas].valor;
                carta[i].palo = tcartas1[i - ncartas].palo;
            }
        }
        ncdes = 0;
        vuelta++;
        return descontar;
    }

    /**
     * Draw three: moves up to three stock cards to the waste in deck order; near the end ctrio
     * becomes what was left, e.g. ncartas 50 gives 53, so ctrio 2 and ncartas 52.
     */
    private void pasamonton3 () {
        int i;

        ctrio = 3;
        ncartas += 3;
        if (ncartas > pbaraja) {
            ctrio = 3 - (ncartas - pbaraja);
            ncartas = pbaraja;
        }
        ncdes += ctrio;
        for (i = 0; i < ctrio; i++) {
            cardes[ncdes-ctrio+i] = carta[ncartas-ctrio+i];
        }
    }

    /**
     * Draw one card; ctrio stays 0, as draw-one keeps no trio.
     */
    private void pasamonton4 () {
        cardes[ncdes++] = carta[ncartas++];
        ctrio = 0;
    }

    /**
     * Deals from the stock, recording a stock-to-waste undo with the points a preceding turn cost
     * and the trio count to restore; then redraws stock and waste, runs auto-play, and on the last
     * Vegas pass checks for the end once the stock is empty.
     */
    private void pasamonton2 (int ptos) {
        int ctr;

        psonido (R.raw.echar);
        ctr = ctrio;
/*no hay cartas en la pila de robo, todavía primera vuelta,
  carta del comienzo y 3, es trio!*/
        if (ctrio == 0 && ncdes == 0 && vuelta == 1)
            ctr = 3;
        // ctr is the trio count undo will restore.
        undo = new tundo (1001, 1002, 1, false, ptos, ctr, undo);
        if (dartrio) {
            pasamonton3 ();
        } else {
            pasamonton4 ();
        }
        movs++;
        partida ();
        if (selm == -1 && selc == 10) {
            setBackgroundEmpty (Idescusup);
            selc = -1;
        }
        dcarmon ();
        dcardes ();
        dncartas ();
        if (subirauto) {
            if (ad1()) return;
        }
        if (ncartas == pbaraja
        && vegas 
        && (!dartrio || vuelta == 3))
            esfinal (false, true);
    }

    /**
     * Stock tap: with the stock empty, the waste is turned over first when it holds more than one
     * card in draw-one or more than three in draw-three; a card is then drawn whenever the stock
     * has one, so turning and drawing happen in one tap.
     */
    public void pasamonton () {
        int descontar = 0;

        if (ncartas == pbaraja
   	    && ((ncdes > 0 && !dartrio) || (ncdes > 3 && dartrio))) {
            descontar = pasamonton1 (0);
        }
        if (ncartas < pbaraja)
            pasamonton2 (descontar);
    }

    /**
     * Moves the run starting at row corig of column dorig onto column ddest if its first card is a
     * king going into an empty column, or is one lower than ddest's top and of the other colour;
     * callers check that the run itself is in sequence. The undo record stores how many cards
     * moved and whether a card was turned up.
     */
    public void muevemonton (int dorig, int corig, int ddest, boolean  mostrarerr)
    {
        int i, j;

        for (i = corig; i < ncm [dorig]; i++)
            setBackgroundEmpty (Icartasm [dorig][i]);
        if (ncm [ddest] != 0
        || cartam[dorig][corig].valor != pbaraja/4) {
            if (ncm[ddest] <= 0
            || cartam[ddest][ncm[ddest]-1].valor != 
            cartam[dorig][corig].valor+1
            || (cartam[ddest][ncm[ddest]-1].palo <= 2 && cartam[dorig][corig].palo <= 2)
            || (cartam[ddest][ncm[ddest]-1].palo >= 3 && cartam[dorig][corig].palo >= 3)) {
                // mostrarerr only controls the error sound; an illegal move is always refused with
                // no state change.
                if (mostrarerr)
                psonido (R.raw.error);
                return;
            }
        }

        for (j = corig; j < ncm [dorig];) {
            cartam[ddest][ncm [ddest]] =
            cartam[dorig][j++];
            ncm [ddest]++;
        }
        // ncm[dorig] still holds the old length here, so ncm[dorig]-corig is the number of cards
        // moved.
        undo = new tundo (dorig*100, ddest*100, ncm[dorig]-corig,
		        (corig == descm[dorig] && descm[dorig] > 0)?true:false, -1, -1, undo);
        psonido (R.raw.echar);
        ncm [dorig] = corig;
        // The source's new top turns face up, worth 5 points in classic play.
        if (corig == descm[dorig] && descm[dorig] > 0) {
		        descm[dorig]--;
		        if (!vegas) puntos += 5;
	      }
        movs++;
        if (subirauto && ad1 ()) return;
        partida();
        if (ncartas == pbaraja
        && ((vegas && (!dartrio || vuelta == 3)) || ncdes == 0))
            esfinal (false, true);
    }

    /**
     * Moves the waste top to column m: a king into an empty column, or a card one lower and of the
     * other colour than the top; 5 points in classic play. The waste view is redrawn either way.
     */
    public void descumonton(int m, boolean mostrarerr) {
        if (ncdes > 0) {
            selc = -1;
            if ((ncm[m] == 0 && (cardes[ncdes-1].valor == pbaraja/4))//monton vacio: solo admite rey
            || (ncm[m] > 0 && cartam[m][ncm[m]-1].valor == (cardes[ncdes-1].valor)+1
                && (cartam[m][ncm[m]-1].palo <= 2 || cardes[ncdes-1].palo <= 2)
                && (cartam[m][ncm[m]-1].palo >= 3 || cardes[ncdes-1].palo >= 3))) {
                undo = new tundo(1002, m*100, 1, false, 5, ctrio,undo);
                cartam[m][ncm[m]] = cardes[ncdes-1];
                ncdes--;
                if (ctrio > 0) ctrio--;
                psonido(R.raw.echar);
                ncm[m]++;
                dcarmes();
                movs++;
                if (!vegas) puntos = puntos + 5;
                partida();
                if (subirauto && ad1()) return;
                if (ncartas == pbaraja && ((vegas && (!dartrio || vuelta == 3)) || ncdes == 0))
                    esfinal(false, true);
            }
            else {
                if (mostrarerr) psonido(R.raw.error);
                setBackgroundEmpty(Idescusup);
            }
            dcardes();
        }
    }

    /**
     * Takes foundation pila's top card down to column m when it is a king going into an empty
     * column, or one lower than the column's top and of the other colour. Classic play loses 15
     * points, never below 0, Vegas 5; the undo record keeps min(score,15), e.g. a score of 9
     * records 9.
     */
    public void finalmonton(int pila, int m) {//m=destino
        if ((ncm[m] == 0 && maxf[pila] == pbaraja / 4)
        || (maxf[pila] > 0 && ncm[m] > 0 && cartam[m][ncm[m]-1].valor == maxf[pila]+1
                && (cartam[m][ncm[m]-1].palo > 2 || pila+1 > 2) && (cartam[m][ncm[m]-1].palo < 3 || pila+1 < 3))) {
            // The card object is found in carta by suit and value, so the column refers to the
            // deck's own object.
            for (int i = 0; i < pbaraja; i++) {
                if (carta[i].palo == pila+1 && carta[i].valor == maxf[pila])
                    cartam[m][ncm[m]] = carta[i];
            }
            if (vegas)
                undo = new tundo(2000+pila, m*100, 1, false, (puntos < 15 ? puntos : 15), -1,undo);
            else
                undo = new tundo(2000+pila, m*100, 1, false, (puntos < 15 ? puntos : 15), -1,undo);
            ncm[m]++;
            psonido(R.raw.echar);
            maxf[pila]--;
            movs++;
            if (vegas) puntos = puntos - 5;
            else puntos = puntos - 15;
            if (puntos < 0 && !vegas) puntos = 0;
            partida();
            if (ncartas == pbaraja && ((vegas && (!dartrio || vuelta == 3)) || ncdes == 0)) esfinal(false, true);
        }
        else psonido(R.raw.error);
        dcarf(false);
    }

    /**
     * Central tap handler, also fed by drags and the demo with view ids: the first tap on a pile
     * selects it (blue), a tap on another pile tries to move the selection there. Column ids are
     * col*100+row, 1001 is the stock, 1002 and 1003 the waste, 2000+f a foundation.
     */
    private void click(int num) {
        if (num < 1000) {//es del 0 al 999: monton
            int pcartam = num / 100;
            // A source is selected elsewhere: move the column run, or take the selected
            // foundation's top down; either way the selection ends.
            if ((selm != -1) && (pcartam != selm)) {//la fuente esta seleccionada
                if (selc != -1) muevemonton(selm, selc, pcartam, true);
                else {
                    int p = selm/100-1;
                    setBackgroundEmpty(Icartasf[p]);
                    finalmonton(p, pcartam);
                }
                selm = -1;
                selc = -1;
                dcarmes();
            }
            else {
                // The waste is selected: try to place its top card on this column.
                if (selm == -1 && selc == 10) {//solo hay descmon
                    descumonton(pcartam, true);
                    return;
                }
                else if (selm == pcartam) {
                    int i;
                    if (selc < (num-selm*100))//se deseleccinan desde selc hasta aqui
                    for (i = selc; i < (num-selm*100); i++) setBackgroundEmpty(Icartasm[selm][i]);
                    selm = pcartam;
                }
                else selm = pcartam;
                if (ncm[pcartam] > 0) {
                    int i;
                    int j = selc;
                    selc = num-pcartam*100;
                    // Tapping a face-down card selects from the first face-up one instead, or
                    // clears the selection when that run was already selected.
                    if (selc < descm[pcartam]) {
                        if (j == descm[pcartam]) {
                            for (i = descm[pcartam]; i < ncm[selm]; i++)
                                setBackgroundEmpty(Icartasm[selm][i]);
                            selc = -1;
                            selm = -1;
                        }
                        else selc = descm[pcartam];
                    } else {
                        // Tapping the same card again deselects it.
                        if (selc == j) {//la misma
                            for (i = selc; i < ncm[selm]; i++)
                                setBackgroundEmpty(Icartasm[selm][i]);//p.quitar seleccion
                            selc = -1;
                            selm = -1;
                        }
                    }
                    if (selc != -1)
                        for (i = selc; i < ncm[selm]; i++)
                            setBackgroundColor(Icartasm[selm][i], 0xFF0000FF);
                }
                else {//ncm[pcartam]=0
                    selm = -1;//deseleccionar
                    selc = -1;
                }
                dcarmes();
            }
        }
        else if (num == 1001) {//numero deck
        	// Stock tap with an empty stock: the waste is turned over only if esfinal finds a move
        	// left; otherwise esfinal has opened the lost-game dialog.
        	if (ncartas == pbaraja && ncdes > 0) {if (!esfinal(false, true)) 
        		pasamonton();
            } else pasamonton();
        }
        else if (num == 1002 || num == 1003) {//descmon
            // Tapping the waste drops any other selection, then toggles the waste selection.
            if (selm != -1) {
            	if (selc != -1) {
                    for (int i = selc; i < ncm[selm]; i++)
                        setBackgroundEmpty(Icartasm[selm][i]);
                    dcarmes();
            	}
                else {
                	setBackgroundEmpty(Icartasf[selm/100-1]);
                }
                selm = -1;
            }
            if (selc == 10) {//deseleccionar
                setBackgroundEmpty(Idescusup);
                selc = -1;
            }
            else {
            	selc = 10;
            	setBackgroundColor(Idescusup, 0xFF0000FF);
            }
        }
        else {//es fuente
        	int p = num-2000;
        	if (selm != -1) {//selec
            	if (selc != -1) {//carta de monton
                    for (int i = selc; i < ncm[selm]; i++) setBackgroundEmpty(Icartasm[selm][i]);
                    // An ace goes to its own suit's foundation whichever one was tapped, unless
                    // vpalos asks for the exact one; any card must match the foundation's suit, be
                    // next in value and be the column's top.
                    if (cartam[selm][selc].valor == 1 && (!vpalos)) p = cartam[selm][selc].palo-1;//as-> palo
                    if (((p == cartam[selm][selc].palo-1)
                    && (cartam[selm][selc].valor == (maxf[p]+1)) && (selc == ncm[selm]-1))) {
                        tundo und = new tundo(selm*100, p+2000, 1, (selc == descm[selm] && descm[selm] > 0)?true:false,-1, -1,undo);
                        maxf[p]++;
                        psonido(R.raw.baza);
                        ncm[selm] = selc;
                        if (ncm[selm] == descm[selm] && descm[selm] > 0) {
                            descm[selm]--;
                            if (!vegas) puntos = puntos + 5;
                        }
                        undo = und;
                        movs++;
                        if (vegas) puntos = puntos + 5;
                        else puntos = puntos + 10;
                        // When ad1 moved more cards it has already checked the win, so dcarf must
                        // not check it again.
                        boolean subido = subirauto && ad1();
                        partida();
                        dcarf(!subido);

                        if (!subido && ncartas == pbaraja && ((vegas && (!dartrio || vuelta == 3)) || ncdes == 0)) esfinal(false, true);
                    }
                    else
                    	psonido(R.raw.error);
                    selm = -1;//-1,-1 deseleccion
                    selc = -1;
                    dcarmes();
            	}
                else {
                	// A selected foundation is deselected on any foundation tap; tapping a
                	// different one also sounds the error.
                	if (selm/100-1 != p)
                        psonido(R.raw.error);
                	setBackgroundEmpty(Icartasf[selm/100-1]);
                	selm = -1;
                }
            }
            else {//SIN selec
            	if (selc == 10) {
                    if (ncdes > 0) {
                    	p = cardes[ncdes-1].valor == 1 && (!vpalos) ? cardes[ncdes-1].palo-1 : p;
                    	descufinal(p,true);
                    }
                }
                else {
                	// Selecting a non-empty foundation sets selm (f+1)*100 and selc -1.
                	if (maxf[p] > 0) {//selec = pinta
                		selm = (num-1999)*100;
                		selc = -1;
                		setBackgroundColor(Icartasf[p], 0xFF0000FF);
                	}
                }
            }
        }
    }
    /**
     * Sends the waste top to foundation p when it is that suit's next card, otherwise sounds the
     * error if asked; either way the waste selection ends and the waste is redrawn. The waste must
     * not be empty.
     */
    public boolean descufinal(int p, boolean mostrarerr) {
    	boolean brstatus = true;
    	if (p == cardes[ncdes-1].palo-1
    		&& cardes[ncdes-1].valor == maxf[p]+1) {
    		undo = new tundo(1002, 2000+p, 1, false, 10, ctrio,undo);
    		maxf[p]++;
    		psonido(R.raw.baza);
    		ncdes--;
    		if (ctrio > 0) ctrio--;
    		movs++;
    		if (vegas) puntos = puntos + 5;
    		else puntos = puntos + 10;
    		boolean subido = subirauto && ad1();
    		partida();
    		dcarf(!subido);
    		
    		if (!subido && ncartas == pbaraja && ((vegas && (!dartrio || vuelta == 3)) || ncdes == 0)) esfinal(false, true);
    	}
    	else {
    		if (mostrarerr) psonido(R.raw.error);
    		setBackgroundEmpty(Idescusup);
    		brstatus = false;
    	}
    	selc = -1;
    	dcardes();
    	return brstatus;
    }
    /**
     * Tap on a card view, ignored in demo and during the deal. In one-tap mode (uclick) the tapped
     * card moves at once: to its foundation if possible, else onto the fitting column with fewest
     * cards, else into the first empty column; otherwise the tap goes through the selection logic
     * in click.
     */
    @Override
    public void onClick(View vista) {
        if (!demostracion && !pnuevo) {
            borrarec();
            if (uclick)
            {
				if (vista.getId() < 1000) {//monton
					int pcartam = vista.getId() / 100;
					if (ncm[pcartam] > 0) {
						int i = ncm[pcartam]-1;
						int n = vista.getId()-pcartam*100;
						// i baja hasta el inicio de la escalera que acaba en la ultima carta
						for(int j=(ncm[pcartam]-1); j >= descm[pcartam] && j >= n; j--) {
							if (j == i-1 && cartam[pcartam][j].valor == cartam[pcartam][i].valor + 1
							&& ((cartam[pcartam][j].palo > 2) || (cartam[pcartam][i].palo > 2))
							&& ((cartam[pcartam][j].palo < 3) || (cartam[pcartam][i].palo < 3)))
								i--;
						}
						// A tap before the start of the movable run cannot move anything.
						if (i > n) {
							psonido(R.raw.error);
							return;
						}
						if (!montonfinal(pcartam, n, cartam[pcartam][n].palo-1, false)) {
							int pilucha = -1;
							for (int j = 0; j < nmonts; j++) {
								if ((ncm[j] > 0)	&& (cartam[pcartam][n].valor == cartam[j][ncm[j]-1].valor - 1)
								&& ((cartam[pcartam][n].palo > 2) || (cartam[j][ncm[j]-1].palo > 2))
								&& ((cartam[pcartam][n].palo < 3) || (cartam[j][ncm[j]-1].palo < 3))
								&& (pilucha == -1 || ncm[j] < ncm[pilucha]))
									pilucha = j;
							}
							// An empty column is offered to any card here; muevemonton then
							// accepts only a king and sounds the error otherwise.
							for (int j = 0; j < nmonts; j++) {//para monton vacio
								if (ncm[j] == 0 && (pilucha == -1)) pilucha = j;
							}
							if (pilucha != -1) {
								muevemonton(pcartam, n, pilucha, true);
								dcarmes();
							}
							else {
								psonido(R.raw.error);
							}
						}
					}
				}
				else if (vista.getId() == 1001) click(1001);
				else if ((vista.getId() == 1002) || (vista.getId() == 1003)) {//descarte
					// Waste: foundation first, then a column, searched as for column cards.
					if ((ncdes > 0)
                    && (!descufinal(cardes[ncdes-1].palo-1, false))) {
						int pilucha = -1;
						for (int j = 0; j < nmonts; j++) {
							if ((ncm[j] > 0)	&& (cardes[ncdes-1].valor == cartam[j][ncm[j]-1].valor - 1)
							&& ((cardes[ncdes-1].palo > 2) || (cartam[j][ncm[j]-1].palo > 2))
							&& ((cardes[ncdes-1].palo < 3) || (cartam[j][ncm[j]-1].palo < 3))
							&& (pilucha == -1 || ncm[j] < ncm[pilucha]))
								pilucha = j;
						}
						for (int j = 0; j < nmonts; j++) {//para monton vacio
							if (ncm[j] == 0 && (pilucha == -1)) pilucha = j;
						}
						if (pilucha != -1) descumonton(pilucha, true);
						else psonido(R.raw.error);
					}
				}
				else if (vista.getId() >= 2000) {//fuente
					// Foundation: its top card goes to the fitting column with fewest cards, or to
					// an empty column, where finalmonton accepts only a king.
					int vf = vista.getId()-2000;
					int pilucha = -1;
                    for (int j = 0; j < nmonts; j++){
						if (ncm[j] > 0) {
							if ((maxf[vf] == cartam[j][ncm[j]-1].valor - 1)
							&& ((vista.getId()-1999 > 2) || (cartam[j][ncm[j]-1].palo > 2))
							&& ((vista.getId()-1999 < 3) || (cartam[j][ncm[j]-1].palo < 3))
							&& (pilucha == -1 || ncm[j] < ncm[pilucha]))
								pilucha = j;
                        }
                    }
					for (int j = 0; j < nmonts; j++)//para monton vacio
						if (ncm[j] == 0 && (pilucha == -1)) pilucha = j;
					if (pilucha != -1) {
						finalmonton(vf, pilucha);
						dcarmes();
					}
					else {
						psonido(R.raw.error);
					}
				}
            }
            else click(vista.getId());
        }
    }
    public class ttirada {
        int caro;
        tcarta[] carm;
        boolean estar;
    	public ttirada(int ca, tcarta[] cr,boolean e) {
    	        caro = ca;
                carm = cr;
    	        estar = e;
    	}
    }

    /**
     * Ticks once a second on the UI thread: time +1 and, every tenth second in classic play, 2
     * points off, never below 0.
     */
    class MyTimerTask extends TimerTask{
        @Override
        public void run() {
            runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    tiempo++;
                    // Integer and real quotients match only for multiples of 10: 20 gives 2 and
                    // 2.0, 21 gives 2 and 2.1.
                    if (tiempo/10 == tiempo/10.) {
                        if (!vegas) {
							puntos = puntos - 2;
							if (puntos < 0) puntos = 0;
                        }
                    }
                    partida();
                }
            });
        }
    }

    // One hinted move per step, played through click as a player's taps; a step waits while the
    // deal or a dialog is on screen, and the loop ends when the demo or the activity does.
    private final Runnable pasodemo = new Runnable() {
        @Override
        public void run() {
            if (!demostracion || isFinishing()) return;
            if (!pnuevo && (alertDialog == null || !alertDialog.isShowing())) {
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
                // The source is clicked with the hinted card's id (column*100+row), the stock's
                // 1001 or the waste's 1002, then the target: a column's top card, or row 0 when
                // empty, or the foundation's id.
                click(m >= 0 && m < 100 ? de + c : de);
                if (d >= 0 && d < 10) click(d*100 + (ncm[d] > 0 ? ncm[d]-1 : 0));
                else if (d >= 100) click(a);
            }
            JugDemo();
        }
    };

    /**
     * Schedules the next demo step in 700 ms, removing any pending one first so only one loop
     * runs.
     */
    private void JugDemo() {
        HandlerI.removeCallbacks(pasodemo);
        HandlerI.postDelayed(pasodemo, 700);
    }
	protected void almacena(int m) {
	}
	public void mostrarmarc() {
	}
	public void puntos() {
	}
}
