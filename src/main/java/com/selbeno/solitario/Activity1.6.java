package com.selbeno.solitario;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.view.View;

public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener {



    //----------------------------Cartas--------------------------------------------------------
    public Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {

        // Both layers are stretched to exactly anchoc x altoc, ignoring aspect ratio. bmp2 is
        // painted over bmp1, and the result takes bmp1's config.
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

    /**
     * Inner non-static class, so each card keeps a reference to its Activity1.
     */
    public class tcarta {
        int valor;
        int palo;

        public tcarta(int valor, int palo) {
            this.valor = valor;
            this.palo = palo;
        }

        public String getbitmapname() {
            return getbitmapname2(this.palo, this.valor);
        }
    }
    Bitmap[][] bcarta;

    Bitmap bitcarta(tcarta carta) {

        // Lazy cache indexed by 1-based valor and palo, so 0 or values past the array bounds
        // throw. An entry keeps the anchoc x altoc size in effect when it was first drawn.
        if (bcarta[carta.valor-1][carta.palo-1] == null) {
            bcarta[carta.valor-1][carta.palo-1] = cbitcarta(carta.palo, carta.valor);
        }
        return bcarta[carta.valor-1][carta.palo-1];

    }

    /**
     * Uses the same cache as the tcarta overload. Note the argument order is palo, then valor.
     */
    Bitmap bitcarta(int palo, int valor) {

        if (bcarta[valor-1][palo-1] == null) {
            bcarta[valor-1][palo-1] = cbitcarta(palo, valor);
        }
        return bcarta[valor-1][palo-1];

    }

    int altoc;
    int anchoc;

    Bitmap bitgrayf(int palo, boolean pinta) {

        Bitmap drawableresource = BitmapFactory.decodeResource(getResources(), R.drawable.grayf);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);

        Matrix matrix1 = new Matrix();
        //cuidado con este clckcasting de int a float da error si no se hace!

        double factor = 1.0 * anchoc / 225;
        // The scale assumes a 225x313 source image. With anchoc 90 and altoc 125 the factors are
        // 0.4 and about 0.399.
        double factor2 = 1.0 * altoc / 313;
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
                // Any palo other than 1, 2 or 3 falls back to this image.
                p1 = BitmapFactory.decodeResource(getResources(), R.drawable.trebolg);
            }
            // The suit icon gets the card's scale and is then centred. Integer division drops any
            // half pixel.
            p1 = Bitmap.createBitmap(p1, 0, 0, p1.getWidth(), p1.getHeight(), matrix1, true);
            canvas.drawBitmap(p1, (anchoc - p1.getWidth()) / 2, (altoc - p1.getHeight()) / 2, paint);
        }

        return bmOverlay;
    }


    Bitmap cbitcarta(int palo, int valor) {
        // The generated name must match a drawable in this package. palo is passed before valor.
        Bitmap drawableresource = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(getbitmapname2(palo, valor), "drawable", getPackageName()));

        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);

        Matrix matrix1 = new Matrix();
        //cuidado con este clckcasting de int a float da error si no se hace!

        double factor = 1.0 * anchoc / 225;
        double factor2 = 1.0 * altoc / 313;
        matrix1.postScale((float) factor, (float) factor2);

        Bitmap bmOverlay = Bitmap.createBitmap(anchoc, altoc, drawableresource.getConfig());

        Canvas canvas = new Canvas(bmOverlay);

        canvas.drawBitmap(drawableresource, matrix1, paint);
        return bmOverlay;
    }

}
