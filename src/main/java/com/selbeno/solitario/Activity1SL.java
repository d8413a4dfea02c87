package com.selbeno.solitario;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.media.SoundPool;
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

public class Activity1SL extends recordutilsSL implements MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener {

	SoundPool soundPool;
	boolean soundLoaded;
	MediaPlayer mp;
	Menu omenu=null;

	final double oalto=313;
	final double oancho=225;
	int IntTcarta=0;
	
	static boolean anunciof;
	static int anuncioi;
	
	tcarta carta[]=new tcarta[52]; // Barajita normal
	tcarta cardes[]=new tcarta[52-7*4]; // Descarte
	/**
	 * 19 rows per pile = at most 6 face-down cards plus a full run of 13.
	 */
	tcarta cartam[][]=new tcarta[7][52/4+6]; // Torretas
	int cartafx[]=new int[4];
	int cartamx[][]=new int[7][52/4+6]; // X
	int cartafy[]=new int[4];
	int cartamy[][]=new int[7][52/4+6]; // Y
	int ncm[]=new int[7];
	int descm[]=new int[7]; // darles la vuelta

	static final int nmonts=7; // Tambien hay 4 montoncitos finales
	static final int maxpunts=40;
	int tiempo,puntos,movs;
	int ncartas,ncar,ncdes,cardesx,cardesy;
	int selc;
	int selm;
	int recc;
	int recd;
	int recm;
	int sechar=0;
	int serror;
	int spasar;
	int sbaza;
	int pbaraja=52; // cartas de la baraja
	int ctapete=0;
	int cdorso=0;
	int cmarcador=0;
	boolean nofiligrana=false;
	
	int maxf[]=new int[4]; // max por cada palo
	
	ImageView Imontonsup;
	ImageView Idescusup,Idescu;
	ImageView Imonton;
	ImageView Imover;

	Handler HandlerI;
    TimerTask myTimerTask;
    Timer timer;
	int TSize;
	int altoc,anchoc;
	
	boolean oland,uclick,dclickesc;
	boolean dclickfinal;
	boolean subirauto;
	boolean vpalos;
	int vuelta;

	int ctrio;

	String name="";
	String msgonline="";
	
	
	ImageView Icartasm[][]=new ImageView[7][52/4+6]; // Mon 7
	ImageView Icartasf[]=new ImageView[4];
	int cpad=15;

	Bitmap bcarta[][]=new Bitmap[pbaraja/4][4]; // Bitmap de cartas que necesitamos (no todas)
	Bitmap bgrayf[]=new Bitmap[4]; // Cartas Gris Finales
	Bitmap monBmp;
	Bitmap desBmp;
	Bitmap rback;
    Canvas desCan;
    Canvas monCan;

	boolean sonido=true; // Inicialmente ON
	boolean mostmp=true;
	boolean mosmov=true;
	boolean mospto=true;
	boolean cargar=true;
	boolean salir=false;
	boolean demostracion=false;
	boolean finmano=false;
	boolean vegas=false;
	boolean pundo=true;

	boolean dartrio=false;
	int mosncartas=1; // Defecto: mostrar si quedan <= 5 (0=todas, 1=pocas, 2=nunca)
	boolean disp43=true;
		
	int sepm=6; // separacion (X) cartas
	tcarta cartacero=new tcarta(0,0);
	
	boolean pnuevo=false;

	AlertDialog alertDialog=null;

	long antt=0;
	boolean ordenadas=false;
	int antid=-1;
	float antx=0;
	float anty=0;
	int mov=-1;
	float posx=0;
	float posy=0;
	boolean movida=false;

	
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
	public class tundo {
		public tundo(int m, int m1, int m2, boolean m3, int m5, int m6, tundo m7) {  // auxiliar constructor de objeto
			de=m;
			a=m1;
			num=m2;
			desc=m3;
			ctrio=m6;
			puntos=m5;
			ant=m7;
		}
		int de;
		int a;
		int num;
		int ctrio;
		boolean desc;
		int puntos;
		/**
		 * ant links to the previous entry, so undo entries form a stack.
		 */
		tundo ant;
	}

