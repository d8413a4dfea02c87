package com.selbeno.solitario;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener {


	int puntos;
	int tiempo;
	int movs;
	Canvas monCan;
	ImageView Imonton;
	ImageView Imontonsup;
	boolean oland;
	int pbaraja=52;
	Bitmap rback;
	int recc;
	int recm;
	int recd;
	int selc;
	int selm;
	int ncartas;
	int maxf[]=new int[4];
	tcarta cartam[][];
	int[][] cartamx;
	int[][] cartamy;
	int[] ncm;
	int[] descm;
	ImageView Icartasm[][];
	ImageView Icartasf[];
	int vuelta;
	int altoc;
	int anchoc;
	int cpad;
	Bitmap []bgrayf;
	int ctrio;
	int IntTcarta;
	int TSize;
	boolean vegas;
	boolean dartrio;
	boolean disp43;
	int sepm;
	ImageView Idescu;

	public void dcarmon(){
		monCan.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    	Bitmap aux = rback;
		// Once the stock is used up, finm is scaled to card size and drawn in place of the back.
		// The loop then draws nothing because the count rounds to 0.
		if (ncartas>=pbaraja){
	    	Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.finm);
			Matrix m = new Matrix();
			m.postScale((float)anchoc / (float)image.getWidth(), (float)this.altoc / (float)image.getHeight());
		aux = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), m, true);
			}
    	// Draws one card back per three undealt cards, each shifted left by
    	// round(sepm*anchoc/225). With pbaraja 52, ncartas 28, sepm 5 and anchoc 90 that is 8
    	// backs with a 2 px step, the first at x 16.
    	for (long i = 0; (int)i< Math.round((double)(pbaraja-ncartas)/(double)3); i++){
    		monCan.drawBitmap(aux, (int)(Math.round((double)(pbaraja-28)/(double)3)*Math.round((double)(sepm*anchoc)/(double)225)-i*Math.round((double)(sepm*anchoc)/(double)225)),0,null);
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
			top = (int) ((double) (Height() - getStatusBarHeight()) * mult - ((double) this.altoc * (double) 2 + (double) (this.cpad * 5) +(double) TSize + (double)this.altoc*(double)0.26*((double)((pbaraja / 4) + 2)))) / 3;
			} else {
			marg = (int) Math.min((double) (Height() - getStatusBarHeight()) * .924 - ((double) this.altoc * (double) 2 + (double) (this.cpad * 5)), (double) (this.altoc + this.cpad * 3) + ((double)(Height() - getStatusBarHeight()) * mult - (double) this.altoc - (double) (this.cpad * 4))/(double)2);
			}
		}
    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) Imontonsup.getLayoutParams();
    	// Puts Imontonsup over the leftmost back drawn. With 24 cards left the offset is
    	// (8-8)*step, so it sits at cpad.
    	params.setMargins((int)(this.cpad + Math.round((double)(pbaraja - 28) / (double) 3) * Math.round((double) (sepm * anchoc) / (double) 225) - Math.round((double) (pbaraja - ncartas) / (double) 3) * Math.round((double) (sepm * anchoc) / (double) 225)), this.cpad + marg + top, 0, 0);
    	Imontonsup.setImageBitmap(aux);
    	if (ncartas>=pbaraja){
			// In vegas the stock is hidden once exhausted. With dartrio it stays visible until
			// vuelta reaches 3.
			if (vegas&&(!dartrio||vuelta==3)){
				Imontonsup.setVisibility(View.GONE);
				Imonton.setVisibility(View.GONE);
			}else{
    		monCan.drawBitmap(aux,(int)(Math.round((double)(pbaraja-28)/(double)3)*Math.round((double)(sepm*anchoc)/(double)225)),0,null);
			}
			} else if (!oland&&disp43) {
			int c = 52-ncartas;
			// The label is moved only in portrait 4:3 mode with this aspect range and IntTcarta of
			// at least 94.
			if (((double)(Height() - getStatusBarHeight()) / (double) Width()>=1.6)&&((double)Height() / (double) Width()<1.85)&&IntTcarta>=94){
				RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) findViewById(R.id.TV_NCartas).getLayoutParams();
				double mc=0.6;
				// Two-digit counts shift the label twice as far left, to fit the second digit.
				if (c>=10) mc=1.2;
				params2.setMargins((int)((double)(this.cpad + Math.round((double)(pbaraja - 28) / (double) 3) * Math.round((double) (sepm * anchoc) / (double) 225) - Math.round((double) (pbaraja - ncartas) / (double)3) * Math.round((double) (sepm * anchoc) / (double) 225) + this.anchoc - this.cpad)-(double)TSize*(double)0.55*mc),(int)((double)this.cpad+marg + top + (double) this.altoc - (double) this.cpad-(double)TSize*(double)0.55), 0, 0);
			}
		}
	}

	/**
	 * setBackground exists from API 16. Older devices fall back to setBackgroundDrawable.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setBackgroundEmpty(ImageView I) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			I.setBackground(null);
		} else {
			I.setBackgroundDrawable(null);
		}
	}

	public void dcarf(boolean alone) {
		boolean completos=true;
		for (int i = 0; i < 4; i++) {
			// completos stays true only if every foundation holds pbaraja/4 cards.
			if (maxf[i] >= (pbaraja / 4))
				completos = true && completos;
			else
				completos = false;

			if (maxf[i] > 0) {
				Icartasf[i].setImageBitmap(bitcarta(i + 1, maxf[i]));
			} else
				Icartasf[i].setImageBitmap(bgrayf[i]);
		}

		// The win is only raised when alone is true.
		if (completos&&alone){
			ganpar(true,true);
		}
	}

	public void dcarmes(){
		int mult=7;
    	double mult2=1.0;
    	int padTop=0;
    	int top=altoc+cpad*5;
		if (!oland){
			mult2=(disp43 ? .945 : .924);
			if (!disp43) {
				padTop = (int) ((double) (Height() - getStatusBarHeight()) * mult2 - ((double) this.altoc * (double) 2 + (double) (this.cpad * 5) + (double) TSize + (double)(this.altoc*(double)0.26*(double)((pbaraja / 4) + 2)))) / 3;
				top = altoc+cpad*4+TSize;
				mult=7;
			} else {
				mult=4;
			}
		}

		for (int i = 0; i < 7; i++) {
			double spres = 0;
			double ststep=(int)((double)this.altoc*(double)0.26);
			// Face-down cards count as a third of a step. With ncm 7 and descm 3, spm is 3+1=4.
			double spm=(ncm[i]-descm[i]-1) + ((double) descm[i] / (double) 3);
			// Requiring spm>1 keeps the divisor spm-1 positive. Otherwise the default step of
			// 0.26*altoc is used.
			if (spm>1) {
				if (selm==i&&selc<ncm[i]-1){
					if (!oland&&disp43) ststep=Math.min((double)this.altoc*0.26,((((double)(Height() - getStatusBarHeight()))* mult2 -(double)altoc-(double)(cpad*4))/2-(double)altoc-(double)cpad*2-(double)altoc*0.26)/(spm-1));
					else ststep=Math.min((double)altoc*0.26,((double)(Height() - getStatusBarHeight())* mult2 -(double) padTop-(double)this.altoc * 2-(double)this.cpad * 7-(double)altoc*(double)0.26)/(spm-1));
				}else{
					if (!oland&&disp43) ststep=Math.min((double)this.altoc*0.26,(((((double)(Height() - getStatusBarHeight()))* mult2 -(double)altoc-(double)(cpad*4))/2-(double)altoc-(double)cpad*2)/((ncm[i] - descm[i] - 1) + ((double) descm[i] / (double) 3))));
					else ststep=Math.min((double)altoc*0.26,(((double)(Height() - getStatusBarHeight())* mult2 -(double) padTop-(double)this.altoc * 2-(double)this.cpad * 7)/((ncm[i] - descm[i] - 1) + ((double) descm[i] / (double) 3))));
				}
	    	}
    		// Column i can hold i face-down cards plus pbaraja/4 more.
    		for (int j = 0; j < pbaraja/4+i; j++) {

				// Slot 0 is never hidden, so an empty column still shows its placeholder.
				if (j>=ncm[i]&&j!=0){
	    			Icartasm[i][j].setVisibility(View.GONE);
				}else{
	    			if (j==0&&ncm[i]==0) { //por si esta vacia solo mostramos el hueco
						Icartasm[i][j].setImageResource(R.drawable.gray);
						spres=(double)0;
					}
					else if (j>=descm[i]) {
		    			Icartasm[i][j].setImageBitmap(bitcarta(cartam[i][j]));
		    			// Face-up cards take full steps after the face-down ones, which take a
		    			// third each.
		    			spres=((double)j)+(double)descm[i]/(double)3-(double)descm[i];
	    				}else{
			    			Icartasm[i][j].setImageBitmap(rback);
							spres=(double)j/(double)3;
			    			}
		    		RelativeLayout.LayoutParams sparams = (RelativeLayout.LayoutParams) Icartasm[i][j].getLayoutParams();
					int lugar=(int)(((double)(Width()-cpad-(anchoc+cpad)*mult))/(double)(mult+1)*(double)(i+1)+(double)(i*(anchoc+cpad)));
					if (!oland&&disp43){
		    			top=altoc+cpad*4;
		    			// en 4:3 vertical, las columnas 4 a 6 se colocan en una segunda fila
		    			if (i>3){
		    				padTop=(int)((double)(Height() - getStatusBarHeight())* mult2 -(double) top)/2;
		    				lugar=(int)(((double)(Width()-cpad-(anchoc+cpad)*mult))/(double)(mult+1)*(double)mult+(double)((mult-1)*(anchoc+cpad))-(double)((7-i-1)*((Width()-cpad-(anchoc+cpad)*mult)/(mult+1)*mult+(mult-1)*(anchoc+cpad)+anchoc+cpad*2-Idescu.getLayoutParams().width)/3));
		    			} else {
		    				padTop=0;
		    			}
					}
					double top2=0;
					// Cards below the selected one are pushed down so the selection keeps a full
					// 0.26*altoc gap even when the step is compressed.
					if (ststep<(double)altoc*(double)0.26&&selm==i&&selc<j){
						top2= (double)altoc*(double)0.26-ststep;
					}
					int lugarv=(int) ((double)top+ststep * spres+top2)+padTop;
					sparams.setMargins(lugar,lugarv,0,0);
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
		// With mezclar false the current card order is kept and only the counters are reset.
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
		TextView tv=(TextView)findViewById(R.id.textTiempo);
		tv.setText(getString(R.string.tiempo)+" "+tiempo);
		tv=(TextView)findViewById(R.id.textMovimientos);
		tv.setText(getString(R.string.movimientos)+" "+movs);
		tv=(TextView)findViewById(R.id.textPuntos);
		tv.setText(getString(R.string.puntos)+" "+puntos);

	}

}
