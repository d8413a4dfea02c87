package com.selbeno.solitario;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;


public class Activity1SL extends recordutilsSL implements MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener {

	static boolean anunciof;
	static int anuncioi;

	int pbaraja=52;

	int[] maxf= new int[4]; //indice del palo, valor máximo, 0 si para empezar
	/**
	 * 24 = 52 minus the 28 cards dealt to the seven piles (1+2+…+7).
	 */
	tcarta[] cardes = new tcarta[pbaraja-28]; //los descartes superiores, tenemos que guardar hasta 24
	tcarta[][] cartam; //los siete montones
	int[] cartafx; //posiciones x en cada uno de los marcadores de fondo
	int[][] cartamx; //posiciones x para cada carta de los siete montones
	int[] cartafy; //posiciones y en cada uno de los marcadores de fondo
	int[][] cartamy; //posiciones y para cada carta de los siete montones
	int[] ncm; //número de cartas en cada uno de los montones
	int[] descm; //cartas descubiertas en cada uno de los montones
	ImageView[][] Icartasm;
	ImageView[] Icartasf;
	int cpad; //padding + margin de las cartas
	int anchoc,altoc; //ancho y alto de las cartas
	int cardesx,cardesy; //posición del descarte superior
	int vuelta;
	Bitmap[][] bcarta;
	Bitmap[] bgrayf;
	int ncdes;
	boolean vegas;
	boolean pnuevo;
	long antt; //último tiempo
	boolean ordenadas; //al cambiar la id de arrastre cambiar
	int antid; //última id
	float antx,anty; //última posición x,y
	float posx,posy; //posición de la carta arrastrada
	int mov; //movimiento
	boolean movida;
	int selm,selc; //montón y carta seleccionados
	ImageView Imover;
	ImageView Idescusup;
	int puntos;
	
	Handler HandlerI;
	int tiempo;
	int movs;
	
	boolean uclick;
	boolean dclickfinal;
	boolean dclickesc;
	
	public class tcarta {
		int valor;
		int palo;
		public tcarta(int valorp,int palop){
			valor=valorp;
			palo=palop;
		}
		public String getbitmapname(){
				return getbitmapname2(palo,valor);
		}
	}
	
	

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Multi-touch and the 500 ms after a new game are swallowed entirely.
		if (event.getPointerCount()>1||pnuevo)
			return true;

		int ds; //distancia de pulsación para no considerar long click
		// Touch slop in pixels: 3% of an inch plus one, at least 3. Example: xdpi 160 gives
		// (int)4.8+1 = 5 px; xdpi 320 gives 10 px.
		ds=(int)(0.03*getResources().getDisplayMetrics().xdpi)+1;
		if (ds<3) ds=3;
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
				
