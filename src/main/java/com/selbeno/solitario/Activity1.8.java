package com.selbeno.solitario;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

public class Activity1 extends recordutils implements
								MediaPlayer.OnPreparedListener,
								View.OnClickListener,
								View.OnTouchListener {
	
	/**
	 * A card. Foundations are matched by palo equal to their index plus one.
	 */
	public class tcarta
	{
		int valor;
		int palo;

		public tcarta(int val, int pal)
		{
			valor=val;
			palo=pal;
		}
		public String getbitmapname() {
			return getbitmapname2(palo, valor);
		}
	}
	/**
	 * One undo record. ant links to the previous move, so undo is the head of a stack. Codes in de
	 * and a: 1001 stock, 1002 discard, 2000+k foundation k, below 1000 pile number times 100, and
	 * 999 a record dropped together with the one undone before it.
	 */
	public class tundo
	{
	int de, a, num, puntos, ctrio;
	boolean desc;
	tundo ant;
	
	public tundo(int ini, int de2, int num2, boolean des, int pun, int ctr, tundo anterior)
	{
		de=ini;a=de2;num=num2;ctrio=ctr;desc=des;puntos=pun;
		ant=anterior;
	}		
	}
	

	int pbaraja=52;
	int ncartas, ctrio, ncdes, recm, recc, recd, vuelta, selm, selc;
	int movs, tiempo, puntos;
	int ctapete=0, cdorso=0, cmarcador=0;
	
	boolean dartrio;
	int[] maxf={0,0,0,0};
	
	boolean nofiligrana=false;
	

	boolean sonido, mostmp, mospto, mosmov;
	boolean salir, demostracion, vegas;
	boolean uclick, pundo, dclickfinal,dclickesc, subirauto, vpalos;
	int mosncartas;
	
	tcarta carta[], cardes[];
	
	
	tcarta cartam[][];
	int ncm[], descm[];	
	ImageView Imonton, Icartasf[];
	ImageView Imontonsup, Icartasm[][];
		
	tundo undo;
	
	AlertDialog alertDialog;
	
	
	/**
	 * Pops the newest tundo and reverses it. With ejecuta false only the state changes, with no
	 * redraw or sound. When a foundation undo has num above 1, ind stays 1 and the method calls
	 * itself again for the next record.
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
			ind=ctrio;
			
			if (dartrio)	
				{//volver de tres en tres si es el caso
				ncdes-=ind;
				//mostrar los que se dejan:
				ctrio=undo.ctrio;
				// Fewer than ctrio cards may remain on the discard, so ind shrinks by the
				// overshoot. For example, ctrio 3 and ncdes 2 give ncdes -1, so ind becomes 2 and
				// ncdes 0.
				if (ncdes<0) 
					{ind+=ncdes;
					ncdes=0;
					}
				}
			else ncdes--;
			
			// Undoing a stock recycle rebuilds the discard from carta[ncartas..pbaraja), shifted
			// by 3 in three-card mode, else by 1. With ncartas 40 and three-card mode, ncdes
			// becomes 52-40+3 = 15.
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
			
			// A foundation's top card is found by value maxf[k] and suit k+1. It is then moved to
			// slot ncartas-1 by shifting the cards after it down one place.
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
			if (undo.num>1) ind=1;
			
			maxf[undo.a-2000]--;
			
			// Vegas scoring takes 5 per foundation undo, standard scoring takes 10.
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
			// Takes num cards off pile a/100 and appends them to pile de/100 in the same order,
			// using the carta objects with matching value and suit.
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
			// undo.a/100 is the pile index. The card reference stays in cartam and only the count
			// drops.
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
		
			
			
			// Only standard scoring is clamped at zero; Vegas scores may stay negative.
			if (puntos<0)
				{
				if (!vegas) puntos=0;
				}
			
			
			// Every undone record counts back one move. A 999 record reached next is popped along
			// with it.
			movs--;
								
	  //actualizar el puntero de los rotos			
		undo=undo.ant;

		
	  //se quita el que se ha repetido 
		if ((undo!=null)&&(undo.de==999))
			{undo=undo.ant;
			}
	  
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
	

	
	
	/**
	 * Restores the game saved under prefix jug. A stored ncartas of 0 means nothing was saved, so
	 * the current state is left untouched.
	 */
	public void carga(String jug)
		{		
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
		for (i=0; i<pbaraja; i++)
			{
			carta[i].valor=settings.getInt(jug+"cartavalor"+i, 0);
			carta[i].palo=settings.getInt(jug+"cartapalo"+i, 0);
			}
		
		//que esté bien el monton; buscar los naipes
		int j;
		int valor, palo;
		// Discard and pile entries are resolved to the matching objects in carta, so every pile
		// holds the same tcarta instances as carta.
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
		
		for (i=0; i<7; i++)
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
	    
	    // In single-click mode no selection survives a reload.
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
	    		// A selected foundation is stored as a multiple of 100, so selm 100 maps to
	    		// Icartasf[0].
	    		Icartasf[selm/100-1].setBackgroundColor(Color.BLUE);
		    	}
	    	}
	    }
		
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
	    
	    
	    // recd from 0 to 9 marks a pile, 100 and up a foundation.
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
		// i stays 1 only when every foundation holds pbaraja/4 cards, 13 with 52. The end-of-game
		// dialogs are skipped while another dialog is already showing.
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
		demostracion=true;
		JugDemo();
		}
	

	
	/**
	 * If a game is already stored, asks before overwriting. The confirm path calls ganpar(true,
	 * false) before saving and leaving.
	 */
	public void grabar(final String jug, final boolean salir)
	{
		int i;
		SharedPreferences settings=getSharedPreferences("Solitario", 0);
	    i=settings.getInt("ncartas", 0);	
		if (i!=0)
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
			// A finishing activity has no window to attach a dialog to, so the dialog is not shown
			// then.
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
	SharedPreferences.Editor editor=settings.edit();		
	
	editor.putBoolean(jug+"demostracion", demostracion);
	editor.putInt(jug+"ncartas", (int) ncartas);
	editor.putInt(jug+"ncdes", (int) ncdes);
	editor.putInt(jug+"puntos", (int) puntos);
	
	for (i=0; i<4; i++)
		editor.putInt(jug+"maxf"+i, (int) maxf[i]);
	for (i=0; i<pbaraja; i++)
		{
		editor.putInt(jug+"cartavalor"+i, (int) carta[i].valor);
		editor.putInt(jug+"cartapalo"+i, (int) carta[i].palo);
		}
	for (i=0; i<ncdes; i++)
		{
		editor.putInt(jug+"cardesvalor"+i, (int) cardes[i].valor);
		editor.putInt(jug+"cardespalo"+i, (int) cardes[i].palo);
		}
	
	for (i=0; i<7; i++)
		{
		editor.putInt(jug+"ncm"+i, (int) ncm[i]);		
		editor.putInt(jug+"descm"+i, (int) descm[i]);		
		for (j=0; j<ncm[i]; j++)
				{
				editor.putInt(jug+"cartam"+i+"valor"+j, (int) cartam[i][j].valor);
				editor.putInt(jug+"cartam"+i+"palo"+j, (int) cartam[i][j].palo);
				}
		}
	editor.putInt(jug+"recm", (int) recm);
	editor.putInt(jug+"recc", (int) recc);
	editor.putInt(jug+"recd", (int) recd);
	editor.putInt(jug+"pbaraja", (int) pbaraja);
	editor.putInt(jug+"selm", (int) selm);
	editor.putInt(jug+"selc", (int) selc);
	editor.putInt(jug+"movs", (int) movs);
	editor.putInt(jug+"tiempo", (int) tiempo);
	editor.putInt(jug+"vuelta", (int) vuelta);
	editor.putBoolean(jug+"vegas", vegas);
	editor.putBoolean(jug+"pundo", pundo);
	editor.putBoolean(jug+"dartrio",dartrio);
	editor.putInt(jug+"ctrio", ctrio);
	
	//grabar undo
	i=0;
	// The undo stack is written from the head, so index 0 is the newest record and undocount is
	// the stack length.
	tundo eltundo=undo;
	while(eltundo!=null)
	{
	editor.putInt(jug+"undode"+i, (int) eltundo.de);
	editor.putInt(jug+"undoa"+i, (int) eltundo.a);
	editor.putInt(jug+"undonum"+i, (int) eltundo.num);
	editor.putBoolean(jug+"undodesc"+i, eltundo.desc);
	editor.putInt(jug+"undopuntos"+i, (int) eltundo.puntos);
	editor.putInt(jug+"undoctrio"+i, (int) eltundo.ctrio);
	i++;
	eltundo=eltundo.ant;
	}
	
	editor.putInt(jug+"undocount", i);
	
	// commit writes synchronously, so the game is stored before salir runs.
	editor.commit();	
	}

	}