	tundo undo;

	public String getbitmapname2(int p,int c) {
		// Any p other than 1, 2 or 3 (including 0) gives "clu". For example, p=2, c=12 gives
		// "hea12".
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
	
	public void barajar() // barajar
	{
		int i,j,k;

		// Every valor must be reset to 0 first, because the loop below treats 0 as a free slot.
		// Without the reset a second deal would find no free slots. All carta entries must already
		// be created.
		for (k=0;k<pbaraja;k++) { // Preinit pruebas
			carta[k].valor=0;
			carta[k].palo=0;
		}
		ncartas=0;
		ncdes=0;

		for (i=1;i<=pbaraja/4;i++) {
			for (j=1;j<=4;j++) { // palos 1-4
				// Picks which still-empty slot gets this card: 1..remaining, where remaining is 52
				// minus the cards already placed. The first card draws from 1..52; the last (i=13,
				// j=4) gives 53-48-4=1, so it always takes the only free slot.
				int cp=(int)(Math.random()*((pbaraja+1) -4*(i-1)-j) +1); // cual es la carta
				int cn=0; // contador numerico
				int ca=0; // contador absoluto
				// Walks the deck counting slots whose valor is 0 until the cp-th empty one is
				// reached. The ca<pbaraja guard stops at the last slot.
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
	public void dncartas() {
        // Shown only while the stock is not empty: always for mosncartas 0, only at 5 or fewer
        // cards for 1, never for 2.
        if ((ncartas<pbaraja) && ((mosncartas==0) || (mosncartas==1 && (pbaraja-ncartas<=5)))) {
			((TextView) findViewById(R.id.TV_NCartas)).setText(Integer.toString(pbaraja-ncartas));
			// Uses the same condition under which dcarmon hides the empty stock.
			if (vegas && (!dartrio || vuelta==3))
                ((TextView) findViewById(R.id.TV_NCartas)).setBackgroundColor(Color.YELLOW);
			else ((TextView) findViewById(R.id.TV_NCartas)).setBackgroundColor(Color.GREEN);
			((TextView) findViewById(R.id.TV_NCartas)).setVisibility(View.VISIBLE);
		}
		else ((TextView) findViewById(R.id.TV_NCartas)).setVisibility(View.GONE);
	}
	
	public int getStatusBarHeight() { // Devolver Status Bar Height
      return getIntent().getExtras().getInt("StatusBar",0);
	}

	public int Height(){
        DisplayMetrics MPort = new DisplayMetrics(); // Para saber como esta el movil Portrait o Land 
        getWindowManager().getDefaultDisplay().getMetrics(MPort);
		DisplayMetrics MLand = new DisplayMetrics(); // Para saber como esta el movil Portrait o Land
        getWindowManager().getDefaultDisplay().getRealMetrics(MLand);
        int mPHeightReal=MLand.heightPixels; // Height Real
        int mPWidthReal=MLand.widthPixels; // Width Real
       
		// True when the real height is not above the width, or is 0.
		boolean PortraitReal=(!((mPHeightReal>mPWidthReal) && mPHeightReal!=0));
		int nheight=0;
		if (PortraitReal) {
			Point size = new Point();
			getWindowManager().getDefaultDisplay().getSize(size);
			int mheight=size.y;
			// When getMetrics and getRealMetrics disagree on orientation, the sizes are swapped by
			// taking size.x.
			if ((MPort.widthPixels>MPort.heightPixels && MLand.widthPixels<MLand.heightPixels) ||
				(MPort.widthPixels<MPort.heightPixels && MLand.widthPixels>MLand.heightPixels)) {
					nheight=size.x;
				}
			else nheight=mheight;
		}
		
		// Reached when the check above gave nothing. It falls back to the Height/Width extras
		// passed by the main window, defaulting to the current metrics.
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
			// The difference between the current width and the stored height is taken off.
			if (nheight!=mheight && MPort.widthPixels-mheight>0) {
				nheight-= (MPort.widthPixels-mheight);
			}
		}
		return nheight;
	}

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
		
		// Only reached if getSize reported a width of 0.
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

	public void dcardes() {
		// The canvas is cleared first so that fewer discards leave no stale cards behind.
		desCan.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);	
		
		// first DisplayCards 
		if (ncdes>1) {
			// With ctrio=3 and ncdes=10 this starts from cardes[7], the card below the trio.
			Bitmap dcardicon=bitcarta(cardes[ncdes-2-Math.max(ctrio-2,0)]); // primera

			int ncdes_ini;

			for(int i=0; i<(ncdes-1); i++) {
				// The fan moves back one step per three discarded cards, so i=4 gives
				// i0=round(4/3)=1.
				int i0=(int)Math.round((double) (i) / 3);
				ncdes_ini=0;
				if (dartrio) {
					if (i>(ncdes-ctrio)) {
						i0=(int)Math.round((double)(ncdes-ctrio-1) / 3);
						ncdes_ini=i-ncdes+ctrio;
						dcardicon=bitcarta(cardes[i]);
					}
					else ncdes_ini=0;
				}
				else ncdes_ini=0;
				// Only every third card is drawn, plus the fanned cards of the current trio and
				// the one under the top. The top card itself is the separate Idescusup view.
				if (i%3==0 || ncdes_ini>0 || (i==(ncdes-2) && ctrio<=1)) // re: Multiplos de 3 o primera del trio o si no trio y mayor que uno
					desCan.drawBitmap(dcardicon, (int)(Math.round((pbaraja - 30) / 3.0)
                            * Math.round(sepm * anchoc / oancho)+(0.32*anchoc) - i0
                            * Math.round(sepm * anchoc / oancho) -ncdes_ini*Math.round(0.16* anchoc)), 0, null);
			}
			Idescu.invalidate();
		}

		if (ncdes>0) { // Last DisplayCard
            int cpx=cpad*4;
            // No horizontal padding in landscape when the aspect ratio is under 1.5.
            if (oland && ((Width() *1.0) / Height())<1.5) cpx=0;

            double coef=1; // portrait
            int cpy=0;
            if (!oland && disp43) coef=0.9375;
            else coef=0.924;
			if (!oland && !disp43) cpy=((int)((Height()-getStatusBarHeight())*coef-altoc*2-cpad*5-TSize-altoc*0.26*(pbaraja/4+2)))/3;
			int cleft=0;
			int ctop=0;
			int cshift=0;
			if (!oland && disp43) {
				if (dartrio) cshift=0;
				else cshift=(int)(-anchoc*0.16);
				int ctop1=(int)Math.min(((Height()-getStatusBarHeight())*0.924-altoc*2-cpad*5),altoc+cpad*3+(((Height()-getStatusBarHeight())*coef-altoc-cpad*4)/2));
				int ctop2=(int)Math.min(((Height()-getStatusBarHeight())*0.924-altoc-cpad*3),altoc+cpad*4+ctop1);
				ctop=ctop2;
				// Tall screens (ratio 1.85 or more) push the discard down by one TSize.
				if (((Height()*1.0)/Width())>=1.85) ctop+=TSize;
			}
			else { // Land
				if (oland) cleft=Imonton.getLayoutParams().width+cpx+TSize+0;
				else cleft=Imonton.getLayoutParams().width+cpad*3+0;
			}
			RelativeLayout.LayoutParams parms=(RelativeLayout.LayoutParams) Idescusup.getLayoutParams();
			int mleft;
			if (dartrio)
				mleft=cshift+(int)(cleft+Math.round((pbaraja-30)/3.0)*Math.round(sepm*anchoc/oancho)+0.32*anchoc-(int)Math.round((ncdes-ctrio-1) / 3.0d)*Math.round(sepm*anchoc / oancho)-Math.max(ctrio-1,0)*Math.round(0.16*anchoc));
			else mleft=cshift+(int)(cleft+Math.round((pbaraja-30)/3.0)*Math.round(sepm*anchoc/oancho)+0.32*anchoc-
						(int) Math.round((ncdes-1) / 3.0d)*Math.round(sepm*anchoc / oancho));
			parms.setMargins(mleft, ctop+cpad+cpy, 0, 0);
			// Keeps the final margins of the top discard card for use outside this method.
			cardesx=parms.leftMargin;
			cardesy=parms.topMargin;
						
			Bitmap dcardicon=bitcarta(cardes[ncdes-1]);
			Idescusup.setImageBitmap(dcardicon);
			Idescusup.setLayoutParams(parms);
			Idescusup.setPadding(cpad,cpad,cpad,cpad);
			// Blue when the discard (selm -1, selc 10) is selected. Cyan when it matches
			// recm/recc. Otherwise the background is cleared.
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
			Idescusup.setVisibility(View.GONE); // Oculto el descarte
			Idescu.setVisibility(View.GONE);
			Idescusup.setEnabled(false);
			Idescu.setEnabled(false);
		}
	}

	public void dcarmon() {
		Bitmap dcardicon;

		monCan.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);	

		// When the stock is exhausted, finm is scaled to the card size.
		if (ncartas>=pbaraja) {
            Bitmap b = BitmapFactory.decodeResource(getResources(),R.drawable.finm);
            Matrix m = new Matrix();
            m.postScale((float) anchoc / (float)(b.getWidth()), (float) altoc / (float)(b.getHeight()));
            dcardicon = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
        }
		else {
			dcardicon = rback;
		}
		
		// One back is drawn per three stock cards: 24 left draws round(24/3.0)=8 backs.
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
			int ctop1=(int)Math.min(((Height()-getStatusBarHeight())*0.924-altoc*2-cpad*5),altoc+cpad*3+(((Height()-getStatusBarHeight())*coef-altoc-cpad*4)/2.0));
			ctop=ctop1;
		}
			
		RelativeLayout.LayoutParams parms=(RelativeLayout.LayoutParams) Imontonsup.getLayoutParams();
		parms.setMargins((int)(cpad+(Math.round((pbaraja - 28) / 3.0) * Math.round(sepm * anchoc / oancho)-Math.round((pbaraja-ncartas)/3.0) * Math.round(sepm * anchoc / oancho))), ctop+cpad+cpy, 0, 0);
		Imontonsup.setImageBitmap(dcardicon);
		// Empty stock: hidden in Vegas with single draw, or on vuelta 3 with three-card draw.
		// Otherwise the finm image is drawn. Either way the counter is not repositioned.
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
		// The smaller factor applies when fewer than 10 cards remain, that is, a one-digit count.
		if (52-ncartas<10) {
			scale=0.49;
		}
		else scale=1.05;

		int cpx=cpad*2;
		if (oland && ((Width() *1.0) / Height())<1.5 && dartrio) cpx=cpad;
		
		RelativeLayout.LayoutParams parms1=(RelativeLayout.LayoutParams) findViewById(R.id.TV_NCartas).getLayoutParams();	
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
	
	public void setBackgroundEmpty(ImageView v) {
		 // The background must be a GradientDrawable, or the cast throws ClassCastException.
		 GradientDrawable drawable = (GradientDrawable)v.getBackground(); 
		 drawable.setColor(Color.TRANSPARENT);
	}
	
	public void setBackgroundColor(ImageView v,int bcolor) {
		 GradientDrawable drawable = (GradientDrawable)v.getBackground(); 
		 drawable.setColor(bcolor);
	}
	
	public void dcarf(boolean unPar) {
		int fin3=1;
		for (int i=0;i<4;i++) {
			// fin3 stays 1 only when all four foundations reach pbaraja/4 = 13.
			if (maxf[i]<(pbaraja/4)) fin3=0;
            // maxf holds the top rank on each foundation. 0 means empty and shows the gray
            // placeholder.
            if (maxf[i]>0) {
                Icartasf[i].setImageBitmap(bitcarta(i+1, maxf[i]));
            }
            else {
                Icartasf[i].setImageBitmap(bgrayf[i]);
            }
		}

		// The win is only declared when the caller passes unPar.
		if (fin3==1 && unPar) ganpar(true,true); // ganador
	}

}