			// A second down on the same view within 300 ms, with no drag since, counts as a double
			// tap. Anything else starts a potential drag.
			if (event.getEventTime()-antt<300&&(antid==view.getId())&&!movida){
			 //en caso de pulsación corta, es click
				if (mov!=-1) {
					if (movida){
						// Ids below 1000 encode pile*100+index, so 305 is pile 3, card 5. Id 1002
						// is the waste top and 2000+i is foundation i.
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
							descc=ncm[selm]-1;
							//comprobamos si se puede mover como desconocido, o si al menos la última no se puede
								for (int i=ncm[selm]-1;i>=Math.max(descm[selm],selc);i--){ //i apunta por la que empezamos
									// Extend the ordered run downward: card i joins only if it
									// sits directly under the current run start, is one higher,
									// and the two suits come from different groups (one from 1–2,
									// one from 3–4). The first break stops the run, because later
									// i can no longer equal descc-1.
									if (i==descc-1&&cartam[selm][i].valor==cartam[selm][descc].valor+1&&((cartam[selm][i].palo>2)||(cartam[selm][descc].palo>2))&&((cartam[selm][i].palo<3)||(cartam[selm][descc].palo<3))){
										descc=i;
										continue;
									}
								}
							//comprobamos si se sabe mover como conocido
								ordenadas=true;
								// The selected card lies below the movable run, so the sequence
								// from it cannot be moved as a block.
								if (descc>selc){ //podemos mover desde descc
										
									for (int i=selc;i<ncm[selm];i++){
										setBackgroundEmpty(Icartasm[selm][i]);
									}
									dc=true; 
									psonido(R.raw.error);
									
								} else {
									for (int i=0;i<7;i++){
										// The target pile's top card must be one higher and from
										// the other suit group. On a tie, the pile with fewer
										// cards wins.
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
										// An empty pile only accepts a card whose value is
										// pbaraja/4, which is 52/4 = 13. The first empty pile
										// found is used.
										for (int i=0;i<7;i++) if (!encontrado&&ncm[i]==0&&cartam[selm][selc].valor==pbaraja/4){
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
							  if (selc==10&&ncdes>0){
								boolean encontrado=false;
								int compcl=-1;
								for (int i=0;i<7;i++)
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
									for (int i=0;i<7;i++) if (!encontrado&&ncm[i]==0&&cardes[ncdes-1].valor==pbaraja/4){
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
					selm=-1;
					selc=-1;
					if (dc) dcarmes();
					else psonido(R.raw.error);

				}
			}
			else {
			 //pulsación larga, es arrastre
				Imover.setElevation(10);
			 
				movida=false;
				mov=view.getId();
				antx=event.getX();
				anty=event.getY();
				
			 
				Bitmap carta = null;
				int i,cmin=0;
				if (mov<1000){
					if (ncm[mov/100]>=0){ //comprobamos cuantas cartas son movibles: contiguas y con color alternado
						cmin=ncm[mov/100]-1;
						for (i=ncm[mov/100]-1;i>=Math.max(descm[mov/100],mov-(mov/100)*100);i--){ //i apunta por la que empezamos
							if (i==cmin-1&&cartam[mov/100][i].valor==cartam[mov/100][cmin].valor+1&&((cartam[mov/100][i].palo>2)||(cartam[mov/100][cmin].palo>2))&&((cartam[mov/100][i].palo<3)||(cartam[mov/100][cmin].palo<3))){
								cmin=i;
								continue;
							}
						}
					}
					
					// Dragging is refused on an empty pile or when the touched card is under the
					// start of the ordered run.
					if (ncm[mov/100]==0||(mov-(mov/100)*100<cmin&&ncm[mov/100]>=0)) mov=-1; //no podemos mover
					else {
						//creamos el bitmap para la carta movida
						posx=cartamx[mov/100][mov-(mov/100)*100];
						posy=cartamy[mov/100][mov-(mov/100)*100];
						// The drag image is one card tall plus the vertical spread from the run
						// start to the top card, so a single card gives exactly altoc.
						carta = Bitmap.createBitmap(anchoc, altoc+(cartamy[mov/100][ncm[mov/100]-1]-cartamy[mov/100][cmin]), Bitmap.Config.ARGB_8888); //todas las cartas, pero con una de alto si es única
						Canvas c = new Canvas(carta);
						// Cards are drawn from the run start upward so each later card covers the
						// one below, at its offset from cmin.
						for (i=cmin;i<=ncm[mov/100]-1;i++){ //las es transparente por defecto, así que no habrá problema con las cartas por debajo
							c.drawBitmap(bitcarta(cartam[mov/100][i].palo,cartam[mov/100][i].valor),0, cartamy[mov/100][i]-cartamy[mov/100][cmin], new Paint());
						}
					}
				} else if (mov==1002){
					if (ncdes==0) mov=-1; //descarte vacío		
					else {
						posx=cardesx;
						posy=cardesy;						
						carta = bitcarta(cardes[ncdes-1]);
					}
				} else if (mov>=2000){
					 if (maxf[mov-2000]==0) mov=-1; //casa vacía
					    else {
					    	posx=cartafx[mov-2000];
							posy=cartafy[mov-2000];
							carta = bitcarta(mov-2000+1,maxf[mov-2000]);
					    }

				} else {
					mov=-1;
				}
				
				if (mov!=-1){
					Imover.getLayoutParams().width=carta.getWidth();
				    Imover.getLayoutParams().height=carta.getHeight();
					Imover.setImageBitmap(carta);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) Imover.getLayoutParams();
				    params.setMargins((int) posx+cpad, (int) posy+cpad, 0, 0);
				}
				ordenadas=false;

			} 
			antt=event.getEventTime();
			antid=view.getId();
		}
		 else if (event.getAction()==MotionEvent.ACTION_MOVE){
		 //es un arrastre
			if (mov!=-1){
			 if (mov>=0){
			 	// The drag only becomes visible after moving past the slop distance. Until then
			 	// the gesture may still end as a click.
			 	if (!movida&&(Math.abs(event.getX()-antx)>ds||Math.abs(event.getY()-anty)>ds)){
			 		Imover.setVisibility(View.VISIBLE);
			 		borrarec();
					borrasel();
					if (mov<1000) {
						int i=mov-(mov/100)*100;
						while (i<ncm[mov/100]){
							// Card 0 stays in the layout and shows the gray marker instead, so the
							// empty pile keeps its place.
							if (i>0) Icartasm[mov/100][i].setVisibility(View.GONE);
							i++;
						}
						if (mov-(mov/100)*100==0) Icartasm[mov/100][0].setImageResource(R.drawable.gray);
					} else if (mov==1002) {
						Idescusup.setVisibility(View.GONE);						
					} else if (mov>=2000) {

						// Lifting an ace leaves the empty gray foundation marker, otherwise the
						// card one below is shown.
						if (maxf[mov-2000]==1) Icartasf[mov-2000].setImageBitmap(bgrayf[mov-2000]);
				    	else Icartasf[mov-2000].setImageBitmap(bitcarta(mov-2000+1, maxf[mov-2000]-1));
					}
			 		movida=true;
			 	}
				posx+=event.getX()-antx;
				posy+=event.getY()-anty;
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) Imover.getLayoutParams();
			    params.setMargins((int) posx, (int) posy+cpad, 0, 0);
	       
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
	    			 Boolean colocada=true;
	    			 Imover.setVisibility(View.GONE);
	    			 int mov1;
	    			 int omov=-1,omovx=10; //10 identifica el descarte
	    			 if (mov<1000){
	    				 omov=mov/100;
	    				 omovx=mov-(mov/100)*100;
	    			 } else if (mov==1002) omov=-1;
	    			 else {
	    				 if (mov>=2000) {
	    					 // For a foundation source omov becomes (i+1)*100, for example 2002
	    					 // gives 300, which never equals a pile index 0–6, so no pile is
	    					 // skipped.
	    					 omov=mov-2000+1;
	    					 omov*=100;
	    				 }
	    				 omovx=-1;
	    			 }
	    			 
	    			 //vemos en qué montón se puede colocar
	    			 for (int i=0;i<7;i++) if (i!=omov&&colocada){
	    				 if (ncm[i]==0) mov1=0;
	    				 else mov1=ncm[i]-1;
	    				 // The drop hits a target when the dragged card's left edge falls in the
	    				 // target's first cpad+half width, or its right edge falls in the target's
	    				 // right half. The same test is applied vertically.
	    				 if ((posx>cartamx[i][mov1]&&posx<cartamx[i][mov1]+cpad+anchoc/2)
	    	    				 ||(posx+anchoc+cpad*2>cartamx[i][mov1]+cpad+anchoc/2&&(posx+anchoc+cpad*2<cartamx[i][mov1]+anchoc+cpad*2))){
	    	    			 if ((posy>cartamy[i][mov1]&&posy<cartamy[i][mov1]+cpad+altoc/2)
	    	        				 ||(posy+altoc+cpad*2>cartamy[i][mov1]+cpad+altoc/2&&(posy+altoc+cpad*2<cartamy[i][mov1]+altoc+cpad*2))){
	    	    				 	selm=omov;
	    	   					 	selc=omovx;	    
	    	   					 	click(i*100+i);
	    	    					colocada=false;					 
	    	    			 }
	    				 }
	    			 }
	    			 //vemos en qué casilla se puede colocar
	    			 if (colocada) for (int i=0;i<4;i++){
	    				 if ((posx>cartafx[i]&&posx<cartafx[i]+cpad+anchoc/2)
	    	    				 ||(posx+anchoc+cpad*2>cartafx[i]+cpad+anchoc/2&&(posx+anchoc+cpad*2<cartafx[i]+anchoc+cpad*2))){
	    	    			 if ((posy>cartafy[i]&&posy<cartafy[i]+cpad+altoc/2)
	    	        				 ||(posy+altoc+cpad*2>cartafy[i]+cpad+altoc/2&&(posy+altoc+cpad*2<cartafy[i]+altoc+cpad*2))){
	    	    				 // A card dragged from one foundation to a different one only
	    	    				 // plays the error sound and stays unplaced.
	    	    				 if (mov!=1002&&(mov>=1000)) {
	    	    					 if (mov-2000!=i)
	    	    						 psonido(R.raw.error);
	    	    				 }
	    	    				 else {
		    	    				 selm=omov;
		   					 		 selc=omovx;
	   						 		 click(i+2000);
	   						 		 colocada=false;
	    	    				 }
	    					
	    	    			 }
	    				 }
	    			 }
	    			 // No target accepted the card, so the source view shows it again.
	    			 if (colocada){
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
	    			 // A release without movement is a long click after 700 ms, otherwise a normal
	    			 // click.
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
	public void nuevo(boolean opcion) {
		
				// In Vegas mode the score starts at -52.
				if (vegas) puntos=-52;
				else puntos=0;
				movs=0;
				tiempo=0;
				vuelta=1;
		
		nuevo3(!opcion);                           

		// Touch is ignored until the posted runnable clears pnuevo and hides the black overlay 500
		// ms later.
		pnuevo=true;

		HandlerI.postDelayed(new Runnable() {
	         @Override
	         public void run(){
	        	 pnuevo=false;
	        	 findViewById(R.id.blackLayout).setVisibility(View.GONE);
	         }
	    }, 500);

	}

	public Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
	    // Both inputs are stretched to anchoc×altoc, and bmp2 is drawn over bmp1.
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
	
	Bitmap bitcarta(tcarta carta){
		// The cache is indexed [valor-1][palo-1], so valor must start at 1 and palo at 1. Each
		// bitmap is built once on first use.
		if (bcarta[carta.valor-1][carta.palo-1]==null) bcarta[carta.valor-1][carta.palo-1]=cbitcarta(carta.palo,carta.valor);
		return bcarta[carta.valor-1][carta.palo-1];
	}

	Bitmap bitcarta(int palo,int valor){
		if (bcarta[valor-1][palo-1]==null) bcarta[valor-1][palo-1]=cbitcarta(palo,valor);
		return bcarta[valor-1][palo-1];
	}
	
	Bitmap cbitcarta(int palo,int valor){
		Bitmap bmOverlay,bm1; 
		Paint paint;
		bm1 = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(getbitmapname2(palo,valor), "drawable", getPackageName()));
		paint = new Paint();
	    paint.setFlags(Paint.FILTER_BITMAP_FLAG);
	    
	    Matrix m2 = new Matrix();
		// The scale assumes the card drawable is 225×313. Example: anchoc 90 gives a factor of
		// 0.4.
		m2.postScale((float)(anchoc*1.0/225), (float)(altoc*1.0/313));
		bmOverlay = Bitmap.createBitmap(anchoc, altoc, bm1.getConfig());
	    Canvas canvas = new Canvas(bmOverlay);
	    canvas.drawBitmap(bm1, m2, paint);
	    return bmOverlay;
	}

	Bitmap bitgrayf(int palo,boolean simbolo){
		Bitmap bmOverlay,bm1; 
		Paint paint;
		bm1 = BitmapFactory.decodeResource(getResources(), R.drawable.grayf);
		paint = new Paint();
	    paint.setFlags(Paint.FILTER_BITMAP_FLAG);
	    
	    Matrix m2 = new Matrix();
		m2.postScale((float)(anchoc*1.0/225), (float)(altoc*1.0/313));
		bmOverlay = Bitmap.createBitmap(anchoc, altoc, bm1.getConfig());
	    Canvas canvas = new Canvas(bmOverlay);
	    canvas.drawBitmap(bm1, m2, paint);
	    if (simbolo){
	    	if (palo==1) bm1 = BitmapFactory.decodeResource(getResources(), R.drawable.diamanteg);
		    else if (palo==2) bm1 = BitmapFactory.decodeResource(getResources(), R.drawable.corazong);
		    else if (palo==3) bm1 = BitmapFactory.decodeResource(getResources(), R.drawable.picag);
		    else bm1 = BitmapFactory.decodeResource(getResources(), R.drawable.trebolg);
	    	
	    	// The suit symbol is scaled by the same factors as the background, then centered on
	    	// the card.
	    	bm1=Bitmap.createBitmap(bm1, 0, 0, bm1.getWidth(), bm1.getHeight(), m2, true);
	    	canvas.drawBitmap(bm1, (anchoc-bm1.getWidth())/2, (altoc-bm1.getHeight())/2, paint);
	    }
	    return bmOverlay;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("anuncioi", anuncioi);
		outState.putBoolean("anunciof", anunciof);
		outState.putInt("Black", ((RelativeLayout) findViewById(R.id.blackLayout)).getVisibility());
	}
}
