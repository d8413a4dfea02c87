package com.selbeno.solitario;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

/**
 * Table state: ncm[j] is the card count of column j and descm[j] the index of its first face-up
 * card. The stock runs from carta[ncartas] to the end, so ncartas==pbaraja means it is empty. The
 * waste is cardes[0..ncdes-1] with its top at ncdes-1, and maxf[s] is the top value on foundation
 * s (0 when empty).
 */
public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener,View.OnClickListener,View.OnTouchListener {
	int ncartas,vuelta;
	int selm,selc,puntos,recm,recc,recd,movs;
	int pbaraja = 52;
	tcarta[] carta,cardes;
	tcarta[][] cartam;
	int[] maxf = new int[4];
	int[] ncm,descm;
	int ctrio;
	boolean salir;
	boolean vegas;
	boolean dartrio;
	ImageView[][] Icartasm;
	ImageView[] Icartasf;
	ImageView Idescusup;
	ImageView Imontonsup;
	int ncdes;
	AlertDialog alertDialog;
	tundo undo;
	boolean subirauto;

	

	/**
	 * Returns true when no useful move is left, and returns true at once when all four foundations
	 * reach pbaraja/4. With flagrec set, no dialog is shown; the first move found is stored in
	 * recm/recc/recd instead. Those must be -1 on entry, because later checks only fill a hint
	 * that is still -1.
	 */
	private boolean esfinal(boolean flagrec,boolean extraer) {
		boolean fin1,fin2,fin3;
		int tp1,i,j,k,tpa=pbaraja;
		
	    fin1=true;k=0;
		//cada palo ya se ha acabado?
	   	for(i=0;i<4;i++){
	   		if (maxf[i] < (pbaraja / 4)) k++;
	   	}
	   	
	    if (k > 0) {
	    	fin2 = false;
	 
	    	// With dartrio only every third stock card plus the last is reachable. For example,
	    	// ncartas=40 checks 40, 43, 46, 49 and 51.
	    	for(i=ncartas;i<pbaraja;i++) {
	    		//con dartrio solo se mira una carta de cada tres y la última del mazo
	    		if (!dartrio || i==tpa-1 || (i-ncartas)%3 == 0) {
	    			//buscar el rey
		    		if (carta[i].valor==pbaraja/4) fin2 = true;
		    		
		    		//la carta puede subir a la fundacion?
		    		if (carta[i].valor == (maxf[carta[i].palo-1] + 1)) {
		    			fin1 = false;
		    		}
		    		
		    		//la carta se puede poner en un montón?
		    		//para ello el rey solo se colocará sobre un montón vacío, el resto sobre las cartas del palo opuesto y un valor inferior
		    		for(j = 0; j < 7; j++) {
		    			if (ncm[j]>0) {
		    				if (carta[i].valor == (cartam[j][ncm[j]-1].valor-1)) {
		    					// Opposite-colour test: one suit must be 1-2 and the other 3-4.
		    					// Suits 1 and 3 pass; suits 1 and 2 fail.
		    					if ((carta[i].palo <=2 || cartam[j][ncm[j]-1].palo <=2) && (carta[i].palo >=3 || cartam[j][ncm[j]-1].palo >=3)) {
		    						fin1 = false;
		    					}
		    				}
		    			}
		    			else {if (fin2) fin1=false;}
		    		}
	    		}
	    	}
	    	// A playable stock card takes priority as the hint; recc 100 makes borrarec highlight
	    	// Imontonsup.
	    	if (flagrec && !fin1) recc=100;
	    	for(i=0;i<ncdes;i++){
	    		//si no hay mas de una pasada o el dtrio es el último, me cojo la última carta
	    		if (((!vegas || (dartrio && vuelta!=3)) && (!dartrio || (i+1)%3==0)) || i==ncdes-1) {
			   		//buscar el rey
			   		if (cardes[i].valor==pbaraja/4) fin2 = true;
			   		
			   		//la carta puede subir a la fundacion?
			   		if (cardes[i].valor == (maxf[cardes[i].palo-1] + 1)) {
		    			fin1 = false;
		    		}
			   
			   		//la carta se puede poner en un montón?
			   		//para ello el rey solo se colocará sobre un montón vacío, el resto sobre las cartas del palo opuesto y un valor inferior
			   		for(j=0;j<7;j++){
			   			if (ncm[j]>0) {
			   				if (cardes[i].valor==(cartam[j][ncm[j]-1].valor-1)) {
			   					if ((cardes[i].palo <=2 || cartam[j][ncm[j]-1].palo <=2) && (cardes[i].palo >=3 || cartam[j][ncm[j]-1].palo >=3)) {
			   						fin1= false;
			   					}
			   				}
			   			} else {if (fin2) fin1=false;}
			   		}
			   		// Only the waste top is playable now (10). An earlier waste card needs another
			   		// pass through the stock, so the hint points at the stock (100).
			   		if (flagrec && !fin1 && recc==-1) {if (i==ncdes-1) recc=10; else recc=100;}
	    		}
	    	}
	    	if (flagrec && !fin1 && recc == -1) recc=100;
	   	
	      	for(j=0;j<7;j++){
	      		if (ncm[j]>0) {
	      			// A king with hidden cards under it is worth moving, so an empty column counts
	      			// as useful.
	      			if (cartam[j][descm[j]].valor==pbaraja/4 && descm[j]>0) fin2=true;
	         		if (cartam[j][ncm[j]-1].valor==maxf[cartam[j][ncm[j]-1].palo-1] + 1) {
	         			fin1=false;
	         			// recd = palo*100 makes borrarec highlight foundation palo-1.
	         			if (flagrec) {recm=j; recc=ncm[j]-1; recd=cartam[j][ncm[j]-1].palo*100;}
	         		}
	      		
		      		//una vez ocultas las cartas del monton he de averiguar si esta compuesto de cartas encajables, si hay rey reveleo la siguiente
		      		for(k=0;k<7;k++){
		      			if (ncm[k]>0) {
			      			// The top card is the only face-up one, so moving it reveals a hidden
			      			// card.
			      			if (((ncm[j]-1)==descm[j]) && (cartam[j][ncm[j]-1].valor == (cartam[k][ncm[k]-1].valor - 1)) && ((cartam[j][ncm[j]-1].palo<=2 || cartam[k][ncm[k]-1].palo<=2) && (cartam[j][ncm[j]-1].palo>=3 || cartam[k][ncm[k]-1].palo>=3))) {
			      				fin1=false;
			      				if (flagrec) {recm=j; recc=ncm[j]-1; recd=k;}
			         		}
			      				
			      			//reveleo víctimas posibles en otros montones
			      			for(i=descm[j];i<ncm[j];i++){
			      				// Moving a face-up run only helps if it frees a foundation card
			      				// below it, empties the column while a king is available, or
			      				// reveals a hidden card.
			      				if ((cartam[j][i].valor == (cartam[k][ncm[k]-1].valor - 1)) && ((cartam[j][i].palo<=2 || cartam[k][ncm[k]-1].palo<=2) && (cartam[j][i].palo>=3 || cartam[k][ncm[k]-1].palo>=3))) {
			      					//cartas base
			      					if (i>0) {
			      						if (cartam[j][i-1].valor==(maxf[cartam[j][i-1].palo-1] + 1)) {fin1=false;}
			      					}
			      					if (i==0 && fin2) fin1=false;
			      					//mover desde la primera carta descubierta destapa una oculta
			      					if (i==descm[j]) fin1=false;
			      					if (flagrec && !fin1 && recc==-1 && recm==-1) {recm=j; recc=i; recd=k;}
			      				}
			      			}
		      			} else {if (fin2) fin1=false;}
		      		}
	      		}
	      	}
	    		
	      	
	      	//compruebo si alguna carta de la fundacion se puede poner en un monton
	      	for(i=0;i<4;i++){
	      		// Foundation tops below 3 are never considered for moving back down.
	      		if (maxf[i]>2) {
		      		for (j=0;j<7;j++){
		      			if (ncm[j]>0) {
		      				if ((maxf[i] == cartam[j][ncm[j]-1].valor-1) && ((i+1<=2 || cartam[j][ncm[j]-1].palo<=2) && (i+1>=3 || cartam[j][ncm[j]-1].palo>=3))) {
		      					for (k=0;k<7;k++) {
		      						for (tp1=descm[k];tp1<ncm[k];tp1++) {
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
		      				      			if (tp1==0 && fin2) fin1=false;
		      			      			}
		      			      		}
		      					}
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
	      						for(tp1=0;tp1<7;tp1++){
	      							if (ncm[tp1]>0 && j!=tp1 && maxf[i] == cartam[tp1][ncm[tp1]-1].valor && ((i+1<=2 && cartam[tp1][ncm[tp1]-1].palo<=2) || (i+1>=3 && cartam[tp1][ncm[tp1]-1].palo>=3))) fin1=false;
	      						}
	      						for(tp1=0;tp1<4;tp1++){
	      							if (maxf[tp1]==maxf[i]-1 && maxf[tp1]>2 && ((i+1<=2 || tp1+1<=2) && (i+1>=3 || tp1+1>=3))) fin1=false;
	      						}
	      						// Hint source is foundation i, encoded as (i+1)*100; the
	      						// destination is column j.
	      						if (flagrec && !fin1 && recc==-1 && recm==-1) {recm=(i+1)*100; recc=-1; recd=j;}
		
		      				}
		      			} else if (maxf[i] == pbaraja / 4 ) {
		      				// Bringing a foundation king down only pays off if a queen of the
		      				// other colour can follow it.
		      				fin3=false;
		      				for(tp1=ncartas;tp1<pbaraja;tp1++){
		      					if (!dartrio || tp1==pbaraja-1 || (tp1-ncartas)%3 == 0) {
			      					if ((carta[tp1].valor==pbaraja/4-1) && ((carta[tp1].palo<=2 || i+1<=2) && (carta[tp1].palo>=3 || i+1>=3))) fin3=true;
		      					}
		      				}
		      				for(tp1=0;tp1<ncdes;tp1++){
		      					if (((!vegas || (dartrio && vuelta!=3)) && (!dartrio || (tp1+1)%3==0)) || tp1==ncdes-1) {
		      						if ((cardes[tp1].valor==pbaraja/4-1) && ((cardes[tp1].palo<=2 || i+1<=2) && (cardes[tp1].palo>=3 || i+1>=3))) fin3=true;
		      					}
		      				}
		      				for (tp1=0;tp1<7;tp1++){
		      					if (ncm[tp1]>0 && cartam[tp1][descm[tp1]].valor == (maxf[i]-1) && ((cartam[tp1][descm[tp1]].palo<=2 || i+1<=2) && (cartam[tp1][descm[tp1]].palo>=3 || i+1>=3))) fin3=true;
		      				}
		      				if (fin3) fin1=false;
		      				for(tp1=0;tp1<7;tp1++){
		      					if (ncm[tp1]>0 && j!=tp1 && maxf[i] == cartam[tp1][ncm[tp1]-1].valor && ((i+1<=2 && cartam[tp1][ncm[tp1]-1].palo<=2) || (i+1>=3 && cartam[tp1][ncm[tp1]-1].palo>=3))) fin1=false;
		      				}
		      				for(tp1=0;tp1<4;tp1++){
		      					if (maxf[tp1]==maxf[i]-1 && ((i+1<=2 && tp1+1<=2) || (i+1>=3 && tp1+1>=3))) fin1=false;
		      				}
		      				if (flagrec && !fin1 && recc==-1 && recm==-1) {recm=(i+1)*100; recc=-1; recd=j;}
		
		      			}
		      		}
	      		}
	      	}
	    } else return true;
	
	  	// The dialog appears only outside hint mode. Yes redeals the waste under the same
	  	// condition that gates redealing elsewhere; No records the game through ganpar and leaves.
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
					        	   ganpar(extraer,false);
					        	   salir();
					           }
				  			   });
	  		alertDialog = builder.create();
	  		if (!isFinishing()) alertDialog.show();
	  	}
	
	  	return (fin1);
	}
	/**
	 * selm column with selc card: that run is highlighted. selm alone means foundation selm/100-1.
	 * selc 10 means the waste top.
	 */
	private void borrasel() {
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
	 * moves share one rising num so undo can group them.
	 */
	private void ad1() {
		int k,tp1,num=0;
		boolean hecho,hecho2,sintrio=false;
	
		borrarec();
		borrasel();
		
		do {
    		//subir del descubierto
    		if (ncdes>0) {
	    		k=cardes[ncdes-1].palo-1;
	    		if (cardes[ncdes-1].valor == (maxf[k]+1)) {
	    			num++;
	    			undo = new tundo(1002,k+2000,num,false,10,ctrio,undo);
	    			maxf[k]++;
	        		ncdes--;
	        		// Once ctrio was already 0, sintrio ends the outer loop after this pass.
	        		if (ctrio>0) ctrio--; else sintrio=true;
	        		movs++;
	        		if (vegas) puntos=puntos+5; else puntos=puntos+10;
	        		hecho=true;
	    		} else {hecho=false;}
    		} else {hecho=false;}
    		
    		//subir de las columnas
	      	do {
		      	hecho2=false;
		      	for(k=0;k<7;k++){
		      		// ncm>descm guarantees the top card is face-up.
		      		if (ncm[k] > descm[k] && ncm[k]>0) {
		      			tp1=cartam[k][ncm[k]-1].palo-1;
		      			if (cartam[k][ncm[k]-1].valor == (maxf[tp1]+1)) {
		      				num++;
		      				// desc marks that this move leaves a hidden card exposed, which undo
		      				// must cover again.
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
	  		for (k=0;k<7;k++) {
	  			// A column reduced to its hidden cards flips one of them; this earns 5 points
	  			// outside Vegas.
	  			if ((ncm[k]==(descm[k])) && descm[k]>0) {
	  				descm[k]--;
	  				if (!vegas) puntos=puntos+5;
	  			}
	  		}
	  		dcardes(); partida(); psonido(R.raw.baza); dcarf(true);
	  		// The end check runs only when the stock is empty and either no redeal is allowed or
	  		// the waste is empty.
	  		if (ncartas==pbaraja && ((vegas && (!dartrio || vuelta==3)) || ncdes==0)) esfinal(false,true);
	  	}
	  	dcarmes();
	}
	
	/**
	 * Moves column i card k to foundation palo (0-based). Only the top card qualifies.
	 */
	public boolean montonfinal(int i, int k, int palo, boolean mostrarerr) {
		if (cartam[i][k].valor == (maxf[palo]+1) && k==ncm[i]-1) {			
  			if (k==descm[i] && descm[i]>0) {
  				// The undo record is pushed before any state changes.
  				undo = new tundo(i*100,palo+2000,1,true,-1,-1,undo);
  			} else {
  				undo = new tundo(i*100,palo+2000,1,false,-1,-1,undo);
  			}
      		maxf[palo]++;
      		movs++;
      		if (vegas) puntos=puntos+5; else puntos=puntos+10;
      		psonido(R.raw.baza);
    		// k is the top index here, so this removes exactly one card.
    		ncm[i]=k;
      		if (k == descm[i] && descm[i]>0) {
      			descm[i]--;
				if (!vegas) puntos=puntos+5;
      		}
      		if (subirauto) {
      			ad1();
      		}
      		dcarmes();
      		dcarf(true);
      		if (ncartas==pbaraja && ((vegas && (!dartrio || vuelta==3)) || ncdes==0)) esfinal(false,true);
      		return true;
    	} else {if (mostrarerr) {psonido(R.raw.error);} return false;}
	}
	private boolean ad2(boolean mostrarerror) {
		int j,k=selm;
		
		if (ncm[k]>0) {
			for(j=selc;j<ncm[k];j++) {setBackgroundEmpty(Icartasm[k][j]);}
	    	// Card suits are 1-based, while foundation indices are 0-based.
	    	return montonfinal(selm,selc,cartam[k][selc].palo-1,mostrarerror);
	    } else {
	    	// An empty column fails without the error sound, even when mostrarerror is set.
	    	return false;
	    }
	}

	/**
	 * One undo step. ant links to the previous step, forming a stack.
	 */
	public class tundo {
		int de,a,num;
		boolean desc;
		tundo ant;
		int puntos,ctrio;
		
		public tundo(int de,int a,int num,boolean desc,int puntos,int ctrio,tundo ant) {
			this.de=de;
			this.a=a;
			this.num=num;
			this.ctrio=ctrio;
			this.desc=desc;
			this.puntos=puntos;
			this.ant=ant;
		}
	}
	public class tcarta {
		int palo;
		int valor;
		
		public tcarta(int valor,int palo){
			this.valor=valor;
			this.palo=palo;
		}
		
		public String getbitmapname(){
			return(getbitmapname2(palo,valor));
		}
	}

}
